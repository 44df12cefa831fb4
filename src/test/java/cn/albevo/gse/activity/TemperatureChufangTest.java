/*
 * Tests the kitchen screen TemperatureChufang. Built for GS2-01 once the device list shows it, the
 * screen must have a 49-point curve, a live value equal to the curve point of the current half
 * hour, and the preset value. A direct updateData test checks how a short c1 string and one with
 * an empty field are applied.
 */
package cn.albevo.gse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.view.LineChartView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TemperatureChufangTest {

	/**
	 * Returns the index of the current half hour of the day, 0 to 47; for example, 14:45 gives 14
	 * * 2 + 45 / 30 = 29.
	 */
	private static int halfHour() {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.HOUR_OF_DAY) * 2 + now.get(Calendar.MINUTE) / 30;
	}

	@Test
	public void kitchenShowsItsCurveAndTheCurrentHalfHourAndHandsTheCodeToSettings() throws Exception {
		MainActivity main = UserSteps.login(UserSteps.OWNER, UserSteps.OWNER_PW);
		UserSteps.tap(main, R.id.shangyongchufang_btn);
		Activity list = UserSteps.next(main);
		UserSteps.waitUntil(() -> shadowOf((ListView) list.findViewById(R.id.deviceList_normal))
				.findIndexOfItemContainingText("GS2-01") >= 0);
		// The half hour is taken once before loading and again during the assertion, so the check
		// holds if a half-hour boundary passes meanwhile.
		int before = halfHour();
		ActivityController<TemperatureChufang> controller = Robolectric.buildActivity(TemperatureChufang.class,
				new Intent(RuntimeEnvironment.getApplication(), TemperatureChufang.class).putExtra("EquipmentCode", "GS2-01")).setup();
		TemperatureChufang screen = controller.get();
		LineChartView chart = (LineChartView) screen.findViewById(R.id.chart_chufang);
		UserSteps.waitUntil(() -> !UserSteps.text(screen, R.id.chufang_now).isEmpty());
		LineChartData curve = chart.getLineChartData();
		// The curve for GS2-01 has 49 points, starting at 7 and ending at 6.
		assertEquals(49, curve.getLines().get(0).getValues().size());
		assertEquals(7f, curve.getLines().get(0).getValues().get(0).getY(), 0);
		assertEquals(6f, curve.getLines().get(0).getValues().get(48).getY(), 0);
		String now = UserSteps.text(screen, R.id.chufang_now);
		assertTrue(now, now.equals((int) curve.getLines().get(0).getValues().get(before).getY() + "")
				|| now.equals((int) curve.getLines().get(0).getValues().get(halfHour()).getY() + ""));
		assertEquals("5", UserSteps.text(screen, R.id.chufang_yushe));
		UserSteps.tap(screen, R.id.change_settingss);
		Intent settings = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChangeSettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("GS2-01", settings.getStringExtra("EquipmentCode"));
		controller.pause().stop().destroy();
	}

	@Test
	public void aShortCurveFillsItsSlotsAndAnUnreadableOneKeepsThePrevious() throws Exception {
		ActivityController<TemperatureChufang> controller = Robolectric.buildActivity(TemperatureChufang.class,
				new Intent(RuntimeEnvironment.getApplication(), TemperatureChufang.class).putExtra("EquipmentCode", "K")).setup();
		TemperatureChufang screen = controller.get();
		// A two-sample c1 fills the first slots, so index 1 becomes 4.
		screen.updateData(new org.json.JSONObject("{data:{equipmentcode:'K',c1:'3,4'}}"), 0);
		LineChartView chart = (LineChartView) screen.findViewById(R.id.chart_chufang);
		assertEquals(4f, chart.getLineChartData().getLines().get(0).getValues().get(1).getY(), 0);
		// A c1 with an empty field leaves the chart as it was, still 4 at index 1.
		screen.updateData(new org.json.JSONObject("{data:{equipmentcode:'K',c1:'5,,6'}}"), 0);
		assertEquals(4f, chart.getLineChartData().getLines().get(0).getValues().get(1).getY(), 0);
		controller.pause().stop().destroy();
	}
}
