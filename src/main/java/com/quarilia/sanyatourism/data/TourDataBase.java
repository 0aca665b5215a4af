/*
 * Holds the data of one tour destination in public fields that other code fills, and answers the
 * ITourData queries from them. Coordinates use 999 (or -999) to mean unset. Missing point
 * coordinates are derived from the bounding box, and reCompCoordArea can rebuild that box from sub
 * objects and spots. Getters that need local files (thumbnail, marker label) start background
 * tasks when the file is absent. Parent type and id can be taken over by a "special" container
 * that lists this tour. The distance to the user is cached for four seconds.
 */
package com.quarilia.sanyatourism.data;

import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.runnable.CreateMarkerLableRunnable;
import com.quarilia.sanyatourism.runnable.ImageDownloadRunnable;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.LocalLocationService;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.service.Rectangle;
import com.quarilia.sanyatourism.total.model.SearchResultObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 目的地基类
 */
public abstract class TourDataBase implements ITourData {
    /**
     * Fallback values that getParentType and getParentId return when no special container claims
     * this tour.
     */
    public int parentId = 0;
    public int parentType = 0;
    /**
     * complex_id and object_type_id together give the tour id through TourDataTool.getTourDataId,
     * and they also key the local audio, label and icon paths; -1 means not yet assigned.
     */
    public int complex_id = -1;
    public int object_type_id = -1;
    public String name = "";
    public String name_en = "";

    public String parent_name = "";
    public String parent_name_en = "";

    public int classType = -1;
    public String desc = "";
    public String sub_desc = "";
    public String tts_desc = "";
    public double radius = 0;
    public float minZoom = 0;
    public float maxZoom = 0;
    public float mapLevel = 0;
    public int lang_type_id = 0;
    public ExtendRange extendRange = new ExtendRange();
    /**
     * Bounding box of the destination; 999 means the bound is unset, and getToSelfDistance and
     * inScene only use the box when no bound is ±999.
     */
    public double minLat = 999;
    public double minLng = 999;
    public double maxLat = 999;
    public double maxLng = 999;
    public int is_audio = 0;
    public String audio_md5 = "";
    public String thumb_md5 = "";
    public String speaker = "";
    /**
     * 999 means no point coordinate; getTourLat and getTourLng may later overwrite these with the
     * box center.
     */
    public double latitude = 999;
    public double longitude = 999;
    public int score_value = 0;
    public int tour_data_type = 0;
    public int spot_num = 0;
    public int guide_num = 0;
    public int link_data_type_id = 0;
    public int irregular_range = 0;

    private boolean isBeaconFlag = false;

    public List<SpotTypeObject> SpotTypeObjectList = new ArrayList<SpotTypeObject>();
    public List<String> images = new ArrayList<String>();
    public List<GuideObject> guideList = new ArrayList<GuideObject>();
    public List<HotSpot> hotSpotList = new ArrayList<HotSpot>();
    public List<SubObject> subObjectList = new ArrayList<SubObject>();
    public List<RefObject> refList = new ArrayList<RefObject>();
    public List<ComplexObject> complexList = new ArrayList<ComplexObject>();

    public List<ITourData> trueVoiceList = new ArrayList<ITourData>();
    public List<String> paramList = new ArrayList<String>();
    /**
     * Filled by subclasses; ContainTourId and reCompCoordArea scan spotList, and the route search
     * and getters use routeList.
     */
    protected List<SpotPlace> spotList = new ArrayList<SpotPlace>();
    protected List<Route> routeList = new ArrayList<Route>();

    public int audio_head = 0;//音频头部
    public int complex_num = 0;
    public int complex_num_total = 0;
    public int audio_num = 0;//点对应的实景语音数量
    public int line_num = 0;
    public int is_play = 0;//音频是否需要播放
    public int special = 0;
    public int audio_duration = 0;//音频时长

    // 距离缓存，4秒内直接返回上次计算结果
    private int cacheDist = -1;
    /**
     * Starting at -1 makes the elapsed time far above 4000 ms, so the first distance request
     * always computes.
     */
    private long cacheTimer = -1L;

