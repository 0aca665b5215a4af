/*
 * Filters raw location fixes and turns the good ones into points on today's trace line. It also
 * keeps a smoothed "tail" of recent positions and estimates the walking heading. locationPoint is
 * the entry point. It rejects fixes that are too inaccurate or not from GPS, and publishes every
 * fix to GlobalParam. Accepted fixes feed the direction and tail buffers. After the first two
 * successes, each fix is compared with the last point of the story's TraceLine and appended
 * through TraceCollection.addTracePoint, either directly or as an average of buffered candidates.
 * Most buffers, thresholds and the success counter are static, so they are shared by all callers,
 * and reset clears them when a new story starts. getWalkingDirection derives a heading from the
 * direction buffer, and getDirectionText and getDirectionAngle subtract it from the bearing to a
 * target to get a direction relative to the walker.
 */
package com.quarilia.sanyatourism.trace;

import android.location.Location;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.google.android.gms.maps.GoogleMap;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.map.MapUtil;
import com.quarilia.sanyatourism.service.GenLocation;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.LocalLocationService;

import java.util.ArrayList;

/**
 * 过滤定位点并生成轨迹点
 *
 */
public class TracePointFilter {
    //
    public static final double defCompVal = 0.01212;

    /**
     * Counts fixes accepted since the last reset. locationPoint stores no trace point while this
     * is below 3, and sets it back to 0 after a gap of more than 10 minutes once it exceeds 8.
     */
    public static int locationSuccessNum = 0;
    //if location accurancy more than this num, must below, ignore it
    public static double gpsAcValueBad = 60;

    //should lower than bad accuracy value.
    public static double gpsAcValueGood = 0;

    private static TracePointFilter instance = null;

    /**
     * Lazily creates the single instance under a class lock. The static buffers are shared anyway,
     * but speedArray and tpTailArrayTmp belong to this instance, so callers must go through it.
     */
    public static TracePointFilter getInstance() {
        synchronized (TracePointFilter.class) {
            if (instance == null) instance = new TracePointFilter();
            return instance;
        }
    }

    //should be less than minDistFinal
    private static int minDist = 2;//meters
    /**
     * A new trace point must lie more than this many meters from the last saved point. The
     * threshold is doubled when the line already has a point before the last one.
     * locationPoint_parameter_reset sets it from distGap, clamped to 10..100.
     */
    private static int minDistFinal = 10;//meters
    //array to store the track points, used to compute average GPS data
    private static ArrayList<TracePoint> tpTrackArray = new ArrayList<TracePoint>();
    /**
     * Capacity of tpTrackArray. compAverageTPValue returns a point only once at least half of it
     * (5) is buffered.
     */
    private static int iMaxTPCounter = 10;//检测点个数
    /**
     * Capacity of tpDirectionArray; the oldest entry is dropped when it is full.
     */
    private static int iMaxDirectionCounter = 20;//方向检测点个数
    public static int iMaxBuffer = 50;//读写缓冲区大小

    /**
     * Lower and upper clamp for minDistFinal in locationPoint_parameter_reset.
     */
    private static int iMinDistanceGap = 10;
    private static int iMaxDistanceGap = 100;

    /**
     * Cached zoom and tail length for the map tail. lastZoom starts at -1 so the first AMap call
     * always computes a tail length.
     */
    private static float lastZoom = -1;
    private static double tailLength = -1;


    /**
     * A fix with a larger accuracy value than this limit is treated as bad and never reaches the
     * trace: 60 in walk mode, 100 otherwise.
     */
    public static int getMaxAccuracy() {
        if (GlobalParam.isWalkMode()) {
            return 60;
        } else {
            return 100;
        }
    }

    /**
     * Recent accepted fixes, each at least 2 m from the previous entry; getWalkingDirection reads
     * them newest first.
     */
    private static ArrayList<TracePoint> tpDirectionArray = new ArrayList<TracePoint>();
    //for draw tail of the Point
    private static ArrayList<GeoCoordinate> tailCoordListAll = new ArrayList<GeoCoordinate>();
    /**
     * The tail keeps at most 100 smoothed coordinates, each the mean of the last 5 accepted fixes.
     */
    private static int iMaxTailArraySize = 100;
    private static int iTailAverageSize = 5;

