/*
 * Hosts three fragments in a ViewPager (the main device list, alarms and user) with a bottom tab
 * bar kept in step both ways. Tab clicks call setCurrentTab, which marks the tab and moves the
 * pager. Swipes reach setCurrentTab through VPListener, which is attached only between onResume
 * and onPause. The Tab array order must match the fragment order in initData, since both are
 * addressed by the same index. Pressing back on this screen sends the task to the background
 * instead of closing it.
 */
package cn.albevo.gse.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.albevo.gse.R;
import cn.albevo.gse.adapter.ViewPagerAdapter;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.fragment.MainDeviceListFragment;
import cn.albevo.gse.fragment.AlarmFragment;
import cn.albevo.gse.fragment.UserFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity
{
	private ViewPager mViewPager;
	private ViewPagerAdapter mAdapter;
	private List<Fragment> mFragments;
	private Tab[] mTabs;
	private ViewPager.OnPageChangeListener mVPListener=new VPListener();
	private MainDeviceListFragment mMainFragment=new MainDeviceListFragment();
	private AlarmFragment mAlarmFragment=new AlarmFragment();
	private UserFragment mUserFragment=new UserFragment();
	/**
	 * Public static reference to the live instance, set in initView and cleared in onDestroy; it
	 * is null when no instance is alive.
	 */
	public static MainActivity instance=null;

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_main);
		instance=this;
		addActivity(this);
		setStatusBarSpace();
		// Initialises the global ImageLoader singleton with its default configuration.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	@Override
	protected View initWidget()
	{
		mViewPager=(ViewPager)findViewById(R.id.viewPager);
		initTabBar();
		return null;
	}

	@Override
	protected void initData(Bundle savedInstanceState)
	{
		mFragments=null;
		// Positions 0, 1 and 2 here must line up with the home, alarm and user tabs built in
		// initTabBar.
		mFragments=new ArrayList<Fragment>();
		mFragments.add(mMainFragment);
		mFragments.add(mAlarmFragment);
		mFragments.add(mUserFragment);
		mAdapter=new ViewPagerAdapter(getSupportFragmentManager(),mFragments);
		mViewPager.setAdapter(mAdapter);
		// Marks the home tab selected and keeps the pager on page 0.
		setCurrentTab(0);
	}

	@Override
	protected void onDestroy()
	{
		instance=null;
		mMainFragment=null;
		mAlarmFragment=null;
		mUserFragment=null;
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Attached only while resumed and removed in onPause, so swipes update the tab bar only in
		// that window.
		mViewPager.addOnPageChangeListener(mVPListener);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mViewPager.removeOnPageChangeListener(mVPListener);
	}

	/**
	 * 初始化Tab菜单(从左到右点击事件顺序依次+1)
	 */
	private void initTabBar()
	{
		Tab home=new Tab(R.id.tab_home);
		Tab alarm=new Tab(R.id.tab_alarm);
		Tab user=new Tab(R.id.tab_user);
		mTabs=new Tab[] { home,alarm,user };
		for(int i=0;i<mTabs.length;i++)
		{
			// Copied per iteration so each click listener sends its own index: 0 for home, 1 for
			// alarm, 2 for user.
			final int position=i;
			mTabs[i].getLayout().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setCurrentTab(position);
				}
			});
		}
	}

	private class Tab
	{
		private LinearLayout layout;
		private ImageView icon;
		private TextView text;

		public Tab(int tabId)
		{
			// Each tab layout must hold the ImageView at child 0 and the TextView at child 1; any
			// other order fails these casts.
			layout=(LinearLayout)MainActivity.this.findViewById(tabId);
			icon=(ImageView)layout.getChildAt(0);
			text=(TextView)layout.getChildAt(1);
		}

		public void setSelected(boolean isSelected)
		{
			icon.setSelected(isSelected);
			text.setSelected(isSelected);
		}

		public View getLayout()
		{
			return layout;
		}
	}

	private void setCurrentTab(int position)
	{
		for(int i=0;i<mTabs.length;i++)
		{
			mTabs[i].setSelected(position==i);
		}
		// When called from onPageSelected the pager is already on that position, so no second move
		// is made and the two listeners do not call each other again.
		if(mViewPager.getCurrentItem()!=position)
			mViewPager.setCurrentItem(position);
	}

	private class VPListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			setCurrentTab(position);
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}
	}

	//主页按返回键不销毁应用
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		boolean result=false;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// Passing isTaskRoot() moves the task back only when this activity is its root. Either
			// way true is returned, so the default back handling that would finish the activity
			// does not run.
			moveTaskToBack(isTaskRoot());
			result=true;
		}
		else
		{
			result=super.onKeyDown(keyCode,event);
		}
		return result;
	}

}
