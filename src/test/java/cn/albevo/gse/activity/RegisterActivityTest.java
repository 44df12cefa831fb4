/*
 * Drives the registration screen, opened from the login screen, against the server reached through
 * UserSteps. One test asks for codes three times by SMS and then once by voice call and registers
 * an account that can log in. The others refuse a bad number, unequal passwords, a wrong code and
 * a taken number, and confirm through CheckLogin that no account was created. The activity is
 * paused, stopped and destroyed after each test.
 */
package cn.albevo.gse.activity;

import static cn.albevo.gse.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private ActivityController<RegisterActivity> controller;
	private RegisterActivity screen;
	/**
	 * JUnit builds a new instance for each test, so every test registers with a number of its own.
	 */
	private final String phone = newPhone();

	@Before
	public void openFromLogin() throws Exception {
		Activity login = launch();
		tap(login, R.id.btnGoRegister);
		// The register screen is built from the intent the login screen actually started, so it
		// gets what a user's tap would give it.
		controller = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		screen = controller.get();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	@Test
	public void threeSmsThenVoiceCodeRegistersAnAccountThatLogsIn() throws Exception {
		type(screen, R.id.edt_account, phone);
		// The loop expects the fourth request to go by voice call. Each request disables the code
		// button until its countdown ends, so the next request can only follow after the wait.
		for (String way : new String[] { "SMS", "SMS", "SMS", "voice call" }) {
			requestCode(way);
			assertFalse(screen.findViewById(R.id.b_get_verify).isEnabled());
			waitOutCountdown(screen);
		}
		type(screen, R.id.et_reg_verify, smsCode());
		type(screen, R.id.edt_pw1, "pw1234");
		type(screen, R.id.edt_pw2, "pw1234");
		tap(screen, R.id.btn_reg);
		assertEquals(LoginActivity.class, next(screen).getClass());
		assertTrue(screen.isFinishing());
		assertEquals(MainActivity.class, login(phone, "pw1234").getClass());
	}

	@Test
	public void badPhoneUnequalPasswordsAndWrongCodeRegisterNothing() throws Exception {
		type(screen, R.id.edt_account, "12345678901");
		tap(screen, R.id.b_get_verify);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals("", lastSms());
		type(screen, R.id.edt_account, phone);
		requestCode("SMS");
		type(screen, R.id.edt_pw1, "pw1234");
		type(screen, R.id.edt_pw2, "pw12345");
		tap(screen, R.id.btn_reg);
		assertEquals("两次密码不相同", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.edt_pw2, "pw1234");
		// Picks a six-digit code that always differs from the one really sent.
		type(screen, R.id.et_reg_verify, smsCode().equals("000000") ? "000001" : "000000");
		tap(screen, R.id.btn_reg);
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(screen).getNextStartedActivity());
		// CheckLogin answering False shows that no account exists with this number and password.
		assertEquals("False", server("CheckLogin", "Account=" + phone + "&Password=pw1234").getString("result"));
	}

	@Test
	public void takenNumberIsRefusedAndANewCodeCanBeAsked() throws Exception {
		String taken = newAccount("pw1234");
		type(screen, R.id.edt_account, taken);
		// The code goes to the already registered number. Registration is then tried with the
		// fresh number and that code, and the expected answer is the already-registered toast.
		requestCode(taken, "SMS");
		type(screen, R.id.edt_account, phone);
		type(screen, R.id.et_reg_verify, smsCode());
		type(screen, R.id.edt_pw1, "pw1234");
		type(screen, R.id.edt_pw2, "pw1234");
		tap(screen, R.id.btn_reg);
		waitUntil(() -> "该账号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// After this refusal, the code button is enabled again, so a new code can be asked for.
		assertTrue(screen.findViewById(R.id.b_get_verify).isEnabled());
		assertEquals("False", server("CheckLogin", "Account=" + phone + "&Password=pw1234").getString("result"));
	}

	private void requestCode(String way) {
		requestCode(phone, way);
	}

	/**
	 * Taps the code button and checks that the last outgoing message names the way, +86 and the
	 * number. It then waits for the sent toast and resets toasts, so later checks see only new
	 * ones.
	 */
	private void requestCode(String phone, String way) {
		tap(screen, R.id.b_get_verify);
		assertTrue(lastSms(), lastSms().startsWith(way + " to +86 " + phone + ": code "));
		waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** The user waits until the button's countdown has run out (here it is cut short). */
	static void waitOutCountdown(Activity screen) throws Exception {
		// The private verify_time field is read by reflection; getDeclaredField throws
		// NoSuchFieldException if the activity has no such field.
		java.lang.reflect.Field time = screen.getClass().getDeclaredField("verify_time");
		time.setAccessible(true);
		// Each poll that finds the button still disabled sets the remaining time to 0, so the
		// countdown ends on its next tick instead of after the real seconds.
		waitUntil(() -> {
			if (screen.findViewById(R.id.b_get_verify).isEnabled())
				return true;
			try {
				time.setInt(screen, 0);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			return false;
		});
	}
}
