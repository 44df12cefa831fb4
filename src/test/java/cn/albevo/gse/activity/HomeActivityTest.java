/*
 * Checks where each button of the device home screen leads, and that the sales button is hidden
 * for fridges. opens taps a button, reads the intent that Robolectric recorded, checks its
 * EquipmentCode extra and returns the target's simple class name.
 */
package cn.albevo.gse.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/** Taps the button and returns the screen it asks for, checking that it carries the device's code. */
	private static String opens(Activity home, int button, String code) {
		UserSteps.tap(home, button);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(code, next.getStringExtra("EquipmentCode"));
		// The greedy pattern strips everything up to the last dot, so a name such as
		// a.b.AlarmActivity becomes AlarmActivity.
		return next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
	}

	@Test
	public void fridgeHomeFromTheOwnersListRoutesToFridgeScreens() throws Exception {
		Activity home = UserSteps.deviceHome(R.id.zhanshigui_btn, "GS4-01");
		// The title shows the device code.
		assertEquals("GS4-01", UserSteps.text(home, R.id.title_text));
		assertEquals(View.GONE, home.findViewById(R.id.btnSoldInfo).getVisibility());
		assertEquals("TemperatureBingxiang", opens(home, R.id.btnMonitorInfo, "GS4-01"));
		assertEquals("AlarmBingxiangActivity", opens(home, R.id.btnAlarm, "GS4-01"));
		assertEquals("ChangeSettingsActivity", opens(home, R.id.btn_change_settings, "GS4-01"));
	}

	@Test
	public void typesRouteMonitorAlarmAndSales() {
		// The screen is started directly with made-up codes, so typeId alone decides the routes.
		for (String type : "1 2 3 102 103 105 4 201 207".split(" ")) {
			// Type 4 and the types starting with 20 (201 and 207 here) count as fridges; 102, 103
			// and 105 start with 10, so they don't.
			boolean fridge = type.equals("4") || type.startsWith("20");
			HomeActivity home = UserSteps.start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					HomeActivity.class).putExtra("EquipmentCode", "GS-" + type).putExtra("typeId", type));
			// The type is passed as the assertion message, so a failure names the type that
			// failed.
			assertEquals(type, fridge ? "TemperatureBingxiang" : "InfoActivity", opens(home, R.id.btnMonitorInfo, "GS-" + type));
			assertEquals(type, fridge ? "AlarmBingxiangActivity" : "AlarmActivity", opens(home, R.id.btnAlarm, "GS-" + type));
			assertEquals(type, fridge ? View.GONE : View.VISIBLE, home.findViewById(R.id.btnSoldInfo).getVisibility());
		}
	}
}
