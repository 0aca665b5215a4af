/*
 * Keeps one recorded footprint trip: an ordered list of GPS points, photo and audio actions
 * attached to those points, running totals for distance and duration, and cover and icon images,
 * all stored in a folder named after the trip hash. The trip is saved as three text files:
 * index.txt holds one value per line, while point.txt and action.txt hold one comma-separated
 * record per line. readConfigData rebuilds a trip by reading points first, then actions, which are
 * attached to the points nearest their parent timestamps, and then the index lines. Live recording
 * goes through AddTracePoint, which appends to point.txt and updates the running distance. The
 * same data is also turned into JSON, JavaScript snippets and an upload zip for web views and
 * servers.
 */
package com.quarilia.sanyatourism.trace;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.GenUtil;
import com.quarilia.sanyatourism.happytour.utils.ImageUtil;
import com.quarilia.sanyatourism.happytour.utils.MD5Util;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.image.ImageTools;
import com.quarilia.sanyatourism.image.NewImageUtil;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.LocalLocationService;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.total.model.UserObject;
import com.quarilia.sanyatourism.total.util.ZipCompressor;
import com.quarilia.sanyatourism.util.GuideManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TraceLine implements Serializable{
	
	/**
	 * Fixed so that serialized instances stay compatible with this class layout.
	 */
	private static final long serialVersionUID = 3450110982863446979L;
	private static final String TAG = "TraceLine";
	/**
	 * These three file names sit inside the trip folder; configFileZip packs exactly these three
	 * files.
	 */
	private static final String cfgDataName = "index.txt";
	private static final String pointDataName = "point.txt";
	private static final String actionDataName = "action.txt";
	/**
	 * Point order matters: binarySearch, getPointIndexForTimer and getTracePointForTimer all treat
	 * the list as ascending by timestamp, which readPointData sets up by sorting after loading.
	 */
	public ArrayList<TracePoint> pointList = new ArrayList<TracePoint>();
	/**
	 * Flat list of all actions in file order; after readActionData the same TraceAction objects
	 * also sit in the actionList of their TracePoint, so edits through either view are saved by
	 * saveAllActionData.
	 */
	public ArrayList<TraceAction> actionList = new ArrayList<TraceAction>();	//用户拍照记录
	/**
	 * The day that owns this trip; removeTraceLineAllData uses it to detach the trip.
	 */
	private TraceDay parentObj = null;
	private String lineTitle = "";
	public long lastUpdateTimer = 0L;
	/**
	 * Start time of the trip in milliseconds; it seeds the hash and the default title, and falls
	 * back to the first point's timestamp when the stored value is below 1.
	 */
	private long timer = 0l;		//时间戳
	private String ICON = "icon";
	private String frontIconName = "";
	private String COVER = "cover";
	private String frontCoverName = "";
	/**
	 * Hash that names the trip folder and is written as the first line of index.txt.
	 */
	private String traceLineMd5 = "";
	private String phoneId = "";
	private String phoneNote = "";     //手机型号信息
	private String packageName = "";
	/**
	 * Cached duration and distance totals; sumDistCout counts how many five-point chunks are
	 * already added into sumDist, so compSumDist can skip them next time.
	 */
	private long sumTimer = 0;
	private int sumDist = 0;
	private int sumDistCout = 0;
	/**
	 * Distance limit in metres that getNewLastTracePoint uses to decide whether the last point is
	 * still where the latest GPS fix is.
	 */
	public static final int maxDist = 10; //最短点距离
	public static final int iD = 3;
	/**
	 * Step size for distance(), which measures straight lines between points this many indexes
	 * apart.
	 */
	public static final  int iMinBuffer = 5;

	public int user_id = 0;
	public String userName = "";
	public static int MinAreas = 100;
	/**
	 * Chunk size for compSumDist: each chunk adds one straight-line distance between its first and
	 * last filtered point.
	 */
	final int sumPointNum = 5;
	private boolean isGuide = false;
	int initCollection = 10;
	/**
	 * Used by readConfigData, which fills every field from files after construction, so nothing is
	 * written here.
	 */
	TraceLine(){
		super();
		createNoMedia();
	}
	
	/**
	 * Builds the hash from phone id, package name and the formatted date of the start time, marks
	 * the trip as a guide trip, and writes index.txt at once so the folder exists on disk.
	 */
	TraceLine(long time) {
		timer = time;
		phoneId = OtherAppUtil.getLocalPhone();
		initDefLine();
		String datestr = DateUtil.dateFormatter.format(new Date(timer));
		this.traceLineMd5 = MD5Util.getStringMd5(this.phoneId + this.packageName + datestr);
		isGuide = true;
		this.saveConfigData();
		createNoMedia();

	}

	/**
	 * Same as the single-argument form, except the hash uses the raw millisecond time instead of
	 * the formatted date, and the guide flag is taken from the caller.
	 */
	TraceLine(long time, boolean isGuide) {
		timer = time;
		phoneId = OtherAppUtil.getLocalPhone();
		initDefLine();
		this.traceLineMd5 = MD5Util.getStringMd5(this.phoneId + this.packageName + time);
		this.isGuide = isGuide;
		this.saveConfigData();
		createNoMedia();

	}

	/**
	 * Same as the two-argument form, but also stores the title before index.txt is written, so the
	 * file already holds the title.
	 */
	TraceLine(long time, boolean isGuide, String lineTitle) {
		timer = time;
		phoneId = OtherAppUtil.getLocalPhone();
		initDefLine();
		this.traceLineMd5 = MD5Util.getStringMd5(this.phoneId + this.packageName + time);
		this.isGuide = isGuide;
		this.lineTitle = lineTitle;
		this.saveConfigData();
		createNoMedia();

	}

	public void setParentObject(TraceDay day){
		parentObj = day;
	}

	public String getFrontCoverName() {
		return frontCoverName;
	}

	public String getFrontIconName(){
		return frontIconName;
	}

	/**
	 * Returns only the file name, not the full path, and only when that file is present in the
	 * trip folder; otherwise null.
	 */
	public String getCoverPath(){
		String coverPath = DefinitionAdv.getFootfolder(this.getTraceLineMd5()) + this.frontCoverName;
		File coverFile = new File(coverPath);
		if(coverFile.isFile()&&coverFile.exists()){
			return frontCoverName;
		}
		return null;
	}

	/**
	 * 是否有照片记录
	 * @return
	 */
	public boolean isAction() {
		for (int i = 0; i < pointList.size(); i++) {
			if(pointList.get(i).actionList.size() > 0){
				return true;
			}
		}
		return false;
	}

	/**
	 * 时间戳是否存在于某个Action
	 * @param id
	 * @return
	 */
	public boolean containsAction(long id){
		for (int j = 0; j < pointList.size(); j++) {
			for (int i = 0; i < pointList.get(j).actionList.size(); i++) {
				if(pointList.get(j).actionList.get(i).getTimeStamp() == id){
					return true;
				}
			}
		}
		return false;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public void setPackageName(String thisPackageName) {
		this.packageName = thisPackageName;
	}

	/**
	 * Recomputes the total before returning, so the value can differ from the one last saved in
	 * index.txt.
	 */
	public long getSumTimer() {
		resetLineSumTimer();
		return sumTimer;
	}

	public void setSumTimer(long mSumTimer) {
		this.sumTimer = mSumTimer;
	}
	
	/**
	 * Each call clears the chunk counter and recomputes the whole distance through resetLineDist.
	 */
	public int getSumDist(){
		resetLineDist();
		return sumDist;
	}
	
	public void setSumDist(int mSumDist){
		this.sumDist = mSumDist;
	}
	
	/**
	 * Calls DefinitionAdv.createNoMedia on the trip folder.
	 */
	private void createNoMedia(){
		String savepath = DefinitionAdv.getFootfolder(traceLineMd5);
		DefinitionAdv.createNoMedia(savepath);
	}
	
	/**
	 * Copies the sample icon through setFrontIconPathWithPath, which also gives frontIconName a
	 * new random name and saves index.txt.
	 */
	public Bitmap createDefaultIcon(Context ctx){
		String strIconPath = DefinitionAdv.getFootIconSample();
		Log.e("ShowFootPrint_SdkMap","createDefaultIcon path="+strIconPath);
		return setFrontIconPathWithPath(strIconPath,ctx);

	}

	public void createDefaultCover(Context ctx){
		String strIconPath = DefinitionAdv.getFootCoverSample(ctx);
		setFrontCoverPathWithPath(strIconPath);

	}

	/**
	 * Fills the device and package fields that go into the hash and index.txt; constructors call
	 * this before hashing so packageName is set.
	 */
	private void initDefLine(){
		this.phoneId = OtherAppUtil.getLocalPhone();
		this.phoneNote =Build.MODEL + "@" + Build.VERSION.RELEASE;
		this.packageName = MyApp.getInstance().getPackageName();
	}

	/**
	 * Adds up straight-line distances between point i and point i+5, moving i in steps of five
	 * while i is at most size minus 5. Example with 12 points: max is 7, so pairs (0,5) and (5,10)
	 * are added and the loop stops at i=10. With fewer than 5 points max is negative and the
	 * result is 0.
	 */
	public double distance() {
		double d = 0.0;
		double d1;int n;
		int max = pointList.size() - iMinBuffer;
		for (int i = 0; i <= max;) {
			n = i;
			TracePoint p1 = null;
			if (pointList.size() - (i) < iMinBuffer) {
				n = pointList.size() - (i);
			}
			else
			{
				n = i + iMinBuffer;
			}
			if (n >= pointList.size()) {
				n = pointList.size() - 1;
			}
			p1 = pointList.get(n);
			double preLat = p1.getLatitude();
			double preLng = p1.getLongitude();
			TracePoint p0 = pointList.get(i);
			double lat = p0.getLatitude();
			double lng = p0.getLongitude();
			d1 = LocalLocationService.compDist(preLat, preLng, lat, lng);

			i = i + iMinBuffer;
			d += d1;
		}

		return d;
	}

	/**
	 * The break leaves only the inner loop, so the outer loop keeps going and the result is the
	 * first nonzero action timestamp of the last point that has actions; 0 when no point has one.
	 */
	public long getdaytime(){
		//有开始点不返回0

		long day = 0;
		for (int j = 0; j < pointList.size(); j++) {
			TracePoint mTracePoint = pointList.get(j);
				if (mTracePoint.actionList.size() != 0) {
			for (int i = 0; i < mTracePoint.actionList.size(); i++) {
					if (mTracePoint.actionList.get(i).getTimeStamp() != 0) {
						day = mTracePoint.actionList.get(i).getTimeStamp();
						break;
					}
				}
			}
			}
		return day;
	}
	/**
	 * Both scans finish their outer loop, so begintime ends as the first nonzero action time of
	 * the last point with actions, and endtime as that of the first such point. Math.abs makes the
	 * order of the two values irrelevant.
	 */
	public long lineusetime(){
		long begintime = 0;
		for (int j = 0; j < pointList.size(); j++) {
			TracePoint mTracePoint = pointList.get(j);
			if (mTracePoint.actionList.size() != 0) {
				for (int i = 0; i < mTracePoint.actionList.size(); i++) {
					if (mTracePoint.actionList.get(i).getTimeStamp() != 0) {
						begintime = mTracePoint.actionList.get(i).getTimeStamp();
						break;
					}
				}
			}
		}
		long endtime = 0;
		for (int n = pointList.size() - 1; n >= 0; n--) {
			TracePoint mTracePoint = pointList.get(n);
			GenUtil.print(TAG,"mTracePoint.actionList.size():"+mTracePoint.actionList.size()+";n:"+n);
			if (mTracePoint.actionList.size() != 0) {
				for (int i = 0; i < mTracePoint.actionList.size(); i++) {
					if (mTracePoint.actionList.get(i).getTimeStamp() != 0) {
						endtime = mTracePoint.actionList.get(i).getTimeStamp();
						break;
					}
				}
			}
		}
		GenUtil.print(TAG,"endtime:"+endtime+";begintime:"+begintime);
		long day = Math.abs(endtime-begintime);
		return day;
	}
	
	/**
	 * Skips filter-mode points from the end, so the result is the newest point that counts for
	 * distance and display.
	 */
	public TracePoint getLastPoint(){
		if(pointList.size() < 1)
			return null;
		for (int i = pointList.size() - 1; i >= 0; i--) {
			if(pointList.get(i).IsFilterMode() == false)
				return pointList.get(i);
		}
		return null;
	}

	/**
	 * Counts non-filter points from the end and returns the second one. Example: flags [ok,
	 * filter, ok, ok] return index 2, while a list with only one non-filter point returns null.
	 */
	public TracePoint getLastPointPlusOne(){
		if(pointList.size() < 2)
			return null;
		int j = 0;
		for (int i = pointList.size() - 1; i >= 0; i--) {
			if(pointList.get(i).IsFilterMode() == false){
				if(j == 1)
					return pointList.get(i);
				j++;
			}

		}
		return null;
	}
	
	/**
	 * Unlike getFootfolder(md5), this joins the base folder and hash itself and adds a trailing
	 * separator.
	 */
	public String getSavePath(){
		String savepath = DefinitionAdv.getFootfolder() + traceLineMd5 + File.separator;
		return savepath;
	}
	
	public TracePoint getLastTracePoint(){		
		if(pointList.size() < 1)
			return null;
		return pointList.get(pointList.size() - 1);
	}
	
	/**
	 * An empty title falls back to the start date followed by the localized footprint label.
	 */
	public String getLineTitle(){
		if(lineTitle.length() > 0)
			return lineTitle;
		
		String strTitle = OtherAppUtil.getLangStr("foot_print_label");
		return DateUtil.dateFormatter.format(new Date(timer)) + " " + strTitle;
	}

	public void setLineTitle(String lineTitle) {
		this.lineTitle = lineTitle;
	}
	
	public boolean IsGuide(){
		return isGuide;
	}
	
	/**
	 * Adds distance in chunks of sumPointNum points, picking only non-filter points whose
	 * timestamps lie strictly between the first and last action (or between 0 and now when there
	 * are fewer than two actions). Chunk k spans indexes k*5-1 to k*5+4, clamped to the list.
	 * Example with 12 points: n=3, so chunks (0,4), (4,9) and (9,11) are each added as one
	 * straight line. Chunks already counted by sumDistCout are skipped, and index.txt is saved
	 * only when new chunks were added.
	 */
	private void compSumDist() {
		synchronized(this) {
			long endTimer = new Date().getTime();
			long beginTimer = 0;
			
			// With two or more actions the window runs from the first to the last action
			// timestamp, so points before the first photo or after the last one are not counted.
			int count_action = 	this.actionList.size();
			if(count_action >= 2){
				endTimer = this.actionList.get(count_action - 1).getTimeStamp();
				beginTimer = this.actionList.get(0).getTimeStamp();			
			}
	
			int cnt = pointList.size();
	
			ArrayList<TracePoint> arraylist = new ArrayList<TracePoint>();
			
			for (int i = 0; i < cnt; i++) {
				TracePoint mTracePoint = pointList.get(i);
				if(mTracePoint.IsFilterMode() == false && mTracePoint.getTimeStamp() > beginTimer && mTracePoint.getTimeStamp() < endTimer)
					arraylist.add(pointList.get(i));
			}
			
			cnt = arraylist.size();
			
			// Fewer than two points give no segment, so the totals stay as they are and nothing is
			// saved.
			if(cnt < 2){
				return;
			}
			int pNum = sumPointNum;
			// n is the number of chunks, rounded up: 12 points give 12/5 = 2 with remainder 2, so
			// n = 3.
			int n = cnt / pNum;
			int n1 = cnt % pNum;
			if(n1 > 0)
				n = n + 1;
			if(sumDistCout < n) {
				int sum = n - sumDistCout;
				for (int i = 0; i < sum; i++) {
					// idx1 is computed before idx0 is clamped, so the first chunk ends at index 4
					// rather than 5.
					int idx0 = (sumDistCout * pNum) - 1;
					int idx1 = idx0 + pNum;
					if(idx0 < 0)
						idx0 = 0;
					if(idx1 >= cnt)
						idx1 = cnt - 1;

					TracePoint p0 = null;
					p0 = (TracePoint) arraylist.get(idx0);
					double preLat = p0.getLatitude();
					double preLng = p0.getLongitude();

					TracePoint p1 = null;
					p1 = (TracePoint) arraylist.get(idx1);
					double lat = p1.getLatitude();
					double lng = p1.getLongitude();

					double d1 = LocalLocationService.compDist(preLat, preLng, lat, lng); //subtract 2 Coordinate
					// The compound assignment turns each running sum back into an int, dropping
					// the fraction after each chunk.
					sumDist += d1;
					sumDistCout++;
				}
				saveConfigData();
			}
		}	
	}
	
	/**
	 * Clearing both counters makes compSumDist start again from chunk zero over the current
	 * points.
	 */
	public synchronized void resetLineDist(){
			sumDistCout = 0;
			sumDist = 0;
			compSumDist();
	}
	
	/**
	 * With more than one action, the duration is last action minus first action and is not saved.
	 * Otherwise it is last point minus first point (0 with fewer than two points), and index.txt
	 * is rewritten.
	 */
	public synchronized void resetLineSumTimer(){
			if( actionList!=null && actionList.size()>1 ){
				Log.e(TAG, "actionList.size() = " + actionList.size());
								
				long time1 = actionList.get(actionList.size() -1).getTimeStamp();
				long time2 = actionList.get(0).getTimeStamp();

				Log.e(TAG, "time1 = " + time1);
				Log.e(TAG, "time2 = " + time2);
				
				sumTimer = time1 - time2;
			}   
			else
			{
				for (int i = 0; i < actionList.size(); i++) {
					if(actionList.get(i) != null){
						Log.e(TAG,  i + " actionList time= " + actionList.get(i).getTimeStamp());
					}
				}
				
				for (int i = 0; i < pointList.size(); i++) {
						Log.e(TAG,  i + " time= " + pointList.get(i).getTimeStamp());
					
				}
				if(pointList.size() > 1 )
				{

					Log.e(TAG, "pointList.size() = " + pointList.size());

					long time1 = pointList.get(pointList.size() -1).getTimeStamp();
					long time2 = pointList.get(0).getTimeStamp();

					Log.e(TAG, "time1 = " + time1);
					Log.e(TAG, "time2 = " + time2);

					sumTimer = time1 - time2;
				}
				else
				{
					sumTimer = 0;
				}

				Log.e(TAG, " sumTimer= " + sumTimer);
				saveConfigData();
			}
	}

	/**
	 * Entry point for live recording. The point is appended, the duration is measured from the
	 * first point, and for non-filter points the distance is updated and a broadcast of type 1009
	 * carries the new point timestamp. Each point, filtered or not, is appended to point.txt.
	 */
	public synchronized void AddTracePoint(TracePoint point){
		if(point == null)
			return;
		pointList.add(point);

		this.sumTimer = point.getTimeStamp() - pointList.get(0).getTimeStamp();

		if(point.IsFilterMode() == false){
			compSumDist();

			Intent intent = new Intent("WEB_INTERFACE_EVNET");
			intent.putExtra("WEBINFTERFACE_TYPE", 1009);
			intent.putExtra("ADD_TRACE_POINT_ID_TAG", point.getTimeStamp());
			MyApp.getInstance().sendBroadcast(intent);

		}	
		
		savePointData(point);
	}
	
	/**
	 * Returns the last point only if it still describes the current position. It fails when both
	 * the last GPS fix and the gap between that point and the given time are over five minutes, or
	 * when the point is more than maxDist metres from the last known fix. Example: a fix 6 minutes
	 * old with a 2 minute gap passes the time test and then depends on distance.
	 */
	public synchronized TracePoint getNewLastTracePoint(long time) {
		int max = pointList.size();
		if (max == 0)
			return null;
		TracePoint p0 = pointList.get(max - 1);
		long t01 = p0.getTimeStamp() - time;
		t01 = Math.abs(t01);
		long t02 = DateUtil.getMillis() - GlobalParam.getInstance().getLastGpsTimer();
		double d0 = 0;
		
		//超过5分钟以上且没有收到gps
		if (t02 > 5 * 60 * 1000 && t01 > 5 * 60 * 1000)
			return null;
		
		d0 = LocalLocationService.compDist(p0.getLatitude(), p0.getLongitude(), 
				GlobalParam.getInstance().getLastLat(), GlobalParam.getInstance().getLastLng());
		
		if (d0 > maxDist) //大于10米
			return null;

		return p0;
	}
	
	/**
	 * Scans from the newest point backwards for the last point whose timestamp is not after the
	 * given time. A list of one point always gives 0, and -1 means every point is later.
	 */
	public synchronized int getPointIndexForTimer(long time) {
		int max = pointList.size();
		if (max == 0)
			return -1;
		if (max == 1)
			return 0;

		long t0;
		for (int i = --max; i >= 0; i--) {
			t0 = pointList.get(i).getTimeStamp() - time; //判断时间大小
			if(t0 <= 0){
				return i;//前面
			}
		}
		return -1;
	}
	/**
	 * Returns the point whose timestamp is nearest the given time. Example with times 100, 200 and
	 * 300 and a query of 240: 300 is 60 away and 200 is 40 away, so 200 wins. A query at or after
	 * the last point returns the last point, and a query before all points returns the first.
	 */
	public synchronized TracePoint getTracePointForTimer(long time) {
		int max = pointList.size();
		if (max == 0)
			return null;
		if (max == 1)
			return pointList.get(0);
		
		long t0, t02, t01;
		TracePoint p0, p1;
		p0 = pointList.get(max-1);
		t01 = p0.getTimeStamp() - time;
		if(t01 <= 0){
			return p0;
		}
		for (int i = max - 2; i >= 0; i--) {
			p1 = pointList.get(i);
			t0 = p1.getTimeStamp() - time; //判断时间大小
			if(t0 > 0){
				p0 = p1;
				t01 = t0;
				continue;
			}
			t02 = Math.abs(t0);
			// On a tie the later point p0 is returned, since only a strictly smaller distance
			// picks p1.
			if(t01 > t02)
				return p1;
			return p0;
		}
		
		return p0;
	}
	
	/**
	 * Returns positions counted among non-filter points only, for those that carry actions.
	 * Example: flags [ok+photo, filter, ok, ok+photo] give [0, 2].
	 */
	public synchronized ArrayList<Integer> getLinePointIndex(){
		int j = 0;
		ArrayList<Integer> arraylist = new ArrayList<Integer>();
		int max = pointList.size();
		for (int i = 0; i < max; i++) {
			if(pointList.get(i).IsFilterMode() == false){
				if(pointList.get(i).actionList.size() > 0)
					arraylist.add(j);
				j++;
			}
		}	
		return arraylist;
	}
	
	/**
	 * Joins the JSON of each non-filter point with commas; the leading comma is removed when the
	 * string is longer than two characters.
	 */
	public synchronized String getJsonData() {
		String str = "";
		int count = pointList.size();
		GenUtil.print("TraceLine","getJsonData cout "+count);
		for (int i = 0;  i < count; i++)
		{		
			if(pointList.get(i).IsFilterMode() == false){
				str += "," + pointList.get(i).getJsonData();
			}
		}

		if(str.length() > 2)
			str = str.substring(1);
		return str;
	}
	
	/**
	 * Each point's action JSON is expected to start with a comma, which is why the first character
	 * is dropped. The trailing "]}" closes the object that getFootLineJson2 opens.
	 */
	public synchronized String getFootJsonData() {
		String str = "";
		
		int count = pointList.size();

		for (int i = 0;  i < count; i++)
		{
			str += pointList.get(i).getActionJsons();
		}

		if(str.length() > 2)
			str = str.substring(1);
		str = "\"action\":[" + str + "]}";
		return str;
	}
	
	public synchronized TraceAction getTracePointForgetAction(long id){
		int max = pointList.size();
		for (int j = 0; j < max; j++) {
			TracePoint mTracePoint = pointList.get(j);
			for (int i = 0; i < mTracePoint.actionList.size(); i++) {
				if(mTracePoint.actionList.get(i).getTimeStamp() == id)
					return mTracePoint.actionList.get(i);
			}
		}
		return null;
	}

	/**
	 * First removes the first matching action from the flat list, deletes its cached files and
	 * rewrites action.txt. Then it removes the first match from the point lists. Photo actions
	 * (type 0) have their id added to the global deleted-camera list, which is then saved.
	 */
	public synchronized void getTracePointremoveAction(long id){
		for (int j = 0; j < actionList.size(); j++) {
			if(actionList.get(j).getTimeStamp() == id){
				actionList.get(j).removeCache(this.getTraceLineMd5());
				actionList.remove(j);
				this.setLastUpdateTimer(DateUtil.getMillis());
				saveAllActionData();
				break;
			}
		}
		int max = pointList.size();
		for (int j = 0; j < max; j++) {
			TracePoint mTracePoint = pointList.get(j);
			for (int i = 0; i < mTracePoint.actionList.size(); i++) {
				if(mTracePoint.actionList.get(i).getTimeStamp() == id){
					if (mTracePoint.actionList.get(i).getType() == 0){
						GlobalParam.getInstance().delCameraInfo.add(id);
						GlobalParam.getInstance().SaveObjectData();
					}
					mTracePoint.actionList.remove(i);
					return;
				}
			}
		}
	}

	public synchronized TracePoint getTracePointForTimerId(long id) {
		int max = pointList.size();
		for (int j = 0; j < max; j++) {
			TracePoint mTracePoint = pointList.get(j);
			if(mTracePoint.getTimeStamp() == id)
				return mTracePoint;
		}
		return null;
	}
	
	/**
	 * Out-of-range indexes give null instead of an exception.
	 */
	public synchronized TracePoint getTracePoint(int idx){
		if(idx < 0 || idx >= pointList.size())
			return null;
		return pointList.get(idx);
	}

	public boolean isValid(){
		return true;
	}

	public long getTimer() {
		return timer;
	}

	public void setTimer(long timer) {
		this.timer = timer;
	}

	public int size(){
		return pointList.size();
	}
	
	public long getLastUpdateTimer() {
		return lastUpdateTimer;
	}

	public void setLastUpdateTimer(long lastUpdateTimer) {
		this.lastUpdateTimer = lastUpdateTimer;
	}

	public String getTraceLineMd5() {
		return traceLineMd5;
	}

	public String getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	public String getPhoneNote() {
		return phoneNote;
	}

	public void setPhoneNote(String phoneNote) {
		this.phoneNote = phoneNote;
	}


	public synchronized void SaveObjectData(){

	}

	/**
	 * Builds the folder path and creates missing folders, ignoring any failure, so later writes
	 * may still fail on their own.
	 */
	private String getConfigDataPath(String md5){
		String savePath = DefinitionAdv.getFootfolder(md5);

		File file = new File(savePath);
		if (!file.exists()) {
			try {
				FileUtil.createFolders(savePath);
			} catch (Exception e) {
			}
		}
		return savePath;
	}
	/**
	 * Opens the file in append mode and writes UTF-8 text. Callers that rewrite a whole file
	 * therefore delete it first, or the old contents would stay in front. Null or empty text
	 * writes nothing, so no empty file is created.
	 */
	public static synchronized void writeContextInfo(String strPath, String context) {
		if(context == null || context.equals("")){
			return;
		}

		OutputStreamWriter writer = null;
		FileOutputStream fos = null;
		String charset = "UTF-8";
		try {
			fos = new FileOutputStream(strPath,true);
			writer = new OutputStreamWriter(fos, charset);
			writer.write(context);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the logged-in user only once, while user_id is still below 1, and then saves
	 * index.txt.
	 */
	public void userLoginEvent(){
		if(this.user_id < 1){
			UserObject obj = MyApp.getInstance().getUserObject();
			if(obj != null){
				user_id = obj.getUser_id();
				userName = obj.getUser_name();
				saveConfigData();
			}
		}
	}
	/**
	 * Writes 14 lines whose order must match the case numbers in readConfigData: hash, phone id,
	 * phone model, package, start time, title, duration, distance, chunk count, cover name, user
	 * id, user name, guide flag (1 or 0) and icon name. Adding a field means adding it here and in
	 * the same position there.
	 */
	public synchronized void saveConfigData(){		
		String strPath = getConfigDataPath(this.traceLineMd5);
		String savepath =  strPath + File.separator + cfgDataName;
		
		if (user_id < 1){
			UserObject obj = MyApp.getInstance().getUserObject();
			if(obj != null){
				user_id = obj.getUser_id();
				userName = obj.getUser_name();
			}
		}

		String guide = " ";
		if(isGuide){
			guide = "1";
		}else{
			guide = "0";
		}
		String context = traceLineMd5 + "\r\n"
		+ phoneId + "\r\n"
		+phoneNote+"\r\n" //手机型号
		+ packageName + "\r\n"
		+ timer + "\r\n" //时间戳
		+ lineTitle + "\r\n"
		+ sumTimer + "\r\n"
		+ sumDist + "\r\n"
		+ sumDistCout + "\r\n"
		+ this.frontCoverName + "\r\n"
		+ this.user_id + "\r\n"
		+ this.userName + "\r\n"
		+ guide			//1是 guide 0不是
		+ "\r\n" + this.frontIconName;

		MyApp.saveLog("saveConfigData："+savepath,"trace.txt");
		// The file is deleted because writeContextInfo only appends.
		try {
			File filedel = new File(savepath);
			if (filedel.exists()) {
				new File(savepath).delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		TraceLine.writeContextInfo(savepath,context);
	}
	
	/**
	 * Rewrites action.txt from the flat actionList, which holds the same objects as the point
	 * lists after a load.
	 */
	public synchronized void saveAllActionData(){
		String strPath = getConfigDataPath(this.traceLineMd5);
		String savepath =  strPath + File.separator + actionDataName;
		
		try {
			File filedel = new File(savepath);
			if (filedel.exists()) {
				new File(savepath).delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int cnt = actionList.size();
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < cnt; i++) {
			s.append(actionList.get(i).getActionSaveString());
		}
		TraceLine.writeContextInfo(savepath,s.toString());
	}
	
	/**
	 * Appends a single action record after setting its parent point timestamp. Photos with a
	 * negative width or height are not written.
	 */
	public synchronized void saveActionData(long traceTimstamp, TraceAction action){
		if(action != null) {
			String strPath = getConfigDataPath(this.traceLineMd5);
			String savepath =  strPath + File.separator + actionDataName;
			if(action.getType() == 0 ){
				if(action.getImageHeight() < 0 || action.getImageWidth() < 0){
					Log.v("test","足迹点未采用");
					return;
				}
			}
			action.setParentTimeStamp(traceTimstamp);
			TraceLine.writeContextInfo(savepath,action.getActionSaveString());
		}
	}
	
	/**
	 * Nothing is written while a simulated guide session is on screen, so the demo route leaves no
	 * point.txt entries.
	 */
	public void savePointData(TracePoint point){
		if (GuideManager.getInstance().getIsSimulator() && GuideManager.getInstance().getIsEnterGuideUI()){
			return;
		}
		if(point != null) {
			String strPath = getConfigDataPath(this.traceLineMd5);
			String savepath =  strPath + File.separator + pointDataName;
			MyApp.saveLog("savePointData savePath="+savepath+ " "+point.getLatitude()+" "+point.getLongitude(),"savePointData.log");
			TraceLine.writeContextInfo(savepath,point.getPointSaveString());
		}
	}
	
	/**
	 * Rewrites point.txt from every point, including filter-mode points.
	 */
	public void saveAllPointData(){
		String strPath = getConfigDataPath(this.traceLineMd5);
		String savepath =  strPath + File.separator + pointDataName;
		
		try {
			File filedel = new File(savepath);
			if (filedel.exists()) {
				new File(savepath).delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int cnt = pointList.size();
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < cnt; i++) {
			s.append(pointList.get(i).getPointSaveString());
		}
		TraceLine.writeContextInfo(savepath,s.toString());
	}
	
	/**
	 * Rebuilds the flat action list from action.txt and attaches each action to a point, so
	 * readPointData must run first. Returns true when any line used the older format and the file
	 * was rewritten.
	 */
	public boolean readActionData(String strPath){
		actionList.clear();
		
		String strActionPath = strPath + File.separator + actionDataName;
		Log.e("ShowFootPrint_SdkMap","readActionData called "+strActionPath);
		MyApp.saveLog("readActionData ="+strActionPath,"TraceCollection.log");
		//list找到所有文件
		ArrayList<String> datafilelist = new ArrayList<String>();
		File imgdir = new File(strPath);
		File[] files = imgdir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File img = files[i];
			if (img.isFile() && (img.getName().endsWith(".jpg")||img.getName().endsWith(".amr"))) {
				datafilelist.add(img.getName());
			}
		}
		
		//解析文件 创建action
		ArrayList<TraceAction> traceActionList = new ArrayList<TraceAction>();
		boolean bModify = false;
		File file = new File(strActionPath);
		if (file.exists()) {
			MyApp.saveLog(" action.txt 存在。。 ","readActionData.log");
			try {
				String encoding = FileUtil.getFileEncodeType(strActionPath);

				FileInputStream fis = new FileInputStream(strActionPath);		
				InputStreamReader isr;
				MyApp.saveLog("readActionData encoding="+encoding,"TraceCollection.log");
				if (encoding.equals("")) {
					isr = new InputStreamReader(fis);
				} else {
					isr = new InputStreamReader(fis, encoding);
				}
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				line = br.readLine();
				while (line != null) {
					MyApp.saveLog("readActionData line="+line,"TraceCollection.log");
					// Record layout: parent point time, action time, type, record time, then
					// optional note, width, height, spot tag, spot id, file name and audio hash.
					// Lines with fewer than four fields are skipped.
					String ptData[] = line.split(",");
					if (ptData.length >= 4) {
						TraceAction traceAction = new TraceAction();
						traceAction.setParentTimeStamp(Long.parseLong(ptData[0]));
						traceAction.setTimeStamp(Long.parseLong(ptData[1]));
						traceAction.setType(DataLoad.getIntVal(ptData[2]));
						traceAction.setRecordTimeStamp(Long.parseLong(ptData[3]));
						
						if(ptData.length > 4){
							Log.e("ShowFootPrint_SdkMap",  "ptData[4] "+ptData[4]);
							traceAction.setActionNote(ptData[4]);
						}
						if(ptData.length > 5){
							traceAction.setImageWidth(Integer.parseInt(ptData[5]));
						}
						if(ptData.length > 6){
							traceAction.setImageHeight(Integer.parseInt(ptData[6]));
						}
						if(ptData.length > 7){
							traceAction.setSpotTag(ptData[7]);
						}
						if(ptData.length > 8){
							traceAction.setSpotId(DataLoad.getIntVal(ptData[8]));
						}
						// Records without a file name get one from the type: photos use the action
						// time plus .jpg and audio uses the record time plus .amr. The flag then
						// causes the whole file to be rewritten in the newer format.
						if(ptData.length > 9){
							traceAction.actionFileName = ptData[9];
						}
						else{
							if(traceAction.getType() == 0)
								traceAction.actionFileName = traceAction.getTimeStamp() + ".jpg";
							else if(traceAction.getType() == 1)
								traceAction.actionFileName = traceAction.getRecordTimeStamp() + ".amr";							
							bModify = true;//旧版格式 需要重新保存
						}

						if(ptData.length > 10){
							traceAction.spotAudioMd5 = ptData[10];
						}

						Log.e("ShowFootPrint_SdkMap","read action "+traceAction.getSpotId()+"  md5 " +traceAction.spotAudioMd5);
						MyApp.saveLog("readActionData ="+traceAction.getSpotId()+"  md5 " +traceAction.spotAudioMd5,"TraceCollection.log");
						traceActionList.add(traceAction);

					}

					line = br.readLine();
				}
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
				MyApp.saveLog(" 错误  "+e.getMessage(),"TraceCollection.log");
			}
		}
		//把读到的轨迹点 全部加上实际坐标

		MyApp.saveLog(" readActionData list.size()="+traceActionList.size(),"TraceCollection.log");
		for (int i = 0; i < traceActionList.size(); i++) {

			TraceAction action = traceActionList.get(i);

			if(action.getParentTimeStamp() > 0){
				// Uses the floor search, so an action is attached to the latest point not after
				// its parent timestamp, not only to an exact match.
				int idx = getPointIndexForTimer(action.getParentTimeStamp());
				if(idx != -1){
					TracePoint p0 = pointList.get(idx);
					// Interpolation happens only when the next point exists and is not the last
					// one. Example with 10 points: index 7 interpolates toward 8, while index 8
					// copies its own coordinates.
					if(idx + 1 < pointList.size() - 1){
						TracePoint p1 = pointList.get(idx + 1);					
						compActionLatlng(action,p0,p1);					
					}
					else
					{
						action.setLat(p0.getLatitude());
						action.setLng(p0.getLongitude());
					}
					
					p0.AddTraceAction(action);
				}

			}

		}
		MyApp.saveLog(" readActionData 2 list.size()="+traceActionList.size(),"TraceCollection.log");
		this.actionList.addAll(traceActionList);

		if(bModify)
			saveAllActionData();
		return bModify;
	}
	
	/**
	 * Like the attach step in readActionData, but binarySearch needs an exact timestamp match;
	 * with no match the action coordinates stay unchanged.
	 */
	public void recompActionCoord(TraceAction action){
		if(action == null)
			return;
		int idx = this.binarySearch(action.getParentTimeStamp());

		if(idx != -1){
			TracePoint p0 = pointList.get(idx);
			if(idx + 1 < pointList.size() - 1){		
				TracePoint p1 = pointList.get(idx + 1);
				compActionLatlng(action,p0,p1);
			}
			else
			{
				action.setLat(p0.getLatitude());
				action.setLng(p0.getLongitude());					
			}
		}
	}
	
	/**
	 * Places the action along the straight line between two points by time. Example: p0 at 1000 ms
	 * and lat 18.0, p1 at 3000 ms and lat 18.2, action at 1500 ms give a fraction of 0.25 and lat
	 * 18.05. A fraction of 1 or more, or a zero time gap (which gives Infinity or NaN), falls back
	 * to p0.
	 */
	public void compActionLatlng(TraceAction action,TracePoint p0, TracePoint p1){
		if(action != null && p0 != null && p1 != null){
			   double time2 = Math.abs(p1.getTimeStamp() - p0.getTimeStamp());
			   double time1 = Math.abs(action.getTimeStamp() - p0.getTimeStamp());
			   double timep = time1/time2;
			   if(timep < 1){
				   double lat = p0.getLatitude();
				   double lng = p0.getLongitude();
				   double lat1 = p1.getLatitude();
				   double lng1 = p1.getLongitude();
				   lat =lat + (lat1 - lat) * timep;
				   lng =lng + (lng1 - lng) * timep;
				   action.setLat(lat);
				   action.setLng(lng);
			   }
			   else
			   {
				   action.setLat(p0.getLatitude());
				   action.setLng(p0.getLongitude());
			   }
		}
	}
	
	//二分查找方法
	public int binarySearch(long timestamp){
		// Needs pointList sorted ascending by timestamp and returns only an exact match, never the
		// nearest point.
		int max = pointList.size()-1;
		int min = 0;
		while(min <= max){
			int mid = (max+min)/2;
			if(timestamp == pointList.get(mid).getTimeStamp()){
				return mid;
			}
			if(timestamp < pointList.get(mid).getTimeStamp()){
				max = mid-1;
				continue;
			}
			min = mid+1;
		}
		return -1;
	}
	
	/**
	 * Replaces pointList with the records in point.txt: time, latitude, longitude, filter flag
	 * ("1" means filter), then optional accuracy and speed. Records with a zero latitude or
	 * longitude are dropped, and the file is rewritten without them.
	 */
	public void readPointData(String strPath){
		String strPointPath = strPath + File.separator + pointDataName;
		ArrayList<TracePoint> traceActionList = new ArrayList<TracePoint>();
		boolean bModify = false;
		File file = new File(strPointPath);
		if (file.exists()) {
			try {
				String encoding = FileUtil.getFileEncodeType(strPath);
				FileInputStream fis = new FileInputStream(strPointPath);			
				InputStreamReader isr;
				if (encoding.equals("")) {
					isr = new InputStreamReader(fis);
				} else {
					isr = new InputStreamReader(fis, encoding);
				}
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				line = br.readLine();
				while (line != null) {
					String ptData[] = line.split(",");
					//行指定数据
					if (ptData.length >= 4) {
						TracePoint p0 = new TracePoint();
						p0.setTimeStamp(Long.parseLong(ptData[0]));
						p0.setLatitude(Double.parseDouble(ptData[1]));
						p0.setLongitude(Double.parseDouble(ptData[2]));
						if(ptData[3].equalsIgnoreCase("1"))
							p0.setFilterMode(true);
						else
							p0.setFilterMode(false);

						if(ptData.length >= 5)
							p0.setAccuracy(DataLoad.getIntVal(ptData[4]));
						else
							p0.setAccuracy(0);
						
						if(ptData.length >= 6)
							p0.setSpeed(Double.parseDouble(ptData[5]));
						else
							p0.setSpeed(0.01212);

						//坐标为0的点丢弃 并重新保存
						if(p0.getLatitude() == 0 || p0.getLongitude() == 0){
							bModify = true;
							line = br.readLine();
							continue;
						}
							
						
						// The variable holds points despite its name.
						traceActionList.add(p0);
					}
					
					line = br.readLine();
				}
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Sorting happens after the read, so lines appended out of order still end up in the order
		// the timestamp searches rely on.
		Collections.sort(traceActionList);
		pointList.clear();
		pointList.addAll(traceActionList);
		
		if(bModify)
			saveAllPointData();
	}
	
	/**
	 * Builds and returns a new trip from a folder rather than filling this object, and returns
	 * null when index.txt is missing. Points are loaded before actions so actions can find their
	 * points. Missing totals are then recomputed.
	 */
	public  TraceLine readConfigData(String strPath){
		Log.e("ShowFootPrint_SdkMap","readConfigData called ");
		String strConfigPath = strPath + File.separator + cfgDataName;//...footdata/md5value/index.txt
		File cfgfile = new File(strConfigPath);
		if (!cfgfile.exists()) {
			return null;
		}
		TraceLine traceLine = new TraceLine();

		traceLine.readPointData(strPath);
		traceLine.readActionData(strPath);

		MyApp.saveLog(" TraceCollection mTraceLine.actionList.size()="+actionList.size(),"TraceCollection.log");
		
		if (cfgfile.exists()) {
			try {
				String encoding = FileUtil.getFileEncodeType(strPath);
				FileInputStream fis = new FileInputStream(strConfigPath);
				
				InputStreamReader isr;
				if (encoding.equals("")) {
					isr = new InputStreamReader(fis);
				} else {
					isr = new InputStreamReader(fis, encoding);
				}
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				int dataCnt = 0;
				line = br.readLine();	//读取每行
				
				
				while (line != null) {
					// Each line number maps to one field; lines past 13 are ignored, and a short
					// file leaves the later fields at their defaults.
					switch (dataCnt) {
					case 0:
						traceLine.traceLineMd5 = line;
						break;

					case 1:
						traceLine.phoneId = line;
						break;
					case 2:
						traceLine.phoneNote = line;
						break;
					case 3:
						traceLine.packageName = line;
						break;
					case 4:
						traceLine.timer = DataLoad.getLongVal(line);
						break;
						
					case 5:
						traceLine.lineTitle = line;
						break;

					case 6:
						traceLine.sumTimer = DataLoad.getLongVal(line);
						break;
					case 7:
						traceLine.sumDist = DataLoad.getIntVal(line);
						break;
						
					case 8:
						traceLine.sumDistCout = DataLoad.getIntVal(line);
						break;

					case 9:
						traceLine.frontCoverName = line;
						break;

					case 10:
						traceLine.user_id = DataLoad.getIntVal(line);
						break;

					case 11:
						traceLine.userName = line;
						break;
					case 12:
						MyApp.saveLog(" setting mTraceLine.isGuide  line="+line+"|||","TraceCollection.log");
						if (line.equalsIgnoreCase("1")){
							MyApp.saveLog(" mTraceLine.isGuide set to true ","TraceCollection.log");
							traceLine.isGuide = true;
						}
						break;
					case 13:
						traceLine.frontIconName = line;
						break;
					}
					dataCnt++;
					line = br.readLine();
				}
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if(traceLine.pointList.size() > 0){
				traceLine.timer = traceLine.pointList.get(0).getTimeStamp();
				traceLine.initDefLine();
				traceLine.traceLineMd5 = (new File(strPath).getName());
			}
		}
		
		if(traceLine.timer < 1 && traceLine.pointList.size() > 0){
			traceLine.timer = traceLine.pointList.get(0).getTimeStamp();
		}
		
		// A stored distance below 1 triggers chunked recomputation, which also saves index.txt
		// when chunks are added.
		if(traceLine.sumDist < 1){
			traceLine.compSumDist();
		}
		
		if(traceLine.sumTimer < 1 && traceLine.pointList.size() > 1){
			traceLine.sumTimer = traceLine.pointList.get(traceLine.pointList.size() - 1).getTimeStamp() - traceLine.pointList.get(0).getTimeStamp();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the image bounds are decoded, so sizes are found without loading pixels.
		options.inJustDecodeBounds = true;	//只解码尺寸
		int iModify = 0;

		// Photo sizes and spot names are repaired only for trips recorded by this same app
		// package.
		if(traceLine.getPackageName().equalsIgnoreCase(MyApp.getInstance().getPackageName())){
		//初始化图片大小

			for (int i = 0; i < traceLine.pointList.size(); i++) {
				TracePoint p0 = traceLine.pointList.get(i);
				for (int j = 0; j < p0.actionList.size(); j++) {
					TraceAction curAction = p0.actionList.get(j);
					if(curAction.getType() == 0 && (curAction.getImageWidth() == -1 || curAction.getImageHeight() == -1)){
						String strImgPath = curAction.getActionImagePath(traceLine.getTraceLineMd5());
						File fileImg = new File(strImgPath);
						if(fileImg.exists()) {
							BitmapFactory.decodeFile(strImgPath, options);
							curAction.setImageWidth(options.outWidth);
							curAction.setImageHeight(options.outHeight);
							iModify = 1;
						}
					}

					// Spot ids above 200000 with the placeholder tag are looked up in the cached
					// spot list. Without a matching spot the tag becomes "NoFindSpotTag", which
					// keeps the lookup from running again.
					if(curAction.getSpotTag().equalsIgnoreCase("DefSpotTag") && curAction.getSpotId() > 200000){
						ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, curAction.getSpotId());
						String tourname = "NoFindSpotTag";
						if( td!=null && td instanceof SpotPlace){
							tourname = ((SpotPlace)td).getTourName();
							iModify = 1;
						}
						curAction.setSpotTag(tourname);
					}
				}
			}

		}


		// The changes were made on objects shared with the flat action list, so rewriting
		// action.txt keeps them.
		if( iModify==1 ){
			traceLine.saveAllActionData();
		}
		
		return traceLine;
	}

	public String getFrontCoverUrl(){
		return NetWorkTools.getTraceLineDefForntCoverUrl();
	}


	/**
	 * Returns the full path of the cover, or an empty string when the file is missing.
	 */
	public String getFrontCoverPath(){

		String strCoverPath = DefinitionAdv.getFootfolder(this.getTraceLineMd5()) + this.frontCoverName;
		Log.e("setfrontcover","getFrontCoverPath strCoverPath="+strCoverPath);
		File coverFile = new File(strCoverPath);
		if(coverFile.isFile()&&coverFile.exists()){
			return strCoverPath;
		}
		return "";
	}

	public String getFrontIconPath() {
		if(frontIconName.equals("")){
			return "";
		}
		String strIconPath = DefinitionAdv.getFootfolder(this.getTraceLineMd5()) + this.frontIconName;
		Log.e("setfrontcover", "getFrontCoverPath strIconPath=" + strIconPath);
		File coverFile = new File(strIconPath);
		if (coverFile.isFile() && coverFile.exists()) {
			return strIconPath;
		}
		return "";
	}

	/**
	 * When the stored icon file is missing, a default icon is copied in first, which changes
	 * frontIconName, so the path is built again before rounding.
	 */
	public Bitmap  getFrontIcon(Context ctx){

		String strIconPath = DefinitionAdv.getFootfolder(this.getTraceLineMd5()) + frontIconName;
		Log.e("ShowFootPrint_SdkMap", "autherBmp is null strIconPath="+strIconPath);
		File coverFile = new File(strIconPath);
		if(coverFile.exists()&&coverFile.isFile()){
			 Log.e("ShowFootPrint_SdkMap","getFrontIcon strIconPath="+strIconPath);
		}else{
			createDefaultIcon(ctx);
			strIconPath = DefinitionAdv.getFootfolder(this.getTraceLineMd5()) + frontIconName;
		}
		return makeIconRound(strIconPath,ctx);

	}

	/**
	 * Decodes the file, rounds its corners with radius 10, scales it to 48 by 48 dp, and recycles
	 * both intermediate bitmaps so only the returned one stays in memory.
	 */
	private Bitmap makeIconRound(String strIconPath,Context ctx){
		Log.e("ShowFootPrint_SdkMap","makeIconRound strIconPath="+strIconPath);
		File coverFile = new File(strIconPath);
		if (coverFile.exists() && coverFile.isFile()) {
			Bitmap bitmap0  = ImageUtil.getBitmapFromFile(strIconPath);
			Bitmap authorBmp = ImageUtil.toRoundBitmap(bitmap0, ctx,10f);
			Bitmap bitmap1 = NewImageUtil.zoomBitmap(authorBmp, ImageTools.dp2Px(48f),ImageTools.dp2Px(48f));
			if(bitmap0 != null && !bitmap0.isRecycled()){
				bitmap0.recycle();
			}
			if(authorBmp != null && !authorBmp.isRecycled()){
				authorBmp.recycle();
			}
			return bitmap1;
		}
		return 	null;
	}

	/**
	 * The argument is a bare file name inside the trip folder; .jpg is added to it.
	 */
	public boolean setFrontCoverPath(String strPath){
		String str = DefinitionAdv.getFootfolder(this.getTraceLineMd5()) + strPath + ".jpg";
		return setFrontCoverPathWithPath(str);
	}

	/**
	 * Stores a cover copy under a new random name such as cover432100.jpg. Images within 900 by
	 * 360 are copied as they are, and larger ones are cropped to 900 by 360. On an unreadable size
	 * or any error the old name is restored and false is returned. On success the old cover file
	 * is deleted and index.txt is saved.
	 */
	public boolean setFrontCoverPathWithPath(String strFilePath){
		File file = new File(strFilePath);
		if (file.isFile() && file.exists()) {
			Log.e("setfrontcover","--------------> strFilePath="+strFilePath);
			String frontCoverNameOld = this.frontCoverName;
			Log.e("setfrontcover","finished frontCoverNameOld1="+frontCoverNameOld);

			// A random name makes each new cover a different file, so an image cached under the
			// old path is not reused.
			double d = Math.random() * 1000000;
			Log.e("setfrontcover","finished d="+d);
			this.frontCoverName = COVER + ((int)d) + ".jpg";
			String strCover = DefinitionAdv.getFootfolder(this.getTraceLineMd5()) + this.frontCoverName;
			try{
				Log.e("setfrontcover","strCover="+strCover);
				int[] iSize = NewImageUtil.readImgSize(strFilePath);
				Log.e("setfrontcover","iSize[0]="+iSize[0]);
				Log.e("setfrontcover","iSize[1]="+iSize[1]);
				if((iSize[0] == -1) || (iSize[1] == -1)){
					this.frontCoverName = frontCoverNameOld;
					return false;
				}
				if((iSize[0] <= 900) && (iSize[1] <= 360)){
					Log.e("setfrontcover","copyFile file");
					FileUtil.copyFile(strFilePath,strCover);
				}
				else
				{
					Log.e("setfrontcover","cropBitmapFile file");
					NewImageUtil.cropBitmapFile(strFilePath,strCover,900,360,false);
				}
			}catch (Exception e){
				Log.e("setfrontcover","error occured");
				e.printStackTrace();
				this.frontCoverName = frontCoverNameOld;
				return false;
			}
			Log.e("setfrontcover","finished");
			String frontCoverNameFile = DefinitionAdv.getFootfolder(this.getTraceLineMd5()) + frontCoverNameOld;
			Log.e("setfrontcover","finished frontCoverNameOld2="+frontCoverNameOld);
			if(FileUtil.fileExist(frontCoverNameFile) && !this.frontCoverName.equals(frontCoverNameOld))
			{
				FileUtil.delFile(frontCoverNameFile);
				Log.e("setfrontcover","finished frontCoverNameOld3="+frontCoverNameOld);
			}
			saveConfigData();
			Log.e("setfrontcover","saveConfigData done");
			return true;
		}
		else
			return false;
	}

	/**
	 * Scales the image to 200 by 200, saves it as a new randomly named icon in the trip folder,
	 * deletes the file with the old name, saves index.txt and returns the scaled bitmap. It
	 * returns null if the file is missing, cannot be decoded or cannot be saved.
	 */
	public Bitmap setFrontIconPathWithPath(String strFilePath,Context ctx){

			Log.e("setfrontcover","-------------->setFrontIconPathWithPath "+" strFilePath="+strFilePath);
			File file = new File(strFilePath);
			if (file.isFile() && file.exists()) {
				Bitmap bmp  = ImageUtil.getBitmapFromFile(strFilePath);
				if(bmp == null){
					return null;
				}
				Log.e("setfrontcover","-------------->setFrontIconPathWithPath 1"+" strFilePath="+strFilePath);
				Bitmap authorBmp = null;
				try{
				 authorBmp = ImageUtil.ScaleBitmap(bmp,200,200);
				Log.e("setfrontcover","-------------->setFrontIconPathWithPath 2"+" strFilePath="+strFilePath);
				if(bmp != null && !bmp.isRecycled()){
					bmp.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
				Log.e("setfrontcover","--------------> strFilePath="+strFilePath);
				String frontCoverNameOld = this.frontIconName;
				Log.e("setfrontcover","finished frontIconNameOld="+frontCoverNameOld);

				double d = Math.random() * 1000000;
				Log.e("setfrontcover","finished d="+d);
				this.frontIconName = ICON + ((int)d) + ".jpg";
				String strIcon = DefinitionAdv.getFootfolder(this.getTraceLineMd5()) + this.frontIconName;
				try{
					ImageUtil.saveMyBitmap(authorBmp, strIcon, "jpg");

				}catch (Exception e){
					Log.e("setfrontcover","error occured");
					e.printStackTrace();
					this.frontIconName = frontCoverNameOld;
					return null;
				}
				Log.e("setfrontcover","finished");
				String frontCoverNameFile = DefinitionAdv.getFootfolder(this.getTraceLineMd5()) + frontCoverNameOld;
				Log.e("setfrontcover","finished frontIconNameOld="+frontCoverNameOld);
				if(FileUtil.fileExist(frontCoverNameFile) && !this.frontCoverName.equals(frontCoverNameOld))
				{
					FileUtil.delFile(frontCoverNameFile);
					Log.e("setfrontcover","finished frontIconNameOld="+frontCoverNameOld);
				}


				saveConfigData();
				Log.e("setfrontcover","saveConfigData done");
				return authorBmp;
			}
			else
				return null;
	}

	/**
	 * Shape: {"md5":...,"time":...,"dist":...,"Info":[point JSON...]}. Time and distance are both
	 * recomputed through their getters.
	 */
	public String getFootLineJson() {
		String Json = "{" + "\"md5\":\"" + this.getTraceLineMd5() + "\"," +
				"\"time\":\"" + this.getSumTimer() + "\"," +
				"\"dist\":\"" + this.getSumDist() + "\"," +
				"\"Info\":" + "[" + this.getJsonData() + "]"+
				"}";
		return Json;
	}

	/**
	 * Shape: {"Info":[{"id":title,"md5":...,"time":...,"dist":...,"action":[...]}]}, where the
	 * inner object is closed by getFootJsonData.
	 */
	public String getFootLineJson2() {
		String name = "\"id\":\"" + this.getLineTitle() + "\",";
		String Json = "{" + "\"Info\":" + "["
				+ "{" + name + "\"md5\":\"" + this.getTraceLineMd5() + "\"," + "\"time\":\"" +
				this.getSumTimer() + "\"," + "\"dist\":\"" + this.getSumDist() + "\"," + this.getFootJsonData()
				+ "]}";
		return Json;
	}

	/**
	 * Collects actions from the points rather than the flat list and sorts them by TraceAction's
	 * natural order.
	 */
	public List<TraceAction> getAllAction() {
		List<TraceAction> thisActionList = new ArrayList<>();
		for (int i = 0; i < pointList.size(); i++) {
			thisActionList.addAll(pointList.get(i).actionList);
		}
		Collections.sort(thisActionList);
		return thisActionList;
	}

	/**
	 * Distances below 1 m show a dash placeholder; from 1000 m the value is shown in kilometres.
	 * Example: 1500 gives "1.5" followed by the km label, while 640 gives "640" followed by the
	 * metre label.
	 */
	public String FormatDistance() {
		DecimalFormat df = new DecimalFormat("0.##");
		float distance = getSumDist();
		if (distance < 1) {
			return "— —  ";
		}

		if (distance >= 1000) {
			distance = distance / 1000;
			return df.format(distance) + OtherAppUtil.getLangStr("spot_dist_km");
		}
		return df.format(distance) + OtherAppUtil.getLangStr("spot_dist_mi");
	}

	public String getTraceLineHtmlPath() {
		String strPath =  DefinitionAdv.getFootfolder(this.getTraceLineMd5()) + "index.html";
		return strPath;
	}

	public String getTraceLineFootHtmlPath(){
		String strPath =  DefinitionAdv.getFootfolder(this.getTraceLineMd5()) + "foot.html";
		return strPath;
	}

	/**
	 * For photos without a known size, reads the size from the file, and makes this photo the
	 * cover when the trip has none. An action with the placeholder spot tag first gets
	 * "NoFindSpotTag", then the name and id of a nearby spot if one is found.
	 */
	public void updateAction(TraceAction action) {
		if (action == null)
			return;

		if(action.getType() == 0 && (action.getImageWidth() == -1 || action.getImageHeight() == -1)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			String strImgPath = action.getActionImagePath(this.getTraceLineMd5());
			File fileImg = new File(strImgPath);
			if (fileImg.exists()) {
				BitmapFactory.decodeFile(strImgPath, options);
				action.setImageWidth(options.outWidth);
				action.setImageHeight(options.outHeight);
			}

			String cover = getFrontCoverPath();
			MyApp.saveLog("updateAction    getFrontCoverPath "+cover,"trace.txt");

			File file = new File(cover);
			if (!file.isFile() || !file.exists()) {
				String str = DefinitionAdv.getFootfolder(getTraceLineMd5()) + action.getActionFileName();
				MyApp.saveLog("updateAction    str "+str,"trace.txt");
				setFrontCoverPathWithPath(str);
			}
		}

		if(action.getSpotTag().equalsIgnoreCase("DefSpotTag") ){
			action.setSpotTag("NoFindSpotTag");
			ITourData td = MyApp.getNearbySpotAllIncluded(action.getLat(), action.getLng());
			if( td!=null ){
				MyApp.saveLog("updateAction td.getTourName()=  "+td.getTourName(),"getNearbySpotAllIncluded.log");
				action.setSpotTag(td.getTourName());
				action.setSpotId(td.getTourId());
			}
		}

	}

	/**
	 * 交换list的位置
	 * @param idx1
	 * @param idx2
	 */
	public void exchangeActionListAll(int idx1,int idx2){
		if(idx1 >= actionList.size() || idx1 < 0)
			return;
		if(idx2 >= actionList.size() || idx2 < 0)
			return;
		TraceAction action1 = actionList.get(idx1);
		TraceAction action2 = actionList.get(idx2);
		actionList.remove(idx1);
		actionList.add(idx1,action2);
		actionList.remove(idx2);
		actionList.add(idx2,action1);
		saveAllActionData();
	}

	/**
	 * 把整个轨迹删除
	 */
	public void removeTraceLineAllData(){
		String strPath = DefinitionAdv.getFootfolder(this.getTraceLineMd5());
		Log.e("HHEE","removeTraceLineAllData "+strPath);
		try {
			FileUtil.delAllFile(strPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if( parentObj!=null )
			parentObj.removeTraceLine(this);
		if(FileUtil.fileExist(strPath)){
			Log.e("HHEE","还没有删干净 removeTraceLineAllData "+strPath);
		}

	}


	/**
	 * 获取最大时间戳
	 * @return
	 */
	public long getMaxTimer(){
		long max = 0;
		int sz = this.size();
		TracePoint tp;
		for (int i = 0; i < sz; i++) {
			tp = this.getTracePoint(i);
			int szac = tp.getsize();
			for (int j = 0; j < szac; j++) {
				TraceAction ta = tp.getTraceAction(j);
				if(max < ta.getTimeStamp())
					max = ta.getTimeStamp();
			}
		}

		for (int i = 0; i < actionList.size(); i++) {
			TraceAction action = actionList.get(i);
			if(max < action.getTimeStamp())
				max = action.getTimeStamp();
		}

		return max;
	}

	/**
	 * Lists photo and audio actions whose files exist as [{"id":time,"name":file},...]. The
	 * leading comma is removed, and with no such files the result is "[]".
	 */
	public String getUploadFileJson(){
		String result = "";
		String str = "";
		for (int i = 0; i < actionList.size(); i++) {
			str = null;
			TraceAction action = actionList.get(i);
			if(action.getType() == 0 || action.getType() == 1 )
				str =action.getActionFileName();
			if(str != null){
				String path = DefinitionAdv.getFootfolder(this.traceLineMd5) + str;
				File f = new File(path);
				if(f.exists()){
					result += ",{\"id\":\"" + action.getTimeStamp() + "\",\"name\":\"" + str + "\"}";
				}
			}
		}
		if(result.length() > 1){
			String sUp = result.replaceFirst(",","");
			result = "[" + sUp + "]";
		}
		else{
			result = "[" + result + "]";
		}

		return result;
	}

	/**
	 * Deletes old zips, packs the three data files into t.zip, then renames it to the MD5 of its
	 * contents plus .zip and returns that name. It returns an empty string if the zip was not
	 * created.
	 */
	public String configFileZip()
	{
		removeConfigFileZip();
		String zip_path = DefinitionAdv.getFootfolder(this.traceLineMd5) + "t.zip";
		File zipfile = new File(zip_path);
		String strPath = DefinitionAdv.getFootfolder(this.traceLineMd5);
		List<String> lst = new ArrayList<>();
		lst.add(strPath + File.separator + cfgDataName);
		lst.add(strPath + File.separator + pointDataName);
		lst.add(strPath + File.separator + actionDataName);
		ZipCompressor zp = new ZipCompressor(zip_path);
		zp.compressFileList(lst);
		String nameMdt = "";
		if (new File(zip_path).exists()) {
			try {
				nameMdt = MD5Util.getMd5ByFile(zipfile);
				String strNewZip = DefinitionAdv.getFootfolder(this.traceLineMd5) + nameMdt + ".zip";
				nameMdt += ".zip";
				File newZipfile = new File(strNewZip);
				newZipfile.delete();
				zipfile.renameTo(newZipfile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nameMdt;
	}

	/**
	 * Deletes every .zip in the trip folder, matching the extension without regard to case, so a
	 * new config zip never sits beside an older one.
	 */
	public void removeConfigFileZip(){
		String strPath = DefinitionAdv.getFootfolder(this.traceLineMd5);
		File imgdir = new File(strPath);
		File[] files = imgdir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File img = files[i];

			if (img.isFile()) {
				String fileNameStr = img.getName();
				int extIndex = fileNameStr.lastIndexOf(".");
				if (extIndex != -1) {
					String fileExtName = fileNameStr.substring(extIndex + 1);
					MyApp.saveLog(  "removeConfigFileZip "+fileExtName,"trace.txt");
					if(fileExtName.equalsIgnoreCase("zip")){
						img.delete();
					}
				}
			}
		}
	}

	/**
	 * Puts the fresh config zip first, followed by every .jpg and .amr file in the trip folder.
	 */
	public List<String> getUploadFileList(){
		List<String> listUpload = new ArrayList<String>();
		String strPath = DefinitionAdv.getFootfolder(this.traceLineMd5);
		listUpload.add(strPath+configFileZip());
		File imgdir = new File(strPath);
		File[] files = imgdir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File img = files[i];

			if (img.isFile()) {
				String fileNameStr = img.getName();
				int extIndex = fileNameStr.lastIndexOf(".");
				if (extIndex != -1) {
					String fileExtName = fileNameStr.substring(extIndex + 1);
					if(fileExtName.equalsIgnoreCase("jpg") || fileExtName.equalsIgnoreCase("amr")){
						MyApp.saveLog(  "getUploadFileList "+img.getAbsolutePath(),"trace.txt");
						listUpload.add(img.getAbsolutePath());
					}

				}
			}
		}
		return listUpload;
	}

	/**
	 * Escapes text for a single-quoted JavaScript string inside an HTML page. Quotes, backslashes
	 * and line breaks are escaped; < and > become \x3c and \x3e so text like </script> cannot end
	 * the script block; U+2028 and U+2029 are escaped because JavaScript treats them as line
	 * breaks.
	 */
	public static String escapeJsString(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\x3c"); break;
			case '>': sb.append("\\x3e"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Defines ft helpers and window.Android.getTraceInfo, which returns the getFootLineJson2
	 * string inside a single-quoted literal; only the title goes through escapeJsString.
	 */
	public String getOfflineJs(){
		String tra = "var ft = {};"+System.getProperty("line.separator") + "ft.getTraceTitle=function(){return '" + escapeJsString(lineTitle) + "'} ";
		tra += System.getProperty("line.separator") +"ft.getCurrentFoot=function(){return 'window.Android.getTraceInfo()'}";
		tra += System.getProperty("line.separator") +"ft.getTitleIcon=function(){return '" + MyApp.getInstance().getPackageName() + ".png'}";
		tra += System.getProperty("line.separator") + " var myMd5='"+this.getTraceLineMd5()+"';"+System.getProperty("line.separator");
		tra += "window.Android.getTraceInfo=function(){return '"+this.getFootLineJson2()+"';}"+System.getProperty("line.separator");
		return tra;
	}

	/**
	 * Like getOfflineJs but for the HTML export: adds the relative trip path, the bounding-box
	 * functions and getFootLineHtmlJson as the trace info.
	 */
	public String getHtmlOfflineJs() {
		StringBuffer sb = new StringBuffer();
		sb.append("var ft = {};"+System.getProperty("line.separator") + "ft.getTraceTitle=function(){return '" + escapeJsString(lineTitle) + "'} ");
		sb.append(System.getProperty("line.separator") + "ft.getCurrentFoot=function(){return 'window.Android.getTraceInfo()'}");
		sb.append(System.getProperty("line.separator") + "ft.getTracePath=function(){return '../"+this.getTraceLineMd5()+"/'}");
		sb.append(System.getProperty("line.separator"));
		sb.append(getFootLineCoordString());
		sb.append("window.Android.getTraceInfo=function(){return '"+this.getFootLineHtmlJson()+"';}" + System.getProperty("line.separator"));
		String tra = sb.toString();
		return tra;
	}




	/**
	 * 提供给html 用的json格式 有描述
	 * @return
	 */
	public synchronized String getFootLineHtmlJson() {
		StringBuffer sb = new StringBuffer();
		sb.append("{\"Info\":[");
		int j = 0;
		for (int i = 0; i < pointList.size(); i++) {
			if(pointList.get(i).isImageAction() && pointList.get(i).actionList.size() > 0) {
				if (j > 0) {
					sb.append(",");
				}
				sb.append(pointList.get(i).getHtmlActionJsons());
				j++;
			}
		}
		sb.append("]}");
		return sb.toString();
	}

	/**
	 * Exposes the getCoord bounds as four functions that return the values as strings.
	 */
	public synchronized String getFootLineCoordString() {
		double[] coord = this.getCoord();
		StringBuffer sb = new StringBuffer();
		sb.append("window.Android.minLat=function(){return '"+coord[0]+"';}" + System.getProperty("line.separator"));
		sb.append("window.Android.minLng=function(){return '"+coord[1]+"';}" + System.getProperty("line.separator"));
		sb.append("window.Android.maxLat=function(){return '"+coord[2]+"';}" + System.getProperty("line.separator"));
		sb.append("window.Android.maxLng=function(){return '"+coord[3]+"';}" + System.getProperty("line.separator"));
		String tra = sb.toString();
		return tra;
	}

	/**
	 * Bounds cover only points that have actions, in the order minLat, minLng, maxLat, maxLng.
	 * With no such points the sentinel values 9999 and -9999 are passed to
	 * GeoCoordinate.autoConvertCoord unchanged.
	 */
	public synchronized double[] getCoord() {
		double minLat = 9999.0;
		double minLng = 9999.0;
		double maxLat = -9999.0;
		double maxLng = -9999.0;
		for (int i = 0; i < pointList.size(); i++) {
			if(pointList.get(i).actionList.size() > 0) {
				double dLat = pointList.get(i).getLatitude();
				double dLng = pointList.get(i).getLongitude();
				minLat = Math.min(minLat,dLat);
				minLng = Math.min(minLng,dLng);
				maxLat = Math.max(maxLat,dLat);
				maxLng = Math.max(maxLng,dLng);
			}
		}
		GeoCoordinate res1 = GeoCoordinate.autoConvertCoord(minLat, minLng);
		GeoCoordinate res2 = GeoCoordinate.autoConvertCoord(maxLat, maxLng);
		double [] res = new double[4];
		res[0] = res1.getLatitude();
		res[1] = res1.getLongitude();
		res[2] = res2.getLatitude();
		res[3] = res2.getLongitude();
		return res;
	}



}
