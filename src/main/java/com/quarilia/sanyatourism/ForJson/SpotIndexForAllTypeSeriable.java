/*
 * Singleton list of every spot type, replaced in full by SpotIndexForTypeSeriable.JXJson, with
 * lookups from a type id to its marker or home icon URL. Both lookups scan in order and return the
 * first entry whose id matches. They return an empty string when nothing matches or the list is
 * still empty, since this class never loads data itself.
 */
package com.quarilia.sanyatourism.ForJson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 全部景点类型数据类
 */
public class SpotIndexForAllTypeSeriable implements Serializable {

	private static final long serialVersionUID = 5948658416099110132L;
	public ArrayList<Spotindex> mSpotIndexs;
	
	private static SpotIndexForAllTypeSeriable instance;
	
	public static SpotIndexForAllTypeSeriable getInstance() {
		synchronized(SpotIndexForAllTypeSeriable.class) {
			if (instance == null) {
				instance = new SpotIndexForAllTypeSeriable();
			}
			return instance;
		}
	}
	
	public SpotIndexForAllTypeSeriable() {
		mSpotIndexs = new ArrayList<Spotindex>();
	}
	
	public Spotindex getSpotindex(int nIndex)
	{
		Spotindex spotIndex = null;
		// Negative or too-large indexes give null; the lookup loops stay within range, so they
		// never receive it.
		if (nIndex>=0 && nIndex<mSpotIndexs.size() )
		{		
			spotIndex = mSpotIndexs.get(nIndex);
		}
		return spotIndex;
	}
	
	/*
	 * 查询某个类型景点的Marker图标URL地址
	 * */
	public String getSpotTypeMarkerIcon(int spottype){
		
		
		
		for (int nIndex=0;nIndex<mSpotIndexs.size();nIndex++ )
		{
			Spotindex spotIndex = getSpotindex(nIndex);
			if (spotIndex.getId() ==spottype){
				return spotIndex.getSpot_marker_icon_web();
			}
		}
		return "";
		
	}
	
	/*
	 * 查询某个类型景点的首页图标URL地址
	 * */
	public String getSpotTypeHomeIcon(int spottype){
		
		
		
		for (int nIndex=0;nIndex<mSpotIndexs.size();nIndex++ )
		{
			Spotindex spotIndex = getSpotindex(nIndex);
			if (spotIndex.getId() ==spottype){
				return spotIndex.getHome_icon();
			}
		}
		return "";
		
	}

}
