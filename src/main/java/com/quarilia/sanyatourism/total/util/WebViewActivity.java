/*
 * Shows the page from the intent's url extra in a WebView under a toolbar titled by the title
 * extra. The toolbar's back arrow finishes the activity. JavaScript and DOM storage are on, and
 * the plain WebViewClient keeps link navigation inside this view.
 */
package com.quarilia.sanyatourism.total.util;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.total.MyActivity;

public class WebViewActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_page);
        final String title = getIntent().getStringExtra("title");
        final Toolbar toolbar = (Toolbar) findViewById(R.id.wv_toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.wv_web);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // The page's own title replaces the toolbar title only when no title extra was
                // passed or the extra is empty.
                if (title == null || title.isEmpty()) {
                    toolbar.setTitle(pageTitle);
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        // 语言字符串里是相对服务器的路径
        if (url != null && !url.contains("://")) {
            url = NetWorkTools.getBaseUrl() + url;
        }
        webView.loadUrl(url);
    }
}
