/*
 * Activity base class that shows its content as a sheet sliding up from the bottom. It builds
 * bottomLayout, then scrollView, then containerView, then rootLayout, and places rootLayout one
 * activity height down, so the scroll offset decides how much of the sheet shows. A y of 0 means
 * GONE and finishes the activity, the center height means Center, and the activity height means
 * FullScreen. onScrollStop snaps any other stopping point to one of these. setContentView is
 * overridden to put a subclass's layout inside rootLayout. bottomLayout stays locked during
 * programmatic scrolls and unlocks when a snap position is reached.
 */
package com.quarilia.sanyatourism.verticalslideactivity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quarilia.sanyatourism.BaseAppCompatActivity;
import com.quarilia.sanyatourism.R;

public class VerticalSlideActivity extends BaseAppCompatActivity implements View.OnClickListener, MyScrollView
        .OnScrollListener {

    //标识activity的状态
    public enum VerticalSlideActivityStatus {
        /**
         * Each state stands for a scroll offset: 0, getActivityCenterHeight(), or
         * getActivityHeight().
         */
        GONE, Center, FullScreen
    }

    private MyLinearLayout bottomLayout;
    private MyScrollView scrollView;
    private LinearLayout containerView, rootLayout;
    /**
     * Last y reported by onScrollChanged; onScrollStop uses it to choose where to snap.
     */
    private int nowYPosition;
    /**
     * isScrolled makes onScrollStop act only once per run of scroll changes. notFirstPerform makes
     * the opening slide in onWindowFocusChanged happen once.
     */
    private boolean isScrolled, notFirstPerform;
    private int notFullScreenTopMargin;

    private VerticalSlideActivityStatus nowActivityStatus;
    private OnActivityStatusChangedListener onActivityStatusChangedListener;

    public void setOnActivityStatusChangedListener(OnActivityStatusChangedListener
                                                           onActivityStatusChangedListener) {
        this.onActivityStatusChangedListener = onActivityStatusChangedListener;
    }

    /**
     * The listener is notified on every call, even when the status is unchanged.
     */
    private void setNowActivityStatus(VerticalSlideActivityStatus nowActivityStatus) {
        this.nowActivityStatus = nowActivityStatus;
        if (onActivityStatusChangedListener != null) {
            onActivityStatusChangedListener.onActivityStatusChanged(this.nowActivityStatus);
        }
    }

    //设置弹出窗口下面距离的间隙
    public void setNotFullScreenTopMargin(int notFullScreenTopMargin) {
        this.notFullScreenTopMargin = notFullScreenTopMargin;
        // This only re-snaps if isScrolled is still true, because onScrollStop checks that flag
        // first.
        if (this.nowActivityStatus == VerticalSlideActivityStatus.Center) {
            onScrollStop();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_NAVIGATION);
        }
        setNowActivityStatus(VerticalSlideActivityStatus.GONE);
        bottomLayout = new MyLinearLayout(this);
        ViewGroup.LayoutParams bottomLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bottomLayout.setLayoutParams(bottomLayoutParams);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setOnClickListener(this);
        // Locked from the start, so touches are swallowed until onScrollChanged reaches a snap
        // position.
        bottomLayout.setLock(true);
        // The super version is called because this class overrides setContentView to send views
        // into rootLayout.
        super.setContentView(bottomLayout);

        scrollView = new MyScrollView(this);
        LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(FrameLayout
                .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        childLayoutParams.topMargin = CommonUtil.getStatusBarHeight(this);
        scrollView.setLayoutParams(childLayoutParams);
        bottomLayout.addView(scrollView);
        scrollView.setOnScrollListener(this);

        containerView = new LinearLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        containerView.setLayoutParams(params);
        scrollView.addView(containerView);

        rootLayout = new LinearLayout(this);
        LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(FrameLayout
                .LayoutParams.MATCH_PARENT, getActivityHeight() - CommonUtil.getStatusBarHeight(this));
        marginParams.topMargin = getActivityHeight();
        rootLayout.setLayoutParams(marginParams);
        containerView.addView(rootLayout);


        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalFadingEdgeEnabled(false);
        rootLayout.setBackgroundColor(Color.WHITE);

        Log.e("test", "hasNavBar:" + CommonUtil.hasNavigationBar(this));

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus only. The 100 ms post lets layout finish before the slide to
        // center. The status is set to Center at once, without waiting for the animation.
        if (hasFocus && !notFirstPerform) {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, getActivityCenterHeight());
                    setNowActivityStatus(VerticalSlideActivityStatus.Center);
                }
            }, 100);
            notFirstPerform = true;
        }
    }

    private int getActivityHeight() {
        return CommonUtil.getActivityHeight(this);
    }

    @SuppressLint("InflateParams")
    @Override
    public void setContentView(int layoutResID) {
        // rootLayout is passed only so that the right LayoutParams are built; the view is attached
        // by setContentView(View).
        View view = LayoutInflater.from(this).inflate(layoutResID, rootLayout, false);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (params != null) {
            view.setLayoutParams(params);
        }
        // rootLayout keeps exactly one child, so any earlier content is dropped.
        if (rootLayout.getChildCount() > 0) {
            // 移除里面所有的View
            rootLayout.removeAllViews();
        }
        // 然后添加我们需要的View,每次都只有一个子View
        rootLayout.addView(view);
        // After addView the view has layout params, even if none were given. Its height is forced
        // to the full activity height.
        view.getLayoutParams().height = getActivityHeight();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_any_anim, R.anim.no_any_anim);
    }

    @Override
    public void onClick(View v) {
        if (v == containerView) {
            Log.e("test", "什么都不做");
        }
    }

    private void prepareToExit() {
        finish();
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        this.isScrolled = true;
        this.nowYPosition = y;
        // Only an exact match with a snap position unlocks touch and records the state; positions
        // in between keep the current lock.
        if (this.nowYPosition == getActivityCenterHeight() || this.nowYPosition == getActivityHeight() || this
                .nowYPosition == 0) {
            if (bottomLayout.isLock()) {
                bottomLayout.setLock(false);
            }
            if (this.nowYPosition == getActivityCenterHeight()) {
                setNowActivityStatus(VerticalSlideActivityStatus.Center);
            } else if (this.nowYPosition == getActivityHeight()) {
                setNowActivityStatus(VerticalSlideActivityStatus.FullScreen);
            } else if (this.nowYPosition == 0) {
                setNowActivityStatus(VerticalSlideActivityStatus.GONE);
            }
        }
        // This comes after the status update, so a scroll that reaches 0 finishes the activity.
        if (this.nowYPosition == 0 && nowActivityStatus == VerticalSlideActivityStatus.GONE) {
            prepareToExit();
        }
    }

    @Override
    public void onScrollStop() {
        if (isScrolled) {
            // subFullScreen is negative below full screen. The sign of subCenter tells which side
            // of center y is on.
            int subFullScreen = nowYPosition - getActivityHeight();
            int subCenter = nowYPosition - getActivityCenterHeight();
            // For example, with a height of 1920 and a margin of 0, the center is 960. Stopping at
            // 1200 goes to full screen, and stopping at 700 scrolls to 0 and closes.
            if (nowActivityStatus == VerticalSlideActivityStatus.Center) {
                if (nowYPosition - getActivityCenterHeight() > 0) {
                    if (subFullScreen != 0) {
                        gotoFullScreen();
                    }
                } else if (nowYPosition - getActivityCenterHeight() < 0) {
                    bottomLayout.setLock(true);
                    scrollView.smoothScrollTo(0, 0);
                    setNowActivityStatus(VerticalSlideActivityStatus.GONE);
                }
            } else if (nowActivityStatus == VerticalSlideActivityStatus.FullScreen) {
                // From full screen, stopping at 1500 returns to center and stopping at 800 closes.
                // Stopping exactly at center or at full height does nothing.
                if (subFullScreen < 0 && subCenter > 0) {
                    gotoCenterScreen();
                } else if (subFullScreen < 0 && subCenter < 0) {
                    closeThisActivity();
                }
            } else if (nowActivityStatus == VerticalSlideActivityStatus.GONE) {
                // Any stop while GONE snaps to center.
                gotoCenterScreen();
            }
            isScrolled = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Plays the slide-down instead of finishing at once. finish is left to onScrollChanged
        // seeing y 0 with the GONE status.
        bottomLayout.setLock(true);
        setNowActivityStatus(VerticalSlideActivityStatus.GONE);
        scrollView.smoothScrollTo(0, 0);
    }

    private int getActivityCenterHeight() {
        // For example, a height of 1921 gives 960.5, which truncates to 960 before the margin is
        // added.
        double centerHeight = getActivityHeight() / 2d;
        return ((int) (centerHeight)) + notFullScreenTopMargin;
    }

    //关闭
    public void closeThisActivity() {
        bottomLayout.setLock(true);
        setNowActivityStatus(VerticalSlideActivityStatus.GONE);
        scrollView.smoothScrollTo(0, 0);
    }

    //切换到全屏模式
    private void gotoFullScreen() {
        // Locking first ignores touches until the scroll arrives and onScrollChanged unlocks.
        bottomLayout.setLock(true);
        scrollView.smoothScrollTo(0, getActivityHeight());
        setNowActivityStatus(VerticalSlideActivityStatus.FullScreen);
    }

    //切换到居中模式
    private void gotoCenterScreen() {
        bottomLayout.setLock(true);
        scrollView.smoothScrollTo(0, getActivityCenterHeight());
        setNowActivityStatus(VerticalSlideActivityStatus.Center);
    }

    //上或下
    public void upOrDown() {
        // Works only while unlocked, so calls made during a snap animation are ignored.
        if (!bottomLayout.isLock()) {
            if (nowActivityStatus == VerticalSlideActivityStatus.Center) {
                gotoFullScreen();
            } else if (nowActivityStatus == VerticalSlideActivityStatus.FullScreen) {
                gotoCenterScreen();
            }
        }

    }

    public interface OnActivityStatusChangedListener {
        void onActivityStatusChanged(VerticalSlideActivityStatus v);
    }

}
