package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.total.DetailActivity;
import com.quarilia.sanyatourism.total.complex.ShowComplexListActivity;
import com.quarilia.sanyatourism.total.detail.MoreSceneOrSpotActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	static Activity main() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		AppWalk.idle(2);
		return main;
	}

	static TextView find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) return t;
		}
		return null;
	}

	// taps the card (a clickable sibling laid over the picture) that shows this name
	static Activity open(Activity from, String name, Object tag) throws Exception {
		return open(from, ((View) find(from.getWindow().getDecorView(), name).getParent().getParent()).findViewWithTag(tag));
	}

	static Activity open(Activity from, View view) throws Exception {
		view.performClick();
		Activity to = AppWalk.next(from, 5);
		AppWalk.idle(2);
		return to;
	}

	static List<String> texts(Activity a) {
		return AppWalk.texts(a.getWindow().getDecorView());
	}

	// J4: a recommended card opens the detail page with its text, guide and sub-spots; a sub-spot opens its own page
	@Test
	public void recommendedCardOpensTheDetailPage() throws Exception {
		Activity city = open(main(), "三亚", "topView");
		List<String> shown = texts(city);
		assertTrue(shown.toString(), shown.get(0).equals("三亚") && shown.contains("交通") && shown.contains("气候"));
		assertTrue(shown.toString(), shown.contains("亚龙湾") && shown.contains("天涯海角"));
		assertTrue(((TextView) city.findViewById(R.id.dt_tv_desc)).getText().toString().startsWith("三亚位于海南岛最南端"));
		shown = texts(open(city, "亚龙湾", "view"));
		assertTrue(shown.toString(), shown.contains("亚龙湾海滩") && shown.contains("亚龙湾中心广场") && shown.contains("亚龙湾热带天堂森林公园"));
		assertTrue(shown.toString(), shown.get(3).startsWith("亚龙湾位于三亚市区东南"));
	}

	// J4: the city detail's introduction shows the guide sections as a page, its text opens the brief
	@Test
	public void cityInfoAndBriefShowTheGuideAndText() throws Exception {
		Activity city = open(main(), "三亚", "topView");
		Activity info = open(city, ((View) find(city.getWindow().getDecorView(), "城市介绍").getParent()).findViewById(R.id.ll_press));
		String url = shadowOf(web(info.getWindow().getDecorView())).getLastLoadedUrl();
		String page = new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), "UTF-8");
		assertTrue(page, page.contains("交通") && page.contains("三亚凤凰国际机场距市中心约15公里") && page.contains("每年10月至次年4月"));
		city.findViewById(R.id.dt_tv_desc).performClick();
		Activity brief = AppWalk.next(city, 5);
		assertTrue(texts(brief).toString(), texts(brief).contains(((TextView) city.findViewById(R.id.dt_tv_desc)).getText().toString()));
	}

	static WebView web(View v) {
		if (v instanceof WebView) return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = web(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}
}
