/*
 * Tests the admin's device upload screen against the local API and device-module servers. Each
 * device type is a radio button whose view id is the type number, as in findViewById(201). Types 2
 * and 105 store the code with a typed MAC. Types 1 and 201 first go through a Wi-Fi setup screen,
 * the old module's screen for type 1 and the new one's for 201. Codes built by fresh differ on
 * each run. The fixed codes rely on server data in which one code is already stored and another is
 * already bound to a user.
 */
package cn.albevo.gse.activity;

import static cn.albevo.gse.UserSteps.tap;
import static cn.albevo.gse.UserSteps.type;
import static cn.albevo.gse.UserSteps.waitAdvancing;
import static cn.albevo.gse.UserSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Storing a device as the admin: directly with its MAC, or after Wi-Fi setup of its module. */
@RunWith(RobolectricTestRunner.class)
public class AdminUploadIdActivityTest {

	@Test
	public void typesAreRadioButtonsAndType2IsStoredWithItsMac() throws Exception {
		Activity upload = uploadScreen();
		assertEquals("冰淇淋机 7寸屏", ((RadioButton) upload.findViewById(1)).getText().toString());
		assertEquals("冰柜2", ((RadioButton) upload.findViewById(207)).getText().toString());
		type(upload, R.id.device_code, fresh("GS2-6"));
		upload.findViewById(2).performClick();
		assertEquals(View.VISIBLE, upload.findViewById(R.id.device_mac).getVisibility());
		// Three octets are refused before any request, since the toast is checked right after the
		// tap.
		type(upload, R.id.device_mac, "AA:BB:CC");
		tap(upload, R.id.btn_next);
		assertEquals("mac地址有误", ShadowToast.getTextOfLatestToast());
		// Mixed separators, including a full-width colon, are accepted once six octets are
		// present.
		type(upload, R.id.device_mac, "AA:BB-CC：DD:EE:FF");
		tap(upload, R.id.btn_next);
		waitUntil(upload::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void boundCodeIsRefusedAndStoredCodeIsOverwrittenOnConfirm() throws Exception {
		Activity upload = uploadScreen();
		upload.findViewById(105).performClick();
		type(upload, R.id.device_code, "GS105-01");
		type(upload, R.id.device_mac, "AABBCCDDEEFF");
		tap(upload, R.id.btn_next);
		waitUntil(() -> "设备已被用户注册，不能修改".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal leaves no progress dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(upload, R.id.device_code, "GS105-61");
		tap(upload, R.id.btn_next);
		confirm("该设备编码已经被录入");
		waitUntil(upload::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void type1IsStoredThroughTheOldModule() throws Exception {
		Activity wifi = connect(1, fresh("GS1-6"));
		assertEquals(AdminOldWifiConnectActivity.class, wifi.getClass());
		// waitAdvancing lets the delayed main-thread steps of the setup screen run.
		waitAdvancing(wifi::isFinishing);
		// showedToast looks at every toast shown, not only the latest.
		assertTrue(ShadowToast.showedToast("录入后台成功"));
	}

	@Test
	public void type201IsStoredThroughTheNewModule() throws Exception {
		Activity wifi = connect(201, fresh("GS201-6"));
		assertEquals(AdminWifiConnectActivity.class, wifi.getClass());
		waitAdvancing(wifi::isFinishing);
		assertTrue(ShadowToast.showedToast("录入后台成功"));
	}

	@Test
	public void oldModuleOverwritesStoredCodeAndNewModuleRefusesBoundOne() throws Exception {
		Activity old = connect(1, "GS1-61");
		// Waits past the progress dialog, so that the next dialog is the question.
		waitAdvancing(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		confirm("该设备编码已经被录入");
		waitUntil(old::isFinishing);
		assertTrue(ShadowToast.showedToast("录入后台成功"));

		Activity wifi = connect(201, "GS201-01");
		waitAdvancing(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		confirm("该设备编码已经被用户绑定使用，不能修改！");
		// Confirming the refusal closes the setup screen.
		assertTrue(wifi.isFinishing());
	}

	private static String fresh(String prefix) {
		// Eight hex digits of a random UUID make codes that differ from run to run.
		return prefix + UUID.randomUUID().toString().substring(0, 8);
	}

	/** The admin's add tile, once the type list has arrived. */
	private static Activity uploadScreen() throws Exception {
		MainActivity main = UserSteps.login(UserSteps.ADMIN, UserSteps.ADMIN_PW);
		tap(main, R.id.adddevice_btn);
		Activity upload = UserSteps.next(main);
		// Radio button 201 showing up marks that the type list has arrived.
		waitUntil(() -> upload.findViewById(201) != null);
		return upload;
	}

	/** Picks the type, types the code, goes on to Wi-Fi setup and starts it. */
	private static Activity connect(int type, String code) throws Exception {
		Activity upload = uploadScreen();
		upload.findViewById(type).performClick();
		type(upload, R.id.device_code, code);
		tap(upload, R.id.btn_next);
		// The screen asks for network setup before handing over to the Wi-Fi screen.
		assertEquals("请配置网络", ShadowToast.getTextOfLatestToast());
		Activity wifi = UserSteps.next(upload);
		type(wifi, R.id.wifi_pw, "gse-wifi-pw");
		tap(wifi, R.id.wifi_connect);
		return wifi;
	}

	/** Waits for the dialog that says message and taps its positive button. */
	private static void confirm(String message) {
		// Skips over a progress dialog that is still showing, so the check sees the question
		// itself.
		waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checks the message, then taps the positive button of whichever AlertDialog kind the
		// screen used, framework or support, since each type has its own getButton.
		assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
				: ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
		// Runs the work that the click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
