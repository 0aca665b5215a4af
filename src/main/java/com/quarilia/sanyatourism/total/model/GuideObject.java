/*
 * Holds one guide source entry: a title, a sort key, a source link and a list of Sub items. All
 * four are set once through the constructor and read back through getters, since the class has no
 * setters.
 */
package com.quarilia.sanyatourism.total.model;

import java.io.Serializable;
import java.util.List;

public class GuideObject implements Serializable{
	
	
	private static final long serialVersionUID = 4008928528804112436L;
	/**
	 * 原文出处 title
	 */
	private String name;
	/**
	 * 排序id
	 */
	private int sort_id;
	/**
	 * 出处原链接
	 */
	private String url;
	/**
	 * 景区介绍
	 */
	private List<Sub> sub;
	
	
	public GuideObject(String name,int sort_id,String url,List<Sub> sub){
		this.name = name;
		this.sort_id = sort_id;
		this.url = url;
		this.sub = sub;
	}


	public String getName() {
		return name;
	}


	public int getSort_id() {
		return sort_id;
	}


	public String getUrl() {
		return url;
	}


	public List<Sub> getSub() {
		return sub;
	}
	
	

}
