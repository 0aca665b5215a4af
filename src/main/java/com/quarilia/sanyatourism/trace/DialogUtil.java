/*
 * Builds and shows DialogPlus confirmation dialogs. create does the setup they share: a localized
 * title, a message, two button labels looked up as language keys, no text field, no dismissal by
 * touching outside, and the caller's listener. Each public method passes its own message and
 * button keys, may then turn on the text field, and calls show.
 */
package com.quarilia.sanyatourism.trace;

import android.content.Context;

import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;
import com.quarilia.sanyatourism.total.widget.DialogPlus;

/**
 * 常用的确认对话框
 */
public class DialogUtil {

	/**
	 * desc is shown exactly as given, so callers translate it first. positive and negative are
	 * language keys that are looked up here.
	 */
	private static DialogPlus create(Context context, String desc, String positive, String negative,
									 DialogPlus.DialogPlusListener listener) {
		DialogPlus dialogPlus = new DialogPlus(context);
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
		dialogPlus.setDesc(desc);
		dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr(positive));
		dialogPlus.setNegativeButtonText(OtherAppUtil.getLangStr(negative));
		dialogPlus.setEditTextStatus(false, "");
		dialogPlus.setClose(false);
		dialogPlus.setDialogPlusListener(listener);
		return dialogPlus;
	}

	public static void createExitDialog(Context context, DialogPlus.DialogPlusListener listener) {
		// Confirms quitting with yes/cancel labels; the listener receives the button the user
		// picks.
		create(context, OtherAppUtil.getLangStr("txt_quit_title"), "btn_yes", "btn_cancel", listener).show();
	}

	//新建旅行故事，输入标题
	public static void createNewStoryDialog(Context context, DialogPlus.DialogPlusListener listener) {
		DialogPlus dialogPlus = create(context, OtherAppUtil.getLangStr("txt_footstart_note"), "btn_ok", "btn_cancel", listener);
		// create has switched the text field off, so it is turned back on here and prefilled with
		// the story title from OtherUtil.getStoryTitle.
		dialogPlus.setEditTextStatus(true, OtherUtil.getStoryTitle(context));
		dialogPlus.show();
	}

	public static void createSetGpsDialog(Context context, DialogPlus.DialogPlusListener listener) {
		create(context, OtherAppUtil.getLangStr("txt_gps_not_turn_on"), "open_gps_button_text", "btn_cancel", listener).show();
	}

	//退出导览机模式，输入密码
	public static void createQuitGuideModeDialog(Context context, DialogPlus.DialogPlusListener listener) {
		DialogPlus dialogPlus = create(context, OtherAppUtil.getLangStr("txt_quit_title"), "btn_ok", "btn_cancel", listener);
		// The field starts empty and is set to password input, so the typed text is masked.
		dialogPlus.setEditTextStatus(true, "");
		dialogPlus.setEditTextPassword();
		dialogPlus.show();
	}

	//只显示一段提示，没有按钮
	public static void createGenericDialog(Context context, String msg) {
		// Does not go through create, so it never calls setCanceledOnTouchOutside(false) or
		// setClose and sets no listener. Those stay at DialogPlus's own defaults, and both buttons
		// are hidden.
		DialogPlus dialogPlus = new DialogPlus(context);
		dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
		dialogPlus.setDesc(msg);
		dialogPlus.setEditTextStatus(false, "");
		dialogPlus.setPositiveButton(false);
		dialogPlus.setNegativeButton(false);
		dialogPlus.show();
	}
}
