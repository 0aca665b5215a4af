/*
 * Builds the text and links used to share the app or a tour item, and shows dialogs that either
 * share them or copy them to the clipboard. shareWorldApp reduces a tour item to an id and type
 * code and passes them to shareMyApp, which builds the message with getShareOrigin and hands it to
 * SystemShareUtil.shareText. getShareOrigin and getShareURL build the link the same way: a Google
 * Play URL when GooglePlayUtil.isGoogleVersion holds, otherwise a localized template filled with
 * id, type and package name. shareAll and shareAll_with_code show a DialogPlus whose positive
 * button shares through SystemShareUtil.showShare and whose negative button copies text and shows
 * a toast.
 */
package com.quarilia.sanyatourism.total.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.quarilia.sanyatourism.data.CityObject;
import com.quarilia.sanyatourism.data.CountryObject;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SceneObject;
import com.quarilia.sanyatourism.happytour.utils.AppInfo;
import com.quarilia.sanyatourism.happytour.utils.GooglePlayUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.total.widget.DialogPlus;

public class YeecaiShareUtil {
    /**
     * Type codes map to runtime classes: 2 is SceneObject, 0 is CityObject and 1 is CountryObject,
     * so a mismatched class throws ClassCastException. A null item still shares, with id and type
     * both -1, and an unknown type keeps id -1 but passes its own type on.
     */
    public static void shareWorldApp(Context context, ITourData tourData){
        int id = -1;
        int type = -1;
        if (tourData == null) {
            Log.e("mingming", "it is null");
        } else {
            type = tourData.getTourType();
            if (type == 2) {
                SceneObject data = (SceneObject) tourData;
                id = data.getId();
            } else if (type == 0) {
                //city
                CityObject data = (CityObject) tourData;
                id = data.getId();
            } else if (type == 1) {
                CountryObject data = (CountryObject) tourData;
                id = data.getId();
            }
        }
        shareMyApp(context, id, type);
    }
    /**
     * Shares plain text only, titled with the localized app name; the message includes the link
     * from getShareOrigin.
     */
    public static void shareMyApp(Context context, int id, int type) {
        String strAppName = OtherAppUtil.getLangStr("app_name");
        String strText = getShareOrigin(context, id, type);
        SystemShareUtil.shareText(context, strText, strAppName);
    }
    /**
     * The context is not used; the name comes only from the localized strings.
     */
    public static String getShareAppName(Context context){
        String strAppName = OtherAppUtil.getLangStr("app_name");
        return strAppName;
    }
    /**
     * Returns the share message: a localized template formatted with the link first and the app
     * name second.
     */
    public static String getShareOrigin(Context context, int id, int type){
        // This literal is kept only when the package lookup throws NameNotFoundException.
        String package_name = "com.quarilia.sanyatourism";
        try {
            package_name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String strSingle = "";
        // App type 1 selects the "single" variant of the message template; every other type uses
        // the general one.
        if(GlobalParam.getCurrentAppType() == 1) {
            strSingle = OtherAppUtil.getLangStr("txt_share_text_single");
        } else {
            strSingle = OtherAppUtil.getLangStr("txt_share_text");
        }
        String strAppName = OtherAppUtil.getLangStr("app_name");
        String url = "";
        if(GooglePlayUtil.isGoogleVersion(context)){
            url = GooglePlayUtil.getGoogleApkURL(context, package_name);
        } else {
            String txt_other_app_share = OtherAppUtil.getLangStr("txt_other_app_share");
            // A template already holding "://" is taken as absolute; otherwise the network base
            // URL is prefixed. Escaped "&amp;" sequences become "&" so the query string is usable.
            txt_other_app_share = (txt_other_app_share.contains("://") ? "" : NetWorkTools.getBaseUrl()) + txt_other_app_share.replace("&amp;", "&");
            // The template receives id, type and package name as its first three format arguments,
            // in that order, e.g. %d, %d and %s.
            url = String.format(txt_other_app_share, id, type, package_name);
        }
        Log.e("GMap", " url " + url);
        // The template's first argument is the url and its second the app name.
        String strText = String.format(strSingle, url, strAppName);
        Log.e("GMap", " origin " + strText);
        return strText;
    }

    /**
     * Returns only the link, built exactly as in getShareOrigin, without the surrounding message.
     */
    public static String getShareURL(Context context, int id, int type){
        String package_name = "com.quarilia.sanyatourism";
        try {
            package_name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String strAppName = OtherAppUtil.getLangStr("app_name");
        String url = "";
        if(GooglePlayUtil.isGoogleVersion(context)){
            url = GooglePlayUtil.getGoogleApkURL(context, package_name);
        } else {
            String txt_other_app_share = OtherAppUtil.getLangStr("txt_other_app_share");
            txt_other_app_share = (txt_other_app_share.contains("://") ? "" : NetWorkTools.getBaseUrl()) + txt_other_app_share.replace("&amp;", "&");
            url = String.format(txt_other_app_share, id, type, package_name);
        }
        return url;
    }
    /**
     * Shows a two-button dialog that cannot be closed by touching outside it. Both strText and
     * strImgPath must be non-null, since the text is shown and copied and the path is compared
     * with equals.
     */
    public static void shareAll(final Context context, final String strAppName, final String strText, final String strURL, final String strImgPath){
        DialogPlus dialog = new DialogPlus(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText(OtherAppUtil.getLangStr("txt_select_mode"));
        dialog.setDesc(strText);
        dialog.setPositiveButtonText(OtherAppUtil.getLangStr("txt_share_snet"));
        dialog.setNegativeButtonText(OtherAppUtil.getLangStr("txt_copy_url"));
        dialog.setEditTextStatus(false, "");
        dialog.setClose(true);
        dialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                AppInfo appInfo = new AppInfo(context);
                String strImagePath = strImgPath;
                // An empty image path falls back to the app icon path from AppInfo.
                if(strImagePath.equals("")){
                    strImagePath = appInfo.getAppIconPath();
                }
                SystemShareUtil.showShare(context, strURL, strText, strImagePath, strAppName);
                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                Log.e("shareapp", "share app called shareurl=" + strText);
                // The share text, not strURL, is what goes to the clipboard.
                cmb.setPrimaryClip(ClipData.newPlainText("urllink", strText));
                Toast.makeText(context, OtherAppUtil.getLangStr("txt_copy_url_msg"), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same dialog as shareAll, plus an optional checkbox offering to include activate_code. The
     * checkbox text and initial state (checked_status) are set only when the code is non-empty;
     * activate_code must be non-null.
     */
    public static void shareAll_with_code(final Context context, final String strAppName, final String strText, final String strURL, final String strImgPath, final String activate_code, boolean checked_status){
        DialogPlus dialog = new DialogPlus(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText(OtherAppUtil.getLangStr("txt_select_mode"));
        dialog.setDesc(strText);
        if(!activate_code.equals("")){
            dialog.setCheckText(OtherAppUtil.getLangStr("txt_code_together") + activate_code, false);
            dialog.getCheck().setChecked(checked_status);
        }
        dialog.setPositiveButtonText(OtherAppUtil.getLangStr("txt_share_snet"));
        dialog.setNegativeButtonText(OtherAppUtil.getLangStr("txt_copy_url"));
        dialog.setEditTextStatus(false, "");
        dialog.setClose(true);
        dialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                AppInfo appInfo = new AppInfo(context);
                String strImagePath = strImgPath;
                if(strImagePath.equals("")){
                    strImagePath = appInfo.getAppIconPath();
                }
                String strTextSend = strText;
                Log.e("shareapp", "share app check " + dialog.getCheck().isChecked());
                // When checked, the shared text is replaced entirely by the code template filled
                // with the activation code; the negative button instead appends the code text to
                // the message.
                if(dialog.getCheck().isChecked()) {
                    Log.e("shareapp", "share app inside check");
                    String txtCode = OtherAppUtil.getLangStr("txt_code_template");
                    strTextSend = String.format(txtCode, activate_code);
                }
                Log.e("shareapp", "share app strTextSend " + strTextSend);
                SystemShareUtil.showShare(context, strURL, strTextSend, strImagePath, strAppName);

                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                String strTextSend = strText;
                Log.e("shareapp", "share app check " + dialog.getCheck().isChecked());
                if(dialog.getCheck().isChecked()) {
                    Log.e("shareapp", "share app inside check");
                    String txtCode = OtherAppUtil.getLangStr("txt_code_template");
                    String strCopy = String.format(txtCode, activate_code);
                    // The code text is appended after a CRLF, so the copied text holds the message
                    // and then the code on its own line.
                    strTextSend = strTextSend + "\r\n" + strCopy;
                }
                Log.e("shareapp", "share app strTextSend " + strTextSend);
                ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                Log.e("shareapp", "share app called shareurl=" + strTextSend);
                cmb.setPrimaryClip(ClipData.newPlainText("urllink", strTextSend));
                Toast.makeText(context, OtherAppUtil.getLangStr("txt_copy_url_msg"), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
