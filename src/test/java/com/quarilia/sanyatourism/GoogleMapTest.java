/*
 * Drives the Google-map variant of the map guide. Before reaching the map, the test appends map=1
 * to the external config.txt and registers a Play services package with the package manager, then
 * asserts that a SupportMapFragment sits in the map slot. Each tap is a down/up pair sent to the
 * fragment's view. The named-place helper asks the map's projection where that place lies on
 * screen. The test checks that a tap off every marker opens nothing, that a scene's marker fills
 * the pop-up, that entering the scene exposes its spots, and that a spot's more button opens its
 * detail page.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapTest {

	// a finger's tap on the map fragment's view
	static void tap(Activity map, Point p) throws Exception {
		View view = ((FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.gmap).getView();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		// The up event shares the down's coordinates and comes 50 ms later, so the pair reads as a
		// tap and not as a drag or a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		AppWalk.idle(1);
	}

	// a tap where the Google map shows the place of that name
	static void tap(Activity map, String name) throws Exception {
		// A one-element array lets the anonymous callback hand the map back to this method.
		final GoogleMap[] google = new GoogleMap[1];
		((SupportMapFragment) ((FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.gmap)).getMapAsync(new OnMapReadyCallback() {
			public void onMapReady(GoogleMap googleMap) {
				google[0] = googleMap;
			}
		});
		// The short idle lets getMapAsync deliver its callback; without it google[0] would still
		// be null when the projection is read.
		AppWalk.idle(0.1);
		for (ITourData d : TourDataTool.getAllITourData(MyApp.getInstance().getMainTourData("test"))) {
			if (d.getTourName().equals(name)) {
				// on the pin's head, 30dp above the point it stands on, which a marker further south may cover
				Point p = google[0].getProjection().toScreenLocation(new LatLng(d.getGeoCoordinate().getLatitude(), d.getGeoCoordinate().getLongitude()));
				// Worked example: at density 2 the offset is 60 px, so a place projected to (300,
				// 800) is tapped at (300, 740).
				tap(map, new Point(p.x, p.y - (int) (30 * map.getResources().getDisplayMetrics().density)));
				return;
			}
		}
		// A name that matches no tour data fails the test with that name as the message.
		throw new AssertionError(name);
	}

	@Test
	public void googleMapTapsReachTheSceneAndSpotMarkers() throws Exception {
		// on the Google map (map=1 with Play services): a tap off the markers opens nothing, a scene's marker its pop-up, a spot's its detail page
		AppWalk.startServer();
		// The writer opens in append mode, so lines that startServer may already have put in
		// config.txt stay in place.
		FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), "config.txt"), true);
		w.write("map=1\n");
		w.close();
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(MyApp.getInstance().getPackageManager()).installPackage(gms);
		Activity map = AppWalk.toMap(AppWalk.toMainScreen());
		assertTrue(((FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.gmap) instanceof SupportMapFragment);
		TextView name = (TextView) map.findViewById(R.id.txt_name);
		// Starts already recorded are cleared, so the null check after the first tap sees only
		// activities that this tap started.
		shadowOf(map).clearNextStartedActivities();
		View popup = map.findViewById(R.id.ll_main_bg);
		// Point (5, 5) near the top-left corner is assumed to hold no marker.
		tap(map, new Point(5, 5));
		assertEquals(View.GONE, popup.getVisibility());
		assertEquals("", name.getText().toString());
		assertNull(shadowOf(map).getNextStartedActivity());
		tap(map, "天涯海角");
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("天涯海角", name.getText().toString());
		map.findViewById(R.id.btn_main).performClick();
		// The idle gives the scene time to load and draw its spot markers before one of them is
		// tapped.
		AppWalk.idle(4);
		tap(map, "天涯石");
		assertEquals("天涯石", name.getText().toString());
		map.findViewById(R.id.btn_more).performClick();
		Activity detail = AppWalk.next(map, 5);
		assertTrue(detail instanceof MapViewDetailActivity);
		assertTrue(MapGuideTest.shown(detail), MapGuideTest.shown(detail).contains("天涯石"));
	}
}
