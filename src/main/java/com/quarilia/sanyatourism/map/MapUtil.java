/*
 * Picks camera zoom levels for either an AMap or a Google Maps object, which is passed as a plain
 * Object and dispatched with instanceof. The zoom methods measure a data set's bounding box,
 * skipping any bound whose absolute value is 999, and the real-world span of the visible screen.
 * They pass both, with the current zoom, to recompDataZoom, which turns the ratio into a log2 zoom
 * offset. getFullZoom works in the same way, from a ScreenInfo such as getScreenInfo builds for an
 * AMap. Other helpers test whether the rough device location lies inside the viewport, and start a
 * task that checks the maximum zoom.
 */
package com.quarilia.sanyatourism.map;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.runnable.CheckTourDataMaxZoomRunnable;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.LocalLocationService;

/**
 * 地图工具类
 *
 */
public class MapUtil {

    /**
     * Projects the screen corners (0,0) and (width-1,height-1) to coordinates. Width is measured
     * along the top edge's latitude and height along the left edge's longitude, in
     * LocalLocationService.getDistance units. The result is {width, height}.
     */
    public static double[] getScreenSize_realworld_google(GoogleMap googlemap) {
        Point p1 = new Point(0, 0);
        LatLng latLng1 = googlemap.getProjection().fromScreenLocation(p1);
        Point p2 = new Point(DefinitionAdv.getScreenWidth() - 1, DefinitionAdv.getScreenHeigth() - 1);
        LatLng latLng2 = googlemap.getProjection().fromScreenLocation(p2);
        double dWidth = LocalLocationService.getDistance(latLng1.latitude, latLng1.longitude, latLng1.latitude, latLng2.longitude);
        double dHeight = LocalLocationService.getDistance(latLng1.latitude, latLng1.longitude, latLng2.latitude, latLng1.longitude);
        return new double[]{dWidth, dHeight};
    }

    /**
     * Returns -1 when the data is null, its type is not 0, 1 or 2, or any bound is the 999 marker.
     * Otherwise it fits the data's east-west span into the current screen width. No lower clamp is
     * applied here; getNewCompMapZoom applies it.
     */
    public static double getZoom_google(GoogleMap googlemap, ITourData itRussia) {
        if (itRussia == null)
            return -1;
        double distanceX, currentZoom;
        distanceX = getTourDataDistanceX(itRussia);
        if (distanceX == -1) {
            return -1;
        }
        double dSize[] = getScreenSize_realworld_google(googlemap);
        double dWidth = dSize[0];
        currentZoom = googlemap.getCameraPosition().zoom;
        double zoom = recompDataZoom(dWidth, currentZoom, distanceX);
        return zoom;
    }
    /**
     * Unlike the Google version, width is measured at the mean latitude of the two corners.
     * East-west ground distance shrinks away from the equator, so this differs from the top-edge
     * width when the view covers many degrees of latitude.
     */
    public static double[] getScreenSize_realworld_gaode(AMap aMap) {
        Point p1 = new Point(0, 0);
        com.amap.api.maps.model.LatLng latLng1 = aMap.getProjection().fromScreenLocation(p1);
        Point p2 = new Point(DefinitionAdv.getScreenWidth() - 1, DefinitionAdv.getScreenHeigth() - 1);
        com.amap.api.maps.model.LatLng latLng2 = aMap.getProjection().fromScreenLocation(p2);
        double avgLat = (latLng1.latitude + latLng2.latitude) / 2;
        double dWidth = LocalLocationService.getDistance(avgLat, latLng1.longitude, avgLat, latLng2.longitude);
        double dHeight = LocalLocationService.getDistance(latLng1.latitude, latLng1.longitude, latLng2.latitude, latLng1.longitude);
        return new double[]{dWidth, dHeight};
    }

