/*
 * Runs the guide map screen. It chooses an AMap or a Google Maps surface, creates the matching map
 * layout object lazily, and wires the floating pop buttons, a broadcast receiver, a 1.5-second
 * timer and an orientation sensor to that layout. Input arrives in three ways: broadcasts
 * (location fixes, image downloads, marker icons, added spots, Bluetooth state), the periodic 1012
 * message on the main-thread handler, and taps on markers and pop buttons. These drive zooming,
 * audio playback, route selection and detail or search screens. Because onCreate sets the content
 * view inside checkIsChina, that call must come before any view lookup. Because mapLayout exists
 * only after the delayed runnable posted in onResume, most callbacks null-check it first.
 */
package com.quarilia.sanyatourism;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.quarilia.sanyatourism.bcui.CustomPopView;
import com.quarilia.sanyatourism.beacon.BeaconTestActivity;
import com.quarilia.sanyatourism.data.ComplexObject;
import com.quarilia.sanyatourism.data.DataDownTool;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.MarkerGroupObject;
import com.quarilia.sanyatourism.data.Route;
import com.quarilia.sanyatourism.data.RouteDataObject;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.data.SubObject;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.floatwindow.FenceTool;
import com.quarilia.sanyatourism.floatwindow.FloatWindowService;
import com.quarilia.sanyatourism.guidedevice.ApplyConfigClass;
import com.quarilia.sanyatourism.guidedevice.ConfigReader;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.map.utils.GeoUtils;
import com.quarilia.sanyatourism.happytour.utils.BlueToothUtil;
import com.quarilia.sanyatourism.happytour.utils.CameraUtil;
import com.quarilia.sanyatourism.happytour.utils.CreateDialogUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.RingPlayer;
import com.quarilia.sanyatourism.happytour.utils.SharedPrefUtil;
import com.quarilia.sanyatourism.happytour.utils.ThirdpartyNavigationUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.image.NewImageUtil;
import com.quarilia.sanyatourism.map.AbstractMapLayout;
import com.quarilia.sanyatourism.map.GaodeMapLayout;
import com.quarilia.sanyatourism.map.GoogleMapLayout;
import com.quarilia.sanyatourism.map.IMapAction;
import com.quarilia.sanyatourism.map.MapUtil;
import com.quarilia.sanyatourism.map.MySupportMapFragment;
import com.quarilia.sanyatourism.map.popupwindow.SelectSpotLinePopupWindowBCImage;
import com.quarilia.sanyatourism.map.popupwindow.TTSPlayedPopupWindowBCImage;
import com.quarilia.sanyatourism.rangeaudio.PointTag;
import com.quarilia.sanyatourism.runnable.DataDownloadRunnable;
import com.quarilia.sanyatourism.runnable.RouteCheckRunnable;
import com.quarilia.sanyatourism.service.AmapWifiInfo;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.spotrectification.SpotImageErrorActivity;
import com.quarilia.sanyatourism.spotrectification.SpotLocationErrorActivity;
import com.quarilia.sanyatourism.spotrectification.SpotOtherErrorActivity;
import com.quarilia.sanyatourism.spotrectification.SpotRangeErrorActivity;
import com.quarilia.sanyatourism.total.SearchActivity;
import com.quarilia.sanyatourism.total.model.DownloadDataPackageObject;
import com.quarilia.sanyatourism.total.util.MobclickAgentUtil;
import com.quarilia.sanyatourism.total.widget.DialogPlus;
import com.quarilia.sanyatourism.total.widget.DialogPlusUtil;
import com.quarilia.sanyatourism.trace.DateUtil;
import com.quarilia.sanyatourism.trace.TraceCollection;
import com.quarilia.sanyatourism.trace.TraceLine;
import com.quarilia.sanyatourism.trace.TracePoint;
import com.quarilia.sanyatourism.tts.AudioPlayBase;
import com.quarilia.sanyatourism.tts.AudioPlayUtil;
import com.quarilia.sanyatourism.tts.AudioProcessInfo;
import com.quarilia.sanyatourism.tts.TtsService;
import com.quarilia.sanyatourism.ui.NewMapClick;
import com.quarilia.sanyatourism.util.CommonActivity;
import com.quarilia.sanyatourism.util.GuideManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewGuidMapActivity_SdkMapNew extends CommonActivity implements View.OnClickListener, AudioPlayBase.NewTtsStateChangedListener, IMapAction, NewMapClick.OnMapClickStateChangedListener, TTSPlayedPopupWindowBCImage.OnPlayedItemPressListener, SelectSpotLinePopupWindowBCImage.OnSpotRouteSelectedListener, OnMapReadyCallback
{
    public static final int GETGPSJUDGE = 1066;
    public static final int LOADEND_LISTVIEW = 1033;
    public static final int DETAIL_REQUEST = 2001;
    /**
     * Message code sent to the handler when a web-interface broadcast carries type 1011.
     */
    public static final int UPDATENEXTPLAY = 2022;
    private static final String TAG = "NewGuidMapActivity";
    /**
     * Last heading accepted from the orientation sensor. SensorListener updates it at most once
     * per 100 ms, and only when the reading changes. It is static, so it can be read without an
     * instance of this screen.
     */
    public static float currentDegree;
    public static List<DownloadDataPackageObject> listDownloadData = new ArrayList<DownloadDataPackageObject>();
    /**
     * Time of the last location-error check, written by gpsLocationOk. It is static, so it keeps
     * its value across instances of this activity, and the 10-second spacing still applies after
     * the screen is recreated.
     */
    static long lastLocationErrorPlayTimer = 0l;
    public static boolean isMove = false;
    /**
     * Value of bottomLayoutType that marks the bottom panel as the open-GPS prompt. Returning from
     * GPS settings hides the panel only when it is showing this prompt.
     */
    private static int BOTTOM_LAYOUT_OPENGPS = 100;
    private SensorManager manager;
    /**
     * Created once. Registered in onResume and unregistered in onPause, so heading updates stop
     * while the screen is in the background.
     */
    private SensorListener listener = new SensorListener();
    /**
     * Raw azimuth from the latest sensor event, before the 100 ms throttle decides whether to use
     * it.
     */
    float tmpDegree = 0;
    /**
     * Point indices of the animated route line. changeMapMode(true) refills the list from
     * mapLayout.mMapLineAnim and resets currentFootIndex to 0. Foot animation event 2 later moves
     * the index to the animation's current spot.
     */
    ArrayList<Integer> currentFootIndexList = new ArrayList<Integer>();
    int currentFootIndex = 0;
    /**
     * Time of the last sensor sample that was processed. Samples that arrive less than 100 ms
     * later are dropped.
     */
    private Date date = new Date();
    private Button btn_all_setting;
    private LinearLayout rl_search;
    private GoogleMap gMap;
    /**
     * Tour id of the object that an auto-play web event asked to show. It is set before the object
     * is looked up in the spot cache.
     */
    private int currentPlayId = -1;
    /**
     * Tour id of the marker last chosen from the spot list. It is set only on the paths that zoom
     * the map to the result.
     */
    private int currentClickMarkerId = -1;
    private Button menu_close;
    private LinearLayout ll_main;
    private ThirdpartyNavigationUtil thirdpartyNavigationUtil;
    private ImageButton btn_thirdparty_navi;
    /**
     * Slide animations loaded in initAnim with an 800 ms duration. changeMapMode uses them to move
     * the search bar out of and back into view.
     */
    Animation animHidetop;
    Animation animShowtop;
    /**
     * Periodic 1012 timer. It is created in onResume only while null, so repeated resumes do not
     * stack tasks. onDestroy cancels it and sets it back to null.
     */
    Timer timer = null;
    /**
     * 10-second threshold used by gpsLocationOk for both the time since the last location and the
     * time since the last error check.
     */
    long location_error_time = 10 * 1000l;
    /**
     * Set to the current time in initView and refreshed from GlobalParam at the end of every
     * gpsLocationOk call.
     */
    long lastLocationTimer = 0l;
    long lastUserTouchTimer = 0l;
    int audioDuration;
    int childCount;
    Dialog choiceDialog;
    Boolean fortopmiss;
    NetworkStateReceiver mNetworkStateReceiver;
    private AlertDialog mQuitDialog;
    /**
     * Handler created with no Looper argument, so it runs on the thread that builds the activity,
     * which is the UI thread. Timer tasks and other threads post numbered codes here: 1009 adds a
     * trace point, 1012 checks location and Bluetooth, 7 and 8 toggle progress, 4 shows progress
     * or a toast, 3101 reports an empty footprint, and 9 shows the camera permission dialog.
     */
    final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Timer ticks and delayed posts can still arrive after finish(). Messages are dropped
            // at that point so that no dialogs or map calls run on a dying screen.
            if (isFinishing())
            {
                return;
            }
            switch (msg.what)
            {
                // Sent by the web-interface broadcast only after currentTracePointId has been
                // stored, because addTracePoint reads that field.
                case 1009:
                    addTracePoint();
                    break;
                // Arrives every 1.5 s from the timer started in onResume. In simulator mode the
                // whole check is skipped.
                case 1012:
                    if (!GuideManager.getInstance().getIsSimulator())
                    {
                        // In app type 2, if neither a city nor a country fence has been resolved
                        // (both still -1), the user is asked to restart. restartShowDialogLock
                        // keeps each tick from building another dialog.
                        if (GlobalParam.getCurrentAppType() == 2 && !GuideManager.getInstance().getIsSimulator()
                                && FenceTool.getLastCityId() == -1 && FenceTool.getLastCountryId() == -1)
                        {
                            String strRestartApp = OtherAppUtil.getLangStr("msg_reload_warning");
                            createRestartDialog(strRestartApp);
                        }
                        // During analog (animated route) play, the location-exception display and
                        // the GPS and Bluetooth checks are skipped for this tick.
                        if (GuideManager.getInstance().getIsAnalogPlay())
                        {
                            return;
                        }
                        // If no rough location fix exists yet, the map layout is told to show its
                        // location-exception state.
                        if (!GlobalParam.getInstance().locationReady_rough() && mapLayout != null)
                        {
                            mapLayout.locationException();
                        }
                        // Milliseconds since the last GPS fix. For example, a last fix at 10,000
                        // and a current time of 40,000 pass 30,000 to processGPS.
                        long lost_gps_single_time = DateUtil.getMillis() - GlobalParam.getInstance().getLastGpsTimer();
                        // GPS and Bluetooth handling runs only while auto-play is on. With
                        // auto-play off, the bottom panel is hidden instead.
                        if (GlobalParam.getAppAutoPlay() && !GuideManager.getInstance().getIsSimulator())
                        {
                            MyApp.saveLog(" CHECKGPSORBLUETOOTH called  FenceTool.isBeaconMode()" + FenceTool.isBeaconMode(), "beaconstatus.txt");
                            if (FenceTool.isBeaconMode()) //蓝牙导览
                            {
                                MyApp.saveLog(" bluetooth status =  " + BlueToothUtil.blueToothStatus(), "beaconstatus.txt");
                                // When Bluetooth reports status 0, the code asks to enable
                                // Bluetooth and skips GPS processing for this tick. The next tick,
                                // 1.5 s later, checks again.
                                if (BlueToothUtil.blueToothStatus() == 0)// 蓝牙关闭
                                {
                                    BlueToothUtil.enableBlueTooth(NewGuidMapActivity_SdkMapNew.this);
                                }
                                else
                                {
                                    processGPS(lost_gps_single_time);
                                }
                            }
                            else
                            {
                                processGPS(lost_gps_single_time);
                            }
                        }
                        else
                        {
                            hideBottom();
                        }
                    }
                    break;

                case 7:
                    showProgressBar(OtherAppUtil.getLangStr("txt_progress_general"));
                    break;
                case 8:
                    hideProgressBar();
                    break;
                // msg.obj must be a String. Values other than "progress" and "toast" (compared
                // ignoring case) fall through with no effect.
                case 4:
                    String strType = (String) msg.obj;
                    if (strType.equalsIgnoreCase("progress"))
                    {
                        showProgressBar(OtherAppUtil.getLangStr("txt_progress_general"));
                    }
                    else if (strType.equalsIgnoreCase("toast"))
                    {
                        String recvString = OtherAppUtil.getLangStr("txt_msg_tripstoryempty");
                        Toast.makeText(NewGuidMapActivity_SdkMapNew.this, recvString, Toast.LENGTH_LONG).show();
                    }
                    break;
                // Posted by viewFootEmpty, so the toast is shown on the UI thread even when that
                // callback comes from another thread.
                case 3101:
                    hideProgressBar();
                    String strMessage = OtherAppUtil.getLangStr("txt_footstart_note");
                    Toast.makeText(NewGuidMapActivity_SdkMapNew.this, strMessage, Toast.LENGTH_LONG).show();
                    break;
                // The dialog title and content are written to the camera log before the
                // permission-setting dialog is shown.
                case 9:
                    hideProgressBar();
                    String strTitle = OtherAppUtil.getLangStr("txt_modify_title");
                    String strContent = OtherAppUtil.getLangStr("txt_permission_setting_for_camera");
                    String strLog = "StartCameraWithPermissionCheck strTitle=" + strTitle;
                    MyApp.saveLog(strLog, "camera.log");
                    strLog = "StartCameraWithPermissionCheck strContent=" + strContent;
                    MyApp.saveLog(strLog, "camera.log");
                    DialogPlusUtil.createMessageDialog(NewGuidMapActivity_SdkMapNew.this, strTitle, strContent);
                    break;
            }
        }

    };
    /**
     * Set only on the Google Maps path of checkIsChina. Once the Google layout exists, its touch
     * view forwards touches to mapLayout.
     */
    MySupportMapFragment mMySupportMapFragment = null;
    List<String> lon = new ArrayList<String>();
    List<String> lat = new ArrayList<String>();
    Timer timers = new Timer();
    boolean playtoppause = false;
    int topplayedid = -1;
    boolean dialogrecord = false;
    /**
     * Set only on the AMap path of checkIsChina. It stays null on the Google path, which forces
     * the Google branch in onResume.
     */
    private AMap aMap;
    /**
     * True selects the AMap layout. onCreate sets it to the return value of checkIsChina, and
     * onResume can also set it to true when it falls back to AMap.
     */
    private boolean isChina;
    /**
     * Null until the delayed runnable in onResume builds it, which happens after both the 400 ms
     * delay and onMapReady on the Google path. Any use before then must be null-checked.
     */
    private AbstractMapLayout mapLayout;
    private LinearLayout ll_spot_info;
    private LinearLayout ll_spot_pic;
    private LinearLayout ll_spot_location;
    private LinearLayout ll_spot_range;
    private TextView tv_title_info;
    private TextView tv_spot_info;
    private TextView tv_spot_pic;
    private TextView tv_spot_location;
    private TextView tv_spot_range;
    /**
     * Object the correction-choice dialog was opened for. The four row click handlers read it.
     */
    private ITourData selectedTd;
    /**
     * Frame counter for the location-button animation. Ten frames run 200 ms apart (counter 0 to
     * 9), followed by a 5-second pause.
     */
    private int maxLocationNum = 10;
    private int currLocationNum = 0;
    ImageDownLoader mImageDownLoader = ImageDownLoader.getInstance();
    /**
     * Ignores clicks on views that are not visible. changeMapMode hides the search bar with an
     * animation, and taps on hidden views must not act.
     */
    private View.OnClickListener onclicklistener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getVisibility() != View.VISIBLE)
            {
                return;
            }
            switch (v.getId())
            {
                case R.id.btn_truevoice:
                    if (MyApp.getInstance().isNetworkConnected())
                    {
                        GuideManager.getInstance().openTrueVoiceWindow(NewGuidMapActivity_SdkMapNew.this);
                    }
                    else
                    {
                        Toast.makeText(v.getContext(), OtherAppUtil.getLangStr("txt_network_issue"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.ll_search:
                    Intent intent = new Intent();
                    intent.setClass(NewGuidMapActivity_SdkMapNew.this, ApplyConfigClass.getTrueClassWithConfig(SearchActivity.class));
                    intent.putExtra("fromMap", true);
                    // Request code 1003 is handled in onActivityResult, where only result code 722
                    // selects a spot.
                    startActivityForResult(intent, 1003);
                    break;
                case R.id.menu_close:
                    if (mapLayout != null)
                    {
                        mapLayout.getLastMapParam();
                    }
                    createExitDialog();
                    break;
                case R.id.btn_all_setting:
                    // Dismissing the settings popup runs dismissListener, which refreshes the
                    // auto-play state and the marker status.
                    mapLayout.saveCfgFile();
                    onSettingsButtonPress(btn_all_setting, dismissListener);
                    break;
            }
        }
    };
    boolean animalopen = false;
    /**
     * Registered in registerBoradcastReceiver. It dispatches on the action string and ignores
     * intents that have no action or arrive after finish().
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (isFinishing())
            { return; }

            if (intent == null || intent.getAction() == null)
            {
                return;
            }

            String strAction = intent.getAction();
            MyApp.saveLog("mBroadcastReceiver action=" + strAction, "mBroadcastReceiver.txt" );
            if (strAction.equals("Map_Object_Quit_Event"))
            {
                // Clears the stored tour line in GlobalParam and locally. After 200 ms it re-zooms
                // to the last selected spot and redraws the tour line without a route.
                GlobalParam.getInstance().lastTourLineTourID = -1;
                GlobalParam.getInstance().setLastTourLineName("");

                lastTourLineName = "";
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mapLayout != null)
                        {
                            int spottype = TourDataTool.getLastSelectedSpotType();
                            int spotid = TourDataTool.getLastSelectedSpotId();
                            mapLayout.checkParentDataZoom(spotid, spottype);
                            mapLayout.resetTourLineForApp(false);
                        }
                    }
                }, 200L);

            }
            else if (strAction.equals("RESET_MAP_ZOOM_FINISH"))
            {
                // -1 means the extra is missing, and nothing happens.
                int id = intent.getIntExtra("RESET_MAP_ZOOM_ID", -1);
                if (id != -1)
                {
                    ITourData tmp_data = TourDataTool.getTourDataCacheForId(id);
                    if (tmp_data != null)
                    {
                        // The zoom is computed on whichever map exists. AMap takes priority when
                        // aMap is set.
                        double max_zoom;
                        if (aMap != null)
                        {
                            max_zoom = MapUtil.getNewCompMapZoom(aMap, tmp_data);
                        }
                        else
                        {
                            max_zoom = MapUtil.getNewCompMapZoom(gMap, tmp_data);
                        }
                        // Two specific tour ids get fixed zoom values, 5.5 and 9.5, in place of
                        // the computed zoom.
                        if (tmp_data.getTourId() == 8666)
                        {
                            max_zoom = 5.5;
                        }
                        else if (tmp_data.getTourId() == 10001)
                        {
                            max_zoom = 9.5;
                        }

                        GlobalParam.resetTourDataMaxZoom(max_zoom, id);
                        sceneMapFull(id);
                    }
                }
            }
            else if (strAction.equals("WEB_INTERFACE_EVNET"))
            {
                // The default of 1 matches no case, so a broadcast without a type is ignored.
                int webinterface_type = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);
                switch (webinterface_type)
                {
                    case 1006:
                        currentPlayId = intent.getIntExtra("APP_AUTO_PLAY_TAG", -1);
                        ITourData tourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, currentPlayId);
                        if (tourData != null)
                        {
                            setSelectObject(tourData);
                            sendMessage(1006);
                        }
                        break;
                    case 1009:
                        currentTracePointId = intent.getLongExtra("ADD_TRACE_POINT_ID_TAG", 0);
                        sendMessage(1009);
                        break;
                    case 1007:
                        sendMessage(1007);
                        break;
                    case 1011:
                        sendMessage(UPDATENEXTPLAY);
                        break;
                }
            }
            else if (strAction.equals("location_lbs_ready_action"))
            {
                GlobalParam mGlobalParam = GlobalParam.getInstance();
                // The map is re-centred only when more than 3 s have passed since GlobalParam's
                // last timer. For example, last 1,000 and now 3,500 gives 2,500, which is ignored.
                long timer = System.currentTimeMillis();
                if (timer - mGlobalParam.getLastTimer() > 3 * 1000 && mapLayout != null)
                {
                    AmapWifiInfo tmp_location = GlobalParam.getInstance().getAmapWifiInfo("location_lbs_ready_action");
                    if (tmp_location.isLocation())
                    {
                        mapLayout.initLatlng(tmp_location.getLat(), tmp_location.getLng(), tmp_location.getAccuracy());
                    }
                }
            }
            else if (strAction.equals("Guide_no_network_for_play"))
            {
                String name = intent.getStringExtra("playname");
                int mId = intent.getIntExtra("playid", -1);
                // Negative ids do not show the no-network dialog.
                if (mId >= 0)
                {
                    GuideManager.createOpenNetworkDialog_play(NewGuidMapActivity_SdkMapNew.this, name, mId);
                }
            }
            else if (strAction.equals("CitySwitched"))
            {
                if (mapLayout != null)
                mapLayout.changeMarkerSatus();
            }
            else if (strAction.equals("Guide_no_network_for_data"))
            {
                String name = intent.getStringExtra("playname");
                createOpenNetworkDialog_data(name);
            }
            else if (strAction.equals("AmapWifiLocationAction"))
            {
                // Two actions, the AMap Wi-Fi location action and the app's package name, both
                // mean a new location fix and share gpsLocationOk.
                gpsLocationOk();
            }
            else if (strAction.equals(MyApp.getInstance().getPackageName()))
            {
                gpsLocationOk();
            }
            else if (strAction.equals("TrueVoicePlay"))
            {
            }
            else if (strAction.equals("TTSErrorQuitAction"))
            {
                if (mapLayout != null)
                {
                    mapLayout.getLastMapParam();
                }
            }
            else if (strAction.equals("TTSErrorAction"))
            {
                if (mapLayout != null)
                {
                    mapLayout.getLastMapParam();
                }
                Log.e("test", "TtsServcie错误：重新注册迅飞。。。");
                // In play mode 1, the object whose speech failed is removed from GlobalParam by
                // tour id. The TTS service is then re-initialised whatever the play mode.
                if (TtsService.getInstance().getPlayMode() == 1)
                {
                    ITourData player = MyApp.getInstance().getTtsService().getTourData();
                    if (player != null && GlobalParam.getInstance().removeForId(player.getTourId()))
                    {
                        Log.e("test", "TtsServcie错误: 自动播报失败景点删除成功 " + player.getTourName());
                        MyApp.appendLogContext("TtsServcie错误: 自动播报失败景点删除成功 " + player.getTourName());
                    }
                }
                MyApp.appendLogContext("TtsServcie错误：重新注册迅飞。。。");

                MyApp.saveLog("TTSErrorAction and 重新初始化", "logtts.txt");
                TtsService.getInstance().reInit();
            }
            else if (strAction.equals("ImageDownAction"))
            {
                MyApp.saveLog("ImageDownAction called", "ImageDownAction.log");
                int spotid = intent.getIntExtra("ImageDownActionId", -1);
                MyApp.saveLog("id = " + spotid, "ImageDownAction.log");
                if (spotid != -1)
                {
                    MyApp.saveLogAbsolute("ImageDownAction=" + spotid, "aimage.log");
                    ITourData mData = null;

                    // When the downloaded image belongs to the current selection, the map click
                    // panel reloads its image. The audio play view is then told about the saved
                    // path.
                    if (NewGuidMapActivity_SdkMapNew.this.selectObject != null && NewGuidMapActivity_SdkMapNew.this.selectObject.getTourId() == spotid)
                    {
                        mNewMapClick.resetImage(NewGuidMapActivity_SdkMapNew.this.selectObject);
                    }
                    mData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, spotid);
                    if (mData == null)
                    {
                        mData = TourDataTool.getSubObjectForId(spotid);
                    }
                    if (mData != null)
                    {
                        mData.getIconPath();
                    }
                    String strSavePath = intent.getStringExtra("ImageDownActionSavePath");
                    if (mCustomAudioPlayView != null)
                    {
                        mCustomAudioPlayView.imageDownEvent(spotid, strSavePath);
                    }
                }
            }
            else if (strAction.equals("Tour_Create_Spot_Market_Icon")
                    || strAction.equals("Tour_Create_Group_Market_Icon"))
            {
                // The spot and group icon actions both carry the id under the same extra key. The
                // refresh waits 1 s before the marker icon is reloaded.
                int spotID = intent.getIntExtra("Tour_Create_Spot_Market_Icon_ID", -1);
                if (spotID != -1)
                {
                    Log.e("CreateMarker", "首页@@@@创建五星推荐景点标注图片成功广播：" + spotID);
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (mapLayout != null)
                            {
                                mapLayout.refreshMarkerIcon(spotID);
                            }
                        }
                    }, 1000L);
                }
            }
            else if (strAction.equals("Tour_Create_Market_Label_Icon"))
            {
                // Label images use the same id extra and the same 1-second delay, but refresh the
                // marker label instead of its icon.
                int spotID = intent.getIntExtra("Tour_Create_Spot_Market_Icon_ID", -1);
                if (spotID != -1)
                {
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (mapLayout != null)
                            {
                                mapLayout.refreshMarkerLabel(spotID);
                            }
                        }
                    }, 1000L);
                }
            }
            else if (strAction.equals("ADD_SPOT_EVENT"))
            {
                // Uses DefinitionAdv.spNew once. The spot gets an onsite id built from the tour
                // name and the entered name, is marked non-local, and is registered under type 8.
                // spNew is then cleared, so a repeated broadcast adds nothing.
                if (DefinitionAdv.spNew != null)
                {
                    SpotPlace sp = DefinitionAdv.spNew;
                    String spotname = intent.getStringExtra("ADD_SPOT_NAME");
                    int onsiteid = GlobalParam.getNewSpotId(sp.getTourName(), spotname);
                    sp.setLocalSpot(false);
                    sp.complex_id = onsiteid;
                    sp.setOnsiteName(spotname);
                    GlobalParam.getInstance().addNewSpotPlace(sp);
                    int spottype = 8;
                    TourDataTool.addTourData(spottype, sp);
                    DefinitionAdv.spNew = null;
                    mapLayout.changeMarkerSatus();
                    return;
                }
            }
            else if (strAction.equals("MODIFY_SPOT_EVENT"))
            {
                intent.getIntExtra("MODIFY_SPOT_ID", -1);
            }
            else if (strAction.equals("gps_loc_permission_action"))
            {
                getLocationPermit();
            }else if(strAction.equals("REFRESHMARKER"))
            {
                int itourid = intent.getIntExtra("itourid", -1);
                // Only positive ids reload a marker.
                if(itourid > 0)
                {
                    ITourData itourdata = TourDataTool.getCompleteTourDataForId(itourid);
                    if (itourdata != null)
                    {
                        mapLayout.reloadMarker(itourdata);
                    }
                }
            }
            else if (strAction.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                // Bluetooth on or off changes rerun the beacon start check.
                NewGuidMapActivity_SdkMapNew.this.checkAndstartBeacon();
            }
        }
    };
    boolean bSetNewSpot = false;
    /**
     * Set just before the restart dialog is shown and cleared only by the 15-second auto-restart.
     * While it is set, later 1012 ticks cannot open another restart dialog.
     */
    private boolean restartShowDialogLock = false;
    /**
     * Runs when the settings popup closes. It re-applies auto-play and marker status in case
     * settings changed.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener()
    {
        @Override
        public void onDismiss()
        {
            RefreshAutoPlay();
            if (mapLayout != null)
            {
                mapLayout.changeMarkerSatus();
            }
        }
    };

    /**
     * 设置控件动画与可见状态
     *
     * @param view
     * @param animation
     * @param status
     */
    private void setControlStatus(View view, Animation animation, int status)
    {
        // Also disables a hidden view so it cannot take clicks. Nothing changes unless both the
        // view and the animation are non-null.
        String str = "setControlStatus view=" + view.toString() + " status=" + status;
        Log.v("playwindow", str);
        if (view != null && animation != null)
        {
            view.startAnimation(animation);
            view.setVisibility(status);
            if (status == View.VISIBLE)
            {
                view.setEnabled(true);
            }
            else
            {
                view.setEnabled(false);
            }
        }
    }

    /**
     * Plays the current selection after clearing map click state. It does nothing without a
     * selection and shows a no-play dialog in the simulator's guide UI.
     */
    private void markerClick()
    {

        mapClickEvent();
        if (selectObject == null)
        {
            return;
        }
        if (GuideManager.getInstance().getIsSimulator() && GuideManager.getInstance().getIsEnterGuideUI())
        {
            AudioPlayUtil.createNoPlayOnSimulatorDialog(this);
            return;
        }
        playObject(selectObject);
    }

    /**
     * currentTracePointId of 0 means no point. The point is looked up in today's trace line for
     * the current story key.
     */
    private void addTracePoint()
    {
        if (currentTracePointId != 0l)
        {
            String strCurrentStoryMd5 = GlobalParam.getCurrentStory();
            TraceLine todaytraceline = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(strCurrentStoryMd5);
            if (todaytraceline != null)
            {
                TracePoint tmpPoint = todaytraceline.getTracePointForTimerId(currentTracePointId);
                if (tmpPoint != null)
                {
                    if (mapLayout != null)
                    {
                        mapLayout.addTracePointObjectWithApp(tmpPoint);
                    }
                }
            }
        }
    }

    /**
     * Marks the last location type as 2 and re-centres the map on the rough fix. A coordinate
     * within 0.01 of zero on either axis is treated as no fix. For example, (0.005, 109.5) returns
     * before the timing update, so lastLocationTimer keeps its old value.
     */
    private void gpsLocationOk()
    {
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        mGlobalParam.setLastLocationType(2);
        if (mapLayout != null)
        {
            MyApp.saveLog("gpsLocationOk  called gpsLocationOk() ", "atrace.log");
            GeoCoordinate point = GlobalParam.getInstance().getLocationRough();
            if (Math.abs(point.getLatitude()) < 0.01 || Math.abs(point.getLongitude()) < 0.01)
            {
                return;
            }
            mapLayout.initLatlng(point.getLatitude(), point.getLongitude(), point.getAccuracy());

            MyApp.saveLog(" initLatlng  called gpsLocationOk() ", "atrace.log");
        }
        long location_timer = DateUtil.getMillis();
        long curr_interval_time = location_timer - lastLocationTimer;
        // The error timestamp advances only when more than 10 s have passed since both the last
        // location and the last error check, and the ring player is not in state 1.
        if (curr_interval_time > location_error_time)
        {
            long mtimer = (location_timer - lastLocationErrorPlayTimer);
            if (mtimer > location_error_time)
            {
                if (RingPlayer.getShareRingPlayer().state() != 1)
                {
                    lastLocationErrorPlayTimer = location_timer;
                    if (GlobalParam.isCallPhoneStatus || MyApp.getInstance().recordingMode)
                    {
                        return;
                    }
                }
            }
        }
        // Taken from GlobalParam rather than the clock, so the next call measures from
        // GlobalParam's last recorded time.
        lastLocationTimer = mGlobalParam.getLastTimer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        // Back first closes an open marker panel. Only when no panel is open does it show the exit
        // dialog. super is not called, so the base key handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (mapLayout != null)
            {
                mapLayout.getLastMapParam();
            }

            if (mNewMapClick != null && mNewMapClick.isVisible())
            {
                mNewMapClick.hide();
            }
            else
            {
                createExitDialog();
            }
        }
        return false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        hideProgressBar();
        MobclickAgentUtil.onResume(this);

        if (timer == null)
        {
            timer = new Timer();
            //定义定时器的计划任务
            TimerTask task = new TimerTask()
            {
                @Override
                public void run()
                {
                    sendMessage(1012);
                }
            };

            // First tick after 100 ms, then every 1,500 ms on the timer thread. sendMessage moves
            // the work onto the UI handler.
            timer.schedule(task, 100, 1500L);
        }
        if (manager == null)
            manager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The orientation sensor supplies the heading. It is registered at game rate here and
        // unregistered in onPause.
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
        // The map layout is built 400 ms after resume and only once. On the Google path the
        // runnable re-posts itself every 400 ms until onMapReady has set gMap.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (mapLayout == null)
                {
                    if (isChina)
                    {
                        mapLayout = new GaodeMapLayout(aMap, NewGuidMapActivity_SdkMapNew.this);
                    }
                    else
                    {
                        boolean mNetWorkStatus = false;
                        int netWorkStatus = MyApp.checkNetworkStatus();
                        // Network status 1 or 2 counts as online.
                        if (netWorkStatus == 1 || netWorkStatus == 2)
                        {
                            mNetWorkStatus = true;
                        }
                        SharedPreferences prefsPrivate = NewGuidMapActivity_SdkMapNew.this.getSharedPreferences("first_pref", Context.MODE_PRIVATE);
                        String mGooglemap = prefsPrivate.getString("googlemap", "off");
                        // A stored "googlemap" value of "on" keeps using Google Maps even offline.
                        // It is written once Google Maps has been used with a network connection.
                        if (mGooglemap.equalsIgnoreCase("on"))
                        {
                            mNetWorkStatus = true;
                        }

                        // Google Maps is used when online, when the preference says so, or when no
                        // AMap instance exists. Otherwise the code falls back to AMap and sets
                        // isChina.
                        if (mNetWorkStatus || aMap == null)
                        {
                            if (gMap == null)
                            {
                                if (!isFinishing())
                                {
                                    handler.postDelayed(this, 400L);
                                }
                                return;
                            }
                            mapLayout = new GoogleMapLayout(gMap, NewGuidMapActivity_SdkMapNew.this);
                            mMySupportMapFragment.mTouchView.addListener(mapLayout);
                            if (mNetWorkStatus && mGooglemap.equalsIgnoreCase("off"))
                            {
                                SharedPreferences.Editor editor = prefsPrivate.edit();
                                editor.putString("googlemap", "on");
                                editor.commit();
                            }
                        }
                        else
                        {
                            isChina = true;
                            mapLayout = new GaodeMapLayout(aMap, NewGuidMapActivity_SdkMapNew.this);
                        }
                    }
                    if (mapLayout != null)
                    {
                        String strLocationInfo = "Handler().postDelayed";
                        AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo(strLocationInfo);
                        // Starts the map at the cached location when one exists, before any new
                        // fix arrives.
                        if (mAmapWifiInfo.isLocation())
                        {
                            mapLayout.initLatlng(mAmapWifiInfo.getLat(), mAmapWifiInfo.getLng(), mAmapWifiInfo.getAccuracy());
                        }

                        // For route tours, the route line and area are loaded from the main tour
                        // data only while the layout's route list is still empty.
                        if (MyApp.isRouteTour())
                        {
                            ITourData itourdata = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
                            if (itourdata != null)
                            {
                                if (mapLayout.getRouteCoordList().size() == 0)
                                {
                                    RouteDataObject mRouteDataObject = (RouteDataObject) itourdata;
                                    mapLayout.setRouteCoordList(mRouteDataObject.getRouteLine());
                                    mapLayout.setRoutArea(mRouteDataObject.getRouteArea());
                                }
                            }
                        }
                        else
                        {
                            if (GuideManager.getInstance().getIsSimulator())
                            {
                                String routepathname = DefinitionAdv.getRouteLocationSimulatorPath();
                                // In the simulator, a simulated route is loaded only when a path
                                // is configured. An empty path skips it.
                                if(!routepathname.equals(""))
                                {
                                    List<GeoCoordinate> mlist = TourDataTool.getRouteLine(routepathname);

                                    mapLayout.setRouteCoordList(mlist);
                                    mapLayout.setRoutArea(TourDataTool.getRouteArea(mlist));
                                }
                            }
                        }
                    }
                }
            }
        }, 400L);
        // Runs at once on every resume, before the delayed map layout exists.
        RefreshAutoPlay();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgentUtil.onPause(this);
        manager.unregisterListener(listener);
    }

    /**
     * Sets the content view, so it must run before any findViewById. It returns true for the AMap
     * path (China or simulator), where the map is available at once. It returns false for the
     * Google path, where the map arrives later through onMapReady.
     */
    private boolean checkIsChina()
    {
        isChina = GlobalParam.getInstance().checkUserIsChina(true, NewGuidMapActivity_SdkMapNew.this);
        setContentView(R.layout.guidmap_newlayout);

        LinearLayout mll_replace = (LinearLayout) findViewById(R.id.ll_replace);
        TextView txt_enter = (TextView) findViewById(R.id.txt_enter);
        txt_enter.setText(OtherAppUtil.getLangStr("txt_pop_enter"));

        TextView txt_map_search = (TextView) findViewById(R.id.txt_map_search);
        txt_map_search.setText(OtherAppUtil.getLangStr("txt_map_search"));
        MyApp.saveLog("isChina=" + isChina, "checkischina.log");
        if (isChina || GuideManager.getInstance().getIsSimulator())
        {
            MyApp.saveLog("layout_amap_fragment called", "checkischina.log");
            View view = LayoutInflater.from(this).inflate(R.layout.layout_amap_fragment, null);
            mll_replace.addView(view);
            SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.amap_fragment);
            aMap = fragment.getMap();
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);    //地图模式
            UiSettings uset = aMap.getUiSettings();
            uset.setAllGesturesEnabled(true);        //所有手势
            uset.setCompassEnabled(false);            //指南针
            uset.setMyLocationButtonEnabled(false);    // 显示默认的定位按钮
            uset.setRotateGesturesEnabled(false);       //旋转地图手势
            uset.setZoomControlsEnabled(false);        //缩放按钮
            uset.setScaleControlsEnabled(true);
            // For a scene outside China while getInChinaNow reports 2, the no-Google-service
            // notice is shown unless the user ticked "no remind" before.
            if (!GlobalParam.isSceneInChina())
            {
                if (GlobalParam.getInstance().getInChinaNow() == 2)
                {
                    SharedPreferences prefs = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
                    boolean mrState = prefs.getBoolean("googleservicereminder", false);
                    if(!mrState) {
                        createNoGoogleServiceDialog();
                    }
                }
            }
            return true;
        }
        else
        {
            MyApp.saveLog("layout_amap_fragment called", "checkischina.log");
            View view = LayoutInflater.from(this).inflate(R.layout.layout_gmap_fragment, null);
            mll_replace.addView(view);
            mMySupportMapFragment = (MySupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap);
            mMySupportMapFragment.getMapAsync(this);
        }
        return false;
    }

    /**
     * Stores the map and its UI settings. The onResume runnable waits until this has run.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        gMap = googleMap;
        com.google.android.gms.maps.UiSettings uset = gMap.getUiSettings();
        uset.setAllGesturesEnabled(true);
        uset.setCompassEnabled(true);
        uset.setMyLocationButtonEnabled(false);    // 显示默认的定位按钮
        uset.setRotateGesturesEnabled(true);
        uset.setZoomControlsEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GuideManager.getInstance().setShowFootLine(true);
        GuideManager.getInstance().initParam(getIntent().getExtras(), this);
        initBundleParam(getIntent().getExtras());
        // In simulator mode, fence and tour data are backed up before use and the simulated-play
        // flag is reset.
        if (GuideManager.getInstance().getIsSimulator())
        {
            FenceTool.BackUpFenceTool();
            TourDataTool.backupTourData();
            GuideManager.getInstance().setSimulaterPlayed(false);
        }
        //启动后保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The return value replaces the isChina that checkIsChina just set. In simulator mode
        // outside China it is therefore true, matching the AMap layout that was inflated.
        isChina = checkIsChina();
        MyApp.saveLog("isChina=" + isChina, "ischina.log");
        initNewView();
        // onDestroy clears this listener link.
        mNewMapClick = new NewMapClick(this);
        mNewMapClick.mOnMapClickStateChangedListener = this;
        initAnim();
        initView();

        GuideManager.getInstance().GuideInitCheckSpecial();

        checkAndstartBeacon();
    }

    private void initNewView()
    {
        initPopView();
        initAudioPlayView();
    }

    /**
     * Restarts the frame counter and starts the animation 200 ms later. It does nothing when the
     * location pop view is missing.
     */
    private void startLocationAnim()
    {
        if(popview_location != null)
        {
            currLocationNum = 0;
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    locationAnim();
                }
            }, 200);
        }
    }

    /**
     * Frames 0 to 7 map to the eight location images, and 8 maps back to the first. Frame 9
     * returns 42 when a last location exists and GPS is fresh, otherwise 41. In walk mode, GPS
     * older than 30 s counts as not fresh.
     */
    private int getLocaionAnimImg()
    {
        int img = R.drawable.guide_location_1;
        switch (currLocationNum)
        {
            case 1:
                img = R.drawable.guide_location_2;
                break;
            case 2:
                img = R.drawable.guide_location_3;
                break;
            case 3:
                img = R.drawable.guide_location_4;
                break;
            case 4:
                img = R.drawable.guide_location_5;
                break;
            case 5:
                img = R.drawable.guide_location_6;
                break;
            case 6:
                img = R.drawable.guide_location_7;
                break;
            case 7:
                img = R.drawable.guide_location_8;
                break;
            case 8:
                img = R.drawable.guide_location_1;
                break;
            case 9:
                boolean isGpsStatus = true;
                if(GlobalParam.isWalkMode())
                {
                    long lostTimer = DateUtil.getMillis() - GlobalParam.getInstance().getLastGpsTimer();
                    if(lostTimer > 30 * 1000)
                    {
                        isGpsStatus = false;
                    }
                }
                if(GlobalParam.getInstance().getLastLocation() != null && isGpsStatus)
                {
                    img = 42;
                }else{
                    img = 41;
                }
                break;
        }
        return img;
    }

    /**
     * Shows one frame every 200 ms until the counter reaches 10. Five seconds later it restarts if
     * auto-play is still on, otherwise it stops. For example, frame 9 appears at 1.8 s, the
     * counter hits 10 at 2.0 s, and the next cycle starts at 7.0 s.
     */
    private void locationAnim()
    {
        if(currLocationNum >= maxLocationNum)
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if(GlobalParam.getAppAutoPlay())
                    {
                        startLocationAnim();
                    }else{
                        if(popview_location != null)
                        {
                            popview_location.stopLocationAnim();
                        }
                    }
                }
            }, 5000);
            return;
        }

        int img = getLocaionAnimImg();
        if(popview_location != null)
        {
            popview_location.startLocationAnim(img);
        }
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                currLocationNum++;
                locationAnim();
            }
        }, 200);
    }

    private void stopLocationAnim()
    {
        if(popview_location != null)
        {
            popview_location.stopLocationAnim();
        }
    }

    public void initPopView()
    {
        // Buttons are stacked with a 5 dp margin and a step of 50 dp plus margin. Fix-map sits at
        // the bottom, location one step up and auto-play two steps up. The more menu is on the
        // right, one step up.
        int margin = DensityUtil.dip2px(this,5);
        int space  = DensityUtil.dip2px(this,50)+margin;

        popview_location = (CustomPopView)findViewById(R.id.popview_location);
        popview_location.setSpace(space);
        popview_location.setAlignParent(RelativeLayout.ALIGN_PARENT_LEFT);
        popview_location.setMainViewId(22);
        RelativeLayout.LayoutParams localparams = (RelativeLayout.LayoutParams) popview_location.getLayoutParams();
        localparams.setMargins(margin,0,0,space+margin);
        popview_location.setOnTabClickListener(new MyApp.OnTabClickListener()
        {
            @Override
            public void onTabClick(int currentTab)
            {
                // Both main-button codes, 1000 and 1001, trigger the locate action.
                if(currentTab == 1000 || currentTab == 1001)
                {
                    myLocationClick();
                }
            }
        });

        popview_fixmap = (CustomPopView)findViewById(R.id.popview_fixmap);
        popview_fixmap.setSpace(space);
        popview_fixmap.setAlignParent(RelativeLayout.ALIGN_PARENT_LEFT);
        popview_fixmap.setMainViewId(38);
        RelativeLayout.LayoutParams fixmaplocalparams = (RelativeLayout.LayoutParams) popview_fixmap.getLayoutParams();
        fixmaplocalparams.setMargins(margin,0,0,margin);
        popview_fixmap.setOnTabClickListener(new MyApp.OnTabClickListener()
        {
            @Override
            public void onTabClick(int currentTab)
            {
                if(currentTab == 1000 || currentTab == 1001)
                {
                    if(mapLayout != null)
                    {
                        MyApp.setFullMap(true);
                        mapLayout.changePoint(100);
                    }
                }
            }
        });


        popview_autoplay = (CustomPopView)findViewById(R.id.popview_autoplay);
        popview_autoplay.setSpace(space);
        popview_autoplay.setAlignParent(RelativeLayout.ALIGN_PARENT_LEFT);
        // A trial build outside the simulator starts with auto-play forced off.
        if(OtherAppUtil.isTrialApp() && !GuideManager.getInstance().getIsSimulator())
        {
            GlobalParam.setAppAutoPlay(false, false,"OtherAppUtil.isTrialApp()");
        }
        // Main icon id 6 shows auto-play on and 5 shows it off. The tab handlers reuse the same
        // ids.
        if(GlobalParam.getAppAutoPlay())
        {
            popview_autoplay.setMainViewId(6);
        }else{
            popview_autoplay.setMainViewId(5);
        }
        int setguide = 1;
        popview_autoplay.addImageView(setguide);
        MyApp.saveLog("addImageView  R.drawable.set_guide_autoplay_pause = "+setguide, "BcImageActivity.log");
        RelativeLayout.LayoutParams autoplaylocalparams = (RelativeLayout.LayoutParams) popview_autoplay.getLayoutParams();
        autoplaylocalparams.setMargins(margin,0,0,margin+space*2);
        popview_autoplay.setOnTabClickListener(new MyApp.OnTabClickListener()
        {
            @Override
            public void onTabClick(int currentTab)
            {
                MyApp.saveLog("点击打开自动播报 currentTab = "+currentTab, "BcImageActivity.log");
                switch (currentTab)
                {
                    // Opening the auto-play menu shows a close icon, sets sub-image 1 to the
                    // current state ((1,1) when on, (1,4) when off) and collapses the other two
                    // menus.
                    case 1000:
                        if(OtherAppUtil.isTrialApp())
                        {
                            createSaleWarning_auto_guider(NewGuidMapActivity_SdkMapNew.this);
                        }
                        popview_autoplay.resetImageView();
                        popview_autoplay.setMainViewId(R.drawable.guide_more_close);
                        MyApp.saveLog("点击设置 GlobalParam.getAppAutoPlay()="+GlobalParam.getAppAutoPlay(), "BcImageActivity.log" );
                        if(GlobalParam.getAppAutoPlay())
                        {
                            popview_autoplay.changeImage(1,1);
                            MyApp.saveLog("set_guide_autoplay_play to set_guide_autoplay_pause", "BcImageActivity.log" );
                        }else{
                            MyApp.saveLog("set_guide_autoplay_pause to set_guide_autoplay_play", "BcImageActivity.log" );
                            popview_autoplay.changeImage(1,4);
                        }
                        popview_more.hasHide();
                        popview_foot.hasHide();
                        break;
                    // Toggles auto-play and starts or stops the location animation at the same
                    // moment, so the animation runs only while auto-play is on.
                    case 1:
                        if(GlobalParam.getAppAutoPlay())
                        {
                            Log.e("CustomPop", "点击关闭自动播报");
                            stopLocationAnim();
                            GlobalParam.setAppAutoPlay(false, true, "");
                            popview_autoplay.setMainViewId(5);
                        }else{
                            Log.e("CustomPop", "点击开启自动播报");
                            startLocationAnim();
                            GlobalParam.setAppAutoPlay(true, true,"");
                            popview_autoplay.setMainViewId(6);
                        }
                        break;
                    case 1001:
                        if(GlobalParam.getAppAutoPlay())
                        {
                            popview_autoplay.changeMainImage(6);
                        }else{
                            popview_autoplay.changeMainImage(5);
                        }
                        break;
                }
            }
        });

        popview_more = (CustomPopView)findViewById(R.id.popview_more);
        popview_more.setSpace(space);
        popview_more.setMainViewId(20);
        // Menu entries are added only when config allows: 18 for play history, 16 for routes
        // (checked against the main tour data in app type 1), and 10 for the spot list.
        if(ConfigReader.isShowMapBtnPlayHistory())
            popview_more.addImageView(18);
        ITourData itourdata = null;
        if(GlobalParam.getCurrentAppType() == 1)
        {
            itourdata = MyApp.getInstance().getMainTourData("NewGuidMapActivity");
        }
        if(ConfigReader.isShowMapBtnRoute(itourdata))
            popview_more.addImageView(16);

        if(ConfigReader.isShowMapBtnAllSpots())
            popview_more.addImageView(10);
        TourDataTool.isThisAppAudioDataComplete();
        RelativeLayout.LayoutParams morelocalparams = (RelativeLayout.LayoutParams) popview_more.getLayoutParams();
        morelocalparams.setMargins(0,0,margin,margin+space);
        popview_more.setOnTabClickListener(new MyApp.OnTabClickListener()
        {
            @Override
            public void onTabClick(int currentTab)
            {
                switch (currentTab)
                {
                    case 10:
                        if(checkIsSimulato())
                        {
                            return;
                        }
                        Log.e("BcImageActivity", "点击景点列表");
                        onGuideSpotList(ll_main, NewGuidMapActivity_SdkMapNew.this);
                        break;
                    case 18:
                        onGuidePlayHistoryPress(true, ll_main, NewGuidMapActivity_SdkMapNew.this);
                        Log.e("BcImageActivity", "播报历史");
                        break;
                    case R.drawable.guide_toilet:
                        Log.e("BcImageActivity", "点击厕所");
                        break;
                    case 16:
                        if(checkIsSimulato())
                        {
                            return;
                        }
                        // If the current line sits deeper than index 1, it is moved to index 1,
                        // just under the "no route" entry at 0. For example, [none, A, B, C] with
                        // current C becomes [none, C, A, B], with selection 1.
                        int comtmppos = getTourLineIndex(mRouteList, lastTourLineName);
                        Log.e("routefragment", "****显示路线：" + lastTourLineName + " tmp " + comtmppos);
                        if (comtmppos > 1)
                        {
                            Route mTmpRoute = mRouteList.get(comtmppos);
                            mRouteList.remove(comtmppos);
                            mRouteList.add(1, mTmpRoute);
                            selectSpotLinePopupWindow.setData(mRouteList);
                            selectSpotLinePopupWindow.setSelection(1);
                        }
                        commonPopupWindowShow(selectSpotLinePopupWindow,ll_main);
                        Log.e("BcImageActivity", "点击景区推荐路线");
                        break;
                    case 1001:
                        popview_more.changeMainImage(20);
                        break;
                    // Opening the more menu collapses the auto-play and foot menus, so only one
                    // menu is open at a time.
                    case 1000:
                        popview_more.changeMainImage( R.drawable.guide_more_close);
                        popview_more.resetImageView();
                        popview_autoplay.hasHide();
                        popview_foot.hasHide();
                        break;
                    case 8:
                        if (MyApp.getInstance().isNetworkConnected())
                        {
                            GuideManager.getInstance().openTrueVoiceWindow(NewGuidMapActivity_SdkMapNew.this);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), OtherAppUtil.getLangStr("txt_network_issue"), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });

        initFootView();
    }

    @Override
    public void ShowOrHideFootLine()
    {
        mapLayout.footLineChange();
    }

    /**
     * Both buttons collapse the auto-play menu. Only the positive button opens the sales dialog.
     */
    public void createSaleWarning_auto_guider(final Context context)
    {
        DialogPlus mDialogPlus = new DialogPlus(context);
        mDialogPlus.setCanceledOnTouchOutside(false);
        mDialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        mDialogPlus.setDesc(OtherAppUtil.getLangStr("txt_autoguider_sales"));
        mDialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("btn_yes"));
        mDialogPlus.setNegativeButtonText(OtherAppUtil.getLangStr("btn_cancel"));
        mDialogPlus.setEditTextStatus(false, "");
        mDialogPlus.setClose(false);
        mDialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener()
        {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus mDialogPlus)
            {
                CreateDialogUtil.createSaleDialog(context);
                popview_autoplay.hasHide();
                mDialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus mDialogPlus)
            {
                popview_autoplay.hasHide();
                mDialogPlus.dismiss();
            }
        });
        mDialogPlus.show();
    }

    private void initView()
    {
        btn_all_setting = (Button) findViewById(R.id.btn_all_setting);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        // 关闭按钮
        menu_close = (Button) findViewById(R.id.menu_close);
        menu_close.setOnClickListener(onclicklistener);
        // 搜索按钮
        rl_search = (LinearLayout) findViewById(R.id.ll_search);
        rl_search.setOnClickListener(onclicklistener);
        btn_all_setting.setOnClickListener(onclicklistener);

        //找到正确的上次游览线路的name
        int TourId = TourDataTool.getTourDataId(TourDataTool.getLastSelectedSpotType(), TourDataTool.getLastSelectedSpotId());
        // The saved line name is restored only when the last selected spot's tour id matches the
        // tour the line was saved for. Otherwise no line is selected.
        if (TourId == GlobalParam.getInstance().lastTourLineTourID)
        {
            lastTourLineName = GlobalParam.getInstance().getLastTourLineName();
        }
        else
        {
            lastTourLineName = "";
        }

        manager = (SensorManager) getSystemService(SENSOR_SERVICE);

        btn_thirdparty_navi = (ImageButton) findViewById(R.id.btn_thirdparty_navi);
        thirdpartyNavigationUtil = new ThirdpartyNavigationUtil(this, btn_thirdparty_navi);
        ll_exception = (LinearLayout) findViewById(R.id.ll_exception);


        // Network changes show a toast when connectivity is lost. onDestroy unregisters this
        // receiver.
        mNetworkStateReceiver = new NetworkStateReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, mFilter);
        registerBoradcastReceiver();
        initRightButton();

        // Starts the location-error timing from screen creation.
        lastLocationTimer = DateUtil.getMillis();
        initCommonView();
    }

    private void startSceneOrSpotPlaceShow(ITourData pData)
    {
        if (pData == null)
        {
            return;
        }
        gotoDetail(pData);
    }

    private void updatetimer()
    {
        lastUserTouchTimer = DateUtil.getMillis();
    }

    /**
     * Every action handled by mBroadcastReceiver must be listed here, or it is never delivered.
     * From API 33 the NOT_EXPORTED flag is passed, so only this app's own broadcasts and system
     * broadcasts such as the Bluetooth state change reach it.
     */
    public void registerBoradcastReceiver()
    {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("WEB_INTERFACE_EVNET");
        myIntentFilter.addAction(MyApp.getInstance().getPackageName());
        myIntentFilter.addAction("ImageDownAction");
        myIntentFilter.addAction("TrueVoicePlay");
        myIntentFilter.addAction("TTSErrorAction");
        myIntentFilter.addAction("TTSErrorQuitAction");
        myIntentFilter.addAction("AmapWifiLocationAction");
        myIntentFilter.addAction("Tour_Create_Spot_Market_Icon");
        myIntentFilter.addAction("Tour_Create_Group_Market_Icon");
        myIntentFilter.addAction("Tour_Create_Market_Label_Icon");
        myIntentFilter.addAction("ADD_SPOT_EVENT");
        myIntentFilter.addAction("MODIFY_SPOT_EVENT");
        myIntentFilter.addAction("location_lbs_ready_action");
        myIntentFilter.addAction("Map_Object_Quit_Event");
        myIntentFilter.addAction("Guide_no_network_for_play");
        myIntentFilter.addAction("Guide_no_network_for_data");
        myIntentFilter.addAction("RESET_MAP_ZOOM_FINISH");
        myIntentFilter.addAction("CitySwitched");
        myIntentFilter.addAction("REFRESHMARKER");
        myIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        myIntentFilter.addAction("gps_loc_permission_action");
        if (Build.VERSION.SDK_INT >= 33)
        {
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    @Override
    public void addFootActionCall(TracePoint tracepoint)
    {
        // Only points whose coordinates pass checkCoord are drawn.
        if (mapLayout != null && tracepoint != null && tracepoint.checkCoord())
        {
            mapLayout.addTracePointObjectWithApp(tracepoint);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        MyApp.saveLog("requestCode = "+requestCode+" resultCode = "+resultCode, "camera.log");
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 10022:
                MyApp.saveLogAbsolute("CAMERA_REQUEST_NATIVE called resultCode="+resultCode, "a_9_8.txt");
                MyApp.saveLog("CAMERA_REQUEST_NATIVE called", "camera.log");
                MyApp.saveLog("CAMERA_REQUEST_NATIVE called resultCode="+resultCode, "camera.log");
                // When the camera is cancelled, the speak-service flag set in startCamera_cont is
                // cleared, the main layout is redrawn and progress is hidden.
                if(resultCode == Activity.RESULT_CANCELED)
                {
                    MyApp.saveLog("resultCode == RESULT_CANCELED", "camera.log");
                    MyApp.saveLogAbsolute("0 resultCode == RESULT_CANCELED", "a_9_8.txt");

                    FloatWindowService.setSpeakServiceStatus(false,"newGuid CameraUtil.CAMERA_REQUEST_NATIVE");

                    MyApp.saveLogAbsolute("0-1 resultCode == RESULT_CANCELED", "a_9_8.txt");

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(ll_main!=null)
                                ll_main.postInvalidate();
                        }
                    });
                    MyApp.saveLogAbsolute("0-2 resultCode == RESULT_CANCELED", "a_9_8.txt");
                    hideProgressBar();
                }
                else
                {
                    String strTempPath = CameraUtil.getCurrentImgPath();
                    MyApp.saveLogAbsolute("1 CAMERA_REQUEST_NATIVE called strImgOriginal="+strTempPath, "a_9_8.txt");
                    boolean existflag = FileUtil.fileExist(strTempPath);
                    if(!existflag)
                    {
                        return;
                    }
                    strTempPath.lastIndexOf(".");
                    String strTarget = DefinitionAdv.getFootTempfolder()+"temp.jpg";
                    if(FileUtil.fileExist(strTarget))
                    {
                        FileUtil.delFile(strTarget);
                    }
                    MyApp.saveLogAbsolute("2 CAMERA_REQUEST_NATIVE called strTarget="+strTarget, "a_9_8.txt");
                    int iDegrre = NewImageUtil.readPictureDegree(strTempPath);
                    MyApp.saveLog("strImgOriginal="+strTempPath, "cameralog.log");
                    MyApp.saveLog("iDegrre="+iDegrre, "cameralog.log");
                    // A photo with a non-zero EXIF rotation is rotated into temp.jpg. The original
                    // is deleted and temp.jpg used only when the rotated file exists.
                    if(iDegrre != 0)
                    {
                        if(NewImageUtil.RotateImage(strTempPath, strTarget, iDegrre))
                        {
                            File file = new File(strTempPath);
                            File fileNew = new File(strTarget);
                            if(fileNew.exists())
                            {
                                file.delete();
                                strTempPath = strTarget;
                            }
                        }
                    }

                    File file = new File(strTempPath);
                    long timer = file.lastModified();
                    if(file.exists())
                    {
                        MyApp.saveLogAbsolute("3 CAMERA_REQUEST_NATIVE 文件存在 "+strTempPath, "a_9_8.txt");
                        MyApp.scanfile(file);

                        // The saved image is named after the file's last-modified time, for
                        // example 12345.jpg in the trace folder, and processed in the background.
                        String strSaveImgPath = DefinitionAdv.getTraceLineFolder() + timer + ".jpg";
                        MyApp.saveLog("strSaveImgPath:  " + strSaveImgPath, "camera.log");
                        ImageProcessTask task = new ImageProcessTask();
                        task.execute(strTempPath, strSaveImgPath, Long.valueOf(timer));

                        final String strMsgPlayTrace = OtherAppUtil.getLangStr("txt_photo_success");
                        Toast.makeText(this, strMsgPlayTrace, Toast.LENGTH_SHORT).show();
                        MyApp.saveLog("BTNCAMERA called", "camera.log");
                        MyApp.saveLogAbsolute("5 开始下一个 ", "a_9_8.txt");
                        // Reopens the camera at once, so photos are taken one after another until
                        // the user cancels.
                        startCamera();
                    }
                    else
                    {
                        MyApp.saveLogAbsolute("4 CAMERA_REQUEST_NATIVE 文件不存在 退出"+strTempPath, "a_9_8.txt");
                    }
                }
                break;
            case 1003:
                // Result 722 from search carries id, type and an optional ComplexObject. data must
                // be non-null for this result.
                if (722 == resultCode)
                {
                    int id = data.getIntExtra("id", -1);
                    int type = data.getIntExtra("type", -1);
                    ComplexObject tmpObject = null;
                    Serializable object = data.getSerializableExtra("object");
                    if(object != null && object instanceof ComplexObject)
                    {
                        tmpObject = (ComplexObject)object;
                    }
                    Log.e("HHBB", "id " + id + "  type " + type);
                    SPOT_LIST_REQUEST(id, type, tmpObject, false);
                }
                break;
            case 102:
                //这里确认GPS是否打开了
                MyApp.saveLog(" gps返回,检查GPS是否打开  " + resultCode, "CheckGpsOpen.log");
                // After returning from GPS settings, auto-play follows the actual GPS state. The
                // open-GPS prompt is hidden only if it is the one showing.
                GlobalParam.tourDataUpdate(13);
                if (GeoUtils.gpsIsOpen())
                {
                    if (bottomLayoutType == BOTTOM_LAYOUT_OPENGPS)
                    {
                        hideBottom();
                    }
                    GuideManager.getInstance().setAppAutoPlay(true, false);
                }
                else
                {
                    GuideManager.getInstance().setAppAutoPlay(false, false);
                    String gpsOff = OtherAppUtil.getLangStr("txt_gps_not_turn_on");
                    Toast.makeText(NewGuidMapActivity_SdkMapNew.this, gpsOff, Toast.LENGTH_LONG).show();
                }
                RefreshAutoPlay();
                break;
        }
    }

    /**
     * For a spot (type 3), its parent is recorded as the last selection, so the parent area is
     * framed. After 800 ms the selection either plays or only opens its marker panel.
     */
    public void searchRequest(boolean bPlay){
        if (selectObject == null)
        {
            return;
        }
        int id = selectObject.getId();
        int tourType = selectObject.getTourType();
        if (tourType == 3)
        {
            id = selectObject.getParentId();
            tourType = selectObject.getParentType();
        }
        TourDataTool.setLast_select_spot(id, tourType, "  SPOT_LIST_REQUEST ");
        sceneMapFull(selectObject.getTourId());
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (bPlay)
                    {
                        markerClick();
                    }
                    else
                    {
                        markerClick(selectObject);
                    }
                }
            }, 800);
        }
    }

    /**
     * In app type 2, a spot-list choice always goes to the map. Other app types open the detail
     * screen when ThreeNetWorkCondition holds, and otherwise go to the map.
     */
    public void SPOT_LIST_REQUEST(int id, int type, ComplexObject object, boolean bPlay)
    {
        if (GuideManager.getInstance().getIsSimulator() && GuideManager.getInstance().getIsEnterGuideUI())
        {
            AudioPlayUtil.createNoPlayOnSimulatorDialog(this);
            return;
        }
        // -1 means the search result did not carry that value, and nothing happens.
        if (id == -1 || type == -1)
        { return; }
        int tourid = TourDataTool.getTourDataId(type, id);

        ITourData mTourData = TourDataTool.getCompleteTourDataForId(tourid);
        MyApp.saveLog("SPOT_LIST_REQUEST inside called tourId="+tourid,"GuiderSpotList.log");
        if (mTourData != null)
        {
            MyApp.saveLog("1 SPOT_LIST_REQUEST inside called tourId="+tourid,"GuiderSpotList.log");
            setSelectObject(mTourData);
            if (selectObject == null)
            {
                MyApp.saveLog("NewGuidMap SPOT_LIST_REQUEST selectObject null","UncaughtExceptionHandler.txt");
            }
            if (GlobalParam.getCurrentAppType() == 2)
            {
                MyApp.saveLog("2 SPOT_LIST_REQUEST inside called tourId="+tourid, "GuiderSpotList.log");
                currentClickMarkerId = selectObject.getTourId();
                if (mapLayout != null)
                {
                    mapLayout.resetMapTimer();
                }
                searchRequest(bPlay);
            }
            else
            {//其他类型app
                if (MyApp.ThreeNetWorkCondition(selectObject))
                {
                    startSceneOrSpotPlaceShow(selectObject);
                }
                else
                {
                    currentClickMarkerId = selectObject.getTourId();
                    if (mapLayout != null)
                    {
                        mapLayout.resetMapTimer();
                    }
                    searchRequest(bPlay);
                }
            }
        }
    }

    @Override
    public void startCamera()
    {
        // Request code 4 matches the camera case in onRequestPermissionsResult, which continues
        // with startCamera_cont once permission is granted.
        if (Build.VERSION.SDK_INT > 21 && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            // 没有获得摄影权限，请求这个权限
            ActivityCompat.requestPermissions(this,
                    DefinitionAdv.PERMISSIONS_CAMERA_STATUS,
                    4);

        }
        else
        {
            startCamera_cont();
        }
    }

    /**
     * Marks the speak service active while the camera is open. The cancel path in onActivityResult
     * clears it.
     */
    public void startCamera_cont()
    {
        CameraUtil.StartCameraWithPermissionCheck(this, handler);
        FloatWindowService.setSpeakServiceStatus(true,"newGuid startCamera()");
    }

    private void myLocationClick()
    {
        // A trial build in TTS free-use mode gets the sales warning instead of locating.
        if (OtherAppUtil.isTrialApp() && !GuideManager.getInstance().getIsSimulator()) {
            if (OtherAppUtil.getTrialMode() == OtherAppUtil.TTSFREEUSE) {
                createSaleWarning_auto_guider(this);
                return;
            }
        }
        Log.v("mylocation", "btn_mylocation called");
        if (mapLayout != null)
        {
            Log.e("mylocation", "initMap FULL_MAP_MY＿LOCATION called");
            mapLayout.resetMapTimer();
            // After 200 ms the manual-location flag is set (false for theme 13), then the map
            // centres with changePoint(104). The second post clears the flag at 1,000 ms, so it
            // stays set for about 800 ms.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    int themeType = GlobalParam.getInstance().getAppMainSceneType();
                    if (themeType == 13)
                    {
                        GuideManager.getInstance().setManualLocation(false);
                    }
                    else
                    {
                        GuideManager.getInstance().setManualLocation(true);
                    }
                    mapLayout.changePoint(104);
                }
            }, 200L);
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    GuideManager.getInstance().setManualLocation(false);
                }
            }, 1000);
        }
    }

    @Override
    public void viewFootEmpty()
    {
        // Posts code 3101 so the toast is shown on the UI thread.
        Message msg = handler.obtainMessage();
        msg.what = 3101;
        handler.sendMessage(msg);
    }

    @Override
    public void createFinishStoryDialogCall()
    {
        clearMapTraceLine();

    }

    @Override
    public void createNewStoryDialogCall()
    {
        startMapTraceLine();
    }

    private void changeMapMode(boolean play)
    {
        GuideManager.getInstance().setIsAnalogPlay(play);
        MyApp.saveLog("changeMapMode called", "analog.log");
        // Entering analog play hides the bottom panel and search bar, then starts line animation
        // type 4 and captures its point indices. Leaving it stops route play, restores the search
        // bar, pauses speech and clears the selection.
        if (play)
        {
            MyApp.saveLog("changeMapMode  隐藏逻辑播报窗口", "analog.log");
            hideBottom();
            mapLayout.clearMapLineAnim();
            setControlStatus(rl_search, animHidetop, LinearLayout.INVISIBLE);
            if (mapLayout != null)
            {
                mapLayout.initMaplineAnim(4);
                currentFootIndexList.clear();
                currentFootIndexList = mapLayout.mMapLineAnim.getLinePointIndex();
                currentFootIndex = 0;
            }
        }
        else
        {
            MyApp.saveLog("changeMapMode  显示逻辑播报窗口", "analog.log");
            if (mapLayout != null)
            {
                mapLayout.isPlayRoute = false;
                mapLayout.clearMapLineAnim();
            }
            setControlStatus(rl_search, animShowtop, LinearLayout.VISIBLE);
            MyApp.saveLog("changeMapMode  显示逻辑播报窗口 A", "analog.log");
            MyApp.getInstance().getTtsService().pauseSpeak();
            DefinitionAdv.setSpeakHead("");
            if (mapLayout != null)
            {
                mapLayout.clearSelectMarker();
            }
        }
    }

    private void initAnim()
    {
        animShowtop = AnimationUtils.loadAnimation(this, R.anim.anim_in);
        animShowtop.setDuration(800);
        animShowtop.setFillAfter(false);
        animHidetop = AnimationUtils.loadAnimation(this, R.anim.anim_out);
        animHidetop.setDuration(800);
        animHidetop.setFillAfter(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        MyApp.saveLog(" onRequestPermissionsResult requestCode = " + requestCode, "beaconstatus.txt");
        switch (requestCode)
        {
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    //用户同意了使用权限
                    startCamera_cont();
                }
                break;
            case 2:
                // The GPS permission result on request code 2 only records iReminder as 1. Unknown
                // codes go to the base class.
                iReminder = 1;
                MyApp.saveLog(" bGpsPermissionSet iReminder = " + iReminder, "beaconstatus.txt");
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        GuideManager.getInstance().destroyParam();
        RingPlayer.getShareRingPlayer().removeListener(this);
        TtsService.getInstance().removeListener(this);
        // Unregistering is wrapped in try because the receiver may not be registered.
        if (mBroadcastReceiver != null)
        {
            try
            {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if(mCustomAudioPlayView != null)
        {
            mCustomAudioPlayView.clear();
        }
        if (mapLayout != null)
        {
            mapLayout.clear();
        }
        if (mNewMapClick != null)
            mNewMapClick.mOnMapClickStateChangedListener = null;
        unregisterReceiver(mNetworkStateReceiver);
        // Cancelling the timer stops further 1012 ticks from being posted after destruction.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    private void createNoGoogleServiceDialog()
    {
        MyApp.saveLog("createNoGoogleServiceDialog ", "MainObject.log");
        String strDesc = OtherAppUtil.getLangStr("txt_no_google_service");
        DialogPlus mDialogPlus = new DialogPlus(this);
        mDialogPlus.setCanceledOnTouchOutside(false);
        mDialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_autoplay_title"));
        mDialogPlus.setDesc(strDesc);
        mDialogPlus.setCheckText(OtherAppUtil.getLangStr("no_remind"), false);
        mDialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("btn_confirm"));
        mDialogPlus.setEditTextStatus(false, "");
        mDialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener()
        {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus mDialogPlus)
            {
                // 勾选不再提醒时记录下来
                if (mDialogPlus.getCheck().isChecked())
                {
                    SharedPreferences.Editor editor = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("googleservicereminder", true);
                    editor.commit();
                }
                mDialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus mDialogPlus)
            {
                mDialogPlus.dismiss();
            }
        });
        mDialogPlus.show();
    }

    private void createOpenAutoGuideDialog()
    {
        DialogPlus mDialogPlus = new DialogPlus(this);
        mDialogPlus.setCanceledOnTouchOutside(false);
        mDialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        mDialogPlus.setImageVisible(false);
        mDialogPlus.setDesc(OtherAppUtil.getLangStr("txt_open_guide_desc"));
        mDialogPlus.setCheckVisible(false);
        mDialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("txt_open_guide"));
        mDialogPlus.setNegativeButtonText(OtherAppUtil.getLangStr("btn_cancel"));
        mDialogPlus.setEditTextStatus(false, "");
        mDialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener()
        {
            // Either button disables both buttons and shows the waiting text. The dialog stays
            // open.
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus mDialogPlus)
            {
                mDialogPlus.setPositiveButton(false);
                mDialogPlus.setNegativeButton(false);
                mDialogPlus.setDesc(OtherAppUtil.getLangStr("wait_for_start"));
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus mDialogPlus)
            {
                mDialogPlus.setPositiveButton(false);
                mDialogPlus.setNegativeButton(false);
                mDialogPlus.setDesc(OtherAppUtil.getLangStr("wait_for_start"));
            }
        });
        mDialogPlus.show();
    }

    private void createRestartDialog(String strMessage)
    {
        // While the lock is set, no new dialog is built. A dialog the user cancelled leaves the
        // lock set, so no further restart dialog appears for this instance.
        if (restartShowDialogLock)
        {
            return;
        }
        if (mQuitDialog != null)
        {
            mQuitDialog.dismiss();
        }
        // 应用在后台时直接重启
        if (MyApp.isBackground(this))
        {
            mapLayout.getLastMapParam();
            MyApp.getInstance().restartApp();
            return;
        }
        String strYes = OtherAppUtil.getLangStr("btn_yes");
        String strCancel = OtherAppUtil.getLangStr("btn_cancel");
        mQuitDialog = new AlertDialog.Builder(this, R.style.alert_dialog_style).setIcon(R.drawable.icon)
                .setTitle(OtherAppUtil.getLangStr("txt_modify_title")).setMessage(strMessage)
                .setPositiveButton(strYes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        NewGuidMapActivity_SdkMapNew.this.restartApp();
                    }
                }).setNegativeButton(strCancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).create();
        restartShowDialogLock = true;
        mQuitDialog.show();
        Button positiveButton = mQuitDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null)
        {
            positiveButton.setAllCaps(false);
        }
        Button negativeButton = mQuitDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null)
        {
            negativeButton.setAllCaps(false);
        }
        // 对话框15秒后仍在显示则自动重启
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // If the dialog is still showing after 15 s, the lock is cleared and the app
                // restarts without an answer.
                if (mQuitDialog.isShowing())
                {
                    restartShowDialogLock = false;
                    NewGuidMapActivity_SdkMapNew.this.restartApp();
                }
            }
        }, 15000L);
    }

    private void restartApp()
    {
        mapLayout.getLastMapParam();
        // The "reboot" flag makes getInitMapType return 101 once after the restart, then clear the
        // flag.
        new SharedPrefUtil(this, "reboot").setString("reboot", "yes");
        MyApp.getInstance().restartApp();
    }

    /**
     * Safe to call from the timer thread, because the message is handled on the UI handler.
     */
    private void sendMessage(int what)
    {
        Message message = handler.obtainMessage();
        message.what = what;
        handler.sendMessage(message);
    }

    @Override
    public void onSpeakStop()
    {
        guideSpotListRefresh();
    }

    @Override
    public void onSpeakStart(int currentpos)
    {
        //锁屏推送支持 添加播放播报点记录
        GlobalParam.getInstance().addPointTagByTourData(AudioPlayBase.getLastPlayObject(), currentpos);

        // The selection follows whatever object started playing, so later taps act on it.
        selectObject = AudioPlayBase.getLastPlayTourData();
    }
    @Override
    public void onSpeakPause()
    {
    }
    @Override
    public void onSpeakResumed()
    {
        guideSpotListRefresh();
    }
    @Override
    public void onSpeakError()
    {
        guideSpotListRefresh();
    }

    @Override
    public void onPlayedItemPress(int index)
    {
        PointTag pointTag = ttsPlayedPopupWindow.getPlayedPointTag(index);
        if (pointTag != null)
        {
            // The chosen history item becomes the selection and plays from the start (offset 0.0,
            // position 0).
            ITourData mTourData = selectObject = TourDataTool.getCompleteTourDataForId(pointTag.getTagId());
            MyApp.getInstance().getTtsService().chooseStartPlay(mTourData, 0.0f, 0);
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Can not find related Place", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onSpotRouteSelectAndPreview(int routeIndex)
    {
        // Trial builds get the sales warning instead of a route preview. Plain selection is still
        // allowed.
        if (OtherAppUtil.isTrialApp(this))
        {
            createSaleWarning_auto_guider(this);
        }
        else
        {
            spotRoute(true, routeIndex);
        }
    }

    @Override
    public void onSpotRouteSelect(int routeIndex)
    {
        spotRoute(false, routeIndex);
    }

    private void spotRoute(boolean showSpotOnRoute, int routeIndex)
    {
        setSpotRoute(showSpotOnRoute, routeIndex);
    }

    public class NetworkStateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            int netstatus = MyApp.getInstance().networkStatus;
            boolean isConnect = MyApp.getInstance().getNetworkStatus();
            if (!isConnect)
            {
                String strMessage = OtherAppUtil.getLangStr("txt_network_status_info");
                Toast.makeText(NewGuidMapActivity_SdkMapNew.this.getApplicationContext(), strMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
    }

    @Override
    public int getTemplateType()
    {
        return 1;
    }

    @Override
    public int getInitMapType()
    {
        Log.e("getInitMapType", "getInitMapType called  ");
        // Decision order: a route tour (theme 13 in app type 1) gives 100, and a saved line found
        // on the current data gives 102. Next, a pending reboot flag gives 101 and is cleared.
        // Then a last selection of type 3 or any cached selection gives 100, and a fresh last
        // coordinate gives 101. Everything else gives 100. When 102 is returned, the reboot flag
        // stays for the next call.
        if (GlobalParam.getCurrentAppType() == 1)
        {
            int themeType = GlobalParam.getInstance().getAppMainSceneType();
            if (themeType == 13)
            {
                Log.e("getInitMapType", "getInitMapType RouteTour  ");
                return 100;
            }
        }
        if (TourDataTool.getLastSelectedSpotType() != 3)
        {
            int index = getTourLineIndex(mRouteList, lastTourLineName);
            if (index > 0)
            {
                ITourData itourdata = null;
                if (GlobalParam.getCurrentAppType() == 2)
                {
                    itourdata = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getLastSelectedSpotId(), TourDataTool.getLastSelectedSpotType());
                }
                else
                {
                    itourdata = MyApp.getInstance().getMainTourData("getInitMapType");
                }

                Route routeResult = null;
                if (itourdata != null)
                {
                    if (itourdata instanceof SubObject)
                    {
                        SubObject tmpSubObj = (SubObject) itourdata;
                        // SubObject data may first need loading from its package. When loading
                        // succeeds, the full cached object is used for the route search.
                        boolean result = DataLoad.startDataLoad(tmpSubObj.complex_id, tmpSubObj.object_type_id, 0);
                        if (result && tmpSubObj != null)
                        {
                            itourdata = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tmpSubObj.getId(), tmpSubObj.getTourType());
                        }
                    }
                    routeResult = itourdata.searchRouteForKey(lastTourLineName);
                }
                if (routeResult != null)
                {
                    return 102;
                }
            }
        }
        ITourData selectdata = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getLastSelectedSpotId(), TourDataTool.getLastSelectedSpotType());
        SharedPrefUtil  prefsPrivate  = new SharedPrefUtil(this, "reboot");
        if(prefsPrivate.getString("reboot", "no").equalsIgnoreCase("yes"))
        {

            prefsPrivate.setString("reboot", "no");
            return 101;
        }

        if (TourDataTool.getLastSelectedSpotType() == 3)
        {
            return  100;

        }
        else if (selectdata != null)
        {
            Log.e("XXBB", "getInitMapType 按景区所有显示景点进行全图  22  。。");
            return  100;

        }
        if (getLastCoord() != null)
        {
            Log.e("XXBB", "getInitMapType  记录上一次地图位置，则返回。。");
            return 101;
        }
        Log.e("XXBB", "getInitMapType 按景区所有显示景点进行全图  33。。");
        return  100;
    }

    @Override
    public String getCacheParam()
    {
        return null;
    }

    @Override
    public List<Integer> getCustomSpotTypes()
    {
        return null;
    }

    @Override
    public boolean isSnapsshot()
    {
        return false;
    }

    @Override
    public void sendMapCenter(double lat, double lon)
    {

    }

    @Override
    public boolean isShowSpot()
    {
        return true;
    }

    @Override
    public GeoCoordinate getLastCoord()
    {
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        double lat = mGlobalParam.getLastUseLat();
        double lon = mGlobalParam.getLastUseLng();
        // 0 and 999 are treated as unset coordinates. A stored centre is used only within 3 hours
        // (10,800,000 ms) of its cache time, and Math.abs also accepts a cache time in the future.
        if (lat != 0 && lat != 999 && lon != 0 && lon != 999)
        {
            long timer = System.currentTimeMillis();
            if (Math.abs(timer - mGlobalParam.getLastCacheTimer()) < (3l * 60 * 60 * 1000))
            {
                return new GeoCoordinate(mGlobalParam.getLastUseLat(), mGlobalParam.getLastUseLng());
            }
        }

        return null;
    }

    @Override
    public float getMapZoom()
    {
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        // Zoom 19 is used whenever there is no recent stored centre, so an old zoom is never
        // paired with a stale position.
        if (getLastCoord() != null)
        {
            return mGlobalParam.getLastMapZoom();
        }
        return 19;
    }

    @Override
    public int getSelectSpotId()
    {
        return -1;
    }

    public boolean btnChange(boolean flag)
    {
        return false;
    }

    @Override
    public boolean isMarkerClick()
    {
        return true;
    }

    @Override
    public void footAnimEvent(int eventcode)
    {
        footAnimEvent_Action(eventcode);
    }

    public void footAnimEvent_Action(int eventCode)
    {
        if (mapLayout == null)
        {
            return;
        }
        switch (eventCode)
        {
            case 1:
                break;
            case 3:
                // Event 3 sets animalopen on the UI thread. Event 2 stores the animation's current
                // spot index.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        animalopen = true;
                    }
                });
                break;
            case 2:
                currentFootIndex = mapLayout.mMapLineAnim.getSpotIndex();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                    }
                });
                break;
        }
    }

    class Sort implements Comparator<SpotPlace>
    {
        @Override
        public int compare(SpotPlace left, SpotPlace right)
        {
            // Orders places by ascending distance. For example, left 5 and right 8 give 3 > 0 and
            // return -1, so 5 comes first. Two zero distances compare equal.
            if (left.getToDist() == 0 && right.getToDist() == 0)
            {
                return 0;
            }
            float[] t1 = new float[1];
            t1[0] = left.getToDist();
            float[] t2 = new float[1];
            t2[0] = right.getToDist();
            if (t2[0] - t1[0] > 0)
            {
                return -1;
            }
            if (t2[0] - t1[0] < 0)
            {
                return 1;
            }
            return 0;
        }
    }

    private final class SensorListener implements SensorEventListener
    {
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            // Events are ignored until the map layout exists. They are also ignored after
            // finish().
            if (isFinishing() || mapLayout == null)
            { return; }
            tmpDegree = event.values[0];
            // Readings are used at most every 100 ms and only when the heading changed. The
            // simulator does not rotate the user marker.
            if (new Date().getTime() - date.getTime() > 100)
            {
                if (tmpDegree != currentDegree)
                {
                    currentDegree = tmpDegree;
                    if (!GuideManager.getInstance().getIsSimulator() && mapLayout != null)
                    {
                        mapLayout.setMyAngle(currentDegree);
                    }
                    if (selectObject != null)
                    {
                        selectObject.getTourLat();
                        selectObject.getTourLng();
                    }
                }
                date = new Date();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }
    }

    @Override
    public void mapOnClick()
    {
        mapClickEvent();
    }

    @Override
    public void mapOnLongClick()
    {
        // A long press opens the beacon test screen only in debug mode with beacon guiding active.
        if (DefinitionAdv.getDebugStatus())
        {
            if (FenceTool.isBeaconMode())
            {
                startActivity(new Intent(NewGuidMapActivity_SdkMapNew.this, BeaconTestActivity.class));
            }
        }
    }

    @Override
    public void mapCameraChangeFinish(float zoom, GeoCoordinate leftTop, GeoCoordinate rightBottom)
    {
        // Every camera move re-checks the route list against the last selected tour data.
        refreshMapRouteLine();
    }

    private void refreshMapRouteLine()
    {
        // Tour data with no routes leaves mRouteList unchanged. Otherwise a "no route" entry is
        // put at index 0.
        List<Route> routeList = new ArrayList<Route>();
        ITourData itourdata = MyApp.getLastSelectTourData();
        if (itourdata != null)
        {
            routeList.addAll(itourdata.getRouteList());
        }
        if (routeList.size() < 1)
        {
            return;
        }
        Route emptyRoute = new Route();
        emptyRoute.setName(OtherAppUtil.getLangStr("txt_no_route_line"));
        routeList.add(0, emptyRoute);

        // 线路名称与当前列表不一致时才刷新
        boolean changed = true;
        // Lists of the same size are compared by name, ignoring case. For example, [none, A, B]
        // against [none, A, C] finds C missing and refreshes. Lists of different sizes always
        // refresh.
        if (routeList.size() == mRouteList.size())
        {
            changed = false;
            for (int i = 0; i < routeList.size(); i++)
            {
                boolean found = false;
                for (int j = 0; j < mRouteList.size(); j++)
                {
                    if (mRouteList.get(j).getName().equalsIgnoreCase(routeList.get(i).getName()))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    changed = true;
                    break;
                }
            }
        }
        if (changed)
        {
            // If the current line is missing from the new list but existed in the old one, it is
            // carried over at index 1 so it stays selectable.
            if (getTourLineIndex(routeList, lastTourLineName) == -1)
            {
                int lastIndex = getTourLineIndex(mRouteList, lastTourLineName);
                if (lastIndex > 0)
                {
                    routeList.add(1, mRouteList.get(lastIndex));
                }
            }
            boolean wasEmpty = mRouteList.size() < 1;
            mRouteList.clear();
            mRouteList.addAll(routeList);
            int selection = getTourLineIndex(mRouteList, lastTourLineName);
            if (selection <= 0)
            {
                selection = 0;
            }
            selectSpotLinePopupWindow.setITourData(itourdata);
            selectSpotLinePopupWindow.setData(mRouteList);
            selectSpotLinePopupWindow.setSelection(selection);
            // The tour line is redrawn only when the list was empty before the refresh.
            if (wasEmpty)
            {
                if (mapLayout != null)
                {
                    mapLayout.resetTourLineForApp(false);
                }
            }
        }
    }

    public void markerSpotLoadFinish(Object obj)
    {
        if (obj == null)
        {
            return;
        }
        else if (obj instanceof MarkerGroupObject)//全图景点标注点
        {
            // A marker group zooms to its coordinates, converted for the map, after 900 ms.
            final MarkerGroupObject tmpgobj = (MarkerGroupObject) obj;
            final double lat = tmpgobj.getTourLat();
            final double lon = tmpgobj.getTourLng();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    GeoCoordinate mapCoord = GeoCoordinate.autoConvertCoord(lat, lon);
                    mapLayout.mapFixedZoom(mapCoord.getLatitude(), mapCoord.getLongitude());
                }
            }, 900);
        }
        else if (obj instanceof ITourData)
        {
            MyApp.saveLog("ITourData called", "trace.log");
            ITourData tmpNewData = (ITourData) obj;
            if (tmpNewData == null)
            {
                return;
            }

            // A spot place whose data package is not on disk starts a full download. Type 100 data
            // becomes the last selection and frames the whole map instead of opening a panel.
            if (obj instanceof SpotPlace)
            {
                String strSpotPlaceZipPath = DataDownTool.getDataDownPath(tmpNewData.getId(), 3, 0);
                File zipFile = new File(strSpotPlaceZipPath);
                if (!zipFile.exists())
                {
                    Log.e("FenceTool", "startDownTask  newmap ");
                    DataDownloadRunnable.startDownTask(tmpNewData.getId(), 3, DataDownTool.data_type_all_zip);
                }
            }
            else
            {
                if (tmpNewData.getTourType() == 100)
                {
                    TourDataTool.setLast_select_spot(tmpNewData.getId(), tmpNewData.getTourType(), " ObjectTypeIdList.Continents NewGuidMapActivity_SdkMapNew ");
                    sceneMapFull(tmpNewData.getTourId());
                    return;
                }
            }

            if (mNewMapClick != null)
            {
                // Posted through the foot pop view so the marker panel opens after current layout
                // work, for the selection set by markerClick.
                popview_foot.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mNewMapClick.show(NewGuidMapActivity_SdkMapNew.this.selectObject);
                    }
                });
            }
        }
    }

    @Override
    public void markerClick(Object obj)
    {
        mapClickEvent();
        // A tap with no object re-applies the fixed zoom after 200 ms.
        if (obj == null)
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mapLayout.mapFixedZoom();
                }
            }, 200);
            return;
        }
        ITourData tmpNewData = null;
        if (obj instanceof ITourData)
        {
            tmpNewData = (ITourData) obj;
            setSelectObject(tmpNewData);
            if (selectObject instanceof SpotPlace)
            {
                SpotPlace mplace = (SpotPlace)selectObject;
                // Spot places with a data type of 100 or more are selected but open no panel.
                if(mplace.getTourDataType() >= 100)
                {
                    return;
                }
            }
        }
        if (obj instanceof SubObject)
        {
            MyApp.saveLog("markerClick obj instanceof SubObject", "markerClick.log");
            SubObject tmpsub = (SubObject) obj;
            // A sub-object not yet in the spot cache is loaded from its package when present,
            // otherwise downloaded.
            ITourData tmpData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tmpsub.getTourId());
            if (tmpData == null)
            {
                String strSpotPlaceZipPath = DataDownTool.getDataDownPath(tmpsub.complex_id, tmpsub.object_type_id, 0);
                File zipFile = new File(strSpotPlaceZipPath);
                if (zipFile.exists())
                {
                    DataLoad.startDataLoad(tmpsub.complex_id, tmpsub.object_type_id, 0);
                }
                else
                {
                    Log.e("FenceTool", "startDownTask  newmap ");
                    DataDownloadRunnable.startDownTask(tmpsub.complex_id, tmpsub.object_type_id, DataDownTool.data_type_all_zip);
                }
            }
        }
        markerSpotLoadFinish(obj);
    }

    @Override
    public List<Integer> getCurrentRouteList()
    {
        List<Integer> result = null;
        // Returns null when no line is selected. A line found in mRouteList gives its tour ids.
        // Otherwise the line is searched by name on the last selected data (app type 2) or the
        // main tour data.
        if (!lastTourLineName.isEmpty() && lastTourLineName.length() >= 1)
        {
            int index = getTourLineIndex(mRouteList, lastTourLineName);
            Log.e("routefragment", "getCurrentRouteList index " + index + " " + lastTourLineName);
            if (index >= 0 && index < mRouteList.size())
            {
                Route resultRoute = mRouteList.get(index);
                result = resultRoute.getTourIdList();
            } else
            {
                ITourData itourdata = null;
                if (GlobalParam.getCurrentAppType() == 2)
                {
                    itourdata = MyApp.getLastSelectTourData();
                } else
                {
                    itourdata = MyApp.getInstance().getMainTourData("getCurrentRouteList");
                }
                Route routeResult = null;
                if (itourdata != null)
                {
                    routeResult = itourdata.searchRouteForKey(lastTourLineName);
                }
                if (routeResult != null)
                {
                    result = routeResult.getTourIdList();
                }
            }
        }
        return result;
    }

    @Override
    public List<GeoCoordinate> getCurrentRouteListNew()
    {
        List<GeoCoordinate> result = null;
        // Same lookup as getCurrentRouteList, but returns the route's coordinates instead of its
        // tour ids.
        if (!lastTourLineName.isEmpty() && lastTourLineName.length() >= 1)
        {
            int index = getTourLineIndex(mRouteList, lastTourLineName);
            Log.e("routefragment", "getCurrentRouteList index " + index + " " + lastTourLineName);
            if (index >= 0 && index < mRouteList.size())
            {
                Route resultRoute = mRouteList.get(index);
                result = resultRoute.getCoordList();
            } else
            {
                ITourData itourdata = null;
                if (GlobalParam.getCurrentAppType() == 2)
                {
                    itourdata = MyApp.getLastSelectTourData();
                } else
                {
                    itourdata = MyApp.getInstance().getMainTourData("getCurrentRouteList");
                }
                Route routeResult = null;
                if (itourdata != null)
                {
                    routeResult = itourdata.searchRouteForKey(lastTourLineName);
                }
                if (routeResult != null)
                {
                    result = routeResult.getCoordList();
                }
            }
        }
        return result;
    }

    @Override
    public TraceLine getTraceLine()
    {
        MyApp.saveLog(" map getTraceLine ..  ","atrace.log");
        String strCurrentStoryMd5 = GlobalParam.getCurrentStory();
        MyApp.saveLog(" getTraceLine ..  strCurrentStoryMd5="+strCurrentStoryMd5,"atrace.log");
        // Returns today's trace line for the current story key, which may be null.
        TraceLine todaytraceline = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(strCurrentStoryMd5);
        return todaytraceline;

    }

    @Override
    public void hideProgressBar()
    {

    }

    @Override
    public void showProgressBar(String msg)
    {

    }

    @Override
    public boolean isLineAnimate()
    {
        return false;
    }

    @Override
    public boolean isDrawTourLine()
    {
        return true;
    }

    @Override
    public boolean isShowMarkerLabel()
    {
        return true;
    }

    private void initRightButton()
    {
        // Builds the route popup with no data. refreshMapRouteLine fills it on the next camera
        // change.
        initAndShowSelectedRouteList(null, false, this, ll_main);
    }

    private void setSpotRoute(boolean bRoute, int position)
    {
        String str = "isPreView " + bRoute + " position " + position;
        Log.e("routefragment", str);
        // -1 and indices beyond mRouteList are ignored.
        if (position == -1)
        {
            return;
        }
        if (position < mRouteList.size())
        {
            // 选中的不是当前线路时切换线路
            if (position != getTourLineIndex(mRouteList, lastTourLineName))
            {
                Route resultRoute = mRouteList.get(position);
                if (resultRoute == null)
                {
                    return;
                }
                lastTourLineName = resultRoute.getName();
                //在这里刷新路线状态
                RouteCheckRunnable.startTask(resultRoute.getId(), resultRoute.getName(), resultRoute.getTourIdList());
                GlobalParam.getInstance().lastTourLineTourID = resultRoute.getId();
                GlobalParam.getInstance().setLastTourLineName(resultRoute.getName());
                GlobalParam.getInstance().SaveObjectData();
                //这里刷新一遍就显示了
                if (mapLayout != null)
                {
                    mapLayout.resetTourLineForApp(false);
                }
            }
            if(bRoute)
            {
                // Index 0 is the "no route" entry, so previewing it only shows a toast.
                if (getTourLineIndex(mRouteList, lastTourLineName) == 0)
                {
                    String strMessage = OtherAppUtil.getLangStr("txt_route_line_pop");
                    Toast.makeText(NewGuidMapActivity_SdkMapNew.this, strMessage, Toast.LENGTH_SHORT).show();
                    return;
                }
                GlobalParam.tourDataUpdate(4);
                if (mapLayout != null)
                {
                    mapLayout.isPlayRoute = true;
                    mapLayout.chnageRouteLineCamera();
                    mapLayout.drawRouteLine();
                }
                // Previewing switches to route play with camera, line drawing and analog mode.
                changeMapMode(true);
            }else{
                mapLayout.isPlayRoute = false;
            }
        }
    }

    @Override
    public void sendMapParam(float zoom, double lat, double lng)
    {
        // Persists zoom and centre. getLastCoord and getMapZoom read them back on the next start.
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        mGlobalParam.setLastMapZoom(zoom);
        mGlobalParam.setLastUseLat(lat);
        mGlobalParam.setLastUseLng(lng);
        mGlobalParam.SaveObjectData();
    }

    @Override
    public void sceneMapFull(final int selectid)
    {
        // The saved line name applies only when the framed id is the tour the line belongs to.
        if (selectid == GlobalParam.getInstance().lastTourLineTourID)
        {
            lastTourLineName = GlobalParam.getInstance().getLastTourLineName();
        }
        else
        {
            lastTourLineName = "";
        }
        // After 200 ms the selection is cleared and all spots of the id are framed. mapLayout must
        // exist by then.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mapLayout.clearSelectMarker();
                mapLayout.changeAllSpotCamera(selectid);
            }
        }, 200L);
    }


    @Override
    public void onMapClickStateChanged(ITourData tmpData, int eventCode)
    {
        MyApp.saveLog("onMapClickStateChanged called", "markerClick.log");
        if (tmpData == null)
        {
            return;
        }
        MyApp.saveLogAbsolute("onMapClickStateChanged start..."+tmpData.getTourName(), "a.log");
        ITourData tmpNewData = tmpData;
        // A sub-object is swapped for its full cached object when one exists. The offline checks
        // below then apply only to objects still not loaded.
        if (tmpData instanceof SubObject)
        {
            MyApp.saveLogAbsolute("onMapClickStateChanged is SubObject", "a.log");
            ITourData tmpsub = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tmpData.getTourId());
            if (tmpsub != null)
            {
                MyApp.saveLogAbsolute("onMapClickStateChanged load ok...", "a.log");
                tmpNewData = tmpsub;
            }
        }
        // Event 2 (enter): a spot (type 3) opens its detail. Other objects become the last
        // selection and the map frames them. Uncached data needs a network connection.
        if (eventCode == 2)
        {
            if (tmpNewData instanceof SubObject)
            {
                int networkstatus = MyApp.checkNetworkStatus();
                if (networkstatus == 0)
                {
                    String strNetworkInfo = OtherAppUtil.getLangStr("txt_network_status_info");
                    Toast.makeText(getApplicationContext(), strNetworkInfo, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            else if (tmpNewData instanceof SpotPlace)
            {
                ITourData spot = TourDataTool.getCompleteTourDataForId(tmpNewData.getTourId());
                if (spot == null)
                {
                    int networkstatus = MyApp.checkNetworkStatus();
                    if (networkstatus == 0)
                    {
                        String strNetworkInfo = OtherAppUtil.getLangStr("txt_network_status_info");
                        Toast.makeText(getApplicationContext(), strNetworkInfo, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                else
                {
                    tmpNewData = spot;
                }
            }
            MyApp.saveLog("sceneMapFull MapClickState_Enter called", "markerClick.log");
            if(tmpData.getTourType() == 3)
            {
                startSceneOrSpotPlaceShow(tmpNewData);
            }else {
                TourDataTool.setLast_select_spot(tmpData.getId(), tmpData.getTourType(), "NewGuidMapActivity_SdkMapNew NewMapClick.MapClickState_Enter");
                sceneMapFull(tmpData.getTourId());
            }
        }
        else if (eventCode == 1)
        {
            MyApp.saveLogAbsolute("onMapClickStateChanged MapClickState_Play..", "a.log");
            MyApp.saveLog("sceneMapFull MapClickState_Play called", "markerClick.log");
            if (tmpNewData instanceof SubObject)
            {
                int networkstatus = MyApp.checkNetworkStatus();
                if (networkstatus == 0)
                {
                    String strNetworkInfo = OtherAppUtil.getLangStr("txt_network_status_info");
                    Toast.makeText(getApplicationContext(), strNetworkInfo, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            else if (tmpNewData instanceof SpotPlace)
            {
                ITourData spot = TourDataTool.getCompleteTourDataForId(tmpNewData.getTourId());
                if (spot == null)
                {
                    int networkstatus = MyApp.checkNetworkStatus();
                    if (networkstatus == 0)
                    {
                        String strNetworkInfo = OtherAppUtil.getLangStr("txt_network_status_info");
                        Toast.makeText(getApplicationContext(), strNetworkInfo, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                else
                {
                    tmpNewData = spot;
                }
            }
            boolean bThree = MyApp.ThreeNetWorkCondition(tmpNewData);
            if (bThree)
            {
                CreateDialogUtil.createNoAudioDialog(NewGuidMapActivity_SdkMapNew.this, tmpNewData);
                return;
            }
            MyApp.saveLogAbsolute("onMapClickStateChanged MapClickState_Play  bThree=" + bThree, "a.log");
            thirdpartyNavigationUtil.initThirdpartyNavi(tmpNewData.getTourLat(), tmpNewData.getTourLng(), tmpNewData.getTourName());
            setSelectObject(tmpNewData);
            markerClick();
        }
        else if (eventCode == 3)
        {
            MyApp.saveLog("MapClickState_Detail called", "markerClick.log");

            if (tmpNewData instanceof SubObject)
            {
                int networkstatus = MyApp.checkNetworkStatus();
                if (networkstatus == 0)
                {
                    String strNetworkInfo = OtherAppUtil.getLangStr("txt_network_status_info");
                    Toast.makeText(getApplicationContext(), strNetworkInfo, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            else if (tmpNewData instanceof SpotPlace)
            {
                ITourData spot = TourDataTool.getCompleteTourDataForId(tmpNewData.getTourId());
                if (spot == null)
                {
                    int networkstatus = MyApp.checkNetworkStatus();
                    if (networkstatus == 0)
                    {
                        String strNetworkInfo = OtherAppUtil.getLangStr("txt_network_status_info");
                        Toast.makeText(getApplicationContext(), strNetworkInfo, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                else
                {
                    tmpNewData = spot;
                }
            }
            startSceneOrSpotPlaceShow(tmpNewData);
        }
        else if (eventCode == 5)
        {
            MyApp.saveLog("MapClickState_Guide called", "markerClick.log");
            thirdpartyNavigationUtil.initThirdpartyNavi(tmpNewData.getTourLat(), tmpNewData.getTourLng(), tmpNewData.getTourName());
            thirdpartyNavigationUtil.show();
        }
        else if (eventCode == 6)
        {
            MyApp.saveLog("MapClickState_Calib called", "markerClick.log");
            int networkstatus = MyApp.checkNetworkStatus();
            if (networkstatus == 0)
            {
                String strNetworkInfo = OtherAppUtil.getLangStr("txt_network_status_info");
                Toast.makeText(getApplicationContext(), strNetworkInfo, Toast.LENGTH_LONG).show();
                return;
            }
            createCalibSelectDialog(tmpNewData);
        }
        else if (eventCode == 4)
        {
            if (MyApp.isMediaPlaying())
            {
                return;
            }
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mapLayout.clearSelectMarker();
                }
            }, 300);
        }
    }

    /**
     * Rows depend on type. Type 3 shows all four, type 2 shows info, picture and location, and
     * types 0 and 1 show info and picture. Any row whose label stays empty (location or range) is
     * hidden.
     */
    private void createCalibSelectDialog(final ITourData tmpNewData)
    {
        if (tmpNewData == null)
        {
            return;
        }
        selectedTd = tmpNewData;

        choiceDialog = new android.app.AlertDialog.Builder(this).create();
        choiceDialog.show();
        Window window = choiceDialog.getWindow();
        window.setContentView(R.layout.view_share_experience);
        choiceDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        ll_spot_info = (LinearLayout) window.findViewById(R.id.ll_spot_info);
        ll_spot_info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (selectedTd != null)
                {
                    shareSpotInfo(selectedTd);
                    choiceDialog.dismiss();
                }
            }
        });
        ll_spot_pic = (LinearLayout) window.findViewById(R.id.ll_spot_pic);
        ll_spot_pic.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (selectedTd != null)
                {
                    shareSpotPic(selectedTd);
                    choiceDialog.dismiss();
                }
            }
        });
        ll_spot_location = (LinearLayout) window.findViewById(R.id.ll_spot_location);
        ll_spot_location.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (selectedTd != null)
                {
                    shareSpotLocaition(selectedTd);
                    choiceDialog.dismiss();
                }
            }
        });
        ll_spot_range = (LinearLayout) window.findViewById(R.id.ll_spot_range);
        ll_spot_range.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (selectedTd != null)
                {
                    shareSpotRange(selectedTd);
                    choiceDialog.dismiss();
                }
            }
        });

        tv_title_info = (TextView) window.findViewById(R.id.tv_title_info);
        String info = OtherAppUtil.getLangStr("share_experience_dialog");
        String formatInfo = String.format(info, tmpNewData.getTourName());
        tv_title_info.setText(formatInfo);
        tv_spot_info = (TextView) window.findViewById(R.id.tv_spot_info);
        tv_spot_pic = (TextView) window.findViewById(R.id.tv_spot_pic);

        tv_spot_info.setText(OtherAppUtil.getLangStr("spot_info"));
        tv_spot_pic.setText(OtherAppUtil.getLangStr("spot_pic"));

        tv_spot_location = (TextView) window.findViewById(R.id.tv_spot_location);
        tv_spot_range = (TextView) window.findViewById(R.id.tv_spot_range);

        tv_spot_location.setText(OtherAppUtil.getLangStr("spot_location"));
        tv_spot_range.setText(OtherAppUtil.getLangStr("spot_range"));

        String title_tv_spot_info = "";
        String title_tv_spot_pic = "";
        String title_tv_spot_location = "";
        String title_tv_spot_range = "";

        int type = selectedTd.getTourType();
        if (type == 3)
        {
            // 景点
            title_tv_spot_info = OtherAppUtil.getLangStr("spot_info");
            title_tv_spot_pic = OtherAppUtil.getLangStr("spot_pic");
            title_tv_spot_location = OtherAppUtil.getLangStr("spot_location");
            title_tv_spot_range = OtherAppUtil.getLangStr("spot_range");
        }
        else if (type == 0)
        {
            // 城市
            title_tv_spot_info = OtherAppUtil.getLangStr("city_calib_info");
            title_tv_spot_pic = OtherAppUtil.getLangStr("city_calib_pic");
        }
        else if (type == 1)
        {
            // 国家
            title_tv_spot_info = OtherAppUtil.getLangStr("country_info");
            title_tv_spot_pic = OtherAppUtil.getLangStr("country_pic");
        }
        else if (type == 2)
        {
            // 景区scene
            title_tv_spot_info = OtherAppUtil.getLangStr("scene_info");
            title_tv_spot_pic = OtherAppUtil.getLangStr("scene_pic");
            title_tv_spot_location = OtherAppUtil.getLangStr("scene_location");

        }

        tv_spot_info.setText(title_tv_spot_info);
        tv_spot_pic.setText(title_tv_spot_pic);
        tv_spot_location.setText(title_tv_spot_location);

        if (title_tv_spot_location.equals(""))
        {
            ll_spot_location.setVisibility(View.GONE);
        }
        if (title_tv_spot_range.equals(""))
        {
            ll_spot_range.setVisibility(View.GONE);
        }

        choiceDialog.show();
    }

    /**
     * Each correction screen receives only the "itourid" extra. A null object starts the screen
     * without it.
     */
    private void shareSpotInfo(ITourData tmpNewData)
    {
        Intent intent = new Intent();
        if (tmpNewData != null)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("itourid", tmpNewData.getTourId());
            intent.putExtras(bundle);
        }
        intent.setClass(NewGuidMapActivity_SdkMapNew.this, SpotOtherErrorActivity.class);
        startActivity(intent);
    }

    private void shareSpotPic(ITourData tmpNewData)
    {
        Intent intent = new Intent();
        if (tmpNewData != null)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("itourid", tmpNewData.getTourId());
            intent.putExtras(bundle);
        }
        intent.setClass(NewGuidMapActivity_SdkMapNew.this, SpotImageErrorActivity.class);
        startActivity(intent);
    }

    private void shareSpotLocaition(ITourData tmpNewData)
    {
        Intent intent = new Intent();
        if (tmpNewData != null)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("itourid", tmpNewData.getTourId());
            intent.putExtras(bundle);
        }
        intent.setClass(NewGuidMapActivity_SdkMapNew.this, SpotLocationErrorActivity.class);
        startActivity(intent);
    }

    private void shareSpotRange(ITourData tmpNewData)
    {
        Intent intent = new Intent();
        if (tmpNewData != null)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("itourid", tmpNewData.getTourId());
            intent.putExtras(bundle);
        }
        intent.setClass(NewGuidMapActivity_SdkMapNew.this, SpotRangeErrorActivity.class);
        startActivity(intent);
    }

    /**
     * Prefers the full cached object over a sub-object, so later playback and detail use complete
     * data.
     */
    private void setSelectObject(ITourData tmpNewData)
    {
        selectObject = tmpNewData;
        if (tmpNewData instanceof SubObject)
        {
            ITourData tmpC = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tmpNewData.getTourId());
            if (tmpC != null)
            {
                selectObject = tmpC;
            }
        }
    }

    public void startMapTraceLine()
    {
        if (mapLayout != null)
            mapLayout.startTraceLine();
    }

    public void clearMapTraceLine()
    {
        if (mapLayout != null)
            mapLayout.clearAllTraceLine();
    }

    /**
     * The audio play view may show only while the foot pop menu is closed.
     */
    @Override
    protected boolean canShowViewAudioPlay()
    {
        if (!popview_foot.isShow())
            return true;
        return false;
    }

    @Override
    public void onSpeakProgress(AudioProcessInfo processinfo)
    {

    }

}
