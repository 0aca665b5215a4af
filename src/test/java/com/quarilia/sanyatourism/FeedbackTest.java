package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	// the drawer's feedback item opens the form; the message is posted to the server and the thanks are shown
	@Test
	public void feedbackIsPostedAndThanked() throws Exception {
		Activity back = open();
		((EditText) back.findViewById(R.id.ev_title)).setText("大门");
		((EditText) back.findViewById(R.id.ev_context)).setText("天涯海角的大门不好找");
		back.findViewById(R.id.send).performClick();
		AppWalk.idle(3);
		assertEquals(OtherAppUtil.getLangStr("thanksforback"), ShadowToast.getTextOfLatestToast());
		// The form closes itself after a successful send.
		assertTrue(back.isFinishing());
	}

	// an empty form is not sent
	@Test
	public void emptyFeedbackIsNotSent() throws Exception {
		Activity back = open();
		back.findViewById(R.id.send).performClick();
		AppWalk.idle(2);
		// The empty-content message comes in a dialog, not a toast, and the form stays open.
		assertTrue(AppWalk.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(OtherAppUtil.getLangStr("contentempty")));
		assertFalse(back.isFinishing());
	}

	static Activity open() throws Exception {
		AppWalk.startServer();
		MainActivity main = (MainActivity) AppWalk.toMainScreen();
		// config.txt, which points the app at the server stand-in, also turns debug mode (the correction upload) on
		DefinitionAdv.setDebugStatus(false);
		// This calls the drawer's handler directly with its real menu item, without opening the
		// drawer.
		main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigationView)).getMenu().findItem(R.id.menu_feedback));
		return AppWalk.next(main, 2);
	}
}