    //获取国家数据的X距离
    public static double getTourDataDistanceX(double minLat, double maxLat, double minLng, double maxLng) {
        // A bound whose absolute value is exactly 999 marks it as unset, and any such bound gives
        // -1. The span is measured east-west along the middle latitude; for example, minLat 18 and
        // maxLat 20 measure along latitude 19.
        if (Math.abs(minLat) != 999 && Math.abs(maxLat) != 999
                && Math.abs(minLng) != 999 && Math.abs(maxLng) != 999) {
            double distanceX;
            double avgLat = (minLat + maxLat) / 2;
            distanceX = LocalLocationService.compDist(avgLat, minLng, avgLat, maxLng);
            MyApp.saveLog("getTourDataDistanceX 2 distanceX=" + distanceX, "zoom.txt");
            MyApp.saveLog("getTourDataDistanceX 2 avgLat=" + avgLat, "zoom.txt");
            MyApp.saveLog("getTourDataDistanceX 2 minLng=" + minLng, "zoom.txt");
            MyApp.saveLog("getTourDataDistanceX 2 maxLng=" + maxLng, "zoom.txt");
            return distanceX;
        }
        return -1;
    }

    //获取国家数据的Y距离
    public static double getTourDataDistanceY(double minLat, double maxLat, double minLng, double maxLng) {
        // Uses the same sentinel test as the X overload, so both return -1 together. The span is
        // measured north-south along the mean longitude.
        if (Math.abs(minLat) != 999 && Math.abs(maxLat) != 999
                && Math.abs(minLng) != 999 && Math.abs(maxLng) != 999) {
            double distanceY;
            double avgLng = (minLng + maxLng) / 2;
            distanceY = LocalLocationService.compDist(minLat, avgLng,maxLat, avgLng);
            MyApp.saveLog("getTourDataDistanceX 2 distanceY=" + distanceY, "zoom.txt");
            MyApp.saveLog("getTourDataDistanceX 2 avgLat=" + avgLng, "zoom.txt");
            return distanceY;
        }
        return -1;
    }

    //获取国家数据的X距离
    public static double getTourDataDistanceX(ITourData itRussia) {
        if (itRussia == null)
            return -1;
        int type = itRussia.getTourType();
        // Only tour types 0, 1 and 2 are measured; every other type yields -1 before any bound is
        // read.
        if (type != 2 && type != 0 && type != 1) {
            return -1;
        }
        double distanceX;
        double minLat = itRussia.getMinLat();
        double maxLat = itRussia.getMaxLat();
        double minLng = itRussia.getMinLng();
        double maxLng = itRussia.getMaxLng();
        if (Math.abs(minLat) != 999 && Math.abs(maxLat) != 999
                && Math.abs(minLng) != 999 && Math.abs(maxLng) != 999) {
            double avgLat = (minLat + maxLat) / 2;
            distanceX = LocalLocationService.compDist(avgLat, minLng, avgLat, maxLng);
            MyApp.saveLog("distanceX=" + distanceX, "zoom.txt");
            MyApp.saveLog("avgLat=" + avgLat, "zoom.txt");
            MyApp.saveLog("minLng=" + minLng, "zoom.txt");
            MyApp.saveLog("maxLng=" + maxLng, "zoom.txt");
            return distanceX;
        }
        return -1;
    }

    //按比例尺来计算地图设置
    public static double recompDataZoom(double dScreenWidth, double currentZoom, double distanceX) {
        // A zero or negative span would make the logarithm undefined or infinite, so -1 is
        // returned, and callers treat that as no zoom.
        if (distanceX <= 0)
            return -1;
        // Each zoom step halves the ground span shown, so log2 of screen span over data span is
        // the number of steps to zoom in; a negative value means zoom out. Example: screen 20000,
        // data 5000, current zoom 10 gives log2(4)=2, so 12.
        double zoom = Math.log(dScreenWidth / distanceX) / Math.log(2) + currentZoom;
        MyApp.saveLog("getZoom_gaode SceneObject screen dWidth=" + dScreenWidth, "zoom.txt");
        MyApp.saveLog("getZoom_gaode SceneObject country width distanceX=" + distanceX, "zoom.txt");
        MyApp.saveLog("getZoom_gaode SceneObject currentZoom=" + currentZoom, "zoom.txt");
        MyApp.saveLog("getZoom_gaode SceneObject zoom=" + zoom, "zoom.txt");
        // Subtracting 0.75 leaves a margin around the data; in the example the result becomes
        // 11.25.
        return zoom -= 0.75f;
    }

