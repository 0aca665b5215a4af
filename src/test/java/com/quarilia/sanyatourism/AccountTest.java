/*
 * Drives the app's account flows under Robolectric, from a guest's tap on a detail page's
 * favourite button through sign-up, profile editing, logout, login, password reset, refused input
 * and head-image upload. Each test starts the server through AppWalk, reaches the main screen and
 * signs up its own phone number, reading the SMS code back from AppWalk.server. The helpers chain:
 * detail opens a card found by its text, signUp and logIn fill TextInputLayouts through type, and
 * AppWalk.idle lets queued work finish before the assertions. Outcomes are read from MyApp's user
 * object, field errors, the latest toast and the latest dialog.
 */
package com.quarilia.sanyatourism;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.pictureselector.PictureSelectActivity;
import com.quarilia.sanyatourism.total.user.ForgetPwdActivity;
import com.quarilia.sanyatourism.total.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	// the detail page's favourite button asks to log in; register with the SMS code, edit the alias, log out, log in again
	@Test
	public void registerEditProfileLogOutAndLogIn() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		Activity detail = detail(main, "亚龙湾");
		signUp(detail, "13800000011");
		// A stored user whose phone matches the typed number shows that signUp ended logged in.
		assertEquals("13800000011", MyApp.getInstance().getUserObject().getUser_phone());
		main.findViewById(R.id.ll_modify).performClick();
		// The profile screen is opened from the main screen, whose profile entry only leads here
		// once the user is logged in.
		Activity modify = AppWalk.next(main, 2);
		AppWalk.idle(1);
		((EditText) modify.findViewById(R.id.et_user_name)).setText("海风");
		((Toolbar) modify.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
		AppWalk.idle(2);
		assertEquals("海风", MyApp.getInstance().getUserObject().getUser_name());
		modify.findViewById(R.id.ll_logout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppWalk.idle(1);
		assertFalse(MyApp.getInstance().isLogin());
		detail.findViewById(R.id.dt_tv_collect).performClick();
		// Logging out makes the favourite button lead to login again, so the stored alias read
		// afterwards has to come back from the server.
		logIn(AppWalk.next(detail, 2), "13800000011", "secret1");
		assertEquals("海风", MyApp.getInstance().getUserObject().getUser_name());
	}

	// forgot password: the SMS code lets the user set a new one; the old password is then refused
	@Test
	public void forgottenPasswordIsResetAndTheOldOneRefused() throws Exception {
		AppWalk.startServer();
		Activity detail = detail(AppWalk.toMainScreen(), "天涯海角");
		signUp(detail, "13800000012");
		// Clears the stored user without the UI, so the favourite tap below shows the login
		// screen.
		MyApp.getInstance().deleteUserData();
		detail.findViewById(R.id.dt_tv_collect).performClick();
		Activity login = AppWalk.next(detail, 2);
		login.findViewById(R.id.ll_forget_pwd).performClick();
		Activity forget = AppWalk.next(login, 2);
		((EditText) forget.findViewById(R.id.et_phone)).setText("13800000012");
		forget.findViewById(R.id.btn_getcode).performClick();
		AppWalk.idle(2);
		((EditText) forget.findViewById(R.id.et_code)).setText(AppWalk.server.smsCode("13800000012"));
		forget.findViewById(R.id.btn_submit).performClick();
		AppWalk.idle(2);
		// The second step's layout becomes visible only after the server accepts the SMS code.
		assertEquals(View.VISIBLE, forget.findViewById(R.id.ll_two).getVisibility());
		((EditText) forget.findViewById(R.id.et_pwd)).setText("newpass2");
		forget.findViewById(R.id.btn_finish).performClick();
		AppWalk.idle(2);
		assertEquals(OtherAppUtil.getLangStr("reset_pwd_success"), ShadowToast.getTextOfLatestToast());
		// The same login screen is reused; the old password must now give a password error and
		// leave the user logged out.
		logIn(login, "13800000012", "secret1");
		assertEquals(OtherAppUtil.getLangStr("press_vaild_pwd"), ((TextInputLayout) login.findViewById(R.id.til_pwd)).getError());
		assertFalse(MyApp.getInstance().isLogin());
		logIn(login, "13800000012", "newpass2");
		assertTrue(MyApp.getInstance().isLogin());
	}

	// a wrong SMS code, a phone already registered and an unknown phone are refused
	@Test
	public void wrongCodeTakenPhoneAndUnknownPhoneAreRefused() throws Exception {
		AppWalk.startServer();
		Activity detail = detail(AppWalk.toMainScreen(), "亚龙湾");
		// Registers 13800000013 first so that requesting a code for it below hits the "already
		// registered" case.
		signUp(detail, "13800000013");
		MyApp.getInstance().deleteUserData();
		detail.findViewById(R.id.dt_tv_collect).performClick();
		Activity login = AppWalk.next(detail, 2);
		login.findViewById(R.id.ll_register).performClick();
		Activity register = AppWalk.next(login, 2);
		type(register, R.id.til_mobile, "13800000013");
		register.findViewById(R.id.btn_getcode).performClick();
		AppWalk.idle(2);
		assertEquals(OtherAppUtil.getLangStr("phone_registered"), ((TextInputLayout) register.findViewById(R.id.til_mobile)).getError());
		type(register, R.id.til_mobile, "13800000014");
		register.findViewById(R.id.btn_getcode).performClick();
		AppWalk.idle(2);
		String code = AppWalk.server.smsCode("13800000014");
		// Types a code that differs from the server's: if the server sent "1234" it types "4321",
		// otherwise "1234".
		type(register, R.id.til_code, code.equals("1234") ? "4321" : "1234");
		type(register, R.id.til_pwd, "secret1");
		register.findViewById(R.id.btn_register).performClick();
		AppWalk.idle(2);
		assertEquals(OtherAppUtil.getLangStr("press_vaild_code"), ((TextInputLayout) register.findViewById(R.id.til_code)).getError());
		// A refused code must not leave any user stored.
		assertNull(MyApp.getInstance().getUserObject());
		// The login screen still lies under the register screen; 13800000015 is never registered,
		// so login must mark the phone field.
		logIn(login, "13800000015", "secret1");
		assertEquals(OtherAppUtil.getLangStr("login_mobile_not_registered"), ((TextInputLayout) login.findViewById(R.id.til_mobile)).getError());
	}

	// a picture of the phone chosen as head image in the picture selector is cropped, uploaded and shown as saved
	@Test
	public void headImageFromThePictureSelectorIsUploaded() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		signUp(detail(main, "亚龙湾"), "13800000016");
		// An existing picture file under external storage supplies the image bytes for the test.
		File picture = new File(Environment.getExternalStorageDirectory(), "AudioTour/thumb/7769bfb8dfb5f32447e5bac209231bfc");
		// a photo saved on the phone, as a camera app saves one
		ContentValues photo = new ContentValues();
		photo.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
		photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserting into MediaStore gives the selector a picture to list, and the returned Uri is
		// opened for writing the bytes.
		OutputStream out = main.getContentResolver().openOutputStream(main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo));
		Files.copy(picture.toPath(), out);
		out.close();
		main.findViewById(R.id.ll_modify).performClick();
		Activity modify = AppWalk.next(main, 2);
		albumOf(modify);
		Activity select = AppWalk.next(modify, 2);
		((RecyclerView) select.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.imageView).performClick();
		// Hands the selector's result code and intent to the profile screen, since Robolectric
		// does not carry activity results between activities on its own.
		shadowOf(modify).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// the system's crop screen saves the cropped picture where it is asked to
		Intent crop = shadowOf(modify).getNextStartedActivity();
		// Copies the crop input unchanged to the EXTRA_OUTPUT path, replacing any file already
		// there; the uploaded bytes can therefore equal the original picture's.
		Files.copy(new File(crop.getData().getPath()).toPath(), new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(modify).receiveResult(crop, Activity.RESULT_OK, new Intent());
		((Toolbar) modify.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
		AppWalk.idle(2);
		assertEquals(String.format(OtherAppUtil.getLangStr("modify_xx_success"), OtherAppUtil.getLangStr("headimage")), ShadowToast.getTextOfLatestToast());
		URL head = new URL(AppWalk.server.baseUrl() + "tour/user/" + MyApp.getInstance().getUserObject().getUser_id() + "/head.jpg");
		// The server serves the head image under the user's id; its bytes must match the photo
		// exactly, because the simulated crop made no change.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), head.openStream().readAllBytes());
	}

	// back during the selector's scan of the phone's pictures closes it, and the scan's end finds it closed
	@Test
	public void pictureSelectorClosedDuringItsScan() throws Exception {
		AppWalk.startServer();
		Activity main = AppWalk.toMainScreen();
		signUp(detail(main, "亚龙湾"), "13800000019");
		main.findViewById(R.id.ll_modify).performClick();
		Activity modify = AppWalk.next(main, 2);
		albumOf(modify);
		// created only, so the scan's result waits on the main looper
		ActivityController<PictureSelectActivity> select = Robolectric.buildActivity(PictureSelectActivity.class, shadowOf(modify).getNextStartedActivity()).create();
		// Back on the dialog shown during the scan must finish the selector.
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(select.get().isFinishing());
		select.destroy();
		// Destroying and then idling lets the pending scan result run against a destroyed
		// activity; the test passes if that raises nothing.
		AppWalk.idle(2);
	}

	// taps the album entry of the profile screen's head image, which opens the picture selector
	static void albumOf(Activity modify) throws Exception {
		modify.findViewById(R.id.iv_head_image).performClick();
		AppWalk.show(modify);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_album).performClick();
	}

	// opens the detail page of a recommended object on the main screen
	static Activity detail(Activity main, String name) throws Exception {
		// Fails with a NullPointerException if no card carries the name.
		View top = find(main.getWindow().getDecorView(), name);
		top.performClick();
		return AppWalk.next(main, 2);
	}

	static View find(View v, String name) {
		// Depth-first search for a view tagged "topView" whose parent's texts contain the name;
		// the first match in child order wins.
		if ("topView".equals(v.getTag()) && AppWalk.texts((View) v.getParent()).contains(name)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), name);
			if (f != null) return f;
		}
		return null;
	}

	// the favourite button of a detail page asks a guest to log in; registers there with the SMS code
	static void signUp(Activity detail, String phone) throws Exception {
		detail.findViewById(R.id.dt_tv_collect).performClick();
		Activity login = AppWalk.next(detail, 2);
		assertTrue(login instanceof LoginActivity);
		login.findViewById(R.id.ll_register).performClick();
		Activity register = AppWalk.next(login, 2);
		type(register, R.id.til_mobile, phone);
		register.findViewById(R.id.btn_getcode).performClick();
		AppWalk.idle(2);
		// The dialog shown while the code is requested must be dismissed once the server answers.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(register, R.id.til_code, AppWalk.server.smsCode(phone));
		type(register, R.id.til_pwd, "secret1");
		register.findViewById(R.id.btn_register).performClick();
		AppWalk.idle(2);
		// A finishing register screen is the sign that registration succeeded.
		assertTrue(register.isFinishing());
	}

	/**
	 * Fills phone and password, taps login and idles; the caller checks the outcome, since a
	 * refused login stays on the same screen.
	 */
	static void logIn(Activity login, String phone, String pw) throws Exception {
		type(login, R.id.til_mobile, phone);
		type(login, R.id.til_pwd, pw);
		login.findViewById(R.id.btn_login).performClick();
		AppWalk.idle(2);
	}

	/**
	 * Types into the EditText inside the TextInputLayout with that id, focusing it first as a user
	 * would.
	 */
	static void type(Activity a, int layout, String text) {
		((TextInputLayout) a.findViewById(layout)).getEditText().requestFocus();
		((TextInputLayout) a.findViewById(layout)).getEditText().setText(text);
	}
}
