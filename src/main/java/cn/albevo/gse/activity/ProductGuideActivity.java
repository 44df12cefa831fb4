/*
 * Shows a static product guide layout under a toolbar with its back button enabled, and loads no
 * data.
 */
package cn.albevo.gse.activity;

import android.os.Bundle;
import android.view.View;

import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.helper.ToolbarHelper;

public class ProductGuideActivity extends BaseActivity{

	@Override
	protected void initView(){
		setContentView(R.layout.activity_product_guide);
	}

	@Override
	protected View initWidget(){
		initToolbar();
		return null;
	}

	@Override
	protected void initData(Bundle savedInstanceState){

	}

	/**
	 * Builds a ToolbarHelper with the back button shown and applies it through setToolbar, the
	 * same toolbar setup used by the other screens.
	 */
	private void initToolbar(){
		ToolbarHelper toolbarHelper= new ToolbarHelper();
		toolbarHelper.setBackBtnShow(true);
		setToolbar(toolbarHelper,this);
	}

}
