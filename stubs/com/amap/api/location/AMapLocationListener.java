// Stand-in for the AMap location SDK's AMapLocationListener: receives each position the client reports.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
