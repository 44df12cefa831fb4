/*
 * Logs in with the right password and with a wrong one, checking the saved preferences, the
 * server's acceptance of the saved token, and the error dialog. refused and message are
 * package-private so other tests can reuse them to show that a password no longer works. prefs
 * opens one of the app's named preference files.
 */
package cn.albevo.gse.activity;

import static cn.albevo.gse.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import cn.albevo.gse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void rightPasswordOpensMainAndRemembersAccountAndToken() throws Exception {
		MainActivity main = login(OWNER, OWNER_PW);
		assertEquals(MainActivity.class, main.getClass());
		// login_info holds the credentials the login screen fills in on launch, and account_info
		// holds the user name and the token.
		SharedPreferences login = prefs("login_info"), account = prefs("account_info");
		assertEquals(OWNER, login.getString("account", null));
		assertEquals(OWNER_PW, login.getString("password", null));
		assertEquals(OWNER, account.getString("userName", null));
		// The server accepts the saved token for this account.
		assertEquals("True", server("AppGetUserInfo", "Account=" + OWNER + "&access_token="
				+ account.getString("token", "")).getString("result"));
	}

	@Test
	public void wrongPasswordShowsTheDialogAndStays() throws Exception {
		Activity screen = refused(OWNER, "wrong");
		// No screen was started, the login screen stays open, and the wrong password was never
		// saved.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());
		assertEquals("", prefs("login_info").getString("password", ""));
	}

	/** Logs in from the launcher with a password that the dialog refuses. */
	static Activity refused(String account, String password) throws Exception {
		Activity screen = launch();
		type(screen, R.id.et_account, account);
		type(screen, R.id.et_password, password);
		tap(screen, R.id.btnLogin);
		// The wait passes only once the dialog shows the wrong-credentials message.
		waitUntil(() -> message(ShadowDialog.getLatestDialog()).equals("账号密码错误，登录失败。"));
		return screen;
	}

	static String message(Dialog dialog) {
		// A missing or hidden dialog yields an empty string, so the wait can poll safely before
		// any dialog exists.
		TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
		return view == null ? "" : view.getText().toString();
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
