package cn.albevo.gse.activity;

import static cn.albevo.gse.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.albevo.gse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ForgetPWActivityTest {

	@Test
	public void smsCodeSetsANewPasswordThatAloneLogsIn() throws Exception {
		String account = newAccount("old123");
		Activity login = launch();
		tap(login, R.id.btnForgetPass);
		ActivityController<ForgetPWActivity> controller = Robolectric
				.buildActivity(ForgetPWActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		ForgetPWActivity screen = controller.get();
		type(screen, R.id.edt_account, account);
		tap(screen, R.id.b_get_verify);
		type(screen, R.id.et_reg_verify, smsCode());
		type(screen, R.id.edt_pw1, "new456");
		type(screen, R.id.edt_pw2, "new456");
		tap(screen, R.id.btn_reg);
		assertEquals(LoginActivity.class, next(screen).getClass());
		assertTrue(screen.isFinishing());
		controller.pause().stop().destroy();

		LoginActivityTest.refused(account, "old123");
		assertEquals(MainActivity.class, login(account, "new456").getClass());
	}
}
