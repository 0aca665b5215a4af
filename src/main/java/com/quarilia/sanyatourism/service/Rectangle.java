/*
 * Axis-aligned latitude/longitude boxes, plus a test that counts a point as inside when it lies in
 * a region box and in no exclude box.
 */
package com.quarilia.sanyatourism.service;

import java.io.Serializable;

/**
 * 经纬度矩形，以及是否在中国境内（使用火星坐标的区域）
 */
public class Rectangle implements Serializable {
    private static final long serialVersionUID = 1L;

    public double West;
    public double North;
    public double East;
    public double South;

    /**
     * Corners can be given in any order. Example: (49.2204, 79.4462, 42.8899, 96.33) gives West
     * 79.4462, East 96.33, North 49.2204 and South 42.8899.
     */
    public Rectangle(double lat1, double lng1, double lat2, double lng2) {
        West = Math.min(lng1, lng2);
        North = Math.max(lat1, lat2);
        East = Math.max(lng1, lng2);
        South = Math.min(lat1, lat2);
    }

    private static final Rectangle[] region = new Rectangle[]{
            new Rectangle(49.220400, 79.446200, 42.889900, 96.330000),
            new Rectangle(54.141500, 109.687200, 39.374200, 135.000200),
            new Rectangle(42.889900, 73.124600, 29.529700, 124.143255),
            new Rectangle(29.529700, 82.968400, 26.718600, 97.035200),
            new Rectangle(29.529700, 97.025300, 20.414096, 124.367395),
            new Rectangle(20.414096, 107.975793, 17.871542, 111.744104),
    };

    private static final Rectangle[] exclude = new Rectangle[]{
            new Rectangle(25.398623, 119.921265, 21.785006, 122.497559),
            new Rectangle(22.284000, 101.865200, 20.098800, 106.665000),
            new Rectangle(21.542200, 106.452500, 20.487800, 108.051000),
            new Rectangle(55.817500, 109.032300, 50.325700, 119.127000),
            new Rectangle(55.817500, 127.456800, 49.557400, 137.022700),
            new Rectangle(44.892200, 131.266200, 42.569200, 137.022700),
    };

    public static boolean InRectangle(Rectangle rect, GeoCoordinate pt) {
        // All four edges are inclusive, so a point on a border counts as inside.
        return rect.West <= pt.getLongitude() && rect.East >= pt.getLongitude()
                && rect.North >= pt.getLatitude() && rect.South <= pt.getLatitude();
    }

    /**
     * Stops at the first region box that contains the point and then checks every exclusion.
     * Example: latitude 23, longitude 121 lies in the fifth region box and the first exclude box,
     * so the result is false.
     */
    public static boolean IsInsideChina(GeoCoordinate pt) {
        for (Rectangle r : region) {
            if (InRectangle(r, pt)) {
                for (Rectangle e : exclude) {
                    if (InRectangle(e, pt)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
