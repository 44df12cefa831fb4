/*
 * Drives the update check from the user tab. With the app's own version code, tapping update
 * brings up a dialog, and its OK button downloads a file through DownloadService. An install
 * intent for that file is then started while the main screen finishes. With the code set to 2,
 * only the up-to-date toast appears and no new dialog.
 */
package cn.albevo.gse.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;
import cn.albevo.gse.activity.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		MainActivity main = UserSteps.login(UserSteps.OWNER, UserSteps.OWNER_PW);
		// Android's side of bindService: the service that the intent names, and its binder.
		Intent it = new Intent(main, DownloadService.class);
		DownloadService service = Robolectric.buildService(DownloadService.class, it).create().get();
		// Robolectric's shadow application answers bindService for this intent with the component
		// and binder registered here, so the app's bind reaches the service built above.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(it,
				new ComponentName(main, DownloadService.class), service.onBind(it));
		UserSteps.tap(main, R.id.tab_user);
		// The latest dialog before the tap is kept, so the wait can tell a new dialog from an
		// older one.
		Dialog login = ShadowDialog.getLatestDialog();
		UserSteps.tap(main, R.id.update_lay);
		UserSteps.waitUntil(() -> ShadowDialog.getLatestDialog() != login);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The test waits for the main screen to finish before it reads the intent started for the
		// install.
		UserSteps.waitUntil(main::isFinishing);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// A non-empty file at the intent's path shows that the download wrote data.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void sameVersionIsUpToDate() throws Exception {
		// Set before login, so the version the check reads is 2.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
		MainActivity main = UserSteps.login(UserSteps.OWNER, UserSteps.OWNER_PW);
		UserSteps.tap(main, R.id.tab_user);
		Dialog login = ShadowDialog.getLatestDialog();
		UserSteps.tap(main, R.id.update_lay);
		UserSteps.waitUntil(() -> "当前为最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog is still the one from before the tap, so no update dialog was shown.
		assertEquals(login, ShadowDialog.getLatestDialog());
	}
}
