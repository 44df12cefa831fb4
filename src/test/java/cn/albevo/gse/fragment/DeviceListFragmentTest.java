/*
 * Logs in as the admin, taps the bingqilin tile and walks the three tabs of the DeviceListFragment
 * screen it opens. Each tab's list must hold its own device and none of the others'. Tapping a tab
 * selects it and deselects the tab shown before.
 */
package cn.albevo.gse.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;
import cn.albevo.gse.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListFragmentTest {

	/** Waits for the tab's list to show the code, then checks that the others are filtered out. */
	private static void shows(DeviceListFragment screen, int list, String code, String... not) {
		// Each tab has its own list view; the null check keeps the wait going while that view is
		// missing, and the wait also covers the list loading.
		UserSteps.waitUntil(() -> screen.findViewById(list) != null
				&& shadowOf((ListView) screen.findViewById(list)).findIndexOfItemContainingText(code) >= 0);
		for (String other : not)
			assertEquals(other, -1, shadowOf((ListView) screen.findViewById(list)).findIndexOfItemContainingText(other));
	}

	@Test
	public void adminsTabsFilterOneListIntoOnlineOfflineAndUnregistered() throws Exception {
		MainActivity main = UserSteps.login(UserSteps.ADMIN, UserSteps.ADMIN_PW);
		UserSteps.tap(main, R.id.bingqilin_btn);
		DeviceListFragment screen = (DeviceListFragment) UserSteps.next(main);
		// Online tab: GS1-02 is in, while GS102-01 (offline tab), GS102-41 (unregistered tab) and
		// GS2-01 are out.
		shows(screen, R.id.deviceList_online, "GS1-02", "GS102-01", "GS102-41", "GS2-01");
		assertTrue(screen.findViewById(R.id.online).isSelected());
		UserSteps.tap(screen, R.id.offline);
		shows(screen, R.id.deviceList_offline, "GS102-01", "GS1-01", "GS102-41");
		assertTrue(screen.findViewById(R.id.offline).isSelected());
		assertFalse(screen.findViewById(R.id.online).isSelected());
		UserSteps.tap(screen, R.id.lock);
		shows(screen, R.id.deviceList_lock, "GS102-41", "GS1-01", "GS102-01");
		assertTrue(screen.findViewById(R.id.lock).isSelected());
		assertFalse(screen.findViewById(R.id.offline).isSelected());
	}
}
