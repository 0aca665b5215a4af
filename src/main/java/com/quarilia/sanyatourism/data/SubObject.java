/*
 * Models a sub-scenic area whose map zoom, nearby lists and complex list are partly delegated to
 * the city, country or scene object cached under the same tour id. object_type_id selects the
 * delegate (0 city, 1 country, 2 scene), and TourDataTool's caches supply it, so those caches must
 * hold an object of the matching class for the casts to succeed. Location tests use the extended
 * range when it is valid, and otherwise the bounding box together with the rectangle list set by
 * setRectList. Icon lookups fall back to default images while asking TourDataTool for the missing
 * marker file.
 */
package com.quarilia.sanyatourism.data;

import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.runnable.DataDownloadRunnable;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.LocalLocationService;
import com.quarilia.sanyatourism.service.MapZoomCache;
import com.quarilia.sanyatourism.service.Rectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//# 子景区
public class SubObject extends TourDataBase implements Comparable<SubObject> {
    public int scene_audio = -1;

    public String scene_audio_md5 = "";

    /*# 围栏半径缓存*/
    private int fenceValue = -1;

    /**
     * Sub-ranges used by inScene; setRectList replaces their contents and derives the bounding box
     * from them.
     */
    private List<Rectangle> listRect = new ArrayList<Rectangle>();

    public SubObject() {
        super();

        // classType 104 and is_play 0 are set at construction, though isPlay below returns true
        // whatever is_play holds.
        classType = 104;

        is_play = 0;
    }

    @Override
    public void resetMaxZoom(float zoomValue) {

        if (maxZoom != zoomValue) {
            maxZoom = zoomValue;
        }

        // After updating its own maxZoom, forwards the value to the cached object with the same
        // tour id when that object is a city, scene or country; any other kind, including another
        // SubObject, is left alone.
        ITourData _spot = TourDataTool.getTourDataForId(
                TourDataTool.allSpotCacheList, getTourId());
        if (_spot != null) {
            if (_spot instanceof CityObject) {
                ((CityObject) _spot).resetMaxZoom(zoomValue);
            } else if (_spot instanceof SceneObject) {
                ((SceneObject) _spot).resetMaxZoom(zoomValue);
            } else if (_spot instanceof CountryObject) {
                ((CountryObject) _spot).resetMaxZoom(zoomValue);
            }
        }
    }

    /**
     * 同步景点最小层级
     */
    public void syncSubObjectMinZoom() {
        ITourData _spot = TourDataTool.getTourDataForId(
                TourDataTool.allSpotCacheList, getTourId());

        if (_spot != null) {

            int typeId = object_type_id;

            // A cached SubObject means there is no separate parent, so nothing is synced;
            // otherwise the cast is chosen by object_type_id and throws ClassCastException if the
            // cached object is of another class.
            if (_spot instanceof SubObject) {
                return;
            } else if (typeId == 1) {
                CountryObject spot = (CountryObject) _spot;
                if (spot != null) {
                    spot.minZoom = minZoom;
                }
            } else if (typeId == 0) {
                CityObject spot = (CityObject) _spot;
                if (spot != null) {
                    spot.minZoom = minZoom;
                }
            } else if (typeId == 2) {
                SceneObject spot = (SceneObject) _spot;
                if (spot != null) {
                    spot.minZoom = minZoom;
                }
            }
        }
    }

    @Override
    public boolean isPlay() {
        return true;
    }

    /**
     * 重新读取存储在数据库中的地图层级
     */
    public void reloadMaxZoom(){
        float zoomValue = (float) MapZoomCache.getInstance().getZoom(getTourId());
        // A value of -1 is taken as no stored zoom and leaves maxZoom unchanged.
        if(zoomValue != -1){
            maxZoom = zoomValue;
        }
    }

