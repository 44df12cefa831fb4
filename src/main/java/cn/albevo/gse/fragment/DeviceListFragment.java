/*
 * An activity that hosts a three-tab device list: online, offline and locked. initWidget binds the
 * tab TextViews, shows the online list in R.id.content_fragment, and wires an add button that
 * opens one screen for the admin user and another for everyone else. Tab clicks go through
 * BtnListener, which swaps in a new list fragment and moves the selected highlight. The static
 * instance field points at the current screen while it exists.
 */
package cn.albevo.gse.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.albevo.gse.R;
import cn.albevo.gse.activity.AdminUploadIdActivity;
import cn.albevo.gse.activity.SetProductIdActivity;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.helper.ToolbarHelper;
import cn.albevo.gse.statics.AccountStatic;
import cn.albevo.gse.statics.MapUtils;
import cn.albevo.gse.statics.Url;

public class DeviceListFragment extends BaseActivity {

	public static final String INFO_TYPE = "info_type";
	public static final int TYPE_SOLD = 1;
	public static final int TYPE_MONITOR = 2;
	private static final String ARG_CODE = "code";

	private Button btn_add;
	// 选项卡
	private TextView online, offline, lock;

	/**
	 * Tab chosen by the latest click (0 online, 1 offline, 2 lock), used as an index into mTabs.
	 */
	private int index;
	private BtnListener mBtnListener;

	// 当前fragment的index
	private int currentTabIndex;
	// 选项卡集合
	private TextView[] mTabs;

	/**
	 * Fragment currently shown in content_fragment. The null check in initWidget stops the first
	 * online list from being added twice if initWidget runs again on the same object.
	 */
	private Fragment mContent;

	private Intent intent;

	private int ClassId;

	private static boolean isShowAll = true;

	public static DeviceListFragment instance = null;

	public DeviceListFragment() {
	}

	private void initToolbar() {

		ToolbarHelper toolbarHelper = new ToolbarHelper();
		toolbarHelper.setBackBtnShow(true);
		setToolbar(toolbarHelper, this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The identity check keeps a newer screen's reference when an older one is destroyed.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.fragment_device_list);
		// The static reference is overwritten each time this screen is created and cleared when
		// that screen is destroyed.
		instance = this;
		super.addActivity(this);
	}

	@Override
	public View initWidget() {
		initToolbar();
		// Falls back to the field's current value (0 on first use) when the intent has no ClassId.
		ClassId = getIntent().getIntExtra("ClassId", ClassId);
		mBtnListener = new BtnListener();
		btn_add = (Button) findViewById(R.id.btn_add);
		online = (TextView) findViewById(R.id.online);
		offline = (TextView) findViewById(R.id.offline);
		lock = (TextView) findViewById(R.id.lock);
		online.setOnClickListener(mBtnListener);
		offline.setOnClickListener(mBtnListener);
		lock.setOnClickListener(mBtnListener);
		mTabs = new TextView[3];
		mTabs[0] = online;
		mTabs[1] = offline;
		mTabs[2] = lock;
		// Tab 0 starts selected, which matches currentTabIndex's default of 0 and the online
		// fragment added below.
		mTabs[0].setSelected(true);
		if (mContent == null) {
			mContent = new DeviceListOnlineFragment().newInstance();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_fragment, mContent).commit();
		}

		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The constant-first equals means a null userName picks SetProductIdActivity
				// instead of throwing.
				if ("admin".equals(AccountStatic.userName)) {
					intent = new Intent(DeviceListFragment.this,
							AdminUploadIdActivity.class);
				} else {
					intent = new Intent(DeviceListFragment.this,
							SetProductIdActivity.class);
				}
				startActivity(intent);
			}
		});
		// Returns null because initView already set the layout with setContentView.
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/*
	 * 获取设备列表
	 */
	private void getDeviceList() {
		getJOFromServer(Url.EquipmentList(), MapUtils.getMap(ClassId));
	}

	private class BtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each click builds a new fragment instance, even for the tab already shown.
			switch (v.getId()) {
			case R.id.online:
				index = 0;
				mContent = new DeviceListOnlineFragment().newInstance();
				break;
			case R.id.offline:
				index = 1;
				mContent = new DeviceListOfflineFragment().newInstance();
				break;
			case R.id.lock:
				index = 2;
				mContent = new DeviceListLockFragment().newInstance();
				break;

			}
			if (mContent != null) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_fragment, mContent).commit();
				// The previous tab is cleared before the new one is selected and recorded. For
				// example, going from online to lock clears mTabs[0], sets mTabs[2], and makes
				// currentTabIndex 2.
				mTabs[currentTabIndex].setSelected(false);
				mTabs[index].setSelected(true);
				currentTabIndex = index;
			}

		}
	}
}
