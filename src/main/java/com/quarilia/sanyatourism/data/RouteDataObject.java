/*
 * Models a tour route as a map object that loads its spots lazily from spot.xml in the route's
 * directory and keeps explore spots, whose coordinates are 999, apart from the spots drawn on the
 * map. Derived values such as the city list, radius, fence range, rectangle, type list and
 * true-voice list are computed on first request and kept in fields, most of them reloaded only
 * while still empty or at their -1 or null sentinel. The route line is read from routeapp.txt, and
 * setSubObjectList matches its two ends to the nearest cities. Zoom, geofence, search and audio
 * queries combine the route's own spots with its sub-objects, sometimes handing off to the
 * complete scene data held by TourDataTool. Methods that read spotList directly see no spots until
 * getSpotList has run.
 */
package com.quarilia.sanyatourism.data;

import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.runnable.CreateMarkerLableRunnable;
import com.quarilia.sanyatourism.runnable.DataDownloadRunnable;
import com.quarilia.sanyatourism.service.EvilTransform;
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

/**
 * 线路
 */
public class RouteDataObject extends TourDataBase implements Serializable {

    private static final long serialVersionUID = -8754502728655698262L;
    /**
     * Filled by getSpotList: spots with a thumbnail come first in sorted order, then the spots
     * without one; while this list is empty, getSpotList reads the file again.
     */
    private List<SpotPlace> spotList = new ArrayList<>();
    /**
     * Cache behind getAllITourData, holding sub-objects followed by spots; it is filled only while
     * empty.
     */
    private List<ITourData> allTourDataList = new ArrayList<>();//所有的景区 景点
    /**
     * Filled from getAllITourData with the entries of tour type 0; once it is non-empty it keeps
     * that content.
     */
    private List<ITourData> allCityList = new ArrayList<>();//所有的城市
    /**
     * Set by getStartEndCities to the city nearest the first route point; it keeps its old value
     * when no match is made.
     */
    public ITourData itCityStart = null;
    public ITourData itCityEnd = null;
    private List<SpotTypeClass> spotTypeList = new ArrayList<>();//景点类型列表
    private boolean isLoadSceneSpotTypeList = false; //是否加载过 景点类型
    /**
     * The value -1 means the radius has not been computed yet; see getRadiusTrue.
     */
    private int dRadiusTrue = -1;
    /**
     * Rank limits for changeSubMinzoom: an item at index i takes the first slot j with i <
     * coutArray[j], so indexes 0 to 11 use slot 0 and indexes 12 to 24 use slot 1.
     */
    int[] coutArray = {12, 25, 38, 60, 100, 150, 220, 360, 480, 600, 5000000};
    /**
     * The zoom offset added to maxZoom for each slot of coutArray, so later-ranked items appear
     * only at deeper zoom.
     */
    float[] stepArray = {0.0f, 0.5f, 1f, 1.5f, 2f, 2.5f, 3f, 3.5f, 4f, 4.5f};
    /**
     * Cache for getRectangle; it is built once and never rebuilt.
     */
    Rectangle rect = null;
    private ExploreObject cityExploreObject = null;
    private List<SpotPlace> exploreSpotList = new ArrayList<>();//探索景点
    private List<AlikeMarkerObject> alikeMarkerList = new ArrayList<>();//同名景点列表
    /**
     * The value -1 means getObjectRange has not computed the range yet.
     */
    private int fenceValue = -1;
    private boolean bTrueVoiceLoaded = false;
    private Rect rectArea = null;

    /**
     * Routes use 13 as both object_type_id and classType, and start with a minZoom of 5.5.
     */
    public RouteDataObject() {
        object_type_id = 13;
        minZoom = 5.5f;
        classType = 13;
    }


    /**
     * Rebuilds the list only while it is empty, so a route with no type-0 entries scans
     * getAllITourData on every call; this scan also triggers spot loading through getAllSpotList.
     */
    public List<ITourData> getAllCityList() {
        if (this.allCityList.size() == 0) {
            List<ITourData> allList = getAllITourData();
            for (int i = 0; i < allList.size(); i++) {
                ITourData itData = allList.get(i);
                if (itData.getTourType() == 0) {
                    allCityList.add(itData);
                }
            }
        }
        return allCityList;
    }

    /**
     * Returns an empty list when the file is missing. Blank lines and lines starting with "=" are
     * skipped, and lines that do not split on "_" into exactly five fields are ignored. For
     * example, "a_1203_x_y_z" gives the id 1203 from field 1, which is resolved to complete tour
     * data; ids that cannot be resolved are only logged.
     */
    private List<ITourData> readRouteLineDataOutput(String strRouteAppSpotPath) {
        List<ITourData> returnList = new ArrayList();

        if (!FileUtil.fileExist(strRouteAppSpotPath)) {
            Log.e("readRouteLineData", "File strRouteAppSpotPath not exist " + strRouteAppSpotPath);
            return returnList;
        }
        List<String> strList = FileUtil.readTxtArray(strRouteAppSpotPath, "utf-8");
        Log.e("readRouteLineData", "readRouteLineData strList.size()=" + strList.size());
        MyApp.saveLog("readRouteLineData strList.size()=" + strList.size(), "Logsort1.txt");
        for (int i = 0; i < strList.size(); i++) {
            String str = strList.get(i).trim();
            Log.e("readRouteLineData", "str=" + str);
            if (str.equals("")) {
                continue;
            }
            if (str.startsWith("=")) {
                continue;
            }
            String[] sval = str.split("_");
            MyApp.saveLog(i + " " + str + " " + sval.length, "Logsort.txt");

            if (sval.length == 5) {
                int id = DataLoad.getIntVal(sval[1]);
                Log.e("readRouteLineData", i + " " + id);
                // The split id and type are used only in the log line for an unresolved entry.
                int oid = TourDataTool.getId(id);
                int sType = TourDataTool.getType(id);

                ITourData itData = TourDataTool.getCompleteTourDataForId(id);
                if (itData != null) {
                    MyApp.saveLog(i + " itData " + itData.getTourName(), "Logsort1.txt");
                    returnList.add(itData);
                    Log.e("readRouteLineData", i + " itData " + itData.getTourName());
                } else {
                    MyApp.saveLog(i + " itData is null " + id + " " + oid + " " + sType, "Logsort1.txt");
                    Log.e("readRouteLineData", i + " itData is null ");
                }

            }

        }

        return returnList;
    }


