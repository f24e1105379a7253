/*
 * Web page screen that reads the "title" and "url" Intent extras, shows the title in the bar and
 * loads the url in a JavaScript-enabled WebView.
 */
package com.belnovel.framework.uikit.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnovel.framework.R;
import com.belnovel.framework.uikit.base.decorator.BaseActivityDecorator1;

/**
 * 通用的网页页面：显示传入的title，加载传入的url
 */
public class CommonBrowserActivity extends BaseActivityDecorator1 {

    private WebView mWebView;

    @Override
    protected void setContentViewRealize() {
        setContentViewOption(R.layout.activity_common_browser, true);
    }

    @Override
    protected void initView() {
        // The layout must contain a WebView with the id web_view, because it is used on the next
        // line.
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page, not in an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setMyTitle(getIntent().getStringExtra("title"));
        // This line uses mWebView, so initView must have run before initData.
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
