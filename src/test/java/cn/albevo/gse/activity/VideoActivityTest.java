/*
 * Opens the product video list from the user tab and waits for three grid cells with titles and
 * loaded thumbnails. It then checks that tapping the second cell loads that video's page in the
 * web screen.
 */
package cn.albevo.gse.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	@Test
	public void gridOfVideosPlaysTheTappedOne() throws Exception {
		MainActivity main = UserSteps.login(UserSteps.OWNER, UserSteps.OWNER_PW);
		UserSteps.tap(main, R.id.tab_user);
		UserSteps.tap(main, R.id.itemProductVideo);
		VideoActivity videos = (VideoActivity) UserSteps.next(main);
		GridView grid = (GridView) videos.findViewById(R.id.videoList);
		// Cells appear and thumbnails load asynchronously, hence the two waits. Each cell's first
		// child is the image and its second is the title.
		UserSteps.waitUntil(() -> grid.getChildCount() == 3);
		ViewGroup second = (ViewGroup) grid.getChildAt(1);
		assertEquals("展示柜的温度设置", ((TextView) second.getChildAt(1)).getText().toString());
		UserSteps.waitUntil(() -> ((ImageView) second.getChildAt(0)).getDrawable() != null);

		// Clicking position 1 opens VideoWebActivity on the second video's page.
		grid.performItemClick(second, 1, grid.getItemIdAtPosition(1));
		VideoWebActivity web = (VideoWebActivity) UserSteps.next(videos);
		assertEquals("http://www.vendor.example/media/video2.html",
				shadowOf((WebView) web.findViewById(R.id.video_view)).getLastLoadedUrl());
	}
}