    /**
     * 根据国家信息获取地图zoom
     */
    public static double getNewCompMapZoom(Object mapObject, ITourData itRussia) {
        // Stays -1 when either argument is null or the map is neither an AMap nor a GoogleMap.
        double zoom = -1;
        if (mapObject != null && itRussia != null) {
            if (mapObject instanceof AMap) {
                zoom = getZoom_gaode((AMap) mapObject, itRussia);
            } else if (mapObject instanceof GoogleMap) {
                zoom = getZoom_google((GoogleMap) mapObject, itRussia);
            }
        }
        // Positive results below 4 are raised to 4. The value -1 and other non-positive values
        // pass through unchanged, so callers can still detect failure.
        if (zoom > 0 && zoom < 4) {

            zoom = 4;
        }
        return zoom;
    }

    /**
     * 根据国家信息获取地图zoom
     */
    public static double getNewCompMapZoom(Object mapObject, float currentZoom, double minLat, double maxLat, double minLng, double maxLng) {
        double zoom = -1;
        // Both spans share the same sentinel test, so either both are -1 or both are valid; need
        // equals -1 only in the first case.
        double distanceX = getTourDataDistanceX(minLat, maxLat, minLng, maxLng);
        double distanceY = getTourDataDistanceY(minLat, maxLat, minLng, maxLng);
        // true表示高度距离较大，按屏幕高度计算；false按屏幕宽度计算。
        Log.e("routefragment","getNewCompMapZoom  distanceX="+distanceX+"  \tdistanceY = "+distanceY);
        boolean res = distanceX < distanceY;
        // The larger span is fitted to the matching screen side. For example, spans X 3000 and Y
        // 8000 compare 8000 with the screen height.
        double need = Math.max(distanceX,distanceY);
        if(need==-1){
            return zoom;
        }
        if (mapObject != null) {
            double dSize[] = null;
            double distance =need;
            if (mapObject instanceof AMap) {
                dSize = getScreenSize_realworld_gaode((AMap) mapObject);
            } else if (mapObject instanceof GoogleMap) {
                dSize = getScreenSize_realworld_google((GoogleMap) mapObject);
            }
            // dSize stays null for an unsupported map object, which leaves zoom at -1.
            if (dSize != null) {
                double dWidth = dSize[0];
                if(res){
                    dWidth = dSize[1];
                }
                // Unlike the single-data overload, the current zoom comes from the caller rather
                // than from the map's camera.
                zoom = recompDataZoom(dWidth, currentZoom, distance);
            }
        }
        if (zoom > 0 && zoom < 4) {

            zoom = 4;
        }
        return zoom;
    }

    /**
     * Mirrors getZoom_google, using the AMap screen width measured at the mean latitude.
     */
    public static double getZoom_gaode(AMap aMap, ITourData itRussia) {
        if (itRussia == null)
            return -1;
        double distanceX, currentZoom;
        distanceX = getTourDataDistanceX(itRussia);
        if (distanceX == -1) {
            return -1;
        }
        double dSize[] = getScreenSize_realworld_gaode(aMap);
        double dWidth = dSize[0];
        currentZoom = aMap.getCameraPosition().zoom;
        double zoom = recompDataZoom(dWidth, currentZoom, distanceX);
        return zoom;
    }

    public static boolean isOnScreen(Object mapObject) {
        if (mapObject != null) {
            GeoCoordinate geo = GlobalParam.getInstance().getLocationRough();
            // A latitude or longitude within 0.01 degrees of zero is treated as no location, and
            // the result is false.
            if (Math.abs(geo.getLatitude()) < 0.01 || Math.abs(geo.getLongitude()) < 0.01) {

            } else {
                if (mapObject instanceof AMap) {
                    return isOnScreen_gaode((AMap) mapObject, geo);
                } else if (mapObject instanceof GoogleMap) {
                    return isOnScreen_google((GoogleMap) mapObject, geo);
                }
            }
        }
        return false;
    }

