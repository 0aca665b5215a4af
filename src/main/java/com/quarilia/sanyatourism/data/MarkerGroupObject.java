/*
 * Treats several tour items as one map marker that behaves like a single ITourData. Its position
 * is the mean of the members' positions, its bounds are cached extremes of the members, and its
 * icon is a numbered image chosen by member count. An id exists only after createId runs, so
 * groupList must be filled before that call; until then getTourId returns -1. Ids come from a list
 * shared by all instances, so an identical sequence of member ids always maps to the same id.
 */
package com.quarilia.sanyatourism.data;

import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.MD5Util;
import com.quarilia.sanyatourism.runnable.CreateGroupMarkerRunnable;
import com.quarilia.sanyatourism.service.GeoCoordinate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public  class MarkerGroupObject extends TourDataBase {
	
	private int groupId = -1;
	private List<ITourData> groupList = new ArrayList<ITourData>();
	
	public MarkerGroupObject(){
		super();
		// 101 is also the type getIconPath passes to PathTools, which selects the GP_ image for
		// it.
		this.object_type_id = 101;
	}
	//主要用于  数据load时 创建id
	private static List<String> allMd5List = new ArrayList<String>();
	public void createId( ) {
		
		int costlySpotSize = groupList.size();
		// An empty group gets 4999999, one below the lowest id the hash branch can produce.
		if( costlySpotSize < 1 )
			groupId = 4999999;
		else{
			String md5 = "";
			for ( int i=0; i< costlySpotSize; i++ ) {
				ITourData item = groupList.get(i);
				if( item != null ) {
					md5 += item.getTourId();
				}
			}
			
			md5 = MD5Util.getStringMd5( md5 );
			// Example: the first distinct member-id string is stored at index 0 and gives 5000000,
			// and a second distinct one gives 5000001. A repeated string reuses its earlier index.
			int indexOf = allMd5List.indexOf( md5 );
			if( indexOf == -1 ) {
				allMd5List.add( md5 );
				indexOf = allMd5List.size() - 1;
			}
			groupId = indexOf + 5000000; //这里起始定义为 5000000 
		}
	}
	

	@Override
	public int getTourId() {
		return groupId;
	}

	@Override
	public double getTourLat() {
		int costlySpotSize = groupList.size();
		// An empty group returns 999.0. Otherwise the result is the plain mean, so members at 18.2
		// and 18.4 give 18.3.
		if( costlySpotSize < 1 )
			return 999.0;
		else{
			double latTmp = 0.0;
			for ( int i=0; i< costlySpotSize; i++ ) {
				latTmp += groupList.get(i).getTourLat();
			}
			return latTmp/costlySpotSize;
		}
	}

	@Override
	public double getTourLng() {
		int costlySpotSize = groupList.size();
		if( costlySpotSize < 1 )
			return 999.0;
		else{
			double lngTmp = 0.0;
			for ( int i=0; i< costlySpotSize; i++ ) {
				lngTmp += groupList.get(i).getTourLng();
			}
			return lngTmp/costlySpotSize;
		}
	}
	
	public List<ITourData> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<ITourData> groupList) {
		this.groupList = groupList;
	}



public GeoCoordinate getCenterCoord() {
	int costlySpotSize = groupList.size();
	// An empty group returns null here, not the 999.0 that the lat and lng getters use.
	if( costlySpotSize < 1 )
		return null;
	else{
		double latTmp = 0.0;
		double lngTmp = 0.0;
		for ( int i=0; i< costlySpotSize; i++ ) {
			latTmp += groupList.get(i).getTourLat();
			lngTmp += groupList.get(i).getTourLng();
		}
		return GeoCoordinate.autoConvertCoord( latTmp/costlySpotSize, lngTmp/costlySpotSize);
	}
}

	@Override
	public String getIconPath() {
		int iconNum = groupList.size();
		String path = PathTools.getGroupMarkerPath( iconNum, 101);
		// If the numbered image is not on disk yet, a task is started to create it and the default
		// group icon is returned meanwhile. A later call returns the real path once the file
		// exists.
		if( new File( path ).exists() )
			return path;
		else{
			CreateGroupMarkerRunnable.startTask(TourDataTool.getMarkerGroupTypeId(iconNum, 101), path, iconNum, 101);
			return DefinitionAdv.getSpotCoodDefPath( "markerGroup" );
		}
	}

	@Override
	public double getMaxLat() {
		// -999.0 is treated as not yet computed. The first result is cached, so later changes to
		// groupList are not reflected. An empty group returns 999.0 and caches nothing.
		if( maxLat == -999.0 ) {
			int costlySpotSize = groupList.size();
			if( costlySpotSize < 1 )
				return 999.0;
			else{
				double lat = 0;
				for ( int i=0; i< costlySpotSize; i++ ) {
					lat = Math.max ( lat, groupList.get(i).getTourLat() );
				}
				
				maxLat = lat;
			}
		}
		return maxLat;
	}

	@Override
	public double getMaxLng() {
		if( maxLng == -999.0 ) {
			int costlySpotSize = groupList.size();
			if( costlySpotSize < 1 )
				return 999.0;
			else{
				double lat = 0;
				for ( int i=0; i< costlySpotSize; i++ ) {
					lat = Math.max ( lat, groupList.get(i).getTourLng() );
				}
				
				maxLng = lat;
			}
		}
		return maxLng;
	}

	@Override
	public double getMinLat() {
		if( minLat == -999.0 ) {
			int costlySpotSize = groupList.size();
			if( costlySpotSize < 1 )
				return 999.0;
			else{
				double lat = 9999;
				for ( int i=0; i< costlySpotSize; i++ ) {
					lat = Math.min ( lat, groupList.get(i).getTourLat() );
				}
				
				minLat = lat;
			}
		}
		return minLat;
	}

	@Override
	public double getMinLng() {
		if( minLng == -999.0 ) {
			int costlySpotSize = groupList.size();
			if( costlySpotSize < 1 )
				return 999.0;
			else{
				double lat = 9999;
				for ( int i=0; i< costlySpotSize; i++ ) {
					lat = Math.min ( lat, groupList.get(i).getTourLng() );
				}
				
				minLng = lat;
			}
		}
		return minLng;

	}

	
}
