/*
 * Checks where the main screen's tiles lead for each kind of account. Each category tile starts
 * the account's list screen, with the tile's index in TILES as the ClassId extra. The add tile
 * starts the owner's or the admin's adding screen, and still does so after the static user name is
 * lost.
 */
package cn.albevo.gse.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;
import cn.albevo.gse.activity.AdminUploadIdActivity;
import cn.albevo.gse.activity.MainActivity;
import cn.albevo.gse.activity.NormalDeviceListActivity;
import cn.albevo.gse.activity.SetProductIdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainDeviceListFragmentTest {
	/**
	 * The order is the ClassId each tile is expected to send, 0 to 4, so reordering the array
	 * changes the extras the test expects.
	 */
	private static final int[] TILES = { R.id.my_device_btn, R.id.bingqilin_btn, R.id.shangyongchufang_btn,
			R.id.zhibingji_btn, R.id.zhanshigui_btn };

	/** Taps each category tile, then the add tile, checking the screen and ClassId each opens. */
	private static void tilesOpen(MainActivity main, Class<? extends Activity> list, Class<? extends Activity> add) {
		for (int classId = 0; classId < TILES.length; classId++) {
			UserSteps.tap(main, TILES[classId]);
			// getNextStartedActivity removes the intent it returns, so each loop reads only the
			// intent its own tap started.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(list.getName(), next.getComponent().getClassName());
			// The default -1 makes a missing extra fail against every index.
			assertEquals(classId, next.getIntExtra("ClassId", -1));
		}
		UserSteps.tap(main, R.id.adddevice_btn);
		assertEquals(add.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ownersTilesOpenTheOwnersListAndDeviceAdding() throws Exception {
		tilesOpen(UserSteps.login(UserSteps.OWNER, UserSteps.OWNER_PW), NormalDeviceListActivity.class,
				SetProductIdActivity.class);
	}

	@Test
	public void addTileWithTheUserNameNotSetOpensDeviceAdding() throws Exception {
		MainActivity main = UserSteps.login(UserSteps.OWNER, UserSteps.OWNER_PW);
		// With the static name null, the add tile is still expected to open the owner's adding
		// screen.
		cn.albevo.gse.statics.AccountStatic.userName = null; // as after the process was recreated
		UserSteps.tap(main, R.id.adddevice_btn);
		assertEquals(SetProductIdActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void adminsTilesOpenTheAdminsListAndDeviceStoring() throws Exception {
		// The admin's category list is DeviceListFragment, which is started as an activity.
		tilesOpen(UserSteps.login(UserSteps.ADMIN, UserSteps.ADMIN_PW), DeviceListFragment.class,
				AdminUploadIdActivity.class);
	}
}
