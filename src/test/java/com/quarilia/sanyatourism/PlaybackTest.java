/*
 * Checks audio narration on the map guide against a per-device trial limit. device() gives the app
 * a new ANDROID_ID and installs a Robolectric media-info provider that records every DataSource
 * handed to a MediaPlayer in the shared played list. times() counts how often one mp3 under
 * AUDIOTOUR_PATH/audio/ reached the player. play() selects a marker and presses its play button.
 * device() must run before the first play, because it is what empties the list.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * Static, so it outlives a single test in the JVM; only device() clears it.
	 */
	static final List<DataSource> played = new ArrayList<DataSource>();

	// a fresh device (its own trial count on the server) whose media player notes each file it plays
	static void device(String id) {
		Settings.Secure.putString(MyApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, id);
		played.clear();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource ds) {
				played.add(ds);
				// A 500 ms clip with no preparation delay, so each play can end within the idle
				// that follows it.
				return new ShadowMediaPlayer.MediaInfo(500, 0);
			}
		});
	}

	static int times(String file) {
		// Matches by DataSource equality on the full path, e.g. s_30102brief is compared with
		// AUDIOTOUR_PATH + "audio/s_30102brief"; a file opened through another path is not
		// counted.
		return Collections.frequency(played, DataSource.toDataSource(DefinitionAdv.AUDIOTOUR_PATH + "audio/" + file));
	}

	static void play(Activity map, String name) throws Exception {
		MapGuideTest.click(map, name);
		map.findViewById(R.id.btn_play).performClick();
		AppWalk.idle(2);
	}

	@Test
	public void playButtonPlaysRecordedNarrationUpToTheTrialsThreeClips() throws Exception {
		// a marker's play button plays its mp3; trial rule maxaudioplay=3 refuses a 4th clip but replays a played one
		device("quota");
		Activity map = MapGuideTest.toMap();
		play(map, "天涯海角");
		assertEquals(1, times("s_30102brief"));
		play(map, "亚龙湾");
		MapGuideTest.click(map, "天涯海角");
		map.findViewById(R.id.btn_main).performClick();
		AppWalk.idle(4);
		play(map, "天涯石");
		assertEquals(3, played.size());
		// A new clip after the limit of 3 must never reach the player: 40202brief stays at zero
		// plays, and the latest dialog shows the trial message with 3 filled into its format.
		play(map, "南天一柱");
		assertEquals(0, times("40202brief"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppWalk.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(String.format(OtherAppUtil.getLangStr("txt_msg_audioplay_end_tts_continue"), "3")));
		// An already-played clip is still allowed past the limit, so 40201brief, first played as
		// 天涯石 above, is now counted twice.
		play(map, "天涯石");
		assertEquals(2, times("40201brief"));
	}
}
