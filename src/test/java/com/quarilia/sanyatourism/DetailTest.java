/*
 * Robolectric tests for the detail pages and the screens they lead to: city and scene details,
 * sub-spots, guide, brief, complex narration, picture list and viewer, and the "more" lists. Every
 * test starts the server and reaches the main screen through main, then moves on with open, which
 * clicks a view, takes the next activity from AppWalk.next and idles. Views are located by their
 * visible text through find, then by walking up to a card and searching it by tag, or by type
 * through first. Assertions read the texts gathered by AppWalk.texts in view order, so several
 * checks rely on the title and description positions.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.quarilia.sanyatourism.data.ComplexObject;
import com.quarilia.sanyatourism.happytour.touch.PhotoView;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.total.DetailActivity;
import com.quarilia.sanyatourism.total.complex.ShowComplexListActivity;
import com.quarilia.sanyatourism.total.detail.MoreSceneOrSpotActivity;
import com.quarilia.sanyatourism.total.detail.ShowPictureActivity;
import com.quarilia.sanyatourism.total.fragment.NewDestinationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/**
	 * Idles after reaching the main screen so the home feed is bound before tests search it.
	 */
	static Activity main() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		AppWalk.idle(2);
		return main;
	}

	/**
	 * Depth-first search for the first shown TextView whose text equals the given string exactly;
	 * returns null if none matches.
	 */
	static TextView find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) return t;
		}
		return null;
	}

	static Activity open(Activity from, String name, Object tag) throws Exception {
		// Two parents up from the matched text is the card; its view carrying the tag is the
		// clickable target.
		return open(from, ((View) find(from.getWindow().getDecorView(), name).getParent().getParent()).findViewWithTag(tag));
	}

	static Activity open(Activity from, View view) throws Exception {
		// Refuses hidden or unmeasured views, so a click that no user could make does not count as
		// opening a page.
		assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
		view.performClick();
		Activity to = AppWalk.next(from, 5);
		AppWalk.idle(2);
		return to;
	}

	/**
	 * Depth-first, v itself included; returns null when no view of the type exists.
	 */
	static <T> T first(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = first(((ViewGroup) v).getChildAt(i), type);
			if (t != null) return t;
		}
		return null;
	}

	static Activity tap(Activity from, String text) throws Exception {
		View v = find(from.getWindow().getDecorView(), text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		return open(from, v);
	}

	static List<String> texts(Activity a) {
		return AppWalk.texts(a.getWindow().getDecorView());
	}

	// a recommended card opens the detail page with its text, guide and sub-spots; a sub-spot opens its own page
	@Test
	public void recommendedCardOpensTheDetailPage() throws Exception {
		Activity city = open(main(), "三亚", "topView");
		List<String> shown = texts(city);
		// The title comes first in the gathered texts, followed by the guide sections and the
		// sub-spots.
		assertTrue(shown.toString(), shown.get(0).equals("三亚") && shown.contains("交通") && shown.contains("气候"));
		assertTrue(shown.toString(), shown.contains("亚龙湾") && shown.contains("天涯海角"));
		assertTrue(((TextView) city.findViewById(R.id.dt_tv_desc)).getText().toString().startsWith("三亚位于海南岛最南端"));
		shown = texts(open(city, "亚龙湾", "view"));
		assertTrue(shown.toString(), shown.contains("亚龙湾海滩") && shown.contains("亚龙湾中心广场") && shown.contains("亚龙湾热带天堂森林公园"));
		// Index 3 in the gathered texts holds the description, following the title and the texts
		// before it.
		assertTrue(shown.toString(), shown.get(3).startsWith("亚龙湾位于三亚市区东南"));
	}

	// the all-spots tab opens a scene's detail page with its spots
	@Test
	public void allSpotsTabOpensASceneDetail() throws Exception {
		Activity main = main();
		View tab = null;
		for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
			// Keeps the view of the last NewDestinationFragment the manager lists, which is the
			// all-spots tab.
			if (f instanceof NewDestinationFragment) tab = f.getView();
		}
		// Searching only inside the tab avoids matching the same name on the home feed.
		List<String> shown = texts(open(main, ((View) find(tab, "天涯海角").getParent().getParent()).findViewWithTag("topView")));
		assertTrue(shown.toString(), shown.get(0).equals("天涯海角") && shown.containsAll(Arrays.asList("天涯石", "南天一柱")));
	}

	// the city detail's introduction shows the guide sections as a page, its text opens the brief
	@Test
	public void cityInfoAndBriefShowTheGuideAndText() throws Exception {
		Activity city = open(main(), "三亚", "topView");
		Activity info = open(city, ((View) find(city.getWindow().getDecorView(), "城市介绍").getParent()).findViewById(R.id.ll_press));
		String url = shadowOf(first(info.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		String page = new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), "UTF-8");
		assertTrue(page, page.contains("交通") && page.contains("三亚凤凰国际机场距市中心约15公里") && page.contains("每年10月至次年4月"));
		city.findViewById(R.id.dt_tv_desc).performClick();
		// Tapping the description opens the brief page, which must show the same full text.
		Activity brief = AppWalk.next(city, 5);
		assertTrue(texts(brief).toString(), texts(brief).contains(((TextView) city.findViewById(R.id.dt_tv_desc)).getText().toString()));
	}

	// the home feed's complex card opens its narration page
	@Test
	public void complexCardOpensItsPage() throws Exception {
		Activity main = main();
		// The first complex card in the main screen's view tree is the one opened.
		List<String> shown = texts(open(main, main.findViewById(R.id.ll_complex_item_main_view)));
		assertTrue(shown.toString(), shown.contains("三亚的名字") && shown.get(2).startsWith("三亚因三亚河得名"));
	}

	// the detail page's pictures open the list and the viewer, which fetches the big picture
	@Test
	public void picturesOpenTheViewer() throws Exception {
		Activity pics = pictures();
		Activity viewer = open(pics, pics.getWindow().getDecorView().findViewWithTag("view"));
		AppWalk.idle(3);
		// "1/1" is the viewer's counter for a single picture.
		assertTrue(texts(viewer).toString(), texts(viewer).contains("1/1"));
		assertNotNull(first(viewer.getWindow().getDecorView(), PhotoView.class).getDrawable());
		// The big picture is expected in the image cache directory under that file name after the
		// viewer fetched it.
		assertTrue(new File(DefinitionAdv.getImagePath() + "7769bfb8dfb5f32447e5bac209231bfc").isFile());
	}

	// the viewer, turned, makes its page again and still shows the picture
	@Test
	public void turnedViewerKeepsThePicture() throws Exception {
		Activity pics = pictures();
		pics.getWindow().getDecorView().findViewWithTag("view").performClick();
		// Building the viewer through a controller lets the test call recreate, as a rotation
		// would.
		ActivityController<ShowPictureActivity> viewer = Robolectric.buildActivity(ShowPictureActivity.class, shadowOf(pics).getNextStartedActivity()).setup();
		AppWalk.idle(3);
		viewer.recreate();
		AppWalk.idle(3);
		assertNotNull(first(viewer.get().getWindow().getDecorView(), PhotoView.class).getDrawable());
	}

	// Sanya's detail page's 城市图片: the list of its pictures
	static Activity pictures() throws Exception {
		Activity city = open(main(), "三亚", "topView");
		return open(city, ((View) find(city.getWindow().getDecorView(), "城市图片").getParent()).findViewById(R.id.ll_press));
	}

	// the lists behind the hidden "more" links (over 4 sub-spots, over 6 complexes), started as the code starts them
	@Test
	public void moreSpotsAndComplexListsOpenTheirPages() throws Exception {
		Activity main = main();
		// With id 30101 and type 2 the list is expected to show the three 亚龙湾 sub-spots asserted
		// below.
		Intent intent = new Intent(main, MoreSceneOrSpotActivity.class).putExtra("id", 30101).putExtra("type", 2);
		Activity more = Robolectric.buildActivity(MoreSceneOrSpotActivity.class, intent).setup().get();
		AppWalk.idle(2);
		AppWalk.show(more);
		assertTrue(texts(more).toString(), texts(more).containsAll(Arrays.asList("亚龙湾海滩", "亚龙湾中心广场", "亚龙湾热带天堂森林公园")));
		List<String> spot = texts(tap(more, "亚龙湾海滩"));
		// A spot page shows its name first and more than three texts in all.
		assertTrue(spot.toString(), spot.get(0).equals("亚龙湾海滩") && spot.size() > 3);
		// Feeds the complex list of the "test" tour data to the list screen, as the hidden link
		// would.
		ShowComplexListActivity.gotoShowComplexListActivity(main, new ArrayList<ComplexObject>(MyApp.getInstance().getMainTourData("test").getComplexList()), "三亚扩展讲解");
		Activity list = AppWalk.next(main, 5);
		AppWalk.idle(2);
		assertTrue(texts(open(list, list.findViewById(R.id.ll_complex_item_main_view))).get(2).startsWith("三亚因三亚河得名"));
	}

	// an object the data does not hold closes its page with a message
	@Test
	public void unknownObjectClosesTheDetailPage() throws Exception {
		main();
		Intent intent = new Intent(MyApp.getInstance(), DetailActivity.class).putExtra("id", 39999).putExtra("type", 2).putExtra("name", "x");
		Activity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		AppWalk.idle(2);
		assertTrue(detail.isFinishing());
		// The object 39999 is missing from the data, so the page shows this toast and finishes.
		assertEquals("导游数据加载失败", ShadowToast.getTextOfLatestToast());
		// A detail page started without any extras must finish as well.
		assertTrue(Robolectric.buildActivity(DetailActivity.class).setup().get().isFinishing());
	}
}
