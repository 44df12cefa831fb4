/*
 * Opens the fridge alarm screen for GS4-01 from the launcher, checks that only the reply's active
 * row, ldwd, is visible, and that tapping it opens a detail screen with the alarm's name and the
 * device code.
 */
package cn.albevo.gse.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmBingxiangActivityTest {

	@Test
	public void fridgeAlarmsListTheActiveKeysAndOpenTheirDetails() throws Exception {
		Activity home = UserSteps.deviceHome(R.id.zhanshigui_btn, "GS4-01");
		UserSteps.tap(home, R.id.btnAlarm);
		Activity alarms = UserSteps.next(home);
		// Every row starts hidden, so wait for the one that the reply shows.
		UserSteps.waitUntil(() -> alarms.findViewById(R.id.ldwd).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, alarms.findViewById(R.id.lcwd).getVisibility());
		assertEquals(View.GONE, alarms.findViewById(R.id.lchs).getVisibility());
		assertEquals(View.GONE, alarms.findViewById(R.id.no_alarm).getVisibility());
		// The tapped row opens the detail screen, which repeats the code of the device it was
		// opened for.
		UserSteps.tap(alarms, R.id.ldwd);
		Activity details = UserSteps.next(alarms);
		assertEquals("冷冻区温度报警", UserSteps.text(details, R.id.alarm_name));
		assertEquals("GS4-01", UserSteps.text(details, R.id.alarm_equipmentcode1));
	}
}
