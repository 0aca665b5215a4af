/*
 * Holds the parameters of one data download and derives from them the request URL, the tour data
 * id and an MD5 of the id and name.
 */
package com.quarilia.sanyatourism.runnable;

import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.MD5Util;
import com.quarilia.sanyatourism.service.NetWorkTools;

import java.util.List;

public class DataDownObject {
	public int id = 0;
	public int type = 0;
	public int datatype = 0;
	public List<Integer> list;
	public DataDownloadRunnable.OnDownloadListener listener = null;
	public String name = "";

	public DataDownObject() {

	}

	/** 获取线路信息MD5 */
	public String getRouteMd5() {
		return MD5Util.getStringMd5(id + "_" + name);
	}

	public int getTourId() {
		return TourDataTool.getTourDataId(type, id);
	}

	public String getUrl() {
		// The template from getDataUrl is filled in order with id, type and datatype.
		return String.format(NetWorkTools.getDataUrl(), id, type, datatype);
	}
}
