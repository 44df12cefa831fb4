/*
 * Lists videos in a grid and opens a tapped one in VideoWebActivity. initWidget binds an empty
 * list to the adapter, initData asks the server for the account's videos, and updateData refills
 * that same list from the response's "data" array with Gson and refreshes the grid. A tap passes
 * the chosen video's mp4 source as the "url" extra.
 */
package cn.albevo.gse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.adapter.VideoAdapter;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.bean.Video;
import cn.albevo.gse.helper.ToolbarHelper;
import cn.albevo.gse.statics.AccountStatic;
import cn.albevo.gse.statics.Url;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频列表、回放
 */
public class VideoActivity extends BaseActivity {
	public static VideoActivity instance =null;
    private GridView mVideoList;
    /**
     * Shared with mAdapter, so it is changed in place with clear and addAll rather than replaced,
     * which keeps the adapter seeing the current items.
     */
    private List<Video> mList;
    private VideoAdapter mAdapter;
    private VideoItemListener mListener = new VideoItemListener();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_video);
        instance = this;
		addActivity(this);

    }

    @Override
    protected View initWidget() {
        initToolbar();

        mVideoList = (GridView) findViewById(R.id.videoList);
        mList = new ArrayList<>();
        mAdapter = new VideoAdapter(this, mList);
        mVideoList.setAdapter(mAdapter);

        mVideoList.setOnItemClickListener(mListener);

        return null;
    }

    private void initToolbar() {
        ToolbarHelper toolbarHelper = new ToolbarHelper();
        toolbarHelper.setBackBtnShow(true);
        setToolbar(toolbarHelper, this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getVideoList();
        // The list is still empty at this point; the grid fills only when updateData handles the
        // response.
        mAdapter.notifyDataSetChanged();
    }

	private void getVideoList() {
		Map<String, String > map = new HashMap<String, String>();

		// The request carries the logged-in account name and its access token.
		map.put("Account", AccountStatic.userName);
		map.put("access_token", AccountStatic.token);

		// 发送异步获取视频列表请求
		getJOFromServer(Url.Video(),map);
	}

	@Override
	protected void updateData(JSONObject json, int tag) {
		if (json == null) {
			// On failure the grid keeps whatever it showed before.
			Toast.makeText(this, "获取列表失败", Toast.LENGTH_LONG).show();
		} else {
			try {
				JSONArray array = json.getJSONArray("data");
				Gson gson = new Gson();
				// Old items go before the new ones are added, so a repeated response replaces the
				// list instead of appending to it.
				mList.clear();
				List<Video> list = gson.fromJson(array.toString(), new TypeToken<List<Video>>(){}.getType());
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class VideoItemListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes mList directly, which matches the adapter since both share the
            // same list.
            startActivity(new Intent(VideoActivity.this, VideoWebActivity.class).putExtra("url", mList.get(position).getMp4_src()));
        }

    }

}