    /**
     * add a new Point—将检测到的轨迹点加入检测轨迹数组中
     */
    public void locationPoint(double dLat, double dLong, int iAccurary, boolean isGPS) {
        // Set on every call, before any filtering, so even a rejected fix counts as a first
        // location.
        GenLocation.isFirstLocation = true;
        int iMaxAccurary = getMaxAccuracy();
        MyApp.appendLogContext("locationPoint isGPS =" + isGPS + " ac=" + iAccurary + " iAccurary=" + iMaxAccurary);
        MyApp.saveLog("locationPoint isGPS =" + isGPS + " ac=" + iAccurary + " iAccurary=" + iMaxAccurary, "addgps.txt");

        // The point is stamped with the time of arrival, not a time carried by the fix.
        long lTimeMillis = DateUtil.getMillis();
        TracePoint tp = new TracePoint(lTimeMillis, dLat, dLong, iAccurary, 0);

        // Example: in walk mode the limit is 60, so accuracy 75 is bad; a network fix is bad
        // whatever its accuracy.
        boolean isStatusBad = (iAccurary > iMaxAccurary || !isGPS);

        GlobalParam gp = GlobalParam.getInstance();

        // Bad fixes are still published. Outside walk mode the full position is stored. In walk
        // mode only the accuracy is stored, so the last lat/lng stays at the last good fix.
        if (isStatusBad) {
            if (!GlobalParam.isWalkMode()) {
                MyApp.appendLogContext("不在景区范围W内...");
                gp.setLastLat(dLat);
                gp.setLastLng(dLong);
                gp.setLastAccuracy(iAccurary);
                gp.setLastTimer(lTimeMillis);
                if (isGPS) {
                    gp.setLastGpsTimer(lTimeMillis);
                }
                gp.changeEvent();
            } else {
                gp.setLastAccuracy(iAccurary);
                gp.changeEvent();
            }
            Log.e("locationPoint", "statusBad return");
            return;
        }
        //set this position
        this.addDirectionCandidate(tp);

        // The accepted fix is published to GlobalParam before the trace logic, so listeners see it
        // even when no trace point is stored.
        gp.setLastLat(dLat);
        gp.setLastLng(dLong);
        gp.setLastAccuracy(iAccurary);
        gp.setLastTimer(lTimeMillis);
        if (isGPS) {
            gp.setLastGpsTimer(lTimeMillis);
        }
        gp.changeEvent();//notify the event


        // The first two accepted fixes after a reset only update position, direction and tail.
        locationSuccessNum++;
        //first 2 SUccess number not use
        if (locationSuccessNum < 3) {
            return;
        }

        // Points go to today's line for the current story; with no such line there is nothing to
        // append to.
        String strStoryName = GlobalParam.getCurrentStory();
        TraceDay ti = TraceCollection.getInstance().getTraceInfoForDay();
        TraceLine tl = ti.getTodayGuideTraceLineNew(strStoryName);

        if (tl == null) return;
        TracePoint lastTp = tl.getLastPoint();
        if (lastTp != null) {
            // time gap more than 10 minutes
            if (Math.abs(lastTp.getTimeStamp() - lTimeMillis) > 10 * 60 * 1000) {
                // After a pause of over 10 minutes with more than 8 successes, speeds and
                // candidates are discarded and counting restarts, so two more fixes are skipped.
                // With 8 or fewer successes, processing continues and the gap is bridged.
                if (locationSuccessNum > 8) {
                    this.speedArray.clear();
                    tpTrackArray.clear();//empty track arrays
                    locationSuccessNum = 0;
                    return;
                }
            }
        } //end of if(lastTp!=null)

        // Every fix reaching this point is logged to tracelog.txt, whether or not it becomes a
        // trace point.
        savePointData(tp);
        // The first point of a line is stored directly, with defCompVal as its speed.
        if (lastTp == null) {
            //this is first record
            TraceCollection.addTracePoint(lTimeMillis, dLat, dLong, iAccurary, defCompVal);
        } else if (lastTp != null) {
            //comp Speed
            double speed = this.calcSpeed(lastTp.getTimeStamp(), lastTp.getLatitude(), lastTp.getLongitude(), lTimeMillis, dLat, dLong);

            // A fix within minDist (2 m) of the last saved point is ignored entirely: no speed is
            // recorded and no candidate is added.
            double dDist = LocalLocationService.compDist(lastTp.getLatitude(), lastTp.getLongitude(), dLat, dLong);
            if (dDist <= minDist) {
                //will not add speed value
                return;
            }

            // Fixes that passed getMaxAccuracy but exceed gpsAcValueBad stop here. Example:
            // outside walk mode the limit is 100, and with gpsAcValueBad at 60 an accuracy of 70
            // adds no speed and no point.
            if (iAccurary <= gpsAcValueBad) {
                this.addSpeed(speed);
            }
            if (iAccurary > gpsAcValueBad) {
                return;
            }
            //=========================================================
            tp = new TracePoint(lTimeMillis, dLat, dLong, iAccurary, speed);
            //compare  with lastTp
            TracePoint lastTpPlus1 = tl.getLastPointPlusOne();
            // When a point before the last exists, distance is measured from it with a doubled
            // threshold. Example: with minDistFinal 10, the new or averaged point must be more
            // than 20 m from that earlier point.
            int minDistComp = minDistFinal;
            if (lastTpPlus1 != null) {
                lastTp = lastTpPlus1;
                minDistComp = minDistFinal * 2;
            }
            // gpsAcValueGood is 0, so any positive accuracy takes the averaging branch; only
            // accuracy 0 or below is checked directly.
            if (iAccurary > gpsAcValueGood) {
                //compute average and add to the last record
                TracePoint tpVV = this.compAverageTPValue();
                // The average is null until 5 candidates are buffered. The current fix is added
                // after averaging, so the average covers earlier candidates only. The stored
                // averaged point carries accuracy 0 and speed 0.
                if (tpVV != null) {
                    double distFinal = LocalLocationService.compDist(lastTp.getLatitude(), lastTp.getLongitude(),
                            tpVV.getLatitude(), tpVV.getLongitude());
                    if (distFinal > minDistComp) {
                        TraceCollection.addTracePoint(tpVV.getTimeStamp(), tpVV.getLatitude(),
                                tpVV.getLongitude(), tpVV.getAccuracy(), tpVV.getSpeed());
                    }
                }

                this.addTracePointCandidate(tp);
            } else {
                //without doing average in the view of the performance of the system
                //just check the distance
                double distFinal = LocalLocationService.compDist(lastTp.getLatitude(), lastTp.getLongitude(),
                        dLat, dLong);
                Log.e("locationPoint", "distFinal =" + distFinal + "\t\tminDistComp=" + minDistComp);
                // After a direct add the candidate buffer is cleared, so averaging starts over
                // from this fix.
                if (distFinal > minDistComp) {
                    TraceCollection.addTracePoint(lTimeMillis, dLat, dLong, iAccurary, speed);
                    tpTrackArray.clear();//empty track arrays
                }
                this.addTracePointCandidate(tp);
            }
        } //end of if(lastTp==null) else
    }

