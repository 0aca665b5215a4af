/*
 * Does no work itself: binding returns null, and START_STICKY asks the system to restart the
 * service after it is killed.
 */
package com.quarilia.sanyatourism.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// 定制导览（锁定）模式下常驻的服务，保持进程存活
public class myService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
