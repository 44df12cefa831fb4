/*
 * Lists the registered devices of one class that are offline. Each resume or showData call fetches
 * the equipment list for the activity's ClassId, and updateData handles the reply. It turns the
 * "data" array into Device objects, keeps all of them in mList, copies those that are registered
 * but not online into offlineList and notifies the adapter built on offlineList. The adapter is
 * detached when the fragment is hidden and reattached when it is shown again.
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

public class DeviceListOfflineFragment extends BaseFragment {


    private static final String ARG_CODE = "code";

    private DeviceAdapter mAdapter;

    private ListView mDeviceList;

    /**
     * mList is the whole reply; offlineList is the adapter's backing list, so it must be cleared
     * and refilled, never reassigned.
     */
    private List<Device> mList;
    private List<Device>  offlineList;
    private int ClassId;


    public static DeviceListOfflineFragment newInstance() {
        DeviceListOfflineFragment fragment = new DeviceListOfflineFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public DeviceListOfflineFragment() {

    }
    @Override
    public void onResume() {
        super.onResume();

        // Each resume sends a fresh request, so the list reflects the server at the time the
        // screen returns.
        getDeviceList();

        if (mDeviceList!=null&&mDeviceList.getAdapter() == null) {
            mDeviceList.setAdapter(mAdapter);
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_offline_list, container, false);

        // Falls back to the field's current value, 0 unless already set, when the intent carries
        // no ClassId.
        ClassId = getActivity().getIntent().getIntExtra("ClassId", ClassId);

        return contentView;
    }

    @Override
     public void initWidget(View view) {

        mDeviceList = (ListView) findViewById(R.id.deviceList_offline);
        mList = new ArrayList<>();
        offlineList = new ArrayList<>();
        mAdapter = new DeviceAdapter(getActivity(), offlineList, false, false);
        mDeviceList.setAdapter(mAdapter);
        mDeviceList.setOnItemClickListener(new DeviceListListener(getActivity(), HomeActivity.class));


    }

    @Override
    protected void updateData(JSONObject json, int tag) {
        // A null reply means no network here; only a toast is shown and the list is unchanged.
        if (json == null && getActivity() != null) {
            Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_LONG).show();
        } else {
            try {
                JSONArray array = json.getJSONArray("data");
                Gson gson = new Gson();
                mList.clear();
                offlineList.clear();
                // The TypeToken subclass carries List<Device> into Gson at runtime so each element
                // is built as a Device.
                ArrayList<Device> list = gson.fromJson(array.toString(), new TypeToken<List<Device>>() {

                }.getType());

                mList.addAll(list);
                // A copy, so the clear() calls on the next reply do not empty the shared list; it
                // holds every device, not only offline ones.
                AccountStatic.deviceList = new ArrayList<>(mList);
                for(int i=0;i<mList.size();i++)
                {
                    // Example: of devices (registered, online), (registered, offline) and
                    // (unregistered, offline), only the second is kept.
                    if(!mList.get(i).isOnline()&&mList.get(i).isRegistered())
                        offlineList.add(mList.get(i));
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
            mDeviceList.setAdapter(mAdapter);
        }

    }

    @Override
    public void onInvisibleToUser() {
        super.onInvisibleToUser();
        if (mDeviceList!=null) {
            // Unbinding while hidden; onVisibleToUser or onResume rebinds only if the adapter is
            // still missing.
            mDeviceList.setAdapter(null);
        }
    }
}