    /**
     * The test is strict, so a point exactly on a screen edge counts as off-screen. It holds only
     * when the top-left corner projects north-west of the bottom-right one and the view does not
     * cross the 180° meridian.
     */
    public static boolean isOnScreen_gaode(AMap aMap, GeoCoordinate geo) {
        Point p1 = new Point(0, 0);
        com.amap.api.maps.model.LatLng latLng1 = aMap.getProjection().fromScreenLocation(p1);
        MyApp.saveLog("isOnScreen_gaode latLngTopLeft=" + latLng1.latitude + " " + latLng1.longitude, "zoom.txt");
        Point p2 = new Point(DefinitionAdv.getScreenWidth() - 1, DefinitionAdv.getScreenHeigth() - 1);
        com.amap.api.maps.model.LatLng latLng2 = aMap.getProjection().fromScreenLocation(p2);
        MyApp.saveLog("isOnScreen_gaode latLngBottomRight=" + latLng2.latitude + " " + latLng2.longitude, "zoom.txt");

        double lat = geo.getLatitude();
        double lng = geo.getLongitude();
        ITourData itRussia = TourDataTool.getCompleteTourDataForId(681, 1);
        if (itRussia != null) {
            MyApp.saveLog("itRussia lat,Lng =" + itRussia.getTourLat() + "," + itRussia.getTourLng(), "zoom.txt");
        } else {
            MyApp.saveLog("itRussia is none", "zoom.txt");
        }
        MyApp.saveLog("isOnScreen_gaode lat=" + lat + " lng=" + lng, "zoom.txt");
        return lat < latLng1.latitude
                && lat > latLng2.latitude
                && lng < latLng2.longitude
                && lng > latLng1.longitude;
    }

    /**
     * Performs the same strict corner test for Google Maps, logging to a different file.
     */
    public static boolean isOnScreen_google(GoogleMap aMap, GeoCoordinate geo) {
        Point p1 = new Point(0, 0);
        LatLng latLng1 = aMap.getProjection().fromScreenLocation(p1);
        MyApp.saveLog("isOnScreen_gaode latLngTopLeft=" + latLng1.latitude + " " + latLng1.longitude, "GaodeMapLayout.log");
        Point p2 = new Point(DefinitionAdv.getScreenWidth() - 1, DefinitionAdv.getScreenHeigth() - 1);
        LatLng latLng2 = aMap.getProjection().fromScreenLocation(p2);
        MyApp.saveLog("isOnScreen_gaode latLngBottomRight=" + latLng2.latitude + " " + latLng2.longitude, "GaodeMapLayout.log");

        double lat = geo.getLatitude();
        double lng = geo.getLongitude();
        MyApp.saveLog("isOnScreen_gaode lat=" + lat + " lng=" + lng, "GaodeMapLayout.log");
        return lat < latLng1.latitude
                && lat > latLng2.latitude
                && lng < latLng2.longitude
                && lng > latLng1.longitude;
    }

    /**
     * 检查国家对应的最大zoom层级
     */
    public static void checkTourDataMaxZoom(ITourData itRussia,double dzoomRight,double dzoomLeft,double standardZoom) {
        // A null data object starts no task; otherwise all three zoom values go unchanged to the
        // task.
        if (itRussia == null)
            return;
        CheckTourDataMaxZoomRunnable.startTask(itRussia,dzoomRight,dzoomLeft,standardZoom);
    }

