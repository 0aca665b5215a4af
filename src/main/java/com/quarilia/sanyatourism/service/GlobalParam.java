/*
 * Holds app-wide state behind one lazily created singleton plus many static fields: location fixes
 * with a GPS-then-wifi fallback, the list of point tags that may be spoken, announcements made
 * when the user crosses into a new area, spot-type filters, and scene settings read from asset
 * files. getInstance restores the instance from a serialized file in the main folder and
 * SaveObjectData writes it back, so only non-static, non-transient fields survive a restart; on
 * restore, a current story or point tags from an earlier day are dropped. Many static settings are
 * cached copies of values in the "ifremind" or "cheselected" shared preferences, loaded on first
 * read and written through by their setters. Auto-play runs from setAppAutoModePlayStatusBySpot
 * through isRecentPlayed to SceneTipSpeakPoNew, which enforces a 30 metre dead zone around the
 * last announcement and defers an announcement while another clip is playing.
 */
package com.quarilia.sanyatourism.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.quarilia.sanyatourism.ApkXFInstaller;
import com.quarilia.sanyatourism.ForJson.SpotIndexForTypeSeriable;
import com.quarilia.sanyatourism.ForJson.Spotindex;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.PreferencesUtils;
import com.quarilia.sanyatourism.data.BorderPlayObject;
import com.quarilia.sanyatourism.data.CityObject;
import com.quarilia.sanyatourism.data.ComplexObject;
import com.quarilia.sanyatourism.data.CountryObject;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SceneObject;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.data.SpotTypeClass;
import com.quarilia.sanyatourism.data.SubObject;
import com.quarilia.sanyatourism.data.TourDataBase;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.forshare.ShareClientNew;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.map.utils.GeoUtils;
import com.quarilia.sanyatourism.happytour.utils.AssetsUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.FileHandler;
import com.quarilia.sanyatourism.happytour.utils.MD5Util;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.RingPlayer;
import com.quarilia.sanyatourism.rangeaudio.PointTag;
import com.quarilia.sanyatourism.runnable.DownImageObject;
import com.quarilia.sanyatourism.total.model.SearchResultObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.trace.DateUtil;
import com.quarilia.sanyatourism.trace.SerializabelUtil;
import com.quarilia.sanyatourism.trace.TraceCollection;
import com.quarilia.sanyatourism.trace.TracePointFilter;
import com.quarilia.sanyatourism.tts.AudioPlayAsyncTask;
import com.quarilia.sanyatourism.tts.VoiceDataReturn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Serializable because the singleton is saved whole by SaveObjectData and read back in
 * getInstance; instance fields are therefore the persisted state, while static fields start from
 * their initial values in each new process.
 */
public class GlobalParam implements Serializable {
	/**
	 * Shared by getRefInfo, which puts it in the URL path, and getRefInfoName, which uses it as
	 * the prefix of a cached page file name.
	 */
	private static final String refInfoName = "refInfo";
	/**
	 * Must stay unchanged for saved files to stay readable: with a different value Java
	 * serialization refuses the stored object, and getInstance then ends up with a fresh default
	 * instance.
	 */
	private static final long serialVersionUID = 3319348365093581179L;

	/**
	 * True only when setLastFootDate has already run on the same calendar day in this process;
	 * strLastFootDate starts empty and getFootDate never returns an empty string, so the first
	 * call after start-up is always false.
	 */
	public static boolean isFootLineOk() {
		String strThisDate = getFootDate();
		Log.e("NewGuidMapActivity","isFootLineOk called isFootLineOk="+strLastFootDate);
		if (strThisDate.equals(strLastFootDate)) {
			return true;
		}
		return false;
	}

	/**
	 * Stamps today's key with getFootDate, then saves the singleton to disk.
	 */
	public static void setLastFootDate() {
		strLastFootDate = getFootDate();
		getInstance().SaveObjectData();
	}

	/**
	 * Builds the key from the deprecated Date getters in the device time zone: year minus 1900,
	 * zero-based month and day of month, joined with dashes. Only equality between two keys
	 * matters, so the odd year and month bases are harmless as long as both sides use this method.
	 */
	public static String getFootDate() {
		Date date = new Date();
		String today = "" + date.getYear() + "-" + date.getMonth() + "-" + date.getDate();
		return today;
	}

	/**
	 * Empty until setLastFootDate runs, which keeps isFootLineOk false for a fresh process.
	 */
	private static String strLastFootDate = "";

	/** 十分钟 */
	public static final long MaxAutoPlayIdleTimer = 10l * 60l * 1000l;
	public static final int MaxFilterTimer = 300000;
	public static final int MaxGPSTimeOut = 30000;
	/**
	 * Timestamp in milliseconds of the last spoken clip as seen by checkAutoPlayStatus; zero means
	 * no play is being tracked, and that method puts it back to zero after resetting.
	 */
	public static long lastTtsPlayTimer = 0;
	/**
	 * Preference key in "ifremind" for the drive auto-play radius kept by setAppDriveAutoPlayDist
	 * and getAppDriveAutoPlayRadius.
	 */
	public static final String AUTO_PLAY_DIST_TAG = "AUTO_PLAY_DIST_TAG";
	public static final String AUTO_PLAY_TYPE_STATUS_TAG = "AUTO_PLAY_TYPE_STATUS_TAG";
	/**
	 * Preference keys in "ifremind" for the two spot-visibility switches; the getters default to
	 * true when absent, initialShowSpots defaults to false.
	 */
	public static final String SHOW_COMMOD_STATUS_TAG = "SHOW_COMMOD_STATUS_TAG";
	public static final String SHOW_PERIPHERY_STATUS_TAG = "SHOW_PERIPHERY_STATUS_TAG";

	public static final int In_City_Status = 1000;
	public static final int Absent_City_Status = 1001;
	public static final int In_Scene_Status = 1002;

	/**
	 * Shared lock read by resetPlayStatus and SceneTipSpeakPoNew; states 1 and 4 are treated as
	 * busy and state 0 as idle.
	 */
	public static AutoPlayLock playLock = new AutoPlayLock();

	/**
	 * Declares playback stale once more than MaxAutoPlayIdleTimer (ten minutes) has passed since
	 * lastTtsPlayTimer. Example: a last play 660000 ms ago exceeds 600000, so the media status is
	 * set offline and the timer cleared; a zero timer skips the check entirely.
	 */
	public static void checkAutoPlayStatus() {
		long timer = System.currentTimeMillis();
		if (lastTtsPlayTimer > 0 && (timer - lastTtsPlayTimer) > MaxAutoPlayIdleTimer) {
			MyApp.saveLog(" checkAutoPlayStatus() resetted  ", "autoTourControl.log");
			MyApp.setMediaPlayStatusOffline();
			lastTtsPlayTimer = 0;
		}
	}

	/**
	 * Stops the TTS service when either it or the ring player reports status 1, then frees the
	 * lock only if it is in one of the busy states 1 or 4, leaving any other state as it is.
	 */
	public static void resetPlayStatus() {
		if (MyApp.getInstance().getTtsService().getPlayStatus() == 1 || RingPlayer.getShareRingPlayer().getPlayStatus() == 1) {
			MyApp.getInstance().getTtsService().stopSpeak();
		}

		if (playLock.getState() == 1 || playLock.getState() == 4) {
			playLock.setState(0, "GlobalParam resetPlayStatus");
		}
	}

	public static final int App_Type_Single_Mode = 1;
	public static final int App_Type_World_Mode = 2;
	/**
	 * -1 means not yet detected; getCurrentAppType fills it once and reuses it.
	 */
	private static int Current_App_Type = -1;

	public static boolean isCallPhoneStatus = false;

