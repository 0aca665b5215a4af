/*
 * Runs an AMap location client in Battery_Saving mode with a 10-second interval and address
 * lookup, and passes each successful fix to MyApp.updateViewForWifi tagged "AmapWifiLocation".
 * There is no distance filter, so every successful fix is forwarded.
 */
package com.quarilia.sanyatourism.service;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.quarilia.sanyatourism.MyApp;

// 高德网络定位（Wi-Fi/基站），结果交给 MyApp.updateViewForWifi（它记下 LastWifiAmapLocation）
public class AmapWifiLocation implements AMapLocationListener {
    public static AMapLocation LastWifiAmapLocation = null;
    private AMapLocationClient mLocationClient;

    public AmapWifiLocation(Context context) {
        mLocationClient = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        option.setInterval(10000);
        option.setNeedAddress(true);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(this);
    }

    /**
     * Start and stop use the client created in the constructor without a null check.
     */
    public void startLocation() {
        mLocationClient.startLocation();
    }

    public void stopLocation() {
        mLocationClient.stopLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Null fixes and fixes with a non-zero error code are dropped without notice.
        if (location != null && location.getErrorCode() == 0) {
            MyApp.updateViewForWifi(location, true, "AmapWifiLocation");
        }
    }
}
