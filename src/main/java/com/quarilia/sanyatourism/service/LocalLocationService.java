/*
 * Runs GPS tracking as an Android service and keeps the shared location state in static fields, so
 * other code can call its helpers without an instance. Starting the service registers one lazily
 * created listener with the system LocationManager. The interval and distance for that listener
 * come from folder names under DefinitionAdv.getFootfolder(). Destroying the service unregisters
 * the listener and drops both it and the criteria. Each fix reaches updateLocation, which drops
 * near-zero coordinates, applies an optional shift, stamps a GeoCoordinate and passes it to the
 * global last-coordinate list and the trace filter. The remaining methods turn two coordinates
 * into distances and bearings measured from north.
 */
package com.quarilia.sanyatourism.service;

import android.app.Service;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.GenUtil;
import com.quarilia.sanyatourism.trace.DateUtil;
import com.quarilia.sanyatourism.trace.TracePointFilter;

import java.io.File;

public class LocalLocationService extends Service {
	/**
	 * Cached map type; -1 means not yet resolved, and getMapType reuses it only once it is above
	 * zero.
	 */
	public static int mapType=-1;
	private static final String TAG="LocalLocationService";
	public static boolean isStartLocation = false;
	/**
	 * Cached GPS thresholds; -1 means not yet read, so the getters rescan the folder until they
	 * find a positive value.
	 */
	public static int minDist = -1;
	public static int minTimer= -1;
	/**
	 * Radius in metres that compDist multiplies the central angle in radians by.
	 */
	public  static  final double FINAL = 6378137.0;

	/**
	 * These three are shared by all callers. The getters create them lazily and
	 * clearLocationObject sets them back to null, so the next use builds fresh objects.
	 */
	private static Criteria criteria;
	private static LocationManager loctionManager;
	private static MyLocationListener myLocationListenner;

	@Override
	public IBinder onBind(Intent intent) {
		// Not a bound service; clients control it only by starting and stopping it.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Keeps the default return value; the base implementation calls onStart, where location
		// requests begin.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		MyApp.appendLogContext("LocalLocationService called");
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		
		// Location requests begin here rather than in onCreate, so they follow each start request.
		initLocation();
		isStartLocation=true;
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		// Unregisters the listener before the flag drops, so a stopped service leaves no listener
		// attached.
		clearLocationObject();
		isStartLocation=false;
		super.onDestroy();
	}
	
	public static LocationManager getLocationManager(){
		if(null==loctionManager){
			// Uses the application instance from MyApp, so this works even when the service is not
			// running.
			loctionManager = (LocationManager) MyApp.getInstance().getSystemService(LOCATION_SERVICE);
		}
		return loctionManager;
	}
	
	/**
	 * Asks for fine accuracy without altitude, bearing, speed or cost; in this class only
	 * getLastLocation uses it, to pick a provider.
	 */
	public static Criteria getCriteria(){
		if(criteria==null){
			criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setCostAllowed(false);
			criteria.setPowerRequirement(Criteria.POWER_HIGH);
		}
		return criteria;
	}
	
	public static MyLocationListener getMyLocationListener(){
		if(myLocationListenner==null){
			
			myLocationListenner=new MyLocationListener();
		}
		return myLocationListenner;
	}
	
	/**
	 * Returns null when no enabled provider matches the criteria; otherwise returns that
	 * provider's cached fix, which may itself be null.
	 */
	public static Location getLastLocation(){
		LocationManager lm = getLocationManager();
		if(null!=lm){
			Criteria criteria = getCriteria();
			String bestProvider =  lm.getBestProvider(criteria, true);
			if(bestProvider==null){
				return null;
			}
			return lm.getLastKnownLocation(bestProvider);
		}else{
			return null;
		}
	}
	
