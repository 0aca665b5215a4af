// Stand-in for Google Maps' Marker: keeps what callers set on a map marker; no rendering.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
    private final GoogleMap map;
    private LatLng position;
    private final BitmapDescriptor icon;
    private final float anchorU, anchorV;
    private boolean visible;
    private String title;

    public Marker(GoogleMap map, MarkerOptions o) {
        this.map = map;
        position = o.position;
        icon = o.icon;
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        visible = o.visible;
        map.getMarkers().add(this);
    }

    public void remove() {
        map.getMarkers().remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    // 屏幕上的点 (x, y) 是否落在标记图标内，at 为标记位置的屏幕坐标；没有图标的标记显示默认图钉，宽 pinWidth 高 pinHeight
    public boolean iconContains(Point at, float x, float y, float pinWidth, float pinHeight) {
        Bitmap b = icon == null ? null : icon.bitmap;
        float w = b == null ? pinWidth : b.getWidth(), h = b == null ? pinHeight : b.getHeight();
        return new RectF(at.x - anchorU * w, at.y - anchorV * h, at.x + (1 - anchorU) * w, at.y + (1 - anchorV) * h).contains(x, y);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setRotation(float rotation) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
    }
}
