/*
 * A ListView whose first header is a frame holding an image. Dragging down while the list sits at
 * its top makes the frame taller, up to twice its rest height, and on release an animator shrinks
 * it back. onInterceptTouchEvent records the finger position at touch-down, and onTouchEvent turns
 * each move into a height change of half the finger's travel. setHeaderHeight applies each new
 * height through the frame's layout params. loadUserAndTopLayout can optionally stack two inflated
 * layouts over the image in the same frame.
 */
package com.quarilia.sanyatourism.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;

/**
 * 下拉时放大头部图片的 ListView
 */
public class PullToZoomListView extends ListView {

    public View userHeadLayout;
    public View topLayout;
    private FrameLayout headerContainer;
    private ImageView headerImage;
    private int headerHeight;
    private float lastY;

    public PullToZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The rest height is the screen width divided by DefinitionAdv.dRatio. A 1080-pixel-wide
        // screen and a ratio of 1.5 would give 720.
        headerHeight = (int) (getResources().getDisplayMetrics().widthPixels / DefinitionAdv.dRatio);
        headerContainer = new FrameLayout(context);
        // ListView header rows take AbsListView.LayoutParams. Setting them here fixes the rest
        // height before the first layout and gives setHeaderHeight a params object to change.
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        headerImage = new ImageView(context);
        headerContainer.addView(headerImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addHeaderView(headerContainer);
    }

    public ImageView getHeaderView() {
        return headerImage;
    }

    //头像信息在图片底部，标题在顶部
    public void loadUserAndTopLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating against the frame without attaching lets the XML layout params resolve as
        // FrameLayout params. Added after the image, both layouts draw above it, with topLayout on
        // top. Each call adds another pair, so call it once.
        userHeadLayout = inflater.inflate(R.layout.widget_zoom_user_head, headerContainer, false);
        headerContainer.addView(userHeadLayout);
        topLayout = inflater.inflate(R.layout.widget_zoom_top, headerContainer, false);
        headerContainer.addView(topLayout);
    }

    /**
     * The params object is changed in place and set back, because setLayoutParams is what requests
     * a new layout.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        params.height = height;
        headerContainer.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The start point is recorded here because intercept sees ACTION_DOWN even when a child
        // row takes it. In that case onTouchEvent receives only the later moves.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // dy is positive when the finger moves down. lastY advances on every move, so each
                // event counts only its own step.
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                int nowHeight = headerContainer.getHeight();
                // Zooming applies only while the header row is the first visible row and has not
                // scrolled partly off the top.
                if (getFirstVisiblePosition() == 0 && headerContainer.getTop() >= 0) {
                    // Half the finger travel is applied, clamped to between the rest height and
                    // twice that. At a rest height of 540, a 60-pixel drag down from 540 gives
                    // 570, and no drag goes past 1080. Dragging up while enlarged shrinks the
                    // header.
                    int height = Math.min(headerHeight * 2, Math.max(headerHeight, nowHeight + (int) (dy / 2)));
                    if (height != nowHeight) {
                        setHeaderHeight(height);
                        // Consuming the move stops the list from scrolling during the zoom. At
                        // either limit the height does not change, so the event falls through and
                        // the list scrolls normally.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any leftover enlargement animates back to the rest height over 200 ms, setting
                // the height on each frame.
                if (headerContainer.getHeight() > headerHeight) {
                    ValueAnimator animator = ValueAnimator.ofInt(headerContainer.getHeight(), headerHeight);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            setHeaderHeight((Integer) animation.getAnimatedValue());
                        }
                    });
                    animator.setDuration(200).start();
                }
                break;
        }
        // ListView still receives every event, including up and cancel, so clicks and flings keep
        // working.
        return super.onTouchEvent(ev);
    }
}
