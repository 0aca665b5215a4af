/*
 * Exercises correcting and adding map objects. Helpers open the map and pick the Yalong Bay
 * marker, open the correction screen from the calibration dialog, or walk from the settings popup
 * to the new-spot steps at a fed position. Each saved change lands as encrypted files in a folder
 * under the upload path. Leaving the app zips those files and sends them to the test server, which
 * keeps the body in a private map the test reads by reflection.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.XMEnDecrypt;
import com.quarilia.sanyatourism.spotrectification.AddSpotLocationRangeActivity;
import com.quarilia.sanyatourism.total.widget.DialogPlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class CorrectionTest {

	// correct a map object's text from its marker, then upload the corrections when leaving the app
	@Test
	@SuppressWarnings("unchecked")
	public void spotCorrectionIsSavedAndUploaded() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		// All tests here start from a map with the Yalong Bay marker already picked, since the
		// correction dialog needs a chosen object.
		Activity map = mapWithMarkerChosen(main);
		Activity fix = correction(map);
		((EditText) fix.findViewById(R.id.et_text)).setText("海滩免费开放，有救生员");
		fix.findViewById(R.id.btn_submit).performClick();
		// The correction is saved in a folder named after the object id 130101 under the upload
		// path.
		File upload = new File(DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH + "130101");
		assertTrue(fix.isFinishing() && upload.isDirectory());
		// The map is destroyed before the main screen is left.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(map);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Two back presses and then the dialog's positive button leave the app, which is what
		// sends the saved corrections.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		((DialogPlus) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
		AppWalk.idle(3);
		// The folder is gone once its content has been sent.
		assertFalse(upload.exists());
		// The test server keeps received bodies in a private field named uploads, keyed by upload
		// path.
		Field f = AppWalk.server.getClass().getDeclaredField("uploads");
		f.setAccessible(true);
		byte[] zip = ((Map<String, byte[]>) f.get(AppWalk.server)).get("upload/com.quarilia.sanyatourism/myzip.zip");
		// Each zip entry is one saved file; it is decrypted with XMDecryptString and read as UTF-8
		// text before searching for the corrected sentence.
		ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip));
		String sent = "";
		while (entries.getNextEntry() != null) sent += new String(XMEnDecrypt.XMDecryptString(entries.readAllBytes()), "UTF-8");
		assertTrue(sent, sent.contains("海滩免费开放，有救生员"));
	}

	// without network the map refuses a correction; an empty or unchanged text is not saved
	@Test
	public void correctionNeedsNetworkAndAChangedText() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		Activity map = mapWithMarkerChosen(main);
		// The current network info is kept so it can be restored after calibration has been
		// refused.
		ConnectivityManager cm = (ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network the calibration button only shows the network toast and opens no
		// dialog.
		map.findViewById(R.id.btn_calib).performClick();
		assertEquals(OtherAppUtil.getLangStr("txt_network_status_info"), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		// The marker is picked again before the correction screen is opened with the network back.
		Activity fix = correction(markerChosen(map));
		EditText text = (EditText) fix.findViewById(R.id.et_text);
		// A single space counts as empty and gets the not-ready toast.
		text.setText(" ");
		fix.findViewById(R.id.btn_submit).performClick();
		assertEquals(OtherAppUtil.getLangStr("txt_other_not_ready"), ShadowToast.getTextOfLatestToast());
		// The object's own stored description counts as unchanged: the screen stays open and no
		// upload folder is made.
		text.setText(TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, 130101).getDesc());
		fix.findViewById(R.id.btn_submit).performClick();
		assertFalse(fix.isFinishing() || new File(DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH + "130101").exists());
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(map);
	}

	// add a new spot at the current position (in Yalong Bay) from the map settings; it is saved for upload
	@Test
	public void newSpotIsSavedForUpload() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		Activity map = mapWithMarkerChosen(main);
		// newSpotPlace has already named the spot; three more submits walk through placement and a
		// step whose text is then filled in.
		Activity step = newSpotPlace(map);
		step.findViewById(R.id.btn_submit).performClick();
		step = AppWalk.next(step, 2);
		step.findViewById(R.id.btn_submit).performClick();
		step = AppWalk.next(step, 2);
		((EditText) step.findViewById(R.id.et_text)).setText("可以浮潜看珊瑚");
		AppWalk.idle(1);
		step.findViewById(R.id.btn_submit).performClick();
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(map);
		String saved = "";
		// Every folder under the upload path is read, and each file in it is decrypted and joined
		// as UTF-8 text.
		for (File spot : new File(DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH).listFiles()) {
			for (File part : spot.listFiles()) saved += new String(XMEnDecrypt.XMDecryptString(Files.readAllBytes(part.toPath())), "UTF-8");
		}
		// The saved data must hold the name, the text and the parent id 30101.
		assertTrue(saved, saved.contains("亚龙湾潜水点") && saved.contains("可以浮潜看珊瑚") && saved.contains("\"parentid\":30101"));
	}

	// a point picked on the map, then given up for the current position, leaves the new spot at the current position
	@Test
	public void newSpotReturnsToTheCurrentPositionAfterAPick() throws Exception {
		AppWalk.startServer();
		Activity map = mapWithMarkerChosen(AppWalk.toMainScreen());
		Activity range = newSpotPlace(map);
		((RadioButton) range.findViewById(R.id.r_use_other)).setChecked(true);
		range.findViewById(R.id.rl_set_true_location).performClick();
		Intent pick = shadowOf(range).getNextStartedActivity();
		// The picker's answer is faked with ADDSPOTREMOVE_RETURN and a point at 18.30, 109.70
		// under the extras lastlat and lasting.
		shadowOf(range).receiveResult(pick, AddSpotLocationRangeActivity.ADDSPOTREMOVE_RETURN, new Intent().putExtra("lastlat", 18.30).putExtra("lasting", 109.70));
		((RadioButton) range.findViewById(R.id.r_use_now)).setChecked(true);
		range.findViewById(R.id.btn_submit).performClick();
		// After switching back to the current position, the new spot keeps the fed 18.23 and not
		// the picked 18.30.
		assertEquals(18.23, DefinitionAdv.spNew.latitude, 0.01);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(map);
	}

	// from the map settings, at the current position in Yalong Bay: names the new spot and returns the step that places it
	private static Activity newSpotPlace(Activity map) throws Exception {
		// A fresh fix with the current time and 10 m accuracy, in Yalong Bay, is fed four times
		// with a pause after each, so the map has a current position.
		Location here = new Location("gps");
		here.setLatitude(18.2300);
		here.setLongitude(109.6380);
		here.setAccuracy(10);
		here.setTime(System.currentTimeMillis());
		for (int i = 0; i < 4; i++) {
			AMapLocationClient.feedLocation(new AMapLocation(here));
			AppWalk.idle(1);
		}
		map.findViewById(R.id.btn_all_setting).performClick();
		AppWalk.idle(1);
		// The settings popup belongs to the application's shadow, where the latest popup window is
		// recorded.
		PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		settings.getContentView().findViewById(R.id.tv_add_newspot).performClick();
		// The add-new-spot entry starts the naming step, and its submit leads to the placement
		// step that is returned.
		Activity step = AppWalk.next(map, 2);
		((EditText) step.findViewById(R.id.et_text)).setText("亚龙湾潜水点");
		AppWalk.idle(1);
		step.findViewById(R.id.btn_submit).performClick();
		return AppWalk.next(step, 2);
	}

	private static Activity mapWithMarkerChosen(Activity main) throws Exception {
		return markerChosen(AppWalk.toMap(main));
	}

	private static Activity markerChosen(Activity map) throws Exception {
		// Idling first lets the map place its markers before one is clicked by name.
		AppWalk.idle(3);
		MapGuideTest.click(map, "亚龙湾");
		return map;
	}

	private static Activity correction(Activity map) throws Exception {
		map.findViewById(R.id.btn_calib).performClick();
		// Calibration opens a dialog; its spot-info row starts the correction screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_spot_info).performClick();
		return AppWalk.next(map, 2);
	}
}
