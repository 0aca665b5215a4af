// Stand-in for Google Maps' Circle: a circle on the map until removed; no rendering.
package com.google.android.gms.maps.model;

import java.util.List;

public class Circle {
    private final List<Circle> layer;

    public Circle(CircleOptions o, List<Circle> layer) {
        this.layer = layer;
        layer.add(this);
    }

    public void remove() {
        layer.remove(this);
    }

    public void setCenter(LatLng center) {
    }

    public void setRadius(double radius) {
    }

    public void setVisible(boolean visible) {
    }
}
