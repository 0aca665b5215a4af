/*
 * Thin wrapper that writes a debug-level log line under the given tag.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.util.Log;

public class GenUtil {

    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }
}
