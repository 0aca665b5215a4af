/*
 * A simple stopwatch that logs to the DebugTool tag. setStartTime resets one shared start time,
 * and each later getElapseTime logs the milliseconds since then. Before any reset, the clock
 * counts from class loading.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.util.Log;

/**
 * 计时：打印距上一次 setStartTime 经过的毫秒数
 */
public class DebugTool {
    private static long startTime = System.currentTimeMillis();

    public static void setStartTime(String msg) {
        startTime = System.currentTimeMillis();
        Log.d("DebugTool", msg);
    }

    public static void getElapseTime(String msg) {
        Log.d("DebugTool", msg + " elapse=" + (System.currentTimeMillis() - startTime) + "ms");
    }
}
