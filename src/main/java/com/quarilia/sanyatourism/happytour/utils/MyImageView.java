package com.quarilia.sanyatourism.happytour.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

// fix crash for image view
public class MyImageView extends ImageView {
	private String TAG = "MyImageView";

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// solve the “trying to use a recycled bitmap” error
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			GenUtil.print(TAG, "trying to use a recycled bitmap");
		}
	}
}
