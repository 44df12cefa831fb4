/*
 * Shows a grid of videos fetched from the server. initWidget binds a VideoAdapter to a list the
 * fragment owns, showData requests the list using the account name and token, and updateData
 * refills that list from the reply's "data" array through Gson and notifies the adapter. While the
 * fragment is invisible the grid has no adapter; it gets the same adapter back when visible again.
 */
package cn.albevo.gse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.adapter.VideoAdapter;
import cn.albevo.gse.base.BaseFragment;
import cn.albevo.gse.bean.Video;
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

public class VideoFragment extends BaseFragment {

    private GridView mVideoList;

    /**
     * The same instance is handed to VideoAdapter and later refilled in place by updateData.
     */
    private List<Video> mList;
    private VideoAdapter mAdapter;
    private VideoItemListener mListener = new VideoItemListener();

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_video, container, false);
        return contentView;
    }

    @Override
    public void initWidget(View view) {
        mVideoList = (GridView) findViewById(R.id.videoList);
        mList = new ArrayList<Video>();
        mAdapter = new VideoAdapter(getActivity(), mList);
        mVideoList.setAdapter(mAdapter);
        mVideoList.setOnItemClickListener(mListener);
    }

    @Override
    public void showData() {
        getVideoList();
        // updateData notifies the adapter again after it refills the list.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVisibleToUser() {
        super.onVisibleToUser();
        // Reattaches only when detached, so repeated visibility calls do not reset an attached
        // grid.
        if (mVideoList != null && mVideoList.getAdapter() == null){
            mVideoList.setAdapter(mAdapter);
        }
    }

    @Override
    public void onInvisibleToUser() {
        super.onInvisibleToUser();
        if (mVideoList != null){
            // mAdapter keeps its list while detached, so onVisibleToUser restores the same items.
            mVideoList.setAdapter(null);
        }
    }

    private void getVideoList(){
        Map<String,String> map = new HashMap<>();
        map.put("Account", AccountStatic.userName);
        map.put("access_token",AccountStatic.token);
        getJOFromServer(Url.Video(),map);
    }

    @Override
    protected void updateData(JSONObject json, int tag) {
        if (json == null) Toast.makeText(getActivity(),"获取列表失败",Toast.LENGTH_LONG).show();
        else {
            try {
                // getJSONArray runs before clear, so a reply without a "data" array throws first
                // and leaves the shown list unchanged.
                JSONArray array = json.getJSONArray("data");
                Gson gson = new Gson();
                mList.clear();
                // The anonymous TypeToken subclass keeps the List<Video> element type that erasure
                // would drop, so Gson builds Video objects.
                ArrayList<Video> list = gson.fromJson(
                        array.toString(), new TypeToken<List<Video>>() {
                        }.getType());
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class VideoItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }
}