    /**
     * 根据类型和评分调整景点的最小显示层级
     */
    public void resetMinZoom() {

        float multiple;
        // The base step is 0.5 for scenes and 0.8 otherwise, then scaled by score: up to 60 times
        // 4, above 60 up to 70 times 3, above 70 up to 80 times 2, above 80 up to 90 unchanged,
        // above 90 zero. For a scene scoring 75 the step is 0.5 × 2 = 1.0, so minZoom rises by 1.
        if(object_type_id ==2){//# 0地市、1 国家、2 景区、3被植入地市景区
            multiple = 0.5f;
        }else{
            multiple = 0.8f;
        }

        // Children of country id 666 get a fixed maxZoom of 5.5 and a base step of 1.2 before the
        // score scaling.
        if(this.getParentType()==1 &&this.getParentId()==666){
            maxZoom=5.5f;
            multiple = 1.2f;
        }

        if (score_value <= 60) {
            multiple *= 4;
        } else if (score_value > 70) {
            if (score_value <= 80) {
                multiple *= 2;
            } else if (score_value > 90) {// 直接显示
                multiple = 0;
            }
        } else {
            multiple *= 3;
        }


        minZoom+=multiple;

        // maxZoom is raised by 2 only once, so after a large step minZoom can still exceed it.
        if (minZoom > maxZoom) {
            maxZoom+=2;
        }

        MyApp.saveLog(" SubObject resetMinZoom :" +getTourName() +" id "
                + getId()+" type "+ getTourType() +" score_value "+score_value +" minZoom "
                + minZoom+" maxZoom "+ maxZoom,"asub.log");
    }

    /**
     * Each call adds the global offsets again, so calling it twice shifts the box and the point
     * twice.
     */
    public void resetMoveLatLng() {
        double resetLat = MyApp.moveLat;
        double resetLng = MyApp.moveLng;
        minLat += resetLat;
        minLng += resetLng;
        maxLat += resetLat;
        maxLng += resetLng;
        latitude +=resetLat;
        longitude +=resetLng;

    }

    @Override
    public boolean inScene(GeoCoordinate _coord) {
        if (_coord != null) {
            // A valid extended range decides on its own; the bounding box and rectangles are
            // consulted only when it is not valid.
            if(extendRange.isValid()){
                return extendRange.inScene(_coord);
            }else if (Math.abs(minLat) != 999 && Math.abs(minLng) != 999 &&
                    Math.abs(maxLat) != 999 && Math.abs(maxLng) != 999) {
                Rectangle scneRect = new Rectangle(minLat, minLng, maxLat, maxLng);
                MyApp.saveLog(name + " inScene " + minLat + "  " + minLng + "  " + maxLat + " " + maxLng + " coord " + _coord.getLatitude() + "  " + _coord.getLongitude(), "LogPT.txt");
                if (Rectangle.InRectangle(scneRect, _coord)) {

                    MyApp.saveLog("在大景区范围：<" + name + "> 范围内。 readRectList().size() = " + readRectList().size(), "LogPT.txt");
                    // With at most one rectangle the box test is enough, since setRectList makes
                    // the box equal to a single rectangle. With more, the point must fall inside
                    // at least one of them, so gaps between rectangles inside the box are
                    // excluded.
                    if (listRect.size() <= 1) {
                        return true;
                    } else {

                        MyApp.saveLog("进入小景区范围检查：" + listRect.size() + " " + _coord.getLatitude() + " " + _coord.getLongitude(), "LogPT.txt");

                        for (int i = 0; i < listRect.size(); i++) {
                            if (Rectangle.InRectangle(listRect.get(i), _coord)) {
                                MyApp.saveLog("在景区：<" + name + "> 范围内。 第" + i + " section", "LogPT.txt");
                                return true;
                            }
                        }

                        MyApp.saveLog("进入小景区范围检查：没有一个是里面的", "LogPT.txt");
                    }
                }
            }
        }

        // A null coordinate, a point outside the box, or a point in no sub-rectangle returns
        // false.
        return false;
    }

    @Override
    public String getTtsBrief() {
        // Returns an empty string when no complete record exists for this tour id.
        ITourData zoneSpot = TourDataTool.getCompleteTourDataForId(getTourId());
        if (zoneSpot != null) {
            return zoneSpot.getTtsBrief();
        }
        return "";
    }

