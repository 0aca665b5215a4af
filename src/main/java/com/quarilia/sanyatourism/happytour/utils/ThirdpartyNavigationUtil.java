/*
 * Ties an image button to a geo: intent. The constructor makes a click call show().
 * initThirdpartyNavi builds the intent for a point and a name, and hides the button when no
 * installed app can handle it. show checks this again before opening a chooser, and does nothing
 * until initThirdpartyNavi has been called.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

/**
 * 用手机上已装的导航应用导航到目的地
 */
public class ThirdpartyNavigationUtil {
    private Activity activity;
    private ImageButton button;
    private Intent naviIntent;

    public ThirdpartyNavigationUtil(Activity activity, ImageButton button) {
        this.activity = activity;
        this.button = button;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
    }

    public void initThirdpartyNavi(double lat, double lng, String name) {
        // The geo URI carries the coordinates twice, as the center and in the query, with the
        // URL-encoded name in parentheses as the place label.
        naviIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(name) + ")"));
        boolean installed = naviIntent.resolveActivity(activity.getPackageManager()) != null;
        button.setVisibility(installed ? View.VISIBLE : View.GONE);
    }

    public void show() {
        if (naviIntent != null && naviIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(naviIntent, null));
        }
    }
}