    //call from outside to receive the location object
    public void locationPoints(GeoCoordinate gc) {

        // A null coordinate is ignored; otherwise its fields go through the same filter as
        // locationPoint.
        if (gc == null)
            return;
        double dLat = gc.getLatitude();
        double dLong = gc.getLongitude();
        int iAccurary = gc.getAccuracy();
        boolean isGPS = gc.isGps();
        this.locationPoint(dLat, dLong, iAccurary, isGPS);
    }

    //after a change of direction of movement reset
    //the value of the TPArray
    public static void resetTPArray(TracePoint tp) {
        // Restarts the averaging buffer with tp as its only candidate.
        tpTrackArray.clear();//empty track arrays
        tpTrackArray.add(tp);
    }

    //a new story starts: forget the points of the last one
    public static void reset() {
        // Clears the counter, track, direction and tail buffers, and the singleton's speeds.
        // tpTailArrayTmp and the thresholds set by locationPoint_parameter_reset are kept.
        locationSuccessNum = 0;
        tpTrackArray.clear();
        tpDirectionArray.clear();
        tailCoordListAll.clear();
        getInstance().speedArray.clear();
    }

    /**
     * Rolling window of the last 6 speeds. iMaxTimeGap (60 s) is the largest time step allowed
     * between consecutive averaging candidates.
     */
    private ArrayList<Double> speedArray = new ArrayList<Double>();
    private int iMaxSpeedCounter = 6;
    private int iMaxTimeGap = 60 * 1000;

    /**
     * apply some process on the parameters
     */
    public static void locationPoint_parameter_reset(double speed, double distGap) {
        // Example: speed 10 gives 15, clamped to 30; speed 40 gives 60; speed 70 gives 105,
        // clamped to 80.
        gpsAcValueBad = speed * 1.5;

        if (gpsAcValueBad < 30) gpsAcValueBad = 30;
        else if (gpsAcValueBad > 80) gpsAcValueBad = 80;

        // The cast truncates, then the result is clamped. Example: distGap 35.7 gives 35, 5 gives
        // 10, and 250 gives 100.
        minDistFinal = (int) distGap;
        if (distGap < iMinDistanceGap) minDistFinal = iMinDistanceGap;
        else if (distGap > iMaxDistanceGap) {
            minDistFinal = iMaxDistanceGap;
        }
        //if tpTrackArray is bigger , the location process will be too slow
        //if smaller, the result will not correct;
        iMaxTPCounter = 10;

        //log the process
        MyApp.saveLog("set gpsAcValueBad = " + gpsAcValueBad + " minDistFinal = " + minDistFinal, "foot.log");
    }

