/*
 * Drives the app under Robolectric. startServer starts TourServer once, on a free port. It routes
 * the JVM's HTTP proxy to the server and writes config.txt with the server address for the app to
 * read. toMainScreen grants permissions, builds ModeSelectActivity, confirms a startup dialog if
 * one shows and feeds the permission results, then follows the started screens to the main one.
 * next polls for started intents and builds the target activity. idle advances the main looper and
 * also sleeps in real time, so background work can finish. show prints texts and saves screenshots
 * only when the appwalk.show system property is true.
 */
package com.quarilia.sanyatourism;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.total.widget.DialogPlus;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import tourserver.TourServer;

// Goes through the app as a user would, from the launcher to the main screen.
public class AppWalk {

	/**
	 * Created once and shared by every caller of startServer.
	 */
	public static TourServer server;

	// the server stand-in on 127.0.0.1, reached through the app's own address= setting
	public static void startServer() throws Exception {
		// Port 0 lets the server pick a free port, which getPort reports.
		if (server == null) server = TourServer.start(0, new File("assets-src"));
		// the fixed host of AMap's web API (WeatherUtil) reaches the stand-in through the JVM's proxy; 127.0.0.1 bypasses it
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
		// config.txt goes in the external storage root, holding one address= line.
		FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), "config.txt"));
		w.write("address=" + server.baseUrl() + "\n");
		w.close();
	}

	// the screens on the way, for the start command
	public static boolean show = Boolean.getBoolean("appwalk.show");

	public static Activity toMainScreen() throws Exception {
		Application app = MyApp.getInstance();
		// Permissions are granted before the launcher is built, so its permission checks pass.
		shadowOf(app).grantPermissions(DefinitionAdv.PERMISSIONS_STORAGE);
		shadowOf(app).grantPermissions(DefinitionAdv.PERMISSIONS_LOCATION);
		ModeSelectActivity launcher = Robolectric.buildActivity(ModeSelectActivity.class).setup().get();
		idle(1);
		show(launcher);
		// A startup dialog is confirmed only if one was shown.
		if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
		// No permission prompt runs, so the callbacks are invoked directly: storage under request
		// code 1 and location under 2, each answered with two granted results.
		launcher.onRequestPermissionsResult(1, DefinitionAdv.PERMISSIONS_STORAGE, granted);
		launcher.onRequestPermissionsResult(2, DefinitionAdv.PERMISSIONS_LOCATION, granted);
		// The launcher's next screen must start within 1 second, and that screen gets up to 60
		// seconds to start the main screen.
		Activity screen = next(launcher, 1);
		Activity main = next(screen, 60);
		// Intents started during startup are cleared, so later next(main, …) calls see only what
		// the test starts.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	// the main screen's "start guide", past the trial dialog, to the map guide
	public static Activity toMap(Activity main) throws Exception {
		return toMap(main, main.findViewById(R.id.view_go_to_tour));
	}

	public static Activity toMap(Activity main, View start) throws Exception {
		start.performClick();
		idle(2);
		show(main);
		((DialogPlus) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
		// After the dialog's positive button, the map guide must start within 5 seconds, and 3
		// more seconds let it load.
		Activity map = next(main, 5);
		idle(3);
		return map;
	}

	// the activity that this one starts within the given seconds
	public static Activity next(Activity from, int seconds) throws Exception {
		// The intent is polled every 0.1 s, so next(x, 2) makes 20 tries. An intent without a
		// component is consumed and skipped.
		for (int i = 0; i < seconds * 10; i++) {
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) {
				// Building from the class name with the intent, then setup, runs create, start and
				// resume.
				Activity to = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				show(to);
				return to;
			}
			idle(0.1);
		}
		// Nothing started in time fails the test, naming the source activity.
		throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
	}

	public static void idle(double seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10; i++) {
			// Each round moves the main looper 100 ms and waits 100 ms of real time for other
			// threads. For example, idle(2) makes 20 rounds, about 2 s.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	// prints the activity, its dialog and the texts they show, and saves screenshots in target/
	public static void show(Activity a) throws Exception {
		if (!show) return;
		// Waiting is a side effect of show only when it is enabled.
		idle(2);
		View root = a.getWindow().getDecorView();
		System.out.println("== " + a.getClass().getName() + ": " + texts(root));
		// The activity is measured at exactly 1080×1920. Dialogs and popups use AT_MOST so they
		// keep their own height.
		shot(root, a.getClass().getSimpleName(), View.MeasureSpec.EXACTLY);
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			View dialog = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
			System.out.println("   dialog: " + texts(dialog));
			shot(dialog, a.getClass().getSimpleName() + "_dialog", View.MeasureSpec.AT_MOST);
		}
		PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			System.out.println("   popup: " + texts(popup.getContentView()));
			shot(popup.getContentView(), a.getClass().getSimpleName() + "_popup", View.MeasureSpec.AT_MOST);
		}
	}

	static void shot(View root, String name, int heightMode) throws Exception {
		int width = root.getWidth(), height = root.getHeight();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, heightMode));
		// The height is kept at least 1, since a bitmap of height 0 cannot be created.
		root.layout(0, 0, 1080, Math.max(1, root.getMeasuredHeight()));
		Bitmap bitmap = Bitmap.createBitmap(1080, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The view's former size and layout are restored, so capturing does not change what the
		// test sees.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
	}

	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// A view that is not VISIBLE is skipped together with its children. The other texts are
		// collected depth-first, in child order.
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}
}
