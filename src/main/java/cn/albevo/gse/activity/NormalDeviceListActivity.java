/*
 * Lists the devices of one product class, chosen by the ClassId extra, and reloads that list from
 * the server each time the screen resumes. updateData parses the reply's data array with Gson,
 * publishes a copy to AccountStatic.deviceList and binds a fresh DeviceAdapter. The add button
 * opens SetProductIdActivity, and coming back from it triggers the onResume reload.
 */
package cn.albevo.gse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.albevo.gse.R;
import cn.albevo.gse.adapter.DeviceAdapter;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.bean.Device;
import cn.albevo.gse.helper.ToolbarHelper;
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

public class NormalDeviceListActivity extends BaseActivity{
	public static NormalDeviceListActivity instance;
	private Button btnAdd;
	private ListView mDeviceList;
	private DeviceAdapter mAdapter;
	private List<Device> mList;
	private List<Device> normalList; //normalList用来存产品id下的可用设备
	private int Type; //产品id的值 ClassId
	private static final String ARG_CODE="code";

	@Override
	protected void initView()
	{
		setContentView(R.layout.normal_device_list);
		instance=this;
		addActivity(this);
		// Defaults to 0 when the extra is absent, and 0 is then sent as the product id.
		Type=getIntent().getIntExtra("ClassId", 0);
		Log.d("class_id", "取出来的id="+Type);
	}

	@Override
	protected View initWidget()
	{
		initToolbar();
		btnAdd=(Button)findViewById(R.id.btn_user_add);
		mDeviceList=(ListView)findViewById(R.id.deviceList_normal);
		mList=new ArrayList<>();
		normalList=new ArrayList<>();
		mAdapter=new DeviceAdapter(NormalDeviceListActivity.this,normalList,false,false);//初始化
		mDeviceList.setAdapter(mAdapter);
		// Row clicks are handed to DeviceListListener, with HomeActivity given as its target.
		mDeviceList.setOnItemClickListener(new DeviceListListener<>(this,HomeActivity.class));
		btnAdd.setOnClickListener(new Listener());

		return null;
	}

	@Override
	protected void onResume(){
		// Requested on every resume, so the list is reloaded after returning from other screens.
		getDeviceList();
		super.onResume();
	}

	@Override
	protected void initData(Bundle bundle)
	{
	}

	@Override
	protected void onDestroy()
	{
		// Cleared only if the static still points here, so a newer instance created before this
		// one is destroyed keeps its reference.
		if(instance==this)
			instance=null;
		super.onDestroy();
	}

	@Override
	protected void updateData(JSONObject json,int tag)
	{
		if(json==null)
			Toast.makeText(this,"当前网络不可用",Toast.LENGTH_LONG).show();
		else
		{
			try
			{
				JSONArray array=json.getJSONArray("data");
				Gson gson=new Gson();
				// Both lists are emptied before parsing; if parsing then throws, they stay empty
				// and the failure toast is shown.
				mList.clear();
				normalList.clear();
				ArrayList<Device> list=gson.fromJson(array.toString(),new TypeToken<List<Device>>()
				{
				}.getType());
				mList.addAll(list);
				// This is a separate copy, so later clears of mList do not empty the list held in
				// AccountStatic.
				AccountStatic.deviceList=new ArrayList<>(mList);
				// From here on normalList and mList are the same list object, so the next update's
				// two clear calls act on one list.
				normalList=mList;
				mAdapter=new DeviceAdapter(NormalDeviceListActivity.this,normalList,false,false);
				mDeviceList.setAdapter(mAdapter);
			} catch(Exception e)
			{
				e.printStackTrace();
				// Catches any failure, including a missing data key or a Gson type mismatch.
				Toast.makeText(this,"获取失败",Toast.LENGTH_LONG).show();
			}
		}
	}

	private void getDeviceList()
	{
		getJOFromServer(Url.EquipmentList(),MapUtils.getMap(Type)); //根据产品Id取当前的设备列表
	}

	private void initToolbar(){
		ToolbarHelper toolbarHelper= new ToolbarHelper();
		toolbarHelper.setBackBtnShow(true);
		setToolbar(toolbarHelper,this);
	}

	/**
	 *  新增设备
	 */
	private class Listener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			Intent intent;
			switch(v.getId())
			{
				case R.id.btn_user_add:
					intent=new Intent(NormalDeviceListActivity.this,SetProductIdActivity.class);
					startActivity(intent);
					break;
				default:
					break;
			}
		}

	}
}
