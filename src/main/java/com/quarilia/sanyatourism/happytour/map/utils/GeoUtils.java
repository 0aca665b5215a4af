/*
 * Checks whether the GPS location provider is currently enabled, using the application context
 * from MyApp.
 */
package com.quarilia.sanyatourism.happytour.map.utils;

import android.content.Context;
import android.location.LocationManager;

import com.quarilia.sanyatourism.MyApp;

public class GeoUtils {

    /**
     * GPS 是否打开
     */
    public static boolean gpsIsOpen() {
        LocationManager lm = (LocationManager) MyApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network location being on does not count.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
