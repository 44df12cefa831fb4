/*
 * Opens GS1-01's Wi-Fi change screen through the owner's device list and the device's settings,
 * then checks a refused password and an accepted one. position finds the device's row in the
 * list's adapter.
 */
package cn.albevo.gse.activity;

import static cn.albevo.gse.UserSteps.tap;
import static cn.albevo.gse.UserSteps.type;
import static cn.albevo.gse.UserSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;
import cn.albevo.gse.bean.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeWifiConnectActivityTest {

	@Test
	public void ownerChangesDeviceWifiFromItsSettings() throws Exception {
		MainActivity main = UserSteps.login(UserSteps.OWNER, UserSteps.OWNER_PW);
		tap(main, R.id.my_device_btn);
		Activity list = UserSteps.next(main);
		ListView rows = list.findViewById(R.id.deviceList_normal);
		// A one-element array lets the lambda keep the row it found.
		int[] row = { -1 };
		waitUntil(() -> (row[0] = position(rows.getAdapter(), "GS1-01")) >= 0);
		// A null view is passed because the item listener only needs the position and the id.
		rows.performItemClick(null, row[0], rows.getAdapter().getItemId(row[0]));
		Activity home = UserSteps.next(list);
		tap(home, R.id.btn_change_settings);
		Activity settings = UserSteps.next(home);
		tap(settings, R.id.connect_wifi);
		Activity wifi = UserSteps.next(settings);
		assertEquals(ChangeWifiConnectActivity.class, wifi.getClass());
		assertEquals("GS1-01", wifi.getIntent().getStringExtra("EquipmentCode"));

		// A seven-character password draws the incomplete-info toast.
		type(wifi, R.id.wifi_pw, "1234567");
		tap(wifi, R.id.wifi_connect);
		assertEquals("请填写完整WIFI信息", ShadowToast.getTextOfLatestToast());
		type(wifi, R.id.wifi_pw, "gse-wifi-pw");
		tap(wifi, R.id.wifi_connect);
		// The screen closes on success, and by then the success toast must have shown.
		waitUntil(wifi::isFinishing);
		assertTrue(ShadowToast.showedToast("配置成功"));
	}

	private static int position(ListAdapter adapter, String code) {
		// Items that aren't Device objects are skipped. A result of -1 means the code isn't listed
		// yet, so the wait keeps polling.
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof Device && code.equals(((Device) adapter.getItem(i)).getEquipmentCode()))
				return i;
		return -1;
	}
}
