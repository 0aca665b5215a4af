/*
 * Reads metadata about installed packages through the PackageManager of the Context given at
 * construction: icon, label, version name, requested permissions and first signature. Each lookup
 * catches NameNotFoundException, prints it and returns a fallback (null or ""), so callers must
 * handle those values rather than an exception. The icon helpers always query the running app's
 * own package through MyApp.getInstance(). getAppIconPath turns that icon into a file under
 * DefinitionAdv.AUDIOTOUR_PATH and writes the file only when it is not already there.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.download.FileUtil;

import java.io.File;

public class AppInfo {
    /**
     * The Context and its PackageManager are captured once in the constructor, and every lookup
     * below goes through pm.
     */
    Context context;
    PackageManager pm;

    public AppInfo(Context cxt) {
        context = cxt;
        pm = cxt.getPackageManager();
    }

    public Drawable getAppIcon(String packgeName) {
        Drawable appIcon = null;
        try {
            // Flags 0 asks for no extra data; for an unknown package appIcon stays null and null
            // is returned.
            appIcon = pm.getApplicationInfo(packgeName, 0).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appIcon;
    }

    public Bitmap getAppIconBitmap() {
        // Loads the icon of this app's own package and casts it to BitmapDrawable to extract the
        // Bitmap.
        Bitmap      bitmap=((BitmapDrawable) getAppIcon(MyApp.getInstance().getPackageName())).getBitmap();

       return bitmap;
    }

    public String getAppIconPath() {
        Bitmap bitmap=getAppIconBitmap();
        // The path is AUDIOTOUR_PATH, then the package name, a separator and "icon.jpg"; for
        // package p it ends in "p/icon.jpg".
        String str = DefinitionAdv.AUDIOTOUR_PATH + MyApp.getInstance().getPackageName()+File.separator + "icon.jpg";
        // The file is written only once; later calls find it and return the same path, although
        // the bitmap is still loaded at the start of each call.
        if(!FileUtil.fileExist(str)) {
            ImageUtil.saveMyBitmap(bitmap, str, "png");
        }
        return str;
    }

    /**
     * 获取应用程序的版本号
     */
    public String getAppVersion(String packageName) {
        try {
            String version = pm.getPackageInfo(packageName, 0).versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An unknown package yields "" here, while getAppName yields null.
        return "";
    }


    public String getAppPackgeName() {
        return MyApp.getInstance().getPackageName() ;
    }

    /**
     * 获取应用程序的应用名
     */
    public String getAppName(String packageName) {
        try {
            String appName = pm.getApplicationInfo(packageName, 0)
                    .loadLabel(pm).toString();
            return appName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取应用程序权限
     */
    public String[] getAppPremission(String packageName) {
        try {
            String[] permission = pm
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
            return permission;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;

    }


    /**
     * 获取应用程序签名
     */
    public String getAppSignature(String packageName) {
        try {
            // GET_SIGNATURES populates signatures, and only the first entry is returned, in
            // toCharsString form; a missing package returns "".
            return pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

}