    //speed value車速を返す
    public double compSpeed(double dLat2, double dLon2, double dLat1, double dLon1, long timeStamp) {
        // timeStamp is used as an elapsed time in ms and truncated to whole seconds before
        // dividing. Example: 50 m over 25000 ms gives 2. A distance under 0.1 returns 0.1.
        double dSpeed = 0.1;//0.1 if very small speed
        double fromStartToPointDistance = LocalLocationService.compDist(dLat1, dLon1, dLat2, dLon2);//今着目している点から前の別の点の距離を取る
        if (!(fromStartToPointDistance < 0.1)) {
            dSpeed = fromStartToPointDistance / (timeStamp / (long) 1000);//相対速度を求める
        }
        return dSpeed;
    }

    public void addSpeed(double speed) {
        // Speeds are floored at defCompVal, and the oldest is dropped once 6 are stored.
        if (speed < defCompVal) speed = defCompVal;
        if (speedArray.size() >= this.iMaxSpeedCounter) {
            speedArray.remove(0);
        }
        speedArray.add(speed);
    }

    public void addTracePointCandidate(TracePoint tp) {
        this.addTrackCandidate(tp);

    }

    public void addTrackCandidate(TracePoint tp) {
        // If the newest buffered candidate is more than 60 s older than tp, the buffer restarts
        // with tp alone, so stale points are never averaged with new ones. Otherwise it keeps a
        // rolling window of iMaxTPCounter.
        int iSize0 = tpTrackArray.size();
        if (iSize0 > 0) {
            TracePoint tp0 = tpTrackArray.get(iSize0 - 1);
            Long lTimeOld = tp0.getTimeStamp();//時間stamp取り出し
            Long lTimeNew = tp.getTimeStamp();//時間stamp取り出し
            //時間超えの場合
            if (lTimeNew - lTimeOld > iMaxTimeGap) {
                tpTrackArray.clear();
                tpTrackArray.add(tp);
                return;
            }
        }

        if (tpTrackArray.size() >= iMaxTPCounter) {
            tpTrackArray.remove(0);
        }
        tpTrackArray.add(tp);
    }

    /**
     * 暂时添加的拖尾函数接口，实际拖尾效果希望是个特效动画
     *
     * @param map
     * @param strategy
     * @return
     */
    public static ArrayList<GeoCoordinate> getTailArray(AMap map, int strategy) {
        // The tail length is recomputed only when the zoom moves by more than 0.1, as a tenth of
        // the first value MapUtil returns for the map. strategy becomes the minimum point count.
        float fZoom = map.getCameraPosition().zoom;
        //recompute the tail length only when the zoom changed
        if (Math.abs(fZoom - lastZoom) > 0.1) {
            double[] screenSize = MapUtil.getScreenSize_realworld_gaode(map);//画面サイズを披露する
            tailLength = screenSize[0] * 0.1f;
            lastZoom = fZoom;
        }

        return getTailArray(tailLength, strategy);
    }

    public static void resetTailArray() {
        tailCoordListAll.clear();
    }

    /**
     * strategy is not used here; the minimum count passed on is always 3.
     */
    public static ArrayList<GeoCoordinate> getTailArray(GoogleMap map, int strategy) {
        float fZoom = map.getCameraPosition().zoom;

        if (Math.abs(fZoom - lastZoom) > 0.1) {

            double[] screenSize = MapUtil.getScreenSize_realworld_google(map);
            tailLength = screenSize[0] * 0.1f;
        }
        //return 3 recent
        return getTailArray(tailLength, 3);
    }


