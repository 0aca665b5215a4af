/*
 * Process-wide singleton holding two growable lists, the main icon entries and the top icon
 * entries, that JsonFDate appends to. The helpers treat the last element as the current one. The
 * add methods append a blank entry and return it, the no-argument getters return the last entry,
 * and an out-of-range index gives null instead of throwing. The lists are public and only
 * getInstance takes a lock.
 */
package com.quarilia.sanyatourism.ForJson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主资源地址类 MainResourceInfo
 */
public class MainResourceInfo implements Serializable {

	private static final long serialVersionUID = -6919917412612654357L;

	/**
	 *  配置文件名称
	 */
	public static final String cfgName = "/jsoninfo";

	/**
	 * 保存图标信息数组
	 */
	public ArrayList<DataTag> mDataTag;
	/**
	 * 保存顶部图标信息数组
	 */
	public ArrayList<TopDataTag> mTopDataTag;

	public static Boolean addnew = true;

	public static int middleposition;

	private static MainResourceInfo instance;

	public static MainResourceInfo getInstance() {
		synchronized (MainResourceInfo.class) {
			// Creation happens inside the class lock so concurrent first calls share one instance;
			// the public constructor can still make separate instances with their own lists.
			if (instance == null) {
				instance = new MainResourceInfo();
			}
			return instance;
		}
	}

	/**
	 * Constructor
	 */
	public MainResourceInfo() {
		mDataTag = new ArrayList<DataTag>();
		mTopDataTag = new ArrayList<TopDataTag>();
	}
	
	public int getDataTagCurrentIndex()
	{
		// Gives -1 for an empty list, which getDataTag(int) turns into null.
		return mDataTag.size() -1;
	}
	
	public DataTag addDataTag()
	{
		DataTag datatag = new DataTag();  
        mDataTag.add(datatag);  
        return datatag; 
	}
	
	public DataTag getDataTag()
	{
		return getDataTag(getDataTagCurrentIndex());
	}
	
	public DataTag getDataTag(int nIndex)
	{
		DataTag datatag = null;  
		if (nIndex>=0 && nIndex<mDataTag.size() )
		{		
			datatag = mDataTag.get(nIndex);  
		}
        return datatag; 
	}
	public int getTopDataTagCurrentIndex()
	{
		return mTopDataTag.size() -1;
	}
	
	public TopDataTag addTopDataTag()
	{
		TopDataTag datatag = new TopDataTag();  
        mTopDataTag.add(datatag);  
        return datatag; 
	}
	
	public TopDataTag getTopDataTag()
	{
		return getTopDataTag(getTopDataTagCurrentIndex());
	}
	
	public TopDataTag getTopDataTag(int nIndex)
	{
		TopDataTag datatag = null;  
		if (nIndex>=0 && nIndex<mTopDataTag.size() )
		{		
			datatag = mTopDataTag.get(nIndex);  
		}
        return datatag; 
	}
	
	public void removelastDataTag()
	{
		// The size check makes removing from an empty list a no-op instead of an
		// IndexOutOfBoundsException.
		if (getmDataTagSize() > 0)
		{
			mDataTag.remove(getmDataTagSize()-1);
		}
	}
	
	public void removelastTopDataTag()
	{
		if (getmTopDataTagSize() > 0)
		{
			mTopDataTag.remove(getmTopDataTagSize()-1);
		}
	}
	
	public int getmDataTagSize(){
		
		return mDataTag.size(); 
	}
	
	public int getmTopDataTagSize(){
		
		return mTopDataTag.size(); 
	}

}
