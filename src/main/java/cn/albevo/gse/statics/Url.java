/*
 * Builds the full endpoint addresses for the API. Every method appends one fixed path to a single
 * shared root address, so changing ROOT moves every endpoint at once. The paths are private
 * constants and reach callers only through these methods. Each method returns the same string on
 * every call.
 */
package cn.albevo.gse.statics;

public class Url {
	/**
	 * Base that every path is appended to. Each path starts with a slash, so this must not end
	 * with one.
	 */
	private static final String ROOT = "http://www.vendor.example/api/GSApi";
	/**
	 * Used by AdminUpdateUrl; unlike most constants here, its name differs from its method's name.
	 */
	private static final String AdminUpdate = "/AppAddProductStorage";
	private static final String CurveInfo = "/GetCurveInfo";
	private static final String AppMonitorCmd = "/AppMonitorCmd";
	private static final String AddDevice = "/AppRegisterE";
	private static final String AlarmInfo = "/GetAlarmInfo";
	/**
	 * Used by CheckDevice, while AddDevice uses the separate path above.
	 */
	private static final String checkDevice = "/AppCanRegisterE";
	private static final String Alarm = "/GetAlarm";
	private static final String EquipmentList = "/GetEquipmentList";
	private static final String EquipmentInfo = "/GetEquipmentInfo";
	private static final String GetUserInfo = "/AppGetUserInfo";
	private static final String UpdateUserInfo = "/AppUpdateUserInfo";
	private static final String ChangePW = "/AppModifyPassword";
	private static final String EquipmentTypeList = "/GetEquipmentTypeList";

	private static final String ForgetPW = "/AppForgetPassword";
	private static final String GetVideo = "/AppGetVideoList";
	
	private static final String Monitorinfo = "/GetMonitorinfo";
	/**
	 * Used by UpdateEquipmentAddress, whose name differs from this constant's.
	 */
	private static final String UpdateEquipmentInfo = "/UpdateEquipmentInfo";
	private static final String Login = "/CheckLogin";
	private static final String Register = "/AppRegisterU";
	private static final String OrderInfo = "/GetOrderInfo";
	private static final String ParamSetting = "/GetParamSetting";
	/**
	 * Returns ROOT followed by "/UpdateEquipmentInfo".
	 */
	public static final String UpdateEquipmentAddress() {
		return ROOT + UpdateEquipmentInfo;
	}


	public static final String AdminUpdateUrl() {
		return ROOT + AdminUpdate;
	}

	/**
	 * The method shares its name with the Login constant. The bare name inside still resolves to
	 * the field, because Java keeps fields and methods in separate namespaces.
	 */
	public static final String Login() {
		return ROOT + Login;
	}

	public static final String Video() {
		return ROOT + GetVideo;
	}
	
	public static final String Register() {
		return ROOT + Register;
	}
	
	public static final String AddDevice() {
		return ROOT + AddDevice;
	}

	public static final String CheckDevice() {
		return ROOT + checkDevice;
	}
	
	/**
	 * getUserInfo and updateUserInfo start lowercase, unlike the other methods, so callers must
	 * use that exact spelling.
	 */
	public static final String getUserInfo() {
		return ROOT + GetUserInfo;
	}
	
	public static final String updateUserInfo() {
		return ROOT + UpdateUserInfo;
	}
	
	public static final String ChangePW() {
		return ROOT + ChangePW;
	}

	public static final String ForgetPW() {
		return ROOT + ForgetPW;
	}

	public static final String EquipmentList() {
		return ROOT + EquipmentList;
	}
	
	public static final String EquipmentInfo() {
		return ROOT + EquipmentInfo;
	}
	
	public static final String OrderInfo() {
		return ROOT + OrderInfo; 
	}
	public static final String AlarmInfo() {
		return ROOT + AlarmInfo;
	}
	public static final String Alarm() {
		return ROOT + Alarm;
	}
	
	public static final String CurveInfo() {
		return ROOT + CurveInfo;
	}
	
	public static final String Monitorinfo() {
		return ROOT + Monitorinfo;
	}
	
	public static final String ParamSetting() {//参数量
		return ROOT + ParamSetting;
	}
	
	public static final String AppMonitorCmd() {
		return ROOT + AppMonitorCmd;
	}
	
	public static final String EquipmentTypeList(){
		return ROOT + EquipmentTypeList;
	}
}