	public static void clearLocationObject(){
		if(loctionManager!=null){
			try {
				// Runs even when no listener was created. Any exception is printed, and the fields
				// below are cleared either way.
				loctionManager.removeUpdates(myLocationListenner);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		myLocationListenner = null;
		criteria = null;
	}
	

	/**
	 * A non-empty "map" test parameter wins and overwrites the cache on each call. Otherwise a
	 * positive cached value is reused. Failing that, the first directory named map_<n> sets the
	 * value, e.g. map_2 gives 2. With no such folder the result stays -1.
	 */
	public static int getMapType(){
		String value = DefinitionAdv.getTestParameter("map");
		if(!value.equals("")){
			mapType =DataLoad.getIntVal(value);
			MyApp.saveLog("getMapType mapType="+mapType, "config.txt");
			return mapType;
		}
		if(mapType>0){
			return mapType;
		}
		MyApp.getValueFromConfigAssets("map");
		String rootpath = DefinitionAdv.getFootfolder();
		File rootFolder = new File(rootpath);
		File[] allFiles = rootFolder.listFiles();
		if(allFiles!=null){
			for(int i = 0 ;i < allFiles.length;i++){
				if(allFiles[i].isDirectory()){
					if(allFiles[i].getName().startsWith("map_")){
						// Drops the four-character map_ prefix.
						String gpstime= allFiles[i].getName().substring(4);
						try {
							mapType = DataLoad.getIntVal(gpstime);
						} catch (Exception e) {
						}
						// Stops at the first match in listFiles order, which is unspecified, so
						// only one such folder gives a predictable result.
						break;
					}
				}
			}
		}
		return mapType;
	}
	
	/**
	 * Reads seconds from a folder named gpstime_<n> and stores milliseconds, e.g. gpstime_5 gives
	 * 5000. A missing, unparsable or non-positive value falls back to 3000 ms, so after the first
	 * call the cache is always positive.
	 */
	public static int getMinTimer(){
		if(minTimer>0){
			return minTimer;
		}
		String rootpath = DefinitionAdv.getFootfolder();
		File rootFolder = new File(rootpath);
		File[] allFiles = rootFolder.listFiles();
		if(allFiles!=null){
			for(int i = 0 ;i < allFiles.length;i++){
				if(allFiles[i].isDirectory()){
					if(allFiles[i].getName().startsWith("gpstime_")){
						String gpstime= allFiles[i].getName().substring(8);
						try {
							minTimer = DataLoad.getIntVal(gpstime)*1000;
						} catch (Exception e) {
						}
						break;
					}
				}
			}
		}
		if(minTimer<1){
			minTimer = 3000;
		}
		return minTimer;
	}
	
	/**
	 * Reads metres from a folder named gpsdist_<n>, e.g. gpsdist_10 gives 10. Without one the
	 * cache stays -1 and is rescanned on every call, while callers get 0, meaning no distance
	 * filter.
	 */
	public static int getMinDist(){
		if(minDist>0){
			return minDist;
		}
		String rootpath = DefinitionAdv.getFootfolder();
		File rootFolder = new File(rootpath);
		File[] allFiles = rootFolder.listFiles();
		if(allFiles!=null){
			for(int i = 0 ;i < allFiles.length;i++){
				if(allFiles[i].isDirectory()){
					if(allFiles[i].getName().startsWith("gpsdist_")){
						String gpstime= allFiles[i].getName().substring(8);
						try {
							minDist = DataLoad.getIntVal(gpstime);
						} catch (Exception e) {
						}
						break;
					}
				}
			}
		}
		return Math.max(minDist, 0);
	}
	
	/**
	 * Returns the walk-mode flag; updateLocation and autoConvertCoord call it but ignore the
	 * result.
	 */
	public static boolean getSceneArea() {
		return GlobalParam.isWalkMode();
	}

	/**
	 * Requests the GPS provider by name and ignores the criteria. The interval and distance come
	 * from getMinTimer and getMinDist. Failures such as a missing permission are printed, not
	 * rethrown.
	 */
	public static void initLocation(){
		LocationManager lm =getLocationManager();
		if(lm==null){
			GenUtil.print(TAG, "initLocation lm is null...");
			return;
		}
		// Called for its side effect of filling myLocationListenner, which the next step reads
		// directly.
		getMyLocationListener();
		try{
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, getMinTimer(), getMinDist(), myLocationListenner);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void updateLocation(Location location) {
		if(null==location){return;}
		// Fixes within 0.01 degrees of the equator or the prime meridian are treated as invalid
		// and dropped, e.g. latitude 0.005.
		if(Math.abs(location.getLatitude())<0.01 || Math.abs(location.getLongitude())<0.01){
			return;
		}
		
		MyApp.saveLog("LocalLocationService onLocationChanged  "+location.getLatitude()+"　"+ location.getLongitude()+"　"+location.getAccuracy()+ "　" + DefinitionAdv.getLocationShiftLat()+"　"+location.getAccuracy()+"　"+location.getProvider()+"　","updateLocationspecialtest.log");
		// This runs only when a shift is configured. While the location shift is still zero, the
		// first fix seeds it through setlocationShift. Once the shift is non-zero, it is added to
		// each fix's latitude and longitude.
		if( Math.abs(DefinitionAdv.getDShiftLat())>0 || Math.abs(DefinitionAdv.getDShiftLng())>0){
			if( DefinitionAdv.getLocationShiftLat()==0 && DefinitionAdv.getLocationShiftLng()==0 ){
				DefinitionAdv.setlocationShift(location.getLatitude(), location.getLongitude());
			}
			if(Math.abs(DefinitionAdv.getLocationShiftLat())>0 || Math.abs(DefinitionAdv.getLocationShiftLng())>0){
				location.setLatitude(location.getLatitude()+DefinitionAdv.getLocationShiftLat());
				location.setLongitude(location.getLongitude()+DefinitionAdv.getLocationShiftLng());
			}
		}
		
		MyApp.appendLogContext("LocalLocationService 系统GPS　"+" lng "+location.getLongitude()+" lat "+location.getLatitude()+" Accuracy "+location.getAccuracy()+" minTime:"+getMinTimer()+" minDist:"+getMinDist()+" provider:"+location.getProvider());
		
		double lat =location.getLatitude();
		double lng = location.getLongitude();
		// Accuracy in metres, truncated to an int, e.g. 12.9 becomes 12.
		int accuracy = (int)location.getAccuracy();
		GlobalParam instance = GlobalParam.getInstance();
		
		if(!GenLocation.isFirstLocation){
			//如果第一次定位，需判断定位的精确坐标系，并重置是否国内的标志，以调整重画方式
			instance.setChina(Rectangle.IsInsideChina(new GeoCoordinate(lat,lng)));
			GenLocation.isFirstLocation=true;
		}	
		getSceneArea();
		GeoCoordinate p = new GeoCoordinate();
		p.setLatitude(lat);
		p.setLongitude(lng);
		long timer = DateUtil.getMillis();
		p.setTimer(timer);
		p.setAccuracy(accuracy);
		p.setGps(true);
		
		// The GPS timestamp is updated for every fix that passed the zero check, even one too
		// inaccurate to keep below.
		GlobalParam.getInstance().setLastGpsTimer(timer);
		// Only points below the trace filter's accuracy limit join the last-coordinate list, but
		// every point still goes to the filter.
		if (p.getAccuracy() < TracePointFilter.getMaxAccuracy()) {
			GlobalParam.addLastCoord(p);
		}
		TracePointFilter.getInstance().locationPoints(p);
		String text = "lat:" + p.getLatitude() + " lng:" + p.getLongitude()
				+ " ac:" + p.getAccuracy();
		String msg = "Local GPS： " + text;
		
		MyApp.saveGPSLog(msg+" minTime:"+getMinTimer()+" minDist:"+getMinDist());
	}

	public static void ClearCacheForWebView(WebView webView) {
	}

	private static final String APP_CACAHE_DIRNAME = "/webcache";
	/**
	 * Turns on JavaScript, DOM storage, databases and app cache, and prefers cached content over
	 * the network. Databases and app cache live under webcache in the app's files directory. A
	 * null view is ignored.
	 */
	public static void setCacheForWebView(WebView webView) {
		if (webView != null) {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setDatabaseEnabled(true);
			String cacheDirPath = MyApp.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
			webView.getSettings().setDatabasePath(cacheDirPath);
			webView.getSettings().setAppCachePath(cacheDirPath);
			webView.getSettings().setAppCacheEnabled(true);
		}
	}
	
	/**
	 * Ellipsoidal distance in metres from Location.distanceBetween; the arguments are taken in
	 * order as lat1, lon1, lat2, lon2.
	 */
	public static  double getDistance(double laleft,double lolow,double laright,double loup)
	{
		float[] results=new float[1];
		Location.distanceBetween(laleft,lolow,laright,loup, results);
		return results[0];
	}


	/**
	 * Great-circle distance by the spherical law of cosines on a sphere of radius FINAL, e.g. two
	 * points one degree of latitude apart give about 111319 m.
	 */
	public static  double compDist(double lat1,double lon1,double lat2,double lon2) {

		double Lat1 = calcDegree(lat1);

		double Lon1 = calcDegree(lon1);

		double Lat2 = calcDegree(lat2);

		double Lon2 = calcDegree(lon2);

		double dValue = Math.abs(Math.acos(Math.sin(Lat1)*Math.sin(Lat2) + Math.cos(Lat1)*Math.cos(Lat2)*Math.cos(Lon1-Lon2))*FINAL);

		return (dValue);
	}

	/**
	 * Logs a point offset by spot along a bearing of direction30 degrees, adding the cosine to the
	 * latitude and the sine to the longitude; nothing is returned or stored.
	 */
	public void getNewPoint(double lat,double lng,double direction30,int spot){
		double PI = Math.PI;
		double newlat = Math.cos(direction30*PI/180)*spot;
		double newlng = Math.sin(direction30*PI/180)*spot;

		Log.e("test"," lat "+lat+" lng "+lng+" newLat "+(lat+newlat)+" newLng "+(lng+newlng));
	}

	/**
	 * Gives 0 to 90 degrees between the segment and the east-west axis. It uses absolute
	 * differences, so direction is lost; e.g. equal latitude and longitude differences give 45.
	 * Identical points produce NaN, which rounds to 0.
	 */
	public static  int compAngle(double lat0,double lon0,double lat1,double lon1) {

		double dValueY = Math.abs(lat0 - lat1);

		double dValueX = Math.abs(lon0 - lon1);

		double dValue 	= dValueY/Math.sqrt(dValueX*dValueX+dValueY*dValueY);

		double dRotateAngle = Math.asin(dValue)/Math.PI*180;
		return Math.round((float)dRotateAngle);
	}

	public static double calcDegree(double dDegree) {

		return  ( dDegree * Math.PI ) / 180;

	}

	// return north direction angle  curlatitude:当前纬度   curlongitude当前经度longitude 目标经度   latitude 目标纬度
	public static  int directionAngle(double latitude,double longitude) {
		// Finds the bearing from the rough current location to the target. x is the east-west
		// distance along the target latitude and y is the north-south distance along the target
		// longitude, each signed by direction. getAngle then turns x and y into degrees. Returns
		// -1000 for a near-zero current fix and 0 when no rough fix is ready.
		double angle = 0;
		GlobalParam gp = GlobalParam.getInstance();
		if(gp.locationReady_rough()){
			GeoCoordinate lastLocation = gp.getLocationRough();
			if(Math.abs(lastLocation.getLatitude())<0.01 || Math.abs(lastLocation.getLongitude())<0.01){
				return -1000;
			}
			double curlongitude = lastLocation.getLongitude();
			double curlatitude = lastLocation.getLatitude();
			float[] results=new float[1];
			Location.distanceBetween(latitude,curlongitude,latitude,longitude, results);	
			double x = results[0];				//横坐标(Y)
			if(longitude<curlongitude){
				x = -x;
			}
			
			Location.distanceBetween(curlatitude,longitude,latitude,longitude, results);			
			double y = results[0];				//纵坐标(X)
			if(latitude<curlatitude){
				y = -y;
			}
			angle = getAngle(x, y);
			return (int)angle;
		}else{
			return 0;
		}
		
	}
	
	// return north direction angle 
	
	//curlatitude:当前纬度   curlongitude当前经度longitude 目标经度   latitude 目标纬度
	public static  int directionAngle(double curlatitude,double curlongitude,double latitude, double longitude,int minDistance) {
		// Builds the same signed x and y as the two-argument form, with two sentinels. It returns
		// -20000 whenever y is 0, which happens for equal latitudes even if the longitudes differ.
		// It returns -10000 when sqrt(x²+y²) is below minDistance metres, e.g. x 3 and y 4 give 5.
		double angle = 0;
			float[] results=new float[1];
			Location.distanceBetween(latitude,curlongitude,latitude,longitude, results);	
			double x = results[0];				//横坐标(Y)
			
			if(longitude<curlongitude){
				x = -x;
			}
			
			Location.distanceBetween(curlatitude,longitude,latitude,longitude, results);			
			double y = results[0];				//纵坐标(X)
			
			if(latitude<curlatitude){
				y = -y;
			}
			if(y==0){
				//停在原地，不设置导航路径
				return -20000;
			}
			angle = getAngle(x, y);
			double dDistance = Math.sqrt(x*x+y*y);
			MyApp.saveLog("dDistance="+dDistance, "addgps.txt");
			if(dDistance<minDistance){
				return -10000;
			}
			return (int)angle;
		
	}
	public static double[] directionAngleTest(double curlatitude,double curlongitude,double latitude, double longitude,int minDistance) {
		// Returns {angle, distance}; both entries stay -1000 when y is 0.
		double angle = 0;
		double values[] = new double[2];
		values[0] = -1000;
		values[1] = -1000;
			float[] results=new float[1];
			Location.distanceBetween(latitude,curlongitude,latitude,longitude, results);
			double x = results[0];				//横坐标(Y)
			
			if(longitude<curlongitude){
				x = -x;
			}
			
			Location.distanceBetween(curlatitude,longitude,latitude,longitude, results);			
			double y = results[0];				//纵坐标(X)
			
			if(latitude<curlatitude){
				y = -y;
			}
			if(y==0){
				//停在原地，不设置导航路径
				return values;
			}
			angle = getAngle(x, y);
			double dDistance = Math.sqrt(x*x+y*y);
			values[0] = angle;
			values[1]= dDistance;
			return values;
	}
	
	
	
	//curlatitude:当前纬度   curlongitude当前经度longitude 目标经度   latitude 目标纬度
	public static  int directionAngleTo(double latitude, double longitude,int minDistance) {
		// Returns -1000 when the rough location is near zero; otherwise the result follows the
		// five-argument directionAngle.
		GlobalParam gp = GlobalParam.getInstance();
		double curlatitude = gp.getLocationRough().getLatitude();
		double curlongitude = gp.getLocationRough().getLongitude();
		if(Math.abs(curlatitude)<0.01 || Math.abs(curlongitude)<0.01){
			return -1000;
		}
		return directionAngle(curlatitude,curlongitude,latitude, longitude,minDistance);
	}
	// return north direction angle 
	public static  int directionAngle(Location lastLocation, SpotPlace spot) {
		// Measures at the spot's own coordinates. x is the east-west distance along the spot's
		// latitude, positive when the spot's longitude is larger. y is the north-south distance
		// along the spot's longitude, positive when the spot is farther north. A null location
		// gives 0.
		double angle = 0;
		if(lastLocation!=null){
			double curlongitude = lastLocation.getLongitude();
			double curlatitude = lastLocation.getLatitude();
			float[] results=new float[1];
			Location.distanceBetween(spot.getTourLat(),spot.getTourLng(),spot.getTourLat(),curlongitude, results);	
			double x = results[0];				//横坐标(Y)
			if(spot.getTourLng()<curlongitude){
				x = -x;
			}
			Location.distanceBetween(spot.getTourLat(),spot.getTourLng(),curlatitude,spot.getTourLng(), results);			
			double y = results[0];				//纵坐标(X)
			if(spot.getTourLat()<curlatitude){
				y = -y;
			}
			angle = getAngle(x, y);
			return (int)angle;
		}else{
			return 0;
		}
		
	}
	
//	return north direction angle 
	public static  double getAngle(double x, double y) {
		// Turns signed east x and north y into degrees clockwise from north, from 0 to 360. For
		// example, x 1 and y 1 give about 45, y -1 gives about 135, and x -1 with y -1 gives about
		// 225. When y is 0 the result is 90 for x >= 0 and 270 otherwise.
		double angle = 0;
		if(y == 0){
			if(x>=0){
				angle = 90;
			}else {
				angle = 270;
			}
		}else{					
			double atan = Math.atan(Math.abs(x/y));
			atan = atan*180/3.14159;			//弧度转角度

			if(x>=0 && y>0){
				angle = 0 + atan;
			}else if(x>=0 && y<0) {
				angle = 180 - atan;
			}else if(x<0 && y<0) {
				angle = 180 + atan;
			}else if(x<0 && y>0) {
				angle = 360 - atan;
			}
		}
		return angle;
	}
	
	/**
	 * Builds a GeoCoordinate like updateLocation but without the 0.01 check or the shift, and
	 * returns it instead of sending it to the filter. When the China flag is set and the source is
	 * not "simulator", coordinates pass through EvilTransform.gcj2wgs. It never sets
	 * GenLocation.isFirstLocation, so the flag is recomputed on each call until updateLocation
	 * sets it.
	 */
	public static  GeoCoordinate autoConvertCoord(double lat,double lon,int accuracy, boolean isGps, String source){
		GlobalParam instance = GlobalParam.getInstance();
		
		if(!GenLocation.isFirstLocation){
			//如果第一次定位，需判断定位的精确坐标系，并重置是否国内的标志，以调整重画方式
			instance.setChina(Rectangle.IsInsideChina(new GeoCoordinate(lat,lon)));
					
		}
		getSceneArea();
		GeoCoordinate p = new GeoCoordinate();
		if(instance.isChina()&&!source.equals("simulator")){
			GeoCoordinate convertCoord = EvilTransform.gcj2wgs(lat,lon);
			p.setLatitude(convertCoord.getLatitude());
			p.setLongitude(convertCoord.getLongitude());
		}else{
			p.setLatitude(lat);
			p.setLongitude(lon);
		}
		
		long timer = DateUtil.getMillis();
		p.setTimer(timer);
		p.setAccuracy(accuracy);
		p.setGps(isGps);
		
		if (p.getAccuracy() < TracePointFilter.getMaxAccuracy()) {
			GlobalParam.addLastCoord(p);
		}
		return p;
	}
	
	public static int lastWebViewMode;
}
