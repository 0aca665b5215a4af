/*
 * Shows two user dialogs. createSaleDialog sends a purchase either to the Google payment screen or
 * to an activation-code dialog from EnterGuiderUtil for a chosen tour item. createNoAudioDialog
 * builds a DialogPlus that offers to open system settings when a spot's audio cannot be played.
 * Neither method keeps state; each reads what it needs from static helpers and the application
 * instance at call time.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.pay.PayMethodSelectGroupForGoogleActivity;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.util.EnterGuiderUtil;
import com.quarilia.sanyatourism.total.widget.DialogPlus;

public class CreateDialogUtil {

    /**
     * 购买：Google 版进 Google 支付，其它版本输入激活码或购买
     */
    public static void createSaleDialog(Context context) {
        if (GooglePlayUtil.isGoogleVersion(context)) {
            Intent intent = new Intent(context, PayMethodSelectGroupForGoogleActivity.class);
            intent.putExtra("phone", "");
            intent.putExtra("strOrderString", "");
            context.startActivity(intent);
            return;
        }
        // By default the code dialog targets the last known location object. Id and type are read
        // as a pair so they describe the same item.
        int id = TourDataTool.getLastKnownLocationId();
        int type = TourDataTool.getLastKnownLocationObjectType();
        // When the current app type is 1, the main tour item replaces the last known location as
        // the target. If there is no main item, the method returns without showing anything.
        if (GlobalParam.getCurrentAppType() == 1) {
            ITourData main = MyApp.getInstance().getMainTourData("createSaleDialog");
            if (main == null) return;
            id = main.getId();
            type = main.getTourType();
        }
        new EnterGuiderUtil(context, id, type, -1).createEnterCodeDialog();
    }

    /**
     * 没有网络，语音不在本地，无法播放
     */
    public static void createNoAudioDialog(final Context context, ITourData td) {
        DialogPlus dialogPlus = new DialogPlus(context);
        // Touching outside does not close the dialog, so the user has to press one of the two
        // buttons.
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        // The localized message is a format string whose placeholder is filled with td's tour
        // name, so td must not be null.
        dialogPlus.setDesc(String.format(OtherAppUtil.getLangStr("msg_no_network_for_spot_play"), td.getTourName()));
        dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("txt_open_network"));
        dialogPlus.setNegativeButtonText(OtherAppUtil.getLangStr("txt_skip"));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setClose(false);
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                // Opens the general system settings screen, then closes the dialog.
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                dialog.dismiss();
            }
        });
        dialogPlus.show();
    }
}
