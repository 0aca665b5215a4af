/*
 * Keeps one shared, static picture of which cities, spots and containing objects lie inside a
 * geofence around the last known location, plus the tables used for beacon and image-map guiding.
 * A refresh request passes FenceLock, goes onto a one-thread executor, and runs fenceDataRefresh.
 * That method throttles by time and distance, then calls worldVersionFenceDataRefresh or
 * singleVersionFenceDataRefresh. These set the current country or city and rebuild fenceCityList
 * through newInitCityList, then fenceSpotList through newDataRefresh and fenceObjectList through
 * getCurrentContainObject. Separately, beacon rows and image-map rows are parsed once from a local
 * file or assets into cached lists, and a grid of latitude/longitude to pixel points is loaded or
 * generated so positions can be interpolated onto the map image.
 */
package com.quarilia.sanyatourism.floatwindow;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.beacon.iBeaconClass;
import com.quarilia.sanyatourism.beacon.iBeaconLocation;
import com.quarilia.sanyatourism.beacon.iBeaconSpot;
import com.quarilia.sanyatourism.beacon.iImageMapSpot;
import com.quarilia.sanyatourism.data.CityObject;
import com.quarilia.sanyatourism.data.CountryObject;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.RouteDataObject;
import com.quarilia.sanyatourism.data.SceneObject;
import com.quarilia.sanyatourism.data.SubObject;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.AssetsUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.runnable.GetLastCityInfoRunnable;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.LocalLocationService;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.total.fragment.MainActivityDataReturn;
import com.quarilia.sanyatourism.total.network.GetAllDataAsyncTask;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All members are static, so every caller shares one fence state; the SparseArray fields double as
 * monitors for synchronized blocks.
 */
public class FenceTool {

    /**
     * Broadcast action sent by setLastCityId whenever the current city changes to a valid id.
     */
    public static final String CitySwitchedAction = "CitySwitched";
    /**
     * Values returned by getGuiderMode: beacon only, beacon mixed with GPS, and GPS only.
     */
    public static final int BEACONONLY=0;
    public static final int BEACONGPSMIX=1;
    public static final int GPSONLY=2;

    /**
     * Location at which the fence was last successfully computed; 999.0 lies outside any valid
     * latitude or longitude and marks that nothing has been computed since the last reset.
     */
    public static double lastLat = 999.0;
    public static double lastLng = 999.0;

    /**
     * Snapshot slots written by BackUpFenceTool and copied back by RestoreFenceTool.
     */
    public static double lastLatBackup = 999.0;
    public static double lastLngBackup =999.0;
    /**
     * Wall-clock milliseconds of the last successful fence computation, used with processLock to
     * throttle fenceDataRefresh.
     */
    public static long lastTimer = 0;
    public static long lastTimerBackup = 0;

    /**
     * Starts locked, so both startFenceDataRefresh variants return at once until
     * setFenceLock(false) is called.
     */
    private static boolean FenceLock=true;
    // 30 秒计算一次
    public static final long timeout = 30*1000;


    /**
     * Cities (or SubObject placeholders when a city fails to load) inside the fence, keyed by
     * getTourId; callers lock on this object before changing it.
     */
    public static SparseArray<ITourData> fenceCityList = new SparseArray<>();
    public static SparseArray<ITourData> fenceCityListBackup = new SparseArray<>();
    /**
     * Spots near the fenced cities, keyed by getTourId and rebuilt by newDataRefresh; also merged
     * into by syncCityObject, cityLoadFinish and sceneLoadFinish.
     */
    public static SparseArray<ITourData> fenceSpotList = new SparseArray<>();
    public static SparseArray<ITourData> fenceSpotListBackup = new SparseArray<>();
    /**
     * Objects whose area contained the location at the last city-list build; checkFenceObject
     * compares the current set against it to decide whether to recompute.
     */
    public static SparseArray<ITourData> fenceObjectList = new SparseArray<>();
    public static SparseArray<ITourData> fenceObjectListBackup = new SparseArray<>();


    /**
     * Calibration grid of (iLngCount+1) by (iLatCount+1) points mapping coordinates to image
     * pixels, filled by readBeaconLocations or readOrcreateMapLocations.
     */
    private static iBeaconLocation[][] beaconLArray;


    /**
     * Image-map rows parsed lazily by getImageMapSpotList; the _real list is the subset with a
     * non-negative real pixel x, filled by getImageMapSpotList_real.
     */
    public static List<iImageMapSpot> imageMapObjectList = new ArrayList<>();
    public static List<iImageMapSpot> imageMapObjectList_real = new ArrayList<>();
    /**
     * Beacon table loaded lazily by getBeaconSpotList; setBeaconSpotList edits entries in place
     * and writes the whole table back.
     */
    public static List<iBeaconSpot> beaconObjectList = new ArrayList<>();


    /**
     * Built together by getAllBeaconTourData: the list holds resolved tour data, while the key
     * buffer gets a "|id-type|" token for every beacon row, resolved or not.
     */
    public static List<ITourData> allBeaconTourData = new ArrayList<>();
    public static StringBuffer sbBeanTourDataKey=new StringBuffer();
    public static List<ITourData> allImageMapTourData = new ArrayList<>();

    public static List<ITourData> allAvailableBeaconTourData = new ArrayList<>();

    /**
     * Country id of the current fence, -1 when none; setLastCountryId resets the fence position
     * whenever it changes.
     */
    private static int lastCountryId=-1;
    private static int lastCountryIdBackup=-1;

    /**
     * City id of the current fence, -1 when none; changed through setLastCityId, which also
     * updates fenceCityList.
     */
    private static int lastCityId=-1;
    private static int lastCityIdBackup=-1;


    /**
     * Default fence range, twice the configured radius turned from kilometres to metres: a radius
     * of 5 gives 5*1000*2 = 10000. Computed once when the class loads.
     */
    private static int DefFenceRange = DefinitionAdv.getRadiusKm()*1000*2;

    /**
     * A pool with one thread, so refreshes queued through startFenceDataRefresh run one after
     * another and never overlap.
     */
    private static ExecutorService initCityListThreadPool = Executors.newFixedThreadPool(1);


    /**
     * True while fenceDataRefresh is computing; together with lastTimer it makes a second call
     * that arrives within the timeout return early.
     */
    private static boolean processLock=false;


    /**
     * Cache of the city-type items of the route, filled by readRouteLineData_city on its first
     * non-empty result.
     */
    private static List<ITourData> iTourDataListCity = new ArrayList<>();


    /**
     * Forgets the fence position and time so the next fenceDataRefresh passes both the timer and
     * distance checks; the cached lists are left as they are.
     */
    public static void resetFceneTool(){
        synchronized (FenceTool.class){
            lastLat=999.0;
            lastLng =999.0;
            lastTimer = 0;


        }
    }

    /**
     * Copies the current ids, position, time and the three fence lists into the backup fields. The
     * lists are copied into new SparseArrays through addSparseArray, so later clear or put calls
     * on the live lists leave the backup unchanged, though the ITourData objects themselves are
     * shared.
     */
    public static void BackUpFenceTool(){
        synchronized (FenceTool.class){

            lastLatBackup=lastLat;
            lastLngBackup =lastLng;
            lastTimerBackup = lastTimer;

            lastCountryIdBackup=lastCountryId;
            lastCityIdBackup=lastCityId;

            fenceCityListBackup=addSparseArray(fenceCityList);
            fenceSpotListBackup=addSparseArray(fenceSpotList);
            fenceObjectListBackup=addSparseArray(fenceObjectList);

            lastTimerBackup = lastTimer;
        }
    }


    /**
     * Puts the backup back in place. The live list fields receive new SparseArray objects, so any
     * reference to the old arrays taken earlier, including one used as a lock, still points to the
     * old contents.
     */
    public static void RestoreFenceTool(){
        synchronized (FenceTool.class){

            lastLat =lastLatBackup;
            lastLng =lastLngBackup;
            lastTimer =lastTimerBackup;

            lastCountryId=lastCountryIdBackup;
            lastCityId=lastCityIdBackup;

            fenceCityList=addSparseArray(fenceCityListBackup);
            fenceSpotList=addSparseArray(fenceSpotListBackup);
            fenceObjectList=addSparseArray(fenceObjectListBackup);

            lastTimer =lastTimerBackup;

        }
    }




    /**
     * Returns a new SparseArray holding the same values, keyed again by each value's getTourId
     * rather than by the old key. Null values are dropped and a null input gives an empty array.
     * SparseArray.append is quick for ascending keys and falls back to put otherwise, so any key
     * order works.
     */
    public static SparseArray<ITourData> addSparseArray(SparseArray<ITourData> inout){

        SparseArray<ITourData> output = new SparseArray<>();

        if (inout==null){
            return output;
        }

        for (int i=0;i<inout.size();i++){
            ITourData td = inout.valueAt(i);
            if (td==null)continue;
            ITourData td2 = td;
            output.append(td2.getTourId(),td2);
        }

        return  output;
    }



    /**
     * Setting true makes both startFenceDataRefresh methods ignore requests; false lets them queue
     * work again.
     */
    public static void setFenceLock(boolean lock) {
        FenceLock = lock;
    }

    /**
     * A positive custom range from DefinitionAdv wins; zero or a negative value falls back to
     * DefFenceRange. For example, custom 0 with a radius of 5 km gives 10000. Each call writes a
     * log line, and this method is called inside several loops.
     */
    public static int getFenceRange() {

        int custRange= DefinitionAdv.getCustomFenceRange();

        // 自定义的大于 0 时 使用自定义值
        if (custRange>0){
            MyApp.saveLog(" getFenceRange 自定义值: "+custRange,"fenceDataRefresh.log");
            return custRange;

        }


        MyApp.saveLog("DefFenceRange = " +DefFenceRange,"fenceDataRefresh.log");
        return DefFenceRange;

    }

    /**  lastCountryId
     Comment:     currently country for the init
     */
    public static int getLastCountryId() {
        return lastCountryId;
    }

    /**
     * When the id differs from the current one, resetFceneTool runs before the new id is stored,
     * so the next refresh does the full computation for the new country. The from argument is used
     * only in the log.
     */
    public static void setLastCountryId(int lastCountryIdIn,String from) {

        MyApp.saveLog("lastCountryIdIn() called lastCountryIdIn="+lastCountryIdIn+
                " from="+from,"FenceTool.log");

        if (lastCountryId!=lastCountryIdIn){
            resetFceneTool();

        }

        lastCountryId = lastCountryIdIn;
    }


    public static int getLastCityId() {
        return lastCityId;
    }

