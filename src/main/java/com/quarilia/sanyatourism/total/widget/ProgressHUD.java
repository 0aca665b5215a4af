/*
 * Title-less loading dialog with a message that setText can change. Because it is not cancelable,
 * the back key does not close it and callers must dismiss it themselves.
 */
package com.quarilia.sanyatourism.total.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;

/**
 * @Description 加载中弹窗
 */
public class ProgressHUD extends Dialog {

    private TextView tv_hud_message;

    public ProgressHUD(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_progress_hud);
        tv_hud_message = (TextView) findViewById(R.id.tv_hud_message);
        setCancelable(false);
    }

    public void setText(String text) {
        tv_hud_message.setText(text);
    }
}
