/*
 * Checks the monitor screen's readings. Two tests poll through the real flow. One checks that
 * destroying the screen leaves both timer fields null, and the other that an offline device leaves
 * timer null. The rest start a screen with only a typeid and call updateData with hand-written
 * data. They cover signed decoding, a failed reply, and the level bands that pick the fill image.
 */
package cn.albevo.gse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	/** From the launcher: ice-cream machine tile, the device's row, its monitor button. */
	private static ActivityController<InfoActivity> monitor(String code) throws Exception {
		Activity home = UserSteps.deviceHome(R.id.bingqilin_btn, code);
		UserSteps.tap(home, R.id.btnMonitorInfo);
		// setup takes the screen to resumed, so its polling starts; the caller keeps the
		// controller so it can destroy the screen.
		return Robolectric.buildActivity(InfoActivity.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	private static int image(Activity screen, int id) {
		// The resource id the drawable was created from, for comparison with R.drawable ids.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void machineReadingsShowAndLeavingStopsPolling() throws Exception {
		ActivityController<InfoActivity> controller = monitor("GS1-01");
		InfoActivity info = controller.get();
		// Readings arrive from a poll, so the test waits until the room reading shows 25℃.
		UserSteps.waitUntil(() -> UserSteps.text(info, R.id.room_temp).equals("25℃"));
		assertEquals("4℃", UserSteps.text(info, R.id.right_cylinder_outtemp));
		assertEquals("2℃", UserSteps.text(info, R.id.left_cold_intemp));
		assertEquals("65％", UserSteps.text(info, R.id.right_cylinder_finish));
		assertEquals("保鲜", UserSteps.text(info, R.id.left_cylinder_use));
		assertEquals(R.drawable.finish_level4, image(info, R.id.left_finish_img));
		assertEquals(R.drawable.cyliner_lack, image(info, R.id.right_cyliner_img));
		controller.pause().stop().destroy();
		// timer and timer2 are private fields read by reflection; both are null once the screen is
		// destroyed.
		assertNull(ReflectionHelpers.getField(info, "timer"));
		assertNull(ReflectionHelpers.getField(info, "timer2"));
	}

	@Test
	public void offlineMachineStopsThePolling() throws Exception {
		ActivityController<InfoActivity> controller = monitor("GS102-01");
		InfoActivity info = controller.get();
		// timer is null after the offline toast, while the screen is still alive.
		UserSteps.waitUntil(() -> "当前设备离线".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ReflectionHelpers.getField(info, "timer"));
		controller.pause().stop().destroy();
	}

	/** A screen of that type without a code (so it polls nothing), fed one reply's data. */
	private static InfoActivity fed(String type, String data) throws Exception {
		InfoActivity info = UserSteps.start(InfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("typeid", type));
		// The reply's key is Result here, whereas the alarm screen's replies use result.
		info.updateData(new JSONObject("{Result:'True',data:" + data + "}"), 0);
		return info;
	}

	@Test
	public void readingsAreSignedSixteenBitRoomAndByteCylinderValues() throws Exception {
		// 65535 read as a signed 16-bit value is 65535 - 65536 = -1, the room reading. 250 read as
		// a signed byte is 250 - 256 = -6, and 127, the largest signed byte, stays 127.
		InfoActivity ice = fed("3", "{m3:'250',m4:'65535',m5:'50',m9:'1',m18:'127',m20:'50',m24:'0'}");
		assertEquals("-1℃", UserSteps.text(ice, R.id.room_temp));
		assertEquals("-6℃", UserSteps.text(ice, R.id.left_cylinder_outtemp));
		assertEquals("-6℃", UserSteps.text(ice, R.id.left_cold_intemp));
		assertEquals("127℃", UserSteps.text(ice, R.id.right_cylinder_outtemp));
		// For type 2, 128 becomes 128 - 256 = -128, 255 becomes -1, and 3 stays 3.
		InfoActivity kitchen = fed("2", "{m1:'20',m3:'128',m4:'3',m7:'255',m8:'1',m9:'50',m10:'50',m11:'0',m12:'0'}");
		assertEquals("-128℃", UserSteps.text(kitchen, R.id.left_cylinder_outtemp));
		assertEquals("-1℃", UserSteps.text(kitchen, R.id.left_cold_intemp));
		assertEquals("3℃", UserSteps.text(kitchen, R.id.right_cylinder_outtemp));
	}

	@Test
	public void aFailedRequestAfterAReplyChangesNothing() throws Exception {
		InfoActivity info = fed("1", "{m2:'4',m3:'2',m4:'25',m7:'65',m10:'3'}");
		// A null reply, as from a failed request, leaves the last readings on screen.
		info.updateData(null, 0);
		assertEquals("25℃", UserSteps.text(info, R.id.room_temp));
	}

	@Test
	public void levelBandsPickTheImageAndAbove100KeepsIt() throws Exception {
		// level5 appears twice so that index 5, used for values above 100, also maps to it.
		int[] levels = { R.drawable.finish_level1, R.drawable.finish_level2, R.drawable.finish_level3,
				R.drawable.finish_level4, R.drawable.finish_level5, R.drawable.finish_level5 };
		// Each pair holds a fill value and the index of the image it should pick. Values of 19 and
		// below, even -5, pick level1. 20 to 40 pick level2, 41 to 60 level3, 61 to 80 level4, and
		// 81 to 100 level5. 101 keeps level5.
		int[][] bands = { { -5, 0 }, { 19, 0 }, { 20, 1 }, { 40, 1 }, { 41, 2 }, { 60, 2 }, { 61, 3 }, { 80, 3 },
				{ 81, 4 }, { 100, 4 }, { 101, 5 } };
		InfoActivity info = fed("2", "{}");
		for (int[] band : bands) {
			// Only m9 changes from one band to the next, and the percent text must show its value
			// unchanged.
			info.updateData(new JSONObject("{data:{m1:'20',m3:'5',m4:'5',m7:'5',m8:'5',m9:'" + band[0]
					+ "',m10:'30',m11:'0',m12:'0'}}"), 0);
			assertEquals(band[0] + "％", UserSteps.text(info, R.id.left_cylinder_finish));
			assertEquals("level " + band[0], levels[band[1]], image(info, R.id.left_finish_img));
		}
	}
}
