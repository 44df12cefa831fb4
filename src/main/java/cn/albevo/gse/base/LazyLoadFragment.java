/*
 * Defers building a fragment's real content until it is first visible. onCreateView returns a
 * FrameLayout holding only a centred spinner. The first time the fragment is both visible and has
 * a view, firstVisibleInit swaps the spinner for the subclass's initView result, then calls
 * initWidget and showData. Later visibility changes call showData again only when
 * refresh-on-visible has been turned on, and always fire onVisibleToUser or onInvisibleToUser.
 */
package cn.albevo.gse.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 懒加载写法.是指在用户看到Fragment对应的Tab时才开始加载数据
 **/
public abstract class LazyLoadFragment extends Fragment {
	private LayoutInflater mInflater;
	private Bundle savedInstanceState;
	private View rootView;
	private boolean isInitView;//视图是否实例化
	private boolean isRefreshWhenVisibleToUser;//是否在可视时刷新

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		this.savedInstanceState = savedInstanceState;
		// The root is built once and kept in the field, so a recreated view returns the same
		// container with whatever content it already holds.
		if (rootView == null) {
			rootView = new FrameLayout(getActivity());
			ProgressBar pb = new ProgressBar(getActivity());
			pb.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER));
			((FrameLayout) rootView).addView(pb);
		}
		// Covers a fragment that was already marked visible before its view existed.
		if (getUserVisibleHint() && !isInitView) {
			firstVisibleInit();
		}
		return rootView;
	}

	//此 Fragment 的视图的可见性已经更改时，会调用此方法
	//会在 Fragment 的整个生命周期中被多次调用，包括当我们使用 ViewPager 时
	//开始，ViewPager 初始化数据时会依次调用所有页面的 setUserVisibleHint() 方法，来保证页面的初始化，但此时页面并不可见.
	@Override
	public final void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		//可见时刷新
		if (isVisibleToUser && isRefreshWhenVisibleToUser && isInitView) {
			// Requires isInitView, so this is skipped on the first visible call and showData runs
			// only once there, from firstVisibleInit.
			showData();
		}
		// The parent check skips fragments whose view is not yet attached; onCreateView handles
		// that case later.
		if (isVisibleToUser && !isInitView && rootView != null && rootView.getParent() != null) {
			firstVisibleInit();
		}
		//分别在对应的事件发生时回调
		if (isVisibleToUser) {
			onVisibleToUser();
		} else {
			onInvisibleToUser();
		}
	}

	//页面变得可见时执行的回调
	public void onVisibleToUser() {
	}

	//页面变得不可见时执行的回调
	public void onInvisibleToUser() {
	}

	/**
	 * 此 Fragment 是否在可视时刷新
	 */
	public void setRefreshWhenVisibleToUser(boolean isRefreshWhenVisibleToUser) {
		this.isRefreshWhenVisibleToUser = isRefreshWhenVisibleToUser;
	}

	/**
	 * 在显示的时候初始化数据,只执行一次
	 */
	private void firstVisibleInit() {
		((FrameLayout) rootView).removeAllViews();
		View view = initView(mInflater, ((FrameLayout) rootView), savedInstanceState);
		((FrameLayout) rootView).addView(view);
		initWidget(view);
		isInitView = true;
		showData();
	}

	/**
	 * 获取rootView
	 */
	public View getRootView() {
		return rootView;
	}

	public abstract View initView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState);

	public abstract void initWidget(View view);

	public abstract void showData();
}
