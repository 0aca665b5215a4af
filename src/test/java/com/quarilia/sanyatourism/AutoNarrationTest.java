/*
 * Checks auto narration on the map. The test starts the map's FloatWindowService by hand, turns
 * auto play on from the settings popup, feeds positions through the AMap client, and counts the
 * narrations PlaybackTest records. A position outside every range must queue nothing. Entering a
 * range must queue that spot's brief once, and a further nearby position must not queue it again.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.quarilia.sanyatourism.floatwindow.FloatWindowService;
import com.quarilia.sanyatourism.service.EvilTransform;
import com.quarilia.sanyatourism.service.GeoCoordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoNarrationTest {

	// a fix from the AMap location device, which reports China's GCJ-02 coordinates
	static void feed(double lat, double lng) {
		// Converts the plain latitude and longitude with EvilTransform before feeding, so callers
		// pass untransformed values.
		GeoCoordinate g = EvilTransform.transform(lat, lng);
		Location l = new Location("gps");
		l.setLatitude(g.getLatitude());
		l.setLongitude(g.getLongitude());
		l.setAccuracy(5);
		AMapLocationClient.feedLocation(new AMapLocation(l));
	}

	@Test
	public void aSpotsRangeQueuesItsNarrationOnceAndNoRangeQueuesNothing() throws Exception {
		// the map's FloatWindowService narrates the spot whose range the position enters, once
		PlaybackTest.device("auto");
		Activity map = MapGuideTest.toMap();
		Intent service = shadowOf(MyApp.getInstance()).getNextStartedService();
		// Started services come out in start order; others started by the map are skipped until
		// the FloatWindowService intent turns up.
		while (!service.getComponent().getClassName().equals(FloatWindowService.class.getName())) {
			service = shadowOf(MyApp.getInstance()).getNextStartedService();
		}
		// Under Robolectric a started service is only recorded, so the test creates it and
		// delivers the start command itself with the recorded intent.
		Robolectric.buildService(FloatWindowService.class, service).create().startCommand(0, 1);
		map.findViewById(R.id.btn_all_setting).performClick();
		// The switch sits in the popup opened by the settings button, so it must be clicked after
		// that popup exists.
		shadowOf(MyApp.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_slideSwitch_auto_play).performClick();
		// This first fix lies in no spot's range, so after idling nothing has played.
		feed(18.2528, 109.5119);
		AppWalk.idle(10);
		assertEquals(0, PlaybackTest.played.size());
		feed(18.2931, 109.3522);
		// Polls at most 20 times and stops as soon as the brief has been recorded once.
		for (int i = 0; i < 20 && PlaybackTest.times("40201brief") == 0; i++) AppWalk.idle(1);
		assertEquals(1, PlaybackTest.times("40201brief"));
		// A fix 0.0001 degrees away stays in the same range, so the brief must not be queued again
		// and the other spot's brief not at all.
		feed(18.2932, 109.3523);
		AppWalk.idle(10);
		assertEquals(1, PlaybackTest.times("40201brief"));
		assertEquals(0, PlaybackTest.times("40202brief"));
	}
}
