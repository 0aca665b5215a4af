/*
 * A ScrollView that passes every scroll change to a listener and reports when scrolling stops
 * after the finger lifts. On up or cancel, onTouchEvent starts scrollStopChecker. The checker
 * compares the scroll position every 50 ms with the previous reading and calls onScrollStop once
 * two readings match, so a fling is followed until it settles.
 */
package com.quarilia.sanyatourism.verticalslideactivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private OnScrollListener onScrollListener;
    private int lastScrollY;

    //手指离开后，滚动位置不再变化时即为停止
    private Runnable scrollStopChecker = new Runnable() {
        @Override
        public void run() {
            // Lifting at 300 and reading 420 after 50 ms stores 420 and checks again. A second 420
            // reports the stop. With no fling the first check already matches, so the stop is
            // reported about 50 ms after the lift.
            if (lastScrollY == getScrollY()) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStop();
                }
            } else {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
            }
        }
    };

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastScrollY = getScrollY();
            // Any pending check is dropped first, so quick repeated lifts run a single chain and
            // report one stop.
            removeCallbacks(scrollStopChecker);
            postDelayed(scrollStopChecker, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // ScrollView's own handling runs first, then the listener, which may be unset.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);

        void onScrollStop();
    }
}
