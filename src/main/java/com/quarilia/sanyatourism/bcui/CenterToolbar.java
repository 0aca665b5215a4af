/*
 * A Toolbar that builds its own content in code: a horizontal row holding a clickable, weighted
 * centre area with a title and a rotatable arrow, and a square right-hand slot sized to the
 * theme's action bar height. Title setters write to the centre TextView, and the subtitle setters
 * are empty, so subtitles never show. Taps on the centre area go to the listener set through
 * setOnCenterToolbarPressListener. startAnimation flips the arrow 180 degrees and updates arrow_up
 * only when the animation ends.
 */
package com.quarilia.sanyatourism.bcui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;

public class CenterToolbar extends Toolbar {

    /**
     * Width and height of the arrow in dp. This value also sets the rotation pivot in
     * startAnimation.
     */
    private static final int arrow_up_width_and_height_dp = 24;
    private LinearLayout center_linear_layout, right_view;
    private TextView textView;
    private ImageView right_view_image;
    private View arrow_view;
    /**
     * Starts false, so the first rotate_arrow call turns the arrow from 0 to 180 degrees. It
     * changes only in onAnimationEnd.
     */
    private boolean arrow_up;
    private OnCenterToolbarPressListener listener;

    public void setOnCenterToolbarPressListener(OnCenterToolbarPressListener listener) {
        this.listener = listener;
    }

    public interface OnCenterToolbarPressListener {
        void onCenterToolbarPress(CenterToolbar centerToolbar);
    }

    public CenterToolbar(Context context) {
        super(context);
        commonInit();
    }


    public CenterToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }


    public CenterToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }


    /**
     * All three constructors call this method. The order of the addView calls sets the
     * left-to-right order: the centre area (text, then arrow) comes first, then the right slot.
     */
    private void commonInit() {

        LinearLayout root_layout = new LinearLayout(getContext());
        Toolbar.LayoutParams root_layout_params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        root_layout.setLayoutParams(root_layout_params);
        addView(root_layout);
        root_layout.setOrientation(LinearLayout.HORIZONTAL);

        center_linear_layout = new LinearLayout(getContext());
        center_linear_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCenterToolbarPress(CenterToolbar.this);
                }
            }
        });
        center_linear_layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams center_linear_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // With weight 1, the centre area gets the toolbar width minus the fixed right slot, so the
        // title is centred in that remaining space rather than across the whole toolbar.
        center_linear_layout_params.weight = 1;
        center_linear_layout.setLayoutParams(center_linear_layout_params);
        root_layout.addView(center_linear_layout);

        textView = new TextView(getContext());
        LinearLayout.LayoutParams textview_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textview_params);
        textView.setTextSize(18);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_orange));
        center_linear_layout.addView(textView);

        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        // The action bar height in pixels, resolved from the theme, is used below as both sides of
        // the square right slot.
        float actionBarHeight = getResources().getDimension(tv.resourceId);

        arrow_view = new View(getContext());
        arrow_view.setBackgroundResource(R.drawable.ic_action_toobar_arrow);
        LinearLayout.LayoutParams arrow_view_params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), arrow_up_width_and_height_dp), DensityUtil.dip2px(getContext(), arrow_up_width_and_height_dp));
        arrow_view.setLayoutParams(arrow_view_params);
        center_linear_layout.addView(arrow_view);

        right_view = new LinearLayout(getContext());
        LinearLayout.LayoutParams right_view_params = new LinearLayout.LayoutParams((int) actionBarHeight, (int) actionBarHeight);
        right_view.setLayoutParams(right_view_params);
        right_view.setGravity(Gravity.CENTER);
        // Reads selectableItemBackground through the theme and sets it as the right slot's
        // background for touch feedback.
        int[] attrs = new int[]{android.R.attr.selectableItemBackground};
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(tv.resourceId, attrs);
        Drawable background = ta.getDrawable(0);
        right_view.setBackgroundDrawable(background);
        root_layout.addView(right_view);
    }

    public View getArrow_view() {
        return arrow_view;
    }

    public View getRight_view() {
        return right_view;
    }

    public void rotate_arrow() {
        // The direction is decided by arrow_up, which changes only when an animation ends. A
        // second call during the 150 ms animation therefore picks the same direction again.
        if (isArrowUp()) {
            startAnimation(false);
        } else {
            startAnimation(true);
        }
    }

    public boolean isArrowUp() {
        return arrow_up;
    }

    @Override
    public void setTitle(int resId) {
        textView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        textView.setText(title);
    }

    @Override
    public void setTitleTextColor(@ColorInt int color) {
        textView.setTextColor(color);
    }

    @Override
    public void setSubtitle(int resId) {

    }

    @Override
    public void setSubtitle(CharSequence subtitle) {

    }

    @Override
    public void setSubtitleTextAppearance(Context context, int resId) {

    }

    @Override
    public void setSubtitleTextColor(int color) {

    }

    public void startAnimation(final boolean up) {
        float start = 0;
        float end = 180;
        if (!up) {
            start = 180;
            end = 0;
        }
        float pivotX;
        float pivotY;
        // The pivot is in pixels relative to the arrow view, at its centre. At density 3.0, 24 dp
        // is 72 px, which gives 36.
        pivotX = pivotY = DensityUtil.dip2px(getContext(), arrow_up_width_and_height_dp) / 2;
        RotateAnimation ra = new RotateAnimation(start, end, pivotX, pivotY);
        ra.setDuration(150);
        // Keeps the final angle after the animation ends; without it, the arrow would snap back to
        // its unrotated state.
        ra.setFillAfter(true);
        ra.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                arrow_up = up;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        arrow_view.startAnimation(ra);
    }

    public void setRightButton(Drawable drawable) {
        // The image view is created on the first call and reused afterwards, so later calls only
        // swap the drawable.
        if (right_view_image == null) {
            right_view_image = new ImageView(getContext());
            LinearLayout.LayoutParams right_view_image_params = new LinearLayout.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
            right_view_image.setLayoutParams(right_view_image_params);
            right_view.addView(right_view_image);
        }
        right_view_image.setImageDrawable(drawable);
    }

    public void setRightButtonListener(OnClickListener listener) {
        // A null listener is ignored, so this method cannot clear a listener that was set earlier.
        if (listener != null) {
            right_view.setOnClickListener(listener);
        }
    }
}
