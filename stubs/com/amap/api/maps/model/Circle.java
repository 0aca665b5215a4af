// Stand-in for the AMap SDK's Circle: keeps centre, radius and visibility of a map circle; no rendering.
package com.amap.api.maps.model;

import java.util.List;

public class Circle {
    private final List<Circle> layer;
    private LatLng center;
    private double radius;
    private boolean visible = true;

    public Circle(CircleOptions o, List<Circle> layer) {
        this.layer = layer;
        center = o.center;
        radius = o.radius;
        layer.add(this);
    }

    public void remove() {
        layer.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
