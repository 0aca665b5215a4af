/*
 * Holds the process-wide state of one guide session and drives its start and teardown. A single
 * lazily created instance carries flags that other code reads and writes through getters and
 * setters: simulator, manual location, analog play, guide UI entered, footprint line, the two
 * no-network warnings and the last warned spot name. initParam reads launch extras, chooses
 * between replaying a simulator coordinate file and starting real location, starts the float
 * window service and then settles auto-play through setAutoPlayStatus. destroyParam undoes
 * simulator state and stops location, the float window and speech, and
 * createOpenNetworkDialog_play warns once per spot name using the stored last spot name.
 */
package com.quarilia.sanyatourism.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.floatwindow.FenceTool;
import com.quarilia.sanyatourism.floatwindow.FloatWindowService;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.RingPlayer;
import com.quarilia.sanyatourism.map.AbstractMapLayout;
import com.quarilia.sanyatourism.service.AmapWifiLocation;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.model.RouteObject;
import com.quarilia.sanyatourism.total.widget.DialogPlus;
import com.quarilia.sanyatourism.trace.TraceCollection;
import com.quarilia.sanyatourism.trace.TracePointFilter;
import com.quarilia.sanyatourism.tts.AudioPlayBase;
import com.quarilia.sanyatourism.tts.TtsService;

import java.io.Serializable;

public class GuideManager {

	/**
	 * Request and result codes shared with activities and handlers; this one is not final, so
	 * other code can reassign it.
	 */
	public static int BOTTOM_LAYOUT_GET_LOCATION = 104;
	public static final int CheckGpsOpen = 102;//检查GPS是否打开结果
	public static final int CHECKGPSORBLUETOOTH = 1012;// 检查GPS或者蓝牙是否打开结果
	public static final int LOCATIONCALLBACK = 2;//定位回调
	public static final int SPOT_LIST_REQUEST = 722;// 跳转到景点列表
	public static final int RECORD_REQUEST = 1002;// 跳转到录制界面
	public static final int NEWSPOTMAP_REQUEST = 1003;// 跳转到新景点地图界面
	public static final int NEWSPOTMAP_RETURNALL = 1004;// 新景点地图界面返回的时候，调用主地图不改变景点标记
	public static final int NEWSPOTMAP_RETURNONLY = 1005;// 新景点地图界面返回的时候，调用主地图改变景点标记
	public static final int NOTE_REQUESTONE = 1999;
	public static final int NOTE_REQUESTONE_RETURN = 2000;
	public static final int NOTE_REQUESTONE_ADD = 2008;
	public static final int NOTE_REQUESTONE_ADD_TITLE = 2009;
	public static float Foot_Coord_Error = 20000.0F;

	public static final int TOASTNOCONTENT = 3101; // 无景点内容toast

		/**
		 * Created on the first getInstance call and kept for the life of the process, so every
		 * flag below is shared by all callers.
		 */
		private static GuideManager instance = null;
		
		/**
		 * The whole check-and-create step runs under the class lock, so concurrent first calls
		 * still produce a single instance.
		 */
		public static GuideManager getInstance() {
			synchronized (GuideManager.class) {
				if (instance == null) {
					instance = new GuideManager();
				}
			}
			return instance;
		}
		private boolean bManualLocation = false;
		public void setManualLocation(boolean b){
			bManualLocation = b;
		}
		public boolean getManualLocation( ){
			return bManualLocation;
		}

		private boolean isSimulator = false;
		private boolean isSimulatorDemoPlayed = false;
		private boolean isAnalogPlay = false;// 模拟导航
		private boolean isFromStart = false;
		private boolean isEnterGuideUI = false;//在一次程序中，guideactivity是否被进入
		private boolean isShowFootLine = false;//是否显示足迹

		public void setIsFromStart(boolean b) {
			isFromStart = b;
		}
		
		public boolean getIsFromStart() {
			return isFromStart;
		}

