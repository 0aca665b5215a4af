/*
 * Static onPause and onResume hooks that take a Context; neither method body runs any code.
 */
package com.quarilia.sanyatourism.total.util;

import android.content.Context;

/**
 * 访问量统计
 */
public class MobclickAgentUtil{

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