    /**
     * Returns the parentType of this
     *
     * @return parentType
     */
    @Override
    public int getParentType() {
        // A special tour data is itself a container, so it reports -1 as having no parent.
        if (isSpecial())
            return -1;

        // Under app type 1 the container is the main tour data from MyApp, and it counts only if
        // it is special; otherwise it is the last special tour data from TourDataTool. When that
        // container's sub objects or spots include this tour id, its type replaces the stored
        // parentType.
        if (GlobalParam.getCurrentAppType() == 1) {
            ITourData itd = MyApp.getInstance().getMainTourData("getParentType");
            if (itd != null && itd.isSpecial()) {
                if (itd.ContainTourId(getTourId())) {
                    return itd.getTourType();
                }
            }
        } else {
            ITourData itd = TourDataTool.getLastSpecialTourData();
            if (itd != null && itd.ContainTourId(getTourId())) {
                return itd.getTourType();
            }
        }

        return parentType;
    }

    @Override
    public int getParentId() {
        if (isSpecial())
            return -1;

        // Uses the same container choice as getParentType and returns the container's id, so the
        // parent type and parent id always name the same container.
        if (GlobalParam.getCurrentAppType() == 1) {
            ITourData itd = MyApp.getInstance().getMainTourData("getParentType");
            if (itd != null && itd.isSpecial()) {
                if (itd.ContainTourId(getTourId())) {
                    return itd.getId();
                }
            }
        } else {
            ITourData itd = TourDataTool.getLastSpecialTourData();
            if (itd != null && itd.ContainTourId(getTourId())) {
                return itd.getId();
            }
        }
        return parentId;
    }


    @Override
    public int getTourId() {
        return TourDataTool.getTourDataId(object_type_id, complex_id);
    }

    @Override
    public int getId() {
        return complex_id;
    }

    @Override
    public int getTourType() {
        return object_type_id;
    }

    @Override
    public String getTourName() {
        return name;
    }

    @Override
    public String getTourNameEn() {
        return name_en;
    }

    @Override
    public double getTourLat() {
        // The abs test catches both 999 and -999. Only object types 0 to 2 derive the center, and
        // the result is written back so later calls skip this. Example: minLat 18.2 and maxLat
        // 18.4 give 18.3; if both bounds are still 999 the result is 999 again.
        if(Math.abs(latitude) == 999) {
            if((object_type_id >= 0) && (object_type_id < 3)){
                latitude = (maxLat + minLat) / 2.0;
            }
        }

        return latitude;
    }

    @Override
    public double getTourLng() {
        if(Math.abs(longitude) == 999) {
            // Same as getTourLat, for longitude: minLng 109.4 and maxLng 109.6 give 109.5 and
            // store it.
            if((object_type_id >= 0) && (object_type_id < 3)){
                longitude = (minLng + maxLng) / 2.0;
            }
        }

        return longitude;
    }

    @Override
    public String getThumbPath() {
        String path = "";

        // The thumbnail is used only when the md5 is 32 characters, the length of a hex MD5;
        // otherwise "" is returned. A missing file starts a download, but the path is still
        // returned, so the file may not exist yet when the caller reads it.
        if (thumb_md5.length() == 32) {
            path = DefinitionAdv.getThumbPath() + thumb_md5;
            File file = new File(path);

            if (!file.exists()) {
                ImageDownloadRunnable.startTask(getTourId(), thumb_md5, path, 2);
            }
        }

        return path;
    }

    @Override
    public String getThumbName() {
        return thumb_md5;
    }

    @Override
    public double getTourScore() {
        return score_value;
    }

    @Override
    public int getTourDataType() {
        return tour_data_type;
    }

    @Override
    public boolean isAudioFlag() {
        return is_audio == 1;
    }

