/*
 * Draws a zoomable hand-drawn map with overlays. enable() must be called first: it loads spots
 * from FenceTool and attaches PhotoViewAttacher, and onDraw draws no overlays until then. A tap on
 * the image is scaled into image pixels and resolved to the nearest spot within 24dp; a tap
 * outside the image reports null. onDraw maps image-pixel coordinates onto the attacher's display
 * rectangle to draw the route, the spots and the current position. mapTimer forces a redraw every
 * second between startMapTimer and resetMapTimer.
 */
package com.quarilia.sanyatourism.bcui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quarilia.sanyatourism.beacon.iImageMapSpot;
import com.quarilia.sanyatourism.floatwindow.FenceTool;
import com.quarilia.sanyatourism.happytour.touch.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

/**
 * 手绘地图：可缩放拖动的底图，上面画景点、选中景点、路线和我的位置，点击景点时回调
 * 景点、位置的坐标都是底图（setImageSize 的大小）上的像素
 */
public class PhotoView extends ImageView {
	private PhotoViewAttacher mAttacher = null;
	private OnProcessListener onProcessListener = null;
	/**
	 * Starts at 1 so scaling never divides by zero before setImageSize is called.
	 */
	private int imageWidth = 1;
	private int imageHeight = 1;
	private int selectSpotId = -1;
	private int selectSpotType = -1;
	private ArrayList<Integer> routeIdList = new ArrayList<Integer>();
	private List<iImageMapSpot> spots = new ArrayList<iImageMapSpot>();
	/**
	 * -1 means there is no position; onDraw skips the blue dot.
	 */
	private int myLocationX = -1;
	private int myLocationY = -1;
	private float density;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	//播报时定时刷新地图
	private Runnable mapTimer = new Runnable() {
		@Override
		public void run() {
			invalidate();
			// Reschedules itself every second until removeCallbacks cancels it.
			postDelayed(this, 1000);
		}
	};

	public interface OnProcessListener {
		public void onClick(iImageMapSpot spObj);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		paint.setTextSize(12 * density);
		paint.setStrokeWidth(3 * density);
	}

	public void setOnProcessListener(OnProcessListener listener) {
		onProcessListener = listener;
	}

	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
	}

	//开启缩放、拖动和点击
	public void enable() {
		spots = FenceTool.getImageMapSpotList();
		mAttacher = new PhotoViewAttacher(this);
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				if (onProcessListener != null) {
					// The tap position is scaled into image pixels, e.g. 0.5 on a 2000-wide image
					// gives 1000.
					onProcessListener.onClick(findSpot(x * imageWidth, y * imageHeight));
				}
			}
		});
		mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				if (onProcessListener != null) {
					onProcessListener.onClick(null);
				}
			}
		});
		mAttacher.update();
	}

	//点击位置附近（24dp 内）最近的景点
	private iImageMapSpot findSpot(float x, float y) {
		// Converts 24dp on screen into image pixels. At density 2, imageWidth 2000 and a displayed
		// width of 1000, the radius is 96.
		float radius = 24 * density * imageWidth / mAttacher.getDisplayRect().width();
		iImageMapSpot nearest = null;
		for (iImageMapSpot spot : spots) {
			float distance = (float) Math.hypot(spot.getPixel_x() - x, spot.getPixel_y() - y);
			if (distance < radius) {
				// Shrinking the radius to each new hit means the closest spot wins.
				radius = distance;
				nearest = spot;
			}
		}
		return nearest;
	}

	private iImageMapSpot findSpotForTourId(int tourId) {
		for (iImageMapSpot spot : spots) {
			if (spot.getToudId() == tourId) {
				return spot;
			}
		}
		return null;
	}

	public void moveToMyLocation(int x, int y) {
		if (mAttacher != null) {
			// Passes the position as a fraction of the image size.
			mAttacher.centerOn((float) x / imageWidth, (float) y / imageHeight, 2f);
		}
	}

	public void initMyLocation(int x, int y, boolean move) {
		myLocationX = x;
		myLocationY = y;
		if (move) {
			moveToMyLocation(x, y);
		}
		// Redraws even when the view does not move.
		invalidate();
	}

	//位置设为正在播报的景点
	public void initMyLocation(int tourId) {
		iImageMapSpot spot = findSpotForTourId(tourId);
		if (spot != null) {
			initMyLocation(spot.getPixel_x(), spot.getPixel_y(), true);
		}
	}

	public void setSelectSpotIdType(int spotId, int spotType) {
		selectSpotId = spotId;
		selectSpotType = spotType;
		invalidate();
	}

	public void autoMoveToSelectSpot() {
		for (iImageMapSpot spot : spots) {
			if (spot.getSpotid() == selectSpotId && spot.getSpottype() == selectSpotType) {
				moveToMyLocation(spot.getPixel_x(), spot.getPixel_y());
				return;
			}
		}
	}

	public void setRouteIdList(ArrayList<Integer> list) {
		routeIdList = list;
		invalidate();
	}

	public void update() {
		invalidate();
	}

	public void startMapTimer() {
		// Removing first stops repeated starts from running two loops.
		removeCallbacks(mapTimer);
		post(mapTimer);
	}

	public void resetMapTimer() {
		removeCallbacks(mapTimer);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF rect = mAttacher == null ? null : mAttacher.getDisplayRect();
		if (rect == null) {
			return;
		}
		// Scale from image to screen: a 1000-wide display of a 2000-wide image gives sx 0.5, so a
		// spot at 400 is drawn at rect.left + 200.
		float sx = rect.width() / imageWidth;
		float sy = rect.height() / imageHeight;
		//路线
		paint.setColor(Color.GREEN);
		// -1 marks that no point has been drawn yet. Route ids with no spot are skipped, so the
		// line jumps to the next spot that is found.
		float lastX = -1, lastY = -1;
		for (Integer tourId : routeIdList) {
			iImageMapSpot spot = findSpotForTourId(tourId);
			if (spot == null) {
				continue;
			}
			float x = rect.left + spot.getPixel_x() * sx;
			float y = rect.top + spot.getPixel_y() * sy;
			if (lastX >= 0) {
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
			lastX = x;
			lastY = y;
		}
		//景点
		for (iImageMapSpot spot : spots) {
			float x = rect.left + spot.getPixel_x() * sx;
			float y = rect.top + spot.getPixel_y() * sy;
			boolean selected = spot.getSpotid() == selectSpotId && spot.getSpottype() == selectSpotType;
			// The shared paint colour also applies to the label, so each name is drawn in its
			// circle's colour.
			paint.setColor(selected ? Color.RED : Color.rgb(255, 136, 0));
			canvas.drawCircle(x, y, (selected ? 8 : 5) * density, paint);
			if (spot.isShow_text() && spot.getSpTourData() != null) {
				canvas.drawText(spot.getSpTourData().getTourName(), x + 8 * density, y, paint);
			}
		}
		//我的位置
		if (myLocationX >= 0 && myLocationY >= 0) {
			paint.setColor(Color.BLUE);
			canvas.drawCircle(rect.left + myLocationX * sx, rect.top + myLocationY * sy, 6 * density, paint);
		}
	}
}