		public void setShowFootLine(boolean b) {
			isShowFootLine = b;
		}

		public boolean getShowFootLine() {
			return isShowFootLine;
		}


		/**
		 * Name of the last spot that got a no-network play warning; createOpenNetworkDialog_play
		 * compares against it to avoid repeating the dialog.
		 */
		private String strLastSpotName="";

		public String getLastSpotName() {
			return strLastSpotName;
		}

		public void setLastSpotName(String strName) {
			strLastSpotName = strName;
		}

		private boolean noNetworkWarning_data = false; // 没有网络数据提示
		public boolean getNoNetworkWarning_data() {
			return noNetworkWarning_data;
		}
		public void setNoNetworkWarning_data(boolean noNetworkWarning_data) {
			this.noNetworkWarning_data = noNetworkWarning_data;
		}

		private boolean noNetworkWarning_play = false; // 没有网络播放提示
		public boolean getNoNetworkWarning_play() {
			return noNetworkWarning_play;
		}
		public void setNoNetworkWarning_play(boolean noNetworkWarning_play) {
			this.noNetworkWarning_play = noNetworkWarning_play;
		}

	public boolean getIsAnalogPlay() {
		return isAnalogPlay;
	}
	public void setIsAnalogPlay(boolean isPass) {
		isAnalogPlay = isPass;
	}

	public boolean getIsEnterGuideUI() {
		return isEnterGuideUI;
	}
	public void setIsEnterGuideUI(boolean isPass) {
		isEnterGuideUI = isPass;
	}

	public boolean getIsSimulator() {
		return isSimulator;
	}
	public void setIsSimulator(boolean isPass) {
		isSimulator = isPass;
	}
	public void setSimulaterPlayed(boolean isPass) {
		isSimulatorDemoPlayed = isPass;
	}
	public boolean getIsSimulatorPlayed(){
		return isSimulatorDemoPlayed;
	}

		/**
		 * Applies rules in a fixed order and stops at the first match: a non-empty default
		 * simulator path or the simulator flag forces auto-play on without going through
		 * setAppAutoPlay, then iType 0 or 1 forces on or off with isUserSet false, then trial
		 * builds force off, then a stored user choice, walk mode and guider mode 0 turn it on.
		 * Example: iType -1, not simulator, not trial, no stored choice, walk mode gives
		 * setAppAutoPlay(true,true).
		 */
		public void setAutoPlayStatus(int iType) {
			if(!DefinitionAdv.getDefaultLocationSimulatorPath().equals(""))
			{
				GlobalParam.setAppAutoPlay(true,false,"isSimulator status");//如果是强迫模拟贯穿游，则自动播报宣告状态
				return;
			}
			if( isSimulator) {
				GlobalParam.setAppAutoPlay(true,false,"isSimulator status");
				return;
			}
			
			// Any iType other than 0 or 1 falls through; initParam passes -1 when the extras carry
			// no autoType.
			if(iType == 0) {
				this.setAppAutoPlay(true,false);//如果是生硬的设置自动播报宣告开，点击播报不能开关
				return;
			} else if(iType == 1) {
				this.setAppAutoPlay(false,false);//如果是生硬的设置自动播报宣告关，点击播报不能开关
				return;
			}
			
			MyApp.saveLog("setAutoPlayStatus() called isSimulator="+isSimulator, "autoTourControl.log");			
			MyApp.saveLog("setAutoPlayStatus() called FloatWindowService.bStartSimulator="+FloatWindowService.getStartSimulator(), "autoTourControl.log");
			if(OtherAppUtil.isTrialApp())
			{
				this.setAppAutoPlay(false,false);//如果是试用版，则自动播报宣告状态关闭
				return;
			}			
			// A value the user already chose wins over walk mode and guider mode, and is passed
			// back with isUserSet true.
			if (GlobalParam.isAppAutoPlaySet()){
				this.setAppAutoPlay(GlobalParam.getAppAutoPlay(),true);//点击播报可以开关
			}else if (GlobalParam.isWalkMode() ){
				this.setAppAutoPlay(true,true);//步行模式自动播放宣告打开
			}else if (FenceTool.getGuiderMode() == 0){
				this.setAppAutoPlay(true,true);//自动播放宣告打开
			}else{
				this.setAppAutoPlay(false,true);//自动播放宣告关闭
			}					
		}

