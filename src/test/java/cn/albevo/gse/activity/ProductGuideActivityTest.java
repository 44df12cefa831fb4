/*
 * Starts the product guide directly and checks that its action bar shows the up arrow. It also
 * checks that choosing android.R.id.home finishes the activity.
 */
package cn.albevo.gse.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;
import android.content.Intent;

import cn.albevo.gse.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductGuideActivityTest {

	@Test
	public void guideOpensWithItsBackArrow() {
		ProductGuideActivity guide = UserSteps.start(ProductGuideActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductGuideActivity.class));
		// The bit mask reads only the DISPLAY_HOME_AS_UP flag out of the action bar's display
		// options.
		assertTrue((guide.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(guide).clickMenuItem(android.R.id.home);
		assertTrue(guide.isFinishing());
	}
}
