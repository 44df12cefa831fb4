/*
 * Opens the sales screen of the owner's GS1-01 with the same taps a user makes. It checks today's
 * and history figures, how a new date range changes the history, the expand toggle and the
 * settings intent. A second test feeds updateData replies with tags 1 to 4 directly to check the
 * parsing. Each date pick blanks the history views first, so waiting for non-empty text shows that
 * the new reply has arrived.
 */
package cn.albevo.gse.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;
import cn.albevo.gse.bean.Device;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SellActivityTest {
	/** The owner's GS1-01: ice-cream tile, device list, device home, sales. */
	private static SellActivity openSales() throws Exception {
		MainActivity main = UserSteps.login(UserSteps.OWNER, UserSteps.OWNER_PW);
		UserSteps.tap(main, R.id.bingqilin_btn);
		Activity list = UserSteps.next(main);
		ListView rows = (ListView) list.findViewById(R.id.deviceList_normal);
		// Waits until the list has more than one row, then walks the adapter to GS1-01; the loop
		// ends only by finding that code.
		UserSteps.waitUntil(() -> rows.getAdapter().getCount() > 1);
		int row = 0;
		while (!"GS1-01".equals(((Device) rows.getAdapter().getItem(row)).getEquipmentCode()))
			row++;
		// The click goes through performItemClick with a null view, which still reaches the list's
		// item listener with the row's position and id.
		rows.performItemClick(null, row, rows.getAdapter().getItemId(row));
		Activity home = UserSteps.next(list);
		UserSteps.tap(home, R.id.btnSoldInfo);
		SellActivity sell = (SellActivity) UserSteps.next(home);
		// The four figures are filled by separate replies, so the screen counts as loaded only
		// when none of them is empty.
		UserSteps.waitUntil(() -> {
			for (int id : new int[] { R.id.today_sell, R.id.today_pay, R.id.histroy_sell, R.id.histroy_pay })
				if (UserSteps.text(sell, id).isEmpty())
					return false;
			return true;
		});
		return sell;
	}

	@Test
	public void salesOfADevice() throws Exception {
		SellActivity sell = openSales();
		// GS1-01 sold today: cups of types 1, 1, 2, 3; paid 8 + 15 by way 1, 8 by way 2, 12 by way 3
		assertEquals("4个", UserSteps.text(sell, R.id.today_sell));
		// Today's total is 8 + 15 + 8 + 12 = 43 and has no unit. The split by way carries 元: way 1
		// is 8 + 15 = 23, way 2 is 8 and way 3 is 12.
		assertEquals("43.0", UserSteps.text(sell, R.id.today_pay));
		assertEquals("23.0元", UserSteps.text(sell, R.id.paper_pay));
		assertEquals("8.0元", UserSteps.text(sell, R.id.coin_pay));
		assertEquals("12.0元", UserSteps.text(sell, R.id.web_pay));
		// history: 1 January to today; before today one cup of 8 a day ago, 12 two days ago, 15 ten days ago
		LocalDate today = LocalDate.now();
		assertEquals(today.getYear() + "-1-1", UserSteps.text(sell, R.id.date_begin));
		assertEquals(today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth(), UserSteps.text(sell, R.id.date_end));
		// History runs from 1 January, so it starts from today's 4 cups and 43. It adds each
		// earlier order only if that order falls in the current year, which means early January
		// drops some of them.
		int cups = 4, pay = 43;
		for (int[] order : new int[][] { { 1, 8 }, { 2, 12 }, { 10, 15 } })
			if (today.minusDays(order[0]).getYear() == today.getYear()) {
				cups++;
				pay += order[1];
			}
		assertEquals(cups + "个", UserSteps.text(sell, R.id.histroy_sell));
		assertEquals(pay + ".0元", UserSteps.text(sell, R.id.histroy_pay));

		// Starting two days ago adds the orders of 8 and 12 to today's 4 cups and 43, giving 6
		// cups and 63.
		pickDate(sell, R.id.date_begin, today.minusDays(2));
		assertEquals("6个", UserSteps.text(sell, R.id.histroy_sell));
		assertEquals("63.0元", UserSteps.text(sell, R.id.histroy_pay));
		// Ending yesterday leaves the orders of two days and one day ago, 2 cups and 8 + 12 = 20,
		// while today's figures stay at 4 cups.
		pickDate(sell, R.id.date_end, today.minusDays(1));
		assertEquals("2个", UserSteps.text(sell, R.id.histroy_sell));
		assertEquals("20.0元", UserSteps.text(sell, R.id.histroy_pay));
		assertEquals("4个", UserSteps.text(sell, R.id.today_sell));

		ImageView more = (ImageView) sell.findViewById(R.id.more_btn);
		UserSteps.tap(sell, R.id.more_btn);
		// The first tap shows open_layout with the more drawable, and the second tap hides it
		// again with more2.
		assertEquals(View.VISIBLE, sell.findViewById(R.id.open_layout).getVisibility());
		assertEquals(R.drawable.more, shadowOf(more.getDrawable()).getCreatedFromResId());
		UserSteps.tap(sell, R.id.more_btn);
		assertEquals(View.GONE, sell.findViewById(R.id.open_layout).getVisibility());
		assertEquals(R.drawable.more2, shadowOf(more.getDrawable()).getCreatedFromResId());

		UserSteps.tap(sell, R.id.change_setting);
		Intent settings = shadowOf(sell).getNextStartedActivity();
		assertEquals(ChangeSettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("GS1-01", settings.getStringExtra("EquipmentCode"));
	}

	/** Picks the date for the field and waits for the two history figures, blanked first. */
	private static void pickDate(Activity sell, int field, LocalDate date) {
		((TextView) sell.findViewById(R.id.histroy_sell)).setText("");
		((TextView) sell.findViewById(R.id.histroy_pay)).setText("");
		UserSteps.tap(sell, field);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from 0, so the month is lowered by one.
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the date-set callback before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The field shows year-month-day with no zero padding, for example 2017-6-1.
		assertEquals(date.getYear() + "-" + date.getMonthValue() + "-" + date.getDayOfMonth(), UserSteps.text(sell, field));
		UserSteps.waitUntil(() -> !UserSteps.text(sell, R.id.histroy_sell).isEmpty() && !UserSteps.text(sell, R.id.histroy_pay).isEmpty());
	}

	@Test
	public void parsersFillSlotsAndTotalsWithTheFractionsOfAmounts() throws Exception {
		SellActivity sell = openSales();
		// today's cups (tag 1): the total ends in slot 3, over a cup type 4
		sell.updateData(new JSONObject("{data:[{cuptype:1,sumnumber:3},{cuptype:4,sumnumber:5}]}"), 1);
		assertEquals("8个", UserSteps.text(sell, R.id.today_sell));
		// today's payments (tag 2): slots and total keep fractions; ways 3 and 4 share web_pay
		sell.updateData(new JSONObject("{data:[{payway:1,sumactamount:12.5,sumhaschange:0},{payway:2,sumactamount:3,sumhaschange:1},"
				+ "{payway:3,sumactamount:4,sumhaschange:0},{payway:4,sumactamount:6,sumhaschange:0}]}"), 2);
		// Way 1 fills paper_pay with 12.5, and way 2 fills coin_pay with 3. Ways 3 and 4 add up to
		// 4 + 6 = 10 in web_pay. The total is 12.5 + 3 + 4 + 6 = 25.5, and sumhaschange does not
		// change any of these figures.
		assertEquals("12.5元", UserSteps.text(sell, R.id.paper_pay));
		assertEquals("3.0元", UserSteps.text(sell, R.id.coin_pay));
		assertEquals("10.0元", UserSteps.text(sell, R.id.web_pay));
		assertEquals("25.5", UserSteps.text(sell, R.id.today_pay));
		// history cups (tag 3) count whole cups; history payments (tag 4) total their amounts
		sell.updateData(new JSONObject("{data:[{cuptype:1,sumnumber:2},{cuptype:3,sumnumber:4}]}"), 3);
		// Tag 3 adds whole cups, 2 + 4 = 6.
		assertEquals("6个", UserSteps.text(sell, R.id.histroy_sell));
		sell.updateData(new JSONObject("{data:[{payway:1,sumpayamount:2,sumactamount:1.5,sumhaschange:0},"
				+ "{payway:2,sumpayamount:3,sumactamount:2.5,sumhaschange:0}]}"), 4);
		// Tag 4 totals sumactamount, 1.5 + 2.5 = 4.0, and not sumpayamount, which would give 5.
		assertEquals("4.0元", UserSteps.text(sell, R.id.histroy_pay));
		// a reply without data zeroes the total; no reply toasts
		sell.updateData(new JSONObject("{result:'False'}"), 2);
		// A reply with result False and no data array resets today's total to 0 and the paper slot
		// to 0元.
		assertEquals("0", UserSteps.text(sell, R.id.today_pay));
		assertEquals("0元", UserSteps.text(sell, R.id.paper_pay));
		// A null reply shows the network toast and leaves the history figure at its last value of
		// 4.0元.
		sell.updateData(null, 4);
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
		assertEquals("4.0元", UserSteps.text(sell, R.id.histroy_pay));
	}
}
