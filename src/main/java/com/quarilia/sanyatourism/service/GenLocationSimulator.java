/*
 * Simulates walking along a fixed route of coordinates and reports each position as an
 * AMapLocation. resetLocation picks the start node and the direction, and places the shared
 * lastGeoLocation on that node. setCurrentPosition prepares the segment toward the next node by
 * splitting it into north–south and east–west meters and degrees per meter. Each
 * getCurrentLocation call moves lastGeoLocation by speed times the whole seconds since its timer,
 * snapping to the next node and switching segment when it overshoots, and getLocation wraps the
 * result. resetLocation must run first; until then the reported point stays at the default
 * coordinates.
 */
package com.quarilia.sanyatourism.service;

import android.location.Location;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.guidedevice.ConfigReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 模拟用户的行走移动 数据选择器
 *
 */

public class GenLocationSimulator {
    //所有gps坐标点
    private List<GeoCoordinate> geoList = new ArrayList<GeoCoordinate>();
    //起始和当前的坐标点索引
    private int iStart = -1;
    /**
     * Index of the node where the current segment starts; the segment runs to iCurrent+1 when
     * walking forward and to iCurrent-1 when walking backward.
     */
    private int iCurrent = -1;
    /**
     * Signed degrees of latitude per meter along the current segment, set by setCurrentPosition;
     * zero at the end of the route or when the segment has no north–south extent.
     */
    private double latPerMeter = 0;
    /**
     * Signed degrees of longitude per meter along the current segment; zero at the end of the
     * route or when the segment has no east–west extent.
     */
    private double lngPerMeter = 0;
    /**
     * North–south and east–west lengths in meters of the current segment, measured separately so
     * that the two are the legs of the segment.
     */
    private double latDistance = 0;
    private double lngDistance = 0;
    /**
     * Measured from the east–west axis: 0 means due east or west, PI/2 means due north or south;
     * getCurrentLocation drops its sign, so direction comes from latPerMeter and lngPerMeter.
     */
    private double angle = 0;            //两节点间的倾斜角度
    private boolean isFromStart = true;        //行走模拟是否从头到尾,false则为从尾到头

    private int accuracy = -1;
    private String strType = "gps";
    /**
     * Chosen again on every getCurrentLocation call from speed_in_scene or speed_in_city,
     * depending on walk mode.
     */
    private int speed = -1;
    private int speed_in_scene = -1;//景区内速度 单位 m/s
    private int speed_in_city = -1;//城市中速度 单位 m/s
    /**
     * Only stored here and handed back by getInterval.
     */
    private int interval = -1;            //定位刷新时间间隔
    public boolean bDataSelectOnly = false;    //如果是true，则仅取数据，不播放
    /**
     * Only written to the log in getLocation; it does not change the coordinates.
     */
    private int gpsType = 0;

    /**
     * The simulated position. Its timer marks when it last moved, and the time elapsed since then
     * drives the next step.
     */
    private GeoCoordinate lastGeoLocation = new GeoCoordinate();
    private boolean bSimulatorStarted = false;

    /**
     * Copies the elements into this object's own list, so later changes to the caller's list do
     * not alter the route; no position is placed until resetLocation is called.
     */
    public GenLocationSimulator(List<GeoCoordinate> geoList, int accuracy, String strType, int speed_in_city, int speed_in_scene, int interval, boolean bDataSelectOnly, int gpsType) {
        this.geoList.clear();
        this.geoList.addAll(geoList);
        this.iStart = iStart;
        this.accuracy = accuracy;
        this.strType = strType;
        this.speed_in_city = speed_in_city;
        this.speed_in_scene = speed_in_scene;
        this.interval = interval;
        this.gpsType = gpsType;
        this.bDataSelectOnly = bDataSelectOnly;
        Loge("GenLocationSimulator", "1GenLocationSimulator geoList.size()=" + this.geoList.size());
        Loge("GenLocationSimulator", "1GenLocationSimulator iStart=" + this.iStart);
        Loge("GenLocationSimulator", "1GenLocationSimulator accuracy=" + this.accuracy);
        Loge("GenLocationSimulator", "1GenLocationSimulator strType=" + this.strType);
        Loge("GenLocationSimulator", "1GenLocationSimulator speed=" + this.speed);
    }

