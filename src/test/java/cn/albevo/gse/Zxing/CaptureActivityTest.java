/*
 * Checks the scan round trip. From the owner's add-device screen, tapping scan asks for
 * CaptureActivity with a result, and the test builds that activity from the intent. Frames go
 * straight into the shadow camera's preview callback, first a blank one and then one showing a QR
 * code. The activity's result is then delivered back so the code field can be checked.
 */
package cn.albevo.gse.Zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import cn.albevo.gse.R;
import cn.albevo.gse.UserSteps;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void previewFrameWithQrCodeFillsTheCodeField() throws Exception {
		Activity main = UserSteps.login(UserSteps.OWNER, UserSteps.OWNER_PW);
		UserSteps.tap(main, R.id.adddevice_btn);
		Activity setId = UserSteps.next(main);
		UserSteps.tap(setId, R.id.scan);
		ShadowActivity.IntentForResult started = shadowOf(setId).getNextStartedActivityForResult();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();

		// The camera is reached through the private field, because the activity has no accessor
		// for it.
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An all-zero frame is uniformly dark and holds no code, so scanning goes on.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		assertFalse(capture.isFinishing());
		// The code is drawn at the preview size, because onPreviewFrame reads the frame with those
		// dimensions.
		shadowOf(camera).invokePreviewCallback(nv21(new QRCodeWriter().encode("GS2-61", BarcodeFormat.QR_CODE,
				size.width, size.height)));
		assertTrue(capture.isFinishing());

		shadowOf(setId).receiveResult(started.intent, shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
		assertEquals("GS2-61", UserSteps.text(setId, R.id.device_code));
	}

	/** A preview frame (NV21: luminance plane, then grey chroma) showing the matrix, black on white. */
	private static byte[] nv21(BitMatrix code) {
		int w = code.getWidth(), h = code.getHeight();
		// w*h luminance bytes plus half as many chroma bytes: a 4 by 2 matrix gives 8 + 4 = 12.
		byte[] frame = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				frame[y * w + x] = (byte) (code.get(x, y) ? 0 : 255);
		java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
		return frame;
	}
}
