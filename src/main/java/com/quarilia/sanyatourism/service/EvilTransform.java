/*
 * Converts coordinates between WGS-84, GCJ-02 and BD-09. transform and gcj2wgs share the offset
 * from delta, and both return the input unchanged when Rectangle.IsInsideChina is false.
 * baidu2earth strips the BD-09 shift first and then calls gcj2wgs; transformGps picks the path
 * from a numeric type.
 */
package com.quarilia.sanyatourism.service;

/**
 * WGS-84（GPS）、GCJ-02（高德/火星坐标）、BD-09（百度）之间的转换
 */
public class EvilTransform {
    private static final double a = 6378245.0;
    private static final double ee = 0.00669342162296594323;
    private static final double xPi = Math.PI * 3000.0 / 180.0;

    /**
     * Raw latitude offset, built as a polynomial plus sine terms of x and y. delta passes
     * longitude minus 105 as x and latitude minus 35 as y.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    // WGS-84 到 GCJ-02 的偏移量 {dLat, dLng}
    private static double[] delta(double lat, double lng) {
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLon(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Turns the raw offsets into degrees. Latitude divides by the meridian radius
        // a(1-ee)/magic^1.5 and longitude by the parallel radius a/sqrt(magic)·cos(lat), each
        // scaled by 180/π.
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLng};
    }

    /**
     * WGS-84 转 GCJ-02，国外坐标不变
     */
    public static GeoCoordinate transform(double lat, double lng) {
        if (!Rectangle.IsInsideChina(new GeoCoordinate(lat, lng))) {
            return new GeoCoordinate(lat, lng);
        }
        double[] d = delta(lat, lng);
        return new GeoCoordinate(lat + d[0], lng + d[1]);
    }

    /**
     * GCJ-02 转 WGS-84，国外坐标不变
     */
    public static GeoCoordinate gcj2wgs(double lat, double lng) {
        if (!Rectangle.IsInsideChina(new GeoCoordinate(lat, lng))) {
            return new GeoCoordinate(lat, lng);
        }
        // Subtracts the offset computed at the given GCJ-02 point rather than at the unknown
        // WGS-84 point, so the result is a one-step approximation.
        double[] d = delta(lat, lng);
        return new GeoCoordinate(lat - d[0], lng - d[1]);
    }

    public static GeoCoordinate gaode2earth(double lat, double lng) {
        return gcj2wgs(lat, lng);
    }

    public static GeoCoordinate baidu2earth(double lat, double lng) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        // Removes the fixed 0.0065/0.006 shift and the small radial and angular terms in polar
        // form; the GCJ-02 latitude is z·sin(theta) and the longitude z·cos(theta).
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        return gcj2wgs(z * Math.sin(theta), z * Math.cos(theta));
    }

    /**
     * 按坐标类型转成 WGS-84：2 已是 GPS 坐标，1 高德，其它 百度
     */
    public static GeoCoordinate transformGps(double lat, double lng, int gpsType) {
        // Example: type 2 returns the input unchanged, type 1 goes through gaode2earth, and 0 or
        // any other value is treated as BD-09.
        if (gpsType == 2) {
            return new GeoCoordinate(lat, lng);
        } else if (gpsType == 1) {
            return gaode2earth(lat, lng);
        }
        return baidu2earth(lat, lng);
    }
}
