/*
 * Fragment base that keeps the attached context and sends GET requests through
 * BaseActivity.request; replies land in updateData on the main thread. findViewById looks inside
 * the fragment's root view.
 */
package cn.albevo.gse.base;

import android.content.Context;
import android.view.View;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseFragment extends LazyLoadFragment {

	protected Context mContext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for subclasses and set again each time the fragment attaches.
		mContext = context;
	}

	public View findViewById(int id) {
		return getRootView().findViewById(id);
	}

	protected void updateData(JSONObject json, int tag) {
	}

	protected void getJOFromServer(String url, Map<String, String> map) {
		getJOFromServer(url, map, 0);
	}

	protected void getJOFromServer(String url, Map<String, String> map, int tag) {
		BaseActivity.request(url, map, false, tag, new BaseActivity.Reply() {
			@Override
			public void onReply(JSONObject json, int tag) {
				// A reply that outlives the fragment's host has no screen to go to.
				if (isAdded())
					updateData(json, tag);
			}
		});
	}
}
