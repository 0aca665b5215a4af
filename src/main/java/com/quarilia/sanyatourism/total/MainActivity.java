/*
 * Main screen of the app: it builds a toolbar, a side navigation drawer and a tab pager of
 * fragments, and at startup it registers broadcast receivers, checks activation, offers to upload
 * collected data and may open the map guide on its own. onCreate fills iCurrentId and iCurrentType
 * before loadView, because initView reads them to hide menu items. initFragments runs after the
 * views exist so its adapter can be attached to viewPager. The five receivers registered in
 * onCreate are released together in onDestroy, while the connectivity receiver is tied to onResume
 * and onPause. Each activation path, whether through the Play billing inventory or the server,
 * ends by broadcasting ACTIVATEREFRESH, which this activity's own receiver turns into a refresh of
 * the main fragment's top message.
 */
package com.quarilia.sanyatourism.total;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.SpeechUtility;
import com.ta.utdid2.android.utils.NetworkUtils;
import com.yeecailib.googlepayment.util.IabHelper;
import com.yeecailib.googlepayment.util.IabResult;
import com.yeecailib.googlepayment.util.Inventory;
import com.yeecailib.googlepayment.util.Purchase;
import com.quarilia.sanyatourism.AudioTourSetActivity;
import com.quarilia.sanyatourism.AuthorInformation;
import com.quarilia.sanyatourism.ForJson.JsonFDate;
import com.quarilia.sanyatourism.ForJson.MainResourceInfo;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.NewGuidMapActivity_SdkMapNew;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.ShowFootListV2;
import com.quarilia.sanyatourism.WebMoreApp;
import com.quarilia.sanyatourism.WebViewWindow;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.HotSpot;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.floatwindow.FenceTool;
import com.quarilia.sanyatourism.floatwindow.FloatWindowService;
import com.quarilia.sanyatourism.guidedevice.ApplyConfigClass;
import com.quarilia.sanyatourism.guidedevice.ConfigReader;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.map.utils.PackageInfos;
import com.quarilia.sanyatourism.happytour.utils.Configure;
import com.quarilia.sanyatourism.happytour.utils.DebugTool;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.GooglePlayUtil;
import com.quarilia.sanyatourism.happytour.utils.MD5Util;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.feedBackUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.image.NewImageUtil;
import com.quarilia.sanyatourism.pay.AsyncTaskActivateVerify;
import com.quarilia.sanyatourism.pay.AsyncTaskGetUserCode;
import com.quarilia.sanyatourism.pay.AuthCodeManageActivity;
import com.quarilia.sanyatourism.pay.LoginByAlipayCompareActivity;
import com.quarilia.sanyatourism.pay.LoginByPhoneCompareActivity;
import com.quarilia.sanyatourism.pay.PayMethodSelectGroupForGoogleActivity;
import com.quarilia.sanyatourism.receiver.Dar;
import com.quarilia.sanyatourism.service.ApkVersionVerify;
import com.quarilia.sanyatourism.service.AsyncTaskApkVersionVerify;
import com.quarilia.sanyatourism.service.EvilTransform;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.ZipUtil;
import com.quarilia.sanyatourism.service.myService;
import com.quarilia.sanyatourism.share_to_free.ShareToFreeDialog;
import com.quarilia.sanyatourism.total.common.YeecaiShareUtil;
import com.quarilia.sanyatourism.total.download.DownloadActivity;
import com.quarilia.sanyatourism.total.download.DownloadService;
import com.quarilia.sanyatourism.total.fragment.AllSpotFragment;
import com.quarilia.sanyatourism.total.fragment.MainFragment;
import com.quarilia.sanyatourism.total.fragment.MainFragmentV2;
import com.quarilia.sanyatourism.total.fragment.MyFragment;
import com.quarilia.sanyatourism.total.fragment.NewDestinationFragment;
import com.quarilia.sanyatourism.total.fragment.RouteFragment;
import com.quarilia.sanyatourism.total.fragment.RouteMainFragment;
import com.quarilia.sanyatourism.total.imagedownloader.ImageDownloaderClass;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.model.ModelCityObject;
import com.quarilia.sanyatourism.total.model.ModelSceneObject;
import com.quarilia.sanyatourism.total.model.ModelSpotObject;
import com.quarilia.sanyatourism.total.model.RecommendObject;
import com.quarilia.sanyatourism.total.model.TopRecommendObject;
import com.quarilia.sanyatourism.total.model.UserObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.total.user.FavoritiesActivity;
import com.quarilia.sanyatourism.total.user.GetRouteLineCollectAsyncTask;
import com.quarilia.sanyatourism.total.user.LoginActivity;
import com.quarilia.sanyatourism.total.user.ModifyInfomationActivity;
import com.quarilia.sanyatourism.total.user.RouteLineCollectActivity;
import com.quarilia.sanyatourism.total.util.EnterGuiderUtil;
import com.quarilia.sanyatourism.total.util.MobclickAgentUtil;
import com.quarilia.sanyatourism.total.widget.CustomViewPager;
import com.quarilia.sanyatourism.total.widget.DialogPlus;
import com.quarilia.sanyatourism.total.widget.ProgressHUD;
import com.quarilia.sanyatourism.trace.DialogUtil;
import com.quarilia.sanyatourism.tts.AudioPlayUtil;
import com.quarilia.sanyatourism.tts.TtsService;
import com.quarilia.sanyatourism.upload.HttpMultipartPost;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用的主界面。其中有Tab标签可以在不同信息中进行切换。
 */