    /**
     * Gives the computed radius from getRadiusTrue instead of the raw radius field.
     */
    @Override
    public double getTourRadius() {
        return getRadiusTrue();
    }

    @Override
    public void setTourRadius(double r) {
        // Truncates to int and leaves dRadiusTrue alone, so once getRadiusTrue has cached a value,
        // a later call here does not change getTourRadius.
        radius = (int) r;
    }

    //是否在某个城市范围内
    @Override
    public boolean inScene(GeoCoordinate geoCoord) {
        // True when the coordinate lies in any entry of getAllCityList.
        return getCurrentCity(geoCoord) != null;
    }


    /**
     * Returns the first entry in list order whose area holds the coordinate, or null for a null
     * coordinate or no match. A SubObject is tested with its own inScene; any other entry of tour
     * type 0 is cast to CityObject.
     */
    public ITourData getCurrentCity(GeoCoordinate geoCoord) {
        ITourData itData = null;
        if (geoCoord != null) {
            List<ITourData> cityList = getAllCityList();
            for (int i = 0; i < cityList.size(); i++) {
                itData = cityList.get(i);
                boolean bHas = false;
                if (itData instanceof SubObject) {  //子景区
                    bHas = ((SubObject) itData).inScene(geoCoord);
                } else if (itData.getTourType() == 0) {//城市
                    bHas = ((CityObject) itData).inScene(geoCoord);
                }
                if (bHas) {
                    return itData;
                }
            }
        }
        return null;
    }

    /**
     * 获取当前所有景点，spotType 为0 ，是获取所有景点
     */
    public List<SpotPlace> getSpotListForType(int spotType) {
        // The returned list is new, so callers may change it without touching the cache, although
        // its elements are the shared spot objects.
        List<SpotPlace> listSpot = getSpotList();
        List<SpotPlace> listBack = new ArrayList<SpotPlace>();

        if (spotType != 0) {//不为0 的时候，就是其它值，选择相应值的景点
            for (int i = 0; i < listSpot.size(); i++) {
                if (listSpot.get(i).getTourDataType() == spotType) {
                    listBack.add(listSpot.get(i));
                }
            }
        } else {
            listBack.addAll(listSpot);
        }

        return listBack;
    }


    //增加 当前选择的景区相关的直接景点
    public void addOnsiteSpot(SpotPlace spotData) {
        // A null spot is ignored. A spot added while spotList is still empty makes later
        // getSpotList calls skip reading the file, because they load only when the list is empty.
        if (spotData != null) {
            spotList.add(spotData);
        }
    }


    /**
     * Loads the spots only when spotList is empty and spot.xml exists. Each spot is registered
     * with TourDataTool, under 3 for explore spots and under 8 for mappable ones. spot_num is
     * recomputed on every empty-list call, even when the file is missing.
     */
    public List<SpotPlace> getSpotList() {
        String strPath = DefinitionAdv.getRoutePath(complex_id);
        String spotdatapath = strPath + "spot.xml";
        if (spotList.size() < 1) {
            File filescene = new File(spotdatapath);
            if (filescene.exists()) {
                List<SpotPlace> listSpot = DataLoad.loadSpotList(spotdatapath);
                Log.e("XXBB", getTourName() + " 景点数量：" + listSpot.size());
                List<SpotPlace> listSpotNoImage = new ArrayList<>();
                // The loop runs backwards so that remove(i) shifts only the entries already
                // visited; this also puts the no-thumbnail spots into listSpotNoImage in reverse
                // file order.
                for (int i = listSpot.size() - 1; i >= 0; i--) {
                    SpotPlace spotData = listSpot.get(i);
                    // Each spot becomes visible from the route's maxZoom as it stands at load
                    // time; changeSubMinzoom can raise this later.
                    spotData.minZoom = maxZoom;//城市的最大值，就是景点的最小值


                    // A latitude or longitude of 999 marks an explore spot, which is kept out of
                    // spotList and so off the normal spot list.
                    if ((spotData.getTourLat() == 999) || (spotData.getTourLng() == 999)) {//表明是探索景点
                        exploreSpotList.add(spotData);
                        Log.e("XXBB", getTourName() + " 探索景点：" + spotData.getTourName());
                        TourDataTool.addTourData(3, listSpot.get(i));
                        listSpot.remove(i);
                    } else {
                        // The tour coordinates are copied into the display fields, which
                        // resetMoveLatLng later shifts.
                        spotData.latitude = spotData.getTourLat();//赋值经度纬度
                        spotData.longitude = spotData.getTourLng();//赋值经度纬度
                        TourDataTool.addTourData(8, spotData);
                        //没有缩略图的景点放到最后
                        if (spotData.getThumbName().length() != 32) {
                            listSpotNoImage.add(spotData);
                            listSpot.remove(i);
                        }
                    }
                }


                //排序有图的景点
                Collections.sort(listSpot);
                spotList.addAll(listSpot);
                spotList.addAll(listSpotNoImage);
                Log.e("XXBB", getTourName() + " 无图景点数量：" + listSpotNoImage.size());
            }
            // Counts the mappable spots plus the sub-objects; explore spots are not counted.
            spot_num = spotList.size() + subObjectList.size();

            MyApp.saveLog(getTourName() + " 线路读取景点数量 ：" + spotList.size(), "fenceDataRefresh.log");
            Log.e("XXBB", getTourName() + " 线路读取景点数量 ：" + spotList.size());

        }
        return spotList;

    }

