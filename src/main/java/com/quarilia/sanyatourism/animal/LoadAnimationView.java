/*
 * A RelativeLayout composite inflates a layout with two image views and pairs each view with its
 * own loaded animation. Both constructors run the same setup, so views and animations are ready
 * whichever one the framework calls. Callers then use init to set the drawables, startAnim to play
 * both animations together and stopAnim to clear them.
 */
package com.quarilia.sanyatourism.animal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarilia.sanyatourism.R;

public class LoadAnimationView extends RelativeLayout {
    private Animation sm;
    private Animation bg;
    private ImageView ivLoadingSmall, ivLoadingBig;

    public LoadAnimationView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true adds the inflated views as children, which lets
        // findViewById on this view find them.
        inflater.inflate(R.layout.load_animation_view, this, true);

        ivLoadingSmall = (ImageView) findViewById(R.id.ivLoadingSmall);
        ivLoadingBig = (ImageView) findViewById(R.id.ivLoadingBig);
        // Each animation is loaded once per view and reused by every startAnim call.
        sm = AnimationUtils.loadAnimation(context, R.anim.loading_animator_small);
        bg = AnimationUtils.loadAnimation(context, R.anim.loading_animator_big);
    }

    public LoadAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.load_animation_view, this, true);

        ivLoadingSmall = (ImageView) findViewById(R.id.ivLoadingSmall);
        ivLoadingBig = (ImageView) findViewById(R.id.ivLoadingBig);
        sm = AnimationUtils.loadAnimation(context, R.anim.loading_animator_small);
        bg = AnimationUtils.loadAnimation(context, R.anim.loading_animator_big);
    }

    public void init() {
        ivLoadingSmall.setImageResource(R.drawable.loading_animation_small);
        ivLoadingBig.setImageResource(R.drawable.loading_animation_big);
    }

    // 启动动画效果
    public void startAnim() {
        // Starting an animation on a view replaces any animation already set on it, so repeated
        // calls restart both.
        ivLoadingSmall.startAnimation(sm);
        ivLoadingBig.startAnimation(bg);
    }

    // 停止播放loading动画
    public void stopAnim() {
        // Clearing both together keeps the pair in step with how startAnim began them.
        ivLoadingSmall.clearAnimation();
        ivLoadingBig.clearAnimation();
    }
}
