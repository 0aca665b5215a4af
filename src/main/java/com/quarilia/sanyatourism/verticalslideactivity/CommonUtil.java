/*
 * Screen sizes in pixels. The status bar height comes from DefinitionAdv and the navigation bar
 * height from the system's dimen resource. A navigation bar is taken to be present when the real
 * display height is larger than the height the window manager reports for the app.
 */
package com.quarilia.sanyatourism.verticalslideactivity;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;

/**
 * 屏幕尺寸：状态栏、导航栏、界面高度
 */
public class CommonUtil {

    public static int getStatusBarHeight(Context context) {
        return DefinitionAdv.getStatusBarHeight();
    }

    public static int getNavBarHeight(Context context) {
        // getIdentifier returns 0 when the system has no such dimen, and the height is then 0.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean hasNavigationBar(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        // getMetrics leaves out system decoration such as the navigation bar, while getRealMetrics
        // includes it. A real height of 2340 against 2214 gives true.
        return real.heightPixels > getActivityHeight(activity);
    }

    //界面可用的高度（含状态栏）
    public static int getActivityHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getActivityHeightWithoutNavigationBar(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        // With a real height of 2340 and a 126-pixel navigation bar this gives 2214. Without a bar
        // it is the full real height.
        return real.heightPixels - (hasNavigationBar(activity) ? getNavBarHeight(activity) : 0);
    }
}