    /**
     * get the required tail length
     *
     * @param dRange
     * @param iMinCount
     * @return
     */
    private static ArrayList<GeoCoordinate> getTailArray(double dRange, int iMinCount) {
        // Starts from the current position: the GPS fix in walk mode, the rough location
        // otherwise, or an empty list if none is ready. Walks the tail newest to oldest and stops
        // at the first point beyond 5000 m, or beyond dRange once more than iMinCount points are
        // taken. The current position is inserted at index 0. Example: with iMinCount 3, four tail
        // points are taken even if they lie beyond dRange.
        ArrayList<GeoCoordinate> gcaRet = new ArrayList<GeoCoordinate>();

        GlobalParam gp = GlobalParam.getInstance();
        double dLan = 0;
        double dLong = 0;
        if (GlobalParam.isWalkMode()) {
            if (!gp.locationReady_gps()) return gcaRet;
            dLan = gp.getLastLat();
            dLong = gp.getLastLng();
        } else {
            if (!gp.locationReady_rough()) return gcaRet;
            dLan = gp.getLocationRough().getLatitude();
            dLong = gp.getLocationRough().getLongitude();
        }
        int iSize = tailCoordListAll.size();
        for (int j = 0; j < iSize; j++) {
            int jReal = iSize - j - 1;
            GeoCoordinate gc0 = tailCoordListAll.get(jReal);//
            float[] result = new float[1];
            double dLatRead = gc0.getLatitude();
            double dLongitudeRead = gc0.getLongitude();
            Location.distanceBetween(dLatRead, dLongitudeRead, dLan, dLong, result);//拖尾点与当前位置的距离
            if (result[0] > dRange && gcaRet.size() > iMinCount) {
                break;
            }
            if (result[0] > 5000) {//range too big
                break;
            }
            gcaRet.add(gc0);
        }
        gcaRet.add(0, new GeoCoordinate(dLan, dLong));
        return gcaRet;
    }


    /**
     * Every accepted fix first goes to the tail averager, even one too close to enter this buffer.
     * It then enters the direction buffer only if it is at least 2 m from the newest entry.
     */
    public void addDirectionCandidate(TracePoint tp) {
        this.addTailCandidate(tp);
        int iSize = tpDirectionArray.size();
        if (iSize > 0) {
            float[] fDist = new float[1];
            TracePoint tp0 = tpDirectionArray.get(iSize - 1);
            double dLan0 = tp0.getLatitude();
            double dLongitude0 = tp0.getLongitude();
            double dLan1 = tp.getLatitude();
            double dLongitude1 = tp.getLongitude();
            //两点间的距离  放在数组fDist中
            Location.distanceBetween(dLan1, dLongitude1, dLan0, dLongitude0, fDist);
            //与上一个点的距离小于2米时不添加
            if (fDist[0] < 2) {
                return;
            }
        }
        if (tpDirectionArray.size() >= iMaxDirectionCounter) {
            tpDirectionArray.remove(0);//根据指定索引值删除对应对象
        }
        tpDirectionArray.add(tp);
        MyApp.saveLog("addDirectionCandidate called tpDirectionArray.size() =" +
                tpDirectionArray.size(), "addgps.txt");
    }

    /**
     * add trail candidate
     *
     * @param tp
     */
    //array to store the track points, used to compute two times average GPS data
    ArrayList<TracePoint> tpTailArrayTmp = new ArrayList<TracePoint>();

    /**
     * Keeps the last 5 fixes. Once the window is full, each new fix yields their mean as a tail
     * coordinate, so dividing by iTailAverageSize is exact. The mean is appended only if at least
     * 2 m from the last tail coordinate, with at most 100 kept.
     */
    public void addTailCandidate(TracePoint tp) {
        if (tpTailArrayTmp.size() >= iTailAverageSize) {
            tpTailArrayTmp.remove(0);
        }
        tpTailArrayTmp.add(tp);
        if (tpTailArrayTmp.size() < iTailAverageSize) {
            return;
        }
        int j = 0;
        double dLat = 0;
        double dLon = 0;
        while (j < tpTailArrayTmp.size()) {
            TracePoint tpTemp = tpTailArrayTmp.get(j);
            dLat += tpTemp.getLatitude();
            dLon += tpTemp.getLongitude();
            j++;
        }
        double dLat_ave = dLat / (double) this.iTailAverageSize;//5
        double dLon_ave = dLon / (double) this.iTailAverageSize;//5
        GeoCoordinate gcNew = new GeoCoordinate(dLat_ave, dLon_ave);
        //size=0 直接添加
        if (tailCoordListAll.size() == 0) {
            tailCoordListAll.add(gcNew);
            return;
        }
        //与最后一个拖尾点比较距离
        float[] result = new float[1];
        GeoCoordinate tpLast = tailCoordListAll.get(tailCoordListAll.size() - 1);

        double dLatLast = tpLast.getLatitude();
        double dLongilast = tpLast.getLongitude();
        //比较
        Location.distanceBetween(gcNew.getLatitude(), gcNew.getLongitude(), dLatLast, dLongilast, result);
        if (result[0] < 2) {
            //与上一个覆盖点的距离小于2米则不在覆盖了（防止走路停下来的时候绘制了好多没必要的点）
            return;
        }

        if (tailCoordListAll.size() >= iMaxTailArraySize) {
            tailCoordListAll.remove(0);
        }
        tailCoordListAll.add(gcNew);

    }

