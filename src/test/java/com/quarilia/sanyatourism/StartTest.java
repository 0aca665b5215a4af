/*
 * Smoke test that the launcher path ends in MainActivity and that, after idling, the joined texts
 * on its window contain 三亚 from the test server; they are printed so a failure shows what was on
 * screen.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quarilia.sanyatourism.total.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherReachesTheMainScreenWithSanyasData() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		assertTrue(main instanceof MainActivity);
		AppWalk.idle(3);
		String shown = AppWalk.texts(main.getWindow().getDecorView()).toString();
		System.out.println(shown);
		assertTrue(shown, shown.contains("三亚"));
	}
}
