/*
 * AppCompat counterpart of BaseActivity: onCreate stores the package name as the root in
 * DefinitionAdv and, if no width is stored yet, the display size, and registers a Home key
 * receiver in custom guide mode. onDestroy unregisters that receiver and may call startSpActivity.
 */
package com.quarilia.sanyatourism;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.quarilia.sanyatourism.data.HomeWatcherReceiver;
import com.quarilia.sanyatourism.guidedevice.ConfigReader;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;

public class BaseAppCompatActivity extends AppCompatActivity {
    private HomeWatcherReceiver mHomeKeyReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ConfigReader.isCustomGuideMode())
            registerHomeKeyReceiver(this);
        DefinitionAdv.setRoot(MyApp.getInstance().getPackageName());

        // Only while the stored width is below 1; once a positive width is saved, the display is
        // not measured again.
        if(DefinitionAdv.getScreenWidth()<1) {
            Display d = getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            d.getMetrics(dm);
            DefinitionAdv.setScreen(dm.widthPixels, dm.heightPixels);
        }
    }


    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Back finishes the activity, and the event is still passed on to the superclass
            // afterwards.
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterHomeKeyReceiver(this);

        // In custom guide mode, destroying this activity while no main activity exists calls
        // startSpActivity.
        if (ConfigReader.isCustomGuideMode() && !MyApp.getInstance().isExistMainActivity())
            MyApp.getInstance().startSpActivity();
    }

    private void registerHomeKeyReceiver(Context context) {
        mHomeKeyReceiver = new HomeWatcherReceiver();
        // The platform broadcasts CLOSE_SYSTEM_DIALOGS, among other times, when Home is pressed.
        final IntentFilter homeFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    private void unregisterHomeKeyReceiver(Context context) {
        // Only a receiver registered in custom guide mode is unregistered.
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
        }
    }
}
