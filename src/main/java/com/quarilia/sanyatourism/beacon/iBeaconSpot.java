/*
 * Describes one iBeacon, identified by proximity UUID, major and minor, and ties it to a tour
 * object through spottype and spotid. setRssi stores the live signal strength next to the rssi_min
 * threshold, and timegap is carried as configuration for spacing repeat announcements.
 * getSpTourData looks the tour object up in TourDataTool.allSpotCacheList on first use and keeps
 * it. getPrintInfo and getSaveInfo render the settings as labelled text or as a saved line.
 */
package com.quarilia.sanyatourism.beacon;

import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;

public class iBeaconSpot {
	private String name = "";// ibeacon名字

	private int major = -1;// ibeacon主区分值

	private int minor = -1;// ibeacon次区分值

	private String proximityUuid = "";// 标识
	private int spotid = -1;// 景点id(城市，景区，spot的id)
	private int spottype = -1;// spot类型(city/scene/spot)
	public String comments = "";// room number/room name/exhibit name/restaurant
								// name
	/******************** 最小广播强度 -- 连接上ibeacon 极限距离设置 ******************** */
	private int rssi_min = 0;

	private int rssi_current = 0;// 当前真实的广播强度
	/********************
	 * 时间间隔设置 -- 两个相同的ibeacon播放语音信息的时间设定
	 ********************/
	private int timegap = 0;// 时间间隔
	
	/**
	 * Cache for getSpTourData; it stays null until a lookup returns a result.
	 */
	private ITourData sp=null;

	public iBeaconSpot(String name, int major, int minor, String proximityUuid,
			int spotid, int spottype, int rssimin, int timegap,
			String comments) {
		this.name = name;
		this.major = major;
		this.minor = minor;
		this.proximityUuid = proximityUuid;
		this.spotid = spotid;
		this.spottype = spottype;
		rssi_min = rssimin;
		this.timegap = timegap;
		this.comments = comments;
	}

	public String getName() {
		return name;
	}


	public String getProximityUuid() {
		return proximityUuid;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}
	/**
	 * Combines spottype and spotid into the single key that getSpTourData also uses for its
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

	/** 设置当前rssi */
	public void setRssi(int rssi) {
		this.rssi_current = rssi;
	}

	/**
	 * <p>
	 * Description: 获取rssi值
	 * </p>
	 */
	public int getRssi() {
		return rssi_current;
	}

	/**
	 * <p>
	 * Description: 获取限制距离
	 * </p>
	 */
	public int getRssi_min() {
		return rssi_min;
	}

	/**
	 * <p>
	 * Description: 设置限制距离
	 * </p>
	 */
	public void setRssi_min(int rssi_min) {
		this.rssi_min = rssi_min;
	}

	public int getTimegap() {
		return timegap;
	}

	public String getPrintInfo() {
		String str = "";
		str += "name=" + name;
		str += " proximityUuid=" + proximityUuid;
		str += " major=" + major;
		str += " minor=" + minor;
		str += " rssi_min=" + rssi_min;
		str += " timegap=" + timegap;

		str += " spotid=" + spotid;
		str += " spottype=" + spottype;
		str += " comments=" + comments;

		return str;
	}

	/**
	 * Produces one CRLF-terminated line in the order name, UUID, major, minor, rssi_min, spotid,
	 * spottype, timegap, comments. Here timegap comes after spottype, unlike in getPrintInfo, so
	 * anything reading saved lines must use this order.
	 */
	public String getSaveInfo() {

		String str = "";
		str += name;
		str += "," + proximityUuid;
		str += "," + major;
		str += "," + minor;
		str += "," + rssi_min;
		str += "," + spotid;
		str += "," + spottype;
		str += "," + timegap;
		str += "," + comments;
		str += "\r\n";
		return str;
	}
	public ITourData getSpTourData() {
		// A null lookup result is not cached, so the search runs again on the next call.
		if(sp==null)
			sp=TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,TourDataTool.getTourDataId(this.spottype,this.spotid));			
		return sp;
	}
}
