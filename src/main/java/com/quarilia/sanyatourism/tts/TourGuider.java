/*
 * Builds the spoken guidance for tour places. Each getInfo method reloads the full record for a
 * place by id, picks a voice pack by the place's speaker, and lets that pack fill a
 * VoiceDataReturn. It then replaces the text body with a localized sentence built from
 * DefinitionAdv templates, the place name and, where a position is known, a distance. Direction
 * and distance phrases come from the rough or GPS position held by the GlobalParam singleton.
 * Voice packs are loaded from the audio path on first use and cached in a static map shared by all
 * calls, so a key that loads once is reused afterwards.
 */
package com.quarilia.sanyatourism.tts;

import android.location.Location;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.CityObject;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SceneObject;
import com.quarilia.sanyatourism.data.SubObject;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.LocalLocationService;
import com.quarilia.sanyatourism.trace.TracePointFilter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class TourGuider {
	
	public static double gpsAcValueBad = 60.0;
	public static final double defCompVal = 0.01212;
	/**
	 * Minimum distance passed as the last argument to LocalLocationService.directionAngle in
	 * getDirectionText. It is public and not final, so a change made anywhere affects every later
	 * direction calculation.
	 */
	public static int iMinDistace = 5;
	public static int iTimeOut = 60;
	
	/**
	 * Voice packs keyed by speaker. Only packs whose init() returned true are stored, so a key
	 * that failed to load is loaded again on the next request for it.
	 */
	private static Map<String , GuideDataSetTV> map = new HashMap<String , GuideDataSetTV>();
	
	/**
	 * Announces arrival at a spot. It returns an empty VoiceDataReturn when the input is null, the
	 * id no longer resolves, or no rough position exists. Otherwise the pack's result gets a
	 * "txt_reach_spot" text holding the place name and the straight-line distance from the rough
	 * position.
	 */
	public static VoiceDataReturn getInfoEnterSpotNew(ITourData td, String strForceLangType) {
		VoiceDataReturn vdr = new VoiceDataReturn();
		if (td == null) {
			return vdr;
		}

		// The caller's object is swapped for the complete record with the same id, so speaker,
		// coordinates and TTS brief are filled in; the other getInfo methods that reload do the
		// same before reading any field.
		td = TourDataTool.getCompleteTourDataForId(td.getTourId());
		if (td == null) {
			return vdr;
		}
		GlobalParam gParam = GlobalParam.getInstance();

		if (!gParam.locationReady_rough()) {
			return vdr;
		}
		
		GuideDataSetTV gdTV = getGuideDataSetTV(getSpeaker(td));
		vdr = gdTV.getInfoEnterSpot(td, false);
		MyApp.saveLog("getInfoEnterSpot called ", "logtts.txt");
		// create the string text

		float[] direction = new float[1];
		// With a one-element result array, distanceBetween writes only the distance in meters into
		// element 0; the fraction is dropped by the int cast below.
		Location.distanceBetween(gParam.getLocationRough()
				.getLatitude(), gParam.getLocationRough()
				.getLongitude(), td.getTourLat(), td.getTourLng(),
				direction);
		// The distance note uses the language detected from the place's TTS brief, while the
		// surrounding template uses strForceLangType, so the two parts can differ in language.
		String strDistance = OtherUtil.getDistanceNote((int) direction[0],
				OtherUtil.getLangType(td.getTtsBrief()));

		String strTxt = String.format(DefinitionAdv
				.getStringLang("txt_reach_spot",strForceLangType), td.getTourName(),strDistance);
		MyApp.saveLog("txt_reach spot =  " + strTxt, "logtts.txt");
		vdr.setTextBody(strTxt);
		
		return vdr;

	}

	/**
	 * Announces entering a city using the distance the caller supplies instead of measuring one,
	 * so no position check is made here. The "txt_reach_city" template gets the place name and
	 * that distance note.
	 */
	public static VoiceDataReturn getInfoSceneEnterCityNew(ITourData td, float fDistance, String strForceLangType) {
		VoiceDataReturn vdr = new VoiceDataReturn();
		if (td == null) {
			return vdr;
		}

		td = TourDataTool.getCompleteTourDataForId(td.getTourId());
		if (td == null) {
			return vdr;
		}

		MyApp.saveLog("getInfoSceneEnterCityNew called ", "logtts.txt");

		String strSetKey = getSpeaker(td);
		MyApp.saveLog("getInfoSceneEnterCityNew strSetKey= "+strSetKey, "logtts.txt");
		GuideDataSetTV gdTV = getGuideDataSetTV(strSetKey);
		vdr = gdTV.getInfoSceneEnterCity(td, false);
		MyApp.saveLog("getInfoSceneEnterCityNew called ", "logtts.txt");
		
		String strDistance = OtherUtil.getDistanceNote(fDistance,
				OtherUtil.getLangType(td.getTtsBrief()));

		String strTxt = String.format(DefinitionAdv
				.getStringLang("txt_reach_city", strForceLangType), td.getTourName(),strDistance);
		vdr.setTextBody(strTxt);
		
		return vdr;

	}
	
	
	/**
	 * Announces leaving a city. The "txt_out_city" template is chosen by the language of the
	 * place's TTS brief, not by strForceLangType, and only the place name is filled in.
	 */
	public static VoiceDataReturn getInfoOutofcity(ITourData td, String strForceLangType) {
		VoiceDataReturn vdr = new VoiceDataReturn();
		if (td == null) {
			return vdr;
		}

		td = TourDataTool.getCompleteTourDataForId(td.getTourId());
		if (td == null) {
			return vdr;
		}

		MyApp.saveLog("getInfoOutofcity called ", "logtts.txt");

		GuideDataSetTV gdTV = getGuideDataSetTV(getSpeaker(td));
		vdr = gdTV.getInfoOutofcity(td, false);
		
		String strTxt = String.format(DefinitionAdv
				.getStringLang("txt_out_city",OtherUtil.getLangType(td.getTtsBrief())), td.getTourName());
		
		MyApp.saveLog("getInfoOutofcity strText =  " + strTxt, "logtts.txt");
		vdr.setTextBody(strTxt);
	
		return vdr;
	
	}
	
	
	
	/**
	 * Announces being inside a city. The second template argument is an empty string, so any
	 * distance slot in "txt_in_city" stays blank.
	 */
	public static VoiceDataReturn getInfoInCityNew(ITourData td, String strForceLangType) {
		VoiceDataReturn vdr = new VoiceDataReturn();
		if (td == null) {
			return vdr;
		}

		td = TourDataTool.getCompleteTourDataForId(td.getTourId());
		if (td == null) {
			return vdr;
		}
		
		MyApp.saveLog("getInfoInCityNew called ", "logtts.txt");
		GuideDataSetTV gdTV = getGuideDataSetTV(getSpeaker(td));
		vdr = gdTV.getInfoInCity(td, false);
		MyApp.saveLog("getInfoInCityNew called ", "logtts.txt");

		String strTxt = String.format(DefinitionAdv
				.getStringLang("txt_in_city",strForceLangType), td.getTourName(),"");
		
		MyApp.saveLog("getInfoInCityNew td.getTourName() = "+td.getTourName(), "logtts.txt");
		
		vdr.setTextBody(strTxt);
		
			
		return vdr;
	}

	public static VoiceDataReturn getInfoWithinSceneNew(ITourData td, String strForceLangType) {
		VoiceDataReturn vdr = new VoiceDataReturn();
		if (td == null) {
			return vdr;
		}

		td = TourDataTool.getCompleteTourDataForId(td.getTourId());
		if (td == null) {
			return vdr;
		}
		
		// Setting the record before the position check means the early return below still carries
		// the place; on the normal path vdr is replaced by the pack's result.
		vdr.setITourData(td);
		
		GlobalParam gParam = GlobalParam.getInstance();

		if (!gParam.locationReady_rough()) {
			return vdr;
		}
		MyApp.saveLog("getInfoWithinSceneNew called ", "logtts.txt");


		float[] direction = new float[1];
		Location.distanceBetween(gParam.getLocationRough()
				.getLatitude(), gParam.getLocationRough()
				.getLongitude(), td.getTourLat(), td.getTourLng(),
				direction);
		float fDistance = direction[0];
		MyApp.saveLog("getInfoWithinSceneNew calling getInfoEnterScene f="+fDistance, "logtts.txt");
		GuideDataSetTV gdTV = getGuideDataSetTV(getSpeaker(td));
		// When neither the speaker's pack nor the default pack loads, the result returned here
		// holds only the place record and no text.
		if( gdTV == null ){
			MyApp.saveLog("getInfoWithinSceneNew calling getInfoEnterScene gdTV == null", "logtts.txt");
			return vdr;
		}
		MyApp.saveLog("getInfoWithinSceneNew calling getInfoEnterScene ", "logtts.txt");
		// The pack receives the distance truncated to whole meters, e.g. 87.9 m becomes 87.
		vdr = gdTV.getInfoEnterScene(td, (int)fDistance,false);
		MyApp.saveLog("getInfoWithinSceneNew calling getInfoEnterScene 1", "logtts.txt");
		// create the string text
		String strDistance = OtherUtil.getDistanceNote((int) fDistance,
				OtherUtil.getLangType(td.getTtsBrief()));

		String strTxt = String.format(DefinitionAdv
				.getStringLang("txt_reach_scene",strForceLangType), td.getTourName(),strDistance);
		MyApp.saveLog("txt_reach scene =  " + strTxt, "logtts.txt");
		vdr.setTextBody(strTxt);
		
		return vdr;
	}
	
	/**
	 * Announces leaving a scene. "txt_scene_outside" is formatted in the language of the brief,
	 * with the place name as its only argument.
	 */
	public static VoiceDataReturn getInfoOutsideSceneNew(ITourData td, String strForceLangType) {
		VoiceDataReturn vdr = new VoiceDataReturn();
		if (td == null) {
			return vdr;
		}

		td = TourDataTool.getCompleteTourDataForId(td.getTourId());
		if (td == null) {
			return vdr;
		}
		
		MyApp.saveLog("getInfoWithinSceneNew called ", "logtts.txt");
		GuideDataSetTV gdTV = getGuideDataSetTV(getSpeaker(td));
		vdr = gdTV.getInfoOutsideScene(td, false);
		
		String strText = String.format(DefinitionAdv
				.getStringLang("txt_scene_outside",OtherUtil.getLangType(td.getTtsBrief())),td.getTourName());
		
		MyApp.saveLog("txt_reach strTtsBody =  " + strText, "logtts.txt");

		vdr.setTextBody(strText);
		
		return vdr;
	}

	/**
	 * Speaks the place's TTS brief unchanged as the text body, after the pack has built the rest
	 * of the result.
	 */
	public static VoiceDataReturn getInfoDirect(ITourData td, String strForceLangType) {
		VoiceDataReturn vdr = new VoiceDataReturn();
		if (td == null) {
			return vdr;
		}

		td = TourDataTool.getCompleteTourDataForId(td.getTourId());
		if (td == null) {
			return vdr;
		}
		
		MyApp.saveLog("getInfoWithinSceneNew called ", "logtts.txt");
		GuideDataSetTV gdTV = getGuideDataSetTV(getSpeaker(td));
		vdr = gdTV.getInfoDirect(td, false);
		
		String strText= td.getTtsBrief();
		
		MyApp.saveLog("txt_reach strTtsBody =  " + strText, "logtts.txt");

		vdr.setTextBody(strText);
		
		return vdr;
	}
	/**
	 * 发送单条的消息
	 */
	public static VoiceDataReturn getSingleMessage(ITourData td, String strForceLangType) {
		// Unlike the other getInfo methods, the language type is handed to the pack, and the
		// pack's text body is kept as returned.
		VoiceDataReturn vdr = new VoiceDataReturn();
		if (td == null) {
			return vdr;
		}
	
		td = TourDataTool.getCompleteTourDataForId(td.getTourId());
		if (td == null) {
			return vdr;
		}
		
		MyApp.saveLog("getInfoOutofcity called ", "logtts.txt");
	
		GuideDataSetTV gdTV = getGuideDataSetTV(getSpeaker(td));
		vdr = gdTV.getSingleMessage(td, strForceLangType);
	
		return vdr;
	
	}
	
	/**
	 * Builds the full commentary for a spot. The text is a direction or distance sentence, then a
	 * space and CRLF, then the TTS brief. The record is used as passed, without reloading by id.
	 */
	public static VoiceDataReturn getSpotSpeak(ITourData td, boolean bIsAutoPlay, String strForceLangType) {
		MyApp.saveLog("getSpotSpeak getSpotSpeak called bIsAutoPlay="+bIsAutoPlay, "logtts.txt");
		VoiceDataReturn vdr = new VoiceDataReturn();
		if (td == null) {
			return vdr;
		}
		GuideDataSetTV gdTV = getGuideDataSetTV(getSpeaker(td));
		MyApp.saveLog("getSpotSpeak called 1 td.getTourName()="+td.getTourName(), "logtts.txt");
		MyApp.saveLog("getSpotSpeak called 1 td.isBeacon()="+td.isBeacon(), "logtts.txt");
		vdr = gdTV.getSpotSpeak(td, bIsAutoPlay,false);
		MyApp.saveLog("getSpotSpeak called 2", "logtts.txt");
		String strText = td.getTtsBrief();
		MyApp.saveLog("getSpotSpeak called 3", "logtts.txt");
		// OtherAppUtil.isDirectionNeeded decides whether getDirection may use a direction word.
		// The sentence language is detected from the brief text, not taken from strForceLangType.
		boolean bDirection = OtherAppUtil.isDirectionNeeded(bIsAutoPlay, td);
		MyApp.saveLog("else 1 called ", "logtts.txt");
		String strDirectText= getDirection(td, bIsAutoPlay, OtherUtil.getLangType(strText),bDirection);
		strText = strDirectText +" \r\n"+strText;
		MyApp.saveLog("getSpotSpeak called 4", "logtts.txt");

		vdr.setTextBody(strText);
		MyApp.saveLog("getSpotSpeak called 5 ", "logtts.txt");
		return vdr;
	}

	/**
	 * Resolves the voice pack key from the place's own speaker, trimmed. If that is empty and the
	 * tour type is 3, it uses the speaker of the parent record found by parent id and parent type.
	 * If still empty, it uses the app's default. Example: type 3 with speaker " " and parent
	 * speaker "guide1" yields "guide1". A null input yields "".
	 */
	private static String getSpeaker(ITourData td) {
		String strSetKey = "";
		if( td == null )
			return strSetKey;
		if( td instanceof SubObject ){
			MyApp.saveLog("getSpeaker td is subobject "+td.getTourName(), "logtts.txt");
		}
		strSetKey = td.getTourSpeaker();
		strSetKey = strSetKey.trim();
		MyApp.saveLog("getSpeaker strSpeaker= "+strSetKey, "logtts.txt");
		MyApp.saveLog("getSpeaker td.getTourName()= "+td.getTourName(), "logtts.txt");
		// tour type 3: fall back to the parent's speaker
		if( strSetKey.equals("") && td.getTourType() == 3){
			int iType = td.getParentType();
			ITourData tdTmp = TourDataTool.getCompleteTourDataForId(td.getParentId(), iType);
			if( tdTmp != null ){
				strSetKey = tdTmp.getTourSpeaker();
				MyApp.saveLog("getSpeaker strSpeaker by parent = "+strSetKey, "logtts.txt");
			}
		}
		if( strSetKey.equals("")){
			strSetKey = MyApp.getDefaultSpeaker();
		}
		return strSetKey;
	}

	/**
	 * Turns a target position and the user's heading into a localized relative-direction word from
	 * the "strDirection" array and also hands that word to DefinitionAdv.setSpeakHead. It returns
	 * "" when the needed position is not ready or the heading is below -1000.
	 */
	public static String getDirectionText(double dTargetLat, double dTargetLng, int iAngleMan,
			String strForceLangType){
		GlobalParam gParam = GlobalParam.getInstance();
		
		double dLan = 0.0d;
		double dLong = 0.0d;
		// Walk mode requires a ready GPS fix and uses its last coordinates; other modes use the
		// rough location.
		if( GlobalParam.isWalkMode() ){
			if( !gParam.locationReady_gps() )
				return "";
			dLan = gParam.getLastLat();
			dLong = gParam.getLastLng();
		}
		else{
			if( !gParam.locationReady_rough() )
				return "";
			dLan = gParam.getLocationRough().getLatitude();
			dLong = gParam.getLocationRough().getLongitude();
		}
		
		MyApp.appendLogContext("getDirectionText dLan  dLong");
		
		
		
		if (iAngleMan < -1000) {
			
			return "";
		}

		MyApp.appendLogContext("iAngleMan final = " + iAngleMan);

		int iAngleOut = LocalLocationService.directionAngle(dLan,
				dLong, dTargetLat, dTargetLng, iMinDistace);

		// Bearing minus heading gives the angle relative to the way the user faces. One 360 is
		// added when the result is negative. Example: bearing 30 and heading 350 give -320, then
		// 40, which lands in index 1.
		iAngleOut -=  iAngleMan;
		MyApp.appendLogContext("iAngleOut = " + iAngleOut);

		if (iAngleOut < 0) {
			iAngleOut += 360;
		}

		
		String strOut = "";
		
		String[] strings = DefinitionAdv
				.getStringArrayLang("strDirection", strForceLangType);

		if (strings != null) {
		// Angles outside 15 to 344 map to index 0. Then 15–74 maps to 1, 75–104 to 2, 105–164 to
		// 3, 165–194 to 4, 195–254 to 5, 255–284 to 6 and 285–344 to 7. The array must hold at
		// least eight entries.
		if ((iAngleOut>=15) && (iAngleOut<345)) {
			
		
			if (iAngleOut < 75) {
				strOut = strings[1];
			} else if (iAngleOut < 105) {
				strOut = strings[2];
			} else if (iAngleOut < 165) {
				strOut = strings[3];
			} else if (iAngleOut < 195) {
				strOut = strings[4];
			} else if(iAngleOut < 255){
				strOut = strings[5];
			} else if(iAngleOut < 285){
				strOut = strings[6];
			} else if(iAngleOut < 345){
				strOut = strings[7];
			}
		
		} else {
			strOut = strings[0];
		}
		}
		// When the array is missing, strOut stays "" and that empty text is still passed to
		// setSpeakHead.
		DefinitionAdv.setSpeakHead(strOut);
		MyApp.appendLogContext("strOut = " + strOut);

		return strOut;
	
		
	}
	
	/**
	 * Builds the sentence giving direction and distance to a place from the rough position, or ""
	 * without one. A direction word is fetched from TracePointFilter only in auto play. bDirection
	 * false forces a distance-only sentence even when a word exists.
	 */
	public static String getDirection(ITourData td, boolean bIsAutoPlay,String strForceLangType,boolean bDirection) {

		GlobalParam gParam = GlobalParam.getInstance();
		
		if (!gParam.locationReady_rough())
			return "";
		String strDirectTxt = "";
		MyApp.saveLog("getDirection called and bIsAutoPlay= "+bIsAutoPlay, "logtts.txt");
		
		MyApp.saveLog("getDirection called and needDirection= "+bDirection, "logtts.txt");
		MyApp.appendLogContext("getDirection called and bIsAutoPlay "+bIsAutoPlay);
		
		float[] direction = new float[1];
		Location.distanceBetween(gParam.getLocationRough().getLatitude(),gParam.getLocationRough().getLongitude(), td.getTourLat(),td.getTourLng(), direction);
		
		
		if(bIsAutoPlay){
			String strDirectTxtTemp = TracePointFilter.getDirection(td.getTourLat(),
					td.getTourLng(), strForceLangType);
			strDirectTxt = strDirectTxtTemp;
		}
				
		MyApp.saveLog("方向文字 strDirectTxt="+strDirectTxt, "logtts.txt");

		//拼距离字符串
		String strDistanceTmp = "";
		// Distance phrase, in three steps. Above 1,000,000 m it uses whole millions times 1000 in
		// kilometers, e.g. 2,500,000 m gives "2000". Above 1000 m it uses whole kilometers, e.g.
		// 1,999 m gives 1. Otherwise it rounds meters to the nearest 10, e.g. 124 gives 120 and
		// 125 gives 130.
		if (direction[0] > 1000000) {
			// >1百万 m
			strDistanceTmp = "";
			int iLength = ((int) direction[0]);
			iLength = (iLength / 1000000) * 1000;
			strDistanceTmp += iLength;
			// 两千的问题
			if (strForceLangType.equals("0")) {
				if (strDistanceTmp.equals("2")) {
					// 2千
					strDistanceTmp = "俩";
				}
			}	
			strDistanceTmp += " "+DefinitionAdv.getStringLang(
					"str_txt_kilometer_full", strForceLangType);
		} 
		else if (direction[0] > 1000) {
			// 1千-1百万
			int iLength = (int) direction[0] / 1000;
			strDistanceTmp =  iLength + " " + DefinitionAdv.getStringLang("str_txt_kilometer_full", strForceLangType);
		} else {
			strDistanceTmp = ""
					+ (((int)(direction[0] + 5)) / 10 ) * 10 +" "+ DefinitionAdv.getStringLang(
							"str_txt_meter_full", strForceLangType);
		}
		
		MyApp.saveLog("距离 相关文字  strDistanceTmp="+strDistanceTmp, "logtts.txt");

		// Scenes in walk mode and all cities use the center templates. The distance-only form
		// applies when there is no direction word or bDirection is false; otherwise the name,
		// direction word and distance are all filled in.
		if (td instanceof SceneObject && GlobalParam.isWalkMode()) {
			MyApp.saveLog("inside 1", "logtts.txt");
			if (strDirectTxt.equals("") || !bDirection) {
				strDirectTxt = String.format(DefinitionAdv.getStringLang(
						"str_txt_distance_center", strForceLangType), td
						.getTourName(), strDistanceTmp);
				MyApp.saveLog("inside 3", "logtts.txt");
			} else {
				strDirectTxt = String.format(DefinitionAdv.getStringLang(
						"str_txt_direction_center", strForceLangType), td
						.getTourName(), strDirectTxt, strDistanceTmp);
				MyApp.saveLog("inside 4", "logtts.txt");
			}

		} else if (td instanceof CityObject){
			MyApp.saveLog("inside 1-1", "logtts.txt");
			if (strDirectTxt.equals("") || !bDirection) {
				strDirectTxt = String.format(DefinitionAdv.getStringLang(
						"str_txt_distance_center", strForceLangType), td
						.getTourName(), strDistanceTmp);
				MyApp.saveLog("inside 3-1", "logtts.txt");
			} else {
				strDirectTxt = String.format(DefinitionAdv.getStringLang(
						"str_txt_direction_center", strForceLangType), td
						.getTourName(), strDirectTxt, strDistanceTmp);
				MyApp.saveLog("inside 4-1", "logtts.txt");
			}
			
		}
		else{
			// For other places, the direction template applies only when a direction word exists
			// and bDirection is true. Otherwise a place with parent type 0 gets the
			// distance-center template and any other gets "txt_reach_spot".
			MyApp.saveLog("inside 2", "logtts.txt");
			if (!strDirectTxt.equals("") && bDirection) {
				MyApp.saveLog("inside 6", "logtts.txt");
				strDirectTxt = String.format(DefinitionAdv.getStringLang("str_txt_direction",strForceLangType), td.getTourName(), strDirectTxt, strDistanceTmp);
				
			} else {
				MyApp.saveLog("inside 5 td.getTourName()="+td.getTourName(), "logtts.txt");
				MyApp.saveLog("inside 5 strDistanceTmp="+strDistanceTmp, "logtts.txt");
				MyApp.saveLog("inside 5  striong="+DefinitionAdv.getStringLang("txt_reach_spot_ch", strForceLangType), "logtts.txt");
				
				if( td.getParentType() == 0){
					strDirectTxt = String.format(DefinitionAdv.getStringLang("str_txt_distance_center", strForceLangType), td.getTourName(), strDistanceTmp);
				}
				else{
					strDirectTxt = String.format(DefinitionAdv.getStringLang("txt_reach_spot", strForceLangType), td.getTourName(), strDistanceTmp);
				}
				
				MyApp.saveLog("inside 5 strDirectTxt="+strDirectTxt, "logtts.txt");
				
			}
			// Logs the raw "str_txt_distance" template for the chosen language; the result string
			// is not affected.
			MyApp.appendLogContext("DefinitionAdv.getStringLang() =  "+DefinitionAdv.getStringLang("str_txt_distance", strForceLangType));
		}
		
		MyApp.saveLog("result strDirectTxt="+strDirectTxt, "logtts.txt");

		return strDirectTxt;
	}
	
	/**
	 * Follows the same steps as getDirection but without the bDirection switch: any direction word
	 * from auto play is used. Places that are neither walk-mode scenes nor cities fall back to the
	 * "str_txt_distance" template rather than choosing by parent type.
	 */
	public static String getDirection_old(ITourData td, boolean bIsAutoPlay,String strForceLangType) {

		GlobalParam gParam = GlobalParam.getInstance();
		
		if (!gParam.locationReady_rough())
			return "";
		String strDirectTxt = "";
		MyApp.saveLog("getDirection called and bIsAutoPlay= "+bIsAutoPlay, "logtts.txt");
		
		MyApp.appendLogContext("getDirection called and bIsAutoPlay "+bIsAutoPlay);
		
		float[] direction = new float[1];
		Location.distanceBetween(gParam.getLocationRough().getLatitude(),gParam.getLocationRough().getLongitude(), td.getTourLat(),td.getTourLng(), direction);
		
		
		if(bIsAutoPlay){
			String strDirectTxtTemp = TracePointFilter.getDirection(td.getTourLat(),
					td.getTourLng(), strForceLangType);
			strDirectTxt = strDirectTxtTemp;
		}
				
		MyApp.saveLog("方向文字 strDirectTxt="+strDirectTxt, "logtts.txt");

		//拼距离字符串
		String strDistanceTmp = "";
		if (direction[0] > 1000000) {
			// >1百万 m
			strDistanceTmp = "";
			int iLength = ((int) direction[0]);
			iLength = (iLength / 1000000) * 1000;
			strDistanceTmp += iLength;
			// 两千的问题
			if (strForceLangType.equals("0")) {
				if (strDistanceTmp.equals("2")) {
					// 2千
					strDistanceTmp = "俩";
				}
			}	
			strDistanceTmp += " "+DefinitionAdv.getStringLang(
					"str_txt_kilometer_full", strForceLangType);
		} 
		else if (direction[0] > 1000) {
			// 1千-1百万
			int iLength = (int) direction[0] / 1000;
			strDistanceTmp =  iLength + " " + DefinitionAdv.getStringLang("str_txt_kilometer_full", strForceLangType);
		} else {
			strDistanceTmp = ""
					+ (((int)(direction[0] + 5)) / 10 ) * 10 +" "+ DefinitionAdv.getStringLang(
							"str_txt_meter_full", strForceLangType);
		}
		
		MyApp.saveLog("距离 相关文字  strDistanceTmp="+strDistanceTmp, "logtts.txt");

		if (td instanceof SceneObject && GlobalParam.isWalkMode()) {
			MyApp.saveLog("inside 1", "logtts.txt");
			if (strDirectTxt.equals("")) {
				strDirectTxt = String.format(DefinitionAdv.getStringLang(
						"str_txt_distance_center", strForceLangType), td
						.getTourName(), strDistanceTmp);
				MyApp.saveLog("inside 3", "logtts.txt");
			} else {
				strDirectTxt = String.format(DefinitionAdv.getStringLang(
						"str_txt_direction_center", strForceLangType), td
						.getTourName(), strDirectTxt, strDistanceTmp);
				MyApp.saveLog("inside 4", "logtts.txt");
			}

		} else if (td instanceof CityObject){
			MyApp.saveLog("inside 1-1", "logtts.txt");
			if (strDirectTxt.equals("")) {
				strDirectTxt = String.format(DefinitionAdv.getStringLang(
						"str_txt_distance_center", strForceLangType), td
						.getTourName(), strDistanceTmp);
				MyApp.saveLog("inside 3-1", "logtts.txt");
			} else {
				strDirectTxt = String.format(DefinitionAdv.getStringLang(
						"str_txt_direction_center", strForceLangType), td
						.getTourName(), strDirectTxt, strDistanceTmp);
				MyApp.saveLog("inside 4-1", "logtts.txt");
			}
			
		}
		else{
			MyApp.saveLog("inside 2", "logtts.txt");
			if (strDirectTxt.equals("")) {
				MyApp.saveLog("inside 5", "logtts.txt");
				strDirectTxt = String.format(DefinitionAdv.getStringLang(
						"str_txt_distance", strForceLangType), td.getTourName(),
						strDistanceTmp);
				
			} else {
				MyApp.saveLog("inside 6", "logtts.txt");
				strDirectTxt = String.format(DefinitionAdv.getStringLang("str_txt_direction", strForceLangType), td.getTourName(), strDirectTxt, strDistanceTmp);
				
			}
			MyApp.appendLogContext("DefinitionAdv.getStringLang() =  "+DefinitionAdv.getStringLang("str_txt_distance", strForceLangType));
		}
		
		MyApp.saveLog("result strDirectTxt="+strDirectTxt, "logtts.txt");

		return strDirectTxt;
	}

	/**
	 * Returns the pack for the key and falls back to the default speaker's pack. It returns null
	 * when both fail to load, so the getInfo methods that use the result directly need at least
	 * the default pack to load.
	 */
	public static GuideDataSetTV getGuideDataSetTV(String strSetKey) {
		MyApp.saveLog("getGuideDataSetTV strSetKey="+strSetKey, "logtts.txt");
		GuideDataSetTV guideData = null;
		guideData = getGuideDataSetTVSingle(strSetKey);
		if( guideData == null ){
			MyApp.saveLog("getGuideDataSetTV guideData == null", "logtts.txt");
			guideData = getGuideDataSetTVSingle(MyApp.getDefaultSpeaker());
		}
		if( guideData == null ){
			MyApp.saveLog("getGuideDataSetTV guideData 最后是null", "logtts.txt");
		}
		MyApp.saveLog("getGuideDataSetTV 1 strSetKey="+strSetKey, "logtts.txt");
		return guideData;
	}

	/**
	 * On a cache miss, the pack location is the audio path with the key appended, e.g. key
	 * "guide1" loads from the audio path plus "guide1". The pack is cached and returned only when
	 * init() returns true; otherwise null is returned and nothing is stored.
	 */
	private static GuideDataSetTV getGuideDataSetTVSingle(String strSetKey) {
		GuideDataSetTV guideData = null;
		MyApp.saveLog("getGuideDataSetTVSingle strSetKey="+strSetKey, "logtts.txt");
		
		
		if (!map.containsKey(strSetKey)) {
			String strSetLocation = DefinitionAdv.getAudioPath() +strSetKey;
			MyApp.saveLog("getGuideDataSetTVSingle loading strPackLocation="+strSetLocation, "logtts.txt");
			guideData= new GuideDataSetTV(strSetLocation);
			if (guideData.init()) {
				MyApp.saveLog("loaded successfully", "logtts.txt");
				guideData.printMe();
				map.put(strSetKey, guideData);
				return guideData;
			} else {
				MyApp.saveLog("failed to load", "logtts.txt");
				Log.e("TourGuider", "failed to load");
				return null;
			}
		}
		
		MyApp.saveLog("getGuideDataSetTVSingle 已经有了，直接返回", "logtts.txt");
		return map.get(strSetKey);

	}
	
	/**
	 * Asks the server behind a URL for the content length, using a GET with a 5 second connect
	 * timeout and fixed Accept, language and charset headers. A malformed URL or an I/O error
	 * returns -1. getContentLength also returns -1 when the length is unknown, so -1 means no
	 * usable size.
	 */
	public static int getFileSize(String strUrlIn){
		MyApp.saveLog("getFileSize strUrlIn = "+strUrlIn, "logtts.txt");
		try {
			// 统计文件大小
			URL url = new URL(strUrlIn);
			HttpURLConnection conn;
			conn = (HttpURLConnection) url.openConnection();
			MyApp.saveLog("getFileSize 1", "logtts.txt");
			// 设置超时间为5秒
			conn.setConnectTimeout(5 * 1000);
			// 设置请求方式
			conn.setRequestMethod("GET");
			// 设置请求的头
			conn.setRequestProperty("Accept",
					"image/gif, image/jpeg, image/pjpeg, image/pjpeg, audio/mp3, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");

			conn.setRequestProperty("Accept-Language", "zh-CN");

			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Connection", "Keep-Alive");
			MyApp.saveLog("getFileSize 2", "logtts.txt");
			
			// getContentLength opens the connection and waits for the response headers, so this
			// call blocks the calling thread on the network.
			int len = conn.getContentLength();
			MyApp.saveLog("getFileSize 3", "logtts.txt");
					
			return len;
		} catch (MalformedURLException e) {
			MyApp.saveLog("getFileSize e.toString()="+e.toString(), "logtts.txt");
			e.printStackTrace();
		} catch (IOException e) {
			MyApp.saveLog("getFileSize 1 e.toString()="+e.toString(), "logtts.txt");
			e.printStackTrace();
		}
		
		return -1;
	}
}
