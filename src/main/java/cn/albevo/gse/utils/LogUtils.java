/*
 * Writes debug log lines under the single tag gse.
 */
package cn.albevo.gse.utils;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "gse";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
