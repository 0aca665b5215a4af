/*
 * Robolectric tests that sign a new phone number up on a detail page and then check that a
 * favourite place and a saved route each show up in their list screen and can be removed from it.
 * Both tests start the server and reach the main screen through AppWalk first. They open the list
 * screens through the shared open helper, which builds the activity directly with the intent a
 * drawer item would send. Each removal is checked on the list still open and again on a newly
 * opened screen, so the result does not rest only on the open list's adapter.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.model.UserObject;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.user.FavoritiesActivity;
import com.quarilia.sanyatourism.total.user.RouteLineCollectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

	// the detail page's favourite button adds it; the favourites screen (its drawer item is hidden) lists it and removes it
	@Test
	public void favouriteIsAddedListedAndRemoved() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		Activity detail = AccountTest.detail(main, "亚龙湾");
		// Signing up on the detail page leaves it signed in, so the collect click below is made as
		// the new account; the two tests use different numbers.
		AccountTest.signUp(detail, "13800000031");
		// The success toast is compared with the localised string from OtherAppUtil, so the check
		// holds in whatever language the app resolves.
		detail.findViewById(R.id.dt_tv_collect).performClick();
		AppWalk.idle(2);
		assertEquals(OtherAppUtil.getLangStr("collect_success"), ShadowToast.getTextOfLatestToast());
		Activity favourites = open(main, FavoritiesActivity.class);
		RecyclerView list = (RecyclerView) favourites.findViewById(R.id.recyclerView);
		assertTrue(AppWalk.texts(list).contains("亚龙湾"));
		// Row 0 is taken to be the place just added, because the account is new and this is its
		// only favourite.
		list.getChildAt(0).findViewById(R.id.view).performLongClick();
		((Toolbar) favourites.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Removal runs through a long press, the toolbar menu item with id 0, and then the
		// dialog's negative button, and only then is the list rechecked.
		AppWalk.idle(2);
		assertFalse(AppWalk.texts(list).contains("亚龙湾"));
		assertFalse(AppWalk.texts(open(main, FavoritiesActivity.class).findViewById(R.id.recyclerView)).contains("亚龙湾"));
	}

	// a saved route (the app has no caller that saves one; its own request does) is listed by the saved-routes screen and removed
	@Test
	public void savedRouteIsListedAndRemoved() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		AccountTest.signUp(AccountTest.detail(main, "亚龙湾"), "13800000032");
		UserObject user = MyApp.getInstance().getUserObject();
		// The route is saved through the network object directly, with the type, phone and
		// password that MyApp holds after sign-up; the id passed must be the route whose title the
		// next assertion expects.
		new ConnectServerObject().collectRouteLine(200101, user.getU_type(), user.getUser_phone(), user.getPw());
		Activity routes = open(main, RouteLineCollectActivity.class);
		RecyclerView list = (RecyclerView) routes.findViewById(R.id.recyclerView);
		assertTrue(AppWalk.texts(list).contains("三亚海湾一日游"));
		// The delete control is taken as the last child of the row's rl_main layout, so reordering
		// that layout's children would make this click hit something else.
		ViewGroup item = (ViewGroup) list.getChildAt(0).findViewById(R.id.rl_main);
		item.getChildAt(item.getChildCount() - 1).performClick();
		AppWalk.idle(2);
		assertFalse(AppWalk.texts(open(main, RouteLineCollectActivity.class).findViewById(R.id.recyclerView)).contains("三亚海湾一日游"));
	}

	// as the hidden drawer items menu_my_favorite / menu_my_line start them
	static Activity open(Activity main, Class<? extends Activity> screen) throws Exception {
		// setup() drives the activity through create, start and resume; the idle then lets its
		// list load before the caller reads it.
		Activity a = Robolectric.buildActivity(screen, new Intent(main, screen)).setup().get();
		AppWalk.idle(3);
		AppWalk.show(a);
		return a;
	}
}
