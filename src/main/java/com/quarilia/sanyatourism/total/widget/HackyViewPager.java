/*
 * ViewPager that catches an IllegalArgumentException thrown while the superclass decides on
 * interception, and then declines to intercept.
 */
package com.quarilia.sanyatourism.total.widget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * @Description 多点缩放图片时不会因 pointerIndex 越界而崩溃的 ViewPager
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the gesture to the child view, for example a zooming image.
            return false;
        }
    }
}
