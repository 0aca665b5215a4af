/*
 * Declares what a map view asks of its host: where to center, which route and trace to draw, which
 * spot is selected and which display options apply. It also carries callbacks for marker clicks,
 * map clicks, camera changes and full-map requests. Its constants, implicitly static final as
 * interface fields, name the full-map modes 100 to 106, an animation-finished code, a default zoom
 * and two template types.
 */
package com.quarilia.sanyatourism.map;

import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.trace.TraceLine;

import java.util.List;

public interface IMapAction {
    public static final int FULL_MAP_SCENE_SPOT = 100;
    public static final int FULL_MAP_LAST＿LOCATION = 101;
    public static final int FULL_MAP_ROUTE_SPOT = 102;
    public static final int FULL_MAP_FOOT_SPOT = 103;
    public static final int FULL_MAP_MY＿LOCATION = 104;//我的位置
    public static final int FULL_MAP_CUSTOM_TYPE = 105;//自定义
    public static final int FULL_MAP_AUTO_PLAY_TYPE = 106;
    /**
     * Declared without modifiers but still a public static final constant, like every interface
     * field.
     */
    int FULL_MAP_ANIM_FINISH = 1999;//地图动画结束


    public final static int DEFAULT_MAP_ZOOM = 19;

    void sendMapCenter(double lat, double lng);

    void sendMapParam(float zoom, double lat, double lng);

    List<GeoCoordinate> getCurrentRouteListNew();
    List<Integer> getCurrentRouteList();

    public void markerClick(Object object);

    public void mapCameraChangeFinish(float zoom, GeoCoordinate centerCoord, GeoCoordinate cameraCoord);

    public boolean isShowMarkerLabel();

    public int getSelectSpotId();

    public boolean isLineAnimate();

    public boolean isMarkerClick();

    public void mapOnClick();

    public void mapOnLongClick();

    public GeoCoordinate getLastCoord();

    public float getMapZoom();

    public int getInitMapType();

    public TraceLine getTraceLine();

    public int getTemplateType();

    public boolean isShowSpot();

    public String getCacheParam();

    public boolean isDrawTourLine();



    public final static int TemplateType_Foot = 3;
    public final static int TemplateType_RoureLine = 4;

    public boolean isSnapsshot();

    public void sceneMapFull(int type);

    void footAnimEvent(int status);

    List<Integer> getCustomSpotTypes();
}