    /**
     * 获取屏幕比例尺等信息
     */
    public static ScreenInfo getScreenInfo(Object mapObject) {
        ScreenInfo screenInfo = new ScreenInfo();
        if (mapObject instanceof AMap) {
            AMap map = (AMap) mapObject;
            com.amap.api.maps.model.LatLng latlngCenter = map.getCameraPosition().target;
            Point ptCenter = map.getProjection().toScreenLocation(latlngCenter);
            // Each side is at least twice the camera centre's pixel position. If the centre sits
            // right of or below the screen midpoint, the sampled area extends past the screen.
            // Example: centre (600,900) on a 1080x1920 screen gives 1200x1920.
            int iWidth = Math.max(ptCenter.x * 2, DefinitionAdv.getScreenWidth());
            int iHeight = Math.max(ptCenter.y * 2, DefinitionAdv.getScreenHeigth());
            Log.e("changeAllSpotCamera_simulator", "pt.x * 2=" + ptCenter.x * 2);
            Log.e("changeAllSpotCamera_simulator", "DefinitionAdv.getScreenWidth()=" + DefinitionAdv.getScreenWidth());
            com.amap.api.maps.model.LatLng latLngTopLeft = map.getProjection().fromScreenLocation(new Point(0, 0));
            com.amap.api.maps.model.LatLng latLngBottomRight = map.getProjection().fromScreenLocation(new Point(iWidth, iHeight));
            // min and max are taken per axis, so coord_min and coord_max are ordered whichever
            // corner is further north or east.
            GeoCoordinate coord_min = new GeoCoordinate(Math.min(latLngTopLeft.latitude, latLngBottomRight.latitude),
                    Math.min(latLngTopLeft.longitude, latLngBottomRight.longitude));
            GeoCoordinate coord_max = new GeoCoordinate(Math.max(latLngTopLeft.latitude, latLngBottomRight.latitude),
                    Math.max(latLngTopLeft.longitude, latLngBottomRight.longitude));
            // Degrees per pixel keep the sign of bottom-right minus top-left. latperpixel is
            // therefore normally negative, because latitude falls toward the screen bottom.
            double latperpixel = (latLngBottomRight.latitude - latLngTopLeft.latitude) / iHeight;
            double lngperpixel = (latLngBottomRight.longitude - latLngTopLeft.longitude) / iWidth;
            MyApp.saveLog(" getScreenInfo latperpixel=" + latperpixel, "initLatlng_simulator.log");
            MyApp.saveLog(" getScreenInfo lngperpixel=" + lngperpixel, "initLatlng_simulator.log");
            screenInfo.latperpixel = latperpixel;
            screenInfo.lngperpixel = lngperpixel;
            screenInfo.zoomNow = map.getCameraPosition().zoom;
            screenInfo.maxCoord = coord_max;
            screenInfo.minCoord = coord_min;
            screenInfo.iWidth = iWidth;
            screenInfo.iHeight = iHeight;
        } else if (mapObject instanceof GoogleMap) {
            GoogleMap map = (GoogleMap) mapObject;

        }
        return screenInfo;
    }

    /**
     * 获取全览的缩放值
     */
    public static float getFullZoom(ScreenInfo screenInfo, double dTourMinLat, double dTourMaxLat, double dTourMinLng, double dTourMaxLng, double scale) {
        // A non-positive scale returns 0 before any division by it.
        if (scale <= 0) {
            return 0;
        }

        GeoCoordinate coord_min;
        GeoCoordinate coord_max;
        // Requires screenInfo's minCoord and maxCoord to be set, as getScreenInfo does for an
        // AMap.
        float zoom = screenInfo.zoomNow;
        coord_min = screenInfo.minCoord;
        coord_max = screenInfo.maxCoord;
        Rect rectRight = TourDataTool.getObjectarea(coord_min.getLatitude(), coord_max.getLatitude(),
                coord_min.getLongitude(), coord_max.getLongitude());
        Rect rectTour = TourDataTool.getObjectarea(dTourMinLat, dTourMaxLat,
                dTourMinLng, dTourMaxLng);
        MyApp.saveLog("setRouteAppParam width height =" + rectRight.width() + " " + rectRight.height(), "changeAllSpotCamera_simulator.log");
        MyApp.saveLog("setRouteAppParam zoom=" + zoom, "changeAllSpotCamera_simulator.log");
        double dLength;
        double dLengthZoom;
        // Compares the tour's longer side with the same side of the screen rectangle; a tie uses
        // the height.
        if(rectTour.width()>rectTour.height()){
            dLength = rectTour.width();
            dLengthZoom = rectRight.width();
        }else{
            dLength = rectTour.height();
            dLengthZoom = rectRight.height();
        }
        MyApp.saveLog("setRouteAppParam dLength=" + dLength, "changeAllSpotCamera_simulator.log");
        MyApp.saveLog("setRouteAppParam dLengthZoom=" + dLengthZoom, "changeAllSpotCamera_simulator.log");
        // A scale above 1 shrinks the effective tour length and so zooms out less; a scale below 1
        // zooms out further, leaving a margin.
        dLength /= scale;

        // Example: tour width 400, screen width 200 and scale 1 give dx 2 and dn 1, so zoom drops
        // one level; scale 0.5 gives dx 4 and drops two. A dx below 1 raises the zoom.
        double dx = dLength / dLengthZoom;
        double dn = Math.log(dx) / Math.log(2);
        zoom -= (float) dn;
        MyApp.saveLog("setRouteAppParam zoomOut=" + zoom, "changeAllSpotCamera_simulator.log");
        return zoom;
    }
}
