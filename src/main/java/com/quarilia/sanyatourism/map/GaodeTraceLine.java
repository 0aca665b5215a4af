/*
 * Collects footprint points from TracePoint or TraceAction objects, filters them by time gap and
 * distance, and renders them on an AMap as a chain of textured polylines, each holding one group
 * of points. init must supply the map before draw, because draw calls addPolyline on it.
 * addTracePoint only grows footCoordList; draw turns that list into polylines kept index by index
 * in footPolylineList, which show, hide and clear then act on.
 */
package com.quarilia.sanyatourism.map;

import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.image.ImageTools;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.LocalLocationService;
import com.quarilia.sanyatourism.trace.TraceAction;
import com.quarilia.sanyatourism.trace.TracePoint;
import com.quarilia.sanyatourism.util.GuideManager;

import java.util.ArrayList;
import java.util.List;

public class GaodeTraceLine implements IMapTraceLine {
    public long lastTimer = -1;
    public List<GeoCoordinate> footCoordList = new ArrayList<GeoCoordinate>();
    /**
     * Set from outside; this class only removes these three in clear.
     */
    public Marker startMarker = null;
    public Marker stopMarker = null;
    public Polyline traceLine = null;

    List<Polyline> footPolylineList = new ArrayList<Polyline>();
    AMap map = null;

    @Override
    public void init(Object _map) {
        if (_map instanceof AMap) {
            map = (AMap) _map;
        }
    }

    @Override
    public boolean addTracePoint(Object _point) {
        if (_point != null) {
            long timer = 0;
            GeoCoordinate coord = null;
            if (_point instanceof TracePoint) {
                TracePoint point = (TracePoint) _point;
                timer = point.getTimeStamp();
                coord = GeoCoordinate.autoConvertCoord(point.getLatitude(), point.getLongitude());
            } else if (_point instanceof TraceAction) {
                TraceAction point = (TraceAction) _point;
                timer = point.getTimeStamp();
                coord = GeoCoordinate.autoConvertCoord(point.getLat(), point.getLng());
                // Tagging the coordinate with its action keeps the source action reachable from
                // footCoordList.
                coord.setTag(point);
            }
            // The first point is always accepted and sets the time base.
            if (lastTimer == -1 ) {
                //初始化
                lastTimer = timer;
                footCoordList.add(coord);
                return true;
            } else {
                // A point under 300000 after the previous accepted timestamp is kept; a larger gap
                // is kept only when the point lies within 100 by compDist of the last stored
                // coordinate, e.g. last at 1000 and new at 400000 with distance 80 is accepted.
                if (timer - lastTimer < 300000) {
                    lastTimer = timer;
                    footCoordList.add(coord);
                    return true;
                } else {
                    if (footCoordList.size() > 0) {
                        GeoCoordinate lastCoord = footCoordList.get(footCoordList.size() - 1);
                        double distance = LocalLocationService.compDist(lastCoord.getLatitude(), lastCoord.getLongitude(), coord.getLatitude(), coord.getLongitude());
                        if (distance <= 100) {
                            lastTimer = timer;
                            footCoordList.add(coord);
                            return true;
                        }
                    }
                }
            }
        }
        // Rejected points leave lastTimer unchanged, so the next point is still measured from the
        // last accepted one.
        return false;
    }

    @Override
    public void show() {
        polylineChange(true);
    }

    @Override
    public void hide() {
        polylineChange(false);
    }

    /**
     * Toggles only the footprint polylines; startMarker, stopMarker and traceLine are untouched.
     */
    public void polylineChange(boolean vis) {
        for (int i = 0; i < footPolylineList.size(); i++) {
            Polyline line = footPolylineList.get(i);
            line.setVisible(vis);
        }
    }

    @Override
    public void draw() {
        if (!DefinitionAdv.isDrawFootLine()) {
            return;
        }
        // maxGroupPoints=50   分组显示点最大50
        int cout = footCoordList.size() / (maxGroupPoints - 1);
        if (footCoordList.size() % (maxGroupPoints - 1) > 0) {
            cout++;
        }
        MyApp.saveLog("GaodeTraceLine draw   cout ="+ cout, "atrace.log");
        for (int i = 0; i < cout; i++) {

            int start = i * maxGroupPoints;
            int end = start + (maxGroupPoints - 1);
            // Every group after the first starts one index back, at the point where the previous
            // group's range ended, so consecutive polylines join without a gap.
            if (start > 0){
                start = start  - 1;
            }
            if (end >= footCoordList.size()) {

                end = footCoordList.size() - 1;
            }
            boolean draw = true;
            if (i < footPolylineList.size()) {
                Polyline polyline = footPolylineList.get(i);
                // A stored polyline already holding exactly maxGroupPoints points counts as
                // complete and is not rebuilt; any other group is redrawn from footCoordList.
                if (polyline.getPoints().size() == maxGroupPoints) {

                    draw = false;
                }
            }
            if (draw) {

                PolylineOptions footOption = new PolylineOptions();

                // Width is converted from dp to pixels, and alpha 80 makes the red line partly
                // transparent; the arrow texture is applied only if it loaded.
                footOption.width(ImageTools.dp2Px(LINE_WIDTH)).color(Color.argb(80, 233, 19, 19));


                //实线
                BitmapDescriptor texture = BitmapDescriptorFactory.fromAsset("img/Icon_road_red_arrow");
                if (texture != null) {
                    footOption.setCustomTexture(texture);
                }


                for (int j = start; j <= end; j++) {
                    GeoCoordinate coord = footCoordList.get(j);
                    footOption.add(new LatLng(coord.getLatitude(), coord.getLongitude()));
                }

                Polyline newFootLine = map.addPolyline(footOption);
                // New lines follow the global show-foot-line setting rather than the visibility of
                // the line they replace.
                newFootLine.setVisible(GuideManager.getInstance().getShowFootLine());
                //remove old foot line
                if (i < footPolylineList.size()) {
                    Polyline oldLine = footPolylineList.get(i);
                    footPolylineList.remove(i);
                    //从地图中移除不要的轨迹
                    oldLine.remove();
                    try {
                        oldLine.setPoints(null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                footPolylineList.add(i, newFootLine);

            }
        }
    }

    @Override
    public void clear() {
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (stopMarker != null) {
            stopMarker.remove();
            stopMarker = null;
        }
        if (traceLine != null) {
            traceLine.remove();
            traceLine = null;
        }
        //清理足迹线
        for (int i = 0; i < footPolylineList.size(); i++) {
            Polyline line = footPolylineList.get(i);
            line.remove();
        }
        // Both the polylines and the collected coordinates are dropped, so a later draw with no
        // new points computes zero groups and draws nothing.
        footPolylineList.clear();
        footCoordList.clear();
    }
}
