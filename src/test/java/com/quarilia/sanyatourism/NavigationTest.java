package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.quarilia.sanyatourism.util.GuideManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	static Activity mapAt(String name) throws Exception {
		AppWalk.startServer();
		// a map left open by an earlier test in this JVM is gone in a new app start
		GuideManager.getInstance().setIsEnterGuideUI(false);
		Activity main = AppWalk.toMainScreen();
		Activity map = AppWalk.toMap(main);
		MapGuideTest.click(map, name);
		return map;
	}

	// with a navigation app installed, the pop-up's guide button opens it at the scene and the map's navigation button stays
	@Test
	public void guideOpensTheInstalledNavigationApp() throws Exception {
		// Registers an activity that answers VIEW intents with a geo: scheme, so the app finds a
		// navigation app installed.
		ComponentName app = new ComponentName("com.autonavi.minimap", "com.autonavi.map.Navi");
		IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
		geo.addCategory(Intent.CATEGORY_DEFAULT);
		geo.addDataScheme("geo");
		shadowOf(MyApp.getInstance().getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(MyApp.getInstance().getPackageManager()).addIntentFilterForActivity(app, geo);
		Activity map = mapAt("亚龙湾");
		map.findViewById(R.id.btn_guide).performClick();
		// The guide button wraps the geo intent in a chooser rather than starting it directly.
		Intent chooser = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent navi = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, navi.getAction());
		// The URI repeats the scene's latitude and longitude, as in
		// geo:18.233,109.64?q=18.233,109.64(…), with the name inside the q label.
		assertTrue(navi.getDataString(), navi.getDataString().startsWith("geo:18.233,109.64?q=18.233,109.64(") && navi.getData().getQuery().contains("亚龙湾"));
		assertEquals(View.VISIBLE, map.findViewById(R.id.btn_thirdparty_navi).getVisibility());
		map.findViewById(R.id.btn_thirdparty_navi).performClick();
		// The map's navigation button must send the same geo URI as the pop-up's guide button.
		assertEquals(navi.getDataString(), ((Intent) shadowOf(map).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
	}

	// with none installed, the guide button opens nothing and the navigation button hides
	@Test
	public void noNavigationAppHidesTheButton() throws Exception {
		Activity map = mapAt("亚龙湾");
		// Drops the screens started on the way to the map, so the null check sees only the guide
		// click.
		shadowOf(map).clearNextStartedActivities();
		map.findViewById(R.id.btn_guide).performClick();
		assertNull(shadowOf(map).getNextStartedActivity());
		assertEquals(View.GONE, map.findViewById(R.id.btn_thirdparty_navi).getVisibility());
	}
}
