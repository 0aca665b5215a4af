/*
 * Tests the destination tab on the main screen. The tab lists Sanya's scenes and opens a scene's
 * detail page from its card. Its GetDestinationAsyncTask hands each server answer to a callback: a
 * list of cities, an empty list when there are none, or null when the server cannot be reached.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.total.DetailActivity;
import com.quarilia.sanyatourism.total.fragment.NewDestinationFragment;
import com.quarilia.sanyatourism.total.model.ModelCityObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DestinationTest {

	/**
	 * Returns the NewDestinationFragment among the main screen's fragments and fails the test if
	 * there is none.
	 */
	static NewDestinationFragment destinations(Activity main) {
		for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
			if (f instanceof NewDestinationFragment) return (NewDestinationFragment) f;
		}
		throw new AssertionError("no destination tab");
	}

	// tab 1 lists Sanya's scenes from the local data; a click opens the scene's detail page
	@Test
	public void destinationTabListsScenesAndOpensOne() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
		// Idling and showing the main screen lay out the tab, so its texts and tagged views can be
		// found.
		AppWalk.idle(1);
		AppWalk.show(main);
		View tab = destinations(main).getView();
		List<String> shown = AppWalk.texts(tab);
		assertTrue(shown.toString(), shown.contains("亚龙湾") && shown.contains("天涯海角"));
		// The first card's view tagged topView opens its detail page.
		tab.findViewWithTag("topView").performClick();
		Activity detail = AppWalk.next(main, 2);
		assertTrue(detail instanceof DetailActivity);
		// The detail page receives the scene id 30101 as its id extra.
		assertEquals(30101, detail.getIntent().getIntExtra("id", -1));
		assertTrue(AppWalk.texts(detail.getWindow().getDecorView()).contains("亚龙湾"));
	}

	// the server's tour/destination: cities of a continent, an object meaning none, no answer meaning null
	@Test
	public void destinationTaskReadsTheServersAnswers() throws Exception {
		AppWalk.startServer();
		NewDestinationFragment tab = destinations(AppWalk.toMainScreen());
		final List<Object> got = new ArrayList<Object>();
		// Each answer the task delivers, null included, is collected in call order.
		ServerConnectionReturn2 back = new ServerConnectionReturn2() {
			@Override
			public void ServerConnectionReturn2(Object obj) {
				got.add(obj);
			}
		};
		tab.new GetDestinationAsyncTask(0, 0, back).execute();
		// Continent 0 with 99 as the second argument gives an empty list rather than null.
		tab.new GetDestinationAsyncTask(0, 99, back).execute();
		String base = NetWorkTools.getBaseUrl();
		// Both tasks must finish before the base URL is changed, or they would ask the unreachable
		// address.
		AppWalk.idle(2);
		NetWorkTools.resetBaseUrl("127.0.0.1:1");
		tab.new GetDestinationAsyncTask(0, 0, back).execute();
		AppWalk.idle(2);
		// The real base URL is restored so later calls reach the test server again.
		NetWorkTools.resetBaseUrl(base);
		assertEquals(3, got.size());
		assertEquals("三亚", ((ModelCityObject) ((List<?>) got.get(0)).get(0)).getName());
		assertTrue(((List<?>) got.get(1)).isEmpty());
		assertNull(got.get(2));
	}
}
