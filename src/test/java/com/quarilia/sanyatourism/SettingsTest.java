/*
 * Checks the drawer's settings screen and the condition for showing it. select() calls
 * MainActivity.onNavigationItemSelected with an item from the NavigationView menu instead of
 * tapping the drawer, and fromDrawer() takes the activity started after it. The first test turns
 * on the background-audio and nearby-spot switches in AudioTourSetActivity and picks a play mode.
 * It then reads the switches back through the map guide's GuideSettingPopupwindowBCImage. The
 * second test turns debug mode off and expects the menu to lack the settings entry while keeping
 * About.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.Menu;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.google.android.material.navigation.NavigationView;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.map.popupwindow.GuideSettingPopupwindowBCImage;
import com.quarilia.sanyatourism.total.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static void select(Activity main, int item) {
		((MainActivity) main).onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigationView)).getMenu().findItem(item));
	}

	static Activity fromDrawer(Activity main, int item) throws Exception {
		select(main, item);
		return AppWalk.next(main, 2);
	}

	// the drawer's settings screen stores background audio, nearby spots and play mode where the map guide reads them
	@Test
	public void settingsAreStoredForTheGuide() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		Activity set = fromDrawer(main, R.id.menu_setting);
		assertTrue(set instanceof AudioTourSetActivity);
		assertTrue(AppWalk.texts(set.getWindow().getDecorView()).contains("设置"));
		CompoundButton bg = (CompoundButton) set.findViewById(R.id.ats_sw_bg_audio);
		CompoundButton near = (CompoundButton) set.findViewById(R.id.ats_sw_periphery);
		// Both switches must start off, so a single click on each turns it on.
		assertFalse(bg.isChecked() || near.isChecked());
		bg.performClick();
		near.performClick();
		((RadioGroup) set.findViewById(R.id.ats_rg_mode)).getChildAt(0).performClick();
		// Choosing the first radio of ats_rg_mode must store play mode 1 under
		// ApkXFInstaller.PlayModeKey.
		assertEquals(1, PreferencesUtils.getInt(set, ApkXFInstaller.PlayModeKey));
		// The popup is built after the switches were changed, so it must show both as checked from
		// the stored values.
		GuideSettingPopupwindowBCImage guide = new GuideSettingPopupwindowBCImage(main);
		guide.showAtLocation(main.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		assertTrue(((CompoundButton) guide.getContentView().findViewById(R.id.slideSwitch_bg_audio)).isChecked());
		assertTrue(((CompoundButton) guide.getContentView().findViewById(R.id.slideSwitch_periphery)).isChecked());
	}

	// without config.txt there is no debug mode, and the drawer holds no settings entry
	@Test
	public void settingsEntryNeedsDebugMode() throws Exception {
		// Set before the main screen is built, since its drawer menu is read straight after.
		DefinitionAdv.setDebugStatus(false);
		Menu menu = ((NavigationView) AppWalk.toMainScreen().findViewById(R.id.navigationView)).getMenu();
		assertFalse(DefinitionAdv.getDebugStatus());
		assertNull(menu.findItem(R.id.menu_setting));
		assertNotNull(menu.findItem(R.id.menu_about));
	}
}
