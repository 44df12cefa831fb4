/*
 * Changes a fresh account's password through the account settings screen. It checks the form's two
 * refusals and that exactly one request is sent. It also checks that both screens close onto the
 * login screen and that only the new password works afterwards.
 */
package cn.albevo.gse.activity;

import static cn.albevo.gse.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.albevo.gse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePwActivityTest {

	@Test
	public void newPasswordReplacesTheOldAfterTheChecks() throws Exception {
		// A fresh account is used because its password gets changed.
		String account = newAccount("old123");
		MainActivity main = login(account, "old123");
		tap(main, R.id.tab_user);
		tap(main, R.id.itemAccountSetting);
		AccountSettingActivity settings = (AccountSettingActivity) next(main);
		tap(settings, R.id.change_pw);
		ChangePwActivity screen = (ChangePwActivity) next(settings);
		type(screen, R.id.old_pw, "old123");
		type(screen, R.id.new_pw1, "new456");
		tap(screen, R.id.commit_change);
		// With the second new-password field still empty, the incomplete-info toast shows.
		assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.new_pw2, "new457");
		tap(screen, R.id.commit_change);
		assertEquals("两次输入的密码不相同", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.new_pw2, "new456");
		java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
		// While installed, the default ResponseCache is consulted for each URL connection. get
		// records the method and URI and returns null, meaning nothing is cached, and put stores
		// nothing.
		java.net.ResponseCache.setDefault(new java.net.ResponseCache() { // sees each request, caches none
			@Override
			public java.net.CacheResponse get(java.net.URI uri, String method, java.util.Map<String, java.util.List<String>> headers) {
				requests.add(method + " " + uri);
				return null;
			}

			@Override
			public java.net.CacheRequest put(java.net.URI uri, java.net.URLConnection connection) {
				return null;
			}
		});
		try {
			tap(screen, R.id.commit_change);
			assertEquals(LoginActivity.class, next(screen).getClass());
		} finally {
			// Removed in finally so that later requests aren't recorded.
			java.net.ResponseCache.setDefault(null);
		}
		// One commit sends exactly one request, and it is a POST.
		assertEquals("[POST http://www.vendor.example/api/GSApi/AppModifyPassword]", requests.toString());
		assertTrue(screen.isFinishing());
		assertTrue(main.isFinishing());
		// The old password is now refused by the dialog, while the new one opens main.
		LoginActivityTest.refused(account, "old123");
		assertEquals(MainActivity.class, login(account, "new456").getClass());
	}
}
