/*
 * Builds local paths for downloadable data, caches URL responses as files, and downloads a URL to
 * disk. A data path is the object's base path from DefinitionAdv plus a file name picked from
 * DATA_FILES by one of the data_type constants. The URL cache stores each response under the cache
 * directory, in a file named by MD5Util.getStringMd5 of the URL. startDown streams an HTTP body
 * into a temporary file and renames it into place only after the whole body has been read.
 */
package com.quarilia.sanyatourism.data;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.FileHandler;
import com.quarilia.sanyatourism.happytour.utils.MD5Util;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 按需下载的数据放在对象目录 (a/c/s/p/r/<id>/) 下；URL 应答缓存
public class DataDownTool {
	/**
	 * Each constant is an index into DATA_FILES, so the two must stay in the same order. A value
	 * outside 0..12 makes getDataDownPath throw ArrayIndexOutOfBoundsException.
	 */
	public static final int data_type_all_zip = 0;
	public static final int data_type_country_index = 1;
	public static final int data_type_country_guide = 2;
	public static final int data_type_city_index = 3;
	public static final int data_type_city_spot = 4;
	public static final int data_type_city_guide = 5;
	public static final int data_type_scene_index = 6;
	public static final int data_type_scene_spot = 7;
	public static final int data_type_scene_guide = 8;
	public static final int data_type_spot_index = 9;
	public static final int data_type_spot_desc = 10;
	public static final int data_type_spot_tts = 11;
	public static final int data_type_spot_guide = 12;

	// 整包下载时是一个目录：下载后建立，包解压到它的上级（对象目录）
	private static final String[] DATA_FILES = {"data", "index.xml", "guide.xml", "index.xml", "spot.xml", "guide.xml",
			"index.xml", "spot.xml", "guide.xml", "index.xml", "index.xml", "index.xml", "guide.xml"};

	public static String getDataBasePath(int id, int type) {
		return DefinitionAdv.getDataPath(id, type);
	}

	public static String getDataDownPath(int id, int type, int dataType) {
		// The name is appended with no separator added here; for example, data_type_city_spot (4)
		// gives the base path followed by spot.xml.
		return getDataBasePath(id, type) + DATA_FILES[dataType];
	}

	private static File getUrlCacheFile(String url) {
		return new File(MyApp.getInstance().getCachePath() + "/url/" + MD5Util.getStringMd5(url));
	}

	public static String getUrlCache(String url) {
		File file = getUrlCacheFile(url);
		// A missing file returns null, which callers can tell apart from cached empty content.
		if (!file.exists()) {
			return null;
		}
		return FileHandler.getFileContentNoDecrypt(file.getPath());
	}

	public static void saveUrlCache(String url, String content) {
		try {
			File file = getUrlCacheFile(url);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// The content is written with the platform default charset. Any failure is printed and
			// ignored, so a save never throws to the caller.
			out.write(content.getBytes());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下载到临时文件，完成后改名为 savePath
	public static boolean startDown(String url, String savePath) {
		File file = new File(savePath);
		File tmp = new File(savePath + ".tmp");
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(ConnectServerObject.ConnectTimeout);
			conn.setReadTimeout(ConnectServerObject.ReadTimeout);
			// Any status other than 200 returns false before the temporary file is created, which
			// leaves an existing savePath untouched.
			if (conn.getResponseCode() != 200) {
				return false;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			// Returns the rename result. A half-written body never appears under savePath, because
			// only the .tmp file is written during the copy.
			return tmp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