	/**
	 * Detects the build flavour by listing the asset root: a file named main.xml (any case) marks
	 * single-scene mode, otherwise world mode. The result is cached, so the asset listing normally
	 * happens once per process.
	 */
	public static int getCurrentAppType() {
		if (Current_App_Type < 1) {
			try {
				Context myApac = MyApp.getInstance();
				// World mode is set before the listing so that an exception while listing still
				// leaves a cached, usable answer.
				Current_App_Type = App_Type_World_Mode;
				AssetManager am = myApac.getAssets();
				String[] fileName = null; // 所有文件名称
				fileName = am.list("");
				if (null != fileName) {
					for (int i = 0; i < fileName.length; i++) {
						if (fileName[i].equalsIgnoreCase("main.xml")) {
							Current_App_Type = App_Type_Single_Mode;
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Current_App_Type;
	}

	/**
	 * 根据名称和现场目录生成新景点的ID（从1000开始）
	 */
	public static int getNewSpotId(String spotName, String onsiteName) {
		// Gives each distinct spotName plus onsiteName pair a stable id for the life of the
		// process, computed as its position in newSpotList plus 1000.
		Log.e("test", "getNewSpotIdID：" + onsiteName + " spotName: " + spotName);
		// Hashing the concatenation keeps the list entries short and fixed-length. Example: the
		// first pair seen gets 1000, a second distinct pair 1001, and asking again for the first
		// pair returns 1000. The list is static and not saved, so ids depend on the order of first
		// calls in each process.
		String strMd5 = MD5Util.getStringMd5(spotName + onsiteName);
		int nIndex = newSpotList.indexOf(strMd5);
		if (nIndex == -1) {
			newSpotList.add(strMd5);
			nIndex = newSpotList.size() - 1;
			Log.e("test", "生成标注分组ID：" + (nIndex + 1000) + " md5: " + strMd5);
		}
		return nIndex + 1000;
	}

	/**
	 * Sends a usage report on a new background thread, using type as the event code; it returns at
	 * once without a thread when checkNetworkStatus reports 0. The reply from getbackdata is not
	 * used here.
	 */
	public static void tourDataUpdate(final int type) {
		if (MyApp.checkNetworkStatus() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String strUrl = NetWorkTools.getDigestUrl() + "TourUpdate?";
				strUrl = strUrl + "id=" + OtherAppUtil.getAppId();
				strUrl = strUrl + "&p=" + MyApp.getInstance().getPackageName();
				try {
					// If the package lookup throws, the assignment never happens, so the whole v
					// parameter is left out of the URL rather than sent empty.
					strUrl = strUrl + "&v=" + MyApp.getInstance().getPackageManager()
							.getPackageInfo(MyApp.getInstance().getPackageName(), 0).versionName;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Milliseconds since the epoch at send time; status below is 1 while
				// LocalLocationService reports the scene area and 0 otherwise.
				strUrl = strUrl + "&time=" + System.currentTimeMillis();
				strUrl = strUrl + "&status=" + (LocalLocationService.getSceneArea() ? 1 : 0);
				strUrl = strUrl + "&type=" + type;
				strUrl = strUrl + (GeoUtils.gpsIsOpen() ? "&gps=1" : "&gps=0");
				// Spaces are stripped from the model name because the parameters are concatenated
				// without URL encoding.
				strUrl = strUrl + "&model=" + Build.MODEL.replace(" ", "");
				strUrl = strUrl + "&umeng=" + MyApp.getInstance().getUMengId();
				// Current audio play mode read from preferences under the installer's PlayModeKey.
				strUrl = strUrl + "&audio=" + PreferencesUtils.getInt(MyApp.getInstance().getApplicationContext(), ApkXFInstaller.PlayModeKey);
				ShareClientNew.getbackdata(strUrl);
			}
		}).start();
	}

	public static boolean isTourLinePlayStatus = false;
	public static boolean isFirstPlayInfo = true;

	/**
	 * Also the file name under which SaveObjectData stores the singleton and getInstance reads it
	 * back, so renaming it orphans every saved state file.
	 */
	private static String TAG = "GlobalParam";
	/**
	 * In-memory copy of the current story key; an empty string means "not loaded", which makes
	 * getCurrentStory consult preferences again.
	 */
	private static String traceLineMd5_current = "";

	/**
	 * Clears both the story key and its date in "ifremind" and in memory; commit writes
	 * synchronously, so the change is on disk when this returns.
	 */
	public static void clearCurrentStory() {
		SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("currentstorymd5", "");
		editor.putString("currentstorydate", "");
		editor.commit();
		traceLineMd5_current = "";
		MyApp.saveLog(" clearCurrentStory traceLineMd5_current =  " + traceLineMd5_current, "CurrentStory.log");
	}

	/**
	 * Stores the key together with today's date from getDateString; getInstance compares that date
	 * with the current day and clears the story on a new day.
	 */
	public static void setCurrentStory(String traceLineMd5) {
		traceLineMd5_current = traceLineMd5;
		MyApp.saveLog(" setCurrentStory traceLineMd5 =  " + traceLineMd5_current, "CurrentStory.log");
		SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("currentstorymd5", traceLineMd5_current);
		String strDate = getDateString(new Date());
		MyApp.saveLog(" setCurrentStory strDate =  " + strDate, "CurrentStory.log");
		editor.putString("currentstorydate", strDate);
		editor.commit();
	}

	/**
	 * Loads the key from preferences only when the cache is empty. A 32-character value is kept
	 * only if TraceCollection still has a guide line for it today; otherwise it is wiped both in
	 * preferences and memory. Values of any other length are returned without that check.
	 */
	public static String getCurrentStory() {
		if (traceLineMd5_current.equals("")) {
			SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
			traceLineMd5_current = preferences.getString("currentstorymd5", "");
			if (traceLineMd5_current.length() == 32) {
				if (TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(traceLineMd5_current) == null) {
					// setCurrentStory("") also stamps today's date, so the cleared state is
					// treated as belonging to today.
					setCurrentStory("");
					traceLineMd5_current = "";
				}
			}
		}
		MyApp.saveLog(" getCurrentStory traceLineMd5_current =  " + traceLineMd5_current, "CurrentStory.log");
		return traceLineMd5_current;
	}

	/**
	 * Reads the date straight from preferences each time; empty when no story was ever set.
	 */
	public static String getCurrentStoryDate() {
		SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		return preferences.getString("currentstorydate", "");
	}

	/**
	 * Process-lifetime registry behind getNewSpotId; its indexes become spot ids offset by 1000.
	 */
	private static List<String> newSpotList = new ArrayList<String>();
	private static List<String[]> publishapp = new ArrayList<String[]>();

	/**
	 * -1 makes the matching getter re-read the switch from preferences; setShowPeripherySpot and
	 * setShowCommodSpot store -1 again, so those getters keep reading preferences on every call,
	 * while setAppAutoPlay stores 0 so getAppAutoPlay then answers from memory.
	 */
	public static int isSetPeripherySpot = -1;
	public static int isSetCommodSpot = -1;
	public static int isSetAutoPlay = -1;
	private static boolean isAutoPlay = true;// 自动播放开关
	/**
	 * -1 means the drive radius has not yet been loaded from preferences.
	 */
	private static int appDriveAutoPlayRadius = -1;
	private static boolean isShowCommonSpot = true;
	private static boolean isShowPeripherySpot = true;
	/**
	 * Chooses between in-scene and out-of-scene speech flags in getPointTag and addPointTag, and
	 * forces getAppPlayRadius to 0.
	 */
	private static boolean bWalkMode = false;
	/**
	 * Last area seen by setAppAutoModePlayStatusBySpot; compared by tour id to detect that the
	 * user moved into a different area.
	 */
	private static ITourData lastITData = null;
	/**
	 * An announcement postponed because something else was playing; it is retried or dropped on
	 * the next call of setAppAutoModePlayStatusBySpot.
	 */
	private static BorderPlayObject poPending = null;
	/**
	 * Recent area announcements, trimmed by isRecentPlayed to those still inside the time window
	 * of the newest one.
	 */
	public static List<BorderPlayObject> playHistoryList = new ArrayList<BorderPlayObject>();
	public static ArrayList<Integer> arrayTourId = new ArrayList<Integer>();

	private static SceneObject soLastScene = null;
	private static boolean bLastEnterScene = false;
	/**
	 * Centre of the no-repeat zone; null until isValidArea sees a usable position, then moved only
	 * by setDeadArea after an announcement.
	 */
	private static GeoCoordinate coorDead = null;
	/**
	 * Auto-play distance in kilometres; getAppPlayRadius multiplies it by 1000 to report metres.
	 */
	private static float fAppAutoModePlayDist = 0.0f;

	/**
	 * -2 means not yet loaded from preferences; -1 is the value returned when no map choice has
	 * ever been saved.
	 */
	private static int lastMap = -2;

	/** 当前场景的上传代码 */
	private static int AppMainFileNumCode = -1;
	/**
	 * These codes and the scene id and type stay -1 until readSceneMain parses the id tag of
	 * main.xml; in world mode that method returns early, so they stay -1.
	 */
	private static int AppMainAudioFileNumCode = -1;
	private static int AppMainVersionCode = -1;
	private static int AppMainSceneType = -1;

	private static int AppMainSceneId = -1;
	/**
	 * Sentinels replaced by readSceneMainConfig from cfg.xml; 999 is outside the valid latitude
	 * and longitude range.
	 */
	public static double AppMainCenterLat = 999.0;
	public static double AppMainCenterLng = 999.0;
	public static float AppMainMapZoom = -1f;
	/**
	 * Filled by readRecommendConfig from recommend.xml; empty in world mode or when the asset is
	 * missing.
	 */
	public static String recommendAppPackageName = "";
	public static String recommendAppName = "";
	public static String recommendAppDescription = "";

	private static int AppVersionCode = -1;
	private static String AppSearchKey = null;

	public static boolean webviewLoadFinish = false;

	/**
	 * Throttle for setFilterParas: with iCounter starting at 0 and the test iCounter++ > iSetStep,
	 * the filter is recomputed on every twelfth call.
	 */
	private static int iSetStep = 10;
	private static int iCounter = 0;
	/**
	 * Fraction of the sorted accuracy list at which setFilterParas picks its value; 0.5 selects
	 * the middle element.
	 */
	private static double dCutPct = 0.5;

	public static final int Upload_Enter_Soft = 0;
	public static final int Upload_Enter_Guide = 1;
	public static final int Upload_Exit_Soft = 2;
	public static final int Upload_Open_Gps = 3;
	public static final int Upload_Analog_Guide = 4;
	public static final int Upload_Start_Analog_Guide = 5;
	public static final int Upload_Foot_List = 6;
	public static final int Upload_Foot_Info = 7;
	public static final int Upload_Foot_Share = 8;
	public static final int Upload_Enter_Correction = 9;
	public static final int Upload_Correction_Ok = 10;
	public static final int Upload_Enter_Spot_List = 11;
	public static final int Upload_Enter_Spot_Details = 12;
	public static final int Upload_Set_GPS_RETURN = 13;

	/**
	 * Time of the last successful addPointTag; saved with the instance so getInstance can drop the
	 * point-tag list on a new day.
	 */
	private long lastPTTimer = 0;

	private static GeoCoordinate sceneSouthWestCoord = null;
	private static GeoCoordinate sceneCenterCoord = null;

	/**
	 * 通过距离得到缩放级别
	 * 
	 * @param dist
	 *            距离
	 */
	public static float getMinZoom(int dist) {
		// Walks distArray to the first bound above dist, then adds a fractional part that grows as
		// dist moves down from that bound. Example: dist 300 stops at 500 (zoom 14) and gives 14 +
		// (500 - 300) / 250 = 14.8; dist 0 gives 18 + 25 / 12.5 = 20. Distances at or above
		// 2500000 fall through and return 1.
		for (int i = 0; i < distArray.length; i++) {
			if (dist < distArray[i]) {
				return (float) (zoomArray[i] + (distArray[i] - dist) / (distArray[i] / 2));
			}
		}

		return 1;
	}

	/* 地图比例尺 */
	public static final int[] SCALE = { 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000, 2000000, 5000000,
			10000000 };

	/**
	 * Paired index by index with zoomArray; both hold 17 entries and must stay the same length for
	 * getMinZoom.
	 */
	static float[] distArray = { 25.0f, 50.0f, 100.0f, 250.0f, 500.0f, 1000.0f, 2500.0f, 5000.0f, 10000.0f, 12500.0f, 25000.0f, 50000.0f, 100000.0f, 250000.0f,
			500000.0f, 1000000.0f, 2500000.0f };

	/**
	 * Zoom level for each distance bound, one step lower per entry from 18 down to 2.
	 */
	static int[] zoomArray = { 18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2 };

	/**
	 * 上一次定位成功时的纬度
	 */
	private double lastLat = 0;

	/**
	 * 上一次定位成功时的经度
	 */
	private double lastLng = 0;

	/**
	 * 上一次定位成功时的时间戳
	 */
	private long lastTimer = 0;

	/**
	 * 上一次定位成功时的Gps 成功接收时间戳
	 */
	private long lastGpsTimer = 0;

	/**
	 * 上次地图的缩放级别
	 */
	private float lastMapZoom = 0;

	/**
	 * 上次算出地图坐标的纬度
	 */
	private double lastUseLat = 999;

	/**
	 * 上次算出地图坐标的经度
	 */
	private double lastUseLng = 999;

	/**
	 * 缓存成功的时间
	 */
	private long lastCacheTimer = 0;

	/**
	 * 上次算出的地图类型
	 */
	private int lastMapType = 2;

	/**
	 * Transient, so it is not saved and comes back as 0 after a restart; getLastAccuracy also
	 * zeroes it when the last fix is over an hour old.
	 */
	private transient int lastAccuracy = 0;

	/**
	 * 上次定位的方式
	 */
	private int lastLocationType = 1;

	/**
	 * 最近搜索：数据缓存
	 */
	public List<SearchResultObject> searchBank = new ArrayList<SearchResultObject>();

	public boolean isChina() {
		return isChina;
	}

	public void setChina(boolean isChina) {
		Log.v("locationready", "setChina　＝　" + isChina);
		this.isChina = isChina;
	}

	/**
	 * 当前正在展示的路线ID
	 */
	public int lastTourLineTourID = -1;

	/**
	 * 当前正在展示的路线名
	 */
	private String lastTourLineName = "";

	/**
	 * Newest tags first, since addPointTag inserts at index 0; saved with the instance and cleared
	 * by getInstance when lastPTTimer is from an earlier day.
	 */
	public ArrayList<PointTag> pointTagList = new ArrayList<PointTag>();

	/**
	 * Transient, so after deserialization this field is null; getAmapWifiInfo recreates it lazily.
	 */
	private transient AmapWifiInfo amapWifiInfo = new AmapWifiInfo();

	public ArrayList<Long> delCameraInfo = new ArrayList<Long>();

	private boolean isChina = false;
	private boolean isScenicAreaRecordFoots = true;

	public boolean isScenicAreaRecordFoots1() {
		return isScenicAreaRecordFoots;
	}

	/**
	 * Saves the whole singleton straight away so the choice survives a restart.
	 */
	public void setScenicAreaRecordFoots(boolean isScenicAreaRecordFoots) {
		this.isScenicAreaRecordFoots = isScenicAreaRecordFoots;
		SaveObjectData();
	}

	/**
	 * Returns a new list holding the same PointTag objects, so callers can iterate while
	 * pointTagList is modified; changes to a tag are still shared.
	 */
	public ArrayList<PointTag> getPointTagList() {
		ArrayList<PointTag> newList = new ArrayList<PointTag>();
		for (int i = 0; i < pointTagList.size(); i++) {
			newList.add(pointTagList.get(i));
		}
		return newList;
	}

	/**
	 * Clears, saves, then asks the app to drop its current tag so nothing keeps pointing at a
	 * removed entry.
	 */
	public void clearPointTagList() {
		pointTagList.clear();
		SaveObjectData();
		MyApp.getInstance().resetCurrentPointTag();
	}

	/**
	 * Returns the newest tag whose speech status is on, or null; it reads the singleton's list
	 * rather than this object's.
	 */
	public PointTag getLastAutoPlayObject() {
		GlobalParam gl = GlobalParam.getInstance();
		ArrayList<PointTag> xxx = gl.getPointTagList();
		for (int i = 0; i < xxx.size(); i++) {
			PointTag itm = xxx.get(i);
			if (itm.getSpeechStatus()) {
				return itm;
			}
		}
		return null;
	}

	/**
	 * Removes only the first tag with that id and saves only when something was removed; returns
	 * whether it did.
	 */
	public boolean removeForId(int nTagId) {
		for (int i = 0; i < pointTagList.size(); i++) {
			if (pointTagList.get(i).getTagId() == nTagId) {
				pointTagList.remove(i);
				SaveObjectData();
				return true;
			}
		}
		return false;
	}

	/**
	 * The first tag matching both parent id and play name decides the result: null when its speech
	 * status is off, otherwise it is returned only if the flag for the current mode (in-scene for
	 * walk mode, out-of-scene otherwise) is set. Later tags with the same key are never examined.
	 */
	public PointTag getPointTag(int nId, String strPlayName) {
		for (int i = 0; i < pointTagList.size(); i++) {
			PointTag checkTag = pointTagList.get(i);

			if (checkTag.getParentId() == nId && checkTag.getPlayName().equals(strPlayName)) {

				if (pointTagList.get(i).getSpeechStatus()) {

					MyApp.saveLog("getPointTag parentId= " + nId + " not null", "LogPT.txt");
					MyApp.saveLog("getPointTag Name= " + strPlayName + " not null", "LogPT.txt");

					MyApp.saveLog("isWalkMode()= " + isWalkMode(), "LogPT.txt");

					if (isWalkMode()) {

						if (pointTagList.get(i).getInSceneSpeech()) {
							MyApp.saveLog("pointTagList.get(i) returned ", "LogPT.txt");
							return pointTagList.get(i);
						}
					} else {

						if (pointTagList.get(i).getOutSceneSpeech()) {
							return pointTagList.get(i);
						}
					}

					return null;
				} else {
					MyApp.saveLog("getPointTag parentId= " + nId + " null", "LogPT.txt");
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Increments the notification on every tag with this id, not just the first; it does not save.
	 */
	public void addPointTagNotification(int pointTagId) {
		for (int i = 0; i < pointTagList.size(); i++) {
			if (pointTagList.get(i).getTagId() == pointTagId) {
				pointTagList.get(i).addNotification();
			}
		}
	}

	/**
	 * Writes the entire object, with its lists, under TAG in the main folder; static and transient
	 * fields are left out by Java serialization. Synchronized on the instance so concurrent saves
	 * do not interleave, and any failure is only printed.
	 */
	public synchronized void SaveObjectData() {
		MyApp.saveLog("SaveObjectData pointTagList size =" + pointTagList.size(), "SaveObjectData.log");
		try {
			SerializabelUtil.SaveObject(DefinitionAdv.getMainfolder(), TAG, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts either tour data or a ComplexObject; a ComplexObject counts only when it sits at
	 * index 0 of its tour's complex list, and the cached tour is then cast to TourDataBase.
	 */
	public void addPointTagByTourData(Object object, int nInSpeech) {
		if (object == null) {
			return;
		}
		if (object instanceof ITourData) {
			ITourData itData = (ITourData) object;
			if (itData != null) {
				addPointTagByTourData(itData, nInSpeech, "addPointTagByTourData 1");
			}
		} else if (object instanceof ComplexObject) {
			ComplexObject unit = (ComplexObject) object;
			if (unit != null) {
				ITourData itData = TourDataTool.getTourDataCacheForId(unit.getTourId());
				if (itData != null && (((TourDataBase) itData).getComplexObjectIndex(unit) == 0)) {
					addPointTagByTourData(itData, nInSpeech, "addPointTagByTourData 2");
				}
			}
		}
	}

	/**
	 * Turns tour data into a new tag: nInSpeech of 1 enables speech and any other value disables
	 * it. Tour type 2 maps to object type 2, type 3 to 1 and type 0 to 3; other types keep the
	 * tag's default object type.
	 */
	public void addPointTagByTourData(ITourData itData, int nInSpeech, String strFrom) {
		if (itData != null) {
			MyApp.saveLog("", "");
			MyApp.saveLog("addPointTagByTourData called and strFrom=" + strFrom, "logtts.txt");
			PointTag newPT = PointTag.createPointTag(itData.getTourId(), itData.getTourName(), true);
			newPT.setTourScore(itData.getTourScore());
			if (nInSpeech == 1) {
				newPT.setSpeechStatus(true);
			} else {
				newPT.setSpeechStatus(false);
			}

			if (itData.getTourType() == 2) {
				newPT.setObjectType(2);
			} else if (itData.getTourType() == 3) {
				newPT.setObjectType(1);
			} else if (itData.getTourType() == 0) {
				newPT.setObjectType(3);
			}

			addPointTag(newPT, strFrom);
		}
	}

	/**
	 * Fills and merges a tag into the list. Tour data is looked up by tag id and, if missing,
	 * nothing is stored. The tag is then updated from that data, flagged for speech, given a
	 * notification when near a spot, and merged so each tag id appears at most once, newest first.
	 */
	public void addPointTag(PointTag newPT, String strFrom) {
		MyApp.saveLog("1 addPointTag strFrom=" + strFrom, "LogPT.txt");
		ITourData itData = TourDataTool.getCompleteTourDataForId(newPT.getTagId());
		MyApp.saveLog("2 addPointTag strFrom=" + strFrom, "LogPT.txt");
		if (itData == null) {
			MyApp.saveLog("itData is null", "LogPT.txt");
			return;
		}
		MyApp.saveLog("addPointTag strFrom=" + strFrom, "LogPT.txt");
		newPT.setParentId(itData.getParentId());
		newPT.setPlayName(itData.getTourName());
		if (newPT == null) {
			return;
		}

		MyApp.saveLog("addPointTag getPlayName=" + newPT.getPlayName(), "LogPT.txt");
		MyApp.saveLog("addPointTag setParentId=" + newPT.getParentId(), "LogPT.txt");

		// Out-of-scene speech is always on; in-scene speech is on in walk mode, and outside walk
		// mode for everything except type 2 data.
		newPT.setOutSceneSpeech(true);
		if (isWalkMode()) {
			MyApp.saveLog("addPointTag isWalkMode() true set tag.setInSceneSpeech(true) ", "LogPT.txt");
			newPT.setInSceneSpeech(true);
		} else {
			if (itData.getTourType() != 2) {
				MyApp.saveLog("addPointTag 不是 Scene时候， set tag.setInSceneSpeech(true) ", "LogPT.txt");
				newPT.setInSceneSpeech(true);
			}
		}

		// For spots, a tag added within 1.5 times the spot radius gets a notification now, so the
		// later approaching-the-spot prompt is not spoken again. Example: radius 100 and distance
		// 120 is under 150, so the notification is added. Without a fix getLocationRough returns
		// (0, 0), and the distance is measured from there.
		if (itData.getTourType() == 3) {
			double dRadius = ((SpotPlace) itData).getTourRadius();
			double dDistance = ((SpotPlace) itData).getToSelfDistance(getInstance().getLocationRough().getLatitude(),
					getInstance().getLocationRough().getLongitude());
			MyApp.saveLog("addPointTag 景点里面吗？  dRadius = " + dRadius, "LogPT.txt");
			MyApp.saveLog("addPointTag 景点里面吗？  dDistance = " + dDistance, "LogPT.txt");

			if (dDistance < 1.5 * dRadius) {
				MyApp.saveLog("addPointTag 在景点里面或者很近叫的， 以后就不要再叫接近景点了 ", "LogPT.txt");
				newPT.addNotification();

			} else {
				MyApp.saveLog("addPointTag 在景点外面叫的， 以后还要再叫 - 接近景点了 ", "LogPT.txt");
			}
		}

		int nIndex = -1;

		for (int i = 0; i < pointTagList.size(); i++) {
			if (pointTagList.get(i).getTagId() == newPT.getTagId()) {
				MyApp.saveLog("pointTagList.get(i)= " + pointTagList.get(i).toString(), "LogPT.txt");

				nIndex = i;
				break;
			}
		}

		MyApp.saveLog("tag= " + newPT.toString(), "LogPT.txt");

		// An unseen id goes to the front. For a known id, a tag with speech off is dropped and the
		// method returns before the timestamp and save; otherwise the old entry is replaced and
		// moved to the front when the new tag has in-scene speech or the old one had speech off,
		// and left in place in any other case.
		if (nIndex == -1) {
			MyApp.saveLog("addPointTag add new tag= " + newPT.getTagId(), "LogPT.txt");
			pointTagList.add(0, newPT);
		} else {
			if (!newPT.getSpeechStatus()) {
				MyApp.saveLog("addPointTag replace 不用做了  tag= " + newPT.getTagId(), "LogPT.txt");

				return;
			}

			if (newPT.getInSceneSpeech() || !pointTagList.get(nIndex).getSpeechStatus()) {
				pointTagList.remove(nIndex);
				pointTagList.add(0, newPT);
				MyApp.saveLog("addPointTag replace tag= " + newPT.getTagId(), "LogPT.txt");
			}
		}

		lastPTTimer = System.currentTimeMillis();
		SaveObjectData();
	}

	/**
	 * Only in single-scene mode: the spot is added as an onsite spot of the main city or scene;
	 * world mode ignores it, and a missing main object is only logged.
	 */
	public void addNewSpotPlace(SpotPlace spotPlace) {
		if (spotPlace == null) {
			return;
		}
		Log.e("test", "addNewSpotPlace " + spotPlace.getId());
		if (getCurrentAppType() != App_Type_World_Mode) {
			ITourData itData = MyApp.getInstance().getMainTourData("addNewSpotPlace");
			if (itData != null) {
				if (itData instanceof CityObject) {
					((CityObject) itData).addOnsiteSpot(spotPlace);
				} else if (itData instanceof SceneObject) {
					((SceneObject) itData).addOnsiteSpot(spotPlace);
				}
			} else {
				MyApp.saveLogAbsolute("addNewSpotPlace main null", "UncaughtExceptionHandler.txt");
			}
		}
	}

	/**
	 * Case-insensitive match on tour name over all spots of the main object (type 0); first hit
	 * wins, null when none.
	 */
	public SpotPlace getSpotPlaceForName(String strName) {
		ArrayList<SpotPlace> spotPlaces = getSpotPlaces(0);
		for (int i = 0; i < spotPlaces.size(); i++) {
			if (spotPlaces.get(i).getTourName().equalsIgnoreCase(strName)) {
				return spotPlaces.get(i);
			}
		}
		return null;
	}

	/**
	 * Same search as getSpotPlaceForName but on the audio path, also case-insensitive.
	 */
	public synchronized SpotPlace getSpotPlaceForUrl(String strUrl) {
		ArrayList<SpotPlace> spotPlaces = getSpotPlaces(0);
		for (int i = 0; i < spotPlaces.size(); i++) {
			if (spotPlaces.get(i).getSpotAudioPath().equalsIgnoreCase(strUrl)) {
				return spotPlaces.get(i);
			}
		}
		return null;
	}

	/**
	 * 从现场标注文件读取景点信息并加入数据缓存
	 */
	private void getOnsiteObject(File file) {
		// Loads one onsite annotation file (JSON) into the spot cache. A file that fails to parse
		// is deleted. An id of -1 always creates a new spot; any other id is looked up first among
		// cached spots and then among explore spots, and a spot found in neither is also created
		// new.
		if (file == null) {
			return;
		}
		String strJson = FileUtil.readFileContext(file);
		Gson gson = new Gson();
		SpotPlace spotPlace = null;
		onsiteObject onsite;
		try {
			onsite = gson.fromJson(strJson, onsiteObject.class);
		} catch (Exception e) {
			try {
				file.delete();
			} catch (Exception e1) {
			}
			e.printStackTrace();
			onsite = null;
		}
		// Gson returns null for empty input, so an empty file ends here as well.
		if (onsite == null) {
			return;
		}
		boolean isExplore = false;
		if (onsite.id != -1) {
			ITourData itData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, onsite.id, 3);
			if (itData != null && itData instanceof SpotPlace) {
				spotPlace = (SpotPlace) itData;
			}
			if (spotPlace == null) {
				ITourData itExplore = TourDataTool.getTourDataForId(TourDataTool.allExploreCacheList, onsite.id, 3);
				if (itExplore != null && itExplore instanceof SpotPlace) {
					spotPlace = (SpotPlace) itExplore;
				}
				isExplore = spotPlace != null;
			}
		}
		// An existing spot takes the position, type and radius from the file, plus the name of the
		// folder holding the file; if it came from the explore cache the main city or scene is
		// told about the change.
		if (spotPlace != null) {
			spotPlace.setOnsiteName(new File(file.getParent()).getName());
			spotPlace.latitude = onsite.lat;
			spotPlace.longitude = onsite.lng;
			spotPlace.tour_data_type = onsite.type;
			spotPlace.setTourRadius(onsite.radius);
			ITourData mainTourData = MyApp.getInstance().getMainTourData("getOnsiteObject");
			if (isExplore && mainTourData != null) {
				if (mainTourData instanceof CityObject) {
					((CityObject) mainTourData).exploreSpotChange(spotPlace);
				} else if (mainTourData instanceof SceneObject) {
					((SceneObject) mainTourData).exploreSpotChange(spotPlace);
				}
			}
			spotPlace.getTourId();
		} else {
			// A new spot gets its complex id from getNewSpotId, keyed by its name and folder, so
			// re-reading the same folder in one process reuses the same id.
			spotPlace = new SpotPlace();
			spotPlace.setLocalSpot(false);
			spotPlace.setOnsiteName(new File(file.getParent()).getName());
			spotPlace.name = onsite.name;
			spotPlace.latitude = onsite.lat;
			spotPlace.longitude = onsite.lng;
			spotPlace.tour_data_type = onsite.type;
			spotPlace.setTourRadius(onsite.radius);
			spotPlace.complex_id = getNewSpotId(onsite.name, spotPlace.getOnsiteName());
			addNewSpotPlace(spotPlace);
		}
		// text equal to 1 means a brief text file sits beside the annotation file and becomes the
		// spot's text.
		if (onsite.text == 1) {
			String strBriefPath = file.getParent() + File.separator + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE;
			spotPlace.setSpotContext(FileUtil.readFileContext(new File(strBriefPath)));
		}
		// Both branches end here, so existing and new spots are both registered in the cache under
		// category 8.
		TourDataTool.addTourData(8, spotPlace);
	}

	private static void SceneTipSpeakPoNew(final BorderPlayObject poThis, boolean isTimeout) {
		// Speaks one area announcement or defers it. It does nothing inside the dead zone or
		// without a fix; it stores the object in poPending while TTS or the lock is busy;
		// otherwise it runs the audio task, whose callback plays local audio when available and
		// falls back to speaking the text.
		MyApp.saveLog("SceneTipSpeakPoNew called", "logtts.txt");
		if(!isValidArea())
		{
			MyApp.saveLog("SceneTipSpeakPoNew 检查是否是刚刚播放过的区域，已经播报过东西了，就不播了", "logtts.txt");
			return;
		}
		
		// Deferral rather than interruption: the pending object is only retried when
		// setAppAutoModePlayStatusBySpot is next called for the same area.
		if (MyApp.getInstance().getTtsService().getState() == 1 || playLock.getState() == 4 || playLock.getState() == 1) {
			MyApp.saveLog("---------------> 因为有其他景区景点在播放，先把这次播放缓存一下，等下一次有空挡了，再播放", "radius.log");
			poPending = poThis;
			return;
		}
		MyApp.saveLog("SceneTipSpeakPoNew called 1", "logtts.txt");
		final VoiceDataReturn vdReturn = poThis.getSpeakContent(DefinitionAdv.getRadiusKm());

		MyApp.saveLog("autoScenePlayMode vdReturn.isTrueVoice() = " + vdReturn.isTrueVoice(), "logtts.txt");
		AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {

			@Override
			public void ServerConnectionReturn(IOStatusObject mIOStatusObject) {
				Log.e("AudioPlayAsyncTask", "ServerConnectionReturn ServerConnectionReturn  called");
				VoiceDataReturn vdReturnVoice = mIOStatusObject.getVoiceDataReturn();
				ITourData itData = vdReturnVoice.getITourData();
				if (itData == null) {
					return;
				}
				Log.e("AudioPlayAsyncTask", "audioPlayAsyncTask ServerConnectionReturn  called" + itData.getTourName());
				
				MyApp.getInstance().startVibrato();
				if (itData.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
					MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
					MyApp.CollectionPlaySound(vdReturnVoice.getTrueVoiceAll(), 1);
				} else {
					String strFormatBody = vdReturnVoice.getTextBody();
					MyApp.saveLog(("---------------> 已经有空档了，播报进入或者离开景区提示 "), "radius.log");
					MyApp.saveLog("call startTrueVoicePlayByText from SceneTipSpeakPo", "autoWorldPlayMode.log");
					MyApp.getInstance().getTtsService().startTrueVoicePlayByText(itData, strFormatBody, 1);
				}
			}
		});
		audioPlayAsyncTask.execute();

		// A retried pending announcement just clears poPending; a fresh one moves the dead-zone
		// centre to the current position. isValidArea has returned true on this path, so coorDead
		// is already set.
		if (isTimeout) {
			poPending = null;
		} else {
			setDeadArea();
		}

	}

	/**
	 * Returns true when an announcement was started or retried. Type 1 data is ignored, and
	 * everything else is resolved to complete tour data by id first. A pending announcement is
	 * retried only when it belongs to the same area, otherwise it is discarded.
	 */
	public boolean setAppAutoModePlayStatusBySpot(ITourData itData, boolean isWalkMode) {
		if (itData == null) {
			return false;
		}
		if (itData.getTourType() == 1) {
			return false;
		}

		ITourData itDataT = TourDataTool.getCompleteTourDataForId(itData.getTourId());
		if (itDataT == null) {
			return false;
		}

		boolean bHasPlay = false;
		if (poPending != null) {
			ITourData itDataP = poPending.getITourData();
			if (itDataP != null && itDataP.getTourId() == itDataT.getTourId()) {
				bHasPlay = true;
				SceneTipSpeakPoNew(poPending, true);
			} else {
				poPending = null;
			}
		}

		setWalkMode(isWalkMode);

		MyApp.saveLog(" setAppAutoModePlayStatusBySpot setWalkMode(status);", "autoTourControl.log");

		// Runs only when the area differs from the last one seen. Entering a type 2 scene in walk
		// mode reports the visit through checkAndSubmitWOQUGUO. A type 0 area reached from nothing
		// or from another type 0 area is only recorded, without any announcement.
		if (lastITData == null || itDataT.getTourId() != lastITData.getTourId()) {

			if (isWalkMode && (itDataT.getTourType() == 2)) {
				MyApp.saveLog("我们到了这个景区 name=" + itDataT.getTourName(), "autoTourControl.log");
				MyApp.checkAndSubmitWOQUGUO(itDataT.getId(), itDataT.getTourType());
			}

			BorderPlayObject poNew = new BorderPlayObject(itDataT, lastITData, 1800000L);

			if (itDataT.getTourType() == 0) {
				if (lastITData == null || lastITData.getTourType() == 0) {
					lastITData = itDataT;
					return false;
				}
			}

			// lastITData is updated before the announcement, so even a skipped or deferred
			// announcement counts as having entered this area.
			lastITData = itDataT;
			if (!isRecentPlayed(poNew)) {
				MyApp.saveLog(" SceneTipSpeakPo called " + poNew.getITourData().getTourName(), "autoTourControl.log");
				SceneTipSpeakPoNew(poNew, false);
				bHasPlay = true;
			}
		}

		return bHasPlay;
	}

	public void setLastITData(ITourData lastITData) {
		GlobalParam.lastITData = lastITData;
	}

	/**
	 * Rebuilds playHistoryList from the entries whose time window still covers poNew, logging the
	 * others as dropped. If a kept entry isSame as poNew the method returns true and leaves the
	 * list untouched; otherwise poNew is appended, the list replaced and saved, and false
	 * returned.
	 */
	private boolean isRecentPlayed(BorderPlayObject poNew) {
		boolean bRecentPlayed = false;
		List<BorderPlayObject> newList = new ArrayList<BorderPlayObject>();
		for (int i = 0; i < playHistoryList.size(); i++) {
			BorderPlayObject poTemp = playHistoryList.get(i);
			if (playHistoryList.get(i).isInTimeWindow(poNew)) {
				if (poTemp.isSame(poNew)) {
					return true;
				}
				newList.add(poTemp);
			} else {
				MyApp.saveLog(i + " > " + poTemp.print(), "radiusplay.log");
			}
		}

		newList.add(poNew);
		playHistoryList.clear();
		playHistoryList.addAll(newList);
		SaveObjectData();
		return bRecentPlayed;
	}

	/**
	 * Forgets everything the border logic remembers, so the next area seen counts as new and the
	 * dead zone is re-seeded from the next position.
	 */
	public void resetAutoPlayService() {
		soLastScene = null;
		bLastEnterScene = false;
		playHistoryList.clear();
		setLastITData(null);
		coorDead = null;
	}

	/**
	 * 更新最后一个区域的死区中心点
	 */
	private static void setDeadArea() {
		// Moves the dead-zone centre to the current rough position; the existing coorDead object
		// is updated rather than replaced.
		GlobalParam gl = GlobalParam.getInstance();
		coorDead.setLatitude(gl.getLocationRough().getLatitude());
		coorDead.setLongitude(gl.getLocationRough().getLongitude());
	}

	/**
	 * 当前坐标是否已离开上次播放的区域
	 */
	private static boolean isValidArea() {
		// False when no fix is available (either coordinate within 0.01 of zero). The first usable
		// position seeds coorDead and returns true. After that, Location.distanceBetween gives
		// metres and anything under 30 is false. Example: 25 m from the centre is false, 40 m is
		// true.
		GlobalParam gl = GlobalParam.getInstance();
		GeoCoordinate co = gl.getLocationRough();

		if ((Math.abs(co.getLatitude()) < 0.01) || Math.abs(co.getLongitude()) < 0.01) {
			return false;
		}

		double lat1 = co.getLatitude();
		double lng1 = co.getLongitude();
		double lat2 = 0;
		double lng2 = 0;

		if (coorDead == null) {
			coorDead = new GeoCoordinate(lat1, lng1);
			return true;
		}

		lat2 = coorDead.getLatitude();
		lng2 = coorDead.getLongitude();

		float[] fArray = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, fArray);

		float fDist = fArray[0];

		MyApp.saveLog("isValidArea distance=" + fDist + " DefinitionAdvPara.dRadiusDead=" + 30.0, "logtts.txt");

		if (fDist < 30.0) {
			return false;
		}
		return true;
	}

	public static void setWalkMode(boolean walkMode) {
		GlobalParam.bWalkMode = walkMode;
	}

	public static boolean isWalkMode() {
		return bWalkMode;
	}

	public static void setAppAutoModePlayDist(float dist) {
		MyApp.saveLog("setAppAutoModePlayDist dist=" + dist, "autoTourControl.log");
		fAppAutoModePlayDist = dist;
	}

	public static float getAppAutoModePlayDist() {
		return fAppAutoModePlayDist;
	}

	/**
	 * Clamps to 1..10 before saving, so 0 is stored as 1 and 15 as 10; the cached field is updated
	 * after the commit.
	 */
	public static void setAppDriveAutoPlayDist(int appDriveAutoPlayDist) {
		if (appDriveAutoPlayDist < 1) {
			appDriveAutoPlayDist = 1;
		} else if (appDriveAutoPlayDist > 10) {
			appDriveAutoPlayDist = 10;
		}

		SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(AUTO_PLAY_DIST_TAG, appDriveAutoPlayDist);
		editor.commit();
		appDriveAutoPlayRadius = appDriveAutoPlayDist;
	}

	/**
	 * 返回自动播报的播放半径
	 * 
	 * @return 返回单位为:米
	 */
	public static int getAppPlayRadius() {
		// Walk mode always gives 0; otherwise kilometres times 1000, truncated. Example: 1.5 gives
		// 1500.
		int radius = 0;
		if (GlobalParam.isWalkMode()) {
			radius = 0;
		} else {
			radius = (int) (GlobalParam.getAppAutoModePlayDist() * 1000);
		}
		return radius;
	}

	/**
	 * Loads once from preferences, defaulting to 1 when never set; later calls use the cached
	 * value.
	 */
	public static int getAppDriveAutoPlayRadius() {
		if (appDriveAutoPlayRadius < 0) {
			SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
			appDriveAutoPlayRadius = preferences.getInt(AUTO_PLAY_DIST_TAG, 1);
		}
		return appDriveAutoPlayRadius;
	}

	/**
	 * 根据图片地址或md5生成下载对象
	 */
	public static DownImageObject createDownImageObject(String strUrl) {
		DownImageObject dio = null;
		if (strUrl.startsWith("http://")) {
			String strMd5 = null;
			String strType = null;
			int nMd5Index = strUrl.indexOf("md5=");
			if (nMd5Index != -1) {
				nMd5Index += 4;
				try {
					// A URL ending before 32 characters follow "md5=" throws here, which leaves
					// strMd5 null and falls back to hashing the URL.
					strMd5 = strUrl.substring(nMd5Index, nMd5Index + 32);
				} catch (Exception e) {
					e.printStackTrace();
					strMd5 = null;
				}
			}
			int nTypeIndex = strUrl.indexOf("type=");
			if (nTypeIndex != -1) {
				nTypeIndex += 5;
				try {
					strType = strUrl.substring(nTypeIndex, nTypeIndex + 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			dio = new DownImageObject();
			if (strMd5 != null && strType != null) {
				dio.md5 = strMd5;
				dio.type = DataLoad.getIntVal(strType);
				dio.savePath = DefinitionAdv.getImageSavePath(strMd5, dio.type);
				Log.e("newTest3", "md5=" + strMd5 + "  type=" + strType + " savePath " + dio.savePath);
			} else {
				dio.md5 = MD5Util.getStringMd5(strUrl);
				dio.type = 2;
				dio.savePath = DefinitionAdv.getImageSavePath(dio.md5, dio.type);
			}
		} else if (strUrl.length() == 32) {
			dio = new DownImageObject();
			dio.downUrl = NetWorkTools.getImageUrl() + "type=2&md5=" + strUrl;
			dio.md5 = strUrl;
			dio.type = 2;
			dio.savePath = DefinitionAdv.getImageSavePath(strUrl, dio.type);
		}
		return dio;
	}

	/**
	 * Synchronized on the class so only one caller restores the file. On a successful read, the
	 * China check is reset to unknown, the current story is cleared when its stored date is not
	 * today, and point tags are cleared when the last tag was added on another day. Any exception
	 * is only logged, and a new empty instance is used whenever nothing was restored.
	 */
	public static GlobalParam getInstance() {
		synchronized (GlobalParam.class) {

			if (instance == null) {

				try {

					Object o = SerializabelUtil.ReadObject(DefinitionAdv.getMainfolder(), TAG);
					MyApp.saveLog("getInstance called", "atrace.log");

					if (o != null) {

						// instance is assigned before the date checks, so a nested getInstance
						// call on this thread returns this object instead of reading the file
						// again.
						instance = (GlobalParam) o;
						instance.iInChinaNow = -1;

						GlobalParam gp = instance;
						MyApp.saveLog("getInstance  instance.getCurrentStory()" + gp.getCurrentStory(), "CurrentStory.log");
						String strDateStory = getCurrentStoryDate();
						String strDateNow = getDateString(new Date());
						MyApp.saveLog("getInstance  strDateNow = " + strDateNow, "CurrentStory.log");
						MyApp.saveLog("getInstance  strDateStory = " + strDateStory, "CurrentStory.log");
						if (!strDateNow.equals(strDateStory)) {
							MyApp.saveLog("getInstance  instance.clearCurrentStory() called ", "atrace.log");
							gp.clearCurrentStory();
						}

						if (!isSameDate(instance.lastPTTimer)) {
							instance.pointTagList.clear();
						}
					}

				} catch (Exception ex) {
					Log.e("initApplication", "ex = " + ex.toString());
				}
			}

			if (instance == null) {
				instance = new GlobalParam();
			}

			return instance;
		}
	}

	/**
	 * Same deprecated Date parts as getFootDate but joined with underscores, so the two keys are
	 * not interchangeable; story dates always use this one.
	 */
	private static String getDateString(Date mDate) {
		int xx = mDate.getYear() + 0;
		int yy = mDate.getMonth() + 0;
		int zz = mDate.getDate() + 0;
		String strDate = xx + "_" + yy + "_" + zz;
		return strDate;
	}

	private static GlobalParam instance = null;

	/**
	 * Recent coordinates, newest at index 0; feeds setFilterParas.
	 */
	private static ArrayList<GeoCoordinate> coordList = new ArrayList<GeoCoordinate>();

	/* 重置 coordList */
	public static void resetLastCoord() {
		if (coordList != null) {
			coordList.clear();
		}
	}

	/**
	 * Null is ignored. Removal happens only when the size already exceeds
	 * TracePointFilter.iMaxBuffer, so the list settles at iMaxBuffer + 1 entries.
	 */
	public static void addLastCoord(GeoCoordinate co) {

		if (co == null) {
			return;
		}

		int nSize = coordList.size();
		if (nSize > TracePointFilter.iMaxBuffer) {
			coordList.remove(nSize - 1);
		}

		coordList.add(0, co);

		setFilterParas(coordList);

	}

	/**
	 * Recomputes the point-filter parameters from the accuracies of the buffered coordinates, at
	 * most every twelfth call. After sorting with SortAccurary it takes the element at size times
	 * 0.5 and passes it as the minimum buffer and half of it as the threshold. Example: 7 entries
	 * give index 3; an accuracy of 40 there yields 40 and 20.0.
	 */
	private static void setFilterParas(ArrayList<GeoCoordinate> coordList) {

		if (iCounter++ > iSetStep) {
			iCounter = 0;
		} else {
			return;
		}

		// Called only from addLastCoord right after an insert, so the list holds at least one
		// value.
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < coordList.size(); i++) {
			int iAccuracy = coordList.get(i).getAccuracy();
			list.add(iAccuracy);
		}

		Collections.sort(list, new SortAccurary());

		double dIdx = list.size() * dCutPct;
		int iCutIdx = (int) dIdx;

		if (iCutIdx < 0) {
			iCutIdx = 0;
		}

		if (iCutIdx >= list.size()) {
			iCutIdx = list.size() - 1;
		}

		double dThreshold = list.get(iCutIdx);
		dThreshold = dThreshold * 0.5;

		int iMinBuffer = list.get(iCutIdx);
		TracePointFilter.locationPoint_parameter_reset(iMinBuffer, dThreshold);

	}

	/**
	 * Newest coordinate or null when none has been added.
	 */
	public static GeoCoordinate getLastCoord() {
		if (coordList.size() < 1) {
			return null;
		}
		return coordList.get(0);
	}

	/**
	 * Compares calendar dates using DateUtil's shared formatter; a timer of 0 maps to the epoch
	 * and so is false for any current date.
	 */
	public static boolean isSameDate(long nTimer) {
		Date currentDate = new Date(System.currentTimeMillis());
		String date = DateUtil.dateFormatter.format(currentDate);
		Date oldDate = new Date(nTimer);
		String oldTime = DateUtil.dateFormatter.format(oldDate);
		MyApp.saveLog("isSameDate date " + date + "  oldDate " + oldTime, "globalparam.log");
		if (date.equalsIgnoreCase(oldTime)) {
			return true;
		}
		return false;
	}

	/**
	 * @return the lastLat
	 */
	public synchronized double getLastLat() {
		return lastLat;
	}

	/**
	 * @param lastLat
	 *            the lastLat to set
	 */
	public synchronized void setLastLat(double lastLat) {
		Log.v("mylocation", "GlobalParam setLastLat called lastLat=" + lastLat);
		this.lastLat = lastLat;
	}

	/**
	 * Zero coordinates make locationReady_gps fail its near-zero test, so the GPS fix is treated
	 * as unavailable until new coordinates arrive.
	 */
	public synchronized void resetLastLocation() {
		setLastLat(0);
		setLastLng(0);
	}

	/**
	 * @return the lastLng
	 */
	public synchronized double getLastLng() {
		return lastLng;
	}

	/**
	 * @param lastLng
	 *            the lastLng to set
	 */
	public synchronized void setLastLng(double lastLng) {
		this.lastLng = lastLng;
	}

	/**
	 * @return the lastTimer
	 */
	public synchronized long getLastTimer() {
		return lastTimer;
	}

	/**
	 * @param lastTimer
	 *            the lastTimer to set
	 */
	public synchronized void setLastTimer(long lastTimer) {
		this.lastTimer = lastTimer;
	}

	/**
	 * 发送广播通知
	 */
	public void changeEvent() {

		// Broadcasts an intent whose action is the package name, without extras, as a change
		// signal to receivers registered for it.
		Intent intent = new Intent(MyApp.getInstance().getPackageName());
		MyApp.getInstance().sendBroadcast(intent);
	}

	/**
	 * @return the lastMapZoom
	 */
	public float getLastMapZoom() {
		return lastMapZoom;
	}

	/**
	 * @param lastMapZoom
	 *            the lastMapZoom to set
	 */
	public synchronized void setLastMapZoom(float lastMapZoom) {
		this.lastMapZoom = lastMapZoom;
	}

	/**
	 * @return the lastUseLat
	 */
	public double getLastUseLat() {
		return lastUseLat;
	}

	/**
	 * @param lastUseLat
	 *            the lastUseLat to set
	 */
	public synchronized void setLastUseLat(double lastUseLat) {
		this.lastUseLat = lastUseLat;
	}

	/**
	 * @return the lastUseLng
	 */
	public double getLastUseLng() {
		return lastUseLng;
	}

	/**
	 * @param lastUseLng
	 *            the lastUseLng to set
	 */
	public synchronized void setLastUseLng(double lastUseLng) {
		this.lastUseLng = lastUseLng;
	}

	/**
	 * @return the lastMapType
	 */
	public int getLastMapType() {
		return lastMapType;
	}

	/**
	 * @param lastMapType
	 *            the lastMapType to set
	 */
	public void setLastMapType(int lastMapType) {
		this.lastMapType = lastMapType;
	}

	/**
	 * @return the lastAccuracy
	 */
	public int getLastAccuracy() {
		// Reports 0 once the last fix is more than an hour old; example: a fix 61 minutes ago
		// gives 0.
		if ((System.currentTimeMillis() - lastTimer) > 60 * 60 * 1000) {
			lastAccuracy = 0;
		}
		return lastAccuracy;
	}

	/**
	 * @param lastAccuracy
	 *            the lastAccuracy to set
	 */
	public void setLastAccuracy(int lastAccuracy) {
		this.lastAccuracy = lastAccuracy;
	}

	/**
	 * @return 返回上次定位成功时的定位模式
	 */
	public int getLastLocationType() {
		return lastLocationType;
	}

	/**
	 * @param lastLocationType
	 *            设置上次定位成功的定位模式
	 */
	public void setLastLocationType(int lastLocationType) {
		this.lastLocationType = lastLocationType;
	}

	/**
	 * @return the currentMapParam
	 */
	public String getMapCacheParam() {

		// Hand-built JSON with lat, lng, type and zoom; before any map use lat and lng are the 999
		// sentinels.
		String strJson = "{\"lat\":" + this.getLastUseLat() + ",\"lng\":" + this.getLastUseLng() + ",\"type\":" + this.getLastMapType() + ",\"zoom\":"
				+ this.getLastMapZoom() + "}";
		return strJson;
	}

	/**
	 * @return the lastGpsTimer
	 */
	public synchronized long getLastGpsTimer() {
		return lastGpsTimer;
	}

	/**
	 * @param lastGpsTimer
	 *            the lastGpsTimer to set
	 */
	public synchronized void setLastGpsTimer(long lastGpsTimer) {
		this.lastGpsTimer = lastGpsTimer;
	}

	/**
	 * Re-applies the saved spot-type selection. All check states are reset first, then each index
	 * whose id is between 0 and 99 and that is present in the selected list is marked checked and
	 * stored as true in "cheselected". Ids outside 0..99 are never touched here.
	 */
	public static void initSpotTypeData() {
		com.quarilia.sanyatourism.ForJson.SpotTypeClass.getInstance().resetallwebckeckstatiu();
		ArrayList<Spotindex> fileterdata = new ArrayList<Spotindex>();
		SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
		ArrayList<Spotindex> addseleditem = mSpotIndexForTypeSeriable.getSpotIndexs(true);
		for (int ii = 0; ii < addseleditem.size(); ii++) {
			Spotindex si = addseleditem.get(ii);
			fileterdata.add(si);
		}
		int k = 0;
		while (k < mSpotIndexForTypeSeriable.getmSpotindexSize()) {
			Spotindex st = mSpotIndexForTypeSeriable.getSpotindex(k);
			int id = st.getId();
			if (id >= 0 && id <= 99) {
				for (int i = 0; i < fileterdata.size(); i++) {
					if (fileterdata.get(i).getId() == st.getId()) {
						fileterdata.get(i).setChecked(true);
						spotTypeSelected(fileterdata.get(i), true);
					}
				}
			}
			k++;
		}
	}

	/**
	 * Lists only the indexes whose type occurs in the main tour data, setting each one's checked
	 * flag from "cheselected" (default true); the flag is written onto the shared Spotindex
	 * objects.
	 */
	public static List<Spotindex> getDisplaySpotindex() {
		List<Spotindex> listDisplayIndex = new ArrayList<Spotindex>();
		com.quarilia.sanyatourism.ForJson.SpotTypeClass.getInstance();
		SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
		SharedPreferences mSharedPreferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
		List<Integer> mList = GlobalParam.getSpotAllTypes();
		for (int i = 0; i < mSpotIndexForTypeSeriable.getmSpotindexSize(); i++) {
			Spotindex st = mSpotIndexForTypeSeriable.getSpotindex(i);
			if (!mList.contains(st.getId())) {
			} else {
				boolean selectedstatus = mSharedPreferences.getBoolean("" + st.getId(), true);
				st.setChecked(selectedstatus);
				listDisplayIndex.add(st);
			}

		}
		return listDisplayIndex;
	}

	/**
	 * Unlike getDisplaySpotType's sibling, it does not filter by the main data: every index whose
	 * preference is true, or unset, is included.
	 */
	public static List<Integer> getDisplaySpotType() {
		List<Integer> listDisplayIndex = new ArrayList<Integer>();
		com.quarilia.sanyatourism.ForJson.SpotTypeClass.getInstance();
		SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
		SharedPreferences mSharedPreferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
		for (int i = 0; i < mSpotIndexForTypeSeriable.getmSpotindexSize(); i++) {
			Spotindex st = mSpotIndexForTypeSeriable.getSpotindex(i);
			boolean selectedstatus = mSharedPreferences.getBoolean("" + st.getId(), true);
			if (selectedstatus) {
				listDisplayIndex.add(st.getId());
			}

		}
		return listDisplayIndex;
	}

	/**
	 * Builds an Info array of selected ids, with unset preferences counting as false here, unlike
	 * the display methods. Example: ids 5 and 12 selected give {"Info":[{"id":"5"},{"id":"12"}]}.
	 * One entry is at least 11 characters, so the length test keeps any non-empty result and only
	 * strips the leading comma.
	 */
	public static String getSpotTypeJson() {

		com.quarilia.sanyatourism.ForJson.SpotTypeClass.getInstance();
		String strJson = "{\"Info\":[SubJson]}";
		String strSub = "";
		SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
		SharedPreferences mSharedPreferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
		for (int i = 0; i < mSpotIndexForTypeSeriable.getmSpotindexSize(); i++) {
			Spotindex st = mSpotIndexForTypeSeriable.getSpotindex(i);
			boolean selectedstatus = mSharedPreferences.getBoolean("" + st.getId(), false);
			if (selectedstatus) {
				strSub = strSub + ",{\"id\":\"" + st.getId() + "\"}";
			}

		}
		if (strSub.length() > 10) {
			strSub = strSub.substring(1);
		} else {
			strSub = "";
		}
		strJson = strJson.replace("SubJson", strSub);
		return strJson;

	}

	/**
	 * 返回主数据包含的所有景点类型
	 */
	public static List<Integer> getSpotAllTypes() {
		// Collects the spot type of each type class of the main city or scene; empty when there is
		// no main data or it is another kind.
		List<Integer> mList = new ArrayList<Integer>();
		ITourData itData = MyApp.getInstance().getMainTourData("getSpotAllTypes");
		if (itData != null) {
			List<SpotTypeClass> mSpotTypeClassList = new ArrayList<SpotTypeClass>();
			if (itData instanceof CityObject) {
				mSpotTypeClassList = ((CityObject) itData).getSpotTypeList();
			} else if (itData instanceof SceneObject) {
				mSpotTypeClassList = ((SceneObject) itData).getSpotTypeList();
			}
			for (int i = 0; i < mSpotTypeClassList.size(); i++) {
				mList.add(mSpotTypeClassList.get(i).getSpotType());
			}
		}
		return mList;
	}

	/**
	 * Resolves the main tour id and delegates; empty list without main data.
	 */
	public synchronized ArrayList<SpotPlace> getSpotPlaces(int spotType) {
		ITourData itData = MyApp.getInstance().getMainTourData("getSpotPlaces");
		if (itData != null) {
			return getSpotPlaces(spotType, itData.getTourId());
		}
		return new ArrayList<SpotPlace>();
	}

	/**
	 * spotType 为 0 时返回全部景点，不小于1000时不做筛选
	 */
	public synchronized ArrayList<SpotPlace> getSpotPlaces(int spotType, int tourId) {
		// Looks the tour up in allSpotCacheList. spotType 0 and any value of 1000 or more return
		// all spots; other values keep only spots whose tour type equals it, for example 3 keeps
		// only type 3.
		ArrayList<SpotPlace> spotPlaces = new ArrayList<SpotPlace>();
		ITourData itData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tourId);
		if (itData != null) {
			List<SpotPlace> allSpotList = null;
			if (itData instanceof CityObject) {
				allSpotList = ((CityObject) itData).getAllSpotList();
			} else if (itData instanceof SceneObject) {
				allSpotList = ((SceneObject) itData).getAllSpotList();
			}
			if (allSpotList != null) {
				if (spotType < 1000) {
					for (int i = 0; i < allSpotList.size(); i++) {
						if (allSpotList.get(i).getTourType() == spotType || spotType == 0) {
							spotPlaces.add(allSpotList.get(i));
						}
					}
				} else {
					spotPlaces.addAll(allSpotList);
				}
			}
		}
		return spotPlaces;
	}

	/**
	 * Prefers the last selected spot's area when it still resolves to tour data, else the main
	 * scene from main.xml; note the overload takes id first, then type.
	 */
	public synchronized List<SpotPlace> getExploreSpotPlaces() {
		int lastSelectedSpotType = TourDataTool.getLastSelectedSpotType();
		int lastSelectedSpotId = TourDataTool.getLastSelectedSpotId();
		if (MyApp.getInstance().getTourData(lastSelectedSpotType, lastSelectedSpotId) != null) {
			return getExploreSpotPlaces(lastSelectedSpotId, lastSelectedSpotType);
		}
		return getExploreSpotPlaces(getInstance().getAppMainSceneId(), getInstance().getAppMainSceneType());
	}

	/**
	 * Empty list when the data is missing or is neither a city nor a scene.
	 */
	public List<SpotPlace> getExploreSpotPlaces(int id, int type) {
		List<SpotPlace> spotPlaces = new ArrayList<SpotPlace>();
		ITourData itData = MyApp.getInstance().getTourData(type, id);
		if (itData != null) {
			if (itData instanceof CityObject) {
				spotPlaces = ((CityObject) itData).getAllExploreSpotList();
			} else if (itData instanceof SceneObject) {
				spotPlaces = ((SceneObject) itData).getAllExploreSpotList();
			}
		}
		return spotPlaces;
	}

	/**
	 * One single-entry map per index with id in 0..99, keyed by the id as text with the index name
	 * as value.
	 */
	public ArrayList<Map<String, String>> gettypeFileter(int type) {
		ArrayList<Map<String, String>> typeList = new ArrayList<Map<String, String>>();
		SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
		for (int i = 0; i < mSpotIndexForTypeSeriable.mSpotIndex.size(); i++) {
			Spotindex st = mSpotIndexForTypeSeriable.mSpotIndex.get(i);
			if (st.getId() >= 0 && st.getId() <= 99) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("" + st.getId(), st.getName());
				typeList.add(map);
			}
		}
		return typeList;
	}

	/**
	 * Persists one type's checked state in "cheselected"; commit makes it visible to the other
	 * readers immediately.
	 */
	public static void spotTypeSelected(Spotindex si, boolean checked) {
		SharedPreferences mSharedPreferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putBoolean("" + si.getId(), checked);
		mEditor.commit();
	}

	/**
	 * 创建导览标记
	 */
	public static void createTourFilterMarker(String mainFileName) {
		// Presence of this marker means the filter is off: getTourFilterMarkerStatus returns false
		// while it exists.
		Log.e("test", "****创建导览标记...");
		String strTourFilterMarker = mainFileName;
		File fMainFile = new File(strTourFilterMarker);
		if (!fMainFile.exists()) {
			try {
				FileUtil.createFolders(strTourFilterMarker);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除导览标记
	 */
	public static void deleteTourFilterMarker(String mainFileName) {
		Log.e("test", "****删除导览标记...");
		String strTourFilterMarker = mainFileName;
		File fMainFile = new File(strTourFilterMarker);
		if (fMainFile.exists()) {
			try {
				fMainFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when no marker exists at the path, false when it does.
	 */
	public static boolean getTourFilterMarkerStatus(String mainMCPFilePath) {
		String strTourFilterMarker = mainMCPFilePath;
		File fMainFile = new File(strTourFilterMarker);
		if (fMainFile.exists()) {
			return false;
		}
		return true;
	}

	public static boolean getTourAutoPlayMarkerStatus() {
		// Auto-play marker in the foot folder; its presence turns the status false.
		if (new File(DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c").exists()) {
			return false;
		}
		return true;
	}

	/**
	 * 判断当前坐标,是否在某一个活动区域内
	 */
	public boolean isInActiveArea() {
		// False without a fix; otherwise asks the main city or scene whether the rough position is
		// inside it, and false when neither exists.
		boolean bOuput = false;
		GlobalParam gl = GlobalParam.getInstance();

		GeoCoordinate co = gl.getLocationRough();
		MyApp.saveLog("我的位置 = " + co.getLatitude() + "　" + co.getLongitude(), "LogPT.txt");

		if ((Math.abs(co.getLatitude()) < 0.01) || Math.abs(co.getLongitude()) < 0.01) {
			return false;
		}
		ITourData itData = MyApp.getInstance().getMainTourData("isInObjectArea");
		if (itData != null) {
			GlobalParam gb = GlobalParam.getInstance();
			if (itData instanceof CityObject) {
				bOuput = ((CityObject) itData).inScene(co);
			} else if (itData instanceof SceneObject) {
				bOuput = ((SceneObject) itData).inScene(co);
			}
		}
		return bOuput;
	}

	/**
	 * 计算缩放级别（可为小数）对应的地图比例尺
	 * 
	 * @param level
	 *            缩放级别
	 */
	public static double getMapScale(float level) {
		// Interpolates between the scales of the two neighbouring integer levels, with the
		// difference halved in integer arithmetic first. Example: 15.5 uses 200 and 100, (200 -
		// 100) / 2 = 50, times 0.5 gives 175. At level 18 the next level has no scale (-1), so the
		// step becomes (20 + 1) / 2 = 10.
		int start = (int) level;
		int tScale = getMapScale(start);
		return tScale - (tScale - getMapScale(start + 1)) / 2 * (level - start);
	}

	/**
	 * 获得在某个地图上缩放级别所对应的比例尺
	 * 
	 * @param level
	 * @return
	 */
	public static int getMapScale(int level) {
		// Level maps to SCALE index 18 - level: 18 gives 20, 0 gives 10000000; levels outside
		// 0..18 return -1.
		int scale = SCALE.length - level - 1;

		if (scale >= 0 && scale < SCALE.length) {
			return SCALE[scale];
		} else {
			return -1;
		}
	}

	public String getLastTourLineName() {
		return lastTourLineName;
	}

	public synchronized void setLastTourLineName(String lastTourLineName) {
		this.lastTourLineName = lastTourLineName;
	}

	public synchronized long getLastCacheTimer() {
		return lastCacheTimer;
	}

	public synchronized void setLastCacheTimer(long lastCacheTimer) {
		this.lastCacheTimer = lastCacheTimer;
	}

	/**
	 * Null instead of (0, 0) when no usable fix exists.
	 */
	public GeoCoordinate getLastLocation() {
		GlobalParam gl = GlobalParam.getInstance();

		GeoCoordinate co = gl.getLocationRough();
		if ((Math.abs(co.getLatitude()) < 0.01) || Math.abs(co.getLongitude()) < 0.01) {
			return null;
		}

		return co;
	}

	/**
	 * 如果位置没有获取成功return 0 0
	 * 
	 */
	public GeoCoordinate getLocationRough() {
		// Never null: a GPS fix younger than five minutes with non-zero coordinates wins, then a
		// wifi fix younger than five minutes, and otherwise (0, 0). Callers detect the fallback by
		// testing for coordinates near zero.
		MyApp.saveLog("locationReady_gps() called ", "locationset.log");
		boolean isGps = locationReady_gps();
		MyApp.saveLog("locationReady_gps() called isGps=" + isGps, "locationset.log");
		if (isGps) {
			GeoCoordinate output = new GeoCoordinate(getLastLat(), getLastLng());
			output.setAccuracy(getLastAccuracy());
			MyApp.saveLog("locationReady_gps() called 　" + output.getLatitude() + "　" + output.getLongitude() + "　" + output.getAccuracy(), "locationset.log");
			return output;
		} else {
			// getAmapWifiInfo creates the object when missing, so the null branch below is not
			// reached through it.
			AmapWifiInfo mAmapWifiInfo = getInstance().getAmapWifiInfo("getLocationRough()");
			if (mAmapWifiInfo == null) {
				MyApp.saveLog("mAmapWifiInfo mAmapWifiInfo == null", "locationset.log");
				GeoCoordinate output = new GeoCoordinate(0, 0);
				return output;
			}

			MyApp.saveLog("mAmapWifiInfo mAmapWifiInfo.getLastTimer()=" + mAmapWifiInfo.getLastTimer() + " mAmapWifiInfo.getLat()=" + mAmapWifiInfo.getLat(),
					"locationset.log");

			if ((System.currentTimeMillis() - mAmapWifiInfo.getLastTimer()) < 5 * 60 * 1000) {
				GeoCoordinate output = new GeoCoordinate(mAmapWifiInfo.getLat(), mAmapWifiInfo.getLng());
				output.setAccuracy(mAmapWifiInfo.getAccuracy());
				MyApp.saveLog("locationReady_wifi called 　" + output.getLatitude() + "　" + output.getLongitude() + "　" + output.getAccuracy(), "locationset.log");
				return output;
			}
			MyApp.saveLog("没有办法了， 给个 0 0", "locationset.log");
			GeoCoordinate output = new GeoCoordinate(0, 0);
			return output;
		}
	}

	public void resetInChinaNow() {
		this.iInChinaNow = -1;
	}

	/**
	 * Cached answer of checkUserIsChina: -1 unknown, 1 means not treated as China, 2 and 3 mean
	 * treated as China; getInstance and resetInChinaNow set it back to -1.
	 */
	private int iInChinaNow = -1;

	public void setiInChinaNow(int iInChinaNow, String strFrom) {
		Log.e("checkIsChina", "  setiInChinaNow " + strFrom);
		this.iInChinaNow = iInChinaNow;
	}

	public int getInChinaNow() {
		return this.iInChinaNow;
	}

	/**
	 * Delegates to the wifi location's own flag; getAmapWifiInfo always supplies an object.
	 */
	public boolean checkInChinaForServer() {
		AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("checkInChinaForServer()");
		return mAmapWifiInfo.isChina();
	}

	/**
	 * checkGoogleService 为 true 时检查 Google Play 服务是否可用
	 */
	public boolean checkUserIsChina(boolean checkGoogleService, Context mActivity) {
		// Decides whether to treat the user as in China, returning true for yes, and caches the
		// answer in iInChinaNow with a caller tag for the log. A fixed map type overrides
		// everything; otherwise a cached answer is reused, and only when it is unknown are Play
		// services, the main data's position and finally the wifi location consulted.
		Log.e("checkIsChina", "checkUserIsChina called");
		MyApp.saveLog("checkUserIsChina called iInChinaNow=" + this.iInChinaNow, "checkischina.log");
		int mapType = LocalLocationService.getMapType();
		MyApp.saveLog("checkUserIsChina called mapType=" + mapType, "checkischina.log");
		// With a fixed map type, only type 1 with a successful Play services check gives false;
		// every other fixed type gives true.
		if (mapType != -1) {
			if (mapType == 1 && checkGoogleService) {
				int isGoogleService = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
				if (isGoogleService == ConnectionResult.SUCCESS) {
					setiInChinaNow(1, "111");
					return false;
				} else {
					setiInChinaNow(3, "222");
					return true;
				}
			} else {
				setiInChinaNow(3, "333");
				return true;
			}
		} else {
			if (this.iInChinaNow == 3) {
				return true;
			}
			if (this.iInChinaNow == 1) {
				return false;
			}
			if (this.iInChinaNow == 2) {
				return true;
			}
			// Fresh decision order: missing Play services (when checked) means China; no main data
			// means China; main data inside China's rectangle means China; a non-world build with
			// working services means not China; otherwise the wifi flag decides when a rough fix
			// exists, and the default is China.
			boolean isChina = false;
			int isGoogleService = -1;
			if (checkGoogleService) {
				isGoogleService = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
				if (isGoogleService != ConnectionResult.SUCCESS) {
					Log.e("checkIsChina", "no google service and return in china");
					setiInChinaNow(2, "444");
					return true;
				} else {
					Log.e("checkIsChina", " with google service and continue");
				}
			}

			ITourData itData = MyApp.getInstance().getMainTourData("autoCityPlayMode");
			if (itData == null) {
				Log.e("checkIsChina", "td==null and return in china");
				MyApp.saveLog("checkUserIsChina called td==null and return in china", "checkischina.log");
				setiInChinaNow(3, "555");
				return true;
			}
			isChina = Rectangle.IsInsideChina(new GeoCoordinate(itData.getTourLat(), itData.getTourLng()));
			MyApp.saveLog("checkUserIsChina called isChina=" + isChina, "checkischina.log");
			if (isChina) {
				setiInChinaNow(3, "777");
				return true;
			}

			Log.e("checkIsChina", "td is not null and td=" + itData.getTourName());

			if (checkGoogleService && isGoogleService == ConnectionResult.SUCCESS && getCurrentAppType() != App_Type_World_Mode) {
				setiInChinaNow(1, "666");
				return false;
			}

			isChina = true;
			MyApp.saveLog(MyApp.getTimeShort() + "checkUserIsChina  定位不成功！ true ", "Logzzy1.txt");
			if (GlobalParam.getInstance().locationReady_rough()) {
				AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("checkUserIsChina");
				boolean bTmp = mAmapWifiInfo.isChina();
				MyApp.saveLog("checkUserIsChina called bTmp=" + bTmp, "checkischina.log");
				if (bTmp) {
					setiInChinaNow(3, "888");
				} else {
					setiInChinaNow(1, "999");
				}
				Log.e("checkIsChina", "getAmapWifiInfo.isChina()=" + bTmp);

				isChina = bTmp;
			}
			Log.e("checkIsChina", " final output true");
			return isChina;

		}

	}

	/**
	 * Judged only by the main data's position; missing main data counts as in China.
	 */
	public static boolean isSceneInChina() {
		ITourData itData = MyApp.getInstance().getMainTourData("isSceneInChina");
		if (itData == null) {
			return true;
		}
		boolean isChina = Rectangle.IsInsideChina(new GeoCoordinate(itData.getTourLat(), itData.getTourLng()));
		if (isChina) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same freshness rules as getLocationRough without building a coordinate: fresh GPS, else wifi
	 * younger than five minutes.
	 */
	public boolean locationReady_rough() {
		boolean isGps = locationReady_gps();
		if (isGps) {
			return true;
		} else {
			AmapWifiInfo mAmapWifiInfo = getInstance().getAmapWifiInfo("locationReady_rough");
			if (mAmapWifiInfo == null) {
				return false;
			}

			if ((System.currentTimeMillis() - mAmapWifiInfo.getLastTimer()) < 5 * 60 * 1000) {
				return true;
			}

			return false;
		}
	}

	/**
	 * 重置所有定位参数
	 */
	public void resetLocationParam() {
		// lastTimer 0 makes locationReady_gps fail its age test; the wifi info is recreated empty
		// on next access.
		lastTimer = 0;
		amapWifiInfo = null;
	}

	/**
	 * Stale after 300000 ms (five minutes); coordinates within 0.1 of zero are also rejected, a
	 * wider margin than the 0.01 used by the other fix checks.
	 */
	public boolean locationReady_gps() {
		MyApp.saveLog("locationReady_gps ready called " + lastTimer, "locationset.log");
		if ((System.currentTimeMillis() - lastTimer) > 300000) {
			MyApp.saveLog("location ready called false 1", "locationset.log");
			return false;
		} else if ((Math.abs(lastLat) < 0.1) || Math.abs(lastLng) < 0.1) {
			MyApp.saveLog("location ready called false 2", "locationset.log");
			return false;
		} else {
			MyApp.saveLog("location ready called true", "locationset.log");
			return true;
		}
	}

	/**
	 * Lazily creates the wifi info, so this never returns null.
	 */
	public AmapWifiInfo getAmapWifiInfo(String strFrom) {

		MyApp.saveLog("getAmapWifiInfo called strFrom=" + strFrom, "locationset.log");
		if (amapWifiInfo == null) {

			MyApp.saveLog("amapWifiInfo==null ", "locationset.log");
			amapWifiInfo = new AmapWifiInfo();
		} else {
			if (amapWifiInfo != null) {
				MyApp.saveLog("getAmapWifiInfo amapWifiInfo.getLat()=" + amapWifiInfo.getLat(), "locationset.log");
			}
		}
		return amapWifiInfo;
	}

	/**
	 * Accepts null; the next getAmapWifiInfo call then creates a fresh object.
	 */
	public void setAmapWifiInfo(AmapWifiInfo mAmapWifiInfo, String strFrom) {
		MyApp.saveLog("setAmapWifiInfo called strFrom=" + strFrom, "locationset.log");
		if (mAmapWifiInfo != null) {
			MyApp.saveLog("setAmapWifiInfo amapWifiInfo.getLat()=" + mAmapWifiInfo.getLat(), "locationset.log");
		} else {
			MyApp.saveLog("setAmapWifiInfo is null", "locationset.log");
		}
		this.amapWifiInfo = mAmapWifiInfo;
	}

	/**
	 * Reads one serialized object from path/fileName; I/O and class errors give null.
	 */
	public Object getObject(String path, String fileName) {
		Object dataTemp = null;
		File dp2 = new File(path + "/" + fileName);
		try {

			FileInputStream fis = new FileInputStream(dp2);
			ObjectInputStream ois = new ObjectInputStream(fis);
			dataTemp = ois.readObject();
			ois.close();
			fis.close();
		} catch (IOException | ClassNotFoundException e) {
		}
		return dataTemp;
	}

	/**
	 * Overwrites the file in UTF-8; null content is written as a single space so the file always
	 * ends up non-empty.
	 */
	public static void WriteFileForUtf_8(String strContext, String strFileName) {
		if (strContext == null) {
			strContext = " ";
		}
		OutputStreamWriter outStream = null;
		try {
			outStream = new OutputStreamWriter(new FileOutputStream(strFileName), "UTF-8");
			outStream.write(strContext);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 重置URL对应的最大可见级别
	 */
	public static void resetTourDataMaxZoom(double max, int tourId) {
		// Applies a maximum zoom to every holder of this tour id: the zoom cache (skipped for
		// -1.0), a matching SubObject, and non-sub tour data by type, with 2 as scene, 0 as city
		// and 1 as country.
		float fMax = (float) max;
		{
			MyApp.saveLog("resetTourDataMaxZoom  " + max + " id = " + tourId, "a_resetMaxZoom.log");
			if (max != -1.0) {
				MyApp.saveLog("resetTourDataMaxZoom  插入缓存 ", "a_resetMaxZoom.log");
				MapZoomCache.getInstance().addZoom(tourId, max);
			}

			SubObject soHas = TourDataTool.getSubObjectForId(tourId);
			if (soHas != null) {
				MyApp.saveLog("resetTourDataMaxZoom  SubObject resetMaxZoom ", "a_resetMaxZoom.log");
				soHas.resetMaxZoom(fMax);
			}

			ITourData itData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tourId);
			if (itData != null && !(itData instanceof SubObject)) {
				int tdType = itData.getTourType();
				MyApp.saveLog("resetTourDataMaxZoom  getTourDataForId resetMaxZoom tdType=" + tdType, "a_resetMaxZoom.log");
				if (tdType == 2) {
					((SceneObject) itData).resetMaxZoom(fMax);
				} else if (tdType == 0) {
					((CityObject) itData).resetMaxZoom(fMax);
				} else if (tdType == 1) {
					((CountryObject) itData).resetMaxZoom(fMax);
				}
			}
		}
	}

	/**
	 * Appends in UTF-8 and skips null or empty text; synchronized on the class so concurrent
	 * appends do not interleave.
	 */
	public static synchronized void writeContextInfo(final String strPath, final String str) {
		if (str != null && !str.equals("")) {
			try {
				Log.e("XXBB", "writeContextInfo  " + str);
				FileOutputStream fOut = new FileOutputStream(strPath, true);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "UTF-8");
				myOutWriter.write(str);
				myOutWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resolves complete tour data by id and type, then checks its guide count.
	 */
	public static boolean isGuideExist(int tourId, int tourType) {
		ITourData itData = TourDataTool.getCompleteTourDataForId(tourId, tourType);
		return isGuideExist(itData);
	}

	public static boolean isGuideExist(ITourData itData) {
		if (itData == null) {
			return false;
		}
		// True only for a positive guide count; null data gives false.
		if (itData.getGuideNum() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 返回URL
	 * 
	 */
	public static String getRefInfo(int id, int type) {

		String strBaseUrl = NetWorkTools.getBaseUrl();
		if (strBaseUrl.equals("")) {
			strBaseUrl = "www.tourhost.example";
		}

		if (!strBaseUrl.toLowerCase().startsWith("http")) {
			strBaseUrl = "http://" + strBaseUrl;
		}
		if (!strBaseUrl.toLowerCase().endsWith("/")) {
			strBaseUrl = strBaseUrl + "/";
		}
		strBaseUrl = strBaseUrl + "tour/" + refInfoName + "?id=" + id + "&type=" + type;
		return strBaseUrl;
	}

	/**
	 * 返回 urlPath
	 * 
	 */
	private static String getRefInfoName(int id, int type) {
		// Example: id 5 and type 2 give refInfo_5_2.html.
		return refInfoName + "_" + id + "_" + type + ".html";
	}

	/**
	 * 返回动态页面的缓存目录名
	 * 
	 */
	private static String getHtmlDynamicPathName() {
		return "cache";
	}

	/**
	 * Folds detailed type codes into two groups: 106, 107 and 301 to 303 become 205, and 103 to
	 * 105 plus 304 and 305 become 206; other codes, including 205 and 206, pass through unchanged.
	 */
	public static int getSpotType(int nTourType) {
		if (nTourType == 106
				|| nTourType == 107
				|| nTourType == 301
				|| nTourType == 302
				|| nTourType == 303) {
			return 205;
		} else if (nTourType == 103 || nTourType == 104
				|| nTourType == 105 || nTourType == 304
				|| nTourType == 305) {
			return 206;
		} else {
			return nTourType;
		}
	}

	public static int[] getAllSpotTypeCount(ITourData itData) {
		// Counts stay -1 for data that is neither city (type 0) nor scene (type 2). Otherwise the
		// slots hold, in order, other spots, group 206 and group 205.
		int[] countArray = new int[] { -1, -1, -1 };
		List<SpotPlace> spList = null;

		MyApp.saveLog("getAllSpotTypeCount itData.getTourType() =" + itData.getTourType(), "getAllSpotTypeCount.log");

		if (itData.getTourType() == 0) {
			spList = ((CityObject) itData).getSpotList();
		} else if (itData.getTourType() == 2) {
			spList = ((SceneObject) itData).getSpotList();
		}

		if (spList == null) {
			return countArray;
		}

		countArray[0] = 0;
		countArray[1] = 0;
		countArray[2] = 0;

		for (int i = 0; i < spList.size(); i++) {
			int nSpotType = getSpotType(spList.get(i).getTourDataType());

			MyApp.saveLog(i + " name=" + spList.get(i).getTourName() + " Type =" + nSpotType + " spList.get(i).getTourType() =" + spList.get(i).getTourDataType(),
					"getAllSpotTypeCount.log");

			if (nSpotType == 205) {
				// 商业
				countArray[2] = countArray[2] + 1;
			} else if (nSpotType == 206) {
				// 周边
				countArray[1] = countArray[1] + 1;

			} else {
				// 其他景点
				countArray[0] = countArray[0] + 1;
			}
		}

		MyApp.saveLog("countArray=" + countArray[0] + " " + countArray[1] + " " + countArray[2] + " ", "getAllSpotTypeCount.log");
		return countArray;
	}

	/**
	 * Group 205 follows the commodity switch and group 206 the periphery switch; any other type
	 * returns false.
	 */
	public static boolean checkSpotDataType(int nSpotOtherType) {
		int nSpotType = getSpotType(nSpotOtherType);
		if (nSpotType == 205) {
			return GlobalParam.getShowCommodSpot();
		} else if (nSpotType == 206) {
			return GlobalParam.getShowPeripherySpot();
		}
		return false;
	}

	/**
	 * Writes the preference, mirrors it in memory and sets the flag back to -1, so
	 * getShowCommodSpot reads the preference again.
	 */
	public static void setShowCommodSpot(boolean isShow) {

		SharedPreferences mSharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(SHOW_COMMOD_STATUS_TAG, isShow);
		mEditor.commit();

		isShowCommonSpot = isShow;

		isSetCommodSpot = -1;
	}

	/**
	 * Re-reads "ifremind" while the flag is negative, defaulting to true when the key was never
	 * written.
	 */
	public static boolean getShowCommodSpot() {
		if (isSetCommodSpot < 0) {
			SharedPreferences mSharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
			isShowCommonSpot = mSharedPreferences.getBoolean(SHOW_COMMOD_STATUS_TAG, true);
		}

		return isShowCommonSpot;
	}

	public static void setShowPeripherySpot(boolean isShow) {
		Log.v("commonsetting", "setShowPeripherySpot status = " + isShow);
		SharedPreferences mSharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(SHOW_PERIPHERY_STATUS_TAG, isShow);
		mEditor.commit();

		isShowPeripherySpot = isShow;

		isSetPeripherySpot = -1;
	}

	/**
	 * Same pattern as getShowCommodSpot, with true as the default.
	 */
	public static boolean getShowPeripherySpot() {
		if (isSetPeripherySpot < 0) {
			SharedPreferences mSharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
			isShowPeripherySpot = mSharedPreferences.getBoolean(SHOW_PERIPHERY_STATUS_TAG, true);
		}

		return isShowPeripherySpot;
	}

	/**
	 * Reads both switches with false as the default and writes them back, so after the first call
	 * both keys exist and the getters' true default no longer applies.
	 */
	public static void initialShowSpots(Context mContext) {
		SharedPreferences mSharedPreferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		isShowCommonSpot = mSharedPreferences.getBoolean(SHOW_COMMOD_STATUS_TAG, false);
		setShowCommodSpot(isShowCommonSpot);

		isShowPeripherySpot = mSharedPreferences.getBoolean(SHOW_PERIPHERY_STATUS_TAG, false);
		setShowPeripherySpot(isShowPeripherySpot);
	}

	/**
	 * Loaded once; -1 means no map has been saved.
	 */
	public static int getAppLastMap() {
		if (lastMap == -2) {
			SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
			lastMap = preferences.getInt("Last_Location_Map", -1);
		}
		return lastMap;
	}

	public static void setAppLastMap(int selectedMap) {
		SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("Last_Location_Map", selectedMap);
		editor.commit();
		lastMap = selectedMap;
	}

	/**
	 * Updates memory always but preferences only when isSync is true. Enabling also broadcasts
	 * AUTOGUIDESET. The flag is set to 0 so getAppAutoPlay answers from memory from now on, even
	 * for an unsynced change.
	 */
	public static void setAppAutoPlay(boolean status, boolean isSync, String strFrom) {
		MyApp.saveLog("setAppAutoPlay status=" + status, "BcImageActivity.log");
		isAutoPlay = status;
		MyApp.saveLog(strFrom + " setAppAutoPlay status = " + status + " " + isSync, "getAppAutoPlay.log");
		if (isSync) {
			SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("SCENE_AUTO_PLAY_STATUS_TAG", status);
			editor.commit();
		}

		if (isAutoPlay) {
			Intent intent = new Intent("AUTOGUIDESET");
			MyApp.getInstance().sendBroadcast(intent);
		}

		isSetAutoPlay = 0;

	}

	/**
	 * Until setAppAutoPlay runs, reads preferences each call with true as the default.
	 */
	public static boolean getAppAutoPlay() {
		if (isSetAutoPlay < 0) {
			SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
			isAutoPlay = preferences.getBoolean("SCENE_AUTO_PLAY_STATUS_TAG", true);
		}

		return isAutoPlay;
	}

	/**
	 * Tells an explicit stored choice apart from the default, since getAppAutoPlay alone cannot.
	 */
	public static boolean isAppAutoPlaySet() {
		SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		return preferences.contains("SCENE_AUTO_PLAY_STATUS_TAG");
	}

	/**
	 * 当前场景的文件上传代码
	 * 
	 * @return
	 */
	public int getAppMainFileNumCode() {
		// Lazy load from main.xml; in world mode readSceneMain returns at once, so this stays -1
		// and the check repeats on each call.
		if (AppMainFileNumCode < 0) {
			readSceneMain();
		}
		return AppMainFileNumCode;
	}

	/**
	 * 当前场景的声音上传代码
	 * 
	 * @return
	 */
	public int getAppMainAudioFileNumCode() {
		if (AppMainAudioFileNumCode < 0) {
			readSceneMain();
		}
		return AppMainAudioFileNumCode;
	}

	/**
	 * 当前场景的版本代码
	 * 
	 * @return
	 */
	public int getAppMainVersionCode() {
		if (AppMainVersionCode < 0) {
			readSceneMain();
		}
		return AppMainVersionCode;
	}

	/**
	 * Loads the scene id and type if either is unset, then converts them to a tour id through
	 * TourDataTool.
	 */
	public int getAppMainTourId() {
		if (AppMainSceneId < 0 || AppMainSceneType < 0) {
			readSceneMain();
		}
		return TourDataTool.getTourDataId(AppMainSceneType, AppMainSceneId);
	}

	/**
	 * 当前场景的场景ID
	 * 
	 * @return
	 */
	public int getAppMainSceneId() {
		if (AppMainSceneId < 0) {
			readSceneMain();
		}
		return AppMainSceneId;
	}

	/**
	 * 是否为当前主场景
	 * 
	 * @return
	 */
	public boolean isMainObject(ITourData itData) {
		// Only scene objects can match; cities and other types return false even if they are the
		// main data.
		if (itData instanceof SceneObject) {
			SceneObject so = (SceneObject) itData;
			if (so.getId() == getAppMainSceneId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reading the type also loads cfg.xml and recommend.xml, so the map centre and recommendation
	 * fields remain at their sentinels until this getter has been called once.
	 */
	public int getAppMainSceneType() {
		if (AppMainSceneType < 0) {
			readSceneMain();
			readSceneMainConfig();
			readRecommendConfig();
		}
		return AppMainSceneType;
	}

	public static String getXmlTag(Document doc, String strTag) {
		// Returns the value of the first child node of the first matching element, or an empty
		// string when the tag is absent; the element is expected to hold a text node.
		if (doc == null) {
			return "";
		}
		NodeList nList = doc.getElementsByTagName(strTag);
		if (nList.getLength() > 0) {
			NodeList child = nList.item(0).getChildNodes();
			String sValue = child.item(0).getNodeValue();
			return sValue;
		}
		return "";
	}

	/**
	 * Skipped in world mode; "#*#" in the description marks line breaks and becomes CRLF.
	 */
	private void readRecommendConfig() {
		if (getCurrentAppType() == App_Type_World_Mode) {
			return;
		}
		try {
			InputStream is = null;
			is = MyApp.getInstance().getAssets().open("recommend.xml");
			if (is != null) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(is);

				String strPackage = getXmlTag(doc, "pkg_name");
				String strName = getXmlTag(doc, "name");
				String strDescription = getXmlTag(doc, "description");
				strDescription = strDescription.replace("#*#", "\r\n");

				recommendAppPackageName = strPackage;
				recommendAppName = strName;
				recommendAppDescription = strDescription;

				Log.e("test", "readRecommendConfig name " + recommendAppName + " recommendAppPackageName " + recommendAppPackageName + " description "
						+ recommendAppDescription);
				is.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Skipped in world mode or when cfg.xml is absent. Values are parsed and assigned one by one,
	 * so a bad longitude leaves the new latitude in place; zoom is capped at 18.
	 */
	private void readSceneMainConfig() {

		if (getCurrentAppType() == App_Type_World_Mode) {
			return;
		}

		String sceneMainCfgFileName = "cfg.xml";

		if (!AssetsUtil.isAssetFileExist(sceneMainCfgFileName)) {
			return;
		}
		Log.e("zzy", "readSceneMainConfig 0 ");
		try {
			Log.e("zzy", "readSceneMainConfig 1 ");
			InputStream is = null;
			is = MyApp.getInstance().getAssets().open(sceneMainCfgFileName);
			Log.e("zzy", "readSceneMainConfig 2 ");
			if (is != null) {
				Log.e("zzy", "readSceneMainConfig 3 ");
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(is);

				String latitude = getXmlTag(doc, "center_lat");
				String longitude = getXmlTag(doc, "center_lng");
				String zoom = getXmlTag(doc, "zoom");
				Log.e("zzy", "readSceneMainConfig lat " + latitude + " lng " + longitude + " zoom " + zoom);
				AppMainCenterLat = Double.parseDouble(latitude);
				AppMainCenterLng = Double.parseDouble(longitude);
				AppMainMapZoom = Float.parseFloat(zoom);
				if (AppMainMapZoom > 18.0f) {
					AppMainMapZoom = 18.0f;
				}
				is.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Each line of the mzc asset is "tourId=zoom", for example 1203=16.5, with zoom capped at 18.
	 * Lines without exactly one '=' are skipped, and a number that fails to parse ends the whole
	 * read because the catch is outside the loop.
	 */
	public void readMzcFile() {

		InputStream is;
		try {
			is = MyApp.getInstance().getAssets().open("mzc");

			InputStreamReader inputReader = new InputStreamReader(is);
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null) {

				String arrItm[] = line.split("=");
				if (arrItm.length == 2) {
					String strTourId = arrItm[0];
					String strZoom = arrItm[1];
					int tourId = Integer.valueOf(strTourId);
					double zoom = Double.valueOf(strZoom);
					if (zoom > 18.0) {
						zoom = 18.0;
					}

					MapZoomCache.getInstance().addZoomNoSave(tourId, zoom);
					MapZoomCache.getInstance().addZoomToConfigCache(tourId, zoom);
				}
			}

			bufReader.close();
			inputReader.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取当前场景信息
	 * 在世界版本中不读取main.xml
	 */
	private void readSceneMain() {
		// Splits the id tag of main.xml on underscores as type, id, version, file count and an
		// optional fifth audio count. Example: 2_15_3_40_7 sets type 2, id 15, version 3, files 40
		// and audio 7. Fewer than four parts set nothing.
		if (getCurrentAppType() == App_Type_World_Mode) {
			return;
		}
		try {

			InputStream is = null;
			is = MyApp.getInstance().getAssets().open("main.xml");

			String strCode = FileHandler.parseByTagSingle(is, "id");
			String strArr[] = strCode.split("_");
			if (strArr.length >= 4) {
				AppMainSceneType = DataLoad.getIntVal(strArr[0]);
				AppMainSceneId = DataLoad.getIntVal(strArr[1]);
				AppMainVersionCode = DataLoad.getIntVal(strArr[2]);
				AppMainFileNumCode = DataLoad.getIntVal(strArr[3]);
				if (strArr.length == 5) {
					AppMainAudioFileNumCode = DataLoad.getIntVal(strArr[4]);
				}
			}

			is.close();

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 当前软件的版本情况
	 * 
	 * @return
	 */
	public static int getAppVersionCode() {
		// Resolves to 0 in both modes and is cached after the first call.
		if (AppVersionCode < 0) {
			if (getCurrentAppType() == App_Type_World_Mode) {
				AppVersionCode = 0;
			} else {
				AppVersionCode = 0;
			}
		}
		return AppVersionCode;
	}

	/**
	 * 返回场景的搜索条件
	 * 
	 * @return
	 */
	public static String getAppSearchKey() {
		// Never returns null; the key starts as an empty string.
		if (AppSearchKey == null) {
			AppSearchKey = "";
		}
		return AppSearchKey;
	}

	/**
	 * 按评分从高到低排序
	 */
	public class Sort implements Comparator<SpotPlace> {
		/**
		 * Sorts by score, highest first: a positive place2 minus place1 puts place2 ahead.
		 * Example: 4.5 against 3.0 gives -1.5, so the 4.5 place comes first. As an inner class it
		 * needs a GlobalParam instance to be created.
		 */
		@Override
		public int compare(SpotPlace place1, SpotPlace place2) {
			if (place1.getTourScore() == 0.0 && place2.getTourScore() == 0.0) {
				return 0;
			}
			double diff = place2.getTourScore() - place1.getTourScore();
			if (diff > 0.0) {
				return 1;
			}
			if (diff < 0.0) {
				return -1;
			}
			return 0;
		}
	}

}
