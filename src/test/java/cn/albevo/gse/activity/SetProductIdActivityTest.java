/*
 * Walks the add-device flow from the main screen's add tile. Depending on the code, the code
 * screen opens Wi-Fi setup, goes straight to the details form, or refuses the code with a toast.
 * The helpers check and submit carry the steps the tests share. The first test also confirms that
 * the added code later appears in the owner's device list.
 */
package cn.albevo.gse.activity;

import static cn.albevo.gse.UserSteps.tap;
import static cn.albevo.gse.UserSteps.text;
import static cn.albevo.gse.UserSteps.type;
import static cn.albevo.gse.UserSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;
import cn.albevo.gse.bean.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a device as its owner: code check, Wi-Fi setup by SmartLink, the device's details. */
@RunWith(RobolectricTestRunner.class)
public class SetProductIdActivityTest {

	@Test
	public void ownerAddsWifiDeviceAndItsListHoldsIt() throws Exception {
		MainActivity main = UserSteps.login(UserSteps.OWNER, UserSteps.OWNER_PW);
		// GS201-61 leads to Wi-Fi setup. After the connect tap, the next screen is the details
		// form, showing this code's type and production date.
		Activity wifi = check(main, "GS201-61");
		assertEquals(WifiConnectActivity.class, wifi.getClass());
		type(wifi, R.id.wifi_pw, "gse-wifi-pw");
		tap(wifi, R.id.wifi_connect);
		Activity add = UserSteps.next(wifi);
		assertEquals("冰柜1", text(add, R.id.device_type));
		assertEquals("GS201-61", text(add, R.id.code_txt));
		assertEquals("2017-06-02", text(add, R.id.production_time));
		submit(add);

		tap(main, R.id.my_device_btn);
		Activity list = UserSteps.next(main);
		// The device list loads asynchronously, so the test polls the adapter's codes until the
		// new one appears.
		waitUntil(() -> codes(list).contains("GS201-61"));
	}

	@Test
	public void directTypeKeepsProductionDateAndRefusesMissingFields() throws Exception {
		// GS2-61 opens the details form directly, with its production date already filled.
		Activity add = check(UserSteps.login(UserSteps.OWNER, UserSteps.OWNER_PW), "GS2-61");
		assertEquals(AddDeviceActivity.class, add.getClass());
		assertEquals("15寸屏", text(add, R.id.device_type));
		assertEquals("2017-06-01", text(add, R.id.production_time));
		// A submit before the purchase date and contact fields are filled is refused, and the form
		// stays open.
		tap(add, R.id.commit_submit);
		assertEquals("请将设备信息填写完整", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		submit(add);
	}

	@Test
	public void refusedCodesToastAndStay() throws Exception {
		MainActivity main = UserSteps.login(UserSteps.OWNER, UserSteps.OWNER_PW);
		tap(main, R.id.adddevice_btn);
		Activity setId = UserSteps.next(main);
		// Three refusals: GS plus 63 zeros makes 65 characters and is too long, an unknown code is
		// invalid, and GS1-01 is already registered.
		String[][] cases = { { "GS" + "0".repeat(63), "设备编码过长" }, { "GS-NONE-61", "无效的设备编码" },
				{ "GS1-01", "该编码已被注册" } };
		for (String[] c : cases) {
			type(setId, R.id.device_code, c[0]);
			tap(setId, R.id.btn_next);
			// Each case waits for its own toast, since the refusal may arrive only after the
			// server answers.
			waitUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(setId.isFinishing());
		assertNull(shadowOf(setId).getNextStartedActivity());
	}

	/** From the main screen's add tile: types the code, taps next and returns the screen it opens. */
	private static Activity check(MainActivity main, String code) {
		tap(main, R.id.adddevice_btn);
		Activity setId = UserSteps.next(main);
		type(setId, R.id.device_code, code);
		tap(setId, R.id.btn_next);
		// Returns whichever screen the code opens, so each caller asserts its class.
		return UserSteps.next(setId);
	}

	/** Picks today as the purchase date, fills the contact and submits; the device is added. */
	private static void submit(Activity add) {
		tap(add, R.id.buy_time);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button keeps the date the picker opened on, and idling runs the callback
		// that writes buy_time.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(add, R.id.buy_time).matches("\\d{4}-\\d{1,2}-\\d{1,2}"));
		type(add, R.id.contact_name, "王芳");
		type(add, R.id.contact_phone, "13800000001");
		type(add, R.id.contact_address, "北京市东城区王府井大街1号");
		tap(add, R.id.commit_submit);
		// The form finishes only after the server accepts it, so the test waits for that before
		// reading the toast.
		waitUntil(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Collects the equipment codes of the adapter items that are Device objects and skips any
	 * other items.
	 */
	private static java.util.List<String> codes(Activity list) {
		ListAdapter adapter = ((ListView) list.findViewById(R.id.deviceList_normal)).getAdapter();
		java.util.List<String> codes = new java.util.ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof Device)
				codes.add(((Device) adapter.getItem(i)).getEquipmentCode());
		return codes;
	}
}