    @Override
    public String getIconPath() {
        final String data_base = DataDownTool.getDataBasePath(complex_id, object_type_id);
        // The icon file name is the thumb md5, an underscore and complex_id, inside the data
        // folder for this complex and object type.
        String image_path = data_base + thumb_md5 + "_" + complex_id;

        if (new File(image_path).exists()){
            return image_path;
        }
        // When the file is missing, the marker is requested with mode 0 and the default scene icon
        // is returned; a later call returns the file path once the file exists.
        TourDataTool.checkMarkerImage(this, 0, image_path, spot_num);
        image_path = DefinitionAdv.getSpotCoodDefPath("scene");

        return image_path;
    }

    @Override
    public String getSelectIconPath() {

        String thumb_md5 = getThumbName();
        // A thumb name that is not 32 characters long goes straight to the default selected icon
        // without checking the file system.
        if (thumb_md5.length() != 32) {
            String image_path = DefinitionAdv.getSpotCoodDefPath("scene_select");
            return image_path;
        }
        String data_base = DataDownTool.getDataBasePath(complex_id, object_type_id);
        // Selected icons use the same name with a _s suffix and are requested with mode 1.
        String image_path = data_base + thumb_md5 + "_" + complex_id + "_s";


        if (new File(image_path).exists())
            return image_path;
        TourDataTool
                .checkMarkerImage(this, 1, image_path, spot_num);
        image_path = DefinitionAdv.getSpotCoodDefPath("scene_select");

        return image_path;
    }

    public boolean PreloadData(boolean sure_to_down) {

        Log.e("PreloadData", "PreloadData ... getTourDataType()= "
                + getTourDataType());

        // Tour type 100 never preloads.
        if (getTourType()==100){
            return false;
        }
        else {
            int spotid = getId();
            // Returns true only when DataLoad.startDataLoad accepts the request; otherwise, with
            // sure_to_down, a download of the full zip is queued and false is still returned.
            if (DataLoad.startDataLoad(spotid, getTourType(), DataDownTool.data_type_all_zip)) {
                return true;
            } else if (sure_to_down) {
                DataDownloadRunnable.startDownTask(spotid, getTourType(), DataDownTool.data_type_all_zip);
            }
        }

        return false;
    }

    /**
     * 获取围栏半径
     */
    public int getObjectRange() {
        // Computed once as the distance from the south-west corner (minLat, minLng) to the box
        // centre, which is half the diagonal, and then cached. Later changes to the bounds through
        // setRectList or resetMoveLatLng do not refresh it.
        if (fenceValue == -1) {
            fenceValue = (int) LocalLocationService.compDist(minLat, minLng,
                    (minLat + maxLat) / 2.0, (minLng + maxLng) / 2.0);
        }
        return fenceValue;
    }

    public List<ITourData> getNearbyObjectList(int keyStrokes) {
        List<ITourData> obj = new ArrayList<ITourData>();
        MyApp.saveLog(" SubObject： " + getTourName()+ " getNearbyObjectList... ", "fenceDataRefresh.log");
        // With no cached parent, or when the cached object is itself a SubObject, the list holds
        // only this object. A country parent's nearby list is appended to the new list, while city
        // and scene parents' lists are returned as they are; any other type id gives an empty
        // list.
        ITourData zoneSpot = TourDataTool
                .getTourDataCacheForId(getTourId());
        if (zoneSpot == null) {
            obj.add(this);

            return obj;
        }
        if (zoneSpot instanceof SubObject) {
            MyApp.saveLog(" SubObject： " + getTourName()+ " getNearbyObjectList... add this sub " , "fenceDataRefresh.log");
            obj.add(this);
        } else if (object_type_id == 1) {
            MyApp.saveLog(" SubObject： " + getTourName()+ " getNearbyObjectList... add 国家 obj" , "fenceDataRefresh.log");
            CountryObject countryObj = (CountryObject) zoneSpot;
            obj.addAll(countryObj.getNearbyObjectList(keyStrokes));
        } else if (object_type_id == 0) {

            CityObject cityObj = (CityObject) zoneSpot;
            MyApp.saveLog(" SubObject： " + getTourName()+ " getNearbyObjectList... add 城市 sub " , "fenceDataRefresh.log");

            return cityObj.getNearbyObjectList(keyStrokes);
        } else if (object_type_id == 2) {
            SceneObject scObj = (SceneObject) zoneSpot;
            MyApp.saveLog(" SubObject： " + getTourName()+ " getNearbyObjectList... add 景区 sub " , "fenceDataRefresh.log");
            return scObj.getNearbyObjectList(keyStrokes);
        }

        return obj;
    }

