/*
 * Singleton list of spot types that loads itself from a bundled asset the first time its size or
 * an entry is requested, and that any JSON string can replace. JXJson puts the same parsed entries
 * into this holder and into SpotIndexForAllTypeSeriable, so both stay in step after each parse.
 * getSpotIndexs returns either the whole list or only the types whose ids appear in the global
 * type list.
 */
package com.quarilia.sanyatourism.ForJson;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.utils.Configure;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.service.GlobalParam;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * SpotIndex Seriable
 */
public class SpotIndexForTypeSeriable implements Serializable {

	private static final long serialVersionUID = 7658336740636371368L;
	public ArrayList<Spotindex> mSpotIndex;
	
	private static SpotIndexForTypeSeriable instance;
	
	public static SpotIndexForTypeSeriable getInstance() {
		synchronized(SpotIndexForTypeSeriable.class) {
			if (instance == null) {
				instance = new SpotIndexForTypeSeriable();
			}
			return instance;
		}
	}

	public SpotIndexForTypeSeriable() {
		mSpotIndex = new ArrayList<Spotindex>();
	}
	// 解析JSON 景点类型数据，同时更新全部类型列表
	public void  JXJson(String jsonString,boolean reset)
	{
		Type typeOfT = new TypeToken<List<Spotindex>>() {}.getType();
		Gson gsom=new Gson();			
		List<Spotindex> list = gsom.fromJson(jsonString, typeOfT);		
		SpotIndexForAllTypeSeriable spotindexforalltype = SpotIndexForAllTypeSeriable.getInstance();
		// Both lists are cleared before adding, so each parse replaces rather than appends. They
		// hold the same entry objects, so setChecked on one is visible through the other.
		spotindexforalltype.mSpotIndexs.clear();
		spotindexforalltype.mSpotIndexs.addAll(list);
		mSpotIndex.clear();
		mSpotIndex.addAll(list);
	}
	// 从assets加载景点类型文件
			public void initData()
			{
				// Loads only while the list is empty. If the asset is missing or unreadable the
				// error is printed and the list stays empty, so the next access tries again.
				if (mSpotIndex.size()==0)
				{
					InputStream localstream;
					try {	
						localstream = MyApp.getInstance().getAssets().open("mainresourse"+File.separator+OtherAppUtil.getLangStr("spotindex"));
						String str = Configure.readFile(localstream, "utf-8");	
						JXJson(str,false);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}				
				}
			}

	public Spotindex getSpotindex(int nIndex)
	{
		if (mSpotIndex.size()<1)
		{
			// Threads that both saw an empty list load in turn under this lock; the second finds
			// the list filled by initData's own size check and skips.
			synchronized(this) {
				initData();
			}
		}
		
		Spotindex spotIndex = null;
		if (nIndex>=0 && nIndex<mSpotIndex.size() )
		{		
			spotIndex = mSpotIndex.get(nIndex);
		}
		return spotIndex;
	}
	
	public int getmSpotindexSize()
	{	
		if (mSpotIndex.size()<1)
		{
			synchronized(this) {
				initData();
			}
		}
		return mSpotIndex.size();
	}
	
	/*
	 * 查询某个类型景点的Marker图标URL地址
	 * */
	public String getSpotTypeMarkerIcon(int spottype){
		
		
		
		// getmSpotindexSize is evaluated on each loop test and loads the asset if needed, so this
		// lookup works before any JSON parse, unlike the one in SpotIndexForAllTypeSeriable.
		for (int nIndex=0;nIndex<getmSpotindexSize();nIndex++ )
		{
			Spotindex spotIndex = getSpotindex(nIndex);
			if (spotIndex.getId() ==spottype){
				return spotIndex.getSpot_marker_icon_web();
			}
		}
		return "";
		
	}
	
	public ArrayList<Spotindex> getSpotIndexs(boolean bSelectedTypes)
	{
		ArrayList<Spotindex> types=new ArrayList<Spotindex>();  
		if (bSelectedTypes==false)
		{
			// With false the caller receives the live internal list, and this method never
			// triggers loading. With true a new list is built in original order: ids [1, 2, 3]
			// with global types [2, 3, 99] give entries 2 and 3.
			types = mSpotIndex;
		}else
		{
			List<Integer> globalType = GlobalParam.getSpotAllTypes();
			for (int i=0;i<mSpotIndex.size();i++)
			{
				if (globalType.contains(mSpotIndex.get(i).getId()))
				{
					types.add(mSpotIndex.get(i));
				}
			}
		}
		
		return types;
	}
}
