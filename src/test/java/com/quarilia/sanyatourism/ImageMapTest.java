package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarilia.sanyatourism.bcui.BcImageActivity;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageMapTest {

	// a tap at pixel (x, y) of the 400x300 picture
	static void tap(ImageView picture, int x, int y) throws Exception {
		RectF r = new RectF(0, 0, picture.getDrawable().getIntrinsicWidth(), picture.getDrawable().getIntrinsicHeight());
		picture.getImageMatrix().mapRect(r);
		float sx = r.left + x * r.width() / 400, sy = r.top + y * r.height() / 300;
		long t = SystemClock.uptimeMillis();
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, sx, sy, 0));
		AppWalk.idle(1);
	}

	@Test
	public void imageMapModeOpensThePictureWhoseSpotPopsUpAndPlays() throws Exception {
		// J8: map mode 1 (the settings' rb_imagemap) turns "start guide" into the image map of FenceTool's base_map.csv
		PlaybackTest.device("image");
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		OtherAppUtil.setMapMode(1);
		main.findViewById(R.id.view_go_to_tour).performClick();
		Activity image = AppWalk.next(main, 5);
		assertTrue(image instanceof BcImageActivity);
		assertEquals("", ((TextView) image.findViewById(R.id.txt_name)).getText().toString());
		tap((ImageView) image.findViewById(R.id.img1), 200, 150);
		assertEquals("三亚", ((TextView) image.findViewById(R.id.txt_name)).getText().toString());
		image.findViewById(R.id.btn_play).performClick();
		AppWalk.idle(2);
		assertEquals(1, PlaybackTest.times("c_2001brief"));
	}
}
