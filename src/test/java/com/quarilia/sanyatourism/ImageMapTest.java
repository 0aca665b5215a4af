/*
 * Goes from the GPS map guide's settings pop-up to the image map, taps the middle of the picture,
 * and checks that the tapped place is named and that play starts its audio clip exactly once. The
 * tap helper works in the picture's own pixels and maps them to view coordinates through the
 * ImageView's image matrix, so it holds at whatever scale and offset the view applies.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
		// Worked example: if the matrix maps the drawable to left 40, top 0, width 800 and height
		// 600, then pixel (200, 150) becomes (40 + 200·800/400, 0 + 150·600/300) = (440, 300).
		float sx = r.left + x * r.width() / 400, sy = r.top + y * r.height() / 300;
		long t = SystemClock.uptimeMillis();
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, sx, sy, 0));
		AppWalk.idle(1);
	}

	@Test
	public void imageMapChosenInTheMapSettingsOpensThePictureWhoseSpotPopsUpAndPlays() throws Exception {
		// the GPS map by default; its settings' 手绘地图 opens the image map of FenceTool's base_map.csv
		PlaybackTest.device("image");
		Activity map = MapGuideTest.toMap();
		assertTrue(map instanceof NewGuidMapActivity_SdkMapNew);
		map.findViewById(R.id.btn_all_setting).performClick();
		// The settings open a PopupWindow and not a dialog, so the option is found through the
		// application shadow's latest pop-up.
		TextView imageMap = (TextView) shadowOf(MyApp.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.rb_imagemap);
		assertTrue(imageMap.isShown() && imageMap.getText().toString().equals(OtherAppUtil.getLangStr("txt_map_mode_imagemap")));
		imageMap.performClick();
		Activity image = AppWalk.next(map, 5);
		assertTrue(image instanceof BcImageActivity);
		// Before any tap the name view is empty, so the later value can only come from the tap.
		assertEquals("", ((TextView) image.findViewById(R.id.txt_name)).getText().toString());
		tap((ImageView) image.findViewById(R.id.img1), 200, 150);
		assertEquals("三亚", ((TextView) image.findViewById(R.id.txt_name)).getText().toString());
		image.findViewById(R.id.btn_play).performClick();
		AppWalk.idle(2);
		// Exactly one play is expected, so a second start of the same clip would fail the test as
		// well.
		assertEquals(1, PlaybackTest.times("c_2001brief"));
	}
}
