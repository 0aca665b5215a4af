// Stand-in for the AMap SDK's LatLngBounds: a south-west/north-east box.
package com.amap.api.maps.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng p) {
        return p.latitude >= southwest.latitude && p.latitude <= northeast.latitude
                && p.longitude >= southwest.longitude && p.longitude <= northeast.longitude;
    }

    public boolean intersects(LatLngBounds b) {
        return b.southwest.latitude <= northeast.latitude && b.northeast.latitude >= southwest.latitude
                && b.southwest.longitude <= northeast.longitude && b.northeast.longitude >= southwest.longitude;
    }
}
