/*
 * Exercises the route feature against the test server that AppWalk starts. The first test finds
 * the RouteFragment among the main activity's fragments and switches the ViewPager to page 2. It
 * then opens the route from its view_press row, checks the spot labels and the marker positions on
 * the AMap view, and taps a spot. The second test builds RouteLineListActivity directly, with
 * position 0 for local routes and 1 for foreign ones; the foreign list must be empty and show a
 * no-data toast.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.quarilia.sanyatourism.total.RouteLine.RouteLineListActivity;
import com.quarilia.sanyatourism.total.fragment.RouteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {

	// the route tab lists Sanya's route; tapping it shows its 5 spots in order on the map and in the list
	@Test
	public void routeTabShowsTheRouteAndItsSpots() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		AppWalk.idle(2);
		View tab = null;
		// The fragment's view is taken before the page switch; if several RouteFragments are
		// attached the last one found is used, and tab stays null if there is none.
		for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
			if (f instanceof RouteFragment) tab = f.getView();
		}
		((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
		AppWalk.show(main);
		assertTrue(AppWalk.texts(tab).contains("三亚海湾一日游"));
		Activity view = DetailTest.open(main, tab.findViewById(R.id.view_press));
		AppWalk.idle(2);
		ListView list = (ListView) view.findViewById(R.id.rlv_lv_spot);
		// Each label carries the spot's place out of the total, e.g. the second reads 天涯石 (2/5);
		// the count check after the loop rules out a sixth entry.
		String[] names = {"游览区大门 (1/5)", "天涯石 (2/5)", "南天一柱 (3/5)", "亚龙湾中心广场 (4/5)", "亚龙湾海滩 (5/5)"};
		for (int i = 0; i < 5; i++) assertEquals(names[i], list.getAdapter().getItem(i));
		assertEquals(5, list.getAdapter().getCount());
		List<Marker> markers = ((MapView) view.findViewById(R.id.rlv_map)).getMap().getMarkers();
		assertEquals(5, markers.size());
		// Only the first and last markers are checked, to 1e-6: the first at latitude 18.2960 and
		// the last at longitude 109.6395, so the markers must follow the list order.
		assertEquals(18.2960, markers.get(0).getPosition().latitude, 1e-6);
		assertEquals(109.6395, markers.get(4).getPosition().longitude, 1e-6);
		// Position 1 with id 1 is the second row, 天涯石, whose detail window must show that name as
		// its first text.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("天涯石", AppWalk.texts(AppWalk.next(view, 5).getWindow().getDecorView()).get(0));
	}

	// the local and foreign route lists (header hidden in the single edition) load from the server; Sanya's route is local
	@Test
	public void routeListsComeFromTheServer() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		// The position extra chooses the list: 0 gives the local routes here, 1 the foreign ones
		// further down.
		Activity local = Robolectric.buildActivity(RouteLineListActivity.class, new Intent(main, RouteLineListActivity.class).putExtra("position", 0)).setup().get();
		AppWalk.idle(2);
		AppWalk.show(local);
		assertTrue(AppWalk.texts(local.getWindow().getDecorView()).toString(), AppWalk.texts(local.getWindow().getDecorView()).contains("三亚海湾一日游"));
		Activity view = DetailTest.open(local, local.findViewById(R.id.view_press));
		AppWalk.idle(2);
		ListView spots = (ListView) view.findViewById(R.id.rlv_lv_spot);
		assertEquals(5, spots.getAdapter().getCount());
		// Unlike the route tab's list, this spot adapter yields bare names without the (n/5)
		// suffix.
		assertEquals("游览区大门", spots.getAdapter().getItem(0));
		assertEquals("亚龙湾海滩", spots.getAdapter().getItem(4));
		Activity foreign = Robolectric.buildActivity(RouteLineListActivity.class, new Intent(main, RouteLineListActivity.class).putExtra("position", 1)).setup().get();
		AppWalk.idle(2);
		// The server holds no foreign route, so the screen toasts 暂无数据 and its rv shows no text at
		// all.
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertTrue(AppWalk.texts(foreign.findViewById(R.id.rv)).isEmpty());
	}
}
