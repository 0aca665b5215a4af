/*
 * Holds one point: latitude and longitude plus a timestamp, an accuracy, a GPS flag and an
 * optional tag, name, route number and marker group, all read and written through plain getters
 * and setters. Two static helpers build a point and, only when Rectangle.IsInsideChina accepts it,
 * replace it with what an EvilTransform call returns: autoConvertCoord uses transform and
 * autoEncryptCoord uses gcj2wgs.
 */
package com.quarilia.sanyatourism.service;

import com.quarilia.sanyatourism.data.MarkerGroupObject;

/**
 * GPS坐标点对象类
 *
 */

public class GeoCoordinate {
    private double Longitude = 0;
    private double Latitude = 0;
    /**
     * GenLocationSimulator stores System.currentTimeMillis here and reads it back to measure the
     * time elapsed between moves.
     */
    private long Timer = 0;
    private int Accuracy = 0;
    private boolean isGps = false;
    private Object tag = null;
    private String name = "";
    /**
     * Stays -1 until setRouteNum is called.
     */
    private int routeNum = -1;
    private MarkerGroupObject markerGroupObject = null;

    public GeoCoordinate() {
    }

    /**
     * Latitude comes first, the reverse of the field order above.
     */
    public GeoCoordinate(double latitude, double longitude) {
        this.Latitude = latitude;
        this.Longitude = longitude;
    }

    public GeoCoordinate(double latitude, double longitude, long timer, int accuracy) {
        this.Latitude = latitude;
        this.Longitude = longitude;
        setTimer(timer);
        setAccuracy(accuracy);
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public long getTimer() {
        return Timer;
    }

    public void setTimer(long timer) {
        Timer = timer;
    }

    public int getAccuracy() {
        return Accuracy;
    }

    public void setAccuracy(int accuracy) {
        Accuracy = accuracy;
    }

    public boolean isGps() {
        return isGps;
    }

    public void setGps(boolean isGps) {
        this.isGps = isGps;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Outside the area accepted by IsInsideChina, the returned point holds the inputs unchanged.
     */
    public static GeoCoordinate autoConvertCoord(double lat, double lng) {
        GeoCoordinate dest = new GeoCoordinate(lat, lng);
        if (Rectangle.IsInsideChina(dest)) {
            dest = EvilTransform.transform(dest.getLatitude(), dest.getLongitude());
        }
        return dest;
    }

    /**
     * Same test as autoConvertCoord, but it applies gcj2wgs inside the area.
     */
    public static GeoCoordinate autoEncryptCoord(double lat, double lng) {
        GeoCoordinate dest = new GeoCoordinate(lat, lng);
        if (Rectangle.IsInsideChina(dest)) {
            dest = EvilTransform.gcj2wgs(dest.getLatitude(), dest.getLongitude());
        }
        return dest;
    }

    public int getRouteNum() {
        return routeNum;
    }

    public void setRouteNum(int routeNum) {
        this.routeNum = routeNum;
    }

    public MarkerGroupObject getMarkerGroupObject() {
        return markerGroupObject;
    }

    public void setMarkerGroupObject(MarkerGroupObject markerGroupObject) {
        this.markerGroupObject = markerGroupObject;
    }
}
