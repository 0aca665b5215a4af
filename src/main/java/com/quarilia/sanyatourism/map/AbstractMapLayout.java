/*
 * Abstract base for map layouts that moves the camera, keeps route and footprint data, and reacts
 * to audio playback. A timer posts a message every 3 seconds, and the handler returns the camera
 * to the user's position once idle time passes ResetMapTimer. Numeric camera codes go through
 * changePoint and initMap to abstract change*Camera methods that subclasses implement.
 * startSpotPlay records the playing spot in currentPlayId and currentPlayPath, and onSpeakStop
 * compares against them to restart the line animation. setRouteAppParam computes the zoom
 * thresholds that getSpotList uses to choose which cities and spots to show. init must run before
 * any animation call, and clear stops the timer and unregisters the audio listeners.
 */
package com.quarilia.sanyatourism.map;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.RouteDataObject;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.RingPlayer;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.MapZoomCache;
import com.quarilia.sanyatourism.trace.TraceAction;
import com.quarilia.sanyatourism.trace.TraceDay;
import com.quarilia.sanyatourism.trace.TraceLine;
import com.quarilia.sanyatourism.trace.TracePoint;
import com.quarilia.sanyatourism.tts.AudioPlayBase;
import com.quarilia.sanyatourism.tts.AudioProcessInfo;
import com.quarilia.sanyatourism.util.GuideManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：地图基础功能<p/>
 * 接口驱动：
 * 1.	changePoint(int type)
 * 2.	mapFixedZoom(double lat,double lng)
 * 3. startLineAnimateForApp
 * 4.	clearSelectMarker
 *
 */
public abstract class AbstractMapLayout implements IMapLayout, AudioPlayBase.NewTtsStateChangedListener, TouchableWrapper.OnGoogleMapTouchListener {

    /**
     * Static, so one value is shared by every layout instance; it changes only through
     * setFootLineDraw, which also logs the caller-supplied origin tag.
     */
    protected static boolean bDrawFootLine;
    /**
     * Idle time in milliseconds before the handler moves the camera back; resetMapTimer and the
     * handler overwrite it, and the value is shared by all instances.
     */
    public static int ResetMapTimer = 6000;

    public static void setFootLineDraw(boolean bDrawLine, String from) {
        bDrawFootLine = bDrawLine;
        MyApp.saveLog("setFootLineDraw called  bDrawFootLineIn=" + bDrawLine + " " + from,"autoTourControl.log");
    }

    public static boolean getFootLineDraw() {
        return bDrawFootLine;
    }

    /**
     * With auto play off, sets a 1,000,000 ms threshold and returns without touching
     * lastClickTimer. Otherwise either branch sets 20 seconds and restarts the idle clock, so any
     * camera change postpones the automatic return.
     */
    public void resetMapTimer() {
        if (!GlobalParam.getAppAutoPlay()) {
            ResetMapTimer = 1000000;
            return;
        }
        ITourData main = MyApp.getInstance().getMainTourData("resetMapTimer");
        int speedScale = (main != null && main.getTourType() == 2) ? 100 : 2000;
        if (speedScale < 1000)
            ResetMapTimer = 20 * 1000;
        else
            ResetMapTimer = 20 * 1000;
        lastClickTimer = System.currentTimeMillis();
    }

    protected boolean isDrawDottedLine() {
        return true;
    }


    /**
     * Set by init; subclasses and compTourDataZoom use it to act on the map.
     */
    IMapAction mapAction;
    /**
     * Defaults to the my-location code 104 and is replaced by the template type in init.
     */
    int defInitMapType = 104;
    /**
     * Time of the last camera change or reset, in milliseconds; the handler measures idle time
     * from it.
     */
    long lastClickTimer = 0;

    protected boolean changeMarkerLockSatus = false;

    //数据绘制图层顺序
    public int[] drawSortList = {3, 102, 103, 101, 2, 0, 1, 100};

    protected static final int LINE_WIDTH = 8;
    protected static final int Dotted_LINE_WIDTH = 10;

    protected int mFillColor;
    protected int mStrokeColor;

    /**
     * Spot ids of the current route; it stays null until a subclass assigns it, and clear() sets
     * it back to null.
     */
    protected List<Integer> routeList = null;
    protected List<GeoCoordinate> coordList = new ArrayList<GeoCoordinate>();

