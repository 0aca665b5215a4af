/*
 * Colours the activity's status bar with the app's primary colour. The flag is added first because
 * the window paints the status bar colour only while it draws the system bar backgrounds.
 */
package com.quarilia.sanyatourism.ui;

import android.app.Activity;
import android.view.WindowManager;
import androidx.core.content.ContextCompat;

import com.quarilia.sanyatourism.R;

/**
 * 状态栏着色
 */
public class StatusBarTint {

    public static void tintActivity(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.total_color_primary));
    }
}
