/*
 * Runs a full-screen camera preview and scans its frames for a code. onCreate puts a SurfaceView
 * on screen and registers this activity for its surface events. onResume opens the camera, makes
 * this activity the frame callback and starts the preview, and surfaceCreated then points the
 * preview at the surface. onPause takes all of this down again. Each frame goes to onPreviewFrame,
 * which hands the result back to the caller and finishes on the first frame that decodes.
 */
package cn.albevo.gse.Zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Scans a code with the camera: shows the preview, decodes its frames and finishes with RESULT_OK
 * and the decoded text as the "code" extra.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private SurfaceView mPreview;
	private Camera mCamera;
	/**
	 * One reader serves every frame, which is why onPreviewFrame resets it after each attempt.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreview = new SurfaceView(this);
		setContentView(mPreview);
		mPreview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is opened on every resume and released on every pause, so it is held only
		// while this screen is in front.
		mCamera = Camera.open();
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			// The frame callback is cleared first, so onPreviewFrame gets no more frames from this
			// camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (mCamera != null)
				mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** Preview frames come as NV21; their first width x height bytes are the luminance plane. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames still queued after finish() are ignored, so the result is set only once.
		if (isFinishing())
			return;
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// The luminance source covers the whole frame from its corner (0, 0), and false keeps
			// it unmirrored.
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false))));
			setResult(RESULT_OK, new Intent().putExtra("code", result.getText()));
			finish();
		} catch (ReaderException e) {
			// No code in this frame: wait for the next one.
		} finally {
			mReader.reset();
		}
	}
}