    /**
     * Null until init runs, so startLineAnimateForApp, autoAnimateStop and delayedRun need init
     * first.
     */
    public MapLineAnim mMapLineAnim = null;

    /**
     * Registers this object with both the TTS service and the ring player, so clear() must be
     * called to unregister it.
     */
    public AbstractMapLayout() {
        MyApp.getInstance().getTtsService().addListener(this);
        RingPlayer.getShareRingPlayer().addListener(this);

        mFillColor = Color.argb(20, 77, 172, 239);
        mStrokeColor = Color.argb(100, 77, 172, 239);
    }

    TraceDay mTraceDay;

    //绘制轨迹
    TraceLine mLine = null;

    //获取线路各景点的坐标
    public List<GeoCoordinate> getRouteLineSource() {
        // Looks up each route id in the spot cache and collects its coordinate in route order; an
        // empty or null routeList gives an empty list.
        List<GeoCoordinate> list = new ArrayList<GeoCoordinate>();
        if (routeList != null) {
            int size = routeList.size();
            GeoCoordinate geo = null;
            for (int i = 0; i < size; i++) {
                int id = routeList.get(i);
                ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id);
                if (td != null) {
                    geo = td.getGeoCoordinate();
                }
                if (geo != null) {
                    list.add(geo);
                }
            }
        }
        return list;
    }

    //获取当前用户轨迹线数据
    public List<GeoCoordinate> getFootSource() {
        // Flattens the trace line into one ordered list: each point comes first, then the
        // coordinates of its actions.
        List<GeoCoordinate> list = new ArrayList<GeoCoordinate>();
        if (mLine != null) {
            int size = mLine.pointList.size();
            MyApp.saveLog(" getFootSource .. size = " + size + "  title " + mLine.getLineTitle(), "atrace.log");
            for (int i = 0; i < size; i++) {
                TracePoint point = mLine.pointList.get(i);
                int sizeAction = point.actionList.size();
                // Points with latitude or longitude within 0.01 of zero are taken as unset; the
                // continue also skips that point's actions.
                if (Math.abs(point.getLatitude()) < 0.01
                        || Math.abs(point.getLongitude()) < 0.01) {
                    continue;
                }
                // The tag holds the source TracePoint, or a TraceAction below, so callers such as
                // delayedRun can tell the two apart.
                GeoCoordinate geo = GeoCoordinate.autoConvertCoord(point.getLatitude(), point.getLongitude());
                geo.setTag(point);
                list.add(geo);
                for (int j = 0; j < sizeAction; j++) {
                    TraceAction action = point.actionList.get(j);
                    // Recomputes the action's coordinate on the line before it is converted, so
                    // the action sits in its current place on the path.
                    mLine.recompActionCoord(action);
                    GeoCoordinate geoAction = GeoCoordinate.autoConvertCoord(action.getLat(), action.getLng());
                    geoAction.setTag(action);
                    list.add(geoAction);
                }
            }
        }
        return list;
    }

    /**
     * Footprint coordinates; this class only declares the list and leaves its use to subclasses.
     */
    List<GeoCoordinate> footCoordList = new ArrayList<GeoCoordinate>();


    List<GeoCoordinate> routeAppCoordList = new ArrayList<GeoCoordinate>();

    /**
     * Trace line objects that allTraceLineClear, allTraceLineDraw and footLineChange walk over as
     * one group.
     */
    List<IMapTraceLine> mapTraceLineList = new ArrayList<IMapTraceLine>();


    //自动播放时对应的景点id
    public long currentPlayId = -1L;
    public String currentPlayPath = "";
    public boolean isPlayRoute = false;

    /**
     * Receives what=1 from the timer thread and runs the idle check on the thread that created the
     * handler.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            //处理消息
            switch (msg.what) {
                case 1:
                    long now = System.currentTimeMillis();
                    // For example, with ResetMapTimer at 20000 and the last change 21 seconds ago,
                    // the camera returns; at 19 seconds the tick does nothing.
                    if (now - lastClickTimer > ResetMapTimer) {
                        //记录上次点击时间
                        lastClickTimer = now;
                        //恢复地图为当前点默认视角
                        if (GlobalParam.getCurrentAppType() == 1) {
                            //导览模式只是在热区范围内切换
                            if (GlobalParam.getInstance().isInActiveArea()) {
                                // In guide mode the camera returns only inside the active area,
                                // and the threshold then drops to 6 seconds until the next
                                // resetMapTimer.
                                changePoint(104);
                                ResetMapTimer = 1000 * 6;
                            }
                        } else {
                            //平台模式，自动跳转到当前点时要判断当前选中景点与当前城市（最大景点）是否一致，不一致就不跳走。
                            //获取本地最大城市：
                            ITourData mainObject = MyApp.getInstance().getMainTourData("AbstractMapLayout handler");
                            if (mainObject != null) {
                                // The selection is matched against the main data by both id and
                                // tour type; a mismatch returns before changePoint, so the user's
                                // chosen place stays in view.
                                if (mainObject.getId() != TourDataTool.getLastSelectedSpotId() || mainObject.getTourType() != TourDataTool.getLastSelectedSpotType()) {
                                    Log.e("HHEE", " 当前选择对象与当前城市不同，不自动移到用户位置。。");
                                    return;
                                }
                            }
                            // Reached when there is no main object or the selection matches it.
                            changePoint(104);
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    Timer timer;

    /**
     * Cancels any earlier timer first, so repeated calls never leave two timers posting ticks. The
     * idle clock restarts, and ticks come after 500 ms and then every 3000 ms.
     */
    public void startTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        lastClickTimer = System.currentTimeMillis();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        timer.schedule(task, 500, 3000);
    }

    TimerTask task;

    @Override
    public void clear() {
        // Resets the play markers so that a later onSpeakStop does not take itself for the end of
        // this layout's playback.
        currentPlayId = -1L;
        currentPlayPath = "";
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (routeList != null) {
            routeList.clear();
        }
        routeList = null;
        //语音监听
        RingPlayer.getShareRingPlayer().removeListener(this);
        MyApp.getInstance().getTtsService().removeListener(this);
        // Emptying this list lets setRouteCoordList fill it again. The zoom thresholds are not
        // reset here, so they keep their first computed values.
        routeAppCoordList.clear();
        rectRouteArea = null;
    }

    @Override
    public void init(IMapAction mapAction) {
        // Must run before any animation call, since this creates mMapLineAnim.
        this.mapAction = mapAction;
        defInitMapType = mapAction.getTemplateType();
        mMapLineAnim = new MapLineAnim(mapAction, this);
    }

    @Override
    public void changePoint(int type) {
        // Resets the idle timer first, so the periodic handler does not undo this camera change
        // right after it.
        resetMapTimer();
        initMap(type);
    }

    //切换到当前用户选择的数据。
    public void changeAllSpotCamera() {
        resetMapTimer();
        // Builds the cache key from the last selected type and id, then reads the cached data for
        // it.
        int id = TourDataTool.getTourDataId(TourDataTool.getLastSelectedSpotType(), TourDataTool.getLastSelectedSpotId());
        ITourData main = TourDataTool.getTourDataCacheForId(id);
        // In guide mode, when the guide screen is not open or the selection is not cached, the
        // main data is used instead: with scene type 1 only if nothing was found, and for any
        // other scene type always.
        if (GlobalParam.getCurrentAppType() == 1 && (!GuideManager.getInstance().getIsEnterGuideUI() || main == null)) {
            //进入导览主墙，退出标注选择用户位置
            if (GlobalParam.getInstance().getAppMainSceneType() == 1) {
                //普通模式设置过用户位置
                if (main == null) {
                    main = MyApp.getInstance().getMainTourData("changeAllSpotCamera");
                }
            } else {
                //自动轮播只显示第一层。地图会自动展示第一层。
                main = MyApp.getInstance().getMainTourData("changeAllSpotCamera1");
            }
        }
        if (main != null) {
            //切换select
            changeAllSpotCamera(main.getTourId());
        }
    }

    //沿线动画播放开始
    @Override
    public void startLineAnimateForApp() {
        // A spot index of -1 selects startForApp, which starts from the beginning; any other index
        // resumes with startForApp2.
        if (mMapLineAnim.getSpotIndex() == -1)
            mMapLineAnim.startForApp();
        else
            mMapLineAnim.startForApp2();
    }

    //沿线动画停止
    @Override
    public void autoAnimateStop() {
        mMapLineAnim.autoAnimateStop();
    }

    protected void initMap(int type) {
        // Maps camera codes 100 to 106 to their subclass methods; any other code does nothing.
        switch (type) {
            case 100: {
                //搜索结果
                changeAllSpotCamera();
            }
            break;
            case 101: {
                //回到上一个景点
                changeLastCoordCamera();
            }
            break;
            case 102: {
                //线路模式最后绘制这个图层
                chnageRouteLineCamera();
            }
            break;
            case 103: {
                //轨迹模式
                changeAllFootCamera();
            }
            break;
            case 104: {
                //标注模式展示用户当前点地址
                Log.e("mylocation", "initMap FULL_MAP_MY＿LOCATION called");
                changeMyLocationCamera();
            }
            break;
            case 105: {
                //导览模式或者自由模式的自定义地图
                changeCustomSpotTypeCamera();
            }
            break;
            case 106: {
                //自动播放地图模式
                changeAutoPlayTypeCamera();
            }
        }
    }

    public abstract void changeAutoPlayTypeCamera();

    public abstract void changeMarkerSatus();

    public abstract void changeAllFootCamera();

    public abstract void changeAllSpotCamera(int tourId);

    public abstract void changeCustomSpotTypeCamera();

    public abstract void chnageRouteLineCamera();

    public abstract void changeLastCoordCamera();

    public abstract void changeMyLocationCamera();

    public void reloadMarker(ITourData tourData) {
    }


    /**
     * Null input is ignored. Recording the path and id lets onSpeakStop tell when this spot's
     * audio ends, so it can restart the line animation.
     */
    public void startSpotPlay(ITourData td) {
        if (td == null)
            return;
        currentPlayPath = td.getAudioPath();
        currentPlayId = td.getTourId();
        MyApp.getInstance().getTtsService().chooseStartPlay(td, 0,0);

        // Sends broadcast type 1006 with the tour id, to report which spot auto play has started.
        Intent intent = new Intent("WEB_INTERFACE_EVNET");
        intent.putExtra("WEBINFTERFACE_TYPE",1006);
        intent.putExtra("APP_AUTO_PLAY_TAG",td.getTourId());
        MyApp.getInstance().sendBroadcast(intent);
    }


    //非自动播放顺延计划
    public void delayedRun() {
        // Restarts the line animation only if the coordinate at the stop index is a TraceAction
        // whose timestamp equals currentPlayId. Spot places, null coordinates and other actions
        // leave it stopped.
        int now = mMapLineAnim.getStopIndex();
        GeoCoordinate coord = mMapLineAnim.getCoord(now);
        if (coord == null || coord.getTag() instanceof SpotPlace)
            return;
        TraceAction action = (TraceAction) coord.getTag();
        if (action == null || action.getTimeStamp() != currentPlayId) {
            return;
        } else {
            mMapLineAnim.startLineAnimate();
        }
    }

    //精确截屏
    public void saveCfgFile() {
    }

    /**
     * Fills the list only while it is empty, so the first list passed in wins until clear()
     * empties it; each point is converted with autoConvertCoord.
     */
    public void setRouteCoordList(List<GeoCoordinate> list) {
        if (routeAppCoordList.size() > 0)
            return;
        //导览脚印
        for (int i = 0; i < list.size(); i++) {
            GeoCoordinate geo = GeoCoordinate.autoConvertCoord(list.get(i).getLatitude(), list.get(i).getLongitude());
            routeAppCoordList.add(geo);
        }
    }

    //导览脚印
    public List<GeoCoordinate> getRouteCoordList() {
        // Returns the live list, not a copy, so changes made by callers show up here.
        return routeAppCoordList;
    }

    /**
     * Screen area of the route; setRouteAppParam needs it and does nothing while it is null.
     */
    Rect rectRouteArea = null;

    public Rect getRoutArea() {
        return rectRouteArea;
    }

    public void setRoutArea(Rect area) {
        rectRouteArea = area;
    }

    /**
     * A value of -1 means the threshold has not been computed yet. setRouteAppParam fills all
     * three once, and getSpotList compares against them.
     */
    float zoomSingle = -1f;
    float zoomHalfAll = -1f;
    float zoomFullAll = -1f;

    //计算用户选定视角后的显示大小，展示单个景点导览时可取到最大底图缩放级别用于后期计算最大缩放
    public float getTargetZoom(GeoCoordinate gsStart, GeoCoordinate geStart, GeoCoordinate gsEnd, GeoCoordinate geEnd, float zoom) {
        // The start rectangle is the reference size and the end rectangle the size at the given
        // zoom; the longer side of the start rectangle decides which dimension is compared.
        Rect rcStart = TourDataTool.getObjectarea(gsStart.getLatitude(), geStart.getLatitude(), gsStart.getLongitude(), geStart.getLongitude());
        Rect rc = TourDataTool.getObjectarea(gsEnd.getLatitude(), geEnd.getLatitude(), gsEnd.getLongitude(), geEnd.getLongitude());

        MyApp.saveLog("getTargetZoom width height =" + rc.width() + " " + rc.height(), "getTargetZoom.log");
        MyApp.saveLog("getTargetZoom zoomNow=" + zoom, "getTargetZoom.log");

        double nLength = rcStart.height();
        double nLengthZoom = rc.height();
        if (rcStart.width() > rcStart.height()) {
            //取宽
            nLength = rcStart.width();
            nLengthZoom = rc.width();
        }

        // Each zoom level doubles the scale, so the log base 2 of the size ratio gives the level
        // change. For example, nLength 400 and nLengthZoom 100 give x = log2(8) = 3, so zoom 15
        // becomes 12.
        float x = (float) (Math.log(nLength * 2.0 / nLengthZoom) / Math.log(2));
        float targetZoom = zoom - x;
        MyApp.saveLog("getTargetZoom dLength=" + nLength, "getTargetZoom.log");
        MyApp.saveLog("getTargetZoom dLengthZoom=" + nLengthZoom, "getTargetZoom.log");
        MyApp.saveLog("getTargetZoom x=" + x, "getTargetZoom.log");
        MyApp.saveLog("getTargetZoom zoomSingle=" + targetZoom, "getTargetZoom.log");

        return targetZoom;
    }




    //计算2个点在完全显示和显示4分之1屏的时候，地图缩放级别，用于切换图层
    public void setRouteAppParam(GeoCoordinate gsStart, GeoCoordinate gsEnd, float zoom) {
        // Runs only once: after zoomSingle is positive, later calls keep the first thresholds.
        if (zoomSingle > 0f) {
            return;
        }
        if (rectRouteArea == null) {
            return;
        }
        // Measures the pair of points at the given zoom and compares it with the route area along
        // the area's longer side.
        Rect rcStart = TourDataTool.getObjectarea(gsStart.getLatitude(), gsEnd.getLatitude(), gsStart.getLongitude(), gsEnd.getLongitude());
        MyApp.saveLog("setRouteAppParam width height =" + rcStart.width() + " " + rcStart.height(), "drawRouteAppLine.log");
        MyApp.saveLog("setRouteAppParam zoom=" + zoom, "drawRouteAppLine.log");

        double nLengthZoom = rcStart.height();
        double nLength = rectRouteArea.height();
        if (rectRouteArea.width() > rectRouteArea.height()) {
            //取宽
            nLengthZoom = rcStart.width();
            nLength = rectRouteArea.width();
        }

        // All three thresholds subtract log2 of a scaled ratio from zoom. For example, nLength
        // 1000, nLengthZoom 250 and zoom 10 give zoomSingle 10 - log2(8) = 7.
        float x = (float) (Math.log(nLength * 2.0 / nLengthZoom) / Math.log(2));


        zoomSingle = zoom - x;
        MyApp.saveLog("setRouteAppParam dLength=" + nLength, "drawRouteAppLine.log");
        MyApp.saveLog("setRouteAppParam dLengthZoom=" + nLengthZoom, "drawRouteAppLine.log");
        MyApp.saveLog("setRouteAppParam x=" + x, "drawRouteAppLine.log");
        MyApp.saveLog("setRouteAppParam zoomSingle=" + zoomSingle, "drawRouteAppLine.log");

        // Using the same numbers, log2(2) = 1 gives 9. Because the factor 0.5 is smaller than 2,
        // zoomHalfAll is always above zoomSingle.
        double x1 = Math.log(0.5 * nLength / nLengthZoom) / Math.log(2);
        zoomHalfAll = zoom - (float) x1;
        MyApp.saveLog("setRouteAppParam zoomHalfAll=" + zoomHalfAll, "drawRouteAppLine.log");

        // Using the same numbers, log2(0.8) is about -0.32, which gives about 10.32, so the
        // thresholds always rise in the order single, half, full.
        double x2 = Math.log(nLength * 0.2 / nLengthZoom) / Math.log(2);
        zoomFullAll = zoom - (float) x2;

        MyApp.saveLog("setRouteAppParam zoomFullAll=" + zoomFullAll, "drawRouteAppLine.log");
    }


    /**
     * Start and end cities of the route, shown alone at the widest zoom.
     */
    List<ITourData> cityListStartEnd = new ArrayList<ITourData>();
    List<ITourData> cityList = new ArrayList<ITourData>();
    List<ITourData> spotsList = new ArrayList<ITourData>();

    ITourData mainObject = null;

    //返回layout管理的所有景点和位置坐标
    public SparseArray<GeoCoordinate> getSpotList(float zoom) {
        // The lists are filled once, from the main data, and only when its tour type is 13.
        // Otherwise cityList stays empty and the load is tried again on the next call.
        List<ITourData> spotList = new ArrayList<ITourData>();

        if(cityList.size() == 0) {
            ITourData main = MyApp.getInstance().getMainTourData("autoScenePlayMode");
            if (main == null) {
                MyApp.saveLogAbsolute("getSpotList main null", "UncaughtExceptionHandler.txt");
            }
            mainObject = main;
            if (main != null && main.getTourType() == 13) {
                RouteDataObject route = (RouteDataObject) main;

                cityList.addAll(route.getAllCityList());
                cityListStartEnd.addAll(route.getStartEndCities());

                spotsList.clear();
                List<ITourData> list = route.getAllITourData();
                for (int i = 0; i < list.size(); i++) {
                    ITourData data = list.get(i);
                    // Entries of tour type 0 are left out of the spot layer.
                    if (data.getTourType() != 0) {
                        spotsList.add(data);
                    }
                }
            }
        }
        MyApp.saveLog("changeMarkerSatus cityList.size()="+cityList.size(),"changeMarkerSatus.log");
        MyApp.saveLog("changeMarkerSatus spotsList.size()="+spotsList.size(),"changeMarkerSatus.log");
        MyApp.saveLog("changeMarkerSatus zoomSingle="+zoomSingle,"changeMarkerSatus.log");
        MyApp.saveLog("changeMarkerSatus zoomHalfAll="+zoomHalfAll,"changeMarkerSatus.log");
        MyApp.saveLog("changeMarkerSatus zoomFullAll="+zoomFullAll,"changeMarkerSatus.log");
        // If the thresholds are still -1, every comparison fails and the last branch shows cities
        // and spots.
        if (zoom < zoomSingle) {
            //完全显示 2层
            spotList.addAll(cityListStartEnd);

        } else if (zoom < zoomHalfAll) {
            //1/2屏 3层
            spotList.addAll(cityList);

        } else if (zoom < zoomFullAll) {
            //1/4屏 4层
            spotList.addAll(cityList);
            spotList.addAll(spotsList);
        } else {
            //正常缩放 4层
            spotList.addAll(cityList);
            spotList.addAll(spotsList);
        }

        // Keyed by tour id, so a repeated id keeps the coordinate of its last entry; null entries
        // are logged and skipped.
        SparseArray<GeoCoordinate> array = new SparseArray<GeoCoordinate>();
        int size = spotList.size();

        for (int i = 0; i < size; i++) {
            ITourData td = spotList.get(i);
            if(td == null){
                MyApp.saveLog("AbstractMapLayout getSpotList td null","UncaughtExceptionHandler.txt");
                continue;
            }
            GeoCoordinate coord = td.getGeoCoordinate();
            array.put(td.getTourId(), coord);
        }
        return array;
    }

    public abstract void mapLineAnimStart(GeoCoordinate first);

    public abstract void startTraceLine();

    public abstract void drawRouteLine();

    public abstract void hideNotRouteLineMarker();

    public abstract void initMaplineAnim(int spotIndex);

    //在layout中清除所有的线路标记【线路结束后】
    public abstract void clearAllTraceLine();

    //清除所有layout添加的对象包含地图对象【layout重启后】
    public abstract void clearMapLineAnim();

    //清除线路【通常为layout的地图对象】
    public abstract void clearRouteLine();

    //清除所有对象中选中的对象【选中状态】
    public abstract void clearSelectMarker();

    //切换精细轨迹使用
    public abstract void mapLineChangePoint(GeoCoordinate first);

    //清除选中标注【重新关闭该景点的时候会恢复状态】
    public void refreshSelectmarker(Object info) {

    }

    //精确截屏,截需要的区域，跟角度
    public abstract void mapFixedZoom(double centerLat, double centerLng);


    //精确截屏,直接截屏
    public abstract void mapFixedZoom();

    public abstract void moveSelectMarker();

    public abstract void drawRouteAppLine();

    public abstract void clearRouteAppLine();

    @Override
    public void autoPlayChange(int state) {
    }



    @Override
    public void spotTypeChange() {

    }

    @Override
    public void setMyAngle(float angle) {

    }


    @Override
    public void addTracePointObjectWithApp(TracePoint point) {

    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }

    @Override
    public void onSpeakStart(int tourid) {
        // Forwards the id of the most recent playback to autoPlayChange, which does nothing here
        // unless a subclass overrides it.
        ITourData main = AudioPlayBase.getLastPlayTourData();
        if (main != null) {
            autoPlayChange(main.getTourId());
        }
    }

    @Override
    public void onSpeakStop() {
        // Outside play type 2, the TTS tour data id is compared with currentPlayId. For type 2,
        // the ring player path is compared with currentPlayPath, ignoring case.
        if (MyApp.getInstance().getTtsService().getCurrentPlayType() != 2) {
            ITourData main = MyApp.getInstance().getTtsService().getTourData();
            if (main != null && main.getTourId() == currentPlayId) {
                //切换到线路或多媒体点播
                currentPlayPath = "";
                currentPlayId = -1L;
                // This branch calls mMapLineAnim without a null check, so init must have run
                // before speech can stop.
                mMapLineAnim.startLineAnimate();
            }
        } else {
            if (RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(currentPlayPath)) {
                //切换到主场景点播
                currentPlayPath = "";
                currentPlayId = -1L;
                if (mMapLineAnim != null) {
                    mMapLineAnim.startLineAnimate();
                }
            }
        }

        // Reports the last played tour id to audioStop(int) whether or not this layout started the
        // playback.
        ITourData main2 = AudioPlayBase.getLastPlayTourData();
        if (main2 != null) {
            audioStop(main2.getTourId());
        }
    }

    @Override
    public void onSpeakPause() {
        // A paused narration drops the marker selection.
        clearSelectMarker();
    }

    @Override
    public void onSpeakResumed() {
        ITourData main = AudioPlayBase.getLastPlayTourData();
        if (main != null) {
            autoPlayChange(main.getTourId());
        }
    }

    @Override
    public void onSpeakProgress(AudioProcessInfo audioProcessInfo) {
    }

    @Override
    public void onSpeakError() {
    }

    @Override
    public void getMapCenter() {

    }

    @Override
    public void changeSpotPoint(String newValue) {

    }

    @Override
    public void changeTracePoint(String newValue) {

    }

    @Override
    public void audioStop() {

    }

    @Override
    public void audioStop(int audioType) {

    }

    @Override
    public void getLastMapParam() {

    }

    @Override
    public void resetTourLineForApp(boolean bGlobal) {

    }

    @Override
    public void initLatlng(double lat, double lng, int nMapType) {

    }

    @Override
    public void selectPoi(int showPoiId) {

    }

    /**
     * Returns the data's maximum zoom, or -1 for null, which compTourDataZoom turns into its
     * lowest zoom.
     */
    public float calcZoom(ITourData data) {
        if (data != null)
            return data.getMaxZoom();
        return -1f;
    }


    /**
     * Stores the camera zoom and center together with the current time through GlobalParam and
     * saves them.
     */
    public void saveMapParam(float zoom, double lat, double lng) {
        android.util.Log.e("test", "saveMapParam zoom " + zoom + " lat " + lat + " lng " + lng);
        GlobalParam param = GlobalParam.getInstance();
        param.setLastMapZoom(zoom);
        param.setLastUseLat(lat);
        param.setLastUseLng(lng);
        param.setLastCacheTimer(System.currentTimeMillis());
        param.SaveObjectData();
        MyApp.appendLogContext("当前地图层级是：" + zoom + " lat " + lat + " lng " + lng);
    }

    /**
     * Writes an XML file with the encrypted center and the zoom. An existing file is deleted
     * first, and any exception is printed and swallowed.
     */
    public void saveCFGFile(String filePath, float zoom, double lat, double lng) {
        String xmlPath = filePath;
        String xmlContent = "";
        xmlContent += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
        xmlContent += "<root>\r\n";

        //使用完全加密转换
        GeoCoordinate geo = GeoCoordinate.autoEncryptCoord(lat, lng);

        xmlContent += "<center_lat>" + geo.getLatitude() + "</center_lat>\r\n";
        xmlContent += "<center_lng>" + geo.getLongitude() + "</center_lng>\r\n";
        xmlContent += "<zoom>" + zoom + "</zoom>\r\n";
        xmlContent += "</root>\r\n";
        try {
            FileUtil.delFile(xmlPath);
            FileUtil.createFile(xmlPath, xmlContent, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //取消绘制
    public void allTraceLineClear() {
        MyApp.saveLog(" allTraceLineClear .. ", "atrace.log");
        if (mapTraceLineList != null) {
            int size = mapTraceLineList.size();
            for (int i = 0; i < size; i++) {
                mapTraceLineList.get(i).clear();
            }
        }
    }

    //绘制所有轨迹
    public void allTraceLineDraw() {
        MyApp.saveLog(" allTraceLineDraw .. ", "atrace.log");
        // The draw step depends on DefinitionAdv.isDrawFootLine(), not on the static bDrawFootLine
        // flag.
        if (!DefinitionAdv.isDrawFootLine()) {
            return;
        }
        if (mapTraceLineList != null) {
            int size = mapTraceLineList.size();
            for (int i = 0; i < size; i++) {
                if (mapTraceLineList.get(i) != null) {
                    mapTraceLineList.get(i).draw();
                }
            }
        }
    }

    /**
     * Shows or hides each trace line by the guide setting; when shown, the foot camera is moved
     * once for each non-null line.
     */
    public void footLineChange() {
        if (mapTraceLineList != null) {
            int size = mapTraceLineList.size();
            for (int i = 0; i < size; i++) {
                if (mapTraceLineList.get(i) != null) {
                    if (GuideManager.getInstance().getShowFootLine()) {
                        mapTraceLineList.get(i).show();
                        changeAllFootCamera();
                    } else {
                        mapTraceLineList.get(i).hide();
                    }
                }
            }
        }
    }

    /**
     * Returns early if either argument is -1. Data loads only when the cache has no zoom for the
     * combined id, and the zoom is then computed without moving the camera.
     */
    public void checkParentDataZoom(int selectId, int tourType) {
        if (selectId == -1 || tourType == -1) {
            return;
        }
        int tourid = TourDataTool.getTourDataId(tourType, selectId);
        MapZoomCache cache = MapZoomCache.getInstance();
        double zoom = cache.getZoom(tourid);
        if (zoom == -1) {
            //自动加载当前数据的zoom值
            TourDataTool.loadCompleteTourDataForId(selectId, tourType, new TourDataTool.onTourDataLoadListener() {
                @Override
                public void Success(ITourData td) {
                    compTourDataZoom(td, false);
                }

                @Override
                public void Failure() {

                }
            });
        }
    }

    public void compTourDataZoom(ITourData td){
        this.compTourDataZoom(td,true);
    }
    /**
     * Zoom defaults to 18.4, and tour ids 8666 and 10001 get fixed values. Any other max zoom is
     * used if it lies between 3.31 and 18.4, is capped at 18.4 above that, and becomes 3.34 at or
     * below 3.31. For example, 12 stays 12, 20 becomes 18.4, and -1 becomes 3.34.
     */
    public void compTourDataZoom(ITourData td,boolean changeCamera) {
        if (td == null) {
            return;
        }
        int tourId = td.getTourId();
        double zoom = 18.4f;
        if (tourId == 8666) {
            zoom = 5.5;
        }else if(tourId ==10001){
            zoom = 9.5;
        }else {
            //* 0、检测当前点值
            double calcZoom = calcZoom(td);
            //  1、较大，就取目标值
            if (calcZoom > 3.31f) {
                if (calcZoom < 18.4f) {
                    zoom = calcZoom;
                }
            } else {
                zoom = 3.34f;
            }
        }
        if (zoom != -1f) {
            // Stores the result as the tour's maximum zoom and, if requested, shows the tour's
            // scene on the full map.
            GlobalParam.resetTourDataMaxZoom(zoom, tourId);
            if(changeCamera) {
                mapAction.sceneMapFull(tourId);
            }
        }
    }


}
