/*
 * Downloads one data file for a tour over HTTP on a worker thread, with at most three downloads
 * admitted at a time. startDownTask builds a runnable that fixes its URL and save path at
 * construction, and submits it only when the network check is non-zero. run registers in the
 * shared static maps through addcurrentTask, which admits it, parks it when full, or drops a
 * duplicate. An admitted run streams into a temp file, then unzips or moves it, reloads the data,
 * reports through the listener or a broadcast, and deleteTask frees the slot and submits the next
 * parked download.
 */
package com.quarilia.sanyatourism.runnable;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.DataDownTool;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.MD5Util;
import com.quarilia.sanyatourism.service.NetWorkTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataDownloadRunnable implements Runnable {

	/**
	 * When null, the result is reported by a DataDownAction broadcast instead of callbacks.
	 */
	private OnDownloadListener listener = null;

	public interface OnDownloadListener {
		public void onDownloadFinish(int tourId, int tourType);
		public void onDownloadError(int tourId, int tourType);
	}

	/**
	 * Keyed by tour id alone, so while one download of a tour runs, another request for the same
	 * tour, even with a different data type, is dropped.
	 */
	private static SparseArray<DataDownObject> currentTask = new SparseArray<DataDownObject>();
	/**
	 * Parked downloads keyed by tour id; the lowest id is resumed first.
	 */
	private static SparseArray<DataDownObject> inDownTask = new SparseArray<DataDownObject>();
	/**
	 * Compared with <, so sizes 0, 1 and 2 admit and a fourth request is parked.
	 */
	public static final int maxDownTask = 3;
	private final int tourId;
	private final int tourType;
	private final int tourDataType;
	private final String downUrl;
	private final String savePath;
	public static final String DataDownAction = "DataDownAction";
	public static final String DataDownActionId = "DataDownActionId";
	public static final String DataDownActionType = "DataDownActionType";
	public static final String DataDownActionDataType = "DataDownActionDataType";

	public DataDownloadRunnable(int id, int type, int datatype,
			OnDownloadListener listener) {
		tourId = id;
		tourType = type;
		tourDataType = datatype;
		// The template from NetWorkTools takes three arguments in the order id, type, data type.
		downUrl = String.format(NetWorkTools.getDataUrl(), tourId, tourType,
				tourDataType);
		savePath = DataDownTool.getDataDownPath(tourId, tourType, tourDataType);
		this.listener = listener;

		MyApp.saveLog("DataDownloadRunnable  downUrl " + downUrl
				+ " savePath " + savePath, "aDown.log");
	}

	/** 开始下载 */
	public static void startDownTask(int id, int type, int datatype) {
		// A zero status submits nothing, so neither a listener callback nor a broadcast follows.
		if (MyApp.checkNetworkStatus() != 0) {
			MyApp.getDataDownThreadPool().execute(
					new DataDownloadRunnable(id, type, datatype, null));
		}
	}

	/** 开始下载 */
	public static void startDownTask(int id, int type, int datatype,
			OnDownloadListener listener) {
		if (MyApp.checkNetworkStatus() != 0) {
			MyApp.getDataDownThreadPool().execute(
					new DataDownloadRunnable(id, type, datatype, listener));
		}
	}

	/** 删除下载任务 */
	public static synchronized void deleteTask(DataDownObject object) {
		// Removing from both maps also discards any parked request for the same tour made while
		// this one ran.
		if (object != null) {
			currentTask.remove(object.getTourId());
			inDownTask.remove(object.getTourId());
		}
		if (inDownTask.size() < 1) {
			return;
		}
		// The resumed download runs addcurrentTask again in its own run.
		object = inDownTask.valueAt(0);
		inDownTask.removeAt(0);
		MyApp.getDataDownThreadPool().execute(
				new DataDownloadRunnable(object.id, object.type,
						object.datatype, object.listener));
	}

	/** 检测下载任务 */
	public static synchronized boolean addcurrentTask(DataDownObject object) {
		if (object == null) {
			return false;
		}
		if (currentTask.size() < maxDownTask) {
			if (currentTask.get(object.getTourId()) == null) {
				Log.e("FenceTool", "添加任务:"+object.getTourId());
				currentTask.put(object.getTourId(), object);
				return true;
			}
		} else {
			addinDownTask(object);
		}
		return false;
	}

	/** 检测下载任务 */
	public static synchronized boolean addinDownTask(DataDownObject object) {
		if (object == null) {
			return false;
		}
		if (inDownTask.get(object.getTourId()) == null) {
			inDownTask.put(object.getTourId(), object);
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		DataDownObject object = new DataDownObject();
		object.id = tourId;
		object.type = tourType;
		object.datatype = tourDataType;
		object.listener = listener;
		// Null, duplicate and parked requests hold no slot, so run exits without calling
		// deleteTask.
		if (!addcurrentTask(object)) {
			return;
		}

		boolean bDownOK = true;
		InputStream is = null;
		// The temp name is the MD5 of the URL, so requests for one URL share one temp file;
		// deleting it first keeps stale data from passing the existence test below.
		String strMd5 = MD5Util.getStringMd5(downUrl);
		String imagePath = DefinitionAdv.getImageTempPath();
		String strImgPath = imagePath + strMd5;
		File file = new File(strImgPath);
		try {
			if (file.exists()) {
				file.delete();
			}
			URL imgUrl = new URL(downUrl);
			URLConnection conn = imgUrl.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(false);
			// Both the connect and read timeouts are 20000 ms.
			int ConnectionTimeout = 20000;
			conn.setReadTimeout(ConnectionTimeout);
			conn.setConnectTimeout(ConnectionTimeout);
			is = conn.getInputStream();
			byte[] data = new byte[1024];
			int len = 0;
			FileOutputStream fo = new FileOutputStream(file);
			while ((len = is.read(data)) != -1) {
				fo.write(data, 0, len);
			}
			fo.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure removes the partial file, so the file's existence below is the success
			// test.
			file.delete();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (file.exists() == true) {
			// Zip bundles extract into the parent of savePath, so "/d/12/all" extracts into
			// "/d/12"; mkdirs creates savePath and with it that parent.
			if (tourDataType == DataDownTool.data_type_all_zip) {
				File targetDir = new File(savePath);
				targetDir.mkdirs();
				String unzipFileName = strImgPath;

				try {
					unZipFile(new File(savePath).getParent(), unzipFileName);
					// Reached only after extraction succeeds; on failure the zip stays and bDownOK
					// becomes false.
					file.delete();
					DataLoad.getFullGuideHtmlMode(
							DataLoad.getGuideInfoObject(tourType, tourId),
							tourId, tourType);
					
				} catch (Exception e) {
					e.printStackTrace();
					bDownOK = false;
				}
			} else {
				file.renameTo(new File(savePath));
			}
			// Runs whenever the temp file existed, including after a failed extraction, so the
			// reload and the "downloadfinish" broadcast happen in both cases.
			DataLoad.startDataLoad(tourId, tourType, tourDataType);
			Intent intent = new Intent("downloadfinish");
			MyApp.getInstance().sendBroadcast(intent);
		} else {
			bDownOK = false;
		}

		// Listener and broadcast are exclusive; the broadcast carries id, type and data type but
		// not whether the download succeeded.
		if (listener != null) {
			if(bDownOK){
				listener.onDownloadFinish(tourId, tourType);
			}else{
				listener.onDownloadError(tourId, tourType);
			}
		} else {
			Intent intent = new Intent(DataDownAction);
			intent.putExtra(DataDownActionId, tourId);
			intent.putExtra(DataDownActionType, tourType);
			intent.putExtra(DataDownActionDataType, tourDataType);
			MyApp.getInstance().sendBroadcast(intent);
		}
		// The slot is released only after reporting, so a parked download starts once the callback
		// returns.
		deleteTask(object);
	}

	public static final int BUFFER = 1048;

	/**
	 * Extracts each entry into strDestPath, rebuilding its folder tree; any error is logged and
	 * rethrown to the caller.
	 */
	public static void unZipFile(String strDestPath, String zipFileName)
			throws Exception {
		FileInputStream fi = null;
		BufferedInputStream bi = null;
		ZipInputStream zi = null;
		BufferedOutputStream bo = null;
		try {
			fi = new FileInputStream(zipFileName);
			bi = new BufferedInputStream(fi);
			zi = new ZipInputStream(bi);

			byte[] buffer = new byte[BUFFER];
			ZipEntry ze = null;
			// The trailing separator makes the prefix test exact: "/d/12/" rejects a sibling such
			// as "/d/123/x".
			String strDestCanonical = new File(strDestPath).getCanonicalPath()
					+ File.separator;

			while ((ze = zi.getNextEntry()) != null) {
				// Canonical paths resolve "..", so an entry named "../x" lands outside the target
				// and is skipped.
				String strEntry = strDestPath + "/" + ze.getName();
				// 跳过解压目标目录之外的条目
				if (!new File(strEntry).getCanonicalPath().startsWith(
						strDestCanonical)) {
					continue;
				}
				if (ze.isDirectory()) {
					try {
						// Folder errors are only logged; a later file inside that folder then
						// fails to open and aborts extraction.
						FileUtil.createFolders(strEntry);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Parent folders are not created here, so a file entry succeeds only when its
					// folder already exists, for example from an earlier directory entry.
					File f = new File(strEntry);
					bo = new BufferedOutputStream(new FileOutputStream(f));
					int iCount = 0;
					// read returns -1 at the end of the current entry, so each loop copies exactly
					// one entry.
					while ((iCount = zi.read(buffer, 0, BUFFER)) != -1) {
						bo.write(buffer, 0, iCount);
					}
					bo.flush();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("FenceTool", "错误："+e.getMessage());
			throw e;
		} finally {
			// Closing the ZipInputStream also closes the streams it wraps, so the later closes of
			// bi and fi have nothing left to close.
			if (zi != null) {
				try {
					zi.close();
					zi = null;
				} catch (Exception ex) {
					Log.e("FenceTool", "错误："+ex.getMessage());
				}
			}

			if (bi != null) {
				try {
					bi.close();
					bi = null;
				} catch (Exception ex) {
					Log.e("FenceTool", "错误："+ex.getMessage());
				}
			}

			if (fi != null) {
				try {
					fi.close();
					fi = null;
				} catch (Exception ex) {
					Log.e("FenceTool", "错误："+ex.getMessage());
				}
			}

			if (bo != null) {
				try {
					bo.close();
					bo = null;
				} catch (Exception ex) {
					Log.e("FenceTool", "错误："+ex.getMessage());
				}
			}
		}
	}

}
