/*
 * Builds each server URL by appending a path and query to one shared base. The base starts empty,
 * so the getters return bare paths until resetBaseUrl runs. resetBaseUrl also writes
 * ConnectServerObject.BASE_URL, which keeps the two in step.
 */
package com.quarilia.sanyatourism.service;

import com.quarilia.sanyatourism.total.network.ConnectServerObject;

// 服务器地址：所有URL都基于同一个根地址，config.txt 的 address= 可以改变它
public class NetWorkTools {
	/**
	 * Values for the dataType and datatype parameters of the audio and data URLs.
	 */
	public static final int Audio_Data_Type_Main = 0;
	public static final int Audio_Data_Type_Scene = 1;
	public static final int Audio_Data_Type_Complex = 2;

	private static String baseUrl = "";

	public static String getBaseUrl() {
		return baseUrl;
	}

	public static void resetBaseUrl(String url) {
		if (!url.toLowerCase().startsWith("http")) {
			url = "http://" + url;
		}
		if (!url.endsWith("/")) {
			url = url + "/";
		}
		baseUrl = url;
		ConnectServerObject.BASE_URL = url;
	}

	public static String getImageUrl() {
		return baseUrl + "tourUpload/image?";
	}

	public static String getTourUploadUrl() {
		return baseUrl + "tourUpload/";
	}

	public static String getShareUrl() {
		return baseUrl + "tourUpload/share/";
	}

	public static String getDigestUrl() {
		return baseUrl + "tour/";
	}

	public static String getAudioUrl(String md5, int id, int type, int dataType) {
		return baseUrl + "tourUpload/audio?md5=" + md5 + "&id=" + id + "&type=" + type + "&datatype=" + dataType;
	}

	// String.format(getDataUrl(), id, type, datatype)
	public static String getDataUrl() {
		return baseUrl + "tourUpload/data?id=%d&type=%d&datatype=%d";
	}

	// String.format(getDownloadServerUrl(), id, type)
	public static String getDownloadServerUrl() {
		return baseUrl + "tour/downloadinfo?id=%d&type=%d";
	}

	public static String getDownloadFromServerUrl(int id, int type, int downloadType) {
		return baseUrl + "tourUpload/download?id=" + id + "&type=" + type + "&downloadtype=" + downloadType;
	}

	public static String getLastCityUrl(double lat, double lng) {
		return baseUrl + "tour/lastcity?lat=" + lat + "&lng=" + lng;
	}

	public static String getTraceLineUrl(String md5) {
		return baseUrl + "tour/traceline?md5=" + md5;
	}

	/**
	 * Built on getShareUrl, so it follows the same base.
	 */
	public static String getTraceLineDefForntCoverUrl() {
		return getShareUrl() + "cover.jpg";
	}

	public static String getMoreUrl() {
		return baseUrl + "tour/more";
	}
}
