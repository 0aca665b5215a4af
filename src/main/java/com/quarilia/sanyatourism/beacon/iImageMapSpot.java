/*
 * Places one tour object on a base image map. spottype and spotid identify the object,
 * pixel_x/pixel_y give its drawn position, and pixel_real_x/pixel_real_y give the position worked
 * out from its latitude and longitude. The show flags choose whether text and an image are drawn.
 * The marker and label image sizes start at 0 until a caller sets them. getSpTourData resolves the
 * tour object from TourDataTool.allSpotCacheList on first use and caches it.
 */
package com.quarilia.sanyatourism.beacon;

import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;

public class iImageMapSpot  {
	private int spotid = -1;// 景点id(城市，景区，spot的id)
	private int spottype = -1;// spot类型(city/scene/spot)
	public String comments = "";// room number/room name/exhibit name/restaurant name
	/******** 标记点在底图的实际像素值 ********/
	private int pixel_x = -1;
	private int pixel_y = -1;
	/******** 标记点在地图上经纬度计算出的像素值 ********/
	private int pixel_real_x = -1;
	private int pixel_real_y = -1;
	/**
	 * 1--景点跟iBeacon一一对应;0--一个iBeacon对应多个景点
	 */
	private boolean primary = true;
		
	private boolean show_text = false;
	private boolean show_image = false;
	/**
	 * These sizes stay 0 until the matching setters are called, because the constructor does not
	 * set them.
	 */
	private int markerImageWidth=0;
	private int markerImageHeight=0;
	private int markerLabelImageWidth=0;
	private int markerLabelImageHeight=0;
	private ITourData sp=null;

	public iImageMapSpot(int spotid, int spottype, int pixel_x,int pixel_y,int pixel_x_real,int pixel_y_real,String comments,boolean showText,boolean showImage) {
		this.spotid = spotid;
		this.spottype = spottype;
		this.pixel_x = pixel_x;
		this.pixel_y = pixel_y;
		this.pixel_real_x = pixel_x_real;
		this.pixel_real_y = pixel_y_real;
		this.comments = comments;
		// The flags are set through the setters, so any logic added to those setters also runs at
		// construction.
		this.setShow_text(showText);
		this.setShow_image(showImage);
	}

	/**
	 * Builds the same combined key from spottype and spotid that getSpTourData uses for its
	 * lookup.
	 */
	public int getToudId() {
		return TourDataTool.getTourDataId(this.spottype,this.spotid);
	}
	
	public int getSpotid() {
		return spotid;
	}


	public int getSpottype() {
		return spottype;
	}


	public int getPixel_x() {
		return pixel_x;
	}

	public int getPixel_y() {
		return pixel_y;
	}

	public int getPixel_real_x() {
		return pixel_real_x;
	}

	public int getPixel_real_y() {
		return pixel_real_y;
	}

	public boolean isPrimary() {
		return primary;
	}
	
	/**
	 * Every part starts with a space, so the result begins with one; the show flags and image
	 * sizes are not included.
	 */
	public String getPrintInfo() {
		String str = "";
		str += " spotid=" + spotid;
		str += " spottype=" + spottype;
		str += " primary=" + primary;
		str += " pixel_real_x=" + pixel_real_x;
		str += " pixel_real_y=" + pixel_real_y;
		str += " pixel_x=" + pixel_x;
		str += " pixel_y=" + pixel_y;

		str += " comments=" + comments;

		return str;
	}
	
	public ITourData getSpTourData() {
		if(sp==null)
			sp=TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,TourDataTool.getTourDataId(this.spottype,this.spotid));
		return sp;
	}

	public int getMarkerImageWidth() {
		return markerImageWidth;
	}

	public void setMarkerImageWidth(int markerImageWidth) {
		this.markerImageWidth = markerImageWidth;
	}

	public int getMarkerImageHeight() {
		return markerImageHeight;
	}

	public void setMarkerImageHeight(int markerImageHeight) {
		this.markerImageHeight = markerImageHeight;
	}

	public int getMarkerLabelImageWidth() {
		return markerLabelImageWidth;
	}

	public void setMarkerLabelImageWidth(int markerLabelImageWidth) {
		this.markerLabelImageWidth = markerLabelImageWidth;
	}

	public int getMarkerLabelImageHeight() {
		return markerLabelImageHeight;
	}

	public void setMarkerLabelImageHeight(int markerLabelImageHeight) {
		this.markerLabelImageHeight = markerLabelImageHeight;
	}
	
	public boolean isShow_text() {
		return show_text;
	}

	public void setShow_text(boolean show_text) {
		this.show_text = show_text;
	}

	public boolean isShow_image() {
		return show_image;
	}

	public void setShow_image(boolean show_image) {
		this.show_image = show_image;
	}
}
