/*
 * Shows a recorded trace line on a map and plays an animation along it, with play/pause, previous
 * and next controls. onCreate looks up the TraceLine from the intent's type and line key, then
 * picks the AMap view or a Google map fragment depending on whether a rough location falls inside
 * China. A map layout built 300 ms after onResume or onMapReady supplies the spot point indices
 * that drive the previous/next buttons. The layout reports animation progress through
 * footAnimEvent, which posts button updates onto the UI thread, and the IMapAction getters return
 * fixed settings the layout reads.
 */
package com.quarilia.sanyatourism;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.RingPlayer;
import com.quarilia.sanyatourism.map.AbstractMapLayout;
import com.quarilia.sanyatourism.map.GaodeMapLayout;
import com.quarilia.sanyatourism.map.GoogleMapLayout;
import com.quarilia.sanyatourism.map.IMapAction;
import com.quarilia.sanyatourism.map.MySupportMapFragment;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.Rectangle;
import com.quarilia.sanyatourism.total.util.MobclickAgentUtil;
import com.quarilia.sanyatourism.trace.TraceAction;
import com.quarilia.sanyatourism.trace.TraceCollection;
import com.quarilia.sanyatourism.trace.TraceLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the IMapAction host that the map layouts call back into, as a RingPlayer state listener
 * and as the Google map ready callback.
 */
