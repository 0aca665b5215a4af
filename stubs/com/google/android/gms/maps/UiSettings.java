// Stand-in for Google Maps' UiSettings: keeps the gesture and control switches; no controls are drawn.
package com.google.android.gms.maps;

public class UiSettings {
    boolean allGestures = true, compass = true, myLocationButton = true, rotateGestures = true, zoomControls;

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
}
