/*
 * Shows the page from NetWorkTools.getMoreUrl() in a WebView placed inside an AsyncWebView
 * container, with the toolbar title taken from the title extra. Setup is posted 100 ms after
 * onCreate, and each link the page tries to open is handed to another app through an ACTION_VIEW
 * intent instead of loading in place.
 */
package com.quarilia.sanyatourism;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarilia.sanyatourism.service.AsyncWebView;
import com.quarilia.sanyatourism.service.NetWorkTools;

public class WebMoreApp extends BaseAppCompatActivity {
    private WebView mWebView;
    private AsyncWebView mAsyncWebView;
    public ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webmoreapp);
        String title = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // 标题的文字需在setSupportActionBar之前，不然会无效
        toolbar.setTitle(title);
        // 返回键的icon
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // init_setup runs 100 ms later on the main thread, so mWebView and mAsyncWebView are still
        // null until then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 延时执行
                init_setup();
            }
        }, 100);
    }

    private void init_setup() {

        mAsyncWebView = (AsyncWebView) findViewById(R.id.web);
        // The WebView is created in code and added as a child of the AsyncWebView taken from the
        // layout.
        mWebView = new WebView(this);
        mAsyncWebView.addSubView(mWebView);
        mWebView.clearCache(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("WebMoreApp", "onPageFinished ... " + url);
                // Tells the container that a page finished loading; this runs for each finished
                // URL.
                mAsyncWebView.webviewLoadFinish();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("WebMoreApp", "myurl " + url);
                Intent intent = new Intent();

                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("WebMoreApp", "no activity for " + url, e);
                }
                return true;
            }
        });
        WebSettings webViewSettings = mWebView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setDatabaseEnabled(true);
        // Together with clearCache(true) above, pages are always fetched from the network rather
        // than from the cache.
        webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        String strUrl = NetWorkTools.getMoreUrl();
        Log.e("WebMoreApp", "getMoreUrl "+strUrl);
        mAsyncWebView.setUrl(this, strUrl,true);
    }

    public void quitSystem() {
    }

    /**
     * Back is not intercepted here, so unlike WebViewWindow there is no step back through page
     * history.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
