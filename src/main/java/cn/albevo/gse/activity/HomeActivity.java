/*
 * Serves as the menu screen for one piece of equipment. The launching intent supplies an equipment
 * code, which is shown as the title, and a type id, which hides the sales button for some types.
 * One listener handles all four buttons. It picks the next screen from the button's id and, for
 * monitoring and alarms, from the type id, then passes the equipment code along. initWidget must
 * run before any click, because it fills the fields the listener reads. The type id and the
 * current instance live in static fields, so other code and every instance share them.
 */
package cn.albevo.gse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.helper.ToolbarHelper;

/**
 * 主页
 */
public class HomeActivity extends BaseActivity
{
	/**
	 * One listener serves every button and tells them apart by view id in onClick.
	 */
	private BtnListener mBtnListener = new BtnListener();
	private LinearLayout btnSoldInfo;
	private String EquipmentCode;
	private TextView title_text;
	/**
	 * Starts as "1" and is replaced in initWidget by the launching intent's value. Because it is
	 * static, a later HomeActivity overwrites it for every instance's listener as well.
	 */
	public static String typeid="1";
	public static HomeActivity instance;

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_home);
		// instance points at the most recently created HomeActivity, not necessarily the one on
		// screen, until that one is destroyed.
		instance=this;
		addActivity(this);
	}
	
	
	@Override
	protected View initWidget() 
	{
		initToolbar();

		// Kept in a field only so its visibility can be changed once the type id is known.
		btnSoldInfo = (LinearLayout) this.findViewById(R.id.btnSoldInfo);
		findViewById(R.id.btnSoldInfo).setOnClickListener(mBtnListener);
		findViewById(R.id.btnMonitorInfo).setOnClickListener(mBtnListener);
		findViewById(R.id.btnAlarm).setOnClickListener(mBtnListener);
		findViewById(R.id.btn_change_settings).setOnClickListener(mBtnListener);
		
		title_text=(TextView)findViewById(R.id.title_text);
		
		Intent intent=this.getIntent();
		EquipmentCode=intent.getStringExtra("EquipmentCode");
		title_text.setText(EquipmentCode);
		// The incoming key is "typeId", while the screens opened below receive the value under
		// "typeid".
		typeid=intent.getStringExtra("typeId");
		// Compares numbers after parsing, so a missing or non-numeric typeId throws
		// NumberFormatException here. For example, "0201" parses to 201 and hides the button, yet
		// it matches no case in the string switches below.
		if(Integer.valueOf(typeid)==4||Integer.valueOf(typeid)==201||Integer.valueOf(typeid)==207){
			btnSoldInfo.setVisibility(View.GONE);
		}
		System.out.println("typeId==="+typeid);
		
		return null;
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {}

	@Override
	protected void onDestroy() 
	{
		System.gc();
		// Cleared only when it still refers to this object, so destroying an older instance leaves
		// a newer reference intact.
		if(instance==this)
			instance=null;
		super.onDestroy();
	}
	
	
	/**
	 * 初始化toolbar
	 */
	private void initToolbar() {
		ToolbarHelper toolbarHelper = new ToolbarHelper();
		toolbarHelper.setBackBtnShow(true);
		setToolbar(toolbarHelper, this);
	}
	
	
	/**
	 * 按钮点击事件监听器
	 */
	private class BtnListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			Intent intent = null;
			
			switch (v.getId()) 
			{
				case R.id.btnSoldInfo://销售信息
					intent = new Intent(HomeActivity.this, SellActivity.class);
					intent.putExtra("EquipmentCode", EquipmentCode);
					break;
				case R.id.btnMonitorInfo://监控参数
					// Matches the exact string. Types 1, 2, 3, 102, 103 and 105 open InfoActivity,
					// and types 4, 201 and 207 open the fridge temperature screen. Any other
					// value, including 104, leaves intent null.
					switch (typeid) {
					case "1":
						intent = new Intent(HomeActivity.this,InfoActivity.class);
						intent.putExtra("EquipmentCode", EquipmentCode);	
						intent.putExtra("typeid", typeid);
						break;
					case "2":
						intent = new Intent(HomeActivity.this,InfoActivity.class);
						intent.putExtra("EquipmentCode", EquipmentCode);	
						intent.putExtra("typeid", typeid);
						break;
					case "3":
						intent = new Intent(HomeActivity.this,InfoActivity.class);
						intent.putExtra("EquipmentCode", EquipmentCode);	
						intent.putExtra("typeid", typeid);
						break;
					case "102":
						intent = new Intent(HomeActivity.this,InfoActivity.class);
						intent.putExtra("EquipmentCode", EquipmentCode);	
						intent.putExtra("typeid", typeid);
						break;
					case "103":
						intent = new Intent(HomeActivity.this,InfoActivity.class);
						intent.putExtra("EquipmentCode", EquipmentCode);	
						intent.putExtra("typeid", typeid);
						break;
					case "105":
						intent = new Intent(HomeActivity.this,InfoActivity.class);
						intent.putExtra("EquipmentCode", EquipmentCode);	
						intent.putExtra("typeid", typeid);
						break;
					//冰箱类设备
					case "4":
						intent = new Intent(HomeActivity.this,TemperatureBingxiang.class);
						intent.putExtra("EquipmentCode", EquipmentCode);
						intent.putExtra("typeid", typeid);
						break;
					case "201":
						intent = new Intent(HomeActivity.this,TemperatureBingxiang.class);
						intent.putExtra("EquipmentCode", EquipmentCode);
						intent.putExtra("typeid", typeid);
						break;
					case "207":
						intent = new Intent(HomeActivity.this,TemperatureBingxiang.class);
						intent.putExtra("EquipmentCode", EquipmentCode);
						intent.putExtra("typeid", typeid);
						break;
					default:
						break;
					}
					break;
				case R.id.btnAlarm://报警信息
					// Splits the types the same way as monitoring, except that 104 is accepted
					// here as well. Only the equipment code is forwarded, not the type id.
					switch (typeid) {
					case "1":
						intent = new Intent(HomeActivity.this,AlarmActivity.class);
						intent.putExtra("EquipmentCode", EquipmentCode);
						break;
					case "2":
						intent = new Intent(HomeActivity.this,AlarmActivity.class);
						intent.putExtra("EquipmentCode", EquipmentCode);
						break;
					case "3":
						intent = new Intent(HomeActivity.this,AlarmActivity.class);
						intent.putExtra("EquipmentCode", EquipmentCode);
						break;
					case "102":
						intent = new Intent(HomeActivity.this,AlarmActivity.class);
						intent.putExtra("EquipmentCode", EquipmentCode);
						break;
					case "103":
						intent = new Intent(HomeActivity.this,AlarmActivity.class);
						intent.putExtra("EquipmentCode", EquipmentCode);
						break;
					case "104":
						intent = new Intent(HomeActivity.this,AlarmActivity.class);
						intent.putExtra("EquipmentCode", EquipmentCode);
						break;
					case "105":
						intent = new Intent(HomeActivity.this,AlarmActivity.class);
						intent.putExtra("EquipmentCode", EquipmentCode);
						break;
					//冰箱类设备
					case "4":
						intent = new Intent(HomeActivity.this,AlarmBingxiangActivity.class);
						intent.putExtra("EquipmentCode", EquipmentCode);
						break;
					case "201":
						intent = new Intent(HomeActivity.this,AlarmBingxiangActivity.class);
						intent.putExtra("EquipmentCode", EquipmentCode);
						break;
					case "207":
						intent = new Intent(HomeActivity.this,AlarmBingxiangActivity.class);
						intent.putExtra("EquipmentCode", EquipmentCode);
						break;
					default:
						break;
					}
					break;
				// Opens whatever the equipment type is.
				case R.id.btn_change_settings:
					intent = new Intent(HomeActivity.this,ChangeSettingsActivity.class);
					intent.putExtra("EquipmentCode", EquipmentCode);	
					break;
				default:
					break;
			}
			// 未知设备类型时没有可打开的页面
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

}