    /**
     * Does nothing when the id is unchanged. Otherwise it removes the previous city's entry from
     * fenceCityList and stores the new id; for -1 it stops there with no broadcast. For a real id
     * it loads the complete city, takes the city's parent as the country id directly, which skips
     * the reset done by setLastCountryId, puts the city into fenceCityList, and always broadcasts
     * CitySwitchedAction, even when the city could not be loaded.
     */
    public static void setLastCityId(int lastCityIdIn) {

        MyApp.saveLog("setLastCityId() called lastCityIdin="+
                lastCityIdIn,"FenceTool.log");
        int lastCityIdTmp = lastCityId;

        if (lastCityIdTmp == lastCityIdIn)return;


        // Type 0 is used for cities throughout this class and type 1 for countries, so this key
        // matches the previous city's entry.
        int tourDataId = TourDataTool.getTourDataId(0, lastCityIdTmp);
        fenceCityList.remove(tourDataId);

        lastCityId = lastCityIdIn;

        if (lastCityId==-1)return;


        TourDataTool.setLocalIdAndType(lastCityIdIn,0);

        ITourData cd = TourDataTool.getCompleteTourDataForId(lastCityIdIn, 0);
        if (cd!=null){
            lastCountryId=cd.getParentId();

            synchronized (fenceCityList){
                fenceCityList.put(cd.getTourId(), cd);
            }
        }

        Intent  cityIntent = new Intent(CitySwitchedAction);
        MyApp.getInstance().sendBroadcast(cityIntent);


    }


    public static List<ITourData> getFenceSpotList(){
        return getFenceSpotList(false);
    }


    /**
     * In an app of type 1 whose main scene type is 13, returns the route's items instead of the
     * fence. Otherwise copies fenceSpotList values under its lock into a new list, in ascending
     * key order, skipping nulls and entries whose name starts with the "参考点" (reference point)
     * prefix. Callers may change the returned list without touching the shared map.
     */
    public static List<ITourData> getFenceSpotList(boolean firstinit) {

        if (GlobalParam.getCurrentAppType()==1&&GlobalParam.getInstance().getAppMainSceneType()==13){

            return  readRouteLineData();

        }else{
            List<ITourData> tmpList=new ArrayList<>();
            synchronized (fenceSpotList){
                int size = fenceSpotList.size();
                MyApp.saveLog("getFenceSpotList() called size="+size,"FenceTool.log");
                for (int i=0;i<size;i++){
                    ITourData td = fenceSpotList.valueAt(i);
                    if (td==null){
                        continue;
                    }

                    if (td.getTourName().startsWith("参考点")){
                        continue;
                    }
                    tmpList.add(td);
                }
            }

            return tmpList;
        }

    }



    /**
     * Only cities that are already in fenceCityList are accepted. The loaded CityObject then
     * replaces whatever was stored under its tour id, for example a SubObject placeholder, and its
     * nearby objects are merged into fenceSpotList.
     */
    public static void cityLoadFinish(CityObject city){

        if (city==null){
            return;
        }

        MyApp.saveLog("cityLoadFinish    "
                +city.getTourName(),"fenceDataRefresh.log");

        // The lookup happens before taking the lock; it only decides whether this city is inside
        // the fence at all.
        ITourData fenceCityobject = fenceCityList.get(city.getTourId());

        // 如果没在范围内的城市 就不加入了
        if (fenceCityobject==null){
            return;
        }



        synchronized (fenceCityList){
            fenceCityList.put(city.getTourId(),city);
        }

        syncCityObject(city);
    }


    /**
     * Merges a freshly loaded scene's nearby objects into fenceSpotList, within the fence range.
     * If the scene is already a fenced spot, only its neighbours are added. If not, the scene and
     * its neighbours are added only when its parent is a fenced city. Any other scene is ignored.
     */
    public static void sceneLoadFinish(SceneObject scene){
        if (scene==null){
            return;
        }

        MyApp.saveLog("sceneLoadFinish    " +scene.getTourName(),"fenceDataRefresh.log");
        ITourData fenceSceneobject = fenceSpotList.get(scene.getTourId());


        if (fenceSceneobject!=null){
            MyApp.saveLog(" sceneLoadFinish fenceSpotList ok.  "
                    +scene.getTourName(),"fenceDataRefresh.log");
            List<ITourData> list = scene.getNearbyObjectList(getFenceRange());
            for (int i=0;i<list.size();i++){
                ITourData temp = list.get(i);
                if (temp!=null){
                    fenceSpotList.put(temp.getTourId(),list.get(i));
                }
            }
        }else{

            // The parent key is built from the scene's own parent type and id, so a scene under a
            // city finds the entry stored by newInitCityList.
            ITourData cityOfScene = fenceCityList.get(TourDataTool.getTourDataId(scene.getParentType(), scene.getParentId()));
            if (cityOfScene!=null){
                List<ITourData> list = scene.getNearbyObjectList(getFenceRange());

                for (int i=0;i<list.size();i++){
                    ITourData temp = list.get(i);
                    if (temp!=null){
                        fenceSpotList.put(temp.getTourId(),list.get(i));
                    }

                }

                fenceSpotList.put(scene.getTourId(),scene);
            }
        }
    }

    /**
     * Fetches home data for the current month in the background. On a status of OK, a non-empty
     * result is cached to the "index_data" file in the cache path, the recommendation data is set
     * up from it, even when it is empty, and then a fence refresh is queued.
     */
    public static void  downHomeData(){

        GetAllDataAsyncTask getAllDataAsyncTask = new GetAllDataAsyncTask(MyApp.getInstance().getMonth(),
                new ServerConnectionReturn2() {
                    @Override
                    public void ServerConnectionReturn2(Object msg) {
                        // The callback expects msg to be a MainActivityDataReturn; any other type
                        // would fail this cast.
                        MainActivityDataReturn ret= (MainActivityDataReturn) msg;
                        if(ret.getStatus()== MainActivityDataReturn.STATUS_OK){
                            List<Object> objects = ret.getLists();
                            if (objects.size()>0){
                                MyActivity.saveObject(objects, MyApp.getInstance().getCachePath(),"index_data");
                            }
                            TourDataTool.initRecommendData(objects);


                            startFenceDataRefresh("downHomeData");

                        }

                    }
                },null, false);


        getAllDataAsyncTask.execute();
    }




    /**
     * Same list as getFenceSpotList(), used where a playlist of points is needed.
     */
    public static List<ITourData> getPointPlayList(){
        return FenceTool.getFenceSpotList();
    }




    /**
     * Recreates the single-thread pool if the field is null, so callers always get a usable
     * executor.
     */
    public static ExecutorService getInitCityListThreadPool() {
        if (initCityListThreadPool==null){
            initCityListThreadPool = Executors.newFixedThreadPool(1);

        }
        return initCityListThreadPool;
    }


