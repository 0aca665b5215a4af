// Stand-in for the AMap SDK's Marker: keeps what callers set on a map marker; no rendering.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;

public class Marker {
    private final AMap map;
    private LatLng position;
    private final ArrayList<BitmapDescriptor> icons;
    private final float anchorU, anchorV;
    private boolean visible;
    private String title;
    private Object object;

    public Marker(AMap map, MarkerOptions o) {
        this.map = map;
        position = o.position;
        icons = o.icons;
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        visible = o.visible;
        map.getMarkers().add(this);
    }

    public void remove() {
        map.getMarkers().remove(this);
    }

    public void setToTop() {
        if (map.getMarkers().remove(this)) {
            map.getMarkers().add(this);
        }
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return icons;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The angle is ignored here; the AMap SDK rotates the marker's icon.
     */
    public void setRotateAngle(float rotateAngle) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    /**
     * Does nothing here; the AMap SDK hides the marker's info window.
     */
    public void hideInfoWindow() {
    }
}
