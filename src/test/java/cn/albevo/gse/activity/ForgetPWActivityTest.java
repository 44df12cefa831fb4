/*
 * Resets passwords through the SMS code screen, opened from the login screen's forget-password
 * button. The controller is kept so the screen can be paused, stopped and destroyed after each
 * test. submit fills in the code and the same new password twice, then taps the reset button. The
 * code itself comes from smsCode, which is called after the code was requested.
 */
package cn.albevo.gse.activity;

import static cn.albevo.gse.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.albevo.gse.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPWActivityTest {
	private ActivityController<ForgetPWActivity> controller;
	private ForgetPWActivity screen;

	@Before
	public void openFromLogin() throws Exception {
		Activity login = launch();
		tap(login, R.id.btnForgetPass);
		// The screen is built from the intent that the login screen started, so it gets that
		// intent's extras.
		controller = Robolectric.buildActivity(ForgetPWActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		screen = controller.get();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	@Test
	public void smsCodeSetsANewPasswordThatAloneLogsIn() throws Exception {
		String account = newAccount("old123");
		type(screen, R.id.edt_account, account);
		tap(screen, R.id.b_get_verify);
		submit(smsCode());
		assertEquals(LoginActivity.class, next(screen).getClass());
		assertTrue(screen.isFinishing());

		// After the reset, old123 is refused by the dialog and new456 opens main.
		LoginActivityTest.refused(account, "old123");
		assertEquals(MainActivity.class, login(account, "new456").getClass());
	}

	@Test
	public void theCodeResetsOnlyTheNumberItWasSentTo() throws Exception {
		String account = newAccount("old123"), other = newAccount("old123");
		type(screen, R.id.edt_account, account);
		tap(screen, R.id.b_get_verify);
		// The account field is changed only after the code was sent for account.
		type(screen, R.id.edt_account, other);
		submit(smsCode());
		assertEquals(LoginActivity.class, next(screen).getClass());
		// other still takes old123 and account takes new456, so the reset went to the number the
		// code was sent to, not to the one in the field.
		assertEquals("True", server("CheckLogin", "Account=" + other + "&Password=old123").getString("result"));
		assertEquals("True", server("CheckLogin", "Account=" + account + "&Password=new456").getString("result"));
	}

	@Test
	public void wrongCodeAndUnknownNumberAreToldAndANewCodeCanBeAsked() throws Exception {
		type(screen, R.id.edt_account, newPhone());
		tap(screen, R.id.b_get_verify);
		// Picks a six-digit code that differs from the real one, whatever the real one is.
		submit(smsCode().equals("000000") ? "000001" : "000000");
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// No dialog is left showing after the wrong code.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		submit(smsCode());
		// newPhone has no account, so the right code draws the unknown-account toast.
		waitUntil(() -> "该账号不存在".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the get-code button is enabled again, so a new code can be requested.
		assertTrue(screen.findViewById(R.id.b_get_verify).isEnabled());
	}

	private void submit(String code) {
		type(screen, R.id.et_reg_verify, code);
		type(screen, R.id.edt_pw1, "new456");
		type(screen, R.id.edt_pw2, "new456");
		tap(screen, R.id.btn_reg);
	}
}