    /**
     * Matches the first and last route points each to the nearest entry of getAllCityList by
     * compDist. The result holds the start city and then the end city, which can be the same city
     * twice. With fewer than two route points, or no cities, the result is empty and itCityStart
     * and itCityEnd keep their earlier values.
     */
    public List<ITourData> getStartEndCities() {
        List<ITourData> listBack = new ArrayList<>();
        List<GeoCoordinate> line = getRouteLine();
        GeoCoordinate gStart = null;
        GeoCoordinate gEnd = null;
        if (line.size() >= 2) {
            gStart = line.get(0);
            gEnd = line.get(line.size() - 1);
            MyApp.saveLog("getStartEndCities line.size() >= 2 gStart.getLatitude()" + gStart.getLatitude(), "drawRouteAppLine.log");
        }
        MyApp.saveLog("getStartEndCities called line.size() =" + line.size(), "drawRouteAppLine.log");
        List<ITourData> allCityList = getAllCityList();
        MyApp.saveLog("getStartEndCities called subList.size() =" + allCityList.size(), "drawRouteAppLine.log");
        // A large starting distance that any real compDist result undercuts, so the first city
        // always becomes the first candidate.
        double distStart = 100000000000.0;
        double distEnd = 100000000000.0;
        int iEnd = -1;
        int iStart = -1;

        for (int i = 0; i < allCityList.size(); i++) {
            ITourData itData = allCityList.get(i);
            if (gStart != null) {

                double dist = LocalLocationService.compDist(itData.getTourLat(), itData.getTourLng(), gStart.getLatitude(), gStart.getLongitude());
                // The strict comparison means a tie keeps the earlier city in list order.
                if (distStart > dist) {
                    iStart = i;
                    distStart = dist;
                }
            }
            if (gEnd != null) {
                double dist = LocalLocationService.compDist(itData.getTourLat(), itData.getTourLng(), gEnd.getLatitude(), gEnd.getLongitude());
                if (distEnd > dist) {
                    iEnd = i;
                    distEnd = dist;
                }

            }
        }
        MyApp.saveLog("getStartEndCities iStart =" + iStart, "drawRouteAppLine.log");
        MyApp.saveLog("getStartEndCities iEnd =" + iEnd, "drawRouteAppLine.log");
        if (iStart >= 0) {
            itCityStart = allCityList.get(iStart);
            listBack.add(itCityStart);
            MyApp.saveLog("changeMarkerSatus iStart =" + iStart, "changeMarkerSatus.log");
        }
        if (iEnd >= 0) {
            itCityEnd = allCityList.get(iEnd);
            listBack.add(itCityEnd);
            MyApp.saveLog("changeMarkerSatus iEnd =" + iEnd, "changeMarkerSatus.log");
        }
        return listBack;
    }

