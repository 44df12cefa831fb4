/*
 * Base for the app's screens, adding shared server requests, a registry of live activities and
 * small UI helpers. onCreate runs initView, initWidget and initData in that order, so subclasses
 * build their layout before they read data. getJOFromServer and postJOFromServer both go through
 * request. It encodes the map, fetches on a shared thread pool and posts the JSON, or null, back
 * to the main thread, where updateData gets it with the caller's tag. BaseFragment uses the same
 * request path.
 */
package cn.albevo.gse.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.albevo.gse.helper.ToolbarHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {

	/** The live activities that registered through addActivity. */
	public static final List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Requests run on one cached pool, which reuses idle threads and grows with the number of
	 * concurrent requests.
	 */
	private static final ExecutorService requests = Executors.newCachedThreadPool();
	/**
	 * Replies are posted through this main-looper Handler so that updateData runs on the UI
	 * thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Receives a server reply on the main thread; null when the request or the parsing failed. */
	interface Reply {
		void onReply(JSONObject json, int tag);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initWidget();
		initData(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Unregisters on destroy, which keeps the last entry of the list a live screen for
		// ToastUtils.
		activities.remove(this);
		super.onDestroy();
	}

	protected abstract void initView();

	protected abstract View initWidget();

	protected abstract void initData(Bundle savedInstanceState);

	/**
	 * The default ignores replies. A subclass overrides it and tells its requests apart by tag.
	 */
	protected void updateData(JSONObject json, int tag) {
	}

	protected void getJOFromServer(String url, Map<String, String> map) {
		getJOFromServer(url, map, 0);
	}

	protected void getJOFromServer(String url, Map<String, String> map, int tag) {
		request(url, map, false, tag, new Reply() {
			@Override
			public void onReply(JSONObject json, int tag) {
				updateData(json, tag);
			}
		});
	}

	protected void postJOFromServer(String url, Map<String, String> map) {
		// POST replies always carry tag 0.
		request(url, map, true, 0, new Reply() {
			@Override
			public void onReply(JSONObject json, int tag) {
				updateData(json, tag);
			}
		});
	}

	/**
	 * Sends the map as a GET query string or a POST form on a background thread. The map is read
	 * now, as callers hand the same map object to consecutive calls.
	 */
	static void request(final String url, Map<String, String> map, final boolean post, final int tag,
			final Reply reply) {
		final String form = encode(map);
		requests.execute(new Runnable() {
			@Override
			public void run() {
				// GET adds the form as a query only when it is non-empty: a map {a=1} turns url
				// into url + "?a=1". POST keeps the URL and sends the form as the body.
				final JSONObject json = fetch(post || form.isEmpty() ? url : url + "?" + form, post ? form : null);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						reply.onReply(json, tag);
					}
				});
			}
		});
	}

	private static String encode(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : map.entrySet()) {
				// Pairs are joined with & in the map's iteration order, and a null value is sent
				// as an empty one, so {a=1, b=null} gives a=1&b=.
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static JSONObject fetch(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting may take up to 10 s and each read up to 15 s. A timeout lands in the
			// catch and yields null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				bytes.write(buf, 0, n);
			in.close();
			// The whole body is read before parsing. An HTTP error status makes getInputStream
			// throw, and a body that is not JSON fails to parse; both yield null.
			return new JSONObject(bytes.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The connection is dropped on every path, whether the request succeeded or failed.
			if (conn != null)
				conn.disconnect();
		}
	}

	public void addActivity(Activity activity) {
		// Duplicates are skipped, so an activity appears once however often it registers.
		if (!activities.contains(activity))
			activities.add(activity);
	}

	public void setToolbar(ToolbarHelper helper, Activity activity) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(helper.isBackBtnShow());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void setStatusBarSpace() {
		((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setFitsSystemWindows(true);
	}

	public void showDialog(String title, String message, String positive,
			DialogInterface.OnClickListener positiveListener, String negative,
			DialogInterface.OnClickListener negativeListener) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(positive, positiveListener)
				.setNegativeButton(negative, negativeListener).show();
	}
}
