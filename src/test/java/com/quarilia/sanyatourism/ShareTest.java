/*
 * Tests the drawer's share-app entry against the test server. share() reaches the main screen and
 * points Robolectric's external storage back at DefinitionAdv.SD_PATH. pick() selects
 * menu_share_app through onNavigationItemSelected. With a network, the DialogPlus text holds a
 * tour/share link naming the app's package. Its positive button sends that text through a chooser
 * wrapping ACTION_SEND, and its negative button copies it to the clipboard. With no active network
 * there is only a toast, and neither a dialog nor an activity follows.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.material.navigation.NavigationView;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.total.MainActivity;
import com.quarilia.sanyatourism.total.widget.DialogPlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	static MainActivity share() throws Exception {
		AppWalk.startServer();
		MainActivity main = (MainActivity) AppWalk.toMainScreen();
		// the app's folders stay where the JVM's first test put them; Robolectric gives each test a new one
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(DefinitionAdv.SD_PATH));
		AppWalk.idle(1);
		return main;
	}

	static void pick(MainActivity main) {
		main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigationView)).getMenu().findItem(R.id.menu_share_app));
	}

	// the drawer's share offers the app's link, hands it to the system share sheet, or copies it
	@Test
	public void shareSendsTheAppLink() throws Exception {
		MainActivity main = share();
		pick(main);
		// Built from the server's base URL with id 2001, type 0 and the package name; contains()
		// is used because the dialog text holds more than the link.
		String link = AppWalk.server.baseUrl() + "tour/share?id=2001&type=0&packname=com.quarilia.sanyatourism";
		DialogPlus dialog = (DialogPlus) ShadowDialog.getLatestDialog();
		String text = dialog.getDescTextView().getText().toString();
		assertTrue(text, text.contains(link));
		dialog.getPositiveButton().performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));
		// The link must really be served by the test server as a page mentioning 三亚; the \A
		// delimiter makes next() read the whole stream at once.
		InputStream page = new URL(link).openStream();
		assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("三亚"));
		// Picked again so that the negative button is pressed on a new dialog.
		pick(main);
		((DialogPlus) ShadowDialog.getLatestDialog()).getNegativeButton().performClick();
		ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// The whole dialog text, not just the link, is what must land on the clipboard.
		assertEquals(text, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	// without a network the share says so and offers nothing
	@Test
	public void noNetworkNoShare() throws Exception {
		MainActivity main = share();
		// A null active network makes the app see no connection; ShadowDialog.reset() ensures that
		// only a dialog opened by pick() could fail the null check below.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowDialog.reset();
		pick(main);
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
