/*
 * Holds the logged-in session in static fields shared across the app. A user named "admin" in any
 * letter case counts as admin, and a null name does not.
 */
package cn.albevo.gse.statics;

import cn.albevo.gse.bean.Device;

import java.util.List;

public class AccountStatic {
		public static String userName;
		public static String token;
		public static long loginTime;
		public static long expireTime=Long.MAX_VALUE;
		public static List<Device> deviceList;
		
		public static boolean isAdmin(){
			if("admin".equalsIgnoreCase(AccountStatic.userName)){
				return true;
			}else{
				return false;
			}
		}
	
	
}
