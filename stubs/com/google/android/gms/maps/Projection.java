// Stand-in for Google Maps' Projection: converts LatLng <-> screen points linearly around the camera target at the view centre.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    private final LatLng target;
    private final double pixelsPerDegree;
    private final int width, height;

    Projection(CameraPosition camera, View view) {
        target = camera.target;
        pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
        width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(width / 2.0 + (latLng.longitude - target.longitude) * pixelsPerDegree),
                (int) Math.round(height / 2.0 - (latLng.latitude - target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - height / 2.0) / pixelsPerDegree,
                target.longitude + (point.x - width / 2.0) / pixelsPerDegree);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0))));
    }
}
