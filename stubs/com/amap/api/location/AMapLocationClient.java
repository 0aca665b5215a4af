// Stand-in for the AMap location SDK's AMapLocationClient: invents no position; feedLocation() hands a position to every started client's listener on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static final List<AMapLocationClient> started = new ArrayList<AMapLocationClient>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public static void feedLocation(final AMapLocation location) {
        handler.post(new Runnable() {
            public void run() {
                List<AMapLocationClient> clients;
                synchronized (started) {
                    clients = new ArrayList<AMapLocationClient>(started);
                }
                for (AMapLocationClient client : clients) {
                    // Only onceLocation is read from the option; the interval and positioning mode
                    // that the real client follows have no effect in this stub.
                    if (client.option.onceLocation) {
                        client.stopLocation();
                    }
                    if (client.listener != null) {
                        client.listener.onLocationChanged(location);
                    }
                }
            }
        });
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        synchronized (started) {
            if (!started.contains(this)) {
                started.add(this);
            }
        }
    }

    public void stopLocation() {
        synchronized (started) {
            started.remove(this);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
