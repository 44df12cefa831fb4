/*
 * Logs in as the owner, opens the ice-cream device list and checks which devices it holds and the
 * text colour of each code. It then checks the intents started by tapping a row and by tapping the
 * add button.
 */
package cn.albevo.gse.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NormalDeviceListActivityTest {

	@Test
	public void ownersListShowsTheClassesDevicesAndOpensTheirHome() throws Exception {
		MainActivity main = UserSteps.login(UserSteps.OWNER, UserSteps.OWNER_PW);
		UserSteps.tap(main, R.id.bingqilin_btn);
		NormalDeviceListActivity screen = (NormalDeviceListActivity) UserSteps.next(main);
		ListView list = (ListView) screen.findViewById(R.id.deviceList_normal);
		// The list fills asynchronously, so the test waits for a row before asserting. GS2-01 must
		// be absent from this list.
		UserSteps.waitUntil(() -> shadowOf(list).findIndexOfItemContainingText("GS102-01") >= 0);
		assertEquals(-1, shadowOf(list).findIndexOfItemContainingText("GS2-01"));
		// GS1-01 and GS102-01 are expected in two different code colours, rgb(106,202,253) and
		// rgb(202,202,202).
		assertEquals(Color.rgb(106, 202, 253), codeColour(list, "GS1-01"));
		assertEquals(Color.rgb(202, 202, 202), codeColour(list, "GS102-01"));
		shadowOf(list).clickFirstItemContainingText("GS102-01");
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("GS102-01", home.getStringExtra("EquipmentCode"));
		// For the tapped GS102-01, the home intent carries the full code as EquipmentCode and
		// "102" as typeId.
		assertEquals("102", home.getStringExtra("typeId"));
		UserSteps.tap(screen, R.id.btn_user_add);
		assertEquals(SetProductIdActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Finds the list row whose text contains the code and returns the current text colour of that
	 * row's tvEquipmentCode view.
	 */
	static int codeColour(ListView list, String code) {
		return ((TextView) shadowOf(list).findItemContainingText(code).findViewById(R.id.tvEquipmentCode))
				.getCurrentTextColor();
	}
}
