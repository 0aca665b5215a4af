/*
 * Holds a tour route: its text fields, an ordered coordinate list parsed from a string, and
 * parallel lists of spot ids and spot types that are combined into tour ids. getName and
 * getTourIdList derive their results instead of returning stored values.
 */
package com.quarilia.sanyatourism.data;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.service.GeoCoordinate;

import java.util.ArrayList;

public class Route {		//路由对象 
	private String TAG = "Route" ; 
	private String name = "";	//标题
	private String note = "";	//路线说明
	private String thumbmd5 = "";//图片md5
	private int id = -1;		//	路线ID
	private int sortId = -1;		//	升序排序
	private int timer = -1;		//	游玩时间
	private ArrayList<Integer> spotList = new ArrayList<Integer>();		
	private ArrayList<Integer> spotTypeList = new ArrayList<Integer>();
	private ArrayList<GeoCoordinate> coordList = new ArrayList<GeoCoordinate>();	//路线坐标, 格式为用;分开的 lat:lng
	private double minZoom = -1;	//路线最小显示地图的缩放级别 设定一个默认值
	
	public Route(){
		this.name = "";
	}

	public ArrayList<GeoCoordinate> getCoordList() {
		return coordList;
	}
	
	public void parseCoordList(String origin) {
		// Clearing first means each call replaces any earlier coordinates, and null or empty input
		// leaves the list empty. Example: 18.25:109.5;bad;18.3:109.6 yields two points, because
		// the middle part has no colon.
		coordList.clear();
		
		if( origin == null || origin.length() < 1 )
			return;
		String[] points = origin.split(";");
		if( points == null )
			return;
		
		for( int i=0; i<points.length; i++) {
			String coord[] = points[i].split(":");
			if( coord == null || coord.length < 2 )
				continue;
			// A point whose numbers fail to parse is dropped, and the remaining points are kept.
			try {
				GeoCoordinate tool = GeoCoordinate.autoConvertCoord(Double.valueOf(coord[0]), Double.valueOf(coord[1]) );
				coordList.add(tool);
			} catch (Exception e) {}
		}
	}

	/**
	 * The route id maps through TourDataTool.getId to a scene. When that scene is loaded, the
	 * result is the scene name followed by the route name in parentheses; otherwise it is the
	 * plain name.
	 */
	public String getName() {
		//判断是哪个School的
		int shcoolId = TourDataTool.getId( id );
		SceneObject scene = MyApp.getInstance().getSceneObject(shcoolId);
		if( scene != null ) {
			return scene.getTourName() + "(" +name +")";
		}
		else
			return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getThumbmd5() {
		return thumbmd5;
	}

	public void setThumbmd5(String thumbmd5) {
		this.thumbmd5 = thumbmd5;
	}

	public ArrayList<Integer> getTourIdList() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		// spotList and spotTypeList are parallel lists filled by addList and addTypeList. If their
		// sizes differ, the result is empty.
		if( spotList.size() != spotTypeList.size() ) {
			return list;
		}
		for( int i=0; i<spotList.size(); i++ ) {
			int tourId;
			// Type 0 adds 10000, type 2 adds 100000, type 3 adds 200000, and any other type keeps
			// the id. Example: spot 5 of type 2 becomes 100005.
			if( spotTypeList.get(i) == 0 ) {
				tourId = ( 10000 + spotList.get(i) );
			}
			else if( spotTypeList.get(i) == 2 ) {
				tourId = ( 100000 + spotList.get(i) );
			}
			else if( spotTypeList.get(i) == 3 ) {
				tourId = ( 200000 + spotList.get(i) );
			}
			else {
				tourId =  spotList.get(i);
			}
			list.add( tourId );
		}
		return list;
		
	}
	public void addList(int spotId ) {
		spotList.add( spotId );
	}
	public void addTypeList(int spotType ) {
		spotTypeList.add( spotType );
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	
	public int getSortId() {
		return sortId;
	}

	public void setSortId(int sortId) {
		this.sortId = sortId;
	}

	public int getTimer() {
		return timer;
	}

	public void setTimer(int timer) {
		this.timer = timer;
	}


	public double getMinZoom() {
		return minZoom;
	}


	public void setMinZoom(double minZoom) {
		this.minZoom = minZoom;
	}

	public void printRoute() {	}
}
