/*
 * Routes taps on a device list to the next screen. The add-device row opens an upload screen for
 * the admin account and a product-id screen for everyone else. Every other row opens the activity
 * class given at construction and passes the chosen equipment code, or "ALL" for the all-devices
 * row, as an extra.
 */
package cn.albevo.gse.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.albevo.gse.activity.AdminUploadIdActivity;
import cn.albevo.gse.activity.SetProductIdActivity;
import cn.albevo.gse.adapter.DeviceAdapter;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.bean.Device;
import cn.albevo.gse.statics.AccountStatic;

public class DeviceListListener<T extends BaseActivity> implements AdapterView.OnItemClickListener{

	private Context mContext;

	/**
	 * Activity opened for every row except the add-device row.
	 */
	private Class<T> mClass;

	public DeviceListListener(Context context,Class<T> targetActivity){
		mContext=context;
		mClass=targetActivity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		// The adapter's special rows are told apart by item id, not by position.
		if (id == DeviceAdapter.ADD_DEVICE) {
			
			if(AccountStatic.isAdmin()){
				intent = new Intent(mContext, AdminUploadIdActivity.class);
			}else{
				intent = new Intent(mContext, SetProductIdActivity.class);
			}
		} else {
			intent = new Intent(mContext, mClass);// 进入详情页面
			if(id == DeviceAdapter.ALL_DEVICE){
				intent.putExtra("EquipmentCode", "ALL");
			}else{
				// Only regular device rows reach here, so the adapter must be a DeviceAdapter
				// whose item at this position is a Device.
				DeviceAdapter adapter = (DeviceAdapter) parent.getAdapter();
				Device device = adapter.getItem(position);// 获取当前设备
				String equipmentCode = device.getEquipmentCode();
				intent.putExtra("EquipmentCode", equipmentCode);
				intent.putExtra("model", device.getModel());
				String type = device.getTypeid();
				// A device with no type id is sent as type "1".
				intent.putExtra("typeId", type != null ?type:"1" );
			
			}
		}
		if (intent != null) {
			mContext.startActivity(intent);
		}
	}

}
