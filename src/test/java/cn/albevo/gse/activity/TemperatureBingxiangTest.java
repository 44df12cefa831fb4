/*
 * Tests the fridge screen TemperatureBingxiang in two ways. First it is reached from GS4-01's
 * device home against the server; second it is built directly and fed one curve reply through
 * updateData. The fed tests check how each chart's viewport and y labels follow from the c1 and c2
 * sample strings, and how the x labels follow from dt1 and dt2. The controller field lets leave
 * destroy whichever screen a test built.
 */
package cn.albevo.gse.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TemperatureBingxiangTest {
	private ActivityController<TemperatureBingxiang> controller;

	@After
	public void leave() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	private static LineChartView chart(Activity screen, int id) {
		return (LineChartView) screen.findViewById(id);
	}

	/**
	 * Renders each bottom-axis value as its x position and label, such as "2.0 00:30", so whole
	 * label arrays can be compared.
	 */
	private static String[] xLabels(Activity screen, int id) {
		List<AxisValue> values = chart(screen, id).getLineChartData().getAxisXBottom().getValues();
		String[] labels = new String[values.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = values.get(i).getValue() + " " + new String(values.get(i).getLabelAsChars());
		return labels;
	}

	@Test
	public void fridgeShowsLiveAndPresetValuesCurvesAndHandsTheCodeToSettings() throws Exception {
		Activity home = UserSteps.deviceHome(R.id.zhanshigui_btn, "GS4-01");
		UserSteps.tap(home, R.id.btnMonitorInfo);
		controller = Robolectric.buildActivity(TemperatureBingxiang.class, shadowOf(home).getNextStartedActivity()).setup();
		TemperatureBingxiang screen = controller.get();
		// Waits until the live and preset values, the visible chart_lengcang and a chart_lengdong
		// viewport ending at x = 49 have all arrived. The point at index 48 then holds -16, the
		// same as the live value.
		UserSteps.waitUntil(() -> UserSteps.text(screen, R.id.lengdong_now).equals("-16")
				&& UserSteps.text(screen, R.id.lengdong_yushe).equals("-20")
				&& chart(screen, R.id.chart_lengcang).getVisibility() == View.VISIBLE
				&& chart(screen, R.id.chart_lengdong).getMaximumViewport().right == 49);
		assertEquals("4", UserSteps.text(screen, R.id.lengcang_now));
		assertEquals("5", UserSteps.text(screen, R.id.lengcang_yushe));
		assertEquals(-16f, chart(screen, R.id.chart_lengdong).getLineChartData().getLines().get(0).getValues().get(48).getY(), 0);
		// Both charts are expected to carry exactly five x-axis labels for the server's curves.
		assertEquals(5, xLabels(screen, R.id.chart_lengdong).length);
		assertEquals(5, xLabels(screen, R.id.chart_lengcang).length);
		UserSteps.tap(screen, R.id.change_settingss);
		Intent settings = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChangeSettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("GS4-01", settings.getStringExtra("EquipmentCode"));
	}

	/** A fridge screen of an online fridge, fed one curve reply. */
	private TemperatureBingxiang fed(String c1, String dt1, String c2, String dt2) throws Exception {
		controller = Robolectric.buildActivity(TemperatureBingxiang.class, new Intent(RuntimeEnvironment.getApplication(),
				TemperatureBingxiang.class).putExtra("EquipmentCode", "GS201-01")).setup();
		// Tag 0 carries the curve reply. Both curves come in one data object whose equipmentcode
		// matches the intent's GS201-01.
		controller.get().updateData(new JSONObject().put("data", new JSONObject().put("equipmentcode", "GS201-01")
				.put("c1", c1).put("dt1", dt1).put("c2", c2).put("dt2", dt2)), 0);
		return controller.get();
	}

	@Test
	public void viewportSpansTheSignedCurvePaddedAndLabelsItsBounds() throws Exception {
		TemperatureBingxiang screen = fed("200,220,210", "2017-01-01T01:00:00", "3,1,2", "2017-01-01T01:00:00");
		Viewport freezer = chart(screen, R.id.chart_lengdong).getMaximumViewport();
		// With c1 of 200,220,210, the chart_lengdong viewport spans y from -57 to -34 and x from 0
		// to 3. With c2 of 3,1,2, chart_lengcang spans y from 0 to 5.
		assertEquals(-57f, freezer.bottom, 0);
		assertEquals(-34f, freezer.top, 0);
		assertEquals(0f, freezer.left, 0);
		assertEquals(3f, freezer.right, 0);
		assertEquals(0f, chart(screen, R.id.chart_lengcang).getMaximumViewport().bottom, 0);
		assertEquals(5f, chart(screen, R.id.chart_lengcang).getMaximumViewport().top, 0);
		List<AxisValue> y = chart(screen, R.id.chart_lengdong).getLineChartData().getAxisYLeft().getValues();
		// Y labels carry ℃, and the first three read -57, -52 and -35.
		assertEquals("-57℃", new String(y.get(0).getLabelAsChars()));
		assertEquals("-52℃", new String(y.get(1).getLabelAsChars()));
		assertEquals("-35℃", new String(y.get(2).getLabelAsChars()));
	}

	@Test
	public void timeLabelsCountBackFromTheLastFreezerSampleAndOnFromTheFirstFridgeOneWrappingMidnight() throws Exception {
		// With dt1 at 01:00, the chart_lengdong labels run back to 23:30 at index 0 and 00:30 at
		// index 2. With dt2 at 23:45, the chart_lengcang labels begin at 23:45 and reach 00:45 at
		// index 2, past midnight. Indices two apart are 60 minutes apart on both charts.
		TemperatureBingxiang screen = fed("1,2,3", "2017-01-01T01:00:00", "1,2,3", "2017-01-01T23:45:00");
		assertArrayEquals(new String[] { "0.0 23:30", "2.0 00:30" }, xLabels(screen, R.id.chart_lengdong));
		assertArrayEquals(new String[] { "0.0 23:45", "2.0 00:45" }, xLabels(screen, R.id.chart_lengcang));
	}
}
