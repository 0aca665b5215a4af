/*
 * Drives the AMap-based map guide in trial mode and holds helpers that ImageMapTest, GoogleMapTest
 * and LandscapeTest reuse. The helpers reach the map, read the visible markers through the
 * ITourData objects attached to them, click a marker by place name, and gather an activity's
 * window texts. The test first removes the network to check the trial warning dialog, then
 * restores the saved network info. It then walks from the city's scenes to one scene's spots, a
 * spot's pop-up and its detail page.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapGuideTest {

	// from the launcher (or the main screen) to the map guide as the main screen's "start guide" opens it in trial
	static Activity toMap() throws Exception {
		AppWalk.startServer();
		return AppWalk.toMap(AppWalk.toMainScreen());
	}

	static AMap amap(Activity map) {
		return ((SupportMapFragment) ((FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.amap_fragment)).getMap();
	}

	static List<String> markers(Activity map) {
		List<String> names = new ArrayList<String>();
		for (Marker m : amap(map).getMarkers()) {
			// Markers that are hidden or carry no ITourData are skipped, so only place markers
			// appear in the list.
			if (m.isVisible() && m.getObject() instanceof ITourData) names.add(((ITourData) m.getObject()).getTourName());
		}
		return names;
	}

	static void click(Activity map, String name) throws Exception {
		// The loop runs over a copy, so markers that the click handler adds or removes do not
		// disturb the iteration.
		for (Marker m : new ArrayList<Marker>(amap(map).getMarkers())) {
			if (m.isVisible() && m.getObject() instanceof ITourData && ((ITourData) m.getObject()).getTourName().equals(name)) {
				amap(map).clickMarker(m);
				AppWalk.idle(1);
				return;
			}
		}
		// On failure the message lists the marker names that were visible, to show what the map
		// held instead.
		throw new AssertionError(name + " not among " + markers(map));
	}

	static String shown(Activity a) {
		return AppWalk.texts(a.getWindow().getDecorView()).toString();
	}

	@Test
	public void trialGuideNeedsANetworkThenShowsTheCitysScenesAndAMarkersDetail() throws Exception {
		// no map without a network in trial; the city's scenes as markers, a scene's spots, a spot's pop-up and detail page
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
		// The current network info is saved before it is cleared, so the same value can be
		// restored for the rest of the walk.
		NetworkInfo info = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		net.setActiveNetworkInfo(null);
		main.findViewById(R.id.view_go_to_tour).performClick();
		AppWalk.idle(1);
		assertTrue(AppWalk.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(OtherAppUtil.getLangStr("no_network_trial_mode")));
		// No activity may start while the warning is shown.
		assertNull(shadowOf(main).getNextStartedActivity());
		net.setActiveNetworkInfo(info);
		Activity map = AppWalk.toMap(main);
		assertTrue(markers(map).toString(), markers(map).contains("亚龙湾") && markers(map).contains("天涯海角"));
		click(map, "天涯海角");
		assertEquals("天涯海角", ((TextView) map.findViewById(R.id.txt_name)).getText().toString());
		map.findViewById(R.id.btn_main).performClick();
		AppWalk.idle(4);
		// Once the scene is entered, its spots must appear and the city's other scenes must be
		// gone from the visible markers.
		assertTrue(markers(map).toString(), markers(map).contains("天涯石") && !markers(map).contains("亚龙湾"));
		click(map, "天涯石");
		map.findViewById(R.id.btn_more).performClick();
		Activity detail = AppWalk.next(map, 5);
		assertTrue(detail instanceof MapViewDetailActivity);
		assertTrue(shown(detail), shown(detail).contains("天涯石"));
	}
}
