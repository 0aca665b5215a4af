/*
 * Checks the main screen's home tab after AppWalk has started the server and reached that screen.
 * It covers the counts, cover, weather and recommended scenes; the trial buy entry and the dialog
 * it opens; the weather for coordinates far from any city; and the expired banner after the stored
 * expiry is moved into the past. homeTab finds the MainFragmentV2 in the activity's fragment
 * manager, and home returns that fragment's root view; InfoPagesTest also uses home.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.quarilia.sanyatourism.total.fragment.MainFragmentV2;
import com.quarilia.sanyatourism.total.util.WeatherUtil;
import com.quarilia.sanyatourism.tts.AudioPlayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Returns the first MainFragmentV2 found and fails the test if the activity holds none.
	 */
	static MainFragmentV2 homeTab(Activity main) {
		for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
			if (f instanceof MainFragmentV2) return (MainFragmentV2) f;
		}
		throw new AssertionError("no home tab");
	}

	static View home(Activity main) {
		return homeTab(main).getView();
	}

	// the home tab shows Sanya's cover, counts and scenes, and in trial a buy entry that opens the code dialog
	@Test
	public void homeShowsSanyaAndTheTrialBuyEntry() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		View home = home(main);
		AppWalk.idle(2);
		assertEquals("18个景点", ((TextView) home.findViewById(R.id.tv_spot_count)).getText().toString());
		// The pattern needs a positive count with no leading zero: "12段讲解" passes, while "0段讲解"
		// and "012段讲解" fail.
		assertTrue(((TextView) home.findViewById(R.id.tv_audio_count)).getText().toString().matches("[1-9][0-9]*段讲解"));
		assertTrue(AppWalk.texts(home.findViewById(R.id.vp_top)).contains("三亚语音导游"));
		assertEquals("27℃, 晴", ((TextView) home.findViewById(R.id.tv_temporature)).getText().toString());
		List<String> scenes = AppWalk.texts(home.findViewById(R.id.rv_recommend_scene));
		assertTrue(scenes.toString(), scenes.containsAll(Arrays.asList("三亚", "亚龙湾", "天涯海角")));
		View buy = home.findViewById(R.id.ll_buy);
		assertEquals(View.VISIBLE, buy.getVisibility());
		// A positive height shows that the entry was laid out, not merely marked VISIBLE.
		assertTrue(buy.getHeight() > 0 && AppWalk.texts(buy).contains("购买完整版"));
		buy.performClick();
		AppWalk.show(main);
		List<String> dialog = AppWalk.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(dialog.toString(), dialog.containsAll(Arrays.asList("输入激活码", "购买")));
	}

	// the weather of a place that no city of the data is near is unknown
	@Test
	public void weatherFarFromTheCitiesIsUnknown() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		AppWalk.idle(2);
		// The tab is made the weather listener, so the result of this lookup at latitude 0,
		// longitude 0 lands in its temperature view.
		WeatherUtil weather = new WeatherUtil(0, 0);
		weather.setWeatherUtilInterface(homeTab(main));
		weather.startGetWeather();
		AppWalk.idle(2);
		assertEquals("未知", ((TextView) home(main).findViewById(R.id.tv_temporature)).getText().toString());
	}

	// an expiry date in the past, without a licence key, shows the expired banner and keeps the buy entry
	@Test
	public void expiredDateShowsTheExpiredBanner() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		AppWalk.idle(2);
		// commit() writes synchronously, so the new expiry is stored before the broadcast makes
		// the app reread it; mode 0 is MODE_PRIVATE.
		MyApp.getInstance().getSharedPreferences("myinfo", 0).edit().putLong("expireddate", 1699963200000L).commit();
		main.sendBroadcast(new Intent(AudioPlayUtil.ACTIVATEREFRESH));
		// The longer idle leaves time for the refresh that the broadcast triggers to update the
		// banner.
		AppWalk.idle(6);
		View home = home(main);
		assertEquals(View.VISIBLE, home.findViewById(R.id.cv_top_msg).getVisibility());
		// The day in the expected text is the stored millisecond value formatted as a date, so
		// changing either one needs the other changed too.
		assertEquals("已于2023-11-14过期", ((TextView) home.findViewById(R.id.tv_top_msg_body)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_buy).getVisibility());
	}
}
