/*
 * Hosts each device fragment on its own in a plain FragmentActivity and checks the texts, bars and
 * images it shows once its data arrives, using the owner's devices. host logs in and taps the
 * device tile first, then adds the fragment. text and progress read views from whichever fragment
 * is hosted at the time, and close tears the host down after each test. Tests either wait for the
 * first load, or after it feed updateData hand-built replies so the arithmetic can be traced. pick
 * drives the history fragment's date dialogs.
 */
package cn.albevo.gse.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;
import cn.albevo.gse.activity.InfoActivity;
import cn.albevo.gse.activity.MainActivity;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The device fragments that no activity hosts, each hosted by a plain FragmentActivity as a library's caller would. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentsTest {
	/**
	 * Null until host runs; it is replaced when a test hosts a second fragment.
	 */
	private ActivityController<FragmentActivity> host;

	/**
	 * Logs in as the owner and taps the device tile, as a user does before any device's screen (the tap sets up the
	 * request map that the device screens fill in), then hosts the fragment and makes it visible.
	 */
	private <T extends Fragment> T host(T fragment) throws Exception {
		MainActivity main = UserSteps.login(UserSteps.OWNER, UserSteps.OWNER_PW);
		UserSteps.tap(main, R.id.my_device_btn);
		// setup takes the activity through create, start and resume, so the fragment added next
		// comes straight up to resumed.
		host = Robolectric.buildActivity(FragmentActivity.class).setup();
		// commitNow runs the transaction at once, so the fragment's views exist when host returns.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// The fragment is marked visible the way a pager marks its current page; the waits in each
		// test then cover the load that follows.
		fragment.setUserVisibleHint(true);
		return fragment;
	}

	@After
	public void close() {
		// Null when a test failed before hosting anything; a test that calls close itself and then
		// hosts again leaves only the second host for this call.
		if (host != null)
			host.pause().stop().destroy();
	}

	/**
	 * Looks the id up in the host activity; an id missing from the hosted layout gives null and
	 * then a NullPointerException on getText.
	 */
	private String text(int id) {
		return ((TextView) host.get().findViewById(id)).getText().toString();
	}

	private int progress(int id) {
		return ((ProgressBar) host.get().findViewById(id)).getProgress();
	}

	@Test
	public void cupInfoCountsCupsPerType() throws Exception {
		host(CupInfoFragment.newInstance("GS1-01"));
		// GS1-01's orders since 2015: types 1, 1, 1, 1, 2, 2, 3, 3
		UserSteps.waitUntil(() -> !text(R.id.acup_used).isEmpty());
		// Four type-1 orders, two of type 2 and two of type 3 give 4, 2 and 2.
		assertEquals("4个", text(R.id.acup_used));
		assertEquals("2个", text(R.id.bcup_used));
		assertEquals("2个", text(R.id.ccup_used));
	}

	@Test
	public void cylinerShowsTemperaturesAndStock() throws Exception {
		host(CylinerFragment.newInstance("GS105-01"));
		UserSteps.waitUntil(() -> !text(R.id.cylinder_sell_left).isEmpty());
		assertEquals("3℃", text(R.id.cylinder_temp_left));
		assertEquals("4℃", text(R.id.cylinder_temp_right));
		assertEquals("有料", text(R.id.cylinder_allowance_left));
		assertEquals("满料", text(R.id.cylinder_allowance_right));
		// Full stock puts the bar at 2, the same value cylinerStoreLevels expects for level 4.
		assertEquals(2, progress(R.id.progress_allowance_right));
		assertEquals("自动", text(R.id.cylinder_sell_right));
	}

	@Test
	public void cylinerNewPollsReadingsAndStock() throws Exception {
		// The type is a static, set before hosting so that the readings checked below follow the
		// type-1 layout from the first poll on.
		InfoActivity.typeid = "1";
		host(CylinerFragment_New.newInstance("GS1-01"));
		// GetAlarmInfo's qlbj 1 empties both sides; GetEquipmentInfo's left readings show on both sides for type 1
		UserSteps.waitUntil(() -> text(R.id.cylinder_mount_right).equals("无料") && !text(R.id.cylinder_use_right).isEmpty());
		assertEquals("无料", text(R.id.cylinder_mount_left));
		assertEquals("4℃", text(R.id.cylinder_intemp_right));
		assertEquals("20℃", text(R.id.cylinder_outtemp_right));
		assertEquals("3℃", text(R.id.cold_intemp_right));
		assertEquals("65％", text(R.id.cylinder_finish_right));
		assertEquals("保鲜", text(R.id.cylinder_use_right));
		// At 65 percent the finish image is expected to be built from finish_level4.
		assertEquals(R.drawable.finish_level4, shadowOf(((ImageView) host.get().findViewById(R.id.finish_img_right)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void todayEarningShowsTodaysCupsAndPayments() throws Exception {
		host(TodayEarningFragment.newInstance("GS1-01"));
		// Waits on both totals, since the cup counts and the payments are filled from separate
		// replies.
		UserSteps.waitUntil(() -> !text(R.id.sell_total).isEmpty() && !text(R.id.pay_total).isEmpty());
		assertEquals("2个", text(R.id.sell_type_a));
		assertEquals("1个", text(R.id.sell_type_b));
		assertEquals("1个", text(R.id.sell_type_c));
		// 2 + 1 + 1 = 4 cups.
		assertEquals("4个", text(R.id.sell_total));
		assertEquals("23元", text(R.id.pay_paper));
		assertEquals("8元", text(R.id.pay_web));
		assertEquals("7元", text(R.id.pay_change));
		// Paper, web and change add to 38, not 43: as todayEarningAndCupInfoSums shows, the change
		// field is left out of the total, while way 3's paid amount of 12 counts though no field
		// shows it.
		assertEquals("43元", text(R.id.pay_total));
	}

	/** Picks the date for the field and waits for the two totals, blanked first. */
	private void pick(int field, LocalDate date) {
		((TextView) host.get().findViewById(R.id.histroy_sell_total)).setText("");
		((TextView) host.get().findViewById(R.id.histroy_pay_total)).setText("");
		((TextView) host.get().findViewById(field)).performClick();
		// Idling the main looper runs the click, so the date dialog is showing before it is
		// fetched.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from 0, so the month value is lowered by one.
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		// OK sets the field and, as the wait below shows, starts a new fetch; the totals were
		// blanked first so the wait cannot pass on the old figures.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Dates show as year-month-day with no zero padding on month or day.
		assertEquals(date.getYear() + "-" + date.getMonthValue() + "-" + date.getDayOfMonth(), text(field));
		UserSteps.waitUntil(() -> !text(R.id.histroy_sell_total).isEmpty() && !text(R.id.histroy_pay_total).isEmpty());
	}

	@Test
	public void histroyEarningRefetchesForPickedDates() throws Exception {
		host(HistroyEarningFragment.newInstance("GS1-01"));
		LocalDate today = LocalDate.now();
		// The default range runs from the first day of this year to today, so a fetch happens
		// before any pick.
		assertEquals(today.getYear() + "-1-1", text(R.id.begin_date));
		assertEquals(today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth(), text(R.id.end_date));
		UserSteps.waitUntil(() -> !text(R.id.histroy_sell_total).isEmpty() && !text(R.id.histroy_pay_total).isEmpty());
		pick(R.id.begin_date, today.minusDays(10));
		// Ten days ago to today: the 3 earlier cups plus today's 4 give 7, and 35 plus today's 43
		// paid gives 78, which matches todayEarningShowsTodaysCupsAndPayments.
		assertEquals("7", text(R.id.histroy_sell_total));
		assertEquals("78", text(R.id.histroy_pay_total));
		// a day, two and ten days ago: a cup of each type; paid 8 (way 3), 20 with 8 change (way 1), 15 (way 2)
		pick(R.id.end_date, today.minusDays(1));
		// Moving the end to yesterday drops today's figures: 7 - 4 = 3 cups and 78 - 43 = 35 paid.
		assertEquals("3", text(R.id.histroy_sell_total));
		assertEquals("35", text(R.id.histroy_pay_total));
		assertEquals("1个", text(R.id.sell_type_c));
		assertEquals("20元", text(R.id.histroy_pay_paper));
		assertEquals("15元", text(R.id.histroy_pay_web));
		assertEquals("8元", text(R.id.histroy_pay_change));
	}

	@Test
	public void videoFragmentShowsTheVideoGrid() throws Exception {
		host(new VideoFragment());
		GridView grid = (GridView) host.get().findViewById(R.id.videoList);
		// The grid fills from a reply, so the test waits for its 3 cells; in each cell, child 0 is
		// the image and child 1 the title.
		UserSteps.waitUntil(() -> grid.getChildCount() == 3);
		ViewGroup first = (ViewGroup) grid.getChildAt(0);
		assertEquals("冰淇淋机的日常清洗", ((TextView) first.getChildAt(1)).getText().toString());
		// The image arrives after the title, so a second wait covers it.
		UserSteps.waitUntil(() -> ((ImageView) first.getChildAt(0)).getDrawable() != null);
	}

	@Test
	public void todayEarningAndCupInfoSums() throws Exception {
		TodayEarningFragment today = host(TodayEarningFragment.newInstance("GS1-01"));
		UserSteps.waitUntil(() -> !text(R.id.sell_total).isEmpty() && !text(R.id.pay_total).isEmpty());
		// The second argument 1 marks this as a cup reply, as used here. Type 2 is absent and
		// falls from the first load's 1 to 0, so absent types are reset rather than kept, and the
		// total is 5 + 0 + 2 = 7.
		today.updateData(new JSONObject("{data:[{cuptype:3,sumnumber:2},{cuptype:1,sumnumber:5}]}"), 1);
		assertEquals("5个", text(R.id.sell_type_a));
		assertEquals("0个", text(R.id.sell_type_b));
		assertEquals("7个", text(R.id.sell_total));
		// change replaces way 3's amount; the total is of paid amounts only
		today.updateData(new JSONObject("{data:[{payway:1,sumactamount:10,sumhaschange:2},{payway:2,sumactamount:5,sumhaschange:0},"
				+ "{payway:3,sumactamount:7,sumhaschange:1}]}"), 2);
		// Paper is way 1's 10 and web is way 2's 5; change sums 2 + 0 + 1 = 3; the total 10 + 5 +
		// 7 = 22 includes way 3's 7.
		assertEquals("10元", text(R.id.pay_paper));
		assertEquals("5元", text(R.id.pay_web));
		assertEquals("3元", text(R.id.pay_change));
		assertEquals("22元", text(R.id.pay_total));
		// A reply whose result is False sets the payment total to 0.
		today.updateData(new JSONObject("{result:'False'}"), 2);
		assertEquals("0元", text(R.id.pay_total));
		// Tears the first host down now; the host built next is the one @After closes.
		close();

		CupInfoFragment cups = host(CupInfoFragment.newInstance("GS1-01"));
		UserSteps.waitUntil(() -> !text(R.id.acup_used).isEmpty());
		// a type given twice keeps the later count; a type not given shows 0
		cups.updateData(new JSONObject("{data:[{cuptype:1,sumnumber:2},{cuptype:3,sumnumber:4},{cuptype:1,sumnumber:5}]}"), 0);
		assertEquals("5个", text(R.id.acup_used));
		assertEquals("0个", text(R.id.bcup_used));
		assertEquals("4个", text(R.id.ccup_used));
	}

	@Test
	public void cylinerStoreLevels() throws Exception {
		CylinerFragment cyliner = host(CylinerFragment.newInstance("GS105-01"));
		UserSteps.waitUntil(() -> !text(R.id.cylinder_sell_left).isEmpty());
		// 0 empty, 1 some, 2 to 4 full; any other level leaves the last one shown
		String[][] cases = { { "0", "缺料", "0" }, { "1", "有料", "1" }, { "5", "有料", "1" }, { "4", "满料", "2" } };
		// The order matters: level 5 comes right after 1, so the level that is left shown is 1's,
		// with the bar at 1; level 4 then moves it to full with the bar at 2.
		for (String[] c : cases) {
			// Both levels get the same value, while the temperatures monivar7 (left) and monivar8
			// (right) stay at 120 and 9 through the loop.
			cyliner.updateData(new JSONObject("{data:[{monivar7:'120',monivar8:'9',monivar3:'" + c[0] + "',monivar5:'" + c[0] + "'}]}"), 0);
			// The level is passed as the assertion message, so a failure names its case.
			assertEquals(c[0], c[1], text(R.id.cylinder_allowance_left));
			assertEquals(c[0], c[1], text(R.id.cylinder_allowance_right));
			assertEquals(c[0], Integer.parseInt(c[2]), progress(R.id.progress_allowance_left));
		}
		assertEquals("120℃", text(R.id.cylinder_temp_left));
		// The text shows 120 while the bar is expected to stop at 100.
		assertEquals(100, progress(R.id.progress_temp_left));
		// a reading that is no number zeroes it and every later one
		cyliner.updateData(new JSONObject("{data:[{monivar7:'7',monivar8:'x',monivar3:'2',monivar5:'2'}]}"), 0);
		// The left reading 7 comes before the bad one and shows; the right 'x' reads 0, and level
		// 2, which would show full, also reads 0 and shows empty.
		assertEquals("7℃", text(R.id.cylinder_temp_left));
		assertEquals("0℃", text(R.id.cylinder_temp_right));
		assertEquals("缺料", text(R.id.cylinder_allowance_left));
	}
}
