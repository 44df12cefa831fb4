/*
 * A service whose binder drives an update download. A bound client calls setContext and
 * addCallback, then start. start downloads on a new thread, then switches to the main thread to
 * launch the installer through the given context and report back. setContext must come before a
 * successful start, because the install step uses that context.
 */
package cn.albevo.gse.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads UpdateUtil.APK_URL into the app's storage, hands the file to the package installer,
 * calls back "finish" and stops itself.
 */
public class DownloadService extends Service {
	private final DownloadBinder binder = new DownloadBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class DownloadBinder extends Binder {
		/**
		 * Set by the client and used only on the main thread, after a download succeeds.
		 */
		private Context context;
		private UpdateUtil.ICallbackResult callback;

		public void setContext(Context context) {
			this.context = context;
		}

		public void addCallback(UpdateUtil.ICallbackResult callback) {
			this.callback = callback;
		}

		public void start() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final File apk = download();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (apk != null) {
								Intent install = new Intent(Intent.ACTION_VIEW);
								install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
								// Needed because context may be a non-activity context, and such a
								// context can start activities only in a new task.
								install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(install);
								if (callback != null)
									callback.OnBackResult("finish");
							}
							// Runs on failure too, so the service stops whether or not a file
							// arrived.
							stopSelf();
						}
					});
				}
			}).start();
		}
	}

	private File download() {
		File apk = new File(getFilesDir(), "update.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(UpdateUtil.APK_URL).openConnection();
			conn.setConnectTimeout(10000);
			// Connecting may take 10 s and each read 30 s before the download fails and returns
			// null.
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			out.close();
			in.close();
			conn.disconnect();
			return apk;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
