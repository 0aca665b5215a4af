/*
 * Renders map-marker and badge images by copying a base bitmap, painting a circle, count or label
 * onto the copy with Canvas and Paint, and writing it as a PNG through savaBitmap. Marker methods
 * build a file name from a prefix and the label from getMarkerGroupImagePath, and return early
 * when that file already exists, so files on disk serve as a cache. The scaling helpers decode
 * images from disk and share the ImageDownLoader memory cache, keyed by path. dp2Px and
 * makeScaledBitmap both derive their factors from the display density.
 */
package com.quarilia.sanyatourism.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.ImageUtil;
import com.quarilia.sanyatourism.happytour.utils.ToJudgeLanguage;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 自定义图片化处理类.
 */
public class ImageTools {
	
	/**
	 * Base density; 480 / 160 = 3.0, so makeScaledBitmap leaves a bitmap at its size when the
	 * display density is 3.0.
	 */
	private static double aRatio=160.0;
	
	final static String[] numArray = new String[]{"2","3","4","5","6","7","8","9","9+"};
	
	/**
	 * Draws str in white on a mutable copy of markBitmap, then pastes that copy near the top-right
	 * corner of a copy of baseBitmap and saves the result to path; str must be non-null because
	 * its length is read.
	 */
	public static void createTraceImage(Bitmap baseBitmap, Bitmap markBitmap, String path, String str){
			if(null == markBitmap || null == baseBitmap)
				return;
			//制作标识圈图片
			int markWidth = markBitmap.getWidth();
			int baseWidth = baseBitmap.getWidth();
			Bitmap markDrawBitmap = null;
			// On OutOfMemoryError the copy is retried once after System.gc(); a second error
			// propagates out of the catch block.
			try{
				markDrawBitmap = markBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}catch(java.lang.OutOfMemoryError e){
				System.gc();
				markDrawBitmap = markBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
			if(null != markDrawBitmap){
				Canvas markCanvas = new Canvas(markDrawBitmap);
				Paint markPaint = new Paint();
				markPaint.setAntiAlias(true);
				markPaint.setTextAlign(Align.CENTER);
				Typeface tf = ToJudgeLanguage.gettypeface(MyApp.getInstance(), 0);
				markPaint.setColor(Color.WHITE);
				markPaint.setTypeface(tf);
				markPaint.setTextSize(12.0f);
				
				// Labels longer than one character use 10 instead of 12 so they fit within the
				// mark.
				if(str.length() > 1){
					markPaint.setTextSize(10.0f);
				}
				markCanvas.drawText(str, markWidth/2, 14.0f, markPaint);
			}
			
			//合成最终标识图片
			Bitmap traceBitmap = null;
			try{
				traceBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}catch(java.lang.OutOfMemoryError e){
				System.gc();
				traceBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
			if(null != traceBitmap){
				Canvas traceCanvas = new Canvas(traceBitmap);
				Paint tP = new Paint();
				tP.setAntiAlias(true);
				// With a base 60 px wide and a mark 20 px wide, x = 60 - 20 - 3 = 37, so the
				// mark's right edge sits 3 px inside the base's right edge.
				traceCanvas.drawBitmap(markDrawBitmap, baseWidth - markWidth - 3, 3.0f, tP);
				savaBitmap(path, traceBitmap);
				//回收自定义图标
				traceBitmap.recycle();
				markDrawBitmap.recycle(); 
			}

	}
	
	public static void tourLineImageProcess(Bitmap baseBitmap, String path, int max){
		// Uses white text of size 22 with its baseline at y = 34.
		tourLineImageProcess(baseBitmap, path, max, Color.WHITE, 22.0f, 34.0f);
	}
	
	/**
	 * Writes JD_1 through JD_max into the directory path; numbers whose file already exists are
	 * skipped, so only missing images get rendered.
	 */
	public static void tourLineImageProcess(Bitmap baseBitmap, String path, int max, final int color, float textSize,float y){
		if(null == baseBitmap || max < 1)
			return;
		
		for(int i = 1; i <= max; i++){
			String fPath = path + File.separator + "JD_" + i;
			File file = new File(fPath);
			if(file.exists()){
				continue;
			}
			String ns = "" + i;
			
			int baseWidth = baseBitmap.getWidth();
			Bitmap drawBitmap = null;
			try{
				drawBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}catch(java.lang.OutOfMemoryError e){
				System.gc();
				drawBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
			if(null != drawBitmap){
				Canvas canvas = new Canvas(drawBitmap);
				Paint mPaint = new Paint();
				mPaint.setAntiAlias(true);
				mPaint.setTextAlign(Align.CENTER);
				Typeface tf = ToJudgeLanguage.gettypeface(MyApp.getInstance(), 1);
				mPaint.setColor(color);
				mPaint.setTypeface(tf);
				mPaint.setTextSize(textSize);
				// Center alignment plus x = baseWidth/2 centers the number horizontally whatever
				// its digit count.
				canvas.drawText(ns, baseWidth/2, y, mPaint);
				ImageTools.savaBitmap(fPath, drawBitmap);
				//释放内存
				drawBitmap.recycle();
			}
		}
	}
	
	/**
	 * Counts above 99 become "99+" (150 gives "99+"); any other value, including zero or a
	 * negative one, becomes its decimal text.
	 */
	public static String getMarkerGroupImagePath(int num){
		String id = null;
		if(num > 99){
			id = "99+";
			return id;
		}else{
			id = "" + num;
		}
		
		return id;
	}
	
	public static String markerExploreGroupImageProcess(int num){
		String id = getMarkerGroupImagePath(num);
		
		// For example, num = 7 gives EG_7 in the "/number" POI directory. Because an existing file
		// is returned as is, changing the drawing has no visible effect until old files are
		// removed.
		String path = DefinitionAdv.getPoiImagePath("/number") + File.separator + "EG_" + id;
		File file = new File(path);
		if(file.exists()){
			return path;
		}
		
		Bitmap baseBitmap = ImageUtil.getImageForAssets("img/exploreMarker");
		// If the asset fails to load, the path is returned even though no file was written there.
		if(baseBitmap == null)
			return path;
		
		Bitmap drawBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if(null != drawBitmap){
			Canvas canvas = new Canvas(drawBitmap);
			Paint mPaint = new Paint (Paint.FAKE_BOLD_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
			mPaint.setColor(MyApp.getInstance()
					.getResources().getColor(R.color.marker_circle));
			mPaint.setAntiAlias(true);
			// The Paint keeps its default left alignment, so the text x moves left as the label
			// grows: 55 for one character, 53 for two, 49 for "99+".
			canvas.drawCircle(59.0f, 17.0f, 15.0f, mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(14.0f);
			if(id.length() > 2){
				canvas.drawText(id, 49.0f, 20.0f, mPaint);
			}else if(id.length() == 2){
				canvas.drawText(id, 53.0f, 20.0f, mPaint);
			}else{
				canvas.drawText(id, 55.0f, 20.0f, mPaint);
			}
			canvas.save();
			canvas.restore();
			ImageTools.savaBitmap(path, drawBitmap);
		}
		// Only the copy is recycled; the base asset bitmap is left alone.
		if(drawBitmap != null && drawBitmap != baseBitmap && !drawBitmap.isRecycled()){
			drawBitmap.recycle();
		}
		return path;
	}
	
	public static String markerGroupImageProcess(int num, int category){
		String id = getMarkerGroupImagePath(num);
		
		// The file name holds only the label, not the category, so whichever base image is
		// rendered first for a given count is the one reused.
		String path = DefinitionAdv.getPoiImagePath("/number") + File.separator + "GP_" + id;
		File file = new File(path);
		if(file.exists()){
			return path;
		}
		
		Bitmap baseBitmap;
		if(category == 103){
			baseBitmap = ImageUtil.getImageForAssets("img/exploreMarker");
		}else{
			baseBitmap = ImageUtil.getImageForAssets("img/markerGroup");
		}
		if(baseBitmap == null)
			return path;
		
		Bitmap drawBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if(null != drawBitmap){
			Canvas canvas = new Canvas(drawBitmap);
			Paint mPaint = new Paint (Paint.FAKE_BOLD_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
			mPaint.setColor(MyApp.getInstance()
					.getResources().getColor(R.color.marker_circle));
			mPaint.setAntiAlias(true);
			// Uses a larger circle (radius 16) and a lower baseline (21.5) than the explore and
			// alike markers.
			canvas.drawCircle(59.0f, 17.0f, 16.0f, mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(14.0f);
			if(id.length() > 2){
				canvas.drawText(id, 47.5f, 21.5f, mPaint);
			}else if(id.length() == 2){
				canvas.drawText(id, 51.0f, 21.5f, mPaint);
			}else{
				canvas.drawText(id, 55.0f, 21.5f, mPaint);
			}
			canvas.save();
			canvas.restore();
			ImageTools.savaBitmap(path, drawBitmap);
		}
		if(drawBitmap != null && drawBitmap != baseBitmap && !drawBitmap.isRecycled()){
			drawBitmap.recycle();
		}
		return path;
	}
	
	public static String alikeMarkerGroupImageProcess(int num){
		String id = getMarkerGroupImagePath(num);
		String path = DefinitionAdv.getPoiImagePath("/number") + File.separator + "AK_" + id;
		File file = new File(path);
		if(file.exists()){
			return path;
		}
		
		Bitmap baseBitmap = MyApp.getAssetImage("img/alike");
		if(baseBitmap == null){
			return path;
		}
		
		Bitmap drawBitmap = null;
		// A bitmap that is already mutable is drawn on directly; an immutable one is copied first.
		if(baseBitmap.isMutable() == false)
			drawBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
		else
			drawBitmap = baseBitmap;
		
		if(null != drawBitmap){
			Canvas canvas = new Canvas(drawBitmap);
			Paint mPaint = new Paint (Paint.FAKE_BOLD_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
			mPaint.setColor(MyApp.getInstance()
					.getResources().getColor(R.color.marker_circle));
			mPaint.setAntiAlias(true);
			canvas.drawCircle(59.0f, 17.0f, 15.0f, mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(14.0f);
			if(id.length() > 2){
				canvas.drawText(id, 49.0f, 20.0f, mPaint);
			}else if(id.length() == 2){
				canvas.drawText(id, 53.0f, 20.0f, mPaint);
			}else{
				canvas.drawText(id, 55.0f, 20.0f, mPaint);
			}
			canvas.save();
			canvas.restore();
			ImageTools.savaBitmap(path, drawBitmap);
		}
		
		// Both bitmaps are recycled here; when they are the same object, the isRecycled check
		// skips the second recycle.
		if(baseBitmap != null && !baseBitmap.isRecycled())
			baseBitmap.recycle();
		if(drawBitmap != null && !drawBitmap.isRecycled()){
			drawBitmap.recycle();
		}
		return path;
	}
	
	/**
	 * 按所给大小从中心裁剪input
	 * @param input  原图片
	 * @param x  裁剪后图片的宽度
	 * @param y    裁剪后图片的高度
	 * @return 返回裁剪后的图片Bitmap对象
	 */
	public static Bitmap ImageCropss(final Bitmap input, final int x, final int y){
		
		// Each offset is half the surplus along that axis, e.g. cropping 200x100 to 100x100 gives
		// left 50 and top 0.
		int xTopLeft = input.getWidth();
		int yTopLeft = input.getHeight();
		if(xTopLeft != x)
			xTopLeft = (xTopLeft - x) / 2;
		else
			xTopLeft = 0;
		if(yTopLeft != y)
			yTopLeft = (yTopLeft - y) / 2;
		else
			yTopLeft = 0;
		
		return Bitmap.createBitmap(input, xTopLeft, yTopLeft, x, y, null, false);

	}
	
	/**
	 * Replaces any existing file with a PNG (the quality value 100 does not change lossless PNG
	 * output). Exceptions are printed and swallowed, so callers get no sign that writing failed.
	 */
	public static void savaBitmap(String path, Bitmap bitmap){
		if(bitmap == null){
			return;
		}
		File file = new File(path);
		if(file.exists()){
			try {
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static double measureScaleRatio(Context context){
		// Returns the display density, e.g. 2.0 on an xhdpi screen.
		return context.getResources().getDisplayMetrics().density;
	}
	
	public static Bitmap makeScaledBitmap(Context context, Bitmap bitmap){
		if(null == context || null == bitmap)
			return null;
		// 以480/aRatio倍密度为基准，按当前屏幕密度缩放
		double ratio = measureScaleRatio(context) / (480 / aRatio);
		double height = (double) bitmap.getHeight();
		height = ratio * height;
		double width = (double) bitmap
				.getWidth();
		width = ratio * width;
		Bitmap newImg = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, true);
		return newImg;
	}
	
	public static Bitmap makeScaledBitmap(String path, int width, int height){
		if(path == null)
			return null;
		// A cache hit is returned without being scaled to width and height, and this cache is
		// shared with makeScaledBitmap(String), so the first size stored for a path is what later
		// calls get back.
		Bitmap bitmap = ImageDownLoader.getInstance().getBitmapFromMemCache(path);
		if(bitmap == null){
			try {
				bitmap = BitmapFactory.decodeFile(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(bitmap == null){
				return null;
			}
			Bitmap newImg = Bitmap.createScaledBitmap(bitmap, width, height, true);
			// createScaledBitmap may return its input unchanged, so the decoded bitmap is recycled
			// only when a new one was made.
			if(bitmap != newImg && !bitmap.isRecycled()){
				bitmap.recycle();
			}
			ImageDownLoader.getInstance().addBitmapToMemoryCache(path, newImg);
			return newImg;
		}
		
		return bitmap;
	}
	
	public static Bitmap makeScaledBitmap(String path){
		if(path == null)
			return null;
		Bitmap bitmap = ImageDownLoader.getInstance().getBitmapFromMemCache(path);
		if(bitmap == null){
			try {
				bitmap = BitmapFactory.decodeFile(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(bitmap == null){
				return null;
			}
			// Scales relative to density 3.0 through makeScaledBitmap(Context, Bitmap) rather than
			// to fixed dimensions.
			Bitmap newImg = makeScaledBitmap(MyApp.getInstance()
					.getApplicationContext(), bitmap);
			if(bitmap != newImg && !bitmap.isRecycled()){
				bitmap.recycle();
			}
			ImageDownLoader.getInstance().addBitmapToMemoryCache(path, newImg);
			return newImg;
		}
		return bitmap;
	}
	
	
	public static int dp2Px(float dpValue){  
	        final float scale = (float) measureScaleRatio(MyApp.getInstance()
	        		.getApplicationContext());  
	        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives
	        // 4.5 + 0.5 = 5.
	        return (int) (dpValue * scale + 0.5f);  
	}  
}
