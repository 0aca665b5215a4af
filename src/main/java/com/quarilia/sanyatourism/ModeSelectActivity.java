/*
 * Gates app startup: it may show a user declaration dialog, checks Google Play availability on
 * Google builds, asks for storage and then location permissions, and finally opens one of two
 * splash screens. onCreate reads the popDialog flag on the shared PackageInfos from MyApp to
 * choose between the declaration dialog and initProcess, and accepting the dialog sets that flag
 * before continuing into initProcess. Permission requests chain through
 * onRequestPermissionsResult: a granted code 1 (storage) triggers code 2 (location), and a granted
 * code 2 or 3 reaches initContinue. Any denial or cancel button finishes the activity, and every
 * successful path ends in initContinue.
 */
package com.quarilia.sanyatourism;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import android.view.View;
import android.view.Window;

import com.quarilia.sanyatourism.dialog.CustomSplashDialog;
import com.quarilia.sanyatourism.guidedevice.ApplyConfigClass;
import com.quarilia.sanyatourism.happytour.map.utils.PackageInfos;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.GooglePlayUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.WorldVersionSplashActivity;
import com.quarilia.sanyatourism.total.widget.DialogPlus;

public class ModeSelectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from Lollipop on, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();

            window.setStatusBarColor(Color.parseColor("#000000"));
        }



        //弹出用户声明对话框
        PackageInfos packageInfos = MyApp.getInstance().getPackageInfos();
        // The dialog appears only when PackageInfos exists and popDialog is still false; a null
        // PackageInfos goes straight to initProcess.
        if(packageInfos !=null && !packageInfos.popDialog){
            createDeclareDialog(ModeSelectActivity.this);
        }else{
            initProcess(ModeSelectActivity.this);
        }

    }



    /**
     * Returns true below Android M, where runtime permissions do not exist. Apps targeting M or
     * later use Context.checkSelfPermission, while older targets go through PermissionChecker,
     * which also checks the app-op state.
     */
    public static boolean selfPermissionGranted(Context context, String permission) {
        // For Android < Android M, self permissions are always granted.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                result = PermissionChecker.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED;
            }
        }
        return result;
    }

    /**
     * Only grantResults[0] decides each step, so for a multi-permission group such as
     * PERMISSIONS_STORAGE the first entry alone counts. An empty array, which is what a cancelled
     * request returns, is treated as a denial and closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
          switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    ActivityCompat.requestPermissions(ModeSelectActivity.this, DefinitionAdv.PERMISSIONS_LOCATION, 2);
                } else {
                    // permission denied

                    finish();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    initContinue();
                } else {
                    // permission denied

                    finish();
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initContinue();
                } else {

                    finish();
                }
                break;
        }
    }



    /**
     * Prepares the spot data through GlobalParam, then picks the next screen: app type 2 opens
     * WorldVersionSplashActivity, and any other value opens SplashActivity. Both classes are
     * resolved through ApplyConfigClass.getTrueClassWithConfig. The finish call removes this
     * activity so Back does not return to it.
     */
    public void initContinue(){

        GlobalParam.initialShowSpots(this);

        Intent intent = new Intent();

        if(GlobalParam.getCurrentAppType()== 2){
            intent.setClass(ModeSelectActivity.this, ApplyConfigClass.getTrueClassWithConfig(WorldVersionSplashActivity.class));
        }else {
            intent.setClass(ModeSelectActivity.this, ApplyConfigClass.getTrueClassWithConfig(SplashActivity.class));
        }
        startActivity(intent);
        finish();

    }

    /**
     * Shown when a Google build lacks Play services. Touching outside does not cancel it, Yes
     * carries on with the normal permission path, and Cancel closes the activity.
     */
    public void createNoGoogleDialog(){
        DialogPlus notGoogleDialog = new DialogPlus(ModeSelectActivity.this);
        notGoogleDialog.setCanceledOnTouchOutside(false);
        notGoogleDialog.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        notGoogleDialog.setDesc(OtherAppUtil.getLangStr("txt_confirm_googleplay"));
        notGoogleDialog.setPositiveButtonText(OtherAppUtil.getLangStr("btn_yes"));
        notGoogleDialog.setNegativeButtonText(OtherAppUtil.getLangStr("btn_cancel"));
        notGoogleDialog.setEditTextStatus(false, "");
        notGoogleDialog.setClose(false);
        notGoogleDialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus notGoogleDialog) {
                notGoogleDialog.dismiss();
                // The condition is strictly greater than 21, so an API 21 device skips every
                // permission check and continues at once, while API 22 and above run the check.
                if (Build.VERSION.SDK_INT > 21) {

                    if (ActivityCompat.checkSelfPermission(ModeSelectActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(ModeSelectActivity.this, DefinitionAdv.PERMISSIONS_STORAGE, 1);
                    } else {
                        // A storage permission that is already granted still goes through request
                        // code 1, so the callback moves the flow on to the location request. Only
                        // when this second check reports it as not granted does the flow continue
                        // directly.
                        boolean result = selfPermissionGranted(ModeSelectActivity.this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if(result){
                            ActivityCompat.requestPermissions(ModeSelectActivity.this, DefinitionAdv.PERMISSIONS_STORAGE, 1);
                        }else{
                            initContinue();
                        }
                    }
                }else{
                    initContinue();
                }
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus notGoogleDialog) {
                notGoogleDialog.dismiss();
                finish();
            }
        });
        notGoogleDialog.show();

    }


    /**
     * Same permission branch as the Play-services dialog's Yes button. The dialog is shown only
     * when both conditions hold: the build is the Google version and Play services are
     * unavailable.
     */
    public  void initProcess(Context context){
        if (GooglePlayUtil.isGoogleVersion(ModeSelectActivity.this) && !GooglePlayUtil.isGooglePlayServicesAvailable(ModeSelectActivity.this)) {
            createNoGoogleDialog();
        }else{
            if (Build.VERSION.SDK_INT > 21) {

                if (ActivityCompat.checkSelfPermission(ModeSelectActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(ModeSelectActivity.this, DefinitionAdv.PERMISSIONS_STORAGE, 1);
                } else {
                    boolean result = selfPermissionGranted(ModeSelectActivity.this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if(result){
                        ActivityCompat.requestPermissions(ModeSelectActivity.this, DefinitionAdv.PERMISSIONS_STORAGE, 1);
                    }else{
                        initContinue();
                    }
                }
            }else{
                initContinue();
            }
        }
    }

    /**
     * Declaration dialog that gates the rest of startup. Accepting sets popDialog on the shared
     * PackageInfos, so later checks of that same object in onCreate skip the dialog.
     */
    public void createDeclareDialog(Context context){
        final CustomSplashDialog dialog = new CustomSplashDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageInfos packageInfos = MyApp.getInstance().getPackageInfos();
                if(packageInfos!=null){
                    packageInfos.popDialog = true;
                }
                dialog.dismiss();

                // initProcess runs only after dismiss, so any Play-services dialog or permission
                // prompt appears with the declaration dialog already gone.
                initProcess(context);
            }
        });
        dialog.setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        // Showing a dialog on an activity that is already finishing could fail because its window
        // is going away, so the dialog is skipped in that case.
        if(!isFinishing()){
            dialog.show();
        }

    }

    /**
     * Single-button warning whose button asks for storage again with code 1, which restarts the
     * storage-then-location chain. The context is cast to Activity, so callers must pass an
     * Activity or the cast throws.
     */
    public void createPermisionWarning(final Context context){
        DialogPlus warningDialog = new DialogPlus(context);
        warningDialog.setCanceledOnTouchOutside(false);
        warningDialog.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        warningDialog.setDesc(OtherAppUtil.getLangStr("txt_permission_warnig"));
        warningDialog.setPositiveButtonText(OtherAppUtil.getLangStr("goontakephoto"));
        warningDialog.setEditTextStatus(false, "");
        warningDialog.setClose(false);
        // The negative button is hidden, yet its handler still finishes the activity if the dialog
        // ever triggers it.
        warningDialog.setNegativeButton(false);
        warningDialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                ActivityCompat.requestPermissions((Activity)context, DefinitionAdv.PERMISSIONS_STORAGE, 1);
                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                finish();
            }
        });
        warningDialog.show();
    }

}
