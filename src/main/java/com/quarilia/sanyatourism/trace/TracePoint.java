/*
 * Holds one GPS fix of a trace (timestamp, latitude, longitude, accuracy, speed and a filter flag)
 * together with the actions attached at that spot. The class turns the fix into a CSV save line,
 * into JSON for the map and HTML pages, and into an icon path. compareTo orders points by
 * timestamp, so sorting a list gives chronological order. Action types drive the output: type 0 is
 * an image, type 1 is voice, and every serializer and the icon choice branch on these types.
 */
package com.quarilia.sanyatourism.trace;

import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.GenUtil;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class TracePoint implements Serializable, Comparable<TracePoint> {
	private static String TAG = "TracePoint";
	private static final long serialVersionUID = 1531355478977540210L;
	/**
	 * 点所处的时间戳
	 */
	private long timeStamp = 0;
	/**
	 * 点纬度
	 */
	private double latitude = 0;

	/**
	 * 点经度
	 */
	private double longitude = 0;

	/**
	 * 点精度
	 */
	private int accuracy = 0;
	/**
	 * 速度
	 */
	private double speed = 0;

	/**
	 * 点的操作集合
	 */
	public ArrayList<TraceAction> actionList = new ArrayList<TraceAction>();

	/**
	 * 是否处于过滤模式
	 */
	private boolean isFilterMode = false;

	/**
	 * 屏幕上X 坐标位置
	 */
	private float imageX = -1;
	private float imageY = -1;

	/**
	 * The default and five-argument constructors read the filter status from GlobalParam, while
	 * the six-argument one takes it from the caller.
	 */
	public TracePoint(){
		isFilterMode = GlobalParam.getTourFilterMarkerStatus(DefinitionAdv.getTourFilterPath());
	};

	public TracePoint(long timeStamp, double latitude, double longitude, int accuracy, double speed) {
		this.timeStamp = timeStamp;
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.speed = speed;
		isFilterMode = GlobalParam.getTourFilterMarkerStatus(DefinitionAdv.getTourFilterPath());
	}
	public TracePoint(long timeStamp, double latitude, double longitude,boolean isFliterMode, int accuracy, double speed) {
		this.timeStamp = timeStamp;
		this.latitude = latitude;
		this.longitude = longitude;
		this.isFilterMode = isFliterMode;
		this.accuracy = accuracy;
		this.speed = speed;
	}
	/**
	 * 检查经纬度是否合法
	 * @return
	 */
	public boolean checkCoord(){
		//无效的点不要
		if((Math.abs(getLatitude())< 0.01) ||	(Math.abs(getLongitude() )< 0.01))
		{
			return false;
		}
		return true;
	}
	public boolean isImageAction() {

		// 类型0为图片
		for (int i = 0; i < actionList.size(); i++) {
			if (actionList.get(i).getType() == 0) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 获取需要存储的文件内容
	 * @return
     */
	public String getPointSaveString(){
		// Builds one CSV line ending in \r\n in the order timestamp, lat, lng, filter (1/0),
		// accuracy, speed, which is the same order as the six-argument constructor's parameters;
		// e.g. "1000,18.2,109.5,0,10,1.5\r\n".
		String strFliter = "";
		if(IsFilterMode()){
			strFliter = "1";
		}else{
			strFliter = "0";
		}
		String ptString = getTimeStamp() + "," + getLatitude() + "," + getLongitude() + "," + strFliter+ ","+ getAccuracy()+"," +getSpeed() +"\r\n";
		return ptString;
	}

	/**
	 * Compares explicitly instead of subtracting, so large timestamp gaps cannot overflow into a
	 * wrong sign.
	 */
	public int compareTo(TracePoint anotherPerson) {
		long otherTimerStamp = anotherPerson.getTimeStamp();
		if ( timeStamp < otherTimerStamp) {
			return -1;
		} else if (timeStamp > otherTimerStamp) {
			return 1;
		} else {
			return 0;
		}
	}

	

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return this.longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public synchronized void AddTraceAction(TraceAction action) {

		// The filter flag is cleared even when the action turns out to be a duplicate; duplicates
		// are detected by contains, which relies on TraceAction.equals.
		isFilterMode = false; //只要加入了一个Action,就把过滤标记去除
		if(!actionList.contains(action)){
			actionList.add(action);
		}

	}

	/**
	 * 
	 * @return 获取单机操作列表
	 */
	public synchronized String getActionJsons() {
		// Joins each action's JSON with no separator and no brackets.
		String actions = "";
		int len = actionList.size();
		for (int i = 0; i < len; i++) {
			TraceAction tmpAction = actionList.get(i);
			actions += tmpAction.getJsonData();

		}
		return actions;

	}
	public synchronized String getHtmlActionJsons() {
		StringBuffer sBuf = new StringBuffer();

		// Coordinates pass through GeoCoordinate.autoConvertCoord, and id, lat and lng are written
		// as quoted strings. Voice actions are skipped and commas go only between written items,
		// so types 0, 1, 2 give two entries with one comma.
		GeoCoordinate geo = GeoCoordinate.autoConvertCoord(getLatitude(), getLongitude());

		sBuf.append("{\"id\":\"" + getTimeStamp() + "\",\"lat\":\"" + geo.getLatitude() + "\",\"lng\":\"" + geo.getLongitude() + "\",\"action\":[");
		int count = actionList.size();
		int addCount = 0;
		for (int i = 0; i < count; i++) {

			// 跳过语音(类型1)
			if (actionList.get(i).getType() != 1) {
				if (addCount > 0){
					sBuf.append(",");
				}
				sBuf.append(actionList.get(i).getHtmlJsonData());
				addCount++;
			}

		}
		sBuf.append("]}");
		return sBuf.toString();

	}

	public long Getallactiontime() {

		for (int i = 0; i < this.actionList.size(); i++) {
		}
		// Returns the span from the first to the last action timestamp in list order, or 0 for an
		// empty list.
		if (this.actionList.isEmpty()) {
			return 0;
		}
		long temptime = this.actionList.get(0).getTimeStamp();
		long tempalltime = this.actionList.get(this.actionList.size() - 1).getTimeStamp() - temptime;
		return tempalltime;
	}
	/**
	 * For each type-0 action whose jpg exists in the line's folder, appends
	 * ,{"name":"../yhy_footstep/<md5>/<ts>.jpg"}. Any entry is longer than 8 characters, so the
	 * leading comma is stripped; the result is a bracketless list, or "" when there are no images.
	 */
	public String getImageListJson(String traceMd5String) {
		String strPicInfoRet = "";
		String strPicInfo = "";
		for (int i = 0; i < actionList.size(); i++) {
			if (actionList.get(i).getType() == 0) {
				String imageName = DefinitionAdv.getFootfolder(traceMd5String) + actionList.get(i).getTimeStamp() + ".jpg";
				File tmpImage = new File(imageName);
				if (tmpImage.exists()) {
					strPicInfo = ",{\"name\":\"../yhy_footstep/" + traceMd5String + "/" + actionList.get(i).getTimeStamp() + ".jpg\"}";
					strPicInfoRet += strPicInfo;
				}
			}
		}
		if (strPicInfoRet.length() > 8) {
			strPicInfoRet = strPicInfoRet.substring(1);
		}

		return strPicInfoRet;

	}

	public synchronized String getJsonData() {

		GenUtil.print(TAG, DateUtil.timerFormatter.format(new Date(timeStamp)));
		String strleft = "{\"lat\":"+latitude+",\"lng\":"+longitude+",\"id\":"+timeStamp+", \"action\":[";
		String actions = "";
		int len = actionList.size();
		for (int i = 0; i < len; i++) {
			TraceAction tmpAction = actionList.get(i);
			actions += tmpAction.getJsonData();

		}
		// Drops the first character of the joined action text, which assumes each action's JSON
		// starts with a separator. Unlike the HTML form, lat and lng are written here as raw,
		// unconverted numbers.
		if(actions.length()>2){
			actions = actions.substring(1);
		    actions=strleft+actions+"]}";
	    }else{
		    actions=strleft+"]}";
	    }
		return actions;

	}

	/**
	 * An out-of-range index returns null instead of throwing.
	 */
	public synchronized TraceAction getTraceAction(int arrayIndex) {
		// 超出范围返回null
		if ((arrayIndex < 0) || (arrayIndex >= actionList.size())) {
			return null;
		}
		return actionList.get(arrayIndex);
	}
	public int getsize() {
		return actionList.size();
	}
	
	
	/**
	 * 
	 * 是否处于过滤模式
	 */
	public boolean IsFilterMode(){
		return isFilterMode;
	}
	
	public void setFilterMode(boolean _isFilterMode) {
		this.isFilterMode = _isFilterMode;
	}

	/**
	 * Uses the photo, audio or note icon only when every action is of that one kind (type 0, type
	 * 1 or any other type); mixed or empty lists use the other icon. The count is capped at 10, so
	 * 3 photos give trace_photo_3, 12 notes give trace_note_10, and no actions give trace_other_0.
	 */
	public String getPointIcon(){
		String strIcon = "";
		int iMark = 0;
		int iMusic = 0;
		int iOther = 0;
		
		for(int i = 0; i < actionList.size();i++){
			int actionType = actionList.get(i).getType();
			if(actionType == 0 ){
				iMark += 1;
			}
			 else if(actionType == 1 ){
				iMusic += 1;
			}else{
				iOther += 1;
			}
		}


		int iShowCount = actionList.size();
		if(iShowCount > 9){
			iShowCount = 10;
		}

		String  strShowCount = "";
		if(iShowCount <= 9){
			strShowCount = iShowCount +"";
		}else{
			strShowCount = "10";
		}
		
		if(iMark > 0 && iMusic < 1 && iOther < 1){
			strIcon = "poi"+ File.separator + "trace_photo_"+strShowCount;
		}else if(iMark < 1&& iMusic > 0 && iOther < 1){
			strIcon ="poi"+ File.separator + "trace_audio_"+ strShowCount;
		}
		else if(iMark < 1&& iMusic < 1 && iOther > 0 )
		{
			strIcon ="poi"+ File.separator + "trace_note_"+ strShowCount;
		}
		else{
			strIcon ="poi"+ File.separator + "trace_other_"+ strShowCount;
		}

		strIcon = DefinitionAdv.getPoiImagePath(File.separator + strIcon);
		return strIcon;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public float getImageX() {
		return imageX;
	}

	public void setImageX(float imageX) {
		this.imageX = imageX;
	}

	public float getImageY() {
		return imageY;
	}

	public void setImageY(float imageY) {
		this.imageY = imageY;
	}
}