    /**
     * Any heading code below -1000 (no location, too few points, time-out, unstable heading)
     * yields an empty string.
     */
    public static String getDirection(double dLan, double dLong, String strLang) {
        String strRet = "";
        int iAngle = getWalkingDirection();
        if (iAngle < -1000) return strRet;
        MyApp.appendLogContext("iAngle final = " + iAngle);
        strRet = getDirectionText(dLan, dLong, iAngle, strLang);
        return strRet;
    }

    /**
     * comput direction Angle of wakling
     *
     * @return
     */
    public static int getWalkingDirection() {
        // Error codes: -1000 no position, -4000 fewer than 3 direction points, -2000 a scanned
        // point older than 60 s, -30000 no stable heading. It scans newest first and takes the
        // bearing from each buffered point to the current position, keeping the first two valid
        // ones (above -1000) with their indices.
        MyApp.saveLog("getWalkingDirection called ", "addgps.txt");
        GlobalParam gp = GlobalParam.getInstance();
        double dLan = 0;
        double dLong = 0;
        if (GlobalParam.isWalkMode()) {
            if (!gp.locationReady_gps()) return -1000;
            dLan = gp.getLastLat();
            dLong = gp.getLastLng();
        } else {
            if (!gp.locationReady_rough()) return -1000;//rough positioning
            dLan = gp.getLocationRough().getLatitude();
            dLong = gp.getLocationRough().getLongitude();
        }
        int iSize = tpDirectionArray.size();
        MyApp.appendLogContext("getDirection iSize = " + iSize);
        if (iSize < 3) return -4000;
        MyApp.appendLogContext("getDirection dLan  dLong");
        int iAngle0 = -30000;
        int[] iAnglePosition = {-30000, -30000};//二つの連続点の指向を取る
        int[] iAngleValue = {-1, -1};
        int k = 0;
        long timeStamp1 = DateUtil.getMillis();//現在時間
        for (int j = 0; j < iSize; j++) {
            int jReal = iSize - j - 1;
            TracePoint tp0 = tpDirectionArray.get(jReal);//坐標を取り出し
            MyApp.appendLogContext("jreal = " + jReal + "/" + iSize + " " + tp0.getLatitude() + " " + tp0.getLongitude());
            long timeStamp0 = tp0.getTimeStamp();//taken token stamp from tp0
            if (timeStamp1 - timeStamp0 > 60 * 1000) {// timeStamp0存储的是该点的时间戳
                MyApp.appendLogContext("iTimeOut.............. ");
                return -2000;//time out
            }
            //该点到我的位置两点之间确定指向的角度
            iAngle0 = LocalLocationService.directionAngle(tp0.getLatitude(), tp0.getLongitude(),
                    dLan, dLong, 5);
            MyApp.appendLogContext(" iSize = " + iSize + " iAngle0 = " + iAngle0);
            MyApp.saveLog("j=" + jReal + " getWalkingDirection called iAngle0=" + iAngle0, "addgps.txt");
            if (iAngle0 > -1000) {
                if (k < 2) {
                    iAnglePosition[k] = iAngle0;
                    iAngleValue[k] = jReal;
                    k++;
                }
            }
            if (k == 2) break;
        }
        MyApp.saveLog("iAnglePosition[0]=" + iAngleValue[0] + " " + iAnglePosition[0], "addgps.txt");
        MyApp.saveLog("iAnglePosition[1]=" + iAngleValue[1] + " " + iAnglePosition[1], "addgps.txt");
        MyApp.saveLog("Delta iAngle=" + Math.abs(iAnglePosition[0] - iAnglePosition[1]), "addgps.txt");

        // A heading is returned only when both bearings come from adjacent entries and differ by
        // under 10 degrees. Example: 80 at index 12 and 86 at index 11 give 83; 92 and 75 give
        // -30000.
        if (iAngleValue[0] == iAngleValue[1] + 1) {
            int iDelta = iAnglePosition[0] - iAnglePosition[1];
            if (Math.abs(iDelta) < 10) {
                iAngle0 = (iAnglePosition[0] + iAnglePosition[1]) / 2;
                MyApp.saveLog("getWalkingDirection called iAngleReturn=" + iAngle0, "addgps.txt");
            } else {
                iAngle0 = -30000;
            }
        } else {
            iAngle0 = -30000;
        }
        return iAngle0;
    }

