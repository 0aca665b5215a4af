/*
 * Builds the landscape main screen by hand once AppWalk has reached the normal main screen, then
 * follows both of its buttons. The city-detail intent is read from the shadow rather than started,
 * and is used to build MapViewDetailActivityLandscape, whose back control must finish it. The
 * guide button is handed to AppWalk.toMap to reach the map, whose markers must include a scene.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quarilia.sanyatourism.total.MainActivityLandscape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LandscapeTest {

	// issue 20: the tablet main screen (started as ApplyConfigClass does with screen_mode 1) shows its two buttons,
	// no language button with one language; 城市详情 opens Sanya's landscape detail page, 开始导游 the map guide
	@Test
	public void landscapeMainScreenOpensTheCityDetailAndTheMapGuide() throws Exception {
		AppWalk.startServer();
		// Called only for its side effects; the normal main screen it returns is not used.
		AppWalk.toMainScreen();
		Activity main = Robolectric.buildActivity(MainActivityLandscape.class).setup().get();
		AppWalk.idle(1);
		AppWalk.show(main);
		assertEquals(View.GONE, main.findViewById(R.id.btn_switch_language).getVisibility());
		TextView detail = (TextView) main.findViewById(R.id.btn_goto_detail_landscape);
		assertEquals("城市详情 >", detail.getText().toString());
		// isShown and a positive height together show that the button is visible and laid out, not
		// only present in the layout.
		assertTrue(detail.isShown() && detail.getHeight() > 0);
		detail.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The city is passed as the "name" extra; the detail page built from this same intent must
		// show it as its title.
		assertEquals("三亚", intent.getStringExtra("name"));
		Activity city = Robolectric.buildActivity(MapViewDetailActivityLandscape.class, intent).setup().get();
		AppWalk.show(city);
		assertEquals("三亚", ((TextView) city.findViewById(R.id.tv_title)).getText().toString());
		View close = city.findViewById(R.id.ll_back);
		assertTrue(close.isShown() && close.getHeight() > 0);
		close.performClick();
		assertTrue(city.isFinishing());
		TextView guide = (TextView) main.findViewById(R.id.btn_goto_guide_landscape);
		assertEquals("开始导游 >", guide.getText().toString());
		assertTrue(guide.isShown() && guide.getHeight() > 0);
		Activity map = AppWalk.toMap(main, guide);
		assertTrue(MapGuideTest.markers(map).toString(), MapGuideTest.markers(map).contains("亚龙湾"));
	}
}
