/*
 * Drives the comment page opened from a detail page. A signed-up user's comment shows in the list
 * at once and again after the page is reopened. A blank text is refused with a toast, and a
 * guest's comment fails with a toast and is not kept.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	// from the detail page a logged-in user posts a comment; it is listed, also when the comments are opened again
	@Test
	public void postedCommentIsListed() throws Exception {
		AppWalk.startServer();
		Activity detail = AccountTest.detail(AppWalk.toMainScreen(), "天涯海角");
		// Signing up from the detail page logs the user in before the comments are opened.
		AccountTest.signUp(detail, "13800000021");
		Activity comments = open(detail);
		((EditText) comments.findViewById(R.id.et_edit)).setText("日落时的天涯石很美");
		comments.findViewById(R.id.btn_send).performClick();
		AppWalk.idle(2);
		assertTrue(AppWalk.texts(comments.findViewById(R.id.recyclerView)).contains("日落时的天涯石很美"));
		// The page is opened a second time, so the comment must have been kept and not only added
		// to the list already on screen.
		assertTrue(AppWalk.texts(open(detail).findViewById(R.id.recyclerView)).contains("日落时的天涯石很美"));
	}

	// an empty comment is refused, and so is a guest's (not logged in)
	@Test
	public void emptyOrGuestCommentIsRefused() throws Exception {
		AppWalk.startServer();
		Activity detail = AccountTest.detail(AppWalk.toMainScreen(), "亚龙湾");
		Activity comments = open(detail);
		((EditText) comments.findViewById(R.id.et_edit)).setText("  ");
		// Whitespace alone counts as empty; the toast is checked at once, without idling.
		comments.findViewById(R.id.btn_send).performClick();
		assertEquals(OtherAppUtil.getLangStr("comment_cannot_empty"), ShadowToast.getTextOfLatestToast());
		((EditText) comments.findViewById(R.id.et_edit)).setText("游客的评论");
		// This test never signs up, so the send runs as a guest and must fail.
		comments.findViewById(R.id.btn_send).performClick();
		AppWalk.idle(2);
		assertEquals(OtherAppUtil.getLangStr("comment_send_fail"), ShadowToast.getTextOfLatestToast());
		assertFalse(AppWalk.texts(open(detail).findViewById(R.id.recyclerView)).contains("游客的评论"));
	}

	/**
	 * Clicks the detail page's comment link and returns the activity it starts, after idling so
	 * its list has loaded.
	 */
	static Activity open(Activity detail) throws Exception {
		detail.findViewById(R.id.dt_tv_comment).performClick();
		Activity comments = AppWalk.next(detail, 2);
		AppWalk.idle(2);
		return comments;
	}
}
