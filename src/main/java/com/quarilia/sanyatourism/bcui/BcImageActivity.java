/*
 * Shows a scenic area's map image from the assets folder and lets the visitor tap spots to open a
 * popup that can start narration or a detail view. It also keeps narration, location and route
 * choices in step with that map. onCreate builds the toolbar, optional category tabs, the
 * PhotoView and its tap popup, the route list, the floating buttons and the audio controls, then
 * registers the broadcast receiver and restores the last selected spot. While resumed, a Timer
 * posts message 1012 every 1500 ms to the handler, which checks Bluetooth or GPS when auto
 * narration is on. selectObject is the shared current spot: map taps, popup callbacks, TTS start
 * events and the played-history list all overwrite it. onDestroy removes the listener and receiver
 * registrations and cancels the timer.
 */
package com.quarilia.sanyatourism.bcui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.google.android.material.tabs.TabLayout;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.beacon.BeaconTestActivity;
import com.quarilia.sanyatourism.beacon.iBeaconLocation;
import com.quarilia.sanyatourism.beacon.iImageMapSpot;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.Route;
import com.quarilia.sanyatourism.data.SpotTypeObject;
import com.quarilia.sanyatourism.data.SubObject;
import com.quarilia.sanyatourism.data.TourDataBase;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.floatwindow.FenceTool;
import com.quarilia.sanyatourism.floatwindow.FloatWindowService;
import com.quarilia.sanyatourism.guidedevice.ConfigReader;
import com.quarilia.sanyatourism.happytour.map.utils.GeoUtils;
import com.quarilia.sanyatourism.happytour.utils.BlueToothUtil;
import com.quarilia.sanyatourism.happytour.utils.CameraUtil;
import com.quarilia.sanyatourism.happytour.utils.CreateDialogUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.RingPlayer;
import com.quarilia.sanyatourism.map.popupwindow.SelectSpotLinePopupWindowBCImage;
import com.quarilia.sanyatourism.map.popupwindow.TTSPlayedPopupWindowBCImage;
import com.quarilia.sanyatourism.rangeaudio.PointTag;
import com.quarilia.sanyatourism.runnable.RouteCheckRunnable;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.widget.DialogPlus;
import com.quarilia.sanyatourism.total.widget.DialogPlusSpotDetail;
import com.quarilia.sanyatourism.total.widget.DialogPlusUtil;
import com.quarilia.sanyatourism.trace.DateUtil;
import com.quarilia.sanyatourism.trace.TracePoint;
import com.quarilia.sanyatourism.tts.AudioPlayBase;
import com.quarilia.sanyatourism.tts.AudioProcessInfo;
import com.quarilia.sanyatourism.tts.TtsService;
import com.quarilia.sanyatourism.ui.NewMapClick;
import com.quarilia.sanyatourism.util.CommonActivity;
import com.quarilia.sanyatourism.util.GuideManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives its own callbacks: the toolbar and the tab layout are given this in onCreate, and the
 * ring player and TTS service have this removed as a listener in onDestroy.
 */
