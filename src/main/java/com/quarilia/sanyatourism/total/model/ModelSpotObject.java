/*
 * Describes one spot inside a route day: the complex it belongs to, the day and position it takes,
 * and its name, description, thumbnail, coordinates and type. All of these are set by the
 * constructor and read through getters, and LineParamObject keeps these spots in its per-day list.
 */
package com.quarilia.sanyatourism.total.model;

import java.io.Serializable;

public class ModelSpotObject implements Serializable {
	private static final long serialVersionUID = -864932196870986011L;
	private int complex_id;				/*!< 景区id */
	private int day_id;					/*!< 这是第几天 */
	private int sort_id;					/*!< 这是第几个排序 */
	private String name;				/*!< 名字 */
	private String desc;				/*!< 描述 */
	private int thumb_file_id;				/*!< 封面id */
	private double lat;				/*!< 纬度 */
	private double lng;				/*!< 经度 */
	private int object_type_id;				/*!< 类型 */
	private String thumb_file_md5;
	
	/**
	 * Only a null md5 triggers the fallback to the thumbnail id as text (id 9 gives "9"); unlike
	 * the city and scene models, an empty md5 is returned as it is.
	 */
	public String getThumb_file_md5(){
		if(thumb_file_md5==null){
			return ""+thumb_file_id;
		}
		
		return thumb_file_md5;
	}
	
	
	public ModelSpotObject(int complex_id,int day_id,int sort_id,String name,String desc,int thumb_file_id,double lat,double lng,int object_type_id,String thumb_file_md5){
		this.complex_id =  complex_id;
		this.day_id = day_id;
		this.sort_id = sort_id;
		this.name = name;
		this.desc =desc;
		this.thumb_file_id = thumb_file_id;
		this.lat = lat;
		this.lng = lng;
		this.object_type_id = object_type_id;
		this.thumb_file_md5 = thumb_file_md5;
	}



	public int getComplex_id() {
		return complex_id;
	}



	public int getDay_id() {
		return day_id;
	}



	public int getSort_id() {
		return sort_id;
	}



	public String getName() {
		return name;
	}



	public String getDesc() {
		return desc;
	}



	public int getThumb_file_id() {
		return thumb_file_id;
	}



	public double getLat() {
		return lat;
	}



	public double getLng() {
		return lng;
	}



	public int getObject_type_id() {
		return object_type_id;
	}
	
	
	
	
}
