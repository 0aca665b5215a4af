/*
 * Exercises trip stories end to end against the test server. withPhoto() names a new story in the
 * open DialogPlus, answers the photo picker this starts with one thumbnail path, and returns the
 * footprint editor that follows. The tests then save and share from TraceLineActivity. The first
 * test adds a note, uploads the story and follows the copied link to a page and a zip that must
 * hold both the note and the title. The second covers an empty title and an offline share. The
 * third records a walk on the map guide from positions fed to the location stub.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;

import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.total.widget.DialogPlus;
import com.quarilia.sanyatourism.trace.TraceCollection;
import com.quarilia.sanyatourism.trace.TraceLine;
import com.quarilia.sanyatourism.trace.TraceLineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class TripStoryTest {

	// make a trip story with a photo, add a note, save, view it, upload it and copy its share link
	@Test
	public void storyWithANoteIsUploadedAndItsLinkShared() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		main.findViewById(R.id.ll_make_trip_note).performClick();
		Activity list = AppWalk.next(main, 2);
		Activity foot = withPhoto(list, "亚龙湾一日");
		foot.findViewById(R.id.img_add_foot).performClick();
		foot.findViewById(R.id.img_add_note).performClick();
		Activity note = AppWalk.next(foot, 2);
		((EditText) note.findViewById(R.id.nat_et_note)).setText("海水很清");
		note.findViewById(R.id.nat_btn_save).performClick();
		// The note screen's result code and data are handed to the footprint screen explicitly, so
		// that the note reaches it before ll_save is pressed.
		shadowOf(foot).receiveResult(note.getIntent(), shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
		foot.findViewById(R.id.ll_save).performClick();
		Activity view = AppWalk.next(foot, 2);
		assertTrue(view instanceof TraceLineActivity);
		view.findViewById(R.id.ll_share).performClick();
		((DialogPlus) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
		AppWalk.idle(3);
		((DialogPlus) ShadowDialog.getLatestDialog()).getNegativeButton().performClick();
		String text = ((ClipboardManager) view.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
		// The clipboard text has words before the link; cutting from the first http keeps
		// everything to the end, so the link has to be last.
		String link = text.substring(text.indexOf("http"));
		InputStream in = new URL(link).openStream();
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		assertTrue(page, page.contains(".jpg"));
		// The greedy leading .* selects the last href ending in .zip, without its slash; if none
		// is found the whole page is left and the zip download fails.
		String zip = page.replaceAll("(?s).*href=\"/([^\"]+\\.zip)\".*", "$1");
		ZipInputStream entries = new ZipInputStream(new URL(AppWalk.server.baseUrl() + zip).openStream());
		String story = "";
		while (entries.getNextEntry() != null) story += new String(entries.readAllBytes(), "UTF-8");
		assertTrue(story, story.contains("海水很清") && story.contains("亚龙湾一日"));
	}

	// a story needs a title; without network it is not uploaded
	@Test
	public void storyNeedsATitleAndNetworkToBeShared() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		main.findViewById(R.id.ll_make_trip_note).performClick();
		Activity list = AppWalk.next(main, 2);
		// Cleared so that the null peek below only sees what the empty-title attempt started.
		shadowOf(list).clearNextStartedActivities();
		((DialogPlus) ShadowDialog.getLatestDialog()).getInput().setText("");
		((DialogPlus) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
		// An empty title must give the txt_title_empty toast and start no picker; withPhoto then
		// fills in the latest dialog with a real title.
		assertEquals(OtherAppUtil.getLangStr("txt_title_empty"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).peekNextStartedActivity());
		Activity foot = withPhoto(list, "天涯海角");
		foot.findViewById(R.id.ll_save).performClick();
		Activity view = AppWalk.next(foot, 2);
		ConnectivityManager cm = (ConnectivityManager) view.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be put back once the offline share has run.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		view.findViewById(R.id.ll_share).performClick();
		AppWalk.idle(2);
		shadowOf(cm).setActiveNetworkInfo(network);
		assertEquals(OtherAppUtil.getLangStr("txt_network_status_info"), ShadowToast.getTextOfLatestToast());
		// The story's URL is built from the linename extra; a 404 from the server shows the
		// offline share uploaded nothing.
		String link = NetWorkTools.getTraceLineUrl(view.getIntent().getStringExtra("linename"));
		assertEquals(404, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode());
	}

	// a story started from the map guide's footprint menu records the points walked
	@Test
	public void mapStoryRecordsTheWalk() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		Activity map = AppWalk.toMap(main);
		ViewGroup menu = (ViewGroup) map.findViewById(R.id.popview_foot);
		// The last child of popview_foot is clicked first, then the view whose tag equals Integer
		// 30, which leads to the story-title dialog.
		menu.getChildAt(menu.getChildCount() - 1).performClick();
		menu.findViewWithTag(30).performClick();
		((DialogPlus) ShadowDialog.getLatestDialog()).getInput().setText("海边散步");
		((DialogPlus) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
		// Twelve fixes at 5 m accuracy, 0.0002° of latitude apart (about 22 m each), from 18.2250
		// up to 18.2272; each is posted by the stub client and idled through before the next.
		for (int i = 0; i < 12; i++) {
			Location here = new Location("gps");
			here.setLatitude(18.2250 + i * 0.0002);
			here.setLongitude(109.6395);
			here.setAccuracy(5);
			AMapLocationClient.feedLocation(new AMapLocation(here));
			AppWalk.idle(1);
		}
		// The walk is looked up for today's trace by the story that GlobalParam reports as
		// current.
		TraceLine walk = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(GlobalParam.getCurrentStory());
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(map);
		// Only more than 3 of the 12 fed fixes need to appear in the walk's points.
		assertTrue("海边散步".equals(walk.getLineTitle()) && walk.pointList.size() > 3);
	}

	private static Activity withPhoto(Activity list, String title) throws Exception {
		((DialogPlus) ShadowDialog.getLatestDialog()).getInput().setText(title);
		((DialogPlus) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
		Intent pick = shadowOf(list).getNextStartedActivity();
		ArrayList<String> photos = new ArrayList<String>();
		// A thumbnail path under external storage's AudioTour/thumb, given as the single photo in
		// the picker's list extra.
		photos.add(Environment.getExternalStorageDirectory() + "/AudioTour/thumb/7769bfb8dfb5f32447e5bac209231bfc");
		// RESULT_OK with the list extra answers the picker that the title dialog started; the
		// activity started after that is the footprint editor.
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", photos));
		return AppWalk.next(list, 2);
	}
}
