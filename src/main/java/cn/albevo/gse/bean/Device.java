/*
 * Plain data holder for one device, whose lowercase field names match the keys of the server JSON
 * that AlarmFragment parses with Gson. The online, enabled and register integer flags are read as
 * booleans by comparing them with 1.
 */
package cn.albevo.gse.bean;

public class Device {
	private String equipmentcode;
	private boolean isAlarm;
	private String installaddress;
	private String typeid;
	private String model;
	private int online;
	private int enabled;
	private int alarmnumber;
	private int register;

	public String getEquipmentCode() {
		return equipmentcode;
	}

	public Device setEquipmentCode(String equipmentCode) {
		this.equipmentcode = equipmentCode;
		return this;
	}

	public boolean isAlarm() {
		return isAlarm;
	}

	public Device setIsAlarm(boolean isAlarm) {
		this.isAlarm = isAlarm;
		return this;
	}

	public String getInstalladdress() {
		// Null, empty, "&nbsp;" or any value containing the text "null" returns a fixed
		// placeholder instead, so callers never get null.
		return installaddress==null||"".equals(installaddress)||"&nbsp;".equals(installaddress)||installaddress.contains("null")?
				"暂无地址信息" :installaddress;
	}

	public void setInstalladdress(String installaddress) {
		this.installaddress = installaddress;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}
	public boolean isOnline(){
		// Only exactly 1 counts: 0, 2 or -1 all give false.
		return online== 1;
	}
	public boolean isEnabled(){
		return enabled== 1;
	}
	public boolean isRegistered(){
		return register== 1;
	}

	public void setAlarmnumber(int alarmNumber) {
		alarmnumber = alarmNumber;
		// Keeps isAlarm in step with the count: 3 gives true, and 0 or a negative count gives
		// false.
		isAlarm = alarmnumber > 0 ? true : false;
	}

	public int getAlarmNumber() {
		return alarmnumber;
	}
}
