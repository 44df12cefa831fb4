/*
 * Builds the string parameter maps sent with API requests, taking the account name and token from
 * AccountStatic. getMap resets one shared static map with account, token and ClassId. Most other
 * builders add request-specific keys to that same map and return it, so getMap must run first.
 * Keys added by an earlier builder stay until the next getMap call. The command and type-list
 * builders instead return a fresh map each time.
 */
package cn.albevo.gse.statics;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MapUtils {
	/**
	 * Shared by getMap and every builder that extends it, so all their callers receive this same
	 * instance.
	 */
	private static HashMap<String, String> mMap;

	public MapUtils() {
	}

	public static HashMap<String, String> getMap(int ClassId) {
		// Both branches store the same three keys. The first replaces the map with a new one, and
		// the second clears and reuses it.
		if (mMap == null || AccountStatic.userName == null
				|| AccountStatic.token == null) {
			mMap = new HashMap<String, String>();
			mMap.put("Account", AccountStatic.userName);
			mMap.put("access_token", AccountStatic.token);
			// ClassId is sent as decimal text, so 3 becomes "3".
			mMap.put("ClassId", "" + ClassId);

		} else {
			mMap.clear();
			mMap.put("Account", AccountStatic.userName);
			mMap.put("access_token", AccountStatic.token);
			mMap.put("ClassId", "" + ClassId);
		}
		return mMap;
	}

	public static HashMap<String, String> getAppMonitorCmdMap(
			String EquipmentCode, int Frequency, int TimeRange) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("EquipmentCode", EquipmentCode);
		// Both numbers go in as decimal text, so a Frequency of 10 becomes "10".
		map.put("Frequency", "" + Frequency);
		map.put("TimeRange", "" + TimeRange);
		map.put("access_token", AccountStatic.token);
		return map;
	}

	public static HashMap<String, String> getEquipmentTypeListMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", AccountStatic.token);
		map.put("Account", AccountStatic.userName);
		return map;
	}

	public static HashMap<String, String> getMonitorinfoMap(
			String EquipmentCode) {
		mMap.put("EquipmentCode", EquipmentCode);
		return mMap;
	}

	public static HashMap<String, String> getOrderMap(boolean isToday,
			boolean isCup, String EquipmentCode) {
		mMap.put("EquipmentCode", EquipmentCode);
		if (isCup) {
			mMap.put("query", "cuptype");
		} else {
			mMap.put("query", "payway");
		}
		// Dates are sent as yyyy-MM-dd, and the end date is always today.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String endTime = sdf.format(new Date());
		// When isToday is set, start and end are both today's date. Otherwise the range starts at
		// a fixed earliest date.
		if (isToday) {
			mMap.put("startdate", endTime);
		} else {
			mMap.put("startdate", "2015-01-01");
		}
		mMap.put("enddate", endTime);
		return mMap;
	}
	
	public static HashMap<String, String> getHistroyOrderMap(String begin_date,String end_date,
			boolean isCup, String EquipmentCode) {
		mMap.put("EquipmentCode", EquipmentCode);
		// isCup chooses whether order data is grouped by cup type or by payment way.
		if (isCup) {
			mMap.put("query", "cuptype");
		} else {
			mMap.put("query", "payway");
		}
		mMap.put("startdate", begin_date);
		mMap.put("enddate", end_date);
		return mMap;
	}

	public static HashMap<String, String> getMaterialMap(String EquipmentCode) {
		mMap.put("EquipmentCode", EquipmentCode);
		mMap.put("query", "monivar3,monivar4,monivar5,monivar6,monivar7,"
				+ "monivar8,monivar9,monivar10,monivar51,monivar53,"
				+ "monivar55,monivar57,monivar58");
		return mMap;
	}

	public static HashMap<String, String> getAlarmMap(String EquipmentCode) {
		// TextUtils.isEmpty is true for null, so a null code is sent as an empty string.
		mMap.put("EquipmentCode",
				TextUtils.isEmpty(EquipmentCode) ? ""
						: EquipmentCode);
		return mMap;
	}

	public static HashMap<String, String> getCurveInfoMap(String EquipmentCode) {
		mMap.put("EquipmentCode", EquipmentCode);
		mMap.put("CurveNameStr", "c1,c2");
		return mMap;
	}

	public static HashMap<String, String> getParamSettingMap(
			String EquipmentCode) {
		mMap.put("EquipmentCode", EquipmentCode);
		return mMap;
	}

	public static HashMap<String, String> getEquipmentMap(
			String EquipmentCode, boolean isSingleSystem) {
		mMap.put("EquipmentCode", EquipmentCode);
		// The single-system field list is a shorter subset of the other list.
		if (isSingleSystem == true) {
			mMap.put(
					"query",
					"equipmentid,monivar52,monivar53,monivar54,"
							+ "monivar7,monivar29,monivar9");
		} else {
			mMap.put(
					"query",
					"equipmentid,monivar52,monivar53,monivar54,monivar56,monivar57,"
							+ "monivar58,monivar7,monivar8,monivar29,monivar31,monivar9");
		}

		return mMap;
	}
}
