/*
 * Mutable holder for the visible map area: bounding coordinates, zoom, degrees per pixel and pixel
 * dimensions; zoomNow starts at -1.
 */
package com.quarilia.sanyatourism.map;

import com.quarilia.sanyatourism.service.GeoCoordinate;

public class ScreenInfo {
    public GeoCoordinate minCoord = null;//屏幕四角坐标
    public GeoCoordinate maxCoord = null; //屏幕四角坐标
    public float zoomNow = -1;//缩放大小
    public double latperpixel = 0.0; //每个像素代表多少纬度
    public double lngperpixel = 0.0; //每个像素代表多少经度
    public int iWidth = 0;
    public int iHeight = 0;
}
