/*
 * Drives zoom and pan on an ImageView by switching it to matrix scaling and composing two
 * matrices. mBaseMatrix fits the drawable to the view, and mSuppMatrix holds the user's zoom and
 * offset on top of it. Gestures reach the two detectors through onTouch, and each gesture changes
 * mSuppMatrix. checkAndApplyMatrix then clamps the result and pushes base times supp to the view.
 * update rebuilds the base and clears the user zoom; it runs on size changes and on new drawables.
 */
package com.quarilia.sanyatourism.happytour.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上双指缩放、拖动、双击放大和点击回调
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	/**
	 * Upper limit of the mSuppMatrix scale; 1 is the fitted size and also the lower limit.
	 */
	private static final float MAX_SCALE = 3f;

	private ImageView mImageView;
	private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	/**
	 * Scratch array that getScale reuses on each call.
	 */
	private final float[] mValues = new float[9];
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	private OnMatrixChangedListener mMatrixChangeListener;
	private OnPhotoTapListener mPhotoTapListener;
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		Context context = imageView.getContext();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// Clamps the step so the resulting scale stays in 1..MAX_SCALE. At scale 2.5, a
				// gesture factor of 1.5 becomes 3 / 2.5 = 1.2 and ends at 3. At scale 1.2, a
				// factor of 0.5 becomes 1 / 1.2 and ends at 1.
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkAndApplyMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!mScaleDetector.isInProgress()) {
					// Panning is skipped during a pinch. The distances are the previous position
					// minus the current one, hence the negation.
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					checkAndApplyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Toggles between 2 and 1: from 1 the factor is 2, and from 3 it is 1 / 3, back to
				// 1. Pivoting at the tap keeps that point still.
				float factor = (getScale() < 2f ? 2f : 1f) / getScale();
				mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
				checkAndApplyMatrix();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				mImageView.performLongClick();
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				// A tap inside the image reports its position as fractions of the image size, from
				// 0 to 1. A tap outside it, or any tap when no photo listener is set, goes to the
				// view listener.
				if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
				} else if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		mScaleType = scaleType;
		update();
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		mMatrixChangeListener = listener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public void cleanup() {
		// After this the view no longer routes touches or layout changes here, and every listener
		// is dropped.
		mImageView.setOnTouchListener(null);
		mImageView.removeOnLayoutChangeListener(this);
		mMatrixChangeListener = null;
		mPhotoTapListener = null;
		mViewTapListener = null;
	}

	/**
	 * 图片或大小改变后，按 ScaleType 重新放置图片
	 */
	public void update() {
		Drawable d = mImageView.getDrawable();
		// Without a drawable, an image width or a laid-out view there is nothing to fit;
		// onLayoutChange calls update again once the view gets a size.
		if (d == null || d.getIntrinsicWidth() <= 0 || mImageView.getWidth() == 0) {
			return;
		}
		// Every scale type other than FIT_START, FIT_END and FIT_XY, including CENTER_CROP, is
		// fitted as FIT_CENTER.
		Matrix.ScaleToFit scaleToFit = Matrix.ScaleToFit.CENTER;
		if (mScaleType == ImageView.ScaleType.FIT_START) {
			scaleToFit = Matrix.ScaleToFit.START;
		} else if (mScaleType == ImageView.ScaleType.FIT_END) {
			scaleToFit = Matrix.ScaleToFit.END;
		} else if (mScaleType == ImageView.ScaleType.FIT_XY) {
			scaleToFit = Matrix.ScaleToFit.FILL;
		}
		mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, mImageView.getWidth(), mImageView.getHeight()), scaleToFit);
		// Resetting here drops any zoom and pan the user had.
		mSuppMatrix.reset();
		checkAndApplyMatrix();
	}

	public boolean canScrollHorizontally(int direction) {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return false;
		}
		// A negative direction asks whether the image extends past the left edge, a positive one
		// past the right edge. The half-pixel margin ignores rounding, so a fitted image lets
		// ViewPager page.
		return direction < 0 ? rect.left < -0.5f : rect.right > mImageView.getWidth() + 0.5f;
	}

	/**
	 * 把图片上的点（x、y 为占图片宽高的比例）移到控件中心，缩放至少到 minScale
	 */
	public void centerOn(float x, float y, float minScale) {
		if (getScale() < minScale) {
			// Scaled around the origin; the translation below is computed from the new rectangle,
			// so the pivot does not matter.
			mSuppMatrix.postScale(minScale / getScale(), minScale / getScale());
		}
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		// Moves the chosen point to the centre. Example: with a view 1000 wide, rect left -200,
		// width 2000 and x 0.25, the point sits at 300 and shifts by 200. checkAndApplyMatrix may
		// then pull it back near the edges.
		mSuppMatrix.postTranslate(mImageView.getWidth() / 2f - rect.left - x * rect.width(),
				mImageView.getHeight() / 2f - rect.top - y * rect.height());
		checkAndApplyMatrix();
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// Reads only the supplementary scale, so the value is relative to the fitted size; it
		// assumes equal x and y scale and no rotation.
		return mValues[Matrix.MSCALE_X];
	}

	public RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		// The same RectF is returned each time and overwritten on the next call, so callers and
		// the matrix listener must copy it to keep it.
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	private Matrix getDrawMatrix() {
		// Order matters: the base goes first, then the user's changes on top.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	//图片比控件小时居中，比控件大时不留空白
	private void checkAndApplyMatrix() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		mSuppMatrix.postTranslate(getOffset(rect.left, rect.right, mImageView.getWidth()),
				getOffset(rect.top, rect.bottom, mImageView.getHeight()));
		mImageView.setImageMatrix(getDrawMatrix());
		if (mMatrixChangeListener != null) {
			// Computed again because the translation above moved the rectangle.
			mMatrixChangeListener.onMatrixChanged(getDisplayRect());
		}
	}

	private float getOffset(float start, float end, int viewSize) {
		if (end - start <= viewSize) {
			// Example for a 1000 px view: content 400 wide starting at 100 gets (1000 - 400) / 2 -
			// 100 = 200, which centres it. Content 2000 wide starting at 50 gets -50, which closes
			// the left gap. Wide content ending at 900 gets +100, which closes the right gap.
			return (viewSize - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Without a drawable the touch is not consumed, so the view's other handlers still see it.
		if (mImageView.getDrawable() == null) {
			return false;
		}
		// Both detectors see every event. The scale detector goes first, so onScroll can check
		// isInProgress.
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Only size changes refit the image; a pure move keeps the current zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	public interface OnMatrixChangedListener {
		void onMatrixChanged(RectF rect);
	}

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
