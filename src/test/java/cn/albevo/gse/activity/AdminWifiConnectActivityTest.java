/*
 * Drives the admin Wi-Fi setup screen against a fake module made of two UDP sockets that the test
 * owns. The first socket takes the app's opening packet, whose port the app reads from the
 * smartlink.port system property. The reply to that packet names the module's address, and all
 * later frames arrive on the second socket at that address, port 9000. The app needs each frame
 * echoed byte for byte before it goes on, so the test also answers with altered, truncated and
 * foreign frames and checks that only the exact echo moves it forward. receive records who sent,
 * and send answers there, so a send is only possible after a receive.
 */
package cn.albevo.gse.activity;

import static cn.albevo.gse.UserSteps.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The frames of Wi-Fi setup, against a module played by the test (on its own address) so that it
 * can see each frame and answer wrongly: layout and checksum, the echo check, UdpHelp's routing.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminWifiConnectActivityTest {
	private static final String MODULE = "127.0.0.2", REFUSED = "设备返回信息错误，配置失败";
	/**
	 * smartLink takes the first packet and frames takes every framed command; both are opened anew
	 * for each test.
	 */
	private DatagramSocket smartLink, frames;
	/**
	 * Set by each receive to the sender of the last datagram, and null before the first one.
	 */
	private SocketAddress app;

	@Before
	public void module() throws IOException {
		// Port 0 lets the system pick a free port, which is then handed to the app through a
		// system property.
		smartLink = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		frames = new DatagramSocket(9000, InetAddress.getByName(MODULE));
		System.setProperty("smartlink.port", String.valueOf(smartLink.getLocalPort()));
	}

	@After
	public void close() {
		// Cleared and closed after each test, so a later test neither reads a stale port nor finds
		// port 9000 still bound.
		System.clearProperty("smartlink.port");
		smartLink.close();
		frames.close();
	}

	@Test
	public void framesCarryLengthAndChecksumAndOnlyExactEchoesGoOn() throws Exception {
		UserSteps.login(UserSteps.ADMIN, UserSteps.ADMIN_PW);
		// A random eight-character tail gives each run a fresh device code of 15 ASCII bytes, so
		// the code frame is 19 bytes.
		String code = "GS201-6" + UUID.randomUUID().toString().substring(0, 8);
		Activity wifi = UserSteps.start(AdminWifiConnectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AdminWifiConnectActivity.class)
						.putExtra("device_code", code).putExtra("date", "2017-6-5").putExtra("type", 201));
		UserSteps.type(wifi, R.id.wifi_pw, "gse-wifi-pw");
		UserSteps.tap(wifi, R.id.wifi_connect);
		// The opening packet ends with a newline followed by the Wi-Fi password.
		assertTrue(new String(receive(smartLink), StandardCharsets.UTF_8).endsWith("\ngse-wifi-pw"));
		// Answering with the module's address is what makes the following frames go to the frames
		// socket.
		send(smartLink, MODULE.getBytes(StandardCharsets.US_ASCII));

		byte[] codeFrame = receive(frames);
		assertFrame(0x99, code, codeFrame);
		byte[] wrong = codeFrame.clone();
		// Changing the first payload byte makes the echo differ from what was sent, which must
		// draw the refusal toast.
		wrong[3] = 'X';
		send(frames, wrong);
		waitUntil(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast()));
		// Reset so the next wait can't be satisfied by this same refusal.
		ShadowToast.reset();
		send(frames, Arrays.copyOf(codeFrame, 3));
		waitUntil(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		// Apart from its command this frame is well formed: its length byte is 5, and
		// 0xAA+0x55+0x05+0x00+0xFC = 512, which is 0 mod 256.
		send(frames, new byte[] { (byte) 0xAA, 0x55, 0x05, 0x00, (byte) 0xFC }); // neither 0x99 nor 0xA0: dropped
		send(frames, codeFrame);

		byte[] keyFrame = receive(frames);
		// Neither the foreign frame nor the exact echo raised a refusal after the reset.
		assertFalse(ShadowToast.showedToast(REFUSED));
		// The key frame is 20 bytes: three header bytes, 16 key characters starting at index 3,
		// then the checksum.
		String key = new String(keyFrame, 3, 16, StandardCharsets.US_ASCII);
		assertTrue(key.matches("[A-Za-z0-9]{16}"));
		assertFrame(0xA0, key, keyFrame);
		wrong = keyFrame.clone();
		// Index 18 holds the last key character, so flipping its low bit changes the payload and
		// also moves the byte sum off 0 mod 256.
		wrong[18] ^= 1;
		send(frames, wrong);
		waitUntil(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast()));
		send(frames, keyFrame);

		// The closing frame carries no text: its length byte is 8, and 170+136+8+255+0+255+0+200 =
		// 1024, which is 0 mod 256.
		assertArrayEquals(new byte[] { (byte) 0xAA, (byte) 0x88, 0x08, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00, (byte) 0xC8 },
				receive(frames));
		waitUntil(wifi::isFinishing);
		assertTrue(ShadowToast.showedToast("配置成功，正在录入后台"));
		assertTrue(ShadowToast.showedToast("录入后台成功"));
	}

	/** AA, command, total length, payload, and a last byte that makes all bytes sum to 0 mod 256. */
	private static void assertFrame(int command, String payload, byte[] frame) {
		assertEquals(0xAA, frame[0] & 0xFF);
		assertEquals(command, frame[1] & 0xFF);
		// frame[2] is a signed byte, so this check holds only for frames shorter than 128 bytes,
		// which covers both frames here.
		assertEquals(frame.length, frame[2]);
		assertEquals(payload, new String(frame, 3, frame.length - 4, StandardCharsets.US_ASCII));
		int sum = 0;
		for (byte b : frame)
			sum += b & 0xFF;
		assertEquals(0, sum % 256);
	}

	/** The next datagram to the socket, while the app's main looper runs (its clock moving on). */
	private byte[] receive(DatagramSocket socket) throws IOException {
		DatagramPacket packet = new DatagramPacket(new byte[256], 256);
		socket.setSoTimeout(50);
		// Up to 200 rounds, each moving the simulated clock one second and then waiting 50 ms of
		// real time, so the app's delayed sends get to run.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			try {
				socket.receive(packet);
				// Remembering the sender lets send reply to the app's own socket.
				app = packet.getSocketAddress();
				return Arrays.copyOf(packet.getData(), packet.getLength());
			} catch (SocketTimeoutException e) {
				// not yet
			}
		}
		// fail throws, so the return below is never reached.
		fail("no datagram came");
		return null;
	}

	private void send(DatagramSocket socket, byte[] data) throws IOException {
		socket.send(new DatagramPacket(data, data.length, app));
	}
}
