/*
 * Runs an AMap location client in device-sensor mode at a caller-given interval, optionally for a
 * single fix. onLocationChanged drops failed fixes and fixes closer than minDistance metres to the
 * last reported one, and passes the rest to MyApp.updateViewForGps. After clear the client is
 * gone, and start and stop do nothing.
 */
package com.quarilia.sanyatourism.service;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.quarilia.sanyatourism.MyApp;

// 高德 GPS 定位：每 interval 毫秒一次，移动不到 minDistance 米的结果不上报，结果交给 MyApp.updateViewForGps
public class AmapGpsLocation implements AMapLocationListener {
    private AMapLocationClient mLocationClient;
    private int minDistance;
    /**
     * The last fix that was forwarded, not the last one received, so distance is measured from the
     * last reported point.
     */
    private AMapLocation lastLocation;

    public AmapGpsLocation(Context context, int interval, int minDistance, boolean onceLocation) {
        this.minDistance = minDistance;
        mLocationClient = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        option.setInterval(interval);
        option.setOnceLocation(onceLocation);
        option.setNeedAddress(false);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(this);
    }

    public void startLocation() {
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }

    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        // Reset so that the first fix after a restart is always reported.
        lastLocation = null;
    }

    public void clear() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null || location.getErrorCode() != 0) {
            return;
        }
        // Example with minDistance 10: fixes 4 m, 8 m and 12 m from the last reported point give
        // only the 12 m one, which becomes the new reference.
        if (lastLocation != null && location.distanceTo(lastLocation) < minDistance) {
            return;
        }
        lastLocation = location;
        MyApp.updateViewForGps(location);
    }
}
