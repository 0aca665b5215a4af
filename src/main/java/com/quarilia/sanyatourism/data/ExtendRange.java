/*
 * Parses a polygon from text into parallel latitude and longitude arrays, then tests whether a
 * coordinate lies inside it by ray casting.
 */
package com.quarilia.sanyatourism.data;

import com.quarilia.sanyatourism.service.GeoCoordinate;

import java.io.Serializable;

/**
 * 扩展范围：xml 中 extend_range 的多边形，格式 "lat,lng;lat,lng;..."（至少三个点）
 */
public class ExtendRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private double[] lats = new double[0];
    private double[] lngs = new double[0];

    public void parseString(String str) {
        String[] points = str.trim().split(";");
        double[] la = new double[points.length];
        double[] ln = new double[points.length];
        // A null str throws before the try. A malformed point, such as one without a comma or with
        // a non-number, throws inside the try and leaves the previously parsed polygon unchanged.
        try {
            for (int i = 0; i < points.length; i++) {
                String[] v = points[i].split(",");
                la[i] = Double.parseDouble(v[0].trim());
                ln[i] = Double.parseDouble(v[1].trim());
            }
        } catch (RuntimeException e) {
            return;
        }
        lats = la;
        lngs = ln;
    }

    public boolean isValid() {
        return lats.length >= 3;
    }

    // 射线法判断点是否在多边形内
    public boolean inScene(GeoCoordinate coord) {
        double lat = coord.getLatitude();
        double lng = coord.getLongitude();
        boolean inside = false;
        // j trails i by one vertex, starting at the last, so every edge is visited, including the
        // closing one. With no points the loop never runs and the result is false.
        for (int i = 0, j = lats.length - 1; i < lats.length; j = i++) {
            // An edge counts when it straddles the point's latitude and its crossing longitude
            // lies east of the point; an odd count means inside. Example: for the square
            // (0,0),(0,10),(10,10),(10,0) and the point (5,5), only the edge crossing at lng 10
            // counts, so the point is inside. Horizontal edges never pass the straddle test, so
            // the division never sees zero.
            if ((lats[i] > lat) != (lats[j] > lat)
                    && lng < (lngs[j] - lngs[i]) * (lat - lats[i]) / (lats[j] - lats[i]) + lngs[i]) {
                inside = !inside;
            }
        }
        return inside;
    }
}
