/*
 * Logs the owner out from the user tab and checks that the stored user name and token are blanked,
 * the login screen is started and the main screen finishes.
 */
package cn.albevo.gse.fragment;

import static cn.albevo.gse.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import cn.albevo.gse.R;
import cn.albevo.gse.activity.LoginActivity;
import cn.albevo.gse.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

	@Test
	public void logoutBlanksTheStoredUserAndOpensLogin() throws Exception {
		MainActivity main = login(OWNER, OWNER_PW);
		tap(main, R.id.tab_user);
		tap(main, R.id.account_exit);
		SharedPreferences account = main.getSharedPreferences("account_info", Context.MODE_PRIVATE);
		// With null as the default, reading back an empty string shows the key was written as
		// empty rather than removed.
		assertEquals("", account.getString("userName", null));
		assertEquals("", account.getString("token", null));
		assertEquals(LoginActivity.class, next(main).getClass());
		assertTrue(main.isFinishing());
	}
}