public class MainActivity extends MyActivity implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, PopupMenu.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        ViewPager.OnPageChangeListener, MainFragment.OnMainFragmentLoaded, ShareToFreeDialog.SharedToFreeDialogButtonPressListener,
        DialogInterface.OnDismissListener,ShareToFreeDialog.SharedToFreeDialogSetInfoListener, HttpMultipartPost.OnHttpMultipartPostFinishListener {
    /**
     * Request code passed to startActivityForResult when gotoModifyInfomationActivity opens the
     * user-information screen.
     */
    public static final int GOTO_MODIFYINFOMATIONACTIVITY = 321;
    private DrawerLayout drawerLayout;
    private LinearLayout ll_left;
    private LinearLayout ll_search;
    private LinearLayout ll_splash;

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private View view_1;
    private CustomViewPager viewPager;
    /**
     * Adapter over the fragment list built in initFragments; when the activity is recreated from
     * saved state, onCreate calls notifyDataSetChanged on it.
     */
    private LuyouFragmentPagerAdatper luyouFragmentPagerAdatper;

    private NavigationView navigationView;
    private LinearLayout ll_user;

    private ShareToFreeDialog shareToFreeDialog;
    private DialogPlus submitProgressDialog;
    /**
     * Created during field initialisation on the thread that builds the activity, so its runnables
     * run there. It carries every delayed step here: the 3-second map auto-entry, the 1-second
     * location start, delayedShow's progress dialog and the 700 ms splash fade.
     */
    final Handler postHandler = new Handler();

    private ImageView iv_user_image;
    private ImageView iv_face;
    private TextView tv_alias;
    private LinearLayout ll_modify;
    private View view_i_want_to_free;
    /**
     * True while the splash fade is running, so a second post from onMainFragmentLoaded does not
     * start the same animation again.
     */
    private boolean isAnimationStarted;

    private ProgressHUD progressHUD;
    private MainFragmentV2 mainFragment;
    private NewDestinationFragment newDestinationFragment;
    private RouteFragment routeFragment;
    /**
     * Snapshot of the last known location taken in onCreate; getLoctionSuccessBroadcastReceiver
     * compares fresh values against it and overwrites it when they change.
     */
    private int lastKnowCityId;
    private int lastKnowCityType;

    /**
     * Built first in initICurrentIdAndType and replaced in gotoTour's map-mode branch. gotoTour's
     * other branch uses whatever instance is already here, so initICurrentIdAndType must have run
     * before it; onResume hides its dialog.
     */
    public EnterGuiderUtil enterGuiderUtil;

    private String TAG = "MainActivity";

    /**
     * Its helper is checked by mConsumeFinishedListener before any consumption result is logged.
     */
    AudioPlayUtil audioPlayUtil = new AudioPlayUtil();

    /*点击apk下载链接点击安装相关代码如下*/
    String downFileName = "update.apk";
    /**
     * Progress dialog for an APK download. showDownProgress creates it; it is cancelled by the
     * polling thread and also by the download-complete receiver, whichever comes first.
     */
    private ProgressDialog pDialog =null;
    /**
     * Download percentage from 0 to 100, written by the polling thread in showDownProgress; the
     * poll loop stops once it reaches 100.
     */
    private int iCount = 0;
    // 下载对象的id
    Long mId;
    // 广播接收者，接收下载状态
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Reacts only to the download whose id down() stored in mId, so other downloads finishing
        // on the device are ignored. listener() registers it and it unregisters itself after
        // starting the installer, so it handles one update per registration.
        @Override
        public void onReceive(Context context, Intent intent) {
            //判断这次广播是否是我们的下载
            long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // EXTRA_DOWNLOAD_ID falls back to -1 when the extra is missing, and that value is not
            // a DownloadManager id.
            if (mId == completeDownLoadId) {
                //获取文件路径,打开文件
                File file = getExternalFilesDir( "DownLoad/" + downFileName);
                // The installer intent targets the same path that down() gave to the download,
                // getExternalFilesDir("DownLoad/" + downFileName).
                Intent intentFile = new Intent(Intent.ACTION_VIEW);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //7.0以上
                        intentFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The authority string has to match the FileProvider declared for the app,
                        // or getUriForFile throws.
                        Uri contentUri = FileProvider.getUriForFile(context, "com.quarilia.sanyatourism.fileProvider", file);
                        intentFile.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        intentFile.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    }
                } catch (Exception e) {

                }

                // The progress dialog may still be showing if the polling thread has not yet seen
                // 100%, so it is closed before the installer starts.
                if (pDialog != null) {
                    pDialog.cancel();
                }
                // 执行动作
                intentFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentFile);
                Toast.makeText(MainActivity.this, OtherAppUtil.getLangStr("txt_soft_update_start_run_update"), Toast.LENGTH_SHORT).show();
                // Unregistering here means the next update download has to register again through
                // listener().
                unregisterReceiver(broadcastReceiver);
            }
        }
    };


    /**
     * Opens the system screen that asks the user to make the given component a device
     * administrator, with a fixed explanation text and request code 100.
     */
    private void showAdminManagement(ComponentName mName) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mName);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "activity device");
        startActivityForResult(intent, 100);
    }

    /**
     * Set only in custom guide mode in onCreate; they stay null otherwise.
     */
    ComponentName mAdminName;
    DevicePolicyManager mDPM;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApp.saveLogAbsolute("MainActivity onCreate...","beanconxy.txt");
        MyApp.saveLog("MainActivity onCreate...","alog.txt");

        // Clears the exit code that createQuitGuideModeDialog stores when the user quits guide
        // mode with a valid code.
        OtherAppUtil.setLastExitCode("");

        // The empty statement skips the block in normal mode. In custom guide mode the activity
        // asks for device-admin rights for Dar when they are not active yet, and it starts
        // myService.
        if((!ConfigReader.isCustomGuideMode()))
            ;
        else
        {
            mAdminName = new ComponentName(this, Dar.class);
            mDPM = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
            if(!mDPM.isAdminActive(mAdminName))
            {
                showAdminManagement(mAdminName);
            }
            Intent startIntent = new Intent(this, myService.class);
            startService(startIntent);
        }

        // Starts the download service before any receiver for DOWNLOAD_ACTION_SUCCESS is
        // registered; completions are picked up by downloadOKBroadcastReceiver.
        DownloadService.startDownloadService(this);

        DebugTool.getElapseTime("MainActivity onCreate");

        // The real screen size is passed to DefinitionAdv once, at creation.
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        defaultDisplay.getMetrics(dm);
        DefinitionAdv.setScreen(dm.widthPixels,dm.heightPixels);

        // Each download that DownloadService finishes makes the main fragment refresh its
        // downloaded destinations.
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction(DownloadService.DOWNLOAD_ACTION_SUCCESS);
        registerReceiver(downloadOKBroadcastReceiver,downloadFilter);

        // ACTIVATEREFRESH is sent by sendActivateAction, which every path of activateVerify_server
        // ends with, so the main fragment's top message follows the activation result.
        IntentFilter activateFilter = new IntentFilter();
        activateFilter.addAction(AudioPlayUtil.ACTIVATEREFRESH);
        registerReceiver(getActivateResfreshBroadcastReceiver,activateFilter);

        // Location results broadcast under this action update the last-known city snapshot held in
        // lastKnowCityId and lastKnowCityType.
        IntentFilter locationFilter = new IntentFilter();
        locationFilter.addAction("AmapWifiLocationAction");
        registerReceiver(getLoctionSuccessBroadcastReceiver,locationFilter);

        // Taken before any location broadcast can arrive, so the receiver's first comparison is
        // against the stored location.
        lastKnowCityId = TourDataTool.getLastKnownLocationId();
        lastKnowCityType = TourDataTool.getLastKnownLocationObjectType();

        //全局广播，延迟停止媒体播放
        IntentFilter f = new IntentFilter();
        // The action string is matched character for character in generalBroadcastReceiver, so
        // senders and receiver must use the same spelling.
        f.addAction("DELAYED_STOP_MEDIA_EVNET");
        registerReceiver(generalBroadcastReceiver,f);

        // Lets other components ask for a version check of a given package; the receiver calls
        // startCheckSoftUpdate.
        IntentFilter softUpdateFilter = new IntentFilter();
        softUpdateFilter.addAction("SoftUpdateBroadcast");
        registerReceiver(SoftUpdateBroadcastReceiver,softUpdateFilter);

        int labelSize =  MyApp.getLabelSize();

        MyApp.saveLogAbsolute("MainActivity onCreate... 1","beanconxy.txt");

        // The order matters. initICurrentIdAndType fills iCurrentId and iCurrentType, which
        // initView (inside loadView) reads to hide menu items. initFragments then needs the
        // viewPager and tabLayout that initView created.
        initICurrentIdAndType();
        loadView();

        MyApp.saveLog("MainActivity 2 ","mainactivity.log");

        initFragments();
        MyApp.saveLog("MainActivity 3 ","mainactivity.log");

        Intent intent = getIntent();
        MyApp.saveLog("MainActivity 4 ","mainactivity.log");
        intent.getBooleanExtra("isNeedReLogin", false);

        // The splash is hidden at once on every start. onMainFragmentLoaded later fades it and
        // removes it from its parent if it is still attached.
        if (ll_splash != null) {
            ll_splash.setVisibility(View.GONE);
        }

        // A non-null bundle means the activity is being recreated after being killed. The splash
        // is detached and set to null so the fade posted by onMainFragmentLoaded finds nothing to
        // animate, and the adapter is told to redraw its pages.
        if (savedInstanceState == null) {
            Log.d("mainactivity","崩溃:正常启动");
            MyApp.saveLog("崩溃:正常启动","mainactivity.log");
        } else {
            Log.d("mainactivity","崩溃:被杀掉过了");
            MyApp.saveLog("崩溃:被杀掉过了","mainactivity.log");
            if (ll_splash != null) {
                ll_splash.setVisibility(View.GONE);
                ((ViewGroup) ll_splash.getParent()).removeView(ll_splash);
                ll_splash = null;
            }
            luyouFragmentPagerAdatper.notifyDataSetChanged();
        }
        MyApp.saveLog("MainActivity 6 ","mainactivity.log");

        // The map guide opens on its own only when the tour-filter marker is not set, the restart
        // marker is not set and a network is available. After 3 seconds the restart marker is
        // deleted and gotoMapGuide runs. For example, when checkNetworkStatus() returns 0 the app
        // stays on the main screen.
        if (!GlobalParam.getTourFilterMarkerStatus(DefinitionAdv.getTourFilterPath())) {
            if (GlobalParam.getTourFilterMarkerStatus(DefinitionAdv.getRestartMarkerPath())) {
                //重启，不进入地图
            } else {
                if (MyApp.checkNetworkStatus() == 0) {
                    //无网络，不进入地图
                } else {
                    //有网，进入地图
                    postHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GlobalParam.deleteTourFilterMarker(DefinitionAdv.getRestartMarkerPath());
                            gotoMapGuide();
                        }
                    }, 3000);
                }
            }
        }

        postHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 3000);

        // Passes this activity as the context for the region check; the true flag is forwarded
        // unchanged.
        GlobalParam.getInstance().checkUserIsChina(true, this);

        // Starts the zip-release task with an array of four null arguments.
        new AsyncTaskReleaseZip().execute(new Object[4]);

        //Google Payment测试
        MyApp.saveLog("OtherAppUtil.getExpiredDate() = "+OtherAppUtil.getExpiredDate(), "googlepayment.txt");
        MyApp.saveLog("isTrialApp OtherAppUtil.isTrialApp(MainActivity.this)="+OtherAppUtil.isTrialApp(MainActivity.this), "googlepayment.txt");
        MyApp.saveLog("isTrialApp OtherAppUtil.isInfinitePeriod()="+OtherAppUtil.isInfinitePeriod(), "googlepayment.txt");

        // The three values are read once and decide whether activation is verified at this start.
        boolean isTrialApp = OtherAppUtil.isTrialApp(MainActivity.this);
        boolean isInfinite = OtherAppUtil.isInfinitePeriod();
        int networkstatus = MyApp.checkNetworkStatus();

        // Verification runs for a trial app, or for a non-trial app whose period is not infinite
        // while a network is present. A non-trial app with an infinite period is never checked
        // here, and neither is a finite one with network status 0.
        if(isTrialApp==true || ((isTrialApp == false) && (isInfinite==false) && (networkstatus>0)))
        {
            //启动登陆进行验证
            if(GooglePlayUtil.isGoogleVersion(MainActivity.this) == true)
            {
                // Play builds try the billing inventory first; activateVerify_google_list falls
                // back to activateVerify_server on every failure path.
                MyApp.saveLog("activateVerify_google called","googlepayment.txt");
                activateVerify_google_list(MainActivity.this);
            }
            else
            {
                activateVerify_server(MainActivity.this);
            }
        }

        // Initialises FenceTool's beacon and image maps once, at creation.
        FenceTool.initBeaconAndImageMap();

        // A pending upload is any regular file at any depth under the upload folder, or a zip left
        // by an earlier attempt. Passing false keeps the app running when the user declines.
        if ((fileCounter(strUploadFolderPath)>0)     //文件夹有文件
           || (FileUtil.fileExist(strZipFilePath)==true)  //压缩文件存在
        ) {
            //对话框，提示上传
            createDialogForUpload(MainActivity.this,false);
        }

        // For every app type except 2, wifi location starts one second after creation.
        if(GlobalParam.getCurrentAppType()!=2) {
            postHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyApp.startWifiLocation();
                }
            }, 1000);
        }

        // An empty path means no simulator; any other value starts the location simulator in
        // FloatWindowService with the given tag.
        String strSimulator = DefinitionAdv.getDefaultLocationSimulatorPath();

        if(!strSimulator.equals("")) {
            FloatWindowService.startSimulator(strSimulator, true, -1,"MainActivity_SdkMapNew oncreate ");
        }
    }

    /**
     * Uses this app's own package name and installed version string, and runs only when the
     * configuration allows update checks.
     */
    public void checkSoftUpdate()
    {
        if(ConfigReader.isCheckSoftUpdate() == true) { //可以更新的情况

            PackageInfos packageInfos = MyApp.getInstance().getPackageInfos();
            String packageName = packageInfos.appPackage;
            String strVersionCode = packageInfos.pkgVersion;
            startCheckSoftUpdate(packageName, strVersionCode);
        }
    }

    /**
     * Asks the server about a newer APK. Only status 111 is processed, and every JSON key is
     * optional with a default. The update dialog appears only when the response status is 1 and
     * needupdate is "y" in any case. For example,
     * {"status":1,"needupdate":"Y","url":"u","desc":"d"} calls down("u","d").
     */
    public void startCheckSoftUpdate(String packageName, String strVersionCode) {
        new AsyncTaskApkVersionVerify(MainActivity.this, packageName, strVersionCode, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject object) {

                // Any other connection status is dropped with no message to the user.
                if (object.getStatus() == 111) {
                    String raw = object.getRaw();

                    try {
                        // The defaults (status -1, empty strings) mean a response missing a key
                        // ends without a dialog.
                        int status = -1;
                        JSONObject jObject = new JSONObject(raw);
                        if(jObject.has("status"))
                            status = jObject.getInt("status");

                        String strURL = "";
                        if(jObject.has("url"))
                            strURL = jObject.getString("url");

                        String strForceUpdate = "";
                        if(jObject.has("forceupdateflag"))
                        {
                            strForceUpdate = jObject.getString("forceupdateflag");
                            strForceUpdate = strForceUpdate.toLowerCase();
                        }

                        String strNeedUpdate = "";
                        if(jObject.has("needupdate")) {
                            strNeedUpdate = jObject.getString("needupdate");
                            strNeedUpdate = strNeedUpdate.toLowerCase();
                        }

                        String strDescription = "";
                        if(jObject.has("desc"))
                            strDescription = jObject.getString("desc");

                        if (status == 1) {

                            if(strNeedUpdate.equalsIgnoreCase("y")) {
                                down(strURL, strDescription);
                                if(strForceUpdate.equalsIgnoreCase("y")) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A malformed response is written to the MainActivity.txt log through
                        // Loge, and the check is abandoned.
                        MainActivity.Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());

                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }
    /*从栏目页面下载文件*/
    private void down(final String url,String strDescription) {
        // The localized default message is kept unless the server description is longer than one
        // character; "" or "x" keeps the default.
        String msg = OtherAppUtil.getLangStr("txt_soft_update_default_desc");

        if(strDescription.length()>1)
            msg = strDescription;

        // The file name is the MD5 of the URL plus ".apk", so each distinct URL gets its own file.
        // The completion receiver rebuilds the path from this same field.
        downFileName = MD5Util.getStringMd5(url)+".apk";

        final String msg2 = msg;
        final String strSoftUpdateTitle = OtherAppUtil.getLangStr("txt_soft_update_title");
        String strNegativeButtonMsg = OtherAppUtil.getLangStr("txt_soft_update_btn_cancle");
        String strPositive = OtherAppUtil.getLangStr("txt_soft_update_btn_ok");
        // A dialog that cannot be dismissed by touching outside. Cancel only dismisses it; OK
        // starts the download, registers for completion and shows the progress dialog.
        new AlertDialog.Builder(this).setCancelable(false).setTitle(strSoftUpdateTitle).setMessage(msg).setNegativeButton(strNegativeButtonMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(strPositive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // mId must be set before showDownProgress polls by it and before the receiver
                // compares against it, which is why it is assigned first.
                mId = ApkVersionVerify.downLoadApk(MainActivity.this,strSoftUpdateTitle,url,downFileName);   //开始下载,同时返回了下载id
                listener();
                dialog.dismiss();
                showDownProgress(msg2);
            }
        }).create().show();

    }

    /**
     * Shows a horizontal progress dialog that cannot be cancelled, then a plain thread polls
     * DownloadManager every 400 ms by mId. The loop ends at 100% or on STATUS_FAILED, and the
     * thread then cancels the dialog.
     */
    private void showDownProgress(String strMsg)
    {
        iCount = 0;
        pDialog = new ProgressDialog(MainActivity.this);  // 创建一个进度条对话框
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  // 设置进度条风格
        pDialog.setTitle(OtherAppUtil.getLangStr("txt_soft_update_title"));
        pDialog.setMessage(strMsg);  // 设置提示信息
        pDialog.setIcon(R.drawable.icon);  // 设置标题的图标
        // This initial value is replaced by the first successful poll.
        pDialog.setProgress(100);  // 设置当前进度
        pDialog.setIndeterminate(false);  // 设置此进度条是否接收具体的值

        pDialog.setCancelable(false);  // 设置是否可以取消
        pDialog.show();  // 让ProgressDialog显示

        new Thread() {
            @Override
            public void run() {
                try {
                    while (iCount < 100) {
                        //下载状态的查询和处理
                        DownloadManager.Query query = new DownloadManager.Query();
                        //通过ID向下载管里查询下载信息
                        query.setFilterById(mId);
                        // A null or empty cursor, as before the download is listed, just waits for
                        // the next poll.
                        Cursor c = ((DownloadManager) MainActivity.this.getSystemService(DOWNLOAD_SERVICE)).query(query);

                        if (c != null && c.moveToFirst()) {
                            //下载的文件总大小
                            int totalSize = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                            //截止目前已经下载的文件总大小
                            int currentSize = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                            int total, current;

                            //获取整数形式的百分比数
                            total = c.getInt(totalSize);
                            current = c.getInt(currentSize);
                            // The percentage is floored, so 3,500,000 of 7,000,000 bytes gives 50,
                            // and 999 of 1000 bytes gives 99. The loop therefore ends on its own
                            // only once every byte has arrived.
                            float percent = (float) Math.floor((float) current / total * 100);
                            iCount = (int)percent;
                            // 更改ProgressDialog的进度条
                            pDialog.setProgress(iCount);
                            // On failure the cursor is closed here, because the break skips the
                            // close below.
                            if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                                c.close();
                                break;
                            }
                        }
                        if (c != null) {
                            c.close();
                        }
                        // Poll interval of 400 ms between queries.
                        Thread.sleep(400);
                    }
                    pDialog.cancel();
                } catch (InterruptedException e) {
                }
            }
        }.start();


    }
    /*绑定事件 利用了广播绑定安装事件*/
    private void listener() {
        // Registered only after the user accepts an update; the receiver removes itself once it
        // has launched the installer.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Entry point used by onCreate to build the views; it only delegates to initView.
     */
    public void loadView()
    {
        initView();
    }

    //计算文件个数

    private int fileCounter(String url)
    {
        // Counts regular files below a path, going into subfolders; folders are not counted
        // themselves. A missing path or a path that is a file gives 0. A folder holding a.txt and
        // sub/b.txt, sub/c.txt gives 3.
        File file=new File(url); //获取其file对象
        File[] fs=file.listFiles();  //遍历path下的文件和目录，放在File数组中
        int iFile = 0;

        if (!file.exists()||file.isFile())   //当为文件，或者文件不存在，则返回0
        {
            iFile = 0;
        }
        else {
            for (int i = 0; i < fs.length; i++) {
                File f = fs[i];
                if (f.isFile()) {
                    iFile++;
                } else {
                    iFile+=fileCounter(f.getAbsolutePath());
                }
            }
        }
        return iFile;
    }


    /**
     * Folder of collected data and the zip built from it. onHttpMultipartPostFinished deletes both
     * after an upload, and both are checked at startup and on exit to decide whether to prompt.
     */
    String strUploadFolderPath = DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH;
    String strZipFilePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + "myzip.zip";
    /**
     * Zips the upload folder into strZipFilePath, then posts that one file. This activity is the
     * finish listener, so cleanup happens in onHttpMultipartPostFinished. A zip failure is only
     * printed, and the post still runs with whatever file is there.
     */
    private void uploadAllCalibData()
    {
        //压缩文件夹
        try {
            ZipUtil.zip(strUploadFolderPath,strZipFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<String> vecFilePath = new ArrayList();
        vecFilePath.add(strZipFilePath);
        //上传这个zip文件
        HttpMultipartPost mPost = new HttpMultipartPost(MainActivity.this, vecFilePath);
        mPost.onFinishListener = this;
        mPost.execute(new String[0]);
    }

    /**
     * Starts a version check for the package named in the broadcast. It does nothing while the
     * activity is finishing or when the intent or its action is null.
     */
    private BroadcastReceiver SoftUpdateBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context mContext, Intent intent) {

            if (isFinishing() == true) {
                return;
            }

            if (intent == null || intent.getAction() == null) {
                return;
            } else {
                String action = intent.getAction();
                MyApp.saveLog("SoftUpdateBroadcastReceiver action=" + action, "SoftUpdateBroadcastReceiver.txt");
                if (action.equals("SoftUpdateBroadcast")) {
                    String packageName = intent.getStringExtra("SoftUpdateBroadcastPackageName");
                    // The version sent is the fixed string "1.0", not the installed version of
                    // that package.
                    String strVersionCode = "1.0";
                    startCheckSoftUpdate(packageName, strVersionCode);
                }
            }
        }
    };

    /**
     * Refreshes the main fragment's downloaded destinations when DownloadService reports a
     * finished download; it does nothing in the route layout, where mainFragment is null.
     */
    private BroadcastReceiver downloadOKBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mainFragment != null)
                mainFragment.refreshDownloadDestination();
        }
    };

    /**
     * Updates the snapshot only when both the id and the type differ from the stored ones. A
     * change of id alone, with the same type, is left as it was.
     */
    private BroadcastReceiver getLoctionSuccessBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int lastCityId = TourDataTool.getLastKnownLocationId();
            int lastCityType = TourDataTool.getLastKnownLocationObjectType();
            if (lastCityId != lastKnowCityId && lastCityType != lastKnowCityType) {
                Log.d("devlog", "initData Called 1");
                lastKnowCityId = lastCityId;
                lastKnowCityType = lastCityType;
            }
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so weather is reloaded on connectivity
     * changes only while the screen is in the foreground.
     */
    private BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mainFragment != null) {
                mainFragment.reloadWeather();
            }
        }
    };

    private ClipboardManager mClipboard = null;

    /**
     * Passes the position to both FenceTool lookups, longitude first.
     */
    public void checkLocation(double longitude,double latitude)
    {
        FenceTool.getBeaconXY_by_alldata(longitude,latitude);
        FenceTool.getBeaconXY_simple(longitude,latitude);
    }


    /** google 支付用的返回信息*/


    public void activateVerify_google_list(final Context context) {

        // mHelper is static and is created only once, with the public key from OtherAppUtil; later
        // calls reuse it.
        if(mHelper == null) {
            String googlePublicKey = OtherAppUtil.getGooglePublicKey();
            mHelper = new IabHelper(context, googlePublicKey);
        }
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        // Setup is asynchronous. A failed setup, a disposed helper, a failed query or no remaining
        // days all fall back to activateVerify_server, so activation is still decided when billing
        // is unavailable.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                MyApp.saveLog("activateVerify_google_list finished.","googlepayment.txt");
                if (!result.isSuccess()) {
                    MyApp.saveLog("Problem setting up in-app billing: " + result,"googlepayment.txt");
                    MyApp.saveLog("Problem setting up in-app billing， 机器没有激活，需要进行trial","googlepayment.txt");
                    activateVerify_server(MainActivity.this);
                    return;
                }
                else
                {
                    MyApp.saveLog("activateVerify_google_list finished. continue","googlepayment.txt");
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null)
                {
                    MyApp.saveLog("mHelper == null， 机器没有激活，需要进行trial","googlepayment.txt");
                    activateVerify_server(MainActivity.this);
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                MyApp.saveLog("activateVerify_google_list successful. Querying inventory.","googlepayment.txt");
                // Queries owned items plus SKU details for the list from GooglePlayUtil; the
                // result arrives in mQueryFinishedListener.
                List<String> mSkuList = GooglePlayUtil.getGoogleSkuList(context);
                mHelper.queryInventoryAsync(true, mSkuList, mQueryFinishedListener);
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        // Decides activation from the inventory. A query failure or a null inventory goes to the
        // server check.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            MyApp.saveLog("onQueryInventoryFinished called","googlepayment.txt");
            if (result.isFailure() || inventory == null) {
                MyApp.saveLog("onQueryInventoryFinished errored， 当成机器没有激活，需要进行trial","googlepayment.txt");
                activateVerify_server(MainActivity.this);
                return;
            }

            //根据返回的信息赋值
            // Do we have the premium upgrade?
            String strPackageName = MyApp.getInstance().getPackageName();
            // The purchase is looked up with this app's package name as the SKU; the result and
            // the SKU details are only logged.
            Purchase premiumPurchase_scale = inventory.getPurchase(strPackageName);
            boolean mIsPremium = (premiumPurchase_scale != null);
            MyApp.saveLog("xxxxxs-----------   com.quarilia.sanyatourism mIsPremium = " + mIsPremium,"googlepayment.txt");

            if(inventory.getSkuDetails(strPackageName)!=null) {
                MyApp.saveLog(strPackageName+"  -----------  skuDetail is not null ","googlepayment.txt");
            }
            else
            {
                MyApp.saveLog(strPackageName+"  -----------  skuDetail is null ","googlepayment.txt");
            }

            // A negative day count is treated as not activated. For example, 30 is passed to
            // setExpireDateByDays and clears the activation code, while -1 sends the device to
            // activateVerify_server.
            int iDaysLeft = GooglePlayUtil.getDaysLeft(null, inventory);

            MyApp.saveLog("iDaysLeft = "+iDaysLeft,"googlepayment.txt");

            if(iDaysLeft>=0) //已激活
            {
                OtherAppUtil.setExpireDateByDays(iDaysLeft);
                OtherAppUtil.setActivateCode("");
                MyApp.saveLog("机器已经激活","googlepayment.txt");
            }
            else   //未激活，交给服务器验证
            {
                MyApp.saveLog("机器没有激活，需要进行trial","googlepayment.txt");
                activateVerify_server(MainActivity.this);
            }
        }
    };

    /** google 支付用的调用函数*/

    private void initPayment()
    {
        // Demo-style billing setup. It throws a RuntimeException for a placeholder key or a
        // package starting with com.example, then creates a new helper (replacing the static
        // mHelper) and, once setup is done, queries the inventory into mGotInventoryListener.
        String googlePublicKey = OtherAppUtil.getGooglePublicKey();
        String base64EncodedPublicKey = googlePublicKey;

        // Some sanity checks to see if the developer (that's you!) really followed the
        // instructions to run this sample (don't put these checks on your app!)
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }
        if (getPackageName().startsWith("com.example")) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }


        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Plain inventory query with no SKU list, unlike the one in
                // activateVerify_google_list.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // If productid is not owned, it launches the purchase flow under RC_REQUEST, and the
        // result arrives in mPurchaseFinishedListener. A null helper means it was disposed, and
        // the callback quits.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Do we have the premium upgrade?
            Purchase premiumPurchase = inventory.getPurchase(productid);
            boolean mIsPremium = (premiumPurchase != null);
            Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
            MyApp.saveLog("User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"),"googlepayment.txt");

            if (!mIsPremium) {
                mHelper.launchPurchaseFlow(MainActivity.this, productid,
                        RC_REQUEST, mPurchaseFinishedListener, "");
            }
        }
    };

    /**
     * The product SKU is the same string as the app package, which is also the key used in
     * mQueryFinishedListener.
     */
    String productid = "com.quarilia.sanyatourism";
    /**
     * Static, so it is shared by every instance of this activity. Listeners treat null as
     * "disposed" and return early.
     */
    public static IabHelper mHelper;
    static final int RC_REQUEST = 10001; // arbitrary request code for the purchase
    // Callback for when a purchase is finished

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A successful purchase of productid is consumed at once, which in in-app billing lets the
        // same SKU be bought again. Failures go to complain, which shows an alert.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);


            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }

            Log.d(TAG, "Purchase successful.");

            if (purchase.getSku().equals(productid)) {
                Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Checks audioPlayUtil's helper, not mHelper, before logging. It only logs success or
        // failure and grants nothing here.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (audioPlayUtil.getHelper() == null) return;

            if (result.isSuccess()) {
                MyApp.saveLog("Consumption successful. Provisioning.","googlepayment.txt");
            }
            else {
                MyApp.saveLog("Error while consuming: " + result,"googlepayment.txt");
            }
            MyApp.saveLog("End consumption flow.","googlepayment.txt");
        }
    };


    @Override
    protected void onDestroy() {
        // Releases the five receivers registered in onCreate. Each must still be registered, or
        // unregisterReceiver throws IllegalArgumentException.
        unregisterReceiverAll();
        super.onDestroy();
        MyApp.saveLog("MainActivity onDestroy...", "alog.txt");
    }

    /**
     * Logs the message with a fixed prefix and shows it in an alert that has a single OK button.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }


    /**
     * Counts back presses in onKeyDown. The first press shows an exit hint and any later press
     * takes the exit path.
     */
    private int backPressCount = 0;

    /**
     * 进入地图导览
     */
    private void gotoMapGuide() {
        // The last known location is stored as the selected spot before the map opens, so the map
        // starts there.
        TourDataTool.setLast_select_spot(TourDataTool.getLastKnownLocationId(), TourDataTool.getLastKnownLocationObjectType(),"MainActivity gotoMapGuide");
        Intent intent = new Intent(MainActivity.this, NewGuidMapActivity_SdkMapNew.class);
        startActivity(intent);
    }

    /**
     * Must match the registrations in onCreate one for one. networkBroadcastReceiver is left out
     * because onPause handles it.
     */
    private void unregisterReceiverAll()
    {
        unregisterReceiver(downloadOKBroadcastReceiver);
        unregisterReceiver(getActivateResfreshBroadcastReceiver);
        unregisterReceiver(getLoctionSuccessBroadcastReceiver);
        unregisterReceiver(generalBroadcastReceiver);
        unregisterReceiver(SoftUpdateBroadcastReceiver);

    }

    /**
     * An empty code shows a toast and leaves the dialog open. A code that ConfigReader accepts is
     * saved as the last exit code, then the activity finishes and the app quits. Any other code
     * just closes the dialog.
     */
    public void createQuitGuideModeDialog() {
        DialogUtil.createQuitGuideModeDialog(MainActivity.this, new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                String key = dialog.getInput().getText().toString();
                if (key.equals("")) {

                    Toast.makeText(MainActivity.this, OtherAppUtil.getLangStr("txt_guidemode_code_empty"), Toast.LENGTH_LONG).show();
                    return;
                }

                if (!ConfigReader.isQuitCustomGuideMode(key))
                    ;
                else {

                    OtherAppUtil.setLastExitCode(key);
                    finish();
                    MyApp.getInstance().quitApplication();
                }

                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                dialog.dismiss();
            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled here, and every back path returns true or exits the process, so the key
        // never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // In custom guide mode, back always asks for the quit code instead of leaving.
            if(ConfigReader.isCustomGuideMode())
            {
                createQuitGuideModeDialog();
                return true;
            }

            // The first press only shows the exit hint.
            if(backPressCount==0)
            {
                backPressCount++;

                String strNote = OtherAppUtil.getLangStr("app_exit_info");
                Toast.makeText(this, strNote, Toast.LENGTH_SHORT).show();
                return true;
            }
            else
            {
                // With data still waiting to upload, the prompt opens with bFinish true, so
                // declining it quits the app.
                if ((fileCounter(strUploadFolderPath)>0)     //文件夹有文件
                        || (FileUtil.fileExist(strZipFilePath)==true)
                ) {
                    //对话框，提示上传
                    createDialogForUpload(MainActivity.this, true);

                    return true;
                }
                // Quits the application, finishes, then ends the process.
                MyApp.getInstance().quitApplication();
                finish();
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private void initView() {
        setContentView(R.layout.activity_main);

        ll_splash = (LinearLayout) findViewById(R.id.ll_splash);
        // Setting a listener, even null, makes the view clickable, so the splash takes touches
        // instead of letting them reach the views behind it.
        ll_splash.setOnClickListener(null);



        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        iv_face = (ImageView) findViewById(R.id.iv_face);
        ll_left = (LinearLayout) findViewById(R.id.ll_left);
        ll_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });
        ll_search = (LinearLayout) findViewById(R.id.ll_search);

        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoSearchActivity();
            }
        });
        view_1 = (View) findViewById(R.id.view_1);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        Log.e("RouteMainFragment", "tabLayout.getHeight()=" + tabLayout.getHeight());
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        viewPager.setNestedScrollingEnabled(false);

        viewPager.addOnPageChangeListener(this);
        // Later replaced in initFragments by the number of tabs.
        viewPager.setOffscreenPageLimit(3);

        navigationView = (NavigationView) findViewById(R.id.navigationView);

        // An empty header view is added ahead of the menu items.
        View view = new View(this);
        navigationView.addHeaderView(view);
        navigationView.setNavigationItemSelectedListener(this);
        //修改字体颜色
        ColorStateList csl = ColorStateList.valueOf(0xff000000);
        navigationView.setItemTextColor(csl);
        navigationView.setItemIconTintList(csl);

        ll_user = (LinearLayout) findViewById(R.id.ll_user);
        ll_user.setOnClickListener(this);
        iv_user_image = (ImageView) findViewById(R.id.iv_user_image);
        iv_user_image.setOnClickListener(this);
        LinearLayout ll_user_user_area = (LinearLayout) findViewById(R.id.ll_user_area);
        tv_alias = (TextView) findViewById(R.id.tv_alias);
        ll_user.setOnClickListener(this);
        ll_modify = (LinearLayout) findViewById(R.id.ll_modify);
        ll_modify.setOnClickListener(this);
        String strTitle = OtherAppUtil.getLangStr("txt_privacy");

        // App type 1 inflates menu_drawer3; the other types inflate menu_drawer and hide favorite,
        // line and download. Each id passed to findItem must exist in the inflated menu, or
        // setTitle is called on null.
        if (GlobalParam.getCurrentAppType() == 1) {
            navigationView.inflateMenu(R.menu.menu_drawer3);
            navigationView.getMenu().findItem(R.id.menu_my_download).setTitle(OtherAppUtil.getLangStr("my_download"));
            navigationView.getMenu().findItem(R.id.menu_my_footpoint).setTitle(OtherAppUtil.getLangStr("my_footpoint"));
            navigationView.getMenu().findItem(R.id.menu_setting).setTitle(OtherAppUtil.getLangStr("setting"));
            navigationView.getMenu().findItem(R.id.menu_code).setTitle(OtherAppUtil.getLangStr("txt_code_manager"));

            navigationView.getMenu().findItem(R.id.menu_share_app).setTitle(OtherAppUtil.getLangStr("share_app"));
            navigationView.getMenu().findItem(R.id.menu_more_app).setTitle(OtherAppUtil.getLangStr("more_string"));

            navigationView.getMenu().findItem(R.id.menu_feedback).setTitle(OtherAppUtil.getLangStr("userback"));
            navigationView.getMenu().findItem(R.id.menu_disclaimer).setTitle(OtherAppUtil.getLangStr("txt_disclaimer"));
            navigationView.getMenu().findItem(R.id.menu_qa).setTitle(OtherAppUtil.getLangStr("txt_title_howto"));
            navigationView.getMenu().findItem(R.id.menu_privacy).setTitle(OtherAppUtil.getLangStr("txt_privacy"));
            navigationView.getMenu().findItem(R.id.menu_about).setTitle(OtherAppUtil.getLangStr("txt_about"));
            navigationView.getMenu().findItem(R.id.menu_my_download).setVisible(false);
        } else {
            navigationView.inflateMenu(R.menu.menu_drawer);
            navigationView.getMenu().findItem(R.id.menu_my_download).setTitle(OtherAppUtil.getLangStr("my_download"));
            navigationView.getMenu().findItem(R.id.menu_my_favorite).setTitle(OtherAppUtil.getLangStr("my_favorite"));
            navigationView.getMenu().findItem(R.id.menu_my_line).setTitle(OtherAppUtil.getLangStr("my_line"));
            navigationView.getMenu().findItem(R.id.menu_my_footpoint).setTitle(OtherAppUtil.getLangStr("my_footpoint"));
            navigationView.getMenu().findItem(R.id.menu_more_app).setTitle(OtherAppUtil.getLangStr("more_string"));
            navigationView.getMenu().findItem(R.id.menu_setting).setTitle(OtherAppUtil.getLangStr("setting"));
            navigationView.getMenu().findItem(R.id.menu_code).setTitle(OtherAppUtil.getLangStr("txt_code_manager"));

            navigationView.getMenu().findItem(R.id.menu_share_app).setTitle(OtherAppUtil.getLangStr("share_app"));

            navigationView.getMenu().findItem(R.id.menu_feedback).setTitle(OtherAppUtil.getLangStr("userback"));
            navigationView.getMenu().findItem(R.id.menu_disclaimer).setTitle(OtherAppUtil.getLangStr("txt_disclaimer"));
            navigationView.getMenu().findItem(R.id.menu_qa).setTitle(OtherAppUtil.getLangStr("txt_title_howto"));
            navigationView.getMenu().findItem(R.id.menu_privacy).setTitle(OtherAppUtil.getLangStr("txt_privacy"));
            navigationView.getMenu().findItem(R.id.menu_about).setTitle(OtherAppUtil.getLangStr("txt_about"));
            navigationView.getMenu().findItem(R.id.menu_my_favorite).setVisible(false);
            navigationView.getMenu().findItem(R.id.menu_my_download).setVisible(false);
            navigationView.getMenu().findItem(R.id.menu_my_line).setVisible(false);
        }

        // For the tour with id 87 and type 0, the avatar click is removed and the code, download,
        // help and about entries are hidden.
        if (iCurrentId == 87 && iCurrentType == 0) {
            iv_user_image.setOnClickListener(null);

            navigationView.getMenu().findItem(R.id.menu_code).setVisible(false);
            navigationView.getMenu().findItem(R.id.menu_my_download).setVisible(false);
            navigationView.getMenu().findItem(R.id.menu_qa).setVisible(false);
            navigationView.getMenu().findItem(R.id.menu_about).setVisible(false);

        }
        //隐藏导游头像
        iv_user_image.setVisibility(View.GONE);

        // Help and the code manager are hidden when the UI language is not Chinese.
        if (!OtherAppUtil.isChinaLanguage()) {
            navigationView.getMenu().findItem(R.id.menu_qa).setVisible(false);
            navigationView.getMenu().findItem(R.id.menu_code).setVisible(false);   //关闭非中文页面，关闭付费项
        }

        if (ll_left != null) {
            ll_left.setVisibility(View.VISIBLE);
        }

        // removeItem deletes the entry from the menu, unlike setVisible, so later code cannot show
        // it again.
        if(GooglePlayUtil.isGoogleVersion(MainActivity.this) == true)  //只有在google版本中消失掉激活码
        {
            navigationView.getMenu().removeItem(R.id.menu_code);
        }
        // Settings stay in the menu only when the debug status is on.
        if (DefinitionAdv.getDebugStatus() == false) {
            navigationView.getMenu().removeItem(R.id.menu_setting);
        }
        //屏蔽掉更多应用
        navigationView.getMenu().removeItem(R.id.menu_more_app);
        // The share-for-free button starts hidden; processAds shows it for trial apps and
        // onDismiss shows it again after the dialog closes.
        view_i_want_to_free = findViewById(R.id.view_i_want_to_free);
        view_i_want_to_free.setOnClickListener(this);
        view_i_want_to_free.setVisibility(View.GONE);


    }


    @Override
    protected void onResume() {
        // Steps run on every return to the screen: reset the discount flag, pause speech while
        // media plays, release the fence lock, rebuild marker groups, submit the visited tour,
        // refresh the drawer header and hide any progress dialog.
        super.onResume();

        if (bShowDiscount == true)
            bShowDiscount = false;

        if(MyApp.isNowMediaPlaying() == true) {
            TtsService.getInstance().pauseSpeak();
        }

        // The database count and local phone are only logged.
        int iCounter = DownloadService.testDatabase();
        MyApp.saveLog("onresume iCounter = "+iCounter,"testDatabase.log");
        MyApp.saveLog("onresume OtherAppUtil.getLocalPhone() = "+OtherAppUtil.getLocalPhone(),"testDatabase.log");

        MobclickAgentUtil.onResume(this);

        OtherAppUtil.SubMitOrderCache();


        //在这个地方初始化掉 mark group
        FenceTool.setFenceLock(false);
        // Unlocks the fence before the marker groups are rebuilt.
        TourDataTool.createMarkerGroupTask();

        ITourData iTourData = MyApp.getInstance().getMainTourData("mainactivity onResume");

        if(iTourData!=null) {
            String strTitle = iTourData.getTourName();
            MyApp.saveLog("我们到了这个城市  getTourName="+strTitle,"mainactivity.log");

            // Reports the current main tour by id and type, only when one is loaded.
            MyApp.checkAndSubmitWOQUGUO(iTourData.getId(),iTourData.getTourType());
        }

        // Refreshes the drawer header on every resume, so a login or logout done elsewhere shows
        // up when the user returns.
        setIsLogin();
        ProgressHide();

        MyApp.saveLog("onResume calling initData 1","mainactivity.log");


        // The guide dialog is hidden and the buy button updated only in the layout that has a main
        // fragment.
        if (mainFragment != null) {

            if (enterGuiderUtil != null)
            {
                enterGuiderUtil.hideDialog();
            }

            mainFragment.setBuyButton();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered on each resume and balanced by the unregister in onPause.
        registerReceiver(networkBroadcastReceiver, filter);

        MyApp.saveLog("checkAndInstallXunfei in resume finished","mainactivity.log");

        if(mainFragment!=null)
        {
            mainFragment.refreshDownloadDestination();
        }
    }

    /**
     * Stops all media one second after a DELAYED_STOP_MEDIA_EVNET broadcast; other actions are
     * only logged.
     */
    private BroadcastReceiver generalBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            MyApp.saveLogAbsolute("generalBroadcastReceiver  intent.getAction() "+intent.getAction(), "delayed.log");
            if(intent.getAction().equals("DELAYED_STOP_MEDIA_EVNET"))
            {
                MyApp.saveLogAbsolute("inside  "+intent.getAction(), "delayed.log");

                Handler handlerMediaDismiss = new Handler();
                handlerMediaDismiss.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        MyApp.StopAllMediaPlay("DELAYED_STOP_MEDIA_EVNET");

                    }
                }, 1000);
            }

        }
    };


    /**
     * Handles the ACTIVATEREFRESH sent by sendActivateAction by refreshing the main fragment's top
     * message, when that fragment exists.
     */
    private BroadcastReceiver getActivateResfreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyApp.saveLog("Activate Resfresh called", "handlerSetMsg.txt");
            if(mainFragment!=null)
            {
                MyApp.saveLog("Activate Resfresh called setTopMessage called", "handlerSetMsg.txt");
                mainFragment.setTopMessage();
                MyApp.saveLog("1 Activate Resfresh called setTopMessage called", "handlerSetMsg.txt");

            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgentUtil.onPause(this);

        // Pairs with the register in onResume.
        unregisterReceiver(networkBroadcastReceiver);
    }

    /**
     * Fills the drawer header. App type 1 shows the author picture built from assets and caches it
     * in memory. For other types, a logged-in user gets the name, a default picture replaced by
     * the downloaded head image, and a one-time fetch of the route collection; a guest gets the
     * not-logged-in picture.
     */
    private void setIsLogin() {
        if (GlobalParam.getCurrentAppType() == 1) {
            String strName = Configure.getValueFromAsset(this, DefinitionAdv.SUMMERPALACE_AUTHOR_FOLDER + File.separator + OtherAppUtil.getLangStr("authorinfo"), "aut_name", "utf-8");
            ImageDownLoader imageDownLoader = ImageDownLoader.getInstance();

            Bitmap bmpAuthor = NewImageUtil.makeAuthorPicNoBound(this);
            imageDownLoader.addBitmapToMemoryCache(DefinitionAdv.SUMMERPALACE_AUTHOR_ICO, bmpAuthor);
            if (bmpAuthor != null) {
                if (iv_face != null)
                    iv_face.setImageBitmap(bmpAuthor);
                if (iv_user_image != null)
                    iv_user_image.setImageBitmap(bmpAuthor);
            } else {
                if (iv_face != null) {
                    iv_face.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_user_userdefault));
                }
                if (iv_user_image != null) {
                    iv_user_image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_user_userdefault));
                }
            }

            if (ll_modify != null) {
                ll_modify.setVisibility(View.INVISIBLE);
            }

        } else {
            if (MyApp.getInstance().isLogin()) {
                UserObject userObject = MyApp.getInstance().getUserObject();
                if (ll_modify != null) {
                    ll_modify.setVisibility(View.VISIBLE);
                }
                String strName = userObject.getUser_name();
                if(tv_alias!=null)
                    tv_alias.setText(strName);

                if (iv_face != null) {
                    iv_face.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_user_userdefault));
                }
                if (iv_user_image != null) {
                    iv_user_image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_user_userdefault));
                }


                // The default picture is set first, so the header is never empty while the
                // download runs.
                MyApp.getInstance().downloadHeadImage(userObject.getUser_id(), null, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(Bitmap result, Object params, ImageView iv, boolean bFromDisk) {
                        // The rounded drawable is applied through runOnUiThread so the views are
                        // updated on the main thread.
                        Drawable dw = MyApp.getInstance().getRoundedDrawable(result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (iv_face != null) {
                                    iv_face.setImageDrawable(dw);
                                }
                                if (iv_user_image != null) {
                                    iv_user_image.setImageDrawable(dw);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed() {

                        if (iv_face != null) {
                            iv_face.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.btn_user_userdefault));
                        }
                        if (iv_user_image != null) {
                            iv_user_image.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.btn_user_userdefault));
                        }
                    }

                });

                //收藏信息
                if (MyApp.getInstance().getCollectList() == null) {
                    // The collection is fetched only while MyApp has none; the finish callback
                    // ignores the result here.
                    new GetRouteLineCollectAsyncTask(userObject.getU_type(), userObject.getUser_phone(),
                            userObject.getPw(), new GetRouteLineCollectAsyncTask.OnRouteLineCollectAsyncTaskFinish() {
                        @Override
                        public void onRouteLineCollectAsyncTaskFinish(int Status, Object returnObject) {

                        }
                    }, null).execute();
                }

            } else {
                if (ll_modify != null) {
                    ll_modify.setVisibility(View.GONE);
                }

                if (iv_face != null) {
                    iv_face.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_user_not_login));
                }
                if (iv_user_image != null) {
                    iv_user_image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_user_not_login));
                }
            }

        }
    }

    //generate all Fragment , ViewPager and TabLayout
    private void initFragments() {
        // Two tab layouts. App type 1 with scene type 13 gets three tabs: route main, destinations
        // on the road and all attractions. Every other case gets main and destination tabs, plus a
        // route tab unless a non-type-2 app's main tour has no routes.
        newDestinationFragment = new NewDestinationFragment();
        List<MyFragment> myFragments = new ArrayList<>();
        MyApp.saveLog("MainActivity 2 1","mainactivity.log");
        int iCurrentApp = GlobalParam.getCurrentAppType();
        int iCurrentMode = GlobalParam.getInstance().getAppMainSceneType(); //SceneType
        if (iCurrentApp==1 && iCurrentMode==13) {
            MyApp.saveLog("MainActivity 2 1 1","mainactivity.log");
            RouteMainFragment routeMainFragment = new RouteMainFragment();
            String strTitle = OtherAppUtil.getLangStr("index");
            routeMainFragment.setTitle(strTitle);
            myFragments.add(routeMainFragment);
            MyApp.saveLog("MainActivity 2 1 2","mainactivity.log");

            myFragments.add(newDestinationFragment);
            strTitle = OtherAppUtil.getLangStr("title_city_onroad");
            newDestinationFragment.setTitle(strTitle);
            MyApp.saveLog("MainActivity 2 1 3","mainactivity.log");
            AllSpotFragment spotFragment = new AllSpotFragment();
            strTitle = OtherAppUtil.getLangStr("title_all_attractions");
            spotFragment.setTitle(strTitle);
            myFragments.add(spotFragment);
        }
        else {
            MyApp.saveLog("MainActivity 2 1 5","mainactivity.log");
            // mainFragment is set only in this branch, which is why every other use of it is
            // null-checked.
            mainFragment = new MainFragmentV2();
            mainFragment.setOnMainFragmentLoaded(this);
            String strTitle = OtherAppUtil.getLangStr("index");
            mainFragment.setTitle(strTitle);
            MyApp.saveLog("MainActivity 2 1 6","mainactivity.log");

            myFragments.add(mainFragment);
            myFragments.add(newDestinationFragment);

            String strTitle2;
            strTitle2 = OtherAppUtil.getLangStr("all_spot");

            MyApp.saveLog("MainActivity 2 1 7","mainactivity.log");

            // The second tab's title is "destination" for app type 2, or for scene type 1 in other
            // apps; otherwise it is "all_spot".
            if(GlobalParam.getCurrentAppType()==2) {
                strTitle2 = OtherAppUtil.getLangStr("destination");
            }
            else {
                MyApp.saveLog("MainActivity 2 1 8","mainactivity.log");

                if(GlobalParam.getInstance().getAppMainSceneType()==1)
                    strTitle2 = OtherAppUtil.getLangStr("destination");

                MyApp.saveLog("MainActivity 2 1 9","mainactivity.log");
            }
            newDestinationFragment.setTitle(strTitle2);
            MyApp.saveLog("MainActivity 2 1 10","mainactivity.log");

            String strTitle3 = OtherAppUtil.getLangStr("route");
            boolean betterthree = true;

            if(GlobalParam.getCurrentAppType()!=2) {
                strTitle3 = OtherAppUtil.getLangStr("routescene");

                //没有线路时不显示路线tab
                if(betterthree==true)
                {
                   // An empty route list drops the third tab, leaving two tabs.
                   if( (TourDataTool.readRouteFromITourData(MyApp.getInstance().getMainTourData("initFragments()")).size()==0) )
                   {
                       betterthree = false;
                   }
                }
            }

            MyApp.saveLog("MainActivity 2 1 11","mainactivity.log");

            if(betterthree) {
                routeFragment = new RouteFragment();
                routeFragment.setTitle(strTitle3);
                myFragments.add(routeFragment);
            }

        }
        MyApp.saveLog("MainActivity 2 2","mainactivity.log");

        luyouFragmentPagerAdatper = new LuyouFragmentPagerAdatper(getSupportFragmentManager(), myFragments);

        if(viewPager!=null) {
            viewPager.setAdapter(luyouFragmentPagerAdatper);

            // Keeping as many offscreen pages as there are tabs means no fragment is destroyed
            // when switching tabs.
            viewPager.setOffscreenPageLimit(myFragments.size()); //确保切换的过程中恢复原来的状态

            if(tabLayout!=null)
                tabLayout.setupWithViewPager(viewPager);

        }

        MyApp.saveLog("MainActivity 2 3","mainactivity.log");

    }


    /**
     * Opens the payment-method screen with an empty phone and order string.
     */
    public void onButtonClicked() {
        String strPhone = "";
        String strOrderString = "";
        Intent intentSelect = new Intent(MainActivity.this,PayMethodSelectGroupForGoogleActivity.class);
        intentSelect.putExtra("phone",strPhone);
        intentSelect.putExtra("strOrderString",strOrderString);
        startActivity(intentSelect);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer closes before any navigation.
        if (drawerLayout != null)
            drawerLayout.closeDrawer(Gravity.LEFT);

        // Logged-in users can open every item, and feedback needs a network. Guests get a subset;
        // any other item, such as favorites or my lines, sends them to login. The method returns
        // true in all cases, so the item is shown as selected.
        if(MyApp.getInstance().isLogin()) {

            switch (item.getItemId()) {
                case R.id.menu_my_line:
                    gotoRouteLineCollectActivity();
                    break;


                case R.id.menu_my_favorite:
                    gotoFavoritiesActivity();
                    break;
                case R.id.menu_my_download:
                    gotoDownloadActivity();
                    break;
                case R.id.menu_setting:
                    gotoSettingActivity();
                    break;
                case R.id.menu_code:
                    gotoCodeManagerActivity();
                    break;
                case R.id.menu_about:
                    gotoAboutActivity();
                    break;
                case R.id.menu_more_app:
                    gotoAllApp();
                    break;

                case R.id.menu_feedback:
                    if (!NetworkUtils.isConnectInternet(MainActivity.this)) {
                        Toast toast = Toast.makeText(MainActivity.this, OtherAppUtil.getLangStr("txt_network_issue"), Toast.LENGTH_SHORT);
                        toast.show();
                    } else
                        feedBackUtil.gotoFeedback(MainActivity.this);
                    break;
                case R.id.menu_share_app:
                    share();
                    break;
                case R.id.menu_disclaimer:
                    gotoDisclaimerActivity();
                    break;
                case R.id.menu_privacy:
                    gotoPrivacyActivity();
                    break;
                case R.id.menu_qa:
                    gotoHelperActivity();
                    break;
                case R.id.menu_my_footpoint://跳转到我的足迹界面
                    Intent intent = new Intent(MainActivity.this, ShowFootListV2.class);
                    startActivity(intent);
                    break;
                default:
            }
        }
        else{
            //以下只是游客也可以去访问的界面
            switch (item.getItemId()) {
                case R.id.menu_my_download://goto download
                    gotoDownloadActivity();
                    break;
                case R.id.menu_setting:
                    gotoSettingActivity();
                    break;
                case R.id.menu_code:
                    gotoCodeManagerActivity();
                    break;
                case R.id.menu_share_app://分享app
                    share();
                    break;
                case R.id.menu_more_app:
                    gotoAllApp();
                    break;
                case R.id.menu_feedback:
                    feedBackUtil.gotoFeedback(MainActivity.this);
                    break;
                case R.id.menu_about://about
                    gotoAboutActivity();
                    break;
                case R.id.menu_my_footpoint://跳转到我的足迹界面
                    Intent intent = new Intent(MainActivity.this, ShowFootListV2.class);
                    startActivity(intent);
                    break;
                case R.id.menu_disclaimer:
                    gotoDisclaimerActivity();
                    break;
                case R.id.menu_privacy:
                    gotoPrivacyActivity();
                    break;
                case R.id.menu_qa:
                    gotoHelperActivity();
                    break;

                default:
                    //其他跳转到login

                    gotoLoginActivity();
            }
        }
        return true;

    }

    /*
    * 到 隐私协议 Activity
    *
    * */
    private void gotoPrivacyActivity() {
        // Both the title and the page URL come from localized strings, so each language can point
        // to its own page.
        String strTitle = OtherAppUtil.getLangStr("txt_privacy");
        String strUrl = OtherAppUtil.getLangStr("txt_privacy_url");
        MyApp.gotoWebViewActivity(MainActivity.this,strTitle,strUrl);

    }

    /*
    * 到 免责声明 Activity
    *
    * */

    private void gotoDisclaimerActivity(){

        String strTitle = OtherAppUtil.getLangStr("txt_disclaimer");
        String strUrl = OtherAppUtil.getLangStr("txt_disclaimer_url");
        MyApp.gotoWebViewActivity(MainActivity.this,strTitle,strUrl);

    }

    /*
    * 到 帮助 Activity
    *
    * */

    private void gotoHelperActivity(){

        String strTitle = OtherAppUtil.getLangStr("txt_title_howto");
        String strUrl = "file://"+DefinitionAdv.AUDIOTOUR_PATH+"howto.html";

        Bundle bundle = new Bundle();
        bundle.putString("title", strTitle);
        bundle.putString("url", strUrl);

        Intent intent = new Intent(this, WebViewWindow.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 关于
     */
    private void gotoAboutActivity() {
        // About needs a network; without one a toast is shown and nothing opens.
        if (!NetworkUtils.isConnectInternet(MainActivity.this)) {
            Toast toast = Toast.makeText(MainActivity.this, OtherAppUtil.getLangStr("txt_network_issue"), Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    private void gotoAboutAuthorActivity() {
        if (!NetworkUtils.isConnectInternet(MainActivity.this)) {
            Toast toast = Toast.makeText(MainActivity.this, OtherAppUtil.getLangStr("txt_network_issue"), Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
            // The author screen receives the image of the first top-data tag, so at least one tag
            // must be loaded after initmainsourse.
            ArrayList<String> arr = new ArrayList<String>();
            initmainsourse();
            MainResourceInfo mainResourceInfo = MainResourceInfo.getInstance();
            arr.clear();
            for(int i = 0;i<mainResourceInfo.getmTopDataTagSize();i++)
            {
                arr.add(mainResourceInfo.getTopDataTag(i).getImg());
            }
            Bundle bundle2 = new Bundle();
            Intent intent = new Intent(MainActivity.this,AuthorInformation.class);
            bundle2.putString("img",arr.get(0));
            intent.putExtras(bundle2);
            startActivity(intent);
    }

    private void initmainsourse() {
        //主资源信息未加载时，从文件中读取
        if((MainResourceInfo.getInstance().getmDataTagSize()==0)||(MainResourceInfo.getInstance().getmTopDataTagSize()==0)) {
            File file = new File(DefinitionAdv.getMainResourcefolder()+"/jsoninfo");
            if(file.exists() == true)
            {
                FileUtil.delFile(DefinitionAdv.getMainResourcefolder()+"/jsoninfo");

            }
            String fileName = null;
            String fileNameTop = null;
            try {
                fileName = OtherAppUtil.getLangStr("mainindex");
                fileNameTop = OtherAppUtil.getLangStr("mainindextop");
                String all = FileUtil.readTxt(DefinitionAdv.getMainResourcefolder()+File.separator+fileName, "utf-8");
                String allTop = FileUtil.readTxt(DefinitionAdv.getMainResourcefolder()+File.separator+fileNameTop, "utf-8");
                JsonFDate.JXJsonmain(all);
                JsonFDate.JXJsonmaintop(allTop);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 配置信息
     */
    private void gotoSettingActivity() {
        Intent intent = new Intent(MainActivity.this, AudioTourSetActivity.class);

        startActivity(intent);
    }

    private void gotoCodeManagerActivity() {
        // The phone number saved in the "myinfo" preferences decides the path. With none saved,
        // the login-compare screen opens with is_pay false; otherwise the user's codes are fetched
        // from the server.
        String strPhone = MyApp.getInstance().getSharedPreferences("myinfo", Context.MODE_PRIVATE).getString("localphone", "");
        Log.e("gotoCodeManagerActivity", "strPhone=" + strPhone);
        if (strPhone.equals("")) {
            Intent intent = new Intent(this, LoginByAlipayCompareActivity.class);
            intent.putExtra("is_pay", false);

            this.startActivity(intent);
        } else {
            getUserOrder(strPhone);
        }
    }

    private void getUserOrder(String strPhone) {
        // A delay of 0 posts the progress dialog straight away; ProgressHide cancels it when no
        // result is shown.
        delayedShow(0);
        String strPackageName = MyApp.getInstance().getPackageName();
        String strPW = OtherAppUtil.getPW(this, strPhone);
        // Sends the phone, package and stored password to the server; the result arrives in the
        // callback below.
        new AsyncTaskGetUserCode(strPhone, strPackageName, strPW, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject object) {
                if (object.getStatus() == 111) {
                    String raw = object.getRaw();
                    Log.e("test", raw);
                    int status = -1;

                    try {
                        // A reply with no "status" text is taken as success with the raw text as
                        // the code list. For example, a reply of "ABC123" opens
                        // AuthCodeManageActivity with codestring "ABC123".
                        if (raw.contains("status")) {
                            JSONObject jObject = new JSONObject(raw);
                            status = jObject.getInt("status");
                        } else {
                            status = 200;//认为密码是正确的
                        }


                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    Log.e(TAG, "GetUserCodeAsyncTask success status=" + status);

                    // Status 200 with an empty body opens the payment login screen, and 200 with
                    // content opens the code manager. Any other status opens the login-compare
                    // screen.
                    if (status == 200) {
                        Log.e(TAG, "GetUserCodeAsyncTask success raw=" + raw);
                        Log.e("getOrderInfo", "getUserOrder raw=" + raw);

                        //判断激活码是否为空等。
                        if (raw == null || raw.trim().equals("")) {
                            //没有激活码，跳转到支付界面
                            String strPhone = OtherAppUtil.getLocalPhone();

                            Intent intent = new Intent(MainActivity.this, LoginByAlipayCompareActivity.class);
                            intent.putExtra("is_pay", false);
                            MainActivity.this.startActivity(intent);
                        } else {
                            //有激活码的话，那么去激活码管理的界面
                            Intent intent = new Intent(MainActivity.this, AuthCodeManageActivity.class);
                            intent.putExtra("codestring", raw);
                            startActivity(intent);
                        }
                    } else
                    {
                        Intent intent = new Intent(MainActivity.this, LoginByAlipayCompareActivity.class);
                        intent.putExtra("is_pay", false);
                        startActivity(intent);


                        Intent intent2 = new Intent(MainActivity.this, LoginByAlipayCompareActivity.class);
                        intent2.putExtra("is_pay", false);
                        startActivity(intent2);
                    }
                } else {
                    ProgressHide();

                    // On a failed connection the toast tells a server error apart from a missing
                    // network.
                    if (MyApp.getInstance().checkNetWorkConnected()) {

                        Toast toast = Toast.makeText(MainActivity.this, OtherAppUtil.getLangStr("server_error"), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(MainActivity.this, OtherAppUtil.getLangStr("network_error"), Toast.LENGTH_SHORT);
                        toast.show();
                    }


                }
            }
        }).execute();
    }

    /**
     * 更多应用
     */

    private void gotoAllApp() {

        // Play builds open the developer page in the store; other builds open the in-app web list.
        if (!NetworkUtils.isConnectInternet(MainActivity.this)) {
            Toast toast = Toast.makeText(MainActivity.this, OtherAppUtil.getLangStr("txt_network_issue"), Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        if (GooglePlayUtil.isGoogleVersion(MainActivity.this) == true) {
            String strDevName = OtherAppUtil.getLangStr("googledevname");
            GooglePlayUtil.OpenGoogleAcct(MainActivity.this, strDevName);
        } else {
            String strTitle = OtherAppUtil.getLangStr("more_string");
            Bundle bundle = new Bundle();
            bundle.putString("title", strTitle);

            Intent intent = new Intent(MainActivity.this, WebMoreApp.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void gotoRouteLineCollectActivity() {
        Intent intent = new Intent(MainActivity.this, RouteLineCollectActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Avatar clicks go to the author page for app type 1, to profile editing for a logged-in
        // user and to login otherwise.
        switch (v.getId()) {
            case R.id.iv_user_image:
                if (GlobalParam.getCurrentAppType() == 1) {
                    gotoAboutAuthorActivity();

                } else if (MyApp.getInstance().isLogin()) {
                    gotoModifyInfomationActivity();
                } else {
                    gotoLoginActivity();
                }

                break;
            case R.id.ll_modify:
                gotoModifyInfomationActivity();
                break;
            case R.id.view_i_want_to_free: {
                openShareToFreeDialog();

                break;
            }
            default:
                break;
        }
    }

    /*
    * 进入到修改用户信息界面
    *
    *
    * */
    private void gotoModifyInfomationActivity() {
        Intent intent = new Intent(MainActivity.this, ModifyInfomationActivity.class);
        // A shared-element transition on the avatar under the name "image"; the options bundle is
        // used only from API 16.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(MainActivity.this, iv_user_image, "image");
        if (Build.VERSION.SDK_INT >= 16)
            startActivityForResult(intent, GOTO_MODIFYINFOMATIONACTIVITY, options.toBundle());
        else
            startActivityForResult(intent, GOTO_MODIFYINFOMATIONACTIVITY);
    }

    private void gotoLoginActivity() {
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    private void gotoFavoritiesActivity() {
        Intent intent = new Intent(MainActivity.this, FavoritiesActivity.class);
        startActivity(intent);
    }

    private void gotoDownloadActivity() {

        MyApp.saveLog("gotoDownloadActivity() called","gotoDownloadActivity.log");

        // Needs a network. For app type 1, nothing happens when the main tour is missing, a toast
        // says so when all audio is already downloaded, and otherwise either the single true-voice
        // screen opens or a download starts. If one is already running it starts directly; if not,
        // it starts after confirmation. Other app types open DownloadActivity.
        if (MyApp.getInstance().isNetworkConnected())

        {
            if (GlobalParam.getCurrentAppType() == 1) {

                ITourData iTourData = MyApp.getInstance().getMainTourData("MainActivity gotoDownloadActivity");

                if (iTourData == null) {
                    MyApp.saveLogAbsolute("gotoDownloadActivity main null", "UncaughtExceptionHandler.txt");
                    return;
                }

            /*
            * 看已经是否下载完了，如果下载完了的话，不需要进行语音包的下载了。。。
            * */


                MyApp.saveLog("gotoDownloadActivity() MyApp.isSingleDownload(iTourData)="+MyApp.isSingleDownload(),"gotoDownloadActivity.log");

                boolean bAudioCompleted = TourDataTool.isAllAudioDataCompleteByTourId(iTourData.getTourId());

                MyApp.saveLog("gotoDownloadActivity() bAudioCompleted="+bAudioCompleted,"gotoDownloadActivity.log");
                if (bAudioCompleted) {
                    String txtNote = OtherAppUtil.getLangStr("audio_package_exist");

                    Toast.makeText(MainActivity.this, txtNote, Toast.LENGTH_SHORT).show();

                } else {

                    if (MyApp.isSingleDownload()) {
                        MyApp.startSingleTrueVoiceActivity(MainActivity.this, iTourData, true,false);
                    } else {


                        if(DownloadService.isDownloadNow()==true)
                        {
                            MyApp.startDownloadProcess(MainActivity.this, iTourData);
                        }
                        else
                            create_start_download(MainActivity.this, iTourData);
                    }
                }
            }
            else
            {
                Intent intent = new Intent(MainActivity.this, DownloadActivity.class);
                startActivity(intent);
            }
        }
        else
        {
            Toast toast = Toast.makeText(MainActivity.this, OtherAppUtil.getLangStr("txt_network_issue"), Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    /**
     * Lets ProgressHide cancel a pending delayedShow: if hide runs first, the posted runnable
     * finds false and shows nothing. ProgressHide clears it only once the dialog object exists.
     */
    boolean bShowProgress = false;
    private void delayedShow(int iTime) {
        bShowProgress = true;
        postHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressShow();
            }
        }, iTime);
    }

    /**
     * The dialog is created once and reused, and its texts are set again on each show.
     */
    private void ProgressShow() {
        if (bShowProgress) {
            if (submitProgressDialog == null) {
                submitProgressDialog = new DialogPlus(this);
            }
            submitProgressDialog.setCanceledOnTouchOutside(false);
            submitProgressDialog.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
            submitProgressDialog.setDesc(OtherAppUtil.getLangStr("txt_wait"));
            submitProgressDialog.setEditTextStatus(false, "");
            submitProgressDialog.setClose(true);
            submitProgressDialog.show();
        }
    }

    /**
     * hide() keeps the dialog object for reuse by the next ProgressShow.
     */
    private void ProgressHide() {
        if (submitProgressDialog != null) {
            bShowProgress = false;
            submitProgressDialog.hide();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first instead of leaving the screen.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    private void gotoSearchActivity() {
        // A shared-element transition using view_1 as "view" and the search bar as "a". The target
        // class may be replaced through ApplyConfigClass.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(MainActivity.this,
                Pair.create(view_1, "view"), Pair.create(ll_search, "a"));
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, ApplyConfigClass.getTrueClassWithConfig(SearchActivity.class));
        if (Build.VERSION.SDK_INT >= 16)
            startActivity(intent, options.toBundle());
        else {
            startActivity(intent);
        }
    }

    public static void gotoNetworkSetActivity(Context context) {
        Intent intent;
        // Above API 10 the generic wireless settings action is used; older versions name the
        // settings component directly.
        if (Build.VERSION.SDK_INT > 10) {
            intent = new Intent("android.settings.WIRELESS_SETTINGS");
        } else {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.WirelessSettings"));
            intent.setAction("android.intent.action.VIEW");
        }
        context.startActivity(intent);
    }

    /**
     * 分享app
     */
    private void share() {
        // Sharing needs a network. App type 1 shares its main tour's id and type, and does nothing
        // without a main tour; other types share with id 0 and type 0.
        if (!NetworkUtils.isConnectInternet(MainActivity.this)) {
            Toast.makeText(MainActivity.this, OtherAppUtil.getLangStr("txt_network_issue"), Toast.LENGTH_SHORT).show();
            return;
        }
        String strAppName = YeecaiShareUtil.getShareAppName(MainActivity.this);
        if (GlobalParam.getCurrentAppType() == 1) {
            ITourData iTourData = MyApp.getInstance().getMainTourData("MainActivity onDialogClicked");
            if (iTourData == null) {
                return;
            }
            int id = iTourData.getId();
            int type = iTourData.getTourType();
            YeecaiShareUtil.shareAll(MainActivity.this, strAppName, YeecaiShareUtil.getShareOrigin(MainActivity.this, id, type),
                    YeecaiShareUtil.getShareURL(MainActivity.this, id, type), "");
        } else {
            YeecaiShareUtil.shareAll(MainActivity.this, strAppName, YeecaiShareUtil.getShareOrigin(MainActivity.this, 0, 0),
                    YeecaiShareUtil.getShareURL(MainActivity.this, 0, 0), "");
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Serves the fixed fragment list built in initFragments. getItem returns those same instances,
     * and tab titles come from each fragment's getTitle.
     */
    private class LuyouFragmentPagerAdatper extends FragmentPagerAdapter {

        private List<MyFragment> fragments;

        public LuyouFragmentPagerAdatper(FragmentManager fm, List<MyFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getTitle();
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onMainFragmentLoaded() {

        // Called by the main fragment once it has loaded. If the splash is still attached, it
        // fades it from alpha 1 to 0 while scaling it from 1x to 2x around its centre over 500 ms,
        // after a 700 ms delay, then removes it.
        Log.d("devlog","onMainFragmentLoaded()");
        MyApp.saveLog("MainActivity onMainFragmentLoaded() called","mainactivity.log");
        if (ll_splash != null) {
            MyApp.saveLog("MainActivity onMainFragmentLoaded() called ll_splash != null ","mainactivity.log");
            postHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.setDuration(500);
                    animationSet.setFillAfter(true);
                    animationSet.setInterpolator(new LinearInterpolator());
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isAnimationStarted = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isAnimationStarted = false;
                            try {
                                // The splash may already be gone, so it is null-checked again. The
                                // try covers the cast and removal from its parent.
                                if (ll_splash != null) {
                                    ll_splash.setVisibility(View.GONE);
                                    ((ViewGroup) ll_splash.getParent()).removeView(ll_splash);
                                    ll_splash = null;
                                }
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setFillAfter(true);
                    alphaAnimation.setDuration(500);
                    animationSet.addAnimation(alphaAnimation);

                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setFillAfter(true);
                    scaleAnimation.setDuration(500);
                    animationSet.addAnimation(scaleAnimation);

                    // Checked again when the runnable runs, because the splash may have been
                    // removed during the 700 ms delay.
                    if (ll_splash != null && !isAnimationStarted) {
                        ll_splash.startAnimation(animationSet);
                    }
                }
            }, 700);
        }
    }

    @Override
    public void createTraceLine() {
        // Opens the footprint list with addfootline set, so that screen starts in its add-line
        // mode.
        Intent intent = new Intent(MainActivity.this, ShowFootListV2.class);
        Bundle mbundle = new Bundle();
        mbundle.putBoolean("addfootline",true);
        intent.putExtras(mbundle);
        startActivity(intent);//跳转到我的足迹界面
    }


    //弹出确认下载的对话框
    private void create_start_download(final Context mContext, final ITourData itDataIn) {

        // Confirmation before a download. OK starts the download process for the given tour, and
        // cancel just closes the dialog.
        DialogPlus submitDownloadDialog = new DialogPlus(mContext);
        submitDownloadDialog.setCanceledOnTouchOutside(false);
        submitDownloadDialog.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        submitDownloadDialog.setDesc(OtherAppUtil.getLangStr("txt_confirm_download"));
        String btn_ok = OtherAppUtil.getLangStr("btn_ok");
        String btn_cancel = OtherAppUtil.getLangStr("btn_cancel");
        submitDownloadDialog.setPositiveButtonText(btn_ok);
        submitDownloadDialog.setNegativeButtonText(btn_cancel);
        submitDownloadDialog.setEditTextStatus(false, "");
        submitDownloadDialog.setClose(false);
        submitDownloadDialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                MyApp.startDownloadProcess(mContext, itDataIn);
                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                dialog.dismiss();
            }
        });
        submitDownloadDialog.show();
    }


    private void openShareToFreeDialog() {
        // The dialog is created once, with this activity as its button, set-info and dismiss
        // listener.
        if (shareToFreeDialog == null) {
            shareToFreeDialog = new ShareToFreeDialog(this);
            shareToFreeDialog.setSharedToFreeDialogButtonPressListener(this);
            shareToFreeDialog.setSharedToFreeDialogSetInfoListener(this);
            shareToFreeDialog.setOnDismissListener(this);
        }
        if (view_i_want_to_free != null && view_i_want_to_free.getVisibility() != View.GONE) {
            //隐藏按键
            view_i_want_to_free.setVisibility(View.GONE);
        }
        // Loads the ad fields stored by processAds into the dialog. The dialog itself is shown
        // only when SharedToFreeDialogSetInfoSuccess arrives.
        shareToFreeDialog.setInfo(strAdsTitle,strAdsBtnText, strAdsImgURL);
    }

    @Override
    public void SharedToFreeDialogSetInfoStart(ShareToFreeDialog shareToFreeDialog) {
        // These callbacks may run off the main thread, so the loading HUD is shown through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressHUD == null) {
                    progressHUD = new ProgressHUD(MainActivity.this);
                }
                String txtLoading = OtherAppUtil.getLangStr("hud_loading");
                progressHUD.setText(txtLoading);
                progressHUD.show();
            }
        });

    }

    @Override
    public void SharedToFreeDialogSetInfoSuccess(final ShareToFreeDialog shareToFreeDialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
                // The HUD is dropped after each load, and the next start creates a fresh one.
                progressHUD = null;
                shareToFreeDialog.show();
            }
        });
    }

    @Override
    public void SharedToFreeDialogSetInfoFail(ShareToFreeDialog shareToFreeDialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
                progressHUD = null;
                Toast.makeText(MainActivity.this, "Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onButtonPressed(ShareToFreeDialog shareToFreeDialog) {
        // Closes only the dialog this activity owns; onDismiss then shows the button again.
        if (this.shareToFreeDialog == shareToFreeDialog) {

            shareToFreeDialog.dismiss();

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only this activity's share dialog brings the share-for-free button back.
        if (shareToFreeDialog == dialog) {
            if (view_i_want_to_free != null && view_i_want_to_free.getVisibility() != View.VISIBLE) {
                view_i_want_to_free.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 向服务器验证激活状态
     */
    public void activateVerify_server(Context context) {
        // The request carries the hours of the current day, the MD5s of cached audio, the package
        // name and the verify key.
        int iHoursToday = OtherAppUtil.getHoursToday();
        String strAudioMd5s = OtherAppUtil.getAudioCachedMd5s();
        String strPackageName = MyApp.getInstance().getPackageName();
        String strVerifyKey = OtherAppUtil.getVeryfyKey(context);
        new AsyncTaskActivateVerify(context, strVerifyKey, strPackageName, "" + iHoursToday, strAudioMd5s, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject object) {
                if (object.getStatus() == 111) {
                    String raw = object.getRaw();
                    // A reply accepted by checkOrderJson only triggers the refresh broadcast and
                    // skips the rest.
                    if (MyApp.checkOrderJson(raw)) {
                        sendActivateAction();
                        return;
                    }

                    // Each field is parsed in its own try, so a missing key only defaults that
                    // field: status -1, price and unit "", count -1, daysleft -99999 and code "".
                    JSONObject jObject = null;
                    int status;
                    try {
                        jObject = new JSONObject(raw);
                        status = jObject.getInt("status");
                    } catch (JSONException e) {
                        Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
                        e.printStackTrace();
                        status = -1;
                    }

                    String strCode = "";
                    String strPrice;
                    try {
                        if (jObject == null)
                            jObject = new JSONObject(raw);
                        strPrice = jObject.getString("price");
                    } catch (JSONException e) {
                        Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
                        e.printStackTrace();
                        strPrice = "";
                    }

                    String strUnit;
                    try {
                        if (jObject == null)
                            jObject = new JSONObject(raw);
                        strUnit = jObject.getString("unit");
                    } catch (JSONException e) {
                        Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
                        e.printStackTrace();
                        strUnit = "";
                    }

                    // Price and unit are stored only when a price came back.
                    if (!strPrice.equals("")) {
                        OtherAppUtil.setProductPrice(strPrice);
                        OtherAppUtil.setProductPriceUnit(strUnit);
                    }

                    int iCount;
                    try {
                        if (jObject == null)
                            jObject = new JSONObject(raw);
                        iCount = jObject.getInt("count");
                    } catch (JSONException e) {
                        Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
                        e.printStackTrace();
                        iCount = -1;
                    }

                    int iDaysLeft;
                    try {
                        if (jObject == null)
                            jObject = new JSONObject(raw);
                        // A null or missing "daysleft" is treated as -99999, which counts as not
                        // activated.
                        iDaysLeft = !jObject.isNull("daysleft") ? jObject.getInt("daysleft") : -99999;
                    } catch (JSONException e) {
                        Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
                        e.printStackTrace();
                        iDaysLeft = -99999;
                    }

                    try {
                        if (jObject == null)
                            jObject = new JSONObject(raw);
                        if (!jObject.isNull("code"))
                            strCode = jObject.getString("code");
                    } catch (JSONException e) {
                        Loge(TAG, "GetUserCodeAsyncTask e.toString()=" + e.toString());
                        e.printStackTrace();
                    }

                    Loge(TAG, "GetUserCodeAsyncTask success raw=" + raw);
                    Loge(TAG, "GetUserCodeAsyncTask success strPrice=" + strPrice);
                    Loge(TAG, "GetUserCodeAsyncTask success strUnit=" + strUnit);
                    Loge(TAG, "GetUserCodeAsyncTask success status=" + status);
                    Loge(TAG, "GetUserCodeAsyncTask success count=" + iCount);
                    Loge(TAG, "GetUserCodeAsyncTask success daysleft=" + iDaysLeft);

                    // With status 200, the expiry and code are stored. A day count of 0 or more
                    // means activated, and the buy button is refreshed; a negative one stores the
                    // allowed audio count. For example, {"status":200,"daysleft":-99999,"count":5}
                    // sets the audio count to 5.
                    if (status == 200) {
                        OtherAppUtil.setExpireDateByDays(iDaysLeft);
                        OtherAppUtil.setActivateCode(strCode);
                        if (iDaysLeft >= 0) {
                            if (mainFragment != null) {
                                mainFragment.setBuyButton();
                            }
                            Loge(TAG, "机器已经激活");
                        } else {
                            OtherAppUtil.setAudioCount(iCount);
                            Loge(TAG, "机器还没有激活， 设置音频目前播放数量为  " + iCount);
                        }
                        MyApp.saveLog("handlerIn called", "handlerSetMsg.txt");
                        sendActivateAction();
                        return;
                    }
                } else {
                    MyApp.getInstance().checkNetWorkConnected();
                }
                //验证失败，按未激活处理
                OtherAppUtil.setAudioCount(-1);
                MyApp.saveLog("handlerIn called", "handlerSetMsg.txt");
                sendActivateAction();
            }
        }).execute();
    }

    /**
     * Ad and share fields filled by processAds and processFriendRingShare. The share title and the
     * two URLs keep these defaults until a type-0 share entry replaces them.
     */
    String strDiscountCode = "";
    String strAdsImgURL = "";
    String strAdsTitle = "";
    String strAdsBtnText = "";
    boolean bShowDiscount = false;
    String strType = "";
    String strShareRingTitle = "约吗？ 一起旅行";
    String strIconUrl = "http://www.travel-share.example/ads/sunset_icon.png";
    String strShareRingURL = "http://www.travel-share.example/wxapp/wx.html";
    ArrayList<ImageCollection> imageCollectionList = new ArrayList<>();

    //广告信息格式: 按钮文字|||优惠码|||图片地址|||标题
    private void processAds(String strAds) {
        try {
            String[] strArray = URLDecoder.decode(URLDecoder.decode(strAds, "utf-8"), "utf-8").split("\\|\\|\\|");
            if (strArray != null && strArray.length == 4) {
                MyApp.saveLog("strArray length = " + strArray.length, "mainactivity.log");
                strAdsBtnText = strArray[0];
                strDiscountCode = strArray[1];
                strAdsImgURL = strArray[2];
                strAdsTitle = strArray[3];
                MyApp.saveLog("strDiscountCode = " + strDiscountCode, "mainactivity.log");
                MyApp.saveLog("strAdsImgURL = " + strAdsImgURL, "mainactivity.log");
                OtherAppUtil.getDiscountCodeCache().equals("");
                boolean isTrialApp = OtherAppUtil.isTrialApp();
                MyApp.saveLog("isTrialApp = " + isTrialApp, "mainactivity.log");
                if (view_i_want_to_free != null && isTrialApp) {
                    MyApp.saveLog("view_i_want_to_free.setVisibility(View.VISIBLE) called ", "mainactivity.log");
                    view_i_want_to_free.setVisibility(View.VISIBLE);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the message to a file named after the tag plus ".txt".
     */
    private static void Loge(String strTag, String strMsg) {
        MyApp.saveLog(strMsg, strTag + ".txt");
        MyApp.saveLog(strMsg, strTag + ".txt");
    }

    /**
     * Static, so the activation callbacks can call it; it broadcasts through the application
     * context to getActivateResfreshBroadcastReceiver.
     */
    public static void sendActivateAction() {
        MyApp.saveLog("AudioPlayUtil sendActivateAction ", "handlerSetMsg.txt");
        Intent intent = new Intent(AudioPlayUtil.ACTIVATEREFRESH);
        MyApp.getInstance().sendBroadcast(intent);
    }

    //朋友圈分享信息，第一行为类型：0为单条链接，1为图片集合
    private void processFriendRingShare(String strShare) {
        try {
            // Decoded twice, then split into lines; at least two lines are needed. The first
            // line's type is tested with contains, so "10" takes the "0" branch. That branch
            // splits the whole text on "|||" and uses elements 1 to 3, because element 0 holds the
            // type line.
            String strDecoded = URLDecoder.decode(URLDecoder.decode(strShare, "utf-8"), "utf-8");
            String[] strLines = strDecoded.split("\\\n");
            if (strLines.length < 2) {
                return;
            }
            strType = strLines[0].trim();
            if (strType.contains("0")) {
                String[] strArray = strDecoded.split("\\|\\|\\|");
                if (strArray != null && strArray.length >= 4) {
                    MyApp.saveLog("strArray length = " + strArray.length, "weixinMomentsShare.txt");
                    strIconUrl = strArray[1];
                    strShareRingURL = strArray[2];
                    strShareRingTitle = strArray[3];
                    MyApp.saveLog("weixinMomentsShare strShareRingTitle=" + strShareRingTitle, "weixinMomentsShare.txt");
                    MyApp.saveLog("weixinMomentsShare strShareRingURL=" + strShareRingURL, "weixinMomentsShare.txt");
                    MyApp.saveLog("weixinMomentsShare strIconUrl=" + strIconUrl, "weixinMomentsShare.txt");
                }
            } else if (strType.contains("1")) {
                processImages(strLines);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void processImages(String[] strLines) {
        imageCollectionList.clear();
        try {
            for (int i = 1; i < strLines.length; i++) {
                String[] strArray = strLines[i].split("\\|\\|\\|");
                if (strArray != null && strArray.length >= 4) {
                    MyApp.saveLog("strArray length = " + strArray.length, "weixinMomentsShare.txt");
                    String strUrl = strArray[1];
                    String strDes = strArray[3];
                    int iCount = Integer.parseInt(strArray[2]);
                    if (!strUrl.endsWith("/")) {
                        strUrl = strUrl + "/";
                    }
                    ImageCollection imageCollection = new ImageCollection(strUrl, strDes, iCount);
                    imageCollectionList.add(imageCollection);
                    MyApp.saveLog("weixinMomentsShare strUrl=" + strUrl, "weixinMomentsShare.txt");
                    MyApp.saveLog("weixinMomentsShare strDes=" + strDes, "weixinMomentsShare.txt");
                }
            }
            MyApp.saveLog("weixinMomentsShare size=" + imageCollectionList.size(), "weixinMomentsShare.txt");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //随机取一个图片集合
    private ImageCollection getOneCollection() {
        int size = imageCollectionList.size();
        if (size == 0) {
            return null;
        }
        if (size == 1) {
            return imageCollectionList.get(0);
        }
        // Math.random is in [0,1), so the index falls in 0 to size-1; the range check falls back
        // to the first entry.
        int index = (int) (Math.random() * size);
        if (index >= 0 && index < size) {
            return imageCollectionList.get(index);
        }
        return imageCollectionList.get(0);
    }

    private void onWechatShareSuccess() {
        // The discount code is cached before the dialog offers to use it.
        OtherAppUtil.setDiscountCodeCache(strDiscountCode);
        createDialogAfterShare(MainActivity.this);
    }

    public void createDialogAfterShare(final Context mContext) {
        // After a share, it offers to go to phone login now; the negative button just closes the
        // dialog.
        DialogPlus shareDialog = new DialogPlus(mContext);
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        shareDialog.setDesc(OtherAppUtil.getLangStr("txt_share_success"));
        shareDialog.setPositiveButtonText(OtherAppUtil.getLangStr("txt_use_now"));
        shareDialog.setNegativeButtonText(OtherAppUtil.getLangStr("txt_use_not_now"));
        shareDialog.setEditTextStatus(false, "");
        shareDialog.setClose(false);
        shareDialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                Intent intent = new Intent(mContext, LoginByPhoneCompareActivity.class);
                mContext.startActivity(intent);
                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                dialog.dismiss();
            }
        });
        shareDialog.show();
    }

    //提示上传采集数据，bFinish为true时取消按钮会退出程序
    public void createDialogForUpload(Context mContext, final boolean bFinish) {
        // A dialog that ignores touches outside. Upload zips and posts the data. The negative
        // button reads "finish" and quits the app when bFinish is true, and shows the GPS-off text
        // otherwise.
        DialogPlus uploadDialog = new DialogPlus(mContext);
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        uploadDialog.setDesc(OtherAppUtil.getLangStr("txt_usercontent_upload"));
        uploadDialog.setPositiveButtonText(OtherAppUtil.getLangStr("txt_upload"));
        String strNegative = OtherAppUtil.getLangStr("txt_turn_gps_off");
        uploadDialog.setNegativeButtonText(bFinish ? OtherAppUtil.getLangStr("txt_finish_quick") : strNegative);
        uploadDialog.setEditTextStatus(false, "");
        uploadDialog.setClose(false);
        uploadDialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                uploadAllCalibData();
                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                if (bFinish) {
                    MyApp.getInstance().quitApplication();
                    finish();
                }
                dialog.dismiss();
            }
        });
        uploadDialog.show();
    }

    @Override
    public void onHttpMultipartPostFinished(HttpMultipartPost post) {
        //上传完成，删除本地文件
        FileUtil.delFile(strZipFilePath);
        try {
            FileUtil.delFolder(strUploadFolderPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void gotoTour() {
        // In map mode 1 the default centre is converted by EvilTransform and stored as the
        // original location, then a new guide helper for the main tour is started with false. In
        // other modes the existing helper shows a relocation dialog when a default centre exists;
        // otherwise it starts with the tour chosen by app type.
        if (OtherAppUtil.getMapMode() == 1) {
            GeoCoordinate geoCoordinate = MyApp.getInstance().getDefaultCenter();
            if (geoCoordinate != null) {
                //gps转换为火星坐标
                geoCoordinate = EvilTransform.transform(geoCoordinate.getLatitude(), geoCoordinate.getLongitude());
                DefinitionAdv.setlocationOriginal(geoCoordinate.getLatitude(), geoCoordinate.getLongitude());
            }
            ITourData iTourData = MyApp.getInstance().getMainTourData("");
            if (iTourData!=null) {
                enterGuiderUtil = new EnterGuiderUtil(MainActivity.this, iTourData.getId(), iTourData.getTourType(), 1);
                enterGuiderUtil.startEnterGuider(false);
            } else {
                MyApp.saveLogAbsolute("onCreate null 1 ", "UncaughtExceptionHandler.txt");
            }
        } else {
            GeoCoordinate geoCoordinate = MyApp.getInstance().getDefaultCenter();
            if (geoCoordinate != null) {
                MyApp.saveLog("createRelocationDialog called ","LogsortLogsort.txt");
                enterGuiderUtil.createRelocationDialog(geoCoordinate);
            } else {
                int iCurrentId;
                int iCurrentType;
                if (GlobalParam.getCurrentAppType() == 1) {
                    ITourData iTourData = MyApp.getInstance().getMainTourData("MainFrag gotoTour");
                    if (iTourData != null) {
                        iCurrentId = iTourData.getId();
                        iCurrentType = iTourData.getTourType();
                    }
                    else
                    {
                        // Without a main tour, -1 and -1 are passed on to the guide helper.
                        iCurrentId = -1;
                        iCurrentType = -1;
                        MyApp.saveLogAbsolute("view_go_to_tour main null", "UncaughtExceptionHandler.txt");
                    }
                } else {
                    iCurrentId = TourDataTool.getLastKnownLocationId();
                    iCurrentType = TourDataTool.getLastKnownLocationObjectType();
                }
                enterGuiderUtil.setTourData(iCurrentId,iCurrentType, null);
                enterGuiderUtil.startEnterGuider(true);

            }
        }
    }

    /**
     * Both stay at -1 when app type 1 has no main tour loaded.
     */
    public int iCurrentId = -1;
    public int iCurrentType = -1;

    public void initICurrentIdAndType()
    {
        if (GlobalParam.getCurrentAppType() == 1) {
            ITourData iTourData = MyApp.getInstance().getMainTourData("MainFrag gotoTour");
            if (iTourData != null) {
                iCurrentId = iTourData.getId();
                iCurrentType = iTourData.getTourType();
            }
            else
            {
                MyApp.saveLogAbsolute("MainActivity 1 onCreate null ", "UncaughtExceptionHandler.txt");
            }
        }
        else  {
            iCurrentId = TourDataTool.getLastKnownLocationId();
            iCurrentType = TourDataTool.getLastKnownLocationObjectType();
        }
        // The guide helper is created with mode -1; gotoTour's map branch replaces it with mode 1.
        enterGuiderUtil = new EnterGuiderUtil(MainActivity.this, iCurrentId, iCurrentType, -1);
    }

    public Intent getToDetailActivityIntent(AppCompatActivity mActivity, Object object) {
        // Maps the known model types to id, type, name and image key for the detail screen. An
        // object of any other type gives id -1, type -1 and null strings.
        int iImage = ImageDownloaderClass.mid;
        int type = -1;
        String name = null;
        String image = null;
        int id = -1;

        if(object instanceof ModelCityObject)
        {
            ModelCityObject modelCityObject = (ModelCityObject)object;
            id = modelCityObject.getCity_id();
            // The type is fixed for city (0), scene (2) and spot (3) objects; the recommend,
            // tour-data and hot-spot objects supply their own type.
            type = 0;
            name = modelCityObject.getName();
            image = modelCityObject.getThumb_file_md5();
        }

        else if(object instanceof ModelSceneObject)
        {
            ModelSceneObject modelSceneObject = (ModelSceneObject)object;
            id = modelSceneObject.getScene_id();
            type = 2;
            name = modelSceneObject.getName();
            image = modelSceneObject.getThumb_file_md5();
        }

        else if(object instanceof ModelSpotObject)
        {
            ModelSpotObject modelSpotObject = (ModelSpotObject)object;
            id = modelSpotObject.getComplex_id();
            type = 3;
            name = modelSpotObject.getName();
            image = modelSpotObject.getThumb_file_md5();
        }

        else if(object instanceof TopRecommendObject)
        {
            TopRecommendObject topRecommendObject = (TopRecommendObject)object;
            id = DataLoad.getIntVal(topRecommendObject.id);
            type = topRecommendObject.type;
            name = topRecommendObject.desc;
            image = topRecommendObject.image;
        }

        else if(object instanceof RecommendObject)
        {
            RecommendObject recommendObject = (RecommendObject)object;
            id = recommendObject.id;
            type = recommendObject.type;
            name = recommendObject.name;
            image = recommendObject.thumb_file_md5;
        }

        else if(object instanceof ITourData)
        {
            ITourData iTourData = (ITourData)object;
            id = iTourData.getId();
            type = iTourData.getTourType();
            name = iTourData.getTourName();
            image = iTourData.getThumbName();
        }
        else if(object instanceof HotSpot)
        {
            HotSpot hotSpot = (HotSpot)object;
            id = hotSpot.complex_id;
            type = hotSpot.object_type_id;
            name = hotSpot.name;
            image = hotSpot.thumb_image_file_md5;
        }

        // The detail class may be replaced through ApplyConfigClass, the same way as the search
        // screen.
        Intent intent = new Intent(mActivity, ApplyConfigClass.getTrueClassWithConfig(DetailActivity.class));
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        //0城市，1TOUR， 2SCENE 3SPOT
        bundle.putInt("type", type);
        bundle.putString("name", name);
        bundle.putInt("image_type",iImage);
        bundle.putString("image",image);
        intent.putExtras(bundle);

        return intent;
    }

    private void onWechatShareCancel() {
    }

    private void onWechatShareError() {
    }

    public class InitTts extends AsyncTask<Object,Object,Object> {
        @Override
        protected Object doInBackground(Object[] params) {
            // In the background, it creates the speech utility once with the configured app id
            // when none exists, then re-initialises the TTS service if it reports not ready. Any
            // exception is only printed.
            try {
                if (SpeechUtility.getUtility() == null) {
                    // 应用程序初始化
                    SpeechUtility.createUtility(MainActivity.this, "appid=" + DefinitionAdv.XunFeiAppId + ",force_login=true");
                }

                if (MyApp.getInstance().getTtsService().speechIsInit() != true) {
                    MyApp.appendLogContext("TtsServcie错误：重新初始化迅飞。。。 BaseActivity");
                    MyApp.getInstance().getTtsService().init(); //重新初始化一次迅飞
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    }
}
