/*
 * Plays a video by loading the URL passed in the "url" extra inside a WebView with JavaScript, DOM
 * storage, file access and automatic image loading turned on. Links opened from the page stay in
 * the same WebView instead of going to an external browser.
 */
package cn.albevo.gse.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.albevo.gse.R;
import cn.albevo.gse.base.BaseActivity;
import cn.albevo.gse.helper.ToolbarHelper;

public class VideoWebActivity extends BaseActivity {
	/**
	 * Set in initView to the current activity.
	 */
	public static VideoWebActivity instance =null;

    private WebView video_view;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_videoweb);
        instance = this;
		addActivity(this);
    }

    @Override
    protected View initWidget() {
        initToolbar();

        video_view = (WebView) findViewById(R.id.video_view);
        // 支持js脚本的开启
        WebSettings webSettings = video_view.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Loading the URL here and returning true keeps every navigation inside this WebView.
        video_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
                view.loadUrl(url);
                // 相应完成返回true
                return true;
            }
        });
        // The page is loaded as soon as the widgets are built.
        video_view.loadUrl(getIntent().getStringExtra("url"));
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    private void initToolbar() {
        ToolbarHelper toolbarHelper = new ToolbarHelper();
        toolbarHelper.setBackBtnShow(true);
        setToolbar(toolbarHelper, this);
    }

}