public class FootMapActivity extends BaseFragmentActivity implements IMapAction,
		RingPlayer.OnStateChangedListener, OnMapReadyCallback {
	String TAG = "FootMapActivity";
	/**
	 * True while the line animation is playing; btnPlayEvent flips it and takes its pause or play
	 * branch from it.
	 */
	boolean animalopen = false;
	/**
	 * Point index the animation is at or heading to, compared against the spot indices in
	 * currentFootIndexList.
	 */
	int currentFootIndex = 0;
	/**
	 * Spot point indices, read as ascending: the first entry is taken as the lowest and the last
	 * as the highest; DelayedInitMap replaces this list with the layout's own.
	 */
	ArrayList<Integer> currentFootIndexList = new ArrayList<Integer>();
	/**
	 * Set once in onCreate and decides which map layout DelayedInitMap builds.
	 */
	private boolean isChina;
	MySupportMapFragment mMySupportMapFragment = null;
	private MapView mapView;
	private AMap aMap;
	private GoogleMap gMap;
	private AbstractMapLayout mapLayout;
    private int type = 0;
	private String lineMd5="";
	private TraceLine currentTraceLine = null;
	String topname;
	List<TraceAction> actionList = null;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"WEB_INTERFACE_EVNET")) {
				// A missing extra defaults to 1, so only an explicit 1012 reaches the log line.
				int methodType = intent.getIntExtra(
						"WEBINFTERFACE_TYPE", 1);
				if (methodType == 1012) {// 路线播放结束事件
					Log.e("test", "路线动画播放结束事件");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBoradcastReceiver();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("type");
			lineMd5 = bundle.getString("linename");
			// The type and line key together select the line; if none is found, topname stays null
			// and the JSON getters return an empty Info array.
			currentTraceLine = TraceCollection.getInstance().getTraceline(lineMd5, type);
			if (currentTraceLine != null) {
				topname = currentTraceLine.getLineTitle();
			}
		}
		// Must run before initView, because it calls setContentView and initView looks up views in
		// that layout.
		isChina = checkIsChina(savedInstanceState);
		initView();
	}
	
    private boolean checkIsChina(Bundle savedInstanceState){
    	GlobalParam globalParam = GlobalParam.getInstance();
    	double lat = globalParam.getLocationRough().getLatitude();
    	double lng = globalParam.getLocationRough().getLongitude();
    	// A coordinate within 0.01 of zero on either axis counts as no fix, and debug mode forces
    	// the same fallback. For example, lat 0.005 with lng 109.5 switches to the first spot's
    	// position, and an empty spot list keeps the rough values.
    	if(Math.abs(lat) < 0.01 || Math.abs(lng) < 0.01 || DefinitionAdv.getDebugStatus()){//没有取到定位使用第一个景点
    		ArrayList<SpotPlace> spotPlaceList = GlobalParam.getInstance().getSpotPlaces(0);
    		if(spotPlaceList.size() > 0){
    			lat = spotPlaceList.get(0).getTourLat();
    			lng = spotPlaceList.get(0).getTourLng();
    		}
    	}
        if(Rectangle.IsInsideChina(new GeoCoordinate(lat, lng))) {
			setContentView(R.layout.foot_map_amap);
			mapView = (MapView)findViewById(R.id.amap);
			// The MapView needs every lifecycle call forwarded to it, here and in onResume,
			// onPause and onDestroy.
			mapView.onCreate(savedInstanceState);
			aMap = mapView.getMap();
			aMap.setMapType(1);
			
			UiSettings uiSettings = aMap.getUiSettings();
			uiSettings.setAllGesturesEnabled(true);
			uiSettings.setCompassEnabled(true);
			uiSettings.setMyLocationButtonEnabled(false);
			uiSettings.setRotateGesturesEnabled(true);
			uiSettings.setZoomControlsEnabled(false);
			return true;
        }else{
			setContentView(R.layout.foot_map_gmap);
			mMySupportMapFragment = (MySupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap);
			// The Google map arrives asynchronously in onMapReady, so gMap stays null until then.
			mMySupportMapFragment.getMapAsync(this);
        	return false;
        }
    }

	@Override
	public void onMapReady(GoogleMap googleMap){
		gMap = googleMap;
		com.google.android.gms.maps.UiSettings uiSettings = gMap.getUiSettings();
		uiSettings.setAllGesturesEnabled(true);
		uiSettings.setCompassEnabled(true);
		uiSettings.setMyLocationButtonEnabled(false);
		uiSettings.setRotateGesturesEnabled(true);
		uiSettings.setZoomControlsEnabled(false);
		// Covers the case where the delayed init from onResume ran before the map was ready and
		// left mapLayout null.
		if (mapLayout == null) {
			DelayedInitMap();
		}
	}

	/**
	 * Fewer than two spots hides both buttons. With spots [0,5,12]: current 0 disables previous,
	 * current 5 enables both, and current 12 disables next.
	 */
	private void footIndexChangeEvent(){
		if(currentFootIndexList.size() < 2){
			forplay_last.setVisibility(View.GONE);
			forplay_next.setVisibility(View.GONE);
			return;
		}
		forplay_last.setVisibility(View.VISIBLE);
		forplay_next.setVisibility(View.VISIBLE);
		if(currentFootIndexList.get(0) >= currentFootIndex){
			forplay_last.setEnabled(false);
			forplay_last.setBackgroundResource(R.drawable.re_last_disable);
		}else{
			forplay_last.setEnabled(true);
			forplay_last.setBackgroundResource(R.drawable.re_last);
		}
		if(currentFootIndexList.get(currentFootIndexList.size() - 1) <= currentFootIndex){
			forplay_next.setEnabled(false);
			forplay_next.setBackgroundResource(R.drawable.re_next_disable);
		}else{
			forplay_next.setEnabled(true);
			forplay_next.setBackgroundResource(R.drawable.re_next);
		}
	}
	
	/**
	 * Both step buttons are disabled first; they come back only when a spot-arrival event runs
	 * footIndexChangeEvent.
	 */
	private void btnPlayEvent(){
		banBtnStatus();
		if(animalopen){//暂停
			animalopen = false;
			if(mapLayout != null){
				mapLayout.autoAnimateStop();
			}
			forplay.setBackgroundResource(R.drawable.re_play);
			MyApp.getInstance().getTtsService().pauseSpeak();
		}else{//播放
			animalopen = true;
			if(mapLayout != null){
				mapLayout.startLineAnimateForApp();
			}
			playNextSpot();
			forplay.setBackgroundResource(R.drawable.re_pause);
		}
	}
	
	/**
	 * Picks the first spot index above the current one, or 0 when there is none. With [0,5,12],
	 * current 5 gives 12 and current 12 gives 0.
	 */
	private void playNextSpot(){
		int nextIndex = 0;
		for (int i = 0; i < currentFootIndexList.size(); i++) {
			if(currentFootIndexList.get(i) > currentFootIndex){
				nextIndex = currentFootIndexList.get(i);
				break;
			}
		}
		changePointPlay(currentFootIndex, nextIndex);
	}
	
	private void changePointPlay(int currentIndex, int playIndex){
		currentFootIndex = playIndex;
		// The Handler is bound to the calling thread's looper, so speech is paused on the UI
		// thread 400 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MyApp.getInstance().getTtsService().pauseSpeak();
			}
		}, 400);
		banBtnStatus();
	}
	
	/**
	 * Leaves both step buttons disabled until footIndexChangeEvent works out their state again.
	 */
	private void banBtnStatus(){
		forplay_last.setEnabled(false);
		forplay_last.setBackgroundResource(R.drawable.re_last_disable);
		forplay_next.setEnabled(false);
		forplay_next.setBackgroundResource(R.drawable.re_next_disable);
	}
	
	ImageView forplay,forplay_next,forplay_last;  //播放控件 下一个上一个
	ImageButton menu_close;
	public void initView() {
		forplay = (ImageView)findViewById(R.id.forplay);
		forplay.setOnClickListener(new View.OnClickListener() {//播放
			@Override
			public void onClick(View v) {
				btnPlayEvent();
			}
		});
		forplay_next = (ImageView)findViewById(R.id.forplay_next);//下一个
		// Both step buttons start disabled until the layout reports arriving at a spot.
		forplay_next.setEnabled(false);
		forplay_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				banBtnStatus();
				if(mapLayout != null){
					// Stepping is handed to the layout's line animation, and the new index comes
					// back through footAnimEvent type 2.
					mapLayout.mMapLineAnim.jumpToNextForApp();
				}
			}
		});
		forplay_last = (ImageView)findViewById(R.id.forplay_last);//上一个
		forplay_last.setEnabled(false);
		forplay_last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				banBtnStatus();
				if(mapLayout != null){
					mapLayout.mMapLineAnim.jumpToLastForApp();
				}
			}
		});
		menu_close = (ImageButton)findViewById(R.id.menu_close);//关闭按钮
		menu_close.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}
		});
		// For every line type except 1, the line's distance is reset before the map uses it.
		if(type != 1){
			if (currentTraceLine != null) {
				currentTraceLine.resetLineDist();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgentUtil.onResume(FootMapActivity.this);// 友盟统计
		// Paired with removeListenerSelf in onPause, so the listener is only registered while the
		// screen is in the foreground.
		RingPlayer.getShareRingPlayer().addListenerSelf(this);
		if (mapView != null) {
			mapView.onResume();
		}
		banBtnStatus();
		// Runs on every resume: the layout is built only once, but the spot list is fetched again
		// and the current index goes back to 0 each time.
		DelayedInitMap();
	}
	
	/**
	 * After 300 ms, builds the layout for the chosen engine if it is ready; when isChina is false
	 * and gMap is still null, nothing happens until onMapReady calls this again.
	 */
	private void DelayedInitMap(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mapLayout == null) {
					if(isChina){
						mapLayout = new GaodeMapLayout(aMap, FootMapActivity.this);
					}else if(gMap != null){
						mapLayout = new GoogleMapLayout(gMap, FootMapActivity.this);
					}
				}
				if(mapLayout != null){
					currentFootIndexList.clear();
					// Takes over the layout's list instance in place of the cleared local one.
					currentFootIndexList = mapLayout.mMapLineAnim.getLinePointIndex();
					currentFootIndex = 0;
				}
			}
		}, 300);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgentUtil.onPause(FootMapActivity.this); // 友盟统计
		// Playback is stopped here only when the shared player's mode is 0; other modes keep
		// playing after the screen pauses.
		if (RingPlayer.getShareRingPlayer().getPlayMode() == 0)
		{
			RingPlayer.getShareRingPlayer().stopPlayback("FootMapActivity onPause()"); // 停止播放
		}
		RingPlayer.getShareRingPlayer().removeListenerSelf(this);
		if (mapView != null) {
			mapView.onPause();
		}
	}

	/**
	 * From here on, the IMapAction getters return constants that set up the layout: map type 103,
	 * template 3, zoom 19 and marker clicks on, with spots, labels and tour lines off.
	 */
	@Override
	public int getInitMapType(){
		return 103;
	}
	
	@Override
	public String getCacheParam() {
		return null;
	}

	public void registerBoradcastReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("WEB_INTERFACE_EVNET");
		registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	public boolean isLineAnimate() {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered, so the exception is caught
		// to let the speech and map teardown below still run.
		if(mBroadcastReceiver != null){
			try {
				unregisterReceiver(mBroadcastReceiver);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		MyApp.getInstance().getTtsService().clearManualPlay();
		if(mapLayout != null){
			mapLayout.clear();
		}
		if (mapView != null) {
			mapView.onDestroy();
		}
	}
	
	@Override
	public List<Integer> getCurrentRouteList() {
		return null;
	}
	
	@Override
	public boolean isShowSpot() {
		return false;
	}
	
	@Override
	public boolean isShowMarkerLabel() {
		return false;
	}
	
	@Override
	public List<GeoCoordinate> getCurrentRouteListNew() {
		return null;
	}

	@Override
	public float getMapZoom() {
		return 19;
	}

	@Override
	public boolean isMarkerClick() {
		return true;
	}
	
	public String getCurrentFootLineJson() {
		if (currentTraceLine != null) {
			return currentTraceLine.getFootLineJson();
		}
		// Without a line, callers get a JSON object with an empty Info array instead of null.
		return "{\"Info\":[]}";
	}
	
	public String getCurrentFootJson() {
		if (currentTraceLine != null) {
			return currentTraceLine.getFootLineJson2();
		}
		return "{\"Info\":[]}";
	}

	@Override
	public void onOnlinePlayStop() {
		audioStopPlay();
	}

	private void audioStopPlay() {
	}

	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void onError(int arg0) {
	}

	@Override
	public TraceLine getTraceLine() {
		return currentTraceLine;
	}

	@Override
	public void sendMapCenter(double x, double y) {
	}

	@Override
	public void sendMapParam(float fzoom, double x, double y) {
	}
	
	@Override
	public void onOnlinePlayStart(String msg) {
	}

	@Override
	public int getTemplateType() {
		return 3;
	}

	@Override
	public boolean isSnapsshot() {
		return false;
	}

	@Override
	public void markerClick(Object obj) {
	}

	@Override
	public void mapOnClick() {
	}

	@Override
	public void mapOnLongClick() {
	}

	@Override
	public int getSelectSpotId() {
		return -1;
	}

	@Override
	public boolean isDrawTourLine() {
		return false;
	}

	@Override
	public GeoCoordinate getLastCoord() {
		return null;
	}

	@Override
	public List<Integer> getCustomSpotTypes() {
		return null;
	}

	/**
	 * The layout calls this, possibly off the UI thread, so every view change inside is posted
	 * with runOnUiThread.
	 */
	@Override
	public void footAnimEvent(int type){
		footAnimEvent_Action(type);
	}
	
	public void footAnimEvent_Action(int type){
		if(type == 1){//开始播放
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					banBtnStatus();
				}
			});
		} else if(type == 2){//到达景点
			// The spot index is read on the calling thread before the button update is posted.
			currentFootIndex = mapLayout.mMapLineAnim.getSpotIndex();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					footIndexChangeEvent();
				}
			});
		}else if(type == 3){//播放完成
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Setting animalopen to true makes btnPlayEvent take its pause branch, which
					// stops the animation and shows the play icon again.
					animalopen = true;
					banBtnStatus();
					btnPlayEvent();//切回暂停状态
				}
			});
		}
	}

    @Override
    public void onPauseEvent(String content,float times) {
    }

	@Override
	public void sceneMapFull(int code) {
	}

	@Override
	public void mapCameraChangeFinish(float arg0, GeoCoordinate arg1,
			GeoCoordinate arg2) {
	}
}