    //初始位置就开始存储
    public AMapLocation getInitLocation() {

        // Returns the current position without moving it; before resetLocation this is the default
        // point of lastGeoLocation.
        return getLocation();
    }


    /**
     * Passes the simulated coordinates through unchanged. The provider is GPS or "lbs" depending
     * on the isGps flag, the detail is "simulator" and the error code is 0, so every result reads
     * as a successful fix.
     */
    private AMapLocation getLocation() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        double dLatitudeGCJ = lastGeoLocation.getLatitude();
        double dLongitudeGCJ = lastGeoLocation.getLongitude();
        GeoCoordinate geo = null;

        Loge("GenLocationSimulator", "----》 getCurrentLocation gpsType=" + gpsType);
        //通过模拟，编译出来的坐标点，认为就是wgs的坐标点
        geo = new GeoCoordinate(dLatitudeGCJ, dLongitudeGCJ);
        location.setLatitude(geo.getLatitude());
        location.setLongitude(geo.getLongitude());
        if (lastGeoLocation.isGps()) {
            location.setProvider(LocationManager.GPS_PROVIDER);
        } else {
            location.setProvider("lbs");
        }
        location.setAccuracy(lastGeoLocation.getAccuracy());
        AMapLocation aMapLocation = new AMapLocation(location);
        aMapLocation.setLocationDetail("simulator");
        Loge("GenLocationSimulator", "----》 getCurrentLocation called location=" + location.getLatitude());
        MyApp.saveLog(" getLocation  called  getLatitude=" + location.getLatitude()
                + "  getLongitude " + location.getLongitude(), "GenLocationSimulatorming.log");
        aMapLocation.setErrorCode(0);
        return aMapLocation;
    }


    //重置位置
    public void resetLocation(boolean bFromStart, int iStartPoint) {
        isFromStart = bFromStart;
        Loge("GenLocationSimulator", "GenLocationSimulator iStartPoint=" + iStartPoint + " isFromStart=" + isFromStart);
        if (iStartPoint == -1)//从头开始播放
        {
            iStart = 0;
        } else if (iStartPoint == -2)//从尾部播放
        {
            iStart = geoList.size() - 1;
        } else if (iStartPoint >= 0)//从当前位置播放
        {
            iStart = iStartPoint;
        }
        Loge("GenLocationSimulator", "GenLocationSimulator  this.iStart=" + iStart);
        // An index outside the list leaves the position, direction timer and segment as they were.
        if (iStart < 0 || iStart >= geoList.size()) return;
        // The return value is not checked; at the far end of the route setCurrentPosition still
        // sets iCurrent and zeroes the per-meter steps, so the point is placed on that node and
        // stays there.
        setCurrentPosition(iStart);
        lastGeoLocation.setLatitude(geoList.get(iCurrent).getLatitude());
        lastGeoLocation.setLongitude(geoList.get(iCurrent).getLongitude());
        lastGeoLocation.setAccuracy(accuracy);
        if (strType.equals("gps")) {
            lastGeoLocation.setGps(true);
        } else {
            lastGeoLocation.setGps(false);
        }
        // Stamping the time here makes the first getCurrentLocation count only the time since the
        // reset.
        lastGeoLocation.setTimer(System.currentTimeMillis());
    }

    /**
     * Makes index the start of the segment toward the neighbouring node in the walking direction.
     * Returns false for a list of one or no nodes, an out-of-range index, the final node, or a
     * zero-length segment. In the zero-length case iCurrent is still updated, but the per-meter
     * values keep their old values.
     */
    private boolean setCurrentPosition(int index) {
        if (geoList.size() <= 1) return false;
        if (index < 0 || index > geoList.size() - 1) return false;
        if (isFromStart) {
            if (index == geoList.size() - 1)//到底部了
            {
                iCurrent = index;
                latPerMeter = 0;
                lngPerMeter = 0;
                return false;
            }
        } else {
            if (index == 0)//到底部了
            {
                iCurrent = index;
                latPerMeter = 0;
                lngPerMeter = 0;
                return false;
            }
        }
        iCurrent = index;
        Loge("GenLocationSimulator", "------------ 》  setCurrentPosition isFromStart=" + isFromStart);
        Loge("GenLocationSimulator", "setCurrentPosition iCurrent=" + iCurrent);
        Loge("GenLocationSimulator", "setCurrentPosition geoList.size()=" + geoList.size());
        GeoCoordinate geoCoordinate1 = geoList.get(iCurrent);
        GeoCoordinate geoCoordinate2 = null;
        if (isFromStart) {
            geoCoordinate2 = geoList.get(iCurrent + 1);
        } else {
            geoCoordinate2 = geoList.get(iCurrent - 1);
        }

        // latDistance runs along the meridian at the mean longitude, and lngDistance along the
        // parallel at the mean latitude, which splits the segment into its north–south and
        // east–west parts.
        latDistance = LocalLocationService.getDistance(geoCoordinate1.getLatitude(), (geoCoordinate1.getLongitude() + geoCoordinate2.getLongitude()) / 2, geoCoordinate2.getLatitude(), (geoCoordinate1.getLongitude() + geoCoordinate2.getLongitude()) / 2);
        lngDistance = LocalLocationService.getDistance((geoCoordinate1.getLatitude() + geoCoordinate2.getLatitude()) / 2, geoCoordinate1.getLongitude(), (geoCoordinate1.getLatitude() + geoCoordinate2.getLatitude()) / 2, geoCoordinate2.getLongitude());
        if (latDistance == 0 && lngDistance == 0)//两点是同一个点
        {
            return false;
        } else {
            if (latDistance != 0 && lngDistance != 0)//非正东南北方向
            {
                latPerMeter = (geoCoordinate2.getLatitude() - geoCoordinate1.getLatitude()) / latDistance;
                lngPerMeter = (geoCoordinate2.getLongitude() - geoCoordinate1.getLongitude()) / lngDistance;
                // Example: latDistance 30 and lngDistance 40 give angle atan(0.75), about 0.6435
                // rad.
                angle = Math.atan(latDistance / lngDistance);
            } else if (latDistance != 0 && lngDistance == 0)//正东南北方向
            {
                latPerMeter = (geoCoordinate2.getLatitude() - geoCoordinate1.getLatitude()) / latDistance;
                lngPerMeter = 0;
                angle = Math.PI / 2;
            } else if (latDistance == 0 && lngDistance != 0)//正东南北方向
            {
                latPerMeter = 0;
                lngPerMeter = (geoCoordinate2.getLongitude() - geoCoordinate1.getLongitude()) / lngDistance;
                angle = 0;
            }

            Loge("GenLocationSimulator", "setCurrentPosition latDistance=" + latDistance);
            Loge("GenLocationSimulator", "setCurrentPosition lngDistance=" + lngDistance);
            Loge("GenLocationSimulator", "setCurrentPosition angle=" + angle);
            Loge("GenLocationSimulator", "setCurrentPosition latPerMeter=" + latPerMeter);
            Loge("GenLocationSimulator", "setCurrentPosition lngPerMeter=" + lngPerMeter);

        }
        return true;
    }

    public AMapLocation getCurrentLocation() {
        Loge("GenLocationSimulator", "----》 getCurrentLocation called iCurrent=" + iCurrent);
        if (isFromStart) {
            // At the final node the position is reported again without moving.
            if (iCurrent >= geoList.size() - 1)//最后一个定位点了
            {
                return getLocation();
            }
        } else {
            if (iCurrent <= 0)//最后一个定位点了
            {
                return getLocation();
            }
        }

        GlobalParam globalParam = GlobalParam.getInstance();
        boolean isWalkMode = globalParam.isWalkMode();//是否处于讲解器内部
        // In continuous auto-play mode, while walking in the scenic area with media playing, the
        // timer is restamped so that the time spent listening is never turned into distance.
        if (ConfigReader.getAutoPlayMode() == ConfigReader.AUTOPLAYCONTINUE) {//如果是连续播放模式，
            boolean isPlaying = MyApp.isMediaPlaying();//当前有没有在播放
            if (isWalkMode && isPlaying) {//在景区中，并且有语音在播放，推迟模拟时间
                lastGeoLocation.setTimer(System.currentTimeMillis());
                return getLocation();
            }
        }
        if (isWalkMode)//在景区中
        {
            speed = speed_in_scene;
        } else {
            speed = speed_in_city;
        }

        // Before resetLocation, iStart is still -1, so the point is returned unmoved.
        if (iStart < 0 || iStart > geoList.size() - 1) return getInitLocation();
        long currentTime = System.currentTimeMillis();
        long timerDifference = currentTime - lastGeoLocation.getTimer();
        // Elapsed time is cut to whole seconds: 2900 ms counts as 2 s, which at 3 m/s gives 6 m.
        // The timer is restamped below even when the distance is 0, so the position advances only
        // when calls are at least a second apart.
        double distanceTraveled = speed * (int) (timerDifference / 1000);
        Loge("GenLocationSimulator", "getCurrentLocation timeDiff=" + timerDifference);
        Loge("GenLocationSimulator", "getCurrentLocation distanceTraveled=" + distanceTraveled);

        // This is the live position, not the start node of the segment, so distanceBetween is the
        // distance still left to the next node.
        GeoCoordinate geoCoordinate1 = lastGeoLocation;
        GeoCoordinate geoCoordinate2 = geoList.get(isFromStart ? (iCurrent + 1) : (iCurrent - 1));

        double distanceBetween = LocalLocationService.getDistance(geoCoordinate1.getLatitude(), geoCoordinate1.getLongitude(), geoCoordinate2.getLatitude(), geoCoordinate2.getLongitude());
        // On overshoot the point snaps to the next node, and any leftover distance is dropped
        // rather than carried into the following segment.
        if (distanceTraveled > distanceBetween)//行走的距离超过了两个节点之间的距离,切换到下一个节点
        {
            if (isFromStart) {
                // The next node is the last one, so the point is placed on it but iCurrent does
                // not advance; later calls keep snapping to that final node.
                if (iCurrent + 1 == geoList.size() - 1)//最后一个点了
                {
                    lastGeoLocation.setLatitude(geoCoordinate2.getLatitude());
                    lastGeoLocation.setLongitude(geoCoordinate2.getLongitude());
                    lastGeoLocation.setTimer(currentTime);
                    return getLocation();
                }
            } else {
                if (iCurrent - 1 == 0)//最后一个点了
                {
                    lastGeoLocation.setLatitude(geoCoordinate2.getLatitude());
                    lastGeoLocation.setLongitude(geoCoordinate2.getLongitude());
                    lastGeoLocation.setTimer(currentTime);
                    return getLocation();
                }
            }

            int iNext = isFromStart ? (iCurrent + 1) : (iCurrent - 1);
            Loge("GenLocationSimulator", "已经到下一个节点了 iNext=" + iNext);
            // Only a successful segment switch moves the point and restamps the timer; otherwise
            // the elapsed time keeps adding up and is counted on the next call.
            if (setCurrentPosition(iNext))//成功
            {
                lastGeoLocation.setLatitude(geoCoordinate2.getLatitude());
                lastGeoLocation.setLongitude(geoCoordinate2.getLongitude());
                lastGeoLocation.setTimer(currentTime);
            }
        } else//没有超过两点之间的距离
        {

            // Splits the step across the two axes by angle. With the 30/40 example, 10 m gives 6 m
            // north–south and 8 m east–west.
            double latTraveled = Math.abs(distanceTraveled * Math.sin(angle));
            double lngTraveled = Math.abs(distanceTraveled * Math.cos(angle));
            Loge("GenLocationSimulator", "getCurrentLocation latTraveled=" + latTraveled);
            Loge("GenLocationSimulator", "getCurrentLocation lngTraveled=" + lngTraveled);
            // The per-meter factors carry the sign, so these additions move toward the next node
            // whichever way the segment points.
            double latCurrent = lastGeoLocation.getLatitude() + latTraveled * latPerMeter;
            double lngCurrent = lastGeoLocation.getLongitude() + lngTraveled * lngPerMeter;
            lastGeoLocation.setLatitude(latCurrent);
            lastGeoLocation.setLongitude(lngCurrent);
            lastGeoLocation.setTimer(currentTime);
        }
        return getLocation();
    }

    /**
     * The first argument is used as the log file name (with ".log" added) and the second as the
     * message text.
     */
    private void Loge(String fileName, String type)//输出到本地文件
    {
        MyApp.saveLog(type, fileName + ".log");

    }

    public int getInterval() {
        return interval;
    }

    /**
     * Does nothing.
     */
    public void clear() {

    }
}
