// Stand-in for the AMap SDK's UiSettings: keeps the gesture and control switches; no controls are drawn.
package com.amap.api.maps;

public class UiSettings {
    boolean allGestures = true, compass, myLocationButton, rotateGestures = true, zoomControls = true, scaleControls;

    public void setAllGesturesEnabled(boolean enabled) {
        allGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }
}
