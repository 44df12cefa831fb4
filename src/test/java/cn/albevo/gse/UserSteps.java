/*
 * Test helpers that drive the app as a user would, under Robolectric. Screens never start by
 * themselves here: next reads the intent an activity asked to start and builds that screen, so
 * flows chain as launch, type, tap, next. Server replies come on background threads, so checks go
 * through waitUntil, which keeps draining the main looper until the condition holds. server and
 * newAccount talk to the API directly for set-up and checks.
 */
package cn.albevo.gse;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.albevo.gse.activity.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What a user does, for the tests: start screens as Android would, type, tap and wait for replies. */
public final class UserSteps {
	/**
	 * Accounts that the tests expect the server to know.
	 */
	public static final String OWNER = "13800000001", OWNER_PW = "123456";
	public static final String ADMIN = "admin", ADMIN_PW = "admin123";

	private UserSteps() {
	}

	/** Runs the main looper until the condition holds, while the stand-ins answer on other threads. */
	public static void waitUntil(BooleanSupplier condition) {
		// A 15 s wall-clock deadline. Each round runs the due main-looper work, tests the
		// condition, then sleeps 20 ms.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out waiting");
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the screen that the activity asked Android to start (waiting for it). */
	public static Activity next(Activity from) {
		// A one-element array lets the lambda hand the intent out.
		Intent[] intent = new Intent[1];
		waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			return start(Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class), intent[0]);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The launcher activity, as the user starts the app. */
	public static Activity launch() throws ClassNotFoundException {
		return start(Launcher.launcherActivity(), new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** Logs in from the launcher and returns the main screen. */
	public static MainActivity login(String account, String password) throws ClassNotFoundException {
		Activity login = launch();
		type(login, R.id.et_account, account);
		type(login, R.id.et_password, password);
		tap(login, R.id.btnLogin);
		// next waits for the start intent, so a failed login ends in a timeout and not in a wrong
		// screen.
		Activity main = next(login);
		assertNotNull(main);
		// Throws ClassCastException if the login started some other screen.
		return (MainActivity) main;
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Runs the work that the click posted before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Asks the GSApi stand-in directly, for a test's own set-up and checks (GET with the query). */
	public static org.json.JSONObject server(String path, String query) throws Exception {
		try (java.io.InputStream in = new java.net.URL("http://www.vendor.example/api/GSApi/" + path + "?" + query)
				.openStream()) {
			return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** A new phone-number account, registered straight with the stand-in, that a test may change freely. */
	public static String newAccount(String password) throws Exception {
		String phone = newPhone();
		server("AppRegisterU", "Account=" + phone + "&Password=" + password);
		return phone;
	}

	/** A phone number that no account has yet. */
	public static String newPhone() {
		// nextInt(900000000) plus 100000000 spans 100000000..999999999, so with 17 in front every
		// number has 11 digits.
		return "17" + (100000000 + java.util.concurrent.ThreadLocalRandom.current().nextInt(900000000));
	}

	/** The last message of the SMS stand-in, as the phone shows it. */
	public static String lastSms() {
		java.util.List<org.robolectric.shadows.ShadowLog.LogItem> logs = org.robolectric.shadows.ShadowLog
				.getLogsForTag("SMSSDK");
		// Empty when nothing was logged under SMSSDK.
		return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
	}

	/** The code in the last message of the SMS stand-in. */
	public static String smsCode() {
		// The greedy pattern drops everything up to the last "code ", so "your code 1234" gives
		// 1234. A message without that word comes back whole.
		return lastSms().replaceAll(".*code ", "");
	}

	/** Logs in as the owner, opens a category tile's device list and taps the device's row: its HomeActivity. */
	public static Activity deviceHome(int tile, String code) throws ClassNotFoundException {
		MainActivity main = login(OWNER, OWNER_PW);
		tap(main, tile);
		Activity list = next(main);
		ListView devices = (ListView) list.findViewById(R.id.deviceList_normal);
		// Waits until a row shows the code, since the device list arrives from the server.
		waitUntil(() -> shadowOf(devices).findIndexOfItemContainingText(code) >= 0);
		shadowOf(devices).clickFirstItemContainingText(code);
		return next(list);
	}

	/** As waitUntil, while the main looper's clock moves on a second a round, so Handler delays pass. */
	public static void waitAdvancing(BooleanSupplier condition) {
		waitUntil(() -> {
			// Each round moves the clock on by 1 s, so a 5 s Handler delay passes after about five
			// rounds, well within the 15 s deadline.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			return condition.getAsBoolean();
		});
	}
}
