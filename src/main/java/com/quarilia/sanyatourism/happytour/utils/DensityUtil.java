/*
 * Converts dp and sp values to pixels using the display metrics of a context, or of the
 * application instance for the one-argument overload.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.content.Context;

import com.quarilia.sanyatourism.MyApp;

/**
 * dp、sp 转 px
 */
public class DensityUtil {

    public static int dip2px(float dpValue) {
        return dip2px(MyApp.getInstance(), dpValue);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 10 dp at
        // density 2.75 is 27.5 + 0.5, which becomes 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font size setting, so sp results grow with it.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
