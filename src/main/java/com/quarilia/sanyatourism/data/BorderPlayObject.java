/*
 * Records one candidate voice announcement: the tour object just entered, the one before it, when
 * the record was made and how long it stays fresh. isInTimeWindow and isSame compare two records
 * by their tour ids, so a caller can tell a repeat from a new announcement. getSpeakContent picks
 * the TourGuider text from the entered object's type and from whether this is a first entry or a
 * change of object.
 */
package com.quarilia.sanyatourism.data;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.tts.TourGuider;
import com.quarilia.sanyatourism.tts.VoiceDataReturn;

/**
 * <PRE>
 * 【类的功能说明】: 用来为播放语音进行缓存的类 
 * </PRE>
 * 
 */

public class BorderPlayObject {

	private ITourData iTData = null;
	private ITourData iTDataLast = null;
	// 是否播放的是同一个对象（城市、景区、景点、罗盘）
	private int iTourId = -1;
	private int iTourIdLast = -1;
	// 播放的开始时间
	private long lPlayTime = -1;
	// 播放的时间限制（毫秒）
	private long lPlayLimit = -1;

	// 当前对象的类型（城市、景区、景点、罗盘），利用常量来表示
	private final int ISCITY = 0;// 城市
	private final int ISSCENEWITHCHILD = 1;// 有儿子的景区
	private final int ISSCENEWITHOUTCHILD = 2;// 没有儿子的景区
	private final int ISSPOT = 3;// 景点

	/**
	 * 构造函数
	 * 
	 * @param iData
	 *            ITourData
	 * @param iDataLast
	 *            ITourData iDataLast
	 * @param playSpan
	 *            long 播放播报的间隔
	 */
	public BorderPlayObject(ITourData iData, ITourData iDataLast, long playSpan) {

		iTData = iData;
		iTDataLast = iDataLast;

		if (iData != null) {
			// A null object leaves the id at -1, so two records built from null objects have
			// matching ids.
			iTourId = iData.getTourId();
		}

		if (iDataLast != null) {
			iTourIdLast = iDataLast.getTourId();
		}

		lPlayLimit = playSpan;
		// The freshness window is measured from the moment this record is constructed.
		lPlayTime = System.currentTimeMillis();
	}

	/*
	 * 在制定的时间窗口内，是否需要播放？
	 */
	public boolean isInTimeWindow(BorderPlayObject playObject) {
		// Both the current id and the previous id must match; otherwise the argument counts as a
		// different announcement.
		if (playObject.iTourId != this.iTourId
				|| playObject.iTourIdLast != this.iTourIdLast) {
			return false;
		}
		// Only this record's age counts. With playSpan 60000, a matching record checked 30 s after
		// this one was created gives true, and one checked 61 s after gives false.
		if (timePassed() < lPlayLimit) {
			return true;
		}
		return false;
	}

	/*
	 * 获取已经过去的时间
	 */
	private long timePassed() {
		return System.currentTimeMillis() - lPlayTime;
	}

