/*
 * A non-cancelable dialog that shows a title, a button label and an image downloaded off the UI
 * thread. Each constructor calls commonInit, which inflates the layout, finds the views and routes
 * both clicks to onClick. setInfo sets the texts at once and starts a GetImageAsyncTask. That task
 * loads the image in the background into the shared drawable field, shows it, and reports start,
 * success or failure to the info listener. The close view dismisses the dialog, while the main
 * button only notifies the button listener.
 */
package com.quarilia.sanyatourism.share_to_free;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareToFreeDialog extends Dialog implements View.OnClickListener {
    private FrameLayout fl_main;
    private View view_close;
    private Button btn_goto_share_activity;
    private ImageView imageView1;
    /**
     * Written by GetImageAsyncTask.doInBackground and read in onPostExecute on the main thread, so
     * each finished load replaces it, with null after a failed download.
     */
    private Drawable drawable;
    private TextView tv_title;
    private SharedToFreeDialogButtonPressListener sharedToFreeDialogButtonPressListener;//按钮被按下时候的监听回调接口
    private SharedToFreeDialogSetInfoListener sharedToFreeDialogSetInfoListener;//数据设置监听回调接口

    /**设置按钮被按下的监听
     *
     * @param sharedToFreeDialogButtonPressListener 按钮被按下时候的监听回调接口
     */
    public void setSharedToFreeDialogButtonPressListener(SharedToFreeDialogButtonPressListener sharedToFreeDialogButtonPressListener) {
        this.sharedToFreeDialogButtonPressListener = sharedToFreeDialogButtonPressListener;
    }

    /**设置数据改变监听
     *
     * @param sharedToFreeDialogSetInfoListener 数据设置监听回调接口
     */
    public void setSharedToFreeDialogSetInfoListener(SharedToFreeDialogSetInfoListener sharedToFreeDialogSetInfoListener) {
        this.sharedToFreeDialogSetInfoListener = sharedToFreeDialogSetInfoListener;
    }

    /**
     * 按钮被按下的监听回调接口
     */
    public interface SharedToFreeDialogButtonPressListener {
        void onButtonPressed(ShareToFreeDialog shareToFreeDialog);
    }

    /**
     * 数据设置监听回调接口
     */
    public interface SharedToFreeDialogSetInfoListener {
        void SharedToFreeDialogSetInfoStart(ShareToFreeDialog shareToFreeDialog);

        void SharedToFreeDialogSetInfoSuccess(ShareToFreeDialog shareToFreeDialog);

        void SharedToFreeDialogSetInfoFail(ShareToFreeDialog shareToFreeDialog);
    }

    /**
     * 一般情况下使用此构造函数
     *
     * @param context 上下文获悉
     */
    public ShareToFreeDialog(Context context) {
        super(context, R.style.ShareToFreeDialogTheme);
        commonInit();
    }

    public ShareToFreeDialog(Context context, int themeResId) {
        super(context, themeResId);
        commonInit();
    }

    /**
     * commonInit runs after super, so its setCancelable(false) overrides whatever cancelable value
     * is passed here.
     */
    protected ShareToFreeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        commonInit();

    }

    /**
     * 设置图片等信息
     *
     * @param title              标题内容 string
     * @param button             按钮内容 string
     * @param imageWithDrawValue 图片地址
     */
    public void setInfo(String title, String button, String imageWithDrawValue) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
        if (btn_goto_share_activity != null) {
            btn_goto_share_activity.setText(button);
        }
        // A fresh task is built on every call because an AsyncTask instance can be executed only
        // once.
        GetImageAsyncTask getImageAsyncTask = new GetImageAsyncTask();
        getImageAsyncTask.imgUrl = imageWithDrawValue;
        getImageAsyncTask.execute();
    }

    /**
     * 异步去获取图片
     */
    class GetImageAsyncTask extends AsyncTask {

        public String imgUrl;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so the Start callback
            // always comes before Success or Fail.
            if (sharedToFreeDialogSetInfoListener != null) {
                sharedToFreeDialogSetInfoListener.SharedToFreeDialogSetInfoStart(ShareToFreeDialog.this);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // If fl_main was not found, no download happens and drawable keeps its earlier value,
            // which then decides the success or failure report.
            if (fl_main != null) {
                drawable = loadImageFromNetwork(imgUrl);
            }
            return null;
        }

        private Drawable loadImageFromNetwork(String imgUrl) {
            Drawable drawable = null;
            try {
                // A malformed or null URL throws MalformedURLException, an IOException, so it ends
                // in the same catch as network errors and returns null.
                HttpURLConnection httpUrlConnection = (HttpURLConnection)(new URL(imgUrl)).openConnection();
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.connect();
                InputStream inputStream = httpUrlConnection.getInputStream();
                // Decodes the response stream into a Drawable. A stream that cannot be decoded
                // yields null, which leads to the Fail callback.
                drawable = Drawable.createFromResourceStream(ShareToFreeDialog.this.getContext().getResources(), null, inputStream, "ads.png", null);
            } catch (IOException e) {
                Log.d("test", e.getMessage());
            }

            if (drawable == null) {
                Log.d("test", "null drawable");
            } else {
                Log.d("test", "not null drawable");
            }

            return drawable;
        }

        @Override
        protected void onPostExecute(Object o) {
            // onPostExecute runs on the main thread, so setting the image view here is allowed.
            if (drawable != null) {
                imageView1.setImageDrawable(drawable);

            }
            super.onPostExecute(o);
            // Success is reported only for a non-null image. Connection errors, decode failures
            // and a skipped download with no earlier image all report Fail.
            if (drawable != null) {
                if (sharedToFreeDialogSetInfoListener != null) {
                    sharedToFreeDialogSetInfoListener.SharedToFreeDialogSetInfoSuccess(ShareToFreeDialog.this);
                }
            } else {
                if (sharedToFreeDialogSetInfoListener != null) {
                    sharedToFreeDialogSetInfoListener.SharedToFreeDialogSetInfoFail(ShareToFreeDialog.this);
                }
            }
        }
    }

    /**
     * 通用初始化
     */
    private void commonInit() {
        // With both cancel paths off, back and outside touches do nothing, and the close view is
        // the only way this class dismisses itself.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_share_to_free_dialog);
        fl_main = (FrameLayout) findViewById(R.id.fl_main);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        view_close = findViewById(R.id.view_close);
        view_close.setOnClickListener(this);
        btn_goto_share_activity = (Button) findViewById(R.id.btn_goto_share_activity);
        btn_goto_share_activity.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.txt_title);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the references stored in commonInit.
        if (v == view_close) {
            dismiss();
        } else if (v == btn_goto_share_activity) {
            // The dialog stays open here. Without a listener, pressing the button does nothing.
            if (sharedToFreeDialogButtonPressListener != null) {
                sharedToFreeDialogButtonPressListener.onButtonPressed(ShareToFreeDialog.this);
            }
        }
    }
}
