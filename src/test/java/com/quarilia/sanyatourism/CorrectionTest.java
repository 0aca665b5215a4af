package com.quarilia.sanyatourism;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.XMEnDecrypt;
import com.quarilia.sanyatourism.total.widget.DialogPlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class CorrectionTest {

	// J16: correct a spot's text from its map marker, then upload the corrections when leaving the app
	@Test
	@SuppressWarnings("unchecked")
	public void spotCorrectionIsSavedAndUploaded() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		main.findViewById(R.id.view_go_to_tour).performClick();
		AppWalk.idle(2);
		((DialogPlus) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
		Activity map = AppWalk.next(main, 3);
		AppWalk.idle(3);
		AMap amap = mapView(map.getWindow().getDecorView()).getMap();
		amap.clickMarker(amap.getMarkers().get(0));
		AppWalk.idle(1);
		map.findViewById(R.id.btn_calib).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_spot_info).performClick();
		Activity fix = AppWalk.next(map, 2);
		((EditText) fix.findViewById(R.id.et_text)).setText("海滩免费开放，有救生员");
		fix.findViewById(R.id.btn_submit).performClick();
		File upload = new File(DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH + "130101");
		assertTrue(fix.isFinishing() && upload.isDirectory());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		((DialogPlus) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
		AppWalk.idle(3);
		assertFalse(upload.exists());
		Field f = AppWalk.server.getClass().getDeclaredField("uploads");
		f.setAccessible(true);
		byte[] zip = ((Map<String, byte[]>) f.get(AppWalk.server)).get("upload/com.quarilia.sanyatourism/myzip.zip");
		ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip));
		String sent = "";
		while (entries.getNextEntry() != null) sent += new String(XMEnDecrypt.XMDecryptString(entries.readAllBytes()), "UTF-8");
		assertTrue(sent, sent.contains("海滩免费开放，有救生员"));
	}

	private static MapView mapView(View v) {
		if (v instanceof MapView) return (MapView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				MapView m = mapView(((ViewGroup) v).getChildAt(i));
				if (m != null) return m;
			}
		}
		return null;
	}
}
