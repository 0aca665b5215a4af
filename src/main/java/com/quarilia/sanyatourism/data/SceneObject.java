/*
 * Represents a scenic area and lazily builds its child spot collections from files in the area's
 * local data folder. getSpotList reads alike.xml and spot.xml only while spotList and
 * exploreSpotList are both empty, then keeps them as a shared cache that most other methods read
 * through. Spots with placeholder 999 coordinates go to the explore list, and spots named in an
 * alike group are flagged. The bounding box fields drive geofence tests, radius values and cached
 * rectangles. Audio paths and TTS text are picked through ordered fallbacks, child marker zoom
 * levels are spread by list position, and search entries and voice lists are gathered across spots
 * and sub-objects.
 */
package com.quarilia.sanyatourism.data;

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
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.service.Rectangle;
import com.quarilia.sanyatourism.total.model.SearchResultObject;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SceneObject extends TourDataBase implements Serializable {

	private static final long serialVersionUID = -6120135917369611024L;
	
	public static final String Scene_Marker_Image_Name = "scene.png";

	public int scene_audio = -1;//是否有导览
	public String scene_tts = "";//简短的介绍
    /**
     * A value of exactly 32 characters marks a scene-level recording as present; getSceneAudioUrl,
     * getAudioMd5 and getAudioPath_Scene test only this length, not the content.
     */
    public String scene_audio_md5 = "";
	public int scene_audio_duration = 0;//录音时长
	
	/**
	 * Spots from spot.xml whose latitude or longitude equals 999 are kept here instead of in
	 * spotList. They have no map position, but a non-empty list still stops getSpotList from
	 * reloading.
	 */
	private List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();
	
	private List<SpotTypeClass> spotTypeList = new ArrayList<SpotTypeClass>();
	/**
	 * Groups of spots that share one position, read from alike.xml. Each group carries the ids of
	 * its member spots.
	 */
	private List<AlikeMarkerObject> alikeMarkerList = new ArrayList<AlikeMarkerObject>();
    
    private int is_hot = 0;

	/**
	 * Built on first successful call to getExploreObject, then reused.
	 */
	private ExploreObject sceneExploreObject = null;
	
	/**
	 * Type 2 is the value that getExploreObject uses as parent type and that getNearbyObjects
	 * checks before casting a sub-object's cached data to SceneObject.
	 */
	public SceneObject()
	{
		object_type_id = 2;
		classType = 2;
	}
	
	/**
	 * Returns null unless scene_audio_md5 has exactly 32 characters. Otherwise NetWorkTools builds
	 * the URL from that md5, the id, the tour type and the scene audio kind.
	 */
	public String getSceneAudioUrl()
	{
		String url = null;
		if(scene_audio_md5.length() == 32)
		{
		    url = NetWorkTools.getAudioUrl(scene_audio_md5, getId(), getTourType(), NetWorkTools.Audio_Data_Type_Scene);
		}
		
		return url;
	}
	
	public int getScene_audio() {
		return scene_audio;
	}

	/**
	 * Gives the distance from the south-west corner to the box centre, about half the diagonal. It
	 * is recomputed on every call and ignores the radius field written by setRadius.
	 */
	public int getRadius()
	{
		double distance = LocalLocationService.compDist(minLat,
				minLng, (minLat + maxLat) / 2, (minLng + maxLng) / 2);
		return (int) distance;
	}
	
	public void setRadius(int r)
	{
		radius = r;;
	}

	/**
	 * Prefers scene_tts, then tts_desc, then getDesc(). A text only counts when it is longer than
	 * 10 characters, so a scene_tts of exactly 10 characters falls through. getTtsBrief checks the
	 * same texts in the opposite order.
	 */
	public String getScene_tts() 
	{
	    if (scene_tts.length() > 10)
            return scene_tts;
        else if(tts_desc.length() > 10)
            return tts_desc;
        else
            return getDesc();
	}
	
	/**
	 * The argument must not be null, because trim() is called on it directly.
	 */
	public void setScene_tts(String sceneTts) {
		this.scene_tts = sceneTts.trim();
	}

	
	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	/**
	 * Uses the same load guard as getSpotList and returns the live cached list, not a copy.
	 */
	public List<SpotPlace> getExploreSpotList() 
	{
		if(spotList.size() < 1 && exploreSpotList.size() < 1)//确保景点数据已读
		{
			getSpotList();
		}
		return exploreSpotList;
	}
	
	/**
	 * Returns a copy, so callers can change the result without touching the cached explore list.
	 */
	public List<SpotPlace> getAllExploreSpotList() 
	{
		if(spotList.size() < 1 && exploreSpotList.size() < 1)//确保景点数据已读
		{
			getSpotList();
		}
		
		List<SpotPlace> list = new ArrayList<SpotPlace>();
		list.addAll(exploreSpotList);
		return list;
	}
	/**
	 * Keeps spots from spotList that are flagged alike and whose id appears in the given group's
	 * id list. A null group yields an empty list. This load guard checks alikeMarkerList rather
	 * than exploreSpotList.
	 */
	public List<SpotPlace> getAllAlikeSpotList(AlikeMarkerObject alikeObject)
	{
		List<SpotPlace> list = new ArrayList<SpotPlace>();
		if(alikeObject == null)
		{
			return list;
		}
		if(spotList.size() < 1 && alikeMarkerList.size() < 1)//确保景点数据已读
		{
			getSpotList();
		}
		
        for(int i = 0;i < spotList.size();i++)
        {
            if(spotList.get(i).isAlike() && alikeObject.getSpotIdList().contains(spotList.get(i).getId()))
            {
            	Log.e("test", "景点坐标相同 ： "+spotList.get(i).getTourName());
                list.add(spotList.get(i));
            }
        }
		
		return list;
	}
	
	/**
	 * Moves a spot into spotList. removeExploreSpotForId is asked first to drop it from the
	 * explore side. Then a spotList entry with the same id is replaced, or the spot is appended if
	 * none matches. Returns false only for a null spot.
	 */
	public boolean exploreSpotChange(SpotPlace spot)
	{
		if(spot == null)
		{
			return false;
		}
		removeExploreSpotForId(spot.getId());

		for(int i = 0;i < spotList.size();i++)
		{
			if(spotList.get(i).getId() == spot.getId())
			{
				spotList.set(i, spot);
				return true;
			}
		}
		spotList.add(spot);
		return true;
	}
	
    /**
     * Merges loaded spots and explore spots whose data type is from 1 to 99, then sorts them by
     * SpotPlace's natural order. For example, types 5, 150 and 20 keep only 5 and 20. Types
     * outside the range are only logged. getSpotList runs first, so the explore list is already
     * filled when it is read.
     */
    public List<SpotPlace> getAllSpotList() 
    {
        List<SpotPlace> list = new ArrayList<SpotPlace>();
        List<SpotPlace> list2 = getSpotList();

        for(int i = 0;i < list2.size();i++)
        {
        	MyApp.saveLog(i+" "+list2.get(i).getTourDataType()+" "+list2.get(i).getTourName(), "sceneobject.log");
            if(list2.get(i).getTourDataType() > 0 && list2.get(i).getTourDataType() < 100)
            {
                list.add(list2.get(i));
            }
            else
            {
            	MyApp.saveLog("list.get(i).getTourDataType()="+list2.get(i).getTourDataType(), "sceneobject.log");
            }
            
        }
        list2 = getExploreSpotList();
        for(int i = 0;i < list2.size();i++)
        {
            if(list2.get(i).getTourDataType() > 0 && list2.get(i).getTourDataType() < 100)
            {
                list.add(list2.get(i));
            }
        }
        
        Collections.sort(list);

        return list;
    }
    
    /**
     * Fills the map keyed by tour id, with sub-objects first and then spots of type 1 to 99 or any
     * type that GlobalParam.checkSpotDataType accepts. A later put with an existing id overwrites
     * the earlier entry. A null map is ignored.
     */
    public void getAllGeoCoordinate(SparseArray<GeoCoordinate> map) 
    {
        if(map == null)
        {
            return;
        }
        for(int i = 0;i < subObjectList.size();i++)
        {
            map.put(subObjectList.get(i).getTourId(), subObjectList.get(i).getGeoCoordinate());
        }
        List<SpotPlace> list = getSpotList();
        Log.e("zzy","getAllGeoCoordinate list.size "+list.size());
        for(int i = 0;i < list.size();i++)
        {
            if(list.get(i).getTourDataType() > 0 && list.get(i).getTourDataType() < 100)
            {
                map.put(list.get(i).getTourId(), list.get(i).getGeoCoordinate());
            }
            else if(GlobalParam.checkSpotDataType(list.get(i).getTourDataType()))
            {
            	map.put(list.get(i).getTourId(), list.get(i).getGeoCoordinate());
            }
        }
        
        getOtherGeoCoordinate(map);
    }

    /**
     * Counts every loaded spot regardless of type, plus sub-objects. Explore spots are not
     * counted.
     */
    public int getAllSpotSize()
    {
        int iCount = getSpotList().size() + subObjectList.size();
        return iCount;
    }
    
    /**
     * Sub-objects come first, then the filtered and sorted spots from getAllSpotList.
     * getMinZoomForId relies on an item's position in this order.
     */
    public List<ITourData> getAllITourData()
    {
        List<ITourData> list = new ArrayList<ITourData>();
        list.addAll(subObjectList);
        list.addAll(getAllSpotList());
        return list;
    }

    /**
     * Type 0 returns a copy of all loaded spots. Any other value keeps only spots whose data type
     * matches exactly.
     */
    public List<SpotPlace> getSpotListForType(int type)
	{
		List<SpotPlace> list2 = getSpotList();
		List<SpotPlace> list = new ArrayList<SpotPlace>();
		if(type != 0)
		{
			for(int i = 0;i < list2.size();i++)
			{
				if(list2.get(i).getTourDataType() == type)
				{
					list.add(list2.get(i));
				}

			}
		}
		else
		{
			list.addAll(list2);
		}

		return list;
	}
    
    /**
     * Appends straight to the cache. If both caches were empty, this makes spotList non-empty, so
     * a later getSpotList no longer reads spot.xml.
     */
    public void addOnsiteSpot(SpotPlace place)
    {
    	if(place != null)
    	{
        	spotList.add(place);
    	}
    }
    
	/**
	 * Loads the spot data on first use and returns the cached spotList on every later call.
	 */
	public List<SpotPlace> getSpotList() 
	{
		String path = DefinitionAdv.getScenePath(getId()) + "spot.xml";
		// Both caches must be empty to load. Once anything is loaded, even a single onsite spot,
		// this block is skipped.
		if(spotList.size() < 1 && exploreSpotList.size() < 1)
		{
			// The global map offset is added to alike marker positions as they are read.
			// resetMoveLatLng applies the same offsets to data that is already loaded.
			double latMove = MyApp.moveLat;
			double lngMove = MyApp.moveLng;
			
            String alike_path = DefinitionAdv.getScenePath(getId()) + "alike.xml";
            long time = System.currentTimeMillis();
            // Alike groups are read before spot.xml so that the spot loop below can flag members.
            // If alike.xml is missing, no spot is flagged.
            if(new File(alike_path).exists())
            {
            	List<AlikeMarkerObject> alikeList = FileHandler.parseAlikeInfo(alike_path);
            	Log.e("zzy", "加载相同景点时间："+(System.currentTimeMillis() - time));
            
	            if(alikeList != null)
	            {
	                for(int i = 0;i < alikeList.size();i++)
	                {
	                    // Stores the shifted position, then registers the marker with TourDataTool
	                    // under kind 4.
	                    alikeList.get(i).latitude = alikeList.get(i).getTourLat() + latMove;
	                    alikeList.get(i).longitude = alikeList.get(i).getTourLng() + lngMove;
	                    TourDataTool.addTourData(4, alikeList.get(i));
	                }
	                getAlikeMarkerList().addAll(alikeList);
	            }
            }
            
			if(new File(path).exists())
			{
				List<SpotPlace> list2 = DataLoad.loadSpotList(path);
				Log.e("zzy", "加载Spot.xml景点时间1-2："+(System.currentTimeMillis() - time)+"  "+list2.size());
				List<SpotPlace> list_no_image = new ArrayList<SpotPlace>();
				// Walks the list backwards so that removing index i does not shift the entries
				// still to be visited.
				for (int i = list2.size() - 1; i >= 0; i--) 
				{
					SpotPlace spot = list2.get(i);
					DataLoad.setSpotPlaceCalib(spot);
					// Every spot starts at the scene's maxZoom. changeSubMinzoom later raises this
					// value by position.
					spot.minZoom = maxZoom;

					// A coordinate of 999 is the placeholder for a missing position. Such spots
					// are registered under kind 3 and leave list2 before the alike and thumbnail
					// checks.
					if (spot.getTourLat() == 999 || spot.getTourLng() == 999) 
					{
						exploreSpotList.add(spot);
						TourDataTool.addTourData(3, spot);
						list2.remove(i);
						continue;
					}
					
					TourDataTool.addTourData(8, spot);
					
					for(int j = 0;j < alikeMarkerList.size();j++)
					{
						if(alikeMarkerList.get(j).getSpotIdList().contains(spot.getId()))
						{
							spot.setAlike(true);
						}
					}
					
					// Spots without a 32-character thumbnail md5 are split off. Because the loop
					// runs backwards, list_no_image holds them in reverse file order, and that
					// list is not sorted.
					if (spot.getThumbName().length() != 32) 
					{
						list_no_image.add(spot);
						list2.remove(i);
					}
				}
				
				// Only spots with images are sorted. They are placed ahead of the imageless ones
				// in spotList.
				Collections.sort(list2);				
				
				spotList.addAll(list2);
				spotList.addAll(list_no_image);
				
				MyApp.saveLog(getTourName()+" 景区读取景点数量 ："+spotList.size(), "fenceDataRefresh.log");
			}
			//如果没获取到就下载景点文件
			else if(GlobalParam.getCurrentAppType() == 2)
			{
				Log.e("FenceTool", "startDownTask  66 ");
				// The download is only queued when the app type is 2. Nothing is loaded in this
				// branch, so the next call tries the file again unless onsite spots fill the
				// cache.
				DataDownloadRunnable.startDownTask(getId(), 2, DataDownTool.data_type_scene_spot);
				MyApp.saveLog(getTourName()+" 景区读取景点失败，下载景点文件 ："+"", "fenceDataRefresh.log");
			}
			// Onsite spots are appended on every load pass, whether or not spot.xml existed.
			List<SpotPlace> onsiteSpots = DataLoad.getOnsiteNewSpot(getId(), getTourType());
			spotList.addAll(onsiteSpots);
		}
		return spotList;
	}

	/**
	 * Replaces the cache reference. An empty list, together with an empty explore list, makes the
	 * next getSpotList reload from disk.
	 */
	public void setSpotList(List<SpotPlace> spotList) {
		this.spotList = spotList;
	}

	/**
	 * Percentage margin passed to TourDataTool.readRectList together with the box.
	 */
	private int extended = 0;
	public void setExtended(int extend)
	{
		MyApp.saveLog("Scene setExtended()："+extend, "LogPT.txt");
		extended = extend;
	}

	public int getExtended() 
	{
		return extended;
	}

	/**
	 * Both corners are converted once, on first call. Later box changes, such as those made by
	 * resetMoveLatLng, do not refresh them.
	 */
	private GeoCoordinate minCoord = null;
	private GeoCoordinate maxCoord = null;

	public GeoCoordinate getMinCoord() 
	{
		if (minCoord == null) 
		{
			minCoord = GeoCoordinate.autoConvertCoord(minLat, minLng);
		}
		return minCoord;
	}

	public GeoCoordinate getMaxCoord() 
	{
		if (maxCoord == null) 
		{
			maxCoord = GeoCoordinate.autoConvertCoord(maxLat, maxLng);
		}
		return maxCoord;
	}
	
	public void initSpotData() 
	{
		getSpotList();
	}

	/**
	 * The path is the scene folder, then the thumbnail md5, "_", the id and "_s". getIconPath uses
	 * the same path without the "_s" suffix.
	 */
	public String getSceneSelectMarkerPath()
	{
		return DefinitionAdv.getScenePath(getId()) + thumb_md5 + "_" + getId() + "_s";
	}

	/**
	 * True only when the audio flag is set and a file exists at getAudioPath or at
	 * getAudioPath_Scene.
	 */
	@Override
	public boolean isAudioLocalExist() 
	{
		if(isAudioFlag())
		{
			if(new File(getAudioPath()).exists())
			{
				return true;
			}
			else if(new File(getAudioPath_Scene()).exists())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * With a 32-character audio_md5 this gives the "s_" file. Otherwise it defers to
	 * getAudioPath_Scene, which may still give the "s_" file.
	 */
	@Override
	public String getAudioPath() 
	{
		String path = getAudioPath_only();
		Log.e("test", "景区真人播报："+path);
		if(audio_md5.length() == 32)
		{
			return path;
		}
		else
		{
			return getAudioPath_Scene();
		}
	}
	
	@Override
	public String getAudioPath_only() 
	{
		String path = DefinitionAdv.getAudioPath() + "s_" + getId() +  DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;

		Log.e("test", "景区真人播报："+path);
		return path;
	}
	
	/**
	 * Prefers the object's own audio_md5, then scene_audio_md5. It returns an empty string when
	 * neither has 32 characters.
	 */
	@Override
	public String getAudioMd5()
	{
		if(audio_md5.length() == 32)
		{
			return audio_md5;
		}
		else if(scene_audio_md5.length() == 32)
		{
			return scene_audio_md5;
		}
		return "";
	}
	
	/**
	 * Gives the "s2_" file only when scene_audio_md5 is valid, and otherwise the "s_" file. For
	 * example, when both md5 values are empty, this and getAudioPath return the same "s_" path.
	 */
	public String getAudioPath_Scene() 
	{
		String path = DefinitionAdv.getAudioPath() + "s2_" + getId() +  DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
						
		Log.e("test", "景区真人播报："+path);
		
		if(scene_audio_md5.length() == 32)
		{
			return path;
		}
		else
		{
			return DefinitionAdv.getAudioPath() + "s_" + getId() +  DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		}
	}
	
	/**
	 * Always the "s2_" path, whatever the md5 values are.
	 */
	public String getAudioPath_Scene_only() 
	{
		String path = DefinitionAdv.getAudioPath() + "s2_" + getId() +  DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		
		return path;
	}

	/**
     * 功能：更新坐标更新时间
     */
	private static final int UpdateLatLngTimer = 120000;
	
	private long lastUpdateLatlngTimer = 0;
	public long getLastUpdateLatlngTimer() 
	{
		return lastUpdateLatlngTimer;
	}

	public void setLastUpdateLatlngTimer(long lastUpdateLatlngTimer) 
	{
		this.lastUpdateLatlngTimer = lastUpdateLatlngTimer;
	}
	
    /**
     * True once more than 120000 ms have passed since the stored time. With the initial value 0,
     * the first call returns true.
     */
    public boolean isUpdateLatLngTimer() 
    {
        if (System.currentTimeMillis() - lastUpdateLatlngTimer > UpdateLatLngTimer)
        {
            return true;
        }
        return false;
    }
	
	
	/**
	 * Rejects a null coordinate, and a box with 999 or -999 in any corner component, before
	 * testing containment in the unextended box.
	 */
	public boolean inScene_Regular(GeoCoordinate coord) 
	{
		if(coord == null || Math.abs(minLat) == 999||Math.abs(minLng) == 999||Math.abs(maxLat) == 999||Math.abs(maxLng) == 999)
		{
			return false;
		}
		
		Rectangle rect = new Rectangle(minLat, minLng, maxLat, maxLng);
		if(Rectangle.InRectangle(rect,coord))
		{
			MyApp.saveLog("在大景区范围："+"<" + name + "> 范围内。","LogPT.txt");
			return true;
		}
		else
		{
			return false;
		}

	}

	
	/**
	 * Grows the box by extend percent of its span on each side. For example, a latitude span of
	 * 0.02 with extend 10 gives latExt 0.002, so the tested span becomes 0.024.
	 */
	public boolean inScene_extend(GeoCoordinate coord,double extend)
	{
		if(coord == null || Math.abs(minLat) == 999||Math.abs(minLng) == 999||Math.abs(maxLat)  == 999||Math.abs(maxLng)  == 999)
		{
			return false;
		}

		double extendPercent = extend/100.0;
		double latExt = Math.abs(maxLat - minLat)*extendPercent;
		double lngExt = Math.abs(maxLng - minLng)*extendPercent;

		Rectangle rect = new Rectangle(minLat-latExt, minLng-lngExt, maxLat+latExt, maxLng+lngExt);
		MyApp.appendLogContext("inScene_extend="+name+" inScene "+minLat+"  "+minLng+"  "+maxLat+" "+maxLng+" coord "+coord.getLatitude()+"  "+coord.getLongitude());
		if(Rectangle.InRectangle(rect, coord))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Count passed to TourDataTool.readRectList along with the box, the extended margin and all
	 * child data.
	 */
	private int iRectCounter = 10;
	private List<Rectangle> listRect = new ArrayList<Rectangle>();
	/**
	 * Cached by getRectangle on first use.
	 */
	Rectangle rect = null;
	
	/**
	 * Computed once, then returned as is. Changing extended after the first call does not rebuild
	 * the list. Each rectangle is logged with eight decimals.
	 */
	private List<Rectangle> readRectList()
	{
		if(listRect.size() > 0)
		{
			return listRect;
		}
		
		listRect = TourDataTool.readRectList(minLat, minLng, maxLat, maxLng,iRectCounter, extended, getAllITourData(),getTourName());
		
		DecimalFormat format = new DecimalFormat("000.00000000");
		MyApp.saveLogAbsolute("rect data for "+getTourName(), "rect.txt");
		MyApp.saveLogAbsolute("readRectList extended="+extended+" minLat="+minLat+" minLng="+minLng+" maxLat="+maxLat+" maxLng="+maxLng, "rect.txt");
		for(int i=0;i<listRect.size();i++)
		{
			Rectangle rect = listRect.get(i);
			MyApp.saveLogAbsolute("readRectList "+" i="+i+" West="+format.format(rect.West)+" North="+format.format(rect.North)+" East="+format.format(rect.East)+" South="+format.format(rect.South), "rect.txt");

		}
		return listRect;
	}
	
	/**
	 * Divides the latitude difference by the distance between the two latitudes along longitude
	 * lng1, giving degrees of latitude per distance unit.
	 */
	private double getLatPerMeter(double lat1,double lng1,double lat2,double lng2)
	{
		double latPerMeter = 0;
		double dis = LocalLocationService.compDist(lat1, lng1, lat2, lng1);
		double dislat = lat2 - lat1;

		latPerMeter = dislat/dis;

		return latPerMeter;
	}
	
	/**
	 * A radius below 1 is replaced by half the corner-to-corner distance, and the result is
	 * stored. For example, a diagonal of 3000 yields a radius of 1500.
	 */
	@Override
	public double getTourRadius() 
	{		
		if(radius < 1)//兼容
		{
			radius = (int)(LocalLocationService.compDist(minLat,minLng,maxLat,maxLng)/2);
		}
        return radius;
	}

	/**
	 * Returns the label image path when the file exists. Otherwise it starts a background task to
	 * draw the label and returns an empty string until that file appears.
	 */
	@Override
	public String getLabelPath() 
	{
		String path = DefinitionAdv.getSceneMapTextIconPath() + getId();
		
		if (new File(path).exists()) 
		{
			return path;
		}
		
		boolean is_audio = (this.is_audio == 1) || (scene_audio == 1);
		CreateMarkerLableRunnable.startTask(getTourId(), getTourName(), path, is_audio);
		return "";
	}
	
	/**
	 * Keeps playable spots (is_play 1) with a data type below 100, or below 300 when the score is
	 * 100. For example, type 150 with score 100 is kept, and type 150 with score 90 is not.
	 */
	public List<ITourData> getSceneTourData() 
	{
		List<ITourData> list = new ArrayList<ITourData>();
		List<SpotPlace> listSpot = this.getSpotList();
		
		for(int i = 0;i < listSpot.size();i++)
		{	
			if(listSpot.get(i).is_play == 1)
			{
				if(listSpot.get(i).getTourDataType() < 100 || (listSpot.get(i).getTourDataType() < 300 && listSpot.get(i).getTourScore() == 100))
				{
					list.add(listSpot.get(i));
				}				
			}
		}
		
		return list;
	}

	public List<SpotTypeClass> getSpotTypeList() {
        return spotTypeList;
    }
    
    public void setSpotTypeList(List<SpotTypeClass> spotTypeList) {
        this.spotTypeList = spotTypeList;
    }
    
    public int getIs_hot() {
        return is_hot;
    }
    

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }
    
    /**
     * Built only when explore spots exist. Otherwise it stays null and the build is retried on the
     * next call. The wrapper shares the cached explore list.
     */
    public ExploreObject getExploreObject() 
    {
    	if(sceneExploreObject == null)
    	{
    	    List<SpotPlace> exploreList = getExploreSpotList();
    	    if(exploreList.size() > 0)
    	    {
        	    sceneExploreObject = new ExploreObject();
        	    sceneExploreObject.setParentId(this.getId());
        	    sceneExploreObject.setParentType(2);
        	    sceneExploreObject.setExploreSpotList(exploreList);
    	    }
    	}
        return sceneExploreObject;
    }

    public List<AlikeMarkerObject> getAlikeMarkerList() {
    	if(alikeMarkerList == null)
    	{
    		alikeMarkerList = new ArrayList<AlikeMarkerObject>();
    	}
		return alikeMarkerList;
	}

	
	public void setAlikeMarkerList(List<AlikeMarkerObject> alikeMarkerList) {
		this.alikeMarkerList = alikeMarkerList;
	}

	/**
	 * The load guard checks alikeMarkerList so that the alike groups are loaded along with the
	 * spots.
	 */
	public List<AlikeMarkerObject> getSceneAlikeMarkerList() 
    {
		if(spotList.size() < 1 && alikeMarkerList.size() < 1)//确保景点、相同景点数据已读
		{
			getSpotList();
		}
        return alikeMarkerList;
    }

	/**
	 * Shifts the box and the scene position in place, so each call adds the offset again. Child
	 * positions are rebuilt from getTourLat and getTourLng plus the offset.
	 */
	public void resetMoveLatLng() 
	{
		double moveLat = MyApp.moveLat;
		double moveLng = MyApp.moveLng;
		minLat += moveLat;
		minLng += moveLng;
		maxLat += moveLat;
		maxLng += moveLng;
		latitude += moveLat;
		longitude += moveLng;
		
		if(spotList.size() < 1 && alikeMarkerList.size() < 1)//确保景点数据已读
		{
			getSpotList();
		}
		for(int i = 0;i < spotList.size();i++)
		{
			spotList.get(i).latitude = spotList.get(i).getTourLat() + moveLat;
			spotList.get(i).longitude = spotList.get(i).getTourLng() + moveLng;
		}
		
		for(int i = 0;i < alikeMarkerList.size();i++)
		{
			alikeMarkerList.get(i).latitude = alikeMarkerList.get(i).getTourLat() + moveLat;
			alikeMarkerList.get(i).longitude = alikeMarkerList.get(i).getTourLng() + moveLng;
		}
		
		// The explore wrapper is only updated if getExploreObject has already built it.
		if(sceneExploreObject != null)
		{
            List<SpotPlace> exploreList = sceneExploreObject.getExploreSpotList();
            for(int i = 0;i < exploreList.size();i++)
            {
                exploreList.get(i).latitude = exploreList.get(i).getTourLat() + moveLat;
                exploreList.get(i).longitude = exploreList.get(i).getTourLng() + moveLng;
            }
		}
		
	}
	
	/**
	 * Without a 32-character thumbnail it uses the default selected icon. Otherwise it returns the
	 * generated file if present; if not, it asks TourDataTool to create it (mode 1) and returns
	 * the default for now.
	 */
	@Override
	public String getSelectIconPath() 
	{
		if (getThumbName().length() != 32) 
		{
			return DefinitionAdv.getSpotCoodDefPath("scene_select");
		}
		
		String path = getSceneSelectMarkerPath();
		
		if (new File(path).exists()) 
		{
			return path;
		}
		TourDataTool.checkMarkerImage(this, 1, path, spot_num);
		
		return DefinitionAdv.getSpotCoodDefPath("scene_select");
	}
	
	/**
	 * Works like getSelectIconPath, but uses the unselected file name and mode 0.
	 */
	@Override
	public String getIconPath() 
	{
		if (getThumbName().length() != 32) 
		{
			return DefinitionAdv.getSpotCoodDefPath("scene");
		}
		
		String path =  DefinitionAdv.getScenePath(getId()) + thumb_md5 + "_" + getId();
		
		if(new File(path).exists())
		{
			return path;
		}
		
		TourDataTool.checkMarkerImage(this, 0, path, spot_num);
		
		return DefinitionAdv.getSpotCoodDefPath("scene");
	}
    
    /**
     * The corner conversion runs once. Later box shifts do not refresh the cached rectangle.
     */
    public Rectangle getRectangle()
    {
    	if(rect == null)
    	{
        	GeoCoordinate coordLeftDown = GeoCoordinate.autoConvertCoord(minLat, minLng);;
        	GeoCoordinate coordRightUp =GeoCoordinate.autoConvertCoord(maxLat, maxLng);
        	rect = new Rectangle(coordLeftDown.getLatitude(), coordLeftDown.getLongitude(), coordRightUp.getLatitude(), coordRightUp.getLongitude());
    	}
    	
    	return rect;
    }

	/**
	 * Checks tts_desc before scene_tts, the reverse of getScene_tts, with the same rule of more
	 * than 10 characters.
	 */
	public String getttsString() 
	{
		if(tts_desc.length() > 10)
		{
			return tts_desc;
		}
		else if(scene_tts.length() > 10)
		{
			return scene_tts;
		}
		else
		{
			return getDesc();
		}
	}
    
    @Override
    public boolean isPlay() 
    {
        if(is_play == 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

	/**
	 * Only relevant when the audio flag is set. It is true if the scene audio is missing locally
	 * or any spot in the current spotList needs its zip. It does not load spots or check explore
	 * spots.
	 */
	@Override
	public boolean isAudioZipNeedDownload() 
	{
		if(isAudioFlag())
		{
			if(!isAudioLocalExist())
			{
				return true;
			}
			
			for(int i = 0;i < spotList.size();i++)
			{
				if(spotList.get(i).isAudioZipNeedDownload())
				{
					return true;
				}
			}
		}
		return false;
	}

    private static int seed = 10000000;
    
    /**
     * -1 means not yet computed. It caches the same centre distance that getRadius recomputes each
     * time.
     */
    private int fenceValue = -1;
    public int getObjectRange() 
    {
        if(fenceValue == -1)
        {
            double distance = LocalLocationService.compDist(minLat, minLng,
                    (minLat + maxLat) / 2, (minLng + maxLng) / 2);
            fenceValue = (int)distance;
        }
        return fenceValue;
    }

	/**
	 * Inside the scene, keeps spots whose edge distance, meaning distance minus spot radius, is
	 * within iFenceRadius. For example, a spot 80 away with radius 30 gives 50 and passes a fence
	 * of 60. The scene itself is appended in every case, even with no known location.
	 */
	public List<ITourData> getNearbyObjectList(int iFenceRadius) 
	{
		List<ITourData> list = new ArrayList<ITourData>();
		
        GeoCoordinate coordinate = GlobalParam.getInstance().getLastLocation();
        if(coordinate != null && inScene(coordinate))
        {
			MyApp.saveLog(" 在景区范围内： "+this.getTourName()+" getNearbyObjectList... ", "fenceDataRefresh.log");
            List<SpotPlace> listSpot = getAllSpotList();
            for(int i = 0;i < listSpot.size();i++)
            {
                SpotPlace spot = listSpot.get(i);
                
                double distance = spot.getToSelfDistance()-spot.getTourRadius();
                
                if(distance <= iFenceRadius)
                {
                    list.add(spot);
                }
                else
                {
					MyApp.saveLog(" 景区的景点被排除： "+spot.getTourName()+" getNearbyObjectList... "+distance, "fenceDataRefresh.log");
                }
            }
        }
        else if(coordinate != null)
        {
        	MyApp.saveLog(" 跳过，不在景区范围内： "+this.getTourName()+" getNearbyObjectList... "+coordinate.getLatitude()+" lng "+coordinate.getLongitude(), "fenceDataRefresh.log");
        }
        //这里没处理子景区进入景点的情况
        list.add(this);
        MyApp.saveLog(" 景区： "+this.getTourName()+" getNearbyObjectList... "+list.size(), "fenceDataRefresh.log");
		return list;
	}

	/**
	 * Skips all work while the rough location has a latitude or longitude within 0.01 of zero,
	 * treating that as not ready.
	 */
	public List<ITourData> getNearbyObjects(int iFenceRadius) 
	{
		Log.e("FenceTools","------>getNearbyObjects ："+"  "+this.getTourName());
		List<ITourData> objectList = new ArrayList<ITourData>();
		MyApp.saveLog("------>getNearbyObjects ："+"  "+this.getTourName(),"FenceTool.log");
		GeoCoordinate currorrd = GlobalParam.getInstance().getLocationRough();
		
		if(Math.abs(currorrd.getLatitude()) < 0.01 || Math.abs(currorrd.getLongitude()) < 0.01)
		{
			MyApp.saveLog("getNearbyObjects 位置没有准备好， 先返回空的 "+objectList.size(),"FenceTool.log");
			return objectList;
		}
		
		double currLat = currorrd.getLatitude();
		double currLng = currorrd.getLongitude();

		List<SpotPlace> listSpot = getSpotList();
		int size = listSpot.size();
		
		MyApp.saveLog("getNearbyObjects spotlist size ="+size,"FenceTool.log");
		Log.e("FenceTools","getNearbyObjects spotlist size ="+size);
		for(int i = 0;i < size;i++)
		{
			// Only spots of type 1 to 99 are tested, using the same edge-distance rule as
			// getNearbyObjectList.
			if(listSpot.get(i).getTourDataType() > 0&&listSpot.get(i).getTourDataType() < 100)
			{
				double distance = LocalLocationService.compDist(currLat, currLng, listSpot.get(i).getTourLat(), listSpot.get(i).getTourLng())-listSpot.get(i).getTourRadius(); 
				MyApp.saveLog("getNearbyObjects spotlist dist ="+distance+" "+listSpot.get(i).getTourId()+" name "+listSpot.get(i).getTourName(),"FenceTool.log");
				if(distance <= iFenceRadius)
				{
					Log.e("FenceTools","getNearbyObjects spotlist i ="+i+" "+listSpot.get(i).getTourId()+"  "+listSpot.get(i).getTourName());
					objectList.add(listSpot.get(i));
				}
			}
		}
		int sizeSub = subObjectList.size();
		Log.e("FenceTools","getNearbyObjects subObjectList size ="+sizeSub);
		for(int i = 0;i < sizeSub;i++)
		{
			SubObject subObject = subObjectList.get(i);
			double distance = LocalLocationService.compDist(currLat, currLng, subObject.getTourLat(), subObject.getTourLng()) - subObject.radius; 
			if(distance <= iFenceRadius)
			{
				// A sub-object inside the fence is always added. If its data is loaded and it is a
				// scene, its own nearby objects are gathered recursively; if its data is not
				// loaded, a full zip download is queued instead.
				if(DataLoad.startDataLoad(subObject.getId(), subObject.getTourType(), 0))
				{
					if(subObject.getTourType() == 2)
					{
						SceneObject sobject = (SceneObject)TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObject.getTourId());
						objectList.addAll(sobject.getNearbyObjects(iFenceRadius));
					}
				}
				else
				{
					DataDownloadRunnable.startDownTask(subObject.getId(), subObject.getTourType(), DataDownTool.data_type_all_zip);
				}
				Log.e("FenceTools","getNearbyObjects subObjectList i ="+i+" "+subObject.getTourName());
				MyApp.saveLog("getNearbyObjects subObjectList i ="+i+" "+subObject.getTourId()+"  "+subObject.getTourName(),"FenceTool.log");
				 objectList.add(subObject);
			}
		}
		
		Log.e("FenceTools","getNearbyObjects listSpotNearBy size = "+objectList.size());
		MyApp.saveLog("getNearbyObjects listSpotNearBy size = "+objectList.size(),"FenceTool.log");
		
		return objectList;
	}
	
	/**
	 * Acts only when the value changes. Routes get the minimum zoom plus 0.1, and the child zoom
	 * levels are recomputed 50 ms later on the app's post handler.
	 */
	@Override
	public void resetMaxZoom(float maxZoom) 
	{
	    MyApp.saveLog("city resetMaxZoom "+maxZoom+" maxZoom "+this.maxZoom, "a_resetMaxZoom.log");
		if (this.maxZoom != maxZoom) 
		{
			this.maxZoom = maxZoom;
			for (int i = 0; i < routeList.size(); i++) 
			{
				routeList.get(i).setMinZoom(getMinZoom()+0.1f);
			}
			MyApp.getInstance().getPostHandler().postDelayed(new Runnable() 
	    	{
				@Override
				public void run()
				{
					changeSubMinzoom();
				}
			},50);
		}
	}
	
	/**
	 * Position thresholds and zoom offsets: an item at index i takes the step of the first j where
	 * i is below coutArray[j]. For example, indexes 0 to 29 get 0.0, index 100 gets 1.0, and index
	 * 600 gets 4.0.
	 */
	int[] coutArray ={30,70,110,160,260,360,480,600,5000000};
	float[] stepArray  = {0.0f, 0.5f, 1.0f, 1.5f,2.0f,2.5f,3.0f,3.5f,4.0f,4.5f};
	
	
	
	/**
	 * Uses sub-objects first and then the unfiltered spotList, so an item's index can differ from
	 * its index in getAllITourData. Spots (tour type 3) are also written to MapZoomCache, and
	 * sub-objects sync their own zoom.
	 */
	public void changeSubMinzoom()
	{
	
		List<ITourData> listChecking = new ArrayList<ITourData>();
		listChecking.addAll(subObjectList);
		listChecking.addAll(spotList);
		MyApp.saveLog(getTourName()+" 景区 changeSubMinzoom  ："+listChecking.size(), "asub.log");
		for(int i = 0;i < listChecking.size();i++)
		{
			ITourData object =	listChecking.get(i);
			for(int j = 0;j < coutArray.length; j++)
			{
				if(i < coutArray[j])
				{
					float step  = stepArray[j];
					if(object.getTourType() == 3)
					{
						SpotPlace spot = (SpotPlace)object;
						spot.minZoom = maxZoom + step;
						MapZoomCache.getInstance().addZoomNoSave(spot.getTourId(), spot.getMinZoom());
					}
					else if(object instanceof SubObject)
					{
						SubObject subObject = (SubObject)object;
						subObject.minZoom = maxZoom + step;
						subObject.syncSubObjectMinZoom();
					}
					
					break;
				}
			}
		}
	}

	/**
	 * Set after the first build, so getTrueVoiceList never rebuilds the list, even when later
	 * downloads or loads change the children.
	 */
	private boolean bTrueVoiceLoaded = false;
	@Override
	public List<ITourData> getTrueVoiceList() 
	{
		if(!bTrueVoiceLoaded)
		{
            List<ITourData> listAllTour = getAllITourData();
            trueVoiceList.clear();
            for(int i = 0;i < listAllTour.size();i++)
            {
                ITourData tourdata = listAllTour.get(i);
                List<ITourData> tempList = tourdata.getTrueVoiceList();
                trueVoiceList.addAll(tempList);
            }
            
            if(isAudioZipNeedDownload())
            {
                trueVoiceList.add(this);
            }
            bTrueVoiceLoaded = true;
		}
        
		return trueVoiceList;
	}

	/**
	 * Starts with the scene entry and one entry per complex item. Then each child adds its
	 * entries: a sub-object is swapped for its complete data, or skipped when that is null. A spot
	 * with complex items contributes its full search bank, a plain spot one entry, and any other
	 * child its own search bank.
	 */
	@Override
	public List<SearchResultObject> readSearchBank() 
	{
		List<SearchResultObject> searchList = new ArrayList<SearchResultObject>();
		
		SearchResultObject object = TourDataTool.getSearchResultObject(this);
		if(object != null)
		{
			searchList.add(object);
		}
				
		if(getComplexNum() > 0)
		{
			for(int i = 0;i < complexList.size();i++)
			{
				object = TourDataTool.getSearchResultObject(this,complexList.get(i));
				if(object != null)
				{
					searchList.add(object);
				}
			}
		}
		
		for(int i = 0;i < getAllITourData().size();i++)
		{
			ITourData tourdata = getAllITourData().get(i);
			if(tourdata instanceof SubObject)
			{
				tourdata = TourDataTool.getCompleteTourDataForId(tourdata.getId(), tourdata.getTourType());
			}
			if(tourdata == null)
			{
				continue;
			}
			
			if(tourdata.getTourType() == 3)
			{
				if(tourdata.getComplexNum() > 0)
				{
					tourdata = TourDataTool.getCompleteTourDataForId(tourdata.getId(), tourdata.getTourType());
					if(tourdata != null)
					{
						searchList.addAll(tourdata.readSearchBank());
					}
				}
				else
				{
					object = TourDataTool.getSearchResultObject(tourdata);
					if(object != null)
					{
						searchList.add(object);
					}
				}
			}
			else
			{
				searchList.addAll(tourdata.readSearchBank());
			}
		}
		
		return searchList;
	}

	@Override
	public String getTtsBrief() 
	{
		if(tts_desc.length() > 10)
		{
			return tts_desc;
		}
		else if(scene_tts.length() > 10)
		{
			return scene_tts;
		}
		else
		{
			return getDesc();
		}

	}
	
	/**
	 * Builds one <id> element whose attributes hold the box, names, media and zoom fields, with
	 * the id as its text. The desc attribute is always empty, and complex_num takes the value of
	 * getTourScore.
	 */
	public String getOutPutData()
	{

		String strRetData = "";

		strRetData += "lat=\"" + getTourLat() + "\" ";
		strRetData += "lng=\"" + getTourLng() + "\" ";
		strRetData += "minlat=\"" + minLat + "\" ";
		strRetData += "maxlat=\"" + maxLat + "\" ";
		strRetData += "minlng=\"" + minLng + "\" ";
		strRetData += "maxlng=\"" + maxLng + "\" ";
		strRetData += "name=\"" + getTourName() + "\" ";			
		strRetData += "name_en=\"" + getTourNameEn() + "\" ";
		strRetData += "radius=\"" + getTourRadius() + "\" ";
		strRetData += "thumb=\"" + thumb_md5 + "\" ";
		strRetData += "audio_head=\"" + audio_head + "\" ";
		strRetData += "complex_num=\"" + getTourScore() + "\" ";
		strRetData += "line_num=\"" + line_num + "\" ";
		strRetData += "p_id=\"" + getParentId() + "\" ";
		strRetData += "p_type=\"" + getParentType() + "\" ";
		strRetData += "desc=\"" + "" + "\" ";
		strRetData += "audio=\"" + is_audio + "\" ";
		strRetData += "audio_md5=\"" + audio_md5 + "\" ";
		strRetData += "maxz=\"" + maxZoom + "\" ";
		strRetData += "minz=\"" + minZoom + "\" ";
		strRetData += "level=\"" + mapLevel + "\" ";
		strRetData = "<id " + strRetData + ">" +  getId()+ "</id>";
		return strRetData;
	}


	/**
	 * Finds the item's index in getAllITourData and applies the coutArray and stepArray
	 * thresholds. An id that is not found returns maxZoom.
	 */
	@Override
	public float getMinZoomForId(int id) 
	{		
		List<ITourData> listChecking = getAllITourData();

		for(int i = 0;i < listChecking.size();i++)
		{
			ITourData object =	listChecking.get(i);
			if(object.getTourId() == id)
			{
				for(int j = 0;j < 10; j++)
				{
					if(i < coutArray[j])
					{
						float step  = stepArray[j];
												
						return maxZoom + step;
					}
				}
			}
		}

		return maxZoom;
	}

    public boolean isSameAllAudio() 
    {
        if(isSameTTS() && isSameTrueAudio())
        {
            return true;
        }
        return false;
    }
	
	/**
	 * Compares the two TTS orderings. They match when both reach the same text, for example when
	 * both stored texts are 10 characters or shorter and both fall back to getDesc().
	 */
	public boolean isSameTTS()
    {
        if(getScene_tts().equals(getTtsBrief()))
        {
            return true;
        }
        return false;
    }
	
	/**
	 * Holds when both audio paths resolve to the same file, as happens when audio_md5 is not valid
	 * and scene_audio_md5 is.
	 */
	public boolean isSameTrueAudio()
	{
		if (getAudioPath_Scene().equals(getAudioPath()))
		{
			return true;
		}
		return false;
	}
	
    /**
     * Empty here, so getAllGeoCoordinate adds nothing after its spot entries.
     */
    public void getOtherGeoCoordinate(SparseArray<GeoCoordinate> map) 
    {
        
    }
    
    /**
     * Removes nothing and returns false, so exploreSpotChange leaves the explore list as it is.
     */
    public boolean removeExploreSpotForId(int spot_id)
    {
    	return false;
    }
	
	/**
	 * Holds a pair of corner coordinates and a spot count, with each corner starting as a default
	 * GeoCoordinate.
	 */
	public class CoordObject
	{
		public GeoCoordinate geoCoordMin = new GeoCoordinate();
		public GeoCoordinate geoCoordMax = new GeoCoordinate();
		public int iSpotCount = 0;
	}
}