		/**
		 * Logs the requested state and forwards it to GlobalParam with a fixed caller tag; the
		 * second argument is passed through as isUserSet.
		 */
		public void setAppAutoPlay(boolean autoPlay, boolean isUserSet){
			MyApp.saveLog(" setAppAutoPlay status = "+autoPlay, "getAppAutoPlay.log");
			GlobalParam.setAppAutoPlay(autoPlay, isUserSet, "NewGuidMapActivity_SdkMapNew");//设置自动播报属性，走步车载属性
			if(!autoPlay){
				MyApp.saveLog(" setAppAutoPlay inside ", "getAppAutoPlay.log");
			}
		}

	//加载真人语音界面
		public void openTrueVoiceWindow(Activity mActivity){

			// App type 2 opens the main true-voice screen with no tour data; every other type
			// needs the main tour data and only logs if it is null.
			if (GlobalParam.getCurrentAppType() == 2) {
				Log.e("guidetagguidetag", "23333:总版");
				MyApp.startMainTrueVoiceActivity(mActivity, null, true);
			}
			else {
				if (MyApp.isSingleDownload()) {
					ITourData main = MyApp.getInstance().getMainTourData("MainActivity gotoDownloadActivity");
					if (main != null) {
						// When all audio of the main tour is already complete the main screen
						// opens, otherwise the single-tour screen opens.
						if(TourDataTool.isAllAudioDataCompleteByTourId(main.getTourId())) {
							MyApp.startMainTrueVoiceActivity(mActivity,main,true);
						}else{
							MyApp.startSingleTrueVoiceActivity(mActivity,main,true,true);
						}
					} else {
						MyApp.saveLogAbsolute("openTrueVoiceWindow main null", "UncaughtExceptionHandler.txt");
					}
				}
				else {
					Log.e("guidetagguidetag","23333:单行本版");
					ITourData main = MyApp.getInstance().getMainTourData("btn_truevoice");
					if (main != null) {
						// Scene types 0 and 2 both open the city screen and 1 opens the main
						// screen; any other value opens nothing.
						int mainSceneType = GlobalParam.getInstance().getAppMainSceneType();
						if( mainSceneType == 0) {
							MyApp.startCityTrueVoiceActivity_ITourData(mActivity, main, false);
						}else if(mainSceneType == 1) {
							MyApp.startMainTrueVoiceActivity(mActivity, main, false);
						}else if(mainSceneType == 2){
							MyApp.startCityTrueVoiceActivity_ITourData(mActivity, main, false);
						}
					} else {
						MyApp.saveLogAbsolute("openTrueVoiceWindow main null 1", "UncaughtExceptionHandler.txt");
					}
				}
			}
			return;
		}