    /**
     * Returns the first valid bearing from the newest point, without the agreement check; -30000
     * if none is valid.
     */
    public static int getWalkingDirection_old() {
        MyApp.saveLog("getWalkingDirection called ", "addgps.txt");
        GlobalParam gp = GlobalParam.getInstance();
        double dLan = 0;
        double dLong = 0;
        if (GlobalParam.isWalkMode()) {
            if (!gp.locationReady_gps()) return -1000;
            dLan = gp.getLastLat();
            dLong = gp.getLastLng();
        } else {
            if (!gp.locationReady_rough()) return -1000;
            dLan = gp.getLocationRough().getLatitude();
            dLong = gp.getLocationRough().getLongitude();
        }
        int iSize = tpDirectionArray.size();
        MyApp.appendLogContext("getDirection iSize = " + iSize);
        if (iSize < 3) return -4000;
        MyApp.appendLogContext("getDirection dLan  dLong");
        int iAngle0 = -30000;
        long timeStamp1 = DateUtil.getMillis();
        for (int j = 0; j < iSize; j++) {
            int jReal = iSize - j - 1;
            TracePoint tp0 = tpDirectionArray.get(jReal);

            MyApp.appendLogContext("jreal = " + jReal + "/" + iSize + " " + tp0.getLatitude() + " " + tp0.getLongitude());
            long timeStamp0 = tp0.getTimeStamp();
            if (timeStamp1 - timeStamp0 > 60 * 1000) {
                MyApp.appendLogContext("iTimeOut.............. ");
                return -2000;//time out
            }
            iAngle0 = LocalLocationService.directionAngle(tp0.getLatitude(), tp0.getLongitude(),
                    dLan, dLong, 5);
            MyApp.appendLogContext(" iSize = " + iSize + " iAngle0 = " + iAngle0);
            MyApp.saveLog("j=" + jReal + " getWalkingDirection called iAngle0=" + iAngle0, "addgps.txt");
            if (iAngle0 > -1000) {
                break;
            }
        }
        MyApp.saveLog("getWalkingDirection called iAngle0=" + iAngle0, "addgps.txt");
        return iAngle0;

    }

    /**
     * 使用定位店的角度（东西南北）描述指向
     *
     * @param dLan
     * @param dLong
     * @param iAngleMan
     * @param strLang
     * @return
     */
    public static String getDirectionText(double dLan, double dLong, int iAngleMan, String strLang) {
        // Takes the bearing from the current position to the target minus the heading and adds 360
        // if negative. It then picks one of 8 sectors: 30 degrees each for ahead, right, back and
        // left, and 60 for the diagonals. Example: bearing 200 with heading 83 gives 117, sector
        // 3; bearing 10 gives -73, so 287, sector 7. The text, even if empty, is passed to
        // setSpeakHead.
        String strOut = "";
        GlobalParam gp = GlobalParam.getInstance();
        double dLan0 = 0;
        double dLong0 = 0;
        if (GlobalParam.isWalkMode()) {
            if (!gp.locationReady_gps()) return "";
            dLan0 = gp.getLastLat();
            dLong0 = gp.getLastLng();
        } else {
            if (!gp.locationReady_rough()) return "";
            dLan0 = gp.getLocationRough().getLatitude();
            dLong0 = gp.getLocationRough().getLongitude();
        }
        MyApp.appendLogContext("getDirectionText dLan  dLong");
        if (iAngleMan < -1000) return strOut;
        MyApp.appendLogContext("iAngleMan final = " + iAngleMan);

        int iAngleOut = 0;
        //计算出
        iAngleOut = LocalLocationService.directionAngle(dLan0, dLong0,
                dLan, dLong, 5);
        iAngleOut -= iAngleMan;
        MyApp.appendLogContext("iAngleOut = " + iAngleOut);
        if (iAngleOut < 0) {
            iAngleOut += 360;
        }
        int iDir = iAngleOut;

        // The string array needs 8 entries, indexed by sector; a null array leaves the result
        // empty.
        String[] strArr = DefinitionAdv.getStringArrayLang("strDirection", strLang);
        if (strArr != null) {
            int iTab = -1;
            if (iDir < 15 || iDir >= 345) {
                //
                iTab = 0;//ahead
            } else if (iDir < 75) {
                //
                iTab = 1;
            } else if (iDir < 105) {
                iTab = 2;//right
            } else if (iDir < 165) {
                iTab = 3;
            } else if (iDir < 195) {
                iTab = 4;//back
            } else if (iDir < 255) {
                iTab = 5;
            } else if (iDir < 285) {
                iTab = 6;//left
            } else if (iDir < 345) {
                iTab = 7;
            }
            strOut = strArr[iTab];
        }

        DefinitionAdv.setSpeakHead(strOut);
        MyApp.appendLogContext("strOut = " + strOut);
        return strOut;
    }

