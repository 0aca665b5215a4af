/*
 * Pairs a map marker and an optional label marker with the data object behind them, which is
 * either an ITourData spot or a TraceAction. Position, icon paths and label anchor are all derived
 * from the object's runtime type. Route numbering and the shared isTourLine flag choose between
 * icon variants. Call setObject before setMarker and setMarkerLabel, since those copy the object
 * into the marker only at that moment.
 */
package com.quarilia.sanyatourism.map;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.trace.TraceAction;

import java.io.File;

public class GaodeMarkerObject {
    private Marker marker;
    private Marker markerLabel;
    private Object object;
    private int status = 16;
    /**
     * Values above zero make getIconPath return a numbered icon instead of the spot's own.
     */
    private int routeNum = -1;//游览路线内第几个景点

    /**
     * Anchor values returned by getMarkerLableAnchor; marker2 is the fallback for every unmatched
     * case.
     */
    private float marker1 = -0.2f;
    private float marker2 = -0.05f;

    public LatLng getLatlng() {
        // A placed marker's position wins over the data object; without either, or with an object
        // of another type, the result is null.
        if (marker != null) {
            return marker.getPosition();
        } else if (object != null) {
            if (object instanceof ITourData) {
                GeoCoordinate coord = ((ITourData) object).getGeoCoordinate();
                return new LatLng(coord.getLatitude(), coord.getLongitude());
            } else if (object instanceof TraceAction) {
                TraceAction trace = (TraceAction) object;
                // Trace coordinates go through autoConvertCoord first, unlike ITourData, which
                // supplies a GeoCoordinate directly.
                GeoCoordinate coord = GeoCoordinate.autoConvertCoord(trace.getLat(), trace.getLng());
                return new LatLng(coord.getLatitude(), coord.getLongitude());
            }
        }

        return null;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
        if(this.marker != null) {
            // Copies the current object into the marker; a later setObject does not update it.
            this.marker.setObject(this.object);
        }
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public String getSpotLabelPath() {
        if (object instanceof ITourData) {
            return ((ITourData) object).getLabelPath();
        }
        return "";
    }

    public String getSpotName() {
        if (object instanceof ITourData) {
            return ((ITourData) object).getTourName();
        }
        return "";
    }


    /**
     * Static, so one setting applies to every instance; it picks the TraceAction icon in
     * getIconPath.
     */
    public static boolean isTourLine = false;

    public String getIconPath() {

        if (object instanceof ITourData) {
            // Numbered route icon: for routeNum 3 this yields the number folder path followed by
            // the separator and JD_3.
            if (routeNum > 0) {

                String path = DefinitionAdv.getPoiImagePath("/number");
                return path + File.separator + "JD_" + routeNum;
            } else {


                ITourData spotData = (ITourData) object;
                String markerPath = spotData.getIconPath();


                // Only when the app type is 1, the scene type is 13 and the spot's tour type is 2
                // is the spot's own icon replaced by the fixed web marker icon, and the choice is
                // logged.
                if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 13
                        && spotData.getTourType() == 2) {

                    markerPath = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator +
                            "spot_marker_icon_web_1";
                    MyApp.saveLog("markerPath="  + markerPath, "getSpotTypeMarkerIcon.log");
                }

                return markerPath;
            }
        } else if (object instanceof TraceAction) {
            TraceAction action = (TraceAction) object;
            if(action != null){
                // With isTourLine set, the action supplies its own icon; otherwise every trace
                // action shows the same fixed end-point icon.
                if(isTourLine){
                    return action.getPointIcon();
                }else {

                    return DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator +
                            "apoint_end";
                }
            }
        }
        return null;
    }

    public String getSelectIconPath() {
        if (object instanceof ITourData) {
            return ((ITourData) object).getSelectIconPath();
        } else {
            return null;
        }
    }

    public String getPlayIconPath() {
        if (object instanceof ITourData) {
            return ((ITourData) object).getSelectIconPath();
        }
        return null;
    }

    public int getRouteNum() {
        return routeNum;
    }

    public void setRouteNum(int routeNum) {
        this.routeNum = routeNum;
    }

    public Marker getMarkerLabel() {
        return markerLabel;
    }

    public void setMarkerLabel(Marker markerLabel) {
        this.markerLabel = markerLabel;
        if(this.markerLabel != null) {
            this.markerLabel.setObject(this.object);
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Takes both markers off the map and drops the data object, after which the ITourData and
     * TraceAction branches of the getters fall through to their empty or null results.
     */
    public void clear() {
        if (marker != null) {
            marker.remove();
        }
        if (markerLabel != null) {
            markerLabel.remove();
        }
        object = null;
    }

    //return relative of anchor
    public float getMarkerLableAnchor(){
        if((object != null) && ( object instanceof ITourData )) {
            ITourData data = (ITourData) object;
            int type = data.getTourType();
            // Tour types 100, 1, 0 and 2 get marker1 (-0.2); type 3 gets marker1 only with a score
            // of exactly 100, else marker2 (-0.05), as does every other type and any non-ITourData
            // object.
            if(type == 100 || type == 1|| type == 0 || type == 2){
                return marker1;
            }else if(type == 3){
                if (data.getTourScore() == 100) {
                    return marker1;
                }else {
                    return marker2;
                }
            }else{

                return marker2;
            }
        }
        return marker2;
    }
}
