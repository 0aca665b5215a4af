/*
 * Drives a Google Maps view for the tour app. It turns tour data, recommended routes, footprint
 * trace actions and the user's position into markers, circles and polylines, and moves the camera
 * for the requests that arrive through the AbstractMapLayout overrides. Markers live in three
 * keyed collections: markerList by tour id for spots shown at the current zoom,
 * routeLineMarkerList by tour id for route stops, and footMarkerList by trace timestamp. A
 * separate selected marker is kept apart from them, with its own label and area circle. Each
 * camera change queues one changeMarkerSatus pass, which asks getSpotListForCoordinate2 which
 * spots belong on screen and then adds or removes markers to match. A handler-driven loop
 * (animateTo, then animateStep every 50 ms, then autoAnimateFinish) moves one marker along a
 * footprint or route line and starts narration or info windows at each stop.
 */
package com.quarilia.sanyatourism.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import androidx.collection.LongSparseArray;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.AlikeMarkerObject;
import com.quarilia.sanyatourism.data.CityObject;
import com.quarilia.sanyatourism.data.CountryObject;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.ExploreObject;
import com.quarilia.sanyatourism.data.HotSpot;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.MarkerGroupObject;
import com.quarilia.sanyatourism.data.RouteDataObject;
import com.quarilia.sanyatourism.data.SceneObject;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.data.SubObject;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.floatwindow.FenceTool;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.image.ImageTools;
import com.quarilia.sanyatourism.image.RoundedImageView;
import com.quarilia.sanyatourism.runnable.GetLastCityInfoRunnable;
import com.quarilia.sanyatourism.runnable.ImageDownloadRunnable;
import com.quarilia.sanyatourism.service.AmapWifiInfo;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.LocalLocationService;
import com.quarilia.sanyatourism.service.MapZoomCache;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.service.Rectangle;
import com.quarilia.sanyatourism.service.TourWebAppInterface;
import com.quarilia.sanyatourism.service.onsiteObject;
import com.quarilia.sanyatourism.trace.TraceAction;
import com.quarilia.sanyatourism.trace.TracePoint;
import com.quarilia.sanyatourism.trace.TracePointFilter;
import com.quarilia.sanyatourism.tts.TtsService;
import com.quarilia.sanyatourism.util.GuideManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the map's listener interfaces and info-window adapter itself. The constructor
 * registers this object for marker, info window, map click, camera change and map load callbacks,
 * so those map events arrive in the methods below.
 */
