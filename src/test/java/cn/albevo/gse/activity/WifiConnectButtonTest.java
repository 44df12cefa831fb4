/*
 * Checks the connect button shared by four Wi-Fi setup screens by watching SmartLink's UDP sends
 * on a local socket. The socket's port reaches the app through the smartlink.port system property.
 * One test switches sending on and off with the button and with a dialog cancel on each screen.
 * The other points SmartLink at a closed port and waits for its timeout toast. close clears the
 * property so that one test's port never carries into the next.
 */
package cn.albevo.gse.activity;

import static cn.albevo.gse.UserSteps.tap;
import static cn.albevo.gse.UserSteps.text;
import static cn.albevo.gse.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The connect button of the Wi-Fi setup screens: short password refused, SmartLink started, stopped, timed out. */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectButtonTest {
	/**
	 * Receives the packets SmartLink sends; sending() reads from it.
	 */
	private DatagramSocket listener;

	@After
	public void close() {
		System.clearProperty("smartlink.port");
		if (listener != null)
			listener.close();
	}

	@Test
	public void secondTapOrCancellingTheDialogStopsSmartLinkOnEachScreen() throws Exception {
		// Port 0 takes any free port on the loopback address.
		listener = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		System.setProperty("smartlink.port", String.valueOf(listener.getLocalPort()));
		Context app = RuntimeEnvironment.getApplication();
		// The extras differ by screen in key and in type: the first screen gets type as the string
		// "201", the two admin screens get an int, and the change screen gets EquipmentCode only.
		Intent[] screens = {
				new Intent(app, WifiConnectActivity.class).putExtra("device_code", "GS201-61").putExtra("type", "201"),
				new Intent(app, AdminOldWifiConnectActivity.class).putExtra("device_code", "GS1-61").putExtra("type", 1),
				new Intent(app, AdminWifiConnectActivity.class).putExtra("device_code", "GS201-61").putExtra("type", 201),
				new Intent(app, ChangeWifiConnectActivity.class).putExtra("EquipmentCode", "GS1-01") };
		for (Intent intent : screens) {
			Activity screen = UserSteps.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			// A five-character password is refused before anything is sent, and the button keeps
			// its 连接 label.
			type(screen, R.id.wifi_pw, "short");
			tap(screen, R.id.wifi_connect);
			assertEquals("请填写完整WIFI信息", ShadowToast.getTextOfLatestToast());
			assertEquals("连接", text(screen, R.id.wifi_connect));
			assertFalse(sending());
			type(screen, R.id.wifi_pw, "gse-wifi-pw");
			tap(screen, R.id.wifi_connect);
			assertEquals("停止连接", text(screen, R.id.wifi_connect));
			assertTrue(sending());
			tap(screen, R.id.wifi_connect);
			assertEquals("连接", text(screen, R.id.wifi_connect));
			assertFalse(sending());
			tap(screen, R.id.wifi_connect);
			assertTrue(sending());
			// Cancelling the latest dialog stops sending just as a second tap does. Idling runs
			// the cancel handling before the check.
			ShadowDialog.getLatestDialog().cancel();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(sending());
		}
	}

	@Test
	public void noModuleAnsweringTimesOutAfterSixtyTries() throws Exception {
		// The socket only claims a free port and is closed at once, so nothing listens on that
		// port afterwards.
		try (DatagramSocket nobody = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			System.setProperty("smartlink.port", String.valueOf(nobody.getLocalPort()));
		}
		Activity screen = UserSteps.start(WifiConnectActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				WifiConnectActivity.class).putExtra("device_code", "GS201-61").putExtra("type", "201"));
		type(screen, R.id.wifi_pw, "gse-wifi-pw");
		tap(screen, R.id.wifi_connect);
		// Polls for up to 90 s, idling the main looper so that posted toasts appear. Sixty tries
		// at one a second take about a minute.
		long end = System.currentTimeMillis() + 90000;
		while (!"配置超时，请重试".equals(ShadowToast.getTextOfLatestToast())) {
			if (System.currentTimeMillis() > end)
				fail("no timeout");
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// After the timeout, the button reads 开始链接 and the dialog is no longer showing.
		assertEquals("开始链接", text(screen, R.id.wifi_connect));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Whether SmartLink sends within 1.5 s (longer than its one-second interval), after what came before. */
	private boolean sending() throws IOException {
		// First drains any packets from earlier steps until a 200 ms gap, then waits up to 1.5 s
		// for a fresh one.
		DatagramPacket packet = new DatagramPacket(new byte[256], 256);
		try {
			listener.setSoTimeout(200);
			while (true)
				listener.receive(packet);
		} catch (SocketTimeoutException e) {
			// drained
		}
		try {
			listener.setSoTimeout(1500);
			listener.receive(packet);
			return true;
		} catch (SocketTimeoutException e) {
			return false;
		}
	}
}
