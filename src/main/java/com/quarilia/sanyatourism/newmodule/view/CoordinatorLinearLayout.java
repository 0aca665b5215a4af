/*
 * Hides or shows the children of a LinearLayout as an AppBarLayout in the same CoordinatorLayout
 * moves. CoordinatorLayout calls layoutDependsOn to find any AppBarLayout sibling, then
 * onDependentViewChanged whenever that sibling moves or resizes. That callback compares the app
 * bar's bottom edge with a threshold built from minimum heights, sets the visibility of every
 * non-FloatingActionButton child, and reports to the optional listener stored on the layout.
 */
package com.quarilia.sanyatourism.newmodule.view;

import android.content.Context;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * CoordinatorLayout uses this behavior for the view when its layout params name no other behavior.
 */
@androidx.coordinatorlayout.widget.CoordinatorLayout.DefaultBehavior(CoordinatorLinearLayout.CoordinatorLinearLayoutBehavior.class)
public class CoordinatorLinearLayout extends LinearLayout {
    /**
     * Optional; while null, visibility changes are made without any notification.
     */
    private OnCoordinatorLinearLayoutShowOrHideListener onCoordinatorLinearLayoutShowOrHideListener;

    public CoordinatorLinearLayout(Context context) {
        super(context);
    }

    public CoordinatorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CoordinatorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public OnCoordinatorLinearLayoutShowOrHideListener getOnCoordinatorLinearLayoutShowOrHideListener() {
        return onCoordinatorLinearLayoutShowOrHideListener;
    }

    public void setOnCoordinatorLinearLayoutShowOrHideListener(OnCoordinatorLinearLayoutShowOrHideListener onCoordinatorLinearLayoutShowOrHideListener) {
        this.onCoordinatorLinearLayoutShowOrHideListener = onCoordinatorLinearLayoutShowOrHideListener;
    }

    public interface OnCoordinatorLinearLayoutShowOrHideListener {
        void onShow();

        void onHide();
    }

    public static class CoordinatorLinearLayoutBehavior extends CoordinatorLayout.Behavior<CoordinatorLinearLayout> {
        public CoordinatorLinearLayoutBehavior() {
            super();
        }

        public CoordinatorLinearLayoutBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, CoordinatorLinearLayout child, View dependency) {
            // Every AppBarLayout sibling counts as a dependency, so each of its moves or resizes
            // reaches onDependentViewChanged.
            return dependency instanceof AppBarLayout;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, CoordinatorLinearLayout child, View dependency) {
            if (dependency instanceof AppBarLayout) {
                AppBarLayout appBarLayout = (AppBarLayout) dependency;
                int bottom=appBarLayout.getBottom();
                // Example: an app bar minimum height of 56 gives a threshold of 112, so a bottom
                // of 100 makes the children visible and a bottom of 200 hides them. With a
                // threshold of 0, only a bottom at or below 0 shows them.
                if (getMinimumHeightForVisibleOverlappingContent(appBarLayout) >= bottom) {
                    hideAndShow(child,false);
                }else{
                    hideAndShow(child,true);
                }
            }
            // Always reports to CoordinatorLayout that the child changed.
            return true;
        }

        private void hideAndShow(CoordinatorLinearLayout child,boolean isHide){
            // FloatingActionButton children are never touched. Every other child is set to GONE or
            // VISIBLE on each call, even when already in that state, so the LinearLayout lays out
            // without the hidden ones.
            for(int i=0;i<child.getChildCount();i++){
                View view=child.getChildAt(i);
                if(!(view instanceof FloatingActionButton)) {
                    if (isHide) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Runs on every dependency change, not only when visibility actually flips.
            if(child.getOnCoordinatorLinearLayoutShowOrHideListener()!=null){
                if(isHide) {
                    child.getOnCoordinatorLinearLayoutShowOrHideListener().onShow();
                }else{
                    child.getOnCoordinatorLinearLayoutShowOrHideListener().onHide();
                }
            }
        }

        private int getMinimumHeightForVisibleOverlappingContent(AppBarLayout appBarLayout) {
            // topInset is fixed at 0, so the threshold is exactly twice a minimum height.
            final int topInset = 0;
            final int minHeight = ViewCompat.getMinimumHeight(appBarLayout);
            if (minHeight != 0) {
                return (minHeight * 2) + topInset;
            }
            final int childCount = appBarLayout.getChildCount();
            // Falls back to the last child's minimum height when the app bar has none; with no
            // children, or no minimum on either, the threshold is 0.
            final int lastChildMinHeight = childCount >= 1 ?
                    ViewCompat.getMinimumHeight(appBarLayout.getChildAt(childCount - 1)) : 0;
            if (lastChildMinHeight != 0) {
                return (lastChildMinHeight * 2) + topInset;
            }
            return 0;
        }
    }
}
