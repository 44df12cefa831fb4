/*
 * Fills every field of the repair booking form through its edit dialogs, checks that each text
 * view shows its value, then submits and checks the success toast and that the form closes.
 */
package cn.albevo.gse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FixReserveActivityTest {

	@Test
	public void eachRowWritesItsFieldAndSubmitCloses() throws Exception {
		MainActivity main = UserSteps.login(UserSteps.OWNER, UserSteps.OWNER_PW);
		UserSteps.tap(main, R.id.tab_user);
		UserSteps.tap(main, R.id.itemFixReserve);
		FixReserveActivity fix = (FixReserveActivity) UserSteps.next(main);
		// Each pair holds the row that opens a dialog and the text view that should show what was
		// entered.
		int[][] rows = { { R.id.service_type, R.id.txt_service_type }, { R.id.fix_type, R.id.txt_type },
				{ R.id.fix_detail, R.id.txt_detail }, { R.id.fix_name, R.id.txt_name }, { R.id.fix_phone, R.id.txt_phone },
				{ R.id.fix_area, R.id.txt_area }, { R.id.fix_address, R.id.txt_address } };
		for (int[] row : rows) {
			UserSteps.tap(fix, row[0]);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.user_edit)).setText("value " + row[1]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Waiting for the dialog to close keeps getLatestDialog from returning this same
			// dialog for the next row.
			UserSteps.waitUntil(() -> !dialog.isShowing());
		}
		for (int[] row : rows)
			assertEquals("value " + row[1], UserSteps.text(fix, row[1]));
		UserSteps.tap(fix, R.id.commit);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(fix.isFinishing());
	}
}
