/*
 * Tests the informational screens: the about screen's version check and page, help, privacy,
 * disclaimer, references, the author page, and the newer-version and offline cases. loaded
 * searches a view tree depth-first for a WebView and returns the URL Robolectric last recorded for
 * it; page applies this to an activity's window. about reads the texts of one row of the about
 * list. The last test swaps AppWalk.server for a server reporting version 99.0, and its finally
 * block stops that server and restores the shipped one even when an assertion fails.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.total.util.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import tourserver.TourServer;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

	static String loaded(View v) {
		// The first WebView reached returns its URL, even when that URL is null; a null result
		// lets the parent loop go on to later siblings.
		if (v instanceof WebView) return shadowOf((WebView) v).getLastLoadedUrl();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String url = loaded(((ViewGroup) v).getChildAt(i));
				if (url != null) return url;
			}
		}
		return null;
	}

	static String page(Activity a) {
		return loaded(a.getWindow().getDecorView());
	}

	static List<String> about(Activity about, int row) {
		// getChildAt counts the row views currently attached, so a row index here means a laid-out
		// row and not an adapter position.
		return AppWalk.texts(((androidx.recyclerview.widget.RecyclerView) about.findViewById(R.id.recyclerView)).getChildAt(row));
	}

	// about shows the version, the server's appinfo says it is the newest, and the about page loads from the server
	@Test
	public void aboutChecksTheVersionAndOpensTheAboutPage() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		Activity about = SettingsTest.fromDrawer(main, R.id.menu_about);
		AppWalk.idle(2);
		// The version is read from the package manager, so the expected text follows the build
		// rather than a fixed string.
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		// Comparing the list's toString, for example "[当前版本:1.0]", also requires the row to hold
		// exactly this one text.
		assertEquals("[当前版本:" + version + "]", about(about, 1).toString());
		about.findViewById(R.id.rl_main).performClick();
		assertEquals(AppWalk.server.baseUrl() + "tour/about.html", page(AppWalk.next(about, 2)));
	}

	// help opens the unzipped howto.html; privacy, disclaimer and references open the server's pages
	@Test
	public void helpPrivacyDisclaimerAndReferencesOpenTheirPages() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		Activity help = SettingsTest.fromDrawer(main, R.id.menu_qa);
		AppWalk.idle(1);
		assertTrue(new File(DefinitionAdv.AUDIOTOUR_PATH + "howto.html").exists());
		assertEquals("file://" + DefinitionAdv.AUDIOTOUR_PATH + "howto.html", page(help));
		assertTrue(AppWalk.texts(help.getWindow().getDecorView()).contains("使用帮助"));
		Activity privacy = SettingsTest.fromDrawer(main, R.id.menu_privacy);
		assertTrue(AppWalk.texts(privacy.getWindow().getDecorView()).contains("隐私政策"));
		assertEquals(AppWalk.server.baseUrl() + "tour/privacy.html", page(privacy));
		Activity disclaimer = SettingsTest.fromDrawer(main, R.id.menu_disclaimer);
		assertTrue(AppWalk.texts(disclaimer.getWindow().getDecorView()).contains("免责声明"));
		assertEquals(AppWalk.server.baseUrl() + "tour/disclaimer.html", page(disclaimer));
		HomeTest.home(main).findViewById(R.id.ll_reference).performClick();
		Activity references = AppWalk.next(main, 2);
		assertTrue(references instanceof WebViewActivity);
		assertEquals(AppWalk.server.baseUrl() + "tour/refInfo?id=2001&type=0", page(references));
	}

	// the author page (behind the hidden guide picture) shows the author file of the assets
	@Test
	public void authorPageShowsTheAuthorFile() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		main.findViewById(R.id.iv_user_image).performClick();
		Activity author = AppWalk.next(main, 2);
		assertTrue(author instanceof AuthorInformation);
		List<String> shown = AppWalk.texts(author.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("三亚导游编辑部") && shown.contains("我们走遍三亚的海湾与山岭，\n为你讲述每一处风景的故事。"));
	}

	// a newer version on the server is offered for download; without network about and references only warn
	@Test
	public void newerVersionIsOfferedAndNoNetworkOnlyWarns() throws Exception {
		TourServer shipped = AppWalk.server;
		// The replacement is assigned before startServer, so the app below talks to this server;
		// the shipped one is kept in shipped for the finally block.
		AppWalk.server = TourServer.start(0, new File("assets-src"), "99.0");
		try {
			AppWalk.startServer();
			Activity main = AppWalk.toMainScreen();
			Activity about = SettingsTest.fromDrawer(main, R.id.menu_about);
			AppWalk.idle(2);
			assertTrue(about(about, 1).contains("有新版本"));
			((ViewGroup) about.findViewById(R.id.recyclerView)).getChildAt(1).findViewById(R.id.rl_main).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppWalk.idle(0.2);
			// The positive button must start an intent whose data is the store URI for this
			// package.
			assertEquals("market://details?id=com.quarilia.sanyatourism", shadowOf(about).getNextStartedActivity().getDataString());

			// A null active network makes the app see no connection for the two clicks that
			// follow.
			shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			int toasts = ShadowToast.shownToastCount();
			SettingsTest.select(main, R.id.menu_about);
			HomeTest.home(main).findViewById(R.id.ll_reference).performClick();
			assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
			// The count taken before the clicks must grow by exactly two, one warning from about
			// and one from references.
			assertEquals(toasts + 2, ShadowToast.shownToastCount());
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			AppWalk.server.stop();
			AppWalk.server = shipped;
		}
	}
}
