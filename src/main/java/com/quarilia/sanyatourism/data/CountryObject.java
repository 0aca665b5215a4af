/*
 * Groups sub objects (the inherited subObjectList) and derives map zoom levels, nearby lists and
 * aggregated lists from them. Sub objects get staggered minimum zooms by list position through
 * coutArray. changeSubMinzoom recomputes them after resetMaxZoom changes maxZoom, and
 * getMinZoomForId gives the same rule for one id. The bounds rectangle, the range, nearby results
 * and the true-voice list are cached in fields after first use. Icon paths fall back to default
 * images while TourDataTool is asked for the missing marker file.
 */
package com.quarilia.sanyatourism.data;

import android.util.SparseArray;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.LocalLocationService;
import com.quarilia.sanyatourism.service.Rectangle;
import com.quarilia.sanyatourism.total.model.SearchResultObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CountryObject extends TourDataBase {
	
	
	/**
	 * Creation time in milliseconds; setLoadTimer can replace it.
	 */
	private long loadTimer = 0;
	
	public CountryObject(){

		super.object_type_id = 1;
		loadTimer = System.currentTimeMillis();	
		
		super.classType = 1;
	}

	Rectangle rect = null;
	
	/**
	 * Built once from the min/max bounds; later changes to the bounds are not reflected.
	 */
	public Rectangle getRectangle(){
		if(rect == null){
			GeoCoordinate co1 = GeoCoordinate.autoConvertCoord(
					this.minLat,this.minLng);
			GeoCoordinate co2 = GeoCoordinate.autoConvertCoord(this.maxLat,
					this.maxLng);
			
			rect = new Rectangle(co1.getLatitude(),co1.getLongitude(),co2.getLatitude(),co2.getLongitude());
		}
		
		return rect;
	}
	
	private int fenceValue = -1;
	

	/**
	 * Returns a fresh list on each call, so callers may change it without touching subObjectList.
	 */
	public List<ITourData> getAllITourData(){
		List<ITourData> listAll = new ArrayList<ITourData>();	
		listAll.addAll(subObjectList);
		return listAll;
	}
	
	
	public long getLoadTimer() {
		return loadTimer;
	}

	public void setLoadTimer(long loadTimer) {
		this.loadTimer = loadTimer;
	}

	/**
	 * Thumb names of any length other than 32 get the default scene icon. Otherwise the icon is
	 * <thumb>_<id> in this id's country folder; if that file is missing, checkMarkerImage is
	 * called with 0 and the default is returned for now.
	 */
	@Override
	public String getIconPath(){
		
		String filename = this.getThumbName();
		if(filename.length() != 32){

			return DefinitionAdv.getSpotCoodDefPath("scene");
		}
		
		String path = DefinitionAdv.getCountryPath(getId()) + filename + "_" + getId();
		
		File file = new File(path);
		if (file.exists() == true) {
			
			return path;
		} else {			
			
			TourDataTool.checkMarkerImage(this,0,path,spot_num);
			return DefinitionAdv.getSpotCoodDefPath("scene");
		}				
	}	

	@Override
	public String getSelectIconPath(){
		
		String filename = this.getThumbName();
		if(filename.length() != 32){

			return DefinitionAdv.getSpotCoodDefPath("scene");
		}
		
		// The selected variant adds _s, passes 1 to checkMarkerImage, and falls back to
		// scene_select when the file is missing.
		String path = DefinitionAdv.getCountryPath(getId()) + filename + "_" + getId()+"_s";
		
		File file = new File(path);
		if (file.exists() == true) {
			
			return path;
		} else {			
			
			TourDataTool.checkMarkerImage(this,1,path,spot_num);
			return DefinitionAdv.getSpotCoodDefPath("scene_select");		
		}				
	}		


	/**
	 * Keyed by each sub object's tour id, so a duplicate tour id keeps the last coordinate; a null
	 * arr is ignored.
	 */
	public void getAllGeoCoordinate(SparseArray<GeoCoordinate> arr){

		if(arr == null)return;
		
		for(int i =0;i < subObjectList.size();i++){
			arr.put(subObjectList.get(i).getTourId(),subObjectList.get(i).getGeoCoordinate());
		}

	}

	/**
	 * Distance from the minimum corner to the centre of the bounds, truncated to int and cached;
	 * -1 marks it as not yet computed.
	 */
	public int getObjectRange(){
		if(fenceValue == -1){
			fenceValue = (int) LocalLocationService.compDist(minLat, minLng, (minLat + maxLat) / 2.0,
					(minLng + maxLng) / 2.0);
		}
		return fenceValue;
	}

	/**
	 * Position thresholds: a sub object at index i takes the first j with i < coutArray[j] and
	 * gets minZoom = maxZoom + 0.8*j. For example, index 35 stops at 40 (j = 2), giving maxZoom +
	 * 1.6, and index 10 gives maxZoom.
	 */
	int[] coutArray = new int[]{20,30,40,50,60,75,360,480,600,5000000};
	/**
	 * Applies the coutArray rule to every sub object in list order, so reordering subObjectList
	 * changes their zooms; syncSubObjectMinZoom runs after each assignment.
	 */
	public void changeSubMinzoom(){
		
		MyApp.saveLog(this.getTourName()+" 国家 changeSubMinzoom ："+ subObjectList.size(), "asub.log");
		
		for(int i = 0;i < subObjectList.size();i++){
			SubObject item = subObjectList.get(i);
			if(getId() != 666){
				for(int j = 0;j < coutArray.length;j++){
					if(i < coutArray[j]){
						item.minZoom = maxZoom + 0.8f * j ;
						item.syncSubObjectMinZoom();
						break;
					}
				}		
			}else{
				item.resetMinZoom();// id 666: sub objects fall back to their own reset min zoom
			}
		
		}	
	}
	
	List<SubObject> list = new ArrayList<SubObject>();
	private long lastListTimer = 0l;

	/**
	 * Filters again on every call with no caching, unlike getNearbyObjects.
	 */
	public List<SubObject> getNearbyObjectList(int fenceRange){
		List<SubObject> tmpList = new ArrayList<SubObject>();
		for(int i =0;i < subObjectList.size();i++){
			if(TourDataTool.isTourDataFenceRange(subObjectList.get(i),fenceRange)) {
				tmpList.add(subObjectList.get(i));
			}
		}			
		MyApp.saveLog( " 国家 "+getTourName()+" getNearbyObjectList... "+ tmpList.size(),"fenceDataRefresh.log");
		return tmpList;
	}
	/**
	 * Returns the shared list field itself, which a later refresh clears and refills in place.
	 * Within the cache window, fenceRange is ignored.
	 */
	public List<SubObject> getNearbyObjects(int fenceRange) {
		MyApp.saveLog("getNearbyObjects called  fenceRange=" + fenceRange,
				"FenceTool.log");

		long currtimer = System.currentTimeMillis();

		// reuse the cached list for five minutes
		if (((currtimer - lastListTimer) < (5 * 60 * 1000L))
				&& (lastListTimer > 0l)) {
			MyApp.saveLog("getNearbyObjects called list 直接返回 list size = "
					+ list.size() + " fenceRange=" + fenceRange,
					"FenceTool.log");
			return list;
		}

		GeoCoordinate roughCurrent = GlobalParam.getInstance()
				.getLocationRough();

		// A rough position with latitude or longitude within 0.01 of zero counts as not ready. The
		// timer is not set in that case, so the next call tries again.
		if ((Math.abs(roughCurrent.getLatitude()) < 0.01)
				|| (Math.abs(roughCurrent.getLongitude()) < 0.01)) {
			MyApp.saveLog("getNearbyObjects 位置没有准备好， 先返回空的 " + list.size(),
					"FenceTool.log");
			return list;
		}

		SubObject item = null;
		list.clear();
		for (int i = 0; i < subObjectList.size(); i++) {
			item = subObjectList.get(i);
			if (TourDataTool.isTourDataFenceRange(item, fenceRange)) {
				list.add(item);
			}
		}
		lastListTimer = currtimer;

		return list;
	}	
	
	/**
	 * Acts only when the zoom actually changes: routes get getMinZoom() + 0.1, and
	 * changeSubMinzoom is posted 50 ms later on the app's handler instead of running here.
	 */
	@Override
	public void resetMaxZoom(float zoom){
		
		MyApp.saveLog("国家 resetMaxZoom  "+zoom+" maxZoom "+this.maxZoom,"a_resetMaxZoom.log");
		
		if(this.maxZoom != zoom){
			this.maxZoom = zoom;
			
			for(int i = 0;i < routeList.size();i++){
				routeList.get(i).setMinZoom(getMinZoom() + 0.1f);
			}			
			MyApp.getInstance().getPostHandler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	changeSubMinzoom();
	            }
	        },50);
		}
	}
	
	private boolean bTrueVoiceLoaded = false;	
	/**
	 * Built once, from every sub item's true-voice list plus this object if its audio zip needs
	 * downloading. Nothing in this class resets the flag, so later changes are not picked up.
	 */
	@Override
	public List<ITourData> getTrueVoiceList(){

		if(bTrueVoiceLoaded == false){
			
			List<ITourData> allTourData = getAllITourData();
			
			trueVoiceList.clear();
			
			MyApp.saveLog("country allTourData.size()="+allTourData.size(),"getTrueVoiceList.log");
			
			for(int i = 0;i < allTourData.size();i++){
				ITourData itData = allTourData.get(i);
				
				MyApp.saveLog(i + " "+ itData.getTourName()+ " country itData.getTrueVoiceList().size()="+itData.getTrueVoiceList().size(),"getTrueVoiceList.log");
				
				trueVoiceList.addAll(itData.getTrueVoiceList());
			}
			if(this.isAudioZipNeedDownload()){
				trueVoiceList.add(this);
			}
			
			bTrueVoiceLoaded = true;
		}
		
		return trueVoiceList;
	}
	
	/**
	 * Collects this object's own entry, then one entry per complex item, then each sub item's
	 * entries. SubObject items are first swapped for the complete tour data, and items that
	 * resolve to null are skipped.
	 */
	@Override
	public List<SearchResultObject> readSearchBank(){
		List<SearchResultObject> list = new ArrayList<SearchResultObject>();
		
		SearchResultObject sro = TourDataTool.getSearchResultObject(this);
		if(sro != null){			
			list.add(sro);			
		}
		
		if(getComplexNum() > 0){
		
			for(int j = 0;j < complexList.size();j++){
				sro = TourDataTool.getSearchResultObject(this,complexList.get(j));
				if(sro != null){			
					list.add(sro);
				}		
			}			
		}
		
		
		for(int i = 0;i < getAllITourData().size();i++){
			
			ITourData itData = getAllITourData().get(i);
			if(itData instanceof SubObject){
				itData = TourDataTool.getCompleteTourDataForId(itData.getId(), itData.getTourType());
			}
			
			if(itData != null){
				list.addAll(itData.readSearchBank());
			}
		}		
		return list;
	}		

	@Override
	public String getTtsBrief(){
		return desc;
	}
	
    /**
     * Returns 0.8, or 0.5 for type 2; id 666 overrides both with 1.2.
     */
    public float compZoomStep(int complex_id,int type){
    	
    	float zoomBase = 0.8f;
    	
    	if(type == 2){
    		zoomBase = 0.5f;
    	}
    	
    	if(getId() == 666){
    		zoomBase = 1.2f;
    	} 
    	
    	return zoomBase;
    }
	
	/**
	 * Uses the same position thresholds as changeSubMinzoom, or, for id 666, maxZoom plus
	 * compZoomStep for the item's type. An unknown id, or a position past the last threshold,
	 * gives maxZoom.
	 */
	@Override
	public float getMinZoomForId(int id) {
		
		List<ITourData> listAll = getAllITourData();
		for (int i = 0; i < listAll.size(); i++) {
			ITourData tb = listAll.get(i);
			if (tb.getTourId() == id) {	
				if(getId() != 666){
					for(int j = 0;j < 10;j++){
						if(i < coutArray[j]){
							return maxZoom + 0.8f * j;
						}
					}					
				}else{
					float a = compZoomStep((int)tb.getTourScore(),tb.getTourType());
					a += maxZoom;
					return a;
				}
				
			}
		}
		
		return maxZoom;
	}	
	
	/**
	 * Always true for this class.
	 */
	@Override
	public boolean isPlay(){
		
		return true;
		
		
	}
}
