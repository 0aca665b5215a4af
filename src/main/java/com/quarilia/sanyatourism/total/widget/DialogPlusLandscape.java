/*
 * A DialogPlus for landscape screens that inflates a landscape layout and fills the full width
 * instead of keeping side margins.
 */
package com.quarilia.sanyatourism.total.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarilia.sanyatourism.R;

/**
 * 横屏
 */
public class DialogPlusLandscape extends DialogPlus {


    public DialogPlusLandscape(Context context) {
        super(context);
    }

    @Override
    public View inflateView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_plus_landscape, null);
    }

    @Override
    public void init(Context mContext) {
        // super.init calls the overridden inflateView and sets the margin-based width, which the
        // next line replaces.
        super.init(mContext);
        // 设置 Dialog 的宽度
        ll_main.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
