/*
 * Drives the search screen against the test server. search() opens it from the main screen's
 * ll_search, types the query into aet_search, submits it with an Enter key press and returns the
 * screen for assertions. One test expects 天涯 to match 天涯海角 and 天涯石 but not 亚龙湾, then opens 天涯石.
 * The other expects 故宫, which the data does not hold, to show tv_no_result and leave rv_main
 * empty.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	static Activity search(String text) throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		main.findViewById(R.id.ll_search).performClick();
		Activity search = AppWalk.next(main, 5);
		AppWalk.idle(2);
		EditText box = (EditText) search.findViewById(R.id.aet_search);
		box.setText(text);
		// Only ACTION_DOWN is dispatched, with no key-up, so the search has to start on the Enter
		// key-down.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppWalk.idle(1);
		return search;
	}

	// the search finds the spots of the local bank and opens the one tapped
	@Test
	public void searchFindsLocalSpotsAndOpensOne() throws Exception {
		Activity search = search("天涯");
		AppWalk.show(search);
		List<String> found = AppWalk.texts(search.findViewById(R.id.rv_main));
		assertTrue(found.toString(), found.contains("天涯海角") && found.contains("天涯石") && !found.contains("亚龙湾"));
		Activity detail = DetailTest.tap(search, "天涯石");
		assertEquals("天涯石", AppWalk.texts(detail.getWindow().getDecorView()).get(0));
	}

	// a name the bank does not hold shows no result
	@Test
	public void noHitSaysSo() throws Exception {
		Activity search = search("故宫");
		TextView none = (TextView) search.findViewById(R.id.tv_no_result);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals("没有搜索结果", none.getText().toString());
		assertEquals(0, AppWalk.texts(search.findViewById(R.id.rv_main)).size());
	}
}
