/*
 * LinearLayout with a lock flag; while locked it swallows every touch event so that neither it nor
 * its children respond.
 */
package com.quarilia.sanyatourism.verticalslideactivity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {

    private boolean isLock;

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setLock(boolean isLock) {
        this.isLock = isLock;
        Log.e("MyLinearLayout", "Lock Status:" + isLock);
    }

    public boolean isLock() {
        return isLock;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isLock) {
            // Returning true claims the event without passing it to children, unlike
            // MyInnerScrollView, which returns false when locked.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

}
