/*
 * Robolectric test of the main screen after the owner logs in. Tapping a tab turns the pager, and
 * turning the pager moves the tab selection. The back key sends the task to the background rather
 * than finishing the activity.
 */
package cn.albevo.gse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * A tab counts as selected when its second child view is selected, so the id must name a
	 * ViewGroup with at least two children.
	 */
	private static boolean selected(MainActivity main, int tab) {
		return ((ViewGroup) main.findViewById(tab)).getChildAt(1).isSelected();
	}

	@Test
	public void tabsAndPagerStayInStepAndBackMovesTaskBack() throws Exception {
		MainActivity main = UserSteps.login(UserSteps.OWNER, UserSteps.OWNER_PW);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		assertTrue(selected(main, R.id.tab_home));
		UserSteps.tap(main, R.id.tab_user);
		// The user tab maps to pager page 2, and page 1 maps to the alarm tab; only one tab is
		// selected at a time.
		assertEquals(2, pager.getCurrentItem());
		assertTrue(selected(main, R.id.tab_user));
		assertFalse(selected(main, R.id.tab_home));
		pager.setCurrentItem(1);
		assertTrue(selected(main, R.id.tab_alarm));
		assertFalse(selected(main, R.id.tab_user));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(main).isTaskMovedToBack());
		assertFalse(main.isFinishing());
	}
}
