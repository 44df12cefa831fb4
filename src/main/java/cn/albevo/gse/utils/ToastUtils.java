/*
 * Long toasts without a Context at hand, using BaseActivity's list of activities.
 */
package cn.albevo.gse.utils;

import android.widget.Toast;

import cn.albevo.gse.base.BaseActivity;

public class ToastUtils {
	/** Shows the text over the newest live activity that BaseActivity keeps. */
	public static void longToast(String text) {
		// With no registered activity the text is dropped silently.
		if (!BaseActivity.activities.isEmpty())
			Toast.makeText(BaseActivity.activities.get(BaseActivity.activities.size() - 1), text,
					Toast.LENGTH_LONG).show();
	}
}
