/*
 * Checks that the report screen's counter shows 400 minus the length of the description, returning
 * to 400 when it is cleared. Submitting shows a success toast and finishes the screen.
 */
package cn.albevo.gse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

	@Test
	public void counterFollowsTheTextAndSubmitCloses() {
		ReportActivity report = UserSteps.start(ReportActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class));
		assertEquals("400字", UserSteps.text(report, R.id.tvReportWordsLeft));
		UserSteps.type(report, R.id.edtReportDesc, "机器不制冷");
		// The five characters of the description leave 400 - 5 = 395.
		assertEquals("395字", UserSteps.text(report, R.id.tvReportWordsLeft));
		UserSteps.type(report, R.id.edtReportDesc, "");
		assertEquals("400字", UserSteps.text(report, R.id.tvReportWordsLeft));
		UserSteps.tap(report, R.id.report_commit);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(report.isFinishing());
	}
}