    /**
     * 图标和箭头的匹配
     *
     * @param dLan
     * @param dLong
     * @param iAngleMan
     * @return -10000 when invalid
     */
    public static int getDirectionAngle(double dLan, double dLong, int iAngleMan) {
        // Same relative angle as getDirectionText, returned as a number of degrees, or -10000 when
        // there is no position or the heading is invalid.
        int iAngleOut = -10000;
        GlobalParam gp = GlobalParam.getInstance();
        double dLan0 = 0;
        double dLong0 = 0;
        if (GlobalParam.isWalkMode()) {
            if (!gp.locationReady_gps()) return iAngleOut;
            dLan0 = gp.getLastLat();
            dLong0 = gp.getLastLng();
        } else {
            if (!gp.locationReady_rough()) return iAngleOut;
            dLan0 = gp.getLocationRough().getLatitude();
            dLong0 = gp.getLocationRough().getLongitude();
        }
        MyApp.appendLogContext("getDirectionText dLan  dLong");
        if (iAngleMan < -1000) return iAngleOut;
        MyApp.appendLogContext("iAngleMan final = " + iAngleMan);


        //计算出
        iAngleOut = LocalLocationService.directionAngle(dLan0, dLong0,
                dLan, dLong, 5);
        iAngleOut -= iAngleMan;
        MyApp.appendLogContext("iAngleOut = " + iAngleOut);
        if (iAngleOut < 0) {
            iAngleOut += 360;
        }

        return iAngleOut;
    }

    /**
     * Needs at least iMaxTPCounter/2 candidates and averages their latitude, longitude and
     * timestamp. Accuracy and speed of the result are 0.
     */
    private TracePoint compAverageTPValue() {
        int iSize = tpTrackArray.size();
        TracePoint tp = null;
        if (iSize >= iMaxTPCounter / 2) {
            Long lTimeSturamp = 0L;
            double dLat = 0;
            double dLong = 0;
            for (int j = 0; j < iSize; j++) {
                dLat = dLat + tpTrackArray.get(j).getLatitude();//
                dLong = dLong + tpTrackArray.get(j).getLongitude();
                lTimeSturamp = lTimeSturamp + tpTrackArray.get(j).getTimeStamp();
            }
            lTimeSturamp = lTimeSturamp / iSize;
            dLat = dLat / (double) iSize;
            dLong = dLong / (double) iSize;
            tp = new TracePoint(lTimeSturamp, dLat, dLong, 0, 0);
        }
        return tp;
    }

    /**
     * 将轨迹点中的某些点保存到文件中，目前保存所有
     *
     * @param tp
     */
    public void savePointData(TracePoint tp) {
        // Appends one CRLF-terminated CSV line: timestamp, latitude, longitude, filter flag 1 or
        // 0, accuracy and speed.
        if (tp == null) return;
        String strFileName = DefinitionAdv.getFootfolder() + "tracelog.txt";
        String strFilter = "0";
        if (tp.IsFilterMode()) {
            strFilter = "1";
        }
        String strContext =
                tp.getTimeStamp() + "," + tp.getLatitude() + "," + tp.getLongitude() + "," +
                        strFilter + "," + tp.getAccuracy() + "," + tp.getSpeed() + "\r\n";
        TraceLine.writeContextInfo(strFileName, strContext);
    }

    /**
     * 计算速度
     *
     * @param time0
     * @param dLan0
     * @param dLong0
     * @param time1
     * @param dLan1
     * @param dLong1
     * @return
     */
    public static double calcSpeed(long time0, double dLan0, double dLong0,
                                   long time1, double dLan1, double dLong1) {
        // The time difference is truncated to whole seconds before conversion. Example: 30 m over
        // 1500 ms counts as 1 s and gives 30; under 1 s gives 0 s, so speed stays 0. Math.abs
        // makes the argument order irrelevant.
        double dSpeed = 0;
        double dDist = LocalLocationService.compDist(dLan0, dLong0, dLan1, dLong1);
        double t1 = (time1 - time0) / 1000L;//whole seconds
        if (t1 != 0) {
            dSpeed = dDist / Math.abs(t1);
        }
        return dSpeed;
    }

}