public class  GoogleMapLayout extends AbstractMapLayout  implements GoogleMap.OnMarkerClickListener,
GoogleMap.OnMapLoadedCallback,GoogleMap.OnInfoWindowClickListener,GoogleMap.InfoWindowAdapter,GoogleMap.OnCameraChangeListener,
TouchableWrapper.OnGoogleMapTouchListener,GoogleMap.OnMapClickListener,GoogleMap.OnMapLongClickListener{

	/**
	 * Area circle around the selected spot. On deselection it is hidden rather than removed, and
	 * the next selection reuses it with a new center and radius.
	 */
	private Circle selectCircle;
	private GoogleMap map;
	private Marker myMarker = null;
	private Circle myCircle = null;
	/**
	 * Marker drawn for the current selection in place of the spot's normal marker, which
	 * initSelectMarkerPlay hides. selectMarkerLabel is its label and selectMarkerObject the data
	 * it stands for.
	 */
	private Marker selectMarker = null;
	private Marker selectMarkerLabel = null;
	private GoogleMarkerObject selectMarkerObject = null;
	static final int maxGroupPoints=50;
	/**
	 * Spot markers keyed by tour id. changeMarkerSatus keeps this in step with the spots visible
	 * at the current zoom, and markers built from on-site ids offset by 200000 are stored here
	 * too.
	 */
	SparseArray<GoogleMarkerObject> markerList = new SparseArray<GoogleMarkerObject>();
	/**
	 * Footprint markers keyed by the TraceAction timestamp. getInfoWindow finds an entry by
	 * parsing the marker title back into that timestamp.
	 */
	LongSparseArray<GoogleMarkerObject> footMarkerList = new LongSparseArray<GoogleMarkerObject>();	
	/**
	 * Recommended route stops keyed by tour id. A spot present here is not drawn again in
	 * markerList, so the route marker and its label take precedence.
	 */
	SparseArray<GoogleMarkerObject> routeLineMarkerList = new SparseArray<GoogleMarkerObject>();
	/**
	 * Moving marker of the line animation, plus its small circle and a stop marker; clear and
	 * clearMapLineAnim remove all three.
	 */
	private Marker mapLineMarker=null;
	private Circle mapLineCircle=null;
	private Marker mapLineStopMarker=null;
	/**
	 * Red segment from the last trace point to the current position, and the red tail line drawn
	 * instead when that segment is not drawn.
	 */
	Polyline myPolyline = null;
	Polyline myTestPolyline = null;
	Polyline routeLine;
	/**
	 * Marker whose info window was last built. It is hidden before a click or an animation step
	 * can open another one.
	 */
	Marker lastInfoWindowMarker = null;
	/**
	 * Re-entry guard for autoPlayChange, set while that method runs.
	 */
	private boolean bStarted = false;
	/**
	 * Start and end markers and the blue polyline of the route-app line. drawRouteAppLine does
	 * nothing while the polyline exists, so clearRouteAppLine must run before the line can be
	 * redrawn.
	 */
	Marker markerRouteStart = null;
	Marker markerRouteEnd = null;
	Polyline polylineRouteAppLine = null;
	
	public GoogleMapLayout(GoogleMap map,IMapAction mu) {
		super();
		this.map = map;
		if (map != null) {
			map.setOnMarkerClickListener(this);
			map.setOnInfoWindowClickListener(this);
			map.setInfoWindowAdapter(this);
			map.setOnMapClickListener(this);
			map.setOnCameraChangeListener(this);
			map.setOnMapLoadedCallback(this);
		}
		// mapAction must be set before init, because init and the startTraceLine call inside it
		// read it.
		mapAction = mu;
		init(mu);
	}
	
	

	/**
	 * Stops the line animation before anything is removed, so the pending 50 ms tick sees the stop
	 * flag and does not move a marker that is about to go. Each collection is emptied by first
	 * removing every marker and label from the map and then clearing the array; clearing the array
	 * alone would leave the drawn objects on the map.
	 */
	@Override
	public void clear(){
		super.clear();
		
		if(mMapLineAnim!=null)
			mMapLineAnim.setStop(true);
		
		int cout = 0;
		GoogleMarkerObject obj = null;
		cout = footMarkerList.size();
		for(int i=0;i<cout;i++){
			obj = footMarkerList.valueAt(i);
			clearMarkerObject(obj);
		}
		footMarkerList.clear();
		
		cout = routeLineMarkerList.size();
		for(int i=0;i<cout;i++){
			obj = routeLineMarkerList.valueAt(i);
			clearMarkerObject(obj);
		}
		routeLineMarkerList.clear();
		
		cout = markerList.size();		
		for(int i=0;i<cout;i++){
			obj = markerList.valueAt(i);
			clearMarkerObject(obj);
		}
		markerList.clear();
		
		// Single shapes held outside the collections are removed one by one and their fields
		// nulled, so later code recreates them instead of updating removed objects.
		if(routeLine!=null){
			routeLine.remove();			
			routeLine=null;
		}
		if(selectCircle!=null){
			selectCircle.remove();
			selectCircle = null;
		}
		if(myCircle!=null){
			myCircle.remove();
			myCircle = null;
		}
		if(myMarker!=null){
			myMarker.remove();
			myMarker = null;
		}
		if(this.mapLineMarker!=null){
			this.mapLineMarker.remove();
			this.mapLineMarker=null;
		}
		if(mapLineCircle!=null){
			mapLineCircle.remove();
			mapLineCircle=null;
		}
		if(this.mapLineStopMarker!=null){
			this.mapLineStopMarker.remove();
			this.mapLineStopMarker = null;
		}
		setMyPolylineToNull();
		setMyTestPolylineToNull();	
		allTraceLineClear();
	}
	
	/**
	 * Removes the red tail line, and does nothing when none exists.
	 */
	private void setMyTestPolylineToNull() {
		if(this.myTestPolyline!=null){
			this.myTestPolyline.remove();
			this.myTestPolyline = null;
		}
	}

	/***
	 * 清除轨迹线
	 */
	private void setMyPolylineToNull() {
		if(this.myPolyline!=null){
			this.myPolyline.remove();
			this.myPolyline = null;
		}
	}
	 
	
	@Override
	public void onMapClick(LatLng arg0) {
		// Forwards a tap on empty map to the host; the tapped position is not used.
		if(mapAction!=null){
			mapAction.mapOnClick();
		}
	}
	
	@Override
	public void onMapLongClick(LatLng arg0) {
		if(mapAction!=null){
			mapAction.mapOnLongClick();
		}
	}

	@Override
	public void dispatchTouchEvent(MotionEvent completeEvent) {
		// Only finger down and finger up restart the inherited map timer, so a long drag counts as
		// an interaction at its two ends only.
		if(completeEvent.getAction() == MotionEvent.ACTION_DOWN  || completeEvent.getAction() == MotionEvent.ACTION_UP)
			super.resetMapTimer();
		
			switch (completeEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				break;
			default:
				break;
			}		
	}
	

	
	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	/**
	 * Builds the info window for footprint markers only. The title holds a TraceAction timestamp,
	 * which autoAnimateFinish sets before opening the window; a title that does not parse becomes
	 * -1 and yields null. Spots (SpotPlace), unknown timestamps and a missing trace line all
	 * return null. Returning null here makes the map try getInfoContents, which also returns null,
	 * so the map's default window is used.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		String title = marker.getTitle();
		long t;
		try {
			t = Long.valueOf(marker.getTitle());
		} catch (Exception e) {
			t = -1;
			e.printStackTrace();
		}
		if(t==-1) return null;
		
		GoogleMarkerObject  obj = footMarkerList.get(t);
	
		if(obj==null||mLine==null) return null;
		
		if(obj.getObject() instanceof SpotPlace) return null;		

		
		// The host action is cast to Activity so its layout inflater can be used; mapAction must
		// therefore be an Activity here.
		Activity activity = (Activity)this.mapAction;
		View view=null;
		this.lastInfoWindowMarker = marker;
		TraceAction ta = (TraceAction)obj.getObject();
		if(ta==null) return null;

		if(activity==null)
			return null;
		// Type 0 shows a photo, type 1 returns no custom view, and any other type shows the
		// action's note text.
		switch(ta.getType()){
		case 0:
			// A photo already cached under the trace line's folder is shown directly. Its width
			// versus height picks the landscape or portrait layout.
			String path = DefinitionAdv.getFootfolder()+mLine.getTraceLineMd5()+File.separator+title+".jpg";
			if(new File(path).exists()){
				Bitmap bitmap=ImageDownLoader.getInstance().showCacheBitmap(path);
				// A cached bitmap that failed to load, or was recycled, gives no custom view.
				if(bitmap==null ||bitmap.isRecycled()) return null;
				if(bitmap.getWidth()>bitmap.getHeight()){
			     view = activity.getLayoutInflater().inflate(R.layout.view_marker_img, null);
				}else{
					view = activity.getLayoutInflater().inflate(R.layout.view_marker_img2, null);
				}
				RoundedImageView imageView = (RoundedImageView) view
						.findViewById(R.id.iv_icon);
				imageView.setImageBitmap(bitmap);
			}else{
				// Without a local file, the view is sized from the action's recorded image size
				// and the image is loaded from the share URL, with the local path passed as well.
				int maxWidth = DefinitionAdv.getScreenWidth();
				int defLoad = R.drawable.def_load; 
				if(ta.getImageWidth()>ta.getImageHeight()){
				view = activity.getLayoutInflater().inflate(R.layout.view_marker_img, null);
				}else{
					view = activity.getLayoutInflater().inflate(R.layout.view_marker_img2, null);
				}
				RoundedImageView imageView = (RoundedImageView) view
						.findViewById(R.id.iv_icon);
				// The recorded size is used only when neither side is -1. Portrait images get a
				// fixed height of 1.2 times the screen width. Landscape ones keep their ratio: a
				// 1080 px screen and an 800 by 600 image give 1080*600/800 = 810 px.
				if(ta.getImageWidth() != -1 && ta.getImageHeight() != -1){
	        		imageView.setImageWidth(maxWidth);
	        		if(ta.getImageHeight()>ta.getImageWidth()){
	        			imageView.setImageHeight((int)(maxWidth * 1.2));
	        		}else{
	        			imageView.setImageHeight(maxWidth * ta.getImageHeight()/ta.getImageWidth());
	        		}
	        	}
	        	// Portrait images use the second placeholder drawable while they load.
	        	if(ta.getImageWidth()<ta.getImageHeight()){
	        		defLoad = R.drawable.def_load2;
	        	}
				String	uri = ta.getActionImagePath(mLine.getTraceLineMd5());
				imageView.setUrl(NetWorkTools.getShareUrl()+mLine.getTraceLineMd5()+"/"+ta.getTimeStamp()+".jpg",uri,defLoad);
			}
			
			break;
		case 1:
			break;
		default:
			view = activity.getLayoutInflater().inflate(R.layout.view_marker_context, null);
			TextView textView = (TextView) view
					.findViewById(R.id.tv_infowindowother);
			textView.setText(ta.getActionNote());
			break;
		}
		return view;
	}

	/**
	 * Posted by init to run one second later. It builds the map for the host's init type, which
	 * defaults to 100 when there is no host.
	 */
	private void ansyInitMap() {
		Log.e("GMap","ansyInitMap  called ");
		
		int initType = 100;
		if(mapAction!=null)
			initType = mapAction.getInitMapType();
		Log.e("GMap","ansyInitMap type = "+initType);
		
		this.initMap(initType);
		
		// 根据动画按钮状态，调用函数播放动画
		if(mapAction!=null)
			mapAction.footAnimEvent(1999);		
	}
	/**
	 * Always returns true, which tells the map the click is consumed, so the map's own centering
	 * and info window do not run. This method centers on the marker itself, with a one-second
	 * animation at the current zoom. The lookup order matters: first the selected marker or its
	 * label, then spot markers, then route stops.
	 */
	@Override
	public boolean onMarkerClick(Marker arg0) {
		super.resetMapTimer();
		// Closes any footprint info window left open before the new click is handled.
		if(this.lastInfoWindowMarker!=null){
			this.lastInfoWindowMarker.hideInfoWindow();
		}
		Log.e("test","onMarkerClick");
		super.resetMapTimer();
		GoogleMarkerObject obj = null;

	
		CameraPosition cameraPosition = new CameraPosition.Builder().target(arg0.getPosition()).zoom(map.getCameraPosition().zoom).build();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);
				
		// Checked first because the selected spot's normal marker is hidden, so the click lands on
		// selectMarker or selectMarkerLabel instead.
		if(selectMarker!=null&&(selectMarker.equals(arg0)||selectMarkerLabel!=null&&selectMarkerLabel.equals(arg0))){
			if(selectMarkerObject.getObject()!=null&&mapAction!=null)
				mapAction.markerClick(selectMarkerObject.getObject());
			return true;
		}		
		
		int cout = markerList.size();
		for(int i=0;i<cout;i++){
			obj = markerList.valueAt(i);
			if(obj!=null && (arg0.equals(obj.getMarker())||obj.getMarkerLabel()!=null&&arg0.equals(obj.getMarkerLabel())) ){
				// Entries without data are skipped, and the search continues through the remaining
				// markers and then the route stops.
				if(obj.getObject()==null) continue;

				// None of the spot-marker branches changes the selection here. Each reports the
				// clicked object to the host, which decides what to do with it.
				if(obj.getObject() instanceof MarkerGroupObject){
					if(mapAction!=null)
						mapAction.markerClick(obj.getObject());
					return true;
				}else if(obj.getObject() instanceof ExploreObject||obj.getObject() instanceof AlikeMarkerObject){
					if(mapAction!=null){
						mapAction.markerClick(obj.getObject());
					}
					return true;
				}
				
				Object object = obj.getObject();
				if(mapAction!=null)
					mapAction.markerClick(object);
					
				return true;
			}
		}
		
		// Route stops are selected locally through initPointCircle before the host is told. A
		// group marker on the route is reported as null.
		cout = this.routeLineMarkerList.size();
		for(int i=0;i<cout;i++){
			obj = routeLineMarkerList.valueAt(i);
			if(obj!=null && (arg0.equals(obj.getMarker()) ||obj.getMarkerLabel()!=null&& arg0.equals(obj.getMarkerLabel()) )){
				if(obj.getObject()==null) continue;

				if(obj.getObject() instanceof MarkerGroupObject){
					if(mapAction!=null)
						mapAction.markerClick(null);
					return true;
				}
				Object object = obj.getObject();
				this.initPointCircle(obj);
				
				if(mapAction!=null)
					mapAction.markerClick(object);
				return true;
			}
		}
		
		return true;
	}

	/***
	 * 选择景点时，对景点进行地图渲染
	 * @param obj
	 * @param type 0 selectIcon，1playIcon
	 */
	private void initSelectMarkerPlay(GoogleMarkerObject obj,int type) {
		// Hides the spot's own marker and label, then draws a fresh selection marker at the same
		// point with the selection or play icon; without an icon file the map's default pin is
		// used. Anchor 0.9 puts the lower part of the icon on the point, while the label at anchor
		// 0.1 hangs just below it.
		if(obj==null) return;
		if(obj.getMarker()!=null)
			obj.getMarker().setVisible(false);
		if(obj.getMarkerLabel()!=null)
			obj.getMarkerLabel().setVisible(false);
		String path = obj.getPlayIconPath();
		if(type==0) path = obj.getSelectIconPath();
		
		// Only one selection marker exists at a time, so the previous one is removed before the
		// new one is added.
		if(this.selectMarker!=null){
			selectMarker.remove();
			this.selectMarker = null;
		}
		
		
		LatLng latLng = obj.getLatlng();
		if(latLng!=null){
			if(path!=null&&new File(path).exists()){			
				
				selectMarker = map.addMarker(new MarkerOptions()
				.position(latLng)
				.anchor(0.5f, 0.9f)
				.icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(path)))
				.visible(true));
			}else{
				selectMarker = map.addMarker(new MarkerOptions()
				.position(latLng)
				.anchor(0.5f, 0.9f)
				.visible(true));
			}
			
			if(selectMarkerLabel!=null){
				selectMarkerLabel.remove();
				selectMarkerLabel = null;
			}			
			//景点对象需要绘制景点的区域
			if(obj.getObject() instanceof ITourData){
				ITourData tl = (ITourData)obj.getObject();
					// The circle is created once and afterwards only moved, resized and shown
					// again, which matches clearSelectMarker hiding it instead of removing it.
					if(selectCircle==null)
						selectCircle = map.addCircle(new CircleOptions()
						.center(latLng)
						.radius(tl.getTourRadius())
						.strokeWidth(1)
						.strokeColor(mStrokeColor)
						.fillColor(mFillColor));
					else{
						selectCircle.setVisible(true);
						selectCircle.setRadius(tl.getTourRadius());
						selectCircle.setCenter(latLng);
					}				
			}
			
			path = obj.getSpotLabelPath();
			if(path!=null&&new File(path).exists())
					selectMarkerLabel = map.addMarker(new MarkerOptions()
            		.position(latLng)
            		.anchor(0.5f, 0.1f)
            		.visible(true)
            		.icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(path))));		
		}
			
		// Recorded last, so onMarkerClick, changeMarkerSatus and clearSelectMarker treat this
		// object as the current selection.
		selectMarkerObject = obj; 
	}

	@Override
	public void changeLastCoordCamera() {
		// Centers on the host's last known coordinate at the host's zoom, and does nothing when
		// there is none.
		GeoCoordinate coord = mapAction.getLastCoord();
		if(coord!=null){
			moveLatLng(new LatLng(coord.getLatitude(), coord.getLongitude()),true);	
		}
	}
	
	
	/***
	 * 保存当前地图配置信息到cfg配置文件
	 */
	@Override
	public void saveCfgFile() {
		// Writes the camera center and zoom to the google_ cfg file only when debug status is on;
		// otherwise the call is ignored.
		if(DefinitionAdv.getDebugStatus()==false) return;
		
		LatLng center = map.getCameraPosition().target;
		super.saveCFGFile(DefinitionAdv.getFootfolder()+"google_"+DefinitionAdv.sCfgFile, map.getCameraPosition().zoom, center.latitude, center.longitude);
	}



	@Override
	public void changeMyLocationCamera(){
		Log.v("mylocationming", "changeMyLocationCamera called");
		float zoom = 16;
		// The line animation's moving marker is preferred over the location marker, so during a
		// line animation the camera follows that marker.
		Marker	tmpMarker = (Marker) mMapLineAnim.getMarker();
		if(tmpMarker == null) {
			Log.v("mylocationming", "tmpMarker is null");
			tmpMarker = this.myMarker;
			if(tmpMarker == null) {
				Log.v("mylocationming", "myMarker is null");
			}else {
				Log.v("mylocationming", "myMarker is not null");
			}
		}
		Log.v("mylocationming", "if tmpMarker != null called");
		if(tmpMarker!=null){
			zoom = map.getCameraPosition().zoom;
			Log.v("mylocationming", "tmpMarker is not null zoom="+zoom);
			Log.e("mylocation","---> in warkmode zoom1= "+zoom);
			// After a manual location request, the camera jumps to zoom 16 when three things hold:
			// the current zoom is less than two levels above the cached zoom of the last selected
			// spot, a cached zoom exists, and walk mode is off. For example, a cached 13 and a
			// current 14.5 pass the test 14.5 < 15. The flag is then cleared, so this happens once
			// per request.
			if(GuideManager.getInstance().getManualLocation()){
				int type = TourDataTool.getLastSelectedSpotType();
				int id = TourDataTool.getLastSelectedSpotId();
				int lastId = TourDataTool.getTourDataId(type, id);
				double szoom = MapZoomCache.getInstance().getZoom(lastId);
				if(szoom!=-1&&zoom<szoom+2&&!GlobalParam.isWalkMode()){//当前层级接近缓存层级时放大到16级
					zoom = 16;
				}
				
				GuideManager.getInstance().setManualLocation(false);
			}
			
			LatLng currLatLng = tmpMarker.getPosition();
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(currLatLng, zoom);
			map.animateCamera(update,1000,null);
		}else{
			// With no marker, a toast reports the missing location. Once either location timer is
			// nonzero, bSkip is set, and from then on neither the check nor the toast runs again.
			if(bSkip) return;
			
			AmapWifiInfo alocationInfo = GlobalParam.getInstance().getAmapWifiInfo("changeMyLocationCamera");
			if(alocationInfo!=null&&(alocationInfo.getLastTimer()!=0
					||GlobalParam.getInstance().getLastTimer()!=0)){
				bSkip = true;
				return;
			}
			String msg = OtherAppUtil.getLangStr("no_location_info");
			Toast.makeText(MyApp.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Set once a location source has reported. After that, changeMyLocationCamera stays silent
	 * when no marker exists.
	 */
	private boolean bSkip = false;
	@Override
	public void changeAutoPlayTypeCamera(){
		// Centers on the spot the speech service is narrating, keeping the zoom, in a half-second
		// animation; nothing happens when no spot is being narrated.
		TtsService tts = MyApp.getInstance().getTtsService();				
		ITourData data = tts.getTourData();

		if(data!=null){
			GeoCoordinate coord = data.getGeoCoordinate();
		
				float zoom = map.getCameraPosition().zoom;			
				LatLng markerLatLng = new LatLng(coord.getLatitude(), coord.getLongitude());
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(markerLatLng, zoom);
				map.animateCamera(update,500,null);				
			}
		}
	
	//选择景点，地图方法
	@Override
	public void changeCustomSpotTypeCamera(){
		
		changeAllSpotCamera();
		
	}
	
	/**
	 * With needAnimate the host's zoom is used, otherwise the current zoom. The move itself goes
	 * through changeCamera, so it uses the map's default animation length.
	 */
	private void moveLatLng(LatLng latLng, boolean needAnimate) {
		float zoom = map.getCameraPosition().zoom;
		if(needAnimate)
			zoom = this.mapAction.getMapZoom();
		else
			zoom = map.getCameraPosition().zoom;
		
		moveLatLng(latLng, zoom);
	}
	@Override
	public void moveSelectMarker(){
				// Recenters on the selection marker without changing the zoom.
				if(this.selectMarker==null) return;
				float zoom = map.getCameraPosition().zoom;
				moveLatLng(selectMarker.getPosition(), zoom);				
			}
	
	private void moveLatLng(LatLng latLng,float zoom) {
		// A null target is ignored.
		if(latLng==null) return;
		CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(zoom).build();
		CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
		
		changeCamera(update, null);		
	}

	@Override
	public void clearRouteLine() {
		// Removes only the blue route polyline. Route stop markers stay, spot markers are shown
		// again and the selection is cleared.
		if(routeLine!=null){
			routeLine.remove();
			routeLine=null;
		}
		
		this.resetMarkerList();
		clearSelectMarker();
	}

	@Override
	public void drawRouteLine() {
		// Explicit coordinates take priority. Route ids are used only when coordList is null or
		// empty, and each id is resolved through routeLineMarkerList, so ids that initRouteList
		// skipped leave no vertex. The new line replaces any old one.
		if(coordList==null&&routeList==null) return;
		
		int cout = 0;
		GoogleMarkerObject obj = null;
		LatLng latLng = null;
		// The width is 8 dp converted to pixels, so it follows the screen density.
		PolylineOptions options = new PolylineOptions().width(ImageTools.dp2Px(8)).color(Color.BLUE);
		
		if(coordList!=null && coordList.size()>0){
			cout = coordList.size();
			for(int i=0;i<cout;i++){
				GeoCoordinate co = coordList.get(i); 
				options.add(new LatLng(co.getLatitude(), co.getLongitude()));
			}
		}else if(routeList!=null){
		cout = routeList.size();
		for(int i=0;i<cout;i++){
			obj = this.routeLineMarkerList.get(routeList.get(i));
			if(obj==null) continue;
			
			latLng = obj.getLatlng();
			if(latLng==null) continue;

			options.add(latLng);
		}
		}
		if(routeLine!=null){
			routeLine.remove();
			routeLine=null;
		}
		
		routeLine = map.addPolyline(options);
	}
	/***
	 * 创建并替换标签信息
	 * @param obj
	 */
	private void createMarkerLabel(GoogleMarkerObject obj) {
		// The label is built hidden, and callers show it when needed. When the label file or the
		// position is missing, the old label is still removed and the field set to null, so a
		// stale label never outlives a refresh.
		if(obj==null) return ;
		String path = obj.getSpotLabelPath();
		LatLng latlng = obj.getLatlng();
		Marker marker = null;
		if(latlng!=null&&path!=null&&new File(path).exists()){			
			marker = map.addMarker(new MarkerOptions()
					.position(latlng)
					.anchor(0.5f, obj.getMarkerLableAnchor())
					.visible(false)
					.icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(path))));
		}
		
		if(obj.getMarkerLabel()!=null){
			obj.getMarkerLabel().remove();
			obj.setMarkerLabel(null);
		}
		
		obj.setMarkerLabel(marker);
		}
	

	@Override
	public void refreshSelectmarker(Object object) {

		// Only GoogleMarkerObject arguments select anything; other objects are ignored.
		if(object instanceof GoogleMarkerObject){
		GoogleMarkerObject obj = (GoogleMarkerObject) object;
        this.initPointCircle(obj);
	    }else{
		return;
		}
	}
	/**
	 * Selects a marker object: initSelectMarkerPlay swaps in the selection marker, then tour data
	 * gets its area circle with radius getTourRadius. For any other object clearSelectMarker runs
	 * right afterwards, so non-tour objects end up unselected.
	 */
	public void initPointCircle(GoogleMarkerObject obj) {
		if(obj==null) return;
		initSelectMarkerPlay(obj,0);
		if(obj.getObject()!=null&&obj.getObject() instanceof ITourData){
			ITourData tl = (ITourData)obj.getObject();
			LatLng markerLatLng = obj.getLatlng();
			if(markerLatLng!=null){
			if(selectCircle==null)
				selectCircle = map.addCircle(new CircleOptions()
				.center(markerLatLng)
				.radius(tl.getTourRadius())
				.strokeWidth(1)
				.strokeColor(mStrokeColor)
				.fillColor(mFillColor));
			else
			{
				selectCircle.setVisible(true);
				selectCircle.setRadius(tl.getTourRadius());
				selectCircle.setCenter(markerLatLng);				
			}									
			}
		}else{//否则不显示区域
			clearSelectMarker();
		}
		
	}

	@Override
	public void startTraceLine() {
		// Loads the host's trace line and rebuilds footprint markers and trace segments from
		// getFootSource. Points are added without drawing, and allTraceLineDraw draws them all in
		// one pass afterwards. Nothing happens without a trace line. The animation's stop flag is
		// released first so a later animation can tick.
		mLine = mapAction.getTraceLine();		
		
		if(mLine==null) return;
		
		/**添加足迹点*/
		if(mMapLineAnim!=null)
			mMapLineAnim.setStop(false);
				
		footCoordList = getFootSource();
		int cout = footCoordList.size();
		for(int i=0;i<cout;i++){
			addTraceMarker(footCoordList.get(i));
			addMapTracePoint(footCoordList.get(i).getTag(),false);

		}
		allTraceLineDraw();
	}

	@Override
	public void clearAllTraceLine() {
		// Counterpart of startTraceLine: stops the animation, removes every footprint marker and
		// the red segment, and empties the trace segments and footCoordList.
		if(mMapLineAnim!=null)
			mMapLineAnim.setStop(true);
		
		int cout = footMarkerList.size();
		
		for(int i=0;i<cout;i++){
			GoogleMarkerObject obj = footMarkerList.valueAt(i);
			clearMarkerObject(obj);
		}
		footMarkerList.clear();
		setMyPolylineToNull();
		/****调用父类的轨迹线清除方法*/
		allTraceLineClear();
		footCoordList.clear();
	}

	@Override
	public void init(IMapAction mu) {
		// Sets the layout up in a fixed order: footprint trace; recommended route with its markers
		// and optional line; the host's selected spot; a line animation for init types 3 and 4;
		// then the inherited timer. The rest of the map build is posted one second later to
		// ansyInitMap.
		super.init(mu);
		Log.e("test","\tmap.getScalePerPixel():");
		Log.e("GMap","开始google地图初始化");
		if(mu!=null){
			Log.e("GMap","获取足迹线。。");
			startTraceLine();
			Log.e("GMap","获取当前推荐路线。。");
			routeList = mu.getCurrentRouteList();
			if(routeList!=null){
				coordList = mu.getCurrentRouteListNew();
				initRouteList();
				Log.e("GMap","推荐路线初始化完成");
				if(mu.isDrawTourLine())
					drawRouteLine();		
				Log.e("GMap","推荐路线绘制完成");
			}
			
			int selectId = mu.getSelectSpotId();
			Log.e("GMap","mapAction.getSelectSpotId() called selectId="+selectId);
			// -1 means no spot is selected. Otherwise the cached tour data becomes the selection
			// marker with its circle.
			if(selectId != -1){			
				ITourData td= TourDataTool.getTourDataCacheForId(selectId);
				if(td!=null){					
					selectMarkerObject = createMarkerObject(td.getGeoCoordinate());
					initPointCircle(selectMarkerObject);
				}					
			}
			
			if(defInitMapType==3||defInitMapType==4){
				initMaplineAnim(defInitMapType);			
			}

			// When the host does not want marker clicks the listener is removed, so onMarkerClick
			// is not called.
			if(!mu.isMarkerClick()){
				map.setOnMarkerClickListener(null);				
			}
			super.startTimer();
			handler.postDelayed(new Runnable(){
				@Override
				public void run(){
					ansyInitMap();
				}
			}, 1000L);
		}
	}

	@Override
	public void clearMapLineAnim() {
		// Takes the moving marker away from the animation, stops the animation and removes the
		// marker, circle and stop marker. It then reruns changeMarkerSatus so the spot markers
		// that initMaplineAnim hid are rebuilt.
		Marker tempMarker = (Marker) mMapLineAnim.getMarker();
		if(tempMarker!=null){
			tempMarker.remove();
			mMapLineAnim.setMarker(null);
		}
		mMapLineAnim.setStop(true);
		
		if(mapLineMarker!=null){
			mapLineMarker.remove();
			mapLineMarker=null;
		}
		
		if(mapLineCircle!=null){
			mapLineCircle.remove();
			mapLineCircle=null;
		}
		if(this.mapLineStopMarker!=null){
			this.mapLineStopMarker.remove();
			this.mapLineStopMarker=null;
		}
		changeMarkerSatus();
	}

	@Override
	public void initMaplineAnim(int type) {
		// Type 3 animates along the footprint; any other type animates along the recommended
		// route. The coordinate list must hold at least one point, because its first and last
		// entries are read.
		List<GeoCoordinate> coords = null;
		if(type==3)
			coords = getFootSource();		
		else
			coords = getRouteLineSource();
		mMapLineAnim.init(coords);
		
		
		String path = DefinitionAdv.getResourcefolder()+File.separator+"poi_img"+File.separator+"user_normal";
		LatLng latLng = new LatLng(coords.get(0).getLatitude(), coords.get(0).getLongitude());

		if(this.mapLineMarker!=null){
			mapLineMarker.remove();
			mapLineMarker = null;
		}
		
		if(this.mapLineStopMarker!=null){
			this.mapLineStopMarker.remove();
			this.mapLineStopMarker=null;
		}
		
		// The start marker uses the user_normal icon when that file exists and the default pin
		// otherwise. The tiny circle (radius 1, no stroke) is handed to the animation further
		// down.
		if(new File(path).exists()){			
			mapLineMarker = map.addMarker(new MarkerOptions()
			.position(latLng)
			.anchor(0.5f, 0.9f)
			.icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(path))));
		}else{
			mapLineMarker = map.addMarker(new MarkerOptions()
			.position(latLng));
		}	
		
		
		if(this.mapLineCircle!=null){
			this.mapLineCircle.remove();
			this.mapLineCircle = null;
		}
			
		mapLineCircle = map.addCircle(new CircleOptions()
		.center(latLng)
		.radius(1)
		.strokeWidth(0)
		.strokeColor(mStrokeColor)
		.fillColor(mFillColor));
		
		// createMapLineMarker removes the marker added above. It places mapLineMarker at the last
		// coordinate with the map_end icon and also hands it to the animation.
		path = DefinitionAdv.getResourcefolder()+File.separator+"poi_img"+File.separator+"map_end";
		latLng = new LatLng(coords.get(coords.size()-1).getLatitude(), coords.get(coords.size()-1).getLongitude());
		createMapLineMarker(path, latLng);
		mMapLineAnim.setMarkerCircle(mapLineCircle);	
		// Spot markers that are not route stops are hidden while the animation runs.
		hideNotRouteLineMarker();
				
	}
	
	private GoogleMarkerObject createMarkerObject(GeoCoordinate coord) {
		// Route number 0 marks a marker that is not a route stop.
		return createMarkerObject(coord,0);
	}

	/**
	 * Creates and adds a map marker for one coordinate. The object keeps the coordinate's tag as
	 * its data, and its icon path is read only after that tag is set. Returns null for a null
	 * coordinate, and uses the map's default pin when the icon file is missing.
	 */
	private GoogleMarkerObject createMarkerObject(GeoCoordinate coord,int routeNum) {
		if(coord==null) return null;
		
		LatLng latLng = new LatLng(coord.getLatitude(), coord.getLongitude());
		
		GoogleMarkerObject obj = new GoogleMarkerObject();
		obj.setObject(coord.getTag());
		obj.setRouteNum(routeNum);

		Marker marker = null;
		String iconPath = obj.getIconPath();
		if(iconPath!=null&&new File(iconPath).exists()){
			marker = map.addMarker(new MarkerOptions()
			.position(latLng)
			.anchor(0.5f, 0.9f)
			.icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(iconPath))));
		}else{
			marker = map.addMarker(new MarkerOptions()
			.position(latLng));
		}
	
		if(obj.getMarker()!=null){
			obj.getMarker().remove();
			obj.setMarker(null);
		}
		
		obj.setMarker(marker);		
		return obj;
	}

	
	/**
	 * Numbers route stops from 1 in list order, counting only entries that have cached data and a
	 * coordinate. For example, data for a, none for b and data for c gives a=1 and c=2. Labels are
	 * shown at once.
	 */
	private void initRouteList() {
		if(routeList==null) return;
		int routeNum = 1;
		int cout = routeList.size();
		for(int i=0;i<cout;i++){
			ITourData td = TourDataTool.getTourDataCacheForId(routeList.get(i));
			if(td!=null){
				GeoCoordinate coord = td.getGeoCoordinate();
				if(coord!=null){
					GoogleMarkerObject obj = createMarkerObject(coord,routeNum++);
					createMarkerLabel(obj);	
					if(obj.getMarkerLabel()!=null)
						obj.getMarkerLabel().setVisible(true);
					routeLineMarkerList.put(routeList.get(i), obj);
				}
			}
		}
	}
	private void addTraceMarker(GeoCoordinate coord) {
		// Only coordinates tagged with a TraceAction get a footprint marker, stored under the
		// action's timestamp.
		if(coord==null||coord.getTag()==null||!(coord.getTag() instanceof TraceAction)) return;
		GoogleMarkerObject obj = createMarkerObject(coord);
		if(obj!=null){
			TraceAction ta = (TraceAction) coord.getTag();
			if(ta!=null)
				footMarkerList.put(ta.getTimeStamp(), obj);
		}
	}
	
	
	
	@Override
	public void setMyAngle(float myLocationAngle) {
		if(myMarker!=null){
			// The camera bearing is added to the heading so the icon stays correct when the map is
			// rotated. Sums above 360 wrap once: 300 + 100 = 400 becomes 40.
			float angle = map.getCameraPosition().bearing+myLocationAngle;
			if(angle > 360){
				angle = angle - 360;
			}
			myMarker.setRotation(angle);
		}
	}

	@Override
	public void initLatlng(double latitude,double longitude,int type) {
		// Updates the user's position display. It converts the raw coordinate, moves or creates
		// the location marker, and outside walk mode draws a circle whose radius is type plus the
		// app play radius, for example 20 + 30 = 50. Both red lines are then rebuilt: a segment to
		// the last trace point when the trace line is enabled, shown and close enough, and
		// otherwise the tail line from drawMyTestPolyline.
		int rBase = GlobalParam.getAppPlayRadius();
		int radius = type + rBase;
		GeoCoordinate gps = GeoCoordinate.autoConvertCoord(latitude, longitude);
		
		LatLng currLatLng = new LatLng(gps.getLatitude(), gps.getLongitude());
		String path = "";
		if(myMarker==null){
			path = DefinitionAdv.getMainResourcefolder() + File.separator
					+ "location";

			if(path!=null&&new File(path).exists()){
				myMarker = map.addMarker(new MarkerOptions()
				.position(currLatLng)
				.anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(path))));
			}else{
				myMarker = map.addMarker(new MarkerOptions()
				.position(currLatLng));
				}
			}
			else
			{
				myMarker.setPosition(currLatLng);				
			}
		// Walk mode removes the circle entirely rather than hiding it.
		if(GlobalParam.isWalkMode()){
			if(myCircle!=null){
			 	myCircle.remove();
			 	myCircle = null;
			}
		}else{
			/**如果无效点圆圈为空则创建，否则更新圆圈*/
			if(myCircle==null){
			myCircle = map.addCircle(new CircleOptions()
			.center(currLatLng)
			.radius(radius)
			.strokeWidth(1)
			.strokeColor(mStrokeColor)
			.fillColor(mFillColor));
			}else{
		        myCircle.setCenter(currLatLng);
			    myCircle.setRadius(radius);				
			}						
		}
		setMyPolylineToNull();
		setMyTestPolylineToNull();
		// The trace line is fetched from the host only when none is cached in mLine.
		if(mLine == null) {
			mLine = mapAction.getTraceLine();
		}
		if(mLine == null) {
			drawMyTestPolyline();
			return;
		}
		//是否开启轨迹线，不开启则不进行处理
		if(!DefinitionAdv.isDrawFootLine()){
			allTraceLineClear();
			mLine = null;
			drawMyTestPolyline();
			return;
		}
		
		if(!GuideManager.getInstance().getShowFootLine()){
			drawMyTestPolyline();
			return;
		}
			if(mLine.pointList.size() < 1){
				drawMyTestPolyline();
				return;
			}
			TracePoint point = mLine.pointList.get(mLine.pointList.size()-1);
			GeoCoordinate coordinate = GeoCoordinate.autoConvertCoord(point.getLatitude(), point.getLongitude());
			// When compDist puts the last trace point 300 or more away, the straight segment is
			// not drawn and the tail line is shown instead.
			int dist = (int) LocalLocationService.compDist(coordinate.getLatitude(), coordinate.getLongitude(), gps.getLatitude(), gps.getLongitude());
			
			if(dist>=300){
				drawMyTestPolyline();
				return;
			}
			PolylineOptions mOptions = new PolylineOptions().width(10).color(Color.RED);
			mOptions.add(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()));
			mOptions.add(myMarker.getPosition());
			
			myPolyline = map.addPolyline(mOptions);
	}
	
	/**
	 * Draws a red line through the tail points that TracePointFilter returns for this map, each
	 * converted like the live position. Fewer than two points draw nothing.
	 */
	public void drawMyTestPolyline(){
		setMyTestPolylineToNull();	
		ArrayList<GeoCoordinate> list = TracePointFilter.getTailArray(map, 3);
		if(list.size()<2) return;
		
		PolylineOptions mOptions = new PolylineOptions().width(10).color(Color.RED);
	    GeoCoordinate gps;
		for(int i=0;i<list.size();i++){
			gps = GeoCoordinate.autoConvertCoord(list.get(i).getLatitude(), list.get(i).getLongitude());			
			mOptions.add(new LatLng(gps.getLatitude(), gps.getLongitude()));
		}			
		
		myTestPolyline = map.addPolyline(mOptions);
	}
	
	@Override
	public void mapFixedZoom() {
		LatLng now = map.getCameraPosition().target;
		mapFixedZoom(now);
	}

	@Override
	public void mapFixedZoom(double newlat, double newlng) {
		LatLng now = new LatLng(newlat, newlng);
		mapFixedZoom(now);	
	}

	/**
	 * Zooms in by exactly two levels on the given point, so 14 becomes 16. The other two overloads
	 * pass either the current center or the given coordinates.
	 */
	public void mapFixedZoom(LatLng latLng) {
		float zoom = 2+map.getCameraPosition().zoom;
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
		map.animateCamera(update,1000,null);	
	}

	private void fullMapAnim(List<LatLng> latlngs) {
		fullMapAnim(latlngs,false);
	}
	/**
	 * Fits the camera to a set of points. No points does nothing, and one point recenters at the
	 * host's zoom. More points use the center of their bounding box: latitudes 18.2 and 18.4 give
	 * 18.3. The caller's list is cleared.
	 */
	private void fullMapAnim(List<LatLng> latlngs,boolean incompset) {
		if(latlngs==null) return;
		int cout = latlngs.size();
		if(cout<1) return;
		
		if(cout==1){
			moveLatLng(latlngs.get(0), true);
			return;
		}
		double maxLat = -9999,minLat=9999,maxLng=-9999,minLng=9999;
		double tempLat,tempLng;
		
		for(int i=0;i<cout;i++){
			tempLat = latlngs.get(i).latitude;
			tempLng = latlngs.get(i).longitude;
			
			if(tempLat<minLat) minLat = tempLat;
			if(tempLat>maxLat) maxLat = tempLat;
			
			if(tempLng<minLng) minLng = tempLng;
			if(tempLng>maxLng) maxLng = tempLng;
		}
		
		latlngs.clear();
		
		// MapUtil returns -1 when it cannot compute a zoom. In that case the box width divided by
		// 1000 feeds compMinZoomByWidth.
		float zoom = (float) MapUtil.getNewCompMapZoom(map, map.getCameraPosition().zoom,minLat, maxLat, minLng, maxLng);
		Log.e("fullMapAnim", "getNewCompMapZoom zoom="+zoom);
		
		if(zoom==-1){
			double scale = TourDataTool.getObjectarea(minLat, maxLat, minLng, maxLng).width()/1000.0;
			zoom = TourDataTool.compMinZoomByWidth(minLat, scale);
		}
		// The zoom is kept 0.1 above the last selected spot's maximum zoom, so
		// getSpotListForCoordinate2 still treats the view as inside that spot and shows its
		// children.
		ITourData td = MyApp.getLastSelectTourData();
		if(td!=null){
			Log.e("RouteLine",td.getTourName()+" zoom "+zoom+"  td.getMaxZoom()  "+td.getMaxZoom());
			if(zoom<=td.getMaxZoom())
				zoom = td.getMaxZoom()+0.1f;
		}
		LatLng latLng = new LatLng(minLat+(maxLat-minLat)/2, minLng+(maxLng-minLng)/2);
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
		map.animateCamera(update,1000,null);	
	}
	
	@Override
	public void changeAllFootCamera(){
		// Fits the camera to the visible footprint markers only; hidden ones are left out of the
		// box.
		List<LatLng> latlngs = new ArrayList<LatLng>();
		
		int cout = footMarkerList.size();
		GoogleMarkerObject obj = null;
		LatLng latLng  = null;
		
		for(int i=0;i<cout;i++){
			obj = footMarkerList.valueAt(i);
			if(obj!=null&&obj.getObject() instanceof TraceAction&&obj.getMarker().isVisible()){
				latLng = obj.getLatlng();
				if(latLng!=null)
					latlngs.add(latLng);
			}
		}
		
		fullMapAnim(latlngs);		
	}
	
	//改变地图区域，地图方法
	public void RouteApp_changeAllSpotCamera() {
		// Route-app variant: centers on the main tour data at zoomSingle. A negative zoomSingle
		// makes RouteApp_initZoom run first. Without main data the event is logged and the camera
		// does not move.
		if(zoomSingle < 0) {
			RouteApp_initZoom();
		}
		Log.e("getInitMapType","RouteApp_changeAllSpotCamera called inside zoomSingle="+zoomSingle);
		ITourData td = MyApp.getInstance().getMainTourData("RouteApp_changeAllSpotCamera");
		if(td == null){
			MyApp.saveLogAbsolute("RouteApp_changeAllSpotCamera main null", "UncaughtExceptionHandler.txt");
			return;
		}
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(td.getTourLat(), td.getTourLng()), zoomSingle);
		map.animateCamera(update,1000,null);
	}
	
	//计算主景点缩放级别
	public void RouteApp_initZoom() {
		ITourData data = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
		// When no route coordinates are held yet, the route line and area are loaded from the main
		// route data. The visible area is then measured and, in route-app mode, passed with the
		// current zoom to setRouteAppParam.
		if(data!=null&&getRouteCoordList().size()==0){
			RouteDataObject routeData = (RouteDataObject)data;
			setRouteCoordList(routeData.getRouteLine());
			setRoutArea(routeData.getRouteArea());
		}
	
		
		//当前中心点位置
		LatLng centerLatlng = map.getCameraPosition().target;
		Point pp = map.getProjection().toScreenLocation(centerLatlng);
		
		// Twice the camera target's screen point gives the map view size when the target is
		// centered: (540, 960) gives 1080 by 1920. Each side is raised to the screen size if it is
		// smaller.
		int x = pp.x*2;
		int y = pp.y*2;
		
		int x1 = Math.max(x, DefinitionAdv.getScreenWidth());
		int y1 = Math.max(y, DefinitionAdv.getScreenHeigth());
		
		LatLng min = map.getProjection().fromScreenLocation(new Point(0, 0));
		LatLng max = map.getProjection().fromScreenLocation(new Point(x1,y1));
		
		// The corners are sorted so southwest holds the smaller latitude and longitude, whatever
		// order the projection returns them in.
		GeoCoordinate clientSouthwest = new GeoCoordinate(Math.min(min.latitude, max.latitude), Math.min(min.longitude, max.longitude));
		GeoCoordinate clientNorthEast = new GeoCoordinate(Math.max(min.latitude, max.latitude), Math.max(min.longitude, max.longitude));
		if(GlobalParam.getCurrentAppType() == 1
				&& GlobalParam.getInstance().getAppMainSceneType() == 13){
			float curZoom = map.getCameraPosition().zoom;
			setRouteAppParam(clientSouthwest,clientNorthEast,curZoom);
			
		}		
	}
	
	@Override
	public void changeAllSpotCamera(int tourDataTourId) {
		// Moves the camera to show a tour entry. The zoom is set just around the entry's maximum
		// zoom because getSpotListForCoordinate2 shows children at or above that zoom and siblings
		// below it. A zoom of maximum plus 0.1 lands inside the entry, while the uncached path
		// uses maximum minus 0.01 and leaves the rest to compTourDataZoom.
		MyApp.saveLog("google changeAllSpotCamera tour_id="+tourDataTourId,"zoom.txt");
		LatLng latlng;
		Log.e("getInitMapType","changeAllSpotCamera "+tourDataTourId);
		// In route-app scenes (type 13) the route variant handles the camera instead.
		if(GlobalParam.getInstance().getAppMainSceneType() == 13){
			Log.e("getInitMapType","RouteApp_changeAllSpotCamera called ");
			RouteApp_changeAllSpotCamera();
			return;
		}
		

		ITourData td = TourDataTool.getTourDataCacheForId(tourDataTourId);

			if(td==null) {
				Log.e("HHEE","changeAllSpotCamera td == null "+tourDataTourId);
				return;
			}
			int typeId = td.getTourType();
			// Cities, countries and scenes without a cached zoom first move just below their
			// maximum zoom. compTourDataZoom runs only when that animation finishes, not when it
			// is cancelled.
			if(typeId == 0||typeId==1||typeId==2) {
				//如果是城市或国家、则是层级缓存

				double zoom = MapZoomCache.getInstance().getZoom(tourDataTourId);
				MyApp.saveLog("changeAllSpotCamera dzoom = "+zoom, "changeAllSpotCamera.log");
				if(zoom==-1){
					GeoCoordinate coord = td.getGeoCoordinate();
					latlng = new LatLng(coord.getLatitude(),coord.getLongitude());
					final ITourData	final_tunrData = td;
					CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, td.getMaxZoom()-0.01f);
					map.animateCamera(update,1000,new GoogleMap.CancelableCallback() {
						
						@Override
						public void onFinish() {
							compTourDataZoom(final_tunrData);
						}
						
						@Override
						public void onCancel() {
						}
					});
					return;
				}
			} 
			GeoCoordinate coord;
			float totalMapLevel;
			
			// The main scene uses its configured center and zoom when all three are set (999 and
			// -1 mean unset) and the full-map flag is off. A configured zoom that differs from the
			// entry's maximum zoom is written back.
			if(td.getId()==GlobalParam.getInstance().getAppMainSceneId()
					&&td.getTourType() == GlobalParam.getInstance().getAppMainSceneType()
					&&GlobalParam.AppMainMapZoom != -1
					&&GlobalParam.AppMainCenterLat != 999
					&&GlobalParam.AppMainCenterLng != 999
					&&MyApp.getFullMap() == false){
				//交互组件使用主景点初始化参数
				coord = GeoCoordinate.autoConvertCoord(GlobalParam.AppMainCenterLat, GlobalParam.AppMainCenterLng);
				
				//级别
				totalMapLevel = GlobalParam.AppMainMapZoom+0.1f;
				
				/***
				 * 如果地图层级和配置的不一致,则重新覆盖
				 */
				if(GlobalParam.AppMainMapZoom != td.getMaxZoom()){
					GlobalParam.resetTourDataMaxZoom(GlobalParam.AppMainMapZoom,td.getTourId());
				}
			}else{
				coord = td.getGeoCoordinate();
				//默认根据景点zoom计算
				totalMapLevel =   td.getMaxZoom()+0.1f; 
				MyApp.saveLog("changeAllSpotCamera td.getMaxZoom()="+td.getMaxZoom(),"zoom.txt");
				// Spots (type 3) always open at zoom 20.
				if(td.getTourType()==3){
					totalMapLevel =   20f;
				}
			}
			
			latlng = new LatLng(coord.getLatitude(),coord.getLongitude());	
			TourDataTool.setLast_select_spot(td.getId(),td.getTourType(),"google changeAllSpotCamera");
			// For a spot, the parent becomes the stored last selection. A spot without coordinates
			// is centered on the middle of its parent's bounding box.
			if(td.getTourType() == 3){
				TourDataTool.setLast_select_spot(td.getParentId(),td.getParentType(),"google changeAllSpotCamera");
				Log.e("HHEE", "是景点    "+td.getTourName()+" lat "+td.getTourLat()+" lng "+td.getTourLng());
				ITourData parent =  TourDataTool.getCompleteTourDataForId(td.getParentId(), td.getParentType());
				//景点无坐标时取父级单位中心点
				if((td.getTourLat() == 999 || td.getTourLng() == 999)&&parent != null){
					Log.e("HHEE", "景点父对象获取成功    "+parent.getTourName());
					GeoCoordinate parentCoord = GeoCoordinate.autoConvertCoord((parent.getMaxLat()+parent.getMinLat())/2, (parent.getMaxLng()+parent.getMinLng())/2);
					latlng = new LatLng(parentCoord.getLatitude(),parentCoord.getLongitude());
				}
			}else if(td.getSpotNum() == 1){
				/**
				 *城市和国家的子景点数量为1，则使用该景点坐标
				 */
				List<HotSpot> hotList = null;
				if(td.getTourType() == 1){
					//查询国家的子景点列表
					CountryObject co = (CountryObject) td;
					hotList = co.hotSpotList; 
				}else if(td.getTourType() == 0){
					//查询城市的子景点列表
					CityObject co = (CityObject) td;
					hotList = co.hotSpotList; 
				}else if(td.getTourType() == 2) {
					SceneObject so = (SceneObject)td;
					hotList = so.hotSpotList;
				}
				if(hotList!=null&&hotList.size()>0&&hotList.get(0) != null){
					ITourData tt = TourDataTool.getCompleteTourDataForId(hotList.get(0).getTourId());
					if(tt!=null){
						latlng = new LatLng(tt.getGeoCoordinate().getLatitude(),tt.getGeoCoordinate().getLongitude());	
					}
				}
			}
			
			MyApp.saveLog(MyApp.getTimeShort()+"  google changeAllSpotCamera 地图层级为： "+totalMapLevel+" latlng.latitude "+latlng.latitude+" latlng.longitude "+latlng.longitude,"zoom.txt");
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, totalMapLevel);
			
			MyApp.saveLog(MyApp.getTimeShort()+"  google changeAllSpotCamera 地图层级为： "+totalMapLevel+" lat1 "+td.getTourLat()+" lng1 "+td.getTourLng() +" lat2 "+coord.getLatitude()+" lng2 "+coord.getLongitude(),"zoom.txt");
			
			// When the move finishes, the parent zoom is checked for the stored last selection,
			// which may have been changed above.
			map.animateCamera(update,1000,new GoogleMap.CancelableCallback() {
				
				@Override
				public void onFinish() {
					int seltype = TourDataTool.getLastSelectedSpotType();
					int selid = TourDataTool.getLastSelectedSpotId();
					
					checkParentDataZoom(selid,seltype);
				}
				
				@Override
				public void onCancel() {
				}
			});
			MyApp.saveLog("setFullMap called step="+totalMapLevel,"markerClick.log");
			// Clearing the full-map flag here means the next call may use the configured
			// main-scene view again.
			MyApp.setFullMap(false);
	}

	@Override
	public void chnageRouteLineCamera() {
		// Shows every numbered route stop and fits the camera to them. Stops reset to -1 are
		// skipped, and a single stop is recentered at the host's zoom.
		List<LatLng> latlngs = new ArrayList<LatLng>();
		int cout = routeLineMarkerList.size();
		
		GoogleMarkerObject obj = null;
		LatLng latLng = null;
		for(int i=0;i<cout;i++){
			obj = routeLineMarkerList.valueAt(i);
			if(obj!=null && obj.getObject() instanceof ITourData){	
				if(obj.getRouteNum()!=-1){
					if(obj.getMarker()!=null){
						latLng = obj.getMarker().getPosition();
						latlngs.add(latLng);
						obj.getMarker().setVisible(true);
						}
					if(obj.getMarkerLabel()!=null)
						obj.getMarkerLabel().setVisible(true);
				}
			}
		}
		
		if(latlngs.size()<1) return;
		cout = latlngs.size();
		
		if(latlngs.size()==1){
			moveLatLng(latlngs.get(0), true);	
			return;
		}
		
		double maxLat = -9999,minLat=9999,maxLng=-9999,minLng=9999;
		double tempLat,tempLng;
		
		for(int i=0;i<cout;i++){
			tempLat = latlngs.get(i).latitude;
			tempLng = latlngs.get(i).longitude;
			
			// 999 marks a missing coordinate, so such points are left out of the box.
			if(tempLat==999||tempLng==999) continue;
			if(tempLat<minLat) minLat = tempLat;
			if(tempLat>maxLat) maxLat = tempLat;
			
			if(tempLng<minLng) minLng = tempLng;
			if(tempLng>maxLng) maxLng = tempLng;
		}
		latlngs.clear();
		
		ITourData lastTourData = MyApp.getLastSelectTourData();
		// The camera moves only when a last selected tour exists. That tour's maximum zoom plus
		// 0.2 is the lowest zoom used, which keeps the view at the tour's child level.
		if(lastTourData!=null){
				double scale = TourDataTool.getObjectarea(minLat, maxLat, minLng, maxLng).width()/1000.0;
				float newdZoom = TourDataTool.compMinZoomByWidth(minLat,scale);
			
			if(newdZoom<=lastTourData.getMaxZoom()){
				newdZoom = lastTourData.getMaxZoom()+0.2f;
				Log.e("test", "td.getMaxZoom()+0.2f :"+newdZoom);
			}
			
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(minLat+(maxLat-minLat)/2, minLng+(maxLng-minLng)/2), newdZoom);
			map.animateCamera(update,1000,null);	
			
		}
	}

	private void changeCamera(CameraUpdate update,GoogleMap.CancelableCallback callback) {
		// Uses the map's default animation duration; the callback may be null.
		map.animateCamera(update,callback);	
	}
	@Override
	public void selectPoi(int tourId) {
		// Builds a new marker object for the cached tour, selects it and recenters on it at the
		// current zoom.
		GoogleMarkerObject obj = null;
		LatLng latlng = null;
		
		ITourData td = TourDataTool.getTourDataCacheForId(tourId);
		if(td!=null){
			obj = createMarkerObject(td.getGeoCoordinate());
			initPointCircle(obj);
		
			if(obj.getMarker()!=null){
				latlng = obj.getMarker().getPosition();
				moveLatLng(latlng,false);
			}	
		}
	}
	
	@Override
	public void changeSpotPoint(String poi) {
		// Parses an on-site point from JSON; bad JSON is printed and ignored. The point's id plus
		// 200000 keys the marker, so 5 becomes 200005. An existing marker is only cleared, and the
		// host receives null. Otherwise a new marker with a label is created from cached data and
		// its object is reported.
		Gson gson = new Gson();
		onsiteObject obj = null;
		try {
			obj = gson.fromJson(poi, onsiteObject.class);
		} catch (Exception e) {
			obj = null;
			e.printStackTrace();
		}
		
		if(obj==null) return;		
		Object o = null;
		boolean isExists = false;
		//景点+200000 为增加的景点id
		int id = obj.id+200000;
		GoogleMarkerObject marker = markerList.get(id);
		
		if(marker!=null){
			isExists = true;
			marker.clear();
		}
		
		if(!isExists){
			ITourData data = TourDataTool.getTourDataCacheForId(id);
			if(data!=null){
				marker = createMarkerObject(data.getGeoCoordinate());
				if(marker!=null)
					markerList.put(id, marker);
				o = marker.getObject();
				createMarkerLabel(marker);
			}
		}
		
		if(mapAction!=null)
			mapAction.markerClick(o);		
	}

	@Override
	public void spotTypeChange() {
		this.changeMarkerSatus();
	}

	@Override
	public void resetTourLineForApp(boolean isClear) {
		// Drops all route stop markers and the route line, then reloads both route lists from the
		// host. A non-empty list is rebuilt and framed; an empty list shows the spot markers again
		// and refreshes them. A null list leaves the map without route markers.
		this.resetMarkerRouteNum();
		routeList = mapAction.getCurrentRouteList();
		coordList = mapAction.getCurrentRouteListNew();
		// 返回值为空时
		if(routeList==null) return; 
		if(routeList.size()>0){
			initRouteList();
			if(mapAction.isDrawTourLine()) {
				drawRouteLine();
			}
			this.chnageRouteLineCamera();
		}
		else
		{
			resetMarkerList();
			this.changeMarkerSatus();
		}
	}

	@Override
	public void audioStop() {
		// Ending playback removes the selection so the normal marker returns.
		this.clearSelectMarker();
	}
	
	@Override
	public void audioStop(int type) {
		this.clearSelectMarker();
	}
	
	public void addMapTracePoint(Object tracePoint){
		addMapTracePoint(tracePoint, true);
	}
	/**
	 * Appends a point to the newest trace segment, creating the first segment on demand. When the
	 * segment refuses the point, a new segment is started with it. Passing isDraw false lets
	 * callers add many points and draw once at the end.
	 */
	public void addMapTracePoint(Object tracePoint,boolean isDraw){
		// 添加到集合中
		int cout = mapTraceLineList.size();
		IMapTraceLine mMapline = null;
		if(cout<1){
			mMapline = new GoogleTraceLine();
			mMapline.init(map);
			mapTraceLineList.add(mMapline);
		}else{
			mMapline = mapTraceLineList.get(cout-1);
		}
		
		if(!mMapline.addTracePoint(tracePoint)){
			mMapline = new GoogleTraceLine();
			mMapline.init(map);
			mMapline.addTracePoint(tracePoint);
			mapTraceLineList.add(mMapline);
		}
		if(isDraw)
			mMapline.draw();	
	}
	
	@Override
	public void addTracePointObjectWithApp(TracePoint tracePoint) {
		// Points without actions only extend the trace line. For the newest action, a known
		// timestamp just swaps the marker's data. An unknown timestamp adds a marker at the
		// action's converted coordinate, updates the trace line's action coordinates and then
		// extends the line.
		GoogleMarkerObject obj;
		if(tracePoint!=null){
			if(tracePoint.actionList.size()<1){
				addMapTracePoint(tracePoint);
			}else{
				TraceAction ta = tracePoint.actionList.get(tracePoint.actionList.size()-1);
				obj = footMarkerList.get(ta.getTimeStamp());
				if(obj!=null){
					//如果找到图标对象，只修改对象数据。
					obj.setObject(ta);
				}else{
					
					GeoCoordinate coord = GeoCoordinate.autoConvertCoord(ta.getLat(), ta.getLng());
					coord.setTag(ta);
					addTraceMarker(coord);
					//更新数据对象
					if(mLine!=null)
						mLine.recompActionCoord(ta);
					addMapTracePoint(tracePoint);
				}
					
			}
		}		
	}
	
	@Override
	public void changeTracePoint(String json){
	}

	@Override
	public void autoPlayChange(int tourId) {
		// Swaps the spot's marker for a play marker and frames it; bStarted stops nested calls
		// while this runs.
		if(bStarted) {
			return;
		}
		bStarted = true;
		this.clearSelectMarker();
		int markerId = tourId;
		
		ITourData td = TourDataTool.getTourDataCacheForId(markerId);
		if(td!=null){
			/**先移除旧标签*/	
			GoogleMarkerObject obj = markerList.get(markerId);
			if(obj!=null){
				clearMarkerObject(obj);
				markerList.remove(markerId);
			}
			
			//推荐集合有值则隐藏对象
			GoogleMarkerObject hideMarker  = routeLineMarkerList.get(markerId);
			if(hideMarker!=null){
				if(hideMarker.getMarker()!=null)
					hideMarker.getMarker().setVisible(false);
				if(hideMarker.getMarkerLabel()!=null)
					hideMarker.getMarkerLabel().setVisible(false);
			}

			// In a non-zero play mode, and not for countries, the camera centers on the user and
			// picks a zoom that keeps the spot near the middle of the screen.
			if(TtsService.getInstance().getPlayMode()!=0&&td.getTourType()!=1){
				GoogleMarkerObject obj2 = createMarkerObject(td.getGeoCoordinate());
				if(obj2!=null){
					initSelectMarkerPlay(obj2,1);				
					markerList.put(markerId, obj2);
					
					double zoom = map.getCameraPosition().zoom;
					double latitude = GlobalParam.getInstance().getLocationRough().getLatitude();
					double longitude = GlobalParam.getInstance().getLocationRough().getLongitude();
					// A rough location within 0.01 of zero on either axis counts as missing, and
					// the current zoom is kept.
					if(!(Math.abs(latitude)<0.01)&&!(Math.abs(longitude)<0.01)){
						MyApp.saveLog("autoPlayChange td.getTourName()="+td.getTourName(),"GaodeMapLayout.log");
						MyApp.saveLog("autoPlayChange zoom="+zoom,"GaodeMapLayout.log");
						double tourLat = td.getTourLat();
						double tourLng = td.getTourLng();
						// dX is the east-west distance and dY the north-south distance between the
						// spot and the user, each measured from the spot's position.
						double dX = LocalLocationService.getDistance(tourLat, tourLng, tourLat, longitude);
						double dY = LocalLocationService.getDistance(tourLat, tourLng, latitude, tourLng);
						MyApp.saveLog("autoPlayChange dX="+dX+" dY="+dY,"GaodeMapLayout.log");
						double[] screenSize = MapUtil.getScreenSize_realworld_google(map);
						double screenWidth = screenSize[0];
						double screenHeight = screenSize[1];
						// The screen side that limits the fit is chosen by aspect ratio, and a
						// quarter of it is compared with the distance. Example: a screen of 2000
						// by 4000 with dX 1000 and dY 500 gives 4000/2000 = 2 > 0.5, so the width
						// rules. A quarter of the width is 500, and the zoom changes by
						// log2(500/1000) = -1.
						if(screenWidth!=0&&screenHeight!=0&&dX!=0&&dY!=0){
							//按屏幕宽高比选取计算边
							if(screenHeight/screenWidth>dY/dX)
								screenHeight = screenWidth;
							else
								dX = dY;
							double dScreenHalf = screenHeight/2*0.5;
							zoom += Math.log(dScreenHalf/dX)/Math.log(2);
							MyApp.saveLog("autoPlayChange dScreenHalf="+dScreenHalf+" dDistance="+dX+" zoom="+zoom,"GaodeMapLayout.log");
						}
					}
					GeoCoordinate coord = GeoCoordinate.autoConvertCoord(latitude, longitude);
					LatLng center = new LatLng(coord.getLatitude(), coord.getLongitude());
					CameraPosition cameraPosition = new CameraPosition.Builder().target(center).zoom((float)zoom).build();
					map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);
				}
			}else{
				// Otherwise the camera centers on the spot at the current zoom.
				GeoCoordinate coord = td.getGeoCoordinate();
				GoogleMarkerObject obj2 = createMarkerObject(coord);
				if(obj2!=null){
					initSelectMarkerPlay(obj2,1);				
					markerList.put(markerId, obj2);
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(new LatLng(coord.getLatitude(), coord.getLongitude()))
							.zoom(map.getCameraPosition().zoom).build();
					map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);
				}
			}
		}
		bStarted = false;
	}
	
	@Override
	public void getLastMapParam() {
		if(mapAction!=null){
			LatLng target = map.getCameraPosition().target;
			if(target!=null)
				saveMapParam( map.getCameraPosition().zoom,target.latitude, target.longitude);
		}
	}
	private void resetMarkerRouteNum() {
		// Marks every route stop as unnumbered and removes its marker and label, then empties the
		// collection and removes the route line.
		int cout = routeLineMarkerList.size();
		GoogleMarkerObject obj = null;
		for(int i=0;i<cout;i++){
			obj = routeLineMarkerList.valueAt(i);
			if(obj!=null){
				obj.setRouteNum(-1);
				if(obj.getMarker()!=null)
					obj.getMarker().remove();				
				obj.setMarker(null);	
				
				if(obj.getMarkerLabel()!=null){
					obj.getMarkerLabel().remove();
					obj.setMarkerLabel(null);
				}
			}
		}
		routeLineMarkerList.clear();	
		if(routeLine!=null)
		routeLine.remove();
		routeLine = null;
	}

	@Override
	public void getMapCenter() {
		if(mapAction!=null){
			LatLng target = map.getCameraPosition().target;
			if(target!=null)
				mapAction.sendMapCenter(target.latitude, target.longitude);
		}
	}

	
	@Override
	public void mapLineChangePoint(GeoCoordinate coord) {
		// Moves the animation marker straight to a coordinate. It uses the map_start1 icon when
		// the azimuth from the current position is between 90 and 270 degrees inclusive, and
		// map_start otherwise.
		if(coord==null||this.mapLineMarker==null) return;
		
		if(this.lastInfoWindowMarker!=null){
			this.lastInfoWindowMarker.hideInfoWindow();
		}
		LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());			
		LatLng currLatlng = mapLineMarker.getPosition();
		double angle = MyApp.azimuthAngle(currLatlng.latitude, currLatlng.longitude, latlng.latitude, latlng.longitude);
		String name = "map_start";
		if(angle>=90&&angle<=270){
			name = "map_start1";
		}
		
		String path = DefinitionAdv.getResourcefolder()+File.separator+"poi_img"+File.separator+name;
		createMapLineMarker(path,latlng);
	}
	public void createMapLineMarker(String path,LatLng latlng) {
		// Replaces the animation marker with one at the given point and registers it with the
		// animation. The default pin is used when the icon file is missing.
		if(mapLineMarker!=null){
			mapLineMarker.remove();
			mapLineMarker=null;			
		}
		if(path!=null&&new File(path).exists()){							
			mapLineMarker = map.addMarker(new MarkerOptions()
			.position(latlng)
			.anchor(0.5f, 0.9f)
			.icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(path))));
		}else{
			mapLineMarker = map.addMarker(new MarkerOptions()
			.position(latlng));
		}		
		mMapLineAnim.setMarker(mapLineMarker);			
	}

	@Override
	public void mapLineAnimStart(GeoCoordinate coord) {
		// Starts one leg of the line animation, from the marker's current position to the
		// coordinate. Legs toward a tour spot last 3500 ms and others 200 ms. The play id and path
		// are reset so the spot ahead can start narration again.
		if(coord==null||this.mapLineMarker==null) return;
	
		if(this.lastInfoWindowMarker!=null){
			this.lastInfoWindowMarker.hideInfoWindow();
		}
		if(coord.getTag() instanceof ITourData)
			duration=3500;
		else
			duration=200;
		
		currentPlayId = -1;
		currentPlayPath = "";
		LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());			
		LatLng currLatlng = mapLineMarker.getPosition();
		double angle = MyApp.azimuthAngle(currLatlng.latitude, currLatlng.longitude, latlng.latitude, latlng.longitude);
		String name = "map_start";
		if(angle>=90&&angle<=270){
			name = "map_start1";
		}
		String path = DefinitionAdv.getResourcefolder()+File.separator+"poi_img"+File.separator+name;
		createMapLineMarker(path,currLatlng);
		this.animateTo(currLatlng, latlng);		
	}
	/**
	 * State of the current animation leg: start and end coordinates, where the end longitude may
	 * be shifted by 360, and the distance to the target below which narration starts.
	 */
	double AT_startPosition_lat = 0;
	double AT_startPosition_lng = 0;
	double newPosition_lat = 0;
	double newPosition_lng = 0;
	double playDist=10;
	LatLng newPosition = null;

	/***
	 * 动画移动到指定位置
	 * @param currLatlng 起点
	 * @param newPosition	终点
	 */
	public void animateTo(LatLng currLatlng,LatLng newPosition) {

		if(currLatlng==null||newPosition==null) return;
		this.newPosition = newPosition;

		AT_startPosition_lat = currLatlng.latitude;
		AT_startPosition_lng = currLatlng.longitude;
		newPosition_lat = newPosition.latitude;
		newPosition_lng = newPosition.longitude;
		// Narration starts within a quarter of the leg length, for example 200 on an 800 leg.
		playDist = LocalLocationService.getDistance(AT_startPosition_lat, AT_startPosition_lng, newPosition_lat, newPosition_lng)/4;
		//边界处理
		if(Math.abs(newPosition_lng - AT_startPosition_lng)>180){
			if(newPosition_lng > AT_startPosition_lng)
				newPosition_lng = newPosition_lng - 360;
			else
				newPosition_lng = newPosition_lng + 360;
		}

		// The start time is kept in currentTimer, and the first tick is posted 50 ms later.
		currentTimer = new Date().getTime();
		handler.postDelayed(mUpdateSeekBar, 50);
	}
	
	
	/**
	 * Leg length in milliseconds, set by mapLineAnimStart.
	 */
	double duration = 100;	
	long currentTimer = 0;
	/**
	 * Tick posted on the handler. It stops advancing once the animation's stop flag is set, which
	 * ends the chain of reposts.
	 */
	protected final Runnable mUpdateSeekBar = new Runnable() {
		@Override
		public void run() {
			if(!mMapLineAnim.isStop())
			updateAnim();
		}
	};

	
	protected void updateAnim() {
		animateStep(currentTimer);
	}
	/**
	 * Moves the marker linearly by elapsed time over duration: after 100 ms of a 200 ms leg the
	 * fraction is 0.5, the midpoint. Below 1 it reposts itself every 50 ms. At 1 or more it snaps
	 * to the exact end point and calls autoAnimateFinish.
	 */
	public void animateStep(long startTime) {
	
		double nowLat,nowLng;
	    //播放动画位移距离
		double animTimer = new Date().getTime() - startTime;
	
		double deltaFraction = animTimer / duration;
		
		if (deltaFraction < 1.0) {
			nowLat = AT_startPosition_lat + (newPosition_lat - AT_startPosition_lat) * deltaFraction;
			nowLng =AT_startPosition_lng + (newPosition_lng- AT_startPosition_lng) * deltaFraction;
			LatLng latLng = new LatLng(nowLat, nowLng);	
			mapLineMarker.setPosition(latLng);		
			
			// The camera follows only when the marker leaves the visible area, and it keeps the
			// current zoom.
			if(!map.getProjection().getVisibleRegion().latLngBounds.contains(latLng)){
				moveLatLng(latLng, false);
			}
			
			GeoCoordinate geo = mMapLineAnim.getCoord();
			if(mMapLineAnim.isTarget() && geo != null){		
				if(geo.getTag() instanceof ITourData){
					ITourData td = (ITourData)geo.getTag();
					double dist = LocalLocationService.getDistance(latLng.latitude, latLng.longitude, newPosition_lat, newPosition_lng);
					if(td!=null){
						Log.e("test", "dist "+dist+"  td.getTourRadius() "+td.getTourRadius()+" currentPlayId "+currentPlayId);
						// Narration starts once per spot: within playDist of the target, and only
						// while currentPlayId differs from that spot.
						if(dist<=playDist&&currentPlayId!=td.getTourId()){
							Log.e("test"," 进入播报范围:"+td.getTourId());
							startSpotPlay(td);
						}
					}
				}			
			}
		
			handler.postDelayed(mUpdateSeekBar, 50);
		} else {
		mapLineMarker.setPosition(newPosition);		
		autoAnimateFinish();
		
		}
	}
	
	
	/**
	 * When the start and stop indexes meet, the marker has reached a stop. The host gets event 2
	 * and the index moves past the stop. A footprint action there either opens its info window,
	 * followed by delayedRun after 5 s, or for type 1 plays its recorded audio. When the indexes
	 * differ, the animation computes the next point.
	 */
	public void autoAnimateFinish(){
		int startindex = mMapLineAnim.getStartIndex();
		int stopIndex = mMapLineAnim.getStopIndex();
		mMapLineAnim.getSpotIndex();
		
		if(startindex==stopIndex){
		
			/***
			 * 发送动画异步消息
			 */
			if(this.mapAction!=null)
			mapAction.footAnimEvent(2);
			
			mMapLineAnim.setSpotIndex(stopIndex+1);
			GeoCoordinate coord = mMapLineAnim.getCoord(stopIndex);
			if(coord!=null&&coord.getTag()!=null&&coord.getTag() instanceof TraceAction){
				if(this.lastInfoWindowMarker!=null){
					this.lastInfoWindowMarker.hideInfoWindow();
				}
				TraceAction ta = (TraceAction)coord.getTag();
				if(ta!=null){
					GoogleMarkerObject marker  = footMarkerList.get(ta.getTimeStamp());
					if(marker!=null){
						if(ta.getType()!=1){
							currentPlayId = ta.getTimeStamp();
							// The title carries the timestamp so getInfoWindow can find this
							// footprint again.
							marker.getMarker().setTitle(""+ta.getTimeStamp());
							marker.getMarker().showInfoWindow();
							handler.postDelayed(new Runnable(){
								@Override
								public void run(){
									delayedRun();
								}
							}, 5000L);
						}else{
							if(mLine!=null){
								String path = DefinitionAdv.getTraceLineFolder(mLine)+ta.getTimeStamp()+".amr";
								currentPlayId = ta.getTimeStamp();
								currentPlayPath = path;
									TourWebAppInterface.footAudioPlay(""+ta.getTimeStamp(),mLine,true);	 
							}
						}
					}					
				}
			}
			
		}else{
			mMapLineAnim.autoCompNextPoint();
		}
	}
	
	@Override
	public void hideNotRouteLineMarker(){
		// Hides the markers of tour data whose route number is below 1, which means they are not
		// on the route. Other markers stay as they are.
		int cout = markerList.size();
		GoogleMarkerObject obj = null;
		for(int i=0;i<cout;i++){
			obj = markerList.valueAt(i);
			if(obj!=null&&obj.getObject()!=null&&obj.getObject() instanceof ITourData&&(obj.getRouteNum()<1)){							
				if(obj.getMarker()!=null)
					obj.getMarker().setVisible(false);						
				if(obj.getMarkerLabel()!=null)
					obj.getMarkerLabel().setVisible(false);									
			}						
		}
		
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
		// Each camera change queues at most one changeMarkerSatus, 100 ms later. The lock is
		// released at the end of that method, so changes made during the wait are folded into the
		// single refresh.
		Log.e("test","onCameraChangeFinish ");
		//同时只能执行一个刷新请求
		if(!changeMarkerLockSatus){
			changeMarkerLockSatus = true;
			handler.postDelayed(new Runnable(){
				@Override
				public void run(){
					changeMarkerSatus();
				}
			}, 100L);	
		}
	}
	/**
	 * Projects two geographic corners to screen points and builds a rectangle from their minimum
	 * and maximum values, with the points' y values as left and right and their x values as top
	 * and bottom.
	 */
	public RectF getRect(double mix,double miy,double maxx,double maxy){
		RectF tempRect = new RectF();
		
		Point pt = map.getProjection().toScreenLocation(new LatLng(mix,miy));
		Point pt2 = map.getProjection().toScreenLocation(new LatLng(maxx,maxy));
		
		Log.e("HHEE","pt.x "+pt.x+" "+pt.y+" pt2.x "+pt2.x+" "+pt2.y);
		tempRect.left = Math.min(pt.y,pt2.y);
		tempRect.top = Math.min(pt.x,pt2.x);
		tempRect.right =  Math.max(pt.y,pt2.y);
		tempRect.bottom =  Math.max(pt.x,pt2.x);
		
		return tempRect;
	}
	public void getContinentSpot(SparseArray<GeoCoordinate> spotmap){
		// Adds every cached continent under its tour id; a null map is ignored.
		if(spotmap==null) return;
		
		int cout; 
		SparseArray<ITourData> ctl = TourDataTool.allContinentsCacheList;
		cout = ctl.size();
		for(int i=0;i<cout;i++){
			ITourData th = ctl.valueAt(i);
			if(th!=null){
				Log.e("test",th.getTourName()+"  maxzoom "+th.getMaxZoom()+"  minzoom "+th.getMinZoom());
				spotmap.put(th.getTourId(), th.getGeoCoordinate());
			}
		}		
	}
	
	/**
	 * Decides which tour entries get markers at the given zoom and returns their coordinates keyed
	 * by tour id. Very low zooms list countries or continents. Otherwise the last selection sets
	 * the level: zooming below its maximum zoom climbs to its parent, and zooming at or above it
	 * descends to its children. Results are filtered to the visible bounds, and dense sets of
	 * nearby spots are merged into group markers.
	 */
	public SparseArray<GeoCoordinate> getSpotListForCoordinate2(float zoom ,RectF displayRect,
			GeoCoordinate min,GeoCoordinate max){

		// Pending image downloads are dropped, since the visible set is about to change.
		ImageDownloadRunnable.clearInDownTask();
		SparseArray<GeoCoordinate> spotMap = new SparseArray<GeoCoordinate>();
		SparseArray<GeoCoordinate>  tds = new SparseArray<GeoCoordinate>();
		new Rectangle(min.getLatitude(), min.getLongitude(), max.getLatitude(), max.getLongitude());
		double[] screenSize = MapUtil.getScreenSize_realworld_google(map);
		double screenWidth = screenSize[0];
		double screenHeight = screenSize[1];
		LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

		SparseArray<ITourData> hist = TourDataTool.allCountryCacheList;
		// In app type 2, a zoom up to 3.31 lists countries and a zoom up to 3.3 lists continents,
		// each loaded on demand. The selection is cleared and remembered as the last closed spot.
		if(zoom<=3.31f&&GlobalParam.getCurrentAppType()==2){
			//获取国家,大洲列表
			if(TourDataTool.allCountryCacheList.size()<1)
				DataLoad.loadAllCountry();
			if(zoom<=3.3){
				if(TourDataTool.allContinentsCacheList.size()<1)
				DataLoad.loadAllRegion();
			
				hist = TourDataTool.allContinentsCacheList;
			}
			
			int cout = hist.size();
			for(int i=0;i<cout;i++){
				ITourData th = hist.valueAt(i);
				if(th!=null){
					Log.e("test",th.getTourName()+"  maxzoom "+th.getMaxZoom()+"  minzoom "+th.getMinZoom());
					spotMap.put(th.getTourId(), th.getGeoCoordinate());
				}
			}
			int selectType = TourDataTool.getLastSelectedSpotType();
			TourDataTool.setLast_close_spot(TourDataTool.getLastSelectedSpotId(), selectType,"google getSpotListForCoordinate2");
			TourDataTool.setLast_select_spot(-1,-1,"google getSpotListForCoordinate2");
			return spotMap;
		}
		
		
		int selectType = TourDataTool.getLastSelectedSpotType();
		int selectId = TourDataTool.getLastSelectedSpotId();
		ITourData lastst = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,selectId,selectType);
		
		// Type 100 entries are looked up among the sub objects.
		if(selectType ==100){
			lastst = TourDataTool.getSubObjectForId(TourDataTool.getTourDataId(selectType, selectId));
		}
		// When the selection is not cached as a spot, it is reloaded and replaced by its parent,
		// which also becomes the stored selection. Without a parent, the entry itself is used.
		if(lastst==null&&selectId!=-1&&selectType!=-1){			
			lastst = TourDataTool.getTourDataCacheForId(TourDataTool.getTourDataId(selectType, selectId));
			
			if(lastst==null) return spotMap;
			ITourData parent = TourDataTool.getTourDataCacheForId(TourDataTool.getTourDataId(lastst.getParentType(), lastst.getParentId()));
			if(parent!=null){
				TourDataTool.setLast_select_spot(parent.getId(), parent.getTourType(),"地图刷新异常处理");
			}else{
				parent = lastst;
			}
			lastst = parent;
		}
		
			//显示所有大洲
	    if(lastst==null){
			if(selectId==-1||selectType==-1){
				getContinentSpot(tds);
			}					
		}else
		{	
			MyApp.saveLog("selectType "+selectType+" selectId "+selectId+" zoom  "+zoom+"  最小层级　　"+lastst.getMinZoom()+"  最大层级　　"+lastst.getMaxZoom()+"  "+lastst.getTourName()+" spotMap.size() "+tds.size(),"zoom.txt");	
			// checkTourDataMaxZoom receives the current zoom and the real-world screen size before
			// the entry's maximum zoom is compared below.
			if(selectType !=100)
					MapUtil.checkTourDataMaxZoom(lastst, zoom,screenWidth,screenHeight);
					
				int lastId = lastst.getTourId();		
				int el_Id = TourDataTool.getLast_Close_Spot_Id();
				int el_Type = TourDataTool.getLast_Close_Spot_Type();
				
				ITourData el_td = null;
				int el_TourId;
				// The children of a previously closed entry are added when it differs from the
				// selection and its parent, is cached as a spot, the zoom reaches its maximum and
				// its box overlaps the display. Its own marker is removed further down.
				if(el_Id!=-1&&el_Type!=-1&&selectId!=el_Id&&selectType!=el_Type&&lastst.getParentId()!=el_Id&&lastst.getParentType()!=el_Type
					&&((el_td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,el_Id,el_Type))!=null&&zoom>=el_td.getMaxZoom()&&RectF.intersects(displayRect, getRect(el_td.getMinLat(), el_td.getMinLng(),el_td.getMaxLat(), el_td.getMaxLng())))){			

						el_TourId = el_td.getTourId();
						Log.e("HHEE", "lastSelectTd.getTourName()  "+el_td.getTourName());
						MyApp.getAllGeoCoordinate(tds, el_td, zoom);
						lastId = el_TourId;
				}else{
					el_TourId = -1;
				}
				
				int parentType = lastst.getParentType();
				int parentId = lastst.getParentId();
				MyApp.saveLog("getSpotListForCoordinate2 1", "zoom.txt");
				if(parentId>0&&GlobalParam.getCurrentAppType()==2&&parentId>0&&parentType!=100){
					TourDataTool.getCompleteTourDataForId(parentId,parentType);
				}
				MyApp.saveLog("getSpotListForCoordinate2 2", "zoom.txt");
				//显示景点集合，并且加入关联景点对象
				if(zoom < lastst.getMaxZoom()){
					int mainSceneId = GlobalParam.getInstance().getAppMainSceneId();
					int mainSceneType = GlobalParam.getInstance().getAppMainSceneType();
					// Outside the main scene the selection steps up: the current entry becomes the
					// last closed spot, the parent becomes selected, and the parent's spot list is
					// added. The main scene never steps above itself.
					if(selectId != mainSceneId||selectType != mainSceneType){
						TourDataTool.setLast_close_spot(selectId, selectType,"google getSpotListForCoordinate2");
						TourDataTool.setLast_select_spot(parentId, parentType,"google getSpotListForCoordinate2");
					
						MyApp.getParentSpotList(tds, lastst, zoom);	

						Log.e("HHEE", " isLoadParent  1 =  "+tds.size());
					}
					
					//保持不清除自身
					tds.put(lastst.getTourId(), lastst.getGeoCoordinate());
					// A Map_Object_Quit_Event broadcast tells listeners the view has left the
					// entry's child level.
					Intent intent = new Intent("Map_Object_Quit_Event");
					MyApp.getInstance().sendBroadcast(intent);
					
				}else{
					//当前层级大于景点最大层级则需要加入子列表
					MyApp.getAllGeoCoordinate(tds, lastst, zoom);	
					
					// An entry with no children at this zoom falls back to its parent's list plus
					// itself.
					if(tds.size()<1){					
						MyApp.getParentSpotList(tds, lastst, zoom);	
						tds.put(lastst.getTourId(), lastst.getGeoCoordinate());
					}
					
				}
			
				MyApp.saveLog("getSpotListForCoordinate2 3", "zoom.txt");
				
				// The closed entry itself is dropped, so only its children remain.
				if(el_TourId>0)
					tds.remove(el_TourId);				
				
				int currentCityId;
				// The current city comes from FenceTool in app type 2, where an unknown city
				// starts an asynchronous fetch and gives -1 this time, and for main scenes of type
				// 1. Otherwise there is no current city.
				if(GlobalParam.getCurrentAppType()==2){
					if(FenceTool.getLastCityId()>=1){
						currentCityId = FenceTool.getLastCityId();
					}else{
		        		//异步同步最后一次城市信息，以便查找
    					GetLastCityInfoRunnable.startDownTask();
    					currentCityId = -1;
					}
				}
				else if(GlobalParam.getInstance().getAppMainSceneType()==1){
					currentCityId = FenceTool.getLastCityId();
				}else{
					currentCityId = -1;
				}
				
				MyApp.saveLog(" currentCityId="+currentCityId+"  currentId = "+selectId,"amap.log");
				
				//加入当前所在城市的景点
				if(currentCityId>0&&(selectId!=currentCityId||selectType!=0)){
					ITourData tourData = TourDataTool.getCompleteTourDataForId(TourDataTool.getTourDataId(0, currentCityId));
					if(tourData!=null&&zoom>= tourData.getMaxZoom()){
							int lastcout = tds.size();
							MyApp.getAllGeoCoordinate(tds, tourData, zoom);	
							if(tds.size() > lastcout){
								tds.remove(tourData.getTourId());
								tds.remove(lastId);		
							}
					}
				}
			}

				List<ITourData> list = new ArrayList<ITourData>();
				List<ITourData> levelList = new ArrayList<ITourData>();
				double mapScale = GlobalParam.getMapScale(zoom);
				int cout = tds.size();
				for(int i=0;i<cout;i++){
					GeoCoordinate gcoord = tds.valueAt(i);
					if(gcoord==null) continue;
					// SpotPlace entries are shown when they are not alike, the zoom is at or above
					// their minimum and they lie inside the bounds. They are also grouping
					// candidates.
					if(gcoord.getTag() instanceof SpotPlace){
						SpotPlace sp = (SpotPlace) gcoord.getTag();
						if(sp!=null&&!sp.isAlike()&&zoom>=sp.getMinZoom()){
							sp.getTourDataType();
							if(bounds.contains(new LatLng(gcoord.getLatitude(), gcoord.getLongitude()))){
								spotMap.put(sp.getTourId(), gcoord);
								list.add(sp);
							}else{
								MyApp.saveLog("***\u666f\u70b9\u4e0d\u5728\u5c4f\u5e55\u8303\u56f4\u5185\uff1a"+sp.getTourName(), "amap.log");
							}
						}
					}else if(gcoord.getTag() instanceof ITourData){
						ITourData td = (ITourData) gcoord.getTag();
						if(td!=null){
							levelList.add(td);
							boolean isShow;
							// With more than 20 entries, cities and scenes that are sub objects
							// need the zoom to reach their minimum, while countries always show.
							if((td.getTourType()==0||td.getTourType()==1||td.getTourType()==2)
									&&td instanceof SubObject&&tds.size()>20){
								isShow = zoom>=td.getMinZoom();
								if(td.getTourType()==1)
									isShow = true;
							}else{
								isShow = true;
							}
							if(isShow&&bounds.contains(new LatLng(gcoord.getLatitude(), gcoord.getLongitude()))){
								spotMap.put(td.getTourId(), gcoord);
								// Scenes become grouping candidates only once more than 20 markers
								// are already kept.
								if(td.getTourType()==2&&spotMap.size()>20)
									list.add(td);
							}
						}
					}
				}
				MyApp.saveLog("getSpotListForCoordinate2 4", "zoom.txt");
				
				//相近景点聚合距离
				double groupDist = 1.4f*mapScale;
				int len = list.size();
				int start;
				// With 20 or fewer kept markers, the first (20 - count) * 2 candidates are never
				// grouped; for example, 12 markers leave the first 16 alone. Above 20, every
				// candidate may be grouped.
				if(spotMap.size()>20)
					start = 0;
				else
					start = (20-spotMap.size())*2;
				if(len>start){
					List<MarkerGroupObject> groupList = new ArrayList<MarkerGroupObject>();
					SparseIntArray groupedIds = new SparseIntArray();
					for(;start<len;start++){
						ITourData td = list.get(start);
						if(td==null) continue;
						MarkerGroupObject group = null;
						if(groupedIds.get(td.getTourId())==0){
							// Later ungrouped candidates within range join the group, but only
							// while at least 25 markers are kept.
							for(int j=len-1;j>start;j--){
								ITourData td2 = list.get(j);
								if(groupedIds.get(td2.getTourId())==0&&spotMap.size()>=25
										&&LocalLocationService.compDist(td.getTourLat(), td.getTourLng(), td2.getTourLat(), td2.getTourLng())<groupDist){
									if(group==null)
										group = new MarkerGroupObject();
									group.getGroupList().add(td2);
								}
							}
						}
						// A group needs at least two neighbours plus the candidate itself. Its
						// members lose their own markers and are marked as grouped so later passes
						// skip them.
						if(group!=null&&group.getGroupList().size()>1){
							group.getGroupList().add(td);
							for(int j=0;j<group.getGroupList().size();j++){
								ITourData td2 = (ITourData) group.getGroupList().get(j);
								if(td2!=null){
									spotMap.delete(td2.getTourId());
									groupedIds.put(td2.getTourId(), td2.getTourId());
								}
							}
							groupList.add(group);
						}
					}
					// Each group gets a new id and is placed at its center coordinate, tagged with
					// the group so onMarkerClick reports it.
					for(int j=0;j<groupList.size();j++){
						MarkerGroupObject group = groupList.get(j);
						if(group!=null){
							GeoCoordinate centerCoord = group.getCenterCoord();
							if(centerCoord!=null){
								group.createId();
								centerCoord.setTag(group);
								spotMap.put(group.getTourId(), centerCoord);
							}
						}
					}
					groupList.clear();
					groupedIds.clear();
				}
				list.clear();
				MyApp.saveLog("getSpotListForCoordinate2 5", "zoom.txt");
				return spotMap;
	}
	
	public void drawMarker(List<ITourData> list){
		// Creates a marker with a visible label for each entry and stores it under the entry's
		// tour id; null entries are skipped.
		if(list==null) return;
		for(int i=0;i<list.size();i++){
		ITourData td = list.get(i);
		if(td==null) continue;
		GoogleMarkerObject obj = createMarkerObject(td.getGeoCoordinate());
		createMarkerLabel(obj);	
		
		if(obj.getMarkerLabel()!=null)
			obj.getMarkerLabel().setVisible(true);
		markerList.put(td.getTourId(), obj);
		
		}		
	}
	
	@Override
	public float calcZoom(ITourData td) {
		// Measures the visible map as changeMarkerSatus does, then asks getTargetZoom for the zoom
		// that fits the entry's bounding box.
		Point pp = map.getProjection().toScreenLocation(map.getCameraPosition().target);
		int x1 = Math.max(pp.x*2, DefinitionAdv.getScreenWidth());
		int y1 = Math.max(pp.y*2, DefinitionAdv.getScreenHeigth());
		new RectF(0, 0, x1, y1);
		LatLng min = map.getProjection().fromScreenLocation(new Point(0, 0));
		LatLng max = map.getProjection().fromScreenLocation(new Point(x1, y1));
		GeoCoordinate clientSouthwest = new GeoCoordinate(Math.min(min.latitude, max.latitude), Math.min(min.longitude, max.longitude));
		GeoCoordinate clientNorthEast = new GeoCoordinate(Math.max(min.latitude, max.latitude), Math.max(min.longitude, max.longitude));
		float zoom = map.getCameraPosition().zoom;
		return getTargetZoom(new GeoCoordinate(td.getMinLat(), td.getMinLng()),
				new GeoCoordinate(td.getMaxLat(), td.getMaxLng()), clientSouthwest, clientNorthEast, zoom);
	}
	
	@Override
	public void changeMarkerSatus() {
		// Reconciles markerList with the spots that should be visible. It measures the visible
		// area and fetches the wanted set, then removes existing markers that are unwanted or sit
		// on the route. The selection is kept out of markerList, and missing spots are drawn
		// grouped by type in drawSortList order. Finally it releases the lock set in
		// onCameraChange and tells the host.
		Point pp = map.getProjection().toScreenLocation(map.getCameraPosition().target);
		int x1 = Math.max(pp.x*2, DefinitionAdv.getScreenWidth());
		int y1 = Math.max(pp.y*2, DefinitionAdv.getScreenHeigth());
		RectF displayRect = new RectF(0, 0, x1, y1);
		LatLng min = map.getProjection().fromScreenLocation(new Point(0, 0));
		LatLng max = map.getProjection().fromScreenLocation(new Point(x1, y1));
		GeoCoordinate clientSouthwest = new GeoCoordinate(Math.min(min.latitude, max.latitude), Math.min(min.longitude, max.longitude));
		GeoCoordinate clientNorthEast = new GeoCoordinate(Math.max(min.latitude, max.latitude), Math.max(min.longitude, max.longitude));
		SparseArray spotList;
		// Route-app scenes draw the route line and use getSpotList. Elsewhere the simulator may
		// draw the route-app line, and while a route plays no spots are wanted.
		if(GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 13){
			changeMarkerStatus_routeApp();
			float zoom = map.getCameraPosition().zoom;
			setRouteAppParam(clientSouthwest, clientNorthEast, zoom);
			spotList = getSpotList(zoom);
			MyApp.saveLog("changeMarkerSatus spotLists.size()="+zoom+" "+spotList.size(), "changeMarkerSatus.log");
		}else{
			MyApp.saveLog("changeMarkerSatus routeAppCoordList.size()="+routeAppCoordList.size(), "changeMarkerSatus.log");
			if(routeAppCoordList.size()>0&&GuideManager.getInstance().getIsSimulator()){
				MyApp.saveLog("changeMarkerStatus_routeApp called", "changeMarkerStatus_routeApp.log");
				changeMarkerStatus_routeApp();
			}
			if(isPlayRoute){
				spotList = new SparseArray<GeoCoordinate>();
			}else{
				MyApp.saveLog("changeMarkerSatus called and calling getSpotListForCoordinate2", "zoom.txt");
				spotList = getSpotListForCoordinate2(map.getCameraPosition().zoom, displayRect, clientSouthwest, clientNorthEast);
			}
		}
		GlobalParam.recommendAppDescription = "";
		// Keys to drop are collected first and removed after the loop, because removing from a
		// SparseArray while walking it by index would shift the indexes.
		List<Integer> removeList = new ArrayList<Integer>();
		int cout = markerList.size();
		for(int i=0;i<cout;i++){
			GoogleMarkerObject obj = markerList.valueAt(i);
			if(obj!=null&&obj.getObject() instanceof ITourData){
				ITourData td = (ITourData) obj.getObject();
				if(td!=null){
					GeoCoordinate coord = (GeoCoordinate) spotList.get(td.getTourId());
					GoogleMarkerObject routeObj = routeLineMarkerList.get(td.getTourId());
					// A wanted marker keeps its place and only has its label shown.
					if(coord!=null&&routeObj==null){
						if(obj.getMarkerLabel()!=null)
							obj.getMarkerLabel().setVisible(true);
					}else{
						if(obj.getMarker()!=null){
							obj.getMarker().remove();
							obj.setMarker(null);
						}
						if(obj.getMarkerLabel()!=null){
							obj.getMarkerLabel().remove();
							obj.setMarkerLabel(null);
						}
						removeList.add(markerList.keyAt(i));
					}
				}
			}
		}
		// The selection marker draws the selected spot, so the spot's normal marker is removed and
		// it is taken out of the wanted set. Its label is recreated if it is missing.
		if(selectMarkerObject!=null&&selectMarkerObject.getObject() instanceof ITourData){
			ITourData td = (ITourData) selectMarkerObject.getObject();
			if(td!=null){
				GoogleMarkerObject obj = markerList.get(td.getTourId());
				if(obj!=null){
					if(obj.getMarker()!=null){
						obj.getMarker().remove();
						obj.setMarker(null);
					}
					if(obj.getMarkerLabel()!=null){
						obj.getMarkerLabel().remove();
						obj.setMarkerLabel(null);
					}
					removeList.add(td.getTourId());
				}
				if(spotList.indexOfKey(td.getTourId())!=-1)
					spotList.remove(td.getTourId());
				LatLng latlng = selectMarkerObject.getLatlng();
				if(latlng!=null&&selectMarkerLabel==null){
					String path = selectMarkerObject.getSpotLabelPath();
					if(path!=null&&new File(path).exists()){
						selectMarkerLabel = map.addMarker(new MarkerOptions()
								.position(latlng)
								.anchor(0.5f, 0.1f)
								.visible(true)
								.icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(path))));
					}
				}
			}
		}
		for(int i=0;i<removeList.size();i++){
			GoogleMarkerObject obj = markerList.get(removeList.get(i));
			if(obj!=null){
				clearMarkerObject(obj);
				markerList.remove(removeList.get(i));
			}
		}
		int spotCount = spotList.size();
		//按景点类型分组
		SparseArray<List<ITourData>> typeMap = new SparseArray<List<ITourData>>();
		for(int i=0;i<spotCount;i++){
			GeoCoordinate coord = (GeoCoordinate) spotList.valueAt(i);
			if(coord!=null&&coord.getTag()!=null&&coord.getTag() instanceof ITourData){
				ITourData td = (ITourData) coord.getTag();
				if(td!=null){
					GoogleMarkerObject routeObj = routeLineMarkerList.get(td.getTourId());
					// Only spots that have no marker and are not on the route are drawn.
					if(markerList.get(td.getTourId())==null&&routeObj==null){
						int tourType = td.getTourType();
						List<ITourData> typeList = typeMap.get(tourType);
						if(typeList==null){
							typeList = new ArrayList<ITourData>();
							typeList.add(td);
							typeMap.put(tourType, typeList);
						}else{
							typeList.add(td);
						}
					}
				}
			}
		}
		// drawSortList fixes the order in which types are drawn; types not listed there are not
		// drawn.
		for(int i=0;i<drawSortList.length;i++){
			List<ITourData> typeList = typeMap.get(drawSortList[i]);
			if(typeList!=null)
				drawMarker(typeList);
		}
		spotList.clear();
		MyApp.saveLog(" \u5237\u65b0\u5b8c\u6210.. "+spotCount+" zoom "+map.getCameraPosition().zoom, "amap.log");
		// Releasing the lock here lets the next camera change queue another refresh.
		changeMarkerLockSatus = false;
		if(mapAction!=null)
			mapAction.mapCameraChangeFinish(0.0f, null, null);
	}
	
	public void changeMarkerStatus_routeApp() {
		drawRouteAppLine();
	}
	
	@Override
	public void clearRouteAppLine() {
		// Removes the route-app polyline and its start and end markers, which is needed before
		// drawRouteAppLine can draw a new line.
		Log.e("test","clearRouteAppLine");
		if(polylineRouteAppLine!=null){
			polylineRouteAppLine.remove();
			polylineRouteAppLine = null;
		}
		if(markerRouteStart!=null){
			markerRouteStart.remove();
			markerRouteStart = null;
		}
		if(markerRouteEnd!=null){
			markerRouteEnd.remove();
			markerRouteEnd = null;
		}
	}
	
	@Override
	public void drawRouteAppLine() {
		// Draws the route-app line once from routeAppCoordList, with circle markers at the first
		// and last index; null entries are skipped. Later calls return while the line exists.
		MyApp.saveLog("drawRouteAppLine called", "drawRouteAppLine.log");
		if(polylineRouteAppLine!=null) return;
		if(routeAppCoordList==null) return;
		int cout = routeAppCoordList.size();
		PolylineOptions options = new PolylineOptions().width(ImageTools.dp2Px(8)).color(Color.BLUE);
		MyApp.saveLog("drawRouteAppLine called cout="+cout, "drawRouteAppLine.log");
		for(int i=0;i<cout;i++){
			GeoCoordinate coord = routeAppCoordList.get(i);
			if(coord==null) continue;
			MyApp.saveLog(i+" drawRouteAppLine called "+coord.getName(), "drawRouteAppLine.log");
			LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
			MyApp.saveLog(i+" options.add(latlng "+latlng.latitude, "drawRouteAppLine.log");
			options.add(latlng);
			if(i==0){
				Bitmap bitmap = BitmapFactory.decodeResource(MyApp.getInstance().getApplicationContext().getResources(), R.drawable.circle_start);
				// The start marker is created the first time and only moved afterwards; the end
				// marker below works the same way.
				if(markerRouteStart==null&&bitmap!=null){
					markerRouteStart = map.addMarker(new MarkerOptions()
							.position(latlng)
							.anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
				}else{
					markerRouteStart.setPosition(latlng);
				}
			}
			if(i==cout-1){
				Bitmap bitmap = BitmapFactory.decodeResource(MyApp.getInstance().getApplicationContext().getResources(), R.drawable.circle_end);
				if(markerRouteEnd==null&&bitmap!=null){
					markerRouteEnd = map.addMarker(new MarkerOptions()
							.position(latlng)
							.anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
				}else{
					markerRouteEnd.setPosition(latlng);
				}
			}
		}
		MyApp.saveLog(" map.addPolyline(options) called ", "drawRouteAppLine.log");
		polylineRouteAppLine = map.addPolyline(options);
	}
	
	@Override
	public void clearSelectMarker() {
		// Undoes a selection. A route stop is shown again, while any other tour data gets a new
		// normal marker with a label in markerList. Then the selection marker and label are
		// removed and the circle hidden for reuse. Nothing happens unless both a selection object
		// and its marker exist.
		if(selectMarkerObject!=null&&selectMarker!=null){
			if(selectMarkerObject.getObject() instanceof ITourData){
				ITourData td = (ITourData) selectMarkerObject.getObject();
				if(td!=null){
					GoogleMarkerObject routeObj = routeLineMarkerList.get(td.getTourId());
					if(routeObj!=null){
						if(routeObj.getMarker()!=null){
							Log.e("test","\u6e05\u9664\u9009\u62e9\u6807\u6ce8\uff0c\u5728\u63a8\u8350\u8def\u7ebf\u4e2d\u627e\u5230\uff1a");
							routeObj.getMarker().setVisible(true);
						}
						if(routeObj.getMarkerLabel()!=null)
							routeObj.getMarkerLabel().setVisible(true);
					}else{
						GeoCoordinate coord = td.getGeoCoordinate();
						if(coord!=null){
							GoogleMarkerObject obj = createMarkerObject(coord);
							createMarkerLabel(obj);
							markerList.put(td.getTourId(), obj);
						}
					}
				}
			}
			if(selectMarker!=null){
				selectMarker.remove();
				selectMarker = null;
			}
			if(selectCircle!=null)
				selectCircle.setVisible(false);
			if(selectMarkerLabel!=null){
				selectMarkerLabel.remove();
				selectMarkerLabel = null;
			}
			clearMarkerObject(selectMarkerObject);
			selectMarkerObject = null;
		}
	}
	
	@Override
	public void refreshMarkerIcon(int tourId) {
		// Rebuilds a spot's marker and visible label so a new icon file is used. When the id has
		// no spot marker but is the current selection, the selection marker is redrawn with its
		// selection icon.
		GoogleMarkerObject obj = markerList.get(tourId);
		if(obj!=null){
			if(obj.getObject() instanceof ITourData){
				ITourData td = (ITourData) obj.getObject();
				if(td!=null){
					obj.clear();
					GoogleMarkerObject obj2 = createMarkerObject(td.getGeoCoordinate());
					if(obj2!=null)
						markerList.put(tourId, obj2);
					createMarkerLabel(obj2);
					if(obj2.getMarkerLabel()!=null)
						obj2.getMarkerLabel().setVisible(true);
				}
			}
		}else{
			if(selectMarkerObject!=null&&selectMarker!=null
					&&selectMarkerObject.getObject() instanceof ITourData){
				ITourData td = (ITourData) selectMarkerObject.getObject();
				if(td!=null&&td.getTourId()==tourId){
					selectMarkerObject.clear();
					selectMarkerObject.setObject(td);
					initSelectMarkerPlay(selectMarkerObject, 0);
				}
			}
		}
	}
	
	@Override
	public void refreshMarkerLabel(int tourId) {
		// Recreates and shows the label of a spot marker once its label file exists.
		GoogleMarkerObject obj = markerList.get(tourId);
		if(obj!=null){
			String path = obj.getSpotLabelPath();
			Log.e("test","@@@@\u5237\u65b0\u6807\u7b7e\uff1a\u65b0\u5efa");
			if(new File(path).exists()){
				createMarkerLabel(obj);
				if(obj.getMarkerLabel()!=null)
					obj.getMarkerLabel().setVisible(true);
			}
		}
	}
	
	/**
	 * Removes an object's marker and label from the map and nulls them; the object itself stays in
	 * whatever collection holds it.
	 */
	public void clearMarkerObject(GoogleMarkerObject obj) {
		if(obj!=null){
			if(obj.getMarker()!=null){
				obj.getMarker().remove();
				obj.setMarker(null);
			}
			if(obj.getMarkerLabel()!=null){
				obj.getMarkerLabel().remove();
				obj.setMarkerLabel(null);
			}
		}
	}
	
	public void resetMarkerList(){		
		// Shows every spot marker and label again, undoing the hiding done by
		// hideNotRouteLineMarker and initSelectMarkerPlay.
		int cout = markerList.size();		
		GoogleMarkerObject obj = null;
		Marker marker = null;
		
		for(int i=0;i<cout;i++){
			obj = markerList.valueAt(i);			
			marker = obj.getMarker();
			if(marker!=null)
				marker.setVisible(true);
			if(obj.getMarkerLabel()!=null)
				obj.getMarkerLabel().setVisible(true);
		}
	}
	
	public void clearRouteMarkers() {
		// Removes every route stop marker and label and empties the route collection; the route
		// line stays.
		int cout = routeLineMarkerList.size();
		GoogleMarkerObject obj = null;
		
		for(int i=0;i<cout;i++){
			obj = routeLineMarkerList.valueAt(i);
			clearMarkerObject(obj);
		}
		routeLineMarkerList.clear();	
	}
	
	@Override
	public void locationException() {
		// On a location error, the location marker, circle and both red lines are removed; the
		// next initLatlng call recreates them.
		MyApp.saveLog(MyApp.getTimeShort()+" locationException ... ", "Logzzy1.txt");
		if(myMarker!=null){
			myMarker.remove();
			myMarker = null;
		}
		if(myCircle!=null){
			myCircle.remove();
			myCircle = null;
		}
		setMyPolylineToNull();
		setMyTestPolylineToNull();
	}
	
	@Override
	public void reloadMarker(ITourData td) {
		// Rebuilds the marker only for entries already shown; other entries are left alone.
		if(td==null) return;
		GoogleMarkerObject obj = markerList.get(td.getTourId());
		if(obj!=null){
			clearMarkerObject(obj);
			markerList.remove(td.getTourId());
			GoogleMarkerObject obj2 = createMarkerObject(td.getGeoCoordinate());
			if(obj2!=null)
				markerList.put(td.getTourId(), obj2);
		}
	}
	
	@Override
	public void onInfoWindowClick(Marker arg0) {
	}
	
	@Override
	public void onMapLoaded() {
	}

}
