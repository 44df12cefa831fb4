/*
 * Checks which alarm rows the alarm screen shows for a device and what its detail screen receives.
 * One test goes through the real flow from the launcher's device tile. The other starts the screen
 * directly and feeds it hand-written replies through updateData, covering the panel picked by
 * TypeId, the row picked by each alarm key, and the no-alarm case.
 */
package cn.albevo.gse.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

	/**
	 * Returns the view's visibility, such as View.VISIBLE or View.GONE.
	 */
	private static int shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	@Test
	public void machineAlarmsListTheDevicesAlarmsAndOpenTheirDetails() throws Exception {
		Activity home = UserSteps.deviceHome(R.id.bingqilin_btn, "GS1-01");
		UserSteps.tap(home, R.id.btnAlarm);
		Activity alarms = UserSteps.next(home);
		// The rows stay hidden until a reply arrives, so the test waits for the type1 panel before
		// reading any row.
		UserSteps.waitUntil(() -> shown(alarms, R.id.type1_alarm) == View.VISIBLE);
		// For GS1-01 only the a14 row shows, and no_alarm stays hidden because an alarm is active.
		assertEquals(View.VISIBLE, shown(alarms, R.id.type1_alarm_a14));
		assertEquals(View.GONE, shown(alarms, R.id.type1_alarm_a1));
		assertEquals(View.GONE, shown(alarms, R.id.no_alarm));
		UserSteps.tap(alarms, R.id.type1_alarm_a14);
		Activity details = UserSteps.next(alarms);
		// The detail screen learns which row was tapped from the row's id name in the AlarmType
		// extra.
		assertEquals("type1_alarm_a14", details.getIntent().getStringExtra("AlarmType"));
		assertEquals("缺料报警", UserSteps.text(details, R.id.alarm_name));
		assertEquals("原因1.料缸内没有原料", UserSteps.text(details, R.id.reason1));
		assertEquals("方法3.设备停止，长按设置键不松手调节第六个参数，调到最高", UserSteps.text(details, R.id.method3));
		assertEquals(View.VISIBLE, shown(details, R.id.method3));
		assertEquals("GS1-01", UserSteps.text(details, R.id.alarm_equipmentcode1));
	}

	/** An alarm screen fed the data of one GetAlarm reply (after a tile tap has made the shared map). */
	private static AlarmActivity fed(String data) throws Exception {
		AlarmActivity screen = UserSteps.start(AlarmActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class).putExtra("EquipmentCode", "GS3-01"));
		// org.json accepts unquoted keys and single quotes, which keeps the hand-written reply
		// short.
		screen.updateData(new JSONObject("{result:'True',data:" + data + "}"), 0);
		return screen;
	}

	@Test
	public void typeIdPicksThePanelAndEachKeyItsRowWhichOpensItsTypeOrNoAlarm() throws Exception {
		// Logging in as the owner and tapping the device tile once serves every fed screen below.
		UserSteps.tap(UserSteps.login(UserSteps.OWNER, UserSteps.OWNER_PW), R.id.my_device_btn);
		// TypeId 103 shows the type3 panel. Each key set to '1' shows its row, and a16, absent
		// from the data, stays hidden.
		AlarmActivity ice = fed("{TypeId:'103',a2:'1',a17:'1'}");
		assertEquals(View.VISIBLE, shown(ice, R.id.type3_alarm));
		assertEquals(View.GONE, shown(ice, R.id.type1_alarm));
		assertEquals(View.VISIBLE, shown(ice, R.id.type3_alarm_a2));
		assertEquals(View.VISIBLE, shown(ice, R.id.type3_alarm_a17));
		assertEquals(View.GONE, shown(ice, R.id.type3_alarm_a16));
		assertEquals(View.GONE, shown(ice, R.id.no_alarm));
		UserSteps.tap(ice, R.id.type3_alarm_a17);
		// Robolectric records the started intent instead of opening it, so its extras can be read
		// directly.
		Intent details = shadowOf(ice).getNextStartedActivity();
		assertEquals("type3_alarm_a17", details.getStringExtra("AlarmType"));
		assertEquals("GS3-01", details.getStringExtra("EquipmentCode"));
		// TypeId 105 has its own panel, type105_alarm.
		AlarmActivity kitchen = fed("{TypeId:'105',a22:'1'}");
		assertEquals(View.VISIBLE, shown(kitchen, R.id.type105_alarm));
		assertEquals(View.VISIBLE, shown(kitchen, R.id.type105_alarm_a22));
		assertEquals(View.GONE, shown(kitchen, R.id.type105_alarm_a1));
		UserSteps.tap(kitchen, R.id.type105_alarm_a22);
		assertEquals("type105_alarm_a22", shadowOf(kitchen).getNextStartedActivity().getStringExtra("AlarmType"));
		// With TypeId 3 and only a12 and a13 set, no_alarm shows; with TypeId 102 and no keys, it
		// shows as well.
		assertEquals(View.VISIBLE, shown(fed("{TypeId:'3',a12:'1',a13:'1'}"), R.id.no_alarm));
		assertEquals(View.VISIBLE, shown(fed("{TypeId:'102'}"), R.id.no_alarm));
	}
}
