/*
 * Contract for a destination object. It covers the object's identity and parent, names,
 * coordinates and bounds, zoom limits, thumbnail and icon paths, audio files and their download
 * state, guide and route lists, child complexes and spots, and several flags. Setters exist only
 * for zoom, radius, coordinates, speaker, true-voice count, route list and the beacon flag.
 */
package com.quarilia.sanyatourism.data;

import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.total.model.SearchResultObject;

import java.util.List;

/**
 * 所有目的地对象的接口，TourDataBase 实现
 */
public interface ITourData {
    int getParentType();
    int getParentId();
    int getTourId();
    int getId();
    int getTourType();
    String getTourName();
    String getTourNameEn();
    double getTourLat();
    double getTourLng();
    String getThumbPath();
    String getThumbName();
    double getTourScore();
    int getTourDataType();
    boolean isAudioFlag();
    boolean isAudioLocalExist();
    boolean isAudioZipNeedDownload();
    String getAudioPath();
    String getAudioPath_only();
    String getTtsBrief();
    String getDesc();
    String getDescSub();
    float getMinZoomForId(int id);
    float getMinZoom();
    float getMaxZoom();
    void setMaxZoom(float tmpMaxZoom);
    void resetMaxZoom(float tmpMaxZoom);
    double getMaxLat();
    double getMaxLng();
    double getMinLat();
    double getMinLng();
    /**
     * Overloaded: one form takes no coordinates, and the other takes an explicit latitude and
     * longitude.
     */
    int getToSelfDistance();
    int getToSelfDistance(double lat, double lng);
    double getTourRadius();
    void setTourRadius(double tmpRadius);
    GeoCoordinate getGeoCoordinate();
    String getLabelPath();
    String getIconPath();
    String getSelectIconPath();
    int getGuideNum();
    void loadGuideList();
    List<GuideObject> getGuideList();
    String getAudioUrl();
    float getMapLevel();
    void setLatlng(double lat, double lng);
    int getSpotNum();
    String getTourSpeaker();
    void setTourSpeaker(String speaker);
    List<ComplexObject> getComplexList();
    int getAudioHead();
    int getComplexNum();
    int getComplexNumTotal();
    List<ITourData> getTrueVoiceList();
    int getTrueVoiceNum();
    void setTrueVoiceNum(int num);
    List<String> getParamList();
    int getRouteLineNum();
    List<String> getImageList();
    Route searchRouteForKey(String key);
    List<Route> getRouteList();
    void setRouteList(List<Route> list);
    List<SearchResultObject> readSearchBank();
    String getAudioMd5();
    boolean isBeacon();
    void setBeacon(boolean beacon);
    /**
     * Capitalised, unlike the other methods; implementers must match this exact name.
     */
    boolean ContainTourId(int tid);
    boolean isPlay();
    boolean isSpecial();
    /**
     * Same signature as ExtendRange.inScene, which tests a coordinate against a polygon.
     */
    boolean inScene(GeoCoordinate coord);
}
