/*
 * Base activity that sets up shared state for each screen: onCreate stores the package name as the
 * root in DefinitionAdv and, if no width is stored yet, the display size. In custom guide mode it
 * also listens for the Home key while alive. On resume it registers itself as the app's current
 * activity.
 */
package com.quarilia.sanyatourism;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.quarilia.sanyatourism.data.HomeWatcherReceiver;
import com.quarilia.sanyatourism.guidedevice.ConfigReader;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;

public class BaseActivity extends Activity {
    private HomeWatcherReceiver mHomeKeyReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ConfigReader.isCustomGuideMode())
            registerHomeKeyReceiver(this);
        DefinitionAdv.setRoot(MyApp.getInstance().getPackageName());

        // Measured only while the stored width is below 1, so once a positive width is saved,
        // later activities skip the display query.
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

    protected void startActivityAnimation() {
    }

    protected void exitActivityAnimation() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterHomeKeyReceiver(this);

        // In custom guide mode, if no main activity exists when this one is destroyed,
        // startSpActivity is called.
        if (ConfigReader.isCustomGuideMode() && !MyApp.getInstance().isExistMainActivity())
            MyApp.getInstance().startSpActivity();
    }

    private void registerHomeKeyReceiver(Context context) {
        mHomeKeyReceiver = new HomeWatcherReceiver();
        // The platform broadcasts CLOSE_SYSTEM_DIALOGS, among other times, when the Home key is
        // pressed, which is how the receiver learns of it.
        final IntentFilter homeFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    private void unregisterHomeKeyReceiver(Context context) {
        // A receiver exists only if custom guide mode was on at creation, so this check skips
        // unregistering one that was never registered.
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
        }
    }
}
