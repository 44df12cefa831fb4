/*
 * Changes a device's address from its settings screen, then checks the new address in the device
 * list and puts the old one back. iceMakers opens the list from the main screen and waits for
 * CODE's row. submit types an address, taps change and waits for the screen to close.
 */
package cn.albevo.gse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeAddressActivityTest {
	/**
	 * NEW mixes Chinese text with '+', '%' and parentheses, all of which must come back unchanged
	 * for the list to contain it.
	 */
	private static final String CODE = "GS103-01", OLD = "广州市越秀区北京路1号", NEW = "广州市白云区机场路9号A+B座(100%)";

	private static ListView iceMakers(MainActivity main) {
		UserSteps.tap(main, R.id.zhibingji_btn);
		Activity list = UserSteps.next(main);
		ListView devices = (ListView) list.findViewById(R.id.deviceList_normal);
		// The list fills from an asynchronous load, so the test waits until some row's text
		// contains CODE.
		UserSteps.waitUntil(() -> shadowOf(devices).findIndexOfItemContainingText(CODE) >= 0);
		return devices;
	}

	private static void submit(Activity screen, String address) {
		UserSteps.type(screen, R.id.new_address, address);
		UserSteps.tap(screen, R.id.change_address);
		// The screen closes only after a change is accepted, so this waits for that.
		UserSteps.waitUntil(screen::isFinishing);
	}

	@Test
	public void addressIsRefusedEmptyAndStoredSoTheListShowsIt() throws Exception {
		MainActivity main = UserSteps.login(UserSteps.OWNER, UserSteps.OWNER_PW);
		ListView devices = iceMakers(main);
		shadowOf(devices).clickFirstItemContainingText(CODE);
		Activity home = UserSteps.next((Activity) devices.getContext());
		UserSteps.tap(home, R.id.btn_change_settings);
		Activity settings = UserSteps.next(home);
		UserSteps.tap(settings, R.id.update_address);
		Activity address = UserSteps.next(settings);
		try {
			// With the field empty, the tap shows the empty-address toast and the screen stays
			// open.
			UserSteps.tap(address, R.id.change_address);
			assertEquals("请填写地址", ShadowToast.getTextOfLatestToast());
			assertFalse(address.isFinishing());
			submit(address, NEW);
			assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
			// Opening the list again from main reloads it, so the row shows what was stored rather
			// than what was typed.
			ListView again = iceMakers(main);
			UserSteps.waitUntil(() -> shadowOf(again).findIndexOfItemContainingText(NEW) >= 0);
		} finally {
			// Runs even when an assertion fails, restoring OLD by opening the screen directly with
			// the code in its extra.
			submit(UserSteps.start(ChangeAddressActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					ChangeAddressActivity.class).putExtra("EquipmentCode", CODE)), OLD);
		}
	}
}