		/**
		 * Ends a guide session; the simulator cleanup runs only when a simulator was active, while
		 * the stops after that block run on every call.
		 */
		public void destroyParam(){

			String strCoordPath = DefinitionAdv.getDefaultLocationSimulatorPath();
			// A non-empty default simulator path is treated like an active simulator, so its
			// markers, auto-play service, last spot, fence and tour data are reset as well.
			if(GuideManager.getInstance().getIsSimulator() || !strCoordPath.equals("")) {

				GuideManager.getInstance().setIsSimulator(false);
				GlobalParam tmpParam = GlobalParam.getInstance();
				MyApp.lastMain = null;
				tmpParam.pointTagList.clear();//清除从模拟贯穿游那里来的标记
				FloatWindowService.stopSimulator("destroy");
				MyApp.resetAutoPlayService();
				TourDataTool.setLast_select_spot(-1,-1,"onDestroy");

				// If a Wi-Fi fix was recorded, the view is updated with it so the map moves off
				// the simulated position.
				if (AmapWifiLocation.LastWifiAmapLocation != null) {
					MyApp.saveLog("onDestroy called LastWifiAmapLocation being set lat" + AmapWifiLocation.LastWifiAmapLocation.getLatitude() + " lng=" + AmapWifiLocation.LastWifiAmapLocation.getLongitude(), "locationset.log");
					MyApp.updateViewForWifi(AmapWifiLocation.LastWifiAmapLocation, false, "onDestroy()");
				}

				FenceTool.RestoreFenceTool();//解除电子围栏的设置
				TourDataTool.restoreTourData();

				GlobalParam.resetLastCoord();
				GlobalParam.getInstance().resetInChinaNow();
			}
			
			
			// Stops the real location, the float window, trace tail and speech regardless of
			// simulator mode, and clears the entered flag set by initParam.
			MyApp.getInstance().stopGaoDeLocation();
			GuideManager.getInstance().setIsEnterGuideUI(false);
			MyApp.getInstance().stopFloatWindowService();
			TracePointFilter.resetTailArray();
			TtsService.getInstance().pauseSpeak();

			GlobalParam.deleteTourFilterMarker(DefinitionAdv.getTourFilterPath());

			// 延迟停止服务
			Intent service = new Intent("DELAYED_STOP_MEDIA_EVNET");
			MyApp.getInstance().sendBroadcast(service);
			MyApp.saveLogAbsolute("sent", "delayed.log");
		}

		/**
		 * Static and overwritten on each call; only the last dialog created is referenced.
		 */
		private static DialogPlus dialogPlusOpenNetworkDialog_play; //自动选择景点，无网络时进行警告
		/**
		 * The third parameter is not read in the method body.
		 */
		public static void createOpenNetworkDialog_play(final Context context, final String strSpotName, final int bAuto) {

			MyApp.saveLog(" calling createOpenNetworkDialog_play 1 strSpotName="+strSpotName, "Logsort.txt");

			MyApp.saveLog(" calling createOpenNetworkDialog_play 1 GuideManager.getInstance().getLastSpotName()="+GuideManager.getInstance().getLastSpotName(), "Logsort.txt");
			// Returns before building a dialog when the spot name equals the stored one, and
			// records the new name before showing, so consecutive calls for one spot produce one
			// dialog.
			if(GuideManager.getInstance().getLastSpotName().equals(strSpotName)) return;//同一景点不重复警告
			GuideManager.getInstance().setLastSpotName(strSpotName);

			MyApp.saveLog(" calling createOpenNetworkDialog_play 4", "Logsort.txt");
			dialogPlusOpenNetworkDialog_play = new DialogPlus(context);
			dialogPlusOpenNetworkDialog_play.setCanceledOnTouchOutside(false);
			MyApp.saveLog(" calling createOpenNetworkDialog_play 5", "Logsort.txt");
			MyApp.saveLog("createSetAppAutoPlayDialog 1", "MainObject.log");
			String title_content = OtherAppUtil.getLangStr("txt_autoplay_title");//自动播报
			dialogPlusOpenNetworkDialog_play.setTitleText(title_content);
			// The localized template receives the spot name through String.format, so it is
			// expected to contain one format placeholder.
			String text = String.format(OtherAppUtil.getLangStr("msg_no_network_for_spot_play"),strSpotName);

			dialogPlusOpenNetworkDialog_play.setDesc(text);
			MyApp.saveLog(" calling createOpenNetworkDialog_play 7", "Logsort.txt");
			dialogPlusOpenNetworkDialog_play.setPositiveButtonText(OtherAppUtil.getLangStr("txt_open_network"));
			dialogPlusOpenNetworkDialog_play.setNegativeButtonText(OtherAppUtil.getLangStr("txt_skip"));
			dialogPlusOpenNetworkDialog_play.setEditTextStatus(false, "");
			dialogPlusOpenNetworkDialog_play.setClose(false);
			dialogPlusOpenNetworkDialog_play.setCheckText(OtherAppUtil.getLangStr("no_remind"),false);
			dialogPlusOpenNetworkDialog_play.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
				@Override
				public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
					// Ticking the no-remind box sets the play warning flag on either button, so
					// later callers that check getNoNetworkWarning_play can suppress the dialog.
					if(dialogPlus.getCheck().isChecked()) GuideManager.getInstance().setNoNetworkWarning_play(true);
					Intent showapp=null;
					// On SDK levels above 10 the general settings screen opens; older devices get
					// the wireless settings activity by explicit component.
					if(Build.VERSION.SDK_INT>10){
						showapp=new Intent(Settings.ACTION_SETTINGS);
					}else{
						showapp=new Intent();
						ComponentName cn=new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
						showapp.setComponent(cn);
					}
					context.startActivity(showapp);
					dialogPlus.dismiss();
				}

