/*
 * Runs a started Android service that queues tour downloads, fetches them one at a time, unzips
 * each finished archive and records every job's status in a local SQLite table. Clients use the
 * static send helpers to broadcast add, pause and delete requests. broadcastReceiver applies those
 * requests to the static waitingList, and the entry at index 0 is always the one prepareDownload
 * hands to SharedDownloader. downloadBroadcastReceiver handles the downloader's progress, finish
 * and stop events; on finish, UnzipAsyncTask extracts the archives, marks the rows finished,
 * removes the head entry and calls prepareDownload for the next entry. onStartCommand must run
 * first, because it creates the lists, opens the database and registers the receivers.
 */
package com.quarilia.sanyatourism.total.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import androidx.collection.ArrayMap;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.AssetsUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.total.model.DownloadDataPackageObject;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DownloadService extends Service {
	/**
	 * Each action string has SharedDownloader.getPackageName() appended, so senders and receivers
	 * must use these constants rather than the bare literals.
	 */
	public static final String START_SERVICE_BROADCAST_ACTION = "START_SERVICE_BROADCAST_ACTION" + SharedDownloader.getPackageName();
	public static final String STOP_SERVICE_BROADCAST_ACTION = "STOP_SERVICE_BROADCAST_ACTION" + SharedDownloader.getPackageName();
	public static final String ADD_OBJECT_DOWNLOAD_ACTION = "ADD_OBJECT_DOWNLOAD_ACTION" + SharedDownloader.getPackageName();

	public static final String PAUSE_OBJECT_ACTION = "PAUSE_OBJECT_ACTION" + SharedDownloader.getPackageName();
	public static final String DELETE_OBJECT_ACTION = "DELETE_OBJECT_ACTION" + SharedDownloader.getPackageName();
	/**
	 * Outgoing actions this service broadcasts to report a job's progress, success, pause,
	 * deletion and the start of unzipping.
	 */
	public static final String DOWNLOAD_ACTION_PROGRESS = "DOWNLOAD_ACTION_PROGRESS" + SharedDownloader.getPackageName();
	public static final String DOWNLOAD_ACTION_SUCCESS = "DOWNLOAD_ACTION_SUCCESS" + SharedDownloader.getPackageName();
	public static final String DOWNLOAD_ACTION_PAUSE = "DOWNLOAD_ACTION_PAUSE" + SharedDownloader.getPackageName();
	public static final String DOWNLOAD_ACTION_DELETE = "DOWNLOAD_ACTION_DELETE" + SharedDownloader.getPackageName();
	public static final String DOWNLOAD_ACTION_UNZIP = "DOWNLOAD_ACTION_UNZIP" + SharedDownloader.getPackageName();


	/**
	 * Set true in onStartCommand and false in onDestroy; static so other code can check it without
	 * holding a service reference.
	 */
	public static boolean isServiceStart = false;
	/**
	 * downloadType codes used in queue entries, archive file names and the data_type column: 1 is
	 * the data package and 21 the audio package. The combined value 22 is written as a literal
	 * throughout.
	 */
	public static final int DOWNLOAD_TYPE_DATA = 1;
	public static final int DOWNLOAD_TYPE_AUDIO = 21;

	/**
	 * Values of the status column: 0 finished, 1 queued and waiting, 2 paused; isThisItemDownload
	 * adds -1 for "no row".
	 */
	public static final int DATABASE_STATUS_SUCCESS = 0;
	public static final int DATABASE_STATUS_WAITING = 1;
	public static final int DATABASE_STATUS_PAUSE = 2;
	private static String TAG = "downloadService";
	/**
	 * Downloader for the queue head. prepareDownload replaces it, and it is set to null when the
	 * head is paused or deleted, when the network is lost, or when the queue runs empty.
	 */
	private SharedDownloader sharedDownloader;
	/**
	 * One handle shared by the static and instance methods, opened lazily through
	 * getSQLiteDatabase and never closed here.
	 */
	private static SQLiteDatabase sqliteDataBase;
	/**
	 * Points to the running instance between onStartCommand and onDestroy; isDownloadNow reads the
	 * downloader through it.
	 */
	private static DownloadService downloadService;

	/**
	 *
	 * 下载列表
	 *
	 */
	private static List<String[]> waitingList;
	private static List<String[]> pauseList;
	/**
	 * Makes the receivers register only on the first onStartCommand of this instance; later starts
	 * only resend the start broadcast. waitingList, declared above, holds String arrays built by
	 * getObjectStringArray, and its index 0 is the active job.
	 */
	private boolean receiversRegistered = false;


	/**
	 * Registered for CONNECTIVITY_ACTION, but it only logs when MyApp.checkNetworkStatus() returns
	 * 1 and never touches the queue.
	 */
	private BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int networkStatus = MyApp.checkNetworkStatus();
			if (networkStatus == 1) {
				//wifi
				Log.d("dltrace", "wifi");

			}
		}
	};

	/**
	 * Scans waitingList in order and returns the index of the first entry whose id and type match,
	 * or -1 for a null, empty or non-matching list. A tour queued with both parts has two entries,
	 * so for queue [{5,2,…,21},{5,2,…,1}] and id 5, type 2 the result is 0.
	 */
	public static int getWaitListPosition(int id, int type) {
		if (waitingList != null && waitingList.size() > 0) {
			for (int i = 0; i < waitingList.size(); i++) {
				String strArray[] = waitingList.get(i);
				int waitID = Integer.valueOf(strArray[0]);
				int waitType = Integer.valueOf(strArray[1]);
				if (id == waitID && type == waitType) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * The intent carries no extras; all setup happens in onStartCommand, and requests broadcast
	 * before that runs reach no registered receiver.
	 */
	public static void startDownloadService(Context context) {
		Intent intent0 = new Intent(context, DownloadService.class);
		context.startService(intent0);
		MyApp.saveLog("DownloadService  started", "NewModuleSingleActivity.log");
	}

	/**
	 * True only while a service instance exists and its current downloader has isStartDownload
	 * set.
	 */
	public static boolean isDownloadNow() {
		if (downloadService != null && downloadService.sharedDownloader != null && downloadService.sharedDownloader.isStartDownload) {
			return true;
		}
		return false;
	}

	/**
	 * Handles client requests. It reads waitingList at once, which is safe only because
	 * onStartCommand creates the list before registering this receiver.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			MyApp.saveLog(" action=" + action + " waitingList.size()=" + waitingList.size(), "DataDownloadPopupWindow.log");
			if (action.equals(ADD_OBJECT_DOWNLOAD_ACTION)) {
				MyApp.saveLog(" DownloadService ADD_OBJECT_DOWNLOAD_ACTION called started " + waitingList.size(), "DataDownloadPopupWindow.log");
				/**
				 * 由点击进来是加入data和audio独立的下载
				 */
				List<DownloadDataPackageObject> downloadDataPackageObjects = null;
				// The exception is swallowed, so a missing bundle or a value that is not a List
				// leaves the list null. A missing key also gives null. In either case the request
				// does nothing.
				try {
					downloadDataPackageObjects = (List<DownloadDataPackageObject>) intent.getExtras().getSerializable("list");
				} catch (Exception e) {
				}

				if (downloadDataPackageObjects != null) {
					MyApp.saveLog("onReceive downloadDataPackageObjects="+downloadDataPackageObjects.size(), "DataDownloadPopupWindow.log");
				}
				if (downloadDataPackageObjects != null && downloadDataPackageObjects.size() > 0) {
					// A download starts right away only when the queue was empty before this
					// request. Otherwise the new entries wait until UnzipAsyncTask.onPostExecute
					// calls prepareDownload after the current head.
					boolean startDownloadNow = false;
					if (waitingList.size() == 0) {
						startDownloadNow = true;
					}
					MyApp.saveLog(" DownloadService ADD_OBJECT_DOWNLOAD_ACTION called started " + waitingList.size() + " startDownloadNow=" + startDownloadNow, "DataDownloadPopupWindow.log");
					MyApp.saveLog(" DownloadService downloadDataPackageObjects.size " + downloadDataPackageObjects.size(), "DataDownloadPopupWindow.log");
					for (int i = 0; i < downloadDataPackageObjects.size(); i++) {
						DownloadDataPackageObject downloadDataPackageObject = downloadDataPackageObjects.get(i);
						long audioSize = downloadDataPackageObject.getAllaudiosize();
						long dataSize = downloadDataPackageObject.getDatasize();
						int id = downloadDataPackageObject.getId();
						String name = downloadDataPackageObject.getName();
						int type = downloadDataPackageObject.getType();
						int downloadType = downloadDataPackageObject.downloadType;
						MyApp.saveLog(i + " DownloadService ADD_OBJECT_DOWNLOAD_ACTION called  " +downloadDataPackageObject.getName() + " audioSize=" + audioSize + " dataSize=" + dataSize + " downloadType=" + downloadType, "DataDownloadPopupWindow.log");
						// Each part with a positive size becomes its own entry, audio first and
						// then data, and writeDownloadType tracks which rows to write. Audio only
						// stays 21; data only goes from 0 to 1; both go from 21 to 22. Example:
						// audioSize 300, dataSize 0 gives 21; audioSize 0, dataSize 50 gives 1;
						// both positive gives 22.
						if (downloadType == 22) {
							// 21 audio only, 1 data only, 22 both
							int writeDownloadType = DOWNLOAD_TYPE_AUDIO;
							if (audioSize > 0) {
								String[] strArray = getObjectStringArray(id, type, name, DOWNLOAD_TYPE_AUDIO);
								waitingList.add(strArray);
							} else {
								writeDownloadType = 0;
							}
							if (dataSize > 0) {
								writeDownloadType++;
								String[] strArray = getObjectStringArray(id, type, name, DOWNLOAD_TYPE_DATA);
								waitingList.add(strArray);
							}
							// With both sizes zero nothing is queued and no row is written.
							if (audioSize > 0 || dataSize > 0) {
								writeStartStatusTODataBase(id, type, name, dataSize, audioSize, writeDownloadType);
							}
						} else if (downloadType == DOWNLOAD_TYPE_AUDIO) {
							Log.d("dltrace",","+dataSize + "," +  dataSize+ "," +downloadType);
							Log.d("dltrace",audioSize + "," + audioSize);
							if (audioSize > 0) {
								Log.d("dltrace","waitingList.add");
								String[] strArray = getObjectStringArray(id, type, name, DOWNLOAD_TYPE_AUDIO);
								waitingList.add(strArray);
								writeStartStatusTODataBase(id, type, name, dataSize, audioSize, DOWNLOAD_TYPE_AUDIO);
								Log.d("dltrace","waitingList size = " +waitingList.size());
							}
						} else if (downloadType == DOWNLOAD_TYPE_DATA) {
							if (dataSize > 0) {
								String[] strArray = getObjectStringArray(id, type, name, DOWNLOAD_TYPE_DATA);
								waitingList.add(strArray);
								writeStartStatusTODataBase(id, type, name, dataSize, audioSize, DOWNLOAD_TYPE_DATA);
							}
						}
					}

					MyApp.saveLog("1 waitingList size = " +waitingList.size(), "DataDownloadPopupWindow.log");
					if (startDownloadNow) {
						prepareDownload();
						MyApp.saveLog(" DownloadService prepareDownload() called " + waitingList.size(), "DataDownloadPopupWindow.log");
					} else {
						MyApp.saveLog(" DownloadService prepareDownload() skiped " + waitingList.size(), "DataDownloadPopupWindow.log");
					}

					MyApp.saveLog(" DownloadService ADD_OBJECT_DOWNLOAD_ACTION called ended " + waitingList.size(), "DataDownloadPopupWindow.log");
				}
			} else if (action.equals(PAUSE_OBJECT_ACTION)) {
				// Pause removes every queued entry for the tour, audio and data alike, but keeps
				// its database rows and marks them paused.
				Log.d("dltrace", "暂停");
				int id = intent.getIntExtra("id", -1);
				int type = intent.getIntExtra("type", -1);
				List<Integer> removeList = new ArrayList<>();

				for (int i = 0; i < waitingList.size(); i++) {
					String strArray[] = waitingList.get(i);
					String waitID = strArray[0];
					String waitType = strArray[1];
					if (waitID.equals(id + "") && waitType.equals(type + "")) {
						removeList.add(i);
					}
				}

				// Indices are removed from highest to lowest, so removing one does not shift the
				// others still waiting. Example: matches at 0 and 1 are removed as 1, then 0.
				Collections.reverse(removeList);
				for (Integer removeIndex : removeList) {
					// intValue() selects List.remove(int), which removes by position; passing the
					// Integer would call remove(Object) instead.
					waitingList.remove(removeIndex.intValue());
					// Index 0 is the entry being downloaded, so its downloader is paused and
					// dropped along with the entry.
					if (removeIndex.intValue() == 0) {
						//不同对象删除当前正在下载的
						if (sharedDownloader != null) {
							sharedDownloader.pauseThis();
						}
						sharedDownloader = null;
					}
				}
				// Only rows that are not finished become paused, and each such row triggers a
				// DOWNLOAD_ACTION_PAUSE broadcast.
				updatePauseStatusToDataBase(id, type);
			} else if (action.equals(DELETE_OBJECT_ACTION)) {
				MyApp.saveLog(" DownloadService DELETE_OBJECT_ACTION called started " + waitingList.size(), "DataDownloadPopupWindow.log");
				Log.d("dltrace", "删除一个");
				int id = intent.getIntExtra("id", -1);
				int type = intent.getIntExtra("type", -1);
				List<Integer> removeList = new ArrayList<>();

				for (int i = 0; i < waitingList.size(); i++) {
					String strArray[] = waitingList.get(i);
					String waitID = strArray[0];
					String waitType = strArray[1];
					if (waitID.equals(id + "") && waitType.equals(type + "")) {
						removeList.add(i);
					}
				}
				Collections.reverse(removeList);
				for (Integer removeIndex : removeList) {
					waitingList.remove(removeIndex.intValue());
					if (removeIndex.intValue() == 0) {
						//不同对象删除当前正在下载的
						if (sharedDownloader != null) {
							sharedDownloader.pauseThis();
						}
						sharedDownloader = null;
					}
				}
				// The delete broadcast is sent even when the tour had no rows.
				removeItemFormDataBase(id, type);
				MyApp.saveLog(" DownloadService DELETE_OBJECT_ACTION called ended " + waitingList.size(), "DataDownloadPopupWindow.log");
			}
		}
	};
	/**
	 * Handles SharedDownloader.DOWNLOAD_ACTION events, told apart by the int extra "action": 1
	 * progress, 2 file finished, 3 download stopped (logged as a pause).
	 */
	private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int action = intent.getIntExtra("action", -1);
			if (action == 1) {
				long all = intent.getLongExtra("all", 0);
				long now = intent.getLongExtra("now", 0);
				// Progress events carry only byte counts, so the job is taken to be the queue
				// head. Any exception, such as an empty queue, drops the event silently.
				try {
					String strArray[] = waitingList.get(0);
					if (strArray != null) {
						int id = DataLoad.getIntVal(strArray[0]);
						int type = DataLoad.getIntVal(strArray[1]);
						String name = strArray[2];
						int downloadType = DataLoad.getIntVal(strArray[3]);
						sendFileDownloadProgressBroadcast(id, type, downloadType, name, all, now);
					}
				} catch (Exception e) {
				}
			} else if (action == 2) {
				String name = intent.getStringExtra("name");
				Log.d("dltrace", TAG + "下载完毕:" + name);
				// The file name follows getFileName's id_type_downloadType.zip format. For
				// example, "37_2_21.zip" splits into {"37","2","21"}. Only id and type are used,
				// because UnzipAsyncTask looks for both archives itself.
				String strArray[] = name.replace(".zip", "").split("_");
				int id = DataLoad.getIntVal(strArray[0]);
				int type = DataLoad.getIntVal(strArray[1]);
				new UnzipAsyncTask(id, type).execute();
			} else if (action == 3) {
				Log.d("dltrace", "暂停" + intent.getStringExtra("name"));
				// If the network status is anything but 0, the head is restarted with a new
				// downloader; at 0 every queued job is paused instead.
				if (MyApp.checkNetworkStatus() != 0) {
					prepareDownload();
				} else {
					if (sharedDownloader != null) {
						sharedDownloader.pauseThis();
						sharedDownloader = null;
					}
					// Keying by id_type collapses a tour's audio and data entries into one key, so
					// each tour is paused once. Entries 5/2/21 and 5/2/1 both give "5_2".
					Map<String, String> allMap = new ArrayMap<>();
					for (int i = 0; i < waitingList.size(); i++) {
						String strArray[] = waitingList.get(i);
						int dataID = DataLoad.getIntVal(strArray[0]);
						int dataType = DataLoad.getIntVal(strArray[1]);
						String key = dataID + "_" + dataType;
						allMap.put(key, "");
					}

					for (String key : allMap.keySet()) {
						String strArray[] = key.split("_");
						int dataID = DataLoad.getIntVal(strArray[0]);
						int dataType = DataLoad.getIntVal(strArray[1]);
						updatePauseStatusToDataBase(dataID, dataType);
					}
					// After clearing, nothing resumes on its own; the next add request finds an
					// empty queue and starts again.
					waitingList.clear();
					allMap.clear();
				}
			}
		}
	};

	/**
	 * Starts downloading the queue head, saved as getFileName(id, type, downloadType) in
	 * getTmpPath(). It is called when an add request finds an empty queue, when the downloader
	 * stops while a network is available, and after each unzip. An empty queue just drops the
	 * downloader reference.
	 */
	private void prepareDownload() {
		MyApp.saveLog("DownloadService prepareDownload called ", "DataDownloadPopupWindow.log");
		if (waitingList.size() > 0) {
			MyApp.saveLog("DownloadService prepareDownload called " + waitingList.size(), "DataDownloadPopupWindow.log");
			String strArray[] = waitingList.get(0);
			MyApp.saveLog("DownloadService prepareDownload called item= " + strArray[0], "DataDownloadPopupWindow.log");
			MyApp.saveLog("DownloadService prepareDownload called item= " + strArray[1], "DataDownloadPopupWindow.log");
			MyApp.saveLog("DownloadService prepareDownload called item= " + strArray[2], "DataDownloadPopupWindow.log");

			int id = DataLoad.getIntVal(strArray[0]);
			int type = DataLoad.getIntVal(strArray[1]);
			String name = strArray[2];
			int downloadType = DataLoad.getIntVal(strArray[3]);
			MyApp.saveLog("DownloadService prepareDownload called " + " id=" + id + " type=" + type + " name=" + name + " downloadType=" + downloadType, "DataDownloadPopupWindow.log");
			// The old downloader is paused before the new one is created, so the replaced transfer
			// stops instead of running next to the new one.
			if (sharedDownloader != null) {
				sharedDownloader.pauseThis();
				sharedDownloader = null;
			}
			sharedDownloader = new SharedDownloader(this);
			String strFullURL = getFullURL(type, id, downloadType);
			String strPath = getTmpPath();
			String strFileName = getFileName(id, type, downloadType);
			Log.d("dltrace", "23333:" + strFullURL);
			Log.d("dltrace", "23333:" + strPath);
			Log.d("dltrace", "23333:" + strFileName);
			MyApp.saveLog("DownloadService prepareDownload called " + " strFullURL=" + strFullURL + " strPath=" + strPath + " strFileName=" + strFileName, "DataDownloadPopupWindow.log");
			sharedDownloader.download(strFullURL,
					strPath,
					strFileName);
			sharedDownloader.startDownload();
		} else {
			Log.d("dltrace", "已经下载完了");
			sharedDownloader = null;
		}
	}

	/**
	 * Runs on every startService call. The lists are static and created only when null, so the
	 * queue outlives a destroyed instance for as long as the process lives.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyApp.saveLog("DownloadService  onStartCommand called", "NewModuleSingleActivity.log");
		isServiceStart = true;
		downloadService = this;
		getSQLiteDatabase();
		Log.d("dltrace", "onStartCommand");
		if (waitingList == null) {
			waitingList = new ArrayList<>();
		}
		if (pauseList == null) {
			pauseList = new ArrayList<>();
		}

		// The start broadcast goes out on every call, including repeat starts that skip
		// registration.
		sendDownloadServiceStartBroadcast();
		if (receiversRegistered) {
			return super.onStartCommand(intent, flags, startId);
		}
		receiversRegistered = true;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ADD_OBJECT_DOWNLOAD_ACTION);
		intentFilter.addAction(PAUSE_OBJECT_ACTION);
		intentFilter.addAction(DELETE_OBJECT_ACTION);
		registerReceiver(broadcastReceiver, intentFilter);

		IntentFilter downloadFilter = new IntentFilter();
		downloadFilter.addAction(SharedDownloader.DOWNLOAD_ACTION);
		registerReceiver(downloadBroadcastReceiver, downloadFilter);

		IntentFilter networkIntentFilter = new IntentFilter();
		networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkBroadcastReceiver, networkIntentFilter);
		// Returns the default Service start mode.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Unregisters the receivers and clears the static instance reference. The static queue and
	 * database handle stay as they are, so a later start reuses them.
	 */
	@Override
	public void onDestroy() {
		sendDownloadServiceStopBroadcast();
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(downloadBroadcastReceiver);
		if (networkBroadcastReceiver != null) {
			unregisterReceiver(networkBroadcastReceiver);
		}
		isServiceStart = false;
		downloadService = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Every archive lives in the tmp subfolder of the audio tour storage path; getCachedFileSize
	 * and UnzipAsyncTask rebuild the same path to find files.
	 */
	private static String getTmpPath() {
		String strPath = MyApp.getInstance().getStorageAudioTourPathString() + "/tmp";
		return strPath;
	}

	/**
	 * Builds names in the form id_type_downloadType.zip; for example, 37, 2, 1 gives "37_2_1.zip".
	 * downloadBroadcastReceiver and UnzipAsyncTask split this format on "_", so the order of the
	 * parts must stay.
	 */
	private static String getFileName(int id, int type, int downloadType) {
		String strFileName = id + "_" + type + "_" + downloadType + ".zip";
		return strFileName;
	}

	/**
	 * The URL normally comes from NetWorkTools. For type 13 that result is ignored and a fixed
	 * path is used whatever the downloadType; id 8 gives BASE_URL + "audio/r/8/audio.zip".
	 */
	private String getFullURL(int type, int id, int downloadType) {
		String params = NetWorkTools.getDownloadFromServerUrl(id, type, downloadType);
		if (type == 13) {
			String strFullURL = ConnectServerObject.BASE_URL + "audio/r/" + id + "/audio.zip";
			return strFullURL;
		}
		Log.d("dltrace", params);
		MyApp.saveLog("params=" + params, "getFullURL.log");
		return params;
	}

	/**
	 * Queue entries are positional: [0] id, [1] type, [2] name, [3] downloadType, all stored as
	 * strings. Every reader indexes them this way and parses the numbers back.
	 */
	private String[] getObjectStringArray(int id, int type, String name, int downloadType) {
		String[] arrays = new String[4];
		arrays[0] = id + "";
		arrays[1] = type + "";
		arrays[2] = name;
		arrays[3] = downloadType + "";
		return arrays;
	}

	/**
	 * Sends nothing for a null or empty list. The (Serializable) cast throws for a List
	 * implementation that is not Serializable.
	 */
	public static void sendAddDownloadBoradcast(Context context, List<DownloadDataPackageObject> downloadDataPackageObjects) {
		MyApp.saveLog("sendAddDownloadBoradcast downloadDataPackageObjects="+(downloadDataPackageObjects == null ? 0 : downloadDataPackageObjects.size()), "DataDownloadPopupWindow.log");
		if (downloadDataPackageObjects != null && downloadDataPackageObjects.size() > 0) {
			MyApp.saveLog("sendAddDownloadBoradcast called", "DataDownloadPopupWindow.log");
			Intent intent = new Intent();
			intent.setAction(ADD_OBJECT_DOWNLOAD_ACTION);
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", (Serializable) downloadDataPackageObjects);
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Wraps one object in a one-element list; null sends nothing.
	 */
	public static void sendAddDownloadBoradcast(Context context, DownloadDataPackageObject downloadDataPackageObject) {
		if (downloadDataPackageObject != null) {
			List<DownloadDataPackageObject> downloadDataPackageObjects = new ArrayList<>();
			downloadDataPackageObjects.add(downloadDataPackageObject);
			sendAddDownloadBoradcast(context, downloadDataPackageObjects);
		}
	}

	/**
	 * Pause and delete requests name a tour by id and type only, so they act on both its audio and
	 * data parts.
	 */
	public static void sendPauseDownloadBroadcast(Context context, int id, int type) {
		Intent intent = new Intent();
		intent.setAction(PAUSE_OBJECT_ACTION);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		context.sendBroadcast(intent);
	}

	public static void sendDeleteDownloadItemBroadcast(Context context, int id, int type) {
		Intent intent = new Intent();
		intent.setAction(DELETE_OBJECT_ACTION);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		context.sendBroadcast(intent);
	}

	private void sendDownloadServiceStartBroadcast() {
		Intent intent = new Intent();
		intent.setAction(START_SERVICE_BROADCAST_ACTION);
		sendBroadcast(intent);
		MyApp.saveLog("DownloadService  sendDownloadServiceStartBroadcast called", "NewModuleSingleActivity.log");
	}

	private void sendDownloadServiceStopBroadcast() {
		Intent intent = new Intent();
		intent.setAction(STOP_SERVICE_BROADCAST_ACTION);
		sendBroadcast(intent);
	}

	/**
	 * 进度
	 *
	 * @param id
	 * @param type
	 * @param downloadType
	 * @param name
	 * @param all
	 * @param now
	 */
	private void sendFileDownloadProgressBroadcast(int id, int type, int downloadType, String name, long all, long now) {
		// allLength and nowLength carry the byte counts received as "all" and "now" from the
		// downloader event.
		Intent intent = new Intent();
		intent.setAction(DOWNLOAD_ACTION_PROGRESS);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		intent.putExtra("downloadType", downloadType);
		intent.putExtra("name", name);
		intent.putExtra("allLength", all);
		intent.putExtra("nowLength", now);
		sendBroadcast(intent);
	}

	/**
	 * Sent before extraction begins; downloadType is 21, 1 or 22, depending on which archives
	 * exist, or 0 if neither does.
	 */
	private void sendFileUnzipBroadcast(int id, int type, int downloadType) {
		Log.d("dltrace", "发送解压广播");
		Intent intent = new Intent();
		intent.setAction(DOWNLOAD_ACTION_UNZIP);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		intent.putExtra("downloadType", downloadType);
		sendBroadcast(intent);
	}

	/**
	 * Sent once per part that UnzipAsyncTask found, after its rows are marked finished.
	 */
	private void sendFileDownloadCompleteBroadcast(int id, int type, int downloadType) {
		Log.d("dltrace", "发送下载成功广播");
		Intent intent = new Intent();
		intent.setAction(DOWNLOAD_ACTION_SUCCESS);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		intent.putExtra("downloadType", downloadType);
		sendBroadcast(intent);
	}

	private void sendFilePauseDownloadBroadcast(int id, int type, int downloadType) {
		Log.d("dltrace", "发送下载暂停广播");
		Intent intent = new Intent();
		intent.setAction(DOWNLOAD_ACTION_PAUSE);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		sendBroadcast(intent);
	}

	/**
	 * Listeners get only id and type, because deletion covers every part of the tour.
	 */
	private void sendFileDeleteDownloadBroadcast(int id, int type) {
		Log.d("dltrace", "发送删除文件广播");
		Intent intent = new Intent();
		intent.setAction(DOWNLOAD_ACTION_DELETE);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		sendBroadcast(intent);
	}

	/**
	 * Opens the database on first use. If opening fails, sqliteDataBase stays null and is returned
	 * as null.
	 */
	public static SQLiteDatabase getSQLiteDatabase() {
		if (sqliteDataBase == null) {
			initDataBase();
		}
		return sqliteDataBase;
	}

	/**
	 * Creates the db folder if needed and opens download.db. CREATE TABLE runs on every open and
	 * throws once the table exists; the catch only logs that. The handle is assigned before
	 * execSQL, so it is kept.
	 */
	public static void initDataBase() {
		if (sqliteDataBase == null) {
			File file = new File(DefinitionAdv.getMainfolder());
			if (!file.exists()) {
				file.mkdirs();
			}
			File dbFile = new File(file, "db");
			if (!dbFile.exists()) {
				dbFile.mkdirs();
			}
			try {
				sqliteDataBase = MyApp.getInstance().openOrCreateDatabase(dbFile.toString() + "/download.db", Context.MODE_PRIVATE, null);
				// With SELECT *, the cursor column indexes used below follow this order: 0 _id, 1
				// tour_id, 2 tour_type, 3 data_type, 4 tour_name, 5 download_time, 6 status, 7
				// length.
				sqliteDataBase.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT,tour_id INTEGER , tour_type INTEGER ,data_type INTEGER ,tour_name TEXT , download_time INTEGER, status INTEGER, length INTEGER)");
			} catch (Exception e) {
				Log.d("dltrace", "downloadService:" + e.getMessage());
			}
		}
	}

	/**
	 * Returns the row count of the whole table, or 0 if no cursor came back.
	 */
	public static int testDatabase() {
		String query = "SELECT count(*) countme FROM download";
		Cursor cursor = getSQLiteDatabase().rawQuery(query, null);
		int dataCount = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				dataCount = cursor.getInt(0);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return dataCount;
	}

	/**
	 * Puts a job's rows into waiting status. Matching rows are set to 1; a new row is inserted
	 * only for a part with no row. Example: downloadType 22 when only a finished audio row exists
	 * sets that row to 1, leaves dataCount at 1 and inserts just the data row. download_time is
	 * set only on insert.
	 */
	private void writeStartStatusTODataBase(int tour_id, int tour_type, String tour_name, long dataSize, long audioSize, int downloadType) {
		SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
		String query = null;
		if (downloadType == DOWNLOAD_TYPE_AUDIO || downloadType == DOWNLOAD_TYPE_DATA || downloadType == 22) {
			if (downloadType == DOWNLOAD_TYPE_AUDIO) {
				query = "SELECT * FROM download WHERE (tour_id=" + tour_id + " AND tour_type=" + tour_type + " AND data_type=" + DOWNLOAD_TYPE_AUDIO + ")";
			} else if (downloadType == DOWNLOAD_TYPE_DATA) {
				query = "SELECT * FROM download WHERE (tour_id=" + tour_id + " AND tour_type=" + tour_type + " AND data_type=" + DOWNLOAD_TYPE_DATA + ")";
			} else if (downloadType == 22) {
				query = "SELECT * FROM download WHERE (tour_id=" + tour_id + " AND tour_type=" + tour_type + ")";
			}
			Log.d("dltrace", TAG + "query:" + query);
			int dataCount = 0;
			boolean dataExit = false;
			boolean audioExit = false;
			Cursor cursor = null;
			if (query != null) {
				cursor = sqLiteDatabase.rawQuery(query, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						dataCount++;
						int id = cursor.getInt(0);
						int data_type = cursor.getInt(3);
						if (data_type == DOWNLOAD_TYPE_AUDIO) {
							audioExit = true;
						} else if (data_type == DOWNLOAD_TYPE_DATA) {
							dataExit = true;
						}
						sqLiteDatabase.execSQL("UPDATE download SET status=" + DATABASE_STATUS_WAITING + " WHERE _id=" + id);
					}
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			// For a single part, any existing row counts as present, so length keeps its old
			// value.
			if (downloadType == DOWNLOAD_TYPE_AUDIO || downloadType == DOWNLOAD_TYPE_DATA) {
				if (dataCount == 0) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("tour_id", tour_id);
					contentValues.put("tour_type", tour_type);
					contentValues.put("data_type", downloadType);
					contentValues.put("tour_name", tour_name);
					contentValues.put("download_time", System.currentTimeMillis());
					contentValues.put("status", DATABASE_STATUS_WAITING);
					if (downloadType == DOWNLOAD_TYPE_AUDIO) {
						contentValues.put("length", audioSize);
					}
					if (downloadType == DOWNLOAD_TYPE_DATA) {
						contentValues.put("length", dataSize);
					}
					sqLiteDatabase.insert("download", null, contentValues);
				}
			} else if (downloadType == 22) {
				// Two matching rows mean both parts exist; otherwise the audioExit and dataExit
				// flags decide which rows are added.
				if (dataCount != 2) {
					if (!audioExit) {
						ContentValues contentValuesAudio = new ContentValues();
						contentValuesAudio.put("tour_id", tour_id);
						contentValuesAudio.put("tour_type", tour_type);
						contentValuesAudio.put("data_type", DOWNLOAD_TYPE_AUDIO);
						contentValuesAudio.put("tour_name", tour_name);
						contentValuesAudio.put("download_time", System.currentTimeMillis());
						contentValuesAudio.put("status", DATABASE_STATUS_WAITING);
						contentValuesAudio.put("length", audioSize);
						sqLiteDatabase.insert("download", null, contentValuesAudio);
					}
					if (!dataExit) {
						ContentValues contentValuesData = new ContentValues();
						contentValuesData.put("tour_id", tour_id);
						contentValuesData.put("tour_type", tour_type);
						contentValuesData.put("data_type", DOWNLOAD_TYPE_DATA);
						contentValuesData.put("tour_name", tour_name);
						contentValuesData.put("download_time", System.currentTimeMillis());
						contentValuesData.put("status", DATABASE_STATUS_WAITING);
						contentValuesData.put("length", dataSize);
						sqLiteDatabase.insert("download", null, contentValuesData);
					}
				}
			}
		}
	}

	/**
	 * Counts the rows for a tour across both parts; 0 if no cursor came back.
	 */
	public static int getDBCount(int tour_id, int tour_type) {
		SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
		String query = "SELECT count(*) FROM download WHERE tour_id=" + tour_id + " AND tour_type=" + tour_type;
		Log.d("dltrace", TAG + "query:" + query);
		int dataCount = 0;
		Cursor cursor = null;
		if (query != null) {

			cursor = sqLiteDatabase.rawQuery(query, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					dataCount = cursor.getInt(0);
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return dataCount;
	}

	/**
	 * Marks matching rows finished but leaves length unchanged, unlike the static overload below.
	 */
	private void updateSuccessStatusTODataBase(int tour_id, int tour_type, int downloadType) {
		SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
		String query = "SELECT * FROM download WHERE (tour_id=" + tour_id + " AND tour_type=" + tour_type + " AND data_type=" + downloadType + ")";
		Log.d("dltrace", TAG + "query:" + query);
		Cursor cursor = null;
		cursor = sqLiteDatabase.rawQuery(query, null);
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			String sql = "UPDATE download SET status=" + DATABASE_STATUS_SUCCESS + " WHERE _id=" + id;
			Log.d("dltrace", TAG + "query:" + sql);
			sqLiteDatabase.execSQL(sql);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Also overwrites length with the size passed in; UnzipAsyncTask passes the archive's
	 * File.length().
	 */
	public static void updateSuccessStatusTODataBase(int tour_id, int tour_type, int downloadType, long size) {
		SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
		String query = "SELECT * FROM download WHERE (tour_id=" + tour_id + " AND tour_type=" + tour_type + " AND data_type=" + downloadType + ")";
		Log.d("dltrace", TAG + "query:" + query);
		Cursor cursor = null;
		cursor = sqLiteDatabase.rawQuery(query, null);
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			String sql = "UPDATE download SET status=" + DATABASE_STATUS_SUCCESS + " WHERE _id=" + id;
			Log.d("dltrace", TAG + "query:" + sql);
			sqLiteDatabase.execSQL(sql);
			String sql1 = "UPDATE download SET length=" + size + " WHERE _id=" + id;
			Log.d("dltrace", TAG + "query:" + sql1);
			sqLiteDatabase.execSQL(sql1);
		}
		if (cursor != null) {
			cursor.close();
		}
	}


	/**
	 * Finished rows are excluded, so pausing a tour whose audio is done leaves the audio row
	 * finished. download_time is reset to now on each paused row.
	 */
	private void updatePauseStatusToDataBase(int tour_id, int tour_type) {
		SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
		String query = "SELECT * FROM download WHERE (tour_id=" + tour_id + " AND tour_type=" + tour_type + " AND status!=" + DATABASE_STATUS_SUCCESS + ")";
		Cursor cursor = null;
		cursor = sqLiteDatabase.rawQuery(query, null);
		List<Integer> updateList = new ArrayList<>();
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			int downloadType = cursor.getInt(3);
			updateList.add(id);
			sendFilePauseDownloadBroadcast(tour_id, tour_type, downloadType);
		}

		// Ids are collected during the cursor loop and updated afterwards.
		for (Integer id : updateList) {
			String sql = "UPDATE download SET status=" + DATABASE_STATUS_PAUSE + " , download_time=" + System.currentTimeMillis() + " WHERE _id=" + id;
			sqLiteDatabase.execSQL(sql);
		}

		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Selects matching _id values first, then deletes each row by id.
	 */
	private void removeItemFormDataBase(int tour_id, int tour_type) {
		SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
		String query = "SELECT _id FROM download WHERE (tour_id=" + tour_id + " AND tour_type=" + tour_type + ")";
		Cursor cursor = null;
		cursor = sqLiteDatabase.rawQuery(query, null);
		List<Integer> deleteIds = new ArrayList<>();
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			deleteIds.add(id);
		}

		for (Integer integer : deleteIds) {
			String sql = "DELETE FROM download WHERE _id=" + integer;
			sqLiteDatabase.execSQL(sql);
		}
		sendFileDeleteDownloadBroadcast(tour_id, tour_type);
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 获取下载列表
	 *
	 * @return
	 */
	public static List<DownloadDataBaseObject> getDownloadList() {
		// Merges each tour's audio and data rows into one DownloadDataBaseObject keyed by id_type.
		// The first row the cursor returns supplies sort_id (its _id), name and download_time.
		// Example: _id 4 (tour 7/2 audio) and _id 9 (tour 7/2 data) give one object with sort_id 4
		// and both flags set.
		getSQLiteDatabase();
		Map<String, DownloadDataBaseObject> allMap = new ArrayMap<>();
		List<DownloadDataBaseObject> downloadDataBaseObjectList = new ArrayList<>();
		String query = "SELECT * FROM download";
		Cursor cursor = null;
		cursor = sqliteDataBase.rawQuery(query, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				int tour_id = cursor.getInt(1);
				int tour_type = cursor.getInt(2);
				int data_type = cursor.getInt(3);
				String tour_name = cursor.getString(4);
				long download_time = cursor.getLong(5);
				int status = cursor.getInt(6);
				Long downloadLength = cursor.getLong(7);
				// The key has the same id_type form used by the pause path.
				String key = tour_id + "_" + tour_type;
				DownloadDataBaseObject downloadDataBaseObject = allMap.get(key);
				if (downloadDataBaseObject != null) {
					if (data_type == DOWNLOAD_TYPE_AUDIO) {
						downloadDataBaseObject.isDownloadAudio = true;
						downloadDataBaseObject.audioDownloadLength = downloadLength.longValue();
						downloadDataBaseObject.audioDownloadStatus = status;
					} else if (data_type == DOWNLOAD_TYPE_DATA) {
						downloadDataBaseObject.isDownloadData = true;
						downloadDataBaseObject.dataDownloadLength = downloadLength.longValue();
						downloadDataBaseObject.dataDownloadStatus = status;
					}
					Log.d("dltrace", "query非空" + downloadDataBaseObject.tour_name + "," + downloadDataBaseObject.isDownloadAudio + "," + downloadDataBaseObject.isDownloadData + "data_type:" + data_type);
				} else {
					Log.d("dltrace", "query空" + data_type);
					downloadDataBaseObject = new DownloadDataBaseObject();
					downloadDataBaseObject.sort_id = id;
					downloadDataBaseObject.tour_id = tour_id;
					downloadDataBaseObject.tour_type = tour_type;
					downloadDataBaseObject.tour_name = tour_name;
					downloadDataBaseObject.download_time = download_time;
					if (data_type == DOWNLOAD_TYPE_AUDIO) {
						downloadDataBaseObject.isDownloadAudio = true;
						downloadDataBaseObject.audioDownloadLength = downloadLength.longValue();
						downloadDataBaseObject.audioDownloadStatus = status;
					} else if (data_type == DOWNLOAD_TYPE_DATA) {
						downloadDataBaseObject.isDownloadData = true;
						downloadDataBaseObject.dataDownloadLength = downloadLength.longValue();
						downloadDataBaseObject.dataDownloadStatus = status;
					}
					allMap.put(key, downloadDataBaseObject);
				}
			}
		}
		if (allMap.size() > 0) {
			for (String key : allMap.keySet()) {
				downloadDataBaseObjectList.add(allMap.get(key));
			}
		}
		// Sorts ascending by sort_id, so tours come out in the order their first row was inserted.
		Collections.sort(downloadDataBaseObjectList, new Comparator<DownloadDataBaseObject>() {
			@Override
			public int compare(DownloadDataBaseObject o1, DownloadDataBaseObject o2) {
				return Integer.valueOf(o1.sort_id).compareTo(o2.sort_id);
			}
		});
		if (cursor != null) {
			cursor.close();
		}
		return downloadDataBaseObjectList;
	}

	/**
	 * 点击item是否正在下载
	 *
	 * @param tour_id
	 * @param tour_type
	 * @param dataType  0 下载成功 1 准备下载 2 暂停 ，-1 查询不到
	 * @return
	 */
	public static int isThisItemDownload(int tour_id, int tour_type, int dataType) {
		// Returns 0 (finished), 1 (waiting), 2 (paused) or -1. For 21 the database is not read;
		// only the audio completeness check decides between 0 and -1. For 22 the result is 0 only
		// if all audio is complete and the data row is finished or preinstalled; any other case,
		// paused and waiting included, gives -1. Unknown types give -1.
		SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
		String query = "";
		Cursor cursor = null;
		int dbDownloadStatusResult = -1;
		if (dataType == DOWNLOAD_TYPE_AUDIO) {
			boolean isAllAudioDownload = TourDataTool.isAllAudioDataComplete(tour_id, tour_type);
			if (isAllAudioDownload) {
				return DATABASE_STATUS_SUCCESS;
			} else {
				return -1;
			}
		} else if (dataType == DOWNLOAD_TYPE_DATA) {
			query = "SELECT * FROM download WHERE (tour_id=" + tour_id + " AND tour_type=" + tour_type + " AND data_type=" + dataType + ")";
			cursor = sqLiteDatabase.rawQuery(query, null);
			if (cursor != null && !cursor.isClosed()) {
				while (cursor.moveToNext()) {
					// If several rows match, the status of the last row read wins.
					int status = cursor.getInt(6);
					dbDownloadStatusResult = status;
				}
			}
			Log.d(TAG, "isThisItemDownload:" + dbDownloadStatusResult);
			if (cursor != null) {
				cursor.close();
			}
			//bundleit 是否安装
			if (GlobalParam.getCurrentAppType() == 1) {
				// When the current app type is 1 and this tour is its main scene, a bundled
				// data.zip asset counts as finished whatever the database says.
				int appType = GlobalParam.getInstance().getAppMainSceneType();
				int appID = GlobalParam.getInstance().getAppMainSceneId();
				if (appID == tour_id && appType == tour_type && AssetsUtil.isAssetFileExist("data.zip")) {
					return DATABASE_STATUS_SUCCESS;
				} else {
					return dbDownloadStatusResult;
				}
			}
			return dbDownloadStatusResult;
		} else if (dataType == 22) {
			query = "SELECT * FROM download WHERE (tour_id=" + tour_id + " AND tour_type=" + tour_type + " AND data_type=" + DOWNLOAD_TYPE_DATA + ")";
			cursor = sqLiteDatabase.rawQuery(query, null);
			if (cursor != null && !cursor.isClosed()) {
				while (cursor.moveToNext()) {
					int status = cursor.getInt(6);
					dbDownloadStatusResult = status;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			boolean isAllAudioDataComplete = TourDataTool.isAllAudioDataComplete(tour_id, tour_type);
			boolean isPreInstall = false;
			//bundleit 是否安装
			if (GlobalParam.getCurrentAppType() == 1) {
				int appType = GlobalParam.getInstance().getAppMainSceneType();
				int appID = GlobalParam.getInstance().getAppMainSceneId();
				if (appID == tour_id && appType == tour_type && AssetsUtil.isAssetFileExist("data.zip")) {
					isPreInstall = true;
				}
			}
			// Both conditions must hold: complete audio alone, or a finished data row alone, still
			// gives -1.
			if (isAllAudioDataComplete && (dbDownloadStatusResult == DATABASE_STATUS_SUCCESS || isPreInstall)) {
				return DATABASE_STATUS_SUCCESS;
			} else {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * The prefix comes from the localized audio or data label, and is empty for any other
	 * downloadType. The suffix is the start text when now is 0, the complete text when now is
	 * exactly 100, and otherwise the formatted sizes "now/all" after a space.
	 */
	public static String getProgress(Context context, long all, long now, int downloadType) {
		String front = "";
		if (downloadType == DOWNLOAD_TYPE_AUDIO) {
			front = OtherAppUtil.getLangStr("audio_package");
		} else if (downloadType == DOWNLOAD_TYPE_DATA) {
			front = OtherAppUtil.getLangStr("data_package");
		}
		String end = "";
		if (now == 0) {
			end = OtherAppUtil.getLangStr("download_start");
		} else if (now == 100) {
			end = OtherAppUtil.getLangStr("DOWNLOAD_COMPLETE_TITLE");
		} else {
			end = " " + OtherUtil.FormatFileSize(now, "0.0") + "/" + OtherUtil.FormatFileSize(all, "0.0");
		}
		return front + end;
	}

	/**
	 * Appends msg to a log file named name + ".txt".
	 */
	private void Loge(String name, String msg) {
		MyApp.saveLog(msg, name + ".txt");
	}

	/**
	 * Returns the size of the archive in tmp for that tour and part, such as 37_2_21.zip, or 0
	 * when the file is missing or is not a regular file.
	 */
	public static long getCachedFileSize(int tour_id, int tour_type, int downloadType) {
		String strPath = getTmpPath();
		String strFileName = getFileName(tour_id, tour_type, downloadType);
		File file = new File(strPath, strFileName);
		if (!file.exists() || !file.isFile()) {
			return 0;
		}
		return file.length();
	}

	/**
	 * Created per finished download with the tour's id and type. Fields filled in doInBackground
	 * are read in onPostExecute, which AsyncTask makes visible on the main thread.
	 */
	class UnzipAsyncTask extends AsyncTask<Void, Void, Void> {
		private int nowID;
		private int nowType;
		private long dataSize = 0;
		private long audioSize = 0;
		private int count;
		private boolean isData;
		private boolean isAudio;

		public UnzipAsyncTask(int nowID, int nowType) {
			this.nowID = nowID;
			this.nowType = nowType;
		}

		/**
		 * Runs off the main thread; if the task is cancelled first, nothing is extracted.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				Log.d("dltrace", TAG + "解压");
				String strPath = getTmpPath() + File.separator;
				List<String> nameList = new ArrayList<String>();
				int downloadType = 0;
				// Both possible archives are checked whatever file just finished, and count
				// records how many were found (0 to 2).
				String nameAudio = nowID + "_" + nowType + "_" + DOWNLOAD_TYPE_AUDIO;
				File fileAudio = new File(strPath + nameAudio + ".zip");
				if (fileAudio.exists()) {
					nameList.add(nameAudio);
					isAudio = true;
					count++;
					audioSize = fileAudio.length();
					downloadType = DOWNLOAD_TYPE_AUDIO;
				}

				String nameData = nowID + "_" + nowType + "_" + DOWNLOAD_TYPE_DATA;
				File fileData = new File(strPath + nameData + ".zip");
				if (fileData.exists()) {
					nameList.add(nameData);
					isData = true;
					count++;
					if (downloadType == DOWNLOAD_TYPE_AUDIO) {
						downloadType = 22;
					} else {
						downloadType = DOWNLOAD_TYPE_DATA;
					}
					dataSize = fileData.length();
				}
				// The unzip broadcast is sent before extraction, even when no archive was found.
				sendFileUnzipBroadcast(nowID, nowType, downloadType);
				for (int i = 0; i < nameList.size(); i++) {
					String name = nameList.get(i);
					Log.d("dltrace", TAG + "解压:" + name);
					String strArrayName[] = name.split("_");
					// The third name part picks the type passed to UnZipUtil; "37_2_1" gives 1.
					int downloadTypeZip = DataLoad.getIntVal(strArrayName[2]);
					UnZipUtil.unZipAudioFiles(new File(getTmpPath() + File.separator + name + ".zip"), downloadTypeZip);
				}
			}
			return null;
		}

		/**
		 * Runs on the main thread after extraction, so it can safely change waitingList, which the
		 * receivers also change there.
		 */
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (!isCancelled()) {
				if (waitingList.size() > 0) {
					String strArray[] = waitingList.get(0);
					// The head is marked done and removed only if it still belongs to this tour.
					// If it was paused or deleted meanwhile, the queue is left as is, but
					// prepareDownload still runs.
					if (strArray != null && DataLoad.getIntVal(strArray[0]) == nowID && DataLoad.getIntVal(strArray[1]) == nowType) {
						int id = DataLoad.getIntVal(strArray[0]);
						int type = DataLoad.getIntVal(strArray[1]);
						int downloadType = DataLoad.getIntVal(strArray[3]);
						Log.d("dltrace", "i am here query:" + "zipCount" + isAudio + isData);
						// With one archive, the size follows the head's downloadType: dataSize for
						// 1, audioSize otherwise. With two archives, both rows get their own
						// sizes. Example: head 37/2/1 with only the data archive present gives
						// count 1 and dataSizeTmp = dataSize.
						if (count == 1) {
							long dataSizeTmp = audioSize;
							if (downloadType == DOWNLOAD_TYPE_DATA) {
								dataSizeTmp = dataSize;
							}
							Log.d("dltrace", "dataSizeTmp=" + dataSizeTmp);
							updateSuccessStatusTODataBase(id, type, downloadType, dataSizeTmp);
						} else if (count == 2) {
							updateSuccessStatusTODataBase(id, type, DOWNLOAD_TYPE_DATA, dataSize);
							updateSuccessStatusTODataBase(id, type, DOWNLOAD_TYPE_AUDIO, audioSize);
						}
						if (isAudio) {
							sendFileDownloadCompleteBroadcast(id, type, DOWNLOAD_TYPE_AUDIO);
						}
						if (isData) {
							sendFileDownloadCompleteBroadcast(id, type, DOWNLOAD_TYPE_DATA);
						}
						// Only index 0 is removed, so a tour's second part stays queued. For queue
						// [5/2/21, 5/2/1], the audio entry leaves after its unzip, and the data
						// download starts next.
						waitingList.remove(0);
					}
				}
				// Continues with the next head; an empty queue just drops the downloader.
				prepareDownload();
			}
		}
	}
}
