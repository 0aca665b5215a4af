/*
 * ImageView that hands its touch handling and image placement to a PhotoViewAttacher, and re-fits
 * the image whenever a new drawable is set.
 */
package com.quarilia.sanyatourism.happytour.touch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 可缩放的图片
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		super(context);
		mAttacher = new PhotoViewAttacher(this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Guards calls that arrive before the constructor has assigned mAttacher.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	//放大后可以左右拖动时，ViewPager 不拦截
	@Override
	public boolean canScrollHorizontally(int direction) {
		return mAttacher.canScrollHorizontally(direction);
	}
}