    /**
     * 判断景点的标签，统一判断就好了
     *
     * @return 返回类型列表
     */
    public List<SpotTypeClass> getSpotTypeList() {
        // On the first call, each sub-object is looked up in TourDataTool.allSpotCacheList, and
        // the type lists of the SceneObject matches are merged into spotTypeList. The flag is set
        // even when nothing is found, so later calls never try again.
        if (!isLoadSceneSpotTypeList) {
            List<SpotTypeClass> listAllType = new ArrayList<>();
            for (int i = 0; i < subObjectList.size(); i++) {
                ITourData itData = (ITourData) subObjectList.get(i);
                if (itData != null) {
                    ITourData itDataScene = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, itData.getTourId());
                    if (itDataScene != null) {
                        if (itDataScene instanceof SceneObject) {
                            spotTypeListChange(listAllType, ((SceneObject) itDataScene).getSpotTypeList());
                        }
                    }
                }
            }


            spotTypeListChange(spotTypeList, listAllType);
            isLoadSceneSpotTypeList = true;
        }
        return spotTypeList;
    }

    /**
     * Leaves the loaded flag as it is: if getSpotTypeList has not run yet, its first call merges
     * the scene types into this supplied list.
     */
    public void setSpotTypeList(List<SpotTypeClass> spotTypeList) {
        this.spotTypeList = spotTypeList;
    }

    /**
     * Merges listB into spotTypeListA by spot type: a type already in A gets B's count added, and
     * a new type is appended as B's own object. For example, A {type 2: 5} plus B {type 2: 3, type
     * 7: 1} gives A {type 2: 8, type 7: 1}.
     */
    public void spotTypeListChange(List<SpotTypeClass> spotTypeListA, List<SpotTypeClass> listB) {
        for (int i = 0; i < listB.size(); i++) {
            SpotTypeClass spotClassB = listB.get(i);
            boolean total = true;
            for (int j = 0; j < spotTypeListA.size(); j++) {
                SpotTypeClass spotClassA = spotTypeListA.get(j);
                if (spotClassA.getSpotType() == spotClassB.getSpotType()) {//当前有这个类型了
                    spotClassA.setSpotNumber(spotClassA.getSpotNumber() + spotClassB.getSpotNumber());//就叠加数量
                    total = false;
                    break;//退出循环，添加下一个
                }
            }
            if (total) {
                spotTypeListA.add(spotClassB);
            }
        }
    }

    //改变探索景点列表，因为设置了探索结果所以需要更改缓存数据,并更改当前景区的探索景点列表
    public boolean exploreSpotChange(SpotPlace spotData) {
        // Null is the only case that returns false; every other call ends with the spot in
        // spotList.
        if (spotData == null) {
            return false;
        }

        // Drops the spot from TourDataTool's explore cache by tour id; this object's
        // exploreSpotList itself is left unchanged.
        TourDataTool.removeTourData(TourDataTool.allExploreCacheList, spotData.getTourId());

        for (int i = 0; i < spotList.size(); i++) {
            // Matches on getId(), so a stored spot with the same id is replaced in place, keeping
            // its list position.
            if (spotList.get(i).getId() == spotData.getId()) {//表明是同一个景点
                spotList.set(i, spotData);
                return true;
            }
        }


        spotList.add(spotData);
        return true;
    }

    /**
     * Adds the offset in MyApp.moveLat and moveLng onto the bounds and centre, so each call shifts
     * them again. Spot positions are rebuilt from their tour coordinates plus the offset, so
     * repeated calls leave spots in the same place. Cached values such as rect, dRadiusTrue and
     * fenceValue are not recomputed.
     */
    public void resetMoveLatLng() {
        double moveLatitude = MyApp.moveLat;
        double moveLongitude = MyApp.moveLng;

        minLat += moveLatitude;
        minLng += moveLongitude;
        maxLat += moveLatitude;
        maxLng += moveLongitude;

        latitude += moveLatitude;
        longitude += moveLongitude;


        for (int i = 0; i < spotList.size(); i++) {
            spotList.get(i).latitude = spotList.get(i).getTourLat() + moveLatitude;
            spotList.get(i).longitude = spotList.get(i).getTourLng() + moveLongitude;

        }

        for (int i = 0; i < subObjectList.size(); i++) {
            subObjectList.get(i).resetMoveLatLng();
        }

    }

    public List<ITourData> getGoodTourData(int n) {
        List<ITourData> goodList = new ArrayList<ITourData>();
        return goodList;
    }

    /**
     * Half the diagonal of the area rectangle from TourDataTool.getObjectarea, but never below
     * radius; it is cached after the first call. For example, a 600 by 800 rectangle gives
     * sqrt(300² + 400²) = 500, and a radius of 700 would raise it to 700.
     */
    public int getRadiusTrue() {
        if (dRadiusTrue < 0) {
            Rect rect = TourDataTool.getObjectarea(minLat, maxLat, minLng, maxLng);
            double a = rect.width() / 2.0;
            double b = rect.height() / 2.0;
            dRadiusTrue = (int) Math.sqrt(a * a + b * b);
            if (dRadiusTrue < radius) {
                dRadiusTrue = (int) radius;
            }
        }
        return dRadiusTrue;
    }

    /**
     * Forces the lazy spot load; it does nothing more once spotList is non-empty.
     */
    public void initSpotData() {
        getSpotList();
    }


    /**
     * Ranks sub-objects first and spots after them by list index, and sets each one's minZoom to
     * maxZoom plus the offset for its rank. With maxZoom 10, index 5 gets 10.0, index 12 gets
     * 10.5, and index 30 falls in slot 2 (30 < 38) and gets 11. It reads spotList directly, so
     * spots that are not loaded yet are not ranked.
     */
    public void changeSubMinzoom() {
        List<ITourData> listData = new ArrayList<>();
        listData.addAll(subObjectList);
        listData.addAll(spotList);
        MyApp.saveLog(getTourName() + " 城市 changeSubMinzoom ：" + listData.size(), "asub.log");

        for (int i = 0; i < listData.size(); i++) {

            ITourData itData = listData.get(i);
            if (itData != null) {
                for (int j = 0; j < coutArray.length; j++) {
                    if (i < coutArray[j]) {//找到应该的位置
                        float step = stepArray[j];
                        if (itData.getTourType() == 3) {//景点
                            ((SpotPlace) itData).minZoom = maxZoom + step;
                            // Spot zooms go to MapZoomCache without being saved; sub-objects
                            // instead spread their new zoom through syncSubObjectMinZoom.
                            MapZoomCache.getInstance().addZoomNoSave(itData.getTourId(), itData.getMinZoom());
                        } else if (itData instanceof SubObject) {
                            ((SubObject) itData).minZoom = maxZoom + step;
                            ((SubObject) itData).syncSubObjectMinZoom();
                        }
                        break;
                    }

                }

            }
        }
    }


    @Override
    public String getLabelPath() {
        String strLabelPath = DefinitionAdv.getCityMapTextIconPath() + complex_id;
        if (new File(strLabelPath).exists()) {
            return strLabelPath;
        } else { //生成Label图片

            CreateMarkerLableRunnable.startTask(getTourId(), name, strLabelPath, true);

            return "";
        }
    }

    //获取当前的Icon路径
    @Override
    public String getIconPath() {
        // Needs a thumb_md5 of exactly 32 characters, or it returns "". The icon file is named
        // md5_complex_id in the city directory; while that file is missing, this asks TourDataTool
        // to make it (mode 0) and returns the default "scene" icon meanwhile.
        if (thumb_md5.length() != 32) {
            return "";
        }
        String strSceneIconPath = DefinitionAdv.getCityPath(complex_id) + thumb_md5 + "_" + complex_id;

        if (new File(strSceneIconPath).exists()) {//如果已经存在 ，返回即可
            return strSceneIconPath;
        } else {//否则，发起生成原始图片的操作
            TourDataTool.checkMarkerImage(this, 0, strSceneIconPath, spot_num);

            return DefinitionAdv.getSpotCoodDefPath("scene");
        }
    }


    //获取当前的SelectIcon路径
    @Override
    public String getSelectIconPath() {
        // The selected-state variant of getIconPath: the file name ends in "_s", the mode is 1,
        // and the "scene_select" default is used both for a bad md5 and for a missing file.
        if (thumb_md5.length() != 32) {
            return DefinitionAdv.getSpotCoodDefPath("scene_select");
        }
        String strSceneIconPath = DefinitionAdv.getCityPath(complex_id) + thumb_md5 + "_" + complex_id + "_s";

        if (new File(strSceneIconPath).exists()) {//如果已经存在 ，返回即可
            return strSceneIconPath;
        } else {//否则，发起生成原始图片的操作
            TourDataTool.checkMarkerImage(this, 1, strSceneIconPath, spot_num);

            return DefinitionAdv.getSpotCoodDefPath("scene_select");
        }
    }


    /**
     * Fills the map keyed by tour id, so later entries with the same id replace earlier ones. A
     * spot is included when its data type is between 1 and 99 or GlobalParam.checkSpotDataType
     * accepts it. A sub-object whose maxZoom has been reached and that holds the last location is
     * expanded into its complete scene's coordinates; a cached entry of a type other than 2 adds
     * nothing, and every other sub-object adds its own coordinate.
     */
    public void getAllGeoCoordinate(SparseArray<GeoCoordinate> arrayGeo, float fZoom) {
        if (arrayGeo == null) {
            return;
        }
        for (int i = 0; i < spotList.size(); i++) {
            ITourData spot = spotList.get(i);
            if (spot == null) {
                continue;
            }
            if (spot.getTourDataType() > 0 && spot.getTourDataType() < 100) {
                arrayGeo.put(spot.getTourId(), spot.getGeoCoordinate());
            } else if (GlobalParam.checkSpotDataType(spotList.get(i).getTourDataType())) {//判定是否是需要展示的景点！
                arrayGeo.put(spot.getTourId(), spot.getGeoCoordinate());
            }
        }

        GeoCoordinate lastLoc = GlobalParam.getInstance().getLastLocation();
        for (int i = 0; i < subObjectList.size(); i++) {
            SubObject subScene = subObjectList.get(i);
            if (subScene == null) {
                continue;
            }
            int id = subScene.getTourId();
            if ((subScene.getMaxZoom() <= fZoom) && (lastLoc != null)) {
                if (subScene.inScene(lastLoc)) { //判定是否在具体景区内

                    ITourData sceneCache = TourDataTool.getCompleteTourDataForId(id);
                    if (sceneCache != null) {
                        if (sceneCache.getTourType() == 2) {
                            ((SceneObject) sceneCache).getAllGeoCoordinate(arrayGeo);
                        }
                    } else {
                        arrayGeo.put(id, subObjectList.get(i).getGeoCoordinate());
                    }
                } else {
                    arrayGeo.put(id, subObjectList.get(i).getGeoCoordinate());
                }
            } else {
                arrayGeo.put(id, subObjectList.get(i).getGeoCoordinate());
            }
        }

        getOtherGeoCoordinate(arrayGeo);//获取其他的地理坐标

    }

    /**
     * Adds nothing here; getAllGeoCoordinate calls it last, so an override can add or replace
     * entries.
     */
    public void getOtherGeoCoordinate(SparseArray<GeoCoordinate> arrayGeo) {

    }

    /**
     * Returns the cached allTourDataList, which is filled once while empty with the sub-objects
     * and then all spots; calling it also loads the spots.
     */
    public List<ITourData> getAllITourData() {
        List<ITourData> allTourData = new ArrayList<ITourData>();
        allTourData.addAll(subObjectList);


        allTourData.addAll(getAllSpotList());
        MyApp.saveLog("getAllITourData() called allTourDataList.size() =" + allTourDataList.size(), "Logsort.txt");
        if (allTourDataList.size() == 0) {
            MyApp.saveLog("getAllITourData() called subObjectList.size() =" + subObjectList.size(), "Logsort.txt");
            MyApp.saveLog("getAllITourData() called getAllSpotList().size() =" + getAllSpotList().size(), "Logsort.txt");
            allTourDataList.addAll(subObjectList);
            allTourDataList.addAll(getAllSpotList());
        }
        MyApp.saveLog("2 getAllITourData() called allTourDataList.size() =" + allTourDataList.size(), "Logsort.txt");
        return allTourDataList;
    }

    /**
     * Reads routeappspot.txt from the route's directory through readRouteLineDataOutput on every
     * call, with no caching.
     */
    public List<ITourData> getAllITourData_for_output() {
        String RouteSpotPath = DefinitionAdv.getRoutePath(this.getId()) + "/routeappspot.txt";
        MyApp.saveLog("开始线路信息：RouteSpotPath=" + RouteSpotPath, "Logsort.txt");
        return readRouteLineDataOutput(RouteSpotPath);
    }

    public List<SpotPlace> getAllSpotList() {
        return getSpotList();
    }


    /**
     * Converts the min and max bound corners through GeoCoordinate.autoConvertCoord and caches the
     * result, so later bound shifts from resetMoveLatLng do not reach it.
     */
    public Rectangle getRectangle() {
        if (rect == null) {
            GeoCoordinate gLeftTop = GeoCoordinate.autoConvertCoord(minLat, minLng);
            GeoCoordinate gRightBottom = GeoCoordinate.autoConvertCoord(maxLat, maxLng);
            rect = new Rectangle(gLeftTop.getLatitude(), gLeftTop.getLongitude(),
                    gRightBottom.getLatitude(), gRightBottom.getLongitude());
        }
        return rect;
    }

    /**
     * Built once, and only when explore spots exist, with this route's complex_id as parent and
     * parent type 0; it stays null, and is retried on the next call, while there are none.
     */
    public ExploreObject getExploreObject() {
        if (cityExploreObject == null) {
            List<SpotPlace> listSpot = getExploreSpotList();
            if (listSpot.size() > 0) {
                cityExploreObject = new ExploreObject();
                cityExploreObject.setParentId(complex_id);
                cityExploreObject.setParentType(0);
                cityExploreObject.setExploreSpotList(listSpot);
            }
        }
        return cityExploreObject;
    }

    /**
     * 获取所有相似marker 对象
     *
     * @return 所有相似marker 对象
     */
    public List<AlikeMarkerObject> getAlikeMarkerList() {
        // Triggers the spot load only while both spotList and the marker list are empty.
        if (spotList.size() < 1 && alikeMarkerList.size() < 1) {
            getSpotList();
        }
        return alikeMarkerList;
    }


    /**
     * 获取所有探索景点
     *
     * @return 所有探索景点
     */
    public List<SpotPlace> getExploreSpotList() {
        // Explore spots are collected as a side effect of getSpotList, so this loads the spots
        // first when neither list has content.
        if (spotList.size() < 1 && exploreSpotList.size() < 1) {
            getSpotList();
        }
        return exploreSpotList;
    }

    public List<SpotPlace> getAllExploreSpotList() {
        if (spotList.size() < 1 && exploreSpotList.size() < 1) {
            getSpotList();
        }
        List<SpotPlace> listCache = new ArrayList<>();
        return listCache;
    }

    /**
     * Returns the spots flagged isAlike whose id appears in the given object's spot id list; a
     * null object gives an empty list.
     */
    public List<SpotPlace> getAllAlikeSpotList(AlikeMarkerObject objectCache) {
        List<SpotPlace> alikeSpotObjectList = new ArrayList<>();
        if (objectCache == null) {
            return alikeSpotObjectList;
        }
        if (spotList.size() < 1 && alikeMarkerList.size() < 1) {
            getSpotList();
        }
        for (int i = 0; i < spotList.size(); i++) {
            if (spotList.get(i).isAlike()) {
                if (objectCache.getSpotIdList().contains(spotList.get(i).getId())) {
                    Log.e("test", "景点坐标相同 ： " + spotList.get(i).getTourName());
                    alikeSpotObjectList.add(spotList.get(i));
                }
            }
        }

        return alikeSpotObjectList;
    }


    @Override
    public boolean isAudioZipNeedDownload() {
        // Stops at the first reason found: a positive audio_num, a set audio flag with no local
        // audio, or any sub-object or already loaded spot that needs a download. It reads spotList
        // directly, so spots that are not loaded yet are not checked.
        if (audio_num > 0) {
            return true;
        }//否则，需要判断是否存在
        if ((isAudioFlag()) && (!isAudioLocalExist())) {//景区存在真人游
            Log.e("zzy", "城市需要下载真人： " + name);
            return true;
        }
        for (int i = 0; i < subObjectList.size(); i++) {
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

    //获取当前坐标范围距离
    public int getObjectRange() {
        // The compDist from the min corner to the centre of the bounds, which is half the bounds
        // diagonal, truncated to int and cached.
        if (fenceValue == -1) {
            fenceValue = (int) LocalLocationService.compDist(minLat, minLng, (minLat + maxLat) / 2, (minLng + maxLng) / 2);
        }
        return fenceValue;
    }


    /**
     * Empty without a last location or when that location is in no city; otherwise it holds this
     * route and then each sub-object that contains the location.
     */
    public List<ITourData> getContainObjectId() {
        List<ITourData> listNear = new ArrayList<ITourData>();
        GeoCoordinate gLoc = GlobalParam.getInstance().getLastLocation();
        if (gLoc != null) {
            if (inScene(gLoc)) {
                listNear.add(this);
                for (int i = 0; i < subObjectList.size(); i++) {
                    if (subObjectList.get(i).inScene(gLoc)) {
                        listNear.add(subObjectList.get(i));
                    }
                }

            }
        }
        return listNear;
    }


    /**
     * Includes each spot whose distance to the user minus its radius is at most range. A
     * sub-object that holds the location adds its complete SceneObject's nearby list, or itself
     * when no complete scene is found. A sub-object within TourDataTool's fence range adds its own
     * nearby list, and any other sub-object adds nothing. The route itself is always added last.
     */
    public List<ITourData> getNearbyObjectList(int range) {
        List<ITourData> listNear = new ArrayList<ITourData>();
        List<SpotPlace> listSpot = getAllSpotList();
        MyApp.saveLog(getTourName() + " getNearbyObjectList... " + listSpot.size(), "fenceDataRefresh.log");
        for (int i = 0; i < listSpot.size(); i++) {
            SpotPlace spotCurrent = listSpot.get(i);
            double toSelfDist = spotCurrent.getToSelfDistance();
            if ((toSelfDist - spotCurrent.getTourRadius()) <= range) {
                listNear.add(spotCurrent);
            }
        }

        GeoCoordinate gLoc = GlobalParam.getInstance().getLastLocation();

        for (int j = 0; j < subObjectList.size(); j++) {
            SubObject subObj = subObjectList.get(j);
            if (subObj == null) {
                continue;
            }

            if (gLoc != null && subObj.inScene(gLoc)) { //判定是否在具体景区内
                MyApp.saveLog(" 城市： " + getTourName() + " subObj.inScene " + subObj.getTourName(), "fenceDataRefresh.log");
                ITourData subScene = TourDataTool.getCompleteTourDataForId(subObj.getTourId());
                if (subScene instanceof SceneObject) {
                    listNear.addAll(((SceneObject) subScene).getNearbyObjectList(range));
                    MyApp.saveLog(" 城市： " + getTourName() + " load Complete ok  " + subObjectList.get(j).getTourName(), "fenceDataRefresh.log");
                } else {
                    MyApp.saveLog(" 城市： " + getTourName() + " load Complete error  " + subObjectList.get(j).getTourName(), "fenceDataRefresh.log");
                    listNear.add(subObjectList.get(j));
                }
            } else if (TourDataTool.isTourDataFenceRange(subObjectList.get(j), range)) {
                MyApp.saveLog(" 城市： " + getTourName() + " load isTourDataFenceRange  " + subObjectList.get(j).getTourName(), "fenceDataRefresh.log");
                List<ITourData> listSub = subObjectList.get(j).getNearbyObjectList(range);
                listNear.addAll(listSub);
            } else {
                MyApp.saveLog(" 城市： " + getTourName() + " load isTourDataFenceRange error  " + subObjectList.get(j).getTourName(), "fenceDataRefresh.log");
            }
        }
        listNear.add(this);
        MyApp.saveLog(" 城市： " + getTourName() + " getNearbyObjectList... " + listNear.size(), "fenceDataRefresh.log");
        return listNear;
    }

    /**
     * 获取当前位置附近的对象（景区&景点），位置未准备好时返回空列表
     *
     * @param fRouteRange 距离范围
     * @return 对象列表
     */
    public List<ITourData> getNearbyObjects(int fRouteRange) {
        Log.e("FenceTools", "------>getNearbyObjects ：  " + getTourName());
        List<ITourData> listSpotNearBy = new ArrayList<>();
        GeoCoordinate geoLocation = GlobalParam.getInstance().getLocationRough();
        // A rough location within 0.01 degrees of zero latitude or zero longitude counts as not
        // ready, so the result is empty.
        if (Math.abs(geoLocation.getLatitude()) < 0.01 || Math.abs(geoLocation.getLongitude()) < 0.01) {
            MyApp.saveLog("getNearbyObjects 位置没有准备好， 先返回空的 " + listSpotNearBy.size(), "FenceTool.log");
            return listSpotNearBy;
        }

        double currentLat = geoLocation.getLatitude();
        double currentLng = geoLocation.getLongitude();
        // This local list comes from getSpotList, so the call also loads the spots.
        List<SpotPlace> spotList = getSpotList();
        double distSubToCurrent = 0;
        int size = spotList.size();
        MyApp.saveLog("getNearbyObjects spotlist size =" + size, "FenceTool.log");
        for (int i = 0; i < size; i++) {
            if (spotList.get(i) == null) {
                continue;
            }
            if (spotList.get(i).getTourDataType() > 0 && spotList.get(i).getTourDataType() < 100) {
                // Measures to the edge of the spot: for example, a spot 1200 away with radius 300
                // gives 900, which is inside a range of 1000.
                distSubToCurrent = LocalLocationService.compDist(currentLat, currentLng, spotList.get(i).getTourLat(), spotList.get(i).getTourLng()) - spotList.get(i).getTourRadius();
                MyApp.saveLog("getNearbyObjects spotlist dist =" + distSubToCurrent + " " + spotList.get(i).getTourId() + " " + "name " + spotList.get(i).getTourName(), "FenceTool.log");
                if (distSubToCurrent <= fRouteRange) {
                    Log.e("FenceTools", "getNearbyObjects spotlist i =" + i + " " + spotList.get(i).getTourId() + "  " + spotList.get(i).getTourName());
                    listSpotNearBy.add(spotList.get(i));
                }
            }
        }
        size = subObjectList.size();
        Log.e("FenceTools", "getNearbyObjects subObjectList size =" + size);
        for (int j = 0; j < size; j++) {//更新围栏内景区
            SubObject subObj = subObjectList.get(j);
            if (subObj == null) {
                continue;
            }

            // Uses the raw radius field of the sub-object, not getTourRadius.
            double distSceneToCurrent = LocalLocationService.compDist(currentLat, currentLng, subObj.getTourLat(), subObj.getTourLng()) - subObj.radius;
            if (distSceneToCurrent <= fRouteRange) {
                // Each sub-object in range also starts its data load, and when startDataLoad
                // returns false, a download of its full zip data is started instead.
                if (!DataLoad.startDataLoad(subObj.getId(), subObj.getTourType(), 0)) {
                    DataDownloadRunnable.startDownTask(subObj.getId(), subObj.getTourType(), DataDownTool.data_type_all_zip);
                }
                MyApp.saveLog("getNearbyObjects subObjectList i =" + j + " " + subObj.getTourId() + "  " + subObj.getTourName(), "FenceTool.log");
                listSpotNearBy.add(subObj);
            }

        }
        MyApp.saveLog("getNearbyObjects listSpotNearBy size = " + listSpotNearBy.size(), "FenceTool.log");
        return listSpotNearBy;
    }


    @Override
    public void resetMaxZoom(float fZoom) {
        MyApp.saveLog("城市 resetMaxZoom  " + fZoom + " maxZoom " + maxZoom, "a_resetMaxZoom.log");
        // An unchanged value does nothing; otherwise each route item gets this object's minZoom
        // plus 0.1, and the sub-object and spot zooms are recomputed 50 ms later on the post
        // handler, after this method has returned.
        if (maxZoom != fZoom) {
            maxZoom = fZoom;
            for (int i = 0; i < routeList.size(); i++) {
                routeList.get(i).setMinZoom(getMinZoom() + 0.1f);
            }
            MyApp.getInstance().getPostHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeSubMinzoom();
                }
            }, 50);
        }
    }

    @Override
    public List<ITourData> getTrueVoiceList() {
        // Built once: the true-voice entries of every item in getAllITourData, plus this route
        // when its own audio needs a download. Later changes are not picked up because the flag
        // stays set.
        if (!bTrueVoiceLoaded) {
            List<ITourData> allList = getAllITourData();
            trueVoiceList.clear();
            for (int i = 0; i < allList.size(); i++) {
                ITourData itData = allList.get(i);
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
        List<SearchResultObject> searchList = new ArrayList<>();
        SearchResultObject searchResult = TourDataTool.getSearchResultObject(this);
        if (searchResult != null) {
            searchList.add(searchResult);
        }
        if (getComplexNum() > 0) {
            for (int i = 0; i < complexList.size(); i++) {
                SearchResultObject complexResult = TourDataTool.getSearchResultObject(this, complexList.get(i));
                if (complexResult != null) {
                    searchList.add(complexResult);
                }
            }
        }


        // getAllITourData returns the same cached list on every call, so calling it each time
        // through the loop is consistent.
        for (int i = 0; i < getAllITourData().size(); i++) {
            ITourData itData = getAllITourData().get(i);
            if (itData instanceof SubObject) {
                itData = TourDataTool.getCompleteTourDataForId(itData.getId(), itData.getTourType());
            }
            if (itData != null) {
                if (itData.getTourType() != 3) {//如果不是景点
                    searchList.addAll(itData.readSearchBank());
                } else {//否则，包含仿真景点
                    if (itData.getComplexNum() > 0) {//加载完整的景点信息
                        itData = TourDataTool.getCompleteTourDataForId(itData.getId(), itData.getTourType());
                        if (itData != null) {
                            searchList.addAll(itData.readSearchBank());
                        }
                    } else {//就是这个景点了
                        SearchResultObject itSearchData = TourDataTool.getSearchResultObject(itData);
                        if (itSearchData != null) {
                            searchList.add(itSearchData);
                        }
                    }
                }

            }
        }
        return searchList;
    }

    @Override
    public String getTtsBrief() {
        return desc;
    }

    //获取线路路线
    public List<GeoCoordinate> getRouteLine() {
        List<GeoCoordinate> line = new ArrayList<GeoCoordinate>();

        String dataSource = DefinitionAdv.getRoutePath(getId());
        String strRouteAppLineConfigPath = dataSource + "routeapp.txt";

        MyApp.saveLog("getRouteLine called　dataSource path=" + dataSource, "drawRouteAppLine.log");

        String strVal = DefinitionAdv.getParameter(dataSource, "gpstype", true);
        int gpstype = 0;
        if (!strVal.equals("")) {
            gpstype = DataLoad.getIntVal(strVal);
            Log.e("getLocationSimulator", "gpstype = " + gpstype);
        }

        List<String> strList = DefinitionAdv.getParameters(strRouteAppLineConfigPath, "coord", true);
        List<GeoCoordinate> listNav = new ArrayList<GeoCoordinate>();
        for (int i = 0; i < strList.size(); i++) {
            String strTemp = strList.get(i);
            String[] sVal = strTemp.split(",");
            Log.e("GenLocationSimulator", i + " " + sVal.length);
            if (sVal.length == 4) {
                double lat = Double.parseDouble(sVal[3]);
                double lng = Double.parseDouble(sVal[2]);
                GeoCoordinate coord = EvilTransform.transformGps(lat, lng, gpstype);
                coord.setName(sVal[1]);
                line.add(coord);
                Log.e("getParameter", "getParameter dLat=" + lat + " dLng=" + lng);
            }

        }
        MyApp.saveLog("getRouteLine called　dataSource dataSource=" + line.size(), "drawRouteAppLine.log");
        return line;
    }


    /**
     * Spans only the first and last route points, not every point. The rectangle is cached once it
     * is non-null, and it stays null, recomputed on each call, while the line has fewer than two
     * points.
     */
    public Rect getRouteArea() {
        if (rectArea != null) {
            return rectArea;
        }
        List<GeoCoordinate> line = getRouteLine();
        MyApp.saveLog("getRouteArea called routeLine.size() =" + line.size(), "drawRouteAppLine.log");
        if (line.size() >= 2) {
            double minLat = line.get(0).getLatitude();
            double minLog = line.get(0).getLongitude();
            double maxLat = line.get(line.size() - 1).getLatitude();
            double maxLog = line.get(line.size() - 1).getLongitude();
            rectArea = TourDataTool.getObjectarea(minLat, maxLat, minLog, maxLog);
            MyApp.saveLog("getRouteArea called width height =" + rectArea.width() + " " + rectArea.height(), "drawRouteAppLine.log");
        }
        return rectArea;
    }

    /**
     * Copies the entries into the existing list and then recomputes the start and end cities; that
     * step goes through getAllCityList, which loads the spots and keeps any city list it has
     * already built.
     */
    public void setSubObjectList(List<SubObject> subObjectListIn) {
        subObjectList.clear();
        subObjectList.addAll(subObjectListIn);
        getStartEndCities();
        MyApp.saveLog("setSubObjectList called subObjectListIn.size() =" + subObjectListIn.size(), "drawRouteAppLine.log");
        if (itCityStart != null) {
            MyApp.saveLog("setSubObjectList called itCityStart.getTourName( =" + itCityStart.getTourName(), "drawRouteAppLine.log");
        }
        if (itCityEnd != null) {
            MyApp.saveLog("setSubObjectList called itCityEnd.getTourName( =" + itCityEnd.getTourName(), "drawRouteAppLine.log");
        }
    }
}
