/*
 * Copies a location fix from an AMapLocation into a serializable value: coordinates, accuracy cut
 * to an int, the build time and the province, city and district names. The default constructor
 * leaves the coordinates at 0, which isLocation reads as no fix.
 */
package com.quarilia.sanyatourism.service;

import com.amap.api.location.AMapLocation;

import java.io.Serializable;

// 网络（Wi-Fi 基站）定位结果
public class AmapWifiInfo implements Serializable {
    private double lat;
    private double lng;
    private int accuracy;
    private long lastTimer;
    private String cityName = "";
    private String countyName = "";
    public String provinceName = "";

    public AmapWifiInfo() {
    }

    public AmapWifiInfo(AMapLocation location) {
        lat = location.getLatitude();
        lng = location.getLongitude();
        accuracy = (int) location.getAccuracy();
        // This is when this object was built, in epoch milliseconds, not the time of the fix.
        lastTimer = System.currentTimeMillis();
        cityName = location.getCity();
        countyName = location.getDistrict();
        provinceName = location.getProvince();
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public long getLastTimer() {
        return lastTimer;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountyName() {
        return countyName;
    }

    public boolean isLocation() {
        // Exactly 0,0 counts as no location; any other coordinate counts as located.
        return lat != 0 || lng != 0;
    }

    public boolean isChina() {
        // Latitude is passed first to GeoCoordinate.
        return Rectangle.IsInsideChina(new GeoCoordinate(lat, lng));
    }
}
