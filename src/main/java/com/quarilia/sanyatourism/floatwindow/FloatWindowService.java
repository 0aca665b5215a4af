/*
 * Runs the app's background auto-tour loop, a location simulator and a Bluetooth beacon scanner,
 * sharing state through static fields. A 3-second timer and several broadcasts feed
 * autoTourControlInit, which uses the static speak-status flag as a busy marker so only one pass
 * runs at a time. autoTourControl applies its gates, and autoTour_continue then builds the list of
 * playable points from beacon or GPS data and hands it to MyApp.updatePlayList. Every exit from a
 * pass clears the busy flag, either directly or through the handler, whose message code doubles as
 * a delay in milliseconds. The simulator timer pushes simulated fixes into MyApp, and the beacon
 * scanner keeps mLeDevices current and broadcasts BEACON_ADD_EVENT, which starts a new pass.
 */
package com.quarilia.sanyatourism.floatwindow;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.beacon.iBeaconClass;
import com.quarilia.sanyatourism.beacon.iBeaconSpot;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.guidedevice.ConfigReader;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.map.utils.GeoUtils;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdvPara;
import com.quarilia.sanyatourism.happytour.utils.GenUtil;
import com.quarilia.sanyatourism.rangeaudio.PointTag;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.trace.DateUtil;
import com.quarilia.sanyatourism.trace.TracePointFilter;
import com.quarilia.sanyatourism.tts.TourGuider;
import com.quarilia.sanyatourism.tts.TtsService;
import com.quarilia.sanyatourism.util.GuideManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {

    /**
     * Static, so it outlives a single service instance; onStartCommand creates it only while it is
     * null, and onDestroy cancels and nulls it so a later start reschedules it.
     */
    private static Timer timerAutoTour;

    /**
     * True while an auto-tour pass is running; autoTourControlInit starts no new pass while it is
     * set, except in AUTOPLAYCUT mode.
     */
    private static boolean bSpeakServiceStatus = false;

     /**
      * Delayed speak-status changes from setSpeakStatus are posted here.
      */
     private static Handler handlerSpeak=new Handler();

    //上次数据处理的时间
    private long lastTimer = 0;
    //上次是否在桌面
    private boolean lastHomeMode = false;

    /**
     * Created by the first successful startSimulator, with a period taken from the simulator
     * interval at that moment; stopSimulator does not cancel it, so later ticks run but push
     * nothing while bStartSimulatorNew is false.
     */
    private static Timer timerAutoRoute;

    /**
     * On each tick, feeds the simulator's current fix to MyApp.updateViewForGps, but only while
     * the simulator flag is on.
     */
    private static TimerTask autoRouteTask = new TimerTask() {
        @Override
        public void run() {
            MyApp.saveLog("autoRouteTask called bStartSimulator=" + bStartSimulatorNew,
                    "GenLocationSimulator.log");
            if (bStartSimulatorNew) {
                    MyApp.saveLog("--------------updateViewForGps called inside autoRouteTask  called ", "GenLocationSimulatorming.log");
                    MyApp.updateViewForGps(MyApp.locationSimulator.getCurrentLocation());
                }
            }
    };
    /**
     * Set by startSimulator and cleared by stopSimulator; this class never reads it.
     */
    public static   boolean bSimulatorStarted   =false;
    public static     boolean bStartSimulator1     =false;
    private static    boolean bStartSimulatorNew   =false;
    public static   long  lastTimerSetStatus    =0;
    public static   int   iAutoCounter          =0;
    /**
     * Used by saveToFolder as a set of tour ids that were already written; every value stored is
     * 0.
     */
    public static HashMap<Integer,Double> map=new HashMap<Integer, Double>();

    /**
     * With a delay of 0 the flag changes at once on the calling thread; otherwise a Runnable is
     * posted delay ms later. Pending posts are never cancelled, so a delayed value is applied when
     * its time runs out, whatever calls were made in between.
     */
    public static void setSpeakStatus(final boolean bStatus, int delay, final String strSource){
       if(delay==0) {
           setSpeakServiceStatus(bStatus, strSource);
       }else{
           handlerSpeak.postDelayed(new Runnable() {
               @Override
               public void run() {
                       setSpeakServiceStatus(bStatus, strSource);
               }
           }, delay);
       }
    }

    /**
     * Every change is logged together with its source string, so the log file shows which gate or
     * reset last touched the flag.
     */
    public static void setSpeakServiceStatus(boolean bStatus, String strSource) {
        MyApp.saveLog("setSpeakServiceStatus " + bStatus + " strSource=" + strSource, "autoTourControl.log");
        bSpeakServiceStatus = bStatus;
    }

    public static boolean getSpeakServiceStatus() {
        return bSpeakServiceStatus;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GenUtil.print(TAG, "FloatWindowService onStartCommand");
        //定时触发自动播报检查

        if(timerAutoTour==null) {
            timerAutoTour = new java.util.Timer();
            // The first check runs at once, then every 3000 ms at a fixed rate on the Timer
            // thread.
            timerAutoTour.scheduleAtFixedRate(autoLoopTask, 0, 3000);
        }


        // 存在模拟轨迹文件时启动位置模拟
        if((GlobalParam.getCurrentAppType()!=1
                || GlobalParam.getInstance().getAppMainSceneType()!=13)
                &&FileUtil.fileExist(DefinitionAdv.getDefaultLocationSimulatorPath())){
                startSimulator("",true,-1,"onStartCommand");
        }

        // read audio play radius config
        SharedPreferences sharedPreferences = this.getSharedPreferences("ifremind",Context.MODE_PRIVATE);
        // The play radius comes from the "ifremind" preferences under "range_play", with 20 as the
        // default when the key is missing.
        setplayRadio=sharedPreferences.getInt("range_play",20);


        registerBoradcastReceiver();
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Empty until the first saveToFolder call, which sets it and writes the file header once.
     */
    private  static  String strSavePath="";
    public  static  HashMap<Integer,String> hmap=new HashMap<Integer, String>();
    /**
     * Appends each tour id to selected.log only once per process, as
     * parentId_tourId_score_name_audioFlag. For example, parent 3, tour 12, score 80, name Beach
     * and audio flag true gives "3_12_80_Beach_true". Null entries are skipped.
     */
    private static void saveToFolder(List<ITourData> iTourDataListAll){

        if(strSavePath.equals("")) {
            strSavePath=DefinitionAdv.AUDIOTOUR_PATH + "selected.log";
            try {
                FileUtil.createFile(strSavePath, "以下是20公里内所有先关的数据\r\n","utf-8");
                FileUtil.AppendToFile(strSavePath," DefinitionAdvPara.defRadiusKm="+ DefinitionAdvPara.defRadiusKm,"utf-8");
            }catch (Exception ex){
                ex.printStackTrace();
            }
            Log.e("saveToFolder","strSavePath="+strSavePath);
        }
        for (int i=0;i<iTourDataListAll.size();i++){
            ITourData itData=iTourDataListAll.get(i);

            if(itData!=null ) {
                int subDataId = itData.getTourId();

                if(!map.containsKey(itData.getTourId())){
                    map.put(subDataId, 0d);

                    String str=itData.getParentId()+"_"+itData.getTourId()+"_"+itData.getTourScore()+"_"+itData.getTourName()+"_"+itData.isAudioFlag()+"\n";
                    FileUtil.AppendToFile(strSavePath, str,"utf-8");
                    Log.e("saveToFolder","str="+str);
                }
            }
        }
    }


    /**
     * Reuses MyApp.locationSimulator if one exists, so petXmlFile is read only when none exists
     * yet. Returns false when no simulator can be built. Otherwise it stops the other location
     * sources, resets the simulated position, pushes the first fix to the GPS and Wi-Fi views, and
     * starts the tick timer. For example, an interval of 2 gives a 2000 ms period.
     */
    public static boolean startSimulator(String petXmlFile,boolean isFromStart, int iStartPoint,String from) {

        MyApp.saveLog("-------------- startSimulator called from "+from, "GenLocationSimulator.log");

        MyApp.saveLog("startSimulator called isFromStart "+isFromStart, "GenLocationSimulator.log");
        MyApp.saveLog("startSimulator called iStartPoint "+iStartPoint, "GenLocationSimulator.log");


        if (MyApp.locationSimulator == null) {
            MyApp.locationSimulator = DefinitionAdv.getLocationSimulator(petXmlFile);
        }

        if (MyApp.locationSimulator == null) {
            return false;
        } else {
            MyApp.saveLog("startSimulator inside ", "GenLocationSimulator.log");
            // Other location sources are stopped first, so simulated fixes are the only updates
            // the views receive.
            MyApp.getInstance().stopGaoDeLocation();
            MyApp.stopWifiLocation();

            MyApp.locationSimulator.resetLocation(isFromStart,iStartPoint);

            AMapLocation mapLocation = MyApp.locationSimulator
                    .getCurrentLocation();
              MyApp.updateViewForGps(mapLocation);
            MyApp.saveLog("--------------updateViewForGps called inside startSimulator  called ", "GenLocationSimulatorming.log");
            MyApp.updateViewForWifi(mapLocation, false,"simulator wifi onLocationChanged");

               Log.e("getParameter", "startSimulator 初始化 timerAutoRoute "
                    + (MyApp.locationSimulator.getInterval() * 1000));

            bSimulatorStarted=true;
            // Only the first successful call creates the timer, so a later call with another
            // interval keeps the original period.
            if(timerAutoRoute==null) {
                timerAutoRoute = new java.util.Timer();
                timerAutoRoute.scheduleAtFixedRate(autoRouteTask, 0,
                        MyApp.locationSimulator.getInterval() * 1000);

            }

            // This flag is what autoRouteTask and autoTour_continue check; turning it on enables
            // the periodic fixes.
            setStartSimulator(true,"startSimulator");
            return true;
        }
    }

    /**
     * Stores the flag read by autoRouteTask and autoTour_continue, logging the caller given in
     * source.
     */
    public static void setStartSimulator(boolean bStartSimulator,String source){
        MyApp.saveLog("setStartSimulator bStartSimulator="+bStartSimulator+" from="+source, "Loglocation.txt");
        bStartSimulatorNew=bStartSimulator;
    }

    public static boolean getStartSimulator(){
       return bStartSimulatorNew;
    }

    /**
     * Clears both simulator flags, but resets the location parameters only when the route timer
     * exists, that is, after startSimulator has succeeded at least once.
     */
    public static void stopSimulator(String reason) {
        MyApp.saveLog("stopSimulator called "+reason, "GenLocationSimulator.log");
        bSimulatorStarted=false;
        if (timerAutoRoute != null) {
            setStartSimulator(false, "stopSimulator");
            MyApp.saveLog("stopSimulator called", "GenLocationSimulator.log");
            GlobalParam.getInstance().resetLocationParam();
        }
    }

    /**
     * Read from preferences in onStartCommand; 20 until then.
     */
    public static int setplayRadio = 20;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }




    /**
     * Tracks moves between the home screen and the app under the class lock. When the app comes
     * back from home, the trace filter's success count is zeroed so track points are computed
     * again.
     */
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            synchronized (FloatWindowService.class) {
                MyApp.getInstance().startShakeListener();
                // 当前界面是桌面
                if (isHome()) {
                    lastHomeMode = true;
                } else {
                    // 当前界面不是桌面
                    GlobalParam globalParam = GlobalParam.getInstance();

                    // lastTimer never moves behind the global timestamp.
                    if (lastTimer < globalParam.getLastTimer())
                        lastTimer = globalParam.getLastTimer();
                    long currTimer = DateUtil.getMillis();
                    // For example, lastTimer 1000 and now 12,500 differ by 11,500, which exceeds
                    // 10,000, so lastTimer jumps to 12,500.
                    if (Math.abs(currTimer - lastTimer) > 10000)
                        lastTimer = currTimer;

                    // 从桌面切换到界面时，需要轨迹点重新计算
                    if (lastHomeMode){
                        TracePointFilter.locationSuccessNum=0;
                    }

                    lastHomeMode = false;

                }
            }
        }
    }



    /**
     * 是否在桌面
     */
    public static boolean isHome() {
        ActivityManager mActivityManager = (ActivityManager) MyApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        // Compares the package of the top running task with this app's package, ignoring case;
        // true means another app, such as the launcher, is in front.
        return !MyApp.getInstance().getPackageName().equalsIgnoreCase(rti.get(0).topActivity.getPackageName());
    }

    /**
     * An instance field rather than a static one because it calls the instance method
     * autoTourControlInit; it runs on the Timer thread.
     */
    TimerTask autoLoopTask = new TimerTask(){

            @Override
            public void run() {
                MyApp.saveLog("TimerTask autoLoopTask autoTourControlInit called", "autoTourControl.log");
                autoTourControlInit("autoloop");
            }
    };

    /**
     * Forwards every registered action to autoTourControlInit, which acts only on its four
     * accepted actions.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
             final String action = intent.getAction();
             MyApp.saveLog("触发 action = "+action, "autoTourControl.log");
             autoTourControlInit(action);
        }

    };

    /**
     * The last accepted trigger; autoTourControl reads it to decide whether to run synchronously
     * or through AutoTourTask.
     */
    String currentAction="";
    /**
     * Counts the passes started from the non-cut branch; it appears in the log name used for
     * AUTOGUIDESET.
     */
    int iCounterAction    =0;
    /**
     * Only autoloop, BEACON_ADD_EVENT, AUTOGUIDESET and AUDIO_PLAY_FINISH_EVNET get through. In
     * AUTOPLAYCUT mode every accepted trigger runs a pass. In the other modes a set busy flag
     * works as a watchdog: the trigger returns, but a flag left on too long is cleared, so a later
     * trigger, at most 3 s later through the loop, can start afresh.
     */
    private   void  autoTourControlInit(String action){
        MyApp.saveLog("autoTourControlInit getSpeakServiceStatus() ="+getSpeakServiceStatus() + " action＝"+action, "autoTourControl.log");

        if(action.equals("autoloop") ||  action.equals("BEACON_ADD_EVENT") || action.equals("AUTOGUIDESET")   || action.equals("AUDIO_PLAY_FINISH_EVNET")){
            currentAction=action;
            if(action.equals("AUTOGUIDESET")) {
                MyApp.initLogAbsolute(action+""+iCounterAction);
            }
            if(ConfigReader.getAutoPlayMode()==ConfigReader.AUTOPLAYCUT) {
                autoTourControl();
            }else {
                if (getSpeakServiceStatus()) {
                    if (MyApp.isMediaPlaying()) {
                        // 1000*60*5 is 300,000 ms. A flag held that long during playback is
                        // treated as stuck: it is cleared and TTS and all media are stopped.
                        if (System.currentTimeMillis() - lastTimerSetStatus > 1000 * 60 * 5) {
                            setSpeakStatus(false, 0, "限制 300秒");

                            TtsService.getInstance().pauseSpeak();
                            MyApp.StopAllMediaPlay("autoTourControlInit");
                        }
                    } else {
                        // Without playback the limit is 60,000 ms, and only the flag is cleared.
                        if (System.currentTimeMillis() - lastTimerSetStatus > 1000 * 60) {
                            setSpeakStatus(false, 0, "限制 60秒");
                        }
                    }
                    MyApp.saveLog("进行中，返回", "autoTourControl.log");
                } else {
                    // The flag is set before autoTourControl runs, which is why every return path
                    // below clears it again.
                    setSpeakStatus(true, 0, "autoTourControlInit 开始 ");
                    lastTimerSetStatus = System.currentTimeMillis();
                    iCounterAction++;

                            MyApp.saveLogAbsolute("getSpeakServiceStatus() ="+getSpeakServiceStatus() + " action＝"+action, "autoTourControl.log");
                            autoTourControl();
                }
            }
        }

    }

    /**
     * Checks GPS, guide UI, the auto-play setting, location or beacon readiness, demo play, phone
     * calls and recording. Each rejection clears the busy flag at once so the next trigger can
     * retry, then the pass is run directly or on an AsyncTask.
     */
    private void autoTourControl(){

        // GPS is required only when the guider mode is nonzero and the guide is not simulating.
        if((FenceTool.getGuiderMode()!=0
                && !GuideManager.getInstance().getIsSimulator() && !GeoUtils.gpsIsOpen())){

            MyApp.saveLog(" gps Is not Open ", "autoTourControl.log");
            setSpeakStatus(false,0, "没有打开gps");
            return;
        }

        MyApp.saveLog("GuideManager.getInstance().getIsEnterGuideUI()="+GuideManager.getInstance().getIsEnterGuideUI(), "autoTourControl.log");


        if(!GuideManager.getInstance().getIsEnterGuideUI()){
            setSpeakStatus(false, 0,"只有进入导游UI，自动播报才继续");
           return;
        }

        boolean isAutoPlay=GlobalParam.getAppAutoPlay();
        MyApp.saveLog("检查是否是自动播报  isAutoPlay="+isAutoPlay, "autoTourControl.log");
        if(!isAutoPlay){
            setSpeakStatus(false,0, "检查是否是自动播报");
            return;
        }
        // Beacon mode works without a location fix; otherwise a rough fix is enough.
        if(FenceTool.isBeaconMode() || GlobalParam.getInstance().locationReady_rough()) {
            if(GuideManager.getInstance().getIsAnalogPlay()){
                setSpeakStatus(false, 0,"isAnalogPlay");
                return;
            }

            if(GlobalParam.isCallPhoneStatus){
                setSpeakStatus(false, 0,"过滤条件， 拨打或接听电话,开启录音模式跳过");
                return;
            }

            if(MyApp.getInstance().recordingMode){
                setSpeakStatus(false, 0,"过滤条件， 拨打或接听电话,开启录音模式跳过");
                return;
            }

            //实时检查播报条件

            GlobalParam.checkAutoPlayStatus();

            // In AUTOPLAYCONTINUE mode an ongoing playback is never interrupted; the pass is
            // dropped and retried on a later trigger.
            if(ConfigReader.getAutoPlayMode()==ConfigReader.AUTOPLAYCONTINUE && MyApp.isMediaPlaying()){
                MyApp.saveLog(" 正在进行播报，直接跳过自动播报 ", "autoTourControl.log");
                setSpeakStatus(false, 0," mediaPlaying");
                return;
            }
            MyApp.saveLog("test3", "autoTourControl.log");
            // The very first pass and every broadcast-triggered pass run autoTour_continue on the
            // calling thread. Later timer passes go through AutoTourTask instead.
            if(iAutoCounter==0 || !currentAction.equals("autoloop")) {
                iAutoCounter++;
                autoTour_continue();
                MyApp.saveLog(" call autoTour_continue() directly ", "autoTourControl.log");
            }else{

                AutoTourTask  task=new AutoTourTask();
                // The random string is only stored in strParam and does not affect the work done.
                task.execute(""+Math.random());

                MyApp.saveLog(" call autoTour_continue() with autoTourTask ", "autoTourControl.log");
            }

            MyApp.saveLog("test3-1", "autoTourControl.log");

        }else{
            MyApp.saveLog("检查位置是否定位成功 粗略位置就可以 - 不成功", "autoTourControl.log");
            setSpeakStatus(false,0,"检查位置是否定位成功 粗略位置就可以 - 不成功");
        }
    }

    // 计算当前可播报的列表并更新播放列表，结束后通过 handler 复位播报状态
    private  boolean  autoTour_continue(){
		// Holds the boundary result of the mode function: 0 clears the busy flag after 5000 ms, 1
		// after 100 ms, and any other value builds a play list. It stays 2 when no mode function
		// applies.
		int  iBorderPlay=2;

        // In simulator mode the demo plays once: the flag is marked first, the start_demo voice of
        // the main tour is queued, and the busy flag clears after 1000 ms without building a list.
        if(GuideManager.getInstance().getIsSimulator() && !GuideManager.getInstance().getIsSimulatorPlayed()){
            GuideManager.getInstance().setSimulaterPlayed(true);
            ITourData iTournMain=MyApp.getInstance().getMainTourData("autoCityPlayMode");
            if(iTournMain==null){
                MyApp.saveLogAbsolute("autoCityPlayMode main null", "UncaughtExceptionHandler.txt");
                Message message=handler.obtainMessage();
                message.what=1000;
                handler.sendMessage(message);
                return false;
            }
            else {
                MyApp.CollectionPlaySound(TourGuider.getSingleMessage(iTournMain, "start_demo").getTrueVoiceAll(), 1);

                Message message = handler.obtainMessage();
                message.what = 1000;
                handler.sendMessage(message);
                return false;
            }
        }

        // App type 1 picks a mode by main scene type (0 city, 1 country, 2 scene, 13 route); other
        // app types use the world mode.
        if(GlobalParam.getCurrentAppType()==1){

            MyApp.saveLog("test5", "autoTourControl.log");

           // Runs only while the simulator is on and the default track path is empty. For scene
           // type 2 with no point tag for the main tour, walk mode is set true and then false,
           // which leaves it false.
           if(GlobalParam.getInstance().getAppMainSceneType()!=13) {
               String strSimulatorData = DefinitionAdv.getDefaultLocationSimulatorPath();
               if (getStartSimulator()) {
                   if (strSimulatorData.equals("")) {
                       ITourData iTournMain = MyApp.getInstance().getMainTourData("autoCityPlayMode");
                       if (iTournMain != null) {
                           PointTag pointTag=GlobalParam.getInstance().getPointTag(iTournMain.getParentId(),iTournMain.getTourName());

                           if (pointTag == null) {
                               int iType = GlobalParam.getInstance().getAppMainSceneType();

                               if (iType == 2) {
                                   GlobalParam.setWalkMode(true);
                                   GlobalParam.setWalkMode(false);
                               }
                           }
                       } else {
                           MyApp.saveLogAbsolute("openTrueVoiceWindow main null", "UncaughtExceptionHandler.txt");
                       }
                   }
               }
           }

            MyApp.saveLog("test6", "autoTourControl.log");
            MyApp.saveLog("1", "autoTourControlAA.log");
            MyApp.saveLog("autoTour_continue GlobalParam.getInstance().getAppMainSceneType()="
                    + GlobalParam.getInstance().getAppMainSceneType(), "autoTourControl.log");

            if(GlobalParam.getInstance().getAppMainSceneType()==0){
                iBorderPlay=MyApp.autoCityPlayMode();
            }else if(GlobalParam.getInstance().getAppMainSceneType()==1){
                iBorderPlay=MyApp.autoCountryPlayMode();
            }else if(GlobalParam.getInstance().getAppMainSceneType()==2){

                MyApp.saveLog("autoScenePlayMode_beacon FenceTool.getGuiderMode()="+FenceTool.getGuiderMode(), "logtts.txt");

                // Scene type 2 uses the beacon variant when beacon mode is active and the GPS
                // variant otherwise.
                if(FenceTool.isBeaconMode()){
                    MyApp.saveLog("1 autoScenePlayMode_beacon FenceTool.getGuiderMode()="+FenceTool.getGuiderMode(), "logtts.txt");
                    iBorderPlay=MyApp.autoScenePlayMode_beacon();
                }else{
                    MyApp.saveLog("2 autoScenePlayMode_beacon FenceTool.getGuiderMode()="+FenceTool.getGuiderMode(), "logtts.txt");
                    iBorderPlay=MyApp.autoScenePlayMode();
                }



            }else if(GlobalParam.getInstance().getAppMainSceneType()==13){
                MyApp.saveLog("test7", "autoTourControl.log");
                iBorderPlay=MyApp.autoRoutePlayMode();
            }else{
                iBorderPlay=2;
            }

		}else {
            MyApp.saveLog("autoTour_continue 播报边界控制  iBorderPlay="+iBorderPlay, "autoTourControl.log");
            iBorderPlay = MyApp.autoWorldPlayMode();
		}

        MyApp.saveLog("autoTour_continue 播报边界控制  iBorderPlay="+iBorderPlay, "autoTourControl.log");

        // After a successful list update the busy flag clears after 5000 ms; if updatePlayList
        // returns false, iMsg becomes 0 and it clears at once.
        int iMsg  =5000;
        MyApp.saveLog("2", "autoTourControlAA.log");
        if(iBorderPlay==0){
            MyApp.saveLog("播报边界而已 5000", "autoTourControl.log");
            Message message=handler.obtainMessage();
            message.what=5000;
            handler.sendMessage(message);
            return false;
        }else if(iBorderPlay==1){
            MyApp.saveLog("播报边界而已 100", "autoTourControl.log");
            Message message=handler.obtainMessage();
            message.what=100;
            handler.sendMessage(message);
            return false;
        }else{
            MyApp.saveLog("不是播报边界，继续", "autoTourControl.log");

            MyApp iMyApp = MyApp.getInstance();
            ArrayList<PointTag> pointPlayList_beacon=new ArrayList<PointTag>();
            ArrayList<PointTag> pointPlayList =new ArrayList<PointTag>();

            MyApp.saveLog("找到符合播报条件的景点+景区列表", "autoTourControl.log");

            MyApp.saveLog(" FenceTool.isBeaconMode()= " + FenceTool.isBeaconMode(),"LogPTBeacon.txt");

            // Beacon candidates are collected only for real devices in guider mode 0 or 1, so mode
            // 2 always takes the GPS path.
            if(!GuideManager.getInstance().getIsSimulator() && (FenceTool.getGuiderMode()==1 || FenceTool.getGuiderMode()==0)) {
                pointPlayList_beacon = iMyApp.getPointPlayList_beacon(FenceTool.getCurrPointPlayList_beacon());
            }
            MyApp.saveLog("找到符合播报条件的景点+景区列表 pointPlayList_beacon="+pointPlayList_beacon.size(), "autoTourControl.log");

            MyApp.saveLog("3", "autoTourControlAA.log");
            // GPS candidates are built only when no beacon point qualified and the mode is not 0,
            // so mode 0 is beacon-only.
            if (pointPlayList_beacon.size()==0 && FenceTool.getGuiderMode()!=0){
                List<ITourData> iTourDataList=null;

                // While walking, a GPS fix older than 30,000 ms stops the pass and clears the flag
                // at once.
                if((DateUtil.getMillis()-GlobalParam.getInstance().getLastGpsTimer())>1000*30 && GlobalParam.isWalkMode()){
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    handler.sendMessage(message);
                    MyApp.saveLog("在景区里面,但是gps工作不正常,自动播报不要继续", "autoTourControl.log");
                    return false;
                }

                // The route scene filters by city membership through getAllValidData. Mode 1 uses
                // image-map data that is not beacon-based. Other modes use a copy of the fence
                // point list.
                if(GlobalParam.getCurrentAppType()==1 && GlobalParam.getInstance().getAppMainSceneType()==13){
                    List<ITourData> iTourDataList_1=getAllValidData(FenceTool.getPointPlayList());
                    MyApp.saveLog("after getAllValidData iTourDataList.size()="+iTourDataList_1.size(), "autoTourControl.log");
                    iTourDataList=iTourDataList_1;




                }else{
                    if(FenceTool.getGuiderMode()==1){
                        iTourDataList=FenceTool.getAllImageMapTourData_not_beacon();

                    }else {
                        List<ITourData> iTourDataList_1=getAllWithoutCertainType(FenceTool.getPointPlayList());
                        MyApp.saveLog("after getAllWithoutSubObject iTourDataList_1.size()="+iTourDataList_1.size(), "autoTourControl.log");
                        for(int i=0;i<iTourDataList_1.size();i++) {
                            ITourData iTourData_tmp=iTourDataList_1.get(i);
                            MyApp.saveLog(i+ " after getAllWithoutSubObject iTourDataList_1.getTourName()="+iTourData_tmp.getTourName(), "autoTourControl.log");
                        }
                        iTourDataList=iTourDataList_1;
                    }
                }
                // An empty list ends the pass only in mode 2; in mode 1 it still goes on to
                // getPointPlayListNew.
                if(iTourDataList.size()<1 && FenceTool.getGuiderMode()==2){
                    MyApp.saveLog("iTourDataList!=null", "autoTourControl.log");
                    Message message=handler.obtainMessage();
                    message.what=0;
                    handler.sendMessage(message);
                    return false;
                }

                // The city radius is set before the list is computed, since the point list depends
                // on it.
                MyApp.setCityModeRadiusNew();
                pointPlayList = iMyApp.getPointPlayListNew(iTourDataList);

                MyApp.saveLogAbsolute("after getPointPlayListNew pointPlayList_gps.size()="+pointPlayList.size(), "autoTourControl.log");
                MyApp.saveLog("找到符合播报条件的景点+景区列表 pointPlayList_gps="+pointPlayList.size(), "autoTourControl.log");

            }
            // Beacon results take precedence; GPS points are used only when no beacon point
            // qualified.
            ArrayList<PointTag> pointPlayList_final=new ArrayList<>();
            if(pointPlayList_beacon.size()>0){
                pointPlayList_final.addAll(pointPlayList_beacon);
            }else {
                pointPlayList_final.addAll(pointPlayList);
            }

            if( iMyApp.updatePlayList(pointPlayList_final) == false) {
                iMsg=0;
            }

        }
        Message message=handler.obtainMessage();
		message.what=iMsg;
        handler.sendMessage(message);

        return true;
	}


	/**
	 * msg.what is used as a delay in milliseconds, not as a code. For example, what=5000 makes
	 * setSpeakStatus post the flag reset 5 s later, and what=0 applies it at once.
	 */
	final Handler handler =  new Handler() {
        @Override
        public void handleMessage(Message msg){
            setSpeakStatus(false, msg.what," handler");
        }
    };

    /**
     * Linear scan that returns true as soon as any element matches by isEqualTo; an empty list
     * gives false.
     */
    private  boolean   isExist(ArrayList<PointTag> arPointTag, PointTag pointTagCurr){
        for(int i=0;i<arPointTag.size();i++){
            PointTag pointTag=arPointTag.get(i);
            if(pointTag.isEqualTo(pointTagCurr)){
                return true;
            }
        }
        return  false;
    }


    /**
     * Returns a new list with the same elements in the same order, nulls included, so callers can
     * change it without touching the input.
     */
    private List<ITourData> getAllWithoutCertainType(List<ITourData> iTourDataListIn){
        MyApp.saveLog("getAllWithoutSubObject iTourDataListIn.size()="+iTourDataListIn.size(), "autoTourControl.log");
        List<ITourData> iTourDataList_2=new ArrayList<ITourData>();
        for(int i=0;i<iTourDataListIn.size();i++){
            ITourData it=iTourDataListIn.get(i);
            iTourDataList_2.add(it);
        }

        return iTourDataList_2;

    }

    /**
     * First pass: every city entry (tour type 0) that contains the rough location adds its getId
     * to the static hmap, and nothing in this class removes entries, so cities add up across
     * calls. Second pass: returns empty while hmap is empty. Otherwise it keeps cities whose
     * tourId is in hmap, children of a type-0 parent whose parentId is in hmap, and every child of
     * a type-2 parent. For example, with hmap {7}, a child of parent 7 is kept and a child of
     * parent 9 is dropped.
     */
    private List<ITourData> getAllValidData(List<ITourData> iTourDataListIn){

        //判断每一条的有效性
        GeoCoordinate  mobileLocation=GlobalParam.getInstance().getLocationRough();

        for(int i=0;i<iTourDataListIn.size();i++){
            ITourData  itData=iTourDataListIn.get(i);
            if(itData!=null && itData.getTourType()==0){
                MyApp.saveLog(i+" inside  city itData.getTourName() = "+itData.getTourName()+" itData.getTourType()="+itData.getTourType(), "autoTourControl.log");
            }
            if (itData!=null && itData.getTourType()==0 && MyApp.inScene(itData, mobileLocation) ) {
                {
                    if(!hmap.containsKey(itData.getId())) {
                        hmap.put(itData.getId(),"");
                        MyApp.saveLog("getAllValidData FloatWindowService.hmap.put called soMainCity.getId()="+itData.getId(), "autoTourControl.log");
                    }
                }
            }

        }
        MyApp.saveLog("getAllValidData hmap.size() = "+hmap.size(), "autoTourControl.log");
        List<ITourData> iTourDataList_2=new ArrayList<ITourData>();
        if(hmap.size()>0) {
            for (int i = 0; i < iTourDataListIn.size(); i++) {
                ITourData itData = iTourDataListIn.get(i);
                if(itData==null)
                    MyApp.saveLogAbsolute("getAllValidData main null", "UncaughtExceptionHandler.txt");
                else if ( itData.getTourType() == 0) {

                    if (!hmap.containsKey(itData.getTourId())) continue;
                } else if (itData.getParentType() == 0) {
                    if (!hmap.containsKey(itData.getParentId())) continue;
                }else if(itData.getParentType() == 2){

                }else{
                    continue;
                }
                if(itData!=null)
                    iTourDataList_2.add(itData);
            }
        }

        MyApp.saveLog("getAllValidData iTourDataList.size() = "+iTourDataList_2.size(), "autoTourControl.log");
        for (int i=0;i<iTourDataList_2.size();i++){

            MyApp.saveLog("getAllValidData itData.getTourName() = "+iTourDataList_2.get(i).getTourName(), "autoTourControl.log");

        }

        return iTourDataList_2;
    }

    /**
     * Runs autoTour_continue off the main thread for later timer passes; the returned boolean is
     * not used after execution.
     */
    class AutoTourTask extends AsyncTask<Object, Object, Object> {
        String strParam = "";
        @Override
        protected Object doInBackground(Object[] params) {
            strParam = (String) params[0];

                MyApp.saveLog("test4", "autoTourControl.log");

                boolean bGo=autoTour_continue();

                return bGo;

        }


        @Override
        protected void onPostExecute(Object res) {
            super.onPostExecute(res);

        }

    }

    private static final String TAG = "FloatWindowService";
    private static BroadcastReceiver receiver;
    private Timer timer;

    // beacon 扫描
    /**
     * 指定扫描用的蓝牙适配器
     */
    private static BluetoothAdapter bluetoothAdapter = null;

    /**
     * Sends a message every 300 ms so that refreshHandler prunes stale beacons on its own looper.
     */
    private static Timer timerScanBeacon;
    private static TimerTask scanBeaconTask = new TimerTask() {
        @Override
        public void run() {
            MyApp.saveLog("scanBeaconTask called  ", "beaconstatus.txt");
            refreshHandler.sendEmptyMessage(0);

        }
    };


    /**
     * A plain flag shared by the scan callback and the pruning step: whichever holds it makes the
     * other return at once, so a scan result that arrives during pruning is dropped rather than
     * queued.
     */
    private static boolean beaconLocker = false;


    /**
     * Turns each advertisement into an iBeacon and passes it to addDevice; a null device or
     * address is only logged.
     */
    private static BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             final byte[] scanRecord) {

            MyApp.saveLog("1 leScanCallback called beaconLocker=" + beaconLocker, "beaconsave.txt");

            if (beaconLocker)
                return;

            beaconLocker = true;
            MyApp.saveLog("2 leScanCallback called beaconLocker=" + beaconLocker, "beaconsave.txt");

            if (device != null && device.getAddress() != null) {
                iBeaconClass.iBeacon ibeaconDevice = new iBeaconClass.iBeacon();
                ibeaconDevice.setBeaconByData(device, rssi, scanRecord);
                MyApp.saveLog("leScanCallback called ibeacon=" + ibeaconDevice.getName(), "beaconsave.txt");
                addDevice(ibeaconDevice);
            }  else if (device == null) {
                MyApp.saveLog("device is null", "beaconstable.txt");
            } else if (device.getAddress() == null) {
                MyApp.saveLog("device.getAddress() is null", "beaconstable.txt");
            } else if (device.getName() == null) {
                MyApp.saveLog("device.getName() is null", "beaconstable.txt");
            }

            beaconLocker = false;
            MyApp.saveLog("leScanCallback locker released beaconLocker=" + beaconLocker, "beaconsave.txt");

        }
    };

    /**
     * Beacons matched to a spot, one per Bluetooth address, guarded by synchronizing on the list
     * itself.
     */
    public static ArrayList<iBeaconClass.iBeacon> mLeDevices = new ArrayList<iBeaconClass.iBeacon>();
    private static Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            scanTimeoutBeacon();
        }
    };

    /**
     * Gets the adapter from the system service, starts the LE scan with the shared callback, and
     * schedules pruning once.
     */
    public static void startBeacon() {

        if (bluetoothAdapter != null)
            return;

        MyApp.saveLog("startBeacon() called", "beaconstatus.txt");

        BluetoothManager bluetoothManager = (BluetoothManager) MyApp
                .getInstance().getApplicationContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();


        bluetoothAdapter.startLeScan(leScanCallback);

        if (timerScanBeacon == null) {
            timerScanBeacon = new Timer();
            MyApp.saveLog("startBeacon() scheduleAtFixedRate called", "beaconstatus.txt");
            timerScanBeacon.scheduleAtFixedRate(scanBeaconTask, 0, 300);

        }

    }

    /**
     * A device with an empty name is ignored. An address already in the list only has its data
     * refreshed and returns without a broadcast. A new beacon is added only if FenceTool maps its
     * UUID, major and minor to a spot, and BEACON_ADD_EVENT is sent only when its RSSI beats the
     * spot minimum. For example, -60 against a minimum of -75 broadcasts, while -80 is stored
     * silently.
     */
    private static void addDevice(iBeaconClass.iBeacon ibeaconDevice) {

        iBeaconSpot ibeaconSpot;
        synchronized (mLeDevices) {
            if (ibeaconDevice == null || ibeaconDevice.getName().equals("")) {
                MyApp.saveLog("addDevice device==null", "beaconsave.txt");
                return;
            }
            if (ibeaconDevice.getName().equals("BrtBeacon312"))
                MyApp.saveLog("addDevice ibeaconDevice.getRssi() ="+ibeaconDevice.getRssi(), "beaconsave.txt");

            MyApp.saveLog("addDevice ibeaconDevice.getRssi() ="+ibeaconDevice.getRssi(), "beaconsave.txt");
            MyApp.saveLog("addDevice ibeaconDevice.getMajor() ="+ibeaconDevice.getMajor(), "beaconsave.txt");
            MyApp.saveLog("addDevice ibeaconDevice.getMinor() ="+ibeaconDevice.getMinor(), "beaconsave.txt");
            MyApp.saveLog("addDevice mLeDevices =" + mLeDevices.size(),  "beaconsave.txt");

            for (int i = 0; i < mLeDevices.size(); i++) {
                String sBtAddr = mLeDevices.get(i).getBluetoothAddress();
                if (sBtAddr.equals(""))
                    continue;
                if (sBtAddr.equals(ibeaconDevice.getBluetoothAddress())) {
                    mLeDevices.get(i).setBeaconDevice(ibeaconDevice);
                    return;
                }
            }

            if ((ibeaconSpot = FenceTool.getBeaconSpot(
                    ibeaconDevice.getProximityUuid(), ibeaconDevice.getMajor(),
                    ibeaconDevice.getMinor())) != null) {
                ibeaconDevice.setiBeaconSpot(ibeaconSpot);
                mLeDevices.add(ibeaconDevice);
                if (ibeaconDevice.getRssi() > ibeaconSpot.getRssi_min()) {
                    Intent intent = new Intent("BEACON_ADD_EVENT");
                    MyApp.getInstance().sendBroadcast(intent);


                }
            }

        }

    }


    /**
     * Keeps beacons seen within five times their spot time gap. For example, a gap of 2000 gives a
     * 10,000 ms window: an age of 9,000 is kept and 12,000 is dropped. The list is rewritten only
     * when something was dropped. Returns true when skipped because the lock was held, and false
     * after a completed run.
     */
    private static boolean scanTimeoutBeacon() {
        if (beaconLocker)
            return beaconLocker;

        beaconLocker = true;

        MyApp.saveLog("scanTimeoutBeacon started beaconLocker =" + beaconLocker, "beaconsave.txt");
        synchronized (mLeDevices) {
            int i = 0;

            MyApp.saveLog("scanTimeoutBeacon called before iAll=" + mLeDevices.size(), "beaconsave.txt");
            ArrayList<iBeaconClass.iBeacon> iBeaconsFress = new ArrayList<iBeaconClass.iBeacon>();
            long currentTime = System.currentTimeMillis();
            while (i < mLeDevices.size()) {
                iBeaconClass.iBeacon ib = mLeDevices.get(i);
                long deltTime = currentTime - ib.timeStamp;
                MyApp.saveLog(i + " ibeacon.getName()=" + ib.getName() + " timePassed=" + deltTime+" ibeacon.timeStamp="+ib.timeStamp+" getTimegapp="+ib.getiBeaconSpot().getTimegap(), "beaconsave.txt");
                    if (deltTime < ib.getiBeaconSpot().getTimegap() * 5) {
                        iBeaconsFress.add(ib);
                    } else {
                        MyApp.saveLog("scanTimeoutBeacon called  i=" + i + " is removed " + ib.getPrintInfo(), "beaconsave.txt");
                    }
                i++;
            }

            if (iBeaconsFress.size() < mLeDevices.size()) {
                mLeDevices.clear();
                mLeDevices.addAll(iBeaconsFress);
            }

            MyApp.saveLog("scanTimeoutBeacon called after iAll=" + mLeDevices.size() + " " + iBeaconsFress.size(), "beaconsave.txt");

        }
        beaconLocker = false;

        MyApp.saveLog("scanTimeoutBeacon ended beaconLocker =" + beaconLocker, "beaconsave.txt");
        return beaconLocker;
    }



    @Override
    public void onDestroy() {

        // unregisterReceiver throws when the receiver is not registered, so the failure is only
        // printed and shutdown continues.
        if (mBroadcastReceiver != null)
            try {
                unregisterReceiver(this.mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        // Only the auto-tour timer is stopped here; the static simulator and beacon timers keep
        // running.
        if (timerAutoTour != null) {
            timerAutoTour.cancel();
            timerAutoTour = null;
        }

        super.onDestroy();
    }

    /**
     * Also subscribes to the border-play action and "downloadfinish", but autoTourControlInit
     * ignores both, so only the other three actions start a pass.
     */
    public void registerBoradcastReceiver() {
        IntentFilter autoGuideIntentFilter = new IntentFilter();
        autoGuideIntentFilter.addAction("AUTOGUIDESET");
        autoGuideIntentFilter.addAction("BEACON_ADD_EVENT");
        autoGuideIntentFilter.addAction("AUDIO_PLAY_FINISH_EVNET");
        autoGuideIntentFilter.addAction(MyApp.strBorderPlayCast);
        autoGuideIntentFilter.addAction("downloadfinish");

        // 注册广播
        registerReceiver(this.mBroadcastReceiver, autoGuideIntentFilter);
    }

}
