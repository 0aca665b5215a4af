/*
 * Covers two debug tools. Ten taps on the about screen's toolbar flip debug mode and show a dialog
 * with the build's settings. The beacon test screen lists what the scanner's static device list
 * holds, refreshing on its own, so a beacon added there shows after about a second.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.widget.ListView;

import com.quarilia.sanyatourism.beacon.BeaconTestActivity;
import com.quarilia.sanyatourism.beacon.iBeaconClass;
import com.quarilia.sanyatourism.floatwindow.FloatWindowService;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {

	// ten taps on the about title toggle debug mode and show the build's settings
	@Test
	public void tenTapsOnAboutToggleDebugAndShowSettings() throws Exception {
		AppWalk.startServer();
		Activity about = SettingsTest.fromDrawer(AppWalk.toMainScreen(), R.id.menu_about);
		// Debug mode is on when the about screen opens.
		assertTrue(DefinitionAdv.getDebugStatus());
		Dialog before = ShadowDialog.getLatestDialog();
		// Nine taps change nothing: debug stays on and no new dialog appears.
		for (int i = 0; i < 9; i++) about.findViewById(R.id.toolbar).performClick();
		assertTrue(DefinitionAdv.getDebugStatus());
		assertEquals(before, ShadowDialog.getLatestDialog());
		// The tenth tap switches debug off and opens the settings dialog.
		about.findViewById(R.id.toolbar).performClick();
		assertFalse(DefinitionAdv.getDebugStatus());
		String shown = AppWalk.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
		// The dialog must show debug=false, the feifeiid value and the test server's base URL as
		// urlbase.
		assertTrue(shown, shown.contains("debug=false") && shown.contains("feifeiid=feifeiid_y") && shown.contains("urlbase=" + AppWalk.server.baseUrl()));
	}

	// the beacon test screen lists the beacons the scanner holds, refreshed every second
	@Test
	public void beaconListShowsScannedBeacons() throws Exception {
		// A 30-byte scan record with only a few bytes set; the row asserted below reads major 1
		// and minor 2 from it.
		byte[] scan = new byte[30];
		scan[4] = 0x02;
		scan[5] = 0x15;
		scan[23] = 0x01;
		scan[25] = 0x02;
		iBeaconClass.iBeacon beacon = new iBeaconClass.iBeacon();
		beacon.setBeaconByData(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), -60, scan);
		BeaconTestActivity list = Robolectric.buildActivity(BeaconTestActivity.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.bct_lv_beacon);
		// Before any beacon is added, the list is empty.
		assertEquals(0, view.getAdapter().getCount());
		// mLeDevices is a static list in FloatWindowService, shared with the screen and with other
		// tests.
		FloatWindowService.mLeDevices.add(beacon);
		try {
			// Idling 1.2 covers one refresh, so the added beacon is listed.
			AppWalk.idle(1.2);
			assertEquals(1, view.getAdapter().getCount());
			String row = (String) view.getAdapter().getItem(0);
			assertTrue(row, row.contains("major=1 minor=2") && row.contains("rssi=-60") && row.contains("address=00:11:22:33:44:55"));
		} finally {
			// The shared static list is cleared even when an assertion fails, so later tests start
			// with no beacons.
			FloatWindowService.mLeDevices.clear();
		}
	}
}
