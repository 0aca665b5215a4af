package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;

import com.quarilia.sanyatourism.total.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	// the server reports a newer version; the update dialog is shown and its OK queues the APK download
	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		AppWalk.startServer();
		MainActivity main = (MainActivity) AppWalk.toMainScreen();
		// Clears dialogs from start-up, so the latest dialog is the update offer.
		ShadowDialog.reset();
		// "0.9" is older than the server's version, so an update is offered.
		main.startCheckSoftUpdate(main.getPackageName(), "0.9");
		AppWalk.idle(2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppWalk.idle(1);
		DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		// The first queued download is the APK at the server's Downloads/<package>.apk.
		assertEquals(AppWalk.server.baseUrl() + "Downloads/" + main.getPackageName() + ".apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
	}

	// the soft-update broadcast checks this version (1.0), which the server has too: no update offered
	@Test
	public void sameVersionOffersNoUpdate() throws Exception {
		AppWalk.startServer();
		MainActivity main = (MainActivity) AppWalk.toMainScreen();
		ShadowDialog.reset();
		MyApp.sendBroadcastForSoftUpdate(main.getPackageName());
		AppWalk.idle(2);
		// No dialog at all means no offer was made.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
