package com.quarilia.sanyatourism.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import androidx.collection.LongSparseArray;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.CityObject;
import com.quarilia.sanyatourism.data.CountryObject;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.HotSpot;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.MarkerGroupObject;
import com.quarilia.sanyatourism.data.RouteDataObject;
import com.quarilia.sanyatourism.data.SceneObject;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.data.SubObject;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.floatwindow.FenceTool;
import com.quarilia.sanyatourism.floatwindow.FloatWindowService;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.image.ImageTools;
import com.quarilia.sanyatourism.image.RoundedImageView;
import com.quarilia.sanyatourism.runnable.GetLastCityInfoRunnable;
import com.quarilia.sanyatourism.runnable.ImageDownloadRunnable;
import com.quarilia.sanyatourism.service.AmapWifiInfo;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.LocalLocationService;
import com.quarilia.sanyatourism.service.MapZoomCache;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.service.TourWebAppInterface;
import com.quarilia.sanyatourism.service.onsiteObject;
import com.quarilia.sanyatourism.trace.TraceAction;
import com.quarilia.sanyatourism.trace.TracePoint;
import com.quarilia.sanyatourism.trace.TracePointFilter;
import com.quarilia.sanyatourism.tts.TtsService;
import com.quarilia.sanyatourism.util.GuideManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The one instance is registered for all eight AMap callbacks it implements, so clicks, touches,
 * info-window requests and camera events for the map all arrive in the methods below; init may
 * later unregister the marker-click listener.
 */
