/*
 * Models a city in the tour data tree: it reads its spots from spot.xml and alike.xml in the city
 * directory, splits out explore spots, and keeps the results in fields it shares with every other
 * method. The spot, alike and explore lists are loaded together by getSpotList, and most readers
 * call it first, so the first read does the load. Spots and sub objects are then combined for map
 * coordinates, geofence nearby lists, search entries, true-voice download lists and per-item zoom
 * levels. Zoom offsets come from an item's position in a combined list, looked up in the coutArray
 * and stepArray tables. Radius, rectangle, fence range, rectangle list, spot types and the
 * true-voice list are each computed once and cached, so later changes to the bounds do not refresh
 * them.
 */
package com.quarilia.sanyatourism.data;

import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.FileHandler;
import com.quarilia.sanyatourism.runnable.CreateMarkerLableRunnable;
import com.quarilia.sanyatourism.runnable.DataDownloadRunnable;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.LocalLocationService;
import com.quarilia.sanyatourism.service.MapZoomCache;
import com.quarilia.sanyatourism.service.Rectangle;
import com.quarilia.sanyatourism.total.model.SearchResultObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityObject extends TourDataBase implements Serializable {

    private static final long serialVersionUID = -8754502728655698262L;

    /**
     * A new city starts with its own minimum zoom of 5.5; maxZoom is set elsewhere, for example
     * through resetMaxZoom.
     */
    public CityObject() {

        object_type_id = 0;// 位置type=0
        minZoom = 5.5f;
        classType = 0;
    }

    @Override
    public double getTourRadius() {
        // Returns the cached half-diagonal radius, which is never below the radius field, so this
        // can be larger than what setTourRadius stored.
        return getRadiusTrue();
    }

    @Override
    public void setTourRadius(double tourRadius) {
        // Truncates toward zero, for example 1500.9 becomes 1500; once getRadiusTrue has cached a
        // value, a later call here no longer changes what getTourRadius returns.
        this.radius = (int) tourRadius;
    }

    /**
     * Passed to TourDataTool.readRectList when the rectangle list is first built, so changing it
     * after readRectList has run has no effect on the cached rectangles.
     */
    private int extended = 0;

    public void setExtended(int exteded) {
        MyApp.saveLog("Scene setExtended()：" + exteded, "LogPT.txt");
        this.extended = exteded;
    }

    public int getExtended() {
        return extended;
    }

    /**
     * Builds one element of the form <id lat="..." ... >id</id>, with one attribute per field and
     * the bounds of every rectangle joined by commas, for example two rectangles with South 18.1
     * and 18.3 give minlat="18.1,18.3".
     */
    public String getOutPutData() {
        String str = "";

        String minLat_str = "";
        String maxLat_str = "";
        String minLng_str = "";
        String maxLng_str = "";

        str = str + "lat=" + "\"" + getTourLat() + "\" ";
        str = str + "lng=" + "\"" + getTourLng() + "\" ";

        // readRectList builds the list on first use through getAllITourData_total, so this call
        // can also trigger the spot file load.
        List<Rectangle> rectList = readRectList();
        for (int i = 0; i < rectList.size(); i++) {
            Rectangle rect = rectList.get(i);
            // Commas go before every value except the first, so the four bound attributes always
            // hold the same number of entries in the same rectangle order.
            if (i > 0) {
                minLat_str += ",";
                maxLat_str += ",";
                minLng_str += ",";
                maxLng_str += ",";
            }
            minLat_str += rect.South;
            maxLat_str += rect.North;
            minLng_str += rect.West;
            maxLng_str += rect.East;

        }

        str = str + "minlat=" + "\"" + minLat_str + "\" ";
        str = str + "maxlat=" + "\"" + maxLat_str + "\" ";
        str = str + "minlng=" + "\"" + minLng_str + "\" ";
        str = str + "maxlng=" + "\"" + maxLng_str + "\" ";

        str = str + "name=" + "\"" + getTourName() + "\" ";
        str = str + "name_en=" + "\"" + getTourNameEn() + "\" ";
        str = str + "radius=" + "\"" + getTourRadius() + "\" ";
        str = str + "thumb=" + "\"" + thumb_md5 + "\" ";
        str = str + "audio_head=" + "\"" + audio_head + "\" ";
        str = str + "scroe=" + "\"" + getTourScore() + "\" ";
        str = str + "complex_num=" + "\"" + complex_num + "\" ";
        str = str + "line_num=" + "\"" + line_num + "\" ";
        str = str + "p_id=" + "\"" + getParentId() + "\" ";
        str = str + "p_type=" + "\"" + getParentType() + "\" ";
        str = str + "desc=" + "\"" + "" + "\" ";
        str = str + "audio=" + "\"" + is_audio + "\" ";
        str = str + "audio_md5=" + "\"" + audio_md5 + "\" ";
        str = str + "maxz=" + "\"" + maxZoom + "\" ";
        str = str + "minz=" + "\"" + minZoom + "\" ";
        str = str + "level=" + "\"" + mapLevel + "\" ";
        str = "<id " + str + ">" + getId() + "</id>";
        return str;
    }

    /**
     * 根据类型获得景点
     */
    public List<SpotPlace> getSpotListForType(int type) {
        List<SpotPlace> allSpotList = getSpotList();

        List<SpotPlace> currentList = new ArrayList<SpotPlace>();

        // Type 0 means no filter and returns every spot; any other type keeps only exact
        // getTourDataType matches. A new list is returned either way, so callers can change it
        // without touching spotList.
        if (type != 0) {
            for (int i = 0; i < allSpotList.size(); i++) {
                if (allSpotList.get(i).getTourDataType() == type) {
                    currentList.add(allSpotList.get(i));
                }
            }
        } else {
            currentList.addAll(allSpotList);
        }

        return currentList;
    }

    /**
     * Null is ignored; adding a spot makes spotList non-empty, so if this runs before getSpotList
     * the files are never read for this city.
     */
    public void addOnsiteSpot(SpotPlace spot) {
        if (spot != null) {
            this.spotList.add(spot);
        }
    }

    /**
     * Loads only while spotList is empty and returns the live field, not a copy. Final order:
     * sorted spots with a 32-character thumb name, then the others, then onsite new spots; explore
     * spots are kept in exploreSpotList instead.
     */
    public List<SpotPlace> getSpotList() {
        String path = DefinitionAdv.getCityPath(complex_id)
                + "spot.xml";
        // If spot.xml is missing and nothing else fills spotList, this block runs again on every
        // call and re-reads alike.xml each time.
        if (this.spotList.size() < 1) {
            // Cleared first so a repeated load does not add the same alike markers or explore
            // spots twice.
            this.alikeMarkerList.clear();
            this.exploreSpotList.clear();
            double moveLat = MyApp.moveLat;
            double moveLng = MyApp.moveLng;
            String alikePath = DefinitionAdv.getCityPath(complex_id)
                    + "alike.xml";
            if (new File(alikePath).exists()) {
                List<AlikeMarkerObject> alikelist = FileHandler.parseAlikeInfo(alikePath);
                if (alikelist != null) {
                    for (int i = 0; i < alikelist.size(); i++) {
                        // Alike markers get the global move offset added to their display
                        // coordinates, while normal spots below keep their raw coordinates.
                        alikelist.get(i).latitude = alikelist.get(i).getTourLat() + moveLat;
                        alikelist.get(i).longitude = alikelist.get(i).getTourLng() + moveLng;
                        TourDataTool.addTourData(4, alikelist.get(i));
                    }
                    alikeMarkerList.addAll(alikelist);
                    Log.e("XXBB", this.getTourName() + " 相同景点数量：" + alikeMarkerList.size() + " alikePath " + alikePath);
                }
            }

            if (new File(path).exists()) {

                List<SpotPlace> spotlist = DataLoad.loadSpotList(path);
                Log.e("XXBB", this.getTourName() + " 景点数量：" + spotlist.size());
                List<SpotPlace> listSpotRemove = new ArrayList<>();
                // Walks backwards so that remove(i) only shifts entries that have already been
                // visited.
                for (int i = spotlist.size() - 1; i >= 0; i--) {
                    SpotPlace mSpot = spotlist.get(i);
                    // Every spot starts at the city's maxZoom as its minimum zoom;
                    // changeSubMinzoom later adds a step based on its position.
                    mSpot.minZoom = this.maxZoom;
                    // A coordinate of 999.0 in either latitude or longitude marks an explore spot:
                    // it is registered under type 3, kept in exploreSpotList and removed from the
                    // main list.
                    if (mSpot.getTourLat() == 999.0 || mSpot.getTourLng() == 999.0) {
                        this.exploreSpotList.add(mSpot);
                        Log.e("XXBB", this.getTourName() + " 探索景点：" + mSpot.getTourName());
                        TourDataTool.addTourData(3, spotlist.get(i));
                        spotlist.remove(i);
                    } else {
                        mSpot.latitude = mSpot.getTourLat();
                        mSpot.longitude = mSpot.getTourLng();
                        TourDataTool.addTourData(8, mSpot);
                        // The loop does not stop at the first match; a spot is flagged as alike if
                        // any marker lists its id.
                        for (int ii = 0; ii < alikeMarkerList.size(); ii++) {
                            if (alikeMarkerList.get(ii).getSpotIdList().contains(spotlist.get(i).getId())) {
                                mSpot.setAlike(true);
                            }
                        }

                        // A thumb name that is not exactly 32 characters moves the spot to the
                        // unsorted tail; because of the backward walk, these end up in reverse
                        // file order.
                        if (mSpot.getThumbName().length() != 32) {
                            listSpotRemove.add(mSpot);
                            spotlist.remove(i);
                        }
                    }
                }

                // Only spots with a 32-character thumb name are sorted, using SpotPlace's own
                // ordering.
                Collections.sort(spotlist);

                spotList.addAll(spotlist);
                spotList.addAll(listSpotRemove);

                // Spots added on site go last and are not sorted.
                List<SpotPlace> onsiteNewSpot = DataLoad.getOnsiteNewSpot(getId(), getTourType());
                spotList.addAll(onsiteNewSpot);
                Log.e("XXBB", this.getTourName() + " 无图景点数量：" + listSpotRemove.size());
            }

            // Counts sub objects plus main-list spots, without explore spots, and is set even when
            // spot.xml is missing.
            this.spot_num = this.subObjectList.size() + spotList.size();

            MyApp.saveLog(this.getTourName() + " 城市读取景点数量 ：" + spotList.size(),
                    "fenceDataRefresh.log");
        }
        return this.spotList;
    }

    private List<SpotTypeClass> spotTypeList = new ArrayList<SpotTypeClass>();//景点类型列表
    private boolean isLoadSceneSpotTypeList = false;//保证只加载一次景区的游览类型列表

    /**
     * Runs the merge once: the spot types of every sub object found in allSpotCacheList as a
     * SceneObject are summed by type, then added into spotTypeList. Scenes that reach the cache
     * after the first call are never counted.
     */
    public List<SpotTypeClass> getSpotTypeList() {
        if (!isLoadSceneSpotTypeList) {
            List<SpotTypeClass> listSceneSpotTypeList = new ArrayList<SpotTypeClass>();
            for (int j = 0; j < subObjectList.size(); j++) {
                ITourData ITourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObjectList.get(j).getTourId());
                // instanceof is false for null, so sub objects without cached data are skipped.
                if (ITourData != null && ITourData instanceof SceneObject) {
                    List<SpotTypeClass> sceneSpotTypeList = ((SceneObject) ITourData).getSpotTypeList();
                    spotTypeListChange(listSceneSpotTypeList, sceneSpotTypeList);
                }
            }

            // If setSpotTypeList ran before the first call, the scene counts are merged into the
            // list it supplied.
            spotTypeListChange(spotTypeList, listSceneSpotTypeList);
            isLoadSceneSpotTypeList = true;
        }

        return spotTypeList;
    }

    /**
     * Replaces the list but leaves the load flag unchanged.
     */
    public void setSpotTypeList(List<SpotTypeClass> spotTypeList) {
        this.spotTypeList = spotTypeList;
    }

    /**
     * Merges by spot type: a matching entry in listOld gets its count increased in place,
     * otherwise the new object itself is added. For example, old {1:3} and new {1:2, 4:5} give
     * {1:5, 4:5}, where the type-4 entry is the same object as in listNew, so later merges change
     * its count.
     */
    public void spotTypeListChange(List<SpotTypeClass> listOld, List<SpotTypeClass> listNew) {
        for (int i = 0; i < listNew.size(); i++) {
            SpotTypeClass newTypeClass = listNew.get(i);
            boolean b_create = true;
            for (int j = 0; j < listOld.size(); j++) {
                SpotTypeClass oldTypeClass = listOld.get(j);
                // Only the first entry with the same type is updated.
                if (oldTypeClass.getSpotType() == newTypeClass.getSpotType()) {
                    oldTypeClass.setSpotNumber(oldTypeClass.getSpotNumber() + newTypeClass.getSpotNumber());
                    b_create = false;
                    break;
                }
            }

            if (b_create) {
                listOld.add(newTypeClass);
            }
        }
    }


    /**
     * 探索景点改变
     *
     * @param spot
     * @return
     */
    public boolean exploreSpotChange(SpotPlace spot) {
        // Null returns false; otherwise always true. The spot leaves the shared explore cache and
        // takes the place of the spotList entry with the same id, or is added at the end. This
        // object's exploreSpotList still keeps its own entry.
        if (spot == null) {
            return false;
        }
        TourDataTool.removeTourData(TourDataTool.allExploreCacheList, spot.getTourId());
        // Uses the spotList field directly, so no file load happens here.
        for (int j = 0; j < this.spotList.size(); j++) {
            if (this.spotList.get(j).getId() == spot.getId()) {
                this.spotList.set(j, spot);
                return true;
            }
        }

        this.spotList.add(spot);

        return true;

    }

    /**
     * Bounds and center add the offset on every call, while spot coordinates are rebuilt from
     * their raw values. Two calls with moveLat 0.002 shift minLat by 0.004 but each spot only by
     * 0.002.
     */
    public void resetMoveLatLng() {
        double moveLat = MyApp.moveLat;
        double moveLng = MyApp.moveLng;

        this.minLat += moveLat;
        this.minLng += moveLng;
        this.maxLat += moveLat;
        this.maxLng += moveLng;

        this.latitude += moveLat;
        this.longitude += moveLng;

        // Only the main spot list is shifted; explore spots and alike markers are left unchanged
        // here.
        for (int j = 0; j < this.spotList.size(); j++) {
            this.spotList.get(j).latitude = this.spotList.get(j).getTourLat() + moveLat;
            this.spotList.get(j).longitude = this.spotList.get(j).getTourLng() + moveLng;
        }

        // The shift is passed down to every sub object.
        for (int i = 0; i < this.subObjectList.size(); i++) {
            this.subObjectList.get(i).resetMoveLatLng();
        }
    }

    /**
     * Returns a new empty list for any type.
     */
    public List<ITourData> getGoodTourData(int type) {
        List<ITourData> listGoodTourData = new ArrayList<ITourData>();
        return listGoodTourData;
    }

    // 依据坐标的真实半径
    private int dRadiusTrue = -1;

    /**
     * Computes half the diagonal of the area that TourDataTool builds from the bounds, but never
     * less than radius. For example, a width of 3000 and height of 4000 give sqrt(1500² + 2000²) =
     * 2500; with radius 3000 the result is 3000. The -1 sentinel means it is computed only once.
     */
    public int getRadiusTrue() {
        if (dRadiusTrue < 0) {
            Rect rect = TourDataTool.getObjectarea(minLat, maxLat, minLng,
                    maxLng);
            int iDis = (int) Math.sqrt((rect.width() / 2.0)
                    * (rect.width() / 2.0) + (rect.height() / 2.0)
                    * (rect.height() / 2.0));
            dRadiusTrue = iDis;
            if (dRadiusTrue < radius)
                dRadiusTrue = (int) radius;
        }
        return dRadiusTrue;
    }

    /**
     * Only triggers the lazy load in getSpotList.
     */
    public void initSpotData() {
        getSpotList();
    }

    /**
     * Position thresholds: an item at index i gets stepArray[j] for the first j with i <
     * coutArray[j]. Index 5 gives 0, index 12 gives 0.5 and index 30 gives 1; index 600 or above
     * matches no threshold.
     */
    int[] coutArray = {12, 25, 38, 60, 100, 150, 220, 360, 480, 600};
    float[] stepArray = {0f, 0.5f, 1f, 1.5f, 2f, 2.5f, 3f, 3.5f, 4f, 4.5f};

    //移动设置子景点 最小zoom
    public void changeSubMinzoom() {

        // Sub objects come first, so they get the smallest offsets; spots are read from the field,
        // so if they have not been loaded only sub objects are changed.
        List<ITourData> list = new ArrayList<ITourData>();

        list.addAll(subObjectList);
        list.addAll(spotList);

        MyApp.saveLog(getTourName() + " 城市 changeSubMinzoom ：" + list.size(), "asub.log");

        for (int i = 0; i < list.size(); i++) {
            ITourData completeTourDataForId = list.get(i);
            for (int j = 0; j < coutArray.length; j++) {
                if (i < coutArray[j]) {

                    float f = stepArray[j];

                    // Type 3 items are treated as SpotPlace and their zoom is cached without
                    // saving; SubObject items are updated and synced. Other items keep their zoom.
                    if (completeTourDataForId.getTourType() == 3) {
                        ((SpotPlace) completeTourDataForId).minZoom = maxZoom + f;
                        MapZoomCache.getInstance().addZoomNoSave(completeTourDataForId.getTourId(),
                                completeTourDataForId.getMinZoom());
                    } else if (completeTourDataForId instanceof SubObject) {
                        ((SubObject) completeTourDataForId).minZoom = maxZoom + f;
                        ((SubObject) completeTourDataForId).syncSubObjectMinZoom();
                        MyApp.saveLog(((SubObject) completeTourDataForId).getTourName()
                                + "  层级 ："
                                + ((SubObject) completeTourDataForId).minZoom
                                + "  maxz " + ((SubObject) completeTourDataForId).maxZoom, "asub.log");
                    }
                    // Stops at the first threshold that matches, so each item gets exactly one
                    // step.
                    break;
                }
            }
        }
    }

    /**
     * Does nothing here; getAllGeoCoordinate calls it last, so an override can add entries after
     * the built-in ones.
     */
    public void getOtherGeoCoordinate(SparseArray<GeoCoordinate> sa) {

    }

    @Override
    public String getLabelPath() {
        // The label file is named by complex_id in the city text-icon directory. If it is missing,
        // a creation task is started and an empty string is returned for this call.
        String strLabelPath = DefinitionAdv.getCityMapTextIconPath() + complex_id;

        File markerLableFile = new File(strLabelPath);
        if (markerLableFile.exists()) {
            return strLabelPath;
        } else {

            CreateMarkerLableRunnable.startTask(this.getTourId(), name,
                    strLabelPath, isAudioFlag());
        }
        return "";
    }

    @Override
    public String getIconPath() {
        // Without a 32-character thumb_md5 there is no icon at all and "" is returned. Note that
        // getSelectIconPath falls back to the default selected icon in that case instead.
        if (thumb_md5.length() != 32) {
            return "";
        }
        String strCoodPath = DefinitionAdv.getCityPath(complex_id) + thumb_md5
                + "_" + complex_id;

        File markerFile = new File(strCoodPath);
        if (markerFile.exists()) {
            return strCoodPath;
        } else {

            // Mode 0 asks for the normal marker; the default scene icon is returned until the file
            // exists.
            TourDataTool.checkMarkerImage(this, 0,
                    strCoodPath, spot_num);
        }

        return DefinitionAdv.getSpotCoodDefPath("scene");
    }

    @Override
    public String getSelectIconPath() {

        // The selected icon uses the same name with "_s" added and mode 1 below.
        if (thumb_md5.length() != 32) {
            return DefinitionAdv.getSpotCoodDefPath("scene_select");
        }
        String strCoodPath = DefinitionAdv.getCityPath(complex_id) + thumb_md5
                + "_" + complex_id + "_s";

        File markerFile = new File(strCoodPath);
        if (markerFile.exists()) {
            return strCoodPath;
        } else {
            TourDataTool.checkMarkerImage(this, 1, strCoodPath, spot_num);
        }

        return DefinitionAdv.getSpotCoodDefPath("scene_select");
    }

    /**
     * Fills sa keyed by tour id; SparseArray.put replaces an existing key, so a later entry with
     * the same id wins. A null sa does nothing.
     */
    public void getAllGeoCoordinate(SparseArray<GeoCoordinate> sa, float CurrentZoom) {
        if (sa == null) {
            return;
        }

        // Reads the spotList field without loading, so it covers only spots already loaded and no
        // explore spots.
        for (int i = 0; i < this.spotList.size(); i++) {
            int tourDataType = this.spotList.get(i).getTourDataType();
            // Data types 1 to 99 are always included; other types only if
            // GlobalParam.checkSpotDataType accepts them.
            if (tourDataType > 0 && tourDataType < 100) {
                sa.put(this.spotList.get(i).getTourId(),
                        this.spotList.get(i).getGeoCoordinate());
            } else if (GlobalParam.checkSpotDataType(tourDataType)) {
                sa.put(this.spotList.get(i).getTourId(),
                        this.spotList.get(i).getGeoCoordinate());
            }
        }

        GeoCoordinate geoCur = GlobalParam.getInstance().getLastLocation();

        for (int i = 0; i < this.subObjectList.size(); i++) {
            int tourid = subObjectList.get(i).getTourId();

            // A sub object is expanded only when the current zoom has reached its maxZoom, the
            // location is known, the location is inside it and its full data is loaded. In every
            // other case the sub object's own single point is added.
            if (subObjectList.get(i).getMaxZoom() <= CurrentZoom) {
                if (geoCur != null) {
                    if (this.subObjectList.get(i).inScene(geoCur)) {
                        ITourData tourData = TourDataTool.getCompleteTourDataForId(tourid);
                        if (tourData != null) {
                            // Full data that is loaded but not of type 2 adds nothing for this sub
                            // object.
                            if (tourData.getTourType() == 2) {
                                SceneObject scene = (SceneObject) tourData;
                                if (scene != null) {
                                    scene.getAllGeoCoordinate(sa);
                                }
                            }
                        } else {
                            sa.put(tourid, this.subObjectList.get(i).getGeoCoordinate());
                        }
                    } else {
                        sa.put(tourid, this.subObjectList.get(i).getGeoCoordinate());
                    }
                } else {
                    sa.put(tourid, this.subObjectList.get(i).getGeoCoordinate());
                }
            } else {
                sa.put(tourid, this.subObjectList.get(i).getGeoCoordinate());
            }
        }

        getOtherGeoCoordinate(sa);
    }

    /**
     * Sub objects, then the filtered and sorted spots including explore spots; the order here sets
     * the positions used by getMinZoomForId.
     */
    public List<ITourData> getAllITourData() {

        List<ITourData> all = new ArrayList<ITourData>();

        all.addAll(this.subObjectList);
        all.addAll(this.getAllSpotList());

        return all;
    }

    /**
     * Unlike getAllITourData, this uses the raw spotList with every data type and no explore
     * spots.
     */
    public List<ITourData> getAllITourData_total() {

        List<ITourData> all = new ArrayList<ITourData>();

        all.addAll(this.subObjectList);
        all.addAll(this.getSpotList());
        return all;
    }

    /**
     * Keeps data types 1 to 99 from both the main spots and the explore spots, then sorts them
     * together, so explore spots are mixed in by the sort order.
     */
    public List<SpotPlace> getAllSpotList() {
        List<SpotPlace> all = new ArrayList<SpotPlace>();

        List<SpotPlace> allSpotList = getSpotList();

        for (int i = 0; i < allSpotList.size(); i++) {
            if (allSpotList.get(i).getTourDataType() > 0
                    && allSpotList.get(i).getTourDataType() < 100) {
                all.add(allSpotList.get(i));
            }
        }

        List<SpotPlace> allExploreSpotList = getExploreSpotList();

        for (int i = 0; i < allExploreSpotList.size(); i++) {
            if (allExploreSpotList.get(i).getTourDataType() > 0
                    && allExploreSpotList.get(i).getTourDataType() < 100) {
                all.add(allExploreSpotList.get(i));
            }
        }

        Collections.sort(all);

        return all;
    }

    Rectangle rect = null;

    /**
     * Built once from the two bound corners after autoConvertCoord; later changes from setRectList
     * or resetMoveLatLng do not rebuild it.
     */
    public Rectangle getRectangle() {
        if (rect == null) {
            GeoCoordinate geoCoordinate1 = GeoCoordinate.autoConvertCoord(
                    minLat, minLng);
            GeoCoordinate geoCoordinate2 = GeoCoordinate.autoConvertCoord(
                    maxLat, maxLng);

            rect = new Rectangle(geoCoordinate1.getLatitude(),
                    geoCoordinate1.getLongitude(),
                    geoCoordinate2.getLatitude(), geoCoordinate2.getLongitude());
        }
        return rect;
    }

    private ExploreObject cityExploreObject = null;

    /**
     * Created only when explore spots exist; otherwise null is returned and creation is tried
     * again on the next call.
     */
    public ExploreObject getExploreObject() {
        if (this.cityExploreObject == null) {

            List<SpotPlace> spotList = getExploreSpotList();
            // Parent type 0 matches the city type set in the constructor, and the live
            // exploreSpotList is passed on.
            if (spotList.size() > 0) {
                this.cityExploreObject = new ExploreObject();
                this.cityExploreObject.setParentId(this.complex_id);
                this.cityExploreObject.setParentType(0);
                this.cityExploreObject.setExploreSpotList(spotList);
            }
        }

        return cityExploreObject;
    }

    /**
     * Filled only by getSpotList, from spots with the 999.0 coordinate mark.
     */
    private List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();
    /**
     * Filled from alike.xml by getSpotList; each marker holds the ids of the spots that share its
     * place.
     */
    private List<AlikeMarkerObject> alikeMarkerList = new ArrayList<>();


    /**
     * Loads only when both lists are empty, so after addOnsiteSpot has filled spotList this list
     * can stay empty.
     */
    public List<AlikeMarkerObject> getAlikeMarkerList() {
        if (spotList.size() < 1 && this.alikeMarkerList.size() < 1)
            this.getSpotList();
        return this.alikeMarkerList;
    }

    public List<SpotPlace> getExploreSpotList() {
        if (spotList.size() < 1 && this.exploreSpotList.size() < 1)
            this.getSpotList();
        return this.exploreSpotList;
    }

    /**
     * Returns a copy, unlike getExploreSpotList, which returns the live field.
     */
    public List<SpotPlace> getAllExploreSpotList() {
        if (spotList.size() < 1 && this.exploreSpotList.size() < 1)
            this.getSpotList();

        List<SpotPlace> all = new ArrayList<SpotPlace>();

        all.addAll(this.exploreSpotList);

        return all;
    }

    /**
     * Returns main-list spots that are flagged as alike and listed by this marker; explore spots
     * are never included. A null marker gives an empty list.
     */
    public List<SpotPlace> getAllAlikeSpotList(AlikeMarkerObject alikeObject) {
        List<SpotPlace> list = new ArrayList<>();
        if (alikeObject == null) {
            return list;
        }
        if (spotList.size() < 1 && this.alikeMarkerList.size() < 1)
            this.getSpotList();
        for (int i = 0; i < this.spotList.size(); i++) {
            if (spotList.get(i).isAlike()) {
                if (alikeObject.getSpotIdList().contains(spotList.get(i).getId())) {
                    Log.e("test", "景点坐标相同 ： " + spotList.get(i).getTourName());
                    list.add(spotList.get(i));
                }
            }
        }
        return list;
    }

    /**
     * Cities are always playable.
     */
    @Override
    public boolean isPlay() {
        return true;
    }

    /**
     * Checks in order and stops at the first true: own audio_num, then own flagged audio that is
     * missing locally, then each sub object, then each loaded spot. Explore spots are not checked
     * and no spot load is triggered.
     */
    @Override
    public boolean isAudioZipNeedDownload() {
        if (this.audio_num > 0) {
            return true;
        } else if (isAudioFlag() && !isAudioLocalExist()) {
            Log.e("zzy", "城市需要下载真人： " + name);
            return true;
        } else {

            for (int i = 0; i < this.subObjectList.size(); i++) {
                if (subObjectList.get(i).isAudioZipNeedDownload()) {
                    Log.e("zzy", "景区需要下载真人： " + subObjectList.get(i).getTourName());
                    return true;
                }
            }

            for (int i = 0; i < spotList.size(); i++) {
                if (spotList.get(i).isAudioZipNeedDownload()) {
                    Log.e("zzy", "景点需要下载真人： " + spotList.get(i).getTourName() + " " + spotList.get(i).getId());
                    return true;
                }
            }

            return false;
        }
    }

    private int fenceValue = -1;

    /**
     * The distance from the lower bound corner to the center of the bounds, which is half the
     * diagonal, is computed once and cached using the -1 sentinel.
     */
    public int getObjectRange() {
        if (this.fenceValue == -1) {
            this.fenceValue = (int) LocalLocationService.compDist(this.minLat, this.minLng, (this.minLat + this.maxLat) / 2.0, (this.minLng + this.maxLng) / 2.0);
        }
        return this.fenceValue;
    }

    /**
     * Returns nothing unless the last location is inside the city; then the city comes first,
     * followed by every sub object that contains the location.
     */
    public List<ITourData> getContainObjectId() {
        List<ITourData> listTourData = new ArrayList<>();
        GeoCoordinate geoCur = GlobalParam.getInstance().getLastLocation();

        if (geoCur != null && this.inScene(geoCur)) {
            listTourData.add(this);

            for (int i = 0; i < subObjectList.size(); i++) {
                SubObject sub = subObjectList.get(i);
                // Sub objects with an irregular range are tested with the full SceneObject's own
                // check and are skipped when that data is not loaded or not of type 2.
                if (sub.getIrregular_range() == 1) {// 不规则多边形 ，
                    ITourData tourData = TourDataTool.getCompleteTourDataForId(sub.getTourId());
                    if (tourData != null && tourData.getTourType() == 2 && ((SceneObject) tourData).inScene(geoCur)) {
                        listTourData.add(sub);
                    }
                } else if (sub.inScene(geoCur)) {
                    listTourData.add(sub);
                }
            }
        }

        return listTourData;
    }

    /**
     * The city is always first. Spots, including explore spots, are added when their distance
     * minus their radius is within fenceNearBy. For example, 800 - 300 = 500 is included for a
     * fence of 500. Sub objects are checked only when a last location is known.
     */
    public List<ITourData> getNearbyObjectList(int fenceNearBy) {

        List<ITourData> listNearBy = new ArrayList<>();
        List<SpotPlace> listSpot = getAllSpotList();
        listNearBy.add(this);

        MyApp.saveLog(this.getTourName() + " getNearbyObjectList... " + listSpot.size(), "fenceDataRefresh.log");

        GeoCoordinate geoCur;

        for (int i = 0; i < listSpot.size(); i++) {
            SpotPlace mSpot = listSpot.get(i);
            double distance = mSpot.getToSelfDistance();
            double tourRadius = mSpot.getTourRadius();

            if (distance - tourRadius <= fenceNearBy) {
                listNearBy.add(mSpot);
            }
        }

        geoCur = GlobalParam.getInstance()
                .getLastLocation();
        if (geoCur != null && subObjectList != null) {
            for (int i = 0; i < subObjectList.size(); i++) {
                SubObject subObject = subObjectList.get(i);
                ITourData ITourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObject.getTourId());
                // Cached SceneObjects are asked for their own nearby list; cached data of any
                // other kind adds nothing.
                if (ITourData != null) {//for 细化
                    if (ITourData instanceof SceneObject) {//景区
                        SceneObject sub = (SceneObject) ITourData;
                        List<ITourData> sublist = sub.getNearbyObjectList(fenceNearBy);
                        listNearBy.addAll(sublist);
                    }
                } else if (subObjectList.get(i).inScene(geoCur)) {
                    // Reached only when the cache had no entry, so the lookup below adds the
                    // scene's nearby list only if the data arrived in between; otherwise the bare
                    // sub object is added.
                    MyApp.saveLog(" 城市： " + this.getTourName() + " subObjectList.get(i).inScene " + subObjectList.get(i).getTourName(),
                            "fenceDataRefresh.log");
                    ITourData tourDataComplete = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObjectList.get(i).getTourId());
                    if (tourDataComplete != null) {
                        listNearBy.addAll(((SceneObject) tourDataComplete).getNearbyObjectList(fenceNearBy));
                        MyApp.saveLog(" 城市： " + this.getTourName() + " load Complete ok  " + subObjectList.get(i).getTourName(),
                                "fenceDataRefresh.log");
                    } else {
                        MyApp.saveLog(" 城市： " + this.getTourName() + " load Complete error  " + subObjectList.get(i).getTourName(),
                                "fenceDataRefresh.log");
                        listNearBy.add(subObjectList.get(i));
                    }
                } else {//for 粗略

                    // Outside a sub object, it still counts if TourDataTool finds it within the
                    // fence; then the sub object's own nearby list is added.
                    if (TourDataTool.isTourDataFenceRange(subObjectList.get(i), fenceNearBy)) {
                        MyApp.saveLog(" 城市： " + this.getTourName() + " load isTourDataFenceRange  " + subObjectList.get(i).getTourName(),
                                "fenceDataRefresh.log");
                        List<ITourData> sublist = subObjectList.get(i)
                                .getNearbyObjectList(fenceNearBy);
                        listNearBy.addAll(sublist);
                    } else {
                        MyApp.saveLog(" 城市： " + this.getTourName() + " load isTourDataFenceRange error  " + subObjectList.get(i).getTourName(),
                                "fenceDataRefresh.log");
                    }
                }
            }
        }

        MyApp.saveLog(" 城市： " + this.getTourName() + " getNearbyObjectList... " + listNearBy.size(),
                "fenceDataRefresh.log");

        return listNearBy;
    }

    /**
     * A lighter version of getNearbyObjectList: it uses the rough location, does not include the
     * city itself and does not recurse into scenes, but it starts data loads for sub objects in
     * range.
     */
    public List<ITourData> getNearbyObjects(int fenceNearBy) {

        Log.e("FenceTools", "------>getNearbyObjects ：  " + getTourName());

        List<ITourData> listSpotNearBy = new ArrayList<ITourData>();

        GeoCoordinate geoCur = GlobalParam.getInstance().getLocationRough();

        // A coordinate within 0.01 of zero is taken to mean no location yet, and an empty list is
        // returned.
        if (Math.abs(geoCur.getLatitude()) < 0.01 || Math.abs(geoCur.getLongitude()) < 0.01) {
            MyApp.saveLog("getNearbyObjects 位置没有准备好， 先返回空的 " + listSpotNearBy.size(), "FenceTool.log");
            return listSpotNearBy;
        }

        double dLatIndependent = geoCur.getLatitude();
        double dLngIndependent = geoCur.getLongitude();

        // getSpotList excludes explore spots, so they are never considered here.
        List<SpotPlace> spotlist = this.getSpotList();
        int spotsize = spotlist.size();

        MyApp.saveLog("getNearbyObjects spotlist size =" + spotsize, "FenceTool.log");

        // Only data types 1 to 99 count; the distance is center distance minus radius, compared
        // inclusively with the fence.
        for (int i = 0; i < spotsize; i++) {

            if (spotlist.get(i).getTourDataType() > 0 && spotlist.get(i).getTourDataType() < 100) {

                double dist = LocalLocationService.compDist(dLatIndependent,
                        dLngIndependent, spotlist.get(i).getTourLat(),
                        spotlist.get(i).getTourLng())
                        - spotlist.get(i).getTourRadius();

                MyApp.saveLog("getNearbyObjects spotlist dist =" + dist + " " + spotlist.get(i).getTourId()
                        + " name " + spotlist.get(i).getTourName(), "FenceTool.log");

                if (dist <= fenceNearBy) {
                    Log.e("FenceTools", "getNearbyObjects spotlist i =" + i + " " + spotlist.get(i).getTourId() + "  " + spotlist.get(i).getTourName());
                    listSpotNearBy.add(spotlist.get(i));
                }
            }
        }

        int subsize = subObjectList.size();

        Log.e("FenceTools", "getNearbyObjects subObjectList size =" + subsize);

        for (int i = 0; i < subsize; i++) {
            SubObject subObject = subObjectList.get(i);

            double dist = LocalLocationService.compDist(dLatIndependent,
                    dLngIndependent, subObject.getTourLat(),
                    subObject.getTourLng())
                    - subObject.radius;

            if (dist <= fenceNearBy) {
                // If a local data load cannot start, a full zip download is started instead; the
                // sub object is added either way.
                if (DataLoad.startDataLoad(subObject.getId(), subObject.getTourType(), 0) == false) {
                    DataDownloadRunnable.startDownTask(subObject.getId(),
                            subObject.getTourType(),
                            DataDownTool.data_type_all_zip);
                }

                MyApp.saveLog("getNearbyObjects subObjectList i =" + i + " " + subObject.getTourId() + "  " + subObject.getTourName(), "FenceTool.log");

                listSpotNearBy.add(subObject);
            }
        }

        MyApp.saveLog("getNearbyObjects listSpotNearBy size = " + listSpotNearBy.size(), "FenceTool.log");
        return listSpotNearBy;
    }

    @Override
    public void resetMaxZoom(float f) {

        // Nothing changes unless the value is different. Routes are set from the city's minZoom,
        // for example 5.5 gives 5.6, not from the new maxZoom.
        MyApp.saveLog("城市 resetMaxZoom  " + f + " maxZoom " + this.maxZoom, "a_resetMaxZoom.log");

        if (this.maxZoom != f) {
            this.maxZoom = f;

            for (int i = 0; i < this.routeList.size(); i++) {
                this.routeList.get(i).setMinZoom(this.getMinZoom() + 0.1f);
            }

            // The sub zoom update runs 50 ms later on the post handler, so sub zoom levels are
            // still old when this method returns.
            MyApp.getInstance().getPostHandler().postDelayed(new Runnable() {


                @Override
                public void run() {
                    changeSubMinzoom();
                }
            }, 50);

        }
    }

    private boolean bTrueVoiceLoaded = false;

    @Override
    public List<ITourData> getTrueVoiceList() {
        // Collected once per object, and later changes are not picked up. isAudioZipNeedDownload
        // is also true when any sub object or spot needs audio, so the city adds itself in that
        // case too.
        if (!bTrueVoiceLoaded) {
            List<ITourData> allData = this.getAllITourData();

            trueVoiceList.clear();

            MyApp.saveLog("city allTourData.size()=" + allData.size(), "getTrueVoiceList.log");

            for (int i = 0; i < allData.size(); i++) {
                ITourData itData = allData.get(i);
                MyApp.saveLog(i + " " + itData.getTourName() + " city itData.getTrueVoiceList().size()="
                                + itData.getTrueVoiceList().size(),
                        "getTrueVoiceList.log");
                trueVoiceList.addAll(itData.getTrueVoiceList());
            }

            if (isAudioZipNeedDownload()) {
                trueVoiceList.add(this);
            }

            bTrueVoiceLoaded = true;
        }

        return trueVoiceList;
    }

    @Override
    public List<SearchResultObject> readSearchBank() {

        // Order: the city's own entry, then one entry per complex, then entries from each sub
        // object and spot.
        List<SearchResultObject> list = new ArrayList<SearchResultObject>();
        SearchResultObject searchResultObject = TourDataTool
                .getSearchResultObject(this);
        if (searchResultObject != null) {
            list.add(searchResultObject);
        }

        if (getComplexNum() > 0) {
            for (int i = 0; i < this.complexList.size(); i++) {
                SearchResultObject Obj = TourDataTool.getSearchResultObject(
                        this, this.complexList.get(i));
                if (Obj != null) {
                    list.add(Obj);
                }
            }
        }


        for (int i = 0; i < getAllITourData().size(); i++) {
            ITourData tourData = getAllITourData().get(i);
            // Sub objects are replaced by their full data and skipped when it is not loaded.
            if (tourData instanceof SubObject) {
                tourData = TourDataTool.getCompleteTourDataForId(
                        tourData.getId(), tourData.getTourType());
            }

            if (tourData == null) {
                continue;
            }
            // Type 3 items with complexes are expanded through their full data's own search bank;
            // without complexes they give one entry. Every other type supplies its own bank.
            if (tourData.getTourType() == 3) {
                if (tourData.getComplexNum() > 0) {

                    ITourData tourDataComplete = TourDataTool
                            .getCompleteTourDataForId(tourData.getId(),
                                    tourData.getTourType());
                    if (tourDataComplete != null) {
                        list.addAll(tourDataComplete.readSearchBank());
                    }

                } else {
                    SearchResultObject Obj = TourDataTool
                            .getSearchResultObject(tourData);
                    if (Obj != null) {
                        list.add(Obj);
                    }
                }

            } else {
                list.addAll(tourData.readSearchBank());
            }
        }

        return list;
    }

    @Override
    public String getTtsBrief() {
        // Returns the raw desc field, although getOutPutData always writes an empty desc
        // attribute.
        return desc;
    }

    /**
     * Cached rectangles; readRectList replaces this reference, while setRectList refills the same
     * list in place.
     */
    private List<Rectangle> listRect = new ArrayList<Rectangle>();

    private List<Rectangle> readRectList() {

        // An empty result is not cached, so it is rebuilt on every call.
        if (listRect.size() > 0) {
            return listRect;
        }
        // The value 10 and extended are passed to TourDataTool as they stand;
        // getAllITourData_total may trigger the spot load.
        listRect = TourDataTool.readRectList(minLat, minLng, maxLat, maxLng,
                10, extended, getAllITourData_total(), getTourName());

        return listRect;
    }

    /**
     * Copies the rectangles and sets the bounds to their union. For example, South 18.2 and 18.1
     * with North 18.4 and 18.5 give minLat 18.1 and maxLat 18.5. An empty list sets all four
     * bounds to -1.
     */
    public void setRectList(List<Rectangle> list) {

        // The argument must not be listRect itself, such as the list readRectList returned,
        // because clear() would empty it before the copy.
        listRect.clear();

        listRect.addAll(list);

        double minLat_t = -1;
        double maxLat_t = -1;
        double minLng_t = -1;
        double maxLng_t = -1;

        for (int i = 0; i < listRect.size(); i++) {
            Rectangle rect = listRect.get(i);

            double minLat_f = rect.South;
            double maxLat_f = rect.North;
            double minLng_f = rect.West;
            double maxLng_f = rect.East;

            if (i == 0) {
                minLat_t = minLat_f;
                maxLat_t = maxLat_f;
                minLng_t = minLng_f;
                maxLng_t = maxLng_f;
            } else {
                if (minLat_t > minLat_f) {
                    minLat_t = minLat_f;
                }
                if (maxLat_t < maxLat_f) {
                    maxLat_t = maxLat_f;
                }
                if (minLng_t > minLng_f) {
                    minLng_t = minLng_f;
                }
                if (maxLng_t < maxLng_f) {
                    maxLng_t = maxLng_f;
                }
            }
        }

        // Cached radius, rectangle and fence range are not recomputed from these new bounds.
        this.minLat = minLat_t;
        this.maxLat = maxLat_t;
        this.minLng = minLng_t;
        this.maxLng = maxLng_t;

        MyApp.saveLog("setRectList minLat=" + minLat, "getRectList.txt");
        MyApp.saveLog("setRectList maxLat=" + maxLat, "getRectList.txt");
        MyApp.saveLog("setRectList minLng=" + minLng, "getRectList.txt");
        MyApp.saveLog("setRectList maxLng=" + maxLng, "getRectList.txt");
    }

    @Override
    public float getMinZoomForId(int id) {

        // Positions come from getAllITourData, which is a different list from the one
        // changeSubMinzoom uses, so the same id can get a different step there.
        List<ITourData> all = getAllITourData();

        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getTourId() == id) {
                // Uses the same thresholds as changeSubMinzoom; for example index 40 gives 40 <
                // 60, a step of 2, and maxZoom + 2. At index 600 or above no step matches and the
                // search continues.
                for (int j = 0; j < 10; j++) {
                    if (i < coutArray[j]) {
                        float step = stepArray[j];
                        float result = maxZoom + step;

                        return result;
                    }
                }
            }

        }

        // Unknown ids, and ids only found at index 600 or above, get the city's own maxZoom.
        return maxZoom;
    }
}
