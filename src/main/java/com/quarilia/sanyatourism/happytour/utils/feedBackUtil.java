/*
 * Opens the feedback activity when MyApp.checkNetworkStatus() returns 1 or 2, and otherwise shows
 * a long toast with the string looked up by the key "txt_network_issue".
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.UserBackActivity;

public class feedBackUtil {

    public static void gotoFeedback(final Context context) {
        int mConnectedStatus = MyApp.checkNetworkStatus();

        // Statuses 1 and 2 launch the same activity, and every other return value falls through to
        // the toast.
        if (mConnectedStatus == 1) {
            context.startActivity(new Intent(context, UserBackActivity.class));
        } else if (mConnectedStatus == 2) {
            context.startActivity(new Intent(context, UserBackActivity.class));
        } else {
            Toast.makeText(context, OtherAppUtil.getLangStr("txt_network_issue"), Toast.LENGTH_LONG).show();
        }
    }
}
