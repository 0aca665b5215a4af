/*
 * Builds ordered playlists of audio clips for a tour guide, each a list of VoiceUnit entries
 * wrapped in a VoiceDataReturn, by mixing prompt files from a voice package folder with slices of
 * a tour item's own audio. The constructor only records the folder. init then fills the start-file
 * map, the sorted distance-range list and every prompt path, and the builders read those fields,
 * so before a successful init they hold empty strings. Each get method lays out a fixed order: a
 * start clip, a situational prompt, the head slice of the item's audio (0 up to a head time),
 * sometimes a direction or distance clip, then the rest of the audio from the head time onward,
 * extension readings and a trial warning. Location comes from GlobalParam, and the point-tag
 * lookup there decides whether the remainder is added.
 */
package com.quarilia.sanyatourism.tts;

import android.location.Location;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.ComplexObject;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SceneObject;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.trace.TracePointFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GuideDataSetTV {
	String TAG = "GuideSetTrueVoice";
	/**
	 * Last path element of the package folder; only printMe reads it.
	 */
	private String name = "";

	/**
	 * Bare file names of the direction clips expected directly in the package folder; START is
	 * also the name prefix that marks start clips.
	 */
	private final String LEFT = "left";
	private final String LEFTBACK = "leftback";
	private final String LEFTFRONT = "leftfront";
	private final String RIGHT = "right";
	private final String RIGHTBACK = "rightback";
	private final String RIGHTFRONT = "rightfront";
	private final String FRONT = "front";
	private final String BACK = "back";
	private final String START = "start";

	/**
	 * Full paths built by init from the names above; getDirectPath returns one of them, and they
	 * stay empty if init failed earlier.
	 */
	private String strLeft = "";
	private String strLeftBack = "";
	private String strLeftFront = "";
	private String strRight = "";
	private String strRightBack = "";
	private String strRightFront = "";
	private String strBack = "";
	private String strFront = "";
	private String strStart = "";

	/**
	 * Maps a start-file key to its absolute path. The key is the file name with "start_" removed,
	 * so "start_abc" becomes "abc" and a file named exactly "start" keeps the key "start", which
	 * getStartDefault looks for first.
	 */
	HashMap<String, String> startHashMap = new HashMap<String, String>();

	/**
	 * File names of the situational prompts, each with a numeric prefix; init refuses the package
	 * unless all eleven exist as regular files.
	 */
	private final String txt_reach_spot_1_1 = "1_txt_reach_spot_1_1";
	private final String txt_reach_city_2_1 = "2_txt_reach_city_2_1";
	private final String txt_reach_city_2_2 = "2_txt_reach_city_2_2";
	private final String txt_out_city_2_1 = "3_txt_out_city_2_1";
	private final String txt_out_city_2_2 = "3_txt_out_city_2_2";
	private final String txt_in_city_2_1 = "4_txt_in_city_2_1";
	private final String txt_in_city_2_2 = "4_txt_in_city_2_2";
	private final String txt_reach_scene_2_1 = "5_txt_reach_scene_2_1";
	private final String txt_reach_scene_2_2 = "5_txt_reach_scene_2_2";
	private final String txt_scene_outside_2_1 = "6_txt_scene_outside_2_1";
	private final String txt_scene_outside_2_2 = "6_txt_scene_outside_2_2";
	/**
	 * Public keys accepted by getSingleMessage; init builds their paths but does not require the
	 * files to exist.
	 */
	public static final String txt_more_extension = "txt_more_extension";
	public static final String txt_payment_warning = "paymentwarning";

	/**
	 * Full prompt paths set by init and read by the builders and printMe.
	 */
	private String str_txt_reach_spot_1_1 = "";
	private String str_txt_reach_city_2_1 = "";
	private String str_txt_reach_city_2_2 = "";
	private String str_txt_out_city_2_1 = "";
	private String str_txt_out_city_2_2 = "";
	private String str_txt_in_city_2_1 = "";
	private String str_txt_in_city_2_2 = "";
	private String str_txt_reach_scene_2_1 = "";
	private String str_txt_reach_scene_2_2 = "";
	private String str_txt_scene_outside_2_1 = "";
	private String str_txt_scene_outside_2_2 = "";
	private String str_txt_more_extension = "";
	private String str_txt_payment_warning = "";
	private String str_txt_start_demo = "";

	public final static String txt_start_demo = "start_demo";

	/**
	 * Subfolder holding one file per distance bound; each file name is parsed as an integer and
	 * the file itself is the clip for that bound.
	 */
	private final String strRangeFolder = "range" + File.separator;
	/**
	 * Distance bounds parsed from the range file names, kept in ascending order by initRange;
	 * getDistancePath relies on that order to pick the first bound above a distance.
	 */
	private List<Integer> rangeList = new ArrayList<Integer>();

	/**
	 * Always ends with File.separator after the constructor runs, so file names can be appended
	 * directly.
	 */
	private String strPackageLocation = "";

	/**
	 * Only stores names and paths and touches no files; call init before using any builder.
	 */
	public GuideDataSetTV(String strPack) {
		File file = new File(strPack);
		String strName = file.getName();
		Log.e(TAG, "GuideSetTrueVoice strName=" + strName);
		Log.e(TAG, "GuideSetTrueVoice file.getAbsolutePath()="
				+ file.getAbsolutePath());
		name = strName;

		// Adds a trailing separator when missing, so "/sd/pack" becomes "/sd/pack/".
		if (strPack.endsWith(File.separator)) {
			strPackageLocation = strPack;
		} else {
			strPackageLocation = strPack + File.separator;
		}
	}

	/**
	 * Initialises from the folder given to the constructor.
	 */
	public boolean init() {
		return init(strPackageLocation);
	}

	/**
	 * Checks and resolves the package in a fixed order: the folder, the start map, the default
	 * start clip, the range folder, the direction clips, then the eleven prompts. It returns false
	 * at the first missing piece, and fields assigned before that point keep their new values. The
	 * last three paths are set without any existence check, so those files are optional.
	 */
	public boolean init(String strPackFolder) {
		if (!isDirExist(strPackFolder)) {
			return false;
		}
		String strPack = strPackFolder;
		if (!strPackFolder.endsWith(File.separator))
			strPack = strPackFolder + File.separator;

		Log.e(TAG, "init strPack=" + strPack);
		// The start map has to be filled before getStartDefault runs, because the default is
		// chosen from it.
		initStartMap(strPackFolder);

		// The chosen start clip must exist as a regular file or the package is rejected.
		this.strStart = getStartDefault();
		if (!isFileExist(strStart)) {
			return false;
		}
		Log.e(TAG, "init strStart=" + strStart);

		// The range folder must exist and contain at least one file.
		if (!initRange(new File(strPack + strRangeFolder)))
			return false;

		strLeft = strPack + LEFT;
		if (!isFileExist(strLeft)) {
			return false;
		}

		strLeftBack = strPack + LEFTBACK;
		if (!isFileExist(strLeftBack)) {
			return false;
		}

		strLeftFront = strPack + LEFTFRONT;
		if (!isFileExist(strLeftFront)) {
			return false;
		}

		strRight = strPack + RIGHT;
		if (!isFileExist(strRight)) {
			return false;
		}

		strRightBack = strPack + RIGHTBACK;
		if (!isFileExist(strRightBack)) {
			return false;
		}

		strRightFront = strPack + RIGHTFRONT;
		if (!isFileExist(strRightFront)) {
			return false;
		}

		strFront = strPack + FRONT;
		if (!isFileExist(strFront)) {
			return false;
		}

		strBack = strPack + BACK;
		if (!isFileExist(strBack)) {
			return false;
		}

		strLeftBack = strPack + LEFTBACK;
		if (!isFileExist(strLeftBack)) {
			return false;
		}

		str_txt_reach_spot_1_1 = strPack + txt_reach_spot_1_1;
		if (!isFileExist(str_txt_reach_spot_1_1)) {
			return false;
		}

		str_txt_reach_city_2_1 = strPack + txt_reach_city_2_1;
		if (!isFileExist(str_txt_reach_city_2_1)) {
			return false;
		}

		str_txt_reach_city_2_2 = strPack + txt_reach_city_2_2;
		if (!isFileExist(str_txt_reach_city_2_2)) {
			return false;
		}

		str_txt_out_city_2_1 = strPack + txt_out_city_2_1;
		if (!isFileExist(str_txt_out_city_2_1)) {
			return false;
		}
		str_txt_out_city_2_2 = strPack + txt_out_city_2_2;
		if (!isFileExist(str_txt_out_city_2_2)) {
			return false;
		}
		str_txt_in_city_2_1 = strPack + txt_in_city_2_1;
		if (!isFileExist(str_txt_in_city_2_1)) {
			return false;
		}
		str_txt_in_city_2_2 = strPack + txt_in_city_2_2;
		if (!isFileExist(str_txt_in_city_2_2)) {
			return false;
		}
		str_txt_reach_scene_2_1 = strPack + txt_reach_scene_2_1;
		if (!isFileExist(str_txt_reach_scene_2_1)) {
			return false;
		}
		str_txt_reach_scene_2_2 = strPack + txt_reach_scene_2_2;
		if (!isFileExist(str_txt_reach_scene_2_2)) {
			return false;
		}
		str_txt_scene_outside_2_1 = strPack + txt_scene_outside_2_1;
		if (!isFileExist(str_txt_scene_outside_2_1)) {
			return false;
		}
		str_txt_scene_outside_2_2 = strPack + txt_scene_outside_2_2;
		if (!isFileExist(str_txt_scene_outside_2_2)) {
			return false;
		}
		// Optional file; getInfoEnterScene, getSpotSpeak and getSpotSpeak_beacon test it for
		// existence before adding extension readings.
		str_txt_more_extension = strPack + txt_more_extension;

		// Optional file; setPaymentWarning checks for it before using it.
		str_txt_payment_warning = strPack + txt_payment_warning;
		str_txt_start_demo = strPack + txt_start_demo;

		return true;

	}

	/**
	 * Fills the map once per instance: if it already holds entries it returns at once, even when
	 * called with a different folder. Only regular files whose names begin with "start" are
	 * recorded.
	 */
	private void initStartMap(String strPackFolder) {
		Log.e("getStartReading", " initStartMap called");
		if (!startHashMap.isEmpty())
			return;

		File folder = new File(strPackFolder);
		File[] fs = folder.listFiles();
		for (int i = 0; i < fs.length; i++) {
			File f = fs[i];
			Log.e("getStartReading", " initStartMap file="
					+ f.getAbsolutePath());
			if (f.isFile() && f.getName().startsWith(START)) {
				// replace removes every "start_" occurrence in the name, not only the leading one.
				String strStartName = f.getName().replace("start_", "");
				startHashMap.put(strStartName, f.getAbsolutePath());
				Log.e("getStartReading", i + " start =" + strStartName + " "
						+ f.getAbsolutePath());
			}
		}

	}

	/**
	 * Prefers the file named exactly "start". Otherwise it returns the first entry in HashMap
	 * iteration order, which is not fixed, and it returns "" when the map is empty.
	 */
	private String getStartDefault() {
		String strDefault = startHashMap.get(START);
		if (strDefault != null && !strDefault.equals(""))
			return strDefault;

		// no plain "start" file: fall back to any other start file
		Iterator<Map.Entry<String, String>> it = startHashMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();
			return entry.getValue();
		}

		return "";
	}

	private boolean isFileExist(String strPath) {
		Log.e(TAG, "isFileExist strPath=" + strPath);
		File file;
		file = new File(strPath);
		if (file.exists() && file.isFile()) {
			Log.e(TAG, "isFileExist true ");
			return true;
		}
		Log.e(TAG, "isFileExist false ");
		return false;
	}

	private boolean isDirExist(String strPath) {
		Log.e(TAG, "isDirExist strPath=" + strPath);
		File file;
		file = new File(strPath);
		if (file.exists() && file.isDirectory()) {
			Log.e(TAG, "isDirExist true ");
			return true;
		}
		Log.e(TAG, "isDirExist false ");
		return false;
	}

	/**
	 * Parses every file name in the range folder with DataLoad.getIntVal into rangeList and sorts
	 * the values. It returns false when the folder is missing or empty, and it clears the list
	 * first so a repeated init does not duplicate bounds.
	 */
	private boolean initRange(File pathDir) {
		if (!pathDir.exists())
			return false;
		int irange = 0;
		File[] fileList = pathDir.listFiles();
		if (fileList.length == 0) {
			return false;
		}
		rangeList.clear();
		for (int i = 0; i < fileList.length; i++) {
			irange = DataLoad.getIntVal(fileList[i].getName());
			rangeList.add(irange);
			Log.e(TAG, i + " irange=" + irange);
		}

		// ascending序（从小到大）排序
		Collections.sort(rangeList);
		for (int i = 0; i < rangeList.size(); i++) {
			Log.e(TAG, i + "rangeList irange=" + rangeList.get(i));
		}

		return true;
	}

	/**
	 * Returns the item's own audio head when it is positive; otherwise it estimates one from the
	 * length of the tour name. When OtherUtil.isChinese2 reports false, a 10-character name gives
	 * 100 + 10*64 + 500 = 1240. Otherwise a 4-character name gives 300 + 4*250 + 800 = 2100. Both
	 * branches give a positive value, so a slice ending there is never empty.
	 */
	private int getHeadTime(ITourData td) {
		if (td == null)
			return 0;
		if (td.getAudioHead() > 0) {
			MyApp.saveLog(" getHeadTime" + td.getTourName()
					+ " gethead directly=" + td.getAudioHead(),
					"getHeadTime.log");
			return td.getAudioHead();
		}
		String strName = td.getTourName();
		int namelen = strName.length();

		// Names containing this literal are estimated as if they were three characters long.
		if (strName.contains("龙腾苑")) {
			namelen = 3;
		}

		int iHead = 0;
		if (!OtherUtil.isChinese2(strName)) {
			iHead = 100 + namelen * 64;

			int extraTime = 500;
			iHead = iHead + extraTime;
		} else {

			iHead = 300 + namelen * 250;

			int extraTime = 800;
			iHead = iHead + extraTime;
		}
		MyApp.saveLog(strName + " " + td.getTourId() + " " + iHead,
				"getHeadTime.log");
		return iHead;
	}

	/**
	 * Unlike getHeadTime it never estimates; it returns the raw audio head, which may be 0, and
	 * callers branch on that.
	 */
	private int getHeadTime_now(ITourData td) {
		if (td == null)
			return 0;
		return td.getAudioHead();
	}

	/**
	 * Playlist order: start clip, reach-spot prompt, head slice of the item's audio up to the
	 * estimated head time, then the distance clip. The rest of the audio is not added. itData must
	 * not be null, since it is used before any check.
	 */
	public VoiceDataReturn getInfoEnterSpot(ITourData itData, boolean needUrl) {

		VoiceDataReturn reVoice = new VoiceDataReturn();

		reVoice.setITourData(itData);
		String strTrueVoicePath;
		strTrueVoicePath = itData.getAudioPath_only();
		// needUrl makes the slices point at the remote audio URL instead of the local file path;
		// the other builders use the same switch.
		if (needUrl)
			strTrueVoicePath = itData.getAudioUrl();

		int audioStartTime = getHeadTime(itData);

		List<VoiceUnit> vURawlist = new ArrayList<VoiceUnit>();

		VoiceUnit vuPre = new VoiceUnit();
		String strStart = "";
		strStart = getStartReading(itData);

		vuPre.setPath(strStart);
		vURawlist.add(vuPre);

		VoiceUnit vU2 = new VoiceUnit();
		vU2.setPath(str_txt_reach_spot_1_1);
		vURawlist.add(vU2);

		VoiceUnit vU1 = new VoiceUnit();

		vU1.setPath(strTrueVoicePath);
		vU1.setType(0);
		vU1.setStartTime(0);
		vU1.setEndTime(audioStartTime);
		vURawlist.add(vU1);

		VoiceUnit vU3 = new VoiceUnit();
		// The distance clip is chosen from GlobalParam's rough location, so that location has to
		// be available here.
		vU3.setPath(getDistancePath(itData));
		vURawlist.add(vU3);

		reVoice.addTrueVoiceAll(vURawlist);
		MyApp.saveLog("getInfoEnterSpot getTrueVoiceAll().size()="
				+ reVoice.getTrueVoiceAll().size(), "logtts.txt");
		return reVoice;
	}

	/**
	 * 进入城市区域
	 */
	public VoiceDataReturn getInfoSceneEnterCity(ITourData itData,
			boolean needUrl) {

		// Same shape as getInfoEnterSpot, but the head slice sits between the two reach-city
		// prompts and no distance clip follows.
		VoiceDataReturn reVoice = new VoiceDataReturn();
		reVoice.setITourData(itData);
		String strTrueVoicePath;
		MyApp.saveLog("getInfoSceneEnterCity before call td.getAudioPath_only() ",
				"logtts.txt");
		strTrueVoicePath = itData.getAudioPath_only();
		if (needUrl)
			strTrueVoicePath = itData.getAudioUrl();

		MyApp.saveLog(
				"getInfoSceneEnterCity after call td.getAudioPath_only() strTrueVoicePath="
						+ strTrueVoicePath, "logtts.txt");
		int audioStartTime = getHeadTime(itData);
		List<VoiceUnit> vURawlist = new ArrayList<VoiceUnit>();

		VoiceUnit vuPre = new VoiceUnit();
		String strStart = "";
		strStart = getStartReading(itData);

		vuPre.setPath(strStart);
		vURawlist.add(vuPre);

		VoiceUnit vU2 = new VoiceUnit();
		vU2.setPath(str_txt_reach_city_2_1);
		vURawlist.add(vU2);

		VoiceUnit vU1 = new VoiceUnit();

		vU1.setPath(strTrueVoicePath);
		vU1.setType(0);
		vU1.setStartTime(0);
		vU1.setEndTime(audioStartTime);
		vURawlist.add(vU1);

		VoiceUnit vU3 = new VoiceUnit();
		vU3.setPath(str_txt_reach_city_2_2);
		vURawlist.add(vU3);
		reVoice.addTrueVoiceAll(vURawlist);
		MyApp.saveLog("getInfoSceneEnterCity getTrueVoiceAll().size()="
				+ reVoice.getTrueVoiceAll().size(), "logtts.txt");
		return reVoice;
	}

	/**
	 * Returns an empty result for a null item. The list is start clip, leave-city prompt, head
	 * slice and closing prompt. The remainder of the audio and a possible payment warning are
	 * added only when GlobalParam has no point tag for the parent id and tour name.
	 */
	public VoiceDataReturn getInfoOutofcity(ITourData itDate, boolean needUrl) {

		VoiceDataReturn vdReturn = new VoiceDataReturn();
		if (itDate == null) {
			return vdReturn;
		}
		vdReturn.setITourData(itDate);

		String strTrueVoicePath;
		strTrueVoicePath = itDate.getAudioPath_only();
		if (needUrl)
			strTrueVoicePath = itDate.getAudioUrl();

		int audioStartTime = getHeadTime(itDate);
		List<VoiceUnit> vURawlist = new ArrayList<VoiceUnit>();

		String strStart = "";
		strStart = getStartReading(itDate);

		VoiceUnit vuPre = new VoiceUnit();
		vuPre.setPath(strStart);
		vURawlist.add(vuPre);

		VoiceUnit vU2 = new VoiceUnit();
		vU2.setPath(str_txt_out_city_2_1);
		vURawlist.add(vU2);

		VoiceUnit vU1 = new VoiceUnit();

		vU1.setPath(strTrueVoicePath);
		vU1.setType(0);
		vU1.setStartTime(0);
		vU1.setEndTime(audioStartTime);
		vURawlist.add(vU1);

		VoiceUnit vU3 = new VoiceUnit();
		vU3.setPath(str_txt_out_city_2_2);
		vURawlist.add(vU3);

		itDate.getTourId();

		// A null tag means the item's full audio should follow; with a tag the playlist ends after
		// the closing prompt.
		if (GlobalParam.getInstance().getPointTag(itDate.getParentId(),
				itDate.getTourName()) == null) {
			VoiceUnit vUAudio = new VoiceUnit();
			vUAudio.setPath(strTrueVoicePath);
			vUAudio.setType(1);
			// Starts where the head slice ended, so together the two units cover the whole audio
			// without repeating the head.
			vUAudio.setStartTime(audioStartTime);
			vURawlist.add(vUAudio);
			setPaymentWarning(vURawlist);

			MyApp.saveLog("vdReturn.size=" + vdReturn.toString(), "logtts.txt");
			vdReturn.setITourData(itDate);
		}
		vdReturn.addTrueVoiceAll(vURawlist);
		MyApp.saveLog(
				"getInfoOutofcity getTrueVoiceAll().size()="
						+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");

		return vdReturn;
	}

	/**
	 * Returns a single unit for one of the three public message keys. Any other key still yields
	 * one unit, with an empty path.
	 */
	public VoiceDataReturn getSingleMessage(ITourData itDate,
			String strMessageNo) {

		VoiceDataReturn vdReturn = new VoiceDataReturn();
		if (itDate == null) {
			return vdReturn;
		}
		vdReturn.setITourData(itDate);

		List<VoiceUnit> vURawlist = new ArrayList<VoiceUnit>();
		VoiceUnit vu = new VoiceUnit();

		vu = new VoiceUnit();
		String strTemp = "";
		if (strMessageNo.equals(txt_start_demo)) {
			strTemp = str_txt_start_demo;
		} else if (strMessageNo.equals(txt_more_extension)) {
			strTemp = str_txt_more_extension;
		} else if (strMessageNo.equals(txt_payment_warning)) {
			strTemp = str_txt_payment_warning;
		}
		vu.setPath(strTemp);
		vURawlist.add(vu);

		vdReturn.addTrueVoiceAll(vURawlist);
		MyApp.saveLog(
				"getSingleMessage getTrueVoiceAll().size()="
						+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");

		return vdReturn;
	}

	/**
	 * Same layout as getInfoOutofcity but with the in-city prompts. Extension readings are
	 * appended whether or not a point tag exists, and they come after any payment warning. itData
	 * is not null-checked.
	 */
	public VoiceDataReturn getInfoInCity(ITourData itDate, boolean needUrl) {

		VoiceDataReturn vdReturn = new VoiceDataReturn();

		vdReturn.setITourData(itDate);

		String strTrueVoicePath;

		strTrueVoicePath = itDate.getAudioPath_only();
		if (needUrl)
			strTrueVoicePath = itDate.getAudioUrl();

		int audioStartTime = getHeadTime(itDate);
		List<VoiceUnit> vURawlist = new ArrayList<VoiceUnit>();

		String strStart = "";
		strStart = getStartReading(itDate);

		VoiceUnit vuPre = new VoiceUnit();
		vuPre.setPath(strStart);
		vURawlist.add(vuPre);

		VoiceUnit vU2 = new VoiceUnit();
		vU2.setPath(str_txt_in_city_2_1);
		vURawlist.add(vU2);

		VoiceUnit vU1 = new VoiceUnit();

		vU1.setPath(strTrueVoicePath);
		vU1.setType(0);
		vU1.setStartTime(0);
		vU1.setEndTime(audioStartTime);
		vURawlist.add(vU1);

		VoiceUnit vU3 = new VoiceUnit();
		vU3.setPath(str_txt_in_city_2_2);
		vURawlist.add(vU3);

		if (GlobalParam.getInstance().getPointTag(itDate.getParentId(),
				itDate.getTourName()) == null) {
			VoiceUnit vUAudio = new VoiceUnit();
			vUAudio.setPath(strTrueVoicePath);
			vUAudio.setType(1);
			vUAudio.setStartTime(audioStartTime);
			vURawlist.add(vUAudio);
			setPaymentWarning(vURawlist);

			MyApp.saveLog("vdReturn.size=" + vdReturn.toString(), "logtts.txt");

		}

		vdReturn.setITourData(itDate);

		// getExtReadingAll never returns null, so the null test here only guards against later
		// changes.
		List<VoiceUnit> vURawlist_more = getExtReadingAll(itDate);
		if (vURawlist_more != null && vURawlist_more.size() > 0)
			vURawlist.addAll(vURawlist_more);

		vdReturn.addTrueVoiceAll(vURawlist);

		MyApp.saveLog(
				"getInfoInCity getTrueVoiceAll().size()="
						+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		return vdReturn;
	}

	// 进入景点
	public VoiceDataReturn getInfoEnterScene(ITourData itDate, int j,
			boolean needUrl) {

		VoiceDataReturn vdReturn = new VoiceDataReturn();

		if (itDate == null) {
			return vdReturn;
		}
		String strTrueVoicePath;

		List<VoiceUnit> vURawlist = new ArrayList<VoiceUnit>();
		VoiceUnit vU = new VoiceUnit();

		vdReturn.setITourData(itDate);
		MyApp.saveLog("getInfoEnterScene 1 ", "logtts.txt");
		if (itDate.getTourType() == 2) {
			String strSceneName = "";

			strSceneName = ((SceneObject) itDate).getAudioPath_Scene_only();
			if (needUrl)
				strSceneName = ((SceneObject) itDate).getSceneAudioUrl();
			strTrueVoicePath = strSceneName;
		} else {
			strTrueVoicePath = itDate.getAudioPath_only();
			if (needUrl)
				strTrueVoicePath = itDate.getAudioUrl();
		}

		// Uses the raw head rather than an estimate, so an item without a recorded head is played
		// whole, with no prompts.
		int audioStartTime = getHeadTime_now(itDate);

		if (audioStartTime == 0) {
			vU = new VoiceUnit();
			vU.setPath(strTrueVoicePath);
			vU.setType(1);
			vU.setStartTime(audioStartTime);
			vURawlist.add(vU);

			MyApp.saveLog("getInfoEnterScene 9 ", "logtts.txt");
			vdReturn.addTrueVoiceAll(vURawlist);
			return vdReturn;
		}

		MyApp.saveLog("getInfoEnterScene 2 ", "logtts.txt");
		
		String strStart = "";
		strStart = getStartReading(itDate);

		// Reuses the unit created at the top of the method; a fresh unit is made for each later
		// step.
		vU.setPath(strStart);

		vURawlist.add(vU);

		MyApp.saveLog("getInfoEnterScene 3 ", "logtts.txt");

		vU = new VoiceUnit();

		vU.setPath(str_txt_reach_scene_2_1);

		vURawlist.add(vU);

		vU = new VoiceUnit();
		vU.setPath(strTrueVoicePath);
		vU.setType(0);
		vU.setStartTime(0);
		vU.setEndTime(audioStartTime);
		vURawlist.add(vU);

		MyApp.saveLog("getInfoEnterScene 5 ", "logtts.txt");

		vU = new VoiceUnit();
		vU.setPath(str_txt_reach_scene_2_2);
		vURawlist.add(vU);
		MyApp.saveLog("getInfoEnterScene 6 ", "logtts.txt");
		itDate.getTourId();
		if (GlobalParam.getInstance().getPointTag(itDate.getParentId(),
				itDate.getTourName()) == null) {

			MyApp.saveLog("getInfoEnterScene 7 ", "logtts.txt");
			VoiceUnit vUAudio = new VoiceUnit();
			vUAudio.setPath(strTrueVoicePath);
			vUAudio.setType(1);
			vUAudio.setStartTime(audioStartTime);
			vURawlist.add(vUAudio);

			vdReturn.setITourData(itDate);
			MyApp.saveLog("getInfoEnterScene 8 ", "logtts.txt");
			// Extensions are added only when the extension prompt file exists and the item has
			// complex entries.
			if (isFileExist(str_txt_more_extension)) {
				if (itDate.getComplexNum() > 0) {
					List<VoiceUnit> vURawlist_more = getExtReadingAll(itDate);
					vURawlist.addAll(vURawlist_more);
				}
			}
			setPaymentWarning(vURawlist);

			MyApp.saveLog("vdReturn.size=" + vdReturn.toString(), "logtts.txt");

		}
		MyApp.saveLog("getInfoEnterScene 9 ", "logtts.txt");
		vdReturn.addTrueVoiceAll(vURawlist);
		MyApp.saveLog(
				"getInfoEnterScene getTrueVoiceAll().size()="
						+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		return vdReturn;
	}

	// 景点外
	public VoiceDataReturn getInfoOutsideScene(ITourData itDate, boolean needUrl) {

		VoiceDataReturn vdReturn = new VoiceDataReturn();
		if (itDate == null) {
			return vdReturn;
		}
		vdReturn.setITourData(itDate);

		String strTrueVoicePath;

		strTrueVoicePath = itDate.getAudioPath_only();
		if (needUrl)
			strTrueVoicePath = itDate.getAudioUrl();

		MyApp.saveLog("getInfoOutsideScene strTrueVoicePath="
				+ strTrueVoicePath, "logtts.txt");
		int audioStartTime = getHeadTime_now(itDate);

		List<VoiceUnit> vURawlist = new ArrayList<VoiceUnit>();

		VoiceUnit vu = new VoiceUnit();

		String strStart = "";
		strStart = getStartReading(itDate);

		vu.setPath(strStart);
		vURawlist.add(vu);

		VoiceUnit vU2 = new VoiceUnit();
		vU2.setPath(str_txt_scene_outside_2_1);
		vURawlist.add(vU2);

		VoiceUnit vU1 = null;
		if (audioStartTime > 0) {
			vU1 = new VoiceUnit();
			vU1.setPath(strTrueVoicePath);
			vU1.setType(0);
			vU1.setStartTime(0);
			vU1.setEndTime(audioStartTime);
			vURawlist.add(vU1);
		}
		VoiceUnit vU3 = new VoiceUnit();
		vU3.setPath(str_txt_scene_outside_2_2);
		vURawlist.add(vU3);

		itDate.getTourId();

		if (GlobalParam.getInstance().getPointTag(itDate.getParentId(),
				itDate.getTourName()) == null) {
			VoiceUnit vUAudio = new VoiceUnit();
			vUAudio.setPath(strTrueVoicePath);
			vUAudio.setType(1);
			vUAudio.setStartTime(audioStartTime);

			vURawlist.add(vUAudio);
			setPaymentWarning(vURawlist);

			MyApp.saveLog("vdReturn.size=" + vdReturn.toString(), "logtts.txt");

			vdReturn.setITourData(itDate);

		}

		vdReturn.addTrueVoiceAll(vURawlist);
		MyApp.saveLog(
				"getInfoOutsideScene getTrueVoiceAll().size()="
						+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		return vdReturn;

	}

	/**
	 * Beacon items go to getSpotSpeak_beacon. Without a rough location fix, auto-play is turned
	 * off. In auto mode the list is start clip, head slice (or the reach-spot prompt when there is
	 * no head), an optional direction clip, the distance clip, the remainder, extensions and
	 * payment warning. Otherwise it is a single unit starting after the estimated head.
	 */
	public VoiceDataReturn getSpotSpeak(ITourData itData, boolean bIsAutoPlay,
			boolean needUrl) {

		VoiceDataReturn vdReturn = new VoiceDataReturn();
		if (itData == null)
			return vdReturn;

		MyApp.saveLog("getSpotSpeak td.isbeacon = " + itData.isBeacon(),
				"logtts.txt");
		if (itData.isBeacon()) {
			return getSpotSpeak_beacon(itData, bIsAutoPlay, needUrl);
		}

		MyApp.saveLog("getDirection called and bIsAutoPlay input = "
				+ bIsAutoPlay, "logtts.txt");
		vdReturn.setITourData(itData);

		GlobalParam gparam = GlobalParam.getInstance();
		if (!gparam.locationReady_rough()) {
			bIsAutoPlay = false;
		}
		MyApp.saveLog("getDirection called and bIsAutoPlay after location check= "
				+ bIsAutoPlay, "logtts.txt");

		float[] results = new float[1];
		Location.distanceBetween(gparam.getLocationRough().getLatitude(),
				gparam.getLocationRough().getLongitude(), itData.getTourLat(),
				itData.getTourLng(), results);

		List<VoiceUnit> vURawlistTemp = new ArrayList<VoiceUnit>();

		VoiceUnit vUPre = new VoiceUnit();

		itData.getAudioUrl();
		String strTrueVoicePath = itData.getAudioPath_only();
		if (needUrl)
			strTrueVoicePath = itData.getAudioUrl();

		// In walk mode a type-2 item switches to its scene audio; after the three assignments the
		// path is the scene URL when needUrl is set and the local scene path otherwise.
		if (itData.getTourType() == 2
				&& GlobalParam.isWalkMode()) {
			strTrueVoicePath = ((SceneObject) itData).getAudioPath_Scene_only();
			strTrueVoicePath = ((SceneObject) itData).getSceneAudioUrl();
			if (!needUrl) {
				strTrueVoicePath = ((SceneObject) itData)
						.getAudioPath_Scene_only();
			}

		}

		if (bIsAutoPlay) {
			int audioStartTime = getHeadTime_now(itData);

			String strStart = "";
			strStart = getStartReading(itData);

			vUPre.setPath(strStart);
			vURawlistTemp.add(vUPre);

			MyApp.saveLog("1 path=" + vUPre.getPath(), "logtts.txt");

			if (audioStartTime > 0) {
				VoiceUnit vuSceneTF = new VoiceUnit();
				vuSceneTF.setPath(strTrueVoicePath);
				vuSceneTF.setStartTime(0);
				vuSceneTF.setEndTime(audioStartTime);
				vuSceneTF.setType(0);
				vURawlistTemp.add(vuSceneTF);
				MyApp.saveLog("2 path=" + vuSceneTF.getPath(), "logtts.txt");
			} else {
				VoiceUnit vU2 = new VoiceUnit();
				vU2.setPath(str_txt_reach_spot_1_1);
				vURawlistTemp.add(vU2);
			}

			// direction

			if (OtherAppUtil.isDirectionNeeded(bIsAutoPlay, itData)) {
				int iDigitTraceDirection = TracePointFilter
						.getWalkingDirection();
				int iAngleOut = TracePointFilter.getDirectionAngle(
						itData.getTourLat(), itData.getTourLng(),
						iDigitTraceDirection);
				// An angle of 0 or below adds no direction clip.
				if (iAngleOut > 0) {
					VoiceUnit vU1 = new VoiceUnit();
					vU1.setPath(getDirectPath(iAngleOut));
					vURawlistTemp.add(vU1);
					MyApp.saveLog("3 path=" + vU1.getPath(), "logtts.txt");
				}
			}

			// distance

			VoiceUnit vU3 = new VoiceUnit();
			vU3.setPath(getDistancePath(itData));
			vURawlistTemp.add(vU3);
			MyApp.saveLog("4 path=" + vU3.getPath(), "logtts.txt");

			VoiceUnit vUSpot = new VoiceUnit();

			vUSpot.setPath(strTrueVoicePath);
			// Starts at the raw head, which may be 0, so with no head the whole audio plays after
			// the distance clip.
			vUSpot.setStartTime(audioStartTime);
			vUSpot.setType(1);

			vURawlistTemp.add(vUSpot);
			MyApp.saveLog("5 path=" + vUSpot.getPath(), "logtts.txt");

			if (isFileExist(str_txt_more_extension)) {
				List<VoiceUnit> vlist = getExtReadingAll(itData);
				vURawlistTemp.addAll(vlist);
			}

			setPaymentWarning(vURawlistTemp);

		} else {

			// Manual playback uses the estimating head time, so the head part is skipped even when
			// the item has no recorded head.
			int audioStartTime = getHeadTime(itData);
			VoiceUnit vUSpot = new VoiceUnit();

			vUSpot.setPath(strTrueVoicePath);
			vUSpot.setStartTime(audioStartTime);
			vUSpot.setType(1);
			vURawlistTemp.add(vUSpot);

		}

		vdReturn.addTrueVoiceAll(vURawlistTemp);
		MyApp.saveLog(
				"getSpotSpeak getTrueVoiceAll().size()="
						+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		return vdReturn;

	}

	/**
	 * Needs no location and adds no direction or distance clip. Type-2 items always use scene
	 * audio here, not only in walk mode. Both branches play the whole audio from position 0; auto
	 * mode frames it with the start clip and reach-spot prompt and follows it with extensions and
	 * the payment warning.
	 */
	public VoiceDataReturn getSpotSpeak_beacon(ITourData itData,
			boolean bIsAutoPlay, boolean needUrl) {

		MyApp.saveLog("getDirection called and bIsAutoPlay input = "
				+ bIsAutoPlay, "logtts.txt");
		VoiceDataReturn vdReturn = new VoiceDataReturn();
		if (itData == null)
			return vdReturn;
		vdReturn.setITourData(itData);

		List<VoiceUnit> vURawlistTemp = new ArrayList<VoiceUnit>();

		VoiceUnit vUPre = new VoiceUnit();

		itData.getAudioUrl();
		String strTrueVoicePath = itData.getAudioPath_only();
		if (needUrl)
			strTrueVoicePath = itData.getAudioUrl();

		if (itData.getTourType() == 2) {
			strTrueVoicePath = ((SceneObject) itData).getAudioPath_Scene_only();
			strTrueVoicePath = ((SceneObject) itData).getSceneAudioUrl();
			if (!needUrl) {
				strTrueVoicePath = ((SceneObject) itData)
						.getAudioPath_Scene_only();
			}

		}

		if (bIsAutoPlay) {
			getHeadTime(itData);

			String strStart = "";
			strStart = getStartReading(itData);

			vUPre.setPath(strStart);
			vURawlistTemp.add(vUPre);

			MyApp.saveLog("1 path=" + vUPre.getPath(), "logtts.txt");

			VoiceUnit vU2 = new VoiceUnit();
			vU2.setPath(str_txt_reach_spot_1_1);
			vURawlistTemp.add(vU2);

			VoiceUnit vUSpot = new VoiceUnit();

			vUSpot.setPath(strTrueVoicePath);
			vUSpot.setStartTime(0);
			vUSpot.setType(1);

			vURawlistTemp.add(vUSpot);
			MyApp.saveLog("5 path=" + vUSpot.getPath(), "logtts.txt");

			if (isFileExist(str_txt_more_extension)) {
				List<VoiceUnit> vlist = getExtReadingAll(itData);
				vURawlistTemp.addAll(vlist);
			}

			setPaymentWarning(vURawlistTemp);

		} else {

			VoiceUnit vUSpot = new VoiceUnit();

			vUSpot.setPath(strTrueVoicePath);
			vUSpot.setStartTime(0);
			vUSpot.setType(1);
			vURawlistTemp.add(vUSpot);

		}

		vdReturn.addTrueVoiceAll(vURawlistTemp);
		MyApp.saveLog(
				"getSpotSpeak getTrueVoiceAll().size()="
						+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		return vdReturn;

	}

	/**
	 * Returns one unit that plays the whole audio from 0, with no prompts.
	 */
	public VoiceDataReturn getInfoDirect(ITourData itDate, boolean needUrl) {

		VoiceDataReturn vdReturn = new VoiceDataReturn();

		if (itDate == null) {
			return vdReturn;
		}
		vdReturn.setITourData(itDate);

		String strTrueVoicePath;

		strTrueVoicePath = itDate.getAudioPath_only();
		if (needUrl)
			strTrueVoicePath = itDate.getAudioUrl();

		MyApp.saveLog("getInfoDirect strTrueVoicePath=" + strTrueVoicePath,
				"logtts.txt");

		List<VoiceUnit> vURawlist = new ArrayList<VoiceUnit>();

		VoiceUnit vUAudio = new VoiceUnit();
		vUAudio.setPath(strTrueVoicePath);
		vUAudio.setType(1);
		vUAudio.setStartTime(0);
		vURawlist.add(vUAudio);

		vdReturn.setITourData(itDate);
		vdReturn.addTrueVoiceAll(vURawlist);
		MyApp.saveLog(
				"getInfoOutsideScene getTrueVoiceAll().size()="
						+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");

		return vdReturn;
	}

	/**
	 * Returns the recommended complex readings, then a start clip plus the "more extension" prompt
	 * when some complex entries were not recommended. For example, complexNum 5 with 2 recommended
	 * gives 2 + 2 = 4 units, while all 5 recommended gives just 5 units. When the app type is 1
	 * and the item is the main tour item, it returns an empty list.
	 */
	private List<VoiceUnit> getExtReadingAll(ITourData tourData) {
		List<VoiceUnit> vURawlist = new ArrayList<VoiceUnit>();
		if (tourData == null) {
			return vURawlist;
		}
		if (GlobalParam.getCurrentAppType() == 1) {
			ITourData itmain = MyApp.getInstance().getMainTourData(
					"getExtReadingAll");
			if (itmain != null) {
				// no extra readings for the main tour item itself
				if (tourData.getTourId() == itmain.getTourId())

				{
					return vURawlist;
				}

			} else {
				// Without a main item the check is skipped and the readings are still built.
				MyApp.saveLogAbsolute("getExtReadingAll main null",
						"UncaughtExceptionHandler.txt");
			}

		}
		int icomplexSize = tourData.getComplexNum();
		if (icomplexSize > 0) {

			vURawlist.addAll(getExtReading(tourData));

			// The difference between complexNum and the number of recommended units is what
			// signals unread entries.
			if (tourData.getComplexNum() > vURawlist.size()) {
				VoiceUnit vuPre = new VoiceUnit();
				String strStart = "";

				strStart = getStartReading(tourData);
				vuPre.setPath(strStart);
				vURawlist.add(vuPre);

				MyApp.saveLog("6 strStart path=" + vuPre.getPath(),
						"logtts.txt");

				VoiceUnit vMore = new VoiceUnit();
				vMore.setPath(str_txt_more_extension);
				vMore.setStartTime(0);
				vMore.setType(1);

				vURawlist.add(vMore);
				MyApp.saveLog("7 str_txt_more_extension path=" + vMore.getPath(),
						"logtts.txt");
			} else {
				MyApp.saveLog("7 no unread complex ", "logtts.txt");
			}
		}
		return vURawlist;
	}

	/**
	 * complexNum only gates the work; the loop walks the actual list and keeps entries whose
	 * recommended flag is 1. Each unit carries both the local path and the URL and plays from 0.
	 */
	private List<VoiceUnit> getExtReading(ITourData td) {
		List<VoiceUnit> vResult = new ArrayList<VoiceUnit>();
		if (td == null) {
			return vResult;
		}
		int iSize = td.getComplexNum();

		if (iSize > 0) {
			List<ComplexObject> complexList = td.getComplexList();

			for (int i = 0; i < complexList.size(); i++) {

				ComplexObject complex = (ComplexObject) complexList.get(i);
				if (complex.recommended == 1) {
					VoiceUnit vu1 = new VoiceUnit();
					String strTrueVoicePath = complex.getComplexAudioPath();
					String strTrueVoicePathURL = complex.getComplexAudioUrl();
					vu1.setPath(strTrueVoicePath);
					vu1.setPathUrl(strTrueVoicePathURL);
					vu1.setStartTime(0);
					vu1.setType(1);
					vResult.add(vu1);
					MyApp.saveLog(
							"getExtReading added getComplexAudioUrl="
									+ complex.getComplexAudioUrl(),
							"logtts.txt");

				}
			}
		}
		return vResult;
	}

	/**
	 * Maps a relative angle in degrees to a direction clip. The side bands are 30 degrees wide and
	 * centred on 90, 180 and 270, and the diagonal bands fill the gaps between them: 90 gives
	 * right, 200 gives leftback and 300 gives leftfront. Anything below 15 or at 345 and above,
	 * including negatives, gives front.
	 */
	private String getDirectPath(int iAngle) {

		String strOut = "";
		MyApp.saveLog("iAngleOut=" + iAngle, "logtts.txt");
		if (iAngle >= 15 && iAngle < 345) {
			if (iAngle < 75) {
				strOut = strRightFront;
			} else if (iAngle < 105) {
				strOut = strRight;
			} else if (iAngle < 165) {
				strOut = strRightBack;
			} else if (iAngle < 195) {
				strOut = strBack;
			} else if (iAngle < 255) {
				strOut = strLeftBack;
			} else if (iAngle < 285) {
				strOut = strLeft;
			} else if (iAngle < 345) {
				strOut = strLeftFront;
			}
		} else {
			strOut = strFront;
		}

		MyApp.saveLog("strOut=" + strOut, "logtts.txt");
		return strOut;

	}

	/**
	 * Measures the distance from the rough location to the item and picks the first range bound
	 * strictly above it. With bounds 100, 500 and 1000, a distance of 320 gives range/500, exactly
	 * 500 gives range/1000 and 1500 falls back to the largest, range/1000. An empty list yields
	 * "".
	 */
	private String getDistancePath(ITourData td) {
		int i = 0;
		String strOut = "";

		float[] results = new float[1];
		List<Integer> rList = rangeList;
		GlobalParam gparam = GlobalParam.getInstance();
		MyApp.saveLog("getDistancePath  td.getTourLat()=" + td.getTourLat(),
				"logtts.txt");
		MyApp.saveLog("getDistancePath  td.getTourLng()=" + td.getTourLng(),
				"logtts.txt");
		Location.distanceBetween(gparam.getLocationRough().getLatitude(),
				gparam.getLocationRough().getLongitude(), td.getTourLat(),
				td.getTourLng(), results);
		float f = results[0];

		MyApp.saveLog("getDistancePath meter f=" + f, "logtts.txt");

		MyApp.saveLog("getDistancePath meter rangeList.size()=" + rList.size(),
				"logtts.txt");
		if (rList != null) {
			int j = rList.size();
			// first range bound above the distance
			for (i = 0; i < j; i++) {
				if (f < rList.get(i)) {
					// Paths resolve against the constructor's folder even if init was given a
					// different one.
					strOut = strPackageLocation + strRangeFolder + rList.get(i);
					break;
				}
			}

			// farther than all ranges: use the largest
			if (strOut.equals("") && j > 0) {
				strOut = strPackageLocation + strRangeFolder + rList.get(j - 1);
			}
		}

		return strOut;

	}

	/**
	 * Writes the resolved prompt and direction paths to the log.
	 */
	public void printMe() {
		String strInfo = "name=" + name + "\r\n" + " txt_reach_spot_1_1="
				+ str_txt_reach_spot_1_1 + "\r\n"
				+ " txt_reach_city_2_1=" + str_txt_reach_city_2_1 + "\r\n"
				+ " txt_reach_city_2_2=" + str_txt_reach_city_2_2 + "\r\n"
				+ " txt_out_city_2_1=" + str_txt_out_city_2_1 + "\r\n"
				+ " txt_out_city_2_2=" + str_txt_out_city_2_2 + "\r\n"
				+ " txt_in_city_2_1=" + str_txt_in_city_2_1 + "\r\n"
				+ " txt_in_city_2_2=" + str_txt_in_city_2_2 + "\r\n"
				+ " txt_reach_scene_2_1=" + str_txt_reach_scene_2_1 + "\r\n"
				+ " txt_reach_scene_2_2=" + str_txt_reach_scene_2_2 + "\r\n"
				+ " txt_scene_outside_2_1=" + str_txt_scene_outside_2_1 + "\r\n"
				+ " txt_scene_outside_2_2=" + str_txt_scene_outside_2_2 + "\r\n"
				+ " str_txt_more_extension=" + str_txt_more_extension + "\r\n";
		Log.e(TAG, strInfo);
		String strState = "strStart=" + strStart + "\r\n" + " strLeft=" + strLeft
				+ "\r\n" + " strLeftBack=" + strLeftBack
				+ "\r\n" + " strLeftFront=" + strLeftFront
				+ "\r\n" + " strRight=" + strRight
				+ "\r\n" + " strRightBack=" + strRightBack
				+ "\r\n" + " strRightFront=" + strRightFront
				+ "\r\n" + " strBack=" + strBack
				+ "\r\n" + " strFront=" + strFront
				+ "\r\n";
		Log.e(TAG, strState);

	}

	/**
	 * Type-3 items are replaced by their parent first. It takes the first param entry that splits
	 * on "_" into exactly three parts with the marker literal as the first part, and uses the
	 * third part as a start-map key. For example, "<marker>_x_abc" selects the file named
	 * "start_abc". With no such entry, or an unknown key, it returns the default start clip.
	 */
	private String getStartReading(ITourData tourData) {

		if (tourData == null) {
			return strStart;
		}
		if (tourData.getTourType() == 3) {
			tourData = TourDataTool.getParentTourData(tourData);
			Log.e("getStartReading", "getParent");
		}
		if (tourData == null) {
			return strStart;
		}

		Log.e("getStartReading", "itData.getTourName()="
				+ tourData.getTourName());
		List<String> strList = tourData.getParamList();
		for (int i = 0; i < strList.size(); i++) {
			String[] strArray = strList.get(i).split("_");

			Log.e("getStartReading", i + " strList.get(i)=" + strList.get(i));
			if (strArray.length == 3
					&& strArray[0].equals("播报欢迎")) {
				Log.e("getStartReading", i + " strArray[0]=" + strArray[0]);
				String strKey = strArray[2];

				Log.e("getStartReading", i + " strKey=" + strKey);

				String strStartValue = startHashMap.get(strKey);
				if (strStartValue == null || strStartValue.equals("")) {
					Log.e("getStartReading", i + " null ");
					return strStart;
				}

				Log.e("getStartReading", i + " strStartValue=" + strStartValue);

				return strStartValue;
			}
		}

		return strStart;
	}

	/**
	 * Appends the warning clip only when the file exists, the app is a trial build, and the
	 * upcoming play number (getAudioCount() + 1) equals the maximum exactly. With a maximum of 10,
	 * a count of 9 adds it and a count of 10 does not. It changes the caller's list in place.
	 */
	public void setPaymentWarning(List<VoiceUnit> vURawlist) {
		MyApp.saveLog("getPaymentWarning called ", "logtts.txt");
		if (FileUtil.fileExist(str_txt_payment_warning)) {
			MyApp.saveLog(
					"Warning:  str_txt_payment_warning="
							+ str_txt_payment_warning, "logtts.txt");
			if (OtherAppUtil.isTrialApp(MyApp.getInstance()
					.getApplicationContext())) {
				int iCounter = OtherAppUtil.getAudioCount() + 1;
				MyApp.saveLog("Warning:  iCounter=" + iCounter, "logtts.txt");
				MyApp.saveLog(
						"Warning:  OtherAppUtil.getMaxaudioplay()="
								+ OtherAppUtil.getMaxaudioplay(), "logtts.txt");

				if (iCounter == OtherAppUtil.getMaxaudioplay()) {
					MyApp.saveLog("Warning:  vu created", "logtts.txt");
					VoiceUnit vu = new VoiceUnit();
					vu.setPath(str_txt_payment_warning);
					vu.setStartTime(0);
					vu.setType(1);
					vURawlist.add(vu);
				}
			}
		}
	}
}
