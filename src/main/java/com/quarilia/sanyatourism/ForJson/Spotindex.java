/*
 * Holds one spot category as a mutable bean: an int id, a name, a selection flag and several icon
 * strings, each read and written only through its paired getter and setter, with no checks on the
 * values given.
 */
package com.quarilia.sanyatourism.ForJson;

public class Spotindex  {
	
	private String spot_marker_icon_web;// marker图标
	/**
	 * Starts false on a new object and changes only through setChecked.
	 */
	private boolean checked;//是否选中
	private String spot_icon_web;//景点图标
	private String spot_icon_web_select;//选中景点图标
	/**
	 * Starts at 0 until setId is called, so a 0 may mean it was never set.
	 */
	private int id;		//景点分类标识
	private String name;//分类名称
	private String home_icon;// 首页图标
	
	
	
	public String getSpot_marker_icon_web() {
		return spot_marker_icon_web;
	}
	public void setSpot_marker_icon_web(String spot_marker_icon_web) {
		this.spot_marker_icon_web = spot_marker_icon_web;
	}
	/**
	 * Uses the is prefix that bean conventions give a boolean getter, so the property reads as
	 * checked.
	 */
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public String getSpot_icon_web() {
		return spot_icon_web;
	}
	public void setSpot_icon_web(String spot_icon_web) {
		this.spot_icon_web = spot_icon_web;
	}
	public String getSpot_icon_web_select() {
		return spot_icon_web_select;
	}
	public void setSpot_icon_web_select(String spot_icon_web_select) {
		this.spot_icon_web_select = spot_icon_web_select;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHome_icon() {
		return home_icon;
	}
	public void setHome_icon(String home_icon) {
		this.home_icon = home_icon;
	}
	
}
