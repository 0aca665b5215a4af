/*
 * Shows DialogPlus prompts in two forms that share one builder. One has only an OK button; the
 * other adds Cancel, and its OK opens this app's system settings page. Tapping outside does not
 * close either dialog, and pressing any button dismisses it.
 */
package com.quarilia.sanyatourism.total.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

/**
 * @Description 常用的 DialogPlus 提示框
 */
public class DialogPlusUtil {

    //只有确定按钮的提示
    public static void createSimpleDialog(Context context, String title, String desc) {
        createDialog(context, title, desc, null);
    }

    //权限提示，确定后打开应用设置
    public static void createMessageDialog(Activity activity, String title, String desc) {
        // Passing the activity as settingActivity is what turns on the Cancel button and the jump
        // to settings.
        createDialog(activity, title, desc, activity);
    }

    private static void createDialog(Context context, String title, String desc, final Activity settingActivity) {
        DialogPlus dialog = new DialogPlus(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText(title);
        dialog.setDesc(desc);
        dialog.setEditTextStatus2(false, "");
        // Button labels come from the language strings through OtherAppUtil, using the keys btn_ok
        // and btn_cancel.
        dialog.setPositiveButtonText(OtherAppUtil.getLangStr("btn_ok"));
        if (settingActivity != null) {
            dialog.setNegativeButtonText(OtherAppUtil.getLangStr("btn_cancel"));
        } else {
            dialog.setNegativeButton(false);
        }
        dialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                if (settingActivity != null) {
                    // A "package" URI with ACTION_APPLICATION_DETAILS_SETTINGS opens this app's
                    // detail page in system settings.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", settingActivity.getPackageName(), null));
                    settingActivity.startActivity(intent);
                }
                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
