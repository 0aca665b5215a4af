/*
 * Bitmap helpers for loading, cropping, scaling, rounding and saving images, and for building
 * map-marker images. The file loaders first decode bounds only to pick a sample size, then decode
 * and scale. cutBitmap resizes along one axis and hands off to the five-argument ScaleBitmap,
 * which copies a region at 1:1 into a new transparent ARGB_8888 bitmap. Asset images are decoded
 * once into the shared static assetsBitmapCache, which the marker builders read and
 * clearAssetsBitmap recycles and empties.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.download.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ImageUtil {
	private static final String TAG = "ImageUtil";
	/**
	 * Keyed by asset path and shared by every caller, so bitmaps handed out from here are recycled
	 * only by clearAssetsBitmap.
	 */
	public static Map<String, Bitmap> assetsBitmapCache = new HashMap<String, Bitmap>();

	/**
	 * Center-crops to width x height after scaling one axis to fit. Example: 800x400 source,
	 * 200x200 target; 1 < 2, so the height is scaled to 200, giving 400x200, and sx = (400-200)/2
	 * = 100. The intermediate bitmap is recycled unless it is source itself.
	 */
	public static Bitmap cutBitmap(Bitmap source, int width, int height, boolean isEnlarge) {
		if (source == null)
			return null;
		Bitmap tmpBp;
		int bWidth = source.getWidth();
		int bHeight = source.getHeight();
		float fWHRate = (float) width / height;
		float fHWRate = (float) height / width;
		int sx = 0;
		int sy = 0;
		if (fWHRate < (float) bWidth / bHeight) {
			tmpBp = resizeBitmapByHeight(source, height, isEnlarge);
			// An unchanged height means the resize returned source (isEnlarge false, target
			// taller), so the box shrinks to the source height with the target aspect: a 300x100
			// source for a 200x200 target gives a 100x100 box at sx 100.
			if (tmpBp.getHeight() == bHeight) {
				height = tmpBp.getHeight();
				width = (int) (height * fWHRate);
			}
			sx = (tmpBp.getWidth() - width) / 2;
		} else {
			tmpBp = resizeBitmapByWidth(source, width, isEnlarge);
			if (tmpBp.getWidth() == bWidth) {
				width = tmpBp.getWidth();
				height = (int) (width * fHWRate);
			}
			sy = (tmpBp.getHeight() - height) / 2;
		}
		Bitmap tBitmap = ImageUtil.ScaleBitmap(tmpBp, sx, sy, width, height);
		if ((tmpBp != null) && (tmpBp != source) && (!tmpBp.isRecycled())) {
			tmpBp.recycle();
		}
		return tBitmap;
	}

	/**
	 * Keeps the aspect ratio, e.g. 400x300 to width 200 gives 200x150. Without isEnlarge, a larger
	 * target returns the same object, not a copy, so callers compare identity before recycling.
	 */
	public static Bitmap resizeBitmapByWidth(Bitmap bitmap, int newWidth, boolean isEnlarge) {
		if (bitmap == null)
			return null;
		int mWidth = bitmap.getWidth();
		int mHeight = bitmap.getHeight();
		if (mWidth == 0)
			return bitmap;
		if ((isEnlarge == false) && (newWidth > mWidth)) {
			return bitmap;
		}
		int newHeight = (int) ((float) newWidth * (float) mHeight / (float) mWidth);
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/**
	 * Height counterpart: 400x300 to height 150 gives 300x150. It returns the input itself when
	 * the width is zero, or when enlarging is off and newHeight exceeds the current height.
	 */
	public static Bitmap resizeBitmapByHeight(Bitmap bitmap, int newHeight, boolean isEnlarge) {
		if (bitmap == null)
			return null;
		int mWidth = bitmap.getWidth();
		int mHeight = bitmap.getHeight();
		if (mWidth == 0)
			return bitmap;
		if ((isEnlarge == false) && (newHeight > mHeight || mWidth == 0)) {
			return bitmap;
		}
		int newWidth = (int) ((float) newHeight * (float) mWidth / (float) mHeight);
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/**
	 * Takes a newWidth-wide region from the top-left, with the height in integer math (300*200/400
	 * = 150); the 1:1 copy does not resample. A null decode throws inside the try and yields null.
	 */
	public static Bitmap ScaleBitmap(String path, int newWidth) {
		Bitmap ret = null;
		Bitmap bp = null;
		try {
			bp = BitmapFactory.decodeFile(path);
			ret = ImageUtil.ScaleBitmap(bp, 0, 0, newWidth, (bp.getHeight() * newWidth / bp.getWidth()));
		} catch (Exception e) {
			System.gc();
			e.printStackTrace();
			ret = null;
		}
		if ((bp != null) && (!bp.isRecycled()))
			bp.recycle();
		return ret;
	}

	public static Bitmap ScaleBitmap(Bitmap bitmap, int newWidth) {
		if (bitmap == null)
			return null;
		return ImageUtil.ScaleBitmap(bitmap, 0, 0, newWidth, (bitmap.getHeight() * newWidth / bitmap.getWidth()));
	}

	public static Bitmap ScaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		return ImageUtil.ScaleBitmap(bitmap, 0, 0, newWidth, newHeight);
	}

	/**
	 * Copies the rectangle at (x, y) of size newWidth x newHeight into a same-size bitmap, so this
	 * crops; any part outside the source stays transparent.
	 */
	public static Bitmap ScaleBitmap(Bitmap bitmap, int x, int y, int newWidth, int newHeight) {
		if (bitmap == null)
			return null;
		Bitmap ret = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(ret);
		canvas.drawBitmap(bitmap, new android.graphics.Rect(x, y, newWidth + x, newHeight + y),
				new android.graphics.Rect(0, 0, newWidth, newHeight), null);
		canvas.save();
		canvas.restore();
		return ret;
	}

	/**
	 * Full-size decode with no sampling; an unreadable file gives null from decodeFile.
	 */
	public static Bitmap getBitmapFromFile(String path) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			Bitmap ret = BitmapFactory.decodeFile(path, opts);
			return ret;
		} catch (Exception e) {
			GenUtil.print(TAG, e.getMessage());
			return null;
		}
	}

	/**
	 * 按目标高度采样加载大图，原图宽度超过 max 时再缩放到目标高度
	 * 
	 * @param strFilePath
	 *            大图路径
	 * @param max
	 *            宽度上限，不大于 0 时返回 null
	 * @param height
	 *            目标高度
	 * @return
	 */
	public static Bitmap getBitmapFromLargeHeight(String strFilePath, int max, int height) {
		// max is only a width threshold: images no wider than max are returned after sampling
		// alone.
		if (max <= 0)
			return null;
		File fr = new File(strFilePath);
		if (!fr.exists() || !fr.isFile())
			return null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			Bitmap bm = BitmapFactory.decodeFile(strFilePath, opts);
			opts.inJustDecodeBounds = false;

			int w = opts.outWidth;
			int h = opts.outHeight;

			// 按高度计算采样率
			int iScale = (int) (h / height);
			// Example: a 2000 px tall source with height 300 gives 6; a shorter source gives 0,
			// mapped to 1. A height of 0 throws ArithmeticException, which the catch turns into
			// null.
			if (iScale == 0) {
				opts.inSampleSize = 1;
			} else {
				opts.inSampleSize = iScale;
			}

			bm = BitmapFactory.decodeFile(strFilePath, opts);
			if (w <= max)
				return bm;
			// 按原图宽高比缩放到目标高度
			int newWidth = (int) ((float) height * w / h);
			// Uses the original dimensions, not the sampled ones: 3000x2000 with height 300 gives
			// 450x300.
			bm = Bitmap.createScaledBitmap(bm, newWidth, height, true);
			return bm;
		} catch (Exception e) {
			GenUtil.print(TAG, e.getMessage());
			return null;
		}
	}

	/**
	 * 读取图片并居中裁剪为指定宽高
	 * 
	 * @param strFilePath
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap getBitmapFromLargeFile(String strFilePath, int width, int height) {
		// A null decode passes through cutBitmap as null; enlarging is allowed, so small images
		// are scaled up to fill the box.
		Bitmap bp = getBitmapFromFile(strFilePath);
		return cutBitmap(bp, width, height, true);
	}

	/**
	 * 按目标宽度采样加载大图，原图宽度不小于目标宽度时再缩放到目标宽度
	 * 
	 * @param strFilePath
	 *            大图路径
	 * @param width
	 *            目标宽度，不大于 0 时返回 null
	 * @return
	 */
	public static Bitmap getBitmapFromLargeWidth(String strFilePath, int width) {
		if (width <= 0)
			return null;
		File fr = new File(strFilePath);
		if (!fr.exists() || !fr.isFile())
			return null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			Bitmap bm = BitmapFactory.decodeFile(strFilePath, opts);
			opts.inJustDecodeBounds = false;
			GenUtil.print(TAG, "width = " + width + "IMG=h=" + opts.outHeight + ", w=" + opts.outWidth + ", img=" + strFilePath);

			int w = opts.outWidth;
			int h = opts.outHeight;
			// 按宽度计算采样率
			int iScale = (int) (w / width);
			// Example: a 1600 px wide source with width 400 gives 4; a narrower source gives 0,
			// treated as sample size 1.
			if (iScale == 0) {
				opts.inSampleSize = 1;
			} else {
				opts.inSampleSize = iScale;
			}
			Log.i(TAG, "scale=" + iScale + ", sample=" + iScale);
			bm = BitmapFactory.decodeFile(strFilePath, opts);
			// Only a zero ratio skips rescaling; otherwise the result is exactly width wide, with
			// the original aspect, e.g. 1600x1200 to 400 gives 400x300.
			if (iScale == 0)
				return bm;
			// 按原图宽高比缩放到目标宽度
			int newHeight = (int) (width * (float) h / (float) w);
			bm = Bitmap.createScaledBitmap(bm, width, newHeight, true);
			return bm;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes PNG when type is png in any case, otherwise JPEG at quality 100. strFilePath must
	 * contain a separator, because the parent folder is cut at the last one. A folder failure is
	 * only printed and then surfaces as createNewFile returning false.
	 */
	public static boolean saveMyBitmap(Bitmap mBitmap, String strFilePath, String type) {
		String strPath = strFilePath.substring(0, strFilePath.lastIndexOf(File.separator));
		if (!FileUtil.fileExist(strPath)) {
			try {
				FileUtil.createFolders(strPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.v("ming", "strFilePath = " + strFilePath);
		File f = new File(strFilePath);
		try {
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		if (type.toUpperCase().equals("PNG")) {
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		} else {
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		}
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Circular crop with a white 4 px ring, placed inset in a larger canvas. roundPx arrives in dp
	 * and becomes px with rounding, e.g. density 2 and 5 dp gives 10.5, then serves as the
	 * top-left inset.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap, Context _context, float roundPx) {
		Bitmap output;
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager WM = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
		Display display = WM.getDefaultDisplay();
		display.getMetrics(metrics);
		// 边框宽度
		roundPx = metrics.density * roundPx + 0.5f;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx2 = 0;
		float left = 0;
		float top = 0;
		float right = 0;
		float bottom = 0;
		// Tall or square inputs take the top square; wide inputs clip equal strips, e.g. 300x200
		// gives clip 50 and source columns 50..250. After this, width and height both hold the
		// square side.
		if (width <= height) {
			roundPx2 = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;

		} else {
			float clip = (width - height) / 2;
			roundPx2 = height / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
		}
		// Side plus 1.5 times the inset, e.g. 200 + 15.75 gives 215; with the image drawn at
		// 10..210, the right and bottom margin is smaller than the left and top one.
		int canvasLength = (int) (width + roundPx * 1.5);
		output = Bitmap.createBitmap(canvasLength, canvasLength, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);

		final Rect dst = new Rect((int) (0 + roundPx), (int) (0 + roundPx), (int) (height + roundPx),
				(int) (height + roundPx));
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);
		canvas.drawRoundRect(rectF, roundPx2, roundPx2, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		float cx = rectF.centerX();
		float cy = rectF.centerY();
		Paint paint2 = new Paint();
		paint2.setColor(Color.WHITE);
		paint2.setAntiAlias(true);
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setStrokeWidth(4);
		canvas.drawCircle(cx, cy, roundPx2, paint2);
		return output;
	}

	/**
	 * Same centered-square circle with no inset or ring; the output side is the shorter input
	 * side.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		Bitmap output;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;

		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		// 在大图中裁剪小图，一般用于正方形的小图标
		if (width <= height) {
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;

		} else {
			float clip = (width - height) / 2;
			roundPx = height / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
		output = Bitmap.createBitmap(width, width, config);

		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		return output;
	}

	// 清除所有加载的assets数据
	public static void clearAssetsBitmap() {

		// Any bitmap a caller still holds from getImageForAssets is recycled by this call.
		MyApp.saveLog("assets缓存图片清理   num= " + assetsBitmapCache.size(), "FenceTool.log");
		Iterator<String> it = assetsBitmapCache.keySet().iterator();
		while (it.hasNext()) {
			String s = (String) it.next();
			Bitmap bm = assetsBitmapCache.get(s);
			if (bm != null && !bm.isRecycled())
				bm.recycle();
		}
		assetsBitmapCache.clear();
	}

	/* 各式图片的资源（层） */
	public static Bitmap getImageForAssets(String strPath) {
		Bitmap bitmap = null;

		// A null or recycled entry counts as a miss and is overwritten below.
		if (assetsBitmapCache.containsKey(strPath)) {
			bitmap = assetsBitmapCache.get(strPath);
			if (bitmap != null && !bitmap.isRecycled()) {
				Log.e("newTest3","getImageForAssets in cache...");

				return bitmap;
			}
		}
		InputStream is = null;

		try {
			AssetManager assemng = MyApp.getInstance().getAssets();
			is = assemng.open(strPath);
			// Copies into a mutable ARGB_8888 bitmap; a missing asset or a null decode throws
			// inside the try, leaving bitmap null.
			bitmap = BitmapFactory.decodeStream(is).copy(Bitmap.Config.ARGB_8888, true);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		// Null results are cached as well; the null check above then forces a reload next time.
		assetsBitmapCache.put(strPath, bitmap);
		return bitmap;
	}

	/**
	 * For positive counts the text is one to three characters: 100 and above become 99+.
	 */
	public static String getSpotNum(int num) {
		if (num > 99)
			return "99+";
		else {
			return num + "";
		}
	}

	/**
	 * Draws a marker and writes it as PNG, but does nothing if savePath already exists. A mutable
	 * source is drawn on directly and recycled at the end, so callers must not reuse it; an
	 * immutable one is copied and only the copy is recycled.
	 */
	public static void createModeImage(Bitmap source, Bitmap resBaseBp, String savePath, int spotNum, boolean drawLine,
			String strPlayImg) {
		Bitmap bitmap = source;
		if (bitmap == null || resBaseBp == null) {
			return;
		}

		File file = new File(savePath);
		if (file.exists()) {
			return;
		}

		if (!bitmap.isMutable()) {
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}

		Canvas holder = new Canvas(bitmap);
		holder.drawBitmap(resBaseBp, 26, 16, null);

		if (drawLine) {
			Bitmap bp = getImageForAssets(strPlayImg);
			if (bp != null)
				holder.drawBitmap(bp, 70, 65, null);
		}

		if (spotNum > 0) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
			paint.setColor(MyApp.getInstance().getResources().getColor(R.color.marker_circle));
			paint.setAntiAlias(true);
			holder.drawCircle(153, 33, 22, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(20);
			String strNum = getSpotNum(spotNum);
			// The text start x moves right as the string shortens, to sit near the circle centre
			// at x 153: 140 for 99+, 143 for two digits, 148 for one.
			if (strNum.length() > 2)
				holder.drawText(strNum, 140, 40, paint);
			else if (strNum.length() == 2) {
				holder.drawText(strNum, 143, 40, paint);
			} else
				holder.drawText(strNum, 148, 40, paint);
		}

		holder.save();
		holder.restore();

		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Smaller layout of createModeImage: base at (20,13), icon at (40,35), badge circle at
	 * (100,27) with radius 23.
	 */
	public static void createGoodSpotImage(Bitmap source, Bitmap resBaseBp, String savePath, int spotNum,
			boolean drawLine, String strPlayImg) {
		MyApp.saveLog("createGoodSpotImage savePath= " + savePath, "createMarkerImage.log");
		MyApp.saveLog("createGoodSpotImage strPlayImg= " + strPlayImg, "createMarkerImage.log");
		Bitmap bitmap = source;
		if (bitmap == null || resBaseBp == null) {
			return;
		}

		File file = new File(savePath);
		if (file.exists()) {
			return;
		}

		if (!bitmap.isMutable()) {
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}

		Canvas holder = new Canvas(bitmap);
		holder.drawBitmap(resBaseBp, 20, 13, null);

		if (drawLine) {
			Bitmap bp = getImageForAssets(strPlayImg);
			if (bp != null) {
				holder.drawBitmap(bp, 40, 35, null);
			}
		}

		if (spotNum > 0) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
			paint.setColor(MyApp.getInstance().getResources().getColor(R.color.marker_circle));
			paint.setAntiAlias(true);
			holder.drawCircle(100, 27, 23, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(20);
			String strNum = getSpotNum(spotNum);
			if (strNum.length() > 2)
				holder.drawText(strNum, 87, 33, paint);
			else if (strNum.length() == 2)
				holder.drawText(strNum, 89, 33, paint);
			else
				holder.drawText(strNum, 92, 33, paint);
		}

		holder.save();
		holder.restore();

		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		if (bitmap != null) {
			bitmap.recycle();
		}

	}

	// 缩放图片
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		// Independent factors stretch to exactly the requested size: 400x300 to 200x200 gives 0.5
		// and about 0.667.
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}

	/**
	 * One filled rounded rectangle on a transparent bitmap; setAlpha after setColor replaces the
	 * color's own alpha byte.
	 */
	public static Bitmap getImage(int width, int height, int radius, int color, int alpha) {
		Bitmap output;
		int roundPx = radius;
		int canvasWidth = (int) (width);
		int canvasHeight = height;
		output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect dst = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(dst);
		// 画圆角矩形
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		paint.setAlpha(alpha);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		return output;
	}

	/**
	 * 圆角处理
	 * 
	 * @param bitmap
	 * @param roundPx
	 * @return
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int roundPx) {
		// The opaque gray rounded rect is only a mask: SRC_IN keeps bitmap pixels inside it, so
		// the gray never shows.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

}