    @Override
    public int compareTo(SubObject oth) {
        // Compares this object's score_value with the other's getTourScore in descending order: a
        // higher score on the other side returns 1, so higher scores sort first.
        return ((score_value < oth.getTourScore()) ? 1
                : ((score_value == oth.getTourScore()) ? 0 : -1));
    }

    @Override
    public List<ComplexObject> getComplexList() {
        // Delegates to the cached parent selected by object_type_id, and returns null when no
        // parent is cached or the type id is not 0, 1 or 2.
        if (object_type_id == 0) {
            ITourData cItem = TourDataTool.getTourDataForId(
                    TourDataTool.allSpotCacheList, getTourId());
            if (cItem != null)
                return ((CityObject) cItem).getComplexList();

        } else if (object_type_id == 1) {
            ITourData cItem = TourDataTool.getTourDataForId(
                    TourDataTool.allSpotCacheList, getTourId());
            if (cItem != null)
                return ((CountryObject) cItem).getComplexList();

        } else if (object_type_id == 2) {
            ITourData cItem = TourDataTool.getTourDataForId(
                    TourDataTool.allSpotCacheList, getTourId());
            if (cItem != null)
                return ((SceneObject) cItem).getComplexList();
        }
        return null;
    }

    private List<Rectangle> readRectList() {
        return listRect;
    }

    public void setRectList(List<Rectangle> rects) {
        // Copies the given rectangles into this object's own list, replacing the previous ones.
        listRect.clear();
        listRect.addAll(rects);

        // An empty list leaves all four bounds at -1.
        double rect_minLat = -1;
        double rect_maxLat = -1;
        double rect_minLng = -1;
        double rect_maxLng = -1;

        // 计算所有矩形的外包范围
        for (int i = 0; i < listRect.size(); i++) {
            Rectangle r = listRect.get(i);
            double tmp_minLat = r.South;
            double tmp_maxLat = r.North;
            double tmp_minLng = r.West;
            double tmp_maxLng = r.East;

            if (i == 0) {
                rect_minLat = tmp_minLat;
                rect_maxLat = tmp_maxLat;
                rect_minLng = tmp_minLng;
                rect_maxLng = tmp_maxLng;
            } else {
                if (rect_minLat > tmp_minLat)
                    rect_minLat = tmp_minLat;
                if (rect_maxLat < tmp_maxLat)
                    rect_maxLat = tmp_maxLat;
                if (rect_minLng > tmp_minLng)
                    rect_minLng = tmp_minLng;
                if (rect_maxLng < tmp_maxLng)
                    rect_maxLng = tmp_maxLng;
            }
        }
        // These bounds feed the box test in inScene; fenceValue is not reset here.
        this.minLat = rect_minLat;
        this.maxLat = rect_maxLat;
        this.minLng = rect_minLng;
        this.maxLng = rect_maxLng;

        MyApp.saveLog("setRectList minLat=" + minLat, "getRectList.txt");
        MyApp.saveLog("setRectList maxLat=" + maxLat, "getRectList.txt");
        MyApp.saveLog("setRectList minLng=" + minLng, "getRectList.txt");
        MyApp.saveLog("setRectList maxLng=" + maxLng, "getRectList.txt");
    }
}
