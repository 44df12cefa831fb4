/*
 * Tests the account settings screen against the local API. The first test registers a fresh
 * account, seeds stale cached values and checks that the screen shows the server's fields instead.
 * It then edits name and gender through their dialogs and confirms each change by reading the
 * account back from the server. The second test makes the screen's first fetch fail and checks
 * that confirming the gender dialog with nothing chosen leaves the shown gender.
 */
package cn.albevo.gse.activity;

import static cn.albevo.gse.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import cn.albevo.gse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingActivityTest {

	@Test
	public void serverFieldsReplaceCachedOnesAndEditsAreKept() throws Exception {
		String account = newAccount("pw1234");
		LoginActivityTest.prefs("user_info").edit().putString("name", "旧名").putString("phone", "000").commit();
		MainActivity main = login(account, "pw1234");
		tap(main, R.id.tab_user);
		tap(main, R.id.itemAccountSetting);
		AccountSettingActivity screen = (AccountSettingActivity) next(main);
		waitUntil(() -> text(screen, R.id.phone).equals(account));
		// The fresh account has no name on the server, so the cached one must not show.
		assertEquals("", text(screen, R.id.name));
		assertEquals("男", text(screen, R.id.xingbie));

		tap(screen, R.id.user_name);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.user_edit)).setText("张三");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> stored(account, "RealName").equals("张三"));
		tap(screen, R.id.user_xingbie);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> stored(account, "Gender").equals("女"));
		assertEquals("张三", stored(account, "RealName"));
	}

	@Test
	public void genderConfirmedUnchosenAfterAFailedFetchKeepsTheShownOne() throws Exception {
		MainActivity main = login(OWNER, OWNER_PW);
		tap(main, R.id.tab_user);
		tap(main, R.id.itemAccountSetting);
		// Set after the taps but before next builds the screen, so the screen's first request
		// carries the bad token.
		cn.albevo.gse.statics.AccountStatic.token = "expired";
		AccountSettingActivity screen = (AccountSettingActivity) next(main);
		waitUntil(() -> "登录已过期".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		tap(screen, R.id.user_xingbie);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals("男", text(screen, R.id.xingbie));
	}

	private static String stored(String account, String field) {
		try {
			// Reads the account back. Checked exceptions are wrapped so that this fits inside a
			// BooleanSupplier.
			return server("AppGetUserInfo", "Account=" + account).getJSONObject("data").getString(field);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