    @Override
    public boolean isAudioLocalExist() {
        // Logs at error level on every call, including each call made through
        // isAudioZipNeedDownload.
        if (isAudioFlag()) {
            String audioPath = getAudioPath();
            Log.e("isAudioLocalExist", "isAudioLocalExist audioPath=" + audioPath);
            File file = new File(audioPath);

            if (file.exists()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isAudioZipNeedDownload() {
        // True only when the tour has audio and the file is not yet on disk, i.e. a download is
        // needed.
        if (isAudioFlag() && !isAudioLocalExist()) {
            return true;
        }

        return false;
    }

    @Override
    public String getAudioPath() {
        return PathTools.getLocalAudioPath(complex_id, object_type_id);
    }

    @Override
    public String getAudioPath_only() {
        String audioPath = getAudioPath();
        return audioPath;
    }

    @Override
    public String getTtsBrief() {
        return tts_desc;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public String getDescSub() {
        return sub_desc;
    }

    @Override
    public float getMinZoomForId(int id) {
        return maxZoom;
    }

    @Override
    public float getMinZoom() {
        // Special tour data reports a minimum zoom of 0 whatever minZoom holds.
        if (isSpecial())
            return 0;

        return minZoom;
    }

    @Override
    public float getMaxZoom() {
        return maxZoom;
    }

    @Override
    public void setMaxZoom(float tmpMaxZoom) {
        maxZoom = tmpMaxZoom;
    }

    @Override
    public void resetMaxZoom(float tmpMaxZoom) {
        maxZoom = tmpMaxZoom;
    }

    @Override
    public double getMaxLat() {
        return maxLat;
    }

    @Override
    public double getMaxLng() {
        return maxLng;
    }

    @Override
    public double getMinLat() {
        return minLat;
    }

    @Override
    public double getMinLng() {
        return minLng;
    }

    @Override
    public int getToSelfDistance() {
        // Uses the rough location; the overload below may return its cached value instead of
        // measuring from this position.
        GeoCoordinate geo = GlobalParam.getInstance().getLocationRough();
        return getToSelfDistance(geo.getLatitude(), geo.getLongitude());
    }

    @Override
    public int getToSelfDistance(double lat, double lng) {

        // Within 4000 ms of the last stored result, the cached value is returned whatever lat and
        // lng are passed, so two different points asked within four seconds get the same answer.
        if((System.currentTimeMillis() - cacheTimer) < 4000) {
            return cacheDist;
        } else {
            int ret = -1;
            // Coordinates within 0.01 of zero count as no fix: the result is -1 and the cache is
            // left untouched.
            if((Math.abs(lat) > 0.01) && (Math.abs(lng) > 0.01)) {
                // Prefers the point coordinate, and falls back to the box center only when all
                // four bounds are set; with neither available, ret stays -1.
                if((latitude != 999) && (longitude != 999)) {
                    ret = (int)LocalLocationService.compDist(lat, lng, getTourLat(), getTourLng());
                } else {
                    if ((minLat != 999) && (maxLat != 999) && (minLng != 999) && (maxLng != 999)) {
                        ret = (int)LocalLocationService.compDist(lat, lng, ((minLat + maxLat) / 2.0), ((minLng + maxLng) / 2.0));
                    }
                }

                // The cache is refreshed even when ret is -1, so a missing coordinate is also
                // remembered for four seconds.
                cacheTimer = System.currentTimeMillis();
                cacheDist = ret;
            }

            return ret;
        }
    }

    @Override
    public double getTourRadius() {
        return radius;
    }


    @Override
    public void setTourRadius(double tmpRadius) {
        radius = tmpRadius;
    }


    /**
     * Built lazily from getTourLat and getTourLng and tagged with this object; setLatlng clears it
     * so the next call rebuilds it.
     */
    private GeoCoordinate mGeoCoordinate = null;

    @Override
    public GeoCoordinate getGeoCoordinate() {
        if (mGeoCoordinate == null) {
            mGeoCoordinate = GeoCoordinate.autoConvertCoord(getTourLat(), getTourLng());
            mGeoCoordinate.setTag(this);
        }
        return mGeoCoordinate;
    }

    @Override
    public String getLabelPath() {
        // Returns the label path only when the file exists. Otherwise it queues creation of a
        // marker label from the name and audio flag and returns "", so callers must ask again
        // later.
        String labelPath = PathTools.getLocalLabelPath(complex_id, object_type_id);
        File file = new File(labelPath);

        if (file.exists()) {
            return labelPath;
        } else {
            boolean bHasAudio = isAudioFlag();

            CreateMarkerLableRunnable.startTask(getTourId(), getTourName(), labelPath, bHasAudio);
        }

        return "";
    }

    @Override
    public String getIconPath() {
        return PathTools.getIconPath(complex_id, object_type_id, thumb_md5);

    }

    @Override
    public String getSelectIconPath() {
        // Fixed resource path that is the same for every destination.
        String imgPath = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + "sign_play";
        return imgPath;
    }

    @Override
    public int getGuideNum() {
        return guide_num;
    }

    @Override
    public void loadGuideList() {
        // Loads only when guide_num is positive, and appends without clearing, so a second load
        // would add the guides again; getGuideList therefore calls it only while the list is
        // empty.
        if (guide_num > 0) {
            List<GuideObject> guideObjectLists = DataLoad.loadGuide(complex_id, object_type_id, DataDownTool.data_type_spot_guide);

            if (guideObjectLists.size() > 0) {
                guideList.addAll(guideObjectLists);
            }
        }
    }

    @Override
    public List<GuideObject> getGuideList() {
        // Loads on first access; if the load finds nothing, every later call tries again.
        if (guideList.size() < 1) {
            loadGuideList();
        }

        return guideList;
    }

    @Override
    public String getAudioUrl() {
        String url = null;
        // Returns null, not "", when the md5 is not 32 characters.
        if (audio_md5.length() == 32) {
            url = NetWorkTools.getAudioUrl(audio_md5, getId(), getTourType(), NetWorkTools.Audio_Data_Type_Main);
        }
        return url;
    }

    @Override
    public float getMapLevel() {
        return mapLevel;
    }

    @Override
    public void setLatlng(double lat, double lng) {
        this.latitude = lat;
        this.longitude = lng;

        // Drops the cached coordinate so getGeoCoordinate rebuilds it from the new point.
        mGeoCoordinate = null;
    }

    @Override
    public int getSpotNum() {
        return spot_num;
    }

    @Override
    public String getTourSpeaker() {
        return speaker;
    }

    @Override
    public void setTourSpeaker(String speaker) {
        this.speaker = speaker;
    }


    @Override
    public List<ComplexObject> getComplexList() {
        return complexList;
    }

    @Override
    public int getAudioHead() {
        return audio_head;
    }

    @Override
    public int getComplexNum() {
        return complex_num;
    }

    @Override
    public int getComplexNumTotal() {
        return complex_num_total;
    }

    @Override
    public List<ITourData> getTrueVoiceList() {
        return trueVoiceList;
    }

    @Override
    public int getTrueVoiceNum() {
        return audio_num;
    }

    @Override
    public void setTrueVoiceNum(int num) {
        audio_num = num;
    }

    @Override
    public List<String> getParamList() {
        return paramList;
    }

    @Override
    public int getRouteLineNum() {
        return line_num;
    }

    @Override
    public List<String> getImageList() {
        return images;
    }

    @Override
    public Route searchRouteForKey(String key) {
        // Case-insensitive name match on this tour's own routes first. Then, in order, each sub
        // object is resolved through allSpotCacheList and searched the same way, recursively; sub
        // objects missing from the cache are skipped and the first match wins.
        for (int i = 0; i < routeList.size(); i++) {
            Route route = routeList.get(i);
            if (route.getName().equalsIgnoreCase(key)) {
                return route;
            }
        }

        int scount = subObjectList.size();

        for (int i = 0; i < scount; i++) {
            ITourData itd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObjectList.get(i).getTourId());

            if (itd != null) {
                Route route = itd.searchRouteForKey(key);

                if (route != null) {
                    return route;
                }
            }
        }


        return null;
    }

    @Override
    public List<Route> getRouteList() {
        // Returns a new list holding the same Route objects, so adding or removing entries does
        // not change routeList.
        List<Route> list = new ArrayList<>();

        for (int i = 0; i < routeList.size(); i++) {
            list.add(routeList.get(i));
        }
        Log.e("getRouteList", getTourName() + "   getRouteList size=" + list.size());
        return list;
    }

    @Override
    public void setRouteList(List<Route> list) {
        Log.e("setRouteList", getTourName() + "   setRouteList size=" + list.size() + " classType = " + classType);
        // Replaces the contents in place; list must be non-null because its size is logged first.
        routeList.clear();
        routeList.addAll(list);
    }

    @Override
    public List<SearchResultObject> readSearchBank() {
        // Returns a new empty list on every call.
        return new ArrayList<>();
    }

    @Override
    public String getAudioMd5() {
        return audio_md5;
    }

    public void setIrregular_range(int irregular_range) {
        this.irregular_range = irregular_range;
    }

    public int getIrregular_range() {
        return irregular_range;
    }

    @Override
    public boolean equals(Object obj) {
        // Two TourDataBase objects are equal when their tour ids match. A ComplexObject is equal
        // when its id, type and case-insensitive title match this tour.
        if (obj == null)
            return false;

        if (obj instanceof TourDataBase) {
            TourDataBase other = (TourDataBase) obj;

            if (getTourId() == other.getTourId()) {
                return true;
            }
        } else if (obj instanceof ComplexObject) {
            ComplexObject o = (ComplexObject) obj;
            if (o.id == getId() && (o.type == getTourType()) && o.title.equalsIgnoreCase(getTourName())) {
                return true;
            }
        }

        return false;
    }

    public ComplexObject convertToComplexObject() {
        // Copies name, md5s, description, id, type and audio duration, and sets media_type_id to 3
        // and recommended to 1 on every conversion.
        ComplexObject complexObject = new ComplexObject();

        complexObject.title = getTourName();
        complexObject.source = audio_md5;
        complexObject.thumb = thumb_md5;
        complexObject.detail = getDesc();
        complexObject.id = getId();
        complexObject.type = getTourType();
        complexObject.media_type_id = 3;
        complexObject.audio_duration = audio_duration;
        complexObject.recommended = 1;

        return complexObject;
    }

    /**
     * 获取对象在complexList中的序号：自身为0，列表中为下标+1，未找到为-1
     */
    public int getComplexObjectIndex(ComplexObject obj) {
        // Self-match uses the same id, type and title test as equals. List entries are compared
        // with ComplexObject.equals; a match at list index 2 returns 3.
        if (obj == null)
            return -1;

        if (obj.id == getId() && (obj.type == getTourType()) && obj.title.equalsIgnoreCase(getTourName())) {
            return 0;
        }

        if (complexList != null) {
            int scount = complexList.size();

            for (int i = 0; i < scount; i++) {
                if (complexList.get(i).equals(obj)) {
                    return (i + 1);
                }
            }
        }

        return -1;
    }


    @Override
    public boolean isBeacon() {
        return isBeaconFlag;
    }

    @Override
    public void setBeacon(boolean beacon) {
        isBeaconFlag = beacon;
    }

    public void reCompCoordArea() {
        // The accumulators start outside any real coordinate range, so the first valid value
        // replaces them.
        double minLat_tmp = 9999;
        double maxLat_tmp = -9999;
        double minLng_tmp = 9999;
        double maxLng_tmp = -9999;

        if (subObjectList != null) {
            for (int i = 0; i < subObjectList.size(); i++) {
                SubObject tmpSubObject = subObjectList.get(i);
                if (tmpSubObject != null) {
                    // When both bounds of a sub object are valid, both go into the min and the
                    // max. Otherwise its single latitude is used. Longitude is handled the same
                    // way, independently of latitude.
                    if (CheckCoord(tmpSubObject.minLat) && CheckCoord(tmpSubObject.maxLat)) {
                        minLat_tmp = Math.min(minLat_tmp, tmpSubObject.minLat);
                        maxLat_tmp = Math.max(maxLat_tmp, tmpSubObject.minLat);

                        minLat_tmp = Math.min(minLat_tmp, tmpSubObject.maxLat);
                        maxLat_tmp = Math.max(maxLat_tmp, tmpSubObject.maxLat);
                    } else {
                        if (CheckCoord(tmpSubObject.latitude)) {
                            minLat_tmp = Math.min(minLat_tmp, tmpSubObject.latitude);
                            maxLat_tmp = Math.max(maxLat_tmp, tmpSubObject.latitude);
                        }
                    }

                    if (CheckCoord(tmpSubObject.minLng) && CheckCoord(tmpSubObject.maxLng)) {
                        minLng_tmp = Math.min(minLng_tmp, tmpSubObject.minLng);
                        maxLng_tmp = Math.max(maxLng_tmp, tmpSubObject.minLng);

                        minLng_tmp = Math.min(minLng_tmp, tmpSubObject.maxLng);
                        maxLng_tmp = Math.max(maxLng_tmp, tmpSubObject.maxLng);
                    } else {
                        if (CheckCoord(tmpSubObject.longitude)) {
                            minLng_tmp = Math.min(minLng_tmp, tmpSubObject.longitude);
                            maxLng_tmp = Math.max(maxLng_tmp, tmpSubObject.longitude);
                        }
                    }
                }
            }
        }

        // Spots add only their single point, each axis checked on its own.
        if (spotList != null) {
            for (int i = 0; i < spotList.size(); i++) {
                SpotPlace tmpSpotPlace = spotList.get(i);
                if (CheckCoord(tmpSpotPlace.latitude)) {
                    minLat_tmp = Math.min(minLat_tmp, tmpSpotPlace.latitude);
                    maxLat_tmp = Math.max(maxLat_tmp, tmpSpotPlace.latitude);
                }

                if (CheckCoord(tmpSpotPlace.longitude)) {
                    minLng_tmp = Math.min(minLng_tmp, tmpSpotPlace.longitude);
                    maxLng_tmp = Math.max(maxLng_tmp, tmpSpotPlace.longitude);
                }
            }
        }

        // The stored box is replaced only when all four results pass CheckCoord; otherwise the old
        // bounds stay.
        if (CheckCoord(minLat_tmp) && CheckCoord(minLng_tmp) && CheckCoord(maxLat_tmp) && CheckCoord(maxLng_tmp)) {
            minLat = minLat_tmp;
            maxLat = maxLat_tmp;
            minLng = minLng_tmp;
            maxLng = maxLng_tmp;
        }
    }

    @Override
    public boolean ContainTourId(int tid) {
        // Ids of 0 or below never match. Sub objects are checked first, then spots; getParentType
        // and getParentId rely on this to find containers.
        if (tid > 0) {
            if (subObjectList != null) {
                for (int i = 0; i < subObjectList.size(); i++) {
                    SubObject tmpSubObject = subObjectList.get(i);
                    if (tmpSubObject.getTourId() == tid) {
                        return true;
                    }
                }
            }

            for (int i = 0; i < spotList.size(); i++) {
                SpotPlace tmpSpotPlace = spotList.get(i);
                if (tmpSpotPlace.getTourId() == tid) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean isPlay(){
        // The base class always reports false.
        return false;
    }

    @Override
    public boolean isSpecial(){return special == 1;}

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
    public void setParentType(int parentType) {
        this.parentType = parentType;
    }
    public void setComplex_id(int complex_id){
        this.complex_id = complex_id;
    }

    @Override
    public boolean inScene(GeoCoordinate coord) {
        // Writes the bounds and the queried point to autoTourControl.log on every call with a
        // non-null coordinate.
        if (coord != null) {
            MyApp.saveLog(name + " inScene " +
                            minLat + "  " + minLng + "  " + maxLat + " " + maxLng +
                            " coord " + coord.getLatitude() + "  " + coord.getLongitude()
                    , "autoTourControl.log"
            );

            // A valid extendRange takes precedence over the rectangle. The rectangle is used only
            // when no bound is ±999; a null coordinate gives false.
            if (extendRange.isValid()) {
                return extendRange.inScene(coord);
            } else if (
                    (Math.abs(minLat) != 999) &&
                            (Math.abs(minLng) != 999) &&
                            (Math.abs(maxLat) != 999) &&
                            (Math.abs(maxLng) != 999)) {
                Rectangle sceneRect = new Rectangle(minLat, minLng, maxLat, maxLng);
                if (Rectangle.InRectangle(sceneRect, coord)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean CheckCoord(double d) {//如果返回true则坐标有用，否则坐标无效
        // 0, 999 and -999 count as invalid; any other value, including out-of-range ones, counts
        // as valid.
        if (d != 0 && d != 999 && d != -999)
            return true;
        else
            return false;
    }


}
