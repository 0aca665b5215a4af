/*
 * A ViewPager that records the time and action of each touch, so callers can ask whether a finger
 * is still down and when it last touched. onTouchEvent stores both values before it decides, then
 * either swallows a tap or passes the event to ViewPager.
 */
package com.quarilia.sanyatourism.total.widget;

import android.content.Context;
import android.os.Build;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private int lastMotionEvent = MotionEvent.ACTION_UP;
    private long lastTouchTimeMill;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        lastTouchTimeMill = System.currentTimeMillis();
        int action = ev.getAction();
        // 按下后直接抬起时直接消费，不交给ViewPager处理
        boolean consumed = false;
        // Only an UP that arrives straight after a DOWN, with no MOVE between, is swallowed; an UP
        // after any movement still reaches ViewPager.
        if (lastMotionEvent == MotionEvent.ACTION_DOWN && action == MotionEvent.ACTION_UP) {
            consumed = true;
        }
        // The action is stored before returning, so the next event is compared against this one.
        lastMotionEvent = action;
        if (consumed) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 手指在ViewPager中
     */
    public boolean isFingerInViewPager() {
        // Starts false because the field begins as ACTION_UP, and stays true after any later
        // action other than UP, such as CANCEL.
        return lastMotionEvent != MotionEvent.ACTION_UP;
    }

    public long getLastTouchTimeMill() {
        return lastTouchTimeMill;
    }
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // Below Lollipop the call is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.setNestedScrollingEnabled(enabled);
        }
    }
}