public class GaodeMapLayout extends AbstractMapLayout implements AMap.OnMapTouchListener, AMap.OnMarkerClickListener,
        AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMap.OnInfoWindowClickListener,
        AMap.OnMapClickListener, AMap.OnMapLongClickListener {
    /**
     * Every marker, circle and polyline of this class is added to this map; it is assigned once in
     * the constructor.
     */
    AMap map = null;
    /**
     * Created or moved by initLatlng and initLatlng_simulator, raised to the top after every
     * marker refresh, and removed by setMyMarkerToNull.
     */
    private Marker myMarker = null;//用户自己的位置标记
    private Circle myCircle = null;//用户自己的位置圆！
    /**
     * selectMarker, selectMarkerLabel, selectCircle and selectMarkerObject together describe the
     * single highlighted spot; initSelectMarkerPlay sets them, and clearSelectMarker puts a normal
     * marker back and drops them.
     */
    private Marker selectMarker = null;
    private Marker selectMarkerLabel = null;//标签
    private GaodeMarkerObject selectMarkerObject = null;//记录被点击选中的对象
    private Circle selectCircle = null;
    private Polyline routeLine = null;//推荐路线的线
    /**
     * Ordinary spot markers for the current view; drawMarker and clearSelectMarker key them by
     * tour id, and changeMarkerSatus removes any entry whose id is not in the wanted spot list.
     */
    SparseArray<GaodeMarkerObject> markerList = new SparseArray<>();
    /**
     * Footprint markers keyed by TraceAction timestamp; getInfoWindow and autoAnimateFinish find
     * markers here by parsing or reading that same timestamp.
     */
    LongSparseArray<GaodeMarkerObject> footMarkerList = new LongSparseArray<>();
    /**
     * Recommended-route markers keyed by the ids in routeList; while a spot id is here,
     * changeMarkerSatus does not create a separate ordinary marker for it.
     */
    SparseArray<GaodeMarkerObject> routeLineMarkerList = new SparseArray<>();
    /**
     * Handed to mMapLineAnim by createMapLineMarker and moved by animateStep, so the animation
     * holds the marker that is actually on the map.
     */
    private Marker mapLineMarker = null;//线路动画中的动态点！
    private Circle mapLineCircle = null;
    Marker tmp1, tmp2;
    private Marker mapLineStopMarker = null;//地图线路动画中停留的小marker
    static final int maxGroupPoints = 50;
    /**
     * Dashed red link from the newest trace point to the user, drawn by initLatlng.
     */
    private Polyline myPolyline = null;
    /**
     * Dashed red line through the recent tail points from TracePointFilter, drawn by
     * drawMyTestPolyline.
     */
    private Polyline myTestPolyline = null;
    /**
     * Its window is hidden before a marker click or a new animation leg, so the previous window
     * does not stay open.
     */
    private Marker lastInfoWindowMarker = null;//在展示点击菜单时用
    /**
     * Built once from the sign_play frames and reused; later calls to initSelectMarkerPlay only
     * move its position, so those frames are decoded a single time.
     */
    private MarkerOptions markerOptionsForSign_play = null;
    /**
     * Once true, changeMyLocationCamera returns at once when there is no marker, so it neither
     * checks location info nor shows the toast again.
     */
    private boolean bSkip = false;

    /**
     * Listeners are registered only for a non-null map; init runs afterwards so its possible
     * removal of the marker-click listener is not overwritten by the registration.
     */
    public GaodeMapLayout(AMap amap, IMapAction action) {
        this.map = amap;
        if (amap != null) {
            amap.setOnMarkerClickListener(this);
            amap.setOnMapTouchListener(this);
            amap.setOnInfoWindowClickListener(this);
            amap.setInfoWindowAdapter(this);
            amap.setOnMapClickListener(this);
            amap.setOnMapLongClickListener(this);
            amap.setOnMapLoadedListener(this);
            amap.setOnCameraChangeListener(this);
        }
        init(action);
    }

    /**
     * Stops the line animation first, so the next posted mUpdateSeekBar run sees isStop and ends
     * its loop, then removes the markers of all three pools, the route line, the selection circle,
     * the user overlays, the animation overlays, the trace lines and the route-app line.
     */
    public void clear() {
        super.clear();
        if (mMapLineAnim != null) {
            mMapLineAnim.setStop(true);
        }
        // Each pool is emptied in two steps: overlays are removed through clearMarkerObject while
        // indexing with valueAt, and only then is the container cleared, because clearing first
        // would lose the references needed to remove the markers.
        int cout = footMarkerList.size();
        for (int a = 0; a < cout; a++) {
            GaodeMarkerObject gmo = footMarkerList.valueAt(a);
            clearMarkerObject(gmo);
        }
        footMarkerList.clear();
        cout = routeLineMarkerList.size();
        for (int a = 0; a < cout; a++) {
            GaodeMarkerObject gmo = routeLineMarkerList.valueAt(a);
            clearMarkerObject(gmo);
        }
        routeLineMarkerList.clear();
        cout = markerList.size();
        for (int a = 0; a < cout; a++) {
            GaodeMarkerObject gmo = markerList.valueAt(a);
            clearMarkerObject(gmo);
        }
        markerList.clear();
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
        if (selectCircle != null) {
            selectCircle.remove();
            selectCircle = null;
        }
        if (myCircle != null) {
            myCircle.remove();
            myCircle = null;
        }
        setMyMarkerToNull("clear()");
        if (mapLineMarker != null) {
            mapLineMarker.remove();
            mapLineMarker = null;
        }
        if (mapLineCircle != null) {
            mapLineCircle.remove();
            mapLineCircle = null;
        }
        if (mapLineStopMarker != null) {
            mapLineStopMarker.remove();
            mapLineStopMarker = null;
        }
        setMyPolylineToNull();
        setMyTestPolylineToNull();
        allTraceLineClear();
        clearRouteAppLine();
    }

    private void setMyTestPolylineToNull() {
        if (myTestPolyline != null) {
            myTestPolyline.remove();
            myTestPolyline = null;
        }
    }

    private void setMyPolylineToNull() {
        if (myPolyline != null) {
            myPolyline.remove();
            myPolyline = null;
        }
    }

    /**
     * Removes the user's location marker from the map and drops the reference, so the next
     * initLatlng creates a new marker.
     */
    private void setMyMarkerToNull(String s) {
        if (myMarker != null) {
            myMarker.remove();
            myMarker = null;
        }
    }

    /**
     * Supplies the custom info window for footprint markers. The marker title carries the
     * footprint timestamp set in autoAnimateFinish and is parsed to find the holder in
     * footMarkerList. Image actions (type 0) show the cached photo or a sized placeholder that is
     * given its address, type 1 has no window, and other types show the action note as text.
     * mapAction must be an Activity, because its layout inflater is used.
     */
    public View getInfoWindow(Marker marker) {
        lastInfoWindowMarker = marker;
        View v = null;
        String key = marker.getTitle();//足迹的唯一id
        long longTag = -1;
        try {
            // Long.valueOf throws for a null or non-numeric title; the catch keeps longTag at -1
            // and the method then returns null.
            longTag = Long.valueOf(marker.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (longTag != -1) {
            GaodeMarkerObject gmo = footMarkerList.get(longTag);
            if (gmo != null) {
                TraceAction action = (TraceAction) gmo.getObject();
                Activity activity = (Activity) mapAction;
                if (action != null && activity != null) {
                    int traceType = action.getType();
                    switch (traceType) {
                        case 0:
                            if (mLine != null) {
                                // The screen width in pixels becomes the placeholder width, so the
                                // frame spans the screen before the image is in place.
                                int x = DefinitionAdv.getScreenWidth();
                                String filePath = DefinitionAdv.getFootfolder() +
                                        mLine.getTraceLineMd5() + File.separator
                                        + key + ".jpg";
                                File file = new File(filePath);
                                // A cached photo decides the layout from its real size: height at
                                // least width selects view_marker_img2, wider images
                                // view_marker_img. A recycled or undecodable bitmap leaves v null.
                                if (file.exists()) {
                                    Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(filePath);
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        if (bitmap.getWidth() <= bitmap.getHeight()) {
                                            v = activity.getLayoutInflater().inflate(R.layout.view_marker_img2, null);
                                        } else {
                                            v = activity.getLayoutInflater().inflate(R.layout.view_marker_img, null);
                                        }
                                        RoundedImageView iv_text = v.findViewById(R.id.iv_icon);
                                        iv_text.setImageBitmap(bitmap);
                                    }
                                } else {
                                    // Without a cached file the stored image size decides:
                                    // def_load2 only when the image is strictly taller, but the
                                    // view_marker_img2 layout also for a square image, so a square
                                    // photo gets def_load inside the tall layout.
                                    int defid = R.drawable.def_load;
                                    if (action.getImageWidth() < action.getImageHeight()) {
                                        defid = R.drawable.def_load2;
                                    }
                                    if (action.getImageWidth() <= action.getImageHeight()) {
                                        v = activity.getLayoutInflater().inflate(R.layout.view_marker_img2, null);
                                    } else {
                                        v = activity.getLayoutInflater().inflate(R.layout.view_marker_img, null);
                                    }
                                    RoundedImageView iv_text = v.findViewById(R.id.iv_icon);
                                    // -1 in either dimension means the size is unknown and the
                                    // view keeps its layout size. Otherwise a portrait image gets
                                    // a height of 1.2 times the width, and a landscape one keeps
                                    // its aspect: width 4000 and height 3000 on a 1080 px screen
                                    // give 1080 * 3000 / 4000 = 810 px, in integer arithmetic.
                                    if (action.getImageWidth() != -1 && action.getImageHeight() != -1) {
                                        iv_text.setImageWidth(x);
                                        if (action.getImageHeight() > action.getImageWidth()) {
                                            iv_text.setImageHeight((int) (x * 1.2));
                                        } else {
                                            iv_text.setImageHeight(x * action.getImageHeight() / action.getImageWidth());
                                        }
                                    }
                                    // The view receives the remote address, built from the share
                                    // url, the trace line md5 and the timestamp, together with the
                                    // local path picPath and defid as the placeholder.
                                    String picPath = action.getActionImagePath(mLine.getTraceLineMd5());
                                    iv_text.setUrl(NetWorkTools.getShareUrl() + mLine.getTraceLineMd5() +
                                            "/" + action.getTimeStamp() + ".jpg", picPath, defid);
                                }
                            }
                            break;
                        case 1:
                            break;
                        default:
                            v = activity.getLayoutInflater().inflate(R.layout.view_marker_context, null);
                            TextView tv_otther = v.findViewById(R.id.tv_infowindowother);
                            tv_otther.setText(action.getActionNote());
                            break;
                    }

                }

            }
        }
        return v;
    }

    /**
     * getInfoWindow builds the whole window, so no separate contents view is provided.
     */
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * The 100 ms delay posts the marker refresh on the handler after this callback returns, so
     * changeMarkerSatus reads the projection and camera as they are after the move.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        handler.postDelayed(new Runnable() {
            public void run() {
                changeMarkerSatus();
            }
        }, 100);

    }

    @Override
    public void onInfoWindowClick(Marker arg0) {

    }

    /**
     * Runs one second after init. mapType defaults to 100 when there is no mapAction, is passed to
     * initMap, and the action then receives footAnimEvent(1999).
     */
    private void ansyInitMap() {
        int mapType = 100;
        if (mapAction != null) {
            mapType = mapAction.getInitMapType();
        }
        Log.e("GMap", "onMapLoaded " + mapType);
        initMap(mapType);
        if (mapAction != null) {
            mapAction.footAnimEvent(1999);
        }
    }

    /**
     * Initial map set-up is driven by the delayed ansyInitMap posted in init, not by this
     * callback.
     */
    @Override
    public void onMapLoaded() {
    }

    /**
     * Handles a tap on any marker: hides the previous info window, resets the map timer and pans
     * to the marker at the current zoom over one second. The marker is then matched in order: the
     * highlighted marker or its label reports selectMarkerObject's data; a marker whose own object
     * is ITourData reports that; otherwise routeLineMarkerList is searched, where a group reports
     * null and a single point is highlighted with initPointCircle before being reported. Every
     * path returns true, so the SDK's default marker handling does not run.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (lastInfoWindowMarker != null) {
            lastInfoWindowMarker.hideInfoWindow();
        }
        Log.e("GMap", "onMarkerClick ..");
        super.resetMapTimer();
        // A null marker is only logged and the pan is skipped.
        if (marker == null) {
            MyApp.saveLog("onMarkerClick marker == null", "UncaughtExceptionHandler.txt");
        } else {
            CameraPosition nextPosition = new CameraPosition.Builder()
                    .target(marker.getPosition())
                    .zoom(map.getCameraPosition().zoom).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(nextPosition),
                    1000, null);
        }
        // selectMarkerObject is assigned in initSelectMarkerPlay alongside selectMarker, which is
        // why it is read here without a check of its own.
        if (selectMarker != null && (selectMarker.equals(marker)
                || (selectMarkerLabel != null && selectMarkerLabel.equals(marker)))) {//处理点击选中图标
            if (selectMarkerObject.getObject() != null && mapAction != null) {
                mapAction.markerClick(selectMarkerObject.getObject());//显示面板菜单，在主界面中已处理
            }
            return true;
        } else {
            // Marker.getObject returns whatever was attached to that marker with setObject; only
            // ITourData objects are reported from this branch.
            Object object = marker.getObject();// 返回Marker对象中存储的数据
            if (object instanceof ITourData) {
                ITourData td = (ITourData) object;
                if (mapAction != null) {
                    mapAction.markerClick(object);
                }
                return true;
            } else {
                Log.e("GMap", "onMarkerClick markerList \u4e2d\u672a\u627e\u5230...");
                // Route holders are compared against both their icon marker and their label, so a
                // tap on either selects the point.
                int size = routeLineMarkerList.size();
                for (int a = 0; a < size; a++) {
                    GaodeMarkerObject gmo = routeLineMarkerList.valueAt(a);
                    if (gmo != null) {
                        if (marker.equals(gmo.getMarker()) ||
                                (gmo.getMarkerLabel() != null && marker.equals(gmo.getMarkerLabel()))) {
                            if (gmo.getObject() != null) {
                                // A MarkerGroupObject stands for several grouped spots, so it is
                                // reported as null rather than highlighted.
                                if (gmo.getObject() instanceof MarkerGroupObject) {

                                    if (mapAction != null) {
                                        mapAction.markerClick(null);
                                    }
                                } else {
                                    Object obj = gmo.getObject();
                                    initPointCircle(gmo);
                                    if (mapAction != null) {
                                        mapAction.markerClick(obj);
                                    }
                                }
                                return true;
                            }
                        }
                    }
                }
                // Returns true even when no route marker matched, so a tap on an unknown marker is
                // consumed as well.
                return true;
            }
        }
    }

    /**
     * Replaces the normal icon of gmo with the highlighted one. The normal marker and label are
     * hidden, not removed, so clearSelectMarker can show them again for route points. iDirectPlay
     * 0 picks the select icon and any other value the play icon. An existing icon file yields an
     * animated marker built from frame files; otherwise the default marker is used. Tour data also
     * gets the radius circle, and a label file adds a label under the point. selectMarkerObject is
     * set last, even when the coordinate is null and no marker was built.
     */
    private void initSelectMarkerPlay(GaodeMarkerObject gmo, final int iDirectPlay) {
        if (gmo == null) {
            return;
        }
        MyApp.saveLog("initSelectMarkerPlay= " + iDirectPlay, "refreshMarkerIcon.log");
        if (gmo.getMarker() != null) {
            gmo.getMarker().setVisible(false);
        }
        if (gmo.getMarkerLabel() != null) {
            gmo.getMarkerLabel().setVisible(false);
        }
        String markerIcon = gmo.getPlayIconPath();
        MyApp.saveLog("getPlayIconPath= " + markerIcon, "refreshMarkerIcon.log");
        if (iDirectPlay == 0) {
            markerIcon = gmo.getSelectIconPath();
            MyApp.saveLog("getSelectIconPath= " + markerIcon, "refreshMarkerIcon.log");
        }
        if (selectMarker != null) {
            selectMarker.remove();
            selectMarker = null;
        }
        MyApp.saveLog("getSelectIconPath= " + markerIcon, "refreshMarkerIcon.log");
        LatLng latlng = gmo.getLatlng();
        String spotname = gmo.getSpotName();
        if (latlng != null) {
            MyApp.saveLog("latlng != null ", "refreshMarkerIcon.log");
            if (markerIcon != null && new File(markerIcon).exists()) {
                MyApp.saveLog("1 latlng != null ", "refreshMarkerIcon.log");
                // Icons ending in sign_play use the frames sign_play0 to sign_play9 from the
                // shared poi_img folder, gathered only on the first call; later calls reuse
                // markerOptionsForSign_play and only move it to latlng.
                if (markerIcon.toLowerCase().endsWith("sign_play")) {
                    String strTmp = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator +
                            "sign_play";
                    MyApp.saveLog("markerIconTmp= " + strTmp, "refreshMarkerIcon.log");
                    if (markerOptionsForSign_play == null) {
                        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
                        // Frame files that do not exist are skipped, so the icon list holds only
                        // the frames found, in index order.
                        for (int i = 0; i < 10; i++) {
                            String strTmp2 = strTmp + i;
                            if (FileUtil.fileExist(strTmp2)) {
                                Bitmap bitmap = ImageTools.makeScaledBitmap(strTmp2);
                                MyApp.saveLog("===============\u300b strTmp= " + strTmp2, "refreshMarkerIcon.log");
                                MyApp.saveLog("===============\u300b bitmap.getWidth()= " + bitmap.getWidth(), "refreshMarkerIcon.log");
                                giflist.add(BitmapDescriptorFactory.fromBitmap(bitmap));
                            }
                        }
                        markerOptionsForSign_play = new MarkerOptions();
                        // period(10) sets how fast the SDK cycles through the icon list; no anchor
                        // is set here, unlike the other play icon below.
                        markerOptionsForSign_play.position(latlng)
                                .icons(giflist)
                                .period(10)
                                .visible(true);
                    } else {
                        markerOptionsForSign_play.position(latlng);
                    }
                    selectMarker = map.addMarker(markerOptionsForSign_play);
                } else {
                    Bitmap bitmap = ImageTools.makeScaledBitmap(markerIcon);
                    MyApp.saveLog("bitmap.getHeight()= " + bitmap.getHeight(), "refreshMarkerIcon.log");

                    // 逐帧图片：markerIcon_0 .. markerIcon_9
                    ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
                    // Other icons use frames named markerIcon_0 to markerIcon_9; only the frames
                    // that exist end up on the marker.
                    for (int i = 0; i < 10; i++) {
                        String strTmp = markerIcon + "_" + i;
                        MyApp.saveLog("strTmp= " + strTmp, "refreshMarkerIcon.log");
                        if (FileUtil.fileExist(strTmp)) {
                            bitmap = ImageTools.makeScaledBitmap(strTmp);
                            giflist.add(BitmapDescriptorFactory.fromBitmap(bitmap));
                        }
                    }
                    // Anchor (0.5, 0.9) puts the point near the bottom centre of the image, so the
                    // icon stands above the spot like the ordinary markers from
                    // createMarkerObject.
                    MarkerOptions mOption = new MarkerOptions();
                    mOption.position(latlng)
                            .anchor(0.5f, 0.9f)
                            .icons(giflist)
                            .period(10)
                            .visible(true);
                    selectMarker = map.addMarker(mOption);
                }
            } else {
                MyApp.saveLog("2 latlng != null ", "refreshMarkerIcon.log");
                selectMarker = map.addMarker(new MarkerOptions()
                        .position(latlng).anchor(0.5f, 0.9f).visible(true));
            }
            // The old label is removed even when no new label file exists, so no stale label stays
            // beside the new marker.
            if (selectMarkerLabel != null) {
                selectMarkerLabel.remove();
                selectMarkerLabel = null;
            }
            if (gmo.getObject() instanceof ITourData) {
                ITourData td = (ITourData) gmo.getObject();
                // The circle is created once and then reused: later selections move it, resize it
                // to the spot's tour radius and make it visible again after clearSelectMarker hid
                // it.
                if (selectCircle == null) {
                    selectCircle = map.addCircle(new CircleOptions().center(latlng)
                            .radius(td.getTourRadius()).strokeWidth(1)
                            .strokeColor(mStrokeColor)
                            .fillColor(mFillColor));
                } else {
                    selectCircle.setVisible(true);
                    selectCircle.setRadius(td.getTourRadius());
                    selectCircle.setCenter(latlng);
                }
            }
            String markerLabelStr = gmo.getSpotLabelPath();
            if (markerLabelStr != null && new File(markerLabelStr).exists()) {
                // Anchor (0.5, 0.1) puts the point near the top of the label image, so the label
                // hangs just below the spot.
                selectMarkerLabel = map.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 0.1f)
                        .visible(true).icon(BitmapDescriptorFactory
                                .fromBitmap(ImageTools.makeScaledBitmap(markerLabelStr))));
            }
        }
        selectMarkerObject = gmo;
    }


    /**
     * Only GaodeMarkerObject arguments are highlighted; any other object is ignored.
     */
    @Override
    public void refreshSelectmarker(Object gmo) {
        if (gmo instanceof GaodeMarkerObject) {
            GaodeMarkerObject refer = (GaodeMarkerObject) gmo;
            initPointCircle(refer);
        }
    }

    /**
     * Highlights gmo with the select icon (mode 0). For tour data the radius circle is then
     * created or moved to gmo's coordinate with the tour radius; for any other object the
     * highlight just built is undone again through clearSelectMarker. A null gmo is logged and
     * nothing changes.
     */
    public void initPointCircle(GaodeMarkerObject gmo) {
        if (gmo == null) {
            MyApp.saveLog("initPointCircle gmo is null", "refreshMarkerIcon.log");
            return;
        }
        initSelectMarkerPlay(gmo, 0);
        Object object = gmo.getObject();// 返回Marker对象中存储的数据
        if (object instanceof ITourData) {//处理点击非选中图标
            MyApp.saveLog("instanceof ITourData", "refreshMarkerIcon.log");
            ITourData td = (ITourData) object;
            LatLng latLng = gmo.getLatlng();
            if (latLng != null) {
                if (selectCircle == null) {
                    selectCircle = map.addCircle(new CircleOptions().center(latLng)
                            .radius(td.getTourRadius()).strokeWidth(1)
                            .strokeColor(mStrokeColor)
                            .fillColor(mFillColor));
                } else {
                    selectCircle.setVisible(true);
                    selectCircle.setRadius(td.getTourRadius());
                    selectCircle.setCenter(latLng);
                }
            }
        } else {
            clearSelectMarker();
        }
    }

    /**
     * Rebuilds the footprint display from mapAction's trace line, so mapAction must be set. Old
     * footprint markers and lines are cleared, the animation may run again, each source coordinate
     * tagged with a TraceAction gets a marker and every coordinate is fed to the trace line
     * without drawing; allTraceLineDraw then draws everything once instead of once per point.
     */
    public void startTraceLine() {
        clearAllTraceLine();
        mLine = mapAction.getTraceLine();
        if (mLine != null) {
            if (mMapLineAnim != null) {
                mMapLineAnim.setStop(false);
            }
            footCoordList = getFootSource();
            int size = footCoordList.size();
            for (int a = 0; a < size; a++) {
                addTraceMarker(footCoordList.get(a));
                addMapTracePoint(footCoordList.get(a).getTag(), false);
            }
            allTraceLineDraw();
        }
    }

    /**
     * Stops the animation and removes the footprint markers, the trace lines, the stored footprint
     * coordinates and the user-to-trace link line.
     */
    @Override
    public void clearAllTraceLine() {
        if (mMapLineAnim != null) {
            mMapLineAnim.setStop(true);
        }
        int cout = footMarkerList.size();
        for (int a = 0; a < cout; a++) {
            GaodeMarkerObject gmo = footMarkerList.valueAt(a);
            clearMarkerObject(gmo);
        }
        footMarkerList.clear();
        allTraceLineClear();
        footCoordList.clear();
        setMyPolylineToNull();
    }

    /**
     * Set-up order matters: the base init, then the footprint trace, the recommended-route markers
     * and optional route line, the preselected spot, the line animation for map types 3 and 4, the
     * marker-click switch and the timer, and finally ansyInitMap one second later. With a null
     * action only the base init runs.
     */
    public void init(IMapAction action) {
        super.init(action);

        if (action != null) {
            startTraceLine();
            // coordList is loaded only when a route id list exists; drawRouteLine prefers
            // coordList but falls back to the route markers made by initRouteList.
            routeList = action.getCurrentRouteList();
            if (routeList != null) {
                coordList = action.getCurrentRouteListNew();
                initRouteList();//生成 每个poi的对象
                if (action.isDrawTourLine()) {
                    drawRouteLine();//画线
                }
            }
            int selectSpotId = action.getSelectSpotId();
            // -1 means no preselected spot; otherwise a marker holder is created for it and
            // highlighted.
            if (selectSpotId != -1) {
                ITourData std = TourDataTool.getTourDataCacheForId(selectSpotId);
                if (std != null) {
                    selectMarkerObject = createMarkerObject(std.getGeoCoordinate());
                    initPointCircle(selectMarkerObject);
                }
            }
            // Type 3 animates over the footprint source and type 4 over the route source, matching
            // the modes of initMaplineAnim.
            if (defInitMapType == 3 || defInitMapType == 4) {
                initMaplineAnim(defInitMapType);
            }
            // Removing the listener makes taps on markers have no effect on this map.
            if (!action.isMarkerClick()) {//点击主界面 标记点是否有效
                map.setOnMarkerClickListener(null);
            }
            super.startTimer();

            handler.postDelayed(new Runnable() {
                public void run() {
                    ansyInitMap();
                }
            }, 1000);
        }
    }

    /**
     * Stops and dismantles the line animation: the animation loses its circle and marker, the
     * moving, circle and stop overlays are removed, and the marker set is rebuilt for the current
     * view through changeMarkerSatus. mMapLineAnim must exist.
     */
    public void clearMapLineAnim() {
        mMapLineAnim.setStop(true);
        mMapLineAnim.setMarkerCircle(null);
        Marker tmpMarker = (Marker) mMapLineAnim.getMarker();
        if (tmpMarker != null) {
            tmpMarker.remove();
            mMapLineAnim.setMarker(null);
        }
        if (mapLineMarker != null) {
            mapLineMarker.remove();
            mapLineMarker = null;
        }
        if (mapLineCircle != null) {
            mapLineCircle.remove();
            mapLineCircle = null;
        }
        if (mapLineStopMarker != null) {
            mapLineStopMarker.remove();
            mapLineStopMarker = null;
        }
        changeMarkerSatus();
    }

    /**
     * Prepares the line animation over the footprint source (mode 3) or the route source (any
     * other mode); an empty source changes nothing. The moving marker is placed at the first
     * coordinate with the user_normal icon when that file exists, with a radius-1 circle without
     * stroke under it, then createMapLineMarker puts a map_end marker at the last coordinate,
     * replacing mapLineMarker and handing it to mMapLineAnim. Ordinary markers not on the route
     * are hidden at the end.
     */
    public void initMaplineAnim(int mode) {
        Log.e("test", "initMaplineAnim " + mode);
        List<GeoCoordinate> mapLineSource;
        if (mode == 3) {
            mapLineSource = getFootSource();
        } else {
            mapLineSource = getRouteLineSource();
        }
        if (mapLineSource.size() < 1) {
            return;
        }
        mMapLineAnim.init(mapLineSource);
        String tmpIcon = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + "user_normal";
        LatLng startLL = new LatLng(mapLineSource.get(0).getLatitude(),
                mapLineSource.get(0).getLongitude());
        if (mapLineMarker != null) {
            mapLineMarker.remove();
        }
        mapLineMarker = null;
        if (new File(tmpIcon).exists()) {
            mapLineMarker = map.addMarker(new MarkerOptions().position(startLL)
                    .anchor(0.5f, 0.9f).icon(BitmapDescriptorFactory
                            .fromBitmap(ImageTools.makeScaledBitmap(tmpIcon))));
        } else {
            mapLineMarker = map.addMarker(new MarkerOptions().position(startLL));
        }
        if (mapLineCircle != null) {
            mapLineCircle.remove();
            mapLineCircle = null;
        }

        mapLineCircle = map.addCircle(new CircleOptions()
                .center(startLL)
                .radius(1)
                .strokeWidth(0)
                .strokeColor(mStrokeColor)
                .fillColor(mFillColor));
        tmpIcon = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + "map_end";
        LatLng endLL = new LatLng(mapLineSource.get(mapLineSource.size() - 1).getLatitude(),
                mapLineSource.get(mapLineSource.size() - 1).getLongitude());
        createMapLineMarker(tmpIcon, endLL);
        mMapLineAnim.setMarkerCircle(mapLineCircle);
        hideNotRouteLineMarker();
    }

    /**
     * Centres on mapAction's last coordinate at mapAction's zoom; a null coordinate leaves the
     * camera alone.
     */
    public void changeLastCoordCamera() {
        GeoCoordinate coord = mapAction.getLastCoord();//在主文件中拿坐标
        if (coord != null) {
            Log.e("XXBB", "changeLastCoordCamera " + coord.getLatitude() + "  " + coord.getLongitude());
            moveLatLng(new LatLng(coord.getLatitude(), coord.getLongitude()), true);
        }
    }

    /**
     * Writes the current zoom and centre to the amap_ configuration file in the footprint folder,
     * and only in debug status.
     */
    public void saveCfgFile() {
        if (DefinitionAdv.getDebugStatus()) {
            LatLng lng = map.getCameraPosition().target;
            saveCFGFile(DefinitionAdv.getFootfolder() + "amap_" + DefinitionAdv.sCfgFile,
                    map.getCameraPosition().zoom, lng.latitude, lng.longitude);
        }
    }

    /**
     * Centres on the animation's marker when it has one, otherwise on the user's location marker,
     * keeping the current zoom unless a manual location was requested.
     */
    public void changeMyLocationCamera() {
        Marker tmpMarker = (Marker) mMapLineAnim.getMarker();
        if (tmpMarker == null) {
            Log.v("mylocation", "tmpMarker is null");
            tmpMarker = myMarker;
        }
        Log.e("mylocation", "tmpMarker != null called");
        if (tmpMarker != null) {
            float zoom = map.getCameraPosition().zoom;
            Log.e("mylocation", "tmpMarker is not null");
            Log.e("mylocation", "---> in warkmode zoom1= " + zoom);
            // After a manual location request the zoom becomes 16 when the last selected spot has
            // a cached zoom, the current zoom is below that cached zoom plus 2 and walk mode is
            // off: cached 14 with current 15 gives 16, current 17 is kept. The request flag is
            // cleared in both cases.
            if (GuideManager.getInstance().getManualLocation()) {//获得选择景点的Id
                int last_select_spot_id = TourDataTool.getLastSelectedSpotId();
                int spotType = TourDataTool.getLastSelectedSpotType();
                int spotID = TourDataTool.getTourDataId(spotType, last_select_spot_id);
                double dzoom = MapZoomCache.getInstance().getZoom(spotID);
                if (dzoom != -1 && zoom < dzoom + 2 && !GlobalParam.isWalkMode()) {
                    zoom = 16;
                }
                GuideManager.getInstance().setManualLocation(false);
            }
            Log.e("mylocation", "---> in warkmode zoom2= " + zoom);

            CameraUpdate left = CameraUpdateFactory.newLatLngZoom(tmpMarker.getPosition(), zoom);
            Log.e("mylocation", "CameraUpdateFactory.newLatLngZoom called");
            Log.e("mylocation", "tmpMarker.getPosition() = " + tmpMarker.getPosition());
            Log.e("mylocation", "zoom = " + zoom);
            map.animateCamera(left, 1000, null);
        } else {
            // With no marker to centre on: if location info exists and either its last timer or
            // the global last timer is non-zero, bSkip is set silently; otherwise a
            // no_location_info toast is shown. Once bSkip is set, later calls return here.
            if (bSkip) {
                return;
            }
            AmapWifiInfo aInfo = GlobalParam.getInstance().getAmapWifiInfo("changeMyLocationCamera");
            if (aInfo != null && (aInfo == null || (aInfo.getLastTimer() != 0 || GlobalParam.getInstance().getLastTimer() != 0))) {
                bSkip = true;
            } else {
                String tipStr = OtherAppUtil.getLangStr("no_location_info");
                Toast.makeText(MyApp.getInstance().getApplicationContext(), tipStr, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Pans to the spot the TTS service is narrating, at the current zoom over 500 ms; nothing
     * happens when it has no tour data.
     */
    public void changeAutoPlayTypeCamera() {
        TtsService tts = MyApp.getInstance().getTtsService();
        ITourData td = tts.getTourData();
        if (td != null) {
            GeoCoordinate mc = td.getGeoCoordinate();
            float zoom = map.getCameraPosition().zoom;
            CameraUpdate left = CameraUpdateFactory.newLatLngZoom(new LatLng(mc.getLatitude(), mc.getLongitude()), zoom);
            map.animateCamera(left, 500, null);
        }
    }

    /**
     * Delegates to the no-argument changeAllSpotCamera, and does nothing when mapAction is null.
     */
    public void changeCustomSpotTypeCamera() {
        if (mapAction == null) {
            return;
        }
        changeAllSpotCamera();
    }

    /**
     * isInitZoom true takes the zoom from mapAction, false keeps the current zoom. latlng must not
     * be null here, since it is logged before the overload below checks it.
     */
    private void moveLatLng(LatLng latlng, boolean isInitZoom) {
        float zoom = map.getCameraPosition().zoom;
        MyApp.saveLog("moveLatLng called latlng.latitude=" + latlng.latitude, "refreshMarkerIcon.log");
        if (isInitZoom) {
            zoom = mapAction.getMapZoom();
        }
        moveLatLng(latlng, zoom);
    }

    /**
     * Pans to the highlighted marker at the current zoom; without one nothing happens.
     */
    public void moveSelectMarker() {
        if (selectMarker == null) {
            return;
        }
        float zoom = map.getCameraPosition().zoom;
        moveLatLng(selectMarker.getPosition(), zoom);
    }

    /**
     * Builds a camera position and animates through changeCamera, which uses the SDK's default
     * duration.
     */
    private void moveLatLng(LatLng latlng, float zoom) {
        if (latlng == null) {
            return;
        }
        MyApp.saveLog("moveLatLng 1  called latlng.latitude=" + latlng.latitude + " zoom=" + zoom, "refreshMarkerIcon.log");
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latlng).zoom(zoom).build();
        changeCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), null);
    }


    /**
     * Removes the recommended route line, shows every ordinary marker again and drops the
     * highlight.
     */
    public void clearRouteLine() {
        Log.e("test", "clearRouteLine");
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
        resetMarkerList();
        clearSelectMarker();
    }

    /**
     * Draws the recommended route as a textured 8 dp line. When coordList has no points the line
     * follows routeList ids through routeLineMarkerList, so initRouteList must have run, and ids
     * without a holder or coordinate are skipped. Any previous routeLine is replaced. With both
     * lists null nothing is drawn.
     */
    public void drawRouteLine() {
        if (coordList == null && routeList == null) {
            return;
        }
        PolylineOptions polylineOptions = new PolylineOptions().width(ImageTools.dp2Px(8)).color(Color.BLUE);
        // The arrow texture from the assets is applied only when it loaded; otherwise the plain
        // blue colour remains.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromAsset("img/Icon_road_blue_arrow");
        if (bitmap != null) {
            polylineOptions.setCustomTexture(bitmap);
        }
        if (coordList != null && coordList.size() > 0) {// 优先用coordList显示路线
            int size = coordList.size();
            for (int a = 0; a < size; a++) {
                GeoCoordinate mc = coordList.get(a);
                polylineOptions.add(new LatLng(mc.getLatitude(), mc.getLongitude()));
            }
        } else {
            if (routeList != null) {
                int size = routeList.size();
                for (int a = 0; a < size; a++) {
                    GaodeMarkerObject gmo = routeLineMarkerList.get(routeList.get(a));
                    if (gmo != null) {
                        LatLng latlng = gmo.getLatlng();//通过id 得到 gmo，从而得到LatLng
                        if (latlng != null) {
                            polylineOptions.add(latlng);//将坐标点加入到polylineOptions中
                        }
                    }
                }
            }
        }
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
        routeLine = map.addPolyline(polylineOptions);//画线
    }

    /**
     * Builds gmo's label from its label file at the marker's position, created hidden so callers
     * decide when to show it. gmo must already have a marker, since its position is read. The new
     * label is made before the old one is removed and replaced.
     */
    private void createMarkerLabel(GaodeMarkerObject gmo) {
        if (gmo == null) {
            return;
        }
        String markerLabelStr = gmo.getSpotLabelPath();
        if (markerLabelStr == null || !new File(markerLabelStr).exists()) {
            return;
        }
        Marker tmpMarker = null;
        tmpMarker = map.addMarker(new MarkerOptions()
                .position(gmo.getMarker().getPosition())
                .anchor(0.5f, gmo.getMarkerLableAnchor()).visible(false)
                .icon(BitmapDescriptorFactory
                        .fromBitmap(ImageTools
                                .makeScaledBitmap(markerLabelStr))));
        if (gmo.getMarkerLabel() != null) {
            gmo.getMarkerLabel().remove();
            gmo.setMarkerLabel(null);
        }
        gmo.setMarkerLabel(tmpMarker);
    }

    /**
     * Shorthand with route number 0, which hideNotRouteLineMarker treats as not on the route.
     */
    private GaodeMarkerObject createMarkerObject(GeoCoordinate coord) {
        return createMarkerObject(coord, 0);
    }

    /**
     * Creates a marker holder for coord: the coordinate's tag becomes the holder's object, which
     * in turn gives the icon path. An existing icon file is scaled and anchored so it stands on
     * the point; otherwise the SDK's default marker is used. Returns null only for a null coord.
     * The marker is already on the map, so the caller must store the holder in a pool or clear it.
     */
    private GaodeMarkerObject createMarkerObject(GeoCoordinate coord, int order) {
        if (coord == null) {
            return null;
        }
        GaodeMarkerObject gmo = null;
        LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
        gmo = new GaodeMarkerObject();
        Object obj = coord.getTag();
        gmo.setObject(obj);
        gmo.setRouteNum(order);
        Marker tmpMarker = null;
        String markerIcon = gmo.getIconPath();
        MyApp.saveLog("  dev***createMarkerObject markerIcon=" + markerIcon, "clearSelectMarker.txt");
        if (markerIcon != null && new File(markerIcon).exists()) {
            tmpMarker = map.addMarker(new MarkerOptions()
                    .position(latlng).anchor(0.5f, 0.9f)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(ImageTools.makeScaledBitmap(markerIcon))));
        } else {
            tmpMarker = map.addMarker(new MarkerOptions().position(latlng));
        }
        if (gmo.getMarker() != null) {
            gmo.getMarker().remove();
            gmo.setMarker(null);
        }
        gmo.setMarker(tmpMarker);
        return gmo;

    }

    /**
     * Creates a labelled marker for each id in routeList that has cached tour data, numbering the
     * found points from 1 and storing them in routeLineMarkerList. Ids without data are logged and
     * skipped without using a number: for ids 7, 9 and 12 where 9 has no data, 7 gets 1 and 12
     * gets 2.
     */
    private void initRouteList() {
        if (routeList == null) {
            return;
        }
        int routeListcout = routeList.size();
        int routeListNum = 1;
        for (int a = 0; a < routeListcout; a++)//遍历推荐poi
        {
            ITourData std = TourDataTool.getTourDataCacheForId(routeList.get(a));
            if (std != null) {
                GaodeMarkerObject gmo = createMarkerObject(std.getGeoCoordinate(), routeListNum);
                createMarkerLabel(gmo);
                if (gmo.getMarkerLabel() != null) {
                    Log.e("test", "显示推荐路线标签" + String.valueOf(routeList.get(a)));
                    gmo.getMarkerLabel().setVisible(true);
                }
                routeLineMarkerList.put(routeList.get(a), gmo);//将其在routeLineMarkerList中记录。
                routeListNum++;
            } else {
                Log.e("test", "推荐路线标注******： " + String.valueOf(routeList.get(a)));
            }
        }
    }

    /**
     * Only coordinates tagged with a TraceAction get a footprint marker; it is keyed by the
     * action's timestamp, so a later action with the same timestamp takes over that map entry.
     */
    private void addTraceMarker(GeoCoordinate coord) {
        if (coord == null || coord.getTag() == null || !(coord.getTag() instanceof TraceAction)) {
            return;
        }

        GaodeMarkerObject gmo = createMarkerObject(coord);//得到路线点的信息
        if (gmo != null) {
            TraceAction action = (TraceAction) coord.getTag();
            if (action != null) {
                footMarkerList.put(action.getTimeStamp(), gmo);//将其记录在footMarkerList中
            }
        }
    }


    /**
     * Rotates the user marker to the heading relative to the map: the heading is negated and the
     * camera bearing added, and values above 360 lose 360. Heading 30 with bearing 350 gives 320;
     * heading 0 with bearing 10 gives 10; heading 90 with bearing 10 gives -80, which stays
     * negative.
     */
    public void setMyAngle(float bearing) {
        float result = -bearing;
        if (myMarker != null) {
            float f = result + map.getCameraPosition().bearing;
            if (f > 360) {
                f = f - 360;
            }
            myMarker.setRotateAngle(f);
        }
    }

    /**
     * Places the user's marker for a new real location and decides which dashed line to draw. In
     * simulator mode the trace is dropped and initLatlng_simulator takes over. Otherwise the
     * coordinate is converted, the marker created or moved and raised, both dashed lines removed,
     * and a link from the newest trace point drawn only when a trace line exists, foot lines are
     * enabled in both settings, the line has points and the user is within 300 of its last point;
     * every other case draws the tail line.
     */
    public void initLatlng(double lastLat, double lastLng, int accuracy) {
        MyApp.saveLog("--------------initLatlng called  ", "GenLocationSimulatordev.log");
        MyApp.saveLog(" initLatlng  called  lastLat=" + lastLat + "  lastLng " + lastLng, "GenLocationSimulatordev.log");
        if (GuideManager.getInstance().getIsSimulator()) {
            setMyPolylineToNull();
            allTraceLineClear();
            mLine = null;
            initLatlng_simulator(lastLat, lastLng, accuracy);
            return;
        }
        GeoCoordinate sc = GeoCoordinate.autoConvertCoord(lastLat, lastLng);
        LatLng mLatlng = new LatLng(sc.getLatitude(), sc.getLongitude());

        if (myMarker == null) {
            String tmpPath = DefinitionAdv.getMainResourcefolder() + File.separator;
            String markerIcon = tmpPath + "location";
            if (new File(markerIcon).exists()) {
                myMarker = map.addMarker(new MarkerOptions().position(mLatlng)
                        .anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory
                                .fromBitmap(ImageTools.makeScaledBitmap(markerIcon))));
            } else {
                Log.v("mylocationdev", "File(markerIcon) not exist");
                myMarker = map.addMarker(new MarkerOptions().position(mLatlng));
            }
        } else {
            myMarker.setPosition(mLatlng);
        }
        if (myCircle != null) {
            myCircle.remove();
            myCircle = null;
        }
        myMarker.setToTop();
        setMyPolylineToNull();
        setMyTestPolylineToNull();
        // mapAction supplies the trace line when none is held yet, so mapAction must be set at
        // this point.
        if (mLine == null) {
            mLine = mapAction.getTraceLine();
        }
        if (mLine == null) {
            drawMyTestPolyline();
            return;
        }
        // Turning foot lines off also removes the drawn trace and forgets mLine, so the next call
        // asks mapAction again.
        if (!DefinitionAdv.isDrawFootLine()) {
            allTraceLineClear();
            mLine = null;
            drawMyTestPolyline();
            return;
        }
        if (!GuideManager.getInstance().getShowFootLine()) {
            drawMyTestPolyline();
            return;
        }
        if (mLine.pointList.size() < 1) {
            drawMyTestPolyline();
            return;
        }
        MyApp.saveLog(" initLatlng ..  title=" + mLine.getLineTitle() + "  size " + mLine.pointList.size(), "atrace.log");
        TracePoint tpoint = mLine.pointList.get(mLine.pointList.size() - 1);//得到最新一个路线点
        GeoCoordinate mc = GeoCoordinate.autoConvertCoord(tpoint.getLatitude(), tpoint.getLongitude());
        double mdist = LocalLocationService.compDist(mc.getLatitude(), mc.getLongitude(), sc.getLatitude(), sc.getLongitude());
        // The compDist result is truncated to int before the check: 299.8 becomes 299 and the link
        // is drawn, 300.2 becomes 300 and the tail line is drawn instead.
        int iMytemp = (int) mdist;
        if (iMytemp >= 300) {
            drawMyTestPolyline();
            return;
        }
        PolylineOptions polylineOptions = new PolylineOptions().
                width(10).
                color(Color.RED).
                setDottedLine(true);
        polylineOptions.add(new LatLng(mc.getLatitude(), mc.getLongitude()));//添加路线点
        polylineOptions.add(myMarker.getPosition());//添加用户位置
        myPolyline = map.addPolyline(polylineOptions);
    }

    /**
     * Draws the recent tail points from TracePointFilter as a dashed red line, replacing the
     * previous one; fewer than two points draw nothing. Each point is converted with
     * autoConvertCoord first.
     */
    public void drawMyTestPolyline() {
        setMyTestPolylineToNull();
        ArrayList<GeoCoordinate> pointList = TracePointFilter.getTailArray(map, 3);
        if (pointList.size() < 2) {
            return;
        }
        PolylineOptions polylineOptions = new PolylineOptions().
                width(10).
                color(Color.RED).
                setDottedLine(true);
        for (int i = 0; i < pointList.size(); i++) {
            GeoCoordinate mc = GeoCoordinate.autoConvertCoord(pointList.get(i).getLatitude(), pointList.get(i).getLongitude());
            polylineOptions.add(new LatLng(mc.getLatitude(), mc.getLongitude()));
        }
        myTestPolyline = map.addPolyline(polylineOptions);
    }

    /**
     * Shows the simulated position. The marker is rebuilt when there is none, when the travel mode
     * no longer matches the last icon, or before the first timed update (lastTimer below 0);
     * otherwise the new position only starts a smooth move carried out by moveSimulator. Nothing
     * happens while the simulator service has not started.
     */
    public void initLatlng_simulator(double lastLat, double lastLng, int accuracy) {
        if (!FloatWindowService.bSimulatorStarted) {
            return;
        }
        String strIcon = "";
        boolean bSwitch = false;
        // bSwitch is true when the mode and the last icon disagree or no icon has been used yet:
        // walk mode after a car icon, or car mode after a guider icon.
        if (GlobalParam.isWalkMode() && (strLastIcon.equals(strCar) || strLastIcon.equals(""))) {
            bSwitch = true;
        } else if (!GlobalParam.isWalkMode() && (strLastIcon.equals(strGuider) || strLastIcon.equals(""))) {
            bSwitch = true;
        }
        MyApp.saveLog("1 initLatlng_simulator GlobalParam.isWalkMode()= " + GlobalParam.isWalkMode(), "GenLocationSimulatordev.log");
        MyApp.saveLog("2 initLatlng_simulator strLastIcon= " + strLastIcon, "GenLocationSimulatordev.log");
        MyApp.saveLog("3 initLatlng_simulator bSwitch= " + bSwitch, "GenLocationSimulatordev.log");
        MyApp.saveLog("4 initLatlng_simulator lastTimer= " + lastTimer, "GenLocationSimulatordev.log");
        GeoCoordinate sc = GeoCoordinate.autoConvertCoord(lastLat, lastLng);
        LatLng mLatlng = new LatLng(sc.getLatitude(), sc.getLongitude());

        if (myMarker == null || bSwitch || lastTimer < 0) {
            strIcon = DefinitionAdv.getMainResourcefolder() + File.separator + strCar;
            if (GlobalParam.isWalkMode()) {
                strIcon = DefinitionAdv.getMainResourcefolder() + File.separator + strGuider + "0";
            }
            // The walk-mode check is made on frame guider0; if the checked file does not exist a
            // default marker is added and strLastIcon keeps its value.
            if (new File(strIcon).exists()) {
                MyApp.saveLog(" initLatlng_simulator new initLatlng  called markerIcon= " + strIcon, "initLatlng_simulator.log");
                MyApp.saveLog(" initLatlng_simulator new initLatlng  called markerIcon= " + strIcon, "GenLocationSimulatordev.log");
                setMyMarkerToNull("initLatlng_simulator");
                if (GlobalParam.isWalkMode()) {
                    strIcon = DefinitionAdv.getMainResourcefolder() + File.separator + strGuider;
                    ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
                    // Walk mode uses the two frames guider0 and guider1 as an animated icon; car
                    // mode uses a still car icon rotated to the negated walking direction.
                    for (int i = 0; i < 2; i++) {
                        String strTmp2 = strIcon + i;
                        MyApp.saveLog("strTmp= " + strTmp2, "refreshMarkerIcon.log");
                        if (FileUtil.fileExist(strTmp2)) {
                            Bitmap bitmap = ImageTools.makeScaledBitmap(strTmp2);
                            giflist.add(BitmapDescriptorFactory.fromBitmap(bitmap));
                        }
                    }
                    MarkerOptions mOption = new MarkerOptions();
                    mOption.position(mLatlng)
                            .anchor(0.5f, 0.9f)
                            .icons(giflist)
                            .period(10)
                            .visible(true);
                    myMarker = map.addMarker(mOption);
                    strLastIcon = strGuider;
                } else {
                    strIcon = DefinitionAdv.getMainResourcefolder() + File.separator + strCar;
                    if (FileUtil.fileExist(strIcon)) {
                        myMarker = map.addMarker(new MarkerOptions().position(mLatlng)
                                .anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory
                                        .fromBitmap(ImageTools.makeScaledBitmap(strIcon))));
                        int iTrack = TracePointFilter.getWalkingDirection();
                        myMarker.setRotateAngle(-iTrack);
                        strLastIcon = strCar;
                    }

                }
            } else {
                Log.v("mylocationdev", "File(markerIcon) not exist");
                myMarker = map.addMarker(new MarkerOptions().position(mLatlng));
            }
            // lastTimer and thisLatlng restart the timing from this position, so the next update
            // interpolates from here.
            lastTimer = System.currentTimeMillis();
            thisLatlng = mLatlng;
        } else {
            // The previous position becomes the start of the move and the new one its end.
            lastLatlng = thisLatlng;
            thisLatlng = mLatlng;
            if (lastLatlng == null) {
                lastTimer = System.currentTimeMillis();
                lastLatlng = mLatlng;
                return;
            }
            long nowTimer = System.currentTimeMillis();
            diffTimer = nowTimer - lastTimer;
            // Two updates in the same millisecond give no time to spread the move over, so the
            // update is dropped after the positions have been shifted.
            if (diffTimer == 0) {
                return;
            }
            bNewTask = true;

            lastTimer = nowTimer;
            // moveSimulator is posted only once; afterwards it re-posts itself, and bNewTask tells
            // it to take up the new segment.
            if (!bTaskStarted) {
                handler.postDelayed(moveSimulator, iSimulatorInterval);
                bTaskStarted = true;
            }
            MyApp.saveLog(" new initLatlng  called  diff time=" + diffTimer, "initLatlng_simulator.log");
            MyApp.saveLog(" initLatlng  called  mLatlng.latitude=" + mLatlng.latitude, "initLatlng_simulator.log");
            MyApp.saveLog(" initLatlng  called  mLatlng.longitude=" + mLatlng.longitude, "initLatlng_simulator.log");
            MyApp.saveLog(" initLatlng  called  lastLatlng.latitude=" + lastLatlng.latitude, "initLatlng_simulator.log");
            MyApp.saveLog(" initLatlng  called  lastLatlng.longitude=" + lastLatlng.longitude, "initLatlng_simulator.log");
        }
        myMarker.setToTop();
    }

    /**
     * Simulator state shared by initLatlng_simulator and moveSimulator: the last icon name, the
     * time of and between updates, the start and end of the current segment, the per-step offsets
     * and the step counters.
     */
    String strLastIcon = "";
    String strGuider = "guider";
    String strCar = "car";
    long lastTimer = -1;
    long diffTimer = -1;
    /**
     * Step length in milliseconds for the smooth move, and also the delay between moveSimulator
     * runs.
     */
    int iSimulatorInterval = 200;
    LatLng lastLatlng = null;
    LatLng thisLatlng = null;
    double diffLat = 0;
    double diffLng = 0;
    int nTimes = 0;
    int nTimesCounter = 0;
    boolean bNewTask = false;
    boolean bTaskStarted = false;

    // 模拟定位时，在两次定位之间按固定间隔平滑移动标记
    protected final Runnable moveSimulator = new Runnable() {
        @Override
        public void run() {
            // On a new segment its duration is cut into nTimes steps of iSimulatorInterval: 1000
            // ms at 200 ms gives 5 steps, each a fifth of the latitude and longitude change. Car
            // mode turns the marker once per segment. A segment shorter than one step (150 ms
            // gives 0) keeps the old offsets and counter, so the marker stays where it is.
            if (bNewTask) {
                nTimes = (int) (diffTimer / iSimulatorInterval);
                if (nTimes > 0) {
                    diffLat = (thisLatlng.latitude - lastLatlng.latitude) / (double) nTimes;
                    diffLng = (thisLatlng.longitude - lastLatlng.longitude) / (double) nTimes;
                    nTimesCounter = 0;
                    if (!GlobalParam.isWalkMode()) {
                        int iTrack = TracePointFilter.getWalkingDirection();
                        myMarker.setRotateAngle(-iTrack);
                    }
                    MyApp.saveLog(" new initLatlng  called nTimes=" + nTimes, "initLatlng_simulator.log");
                    MyApp.saveLog(" new initLatlng  called nTimesCounter=" + nTimesCounter, "initLatlng_simulator.log");
                    MyApp.saveLog(" new initLatlng  called diffLat=" + diffLat + " diffLng=" + diffLng, "initLatlng_simulator.log");
                }
                bNewTask = false;
            }
            moveSimulatorMarker();
        }
    };

    /**
     * Places the marker at lastLatlng plus nTimesCounter steps while the counter is below nTimes -
     * 1: with 5 steps the marker visits 0, 1/5, 2/5 and 3/5 of the segment and then waits for the
     * next update, whose segment starts at this one's end. The runnable is posted again in every
     * case, so the loop keeps running at iSimulatorInterval.
     */
    private void moveSimulatorMarker() {
        if (nTimesCounter < nTimes - 1) {
            double newLatlng_lat = lastLatlng.latitude + nTimesCounter * diffLat;
            double newLatlng_lng = lastLatlng.longitude + nTimesCounter * diffLng;
            if (myMarker != null) {
                myMarker.setPosition(new LatLng(newLatlng_lat, newLatlng_lng));
            }
            nTimesCounter++;
        }
        handler.postDelayed(moveSimulator, iSimulatorInterval);
    }

    /**
     * Zooms in by two levels around the current centre.
     */
    public void mapFixedZoom() {
        CameraPosition cp = map.getCameraPosition();
        LatLng latLng = cp.target;
        mapFixedZoom(latLng);
    }

    public void mapFixedZoom(double lat, double lng) {
        LatLng latlong = new LatLng(lat, lng);
        mapFixedZoom(latlong);
    }

    /**
     * The zoom is raised by exactly 2 over one second: 14 becomes 16.
     */
    public void mapFixedZoom(LatLng latLng) {
        float zoom = map.getCameraPosition().zoom;
        zoom = zoom + 2;
        CameraUpdate left = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
        map.animateCamera(left, 1000, null);
    }

    private void fullMapAnim(List<LatLng> latlngList) {
        fullMapAnim(latlngList, false);
    }

    /**
     * Fits the camera to a list of points. A null or empty list does nothing and a single point is
     * centred at mapAction's zoom. Otherwise the bounding box skips coordinates equal to 999, the
     * caller's list is emptied, and the zoom comes from MapUtil.getNewCompMapZoom, or from the box
     * width when that returns -1. The camera then goes to the centre of the box.
     */
    private void fullMapAnim(List<LatLng> latlngList, boolean continent) {
        if (latlngList == null) {
            return;
        }
        int size = latlngList.size();
        if (size < 1) {
            return;
        } else if (size == 1) {
            moveLatLng(latlngList.get(0), true);
            return;
        }
        double minLat = 9999;
        double maxLat = -9999;
        double minLng = 9999;
        double maxLng = -9999;
        for (int a = 0; a < size; a++) {
            double lat = latlngList.get(a).latitude;
            double lng = latlngList.get(a).longitude;
            if (lat == 999 || lng == 999) {
                continue;
            }
            if (lat < minLat) {
                minLat = lat;
            }
            if (lat > maxLat) {
                maxLat = lat;
            }
            if (lng < minLng) {
                minLng = lng;
            }
            if (lng > maxLng) {
                maxLng = lng;
            }
        }
        latlngList.clear();
        float zoom = (float) MapUtil.getNewCompMapZoom(map, map.getCameraPosition().zoom,
                minLat, maxLat, minLng, maxLng);
        Log.e("fullMapAnim", "getNewCompMapZoom zoom=" + zoom);
        if (zoom == -1) {
            double dist = (double) TourDataTool.getObjectarea(minLat, maxLat, minLng, maxLng).width() / 1000;
            zoom = TourDataTool.compMinZoomByWidth(minLat, dist);
        }
        // The zoom is kept just above the last selected spot's max zoom: with max zoom 12 a
        // computed 11 becomes 12.1 and 13 stays 13, so the camera does not end at or below that
        // level.
        ITourData td = MyApp.getLastSelectTourData();
        if (td != null) {
            Log.e("RouteLine", td.getTourName() + " \t\tzoom " + zoom + "  td.getMaxZoom()  " + td.getMaxZoom());
            if (zoom <= td.getMaxZoom()) {
                zoom = td.getMaxZoom() + 0.1f;
            }
        }
        CameraUpdate left = CameraUpdateFactory.newLatLngZoom(new LatLng(minLat + (maxLat - minLat) / 2, minLng
                + (maxLng - minLng) / 2), zoom);
        map.animateCamera(left, 1000, null);
    }

    /**
     * Fits the camera to the visible footprint markers; each footprint holder is expected to have
     * a marker.
     */
    public void changeAllFootCamera() {
        List<LatLng> locLL = new ArrayList<>();
        int cout = footMarkerList.size();
        for (int a = 0; a < cout; a++) {
            GaodeMarkerObject gmo = footMarkerList.valueAt(a);
            if (gmo != null && gmo.getObject() instanceof TraceAction) {
                if (gmo.getMarker().isVisible()) {
                    LatLng latlng = gmo.getLatlng();
                    if (latlng != null) {
                        locLL.add(latlng);
                    }
                }
            }
        }
        fullMapAnim(locLL);
    }

    //for RouteApp 相机定位
    public void changeAllSpotCamera_RouteApp() {
        // zoomSingle below 0 means no route-app zoom is known yet, so RouteApp_initZoom runs
        // first; the camera then goes to the main tour's coordinate at zoomSingle.
        if (zoomSingle < 0) {
            RouteApp_initZoom();
        }

        Log.e("getInitMapType", "RouteApp_changeAllSpotCamera called inside zoomSingle=" + zoomSingle);

        ITourData mainTour = MyApp.getInstance().getMainTourData("RouteApp_changeAllSpotCamera");
        if (mainTour != null) {
            CameraUpdate left = CameraUpdateFactory.newLatLngZoom(new LatLng(mainTour.getTourLat(), mainTour.getTourLng()), zoomSingle);
            map.animateCamera(left, 1000, null);
        } else {
            MyApp.saveLogAbsolute("changeAllSpotCamera_RouteApp main null", "UncaughtExceptionHandler.txt");
        }
    }

    /**
     * Loads the main route's line and area once, while the route coordinate list is empty, then
     * measures the visible area. The measured rectangle is twice the projected camera centre but
     * at least the screen: a centre at (540, 960) on a 1080 x 1920 screen gives 1080 x 1920, one
     * at (700, 900) gives 1400 x 1920. Its corners become the min and max passed to
     * setRouteAppParam, only for app type 1 with main scene type 13.
     */
    public void RouteApp_initZoom() {
        ITourData td = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
        if (td != null && getRouteCoordList().size() == 0) {
            // The main tour data must be a RouteDataObject here, as the cast requires.
            RouteDataObject rdo = (RouteDataObject) td;
            setRouteCoordList(rdo.getRouteLine());//得到路线
            setRoutArea(rdo.getRouteArea());//得到区域
        }
        Point ppt = map.getProjection().toScreenLocation(map.getCameraPosition().target);
        int x = Math.max(ppt.x * 2, DefinitionAdv.getScreenWidth());
        int y = Math.max(ppt.y * 2, DefinitionAdv.getScreenHeigth());

        RectF scRect = new RectF(0, 0, x, y);
        LatLng ll0 = map.getProjection().fromScreenLocation(new Point((int) scRect.left, (int) scRect.top));
        LatLng ll1 = map.getProjection().fromScreenLocation(
                new Point((int) scRect.right, (int) scRect.bottom));
        GeoCoordinate min = new GeoCoordinate(Math.min(ll0.latitude, ll1.latitude), Math.min(
                ll0.longitude, ll1.longitude));
        GeoCoordinate max = new GeoCoordinate(Math.max(ll0.latitude, ll1.latitude), Math.max(
                ll0.longitude, ll1.longitude));
        float zoom = map.getCameraPosition().zoom;
        if (GlobalParam.getCurrentAppType() == 1 &&
                GlobalParam.getInstance().getAppMainSceneType() == 13) {
            setRouteAppParam(min, max, zoom);
        }

    }

    // 模拟路线的相机定位
    public void changeAllSpotCamera_simulator() {
        // Fits the camera to the simulator's route file: the first point seeds the bounding box,
        // getFullZoom fits it with factor 0.7, and when isChina reports true the centre is
        // converted with autoConvertCoord before use.
        ScreenInfo info = MapUtil.getScreenInfo(map);
        List<GeoCoordinate> pointList = TourDataTool.getRouteLine(DefinitionAdv.getRouteLocationSimulatorPath());
        double minLat = 0, maxLat = 0, minLng = 0, maxLng = 0;
        for (int a = 0; a < pointList.size(); a++) {
            GeoCoordinate mc = pointList.get(a);
            double lat = mc.getLatitude();
            double lng = mc.getLongitude();
            if (a == 0) {
                minLat = lat;
                maxLat = lat;
                minLng = lng;
                maxLng = lng;
                continue;
            }
            if (lat < minLat) {
                minLat = lat;
            }
            if (lat > maxLat) {
                maxLat = lat;
            }
            if (lng < minLng) {
                minLng = lng;
            }
            if (lng > maxLng) {
                maxLng = lng;
            }
        }
        float zoom = MapUtil.getFullZoom(info, minLat, maxLat, minLng, maxLng, 0.7);
        double centerLat = (minLat + maxLat) / 2;
        double centerLng = (minLng + maxLng) / 2;
        if (GlobalParam.getInstance().isChina()) {
            GeoCoordinate sc = GeoCoordinate.autoConvertCoord(centerLat, centerLng);
            centerLat = sc.getLatitude();
            centerLng = sc.getLongitude();
        }
        CameraUpdate left = CameraUpdateFactory.newLatLngZoom(new LatLng(centerLat, centerLng), zoom);
        map.animateCamera(left, 1000, null);
    }

    /**
     * Moves the camera to show the tour object taskId. Scene type 13 and simulator mode use their
     * own methods. Cities, countries and scenes (types 0 to 2) with no cached zoom first go to the
     * object just under its max zoom, and compTourDataZoom runs when that move finishes. Otherwise
     * the target is the stored main-scene view or the object's coordinate, adjusted for type 3 and
     * single-spot objects, and checkParentDataZoom runs for the last selected spot after the move.
     */
    public void changeAllSpotCamera(int taskId) {
        if (GlobalParam.getInstance().getAppMainSceneType() == 13) {
            changeAllSpotCamera_RouteApp();
            return;
        }
        if (GuideManager.getInstance().getIsSimulator()) {
            changeAllSpotCamera_simulator();
            return;
        }
        Log.e("XXBB", "changeAllSpotCamera " + taskId);
        final ITourData td = TourDataTool.getTourDataCacheForId(taskId);
        if (td != null) {
            // The switch has no break, so types 0, 1 and 2 share the check and every other type
            // goes straight on.
            switch (td.getTourType()) {
                case 0:
                case 1:
                case 2:
                    if (MapZoomCache.getInstance().getZoom(taskId) == -1) {//没有记录的等级时先居中再计算
                        GeoCoordinate coord = td.getGeoCoordinate();
                        CameraUpdate left = CameraUpdateFactory.newLatLngZoom(
                                new LatLng(coord.getLatitude(), coord.getLongitude()),
                                td.getMaxZoom() - 0.01f);
                        map.animateCamera(left, 500, new AMap.CancelableCallback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onFinish() {
                                compTourDataZoom(td);
                            }
                        });
                        MyApp.saveLog("先进行居中，再调用计算.. " + td.getTourName(), "amap.log");
                        return;
                    }
            }
            GeoCoordinate coord = td.getGeoCoordinate();
            float zoom;
            // The stored main-scene centre and zoom apply only to the main scene itself, when the
            // stored zoom is not -1, neither stored coordinate is 999 and full-map mode is off; a
            // stored zoom that differs from the object's max zoom also resets the max zoom.
            if (td.getId() == GlobalParam.getInstance().getAppMainSceneId() &&
                    td.getTourType() == GlobalParam.getInstance().getAppMainSceneType() &&
                    GlobalParam.AppMainMapZoom != -1 && GlobalParam.AppMainCenterLat != 999
                    && GlobalParam.AppMainCenterLng != 999 && !MyApp.getFullMap()) {
                coord = GeoCoordinate.autoConvertCoord(GlobalParam.AppMainCenterLat, GlobalParam.AppMainCenterLng);
                zoom = GlobalParam.AppMainMapZoom + 0.1f;
                if (GlobalParam.AppMainMapZoom != td.getMaxZoom()) {
                    GlobalParam.resetTourDataMaxZoom(GlobalParam.AppMainMapZoom, td.getTourId());
                }
            } else {
                coord = td.getGeoCoordinate();
                // The extra 0.1 keeps the zoom just above max zoom, since
                // getSpotListForCoordinate2 treats a zoom below the selection's max zoom as
                // leaving it for its parent. Type 3 objects go to zoom 20.
                zoom = td.getMaxZoom() + 0.1f;
                MyApp.saveLog("changeAllSpotCamera td.getMaxZoom()=" + td.getMaxZoom(), "zoom.txt");
                if (td.getTourType() == 3) {
                    zoom = 20f;
                }
            }
            LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
            // A type 3 object is first recorded as selected and then replaced by its parent, so
            // the parent is what the camera callback checks.
            TourDataTool.setLast_select_spot(td.getId(), td.getTourType(), "gaode changeAllSpotCamera");
            if (td.getTourType() == 3) {
                TourDataTool.setLast_select_spot(td.getParentId(), td.getParentType(), "gaode changeAllSpotCamera");
                // 本级无坐标时使用父级区域的中心点
                ITourData parentTd = TourDataTool.getCompleteTourDataForId(td.getParentId(), td.getParentType());
                // A latitude or longitude equal to 999 makes the camera use the centre of the
                // parent's bounding box instead.
                if ((td.getTourLat() == 999 || td.getTourLng() == 999) && parentTd != null) {
                    GeoCoordinate parentCoord = GeoCoordinate.autoConvertCoord((parentTd.getMaxLat() + parentTd.getMinLat()) / 2,
                            (parentTd.getMaxLng() + parentTd.getMinLng()) / 2);
                    latlng = new LatLng(parentCoord.getLatitude(), parentCoord.getLongitude());
                }


            } else {
                // An object with exactly one spot is centred on that hot spot rather than its own
                // coordinate, reading the hot spot list of the matching CountryObject, CityObject
                // or SceneObject.
                if (td.getSpotNum() == 1) {
                    List<HotSpot> hotList = null;
                    if (td.getTourType() == 1) {
                        hotList = ((CountryObject) td).hotSpotList;
                    } else if (td.getTourType() == 0) {
                        hotList = ((CityObject) td).hotSpotList;
                    } else if (td.getTourType() == 2) {
                        hotList = ((SceneObject) td).hotSpotList;
                    }
                    if (hotList != null && hotList.size() > 0) {
                        if (hotList.get(0) == null) {
                            MyApp.saveLog("GaodeMapLayout changeAllSpotCamera hotList.get(0) null", "UncaughtExceptionHandler.txt");
                        }
                        ITourData hotTd = TourDataTool.getCompleteTourDataForId(hotList.get(0).getTourId());
                        if (hotTd != null) {
                            latlng = new LatLng(hotTd.getGeoCoordinate().getLatitude(), hotTd.getGeoCoordinate().getLongitude());
                        }
                    }
                }
            }
            CameraUpdate left = CameraUpdateFactory.newLatLngZoom(latlng, zoom);
            map.animateCamera(left, 1000, new AMap.CancelableCallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onFinish() {
                    int last_select_spot_type = TourDataTool.getLastSelectedSpotType();
                    int last_select_spot_id = TourDataTool.getLastSelectedSpotId();
                    checkParentDataZoom(last_select_spot_id, last_select_spot_type);
                }
            });
            MyApp.saveLog(MyApp.getTimeShort() + "  changeAllSpotCamera 地图层级为： " + zoom +
                    " lat1 " + td.getTourLat() + " lng1 " + td.getTourLng() +
                    " lat2 " + coord.getLatitude() + " lng2 " + coord.getLongitude(), "amap.log");
            // Full-map mode is switched off after the move, so the stored main-scene view can
            // apply to the next call.
            MyApp.setFullMap(false);
        } else {
            Log.e("HHEE", "changeAllSpotCamera td == null " + taskId);
        }
    }


    /**
     * Fits the camera to the numbered route markers and shows them with their labels; holders
     * reset to -1 by resetMarkerRouteNum are skipped.
     */
    public void chnageRouteLineCamera() {
        List<LatLng> locLL = new ArrayList<>();
        int cout = routeLineMarkerList.size();
        for (int a = 0; a < cout; a++) {
            GaodeMarkerObject gmo = routeLineMarkerList.valueAt(a);
            if (gmo != null && gmo.getObject() instanceof ITourData) {
                if (gmo.getRouteNum() != -1) {
                    if (gmo.getMarker() != null) {
                        locLL.add(gmo.getMarker().getPosition());
                        gmo.getMarker().setVisible(true);
                    }
                    if (gmo.getMarkerLabel() != null) {
                        gmo.getMarkerLabel().setVisible(true);
                    }
                }
            }
        }
        if (locLL.size() >= 1) {
            fullMapAnim(locLL, false);
        }
    }

    /**
     * Animates with the SDK's default duration; the callback may be null.
     */
    private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        map.animateCamera(update, callback);
    }

    /**
     * Creates a fresh marker for spot id, replaces the old pool entry and pans to it at the
     * current zoom; ids without cached tour data change nothing.
     */
    public void selectPoi(int id) {
        Log.e("GMap", "map selectPoi " + id);
        ITourData td = TourDataTool.getTourDataCacheForId(id);
        GaodeMarkerObject gmo = null;
        MyApp.saveLog("selectPoi " + id, "refreshMarkerIcon.log");
        if (td != null) {
            GeoCoordinate coord = td.getGeoCoordinate();
            MyApp.saveLog("selectPoi  找到对象...coord =" + coord.getLatitude(), "refreshMarkerIcon.log");
            gmo = createMarkerObject(coord);
            clearMarkerObject(markerList.get(id));
            if (gmo != null) {
                markerList.put(id, gmo);
            }
            Log.e("GMap", "map selectPoi td is ok ");
            if (gmo.getMarker() != null) {
                MyApp.saveLog("gmo.getMarker().getPosition() = " + gmo.getMarker().getPosition(), "refreshMarkerIcon.log");
                moveLatLng(gmo.getMarker().getPosition(), false);
            }
        }
    }

    /**
     * Parses a JSON onsiteObject with Gson, makes sure a marker exists for it and reports a click
     * to mapAction; malformed JSON is printed and ignored. The pool key is the object's id plus
     * 200000, so id 15 gives 200015. If a holder already exists, clear is called on it and
     * mapAction receives null; otherwise a marker and a hidden label are created and the holder's
     * object is reported.
     */
    public void changeSpotPoint(String strJson) {
        Gson gson = new Gson();
        onsiteObject so = null;
        try {
            so = gson.fromJson(strJson, onsiteObject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (so == null) {
            return;
        }
        boolean find = false;
        Object obj = null;
        int id = so.id + 200000;
        GaodeMarkerObject gmo = markerList.get(id);
        if (gmo != null) {
            find = true;
            gmo.clear();
        }
        if (!find) {
            ITourData td = TourDataTool.getTourDataCacheForId(id);
            if (td != null) {
                gmo = createMarkerObject(td.getGeoCoordinate());
                if (gmo != null) {
                    markerList.put(id, gmo);
                }

                obj = gmo.getObject();
                createMarkerLabel(gmo);
            }
        }
        if (mapAction != null) {
            mapAction.markerClick(obj);
        }
    }

    /**
     * A change of spot type refreshes the marker set for the current view.
     */
    public void spotTypeChange() {
        changeMarkerSatus();
    }

    /**
     * Rebuilds the recommended route after mapAction changed it. The old route markers and line
     * are removed first in every case. A non-empty route creates new markers, draws the line if
     * enabled and fits the camera to it; an empty one shows all ordinary markers and refreshes the
     * marker set; a null list leaves just the removal.
     */
    public void resetTourLineForApp(boolean bClearMark) {
        resetMarkerRouteNum();//重置标记
        routeList = mapAction.getCurrentRouteList();
        coordList = mapAction.getCurrentRouteListNew();
        if (routeList != null) {
            Log.e("test", "resetTourLineForApp " + routeList.size());
            if (routeList.size() > 0) {
                initRouteList();
                if (mapAction.isDrawTourLine()) {
                    drawRouteLine();
                }
                chnageRouteLineCamera();
            } else {
                resetMarkerList();
                changeMarkerSatus();
            }
        }
    }

    /**
     * The end of audio playback drops the highlighted play marker and restores the spot's normal
     * marker.
     */
    public void audioStop() {
        clearSelectMarker();
    }

    public void audioStop(int id) {
        MyApp.saveLog("audioStop called ", "clearSelectMarker.txt");
        clearSelectMarker();
    }

    /**
     * 由addTracePointObjectWithApp调用
     */
    public void addMapTracePoint(Object Object) {
        // Adds the point and draws its line at once.
        addMapTracePoint(Object, true);
    }

    /**
     * Appends a point to the newest trace line, creating the first line when the list is empty.
     * When that line refuses the point (addTracePoint returns false), a new GaodeTraceLine is
     * started with it, so one trace can span several lines. Only the line that took the point is
     * drawn, and only when goClient is true; startTraceLine passes false and draws all lines at
     * the end.
     */
    public void addMapTracePoint(Object Object, boolean goClient) {
        int cout = mapTraceLineList.size();
        MyApp.saveLog("addMapTracePoint " + goClient
                + "   mapTraceLineList.size()  " + mapTraceLineList.size(), "atrace.log");
        IMapTraceLine mapTraceLine = null;
        if (cout < 1) {
            mapTraceLine = new GaodeTraceLine();
            mapTraceLine.init(map);
            mapTraceLineList.add(mapTraceLine);
            MyApp.saveLog("addMapTracePoint mapTraceLineList.add(mapTraceLine) ", "atrace.log");
        } else {
            mapTraceLine = mapTraceLineList.get(cout - 1);
            MyApp.saveLog("addMapTracePoint mapTraceLineList.get(cout - 1) ", "atrace.log");
        }
        if (!mapTraceLine.addTracePoint(Object)) {
            mapTraceLine = new GaodeTraceLine();
            mapTraceLine.init(map);
            mapTraceLine.addTracePoint(Object);
            mapTraceLineList.add(mapTraceLine);
        }
        if (goClient) {
            mapTraceLine.draw();
        }
    }

    /**
     * A point without actions goes straight to the trace line. Otherwise only the newest action is
     * used: an existing footprint holder just receives the updated action, while a new one gets a
     * marker at the converted action coordinate, its position recomputed in mLine and the action
     * added to the trace line.
     */
    @Override
    public void addTracePointObjectWithApp(TracePoint tracePoint) {
        if (tracePoint != null) {
            MyApp.saveLog("addTracePointObjectWithApp " + tracePoint.getTimeStamp(), "atrace.log");
            if (tracePoint.actionList.size() < 1) {
                addMapTracePoint(tracePoint);
            } else {
                TraceAction action = tracePoint.actionList.get(tracePoint.actionList.size() - 1);
                GaodeMarkerObject gmo = footMarkerList.get(action.getTimeStamp());
                if (gmo != null) {
                    gmo.setObject(action);
                } else {
                    GeoCoordinate coord = GeoCoordinate.autoConvertCoord(action.getLat(), action.getLng());
                    coord.setTag(action);
                    addTraceMarker(coord);
                    if (mLine != null) {
                        mLine.recompActionCoord(action);
                    }
                    addMapTracePoint(action);
                }
            }
        }
    }


    /**
     * Guards autoPlayChange against re-entry while a call is in progress; it is cleared at the end
     * of that method.
     */
    private boolean bStarted = false;

    /**
     * 单点自动播报回调 和 singlePlay
     */
    public void autoPlayChange(int id) {
        // Shows spot id as the playing spot: the highlight is dropped, the spot's ordinary marker
        // removed and its route marker hidden, then a play-icon marker is built and stored in
        // markerList. In simulator mode the camera stays; with a play mode other than 0 and a
        // non-country spot the camera is fitted around the user's rough location; otherwise it
        // pans to the spot at the current zoom.
        if (bStarted) {
            return;
        }
        bStarted = true;
        MyApp.saveLog("  ***autoPlayChange " + id, "clearSelectMarker.txt");
        clearSelectMarker();
        ITourData td = TourDataTool.getTourDataCacheForId(id);
        if (td != null) {
            GaodeMarkerObject gmo = markerList.get(id);
            if (gmo != null) {
                clearMarkerObject(gmo);
                markerList.remove(id);
            }
            gmo = routeLineMarkerList.get(id);
            if (gmo != null) {
                if (gmo.getMarker() != null) {
                    gmo.getMarker().setVisible(false);
                }
                if (gmo.getMarkerLabel() != null) {
                    gmo.getMarkerLabel().setVisible(false);
                }
            }
            if (TtsService.getInstance().getPlayMode() != 0 && td.getTourType() != 1) {
                if (GuideManager.getInstance().getIsSimulator()) {
                    MyApp.saveLog("  ***autoPlayChange 手动播报,不要做平移", "clearSelectMarker.txt");
                    gmo = createMarkerObject(td.getGeoCoordinate());
                    if (gmo != null) {
                        initSelectMarkerPlay(gmo, 1);
                        markerList.put(id, gmo);
                    }
                } else {
                    GeoCoordinate coord = td.getGeoCoordinate();
                    MyApp.saveLog("  ***autoPlayChange  要做平移", "clearSelectMarker.txt");
                    gmo = createMarkerObject(coord);
                    if (gmo != null) {
                        initSelectMarkerPlay(gmo, 1);
                        markerList.put(id, gmo);

                        double zoom = map.getCameraPosition().zoom;
                        double lat = GlobalParam.getInstance().getLocationRough().getLatitude();
                        double lng = GlobalParam.getInstance().getLocationRough().getLongitude();
                        // The fit is skipped when either rough coordinate is within 0.01 of zero;
                        // the camera still moves to that location at the current zoom.
                        if (!(Math.abs(lat) < 0.01) && !(Math.abs(lng) < 0.01)) {
                            MyApp.saveLog("  ***autoPlayChange  td.getTourName()=" + td.getTourName() + "zoom=" + zoom, "clearSelectMarker.txt");
                            double lat1 = td.getTourLat();
                            double lng1 = td.getTourLng();
                            // dX is the east-west distance between spot and user measured along
                            // the spot's latitude, dY the north-south distance measured along the
                            // spot's longitude.
                            double dX = LocalLocationService.getDistance(lat1, lng1,//经纬度
                                    lat1, lng);
                            double dY = LocalLocationService.getDistance(lat1, lng1,//经纬度
                                    lat, lng1);
                            MyApp.saveLog("  ***autoPlayChange dX=" + dX + " dY=" + dY, "clearSelectMarker.txt");
                            final double scaling_ratio = 0.5;//比例
                            double[] mapScreen = MapUtil.getScreenSize_realworld_gaode(map);
                            double dMapScreenX = mapScreen[0];//横向距离
                            double dMapScreenY = mapScreen[1];//纵向距离
                            if (dMapScreenX != 0 && dMapScreenY != 0 && dX != 0 && dY != 0) {
                                // The limiting axis is chosen by comparing aspect ratios: if the
                                // screen is relatively taller than the offset, width limits and dX
                                // is used, otherwise dY. The zoom changes by log2(half that screen
                                // side times 0.5, divided by the distance): for a view 2000 wide
                                // in the same unit, dX 500 gives 500 / 500 = 1 and no change, and
                                // dX 1000 gives 0.5 and one level out.
                                boolean b1 = (dMapScreenY / dMapScreenX) > (dY / dX);
                                double dScreen = dMapScreenX;
                                double dDistance = dX;
                                if (!b1) {
                                    dDistance = dY;
                                    dScreen = dMapScreenY;
                                }
                                double dScreenHalf = (dScreen / 2) * scaling_ratio;
                                double dDiff = dScreenHalf / dDistance;
                                double logDiff = Math.log(dDiff) / Math.log(2);
                                zoom += logDiff;
                                MyApp.saveLog("  ***autoPlayChange dScreenHalf=" + dScreenHalf + " dDistance=" + dDistance + " zoom=" + zoom, "clearSelectMarker.txt");
                            }

                        }
                        GeoCoordinate sc = GeoCoordinate.autoConvertCoord(lat, lng);
                        LatLng mLatlng = new LatLng(sc.getLatitude(), sc.getLongitude());
                        CameraPosition nextPosition = new CameraPosition.Builder()
                                .target(mLatlng)
                                .zoom((float) zoom).build();
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(nextPosition),
                                1000, null);

                    }
                }
            } else {
                MyApp.saveLog("  ***autoPlayChange 手动播报,不要做平移", "clearSelectMarker.txt");
                GeoCoordinate coord = td.getGeoCoordinate();
                gmo = createMarkerObject(coord);
                if (gmo != null) {
                    initSelectMarkerPlay(gmo, 1);
                    markerList.put(id, gmo);

                    CameraPosition nextPosition = new CameraPosition.Builder()
                            .target(new LatLng(coord.getLatitude(), coord.getLongitude()))
                            .zoom(map.getCameraPosition().zoom).build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(nextPosition),
                            1000, null);
                }
            }
        }
        bStarted = false;
    }

    /**
     * Stores the current zoom and centre through saveMapParam when mapAction is set.
     */
    @Override
    public void getLastMapParam() {
        if (mapAction != null) {
            LatLng latlng = map.getCameraPosition().target;
            if (latlng != null) {
                Log.e("test", "getLastMapParam:" + map.getCameraPosition().zoom
                        + "  " + latlng.latitude + " " + latlng.longitude);
                saveMapParam(map.getCameraPosition().zoom, latlng.latitude,
                        latlng.longitude);
            }
        }
    }

    /**
     * Marks every route holder as off the route (-1), removes their markers and labels, empties
     * the pool and removes the route line.
     */
    private void resetMarkerRouteNum() {
        int cout = routeLineMarkerList.size();
        for (int a = 0; a < cout; a++) {
            GaodeMarkerObject gmo = routeLineMarkerList.valueAt(a);
            if (gmo != null) {
                gmo.setRouteNum(-1);
                if (gmo.getMarker() != null) {
                    gmo.getMarker().remove();
                }
                gmo.setMarker(null);
                if (gmo.getMarkerLabel() != null) {
                    gmo.getMarkerLabel().remove();
                    gmo.setMarkerLabel(null);
                }
            }
        }
        routeLineMarkerList.clear();
        if (routeLine != null) {
            routeLine.remove();
        }
        routeLine = null;

    }

    /**
     * Reports the current camera centre to mapAction.
     */
    public void getMapCenter() {
        if (mapAction != null) {
            LatLng latlng = map.getCameraPosition().target;
            if (latlng != null) {
                mapAction.sendMapCenter(latlng.latitude, latlng.longitude);
            }
        }
    }

    /**
     * Taps and long presses on the map are logged and forwarded to mapAction.
     */
    public void onMapClick(LatLng arg0) {
        MyApp.saveLog("onMapClick lat=" + arg0.latitude + " lng=" + arg0.longitude, "onMapClick.log");
        if (mapAction != null) {
            mapAction.mapOnClick();
        }
    }

    public void onMapLongClick(LatLng arg0) {
        MyApp.saveLog("onMapClick lat=" + arg0.latitude + " lng=" + arg0.longitude, "onMapClick.log");
        if (mapAction != null) {
            mapAction.mapOnLongClick();
        }
    }

    /**
     * A finger going down restarts the map timer, as a marker click does.
     */
    @Override
    public void onTouch(MotionEvent arg0) {
        if (arg0.getAction() == MotionEvent.ACTION_DOWN) {
            super.resetMapTimer();
        }
        arg0.getAction();
    }

    /**
     * Replaces the moving marker with one at ll using the icon at path, or the default marker when
     * that file does not exist, and hands the new marker to mMapLineAnim so the animation moves
     * the marker that is on the map.
     */
    public void createMapLineMarker(String path, LatLng ll) {
        if (mapLineMarker != null) {
            mapLineMarker.remove();
        }
        mapLineMarker = null;
        if (path != null && new File(path).exists()) {
            mapLineMarker = map.addMarker(new MarkerOptions().position(ll).
                    anchor(0.5f, 0.9f).icon(BitmapDescriptorFactory.
                            fromBitmap(ImageTools.makeScaledBitmap(path))));
        } else {
            mapLineMarker = map.addMarker(new MarkerOptions().position(ll));
        }
        mMapLineAnim.setMarker(mapLineMarker);
    }

    /**
     * Starts one animated leg from the moving marker's position to coord. Legs ending at a tour
     * object take 3500 ms, others 200 ms. The play id and path are reset so the next spot in range
     * is announced again. An azimuth from 90 to 270 inclusive picks map_start1, any other
     * map_start, and the marker is rebuilt at the start with that icon before animateTo runs.
     */
    public void mapLineAnimStart(GeoCoordinate coord) {
        if (coord != null && mapLineMarker != null) {
            if (lastInfoWindowMarker != null) {
                lastInfoWindowMarker.hideInfoWindow();
            }
            if (coord.getTag() instanceof ITourData) {
                duration = 3500;
            } else {
                duration = 200;
            }
            currentPlayId = -1;
            currentPlayPath = "";
            LatLng target = new LatLng(coord.getLatitude(), coord.getLongitude());
            LatLng source = mapLineMarker.getPosition();
            double azimuthAngle = MyApp.azimuthAngle(source.latitude, source.longitude, target.latitude, target.longitude);
            String startIcon = "map_start";
            if (azimuthAngle >= 90 && azimuthAngle <= 270) {
                startIcon = "map_start1";
            }
            String path = DefinitionAdv.getResourcefolder() + File.separator +
                    "poi_img" + File.separator + startIcon;
            createMapLineMarker(path, source);
            animateTo(source, target);
        }
    }

    /**
     * Jumps the moving marker to coord without animation, choosing its start icon from the azimuth
     * as mapLineAnimStart does.
     */
    public void mapLineChangePoint(GeoCoordinate coord) {
        if (coord != null && mapLineMarker != null) {
            if (lastInfoWindowMarker != null) {
                lastInfoWindowMarker.hideInfoWindow();
            }
            LatLng target = new LatLng(coord.getLatitude(), coord.getLongitude());
            LatLng source = mapLineMarker.getPosition();
            double azimuthAngle = MyApp.azimuthAngle(source.latitude, source.longitude, target.latitude, target.longitude);
            String startIcon = "map_start";
            if (azimuthAngle >= 90 && azimuthAngle <= 270) {
                startIcon = "map_start1";
            }
            String path = DefinitionAdv.getResourcefolder() + File.separator +
                    "poi_img" + File.separator + startIcon;
            createMapLineMarker(path, target);
        }
    }

    /**
     * State of the current leg: the target, the start and end coordinates, and playDist, the
     * distance from the target at which the target spot starts playing.
     */
    LatLng newPosition = null;
    double AT_startPosition_lat = 0;
    double AT_startPosition_lng = 0;
    double newPosition_lat = 0;
    double newPosition_lng = 0;
    double playDist = 10;

    public void animateTo(LatLng source, LatLng target) {
        if (source == null || target == null) {
            return;
        }
        newPosition = target;
        AT_startPosition_lat = source.latitude;
        AT_startPosition_lng = source.longitude;
        newPosition_lat = target.latitude;
        newPosition_lng = target.longitude;
        // playDist is a quarter of the leg: on a leg 800 long, the spot starts playing once the
        // marker is within 200 of the target.
        playDist = LocalLocationService.getDistance(AT_startPosition_lat, AT_startPosition_lng, newPosition_lat, newPosition_lng) / 4;

        // 经度从-180到180，当start跨过180度经线时newPosition的longitude会比目的地小，此时增加360度变成正值
        if (Math.abs(newPosition_lng - AT_startPosition_lng) > 180) {
            // Example: start 179 and target -179 differ by 358, so the target becomes 181 and the
            // marker moves 2 degrees east across the meridian instead of 358 west.
            if (newPosition_lng > AT_startPosition_lng) {
                newPosition_lng = newPosition_lng - 360;
            } else {
                newPosition_lng = newPosition_lng + 360;
            }
        }
        // Every animateStep measures from this start time; the first step runs after 50 ms.
        currentTimer = new Date().getTime();
        handler.postDelayed(mUpdateSeekBar, 50);
    }

    /**
     * duration is in milliseconds and set per leg by mapLineAnimStart; currentTimer is the time
     * the leg started.
     */
    long currentTimer = 0;
    double duration = 100;

    protected final Runnable mUpdateSeekBar = new Runnable() {
        @Override
        public void run() {
            // The loop ends once mMapLineAnim is stopped, which is how clear, clearAllTraceLine
            // and clearMapLineAnim halt a running animation.
            if (!mMapLineAnim.isStop()) {
                updateAnim();
            }
        }
    };

    protected void updateAnim() {
        animateStep(currentTimer);
    }

    /**
     * Moves the marker linearly by the share of duration elapsed since timer and re-posts itself
     * every 50 ms until the leg is done: duration 3500 with 1750 ms elapsed gives k 0.5 and the
     * halfway point. The camera follows when the marker leaves the visible region. On a leg to a
     * tour object, startSpotPlay runs once the marker is within playDist of the end, once per spot
     * through currentPlayId. At k of 1 or more the marker is put exactly on the target and
     * autoAnimateFinish decides what follows.
     */
    public void animateStep(long timer) {
        long currentTime = new Date().getTime();
        double elapsed = currentTime - timer;
        double k = elapsed / duration;
        if (k < 1.0) {
            double lat = AT_startPosition_lat + (newPosition_lat - AT_startPosition_lat) * k;
            double lng = AT_startPosition_lng + (newPosition_lng - AT_startPosition_lng) * k;

            LatLng position = new LatLng(lat, lng);
            mapLineMarker.setPosition(position);
            LatLngBounds bounds = map.getProjection()
                    .getVisibleRegion().latLngBounds;
            boolean inSide = bounds.contains(position);
            //移出屏幕时地图跟随当前位置
            if (!inSide) {
                moveLatLng(position, false);
            }
            GeoCoordinate coord = mMapLineAnim.getCoord();
            if (mMapLineAnim.isTarget() && coord != null && coord.getTag() instanceof ITourData) {

                ITourData td = (ITourData) coord.getTag();
                if (td == null) {
                    MyApp.saveLog("GaodeMapLayout animateStep td null", "UncaughtExceptionHandler.txt");
                }
                double dist = LocalLocationService.getDistance(position.latitude, position.longitude,
                        newPosition_lat, newPosition_lng);//计算两个被测量点的距离
                Log.e("test", "dist " + dist + "  td.getTourRadius() "
                        + td.getTourRadius() + " currentPlayId " + currentPlayId);
                if (dist <= playDist) {
                    if (currentPlayId != td.getTourId()) {
                        Log.e("test", " 进入播报范围:" + td.getTourId());
                        startSpotPlay(td);
                    }
                }
            }

            handler.postDelayed(mUpdateSeekBar, 50);
        } else {
            mapLineMarker.setPosition(newPosition);
            autoAnimateFinish();
        }
    }

    /**
     * Runs when a leg ends. Before the stop index is reached, mMapLineAnim computes the next
     * point. At the stop, mapAction gets footAnimEvent(2), the spot index moves past the stop, and
     * a footprint action there is presented: actions other than type 1 open their info window and
     * call delayedRun after six seconds, while type 1 plays the action's .amr audio through
     * TourWebAppInterface.
     */
    public void autoAnimateFinish() {
        Log.e("HHEE", "autoAnimateFinish..");
        int startIndex = mMapLineAnim.getStartIndex();
        int stopIndex = mMapLineAnim.getStopIndex();
        mMapLineAnim.getSpotIndex();
        if (startIndex != stopIndex) {
            mMapLineAnim.autoCompNextPoint();
        } else {
            if (mapAction != null) {
                mapAction.footAnimEvent(2);
            }
            mMapLineAnim.setSpotIndex(stopIndex + 1);
            GeoCoordinate coord = mMapLineAnim.getCoord(stopIndex);
            if (coord != null) {
                if (coord.getTag() instanceof TraceAction) {
                    if (lastInfoWindowMarker != null) {
                        lastInfoWindowMarker.hideInfoWindow();
                    }
                    TraceAction action = (TraceAction) coord.getTag();
                    if (action != null) {
                        GaodeMarkerObject gmo = footMarkerList.get(action
                                .getTimeStamp());
                        if (gmo != null) {
                            if (action.getType() != 1) {
                                currentPlayId = action.getTimeStamp();
                                gmo.getMarker().setTitle(action.getTimeStamp() + ""); //设置Marker的Title，InfoWindowAdapter中据此显示
                                gmo.getMarker().showInfoWindow();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        delayedRun();
                                    }
                                }, 6000);

                            } else {
                                if (mLine != null) {
                                    String audioPath = DefinitionAdv.getTraceLineFolder(mLine) + action.getTimeStamp() + ".amr";
                                    currentPlayId = action.getTimeStamp();
                                    currentPlayPath = audioPath;
                                    TourWebAppInterface.footAudioPlay(
                                            action.getTimeStamp() + "", mLine, true);
                                }
                            }
                        }

                    }
                }
            }
        }

    }

    /**
     * Hides ordinary tour markers with a route number below 1, that is 0 from createMarkerObject
     * or -1; they stay in markerList so they can be shown again.
     */
    @Override
    public void hideNotRouteLineMarker() {
        int cout = markerList.size();
        for (int a = 0; a < cout; a++) {
            GaodeMarkerObject gmo = markerList.valueAt(a);
            if (gmo != null && gmo.getObject() instanceof ITourData) {
                if (gmo.getRouteNum() < 1) {
                    if (gmo.getMarker() != null) {
                        gmo.getMarker().setVisible(false);
                    }
                    if (gmo.getMarkerLabel() != null) {
                        gmo.getMarkerLabel().setVisible(false);
                    }
                }

            }
        }
    }

    /**
     * Projects both coordinates to screen points and returns their bounding rectangle, with left
     * and right taken from the points' y values and top and bottom from their x values.
     */
    public RectF getRect(double lat0, double lng0, double lat1, double lng1) {
        RectF rectf = new RectF();
        Point ppt0 = map.getProjection().toScreenLocation(new LatLng(lat0, lng0));
        Point ppt1 = map.getProjection().toScreenLocation(new LatLng(lat1, lng1));
        Log.e("HHEE", "pt.x " + ppt0.x + " " + ppt0.y + " pt2.x " + ppt1.x + " " + ppt1.y);
        rectf.left = Math.min(ppt0.y, ppt1.y);
        rectf.top = Math.min(ppt0.x, ppt1.x);
        rectf.right = Math.max(ppt0.y, ppt1.y);
        rectf.bottom = Math.max(ppt0.x, ppt1.x);
        return rectf;
    }

    /**
     * Fills spotLists with every cached continent keyed by tour id; a null argument does nothing.
     */
    public void getContinentSpot(SparseArray<GeoCoordinate> spotLists) {
        if (spotLists == null) {
            return;
        }
        SparseArray<ITourData> spotList = TourDataTool.allContinentsCacheList;
        int cout = spotList.size();
        for (int a = 0; a < cout; a++) {
            ITourData td = spotList.valueAt(a);
            if (td == null) {
                MyApp.saveLog("GaodeMapLayout getContinentSpot td null", "UncaughtExceptionHandler.txt");
            }
            Log.e("test", td.getTourName() + "  maxzoom " + td.getMaxZoom() + "  minzoom " + td.getMinZoom());
            spotLists.put(td.getTourId(), td.getGeoCoordinate());
        }
    }

    /**
     * Decides which spots belong on the map for this zoom and visible region, keyed by tour id.
     * App type 2 at very low zoom lists countries or continents and resets the selection.
     * Otherwise the last selected object sets the scope: below its max zoom its parent's spots and
     * a quit broadcast, at or above it its own spots, plus the last closed object's and the
     * current city's spots when they fit. Candidates are then filtered by bounds and min zoom, and
     * crowded points merged into MarkerGroupObject entries. Pending image downloads are dropped
     * first.
     */
    public SparseArray<GeoCoordinate> getSpotListForCoordinate2(float zoom, RectF scRect, GeoCoordinate min, GeoCoordinate max) {
        ImageDownloadRunnable.clearInDownTask();
        SparseArray<GeoCoordinate> spotList = new SparseArray<>();
        SparseArray<GeoCoordinate> spotLists = new SparseArray<>();
        double[] mapScreen = MapUtil.getScreenSize_realworld_gaode(map);
        double dMapScreenX = mapScreen[0];//横向距离
        double dMapScreenY = mapScreen[1];//纵向距离
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        SparseArray<ITourData> dataList = TourDataTool.allCountryCacheList;
        // Zoom 3.31 or less lists all countries and 3.3 or less all continents, loading them first
        // when the caches are empty: 3.305 gives countries, 3.2 continents. This list is returned
        // without the bounds filter or grouping.
        if (zoom <= 3.31f &&
                GlobalParam.getCurrentAppType() == 2) {
            if (TourDataTool.allCountryCacheList.size() < 1) {
                DataLoad.loadAllCountry();
            }
            if (zoom <= 3.3) {
                if (TourDataTool.allContinentsCacheList.size() < 1) {
                    DataLoad.loadAllRegion();
                }
                dataList = TourDataTool.allContinentsCacheList;
            }
            int cout = dataList.size();
            for (int a = 0; a < cout; a++) {
                ITourData td = dataList.valueAt(a);
                if (td == null) {
                    MyApp.saveLog("GaodeMapLayout getSpotListForCoordinate2 td null", "UncaughtExceptionHandler.txt");
                }
                spotList.put(td.getTourId(), td.getGeoCoordinate());
            }
            int last_select_spot_type = TourDataTool.getLastSelectedSpotType();
            // The selection is recorded as last closed and cleared to -1, so a later refresh at a
            // higher zoom starts from the continents.
            TourDataTool.setLast_close_spot(TourDataTool.getLastSelectedSpotId(), last_select_spot_type, "gaode getSpotListForCoordinate2");
            TourDataTool.setLast_select_spot(-1, -1, "gaode getSpotListForCoordinate2");
            return spotList;
        }
        int last_select_spot_type = TourDataTool.getLastSelectedSpotType();
        int last_select_spot_id = TourDataTool.getLastSelectedSpotId();
        ITourData selectTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, last_select_spot_id, last_select_spot_type);
        // Type 100 objects are looked up as SubObject through their combined id.
        if (last_select_spot_type == 100) {
            selectTd = TourDataTool.getSubObjectForId(TourDataTool.getTourDataId(last_select_spot_type, last_select_spot_id));
        }
        // An id not in the spot cache is looked up in the tour cache and replaced by its parent,
        // which becomes the recorded selection; if the tour cache lacks it as well, an empty list
        // is returned.
        if (selectTd == null && last_select_spot_id != -1 && last_select_spot_type != -1) {
            selectTd = TourDataTool.getTourDataCacheForId(TourDataTool.getTourDataId(last_select_spot_type, last_select_spot_id));
            if (selectTd == null) {
                return spotList;
            }
            ITourData parentTd = TourDataTool.getTourDataCacheForId(TourDataTool.getTourDataId(selectTd.getParentType(), selectTd.getParentId()));
            if (parentTd != null) {
                selectTd = parentTd;
                TourDataTool.setLast_select_spot(selectTd.getId(), selectTd.getTourType(), "地图刷新异常处理");
            }
        }
        Log.e("XXBB", "   selectId=" + last_select_spot_id
                + "  selectType = " + last_select_spot_type);
        if (selectTd == null) {
            Log.e("XXBB", " selectTd = null selectId=" + last_select_spot_id
                    + "  selectType = " + last_select_spot_type);
            // With no resolvable selection and an id or type of -1, the continents are listed.
            if (last_select_spot_id == -1 || last_select_spot_type == -1) {
                getContinentSpot(spotList);
            }
        } else {
            MyApp.saveLog("type " + last_select_spot_type + " id " + last_select_spot_id
                    + " zoom " + zoom + " name " + selectTd.getTourName() + "  countrySize  "
                    + TourDataTool.allCountryCacheList.size(), "amap.log");
            if (last_select_spot_type != 100) {
                // The selection's max zoom is checked against the real-world screen size, except
                // for type 100.
                MapUtil.checkTourDataMaxZoom(selectTd, zoom, dMapScreenX, dMapScreenY);
            }
            int ID = selectTd.getTourId();
            int last_close_id = TourDataTool.getLast_Close_Spot_Id();
            int last_close_type = TourDataTool.getLast_Close_Spot_Type();
            int lastSelect_id = -1;
            // The last closed object is shown again only when it differs from the selection in
            // both id and type and from the selection's parent in both id and type, the zoom is at
            // or above its max zoom and its bounding box intersects the visible region. Its own
            // point is removed afterwards through lastSelect_id, and ID then names it for the city
            // step.
            if (last_close_id != -1 && last_close_type != -1) {
                if (last_select_spot_id != last_close_id &&
                        last_select_spot_type != last_close_type &&
                        selectTd.getParentId() != last_close_id &&
                        selectTd.getParentType() != last_close_type) {
                    ITourData lastSelectTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, last_close_id, last_close_type);
                    if (lastSelectTd != null) {
                        if (zoom >= lastSelectTd.getMaxZoom()) {
                            GeoCoordinate min1 = GeoCoordinate.autoConvertCoord(lastSelectTd.getMinLat(), lastSelectTd.getMinLng());
                            GeoCoordinate max1 = GeoCoordinate.autoConvertCoord(lastSelectTd.getMaxLat(), lastSelectTd.getMaxLng());
                            LatLng minLL = new LatLng(min1.getLatitude(), min1.getLongitude());
                            LatLng maxLL = new LatLng(max1.getLatitude(), max1.getLongitude());
                            boolean result = bounds.intersects(new LatLngBounds(minLL, maxLL));
                            if (result) {
                                //把上次的数据展示出来
                                ID = lastSelectTd.getTourId();
                                lastSelect_id = lastSelectTd.getTourId();
                                MyApp.saveLog("lastSelectTd.getTourName()  " + lastSelectTd.getTourName(), "amap.log");
                                MyApp.getAllGeoCoordinate(spotList, lastSelectTd, zoom);
                            }
                        }
                    }

                }
            }
            int selectType = selectTd.getParentType();
            int selectId = selectTd.getParentId();
            if (selectId > 0 && GlobalParam.getCurrentAppType() == 2
                    && selectType != 100) {
                TourDataTool.getCompleteTourDataForId(selectId, selectType);
            }
            // Below the selection's max zoom the view has left the object: with max zoom 12 at
            // zoom 11.5 the parent becomes the selection and its spots are listed, unless the
            // selection is the main scene. The object itself stays as one point and the quit event
            // is broadcast.
            if (zoom < selectTd.getMaxZoom()) {
                MyApp.saveLog("当前层级　" + zoom + " 最小层级　" + selectTd.getMinZoom() +
                        "  " + selectTd.getTourName() + " spotMap.size() " + spotList.size(), "amap.log");
                int main_id = GlobalParam.getInstance().getAppMainSceneId();
                int main_type = GlobalParam.getInstance().getAppMainSceneType();
                if (last_select_spot_id == main_id && last_select_spot_type == main_type) {
                    Log.e("XXBB", "currentId == main_id ");
                } else {
                    MyApp.saveLog("setLast_close_spot " + last_select_spot_id + " type " + last_select_spot_type +
                            "  setLast_select_spot " + selectId + " type " + selectType +
                            "  getParentSpotList " + selectTd.getTourName(), "amap.log");
                    TourDataTool.setLast_close_spot(last_select_spot_id, last_select_spot_type, "gaode getSpotListForCoordinate2");
                    TourDataTool.setLast_select_spot(selectId, selectType, "gaode getSpotListForCoordinate2");
                    MyApp.getParentSpotList(spotList, selectTd, zoom);
                }
                spotList.put(selectTd.getTourId(), selectTd.getGeoCoordinate());
                Intent intent = new Intent("Map_Object_Quit_Event");
                MyApp.getInstance().sendBroadcast(intent);
            } else {
                // At or above max zoom the object's own spots are listed; when there are none, the
                // parent's spots and the object itself are listed instead.
                MyApp.getAllGeoCoordinate(spotList, selectTd, zoom);
                MyApp.saveLog(" 2222  获取当前选中对象的景点：　" + selectTd.getTourName() +
                        " spotMap.size() " + spotList.size(), "amap.log");
                if (spotList.size() < 1) {
                    MyApp.getParentSpotList(spotList, selectTd, zoom);
                    spotList.put(selectTd.getTourId(), selectTd.getGeoCoordinate());
                }
            }

            if (lastSelect_id > 0) {
                spotList.remove(lastSelect_id);
            }
            // The current city comes from FenceTool; app type 2 starts a download task when no
            // city id is known yet, and main scene type 1 takes the id as it is.
            int currentCityId = -1;
            if (GlobalParam.getCurrentAppType() == 2) {
                if (FenceTool.getLastCityId() >= 1) {
                    currentCityId = FenceTool.getLastCityId();
                } else {
                    GetLastCityInfoRunnable.startDownTask();
                }
            } else if (GlobalParam.getInstance().getAppMainSceneType() == 1) {
                currentCityId = FenceTool.getLastCityId();
            }
            MyApp.saveLog(" currentCityId=" + currentCityId + "  currentId = " + last_select_spot_id, "amap.log");
            // Spots of the current city are added when it is not the selected city and the zoom is
            // at or above its max zoom; if that added anything, the city's own point and the
            // object named by ID are removed so they do not show beside their spots.
            if (currentCityId > 0 && (last_select_spot_id != currentCityId || last_select_spot_type != 0)) {
                ITourData cityTd = TourDataTool.getCompleteTourDataForId(TourDataTool.getTourDataId(0, currentCityId));
                if (cityTd != null && zoom >= cityTd.getMaxZoom()) {
                    int maxNum = spotList.size();
                    MyApp.getAllGeoCoordinate(spotList, cityTd, zoom);
                    if (spotList.size() > maxNum) {
                        spotList.remove(cityTd.getTourId());
                        spotList.remove(ID);
                    }
                }
            }
        }

        List<ITourData> mScatteredPoints = new ArrayList<ITourData>();
        List<ITourData> groupObjectList = new ArrayList<ITourData>();
        // Points closer than 1.4 map-scale units at this zoom are grouped.
        double uint = GlobalParam.getMapScale(zoom);
        double mDistForGroup = uint * 1.4f;
        int cout = spotList.size();
        for (int a = 0; a < cout; a++) {
            GeoCoordinate gc = spotList.valueAt(a);
            if (gc != null) {
                // SpotPlace entries marked alike are left out; the rest need a zoom at or above
                // their min zoom and a position inside the visible region, and each such place is
                // a grouping candidate.
                if (gc.getTag() instanceof SpotPlace) {
                    SpotPlace place = (SpotPlace) gc.getTag();
                    if (place != null && !place.isAlike()) {
                        if (zoom >= place.getMinZoom()) {
                            place.getTourDataType();
                            if (bounds.contains(new LatLng(gc.getLatitude(), gc.getLongitude()))) {
                                spotLists.put(place.getTourId(), gc);// 展示点对象创建的地方
                                mScatteredPoints.add(place);
                            }
                        }
                    }
                } else if (gc.getTag() instanceof ITourData) {
                    ITourData td = (ITourData) gc.getTag();
                    if (td == null) {
                        MyApp.saveLog("GaodeMapLayout getSpotListForCoordinate2 td null", "UncaughtExceptionHandler.txt");
                    }
                    groupObjectList.add(td);
                    // With more than 20 candidates, city, country and scene objects that are
                    // SubObject instances need their min zoom, except countries, which stay.
                    // Scenes become grouping candidates only once more than 20 points are shown.
                    boolean result = true;
                    if (td.getTourType() == 0
                            || td.getTourType() == 1
                            || td.getTourType() == 2) {
                        if (td instanceof SubObject) {
                            if (spotList.size() > 20) {
                                result = zoom >= td.getMinZoom();
                                if (td.getTourType() == 1) {
                                    result = true;
                                }
                            }
                        }
                    }
                    if (result &&
                            bounds.contains(new LatLng(gc.getLatitude(), gc.getLongitude()))) {
                        spotLists.put(td.getTourId(), gc);// 展示点对象创建的地方
                        if (td.getTourType() == 2) {
                            if (spotLists.size() > 20) {
                                mScatteredPoints.add(td);
                            }
                        }
                    }
                }
            }
        }
        // Grouping starts at index start of the candidates: 0 with more than 20 shown points,
        // otherwise (20 - shown) * 2, so 15 shown points keep the first 10 candidates from
        // anchoring a group.
        int start = 0;
        if (spotLists.size() > 20) {
            start = 0;
        } else {
            start = (20 - spotLists.size()) * 2;
        }
        if (mScatteredPoints.size() > start) {
            List<MarkerGroupObject> groupObjectList1 = new ArrayList<MarkerGroupObject>();
            SparseIntArray groupIdList = new SparseIntArray();
            for (int a = start; a < mScatteredPoints.size(); a++) {
                if (a < mScatteredPoints.size()) {
                    ITourData temp = mScatteredPoints.get(a);
                    if (temp == null) {
                        MyApp.saveLog("GaodeMapLayout getSpotListForCoordinate2 td null", "UncaughtExceptionHandler.txt");
                    }
                    double x = temp.getTourLat();
                    double y = temp.getTourLng();
                    MarkerGroupObject go = null;
                    // SparseIntArray.get returns 0 for absent keys and grouped ids are stored as
                    // their own value, so 0 means not yet grouped; a tour id of 0 would read as
                    // ungrouped.
                    int find = groupIdList.get(temp.getTourId());
                    if (find == 0) {//判断未分组
                        // Each ungrouped anchor collects ungrouped candidates, from the end of the
                        // list down to the one after it, that lie within mDistForGroup. This
                        // happens only while at least 25 points are shown, a count that falls as
                        // grouped points are deleted.
                        for (int b = mScatteredPoints.size() - 1; b > a; b--) {
                            ITourData temp1 = mScatteredPoints.get(b);
                            if (temp1 == null) {
                                MyApp.saveLog("GaodeMapLayout getSpotListForCoordinate2 td2 null", "UncaughtExceptionHandler.txt");
                            }
                            double x1 = temp1.getTourLat();
                            double y1 = temp1.getTourLng();
                            int find1 = groupIdList.get(temp1.getTourId());
                            if (find1 == 0) {
                                if(spotLists.size()>=25){//屏幕内数据太少 就不分组了
                                    double result = LocalLocationService.compDist(x, y, x1,
                                            y1);
                                    if (result < mDistForGroup) {
                                        if (go == null) {
                                            go = new MarkerGroupObject();
                                        }
                                        go.getGroupList().add(temp1);
                                    }
                                }
                            }
                        }
                    }
                    // go holds only the neighbours here, so a group needs at least two of them and
                    // has at least three members once the anchor is added. Members are deleted
                    // from the shown list and marked as grouped.
                    if (go != null && go.getGroupList().size() > 1) {//至少两个元素才成组
                        go.getGroupList().add(temp);
                        for (int c = 0; c < go.getGroupList().size(); c++) {
                            ITourData tmpTd = go.getGroupList().get(c);
                            if (tmpTd == null) {
                                MyApp.saveLog("GaodeMapLayout getSpotListForCoordinate2 tmpTd null", "UncaughtExceptionHandler.txt");
                            }
                            spotLists.delete(tmpTd.getTourId());
                            groupIdList.put(tmpTd.getTourId(), tmpTd.getTourId());
                        }
                        groupObjectList1.add(go);
                    }
                }
            }
            for (int a = 0; a < groupObjectList1.size(); a++) {
                GeoCoordinate coord = groupObjectList1.get(a).getCenterCoord();//每个组获取中心点，记录成一个coordinate
                if (coord != null) {
                    // createId gives the group its tour id, under which the centre coordinate
                    // tagged with the group is added to the shown list.
                    groupObjectList1.get(a).createId();
                    coord.setTag(groupObjectList1.get(a));
                    if (groupObjectList1.get(a) == null) {
                        MyApp.saveLog("GaodeMapLayout getSpotListForCoordinate2 groupObjectList.get(i) null", "UncaughtExceptionHandler.txt");
                    }
                    spotLists.put(groupObjectList1.get(a).getTourId(), coord);
                }
            }
            groupObjectList1.clear();
            groupIdList.clear();
        }
        mScatteredPoints.clear();
        return spotLists;
    }

    /**
     * Creates a marker with a visible label for each tour object and stores it in markerList by
     * tour id; an entry with the same id is replaced in the pool.
     */
    public void drawMarker(List<ITourData> list) {
        if (list == null) {
            return;
        }
        for (int a = 0; a < list.size(); a++) {
            ITourData temp = list.get(a);
            if (temp == null) {
                MyApp.saveLog("GaodeMapLayout drawMarker td null", "UncaughtExceptionHandler.txt");
            }
            GaodeMarkerObject gmo = createMarkerObject(temp.getGeoCoordinate());
            createMarkerLabel(gmo);
            if (gmo.getMarkerLabel() != null) {
                gmo.getMarkerLabel().setVisible(true);
            }
            markerList.put(temp.getTourId(), gmo);
        }
    }

    /**
     * Measures the visible area as changeMarkerSatus does and asks getTargetZoom for the zoom that
     * fits td's bounding box, starting from the current zoom.
     */
    public float calcZoom(ITourData td) {
        RectF scRect = null;
        Point ppt = map.getProjection().toScreenLocation(map.getCameraPosition().target);
        int x = Math.max(ppt.x * 2, DefinitionAdv.getScreenWidth());
        int y = Math.max(ppt.y * 2, DefinitionAdv.getScreenHeigth());
        scRect = new RectF(0, 0, x, y);
        LatLng ll0 = map.getProjection().fromScreenLocation(new Point((int) scRect.left, (int) scRect.top));
        LatLng ll1 = map.getProjection().fromScreenLocation(
                new Point((int) scRect.right, (int) scRect.bottom));
        GeoCoordinate min = new GeoCoordinate(Math.min(ll0.latitude, ll1.latitude), Math.min(
                ll0.longitude, ll1.longitude));
        GeoCoordinate max = new GeoCoordinate(Math.max(ll0.latitude, ll1.latitude), Math.max(
                ll0.longitude, ll1.longitude));
        float zoom = map.getCameraPosition().zoom;
        GeoCoordinate minTarget = new GeoCoordinate(td.getMinLat(), td.getMinLng());
        GeoCoordinate maxTarget = new GeoCoordinate(td.getMaxLat(), td.getMaxLng());
        MyApp.saveLog("minTargetNow lat lng " + minTarget.getLatitude() + " " + minTarget.getLongitude(), "getTargetZoom.log");
        MyApp.saveLog("minCoordNow lat lng " + min.getLatitude() + " " + min.getLongitude(), "getTargetZoom.log");
        MyApp.saveLog("maxTargetNow lat lng " + maxTarget.getLatitude() + " " + maxTarget.getLongitude(), "getTargetZoom.log");
        MyApp.saveLog("maxCoordNow lat lng " + max.getLatitude() + " " + max.getLongitude(), "getTargetZoom.log");
        MyApp.saveLog("zoomNow=" + zoom, "getTargetZoom.log");
        float zoomTemp = getTargetZoom(minTarget, maxTarget, min, max,
                zoom);
        return zoomTemp;
    }

    /**
     * Brings the ordinary markers in line with the view: it measures the visible area, takes the
     * wanted spots (route-app scene: getSpotList after drawing the route and updating its
     * parameters; route play: none; otherwise getSpotListForCoordinate2), removes pool markers
     * that are unwanted or are route points, keeps the highlighted spot out of the pool, and adds
     * markers for new spots type by type in drawSortList order. Route markers, the highlighted
     * marker and the user marker are then raised in that order, so the user marker ends on top.
     */
    public void changeMarkerSatus() {//画标注
        RectF scRect = null;
        Point ppt = map.getProjection().toScreenLocation(map.getCameraPosition().target);
        // Doubling the projected camera centre gives the extent of a view centred on it, at least
        // the screen size: a centre at (540, 960) on 1080 x 1920 gives exactly the screen.
        int x = Math.max(ppt.x * 2, DefinitionAdv.getScreenWidth());
        int y = Math.max(ppt.y * 2, DefinitionAdv.getScreenHeigth());
        scRect = new RectF(0, 0, x, y);
        LatLng map_leftTop = map.getProjection().fromScreenLocation(new Point((int) scRect.left, (int) scRect.top));
        LatLng map_rightBottom = map.getProjection().fromScreenLocation(
                new Point((int) scRect.right, (int) scRect.bottom));
        GeoCoordinate min = new GeoCoordinate(Math.min(map_leftTop.latitude, map_rightBottom.latitude), Math.min(
                map_leftTop.longitude, map_rightBottom.longitude));
        GeoCoordinate max = new GeoCoordinate(Math.max(map_leftTop.latitude, map_rightBottom.latitude), Math.max(
                map_leftTop.longitude, map_rightBottom.longitude));
        SparseArray<GeoCoordinate> spotList = null;
        if (GlobalParam.getCurrentAppType() == 1 &&
                GlobalParam.getInstance().getAppMainSceneType() == 13) {
            changeMarkerStatus_routeApp();
            float zoom = map.getCameraPosition().zoom;
            setRouteAppParam(min, max, zoom);
            spotList = getSpotList(zoom);
            MyApp.saveLog("changeMarkerSatus spotLists.size()=" + zoom + " " + spotList.size(), "changeMarkerSatus.log");
        } else {
            MyApp.saveLog("changeMarkerSatus routeAppCoordList.size()=" + routeAppCoordList.size(), "changeMarkerSatus.log");
            MyApp.saveLog("changeMarkerSatus routeAppCoordList.size()=" + routeAppCoordList.size(), "drawRouteAppLine.log");
            MyApp.saveLog("changeMarkerSatus NewGuidMapActivity_SdkMapNew.isSimulator=" + GuideManager.getInstance().getIsSimulator(), "drawRouteAppLine.log");
            if (routeAppCoordList.size() > 0 && GuideManager.getInstance().getIsSimulator()) {
                changeMarkerStatus_routeApp();
            }
            if (isPlayRoute) {
                spotList = new SparseArray<>();
            } else {
                spotList = getSpotListForCoordinate2(map.getCameraPosition().zoom, scRect, min, max);
            }
        }
        List<Integer> resultList = new ArrayList<>();
        int cout = markerList.size();
        for (int a = 0; a < cout; a++) {
            GaodeMarkerObject gmo = markerList.valueAt(a);
            if (gmo != null) {
                if (gmo.getObject() instanceof ITourData) {
                    ITourData td = (ITourData) gmo.getObject();
                    if (td == null) {
                        MyApp.saveLog("GaodeMapLayout changeMarkerSatus td null", "UncaughtExceptionHandler.txt");
                    }
                    GeoCoordinate coord = spotList.get(td.getTourId());
                    GaodeMarkerObject gmo1 = routeLineMarkerList.get(td.getTourId());
                    // A pool marker is kept only when its spot is wanted and is not also a route
                    // point; kept markers get their label shown, the others are removed and their
                    // keys collected.
                    if (coord != null && gmo1 == null) {
                        if (gmo.getMarkerLabel() != null) {
                            gmo.getMarkerLabel().setVisible(true);
                        }
                    } else {
                        if (gmo.getMarker() != null) {
                            gmo.getMarker().remove();
                            gmo.setMarker(null);
                        }
                        if (gmo.getMarkerLabel() != null) {
                            gmo.getMarkerLabel().remove();
                            gmo.setMarkerLabel(null);
                        }
                        resultList.add(markerList.keyAt(a));
                    }
                }
            }
        }
        // The highlighted spot is taken out of the pool and the wanted list so only the
        // highlighted marker shows it, and its label is rebuilt when it has been dropped.
        if (selectMarkerObject != null) {
            if (selectMarkerObject.getObject() instanceof ITourData) {
                MyApp.saveLog("  ***changeMarkerSatus selectMarkerObject clear ", "clearSelectMarker.txt");
                ITourData td = (ITourData) selectMarkerObject.getObject();
                if (td == null) {
                    MyApp.saveLog("GaodeMapLayout changeMarkerSatus td null", "UncaughtExceptionHandler.txt");
                }
                GaodeMarkerObject gmo = markerList.get(td.getTourId());
                if (gmo != null) {
                    clearMarkerObject(gmo);
                    resultList.add(td.getTourId());
                }
                if (spotList.indexOfKey(td.getTourId()) != -1) {
                    spotList.remove(td.getTourId());
                }
                LatLng latlng = selectMarkerObject.getLatlng();
                if (latlng != null && selectMarkerLabel == null) {
                    String markerLabelStr = selectMarkerObject.getSpotLabelPath();
                    if (markerLabelStr != null && new File(markerLabelStr).exists()) {
                        selectMarkerLabel = map.addMarker(new MarkerOptions()
                                .position(latlng)
                                .anchor(0.5f, 0.1f).visible(true)
                                .icon(BitmapDescriptorFactory
                                        .fromBitmap(ImageTools
                                                .makeScaledBitmap(markerLabelStr))));
                    }
                }
            }
        }
        // Keys are removed after the scan because removing while indexing with valueAt would shift
        // later entries; a key collected twice finds no holder the second time.
        for (int a = 0; a < resultList.size(); a++) {
            GaodeMarkerObject gmo = markerList.get(resultList.get(a));
            if (gmo != null) {
                clearMarkerObject(gmo);
                markerList.remove(resultList.get(a));
            }
        }
        SparseArray<List<ITourData>> drawList = new SparseArray<>();
        cout = spotList.size();
        for (int a = 0; a < cout; a++) {
            GeoCoordinate coord = spotList.valueAt(a);
            if (coord != null && coord.getTag() instanceof ITourData) {
                ITourData td = (ITourData) coord.getTag();
                if (td == null) {
                    MyApp.saveLog("GaodeMapLayout changeMarkerSatus td null", "UncaughtExceptionHandler.txt");
                }
                GaodeMarkerObject g0 = routeLineMarkerList.get(td.getTourId());
                // New spots without a pool or route marker are bucketed by tour type, so
                // drawSortList sets the order in which the types are added.
                if (markerList.get(td.getTourId()) == null) {
                    if (g0 == null) {
                        int type = td.getTourType();
                        List<ITourData> mapList = drawList.get(type);
                        if (mapList == null) {
                            mapList = new ArrayList<>();
                            mapList.add(td);
                            drawList.put(type, mapList);
                        } else {
                            mapList.add(td);
                        }
                    }
                }
            }
        }
        for (int a = 0; a < drawSortList.length; a++) {
            List<ITourData> mapList = drawList.get(drawSortList[a]);
            if (mapList != null) {
                drawMarker(mapList);
            }
        }
        spotList.clear();
        if (routeLineMarkerList.size() > 0) {
            allRouteMarkerTop();
        }
        if (selectMarker != null) {
            selectMarker.setToTop();
        }
        if (myMarker != null) {
            myMarker.setToTop();
        }
        changeMarkerLockSatus = false;
        MyApp.saveLog(" 刷新完成.. " + cout + " zoom " + map.getCameraPosition().zoom, "amap.log");
        if (mapAction != null) {
            mapAction.mapCameraChangeFinish(0, null, null);
        }
    }

    public void changeMarkerStatus_routeApp() {
        drawRouteAppLine();
    }
    /**
     * Route-app line with its start and end markers, drawn by drawRouteAppLine and removed by
     * clearRouteAppLine.
     */
    Marker markerRouteStart = null;
    Marker markerRouteEnd = null;
    Polyline polylineRouteAppLine = null;

    @Override
    public void clearRouteAppLine() {
        Log.e("test", "clearRouteAppLine");
        if (polylineRouteAppLine != null) {
            polylineRouteAppLine.remove();
            polylineRouteAppLine = null;
        }
        if (markerRouteStart != null) {
            markerRouteStart.remove();
            markerRouteStart = null;
        }
        if (markerRouteEnd != null) {
            markerRouteEnd.remove();
            markerRouteEnd = null;
        }
    }

    /**
     * Draws the route-app line from routeAppCoordList once; while polylineRouteAppLine exists
     * later calls return at once, and clearRouteAppLine allows a redraw. The first point gets the
     * circle_start marker and the last the circle_end marker, created once and moved on later
     * draws; a single point receives both.
     */
    public void drawRouteAppLine() {
        MyApp.saveLog("drawRouteAppLine called", "drawRouteAppLine.log");
        if (polylineRouteAppLine != null) {
            return;
        }
        if (routeAppCoordList == null) {
            return;
        }
        int cout = routeAppCoordList.size();
        PolylineOptions options = new PolylineOptions().width(ImageTools.dp2Px(8)).color(Color.BLUE);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromAsset("img/Icon_road_blue_arrow");
        if (descriptor != null) {
            options.setCustomTexture(descriptor);
        }
        MyApp.saveLog("drawRouteAppLine called cout=" + cout, "drawRouteAppLine.log");
        for (int a = 0; a < cout; a++) {
            GeoCoordinate sc = routeAppCoordList.get(a);
            if (sc != null) {
                MyApp.saveLog(a + " drawRouteAppLine called " + sc.getName(), "drawRouteAppLine.log");
                LatLng latlng = new LatLng(sc.getLatitude(), sc.getLongitude());
                MyApp.saveLog(a + " options.add(latlng " + latlng.latitude, "drawRouteAppLine.log");
                options.add(latlng);
                if (a == 0) {
                    Bitmap bitmap = BitmapFactory.decodeResource(MyApp.getInstance().getApplicationContext().getResources(), R.drawable.circle_start);
                    if (markerRouteStart == null && bitmap != null) {
                        markerRouteStart = map.addMarker(new MarkerOptions()
                                .position(latlng).anchor(0.5f, 0.5f).icon
                                        (BitmapDescriptorFactory
                                                .fromBitmap(bitmap)));
                    } else {
                        markerRouteStart.setPosition(latlng);
                    }
                }
                if (a == cout - 1) {
                    Bitmap bitmap = BitmapFactory.decodeResource(MyApp.getInstance().getApplicationContext().getResources(), R.drawable.circle_end);
                    if (markerRouteEnd == null && bitmap != null) {
                        markerRouteEnd = map.addMarker(new MarkerOptions()
                                .position(latlng).anchor(0.5f, 0.5f).icon
                                        (BitmapDescriptorFactory
                                                .fromBitmap(bitmap)));
                    } else {
                        markerRouteEnd.setPosition(latlng);
                    }
                }
            }
        }
        MyApp.saveLog(" map.addPolyline(options) called ", "drawRouteAppLine.log");
        polylineRouteAppLine = map.addPolyline(options);
    }

    /**
     * Ends the highlight; nothing happens unless both the holder and its marker exist. A route
     * point's hidden route marker and label are shown again, and any other spot gets a new normal
     * marker with a visible label in markerList. The play marker and label are removed, the circle
     * only hidden so the next highlight can reuse it, and the holder's own overlays removed.
     */
    public void clearSelectMarker() {
        MyApp.saveLog("clearSelectMarker() called ", "clearSelectMarker.txt");
        if (selectMarkerObject == null || selectMarker == null) {
            return;
        }
        MyApp.saveLog("start clearSelectMarker  ", "clearSelectMarker.txt");
        if (selectMarkerObject.getObject() instanceof ITourData) {
            ITourData td = (ITourData) selectMarkerObject.getObject();
            if (td == null) {
                MyApp.saveLog("GaodeMapLayout clearSelectMarker td null", "UncaughtExceptionHandler.txt");
            }
            MyApp.saveLog("  clearSelectMarker td.getTourName()=" + td.getTourName(), "clearSelectMarker.txt");
            GaodeMarkerObject gmo = routeLineMarkerList.get(td.getTourId());
            if (gmo != null) {
                MyApp.saveLog("  clearSelectMarker 推荐路线中的点", "clearSelectMarker.txt");
                if (gmo.getMarker() != null) {
                    Log.e("routefragment", "清除选择标注，在推荐路线中找到：");
                    gmo.getMarker().setVisible(true);
                }
                if (gmo.getMarkerLabel() != null) {
                    gmo.getMarkerLabel().setVisible(true);
                }
            } else {
                MyApp.saveLog("  clearSelectMarker 景点列表中的点", "clearSelectMarker.txt");
                GeoCoordinate geo = td.getGeoCoordinate();
                geo = td.getGeoCoordinate();
                if (geo != null) {
                    gmo = createMarkerObject(geo);
                    createMarkerLabel(gmo);
                    if (gmo.getMarkerLabel() != null) {
                        gmo.getMarkerLabel().setVisible(true);
                    }
                    markerList.put(td.getTourId(), gmo);
                }
            }
        }
        if (selectMarker != null) {
            selectMarker.remove();
            selectMarker = null;
        }
        if (selectCircle != null) {
            selectCircle.setVisible(false);
        }
        if (selectMarkerLabel != null) {
            selectMarkerLabel.remove();
            selectMarkerLabel = null;
        }
        clearMarkerObject(selectMarkerObject);
        selectMarkerObject = null;
    }

    /**
     * Raises every route marker above the other markers.
     */
    public void allRouteMarkerTop() {
        int cout = routeLineMarkerList.size();
        for (int a = 0; a < cout; a++) {
            GaodeMarkerObject gmo = routeLineMarkerList.valueAt(a);
            if (gmo != null && gmo.getMarker() != null) {
                gmo.getMarker().setToTop();
            }
        }
    }

    /**
     * Rebuilds a marker after its icon may have changed: a pooled holder is replaced by a new
     * marker with a visible label, and an id that is not pooled but is the highlighted spot gets
     * its highlight rebuilt with the select icon.
     */
    @Override
    public void refreshMarkerIcon(int id) {
        Log.e("GMap", "refreshMarkerIcon " + id);
        MyApp.saveLog("refreshMarkerIcon id=" + id, "refreshMarkerIcon.log");
        GaodeMarkerObject gmo = markerList.get(id);
        if (gmo != null) {
            MyApp.saveLog("refreshMarkerIcon 标注池找到对象 ", "refreshMarkerIcon.log");
            if (gmo.getObject() instanceof ITourData) {
                ITourData td = (ITourData) gmo.getObject();
                if (td != null) {
                    MyApp.saveLog("refreshMarkerIcon 标注池找到对象 td != null ", "refreshMarkerIcon.log");
                    gmo.clear();
                    GeoCoordinate coord = td.getGeoCoordinate();
                    MyApp.saveLog("refreshMarkerIcon 标注池找到对象coord getLatitude = " + coord.getLatitude(), "refreshMarkerIcon.log");
                    gmo = createMarkerObject(coord);
                    if (gmo != null) {
                        markerList.put(id, gmo);
                    }
                    createMarkerLabel(gmo);
                    if (gmo.getMarkerLabel() != null) {
                        gmo.getMarkerLabel().setVisible(true);
                    }
                }
            }
            MyApp.saveLog("refreshMarkerIcon 标注池找到对象  end", "refreshMarkerIcon.log");
        } else {
            MyApp.saveLog("refreshMarkerIcon 标注池没有找到对象。。。", "refreshMarkerIcon.log");
            if (selectMarkerObject != null) {
                if (selectMarker != null) {
                    if (selectMarkerObject.getObject() instanceof ITourData) {
                        ITourData td = (ITourData) selectMarkerObject.getObject();
                        if (td == null) {
                            MyApp.saveLog("GaodeMapLayout refreshMarkerIcon td null", "UncaughtExceptionHandler.txt");
                        }
                        MyApp.saveLog("refreshMarkerIcon selectMarkerObject= " + td.getTourId() + "  id " + id + "  name " + td.getTourName(), "refreshMarkerIcon.log");
                        if (td.getTourId() == id) {
                            selectMarkerObject.clear();
                            selectMarkerObject.setObject(td);
                            initSelectMarkerPlay(selectMarkerObject, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds and shows the label of a pooled spot, but only when its label file exists.
     */
    @Override
    public void refreshMarkerLabel(int id) {
        Log.e("refreshMarkerLabel", "refreshMarkerLabel " + id);
        GaodeMarkerObject gmo = markerList.get(id);
        if (gmo != null) {
            Log.e("refreshMarkerLabel", "refreshMarkerLabel gmo ok. ");
            String m = gmo.getSpotLabelPath();
            if (!(new File(m).exists())) {
                return;
            }
            createMarkerLabel(gmo);
            if (gmo.getMarkerLabel() != null) {
                gmo.getMarkerLabel().setVisible(true);
            }
        }
    }

    /**
     * Removes a holder's marker and label from the map and clears its references; the holder and
     * its object remain, so callers remove pool entries themselves.
     */
    public void clearMarkerObject(GaodeMarkerObject gmo) {
        if (gmo != null) {
            MyApp.saveLog("*** clearMarkerObject ", "clearSelectMarker.txt");
            if (gmo.getMarker() != null) {
                gmo.getMarker().remove();
                gmo.setMarker(null);
            }
            if (gmo.getMarkerLabel() != null) {
                gmo.getMarkerLabel().remove();
                gmo.setMarkerLabel(null);
            }
        }
    }

    /**
     * Shows every pooled marker and label again; pool values are expected to be non-null.
     */
    public void resetMarkerList() {
        int cout = markerList.size();
        for (int a = 0; a < cout; a++) {
            GaodeMarkerObject gmo = markerList.valueAt(a);
            if (gmo.getMarker() != null) {
                gmo.getMarker().setVisible(true);
            }
            if (gmo.getMarkerLabel() != null) {
                gmo.getMarkerLabel().setVisible(true);
            }

        }
    }

    /**
     * Removes the route markers and empties the route pool, leaving the route line in place.
     */
    public void clearRouteMarkers() {
        int cout = routeLineMarkerList.size();
        for (int a = 0; a < cout; a++) {
            clearMarkerObject(routeLineMarkerList.valueAt(a));
        }
        routeLineMarkerList.clear();
    }

    /**
     * After a location failure the user marker, its position circle and both dashed lines are
     * removed; the next location builds them again.
     */
    @Override
    public void locationException() {
        MyApp.saveLog(MyApp.getTimeShort() + " locationException ... ", "Logzzy1.txt");
        setMyMarkerToNull("locationException()");
        if (myCircle != null) {
            myCircle.remove();
            myCircle = null;
        }
        setMyPolylineToNull();
        setMyTestPolylineToNull();
    }

    /**
     * Reloads the marker of td only when it is already pooled; the new marker has no label.
     */
    @Override
    public void reloadMarker(ITourData td) {
        if (td == null) {
            return;
        }
        GaodeMarkerObject gmo = markerList.get(td.getTourId());
        if (gmo != null) {
            clearMarkerObject(gmo);
            markerList.remove(td.getTourId());
            GaodeMarkerObject newGmo = createMarkerObject(td.getGeoCoordinate());
            if (newGmo != null) {
                markerList.put(td.getTourId(), newGmo);
            }
        }
    }

    @Override
    public void changeTracePoint(String strClient) {
    }
}
