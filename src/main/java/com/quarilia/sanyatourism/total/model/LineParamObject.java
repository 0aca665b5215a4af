/*
 * Describes one day of a route line: its day number, sort key, title, note, tip, route and
 * thumbnail ids, and the ordered ModelSpotObject list for that day. Every field except tag is set
 * once by the constructor and only read afterwards, while tag is a public slot that callers fill
 * and read directly.
 */
package com.quarilia.sanyatourism.total.model;

import java.io.Serializable;
import java.util.List;

/** 带去的参数 **/
public	class LineParamObject implements Serializable{
	
	
	private static final long serialVersionUID = 7760018095963194026L;
	private int day_id;							/*!< 第几天 */
	private int day_sort_id;							/*!< 用于排序 */
	private String day_title;						/*!< 标题 */
	private String day_note;						/*!< 说明 */
	private String day_tip;						/*!< 提示 */
	private int route_line_id;
	private int thumb_file_id;
	private List<ModelSpotObject> spotList;
	
	/**
	 * 附带一个额外数据
	 * */
	public Object tag;
	
	/**
	 * Does not touch tag, so it stays null until a caller assigns it; because tag is serialized
	 * with the other fields, whatever is stored there must be Serializable.
	 */
	public LineParamObject(int day_id,int day_sort_id,String day_title,String day_note,String day_tip,int route_line_id,int thumb_file_id,List<ModelSpotObject> spotList){
		this.day_id = day_id;
		this.day_sort_id = day_sort_id;
		this.day_title = day_title;
		this.day_note = day_note;
		this.day_tip = day_tip;
		this.route_line_id = route_line_id;
		this.thumb_file_id = thumb_file_id;
		this.spotList = spotList;
	}

	public int getDay_id() {
		return day_id;
	}

	public int getDay_sort_id() {
		return day_sort_id;
	}

	public String getDay_title() {
		return day_title;
	}

	public String getDay_note() {
		return day_note;
	}

	public String getDay_tip() {
		return day_tip;
	}

	public int getRoute_line_id() {
		return route_line_id;
	}

	public int getThumb_file_id() {
		return thumb_file_id;
	}

	public List<ModelSpotObject> getSpotList() {
		return spotList;
	}

	public Object getTag() {
		return tag;
	}
	
	
	

	
}
