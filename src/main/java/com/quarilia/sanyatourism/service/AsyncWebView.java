/*
 * A FrameLayout that hosts a WebView with an optional centred ProgressBar drawn over it.
 * addSubView must run before setUrl, which loads the page and may add the spinner. The caller
 * calls webviewLoadFinish when loading ends to remove it.
 */
package com.quarilia.sanyatourism.service;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

// 承载 WebView 的容器，页面加载完之前显示进度圈
public class AsyncWebView extends FrameLayout {
    private WebView mWebView;
    private ProgressBar mProgressBar;

    public AsyncWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSubView(WebView webView) {
        mWebView = webView;
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUrl(Activity activity, String url, boolean bShowProgress) {
        // The spinner is created at most once: another setUrl while it is still shown reuses it.
        // It is added after the WebView, so it draws on top.
        if (bShowProgress && mProgressBar == null) {
            mProgressBar = new ProgressBar(activity);
            addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mWebView.loadUrl(url);
    }

    public void webviewLoadFinish() {
        if (mProgressBar != null) {
            removeView(mProgressBar);
            mProgressBar = null;
        }
    }
}
