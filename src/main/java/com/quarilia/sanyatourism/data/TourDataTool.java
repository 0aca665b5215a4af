/*
 * Keeps static SparseArray caches of tour objects (countries, cities, scenes, spots and
 * sub-objects), each keyed by one encoded tour id. Lookups go from the cache to a local DataLoad
 * and then to a DataDownloadRunnable download, and the class derives map, route, audio, marker and
 * search data from the cached objects. getTourDataId, getType and getId convert between a (type,
 * id) pair and that single int key, and nearly every lookup goes through it. All callers share the
 * mutable static state: the caches, the current location id and type mirrored into
 * SharedPreferences, and the last close, selected and special spot pairs with a backup copy.
 * getCompleteTourDataForId and loadCompleteTourDataForId fill allSpotCacheList as a side effect of
 * resolving an object.
 */
package com.quarilia.sanyatourism.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.floatwindow.FenceTool;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.AssetsUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;
import com.quarilia.sanyatourism.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.quarilia.sanyatourism.runnable.CreateGroupMarkerRunnable;
import com.quarilia.sanyatourism.runnable.CreateSceneMarkerRunnable;
import com.quarilia.sanyatourism.runnable.DataDownloadRunnable;
import com.quarilia.sanyatourism.runnable.ImageDownloadRunnable;
import com.quarilia.sanyatourism.service.EvilTransform;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.LocalLocationService;
import com.quarilia.sanyatourism.service.Rectangle;
import com.quarilia.sanyatourism.total.model.DownloadDataPackageObject;
import com.quarilia.sanyatourism.total.model.LineParamObject;
import com.quarilia.sanyatourism.total.model.ModelSpotObject;
import com.quarilia.sanyatourism.total.model.RecommendObject;
import com.quarilia.sanyatourism.total.model.RouteObject;
import com.quarilia.sanyatourism.total.model.SearchResultObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TourDataTool {
	/**
	 * Current location object id and type. Both start at 1, so the getters below read
	 * SharedPreferences only after the id is set below 1 or the type below 0.
	 */
	private static int Local_Id = 1;
	private static int Local_Type = 1;
	
	/**
	 * Snapshot written by backupTourData and read back by restoreTourData. The special-spot pair
	 * has no backup.
	 */
	private static int Local_IdBackup = 1;
	private static int Local_TypeBackup = 1;

	/**
	 * -1 marks each pair as unset. getLastSpecialTourData looks up only when the id is above 0 and
	 * the type is 0 or more.
	 */
	private static int Last_Special_Spot_Id = -1; //特殊景点Id
	private static int Last_Special_Spot_Type = -1; //特殊景点type
	private static int Last_Select_Spot_Id = -1; //选中景点Id
	private static int Last_Select_Spot_Type = -1; //选中景点type
	
	private static int Last_Select_Spot_IdBackup = -1; //选中景点Id备份
	private static int Last_Select_Spot_TypeBackup = -1; //选中景点type备份
	
	private static int Last_Close_Spot_Id = -1; //最近的景点Id
	private static int Last_Close_Spot_Type = -1; //最近的景点type
	
	private static int Last_Close_Spot_IdBackup = -1; //最近的景点Id备份
	private static int Last_Close_Spot_TypeBackup = -1; //最近的景点type备份
	
	
	/**
	 * Selectors for addTourData. Each value picks one of the SparseArray caches below, and a value
	 * with no matching case is ignored there.
	 */
	static public final int allAlikeCache = 4;
	static public final int allExploreCache = 3;
	static public final int allContinentsCache = 6;
	static public final int allCountryCache = 7;
	static public final int allSpotCache = 8;
	
	/**
	 * Intent action that refreshData broadcasts after it reloads an object and its parent.
	 */
	public static final String REFRESHMARKER = "REFRESHMARKER";
	

	public final static int Def_Scene_Marker_Type = 0;
	
	public final static int Def_Select_Scene_Marker_Type = 1;
			
	
	/**
	 * Keyed by the getTourId of each SubObject. getTourDataCacheForId and
	 * setTourDataCacheMaxZoomWithId fall back to this array when allSpotCacheList has no entry.
	 */
	static public SparseArray<SubObject> allSubObjectList = new SparseArray<SubObject>();  //所有的景点子对象缓存列表
	
	/**
	 * Keyed by continent id and filled on first request by getCountryForType. This class never
	 * clears it, so a country added to allCountryCacheList later does not show up in a group that
	 * is already cached.
	 */
	static public SparseArray<List<ITourData>> allCountryGroupList = new SparseArray<List<ITourData>>();  //按洲分组的国家列表缓存
	
	/**
	 * Each cache maps an encoded tour id from getTourDataId to its object. Writes in addTourData
	 * lock the target array; reads elsewhere take no lock.
	 */
	static public SparseArray<ITourData> allExploreCacheList = new SparseArray<ITourData>();
	static public SparseArray<ITourData> allAlikeCacheList = new SparseArray<ITourData>();
	static public SparseArray<ITourData> allContinentsCacheList = new SparseArray<ITourData>();
	static public SparseArray<ITourData> allCountryCacheList = new SparseArray<ITourData>();
	static public SparseArray<ITourData> allSpotCacheList = new SparseArray<ITourData>();
	
	
	/**
	 * Callback for loadCompleteTourDataForId and loadNetworkTourData. Every path in those methods
	 * ends in one of the two calls, either inside the call itself or later from the download
	 * callbacks.
	 */
	static public interface onTourDataLoadListener {
		public void Success(ITourData tData);
		public void Failure();
	}
	
	/**
	 * Maps an audio file key to its duration. The first value stored for a key is kept.
	 */
	static public Map<String, Integer> allTrueVoiceDurationCacheList = new HashMap<String, Integer>();  //所有的真人音频时间
	
	/**
	 * Recreates the map if the public field was set to null, so the helpers below always work on a
	 * non-null map.
	 */
	static public Map<String, Integer> getAllTrueVoiceDurationCacheList() {
		if(allTrueVoiceDurationCacheList == null){
			allTrueVoiceDurationCacheList = new HashMap<String, Integer>();
		}
		return allTrueVoiceDurationCacheList;
	}
	
	 static public void addTrueVoiceDuration(String strFile, int iVoiceDur) {
		 // Keys shorter than 2 characters and durations below 1 are rejected. A duplicate key
		 // leaves the stored duration unchanged: adding 30 and then 45 for the same file keeps 30.
		 if((strFile == null) || (iVoiceDur < 1) || (strFile.length() < 2)) return;
		 Map<String, Integer> allTrueVoiceDurationCacheList = getAllTrueVoiceDurationCacheList();
		 if(!allTrueVoiceDurationCacheList.containsKey(strFile)){
			 allTrueVoiceDurationCacheList.put(strFile, iVoiceDur);
		 }
	}
	 
	 
		/**
		 * Lookup table for compMinZoomByWidth, filled from getMapData on first use while it is
		 * empty.
		 */
		static public List<double []> listArray = new ArrayList<double []>();

	 static public int getTrueVoiceDuration(String strFile) {
		 // Returns 0 both for an unusable key and for an unknown file, so 0 means no duration was
		 // recorded.
		 if((strFile == null) || (strFile.length() < 2)) return 0;
		 Map<String, Integer> allTrueVoiceDurationCacheList = getAllTrueVoiceDurationCacheList();
		 if(allTrueVoiceDurationCacheList.containsKey(strFile)){			 
			 return (Integer) allTrueVoiceDurationCacheList.get(strFile);
		 }
		 return 0;
	}


	/**
	 * 获取一个洲下面的所有国家对象经纬度
	 * @param sparseArray 集合
	 * @param continentsId 洲id
	 */
	public static void getContinentAllGeoCoordinate(SparseArray<GeoCoordinate> sparseArray, int continentsId) {
		// Appends rather than clears. Entries already in sparseArray stay, and a country id that
		// is already present is overwritten with the current coordinate.
		if (sparseArray == null) return;
		Log.e("HHEE", "getContinentAllGeoCoordinate start ");
		for (int i = 0; i < allCountryCacheList.size(); i++) {
			ITourData t = allCountryCacheList.valueAt(i);
			if (t == null) continue;
			int parentId = t.getParentId();
			if (parentId == continentsId) {
				Log.e("HHEE", "getContinentAllGeoCoordinate   " + t.getTourName() + "  " + t.getMinZoom());
				sparseArray.put(t.getTourId(), t.getGeoCoordinate());
			}
		}
	}


	/**
	 * 获取当前洲的所有国家
	 */
	public static List<ITourData> getCountryForType(int type) {
		Log.e("newTest4"," getCountryForType "+type+"  "+allCountryCacheList.size());
		// A cached group is returned as it is, without reading allCountryCacheList again.
		List<ITourData> exsitList = allCountryGroupList.get(type);
		if (exsitList != null) {
			return exsitList;
		}
		List<ITourData> countryGroupList = new ArrayList<ITourData>();
		// A load of all countries is triggered only when the country cache is completely empty.
		if (allCountryCacheList.size() < 1) {
			DataLoad.loadAllCountry();
		}
		for (int i = 0, len = allCountryCacheList.size(); i < len; i++) {
			ITourData tData = allCountryCacheList.valueAt(i);
			if (tData.getParentId() == type) { // 属于该洲的国家
				countryGroupList.add(tData);
			}
		}
		// Sorts by score, highest first. Equal scores compare as 0, and Collections.sort is
		// stable, so ties keep the cache's ascending tour-id order.
		Collections.sort(countryGroupList, new Comparator<ITourData>() {
			@Override
			public int compare(ITourData o1, ITourData o2) {
				if (o1.getTourScore() > o2.getTourScore()) {
					return -1;
				} else if (o1.getTourScore() == o2.getTourScore()) {
					return 0;
				} else {
					return 1;
				}
			}
		});
		// The sorted list is stored under the continent id, and later callers get this same list
		// object.
		allCountryGroupList.put(type, countryGroupList);
		return countryGroupList;
	}
	
	
	static public int getLastKnownLocationId() {
		// The preference is read only when Local_Id was set below 1; while it holds the initial
		// value 1, the stored id is ignored. If nothing was ever saved, the default -1 is
		// returned.
		if (Local_Id < 1) {
			Local_Id = MyApp.getInstance()
					.getSharedPreferences("last_location_id", Context.MODE_PRIVATE)
					.getInt("last_location_id", -1);
		}

		return Local_Id;
	}
	
	//备份TourData
	static public void backupTourData(){
		Local_IdBackup = Local_Id;
		Local_TypeBackup = Local_Type;
		
		Last_Select_Spot_IdBackup = Last_Select_Spot_Id;
		Last_Select_Spot_TypeBackup = Last_Select_Spot_Type;
		
		Last_Close_Spot_IdBackup = Last_Close_Spot_Id;
		Last_Close_Spot_TypeBackup = Last_Close_Spot_Type;
	}
	
	
	/**
	 * Restores the three pairs saved by backupTourData without taking the class lock that the
	 * setters use.
	 */
	static public void restoreTourData(){
		Local_Id = Local_IdBackup;
		Local_Type = Local_TypeBackup;
		
		Last_Select_Spot_Id = Last_Select_Spot_IdBackup;
		Last_Select_Spot_Type = Last_Select_Spot_TypeBackup;
		
		Last_Close_Spot_Id = Last_Close_Spot_IdBackup;
		Last_Close_Spot_Type = Last_Close_Spot_TypeBackup;
	}
	

	
	static public void saveLastKnownLocationId(int id) {
		SharedPreferences sp =  MyApp.getInstance().getSharedPreferences("last_location_id",
				Context.MODE_PRIVATE);
		// An id of 0 or below is never persisted, and an id equal to the stored one skips the
		// write.
		if(id <= 0 || id == sp.getInt("last_location_id", -1)){
			return;
		}
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("last_location_id", id);
		// apply() writes to disk in the background; the in-memory SharedPreferences value is
		// updated at once.
		ed.apply();
	}
	
	static public int getLastKnownLocationObjectType() {
		// Same lazy fallback as the id, but it is triggered by a negative type, because type 0 is
		// a valid value.
		if (Local_Type < 0) {
			Local_Type = MyApp.getInstance()
					.getSharedPreferences("last_location_type", Context.MODE_PRIVATE)
					.getInt("last_location_type", -1);
		}

		return Local_Type;
	}
	
	static public void saveLastKnownLocationObjectType(int type) {
		SharedPreferences sp = MyApp.getInstance().getSharedPreferences("last_location_type", Context.MODE_PRIVATE);
		// Unlike the id, any type is saved, including 0 and negatives. The write is skipped only
		// when the key exists with the same value.
		if(sp.contains("last_location_type") && type == sp.getInt("last_location_type", -1)){
			return;
		}
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("last_location_type", type);
		ed.apply();
	}
	
	/**
	 * Updates memory first and then persistence. An id of 0 or below stays in memory but is not
	 * saved.
	 */
	static public void setLocalIdAndType(int t1, int t2){
		Local_Id = t1;
		Local_Type = t2;
		saveLastKnownLocationId(Local_Id);
		saveLastKnownLocationObjectType(Local_Type);
	}
	 
	
	static public int getLocalId() {
		return Local_Id;
	}
	
	static public int getLocalType() {
		return Local_Type;
	}
	
	/**
	 * Logs the caller tag, then writes id and type together under the class lock so that two
	 * setters cannot interleave a pair. The getters below read each field without the lock.
	 */
	static public void setLast_close_spot(int t1, int t2, String strFrom){
		
		MyApp.saveLog("from " +  strFrom + " Last_Close_Spot_Id_in="+t1 + " Last_Close_Spot_Type_in="+t2 , "setLast_close_spot.log");
		
		Log.e("XXBB","from " +  strFrom + " Last_Close_Spot_Id_in="+t1 + " Last_Close_Spot_Type_in="+t2);
		
	    synchronized(TourDataTool.class) {
	    	TourDataTool.Last_Close_Spot_Id = t1;
			TourDataTool.Last_Close_Spot_Type = t2;
	    }
	}
	
	static public int getLast_Close_Spot_Id(){
		return Last_Close_Spot_Id;
	}
	
	static public int getLast_Close_Spot_Type(){
		return Last_Close_Spot_Type;
	}
	
	static public int getLastSelectedSpotType() {
		return Last_Select_Spot_Type;
	}
	
	
	static public int getLastSelectedSpotId() {
		return Last_Select_Spot_Id;
	}
	
	public static int getLastSpecialSpotId() {
		return Last_Special_Spot_Id;
	}
	
	public static int getLastSpecialSpotType() {
		return Last_Special_Spot_Type;
	}
	
	/**
	 * 获取最后设置的特殊景点
	 * @return ITourData
	 */
	public static ITourData getLastSpecialTourData(){
		// Needs a positive id and a type of 0 or more. On a cache miss the lookup can trigger a
		// local load.
		if (Last_Special_Spot_Id > 0 && Last_Special_Spot_Type >= 0){
			return TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, Last_Special_Spot_Id,Last_Special_Spot_Type);
		}
		return null;
	}

	public static void setLast_Special_spot(int currentDetectionObjId, int currentDetectionObjType, String strFrom) {
		MyApp.saveLog("from " +  strFrom + " Last_Special_Spot_Id_in="+currentDetectionObjId + " Last_Special_Spot_Type_in="+currentDetectionObjType , "setLast_close_spot.log");
		
	    synchronized(TourDataTool.class) {
			Last_Special_Spot_Id = currentDetectionObjId;
			Last_Special_Spot_Type = currentDetectionObjType;
	    }
	}
	
	/**
	 * Same locking as setLast_close_spot. backupTourData copies this pair.
	 */
	static public void setLast_select_spot(int t1, int t2, String strFrom){
		
		MyApp.saveLog("from " +  strFrom + " Last_Select_Spot_Id_in="+t1 + " Last_Select_Spot_Type_in="+t2 , "setLast_close_spot.log");
		
		Log.e("XXBB","from " +  strFrom + " Last_Select_Spot_Id_in="+t1 + " Last_Select_Spot_Type_in="+t2);
		
	    synchronized(TourDataTool.class) {
	    	TourDataTool.Last_Select_Spot_Id = t1;
			TourDataTool.Last_Select_Spot_Type = t2;
	    }
	}
	
	
	//子对象操作
	static public SubObject getSubObjectForId(int key){
		// Returns null when no sub-object is stored under this tour id.
		return allSubObjectList.get(key);
	}
	
	static public void addSubObject(SubObject oIn){
		// Null is ignored. A second sub-object with the same tour id replaces the first.
		if(null != oIn){
			allSubObjectList.put(oIn.getTourId(), oIn);
		}
	}
	
	static public void removeSubObject(int key){
		allSubObjectList.remove(key);
	}
	
	/**
	 * 网络中获取景点信息
	 * @param iIdIn
	 * @param iTypeIn
	 */
	static public void loadNetworkTourData(int iIdIn, int iTypeIn, final onTourDataLoadListener listener) {
		// A status of 0 is treated as offline: the listener fails at once and no download starts.
		if (MyApp.checkNetworkStatus() == 0) {		
			if (listener != null) {
				listener.Failure();
			}
			return;
		}

		// Downloads the full zip for this object. When it finishes, the data is loaded from disk
		// and looked up in allSpotCacheList.
		DataDownloadRunnable.startDownTask(iIdIn, iTypeIn, DataDownTool.data_type_all_zip, new DataDownloadRunnable.OnDownloadListener() {

			@Override
			public void onDownloadFinish(int iObId, int itype) {
				if (DataLoad.startDataLoad(iObId, itype, DataDownTool.data_type_all_zip)) {
					// Success can carry null if the object is still not in the cache after a load
					// that reported success.
					ITourData tData = getTourDataForId(allSpotCacheList, iObId, itype);
					if (listener != null) {
						listener.Success(tData);
					}
				} else if (listener != null) {
					listener.Failure();
				}
			}

			@Override
			public void onDownloadError(int iObId, int itype) {
				if (listener != null) {
					listener.Failure();
				}
			}
		});
	}
	
	
	

	
	
	static public void loadCompleteTourDataForId(final int id,final int type,final onTourDataLoadListener listener){
		// -1 in either argument fails immediately.
		if((id==-1)||(type==-1)){
			if(listener != null){
				listener.Failure();
			}
			return;
		}
		// The cache is keyed by the encoded tour id; for example, type 2 with id 35 gives key
		// 100035.
		int tourId = getTourDataId(type, id);
		ITourData tourData = getTourDataForId(allSpotCacheList,tourId);
		MyApp.saveLog("getCompleteTourDataForId after tourId=" + tourId+" id="+id +" type=" + type, "Logsort.txt");
		if(tourData == null){
			MyApp.saveLog("1 从缓存获取数据失败：尝试加载数据  tourId= " + tourId , "Logsort.txt");
			// When the local load fails, control passes to loadNetworkTourData, which reports to
			// the listener from then on.
			if (!DataLoad.startDataLoad(id, type, DataDownTool.data_type_all_zip)) {
				MyApp.saveLog("3 数据加载失败,调用数据下载 ..  tourId= " + tourId , "Logsort.txt");
				loadNetworkTourData(id, type, listener);
				return;
			} else {
				MyApp.saveLog(" 2 数据加载成功..  tourId= " + tourId , "Logsort.txt");
				// The three-argument lookup makes one more type-0 data load itself if the key is
				// still missing.
				tourData = getTourDataForId(allSpotCacheList,id, type);
			}
	}	
		if(tourData == null){
			if(listener != null){
				listener.Failure();
			}
			return;
	}		
		// Only SpotPlace entries are checked for completeness; every other type is reported as
		// loaded.
		if(tourData instanceof  SpotPlace){
			SpotPlace spot = (SpotPlace) tourData;
			// Incomplete spot data is fetched again from the network instead of being returned.
			if (!spot.isDataComplete()) {
				loadNetworkTourData(id, type, listener);
				return;
			} else {
				// A delayed-load spot is read again with DataLoad.loadSpotPlace, and the result
				// replaces the cache entry. If that read returns null, the spot's index.xml is
				// deleted before Failure is reported.
				if (spot.isDelayedLoad) {
					spot = DataLoad.loadSpotPlace(spot.getId());
					if (spot != null) {
						addTourData(allSpotCache, spot);
						if (listener != null) {
							listener.Success(spot);
						}
					} else {
						FileUtil.delFile(DefinitionAdv.getSpotPath(id + "") + "index.xml");
						if (listener != null) {
							listener.Failure();
						}
					}
				} else {
					if (listener != null) {
						listener.Success(tourData);
					}
				}
			}
		} else {
			if (listener != null) {
				listener.Success(tourData);
			}
		}
	
	}
	
	/**
	 * Encodes the pair first (type 0 with id 87 becomes 10087), then runs the synchronous path
	 * without a listener.
	 */
	static public ITourData getCompleteTourDataForId(final int id, final int type) {
		final int tourId = getTourDataId(type, id);
		return getCompleteTourDataForId(tourId, null);
	}
	
	static public ITourData getCompleteTourDataForId(final int tourId) {
		return getCompleteTourDataForId(tourId, null);
	}

	/*
	 * 从缓存中提取有效的tour数据 不存在缓存，则尝试加载数据 数据加载失败则进入文件下载并返回 null
	 */
	static public ITourData getCompleteTourDataForId(final int tourId, final onTourDataLoadListener listener) {
		// Synchronous form of loadCompleteTourDataForId. It runs the same cache, local-load and
		// completeness steps, but when a download is needed it starts one in the background and
		// returns null at once, so callers must ask again later.
		MyApp.saveLog("getCompleteTourDataForId called tourId=" + tourId, "Logsort.txt");
		final int type = getType(tourId);
		final int id = getId(tourId);
		MyApp.saveLog("getCompleteTourDataForId tourId=" + tourId+" id="+id +" type=" + type, "Logsort.txt");
		// Keys of 10 or below and keys above 5000000 decode to -1 and return null without any
		// load.
		if ((id == -1) || (type == -1)) {
			return null;
		}
		MyApp.saveLog("getCompleteTourDataForId before tourId=" + tourId+" id="+id +" type=" + type, "Logsort.txt");
		ITourData tourData =  getTourDataForId(allSpotCacheList, tourId);
		MyApp.saveLog("getCompleteTourDataForId after tourId=" + tourId+" id="+id +" type=" + type, "Logsort.txt");
		if (tourData == null) {
			MyApp.saveLog("1 从缓存获取数据失败：尝试加载数据  tourId= " + tourId , "Logsort.txt");
			if (!DataLoad.startDataLoad(id, type, DataDownTool.data_type_all_zip)) {
				MyApp.saveLog("3 数据加载失败,调用数据下载 ..  tourId= " + tourId , "Logsort.txt");
				// The download runs without a callback here. The object is not in the cache until
				// that task finishes and a later load reads its data.
				DataDownloadRunnable.startDownTask(id, type, DataDownTool.data_type_all_zip);
				return null;
			} else {
				MyApp.saveLog(" 2 数据加载成功..  tourId= " + tourId , "Logsort.txt");
				tourData = getTourDataForId(allSpotCacheList,id, type);
			}
		}
		if (tourData == null) {
			return null;
		}
		if(tourData instanceof  SpotPlace){
			SpotPlace spot = (SpotPlace) tourData;
			if (!spot.isDataComplete()) {
				DataDownloadRunnable.startDownTask(id, type, DataDownTool.data_type_all_zip);
				return null;
			} else {
				// Delayed spots are read again and re-cached. A null result returns null without
				// touching any files, unlike the listener variant.
				if (spot.isDelayedLoad) {
					tourData = DataLoad.loadSpotPlace(spot.getId());
					if (tourData != null) {
						addTourData(allSpotCache, tourData);
					} else {
						return null;
					}
				}
			}
		}
		return tourData;
	}
	
	/*
	 * 从缓存中获取游览数据
	 */
	static public ITourData getTourDataCacheForId(final int tourId) {
		// Checks the spot cache first and then sub-objects. It never loads or downloads.
		ITourData tData = getTourDataForId(allSpotCacheList, tourId);
		if (tData == null) {
			tData = getSubObjectForId(tourId);
		}
		return tData;
	}
	
	
	/**
	 * Returns true when a spot-cache entry or, failing that, a sub-object with this key had its
	 * max zoom reset. Returns false when neither cache holds the key.
	 */
	static public boolean setTourDataCacheMaxZoomWithId(final int tourId, final float maxZoom){
		boolean bStatus = false;
		ITourData tData = allSpotCacheList.get(tourId);
		if (tData != null){
			MyApp.saveLog("setTourDataCacheMaxZoomWithId tourId="+tourId+" maxZoom="+maxZoom, "changeMarkerSatus.txt");
			allSpotCacheList.get(tourId).resetMaxZoom(maxZoom);
			bStatus = true;
		}
		if (tData == null){
			tData = getSubObjectForId(tourId);
			if (tData != null){
				getSubObjectForId(tourId).resetMaxZoom(maxZoom);
				bStatus = true;
			}
			
		}
		return bStatus;
	}
	
	/*
	 * 从缓存中获取游览数据
	 */
	static public ITourData getTourDataForId(SparseArray<ITourData> pArray, final int tourId) {
		// Plain cache read: null for a null array or a missing key, with no load.
		if (pArray == null)
			return null;
		return pArray.get(tourId);
	}
	
	public static void refreshTourDataForId(SparseArray<ITourData> pArray,final int tourId){
		if (pArray == null)
			return ;
			// Drops the entry and reloads it synchronously. If the reload needs a download, the
			// key stays absent until a later call fills it.
			pArray.remove(tourId);
			getCompleteTourDataForId(tourId);
	}
	/*
	 * 从缓存中获取游览数据
	 */
	static public ITourData getTourDataForId(SparseArray<ITourData> pArray, final int id, final int type) {
		if (pArray == null)
			return null;
		// On a miss, runs DataLoad.startDataLoad with data type 0 and reads the key again only if
		// that call reports success.
		ITourData tData = pArray.get(getTourDataId(type, id));
		if (tData == null) {
			if (DataLoad.startDataLoad(id, type, 0)) {
				tData = pArray.get(getTourDataId(type, id));
			}
		}
		return tData;
	}

	/*
	 * 缓存中添加游览数据
	 */
	static public void addTourData(int type, ITourData tDataIn) {
		if (null != tDataIn) {
			// SparseArray.put replaces any object already stored under the same tour id in the
			// selected cache.
			switch (type) {
			case allContinentsCache:
				synchronized (allContinentsCacheList) {
					allContinentsCacheList.put(tDataIn.getTourId(), tDataIn);
				}
				break;
			case allCountryCache:
				synchronized (allCountryCacheList) {
					allCountryCacheList.put(tDataIn.getTourId(), tDataIn);
				}
				break;
			case allSpotCache:
				synchronized (allSpotCacheList) {
					MyApp.saveLog("addTourData tdIn=" + tDataIn.getTourName()+" "+ tDataIn.getTourId()+" "+ tDataIn.getTourType(), "Logsort.txt");
					allSpotCacheList.put(tDataIn.getTourId(), tDataIn);
				}
				break;
			case allExploreCache:
				synchronized (allExploreCacheList) {
					allExploreCacheList.put(tDataIn.getTourId(), tDataIn);
				}
				break;
			case allAlikeCache:
				synchronized (allAlikeCacheList) {
					allAlikeCacheList.put(tDataIn.getTourId(), tDataIn);
				}
				break;
			}
		}
	}

	/*
	 * 删除游览数据
	 */
	static public void removeTourData(int tourId) {
		// Clears the key from the continent, country and spot caches only; the explore, alike and
		// sub-object caches keep it.
		removeTourData(allContinentsCacheList, tourId);
		removeTourData(allCountryCacheList, tourId);
		removeTourData(allSpotCacheList, tourId);
	}

	/*
	 * 从数组中移除游览数据
	 */
	static public void removeTourData(SparseArray<ITourData> pArray, int tourId) {
		if (null != pArray) {
			pArray.remove(tourId);
		}
	}
	static public Rect getObjectarea(double minLatIn ,double maxLatIn,double minLngIn,double maxLngIn ){
		// The origin is always 0,0. right and bottom hold compDist values truncated to int, not
		// pixels.
		Rect rect = new Rect();
		rect.left = 0;
		rect.top = 0;
		// 999 as a minimum or -999 as a maximum marks unset bounds and gives an empty rect.
		if(minLatIn == 999 ||minLngIn == 999 || maxLatIn == -999||maxLngIn == -999){
			rect.right = 0;
			rect.bottom = 0;
			return rect;			
		}

		// right is the east-west span measured along minLat, and bottom is the north-south span
		// measured along minLng.
		rect.right = (int) LocalLocationService.compDist(minLatIn, minLngIn, minLatIn,maxLngIn);
		rect.bottom = (int) LocalLocationService.compDist(minLatIn, minLngIn, maxLatIn,minLngIn);
		
		MyApp.saveLog("getObjectarea  minLatIn maxLatIn = " + minLatIn + " "
				+ maxLatIn, "drawRouteAppLine.log");
		MyApp.saveLog("getObjectarea  minLngIn maxLngIn = " + minLngIn + " "
				+ maxLngIn, "drawRouteAppLine.log");
		
		MyApp.saveLog("getObjectarea  right bottom = " + rect.right + " "
				+ rect.bottom, "drawRouteAppLine.log");	
		
		return rect;
	}
	
	static public List<SearchResultObject> searchResultObjectByAllTourData(String toSearch){
		// Searches spots and then explore entries by name substring. Each hit is wrapped with its
		// type label from getTypeName and an empty last field.
		List<SearchResultObject> results = new ArrayList<SearchResultObject>();
		List<ITourData> tDatas = new ArrayList<ITourData>();
		searchByAllTourData(allSpotCacheList, tDatas, toSearch);
		searchByAllTourData(allExploreCacheList, tDatas, toSearch);
		for(int i=0;i<tDatas.size();i++){
			ITourData t = tDatas.get(i);
			results.add(new SearchResultObject(t.getTourType(),t.getId(),t.getTourName(),getTypeName(t.getTourType()),t.getParentId(),t.getParentType(),""));
		}
		
		return results;
	}
	
	/*
	 * 根据景点名称搜索景点
	 */
	static public List<ITourData> searchByAllTourData(String toSearch) {
		List<ITourData> tDatas = new ArrayList<ITourData>();
		searchByAllTourData(allSpotCacheList, tDatas, toSearch);
		searchByAllTourData(allExploreCacheList, tDatas, toSearch);
		return tDatas;
	}

	/**
	 * Case-sensitive substring match through indexOf. An empty search string matches every
	 * non-null entry, and an object held in both caches is added twice.
	 */
	static public void searchByAllTourData(SparseArray<ITourData> tDateIn, List<ITourData> tDateOut, String toSearch) {
		if (tDateOut == null)
			tDateOut = new ArrayList<ITourData>();
		for (int i = 0, len = tDateIn.size(); i < len; i++) {
			ITourData iTmp = tDateIn.valueAt(i);
			if (iTmp != null) {
				if (iTmp.getTourName().indexOf(toSearch) != -1) {
					tDateOut.add(iTmp);
				}
			}
		}
	}


	
	public static List<RecommendObject> homeRecommendList = new ArrayList<>();
	static public void initRecommendDatas(List<RecommendObject> recommendObjects){
		// Lists with fewer than three entries are ignored entirely, leaving the current location
		// unchanged.
		if(recommendObjects == null) return;
		if(recommendObjects.size() < 3) return;
		if (recommendObjects != null) {
			// The first entry always becomes the current location. It bypasses setLocalIdAndType
			// but is still persisted when the id is positive.
			Local_Id = recommendObjects.get(0).id;
			Local_Type = recommendObjects.get(0).type;
			if (Local_Id > 0) {
				saveLastKnownLocationId(Local_Id);
				saveLastKnownLocationObjectType(Local_Type);
			}
			homeRecommendList.clear();
			// For type 1, entries from index 1 onward fill homeRecommendList, capped at 5 items,
			// and the id becomes FenceTool's last country. For any other type, only the first
			// entry is listed and it is recorded as the last city.
			if (Local_Type == 1) {
				// 1.1当前定位为国家,取前5个城市
				for (int i = 1; i < recommendObjects.size(); i++) {
					MyApp.saveLog("添加国家城市缓存："+recommendObjects.get(i).name,"FenceTool.log");
					homeRecommendList.add(recommendObjects.get(i));
					if (homeRecommendList.size() >= 5) {
						break;
					}
				}
				MyApp.saveLog("initRecommendDatas 1 set lastCountryId","FenceTool.log");				
				FenceTool.setLastCountryId(Local_Id,"initRecommendDatas");
			} else {
				// 1.2当前定位为城市,直接取当前的城市
				homeRecommendList.add(recommendObjects.get(0));
				FenceTool.setLastCityId(Local_Id);
				MyApp.saveLog("添加城市缓存："+recommendObjects.get(0).name,"FenceTool.log");
				// Looks the location up as a city (type 0) so that its parent becomes the last
				// country. A miss leaves the last country unchanged.
				ITourData tData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,TourDataTool.getLocalId(), 0);
				if(tData!=null){
					MyApp.saveLog("initRecommendDatas 2 set lastCountryId","FenceTool.log");					
					FenceTool.setLastCountryId(tData.getParentId(),"initRecommendDatas1");	
				}
			}
			// 加载当前对象数据，失败则下载
			if (!DataLoad.startDataLoad(Local_Id, Local_Type, DataDownTool.data_type_city_index)) {
				DataDownloadRunnable.startDownTask(Local_Id, Local_Type, DataDownTool.data_type_all_zip);
			}	
		}

	}

	static public void initRecommendData(List<Object> recommend) {
		if(recommend == null) return;
		if(recommend.size() < 3) return;
		try {
			// Index 1 of the cached list holds the recommend objects. A wrong element type ends in
			// an exception, which is caught and only printed here.
			List<RecommendObject> recommendObjects =(List<RecommendObject>) recommend.get(1);
			if (recommendObjects != null) {
				MyApp.saveLog("initRecommendData ... recommendObjects.size()="+recommendObjects.size(),"FenceTool.log");
				initRecommendDatas(recommendObjects);
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
 
	}
	
	public static void checkMarkerImage(ITourData tData,int iSelect,String savePath,int splashOne){
		if (tData == null)
			return;
		String imgMd5 = tData.getThumbName();
		// Only names of exactly 32 characters are handled (the length of a hex MD5 digest); any
		// other name is skipped silently.
		if (imgMd5.length() != 32)
			return;
		int iType = 3; // 图片下载类型
		String strPath = DefinitionAdv.getThumbPath() + imgMd5;
		// App type 2 falls back to the small-image directory and download type 5 when the
		// thumbnail file is missing.
		if(GlobalParam.getCurrentAppType()==2){
			if(!new File(strPath).exists()){				
				strPath = DefinitionAdv.getSSmPath() + imgMd5;
				iType = 5;
			}
		}
		Log.e("newTest4", "checkMarkerImage: thumbPath "+ strPath+" savePath "+savePath+ "  markerType "+iSelect);
		if (new File(strPath).exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;// 不读取pixel
			// Reads only the header, so a broken file is detected without decoding pixels. A file
			// with no valid size leads to neither a marker nor a download.
			BitmapFactory.decodeFile(strPath, options);
			if (options.outWidth > 0 && options.outHeight > 0) {				
				CreateSceneMarkerRunnable.startTask(tData.getTourId(),
						strPath, savePath, splashOne, iSelect);
			}
		} else {
			// A missing file is downloaded; this call does not create the marker.
			ImageDownloadRunnable.startTask(tData.getTourId(), imgMd5,
					strPath, iType);
		}
	}
	
	//根据长度矩形的长宽和宽度矩形的长，返回新的经纬度
	public static double[] resetRadiusAndLatlng(double minLat,double		minLng,double maxLat,double maxLng,double width,double centerLat,double centerLng) {
		double dValues[] = new double [4];
		// widthRec is half the corner-to-corner distance of the box.
		double widthRec = LocalLocationService.compDist(maxLat, maxLng, minLat, minLng);
		widthRec /= 2;
		// A box whose half-diagonal already covers width is returned unchanged. For example, a
		// diagonal of 2000 with width 900 keeps the input; width 1500 widens each side by the
		// delta of 500.
		if(width <= widthRec){
			dValues[0] = minLat;
			dValues[1] = minLng;
			dValues[2] = maxLat;
			dValues[3] = maxLng;
		}else{
			double delta = width - widthRec;
			// Degrees per compDist unit, sampled over a 0.05 degree step at the center. If 0.05
			// degrees of latitude measure 5500, dLatDist is about 9.1e-6, and a delta of 500
			// widens each side by about 0.0045 degrees.
			double dLatDist = 0.05 / LocalLocationService.compDist(centerLat, centerLng, centerLat + 0.05, centerLng);
			double dLngDist = 0.05 / LocalLocationService.compDist(centerLat, centerLng, centerLat, centerLng + 0.05);
			
			dValues[0] = minLat - dLatDist * delta;
			dValues[1] = minLng - dLngDist * delta;
			dValues[2] = maxLat + dLatDist * delta;
			dValues[3] = maxLng + dLngDist * delta;
			
		}
		
		return dValues;
	}
	
	
	
	//判断语音包是否完整
	public static boolean isThisAppAudioDataComplete(){
		// Returns false when no main tour object exists; otherwise checks that object's audio
		// file.
		ITourData tourData = MyApp.getInstance().getMainTourData("isThisAppAudioDataComplete");
		if(tourData != null){
			return isAllAudioDataComplete(tourData.getId(), tourData.getTourType());
			
		}else{
			MyApp.saveLogAbsolute("isThisAppAudioDataComplete main null",  "UncaughtExceptionHandler.txt");
			return false;
		}
	}
	
	
	//判断语音包文件夹是否存在
	public static boolean isAllAudioDataComplete(int id, int type){
		if (id < 1 || type < 0){
			return false;
		}
		
		ITourData related_city = null;
		String strPath = "";
		
		// App type 1 always uses the main tour object; other app types walk up from the object to
		// its city.
		if(GlobalParam.getCurrentAppType() == 1){
			related_city = MyApp.getInstance().getMainTourData("MainActivity gotoDownloadActivity");
			
		}else{
			related_city = getRelatedCity(id, type);
		}
		
		String strAudioFileName = DefinitionAdv.getAllTrueVoiceKeyName(type, id);
		
		// Objects under a scene use the per-object true-voice key instead of the all-voices key.
		if ((related_city != null) && (related_city.getTourType() == 2)){  //检测当前对象是否属于景区
			strAudioFileName = DefinitionAdv.getTrueVoiceKeyName(type, id);
		}
		
		strPath = DefinitionAdv.getAudioPath() + strAudioFileName;
		
		MyApp.saveLog("isAllAudioDataComplete strPath="+strPath, "checkHaveDownloadPackage.log");
		
		
		// Only the file's existence is checked, not its size or content.
		if(FileUtil.fileExist(strPath)){	
			return true;
		}
		return false;
	}
	
	/**
	 * 根据tourId 判断语音包是否下载完整
	 * @param tourId
	 * @return 
	 */
	public static boolean isAllAudioDataCompleteByTourId(int tourId){
		if(tourId < 1){
			return false;
		}
		// Decodes the key; for example, 200012 gives type 3 with id 12.
		int type = getType(tourId);
		int id = getId(tourId);
		if(isAllAudioDataComplete(id, type)){
			return true;
		}else {
			return false;
		}
	}
	
	

	//重新加载 home数据
	public static boolean reloadRmHomeData() {
		MyApp.saveLog("==================> 重新初始化数据了  reloadRmHomeData() ","FenceTool.log");
		List<Object> recommendObject = (List<Object>) GlobalParam.getInstance()
				.getObject(MyApp.getInstance().getCachePath(), "index_data");
		if (recommendObject == null) {
			// With no cached home data, a home-data download is started and false is returned.
			FenceTool.downHomeData();
			return false;
		}
		TourDataTool.initRecommendData(recommendObject);
		return true;
	}
	
	//删除语音包
	public static boolean removeAudioData(int id, int type){
		
		// May trigger a load or download. Only cities (0) and scenes (2) are handled, and the
		// casts assume the loaded object's class matches its type.
		ITourData tData = TourDataTool.getCompleteTourDataForId(id, type);
		if (tData != null){
			if (type == 0){				
				return removeCityAudioData((CityObject)tData);			
			} else if (type == 2){
				return removeSceneAudioData((SceneObject)tData);			
			}
		}
		return false;
	}
	
	public static boolean removeCityAudioData(CityObject oIn) {
		if (oIn != null){
			List<SpotPlace> Spots = oIn.getSpotList();
			// Deletes each spot's and each sub-object's audio, then the city's own file, then the
			// zr_0_ file. Only that last deletion decides the return value.
			for(int i=0;i<Spots.size();i++){
				removeFileForPath(Spots.get(i).getAudioPath());			
			}	
			List<SubObject> subSpots = oIn.subObjectList;
			for(int i=0;i<subSpots.size();i++){
				removeFileForPath(subSpots.get(i).getAudioPath());			
			}
			
			removeFileForPath(oIn.getAudioPath());
			return removeFileForPath(DefinitionAdv.getAudioPath()+"zr_0_"+oIn.getId());
		}
		return false;
	}
	public static boolean removeSceneAudioData(SceneObject oIn) {
		if (oIn != null){
			List<SpotPlace> Spots = oIn.getSpotList();
			// Same order for a scene. getAudioPath_Scene and the zr_2_ file are removed last, and
			// the result reflects only the zr_2_ deletion.
			for(int i=0;i<Spots.size();i++){
				removeFileForPath(Spots.get(i).getAudioPath());			
			}	
			List<SubObject> subSpots = oIn.subObjectList;
			for(int i=0;i<subSpots.size();i++){
				removeFileForPath(subSpots.get(i).getAudioPath());			
			}
			
			removeFileForPath(oIn.getAudioPath_Scene());
			return removeFileForPath(DefinitionAdv.getAudioPath()+"zr_2_"+oIn.getId());
		}
		return false;
	}
	
	static public boolean removeFileForPath(String strPath){
		
		Log.e("removeFileForPath", "准备删除文件:"+strPath);
		
		MyApp.saveLog("removeFileForPath=" + strPath, "removeFileForPath.log");
		// False both when the file is absent and when the delete fails.
		if (new File(strPath).exists()){
			return new File(strPath).delete();
		}
		return false;
	}
	
	/**获取对象所属的城市（景区、景点向上查找）*/
	static public ITourData getRelatedCity(int pointId, int pointType){
		
		ITourData related_city = null;
		
		// Type 0 returns the object itself, loaded if needed; type 2 returns its parent; type 3
		// returns its parent, or the grandparent when the parent is a scene. Any other type gives
		// null.
		switch (pointType){
				
			case 0:
					related_city = TourDataTool.getCompleteTourDataForId(pointId, pointType);
				break;
				
			case 2:
					related_city = MyApp.getInstance().getParentTourData(pointId, pointType);
				break;	
		
			case 3:
				
				related_city = MyApp.getInstance().getParentTourData(pointId, pointType);  //获取上级对象
				if(related_city != null){
					pointId = related_city.getId();
					pointType = related_city.getTourType();
					if(pointType == 2){
						related_city = MyApp.getInstance().getParentTourData(pointId,pointType);
					}
				}
				break;
		}
		
		return related_city;
	}
	
	public static ITourData getDownloadObject(int id, int type){
		// App type 1 always uses the main tour object, whatever the id and type.
		if(GlobalParam.getCurrentAppType() == 1){
			ITourData tourData = MyApp.getInstance().getMainTourData("getDownloadObject");
			if(tourData == null){
				MyApp.saveLogAbsolute("getDownloadObject main null",  "UncaughtExceptionHandler.txt");
			}
			return tourData;
		}
		return getRelatedCity(id, type);
	}
	
	public static String getLocalAudioPath(int id, int type){
		String strCityAudioPath = "";
		// Prefix by type: c_ for 0, s_ for 2, none for 3 and r_ for 13. Any other type returns an
		// empty string.
		switch (type){
			case 0:
				strCityAudioPath = DefinitionAdv.getAudioPath()+"c_"+id+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;				
				break;
			case 2:
				strCityAudioPath = DefinitionAdv.getAudioPath()+"s_"+id+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;				
				break;
			case 3:
				strCityAudioPath = DefinitionAdv.getAudioPath()+id+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;			
				break;
			case 13:
				strCityAudioPath = DefinitionAdv.getAudioPath()+"r_"+id+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;			
				break;
		}
		return strCityAudioPath;
	}
	
	
	/*根据应用类型和资源文件获取数据源类型
	 * */
	static public int getDataType(int iType){
		
		Log.d("devTag", "23333:停止下载: type"+iType);
		int iDataType;
			
			// iType is only logged. App type 2 gives 22; otherwise the result is 21 when data.zip
			// is bundled in assets and 22 when it is not.
			if(GlobalParam.getCurrentAppType()==2){
				iDataType = 22;
			}else{
				if(AssetsUtil.isAssetFileExist("data.zip")) {
					iDataType = 21;
				}else{
					iDataType = 22;
				}
			}
			
		return iDataType;
	}
	
	static public float compMinZoomByWidth(double dLat, double dWidth) {
		// The table is filled once; because the field is reassigned, later calls reuse it.
		if (listArray.size() == 0) {
			listArray = getMapData();
		}
		int iMax = listArray.size();
		// Column 2 of the first row is the base zoom, column 1 is compared with dLat, and column 3
		// gives the reference width.
		double dZoom0 = listArray.get(0)[2];
		double dWidth0 = 0;
		// A latitude outside the first and last rows takes that row's width.
		if (dLat < listArray.get(0)[1]) {
			dWidth0 = listArray.get(0)[3];
			System.out.println("1 dWidth0=" + dWidth0);
		} else if (dLat > listArray.get(iMax - 1)[1]) {
			dWidth0 = listArray.get(iMax - 1)[3];
			System.out.println("2 dWidth0=" + dWidth0);
		} else {

			for (int i = 0; i < iMax - 1; i++) {
				System.out.println("2 i=" + i);
				double lat0 = listArray.get(i)[1];
				double lat1 = listArray.get(i + 1)[1];
				double width0 = listArray.get(i)[3];
				double width1 = listArray.get(i + 1)[3];
				System.out.println("2 lat0=" + lat0);
				System.out.println("2 lat1=" + lat1);
				System.out.println("2 width0=" + width0);
				System.out.println("2 width1=" + width1);

				// Linear interpolation inside the first pair of consecutive rows that brackets
				// dLat. Halfway between rows with widths 1000 and 2000 gives 1500.
				if ((dLat >= lat0) && (dLat < lat1)) {
					System.out.println("3 i=" + i);
					double dDis = dLat - lat0;
					double dMax = lat1 - lat0;
					dWidth0 = width0 + (width1 - width0) * dDis / dMax;
					break;
				}
			}
		}
		System.out.println("lat=" + dLat);
		System.out.println("dWidth=" + dWidth);
		System.out.println("dWidth0=" + dWidth0);
		// Each doubling of dWidth against dWidth0/1000 lowers the zoom by one. With dWidth0 at
		// 1000000 and dWidth at 1000, dRate is 1 and the zoom equals dZoom0; dWidth 2000 gives
		// dZoom0 - 1.
		double dRate = 1000.0 * dWidth / dWidth0;
		double x = Math.log(dRate) / Math.log(2);
		System.out.println("dRate=" + dRate);
		System.out.println("x=" + x);
		float fZoom = (float) (dZoom0 - x);
		float fMaxZoom = 18;
		// The zoom is capped at 18. A dWidth of 0 makes x negative infinity, so the cap returns
		// 18.
		fZoom = Math.min(fZoom, fMaxZoom);
		return fZoom;
	}

	/**
	 * Builds a new list on every call, and compMinZoomByWidth reads only columns 1, 2 and 3.
	 * Column 1 rises through the first 23 rows, so any dLat from the first row's value up to just
	 * below 80.389833 is bracketed within them.
	 */
	public static List<double[]> getMapData() {
		List<double[]> listArray = new ArrayList<double[]>();
		listArray.add(new double[] { 71.980399, -80.154515, 4.646174, 950502.375 });
		listArray.add(new double[] { 74.086481, -76.559698, 4.646174, 1292927.875 });
		listArray.add(new double[] { 75.835632, -73.213431, 4.646174, 1607843 });
		listArray.add(new double[] { 76.585262, -70.158238, 4.646174, 1891323.125 });
		listArray.add(new double[] { 78.155944, -63.103215, 4.646174, 2527166.75 });
		listArray.add(new double[] { 79.512437, -57.819614, 4.646174, 2981963.75 });
		listArray.add(new double[] { 80.476264, -51.629597, 4.646174, 3485867.25 });
		listArray.add(new double[] { 80.476288, -42.151350, 4.646174, 4183695.5 });
		listArray.add(new double[] { 81.475819, -32.345687, 4.646174, 4791473 });
		listArray.add(new double[] { 81.904203, -17.991049, 4.646174, 5426449.5 });
		listArray.add(new double[] { 82.903736, -5.648471, 4.646174, 5692924.5 });
		listArray.add(new double[] { 82.511079, 4.511199, 4.646174, 5703268 });
		listArray.add(new double[] { 82.653869, 15.427575, 4.646174, 5502172 });
		listArray.add(new double[] { 83.153619, 29.187589, 4.646174, 4957223 });
		listArray.add(new double[] { 83.046534, 38.785573, 4.646174, 4404761 });
		listArray.add(new double[] { 84.224493, 47.585035, 4.646174, 3793724.75 });
		listArray.add(new double[] { 85.473872, 55.687449, 4.646174, 3157674.75 });
		listArray.add(new double[] { 86.937473, 62.318960, 4.646174, 2594585.75 });
		listArray.add(new double[] { 88.044088, 67.778089, 4.646174, 2107792.75 });
		listArray.add(new double[] { 89.257739, 72.562456, 4.646174, 1667597.375 });
		listArray.add(new double[] { 89.900288, 75.651530, 4.646174, 1377967 });
		listArray.add(new double[] { 91.042572, 78.311928, 4.646174, 1125794.625 });
		listArray.add(new double[] { 93.505634, 80.389833, 4.646174, 927394.3125 });

		listArray.add(new double[] { 95.540685, 35.340027, 4.646174, 4617813.5 });
		listArray.add(new double[] { 95.540690, 45.971805, 4.646174, 3912438.25 });
		listArray.add(new double[] { 91.292805, 56.641461, 4.646174, 3078807.25 });
		listArray.add(new double[] { 91.185734, 65.589693, 4.646174, 2305101.5 });
		listArray.add(new double[] { 91.507002, 70.012533, 4.646174, 1903610.75 });
		listArray.add(new double[] { 90.828773, 76.839044, 4.646174, 1265687.25 });

		listArray.add(new double[] { 92.506510, 80.389833, 4.646174, 927394.25 });
		return listArray;
	}
	
	/*
	 * 判断景区是否在围栏范围内
	 */
	public static boolean isTourDataFenceRange(ITourData td,int fenceRange){
		if(td==null){
			return false;
		}
		MyApp.saveLog(" td="+td.getTourName(), "fenceDataRefresh.log");
		
		// A rough location whose latitude or longitude is within 0.01 of zero is treated as no
		// location and returns false.
		GeoCoordinate gIn = GlobalParam.getInstance().getLocationRough();
		
		
		
		if(((Math.abs(gIn.getLatitude()))<0.01)||((Math.abs(gIn.getLongitude()))<0.01)){
			return false;		
		}   
		
		int iSpotType = td.getTourType();
		
		int fenceValue = 0;
		
		// SubObject is tested first, so its own range wins over the type-based casts. A plain spot
		// (type 3) keeps a range of 0, and the casts assume each type maps to that class.
		if(td instanceof SubObject){  //子对象
			fenceValue = ((SubObject) td).getObjectRange();
		}
		else if(iSpotType == 0){  //城市
			if ((((CityObject) td).getId())==87){
				Log.e("xxx", "xxx");
			}
			fenceValue = ((CityObject) td).getObjectRange();
		}else if(iSpotType == 1){  //国家
			fenceValue = ((CountryObject) td).getObjectRange();
		}
		else if(iSpotType == 2){  //景区
				fenceValue = ((SceneObject) td).getObjectRange();
		}
		// Distance from the rough location to the center of the object's bounding box.
		int toSelfDist = (int) LocalLocationService.compDist(gIn.getLatitude(), gIn.getLongitude(),
				(td.getMinLat()+td.getMaxLat())/2, (td.getMinLng()+td.getMaxLng())/2);
		
		int dist = toSelfDist - fenceValue;
		MyApp.saveLog(" isTourDataFenceRange：fenceValue="+fenceValue +
				" toSelfDist= "+toSelfDist+"  dist = "+dist+"  fenceRange "+fenceRange+" td="+td.getTourName(), "fenceDataRefresh.log");
		// True when the distance left after subtracting the object's own range is below
		// fenceRange. For example, a center 3000 away with range 2000 and fenceRange 1500 gives
		// 1000 < 1500.
		if(dist<fenceRange){
			return true;
		}
		
		return false;
	}
	
	public static CityOrCountryVoiceJSONObject getCityOrCountryVoiceJSONObject(ITourData mITourData){
		CityOrCountryVoiceJSONObject object = new CityOrCountryVoiceJSONObject();
		
		// complex_id is the decoded raw id, not the tour key, and the score is truncated to int.
		object.complex_id = TourDataTool.getId(mITourData.getTourId());
		object.object_type_id = mITourData.getTourType();
		object.name = mITourData.getTourName();
		object.name_en = mITourData.getTourNameEn();
		object.score_value = (int) mITourData.getTourScore();
		object.thumb_md5 = mITourData.getThumbName();

		return object;
	}
	
	public static DownloadDataPackageObject getDownloadDataPackageObject(ITourData mITourData){
		return getDownloadDataPackageObject_int( mITourData,true);
	}
	
	public static DownloadDataPackageObject getDownloadDataPackageObjectNoCityName(ITourData mITourData){
		return getDownloadDataPackageObject_int( mITourData,false);
	}
	
	
	public static DownloadDataPackageObject getDownloadDataPackageObject_int(ITourData mITourData,boolean bFlag){
		if(mITourData == null){
			return null;
		}
		String strName = mITourData.getTourName();
		// With bFlag set and a city parent, the name becomes the parent's name, a hyphen, then the
		// object's own name. Resolving the parent may trigger a load or download, and a miss keeps
		// the plain name.
		if (bFlag && (mITourData.getParentType() == 0)){  //上级为城市
			ITourData oITourData = (ITourData) getCompleteTourDataForId(mITourData.getParentId(), mITourData.getParentType());
			if (oITourData != null){	//有城市
				strName = oITourData.getTourName() + "-" + mITourData.getTourName();
			}
		}
		Log.e("devTag", "getDownloadDataPackageObject_int name = " + strName);
		int id = TourDataTool.getId(mITourData.getTourId());
		int type = mITourData.getTourType();
		double dLat = mITourData.getTourLat();
		double dLng = mITourData.getTourLng();
		DownloadDataPackageObject object = new DownloadDataPackageObject(
				strName, id, type, 0, 0, 0, dLat, dLng);
		object.thumb_file_md5 = mITourData.getThumbName();	
		object.audio_num = mITourData.getTrueVoiceNum();
		object.complex_num = mITourData.getComplexNum();
		// The audio md5 comes from the SubObject if it is one; otherwise it is chosen by type
		// (spot 3, scene 2, city 0). Any other type gets an empty string.
		object.audio_file_md5 = ((mITourData instanceof SubObject))?
				((SubObject)mITourData).audio_md5:((mITourData.getTourType() == 3)?
						((SpotPlace)mITourData).audio_md5:(((mITourData.getTourType() == 2)?((SceneObject)mITourData).audio_md5:(((mITourData.getTourType() == 0)?((CityObject)mITourData).audio_md5:"")))));
		object.score = mITourData.getTourScore();
		return object;
	}
	
	public static List<RouteObject> readRouteFromITourData(ITourData mITourData) {
		
		List<RouteObject> routeObjects_tmp1 = new ArrayList<RouteObject>();
		if(mITourData == null){
			return routeObjects_tmp1;
		}
		int iTourType = mITourData.getTourType();
		// Countries (1), cities (0) and scenes (2) have routes here; any other type, or null,
		// gives an empty list.
		if (iTourType==1) {
			CountryObject country = (CountryObject) mITourData;
			routeObjects_tmp1 = readRouteFromCountry(country);
		} else if (iTourType == 0) {
			CityObject city = (CityObject) mITourData;
			routeObjects_tmp1 = readRouteFromCity(city);
		}else if (iTourType == 2) {
			SceneObject scene = (SceneObject) mITourData;
			routeObjects_tmp1 = readSceneRouteFromScene(scene);
		}
		return routeObjects_tmp1;
	}
	
	public static List<RouteObject> readRouteFromCountry(CountryObject country) {
		List<RouteObject> result = new ArrayList<RouteObject>();
		List<Route> route_list = country.getRouteList();
		Log.d("readRouteFromITourData", "readRouteFromCountry route_list.size()"+route_list.size());
		// Country routes come first, followed by each city's entries in sub-object order.
		List<RouteObject> routeObjects = convertToRouteObject(route_list,country.getId(),country.getTourType(),country.getTourName());
		result = routeObjects;
		List<SubObject> subObjectList = country.subObjectList;
		Log.d("readRouteFromITourData", "readRouteFromCountry result.size()"+subObjectList.size());
		for (int i = 0; i < subObjectList.size(); i++) {
			SubObject subObject = subObjectList.get(i);
			int city_id = subObject.getTourId();
			// A sub-object whose data is not loaded yet is skipped this time: the synchronous
			// lookup starts any download and returns null.
			ITourData city_tmp = (ITourData) getCompleteTourDataForId(city_id);
			if (city_tmp != null) {
				if (city_tmp.getTourType() == 0) {
					List<RouteObject> routeTmp = readRouteFromCity((CityObject)city_tmp);
					Log.d("readRouteFromITourData", i+" readRouteFromCountry routeTmp.size()"+routeTmp.size());
					result.addAll(routeTmp);
				}
			}
		}
		return result;
	}

	public static List<RouteObject> readRouteFromCity(CityObject city) {
		List<RouteObject> result = new ArrayList<>();
		List<RouteObject> routeObjects = convertToRouteObject(city.getRouteList(), city.getId(), city.getTourType(),city.getTourName());
		result = routeObjects;
		List<SubObject> subObjectList = city.subObjectList;
		for (int i = 0; i < subObjectList.size(); i++) {
			SubObject subObject = subObjectList.get(i);
			// Each sub-object with route lines adds one summary entry, with index i as id, route
			// type 2, and the sub-object's id and type as its parent.
			if(subObject.getRouteLineNum()>0){
				RouteObject routeObjectTmp = new RouteObject(i, "notes", subObject.getTourName(), "", 1, "", "", 1, 0, 0, 0, null, subObject.thumb_md5);
				routeObjectTmp.setRoute_desc(String.format(OtherAppUtil.getLangStr("include_scenic_route"),""+subObject.getRouteLineNum()));
				routeObjectTmp.setRouteType(2);
				routeObjectTmp.setParentType(subObject.getTourType());
				routeObjectTmp.setParentId(subObject.getId());
				result.add(routeObjectTmp);
			}
		}
		return result;
	}

	public static List<RouteObject> readSceneRouteFromScene(SceneObject scene) {
		List<Route> scene_route_list = scene.getRouteList();
		Log.d("devTag", "readSceneRouteFromScene()  scene_route_list.size()"+scene_route_list.size());
		List<RouteObject> routeObjects = convertToRouteObject(scene_route_list, scene.getId(), scene.getTourType(),scene.getTourName());
		return routeObjects;
	}
	static public List<RouteObject> convertToRouteObject(List<Route> routeList,int sceneId, int sceneType, String sceneName) {
		List<RouteObject> rObjectList = new ArrayList<RouteObject>();
		Log.d("devTag", "readSceneRouteFromScene()  routeList.size()"+routeList.size());
		for (int i = 0; i < routeList.size(); i++) {
			Route route = routeList.get(i);
			// The route's sort id becomes the RouteObject id, which getLineParamObjectFromRoute
			// later matches against Route.getSortId.
			int route_sort_id = route.getSortId();
			String notes = route.getNote();
			String route_name = route.getName();
			String route_address = "";
			ArrayList<Map<String, String>> route_line_array = new ArrayList<Map<String, String>>();
			String route_thumb_md5 = route.getThumbmd5();
			RouteObject rObject = new RouteObject(route_sort_id, notes, route_name,
					route_address, 0, "", sceneName, 0, 0, 0, 0,
					route_line_array, route_thumb_md5);
			rObject.setRouteType(1);
			rObject.setParentId(sceneId);
			rObject.setParentType(sceneType);
			// The description joins the localized time label, the route timer, the hours label, a
			// tab, the location label and the object's line address.
			rObject.setRoute_desc(OtherAppUtil.getLangStr("route_time")+route.getTimer()+OtherAppUtil.getLangStr("hours")+" \t"+OtherAppUtil.getLangStr("route_location")+rObject.getRoute_line_address());
			rObject.setRouteType(1);
			rObjectList.add(rObject);
		}
		Log.d("devTag", "readSceneRouteFromScene()  routeObjects.size()"+rObjectList.size());
		return rObjectList;
	}
	
	public static List<LineParamObject> getLineParamObjectFromRoute(RouteObject routeObject){
		List<LineParamObject> lineParamList = new ArrayList<LineParamObject>();
		
		
		// A negative parent id or type returns an empty list, and so does a parent that is not
		// loaded yet.
		if(routeObject.getParentId() < 0 || routeObject.getParentType() < 0){
			return lineParamList;
		}
		ITourData itourdata = getCompleteTourDataForId(routeObject.getParentId(),routeObject.getParentType());
		if (itourdata == null) {
			return lineParamList;
		}
		List<Route> routelist = itourdata.getRouteList();
		
		for(int z = 0; z < routelist.size(); z ++){
			Route route  = routelist.get(z);
			Log.e("devTag", z+" route.getSortId() = "+route.getSortId());
			Log.e("devTag", z+" routeObject.getId() = "+routeObject.getId());
			// Every route whose sort id equals the RouteObject id produces one LineParamObject, so
			// duplicate sort ids yield several.
			if(route.getSortId()==routeObject.getId()){
				Log.e("devTag", z+" inside ");
				String route_name = route.getName();
				List<Integer> spotTourIdList = route.getTourIdList();
				Log.e("devTag", z+" spotTourIdList = "+spotTourIdList.size());
				List<ModelSpotObject> spotObjectList = new ArrayList<ModelSpotObject>();
				// len counts every tour id in the route, including ones that fail to load, so the
				// numbering keeps gaps. Five ids with the third missing give (1/5), (2/5), (4/5)
				// and (5/5).
				for (int i = 0,len = spotTourIdList.size(); i < len; i++) {
					int tourId = spotTourIdList.get(i);
					Log.e("devTag", "tourId="+tourId);
					ITourData spot = getCompleteTourDataForId(tourId);
					if(spot!=null){
						int obj_id = spot.getId();
						int obj_type_id = spot.getTourType();
						int obj_route_index = i+1;
						// Names are cut to 18 characters, or to 9 when isChinese2 holds, and then
						// get "..". A 12-character name under the 9 limit keeps its first 9
						// characters.
						int iNameLengthLimit = 18;
						String strName = spot.getTourName();
						if (OtherUtil.isChinese2(strName))
						{
							iNameLengthLimit = iNameLengthLimit/2;
						}
						if (strName.length() > iNameLengthLimit)
						{
							strName = strName.substring(0, iNameLengthLimit)+"..";
						}
						String obj_name = strName+" ("+obj_route_index+"/"+len+")";
						String desc = spot.getDesc();
						double lat = spot.getTourLat();
						double lng = spot.getTourLng();
						String audio_url = spot.getThumbName();
						ModelSpotObject spotTmp  = new ModelSpotObject(obj_id, 1000000, obj_route_index, obj_name, desc, -1, lat, lng, obj_type_id, audio_url);
						spotObjectList.add(spotTmp);
					}
				}
				Log.e("devTag", "spotList = "+spotObjectList.size());
				LineParamObject lineParamTmp = new LineParamObject(1000000, 1, route_name, "", "", 1, -1, spotObjectList);
				lineParamList.add(lineParamTmp);
			}
		}
	
		return lineParamList;
	}
	
	/*
	 * 创建分组标记图片
	 */
	public static void createMarkerGroupTask() {
		// Builds group markers for types 2 through 21 plus type 100, all with splash value 101.
		for (int i = 2; i < 22; i++) {
			createMarkerGroupTask(i,101);
		}
		createMarkerGroupTask(100, 101);

	}
	
	/*
	 * 创建分组标记图片，已存在则跳过
	 */
	public static void createMarkerGroupTask(int markerType,int iSplashOne) {
		int iMarkerType = markerType;
		String strPath = PathTools.getGroupMarkerPath(iMarkerType, iSplashOne);
		// An existing file is kept; the marker is generated again only after that file is deleted.
		if(new File(strPath).exists()){
			return;
		}
		// The task type is markerType plus 20000 for splash 101, or plus 10000 otherwise; type 5
		// with 101 gives 20005.
		int iObjectType = getMarkerGroupTypeId(markerType, iSplashOne);
		CreateGroupMarkerRunnable.startTask(iObjectType, strPath, iMarkerType, iSplashOne);
		
	}
	
	public static ITourData getParentTourData(final ITourData data){
		// Synchronous lookup; returns null if the parent still needs a download.
		return getCompleteTourDataForId(data.getParentId(), data.getParentType());
	}
	
	static public SearchResultObject getSearchResultObject(ITourData data){
		if(data == null) return null;
		int type = data.getTourType();
		int id = data.getId();
		String strName = data.getTourName();
		int iParentId = data.getParentId();
		int iParentType = data.getParentType();
		SearchResultObject obj = new SearchResultObject(type, id, strName, "",iParentId, iParentType, "");
		return obj;
	}
	
	static public SearchResultObject getSearchResultObject(ITourData data,ComplexObject object){
		if(data == null) return null;
		// Builds a result for a complex item: the title comes from the complex, the type and id
		// are -1, and the owning object's id, type and name fill the parent fields.
		String strName = object.title;
		int complexId = data.getId();
		int complexType = data.getTourType();
		String parentName = data.getTourName();
		SearchResultObject obj = new SearchResultObject(-1, -1, strName, "",complexId, complexType, parentName);
		obj.setComplex(object);
		return obj;
	}
	

	
	
	public static List<Rectangle> readRectList(double minLat,double minLng,double maxLat,double maxLng,int iRectCounter,int extended,List<ITourData> listTourData,String strFrom){
		MyApp.saveLog("readRectList strFrom="+strFrom, "readRectList.log");
		MyApp.saveLog("readRectList minLat="+minLat, "readRectList.log");
		MyApp.saveLog("readRectList minLng="+minLng, "readRectList.log");
		MyApp.saveLog("readRectList maxLat="+maxLat, "readRectList.log");
		MyApp.saveLog("readRectList maxLng="+maxLng, "readRectList.log");
		MyApp.saveLog("readRectList iRectCounter="+iRectCounter, "readRectList.log");
		MyApp.saveLog("readRectList extended="+extended, "readRectList.log");
		MyApp.saveLog("readRectList listTourData.size()="+listTourData.size(), "readRectList.log");
		if(strFrom.equals("七里山塘")){
			MyApp.saveLog("readRectList extended="+extended, "readRectList.log");
		}
		List<Rectangle> results = new ArrayList<Rectangle>();
		// Splits the longitude span into iRectCounter equal columns. Equal min and max longitudes
		// return an empty list, and a counter of 0 also returns an empty list because no columns
		// exist and every index fails the range check.
		double dWidth = maxLng - minLng;
		double dWidthRec = dWidth / iRectCounter;
		if (dWidthRec == 0) return results;
		List<CoordObject> coordObjects = new ArrayList<CoordObject>();
		for (int i = 0; i < iRectCounter; i++) {
			double minLng_tmp = minLng + i * dWidthRec;
			// Each column reaches 1% of a column width past the next column's start, so
			// neighbouring rectangles overlap slightly. For 100 to 101 in 4 columns, column 1
			// spans 100.25 to 100.5025.
			double maxLng_tmp = minLng + i * dWidthRec + dWidthRec * 1.01;
			GeoCoordinate geoCoordMin = new GeoCoordinate();
			// A latitude of -9999 marks a column that has no spot yet.
			geoCoordMin.setLatitude(-9999);
			geoCoordMin.setLongitude(minLng_tmp);
			GeoCoordinate geoCoordMax = new GeoCoordinate();
			geoCoordMax.setLatitude(-9999);
			geoCoordMax.setLongitude(maxLng_tmp);
			GeoCoordinate[] minMax = new GeoCoordinate[] { geoCoordMin, geoCoordMax };
			CoordObject coordObject = new CoordObject();
			coordObject.geoCoordMin = geoCoordMin;
			coordObject.geoCoordMax = geoCoordMax;
			coordObjects.add(coordObject);
		}
		final double dLatPerMeter = getLatPerMeter(minLat, minLng, maxLat, maxLng);
		MyApp.saveLog(" latPerMeter="+dLatPerMeter+" extended="+extended, "scene.log");
		for (int j = 0; j < listTourData.size(); j++) {
			ITourData spot = listTourData.get(j);
			// Column index by longitude; 100.6 in the example above gives 2. The cast truncates
			// toward zero, so a spot less than one column width west of minLng still lands in
			// column 0, while spots at or east of maxLng are skipped.
			int index = (int) ((spot.getTourLng() - minLng) / dWidthRec);
			MyApp.saveLog(" j="+j+" spot.getTourName()="+spot.getTourName()+" index="+index+" spot.getRadius()="+spot.getTourRadius(), "scene.log");
			
	        if (index < 0 || index >= iRectCounter){
				continue;
			}
			// The spot's latitude band is its radius plus extended, converted to degrees with
			// dLatPerMeter.
			double tour_min_lat = spot.getTourLat() - (spot.getTourRadius() + extended) * dLatPerMeter;
			double tour_max_lat = spot.getTourLat() + (spot.getTourRadius() + extended) * dLatPerMeter;

			GeoCoordinate geoCoordMin = coordObjects.get(index).geoCoordMin;
			GeoCoordinate geoCoordMax = coordObjects.get(index).geoCoordMax;
			coordObjects.get(index).iSpotCount += 1;
			
			// The column's band grows to cover the spot, and the first spot replaces the -9999
			// marker.
			if ((coordObjects.get(index).geoCoordMin.getLatitude() > tour_min_lat) ||
					(coordObjects.get(index).geoCoordMin.getLatitude() < -9990) ){
				coordObjects.get(index).geoCoordMin.setLatitude(tour_min_lat);
			}
			if (coordObjects.get(index).geoCoordMax.getLatitude() < tour_max_lat||coordObjects.get(index).geoCoordMax.getLatitude() < -9990) {
				coordObjects.get(index).geoCoordMax.setLatitude(tour_max_lat);
			}
		}
		GeoCoordinate[] minMax = null;

		int iFirstNonEmpty = -1;
		for (int i = 0; i < iRectCounter; i++) {
			GeoCoordinate[] minMax_cur = new GeoCoordinate[] { coordObjects.get(i).geoCoordMin,
					coordObjects.get(i).geoCoordMax };

			double min_lat = minMax_cur[0].getLatitude();
			double min_lng = minMax_cur[0].getLongitude();
			double max_lat = minMax_cur[1].getLatitude();
			double max_lng = minMax_cur[1].getLongitude();
			double distanceX = LocalLocationService.compDist(min_lat, min_lng, min_lat, max_lng);
			double distanceY = LocalLocationService.compDist(min_lat, min_lng, max_lat, min_lng);
			// Only columns with at least two spots keep their own band, and the first such column
			// is remembered.
			if(coordObjects.get(i).iSpotCount >= 2){
				if(iFirstNonEmpty == -1){
					iFirstNonEmpty = i;
					 minMax = new GeoCoordinate[] { coordObjects.get(i).geoCoordMin,
								coordObjects.get(i).geoCoordMax };
				}
				
			}else{
				// 点数不足的区块沿用前一区块的纬度范围
				if((iFirstNonEmpty!=-1)&&(i-1)>=0&&(i-1)<iRectCounter){
					// Columns are visited from west to east, so a run of sparse columns all take
					// the band of the nearest dense column to their left. Sparse columns before
					// the first dense one are filled after the loop.
					GeoCoordinate[] minMax_tmp = new GeoCoordinate[] { coordObjects.get(i-1).geoCoordMin,
							coordObjects.get(i-1).geoCoordMax };
					coordObjects.get(i).geoCoordMin.setLatitude(minMax_tmp[0].getLatitude());
					coordObjects.get(i).geoCoordMax.setLatitude(minMax_tmp[1].getLatitude());
				}

			}
		
			}
		
		MyApp.saveLog(" iFirstNonEmpty="+iFirstNonEmpty, "scene.log");
		// Sparse leading columns take the first dense column's band. If no column had two spots,
		// every band stays as collected, including -9999 for empty columns.
		if(iFirstNonEmpty>=0){
			for (int i = 0; i < iFirstNonEmpty; i++) {
				coordObjects.get(i).geoCoordMin.setLatitude(minMax[0].getLatitude());
				coordObjects.get(i).geoCoordMax.setLatitude(minMax[1].getLatitude());
			}
		}
		// Returns one Rectangle per column, from minLng to maxLng.
		for (int i = 0; i < iRectCounter; i++) {
			minMax = new GeoCoordinate[] { coordObjects.get(i).geoCoordMin,
					coordObjects.get(i).geoCoordMax };

			double min_lat = minMax[0].getLatitude();
			double min_lng = minMax[0].getLongitude();
			double max_lat = minMax[1].getLatitude();
			double max_lng = minMax[1].getLongitude();
			double distanceX = LocalLocationService.compDist(min_lat, min_lng, min_lat, max_lng);
			double distanceY = LocalLocationService.compDist(min_lat, min_lng, max_lat, min_lng);
			
			MyApp.saveLog(i+" min geo="+min_lat+","+min_lng+" max geo="+max_lat+","+max_lng+" distanceX="+distanceX+" distanceY="+distanceY, "LogPT.txt");
			results.add(new Rectangle(min_lat, min_lng, max_lat, max_lng));
		}
		
		return results;
	}
 

	/**
	 * Degrees of latitude per compDist unit, measured along the middle longitude.
	 */
	private static double getLatPerMeter(double minLat, double minLng, double maxLat, double maxLng) {
		double minMaxLng = (minLng + maxLng) / 2;
		double distLat = LocalLocationService.compDist(minLat, minMaxLng, maxLat, minMaxLng);
		double distLat_tmp = maxLat - minLat;
		return (distLat_tmp / distLat);
	}

	private static double getLngPerMeter(double minLat, double minLng, double maxLat, double maxLng) {
		double minMaxLat = (minLat + maxLat) / 2;
		double distLng = LocalLocationService.compDist(minMaxLat, minLng, minMaxLat, maxLng);
		double distLng_tmp = maxLng - minLng;
		return (distLng_tmp / distLng);
	}
	
	/*
	 * 从坐标文件读取路线坐标，按gpstype转换坐标系
	 */
	public static List<GeoCoordinate> getRouteLine(String strCoordPath){
		List<GeoCoordinate> dataSource = new ArrayList<GeoCoordinate>();
		MyApp.saveLog("getRouteLine called strCoordPath=" + strCoordPath, "getRouteLine.log");
		// bFlag is false only for the default simulator path, and it is passed on to both
		// parameter reads.
		boolean bFlag = !strCoordPath.equals(DefinitionAdv.getDefaultLocationSimulatorPath());
		String strGpsType = DefinitionAdv.getParameter(strCoordPath, "gpstype", bFlag);
		int iGpsType = 0;
		// A missing gpstype leaves 0, which takes the baidu2earth branch below.
		if(!strGpsType.equals("")){
			iGpsType = DataLoad.getIntVal(strGpsType);
			Log.e("getLocationSimulator", "gpstype = " + iGpsType);
		}
		MyApp.saveLog("getRouteLine called iGpsType=" + iGpsType, "getRouteLine.log");
		List<String> coords = DefinitionAdv.getParameters(strCoordPath, "coord", bFlag);
		for(int i = 0; i < coords.size(); i++){
			// Each coord needs exactly four comma-separated fields: item 1 is the name, item 2 the
			// longitude and item 3 the latitude. Other lengths are skipped, and an unparsable
			// number throws NumberFormatException.
			String[] items = coords.get(i).split(",");
			Log.e("GenLocationSimulator", i + " " + items.length);
			if(items.length == 4){
				double dLat = Double.parseDouble(items[3]);
				double dLng = Double.parseDouble(items[2]);
				GeoCoordinate geo;
				// gpstype 2 keeps the coordinates as given, 1 uses gaode2earth, and any other
				// value uses baidu2earth.
				if(iGpsType == 2){
					geo = new GeoCoordinate(dLat, dLng);
				}else if(iGpsType == 1){
					geo = EvilTransform.gaode2earth(dLat, dLng);
				}else{
					geo = EvilTransform.baidu2earth(dLat, dLng);
				}
				geo.setName(items[1]);
				dataSource.add(geo);
				Log.e("getParameter", "getParameter dLat=" + dLat + " dLng=" + dLng);
			}
		}
		MyApp.saveLog("getRouteLine called\u3000dataSource dataSource=" + dataSource.size(), "drawRouteAppLine.log");
		return dataSource;
	}
	
	/*
	 * 根据路线首尾点计算区域，点数不足2个返回null
	 */
	public static Rect getRouteArea(List<GeoCoordinate> routeLine){
		MyApp.saveLog("getRouteArea called routeLine.size() =" + routeLine.size(), "drawRouteAppLine.log");
		Rect rect = null;
		// Uses only the first and last points, passed as min and max whatever their order. Fewer
		// than two points give null.
		if(routeLine.size() >= 2){
			double startLat = routeLine.get(0).getLatitude();
			double startLng = routeLine.get(0).getLongitude();
			rect = getObjectarea(startLat, routeLine.get(routeLine.size() - 1).getLatitude(), startLng,
					routeLine.get(routeLine.size() - 1).getLongitude());
			MyApp.saveLog("getRouteArea called width height =" + rect.width() + " " + rect.height(), "drawRouteAppLine.log");
		}
		return rect;
	}

	
	public static String getLocalComplextAudioPath(String strName){
		String strCityAudioPath = DefinitionAdv.getAudioPath() + strName;
		return strCityAudioPath;
	}
	


	/**
	 * 返回0/1 主语音（本地/网络）， 2/3 辅助语音（本地/网络），-1 没有在播放语音
	 * 
	 * @param strAudioPath
	 * @param itData
	 * @return
	 */
	public static int whoIsPlay(String strAudioPath, ITourData itData) {
		Log.v("onStartOnlinePlay", "whoIsPlay url=" + strAudioPath);
		if (null == itData)
			return -1;
		// Checked in order: the object's main local path (0), its main URL (1), for scenes the
		// scene audio path and URL (0 or 1), then each complex item's path (2) and URL (3). The
		// first match wins.
		String strAudioPath_tmp = itData.getAudioPath_only();
		String strAudioPathUrl_tmp = itData.getAudioUrl();
		Log.v("onStartOnlinePlay", "whoIsPlay strAudioPath=" + strAudioPath_tmp);
		Log.v("onStartOnlinePlay", "whoIsPlay strAudioPathUrl=" + strAudioPathUrl_tmp);
		if (strAudioPath.equals(strAudioPath_tmp)) // 归为主语音
			return 0;
		else if (strAudioPath.equals(strAudioPathUrl_tmp)) // 归为主语音
			return 1;

		if (itData.getTourType() == 2) {
			SceneObject object = ((SceneObject) itData);
			String strAudioPath_tmp_tmp = object.getAudioPath_Scene_only();
			String strAudioPathUrl_tmp_tmp = object.getSceneAudioUrl();
			if (strAudioPath.equals(strAudioPath_tmp_tmp)) // 归为主语音
				return 0;
			else if (strAudioPath.equals(strAudioPathUrl_tmp_tmp)) // 归为主语音
				return 1;
		}

		Log.v("onStartOnlinePlay", "whoIsPlay itData.getComplexNum()=" + itData.getComplexNum());
		if (itData.getComplexNum() > 0) {
			List<ComplexObject> complexList = itData.getComplexList();
			Log.v("onStartOnlinePlay", "whoIsPlay complexList.size()=" + complexList.size());
			for (int i = 0; i < complexList.size(); i++) {
				ComplexObject complex = complexList.get(i);
				Log.v("onStartOnlinePlay", i + " whoIsPlay object.getComplexAudioPath()=" + complex.getComplexAudioPath());
				Log.v("onStartOnlinePlay", i + " whoIsPlay object.getComplexAudioUrl()=" + complex.getComplexAudioUrl());
				if (strAudioPath.equals(complex.getComplexAudioPath()))
					return 2;
				else if (strAudioPath.equals(complex.getComplexAudioUrl()))
					return 3;
			}
		}
		return -1;
	}
	
	public static String getExtMd5(String strAudioPath, ITourData itData) {
		String strMd5 = "";
		if (null == itData){
			return strMd5;
		}
		// Returns the source field of the first complex item whose path or URL equals
		// strAudioPath, or an empty string.
		if (itData.getComplexNum() > 0) {
			List<ComplexObject> complexList = itData.getComplexList();
			for (int i = 0; i < complexList.size(); i++) {
				ComplexObject complex = complexList.get(i);
				if (strAudioPath.equals(complex.getComplexAudioPath())){
					strMd5 = complex.source;
					break;
				}
				else if (strAudioPath.equals(complex.getComplexAudioUrl())){
					strMd5 = complex.source;
					break;
				}					
			}
		}
		return strMd5;
	}
	

	/*
	 * 判断是否有语音包-目前假设有一个语音就有
	 */
	public static boolean hasAudioPackage(ITourData mITourData) {
		boolean bAudioPackage = false;
		if (mITourData == null)
			return bAudioPackage;
		int iCount = 0;
		
		// Scene: complex total plus true voices. Spot: delegates to its parent. Sub-object: its
		// own complex and true-voice counts. City: its own counts plus getAudioNumTotal of scene
		// children. Country: getAudioNumTotal of every child. Any positive count means a package
		// exists.
		if (mITourData.getTourType() == 2) {
			iCount = mITourData.getComplexNumTotal()+mITourData.getTrueVoiceNum();
			if(iCount > 0){
				bAudioPackage = true;
			}
		} else if (mITourData.getTourType() == 3) {
			ITourData iPa = getParentTourData(mITourData);		
			bAudioPackage = hasAudioPackage(iPa);
		} else{
			boolean isSubObject = (mITourData instanceof SubObject);
			if(isSubObject){
				iCount = mITourData.getComplexNum()+mITourData.getTrueVoiceNum();
				if(iCount > 0){
					bAudioPackage = true;
				}
			}else{
				if (mITourData.getTourType() == 0) {
					iCount = mITourData.getComplexNum()+mITourData.getTrueVoiceNum();
					CityObject city = (CityObject) mITourData;
					List<ITourData> listData = city.getAllITourData();
					for (int i = 0; i < listData.size(); i++) {
						ITourData itemData = listData.get(i);
						// Within this branch only children of type 2 add to the count.
						if (itemData.getTourType() == 2||isSubObject)
						iCount += getAudioNumTotal(itemData);
					}
					if(iCount > 0){
						bAudioPackage = true;
					}
				}else if (mITourData.getTourType() == 1) {
					CountryObject country = (CountryObject) mITourData;
					List<ITourData> listData = country.getAllITourData();
					for (int i = 0; i < listData.size(); i++) {
						ITourData itemData = listData.get(i);
						iCount += getAudioNumTotal(itemData);
					}
					if(iCount > 0){
						bAudioPackage = true;
					}
				}
			}			
		}
		
		MyApp.saveLog("getAudioNumTotal"+mITourData.getTourName()+" iCount="+iCount,"totalcounter.txt");
		return bAudioPackage;
	}

	/*
	 * 统计语音总数
	 */
	public static int getAudioNumTotal(ITourData mITourData) {
		int iCount = 0;
		if (mITourData == null)
			return iCount;

		if (mITourData.getTourType() == 2) {
			iCount = mITourData.getComplexNumTotal()+mITourData.getTrueVoiceNum();
		} else {
			if (mITourData.getTourType() == 3) {
				SpotPlace iPa = (SpotPlace) mITourData;		
				// A spot counts 1 when is_audio is 1, plus its complex items. A city with 2
				// complex items, 3 true voices and two scenes of 4 each totals 13.
				iCount = (iPa.is_audio == 1 ? 1 : 0)+iPa.getComplexNum();
			} else {
				boolean isSubObject = (mITourData instanceof SubObject);
				if(!isSubObject){
				if (mITourData.getTourType() == 0) {
					iCount = mITourData.getComplexNum()+mITourData.getTrueVoiceNum();
					CityObject city = (CityObject) mITourData;
					List<ITourData> listData = city.getAllITourData();
					for (int i = 0; i < listData.size(); i++) {
						ITourData itemData = listData.get(i);
						if (itemData.getTourType() == 2||isSubObject)
						iCount += getAudioNumTotal(itemData);
					}
				}else if (mITourData.getTourType() == 1) {
					CountryObject country = (CountryObject) mITourData;
					List<ITourData> listData = country.getAllITourData();
					for (int i = 0; i < listData.size(); i++) {
						ITourData itemData = listData.get(i);
						iCount += getAudioNumTotal(itemData);
					}
				}
				}else{
					// Sub-objects are counted from their own numbers without walking any children.
					iCount = mITourData.getComplexNum()+mITourData.getTrueVoiceNum();
				}
			}
		}
		
		MyApp.saveLog("getAudioNumTotal"+mITourData.getTourName()+" iCount="+iCount,"totalcounter.txt");
		return iCount;
	}

	/*
	 * 统计景点总数
	 */
	public static int getSpotNumTotal(ITourData mITourData) {
		int iCount = 0;
		if (mITourData == null)
			return iCount;

		if (mITourData.getTourType() == 2) {
			
			// Scene: its own spot count. Spot: 1. City or country: its own count plus the
			// recursive totals of non-spot children. Sub-object: its own count.
			iCount = mITourData.getSpotNum();	
		} else {
			if (mITourData.getTourType() == 3) {
				iCount = 1;
			} else {
				boolean isSubObject = (mITourData instanceof SubObject);
				if(!isSubObject){
				if (mITourData.getTourType() == 0) {
					CityObject city = (CityObject) mITourData;
					iCount = mITourData.getSpotNum();	
					List<ITourData> listData = city.getAllITourData();
					for (int i = 0; i < listData.size(); i++) {
						ITourData itemData = listData.get(i);
						if (itemData.getTourType() != 3)
							iCount += getSpotNumTotal(itemData);
					}
				}else if (mITourData.getTourType() == 1) {
					CountryObject country = (CountryObject) mITourData;
					iCount = mITourData.getSpotNum();	
					List<ITourData> listData = country.getAllITourData();
					for (int i = 0; i < listData.size(); i++) {
						ITourData itemData = listData.get(i);
						if (itemData.getTourType() != 3)
							iCount += getSpotNumTotal(itemData);
					}
				}
				}else {
					iCount = mITourData.getSpotNum();	
				}
			}
		}
		
		return iCount;
	}
	
	/*
	 * 获取单一对象、景区、城市、国家对应的所有游览数据
	 */
	public static List<ITourData> getAllITourData(final ITourData mITourData){
		List<ITourData> listData =new ArrayList<ITourData>();
		if(mITourData == null) return listData;
		// A SubObject is replaced by its complete data, which may trigger a load. If that returns
		// null, the recursion adds nothing.
		if(mITourData instanceof SubObject){
			ITourData iDataTmp = getCompleteTourDataForId(mITourData.getTourId());			
			listData.addAll(getAllITourData(iDataTmp));	
		}else {
			// Output starts with the object itself. Cities and countries add spot children
			// directly and recurse into the others, so each nested scene or city appears before
			// its contents.
			listData.add(mITourData);
			if(mITourData.getTourType() == 2){
				SceneObject scene = ( SceneObject)mITourData;
				listData.addAll(scene.getAllITourData());
			}else if(mITourData.getTourType() == 0){
				CityObject city = ( CityObject)mITourData;
				List<ITourData> listDataTmp = city.getAllITourData();
				for(int i=0;i<listDataTmp.size();i++){
					ITourData itemData = listDataTmp.get(i);
					if(itemData.getTourType() == 3){
						listData.add(itemData);
					}else{
						listData.addAll(getAllITourData(itemData));
					}
				}
			}else if(mITourData.getTourType() == 1){
				CountryObject country = ( CountryObject)mITourData;				
				List<ITourData> listDataTmp = country.getAllITourData();
				for(int i=0;i<listDataTmp.size();i++){
					ITourData itemData = listDataTmp.get(i);
					if(itemData.getTourType() == 3){
						listData.add(itemData);
					}else{
						listData.addAll(getAllITourData(itemData));
					}
				}
			}
			
		}
		
		return listData;
	}
	

	
	
	
	static public Bitmap getImageFromAssetsFile(String fileName)
	{
		Log.e("getImageFromAssetsFile", "fileName=" + fileName);
		Bitmap image = null;
		AssetManager am = MyApp.getInstance().getAssets();
		InputStream is = null;
		try
		{
			 is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}finally {
			if(is != null){
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}		
		}

		return image;

	}
		
	static public List<ITourData> getUniArray(List<ITourData> items)
	{
		List<ITourData> resultList = new ArrayList<ITourData>();
		String strCompare = "";
		// Keeps the first item for each name and type, in input order. Seen keys are joined into
		// one string, and contains checks that string.
		for (int i = 0; i < items.size(); i++)
		{
			ITourData item = items.get(i);
			String strTmp = "_"+item.getTourName()+"_"+item.getTourType();
			if (!strCompare.contains(strTmp))
			{
				resultList.add(item);
				strCompare += strTmp;
			}
		}
		return resultList;
	}
	
	
	static public boolean bOtherSpotType(ITourData iTourData){
		// True for spots whose data type is 100 or more.
		if((iTourData.getTourType() == 3)&&(iTourData.getTourDataType()>=100)){
			return true;
		}
		return false;
	}
	
	static public void refreshData(ITourData tData)
	{
		// 更新缓存
		TourDataTool.refreshTourDataForId(TourDataTool.allSpotCacheList,tData.getTourId());
		int parentTourId = TourDataTool.getTourDataId(tData.getParentType(), tData.getParentId());
		TourDataTool.refreshTourDataForId(TourDataTool.allSpotCacheList, parentTourId);
		Intent intentRefresh = new Intent(TourDataTool.REFRESHMARKER);
		if(tData != null){
			Bundle dataBundle = new Bundle();
			dataBundle.putInt("itourid",tData.getTourId());
			intentRefresh.putExtras(dataBundle);
		}			
		// The broadcast carries the tour id under the extra itourid.
		MyApp.getInstance().sendBroadcast(intentRefresh);
	}
	
	
	
	/**
	 * Per-column accumulator for readRectList: the corners of the latitude band and the number of
	 * spots that fell in the column.
	 */
	static public class CoordObject {
		public GeoCoordinate geoCoordMin = new GeoCoordinate();
		public GeoCoordinate geoCoordMax = new GeoCoordinate();
		public int iSpotCount = 0;
	}
	
	/*
	 * 从tour id 获取id
	 */
	static public int getId(int id) {
		// Inverse of getTourDataId by ranges, checked from the largest offset down: 100035 is
		// above 100000, so its id is 35. Keys of 10 or below and keys above 5000000 give -1. The
		// round trip holds only for raw ids of at least 1 that stay inside their band, such as
		// country ids up to 2000 and type-100 ids up to 7990.
		int iId = -1;
		
			if (id > 5000000) {
				iId = -1;
			} else if (id > 2000000) {
				iId = id - 2000000;
			} else if (id > 200000) {
				iId = id - 200000;
			} else if (id > 100000) {
				iId = id - 100000;
			} else if (id > 10000) {
				iId = id - 10000;
			} else if (id > 8000) {
				iId = id - 8000;
			} else if (id > 10) {
				iId = id - 10;
			}
		return iId;
	}
	
	
	/*
	 * 获取类型对于markgroup的类型
	 */
	static public int getMarkerGroupTypeId(int iType,int splashOne) {
		int id = iType;
		// Any splash value other than 101 uses an offset of 10000.
		int pad = splashOne == 101?20000:10000;
		return id + pad;
	}

	/*
	 * 获取tour id
	 */
	static public int getTourDataId(int iType, int iId) {
		int tourId;
		// Offsets per type: 0 adds 10000, 1 adds 8000, 2 adds 100000, 3 adds 200000, 13 adds
		// 2000000 and 100 adds 10. Any other type adds 5000000, and getType and getId decode sums
		// above 5000000 as -1.
		switch (iType) {
		case 0:
			tourId = iId + 10000;
			break;
		case 1:
			tourId = iId + 8000;
			break;
		case 2:
			tourId = iId + 100000;
			break;
		case 3:
			tourId = iId + 200000;
			break;
		case 13:
			tourId = iId + 2000000;
			break;
		case 100:
			tourId = iId + 10;
			break;
		default:
			tourId = iId + 5000000;
			break;
		}
		return tourId;
	}

	/*
	 * 从tour id 获取type
	 */
	static public int getType(int id) {
		int iType = -1;
		// Same ranges as getId; 8050 gives type 1 and 2000001 gives type 13.
		if (id > 5000000) {
			iType = -1;
		} else if (id > 2000000) {
			iType = 13;
		} else if (id > 200000) {
			iType = 3;
		} else if (id > 100000) {
			iType = 2;
		} else if (id > 10000) {
			iType = 0;
		} else if (id > 8000) {
			iType = 1;
		} else if (id > 10) { 
			iType = 100;
		}
		return iType;
	}
	
	public static String getTypeName(int iType){
		String strName = "";
		// Labels exist for types 0 to 3; any other type, such as 13 or 100, gets an empty string.
		switch(iType){
		case 0:
			strName = "城市";
			break;
		case 1:
			strName = "国家";
			break;
		case 2:
			strName = "景区";
			break;
		case 3:
			strName = "景点";
			break;
		}
		return strName;
	}
	

}