    /**
     * Queues fenceDataRefresh on the single-thread pool unless FenceLock is set. The from argument
     * is only logged.
     */
    public static void startFenceDataRefresh(String from){

        MyApp.saveLog(" startFenceDataRefresh called FenceLock="+FenceLock+" from="+from,"fenceDataRefresh.log");

        if (FenceLock){
            return;
        }

        FenceTool.getInitCityListThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                fenceDataRefresh();
            }
        });
    }

    /**
     * Same behaviour as startFenceDataRefresh; it only adds a log line when the lock makes it
     * return.
     */
    public static void startFenceDataRefresh_direct(String from){

        MyApp.saveLog(" startFenceDataRefresh_direct called FenceLock="+FenceLock+" from="+from,"fenceDataRefresh.log");

        if (FenceLock){
            MyApp.saveLog(" startFenceDataRefresh_direct FenceLock  锁定返回 ","fenceDataRefresh.log");
            return;
        }

        FenceTool.getInitCityListThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                fenceDataRefresh();
            }
        });
    }


    /**
     * Returns true when the fence should be recomputed. For an app of type 1 whose main scene type
     * is 2, the answer is true until fenceSpotList holds more than one entry. Otherwise the
     * objects now containing the location are compared with fenceObjectList: a size mismatch, a
     * null value or a missing tour id gives true. For example, current {A, B} against stored {A,
     * C} gives true because B is missing.
     */
    public static boolean checkFenceObject(){

        if (GlobalParam.getCurrentAppType()==1&&GlobalParam.getInstance().getAppMainSceneType()==2){

            if (fenceSpotList.size()>1){

                MyApp.saveLog(" checkFenceObject...  单行本景区已经初始化 ，" +
                        " 不用再做了"+fenceSpotList.size(),"fenceDataRefresh.log");

                return  false;
            }

            MyApp.saveLog(" checkFenceObject...  单行本景区初始化 ","fenceDataRefresh.log");


            return  true;

        }

        SparseArray<ITourData> list = getCurrentContainObject();
        MyApp.saveLog(" checkFenceObject...  list.size = " +list.size()+" fenceObjectList "+fenceObjectList.size(), "fenceDataRefresh.log");


        // Equal sizes plus every current id found in the stored list means the two sets hold the
        // same ids, so no recompute is needed.
        if (list.size()==fenceObjectList.size()){

            int size = list.size();
            for (int i=0;i<size;i++){
                ITourData td = list.valueAt(i);

                if (td==null){
                    return true;
                }

                ITourData contain = fenceObjectList.get(td.getTourId());

                if (contain==null){
                    MyApp.saveLog(" checkFenceObject...  return true "  , "fenceDataRefresh.log");

                    return true;
                }
            }


            MyApp.saveLog(" checkFenceObject...  return false "  , "fenceDataRefresh.log");

            return false;
        }

        MyApp.saveLog(" checkFenceObject...  return true "  , "fenceDataRefresh.log");

        return  true;

    }


    /**
     * Runs on the refresh thread. It returns early when a refresh is still marked in progress
     * within the timeout, when there is no location, or when the user has moved little, the
     * containing set is unchanged and spots exist. Otherwise it picks the world or single-scene
     * computation and, only on success, records the position and time used by the next distance
     * check.
     */
    private static void fenceDataRefresh(){



        MyApp.saveLog(" 开始准备围栏数据刷新...   fenceSpotList.size() "
                + fenceSpotList.size(), "fenceDataRefresh.log");



        long currentTimeMillis = System.currentTimeMillis();

        // Both conditions must hold; since processLock is cleared at the end of each run, this
        // only stops a call that overlaps a run still in progress.
        if((currentTimeMillis - lastTimer < timeout) && processLock){

            MyApp.saveLog(" 围栏数据刷新返回 ... "+ (currentTimeMillis - lastTimer), "fenceDataRefresh.log");

            return;
        }

        GeoCoordinate glc = GlobalParam.getInstance().getLastLocation();

        if (glc==null)return;

        // Distance from the point of the last successful computation; after resetFceneTool that
        // point is the 999.0 sentinel.
        double lastLength = LocalLocationService.compDist(glc.getLatitude(), glc.getLongitude(), lastLat, lastLng);

        // Integer division: a range of 10005 gives a threshold of 1000. The && order means
        // checkFenceObject, which rebuilds the containing set, runs only when the move is short.
        if (lastLength < getFenceRange()/10 && !checkFenceObject()&&fenceSpotList.size()>0) {



            MyApp.saveLog(" 围栏数据刷新返回   "+  ",与上次计算围栏坐标的距离："+lastLength, "fenceDataRefresh.log");


            return;
        }

        processLock=true;

        boolean calcfinished =false;

        // App type 2 or main scene type 1 uses the country and city lookup; every other
        // combination builds the fence around the app's main tour data.
        if (GlobalParam.getCurrentAppType() == 2 || GlobalParam.getInstance().getAppMainSceneType() == 1) {
            calcfinished= worldVersionFenceDataRefresh(glc);
        } else {
            calcfinished= singleVersionFenceDataRefresh();
        }

        // A false result leaves lastLat, lastLng and lastTimer untouched, so the next call tries
        // the full computation again.
        if (calcfinished){

            lastLat = glc.getLatitude();
            lastLng = glc.getLongitude();


            lastTimer = System.currentTimeMillis();

            MyApp.saveLog(" 围栏数据生成完成： "
                            + "城市列表数量=" +fenceCityList.size()

                            + " 所有景点列表数量 = "
                            + fenceSpotList.size()
                    , "fenceDataRefresh.log");
        }

        processLock=false;

    }


    /**
     * Adds the city's nearby objects within the fence range to fenceSpotList under its lock.
     * Nothing is removed, so entries from earlier cities stay until newDataRefresh or
     * singleVersionFenceDataRefresh clears the map.
     */
    public static void syncCityObject(CityObject city) {

        if (city==null){
            return;
        }

        synchronized (fenceSpotList){

            List<ITourData> list = city.getNearbyObjectList(getFenceRange());
            for (int i=0;i<list.size();i++){
                ITourData temp = list.get(i);
                if (temp!=null){
                    fenceSpotList.put(temp.getTourId(),list.get(i));


                }

            }

        }


    }



    /**
     * Builds a new map, under the fenceCityList lock, of objects whose area contains the last
     * location. SubObject entries count when inScene holds. City-type entries add every object
     * from their getContainObjectId list. Other entries are skipped, and an empty map comes back
     * when there is no location.
     */
    public static SparseArray<ITourData> getCurrentContainObject() {
        SparseArray<ITourData> containObjectId = new SparseArray<>();
        synchronized (fenceCityList){
            GeoCoordinate lastLocation = GlobalParam.getInstance().getLastLocation();
            if (lastLocation == null) {
                return containObjectId;
            }
            for (int i=0;i<fenceCityList.size();i++){
                ITourData td = fenceCityList.valueAt(i);


                if (td==null){
                    continue;
                }

                // The SubObject test comes first, so a placeholder stored for a city that failed
                // to load is judged by its own area, not cast to CityObject.
                if (td instanceof SubObject){

                    SubObject  subObject = (SubObject)td;


                    if(subObject != null && subObject.inScene(lastLocation)){

                        containObjectId.put(subObject.getTourId(),subObject);

                    }
                }else if (td.getTourType() == 0) {
                    CityObject aCity = (CityObject)td;

                    List<ITourData> nearlist = aCity.getContainObjectId();
                    for (int j=0;j<nearlist.size();j++){
                        ITourData spot1 = nearlist.get(j);
                        if (spot1!=null){
                            containObjectId.put(spot1.getTourId(),nearlist.get(j));
                        }
                    }
                }
            }

            return containObjectId;
        }
    }


    /**
     * Rebuilds fenceCityList for the current country. It needs lastCountryId of at least 1 and a
     * loadable country. Each nearby sub-object within the fence range becomes full city data when
     * it contains the location, cached data otherwise, or stays as the SubObject when neither
     * loads. Under the lock the list is replaced, the nearest containing entry becomes the current
     * city, and fenceObjectList is recomputed. Finally, fenceSpotList is rebuilt.
     */
    public static void newInitCityList() {

        if(lastCountryId<1)return;

        MyApp.saveLog("newInitCityList ... " , "fenceDataRefresh.log");

        int l_country_tourid = TourDataTool.getTourDataId(1,lastCountryId);

        ITourData itourdata_coutry = TourDataTool.getCompleteTourDataForId(l_country_tourid);

        if (itourdata_coutry == null) {
            return;
        }

        List<SubObject> nearlist =null;



        // Type 1 data is treated as a CountryObject here; its nearby list is limited by the same
        // fence range used for spots.
        nearlist =((CountryObject)itourdata_coutry).getNearbyObjectList(FenceTool.getFenceRange());

        SparseArray<ITourData> ayncCityList = new SparseArray<>();


        GeoCoordinate lastLocation =  GlobalParam.getInstance().getLastLocation();
        int size = nearlist.size();
        for (int i = 0; i < size; i++) {

            SubObject subObj = nearlist.get(i);

            if (subObj == null) {
                continue;
            }

            ITourData cityObj = null;

            // Only the city the user stands in is loaded completely; the others come from
            // allSpotCacheList, which avoids full loads for the whole country.
            if(lastLocation != null && subObj.inScene(lastLocation)){
                cityObj =  TourDataTool.getCompleteTourDataForId(subObj.getTourId());
            }else{
                cityObj =  TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,subObj.getTourId());
            }

            if (cityObj != null) {
                MyApp.saveLog("ayncInitCityList()  城市加载成功。。 cityObj="+cityObj.getTourName()+" "+cityObj.getTourId() , "fenceDataRefresh.log");
                ayncCityList.put(cityObj.getTourId(), cityObj);
            } else {

                //如果加载失败，先加入子对象
                MyApp.saveLog("ayncInitCityList()  城市加载失败，加载subobject subObj.getTourId()="+subObj.getTourId()+" "
                        +subObj.getTourName()
                        , "fenceDataRefresh.log");

                ayncCityList.put(subObj.getTourId(), subObj);
            }



        }


        synchronized (fenceCityList) {


            //重新设置当前城市列表
            fenceCityList.clear();


            // Without a location the list stays empty after the clear, and no current city is
            // chosen.
            if(lastLocation ==null){
                MyApp.saveLog("ayncInitCityList()  位置没有准备好， 先返回空的 ", "fenceDataRefresh.log");
            }else{

                double lat = lastLocation.getLatitude();
                double lng = lastLocation.getLongitude();
                // Start value far above any expected distance, so the first containing entry is
                // taken. A later one replaces it only when strictly nearer: distances 300 then 120
                // pick the second, and a tie keeps the earlier entry.
                double dist = 99999999;
                ITourData mainContain = null;

                for (int j = 0; j < ayncCityList.size(); j++) {

                    ITourData item = ayncCityList.valueAt(j);


                    if (item != null) {


                        MyApp.saveLog("newInitCityList  城市列表  add "
                                +item.getTourName(),"fenceDataRefresh.log");


                        fenceCityList.put(item.getTourId(), item);



                        // Only entries whose area contains the location can become the current
                        // city; every entry is still added to the fence list above.
                        if (MyApp.inScene(item, lastLocation)) {

                            int localDis = item.getToSelfDistance(lat, lng);
                            if (localDis < dist) {

                                dist = localDis;
                                mainContain = item;
                            }
                        }
                    }

                }

                if(mainContain !=null){

                    //设置定位对象
                    setLastCityId(mainContain.getId());

                }


            }


            // This set becomes the reference that checkFenceObject compares against on later
            // refreshes.
            fenceObjectList = getCurrentContainObject();

        }


        // Runs after the lock is released; it locks fenceSpotList itself while it reads
        // fenceCityList.
        newDataRefresh();


    }



    /**
     * Builds the fence around the app's main tour data. If that data lies within the fence range,
     * a country (type 1) rebuilds the city list, a city (type 0) becomes the only fenced city, and
     * a scene (type 2) supplies all its items as the spot list. The result is true whenever main
     * data exists, even when it lies outside the range; it is false only when main data is null.
     */
    public static boolean singleVersionFenceDataRefresh() {

        boolean dataInit = false;

        MyApp.saveLog(" singleVersionFenceDataRefresh 开始单行本   围栏数据刷新... " , "fenceDataRefresh.log");

        ITourData td = MyApp.getInstance().getMainTourData("singleVersionFenceDataRefresh");

        if (td != null) {

            MyApp.saveLog(" 开始单行本  td.getTourType()="+td.getTourType(), "fenceDataRefresh.log");
            MyApp.saveLog(" 开始单行本  td.getTourName()="+td.getTourName(), "fenceDataRefresh.log");


            // 先判断在不在围栏范围
            if (TourDataTool.isTourDataFenceRange(td,getFenceRange())) {
                int type = td.getTourType();
                MyApp.saveLog(" 开始单行本  type="+type, "fenceDataRefresh.log");
                if (type == 1) {
                    // 设置国家id
                    setLastCountryId(td.getId(),"singleVersionFenceDataRefresh");

                    // 重新初始化城市列表
                    newInitCityList();
                }else if (type == 0) {
                    // setLastCityId first swaps the city into fenceCityList; the clear and append
                    // below then make this city the only entry.
                    setLastCityId(td.getId());

                    synchronized (fenceCityList){
                        //重新设置当前城市列表
                        fenceCityList.clear();
                        fenceCityList.append(td.getTourId(),  td);
                    }
                    // 同步city对象
                    syncCityObject((CityObject) td);

                    // Computed from the single city just set, so checkFenceObject compares against
                    // its contained objects.
                    fenceObjectList =  getCurrentContainObject();

                } else if (type == 2) {
                    // 设置场景
                    SceneObject sceceObj = (SceneObject)td;

                    // In scene mode the city list is left as it is; only the spot list is replaced
                    // with the scene's items.
                    synchronized (fenceSpotList){

                        fenceSpotList.clear();

                        List<ITourData> listDataScene = sceceObj.getAllITourData();

                        for (int i=0;i<listDataScene.size();i++){
                            ITourData spot1 = listDataScene.get(i);
                            if (spot1!=null){
                                MyApp.saveLog(" 单行本景区 add = "
                                        +((ITourData)listDataScene.get(i)).getTourName(),"fenceDataRefresh.log");
                                fenceSpotList.put(spot1.getTourId(),spot1);
                            }

                        }
                    }

                }

            }

            dataInit = true;

        }

        return dataInit;

    }


    /**
     * Returns true only when the current country loads, contains the location and has its city
     * list rebuilt. With neither id known, or with a country that excludes the location in app
     * type 2, it starts GetLastCityInfoRunnable to fetch them and returns false. A city containing
     * the location while no country is known is put into the fence with its spots, but the result
     * is still false.
     */
    public static boolean worldVersionFenceDataRefresh(GeoCoordinate glc){

        MyApp.saveLog(" 开始总版  围栏数据刷新..." +
                " lastCityId="+lastCityId+
                "  lastCountryId = " + lastCountryId ,"fenceDataRefresh.log");

        if(glc == null){
            return false;
        }


        // Both ids are still negative, so there is nothing to build from; the download task is
        // expected to supply them.
        if(lastCityId<0&&lastCountryId<0){

            GetLastCityInfoRunnable.startDownTask();

            return false;
        }


        // 如果当前国家ID大于0 就先加载国家
        // 生成缓存
        ITourData currentContainCoutry = null;
        boolean vaild=false;

        // With a country id that fails to load, vaild stays false and the method ends up returning
        // false after the city checks.
        if (lastCountryId > 0) {

            currentContainCoutry = TourDataTool.getCompleteTourDataForId(TourDataTool.getTourDataId(1,
                    lastCountryId));

            if (currentContainCoutry!=null) {


                MyApp.saveLog("加载当前国家成功 " + currentContainCoutry.getTourName()
                         , "fenceDataRefresh.log");

                if (!MyApp.inScene(currentContainCoutry,glc)) {

                    MyApp.saveLog("当前国家不在围栏范围内  " +
                            currentContainCoutry.getTourName()
                             , "fenceDataRefresh.log");

                    if (GlobalParam.getCurrentAppType() == 2) {
                        GetLastCityInfoRunnable.startDownTask();
                    }
                    return false;
                }else{

                    vaild=true;
                    MyApp.saveLog("国家在围栏范围内  "
                            + currentContainCoutry.getTourName()
                             , "fenceDataRefresh.log");
                }

            }
        }


        // 第二就开始城市
        // 再处理城市id ，

        ITourData currentCity0 = null;

        int cityId = lastCityId;
        // Whether or not the location is inside this city, the result depends on vaild; the city
        // branch only adds data when no country is known.
        if(cityId > 0) {

            currentCity0 = TourDataTool.getCompleteTourDataForId(TourDataTool.getTourDataId(0,  cityId));

            if (currentCity0!=null){

                if (!MyApp.inScene(currentCity0,glc)) {

                    Log.e("GMap", "不在当前城市范围  cityListInit() called " + currentCity0.getTourName());
                    MyApp.saveLog(" 不在当前城市范围  " +
                            currentCity0.getTourName()
                           , "fenceDataRefresh.log");

                } else {

                    // 当前城市在围栏里，如果没有当前国家
                    // 把当前城市 加入 全局变量 让外围控制
                    if (lastCountryId < 0){

                        MyApp.saveLog("如果国家检查错误，先加载城市数据  " +
                                currentCity0.getTourName()
                                 , "fenceDataRefresh.log");
                        synchronized (fenceCityList){
                            fenceCityList.append(currentCity0.getTourId(), currentCity0);
                        }

                        // 同步city对象
                        syncCityObject((CityObject) currentCity0);

                        // Returning false keeps the refresh position unchanged, so the next
                        // refresh tries again once a country id exists.
                        return  false;

                    }

                }
            }
        }



        // 当前国家在 围栏里面
        if(vaild){

            newInitCityList();

            return  true;

        }else{
            return false;
        }



    }


    // 逻辑对象 ，类似于单行本
    public static ITourData getCurrentMainObject() {

        if (lastCityId > 0) {
            // 城市
            boolean c = DataLoad.startDataLoad(lastCityId, 0, 0);

            if (c) {

                ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getTourDataId(0, lastCityId));

                if (td!=null){
                    return td;
                }

            }

        } else if (lastCountryId > 0) {


            boolean c = DataLoad.startDataLoad(lastCountryId, 1, 0);
            if (c) {

                ITourData td = TourDataTool.getTourDataForId(TourDataTool.allCountryCacheList, TourDataTool.getTourDataId(1, lastCountryId));

                if (td!=null){
                    return td;
                }

            }
        }





        return null;
    }

    /**
     * Clears fenceSpotList and fills it again, under its lock, from each fenced entry's nearby
     * objects within the fence range. SubObject placeholders and city-type entries both
     * contribute; any other type adds nothing. A spot near several cities keeps the object from
     * the last city in key order.
     */
    public static void newDataRefresh() {

        MyApp.saveLog(
                " 围栏数据刷新 dataRefresh ", "fenceDataRefresh.log");



        synchronized (fenceSpotList){

            fenceSpotList.clear();

            for (int j = 0; j < fenceCityList.size(); j++) {

                List<ITourData> list = new ArrayList<>();


                ITourData item = fenceCityList.valueAt(j);

                if (item != null) {

                    if (item instanceof SubObject){
                        SubObject  subObject = (SubObject)item;
                        list.addAll(subObject.getNearbyObjectList(getFenceRange()));
                    }else if(item.getTourType()==0){
                        list.addAll(((CityObject)item).getNearbyObjectList(getFenceRange()));
                    }


                    for (int i=0;i<list.size();i++){

                        ITourData spot = list.get(i);

                        if (spot != null) {

                            MyApp.saveLog(" 围栏数据刷新 add = "
                                    +spot.getTourName()+" type = "+spot.getTourType(),"fenceDataRefresh.log");

                            fenceSpotList.put(spot.getTourId(), list.get(i));
                        }

                    }

                }

            }
        }

    }



    /**
     * Returns the route's items when the main data has type 13; otherwise a new empty list, never
     * null.
     */
    public static List<ITourData> readRouteLineData(){

        ITourData mainTourData = MyApp.getInstance().getMainTourData("readRouteLineData");
        if(mainTourData !=null&& mainTourData.getTourType() == 13){

            RouteDataObject routeDataObject = (RouteDataObject) mainTourData;
            return routeDataObject.getAllITourData();

        }
        return new ArrayList<>();
    }

    /**
     * Fills the shared cache with the route's city-type (0) items on the first call that finds
     * any, then keeps returning that same list. If the route has no cities, the route is read
     * again on every call.
     */
    public static List<ITourData> readRouteLineData_city(){
        if (iTourDataListCity.size()>0){
            return iTourDataListCity;
        }else{
            List<ITourData> iTourDataList =  readRouteLineData();

            for (int i=0;i<iTourDataList.size();i++){
                ITourData td=iTourDataList.get(i);
                if (td.getTourType()==0){
                    iTourDataListCity.add(td);
                }
            }

            return iTourDataListCity;
        }
    }

    /**
     * Cached guide mode; -1 means not yet computed, and nothing in this class sets it back.
     */
    private static int iMode = -1;


    /**
     * True when the beacon table has at least one row; the first call loads the table.
     */
    public static boolean isBeaconMode(){
        List<iBeaconSpot> iBeaconSpotList = getBeaconSpotList();


        if (iBeaconSpotList.size()>0){
            return  true;
        }

        return false;

    }

    /**
     * Decided once and cached. No beacon rows gives GPS only; otherwise the mode starts as mixed.
     * In app type 1 with main scene type 2, equal counts of distinct beacon tour ids and map spots
     * switch it to beacon only. In app type 1, beacon only is also chosen whenever
     * OtherAppUtil.isGPSNeeded() is false.
     */
    public static int getGuiderMode(){

        if (iMode>=0){

            return  iMode;
        }


        List<iBeaconSpot> iBeaconSpotList = getBeaconSpotList();

        if (iBeaconSpotList.size()==0){

            // 默认是gps
            iMode=GPSONLY;
            MyApp.saveLog("return iMode ="+iMode,"getGuiderMode.log");

            return  iMode;
        }


        iMode=BEACONGPSMIX;


        if (GlobalParam.getCurrentAppType() ==1){

            if(GlobalParam.getInstance().getAppMainSceneType() ==2){

                // 这里要判断是不是单beacon服务
                List<ITourData> allBeaconTourData=new ArrayList<>();
                allBeaconTourData.addAll(getAllBeaconTourData());

                // Counts distinct tour ids below data type 100 with a "|"-delimited string; ids 5,
                // 5, 12 give the key "|5|12|" and a count of 2. The bars stop id 1 from matching
                // inside 12.
                String key="|";
                int iBeaconCount=0;
                for (int i=0;i<allBeaconTourData.size();i++){

                    ITourData  itourData = allBeaconTourData.get(i);

                    if (itourData!=null){
                        String currentKey="|"+itourData.getTourId()+ "|";
                        if (itourData.getTourDataType()<100){
                            if (key.indexOf(currentKey)<0){
                                iBeaconCount=iBeaconCount+1;
                                key=key+itourData.getTourId()+ "|";
                            }
                        }

                    }

                }


                int spotCount=0;
                // Map mode 1 counts image-map tour data below data type 100; any other mode counts
                // all spots of the main scene, which is cast to SceneObject.
                int iGuiderType = OtherAppUtil.getDefaultMapMode() ;

                if (iGuiderType==1){
                    allBeaconTourData.clear();
                    allBeaconTourData.addAll(getAllImageMapTourData());

                    for (int i=0;i<allBeaconTourData.size();i++){

                        ITourData  itourData = allBeaconTourData.get(i);
                        if (itourData!=null){
                            if (itourData.getTourDataType()<100)
                                spotCount=spotCount+1;
                        }

                    }
                }else{
                    ITourData mainTourData = MyApp.getInstance().getMainTourData("getGuiderMode");
                    if (mainTourData!=null){
                        SceneObject scene = (SceneObject)mainTourData;
                        spotCount=scene.getAllSpotList().size();
                    }else{
                        MyApp.saveLogAbsolute("getGuiderMode main null","UncaughtExceptionHandler.txt");
                    }

                }

                MyApp.saveLog("getGuiderMode iBeaconCount="+iBeaconCount,"getGuiderMode.log");
                MyApp.saveLog("getGuiderMode spotCount="+spotCount,"getGuiderMode.log");
                // For example, 8 distinct beacon spots and 8 map spots give BEACONONLY; 8 against
                // 9 keeps the mixed mode.
                if (spotCount==iBeaconCount){
                    MyApp.saveLog("getGuiderMode spotCount="+spotCount,"getGuiderMode.log");
                    iMode=BEACONONLY;
                    MyApp.saveLog("return iMode ="+iMode,"getGuiderMode.log");
                }

            }

            if (OtherAppUtil.isGPSNeeded()==false){

                iMode=BEACONONLY;
            }

        }

        MyApp.saveLog("return iMode ="+iMode,"getGuiderMode.log");
        return  iMode;

    }

    /**
     * Makes sure the image-map and beacon tables are loaded, resolving each row's tour data,
     * before the calibration grid is read or generated.
     */
    public static void initBeaconAndImageMap(){


        MyApp.saveLogAbsolute("initBeaconAndImageMap  calle ","beanconxy.txt");

        List<iImageMapSpot> iImageMapSpotList= FenceTool.getImageMapSpotList();

        for (int i=0;i<iImageMapSpotList.size();i++){
            iImageMapSpot iis= iImageMapSpotList.get(i);
            ITourData itour = iis.getSpTourData();
        }

        List<iBeaconSpot> iBeaconSpotList = getBeaconSpotList();


        for (int i=0;i<iBeaconSpotList.size();i++){
            iBeaconSpot iis= iBeaconSpotList.get(i);
            ITourData itour = iis.getSpTourData();
        }


        readOrcreateMapLocations();


    }


    /**
     * Cached subset of image-map rows whose real pixel x is non-negative; the grid builder uses
     * only these. If no row qualifies, the filter runs again on every call.
     */
    public static List<iImageMapSpot> getImageMapSpotList_real(){

        if (imageMapObjectList_real.size()==0){

            List<iImageMapSpot> iImageMapSpotList = getImageMapSpotList();

            for (int i=0;i<iImageMapSpotList.size();i++){

                iImageMapSpot iis = iImageMapSpotList.get(i);

                if (iis.getPixel_real_x()>=0){
                    imageMapObjectList_real.add(iis);

                }
            }
        }

        return imageMapObjectList_real;
    }



    private static List<ITourData> iTourDataListOut = new ArrayList<>();

    /**
     * Image-map tour data below data type 100 whose "|id-type|" key is absent from the beacon key,
     * in other words map points with no beacon. For example, with "|7-2|" in the beacon key, an
     * item with id 7 and type 2 is left out. The result is cached once it holds anything.
     */
    public static List<ITourData> getAllImageMapTourData_not_beacon(){

        if(iTourDataListOut.size()>0){
            return  iTourDataListOut;
        }

        List<ITourData> iTourDataList=FenceTool.getAllImageMapTourData();

        String BeanTourDataKey = FenceTool.getBeaconTourDataKey();

        for (int i=0;i<iTourDataList.size();i++){

            ITourData iTourData = iTourDataList.get(i);

                if (BeanTourDataKey.indexOf(getKey(iTourData.getId(), iTourData.getTourType()))<0){
                    if(iTourData.getTourDataType()<100){
                        iTourDataListOut.add(iTourData);
                    }
                }
        }

        return  iTourDataListOut;

    }



    /**
     * Fills the key by running getAllBeaconTourData when nothing has been appended yet.
     */
    public static String getBeaconTourDataKey(){
         if (sbBeanTourDataKey.toString().equals("")){
             getAllBeaconTourData();
         }

         return sbBeanTourDataKey.toString();
    }


    /**
     * Parses the image-map table once. The first line is a header and is skipped. Each row needs
     * at least nine comma-separated fields: map pixel x and y, real pixel x and y, spot id, spot
     * type, two y/n flags and a comment. Short rows, rows that throw, and rows whose tour data
     * can't be resolved are dropped. An empty result makes the next call parse again.
     */
    public static List<iImageMapSpot> getImageMapSpotList(){
        String path = DefinitionAdv.getImageMapPath();
        MyApp.saveLogAbsolute("getImageMapSpotList() imageMapObjectList.size()="+imageMapObjectList.size() , "beanconxy.txt");

        if (imageMapObjectList.size()==0&&AssetsUtil.isAssetFileExist(path)){

            List<String> lines = AssetsUtil.readTxtArray(path);

            MyApp.saveLog("strList.size()="+lines.size() , "getImageMapSpotList.txt");

            for (int i=1;i<lines.size();i++){

                String str =lines.get(i);


                String[] delepos = str.split(",");

                MyApp.saveLog(i+" str="+ str, "getImageMapSpotList.txt");

                if (delepos.length<9){
                    continue;
                }
                try {
                    int mappixel_x = DataLoad.getIntVal(delepos[0].trim());
                    int mappixel_y = DataLoad.getIntVal(delepos[1].trim());

                    int pixel_real_x = DataLoad.getIntVal(delepos[2].trim());
                    int pixel_real_y = DataLoad.getIntVal(delepos[3].trim());

                    int spotid =-1;
                    int spottype=-1;

                    // An empty spot-id column leaves id and type at -1; then the getSpTourData
                    // check below decides whether the row is kept.
                    if (delepos[4]!=null&&!delepos[4].trim().equals("") ){
                        spotid = DataLoad.getIntVal(delepos[4].trim());

                        spottype = DataLoad.getIntVal(delepos[5].trim());
                    }

                    // Only the exact text "y" counts as true; anything else, including "Y", is
                    // false.
                    boolean istart = delepos[6].trim().equals("y");
                    boolean shouhuo = delepos[7].trim().equals("y");

                    // Because of the comma split, a comment keeps only the text up to its first
                    // comma.
                    String comments = delepos[8];
                    iImageMapSpot iImageMapSpotposition = new iImageMapSpot(mappixel_x, mappixel_y,pixel_real_x,
                            pixel_real_y, spotid, spottype, comments,istart,shouhuo);

                    if (iImageMapSpotposition.getSpTourData()!=null) {
                        imageMapObjectList.add(iImageMapSpotposition);
                    }


                    MyApp.saveLog(i+" getPrintInfo="+ iImageMapSpotposition.getPrintInfo(), "getImageMapSpotList.txt");

                }catch (Exception e){


                }
            }
        }
        MyApp.saveLog(" getImageMapSpotList called imageMapObjectList.size()="+
                imageMapObjectList.size(), "getImageMapSpotList.txt");




        return imageMapObjectList;
    }


    /**
     * Writes the whole beacon table to the local path with a header in the same column order that
     * getBeaconSpotList parses, deleting the old file first. Write failures are swallowed, so the
     * in-memory change stays even when saving fails.
     */
    private static void saveBeaconSpotList(){

        String path = DefinitionAdv.getBeaconLocalPath();

        StringBuffer sbOutput = new StringBuffer();

        sbOutput.append ("beaconname,UUID,major ,minor,rssi_min,spotid,spottype,frequency,comments"+"\r\n");

        for (int i=0;i<beaconObjectList.size();i++){

            String strTemp = beaconObjectList.get(i).getSaveInfo();
            sbOutput.append (strTemp);

        }
        if( FileUtil.fileExist(path) ){
            FileUtil.delFile(path);
        }

        try {
            FileUtil.createFile(path, sbOutput.toString(), "utf-8");
        }catch (Exception e){

        }

    }

    /**
     * Loads the beacon table when the cached list is empty. The local file takes precedence over
     * the asset, so thresholds saved by setBeaconSpotList survive restarts. The header line is
     * skipped. Rows need eight fields: name, UUID, major, minor, minimum RSSI, spot id, spot type
     * and frequency, with an optional comment. Short rows or rows that throw are dropped.
     */
    public static List<iBeaconSpot> getBeaconSpotList(){

        String path = DefinitionAdv.getBeaconAssetsPath();
        String localpath = DefinitionAdv.getBeaconLocalPath();



        List<String> lines = new ArrayList<>();

        if (beaconObjectList.size()==0){

            if(FileUtil.fileExist(localpath)){
                lines =FileUtil.readTxtArray(localpath,"utf-8");
            } else if(AssetsUtil.isAssetFileExist(path)){
                lines = AssetsUtil.readTxtArray(path);
            }


            for (int i=1;i<lines.size();i++) {

                String str = lines.get(i);

                String[] delepos = str.split(",");

                MyApp.saveLog(i + " str=" + str, "getBeaconSpotList.txt");

                if (delepos.length < 8) {
                    continue;
                }
                try {

                    String beaconname = getStringNull(delepos[0]);
                    String UUID = getStringNull(delepos[1]);
                    int major = DataLoad.getIntVal(delepos[2].trim());
                    int minor = DataLoad.getIntVal(delepos[3].trim());
                    int rssi_min = DataLoad.getIntVal(delepos[4].trim());
                    int spotid = DataLoad.getIntVal(delepos[5].trim());
                    int spottype = DataLoad.getIntVal(delepos[6].trim());
                    int frequency = DataLoad.getIntVal(delepos[7].trim());
                    // The ninth column is optional, so rows written with eight fields still load.
                    String comments = delepos.length > 8 ? delepos[8].trim() : "";

                    iBeaconSpot ibeaconSpot_temp = new iBeaconSpot(beaconname, major, minor, UUID, spotid, spottype, rssi_min, frequency, comments);

                    beaconObjectList.add(ibeaconSpot_temp);


                } catch (Exception e) {


                }

            }
        }
        MyApp.saveLog(" getBeaconSpotList called beaconObjectList.size()="+
                beaconObjectList.size(), "getImageMapSpotList.txt");

        return beaconObjectList;
    }


    /**
     * Sets a new minimum RSSI on the first loaded row with this major and minor, then saves the
     * table. The table is not loaded here, so with an empty list, or no match, nothing changes.
     */
    public static void setBeaconSpotList(int major,int minor,int rssi_min){

        for (int i=0;i<beaconObjectList.size();i++){

            iBeaconSpot  iBeacon_spot= beaconObjectList.get(i);

            if (iBeacon_spot.getMajor()==major&&iBeacon_spot.getMinor()==minor){

                int old_rssi = iBeacon_spot.getRssi_min();
                beaconObjectList.get(i).setRssi_min(rssi_min);
                saveBeaconSpotList();

                break;
            }

        }

    }

    /**
     * Loads the table if needed and returns the first row with this major and minor, or null.
     */
    public static iBeaconSpot getBeaconSpot(String uuid,int major,int minor) {

        List<iBeaconSpot> spots = getBeaconSpotList();

        for (int i = 0; i < spots.size(); i++) {

            iBeaconSpot  iBeacon_spot= spots.get(i);

            if (iBeacon_spot.getMajor()==major && iBeacon_spot.getMinor()==minor){
                return iBeacon_spot;
            }

        }

        return null;
    }
    /**
     * Trims the text and turns null into an empty string, so parsed names and UUIDs are never
     * null.
     */
    private static String getStringNull(String str){
        if (str==null){
            return "";
        }

        return str.trim();
    }

    /**
     * Built when the list is empty: every beacon row adds its key token, and rows whose tour data
     * resolves add that data to the list. A beacon table with no resolvable rows leaves the list
     * empty, so later calls walk the rows again.
     */
    public static List<ITourData> getAllBeaconTourData(){


        if(allBeaconTourData.size() == 0){
            List<iBeaconSpot> beaconSpotList = FenceTool.getBeaconSpotList();

            for (int i=0;i<beaconSpotList.size();i++){
                iBeaconSpot iis= beaconSpotList.get(i);

                int spotid = iis.getSpotid();
                int spottype = iis.getSpottype();

                sbBeanTourDataKey.append(getKey(spotid,spottype));

                ITourData tourdata = TourDataTool.getCompleteTourDataForId(spotid, spottype);
                if (tourdata!=null){
                    allBeaconTourData.add(tourdata);
                }
            }

        }


        return  allBeaconTourData;

    }

    /**
     * Builds a token such as "|7-2|" for id 7 and type 2; the bars keep id 7 from matching inside
     * 17 during substring searches.
     */
    public static String getKey(int id,int type){
        return "|"+id+"-"+type+"|";
    }



    /**
     * Resolves every image-map row to its complete tour data, once; rows that don't resolve are
     * left out.
     */
    public static List<ITourData> getAllImageMapTourData(){

        if(allImageMapTourData.size() == 0){
            List<iImageMapSpot> iImageMapSpotList = FenceTool.getImageMapSpotList();

            for (int i=0;i<iImageMapSpotList.size();i++){
                iImageMapSpot iis= iImageMapSpotList.get(i);
                ITourData tourdata = TourDataTool.getCompleteTourDataForId(iis.getSpotid(), iis.getSpottype());

                if (tourdata!=null){
                    allImageMapTourData.add(tourdata);
                }
            }

        }

        return  allImageMapTourData;

    }



    // 按信号强度排序当前扫描到的 beacon，返回对应的景点列表

    public static List<ITourData> getCurrPointPlayList_beacon(){

        // The lock on the scanner's device list is held while the list is sorted in place, so the
        // shared order changes for every user of that list.
        synchronized (FloatWindowService.mLeDevices){

            List<ITourData> currBeaconTourData = new ArrayList<>();

            // 先对列表排序
            Collections.sort(FloatWindowService.mLeDevices, new Comparator<iBeaconClass.iBeacon>()
            {

                public int compare(iBeaconClass.iBeacon t1, iBeaconClass.iBeacon t2) {

                    // Descending RSSI: -60 sorts before -75, because compare(-75, -60) gives 15.
                    return  t2.getRssi()-t1.getRssi();
                }
            });

            MyApp.saveLog("getCurrPointPlayList_beacon called "+FloatWindowService.mLeDevices.size() , "LogPTBeacon.txt");


            for (int i=0;i<FloatWindowService.mLeDevices.size();i++){

                iBeaconClass.iBeacon ibeacon = FloatWindowService.mLeDevices.get(i);

                // Devices with an empty name are skipped. Since the list is sorted strongest
                // first, a spot reached by several beacons keeps the position of its strongest
                // beacon.
                if (ibeacon!=null&&!ibeacon.getName().equals("")){

                    ITourData itData = getITourData(ibeacon);

                    if (itData!=null){

                        // The flag is set on the shared tour data object itself, not on a copy.
                        itData.setBeacon(true);

                        boolean isExisted = isTourDataExisted(currBeaconTourData, itData);

                        if (isExisted==false){
                            currBeaconTourData.add(itData);
                        }
                    }else{

                        MyApp.saveLog("getCurrPointPlayList_beacon itData is null ", "LogPTBeacon.txt");
                    }

                }

            } // the end of mLeDevices

            MyApp.saveLog("getCurrPointPlayList_beacon currBeaconTourData.size()= "+currBeaconTourData.size() , "LogPTBeacon.txt");


            return currBeaconTourData;

        }


    }


    /**
     * Duplicates are judged by tour id plus tour type; a null candidate never counts as present.
     */
    static private boolean isTourDataExisted(List<ITourData> currBeaconTourData,ITourData itData){

        if (itData==null){

            return  false;

        }


        for (int i=0;i<currBeaconTourData.size();i++){

            ITourData t = currBeaconTourData.get(i);

            if (t!=null){

                if (t.getTourId()==itData.getTourId() && t.getTourType()==itData.getTourType()){

                    return true;
                }
            }
        }


        return  false;

    }

    /**
     * Finds the first beacon row with the same major and minor. A negative minimum RSSI acts as a
     * threshold: with -80, a reading of -85 yields null and -70 yields the spot. A zero or
     * positive minimum disables the check. Unknown beacons give null.
     */
    private static ITourData getITourData(iBeaconClass.iBeacon ibeacon){


        if (ibeacon==null||ibeacon.getName().equals("")){

            return null;
        }



        List<iBeaconSpot> beaconSpotList = FenceTool.getBeaconSpotList();

        for (int i=0;i<beaconSpotList.size();i++){

            iBeaconSpot  iBeacon_spot= beaconSpotList.get(i);

            if (iBeacon_spot.getMinor()==ibeacon.getMinor()&&iBeacon_spot.getMajor()==ibeacon.getMajor()){

                int spotid = iBeacon_spot.getSpotid();
                int spottype = iBeacon_spot.getSpottype();

                MyApp.saveLog("getITourData id = "+spotid, "LogPTBeacon.txt");

                int rssi_min = iBeacon_spot.getRssi_min();

                // 如果满足小于0
                if(rssi_min<0){
                    if (ibeacon.getRssi()<rssi_min){

                        // Leaving the loop here returns null, so a weak signal never falls through
                        // to a later row with the same major and minor.
                        break;
                    }

                }
                return   TourDataTool.getCompleteTourDataForId(spotid,spottype);

            }

        }


        return null;


    }










    /**
     * Scales the coordinate into grid cell indices and interpolates pixels between the cell's
     * lower corner [i][j] and its diagonal corner [i+1][j+1]. With 15 cells, lngmin 100.0, lngmax
     * 101.5 and lng 100.75, the column is (int)(15*0.75/1.5) = 7. The grid must be loaded first;
     * points outside it give null.
     */
    public static iBeaconLocation getBeaconXY_simple(double lat,double lng){


        int iLng= (int)(iLngCount*(lng-lngmin)/(lngmax-lngmin));



        MyApp.saveLog("getBeaconXY_simple iLngCount ="+iLngCount, "beanconxy.txt");

        MyApp.saveLog("getBeaconXY_simple  (lngmax - lngmin) ="+ (lngmax - lngmin), "beanconxy.txt");
        MyApp.saveLog("getBeaconXY_simple (lng - lngmin) ="+ (lng - lngmin), "beanconxy.txt");

        int jLat= (int)(iLatCount*(lat-latmin)/(latmax-latmin));
        MyApp.saveLog("getBeaconXY_simple iLng iLat ="+iLng+" "+jLat, "beanconxy.txt");


        // The int cast truncates toward zero, so a value just below the minimum, such as -0.5,
        // becomes 0 and is treated as inside the first cell.
        if(iLng>=0&&iLng<iLngCount&&jLat>=0&&jLat<iLatCount){


            Double dLat = lat;
            Double dLng = lng;

            iBeaconLocation bLocation1 = beaconLArray[iLng][jLat];
            iBeaconLocation bLocation2 = beaconLArray[iLng+1][jLat+1];


            return getLocation(dLat, dLng, bLocation1, bLocation2);

        }





        return  null;

    }


    /**
     * Grid parameters shared by the reader, the generator and getBeaconXY_simple. The min values
     * start at 10000 and the max values at -10000, so the first real coordinate replaces both in
     * the bounding-box scan.
     */
    private static int iLngCount = -1;
    private static int iLatCount = -1;
    private static double latmin = 10000;
    private static double latmax = -10000;
    private  static double lngmin = 10000;
    private static double lngmax = -10000;
    private static double deltalng = -10000;
    private static double deltalat = -10000;


    public static boolean readBeaconLocations(List<String> lines){




        iLngCount = DataLoad.getIntVal(getString(lines.get(0)));


        iLatCount = DataLoad.getIntVal(getString(lines.get(1)));



        // One extra point per axis, so cell i uses corners i and i+1.
        beaconLArray = new iBeaconLocation[iLngCount+1][iLatCount+1];

        for (int i=2;i<lines.size();i++){

            String str =getString(lines.get(i));

            MyApp.saveLog(i+" str="+ str, "readBeaconLocations.log");

            if (i==2){

                latmin=Double.parseDouble(str);

            }else if (i==3){
                latmax=Double.parseDouble(str);


            }else if (i==4){
                lngmin=Double.parseDouble(str);


            }else if (i==5){
                lngmax=Double.parseDouble(str);

            }else if (i==6){
                deltalng=Double.parseDouble(str);

            }else if (i==7){
                deltalat=Double.parseDouble(str);

            }else {
                // Grid rows are split from the raw line rather than through getString, because
                // they carry six fields.
                str =lines.get(i);
                String[] delepos = str.split(",");
                MyApp.saveLog(i+" "+delepos.length+" "+ str, "readBeaconLocations.log");

                if(delepos.length==6){
                    int iLng = DataLoad.getIntVal(delepos[0]);
                    int jLat = DataLoad.getIntVal(delepos[1]);

                    double lng =Double.parseDouble(delepos[2]);

                    double lat =Double.parseDouble(delepos[3]);


                    int pixel_x = DataLoad.getIntVal(delepos[4]);
                    int pixel_y = DataLoad.getIntVal(delepos[5]);

                    iBeaconLocation bLocation = new iBeaconLocation(lat, lng, pixel_x, pixel_y);

                    beaconLArray[iLng][jLat]=bLocation;

                    MyApp.saveLog(i+" "+ beaconLArray[iLng][jLat].getOutputInfo(), "readBeaconLocations.log");


                }

            }

        }


        return true;
    }



    /**
     * Returns the second field of a two-field line, so "iLngCount,15" gives "15"; any other field
     * count gives an empty string.
     */
    public static String getString(String str){

        String[] delepos = str.split(",");


        if (delepos.length==2){

            return  delepos[1];
        }

        return "";

    }


    /**
     * Gets the calibration grid from the asset file, then from the local generated file, and
     * otherwise builds it. Building takes the bounding box of all image-map spots, shrinks it
     * slightly, computes each of the 16 by 16 grid points with getBeaconXY_by_alldata, and writes
     * the result in the format readBeaconLocations reads. The result is false only when there are
     * no image-map spots to build from.
     */
    public static boolean readOrcreateMapLocations(){


        MyApp.saveLogAbsolute("createBeaconLocations() called ", "beanconxy.txt");

        String path = DefinitionAdv.getBeaconLocationPath();
        String localpath  = DefinitionAdv.getMainfolder()+path;


        List<iImageMapSpot> mapSpotlist = new ArrayList<>();

        // Number of cells per axis in a generated grid.
        int step=15;

        MyApp.saveLogAbsolute("createBeaconLocations() called 2", "beanconxy.txt");

        if(AssetsUtil.isAssetFileExist(path)){

            MyApp.saveLogAbsolute("createBeaconLocations() called 3", "beanconxy.txt");

            List<String> lines = AssetsUtil.readTxtArray(path);


            MyApp.saveLogAbsolute("createBeaconLocations() called 6", "beanconxy.txt");

            return readBeaconLocations(lines);


        } else if (FileUtil.fileExist(localpath)) {


            MyApp.saveLogAbsolute("createBeaconLocations() called 4", "beanconxy.txt");

            List<String> lines = FileUtil.readTxtArray(localpath,"utf-8");

            MyApp.saveLogAbsolute("createBeaconLocations() called 5", "beanconxy.txt");

            return readBeaconLocations(lines);

        }else {

            MyApp.saveLogAbsolute("createBeaconLocations() called 7", "beanconxy.txt");


            mapSpotlist = getImageMapSpotList();
            MyApp.saveLogAbsolute("createBeaconLocations() called "+mapSpotlist.size(), "beanconxy.txt");


            if (getImageMapSpotList().size()==0){

                return false;
            }


            for (int i=0;i<mapSpotlist.size();i++){
                ITourData spTourData = mapSpotlist.get(i).getSpTourData();

                if (spTourData!=null) {


                    if (latmin > spTourData.getTourLat()) {

                        latmin = spTourData.getTourLat();
                        MyApp.saveLog("latmin="+latmin+" "+ spTourData.getTourName(), "beanconxy.txt");


                    }

                    if (latmax < spTourData.getTourLat()) {

                        latmax = spTourData.getTourLat();
                        MyApp.saveLog("latmax="+latmax+" "+ spTourData.getTourName(), "beanconxy.txt");


                    }


                    if (lngmin > spTourData.getTourLng()) {

                        lngmin = spTourData.getTourLng();

                        MyApp.saveLog("lngmin="+lngmin+" "+ spTourData.getTourName(), "beanconxy.txt");

                    }


                    if (lngmax < spTourData.getTourLng()) {

                        lngmax = spTourData.getTourLng();
                        MyApp.saveLog("lngmax="+lngmax+" "+ spTourData.getTourName(), "beanconxy.txt");

                    }

                }
            }


            MyApp.saveLog("1 latmin="+latmin, "beanconxy.txt");

            MyApp.saveLog("1 latmax="+latmax, "beanconxy.txt");

            MyApp.saveLog("1 lngmin="+lngmin, "beanconxy.txt");

            MyApp.saveLog("1 lngmax="+lngmax, "beanconxy.txt");



            iLngCount = step;
            iLatCount = step;


            // Each edge moves inward by a hundred-and-fiftieth of the span. Latitudes 18.0 to 18.3
            // become 18.002, then about 18.29801, because the second line uses the already moved
            // minimum.
            latmin=latmin+(latmax-latmin)*0.1/iLatCount;
            latmax=latmax-(latmax-latmin)*0.1/iLatCount;


            lngmin=lngmin+(lngmax-lngmin)*0.1/iLngCount;
            lngmax=lngmax-(lngmax-lngmin)*0.1/iLngCount;

            MyApp.saveLog("2 latmin="+latmin, "beanconxy.txt");

            MyApp.saveLog("2 latmax="+latmax, "beanconxy.txt");

            MyApp.saveLog("2 lngmin="+lngmin, "beanconxy.txt");

            MyApp.saveLog("2 lngmax="+lngmax, "beanconxy.txt");


            // Cell size per axis: a longitude span of 0.15 over 15 cells gives 0.01 per cell.
            deltalng = (lngmax-lngmin)/iLngCount;
            deltalat = (latmax-latmin)/iLatCount;



            beaconLArray = new iBeaconLocation[iLngCount+1][iLatCount+1];

            MyApp.saveLog("beaconLArray.length="+beaconLArray.length, "beanconxy.txt");

            for (int i=0;i<iLngCount+1;i++){
                for (int j=0;j<iLatCount+1;j++){


                    // Column i runs along longitude and row j along latitude, the same layout
                    // getBeaconXY_simple uses when it indexes the array.
                    double tlat=latmin+deltalat*j;

                    double tlon=lngmin+deltalng*i;


                    // 这里用所有景点数据计算
                    MyApp.saveLog("createBeaconLocations processing "+"iLng="+i+"jLat="+j, "beanconxy.txt");

                    iBeaconLocation beaconLocation = getBeaconXY_by_alldata(tlat, tlon);


                    if (beaconLocation!=null){

                        MyApp.saveLog("createBeaconLocations "+"iLng="+i+"jLat="+j+
                                "beaconLocation.getPrintInfo()=" +beaconLocation.getPrintInfo(), "beanconxy.txt");

                        beaconLArray[i][j]=beaconLocation;
                    }else{

                        MyApp.saveLog("beaconLocation is null ", "beanconxy.txt");
                    }

                }
            }


            // Header lines in the same order readBeaconLocations expects, each as "label,value",
            // followed by one "i,j,..." line per grid point.
            StringBuffer sboutoutput = new StringBuffer();

            String strTemp1="iLngCount,"+iLngCount;
            sboutoutput.append (strTemp1+"\r\n");

            String strTemp2="iLatCount,"+iLatCount;
            sboutoutput.append (strTemp2+"\r\n");


            String strTemp3="latmin,"+latmin;
            sboutoutput.append (strTemp3+"\r\n");


            String strTemp4="latmax,"+latmax;
            sboutoutput.append (strTemp4+"\r\n");

            String strTemp5="lngmin,"+lngmin;
            sboutoutput.append (strTemp5+"\r\n");

            String strTemp6="lngmax,"+lngmax;
            sboutoutput.append (strTemp6+"\r\n");

            String strTemp7="deltalng,"+deltalng;
            sboutoutput.append (strTemp7+"\r\n");

            String strTemp8="deltalat,"+deltalat;
            sboutoutput.append (strTemp8+"\r\n");




            for (int i=0;i<iLngCount+1;i++){
                for (int j=0;j<iLatCount+1;j++) {


                    iBeaconLocation bLocation = beaconLArray[i][j];


                    MyApp.saveLog(bLocation.getPrintInfo(), "beanconxy.txt");

                    String strTemp =i+","+j+","+bLocation.getOutputInfo();
                    sboutoutput.append(strTemp + "\r\n");
                }
            }



            try {
                // Creates the parent folders first, so the generated file can be written on first
                // use.
                FileUtil.createFolders(localpath.substring(0, localpath.lastIndexOf(File.separator)));
                FileUtil.createFile(localpath, sboutoutput.toString(), "utf-8");

            }catch (Exception e){

                e.printStackTrace();
            }



        }






        return  true;
    }




    /**
     * Estimates the pixel position of one coordinate from the real image-map spots. Spots are
     * split into four quadrants by the sign of their longitude and latitude difference, and the
     * nearest spot in each is kept. The diagonal pair 0/2 or 1/3 with the smaller positive area
     * brackets the point, and pixels are interpolated between that pair. A spot closer than 2 on
     * both axes overrides the pixels with its own.
     */
    public static iBeaconLocation getBeaconXY_by_alldata(double lat,double lng){


        iBeaconLocation iLocation1 = new iBeaconLocation();

        List<iImageMapSpot> tmpImageMapList = FenceTool.getImageMapSpotList_real();
        double[] disArray = new double[]{-1, -1, -1, -1};
        int[] iDisArray = new int[]{-1, -1, -1, -1};


        // 计算数组存下来的距离最小点

        int tmp_pixel_x=-1;
        int tmp_pixel_y=-1;


        for (int i = 0; i < tmpImageMapList.size(); i++) {

            iImageMapSpot iis = tmpImageMapList.get(i);
            ITourData itData = iis.getSpTourData();

            MyApp.saveLog(i+" lat lng="+iis.getSpTourData().getTourLat() +" " + iis.getSpTourData().getTourLng()  ,"beanconxy.txt");

            double dtdx = itData.getTourLng() - lng;
            double dtdy = itData.getTourLat() - lat;

            double dtdDist = LocalLocationService.compDist(lat, lng, itData.getTourLat(), itData.getTourLng());

            double dtdDistX = LocalLocationService.compDist(lat, lng, lat, itData.getTourLng());
            double dtdDistY = LocalLocationService.compDist(lat, lng, itData.getTourLat(), lng);


            // Distance along each axis is measured separately; if several spots are this close,
            // the last one in list order wins.
            if(dtdDistX<2 && dtdDistY<2){

                tmp_pixel_x= iis.getPixel_real_x();
                tmp_pixel_y= iis.getPixel_real_y();
                MyApp.saveLog("set pixel_x dtdDistX="+dtdDistX ,"beanconxy.txt");
                MyApp.saveLog(i+" ggps lat lng="+lat+" "+lng ,"beanconxy.txt");
                MyApp.saveLog(i+" spot lat lng="+iis.getSpTourData().getTourLat() +" " + iis.getSpTourData().getTourLng()  ,"beanconxy.txt");
            }


            int index = -1;

            // Index 0 means the spot has both greater longitude and greater latitude, 1 greater
            // longitude but smaller latitude, 2 both smaller, 3 smaller longitude but greater
            // latitude.
            if (dtdx > 0 && dtdy > 0) {

                index = 0;

            } else if (dtdx > 0 && dtdy < 0) {

                index = 1;

            } else if (dtdx < 0 && dtdy < 0) {

                index = 2;
            } else if (dtdx < 0 && dtdy > 0) {

                index = 3;
            }



            MyApp.saveLog("deltaX="+dtdx
                    +" deltaY="+dtdy
                    +" index="+index
                    +" dtdDist="+dtdDist
                    +" dtdDistX="+dtdDistX
                    +" dtdDistY="+dtdDistY+
                    " name="+itData.getTourName(), "beanconxy.txt");

            // A spot with exactly the same longitude or latitude fits no quadrant and is ignored.
            if (index < 0) {
                continue;
            }


            // -1 marks an empty quadrant; afterwards only a strictly nearer spot replaces the
            // stored one.
            if (disArray[index] < 0) {

                disArray[index] = dtdDist;
                iDisArray[index] = i;

            } else {

                if (disArray[index] > dtdDist) {

                    disArray[index] = dtdDist;
                    iDisArray[index] = i;
                }
            }

        }


        MyApp.saveLog("input lat lng="+lat+" "+lng,"beanconxy.txt");
        for (int i=0;i<iDisArray.length;i++){

            MyApp.saveLog(i+" disArray and iDisArray="+disArray[i]+" "+iDisArray[i],"beanconxy.txt");

        }

        // 四个里面的两个
        double area1=0;
        double area2=0;



        iBeaconLocation bLocation1= new iBeaconLocation();
        iBeaconLocation bLocation2= new iBeaconLocation();

        // An area is computed only when both opposite quadrants have a spot; otherwise it stays 0
        // and that pair is not used.
        if(iDisArray[0]>=0&&iDisArray[2]>=0){

            int index1=iDisArray[0];
            int index2=iDisArray[2];

            ITourData iTour_0 = tmpImageMapList.get(index1).getSpTourData();
            ITourData iTour_2 = tmpImageMapList.get(index2).getSpTourData();

            area1= FenceTool.getArea(iTour_0,iTour_2);
        }

        if(iDisArray[1]>=0&&iDisArray[3]>=0){
            int index1=iDisArray[1];
            int index2=iDisArray[3];

            ITourData iTour_1 = tmpImageMapList.get(index1).getSpTourData();
            ITourData iTour_3 = tmpImageMapList.get(index2).getSpTourData();
            area2= FenceTool.getArea(iTour_1,iTour_3);

        }


        MyApp.saveLog("area1 area2="+area1+" "+area2,"beanconxy.txt");

        if(iDisArray[0]>=0){
            int index= iDisArray[0];

            MyApp.saveLog(index +" lng lat="
                    +tmpImageMapList.get(index).getSpTourData().getTourLng()
                    +" "
                    +tmpImageMapList.get(index).getSpTourData().getTourLat() ,"beanconxy.txt");
        }

        if(iDisArray[1]>=0){
            int index= iDisArray[1];
            MyApp.saveLog(index +" lng lat="
                    +tmpImageMapList.get(index).getSpTourData().getTourLng()
                    +" "
                    +tmpImageMapList.get(index).getSpTourData().getTourLat() ,"beanconxy.txt");
        }

        if(iDisArray[2]>=0){
            int index= iDisArray[2];
            MyApp.saveLog(index +" lng lat="
                    +tmpImageMapList.get(index).getSpTourData().getTourLng()
                    +" "
                    +tmpImageMapList.get(index).getSpTourData().getTourLat() ,"beanconxy.txt");
        }

        if(iDisArray[3]>=0){
            int index= iDisArray[3];
            MyApp.saveLog(index +" lng lat="
                    +tmpImageMapList.get(index).getSpTourData().getTourLng()
                    +" "
                    +tmpImageMapList.get(index).getSpTourData().getTourLat() ,"beanconxy.txt");
        }



        if(area1>0&&area2>0){

            // The pair enclosing the smaller area is used; equal areas keep pair 0/2.
            if(area1>area2){


                MyApp.saveLog("用 area2 的数据" ,"beanconxy.txt");

                int index1= iDisArray[1];
                int index2= iDisArray[3];


                // For pair 1/3 each corner is one whole spot: the quadrant-3 spot is corner one
                // and the quadrant-1 spot is corner two.
                bLocation1.lng= tmpImageMapList.get(index2).getSpTourData().getTourLng();
                bLocation1.lat=tmpImageMapList.get(index2).getSpTourData().getTourLat();

                bLocation1.pixel_x=tmpImageMapList.get(index2).getPixel_real_x();
                bLocation1.pixel_y=tmpImageMapList.get(index2).getPixel_real_y();



                bLocation2.lng= tmpImageMapList.get(index1).getSpTourData().getTourLng();
                bLocation2.lat=tmpImageMapList.get(index1).getSpTourData().getTourLat();

                bLocation2.pixel_x=tmpImageMapList.get(index1).getPixel_real_x();
                bLocation2.pixel_y=tmpImageMapList.get(index1).getPixel_real_y();

            }else{

                MyApp.saveLog("用 area1 的数据" ,"beanconxy.txt");

                int index1= iDisArray[0];
                int index2= iDisArray[2];


                // For pair 0/2 each corner mixes two spots: corner one takes longitude and pixel x
                // from the quadrant-2 spot and latitude and pixel y from the quadrant-0 spot, and
                // corner two takes the opposite.
                bLocation1.lng= tmpImageMapList.get(index2).getSpTourData().getTourLng();
                bLocation1.lat=tmpImageMapList.get(index1).getSpTourData().getTourLat();

                bLocation1.pixel_x=tmpImageMapList.get(index2).getPixel_real_x();
                bLocation1.pixel_y=tmpImageMapList.get(index1).getPixel_real_y();

                bLocation2.lng= tmpImageMapList.get(index1).getSpTourData().getTourLng();
                bLocation2.lat=tmpImageMapList.get(index2).getSpTourData().getTourLat();

                bLocation2.pixel_x=tmpImageMapList.get(index1).getPixel_real_x();
                bLocation2.pixel_y=tmpImageMapList.get(index2).getPixel_real_y();


            }



        }else if(area1>0&&area2<=0){


            MyApp.saveLog("用 area1 的数据" ,"beanconxy.txt");

            int index1= iDisArray[0];
            int index2= iDisArray[2];




            bLocation1.lng= tmpImageMapList.get(index2).getSpTourData().getTourLng();
            bLocation1.lat=tmpImageMapList.get(index1).getSpTourData().getTourLat();

            bLocation1.pixel_x=tmpImageMapList.get(index2).getPixel_real_x();
            bLocation1.pixel_y=tmpImageMapList.get(index1).getPixel_real_y();

            bLocation2.lng= tmpImageMapList.get(index1).getSpTourData().getTourLng();
            bLocation2.lat=tmpImageMapList.get(index2).getSpTourData().getTourLat();

            bLocation2.pixel_x=tmpImageMapList.get(index1).getPixel_real_x();
            bLocation2.pixel_y=tmpImageMapList.get(index2).getPixel_real_y();


        }else if (area1<=0&&area2>0) {


            MyApp.saveLog("用 area2 的数据" ,"beanconxy.txt");

            int index1= iDisArray[1];
            int index2= iDisArray[3];

            bLocation1.lng= tmpImageMapList.get(index2).getSpTourData().getTourLng();
            bLocation1.lat=tmpImageMapList.get(index2).getSpTourData().getTourLat();

            bLocation1.pixel_x=tmpImageMapList.get(index2).getPixel_real_x();
            bLocation1.pixel_y=tmpImageMapList.get(index2).getPixel_real_y();


            bLocation2.lng= tmpImageMapList.get(index1).getSpTourData().getTourLng();
            bLocation2.lat=tmpImageMapList.get(index1).getSpTourData().getTourLat();

            bLocation2.pixel_x=tmpImageMapList.get(index1).getPixel_real_x();
            bLocation2.pixel_y=tmpImageMapList.get(index1).getPixel_real_y();


        }else if (area1<=0&&area2<=0) {


            // With no usable pair, the coordinate is returned with the snapped pixels when a very
            // close spot was found, or with the no-argument constructor's pixel values otherwise.
            iBeaconLocation iBeaconLocation = new iBeaconLocation();

            iBeaconLocation.lat=lat;
            iBeaconLocation.lng=lng;

            if (tmp_pixel_x>=0)
                iBeaconLocation.pixel_x=tmp_pixel_x;

            if (tmp_pixel_y>=0)
                iBeaconLocation.pixel_y=tmp_pixel_y;

            return iBeaconLocation;

        }




        MyApp.saveLog("beaconLocation1="+bLocation1.getPrintInfo(),"beanconxy.txt");

        MyApp.saveLog("beaconLocation2="+bLocation2.getPrintInfo(),"beanconxy.txt");
        iBeaconLocation iBeaconLocation = getLocation(lat, lng, bLocation1, bLocation2);


        MyApp.saveLog("beaconLocationOutput="+iBeaconLocation.getPrintInfo(),"beanconxy.txt");

        MyApp.saveLog("pixel_x="+tmp_pixel_x+" pixel_y="+tmp_pixel_y,"beanconxy.txt");
        // The close-spot override needs both pixel values to have been set.
        if(tmp_pixel_x>=0&&tmp_pixel_y>=0){

            iBeaconLocation.pixel_x=tmp_pixel_x;
            iBeaconLocation.pixel_y=tmp_pixel_y;
        }


        return iBeaconLocation;


    }



    /**
     * Copies the coordinate and interpolates each pixel axis on its own between the two corners:
     * pixel x = x1 + (x2 - x1)(lng - lng1)/(lng2 - lng1). With lng1 100.0 at pixel 200, lng2 100.1
     * at pixel 400 and lng 100.025, pixel x is 250. If either coordinate difference is zero, both
     * pixels keep their default values.
     */
    private static iBeaconLocation getLocation(Double lat,Double lng,iBeaconLocation bLocation1,iBeaconLocation bLocation2){

        iBeaconLocation bLocationOutput = new iBeaconLocation();

        bLocationOutput.lat = lat;

        bLocationOutput.lng = lng;


        MyApp.saveLog("getLocation called","beanconxy.txt");


        if (bLocation1==null){
            MyApp.saveLog("getLocation bLocation1 is null","beanconxy.txt");
        }


        if (bLocation2==null){
            MyApp.saveLog("getLocation bLocation2 is null","beanconxy.txt");

        }


        double deltalng= bLocation2.lng-bLocation1.lng;
        double deltalat= bLocation2.lat-bLocation1.lat;

        if(deltalng!=0&&deltalat!=0){


            MyApp.saveLog("deltaLng="+deltalng,"beanconxy.txt");

            MyApp.saveLog("deltaLat="+deltalat,"beanconxy.txt");

            MyApp.saveLog("(lng - bLocation1.lng) / deltaLng="+(lng - bLocation1.lng) / deltalng,"beanconxy.txt");

            MyApp.saveLog("bLocation1.pixel_x="+bLocation1.pixel_x,"beanconxy.txt");

            MyApp.saveLog("(bLocation2.pixel_x - bLocation1.pixel_x)="+(bLocation2.pixel_x - bLocation1.pixel_x),"beanconxy.txt");


            bLocationOutput.pixel_x= (int) (bLocation1.pixel_x+((bLocation2.pixel_x - bLocation1.pixel_x)*(lng - bLocation1.lng))/deltalng);
            bLocationOutput.pixel_y=(int) (bLocation1.pixel_y+((bLocation2.pixel_y - bLocation1.pixel_y)*(lat - bLocation1.lat))/deltalat);

            MyApp.saveLog("bLocation1.getPrintInfo()="+bLocation1.getPrintInfo(),"beanconxy.txt");

            MyApp.saveLog("bLocation2.getPrintInfo()="+bLocation2.getPrintInfo(),"beanconxy.txt");

        }




        return bLocationOutput;



    }


    /**
     * Multiplies two compDist distances between the spots, one changing only latitude and one
     * changing only longitude, giving a box-area measure used to compare pairs; 300 by 400 gives
     * 120000. A null spot gives -1, which the caller treats as unusable.
     */
    public static double getArea(ITourData iTour_1,ITourData iTour_2){


        if (iTour_1!=null&&iTour_2!=null){
            double disx = LocalLocationService.compDist(iTour_1.getTourLat(), iTour_1.getTourLng(), iTour_2.getTourLat(), iTour_1.getTourLng());
            double disy = LocalLocationService.compDist(iTour_1.getTourLat(), iTour_1.getTourLng(), iTour_1.getTourLat(), iTour_2.getTourLng());

            return Math.abs(disx*disy);
        }

        return  -1;
    }







}
