/*
 * Same picture viewer as ShowPictureActivity, except that each resume records this class as the
 * app's last entered class.
 */
package com.quarilia.sanyatourism.total.detail;

import com.quarilia.sanyatourism.MyApp;

public class ShowPictureActivityLandscape extends ShowPictureActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().setLastEnterClass(ShowPictureActivityLandscape.class);
    }
}