	/**
	 * Unlike isInTimeWindow, this ignores the previous id and the elapsed time.
	 */
	public boolean isSame(BorderPlayObject playObject) {
		if (playObject.iTourId == this.iTourId) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 打印出关键的数据类型
	 */
	public String print() {
		String str = "";

		// Times are shown in whole seconds by integer division, so 2500 ms prints as 2.
		str = iTourId + " " + iTourIdLast + " " + timePassed() / 1000 + " "
				+ lPlayLimit / 1000;
		return str;
	}

	public VoiceDataReturn getSpeakContent(float mapZoom) {
		if (iTData == null) {
			MyApp.saveLog("BorderPlayObject getSpeakContent null", "UncaughtExceptionHandler.txt");
		}
		VoiceDataReturn voice = new VoiceDataReturn();
		// iTData is dereferenced from here on, so it must be non-null.
		MyApp.saveLog("getSpeakText getTourName = " + iTData.getTourName(), "logtts.txt");
		int iObjectType = getType(iTData);
		MyApp.saveLog("getSpeakText iObjectType = " + iObjectType, "logtts.txt");
		// A missing previous object means a first entry. Each type gets its entry text in the
		// language derived from its own ttsBrief.
		if (iTDataLast == null) {
			switch (iObjectType) {
			case ISCITY:
				voice = TourGuider.getInfoInCityNew(iTData, OtherUtil.getLangType(iTData.getTtsBrief()));
				MyApp.saveLog("第一次进入了 ISCITY", "logtts.txt");
				break;
			case ISSCENEWITHCHILD:
				voice = TourGuider.getInfoWithinSceneNew(iTData, OtherUtil.getLangType(iTData.getTtsBrief()));
				MyApp.saveLog("第一次进入了  ISSCENEWITHCHILD", "logtts.txt");
				break;
			// This case, and any type that getType maps to -1, returns the empty VoiceDataReturn
			// created above.
			case ISSCENEWITHOUTCHILD:
				MyApp.saveLog("第一次进入了  ISSCENEWITHOUTCHILD", "logtts.txt");
				break;
			case ISSPOT:
				voice = TourGuider.getInfoEnterSpotNew(iTData, OtherUtil.getLangType(iTData.getTtsBrief()));
				MyApp.saveLog("第一次进入了  ISSPOT", "logtts.txt");
				break;
			}
		} else if (iTData.getTourId() != iTDataLast.getTourId()) {
			MyApp.saveLog("切换了景点或者景区 " + iTData.getTourName(), "logtts.txt");
			switch (iObjectType) {
			case ISCITY:
				MyApp.saveLog("进入了 ISCITY", "logtts.txt");
				// Entering a city from a scene (type 2) uses the previous scene and mapZoom
				// multiplied by 1000. Entering from a city (type 0) uses the new city's text. Any
				// other previous type leaves the result empty.
				if (iTDataLast.getTourType() == 2) {
					voice = TourGuider
							.getInfoSceneEnterCityNew(iTDataLast, mapZoom * 1000,
									OtherUtil.getLangType(iTDataLast.getTtsBrief()));
				} else if (iTDataLast.getTourType() == 0) {
					voice = TourGuider
							.getInfoInCityNew(iTData, OtherUtil.getLangType(iTData.getTtsBrief()));
				}
				break;
			case ISSCENEWITHCHILD:
				MyApp.saveLog("进入了  ISSCENEWITHCHILD", "logtts.txt");
				voice = TourGuider
						.getInfoWithinSceneNew(iTData, OtherUtil.getLangType(iTData.getTtsBrief()));
				break;
			case ISSCENEWITHOUTCHILD:
				MyApp.saveLog("进入了  ISSCENEWITHOUTCHILD", "logtts.txt");
				break;
			case ISSPOT:
				voice = TourGuider
						.getInfoEnterSpotNew(iTData, OtherUtil.getLangType(iTData.getTtsBrief()));
				MyApp.saveLog("进入了  ISSPOT", "logtts.txt");
				break;
			}
		}
		return voice;
	}

	/**
	 * 【方法的功能说明】：根据传入数据的类型，判断是城市、景区还是景点的信息
	 * 
	 * @param iTData
	 *            传入的数据类型信息
	 * @return 类型信息
	 */
	private int getType(ITourData iTData) {
		// Type 2 always maps to ISSCENEWITHCHILD, 0 to ISCITY, 3 to ISSPOT, and anything else to
		// -1, which matches no case in getSpeakContent.
		if (iTData.getTourType() == 2) {
			MyApp.saveLog("getType SceneObject ", "radius.log");
			if (GlobalParam.getCurrentAppType() == 2) {

			}
			return ISSCENEWITHCHILD;
		}

		if (iTData.getTourType() == 0) {
			MyApp.saveLog("getType CityObject ", "radius.log");
			return ISCITY;
		}

		if (iTData.getTourType() == 3) {
			MyApp.saveLog("getType ISSPOT ", "radius.log");
			return ISSPOT;
		}
		return -1;
	}

	/**
	 * Description:获取播报内容对应的景点对象
	 * 
	 * @return
	 */
	public ITourData getITourData() {
		return iTData;
	}

	public ITourData getITourDataLast() {
		return iTDataLast;
	}
}
