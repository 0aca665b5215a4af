/*
 * Reports a completed Google purchase to the server on a new background thread, sending the
 * package name and verify key; no result reaches the caller.
 */
package com.quarilia.sanyatourism.pay.util;

import android.content.Context;

import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;

public class PayUtil {

    // Google 购买成功后在后台向服务器登记
    public static void addGoogleOrder(Context context) {
        // Both values are read on the calling thread, so the worker thread never touches the
        // Context.
        final String packageName = context.getPackageName();
        final String verifyKey = OtherAppUtil.getVeryfyKey(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ConnectServerObject().addGoogleOrder(packageName, verifyKey);
            }
        }).start();
    }
}
