/*
 * Stores an account and password in the login_info preferences, launches the app and checks that
 * the login screen comes up with both fields filled in.
 */
package cn.albevo.gse.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherOpensLoginWithRememberedAccount() throws Exception {
		// commit writes synchronously, so the values are stored before the launch reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("login_info", Context.MODE_PRIVATE).edit()
				.putString("account", "13800000001").putString("password", "123456").commit();
		Activity screen = UserSteps.launch();
		assertEquals(LoginActivity.class, screen.getClass());
		assertEquals("13800000001", UserSteps.text(screen, R.id.et_account));
		assertEquals("123456", UserSteps.text(screen, R.id.et_password));
	}
}
