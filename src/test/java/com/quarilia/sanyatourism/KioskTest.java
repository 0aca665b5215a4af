/*
 * Checks that the shipped configuration keeps the app out of kiosk mode. The main screen starts no
 * myService, and the first back press is consumed with a warning toast instead of finishing. The
 * quit dialog, created directly because it is not shown in this mode, rejects an empty code with a
 * prompt and accepts no entered code.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.quarilia.sanyatourism.guidedevice.ConfigReader;
import com.quarilia.sanyatourism.service.myService;
import com.quarilia.sanyatourism.total.MainActivity;
import com.quarilia.sanyatourism.total.widget.DialogPlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KioskTest {

	// the shipped config leaves kiosk mode off: no kiosk service, and back only warns before leaving
	@Test
	public void kioskModeIsOffInTheShippedConfig() throws Exception {
		AppWalk.startServer();
		MainActivity main = (MainActivity) AppWalk.toMainScreen();
		assertFalse(ConfigReader.isCustomGuideMode());
		// Drains every service start recorded for the main screen; the loop does nothing when none
		// was started.
		for (Intent i = shadowOf(main).getNextStartedService(); i != null; i = shadowOf(main).getNextStartedService()) {
			assertNotEquals(myService.class.getName(), i.getComponent().getClassName());
		}
		// A true return means the back key was consumed, which is why the activity is then
		// expected to be still running.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("确定退出三亚导游吗？", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	// the kiosk exit dialog wants a code, and without a quit_code in the config no code lets the app quit
	@Test
	public void kioskExitDialogRefusesEveryCodeWithoutAConfiguredOne() throws Exception {
		AppWalk.startServer();
		MainActivity main = (MainActivity) AppWalk.toMainScreen();
		main.createQuitGuideModeDialog();
		DialogPlus dialog = (DialogPlus) ShadowDialog.getLatestDialog();
		// The dialog is shown through AppWalk before its buttons are clicked.
		AppWalk.show(main);
		dialog.getPositiveButton().performClick();
		assertEquals("请输入退出码", ShadowToast.getTextOfLatestToast());
		dialog.getInput().setText("n");
		dialog.getPositiveButton().performClick();
		assertFalse(main.isFinishing());
		// The empty string must not count as a quit code either, so an unset quit_code cannot be
		// matched by an empty entry.
		assertFalse(ConfigReader.isQuitCustomGuideMode(""));
	}
}
