/*
 * Reacts to screen and unlock broadcasts, and offers two ways to light the screen and dismiss the
 * keyguard through the deprecated PowerManager and KeyguardLock APIs. onReceive logs every action
 * to lock.log, and once the user has unlocked, it asks the application object to start the main
 * activity. wakeUpAndUnlock needs only the application context, while unlockScreen needs a
 * caller's Context and keeps its keyguard objects in instance fields.
 */
package com.quarilia.sanyatourism.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.quarilia.sanyatourism.MyApp;

public class LockScreenReceiver extends BroadcastReceiver {
    private KeyguardManager km = null;
    /**
     * Set by unlockScreen, so the keyguard is disabled through a lock object held by this receiver
     * instance.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MyApp.saveLogAbsolute("action  " + action, "lock.log");
        // Screen-on is only logged above; only USER_PRESENT, which is sent after the keyguard is
        // dismissed, starts the main activity.
        if (Intent.ACTION_SCREEN_ON.equals(action)) {

        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            MyApp.getInstance().startMainActivity();
        }
    }

    public static void wakeUpAndUnlock() {
        PowerManager pm = (PowerManager) MyApp.getInstance().getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) {
            // 电源管理器的wakelock 对象
            @SuppressWarnings("deprecation")
            PowerManager.WakeLock wl = pm.newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at the moment of acquiring, so the lock
            // can be released at once; the 10000 ms timeout would free it anyway.
            wl.acquire(10000);
            wl.release();
        }
        // 键盘管理器
        KeyguardManager km = (KeyguardManager) MyApp.getInstance().getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        // 生成锁的实例
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        // 重新启用锁屏
        kl.reenableKeyguard();
        // 解除锁屏
        kl.disableKeyguard();
    }

    public void unlockScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock mScreenLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE,
                "SimpleTimer");

        if (!mScreenLock.isHeld()) {
            mScreenLock.acquire(10000);
        }
        km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        mKeyguardLock = km.newKeyguardLock("SimpleTimer");
        // The keyguard is disabled only while the device is in keyguard-restricted input mode.
        if (km.inKeyguardRestrictedInputMode()) {

            mKeyguardLock.disableKeyguard();
        }
    }
}