				@Override
				public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
					if(dialogPlus.getCheck().isChecked())	GuideManager.getInstance().setNoNetworkWarning_play(true);
					dialogPlus.dismiss();
				}
			});
			dialogPlusOpenNetworkDialog_play.show();

		}
		/**
		 * Looks up the last selected spot in the spot cache by id and type and, when it is marked
		 * special, records it as the last special spot; a spot not found does nothing.
		 */
		public void GuideInitCheckSpecial(){
			ITourData tmpTour =  TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getLastSelectedSpotId(),TourDataTool.getLastSelectedSpotType());
			if(tmpTour != null) {
				if( tmpTour.isSpecial() ){
					TourDataTool.setLast_Special_spot(TourDataTool.getLastSelectedSpotId(),TourDataTool.getLastSelectedSpotType(),"DetailActivity Ondestroy");
				}
			}
		}

		/**
		 * Starts a guide session: clears the last play object and notifications, registers the
		 * listener with the ring player and TTS service, marks the guide UI as entered and resets
		 * the tour line before reading extras.
		 */
		public void initParam(Bundle extras, AudioPlayBase.NewTtsStateChangedListener itContext){

			AudioPlayBase.setLastPlayObject(null);
			MyApp.getInstance().clearAllNotify();
			RingPlayer.getShareRingPlayer().addListener(itContext);
			MyApp.getInstance().getTtsService().addListener(itContext);

			GuideManager.getInstance().setIsEnterGuideUI(true);
			FloatWindowService.iAutoCounter =0;

			GlobalParam.getInstance().lastTourLineTourID = -1;
			GlobalParam.getInstance().setLastTourLineName("");


			int nAutoType = -1;
			// The previous simulator flag is kept so that a change of mode below resets the
			// auto-play service.
			boolean lastIsSimulatorParam = GuideManager.getInstance().getIsSimulator();
			if (extras != null) {
				nAutoType = extras.getInt("autoType",-1);
				boolean param = extras.getBoolean("issimulator",false);
				GuideManager.getInstance().setIsSimulator(param);
				// With extras present but no isFromStart key the flag becomes true; with null
				// extras it keeps its old value.
				isFromStart = (boolean)extras.getBoolean("isFromStart",true);

				Serializable serializable = (Serializable) extras
						.getSerializable("routeobject");
				// A route object in the extras sets the tour line id from its parent type and id,
				// stores its name and selects its parent spot.
				if (serializable != null) {
					RouteObject routeObject = (RouteObject) serializable;
					if (routeObject != null) {
						// 根据路线的父类型和ID取得tourID
						int iTourID = 0;
						iTourID = TourDataTool.getTourDataId(routeObject.getParentType(), routeObject.getParentId());

						GlobalParam.getInstance().lastTourLineTourID = iTourID;
						GlobalParam.getInstance().setLastTourLineName(routeObject.getName());
						TourDataTool.setLast_select_spot(routeObject.getParentId(),routeObject.getParentType(),"手动选择路线" + routeObject.getName());
					}
				}
			}
			else{
				GuideManager.getInstance().setIsSimulator(false);
			}

			if (lastIsSimulatorParam != GuideManager.getInstance().getIsSimulator()) {
				MyApp.resetAutoPlayService();
				MyApp.saveLog("把自动播报的控制参数，再做初始化", "lastIsSimulator.log");
			}

			String strCoordPath = DefinitionAdv.getRouteLocationSimulatorPath();// 模拟数据采集路径
			// When the route simulator path equals the default path, the simulator flag is
			// cleared. Example: both paths are the same non-empty file, so the flag becomes false
			// and real location starts in the else branch.
			if (!strCoordPath.equals("") && strCoordPath.equals(DefinitionAdv.getDefaultLocationSimulatorPath()))
				GuideManager.getInstance().setIsSimulator(false);

			MyApp.saveLog("isSimulator=" + GuideManager.getInstance().getIsSimulator() + " strCoordPath=" + strCoordPath, "GenLocationSimulator.log");
			// Replay needs both the flag and an existing coordinate file; otherwise GaoDe and
			// Wi-Fi location start instead.
			if (GuideManager.getInstance().getIsSimulator() && FileUtil.fileExist(strCoordPath)) {
				GlobalParam.resetLastCoord();
				MyApp.saveLog("isSimulator=" + GuideManager.getInstance().getIsSimulator() + " strCoordPath=" + strCoordPath, "GenLocationSimulator.log");
				if (strCoordPath.equals(DefinitionAdv.getDefaultLocationSimulatorPath())) {
					DefinitionAdv.setRouteAppParam(strCoordPath);
				}
				// -1 is passed when starting from the beginning and -2 otherwise.
				int enterSpriteType = isFromStart ? -1 : -2;
				// Markers from a previous replay are cleared only when the simulator actually
				// started.
				if (FloatWindowService.startSimulator(strCoordPath,
						isFromStart,
						enterSpriteType, "NewGuidMapActivity_SdkMapNew oncreate ")) {
					MyApp.saveLog("startSimulator inside 1","GenLocationSimulator.log");
					MyApp.lastMain = null;
					GlobalParam.getInstance().pointTagList.clear();//清除从模拟贯穿游那里来的标记
				}
			} else {
				MyApp.saveLog("NewGuidMap  startGaoDeLocation() called", "locationset.log");
				MyApp.getInstance().startGaoDeLocation();//启动手机本身定位
				MyApp.startWifiLocation();
			}
			MyApp.getInstance().startFloatWindowService();
			GlobalParam.createTourFilterMarker(DefinitionAdv.getTourFilterPath());

			GlobalParam.tourDataUpdate(1);
			// Tour type 2 yields 100 and any other tour, or no main tour, yields 2000.
			ITourData tmpTour = MyApp.getInstance().getMainTourData("newGuid onCreate");//根据旅程类型确定地图重置时间
			int iReloadTime = (tmpTour != null && tmpTour.getTourType() == 2) ? 100 : 2000;

			// The reload time only picks the map reset interval: 100 gives 20000, 2000 gives
			// 60000.
			if(iReloadTime < 1000){//重置地图的时间间隔
				AbstractMapLayout.ResetMapTimer = 20000;
			}else{
				AbstractMapLayout.ResetMapTimer = 60000;
			}
			FloatWindowService.setSpeakStatus(false,0,"NewGuid onCreate");//停止TTS的机制


			// Runs after the simulator flag is final, since setAutoPlayStatus forces auto-play on
			// in simulator mode.
			getInstance().setAutoPlayStatus(nAutoType);

			TraceCollection.resetInstance();//新行程，循迹点收集要重置
		}
}
