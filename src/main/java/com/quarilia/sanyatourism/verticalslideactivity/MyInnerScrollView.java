/*
 * NestedScrollView that can be locked to ignore all touch input, and that reserves room below
 * itself for the navigation bar and status bar whenever its layout params are LinearLayout params.
 */
package com.quarilia.sanyatourism.verticalslideactivity;

import android.content.Context;
import androidx.core.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MyInnerScrollView extends NestedScrollView {

    private boolean isLock;

    public MyInnerScrollView(Context context) {
        super(context);
    }

    public MyInnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyInnerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false reports the event as unhandled. A locked view that refuses ACTION_DOWN
        // gets no further events from that gesture.
        if (isLock) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // This changes the params object after it has been applied, and it replaces any bottom
        // margin the caller set. For example, a 48 px navigation bar and a 24 px status bar give a
        // 72 px margin.
        if (params != null && params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).bottomMargin = CommonUtil.getNavBarHeight(getContext()) + CommonUtil
                    .getStatusBarHeight(getContext());
        }
    }
}
