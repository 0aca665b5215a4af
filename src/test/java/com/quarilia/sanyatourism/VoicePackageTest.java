/*
 * Checks the voice-package screens that open from the home tab's "more" link under 推荐讲解: the list
 * of Sanya's scenes, a scene's spot rows, and playing a narration the app does not ship. Playback
 * is prepared through PlaybackTest before the server and main screen start. Rows are read through
 * row, which scrolls so the RecyclerView binds the holder. The network is switched off and back on
 * through the ConnectivityManager shadow, so a play is first refused, then fetched and counted
 * once.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoicePackageTest {

	static View row(RecyclerView list, int pos) throws Exception {
		// RecyclerView binds only rows in view, and findViewHolderForAdapterPosition gives null
		// for an unbound one, so the row is scrolled in and given time to bind.
		list.scrollToPosition(pos);
		AppWalk.idle(0.5);
		return list.findViewHolderForAdapterPosition(pos).itemView;
	}

	// the home tab's 更多 of 推荐讲解 lists the voice packages of Sanya's scenes; a scene's spot rows show their pictures,
	// and a narration that the app doesn't ship is fetched from the server when played, and not offline
	@Test
	public void homeMoreListsTheScenesAndPlayFetchesANarrationOnlyOnline() throws Exception {
		PlaybackTest.device("voice");
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		AppWalk.idle(2);
		View more = HomeTest.home(main).findViewById(R.id.v_voice_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Activity voice = AppWalk.next(main, 3);
		RecyclerView packages = voice.findViewById(R.id.recyclerView);
		List<String> names = new ArrayList<String>();
		// The first text of each row is the package name, in adapter order.
		for (int i = 0; i < packages.getAdapter().getItemCount(); i++) names.add(AppWalk.texts(row(packages, i)).get(0));
		assertEquals(Arrays.asList("三亚", "三亚-亚龙湾", "三亚-天涯海角", "三亚-大东海", "三亚-鹿回头风景区", "三亚-三亚湾", "三亚-西岛", "三亚-蜈支洲岛"), names);
		// Row 3 is 三亚-大东海.
		row(packages, 3).findViewById(R.id.view_press).performClick();
		Activity scene = AppWalk.next(voice, 3);
		RecyclerView spots = scene.findViewById(R.id.recyclerView);
		// Row 1 of the scene's list is its first spot and holds only the spot name.
		assertEquals(Arrays.asList("大东海海滩"), AppWalk.texts(row(spots, 1)));
		assertNotNull(((ImageView) row(spots, 1).findViewById(R.id.imageView)).getDrawable());
		View play = row(spots, 1).findViewById(R.id.progressView);
		// The narration for 40301 is expected at this path once it is fetched.
		File audio = new File(DefinitionAdv.getAudioPath() + "40301brief");
		ConnectivityManager cm = (ConnectivityManager) scene.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Keeps the current network info to restore it later, then reports no active network.
		shadowOf(cm).setActiveNetworkInfo(null);
		play.performClick();
		AppWalk.idle(2);
		assertEquals(OtherAppUtil.getLangStr("no_network_play"), ShadowToast.getTextOfLatestToast());
		// An offline play must refuse with the toast and write nothing to the audio path.
		assertFalse(audio.exists());
		shadowOf(cm).setActiveNetworkInfo(network);
		play.performClick();
		AppWalk.idle(3);
		assertTrue(audio.exists());
		// Only the online tap counts as a play; the refused offline tap adds none.
		assertEquals(1, PlaybackTest.times("40301brief"));
	}
}
