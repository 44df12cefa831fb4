/*
 * Logs in as the owner, opens the alarm tab and checks the device list it loads. Only the
 * account's devices appear, the alarming one is red and another is blue. Tapping a row starts
 * AlarmActivity with that device's code in the EquipmentCode extra.
 */
package cn.albevo.gse.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;
import cn.albevo.gse.activity.AlarmActivity;
import cn.albevo.gse.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentTest {

	/**
	 * Finds the row that holds the code through Robolectric's ListView shadow and reads the colour
	 * of that row's code view.
	 */
	private static int colour(ListView list, String code) {
		return ((TextView) shadowOf(list).findItemContainingText(code).findViewById(R.id.tvEquipmentCode))
				.getCurrentTextColor();
	}

	@Test
	public void alarmTabListsTheAccountsDevicesAlarmingOnesRed() throws Exception {
		MainActivity main = UserSteps.login(UserSteps.OWNER, UserSteps.OWNER_PW);
		UserSteps.tap(main, R.id.tab_alarm);
		ListView list = (ListView) main.findViewById(R.id.deviceList);
		// The list fills only after its data arrives, so the test polls until an adapter is set
		// and GS1-01 is listed before it reads any row.
		UserSteps.waitUntil(() -> list.getAdapter() != null && shadowOf(list).findIndexOfItemContainingText("GS1-01") >= 0);
		assertEquals(-1, shadowOf(list).findIndexOfItemContainingText("GS1-02"));
		assertEquals(Color.rgb(254, 0, 0), colour(list, "GS1-01"));
		assertEquals(Color.rgb(106, 202, 253), colour(list, "GS2-01"));
		shadowOf(list).clickFirstItemContainingText("GS1-01");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("GS1-01", next.getStringExtra("EquipmentCode"));
	}
}
