/*
 * Lists the devices of one class that are not registered. onResume and showData each call
 * getDeviceList, which requests the equipment list for the ClassId taken from the host activity's
 * intent, and the reply is handled in updateData. updateData parses the reply's "data" array with
 * Gson, keeps every device in mList, copies the unregistered ones into lockList and refreshes the
 * adapter that reads lockList. The adapter is detached when the fragment is hidden and reattached
 * when it is shown or resumed.
 */
package cn.albevo.gse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.activity.HomeActivity;
import cn.albevo.gse.adapter.DeviceAdapter;
import cn.albevo.gse.base.BaseFragment;
import cn.albevo.gse.bean.Device;
import cn.albevo.gse.listener.DeviceListListener;
import cn.albevo.gse.statics.AccountStatic;
import cn.albevo.gse.statics.MapUtils;
import cn.albevo.gse.statics.Url;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceListLockFragment extends BaseFragment {


    private static final String ARG_CODE = "code";

    private DeviceAdapter mAdapter;

    private ListView mDeviceList;

    /**
     * Holds every device from the last reply; lockList holds the shown subset.
     */
    private List<Device> mList;
    private List<Device> lockList;
    private int ClassId;


    public static DeviceListLockFragment newInstance() {
        DeviceListLockFragment fragment = new DeviceListLockFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public DeviceListLockFragment() {

    }
    /**
     * Refetches on every resume, and rebinds the adapter only when onInvisibleToUser has removed
     * it, so an already bound list is left alone.
     */
    @Override
    public void onResume() {
        super.onResume();

        getDeviceList();

        if (mDeviceList!=null&&mDeviceList.getAdapter() == null) {
            mDeviceList.setAdapter(mAdapter);
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_lock_list, container, false);

        // The field's own value is the fallback, so it stays 0 when the intent has no ClassId and
        // nothing set it before.
        ClassId = getActivity().getIntent().getIntExtra("ClassId", ClassId);

        return contentView;
    }

    @Override
     public void initWidget(View view) {

        mDeviceList = (ListView) findViewById(R.id.deviceList_lock);
        mList = new ArrayList<>();
        lockList = new ArrayList<>();
        // The adapter keeps a reference to lockList, so updateData must refill this same list
        // in place rather than assign a new one.
        mAdapter = new DeviceAdapter(getActivity(), lockList, false, false);
        mDeviceList.setAdapter(mAdapter);
        mDeviceList.setOnItemClickListener(new DeviceListListener(getActivity(), HomeActivity.class));


    }

    @Override
    protected void updateData(JSONObject json, int tag) {
        // A null reply is taken as no network: only a toast is shown and both lists keep their
        // previous contents.
        if (json == null && getActivity() != null) {
            Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_LONG).show();
        } else {
            try {
                JSONArray array = json.getJSONArray("data");
                Gson gson = new Gson();
                mList.clear();
                lockList.clear();
                // The anonymous TypeToken subclass keeps the generic type List<Device> at runtime,
                // which Gson needs to build Device objects instead of untyped maps.
                ArrayList<Device> list = gson.fromJson(array.toString(), new TypeToken<List<Device>>() {

                }.getType());

                mList.addAll(list);
                // This shares a copy of the full unfiltered list, not the filtered one. Whichever
                // device fragment gets its reply last sets it.
                AccountStatic.deviceList = new ArrayList<>(mList);
                // Keeps only unregistered devices; the offline and online fragments keep
                // registered ones, so the three filters never share a device.
                for(int i=0;i<mList.size();i++)
                {
                    if(!mList.get(i).isRegistered())
                    lockList.add(mList.get(i));
                }

                mAdapter.notifyDataSetChanged();


            } catch (Exception e) {
                // Any failure to read the "data" array or map it to Device objects ends here with
                // a toast instead of escaping the callback.
                e.printStackTrace();
                Toast.makeText(getActivity(), "获取失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void showData() {
        getDeviceList();

    }

    private void getDeviceList() {

        getJOFromServer(Url.EquipmentList(), MapUtils.getMap(ClassId));
    }

    @Override
    public void onVisibleToUser() {
        super.onVisibleToUser();
        if (mDeviceList!=null&&mDeviceList.getAdapter() == null) {
            mDeviceList.setAdapter(mAdapter);
        }

    }

    @Override
    public void onInvisibleToUser() {
        // The adapter stays detached while hidden; onVisibleToUser and onResume put it back.
        super.onInvisibleToUser();
        if (mDeviceList!=null) {
            mDeviceList.setAdapter(null);
        }
    }
}
