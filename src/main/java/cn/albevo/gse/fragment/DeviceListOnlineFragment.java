/*
 * Lists the registered devices of one class that are currently online. getDeviceList, called from
 * onResume and showData, requests the equipment list for the ClassId from the host activity's
 * intent, and updateData handles the reply. There the "data" array is mapped to Device objects,
 * the full set goes to mList and the shared AccountStatic.deviceList, and only registered, online
 * devices are copied into onlineList, which backs the adapter. Hiding the fragment unbinds the
 * adapter; showing or resuming it binds it again.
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

public class DeviceListOnlineFragment extends BaseFragment {


    private static final String ARG_CODE = "code";

    private DeviceAdapter mAdapter;

    private ListView mDeviceList;

    private List<Device> mList;
    /**
     * Backing list of the adapter; updateData empties and refills this same object so the adapter
     * sees the new rows.
     */
    private List<Device> onlineList;
    private int ClassId;


    public static DeviceListOnlineFragment newInstance() {
        DeviceListOnlineFragment fragment = new DeviceListOnlineFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public DeviceListOnlineFragment() {

    }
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

        View contentView = inflater.inflate(R.layout.fragment_online_list, container, false);

        // getIntExtra returns the field's prior value, initially 0, when no ClassId extra is
        // present.
        ClassId = getActivity().getIntent().getIntExtra("ClassId", ClassId);

        return contentView;
    }

    @Override
     public void initWidget(View view) {

        mDeviceList = (ListView) findViewById(R.id.deviceList_online);
        mList = new ArrayList<>();
        onlineList = new ArrayList<>();
        mAdapter = new DeviceAdapter(getActivity(), onlineList, false, false);
        mDeviceList.setAdapter(mAdapter);
        mDeviceList.setOnItemClickListener(new DeviceListListener(getActivity(), HomeActivity.class));



    }

    @Override
    protected void updateData(JSONObject json, int tag) {
        // With no reply the user gets a no-network toast and the shown list stays as it was.
        if (json == null && getActivity() != null) {
            Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_LONG).show();
        } else {
            try {
                JSONArray array = json.getJSONArray("data");
                Gson gson = new Gson();
                mList.clear();
                onlineList.clear();
                // Gson needs the TypeToken subclass to know the element type is Device; a plain
                // List class would give untyped maps.
                ArrayList<Device> list = gson.fromJson(array.toString(), new TypeToken<List<Device>>() {

                }.getType());

                mList.addAll(list);
                // Copying the full list means later clear() calls here do not affect the shared
                // one; offline and unregistered devices are included.
                AccountStatic.deviceList = new ArrayList<>(mList);
                for(int i=0;i<mList.size();i++)
                {
                    // Both tests must pass: a device that is online but unregistered goes to the
                    // lock list instead.
                    if(mList.get(i).isOnline()&&mList.get(i).isRegistered())
                        onlineList.add(mList.get(i));
                }

                mAdapter.notifyDataSetChanged();


            } catch (Exception e) {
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
            // Reattaches the adapter that onInvisibleToUser removed; if it is still bound nothing
            // changes.
            mDeviceList.setAdapter(mAdapter);
        }

    }

    @Override
    public void onInvisibleToUser() {
        super.onInvisibleToUser();
        if (mDeviceList!=null) {
            mDeviceList.setAdapter(null);
        }
    }
}
