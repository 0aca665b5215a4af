// Stand-in for the AMap SDK's Polyline: keeps the points of a map line; no rendering.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final List<Polyline> layer;
    private List<LatLng> points;

    public Polyline(PolylineOptions o, List<Polyline> layer) {
        this.layer = layer;
        points = new ArrayList<LatLng>(o.points);
        layer.add(this);
    }

    public void remove() {
        layer.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    public void setVisible(boolean visible) {
    }
}
