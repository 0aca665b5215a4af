/*
 * Loading overlay made of a full-size ImageView filled with a background colour, with a
 * LoadAnimationView centred on top. startAnim shows and starts the centred animation. stopAnim
 * fades both children from opaque to transparent over loadHideAnimTimer milliseconds; when the
 * fade ends, it hides them and stops the animation. Both constructors call init, which must run
 * before either method because both use the children it creates.
 */
package com.quarilia.sanyatourism.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.animal.LoadAnimationView;

public class AsyncLoadAnimView extends RelativeLayout{

	/** 上下文 */
    protected Context mContext = null;
    /** 加载图片 */
    protected ImageView mImageView = null;
    /** 加载动画图片 */
    LoadAnimationView mLoadAnimationView = null;
    /** 加载隐藏动画时间 */
    protected  int loadHideAnimTimer = 1000;
    
	public AsyncLoadAnimView(Context context) {
		super(context);
		mContext = context;
		
		init();
	}
	
	public AsyncLoadAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		init();
	}
	
	protected void init()
    {
        // 初始化加载图片
        mImageView = new ImageView(mContext);

        // 宽度、高度设定
        LayoutParams layoutParams0 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(layoutParams0);
        // This view is added first, so in RelativeLayout's drawing order the colour layer lies
        // below the loading view added after it.
        mImageView.setBackgroundColor(getResources().getColor(R.color.endsurebackbg));
        // 加载显示
        this.addView(mImageView);
        
        // 初始化加载图片
        mLoadAnimationView = new LoadAnimationView(mContext);
        
        // 宽度、高度、居中
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoadAnimationView.setLayoutParams(layoutParams1);
        
        // 加载显示
        this.addView(mLoadAnimationView);
    }
	
	/**
	 * 清除所有资源 
	 */
	public void clear() {
		// Only the context reference is dropped; the child views and any running animation are
		// left as they are.
		mContext = null;
	}
	
	/**
     * 关闭进度条图片显示动画
     */
    public void stopAnim()
    {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        alphaAnimation.setDuration(loadHideAnimTimer);
        // fillAfter holds both views at zero alpha after the fade, until onAnimationEnd sets them
        // to GONE.
        alphaAnimation.setFillAfter(true);
        
        mImageView.startAnimation(alphaAnimation);
        // One AlphaAnimation object drives both views, so they fade together over the same
        // duration, 1000 ms by default.
        mLoadAnimationView.startAnimation(alphaAnimation);
        
        alphaAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                mImageView.setVisibility(View.GONE);
                
                // Detaching the finished animation from both views removes its held transparency,
                // so a later startAnim shows the loading view at full opacity.
                mImageView.setAnimation(null);
                mLoadAnimationView.setAnimation(null);
                
                // 停止动画
                mLoadAnimationView.stopAnim();
                mLoadAnimationView.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * 显示进度条图片显示动画
     */
    public void startAnim()
    {
        // 启动动画
        if (mLoadAnimationView != null)
        {
        	// Only the loading view is made visible again; after an earlier stopAnim, the colour
        	// layer stays GONE.
        	mLoadAnimationView.setVisibility(View.VISIBLE);
        	mLoadAnimationView.init();
        	mLoadAnimationView.startAnim();
        }
    }
	
	/** 界面加载完成监听 */
    public interface OnWebViewLoadEndListener
	{
        /** 当浏览器页面加载完成后触发的事件*/
        public abstract void OnEnd();
    }
	
}
