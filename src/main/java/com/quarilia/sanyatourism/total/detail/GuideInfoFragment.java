/*
 * Shows a local HTML page in a WebView, either a guide page for an (id, type) pair or a page
 * generated for a trace line, inside a layout built entirely in code. Callers configure the
 * fragment before its view exists: init sets toolbar visibility and the click listener, and
 * setIdAndType or initTraceLine choose the data and the mode kept in dataType. onCreateView then
 * builds the toolbar, WebView, progress bar and empty-message text, and finally calls initWebView
 * to load the page. The progress bar, content area and empty message share one RelativeLayout, and
 * the WebViewClient hides the progress bar when a page finishes. In trace mode a footer-style
 * toolbar forwards share and edit taps to the listener as integer codes.
 */
package com.quarilia.sanyatourism.total.detail;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.fragment.MyFragment;
import com.quarilia.sanyatourism.total.model.GuideInfoObject;
import com.quarilia.sanyatourism.trace.TraceLine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GuideInfoFragment extends MyFragment {

    private WebView webView;
    private LinearLayout contentView;
    private LinearLayout ll_share, ll_edit;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private TextView noGuideInfoTextView;
    /**
     * Kind of place the guide is for; setToolbarTextString maps 0 city, 1 country, 2 scenic area
     * and 3 spot to a title prefix.
     */
    private int type;
    private int id;
    private List<GuideInfoObject> dataSource;
    private OnGuideInfoClickListener listener = null;
    private String strToolbarName = "";
    private TraceLine mTraceLine = null;
    /**
     * Each of setIdAndType and initTraceLine overwrites this field, so whichever ran last decides
     * which loader initWebView uses.
     */
    private int dataType = 1;//1为导游信息 2为轨迹

    /**
     * When false the toolbar is hidden, the root wraps its content height, and the WebView gets a
     * 200dp minimum height instead of a layout weight.
     */
    private boolean isShowToolBar = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dataSource is created here and never cleared in this class, so each initGuideData call
        // appends to whatever earlier calls loaded.
        dataSource = new ArrayList<>();
    }

    /**
     * Must run before onCreateView, because isShowToolBar is read only while the view is being
     * built.
     */
    public void init(boolean isShowToolBar, OnGuideInfoClickListener listener) {
        this.listener = listener;
        this.isShowToolBar = isShowToolBar;
    }

    /**
     * Only stores the values; the page is loaded when onCreateView calls initWebView.
     */
    public void setIdAndType(int id, int type) {
        Log.e("getGuideHtmlMode", "setIdAndType..  id" + id + "  type " + type);
        this.id = id;
        this.type = type;
        setDataType(1);
    }

    /**
     * A non-empty baiduNaviName becomes the whole toolbar title, replacing the type plus guide
     * text that setToolbarTextString would otherwise build.
     */
    public void setIdAndType(int id, int type, String baiduNaviName) {
        Log.e("getGuideHtmlMode", "setIdAndType..  id" + id + "  type " + type);
        this.id = id;
        this.type = type;
        this.strToolbarName = baiduNaviName;
        setDataType(1);
    }

    /**
     * Besides switching to trace mode, a non-null mTraceLine makes onCreateView inflate the
     * share/edit toolbar and leaves the title's type prefix empty.
     */
    public void initTraceLine(TraceLine traceLine) {
        mTraceLine = traceLine;
        setDataType(2);
    }

    public void setDataType(int type) {
        dataType = type;
    }

    /**
     * Any dataType other than 1 or 2 loads nothing.
     */
    public void initWebView() {
        if (dataType == 1) {//导游信息
            initGuideData();
        } else if (dataType == 2) {//轨迹
            initTraceData();
        }

    }

    /**
     * Regenerates and reloads the trace page, then clears the back/forward history so that going
     * back cannot return to the page shown before the reset.
     */
    public void resetTraceLine() {
        MyApp.saveLog("resetTraceLine called ", "resetTraceLine.log");
        initTraceData();
        if (webView != null) {
            MyApp.saveLog("resetTraceLine webView.reload() ", "resetTraceLine.log");
            webView.clearCache(true);
            //Clears the resource cache. Note that the cache is per-application, so
            // this will clear the cache for all WebViews used.
            webView.clearHistory();
            // Tells this WebView to clear its internal back/forward list.
            webView.reload();
        }

    }

    public void initTraceData() {
        if (mTraceLine == null) {
            return;
        }
        // Deletes the previously generated page at the trace line's path before DataLoad is asked
        // for the page path again.
        String fullTraceHtmlMode = mTraceLine.getTraceLineHtmlPath();
        File file = new File(fullTraceHtmlMode);
        file.delete();

        // Resets the view to "content shown, no spinner". The spinner returns only if a file is
        // about to load, and onPageFinished hides it again.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }

        fullTraceHtmlMode = DataLoad.getFullTraceHtmlMode(mTraceLine);
        MyApp.saveLog("initTraceData called filePath=" + fullTraceHtmlMode, "resetTraceLine.log");

        if (fullTraceHtmlMode != null && new File(fullTraceHtmlMode).exists()) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (webView != null) {
                webView.loadUrl("file://" + fullTraceHtmlMode);
            }
        } else {
            // With no page file the empty message is centered over the still-visible content area.
            if (noGuideInfoTextView != null) {
                noGuideInfoTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * If guide.html already exists in the guide folder, nothing is loaded into dataSource.
     * Otherwise the guide objects for (type, id) are appended, and the content area is revealed
     * when there are any. In both cases DataLoad builds the page path from dataSource. The
     * concatenated path is never null, so the first check depends only on whether the file exists.
     */
    public void initGuideData() {
        String guideData = DefinitionAdv.getFullGuideModeHomeFolder(id, type) + "guide.html";

        if (guideData != null && new File(guideData).exists()) {

        } else {
            dataSource.addAll(DataLoad.getGuideInfoObject(type, id));
            if (dataSource.size() > 0) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (contentView != null) {
                    contentView.setVisibility(View.VISIBLE);
                }
            }
        }

        guideData = DataLoad.getFullGuideHtmlMode(dataSource, id, type);
        if (guideData != null && new File(guideData).exists()) {

            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // Unlike the trace path, webView is not null-checked here, so this method relies on
            // onCreateView having created the WebView first.
            webView.loadUrl("file://" + guideData);
        } else {
            if (noGuideInfoTextView != null) {
                noGuideInfoTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("getGuideHtmlMode", "onCreateView..");
        LinearLayout rootView = new LinearLayout(getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        // Root height is MATCH_PARENT when the toolbar is shown and WRAP_CONTENT when it is
        // hidden.
        boolean isEqual = false;
        if (isShowToolBar) {
            isEqual = true;
        }
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, !isEqual ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));

        if (mTraceLine != null) {
            // Inflated with a null parent, so the XML root's layout params are not applied; the
            // toolbar is attached to rootView below.
            toolbar = (Toolbar) getActivity().getLayoutInflater().inflate(R.layout.view_toolbar_foot, null);

            ((TextView) toolbar.findViewById(R.id.txt_share)).setText(OtherAppUtil.getLangStr("txt_share"));
            ((TextView) toolbar.findViewById(R.id.edit)).setText(OtherAppUtil.getLangStr("edit"));

            ll_share = (LinearLayout) toolbar.findViewById(R.id.ll_share);
            ll_edit = (LinearLayout) toolbar.findViewById(R.id.ll_edit);

            ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("HHEE", "btn_share click;");
                    if (listener != null) {
                        listener.onClick(OnGuideInfoClickListener.SHARE_CLICK);
                    }
                }
            });
            ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("HHEE", "btn_edit click;");
                    if (listener != null) {
                        listener.onClick(OnGuideInfoClickListener.EDIT_CLICK);
                    }
                }
            });
        } else {
            toolbar = (Toolbar) getActivity().getLayoutInflater().inflate(R.layout.view_toolbar, null);
        }

        rootView.addView(toolbar);

        // The toolbar is still added but hidden, and setToolbarTextString then skips all title and
        // navigation setup.
        if (!isShowToolBar) {
            toolbar.setVisibility(View.GONE);
        }

        // Children of this RelativeLayout stack in the order added, so the progress bar and empty
        // message, both centered, draw on top of the content.
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.addView(layout);

        contentView = new LinearLayout(getContext());
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(contentParams);
        contentView.setOrientation(LinearLayout.VERTICAL);
        layout.addView(contentView);

        webView = new WebView(getContext());
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        final WebSettings settings = webView.getSettings();
        // js是否可用
        settings.setJavaScriptEnabled(true);
        // js是否可用后是否支持js内部的存储
        settings.setDomStorageEnabled(true);
        // 是否缓存数据
        settings.setDatabaseEnabled(true);
        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 如何加载webview（占据剩余的空间）

        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the WebView take the remaining height of the content column only when the
        // toolbar is shown.
        if (isShowToolBar) {
            webParams.weight = 1;
        }
        webView.setLayoutParams(webParams);
        if (!isShowToolBar) {
            webView.setMinimumHeight(DensityUtil.dip2px(200));
        }

        LinearLayout ll_left = new LinearLayout(getContext());
        LinearLayout.LayoutParams leftparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_left.setLayoutParams(leftparams);
        ll_left.setOrientation(LinearLayout.VERTICAL);

        // The empty ll_left container goes below the WebView when the toolbar is shown and above
        // it when hidden.
        if (isShowToolBar) {
            contentView.addView(webView);
            contentView.addView(ll_left);
        } else {
            contentView.addView(ll_left);
            contentView.addView(webView);
        }

        // Called after the toolbar exists. Passing null makes the title the type prefix plus
        // "guide", unless strToolbarName is set.
        setToolbarTextString(null);

        progressBar = new ProgressBar(getContext());
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(56), DensityUtil.dip2px(56));
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarParams);
        layout.addView(progressBar);

        noGuideInfoTextView = new TextView(getContext());
        RelativeLayout.LayoutParams infoTextViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoTextViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        noGuideInfoTextView.setLayoutParams(infoTextViewParams);
        noGuideInfoTextView.setSingleLine();
        noGuideInfoTextView.setText(OtherAppUtil.getLangStr("spot_no_guide_info"));
        noGuideInfoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_mid));
        noGuideInfoTextView.setTextColor(getResources().getColor(R.color.total_color_primary));
        noGuideInfoTextView.setVisibility(View.GONE);
        layout.addView(noGuideInfoTextView);

        // Runs last, so webView, progressBar and noGuideInfoTextView all exist when the loaders
        // touch them.
        initWebView();
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    private WebChromeClient webChromeClient = new WebChromeClient() {

    };
    /**
     * Returning true after loadUrl keeps every followed link inside this WebView instead of
     * handing it to another app.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // progressBar exists here because pages load only after onCreateView has created it.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Codes passed to onClick: SHARE_CLICK (1) from the share button and EDIT_CLICK (2) from the
     * edit button, both present only in trace mode.
     */
    public interface OnGuideInfoClickListener {
        public final static int SHARE_CLICK = 1;
        public final static int EDIT_CLICK = 2;

        public void onClick(int clickType);
    }

    /**
     * Example: type 3, strToolbarName empty and baiduNaviName "X" gives the spot text + the guide
     * text + "——X". With a null name it gives just the spot text + the guide text. In trace mode
     * the prefix is empty.
     */
    private void setToolbarTextString(String baiduNaviName) {

        if (isShowToolBar) {
            toolbar.setTitle("");

            String str1 = null;
            if (mTraceLine != null) {
                str1 = "";
            } else {
                if (type == 0) {//城市
                    str1 = OtherAppUtil.getLangStr("city");
                } else if (type == 2) {//景区
                    str1 = OtherAppUtil.getLangStr("scene");
                } else if (type == 3) {//景点
                    str1 = OtherAppUtil.getLangStr("spot");
                } else if (type == 1) {//国家
                    str1 = OtherAppUtil.getLangStr("country");
                }
            }
            String str2 = OtherAppUtil.getLangStr("guide");

            // strToolbarName stays "" unless the three-argument setIdAndType supplied a name.
            if (strToolbarName.equals("")) {
                if (baiduNaviName != null) {
                    str1 = str1 + str2 + "——" + baiduNaviName;
                    toolbar.setTitle(str1);
                } else {
                    toolbar.setTitle(str1 + str2);
                }
            } else {
                toolbar.setTitle(strToolbarName);
            }
            toolbar.setTitleTextColor(getResources().getColor(R.color.color_orange));
            Drawable mNavi = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            mNavi.setColorFilter(getResources().getColor(R.color.color_orange), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(mNavi);

            // The toolbar becomes the support action bar, and its back arrow calls onBackPressed,
            // only when the host is an AppCompatActivity.
            if (getActivity() instanceof AppCompatActivity) {
                final AppCompatActivity ca = (AppCompatActivity) getActivity();
                ca.setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ca.onBackPressed();
                    }
                });
            }
        }

    }
}