public class BcImageActivity extends CommonActivity implements 
	AudioPlayBase.NewTtsStateChangedListener,
	CenterToolbar.OnCenterToolbarPressListener,
	TTSPlayedPopupWindowBCImage.OnPlayedItemPressListener,
	SelectSpotLinePopupWindowBCImage.OnSpotRouteSelectedListener,
	TabLayout.OnTabSelectedListener
{


	/**
	 * Public so the anonymous listeners can reach it; its arrow points up while the spot detail
	 * dialog is open and is turned back when the dialog exits.
	 */
	public CenterToolbar toolbar;
	/**
	 * Only created when the app type is 1 and map catalogs are enabled in the config; it stays
	 * null in every other case.
	 */
	private TabLayout tabLayout;
	public LinearLayout ll_back;

	//主界面所在的相对布局
	RelativeLayout mainLayout;
	
	
	   /**
	    * The zoomable map; spot taps, my-location markers, route highlighting, trace updates and
	    * redraws all go through it.
	    */
	   private PhotoView mPhotoView = null;
	    
	    /**
	     * Main-thread handler used only for the coalesced PhotoView redraw; the separate field
	     * handler carries the numbered messages.
	     */
	    final Handler mHandler = new Handler();
	    
	    
	    /**
	     * Created in onResume only when null, and cancelled and cleared in onDestroy, so at most
	     * one polling timer exists per activity instance.
	     */
	    Timer timer = null;

		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			
			GuideManager.getInstance().setShowFootLine(false);
			
			// Reads guide parameters from the launch extras; destroyParam in onDestroy is the
			// matching teardown.
			GuideManager.getInstance().initParam(getIntent().getExtras(), this);
			
			setContentView(R.layout.bc_activity_img2);
			
			//开始工具栏部分
			
			toolbar = (CenterToolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			// The home-as-up arrow is enabled only when the support action bar exists; its clicks
			// go to the navigation listener below.
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
			
			toolbar.setOnCenterToolbarPressListener(this);
			
			// The navigation arrow, the ll_back view and the hardware back key all lead to
			// processBeforeExit, so the auto-play exit confirmation applies in every case.
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					processBeforeExit();
				}
				
			});
			
			
			// The title is left unchanged when no main tour is loaded.
			ITourData mainTour = MyApp.getInstance().getMainTourData("");
			
			if(mainTour != null)
			{
				setTitle(mainTour.getTourName());
			}
			
			// The right-hand gear button calls the same settings handler as entry 14 of the more
			// menu.
			toolbar.setRightButton(ContextCompat.getDrawable(this, R.drawable.setting_orange));
			toolbar.setRightButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onSettingsButtonPress(toolbar, null);
				}
			});

			((TextView)findViewById(R.id.txt_close)).setText(OtherAppUtil.getLangStr("txt_close"));
			((TextView)findViewById(R.id.txt_enter)).setText(OtherAppUtil.getLangStr("txt_pop_enter"));

			ll_arrow = (LinearLayout) findViewById(R.id.ll_arrow);
			// Category tabs exist only for app type 1 with catalogs enabled; every other case
			// hides the arrow row and leaves tabLayout null.
			if (GlobalParam.getCurrentAppType() == 1) {
				if(ConfigReader.isShowMapCatalogs()){
					ll_arrow.setVisibility(View.VISIBLE);
					// Catalogs are loaded before getSpotTypeObjects is read to build the tabs.
					loadCatalogs();
					tabLayout = (TabLayout) findViewById(R.id.tabLayout);
					tabLayout.setOnTabSelectedListener(this);
					List<SpotTypeObject> catalogs =getSpotTypeObjects();
					// The first tab carries a null tag and stands for all spots; onTabSelected
					// tells it apart from the catalog tabs by that null tag.
					TabLayout.Tab tab = tabLayout.newTab();
					tab.setTag(null);
					tab.setText(OtherAppUtil.getLangStr("all"));
					tabLayout.addTab(tab);
					// Adds one tab per catalog, tagged with its SpotTypeObject, in list order
					// after the all tab; for example, two catalogs give three tabs.
					for (int index = 0; index < catalogs.size(); index++) {
						SpotTypeObject catalog = catalogs.get(index);
						TabLayout.Tab currTab = tabLayout.newTab();

						currTab.setText(catalog.getTitle());
						currTab.setTag(catalog);

						tabLayout.addTab(currTab);
					}
				}else {
					ll_arrow.setVisibility(View.GONE);
				}

			} else {
				ll_arrow.setVisibility(View.GONE);
			}
			
			ll_back = (LinearLayout)findViewById(R.id.ll_back);ll_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					processBeforeExit();
				}
			});
			
			
			ll_exception = (LinearLayout) findViewById(R.id.ll_exception);
			 
			 
			 
			 mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
			 
				mPhotoView = (PhotoView)findViewById(R.id.img1);
				
				
				// A long press opens the beacon test screen only when debug status is on and the
				// fence tool is in beacon mode; returning false leaves the long click unconsumed.
				mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						
						if(DefinitionAdv.getDebugStatus())
						{
						if( FenceTool.isBeaconMode())
						{
					    	Intent intent=new Intent(BcImageActivity.this, BeaconTestActivity.class);  
							startActivity(intent); 
						}
						}
		
						return false;
					}
				});
				
				// A tap first runs mapClickEvent. For a hit spot, the tap then stores the spot's
				// tour data as selectObject, shows the popup and pans the map to the spot's pixel
				// position. A null spot stops after mapClickEvent.
				mPhotoView.setOnProcessListener(new PhotoView.OnProcessListener() {

					@Override
					public void onClick(final iImageMapSpot spObj) {

						mapClickEvent();
						
						if(spObj != null)
						{
							
							selectObject = spObj.getSpTourData();
							
							if(selectObject != null)
							{	//处理弹出窗体
								if(mNewMapClick != null)
							{
							
									// Showing the popup and panning are both posted to the view's
									// queue, so they run after the current touch dispatch has
									// returned.
									mPhotoView.post(new Runnable() {
										public void run() {
											mNewMapClick.show(selectObject);
										}
								        });
								}
							}
							
							//处理地图移动
							mPhotoView.post(new Runnable() {
								public void run() {
									// The map pans even when the spot has no tour data, using the
									// spot's image pixel coordinates.
									mPhotoView.moveToMyLocation(spObj.getPixel_x(), spObj.getPixel_y());
								}
						        });
						}
					}
				
				});
				
				// When the asset cannot be loaded, the PhotoView gets no size or bitmap but is
				// still enabled.
				android.graphics.Bitmap mapBitmap = TourDataTool.getImageFromAssetsFile("beacon/base_map.jpg");
				
				if(mapBitmap != null)
				{
				 int w = mapBitmap.getWidth();
				 int h = mapBitmap.getHeight();
				 
				mPhotoView.setImageSize(w, h);
				
				
				mPhotoView.setImageBitmap(mapBitmap);
				}

				
				mPhotoView.enable();
				
				
				
	    	    // The calibrate, guide and enter parts of the popup are hidden; the listener below
	    	    // acts only on states 1 and 3.
	    	    mNewMapClick = new NewMapClick(this);
	    	    mNewMapClick.hideCalib();
	    	    mNewMapClick.hideGuide();
	    	    mNewMapClick.hideEnter();
	    	    
	    	    mNewMapClick.setListener(new NewMapClick.OnMapClickStateChangedListener() {
	    			
	    			@Override
	    			public void onMapClickStateChanged(ITourData td, int state) {
	    				
	    				// A null spot is logged to both the click log and the crash log and then
	    				// ignored.
	    				if( td == null)
	    				{
	    					MyApp.saveLog("onMapClickStateChanged called td == null", "markerClick.log");
	    					MyApp.saveLog("onMapClickStateChanged called td == null", "UncaughtExceptionHandler.txt");
	    					return;
	    				}
	    				
	    				selectObject = td;
	    				
	    				//子对象时换成缓存中对应的景点
	    				if(selectObject != null && selectObject instanceof SubObject)
	    				{
	    					// A sub-object is swapped for the cached spot with the same tour id;
	    					// when the cache has no match, the sub-object stays selected.
	    					ITourData output = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, selectObject.getTourId());
	    					
	    					
	    					
	    					if(output != null)
	    					{
	    						selectObject = output;
	    					}
	    				}
	    				
	    				if(state == 1)
	    				{
	    					MyApp.saveLog("sceneMapFull MapClickState_Play called", "markerClick.log");
	    					
	    				
							// The network check uses the popup's own td, while markerClick plays
							// selectObject, which may be the swapped cached spot.
							boolean error = MyApp.ThreeNetWorkCondition(td);
							
							if(error)
							{
								CreateDialogUtil.createNoAudioDialog(BcImageActivity.this, td);
							}
							else
							{
								markerClick();
							}

	    				}
	    				
	    				if(state == 3)
	    				{
	    					MyApp.saveLog("MapClickState_Detail called", "markerClick.log");
	    					
	    					startSceneOrSpotPlaceShow(td);

	    				}
	    				
	    			}
	    		});
				 
		 		// Builds mRouteList and the route selector before the floating buttons that open
		 		// it are created.
		 		initSelectedRouteList();

			initPopView();

			// 初始化播放控制
			initAudioPlayView();

			// Beacon startup is checked here and again whenever the Bluetooth adapter state
			// broadcast arrives.
			checkAndstartBeacon();

			// 消息监听
			registerBoradcastReceiver();

			// Restores the last chosen spot once the map, popup and receiver are in place.
			checkSelectSpot();
		 
		 initCommonView();
		 
		 //处理导览引导的特殊情况。
		 GuideManager.getInstance().GuideInitCheckSpecial();
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Undoes the setup from onCreate: guide parameters, both audio listener registrations, the
		// receiver, the audio controls, the popup listener and the polling timer.
		GuideManager.getInstance().destroyParam();

		RingPlayer.getShareRingPlayer().removeListener(this);

		TtsService.getInstance().removeListener(this);

		if (mBroadcastReceiver != null) {
			try {
				// unregisterReceiver throws when the receiver is not registered; here the error is
				// only printed.
				unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mCustomAudioPlayView.clear();

		if (mNewMapClick != null) {
			// Clearing the listener stops later popup callbacks from reaching this destroyed
			// activity.
			mNewMapClick.mOnMapClickStateChangedListener = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void initSelectedRouteList() {
		initRouteData();
		// Hands the filled mRouteList to the shared route selector together with this activity and
		// mainLayout.
		initAndShowSelectedRouteList(mRouteList, false, this, mainLayout);
	}

	/**
	 * Rebuilds mRouteList from the main tour's routes and inserts a no-route entry at index 0.
	 * With no main tour or no routes the list stays empty, so whenever routes exist index 0 means
	 * no route. Example: routes A and B give [no route, A, B].
	 */
	private void initRouteData() {
		mRouteList.clear();
		List routes = new ArrayList<>();
		ITourData main = MyApp.getInstance().getMainTourData("");
		if (main != null) {
			routes.addAll(main.getRouteList());
		}
		if (routes.size() < 1) {
			return;
		}
		// 第一项为"不选路线"
		Route noRoute = new Route();
		noRoute.setName(OtherAppUtil.getLangStr("txt_no_route_line"));
		routes.add(0, noRoute);
		mRouteList.addAll(routes);
	}

		
		
		    /**
		     * Dispatches app broadcasts by action string and ignores all of them once the activity
		     * is finishing.
		     */
		    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
				@Override
				public void onReceive(Context context, Intent intent) {
					  
					if(isFinishing())
						return;
					
					if(intent == null)
						return;
					
					String action = intent.getAction();
					if(intent == null|| action == null)
						return;
					
					// Label marker icons trigger the coalesced one-second redraw.
					if(action.equals("Tour_Create_Market_Label_Icon"))
					{
						//当增加了标记的数据之后，更新小地图
						startDelayedUpdatePhotoView();
					}
					else if(action.equals("Tour_Create_Spot_Market_Icon")
							|| action.equals("Tour_Create_Group_Market_Icon"))
					{
						//当增加了标记的数据之后，更新小地图
						int markType = intent.getIntExtra("Tour_Create_Spot_Market_Icon_ID", -1);
						
						// A missing marker type (-1) skips the refresh; otherwise the map is
						// updated one second later.
						if(markType != -1)
						{
							
							handler.postDelayed(new Runnable() {

								public void run() {
									mPhotoView.update();
								}
							}, 1000);
						}
					}
					else if(action.equals(MyApp.getInstance().getPackageName()))
					{
						// The broadcast named after the package refreshes the position silently,
						// because false suppresses the toasts in location.
						location(false);
					}
					else if(action.equals("gps_loc_permission_action"))
					{
						getLocationPermit();
					}
					else if(action.equals("WEB_INTERFACE_EVNET"))
					{
						// Only web interface type 1009 is handled: the trace point id is stored
						// and the same code is queued to the handler, which calls addTracePoint.
						if(intent.getIntExtra("WEBINFTERFACE_TYPE", 1) == 1009)
						{
							currentTracePointId = intent.getLongExtra("ADD_TRACE_POINT_ID_TAG", 0);
							sendMessage(1009);
						}
						
					}
					//地图定位广播
					else if(action.equals("AmapWifiLocationAction"))
					{
						location(false);
					}
					else if(action.equals("Guide_no_network_for_play"))
					{
						String fileName = intent.getStringExtra("playname");
						int playid = intent.getIntExtra("playid", -1);

						// A negative play id means there is nothing to replay, so no network
						// dialog is shown.
						if(playid >= 0)
							GuideManager.createOpenNetworkDialog_play(BcImageActivity.this, fileName, playid);
					}
					else if(action.equals("Guide_no_network_for_data"))
					{
						String errorTip = intent.getStringExtra("playname");
						
						createOpenNetworkDialog_data(errorTip);
						
					}
					else if(action.equals("TrueVoicePlay"))
					{
						ITourData tourData = MyApp.getInstance().getTtsService().getTourData();
					}
					else if (action.equals("TTSErrorQuitAction")) {

					} 
					else if (action.equals("TTSErrorAction")) {

						Log.e("test", "TtsServcie错误：重新注册迅飞。。。");

						// In play mode 1, the spot whose narration failed is removed from
						// GlobalParam by tour id before TTS is re-initialised.
						if (TtsService.getInstance().getPlayMode() == 1) {
							ITourData f = MyApp.getInstance().getTtsService().getTourData();

							if (f != null) {
								if (GlobalParam.getInstance().removeForId(f.getTourId())) {
									MyApp.appendLogContext("TtsServcie错误: 自动播报失败景点删除成功" + " " + f.getTourName());
								}
							}
						}

						MyApp.appendLogContext("TtsServcie错误：重新注册迅飞。。。");

						MyApp.saveLog("TTSErrorAction and 重新初始化", "logtts.txt");

						TtsService.getInstance().reInit();
					
					} 
					else if (action.equals("ImageDownAction")) {

						MyApp.saveLog("ImageDownAction called", "ImageDownAction.log");

						// -1 is the default when the id extra is absent, and nothing is refreshed
						// in that case.
						int id = intent.getIntExtra("ImageDownActionId", -1);

						MyApp.saveLog("id = " + id, "ImageDownAction.log");

						if(id != -1)
						{

							// Only the popup of the currently selected spot reloads its image.
							if (selectObject != null && selectObject.getTourId() == id) {

								mNewMapClick.resetImage(selectObject);
							}

							// The cached spot list is searched first, with sub-objects as the
							// fallback.
							ITourData tour = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id);

							if(tour == null)
							{
								tour = TourDataTool.getSubObjectForId(id);
							}

							if(tour != null)
							{
								String path =tour.getIconPath();

							}
						}

					}
					else if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {

						checkAndstartBeacon();

					}
				}
			
		    };
		    
		    /**
		     * Timestamp of the last completed PhotoView redraw, 0 until the first one.
		     * startDelayedUpdatePhotoView uses it as a generation marker.
		     */
		    private long lastDelayedTimer = 0;
		    
		    //更新PhotoView
		    public void startDelayedUpdatePhotoView()
			{
				// Every call made before the next redraw captures the same stamp. The first
				// runnable to fire redraws and changes the stamp, so the rest see a mismatch and
				// skip. Example: calls at 0 ms and 300 ms both capture 0; at 1000 ms the first
				// redraws and stores the current time; at 1300 ms the second finds a different
				// value and cancels.
				final long timer = lastDelayedTimer;
				
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						updatePhotoView(timer);
					}
				}, 1000);
			}
			
			/**
			 * Redraws only if no redraw has happened since the caller captured timer; a caller
			 * passing any other value takes the cancel branch.
			 */
			public void updatePhotoView(long timer)
			{
				if(lastDelayedTimer == timer)
				{
					Log.e("PhotoView", "updatePhotoView ok..");
					 mPhotoView.invalidate();
					 lastDelayedTimer = System.currentTimeMillis();
				}
				else
				{
					Log.e("PhotoView", "updatePhotoView  cancle..");
				}
			}

			//根据上次选中的景点，在地图上选中并显示
			private boolean checkSelectSpot()
			{
				
				// Clears any earlier highlight with -1, -1 before reading the saved selection.
				mPhotoView.setSelectSpotIdType(-1, -1);
				final int spotType = TourDataTool.getLastSelectedSpotType();
				final int spotID = TourDataTool.getLastSelectedSpotId();
				// The saved type and id map to one tour id, which is looked up in the cache; with
				// no cached spot nothing is highlighted and false is returned.
				final int tourid = TourDataTool.getTourDataId(spotType, spotID);
				final ITourData td = TourDataTool.getTourDataCacheForId(tourid);
				if(td != null)
				{
					ITourData main = MyApp.getInstance().getMainTourData("checkSelectSpot");
					//如果选中的就是主景区，直接弹出详情
					if(main != null && main.getTourId() == tourid)
					{
						createSpotDetailDialog(this);
						return true;
					}
					else
					{
						mPhotoView.setSelectSpotIdType(spotID, spotType);
						
						
						 // After one second the map pans to the highlighted spot, td becomes the
						 // selection and its popup opens.
						 handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									
									autoMoveToSelectSpot();
									
									
									
									selectObject = td;
								    
								    if(mNewMapClick != null)
								      mNewMapClick.show(selectObject);
									
								}
							}, 1000);
					}

				}
				
				return false;
				
			}
			
			//判断是从外部导览或者从主界面导览，功能是不同的。此处进行判断。
			private boolean callFromMainActivity()
			{
				
				// Does the same lookup as checkSelectSpot but without side effects. It is true
				// only when the saved selection is the main scene, and initPopView uses that to
				// turn auto narration on.
				final int tourid = TourDataTool.getTourDataId(TourDataTool.getLastSelectedSpotType(), 
						TourDataTool.getLastSelectedSpotId());
				
				final ITourData td = TourDataTool.getTourDataCacheForId(tourid);
				if(td != null)
				{
					ITourData main = MyApp.getInstance().getMainTourData("checkSelectSpot");
					//选中的就是主景区
					if(main != null && main.getTourId() == tourid)
					{
						return true;
					}
				}
				
				return false;
				
			}
			
			
			//触发地图点击堆栈效果。
			private void markerClick()
			{
				// Plays selectObject; nothing happens when no spot is selected.
				if(selectObject == null)
					return;
				
				playObject(selectObject);
			}
			
			private void startSceneOrSpotPlaceShow(ITourData td)
			{
				if( td == null)
					return;
				
				
				     gotoDetail(td);
			}
			
			
			public void registerBoradcastReceiver(){

				IntentFilter mFilter = new IntentFilter();
				
				// The package name itself is one of the actions, next to the Bluetooth adapter
				// state change; the receiver is unregistered in onDestroy.
				mFilter.addAction(MyApp.getInstance().getPackageName());
				
				mFilter.addAction("ImageDownAction");
				
				mFilter.addAction("TrueVoicePlay");
				
				mFilter.addAction("TTSErrorAction");
				mFilter.addAction("TTSErrorQuitAction");   
				mFilter.addAction("AmapWifiLocationAction");
				
				mFilter.addAction("Tour_Create_Spot_Market_Icon");
				mFilter.addAction("Tour_Create_Group_Market_Icon");
				mFilter.addAction("Tour_Create_Market_Label_Icon");
				
				mFilter.addAction("MODIFY_SPOT_EVENT");
				mFilter.addAction("location_lbs_ready_action");
				mFilter.addAction("Map_Object_Quit_Event");
				mFilter.addAction("Guide_no_network_for_play");
				mFilter.addAction("Guide_no_network_for_data");

				mFilter.addAction("RESET_MAP_ZOOM_FINISH"); // 重置地图移动缩放
				
				mFilter.addAction("CitySwitched");
				
				mFilter.addAction("gps_loc_permission_action");
				
				mFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
				
				
				registerReceiver(mBroadcastReceiver, mFilter);
			}
			
			@Override
			public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
				MyApp.saveLog(" onRequestPermissionsResult requestCode = " + requestCode, "beaconstatus.txt");
				
				// Request code 2 only sets iReminder to 1; every other code is passed to the
				// superclass.
				switch (requestCode) {
	            	
	            
	            case 2:
	            	
	            	iReminder = 1;
	            	
	            	MyApp.saveLog(" bGpsPermissionSet iReminder = " + iReminder, "beaconstatus.txt");
	            	
	            	break;
	            default:
	            	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	            	break;
				}
			}
			
			
		

			/**
			 * not_flash_screen is true for a user tap, and only then are toasts shown and, without
			 * GPS, the marker moved. Broadcast-driven calls pass false and fail silently.
			 */
			public void location(boolean not_flash_screen)
			{
				if(mPhotoView == null)
				{
					return;
				}
				if( not_flash_screen)
				{
					MyApp.saveLog("ddd", "ddd");
				}
				
				// GPS mode converts the last fix to image pixels. No fix, no conversion result or
				// a negative pixel coordinate all mean there is no usable position.
				if(OtherAppUtil.isGPSNeeded())
				{
					GeoCoordinate pos = GlobalParam.getInstance().getLastLocation();
					
					if(pos == null)
					{
						if(not_flash_screen)
						{
						   Toast.makeText(this, OtherAppUtil.getLangStr("no_location_info"), Toast.LENGTH_SHORT).show();
						}
						return;
					}

					iBeaconLocation bl = FenceTool.getBeaconXY_simple(pos.getLatitude(),  pos.getLongitude());
					
					if( bl == null)
					{
						if(not_flash_screen)
							 Toast.makeText(this, OtherAppUtil.getLangStr("txt_outside_of_area"), Toast.LENGTH_SHORT).show();
							
						return;
					}
					
					// A negative x or y lies outside the base image; for example, pixel_x of -3
					// shows the outside-of-area toast on a tap.
					if( bl.pixel_x < 0 || bl.pixel_y < 0)
					{
						if(not_flash_screen)
							 Toast.makeText(this, OtherAppUtil.getLangStr("txt_outside_of_area"), Toast.LENGTH_SHORT).show();
						
						return; 
					}

					mPhotoView.initMyLocation(bl.pixel_x, bl.pixel_y, not_flash_screen);

				}
				else
				{					
					// Without GPS the position is the tag of the last auto-played point. A tag id
					// of 1 or less, or no such point, is treated as nothing played yet.
					int  tagId = -1;
					
					PointTag p = GlobalParam.getInstance().getLastAutoPlayObject();
					if( p != null)
					{
						tagId = p.getTagId();
					}
					
					if(tagId > 1)
					{
						if(not_flash_screen)
						{
							mPhotoView.initMyLocation(tagId);
						}
						
					}
					else
					{
						if(not_flash_screen)
							 Toast.makeText(this, OtherAppUtil.getLangStr("image_guide_noplay_info"), Toast.LENGTH_SHORT).show();
						
					}
				}
			}
			
			public void initPopView(){
				
				// margin is 5 dp and off is 50 dp, so space is 55 dp. The auto-play view sits one
				// space above the location view. The more view uses a right margin at the
				// auto-play view's bottom offset.
				int margin= DensityUtil.dip2px(this,5);
				int off = DensityUtil.dip2px(this,50);
				
				int space = off + margin;
				
				popview_location = (CustomPopView) findViewById(R.id.popview_location);
				popview_location.setSpace(space);
				popview_location.setAlignParent(9);

				// Main image id 22 is used with GPS and 24 without.
				if(OtherAppUtil.isGPSNeeded())
					popview_location.setMainViewId(22);
				else
					popview_location.setMainViewId(24);

				RelativeLayout.LayoutParams pLocation = (RelativeLayout.LayoutParams) popview_location.getLayoutParams();
				pLocation.setMargins(margin, 0, 0, margin);
				popview_location.setOnTabClickListener(new MyApp.OnTabClickListener() {

					@Override
					public void onTabClick(int currentTab) {

						switch (currentTab) {
							// Tabs 1000 and 1001 both request a user-initiated location update.
							case 1000:
							case 1001:
								location(true);
								
								break;
						}
					}
				});
				
				popview_autoplay = (CustomPopView) findViewById(R.id.popview_autoplay);
				popview_autoplay.setSpace(space);
				popview_autoplay.setAlignParent(9);
				popview_autoplay.setMainViewId(6);

				RelativeLayout.LayoutParams pAutoReplay = (RelativeLayout.LayoutParams) popview_autoplay.getLayoutParams();
				pAutoReplay.setMargins(margin, 0, 0, margin + space);
				
				// Starting auto-play state: off in trial mode, on when the saved selection is the
				// main scene, otherwise off.
				if(OtherAppUtil.isTrialApp())
				{
					 //游客模式下一定关闭自动播报
					 GlobalParam.setAppAutoPlay(false, false, "");
				}
				else
				{
					if(callFromMainActivity())
					{
						GlobalParam.setAppAutoPlay(true, false, "");
					}
					else
					{
						GlobalParam.setAppAutoPlay(false, false, "");
					}
				}
				
				// Refreshes the auto-play view from the value just set.
				RefreshAutoPlay();
				
				popview_autoplay.addImageView(1);
				
				MyApp.saveLog( "addImageView  R.drawable.set_guide_autoplay_pause = 1", "BcImageActivity.log");
				
				popview_autoplay.setOnTabClickListener(new MyApp.OnTabClickListener() {

					@Override
					public void onTabClick(int currentTab) {

						MyApp.saveLog(  "点击打开自动播报 currentTab = " + currentTab, "BcImageActivity.log");
						
						switch (currentTab) {
						// Tab 1 toggles auto-play. Main image 6 marks on and 5 marks off, the same
						// pair tab 1001 uses.
						case 1:
							
							MyApp.saveLog("点击关闭自动播报", "BcImageActivity.log");
							
							if(GlobalParam.getAppAutoPlay())
							{
								GlobalParam.setAppAutoPlay(false, false, "");
								
								popview_autoplay.setMainViewId(5);
							}
							else
							{
								GlobalParam.setAppAutoPlay(true, false, "");
								
								popview_autoplay.setMainViewId(6);
							}
							
							break;
							
						// Tab 1000 shows the sales warning to trial users and resets the
						// sub-image. Image 1 is set to 1 when auto-play is on and 4 when off, and
						// the other two pop views are hidden.
						case 1000:
							
							    if(OtherAppUtil.isTrialApp())
							    {
							    	createSaleWarning_auto_guider(BcImageActivity.this);
							    }
							  
							    popview_autoplay.resetImageView();
								
								popview_autoplay.setMainViewId(R.drawable.guide_more_close);
								
								MyApp.saveLog("点击设置 GlobalParam.getAppAutoPlay()=" + GlobalParam.getAppAutoPlay(), "BcImageActivity.log" );
							    
								if(GlobalParam.getAppAutoPlay())
								{
								
									popview_autoplay.changeImage(1, 1);
									
									MyApp.saveLog( "set_guide_autoplay_play to set_guide_autoplay_pause", "BcImageActivity.log");
								}
								else
								{
									 
									  MyApp.saveLog( "set_guide_autoplay_pause to set_guide_autoplay_play", "BcImageActivity.log");
									
									  popview_autoplay.changeImage(1, 4);
									  
									  // The off state also sets iReminder to 1, as permission
									  // request code 2 does.
									  iReminder = 1;
								}
								
							    popview_more.hasHide();
							    popview_foot.hasHide();
								
							
							break;

						case 1001:

							if(GlobalParam.getAppAutoPlay())
							{
								popview_autoplay.changeMainImage(6);
							}
							else
							{
								popview_autoplay.changeMainImage(5);
							}

							break;
						}
					}
				});
				
				
				popview_more = (CustomPopView) findViewById(R.id.popview_more);
				popview_more.setSpace(space);
				popview_more.setMainViewId(20);
				popview_more.addImageView(18);
				
				// The route entry is added only when the config allows it; for app type 1 the main
				// tour is passed to the check, otherwise null.
				if( ConfigReader.isShowMapBtnRoute(GlobalParam.getCurrentAppType() == 1 ? MyApp.getInstance().getMainTourData("BcImageActivty") : null))
				{
				  popview_more.addImageView(16);
				}
				
				if(ConfigReader.isShowMapBtnAllSpots())
				{
					// Screen mode 1 adds entry 40 instead of 10; both open the spot list.
					boolean isTabletLandscape = (ConfigReader.getScreenMode() == 1);
					
					if (isTabletLandscape) {
						popview_more.addImageView(40);
					} else {
						popview_more.addImageView(10);
					}
				}
				
				RelativeLayout.LayoutParams pmore = (RelativeLayout.LayoutParams) popview_more.getLayoutParams();

				pmore.setMargins(0, 0, margin, space + margin);
				popview_more.setOnTabClickListener(new MyApp.OnTabClickListener() {

					@Override
					public void onTabClick(int currentTab) {
						switch (currentTab) {
						// 1001 and 1000 swap the more button between its two images; 1000 also
						// hides the auto-play and foot pop views.
						case 1001:
							
							popview_more.changeMainImage(R.drawable.guide_more);
							break;
						case 1000:
							popview_more.changeMainImage(R.drawable.guide_more_close);
							popview_autoplay.hasHide();
							popview_foot.hasHide();
						
							break;
						case 14:
							
							onSettingsButtonPress(toolbar, null);
							
							break;
						case 16:
                           
                            // The route and spot list entries do nothing when checkIsSimulato
                            // returns true.
                            if(checkIsSimulato())
                            	return;

							showSelectSpotLinePopupWindow();
                            Log.e("BcImageActivity", "点击景区推荐路线");
                            break;
						case 40:
						case 10:
  
                             if(checkIsSimulato())
                             {
                            	 return;
                             }

                             Log.e("BcImageActivity", "点击景点列表");
                            
                             onGuideSpotList(mainLayout, BcImageActivity.this);
                            
                             break;

						case 18:
							Log.e("BcImageActivity", "播报历史");
							onGuidePlayHistoryPress(true, mainLayout, BcImageActivity.this);
							break;
						// The toilet entry only logs.
						case R.drawable.guide_toilet:
							Log.e("BcImageActivity", "点击厕所");
							break;
						}
					}
				});

				
				initFootView();
				
				
			}
			
			@Override
			public void ShowOrHideFootLine()
			{
				// Redraws the map when the foot line is shown or hidden.
				mPhotoView.invalidate();
			}
			
			
			private void autoMoveToSelectSpot()
			{
				// Does nothing without a map; otherwise runs the view's own auto-move on its
				// message queue.
				if(mPhotoView == null)
					return;
				
				mPhotoView.post(new Runnable() {
					public void run() {
						mPhotoView.autoMoveToSelectSpot();
					}
			        });	
			}
			
			
			/**
			 * Message codes: 7 shows progress and 8 hides it; 9 hides it and shows the
			 * camera-permission dialog; 1012 is the periodic location check; 1009 adds a trace
			 * point; 3101 hides progress and shows the footprint note. All are ignored once the
			 * activity is finishing.
			 */
			final Handler handler = new Handler()
			{
				public void handleMessage(Message msg) {
					
					super.handleMessage(msg);
					
					if(isFinishing())
						return;
					
					switch (msg.what) {
					case 8:
						hideProgressBar();
						break;
					case 9:
						hideProgressBar();
						String strContent = OtherAppUtil.getLangStr("txt_permission_setting_for_camera");
						String strTitle = OtherAppUtil.getLangStr("txt_modify_title");
						MyApp.saveLog("StartCameraWithPermissionCheck strTitle=" +  strTitle, "camera.log");
						MyApp.saveLog("StartCameraWithPermissionCheck strContent=" + strContent, "camera.log");
						DialogPlusUtil.createMessageDialog(BcImageActivity.this, strTitle, strContent);
						break;
						
					case 1012:

						MyApp.saveLog(" CHECKGPSORBLUETOOTH called  FenceTool.isBeaconMode()" + FenceTool.isBeaconMode(), "beaconstatus.txt");
						
						// Simulator and analog-play sessions skip the location check entirely.
						if (GuideManager.getInstance().getIsSimulator()) {
							return;
						}

						if (GuideManager.getInstance().getIsAnalogPlay()) {
							return;
						}
						
						// Age in milliseconds of the last GPS fix, handed to processGPS.
						long gpsLocationTimer = DateUtil.getMillis() - GlobalParam.getInstance().getLastGpsTimer();
						
						if (GlobalParam.getAppAutoPlay() && !GuideManager.getInstance().getIsSimulator()) {
						
							 
							// This branch runs only while auto-play is on. In beacon mode,
							// Bluetooth status 0 leads to a request to enable it, and GPS is
							// checked for any other status. Outside beacon mode GPS is checked
							// directly.
							if(FenceTool.isBeaconMode())
							{
								
								
								MyApp.saveLog(" bluetooth status =  " + BlueToothUtil.blueToothStatus(), "beaconstatus.txt");
							
								if (BlueToothUtil.blueToothStatus() == 0) {

									BlueToothUtil.enableBlueTooth(BcImageActivity.this);
								
								}
								else
									processGPS(gpsLocationTimer);
							}
							else
							{
								
								processGPS(gpsLocationTimer);
							}
						}
						
						break;
					case 1009:
						
						addTracePoint();
						
						break;
					case	7:
						showProgressBar(OtherAppUtil.getLangStr("txt_progress_general"));
						break;
					case 3101:
						hideProgressBar();
						Toast.makeText(BcImageActivity.this, OtherAppUtil.getLangStr("txt_footstart_note"), Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
					
				}
			};
			
			private void addTracePoint()
			{
				

			}
			   
			private void sendMessage(int type)
			{
				// Queues a message carrying only what; the timer thread and the receiver both use
				// it.
				Message msg = handler.obtainMessage();
				  msg.what = type;
				handler.sendMessage(msg);
			}
			/*在程序终结时，一定要removeListener*/

			@Override
			public void onSpeakStart(int p) {

				// Records a point tag for the last played object at p before the selection is
				// decided.
				GlobalParam.getInstance().addPointTagByTourData(AudioPlayBase.getLastPlayObject(), p);

				// The selection is the TTS service's tour data. If that is null it falls back to
				// the last played object, but only when that object is a TourDataBase, and returns
				// otherwise.
				TourDataBase td = (TourDataBase) TtsService.getInstance().getTourData();
			
				if(td == null)
				{
					Object o = AudioPlayBase.getLastPlayObject();
					if( o != null)
					{
						if(o instanceof TourDataBase)
						{
							td = (TourDataBase)o;
						}
						else{
							return;
						}
					}
					if(td == null)
						return;
				}
				
                // The chosen spot becomes selectObject and the map timer is started.
                selectObject = td;
                
                
                mPhotoView.startMapTimer();
				
			}

			@Override
			public void onSpeakStop() {

				// Stop, resume and error only refresh the guide spot list, while pause sets the
				// float window speak status to false.
				guideSpotListRefresh();

			}
			
			
			@Override
			public void onSpeakPause() {
				FloatWindowService.setSpeakServiceStatus(false, "onSpeakPause");
			}
			
			@Override
		public void onSpeakResumed() {

			guideSpotListRefresh();
			
		}

			@Override
			public void onSpeakProgress(AudioProcessInfo arg1) {

			}
			
			@Override
			public void onSpeakError() {

				guideSpotListRefresh();
			}
			
			/**
			 * Built on first use and reused afterwards; later opens call init instead of creating
			 * a new dialog.
			 */
			DialogPlusSpotDetail dialogPlus = null;
			public void createSpotDetailDialog(Context context) {

				// The toolbar arrow is turned up while the dialog shows and turned back in
				// onDialogPlusBeforeExit.
				if(!toolbar.isArrowUp())
				{
					toolbar.rotate_arrow();
				}

				ITourData md = MyApp.getInstance().getMainTourData("createSpotDetailDialog");

				// Without a main tour the failure is logged and no dialog is shown.
				if(md == null)
				{
					MyApp.saveLogAbsolute("createSpotDetailDialog main null", "UncaughtExceptionHandler.txt");
					return;
				}

				if (dialogPlus == null) {

					dialogPlus = DialogPlusSpotDetail.getDialogPlusSpotDetail(this, md);


				} else {
					dialogPlus.init();
				}

				// Back and outside touches do not cancel the dialog, so it closes through its own
				// controls.
				dialogPlus.setCancelable(false);
				dialogPlus.setCanceledOnTouchOutside(false);
				dialogPlus.setDialogPlusListener(new DialogPlusSpotDetail.DialogPlusListener() {
					@Override
					public void onDialogPlusPositiveButtonPress(DialogPlusSpotDetail dialogPlus) {

					}

					@Override
					public void onDialogPlusNegativeButtonPress(DialogPlusSpotDetail dialogPlus) {

					}

					@Override
					public void onDialogPlusBeforeExit(DialogPlusSpotDetail dialogPlus) {

						if(toolbar.isArrowUp())
						{
							toolbar.rotate_arrow();
						}

						dialogPlus.dismiss();
					}
				});
	
				Window window = dialogPlus.getWindow();
	
				WindowManager.LayoutParams params = window.getAttributes();
				// Placed at the top centre and moved down by the action bar height, so it opens
				// below the toolbar, fully opaque with the background dimmed.
				window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				int y =(int) getToolBarHeight();
				params.y = y;
	
				params.alpha = 1;
				window.setAttributes(params);
				
				window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	
				showDialogPlus();
			}


	public void showDialogPlus() {
		if (dialogPlus != null)
			dialogPlus.show();
	}

	private float getToolBarHeight() {
		// Resolves the theme's actionBarSize attribute to its resource and returns that dimension
		// in pixels.
		TypedValue tv = new TypedValue();
		getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
		return getResources().getDimension(tv.resourceId);
	}

	@Override
	public void onCenterToolbarPress(CenterToolbar toolbar) {
		createSpotDetailDialog(this);
	}
 
	@Override
	public void viewFootEmpty() {

		// Equivalent to sendMessage(3101): hides progress and shows the footprint note.
		Message msg = handler.obtainMessage();
		msg.what = 3101;
		handler.sendMessage(msg);
	}

	@Override
	public void showProgress() {

		// Queues message 7 to show the progress bar, then blocks the calling thread for 200 ms.
		handler.sendEmptyMessage(7);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	 
	

	/*---------------------------------------------Activity生命周期--------------------------------------------*/
	@Override
	protected void onResume() {
		super.onResume();
		hideProgressBar();
		// Polling starts 100 ms after resume and repeats every 1500 ms on the Timer thread. It
		// posts 1012 through handler so the check runs on the main thread, and no new timer is
		// made while one exists.
		if(timer == null){
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					sendMessage(1012);
				}
			};
			timer = new Timer();
			timer.schedule(task, 100, 1500);
		}
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key goes through processBeforeExit, and false is returned for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK){

			processBeforeExit();
		}
		
		return false;
	}
	 
	@Override
	public void startCamera() {
		 
		// Launches the camera through CameraUtil with permission handling and the handler, then
		// sets the float window speak status to true.
		CameraUtil.StartCameraWithPermissionCheck(this,handler);
		//禁止播音
		FloatWindowService.setSpeakServiceStatus(true,"BcImageActivity startCamera()");
	}
	 
	private void myLocationClick() {

		//试用模式下该功能无法使用
		if(OtherAppUtil.isTrialApp() && !GuideManager.getInstance().getIsSimulator() )
		{
			createSaleWarning_auto_guider(this);
		}
		else
		{
			Log.v("mylocation", "btn_mylocation called");
			mPhotoView.resetMapTimer();

			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					if(GlobalParam.getInstance().getAppMainSceneType() ==  13)
					{
						GuideManager.getInstance().setManualLocation(false);
					}
					else
					{
						GuideManager.getInstance().setManualLocation(true);
					}
					
				}
			}, 200);
			
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					GuideManager.getInstance().setManualLocation(false);
					
				}
			}, 1000);
		}
	}
	 
	@Override
	public void processGPS(long gpsLocationTimer)
	{
		// Nothing is checked when the app does not need GPS, and closed GPS asks the user to open
		// it. Inside the scene, a fix older than 30000 ms shows an error; for example, a last fix
		// 45 s old triggers it and one 20 s old does not.
		if(!OtherAppUtil.isGPSNeeded())
		{
			return;
		}
		if(!GeoUtils.gpsIsOpen())
		{
			showRequestOpenGPS();
		}
		else
		{
			
			ITourData main = MyApp.getInstance().getMainTourData("autoScenePlayMode");
			
			if(main == null)
			{
				MyApp.saveLogAbsolute(" BCImageAc processGPS main null", "UncaughtExceptionHandler.txt");
				return;
			}
			
			boolean isInScene = MyApp.isWithinScene(main);
			
			MyApp.saveLog(" processGPS isInScene =  " + isInScene, "processGPS.txt");
			
			// The bottom view is hidden on every check where GPS is open and a main tour exists.
			hideBottom();
			
			if(isInScene)
			{
				MyApp.saveLog(" processGPS locationTimer =  " + gpsLocationTimer, "processGPS.txt");

		       if (gpsLocationTimer > 30000)
			   {
					// Guider mode 1 uses the beacon-mix wording of the error.
					if(FenceTool.getGuiderMode() == 1)
						{
							showGetLocationError(OtherAppUtil.getLangStr("txt_location_gps_error_beaconmix"));
						}
					else
					{
						showGetLocationError(OtherAppUtil.getLangStr("txt_location_gps_error"));
					}
				}
			}
		}
	 }
	
	  @Override
	 public void createFinishStoryDialogCall() 
	  {
		  mPhotoView.invalidate();
	  }
	  
	  @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			Log.e("test","requestCode = " + requestCode + " resultCode = " + resultCode);
			MyApp.saveLog("requestCode = " + requestCode + " resultCode = " + resultCode, "camera.log");

			super.onActivityResult(requestCode, resultCode, data);
			
			switch (requestCode) {
			// On return from GPS settings, tour data is updated with 13 and auto-play follows
			// whether GPS is now open; a toast is shown when it is not.
			case 102:

				MyApp.saveLog( " gps返回,检查GPS是否打开  " + resultCode , "CheckGpsOpen.log");

				GlobalParam.tourDataUpdate(13);

				if (GeoUtils.gpsIsOpen()) {
					GuideManager.getInstance().setAppAutoPlay(true, false);
				} else {
					GuideManager.getInstance().setAppAutoPlay(false, false);
					Toast.makeText(this, OtherAppUtil.getLangStr("txt_gps_not_turn_on"), Toast.LENGTH_LONG).show();
				}

				RefreshAutoPlay();

				break;
			case 256:
				MyApp.saveLog("CAMERA_requestPermissions_code called", "camera.log");
				break;
		      
			case 10022:

				// A result of 0, the cancelled result, sets the float window speak status back to
				// false. Otherwise the photo is scanned into the media store and copied in the
				// background to the trace folder as its lastModified milliseconds plus .jpg.
				if (resultCode == 0) {
					FloatWindowService.setSpeakServiceStatus(false,"BcImageActivity CameraUtil.CAMERA_REQUEST_NATIVE");
				}else {
					String filename = CameraUtil.getCurrentImgPath();

					File f = new File(filename);

					// lastModified is read before the existence check; a missing file returns
					// early without a toast.
					long lastmodify = f.lastModified();

					if (!f.exists()) {

						return;
					}

					MyApp.scanfile(f);

					String strSaveImgPath = DefinitionAdv.getTraceLineFolder()
						+ lastmodify + ".jpg";

					MyApp.saveLog("strSaveImgPath:  " +  strSaveImgPath, "camera.log");

					// ImageProcessTask receives the source path, the destination path and the
					// timestamp, in that order.
					new CommonActivity.ImageProcessTask().execute(filename, strSaveImgPath, lastmodify);

					Toast.makeText(BcImageActivity.this, OtherAppUtil.getLangStr("txt_photo_success"), Toast.LENGTH_SHORT).show();

					// After logging, startCamera is called again, so CameraUtil's start is invoked
					// once more and the speak status is set to true.
					MyApp.saveLog("BTNCAMERA called", "camera.log");

					//相机返回之后，再启动多媒体停止的服务
					startCamera();

			
				}
				
				break;
			default:
				break;
			}
		}
	  
		
		@Override
		public void addFootActionCall(TracePoint tracePoint) 
		{
			// A new trace point only needs a map update.
			mPhotoView.update();
		}
	

	    public void onPlayedItemPress(int position) 
	    {
	        // position indexes the played-history popup. A found tag becomes the selection, loaded
	        // as complete tour data, and playback starts at 0, 0; otherwise a toast is shown.
	        PointTag tag = ttsPlayedPopupWindow.getPlayedPointTag(position);

	        if(tag != null)
	        {
	            selectObject = TourDataTool.getCompleteTourDataForId(tag.getTagId());
	            MyApp.getInstance().getTtsService().chooseStartPlay(selectObject, 0, 0);
	        }
	        else
	        {
	            Toast.makeText(getApplicationContext(), "Can not find related Place", Toast.LENGTH_LONG).show();
	        }
	    }


		private void showSelectSpotLinePopupWindow(){

			// Moves the current route to index 1, just after the no-route entry, and selects it.
			// Example: [none, A, B, C] with C current at index 3 becomes [none, C, A, B]. An index
			// of 0, 1 or not found leaves the list and the popup data unchanged.
			int tmp = getTourLineIndex(mRouteList, lastTourLineName);
			Log.e("routefragment", "****显示路线：" + lastTourLineName  + " tmp " + tmp );
			// 当前推荐路线提到第一位
			if (tmp > 1) {
				Route route = mRouteList.get(tmp);
				mRouteList.remove(tmp);
				mRouteList.add(1,route);
				selectSpotLinePopupWindow.setData(mRouteList);
				selectSpotLinePopupWindow.setSelection(1);
			}
			commonPopupWindowShow(selectSpotLinePopupWindow, mainLayout);
		}


		 //OnSpotRouteSelectedListener 接口
		 @Override
		 public void onSpotRouteSelectAndPreview(int position) {

			 // Trial builds only see the sales warning; onSpotRouteSelect below has no trial
			 // check.
			 if(OtherAppUtil.isTrialApp(this))
			 {
				 createSaleWarning_auto_guider(BcImageActivity.this);
			 }
			 else
			 {
			 	  spotRoute(true, position);
			 }

		 }

		public void onSpotRouteSelect(int position) {

			spotRoute(false, position);
		}

	    private void spotRoute(boolean isPreView, int position){
	        setSpotRoute(isPreView, position);
	    }


	    private void setSpotRoute(boolean isPreView, int position) {

			Log.e("routefragment", "isPreView " + isPreView + " position " + position );

	        // Ignores -1, indexes past the end and the route already active, so picking the
	        // current route again does not restart route checking.
	        if(position == -1)
	            return;
	        
	        if(position >= mRouteList.size())
	            return;
	        
			if(position == getTourLineIndex(mRouteList, lastTourLineName))
				return;
			
	        // The new name becomes lastTourLineName, which getTourLineIndex matches to find the
	        // current route.
	        Route tourDataList = mRouteList.get(position);

	        //改变推荐路线的文字描述
			lastTourLineName = tourDataList.getName();

			//选择路线
			RouteCheckRunnable.startTask(tourDataList.getId(), tourDataList.getName(), tourDataList.getTourIdList());
			// The route id and name are stored in GlobalParam and saved before the map highlights
			// the route's tour ids.
			GlobalParam.getInstance().lastTourLineTourID = tourDataList.getId();
			GlobalParam.getInstance().setLastTourLineName(tourDataList.getName());
			GlobalParam.getInstance().SaveObjectData();
			
			
			mPhotoView.setRouteIdList(tourDataList.getTourIdList());

	    }
		
		
		public void createSaleWarning_auto_guider(Context context)
		{
		        // Both buttons hide the auto-play pop view and dismiss; the positive one opens the
		        // sale dialog first. Outside touches do not dismiss it.
		        final DialogPlus dialog = new DialogPlus(context);
		        dialog.setCanceledOnTouchOutside(false);

		        dialog.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
		        dialog.setDesc(OtherAppUtil.getLangStr("txt_autoguider_sales"));
		        dialog.setPositiveButtonText(OtherAppUtil.getLangStr("btn_yes"));
		        dialog.setNegativeButtonText(OtherAppUtil.getLangStr("btn_cancel"));
		        dialog.setEditTextStatus(false, "");
		        dialog.setClose(false);

		        dialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
		            
		            @Override
		            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
		            
		            	CreateDialogUtil.createSaleDialog(context);
		            	
		   
		            	popview_autoplay.hasHide();
		                dialogPlus.dismiss();
		            
		            }
		            
		            @Override
		            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
		            	
		            	popview_autoplay.hasHide();
		            	
		                dialogPlus.dismiss();
		            }
		        });
		        dialog.show();
			
		}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
			// Catalog tabs carry a SpotTypeObject tag and the all tab a null tag; both branches
			// only log.
			if (tab.getTag() != null && tab.getTag() instanceof SpotTypeObject) {
				SpotTypeObject catalog = (SpotTypeObject) tab.getTag();
				Log.e("zhouxi", "tab:" + catalog.getTitle());
			} else {
				// 在这里判断null,没有目录
				Log.e("zhouxi", "tab:" + "全部");
			}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

	private void processBeforeExit(){

		// With auto-play on, leaving needs confirmation through createExitDialog; otherwise the
		// activity finishes at once.
		if(GlobalParam.getAppAutoPlay())
		{
			// 自动播报开启时退出需要确认
			createExitDialog();
		}
		else
		{
			finish();
		}
	}
}
