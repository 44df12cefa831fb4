/*
 * Shows devices with alarm colouring in a list built on the lazy-loading base. initWidget creates
 * an empty list shared with a DeviceAdapter in plain alarm mode and turns on refresh-when-visible,
 * so every time the page becomes visible showData fetches the alarm list again. updateData
 * replaces the list contents with the parsed reply and notifies the adapter. The adapter is
 * detached while the page is hidden and reattached when it shows.
 */
package cn.albevo.gse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.activity.AlarmActivity;
import cn.albevo.gse.adapter.DeviceAdapter;
import cn.albevo.gse.base.BaseFragment;
import cn.albevo.gse.bean.Device;
import cn.albevo.gse.listener.DeviceListListener;
import cn.albevo.gse.statics.MapUtils;
import cn.albevo.gse.statics.Url;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列出设备列表及其报警状态
 */
public class AlarmFragment extends BaseFragment {
	/**
	 * Without the extra leading row, each list position maps straight to one device.
	 */
	private static final boolean isShowAll = false;

	private ListView mDeviceList;
	private DeviceAdapter mAdapter;
	private List<Device> mList;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_alarm, container, false);
		return contentView;
	}

	@Override
	public void initWidget(View view) {
		mDeviceList = (ListView) findViewById(R.id.deviceList);
		// updateData refills this same instance, because the adapter keeps a reference to it and
		// would not see a replaced list.
		mList = new ArrayList<Device>();
		mAdapter = new DeviceAdapter(getActivity(), mList, isShowAll, true);
		mDeviceList.setAdapter(mAdapter);
		mDeviceList.setOnItemClickListener(new DeviceListListener<>(getActivity(), AlarmActivity.class));
		setRefreshWhenVisibleToUser(true);
	}

	@Override
	public void showData() {
		getAlarmList();
	}

	@Override
	public void onVisibleToUser() {
		super.onVisibleToUser();
		// The null check covers visibility callbacks that arrive before initWidget has run.
		if (mDeviceList != null && mDeviceList.getAdapter() == null) {
			mDeviceList.setAdapter(mAdapter);
		}
	}

	@Override
	public void onInvisibleToUser() {
		super.onInvisibleToUser();
		if (mDeviceList != null) {
			mDeviceList.setAdapter(null);
		}
	}

	private void getAlarmList() {
		MapUtils.getMap(0);
		getJOFromServer(Url.AlarmInfo(), MapUtils.getAlarmMap(""));
	}

	@Override
	protected void updateData(JSONObject json, int tag) {
		if (json == null) {
			Toast.makeText(getActivity(), "获取列表失败", Toast.LENGTH_LONG).show();
		} else {

			try {
				// The data array is read before clearing, so a reply without it throws here and
				// the old list stays on screen.
				JSONArray array = json.getJSONArray("data");
				Gson gson = new Gson();
				mList.clear();
				List<Device> list = gson.fromJson(array.toString(), new TypeToken<List<Device>>() {
				}.getType());
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}


		}
	}

}
