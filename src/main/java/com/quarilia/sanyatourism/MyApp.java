/*
 * Acts as the process-wide Application singleton that other code reaches through getInstance,
 * which onCreate sets. It gathers shared services: lazily created thread pools and a main-looper
 * Handler, preference-backed user and flag storage, network checks, debug log files, image
 * loading, screen launchers, and a tracked list of live activities used for quitting and
 * restarting. Fixes passed to updateViewForGps and updateViewForWifi are converted and stored in
 * GlobalParam, and fence data is refreshed after each one. The borderPlay family then decides from
 * the current position whether region narration starts. A static collection player steps through
 * VoiceUnit segments, using the shared Handler to end each segment on time and keeping the
 * remaining time across pause and resume.
 */
package com.quarilia.sanyatourism;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.quarilia.sanyatourism.data.CityObject;
import com.quarilia.sanyatourism.data.CountryObject;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.RouteDataObject;
import com.quarilia.sanyatourism.data.SceneObject;
import com.quarilia.sanyatourism.data.SubObject;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.floatwindow.FenceTool;
import com.quarilia.sanyatourism.floatwindow.FloatWindowService;
import com.quarilia.sanyatourism.guidedevice.ApplyConfigClass;
import com.quarilia.sanyatourism.guidedevice.ConfigReader;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.map.utils.PackageInfos;
import com.quarilia.sanyatourism.happytour.utils.Configure;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.RingPlayer;
import com.quarilia.sanyatourism.newmodule.NewModuleAllCityActivity;
import com.quarilia.sanyatourism.newmodule.NewModuleCityActivity;
import com.quarilia.sanyatourism.newmodule.NewModuleSingleActivity;
import com.quarilia.sanyatourism.newmodule.NewModuleSpotActivity;
import com.quarilia.sanyatourism.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.quarilia.sanyatourism.rangeaudio.PointTag;
import com.quarilia.sanyatourism.service.AmapWifiInfo;
import com.quarilia.sanyatourism.service.AmapWifiLocation;
import com.quarilia.sanyatourism.service.GenLocation;
import com.quarilia.sanyatourism.service.GenLocationSimulator;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.LocalLocationService;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.total.MainActivity;
import com.quarilia.sanyatourism.total.detail.SubmitWOQUGUOAsyncTask;
import com.quarilia.sanyatourism.total.download.DownloadActivity;
import com.quarilia.sanyatourism.total.imagedownloader.ImageDownloader;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.model.CollectReturnObject;
import com.quarilia.sanyatourism.total.model.DownloadDataPackageObject;
import com.quarilia.sanyatourism.total.model.UserObject;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.total.util.WebViewActivity;
import com.quarilia.sanyatourism.trace.TracePointFilter;
import com.quarilia.sanyatourism.tts.TtsService;
import com.quarilia.sanyatourism.tts.VoiceUnit;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApp extends Application {

    /**
     * Set once in onCreate. Every static helper below that calls getInstance depends on onCreate
     * having run first.
     */
    private static MyApp instance;

    /**
     * Offset from the main tour object's coordinates to the last known location, written by
     * shiftToMyLocation. Both start at zero.
     */
    public static double moveLat = 0;
    public static double moveLng = 0;
    /**
     * Region picked by the previous borderPlay call, compared by identity to decide when fence
     * data needs a refresh. resetAutoPlayService sets it back to null so the next call refreshes.
     */
    public static ITourData lastMain;
    public static GenLocationSimulator locationSimulator;
    public static String strBorderPlayCast = "BorderPlayCast";
    public static int iTTSads = 0;
    public static String testTag = "MyApp";

    public boolean recordingMode = false;
    /**
     * Cache of the last getNetworkStatus result, using the codes of checkNetworkStatus. Only that
     * method updates it.
     */
    public int networkStatus = 0;
    /**
     * Reset to false each time CollectionPlaySound starts a new list.
     */
    public boolean mStopUiUpdate = false;
    public List<Object> indexObjectList = new ArrayList<Object>();

    private static boolean fullMap = false;
    /**
     * Prefix placed before each message written by saveLogAbsolute. It stays empty until
     * initLogAbsolute stores the tag plus a trailing space.
     */
    private static String logTag = "";
    /**
     * Each pool is built on its first request inside a synchronized getter, so two threads asking
     * at the same time share one instance.
     */
    private static ExecutorService cachedThreadPool, dataDownThreadPool, createMarkerThreadPool, createMarkerLabelThreadPool;
    private static AmapWifiLocation wifiLocation;

    /**
     * State of the static collection player: the list being played (null whenever nothing is
     * queued), the index of the unit now playing, the mode handed to RingPlayer, and the pause
     * flag.
     */
    private static List<VoiceUnit> collectionList;
    private static int collectionIndex, collectionMode;
    private static boolean collectionPaused;
    /**
     * segmentStart is the uptime when the current segment timer last started, and segmentLeft is
     * the milliseconds still to run. Pausing subtracts the time already played, so resuming
     * schedules only the remainder.
     */
    private static long segmentStart, segmentLeft;
    /**
     * Posted on the main-looper Handler for the length of a segment. When it fires it stops the
     * shared player and moves to the next playable unit, or clears the list if the last unit has
     * been reached.
     */
    private static final Runnable segmentEnd = new Runnable() {
        @Override
        public void run() {
            RingPlayer.getShareRingPlayer().stop("segmentEnd");
            CollectionPlayNext();
        }
    };

    /**
     * Created on first use by getPostHandler.
     */
    private Handler postHandler;
    private GenLocation genLocation;
    private SensorEventListener shakeListener;
    /**
     * Item most recently started from a point trigger. updatePlayList skips it so the same item is
     * not started twice in a row.
     */
    private ITourData currentPointTag;
    /**
     * Stays null until the first addCollectToCollectList call. deleteUserData sets it back to
     * null.
     */
    private List<CollectReturnObject> collectList;
    /**
     * Supplied from outside through setCurrentActivity. startNewTask launches from it while it is
     * not finishing.
     */
    private Activity currentActivity;
    /**
     * When set, startMainActivity launches this class instead of the configured main activity.
     */
    private Class<?> lastEnterClass;
    /**
     * Kept in step by the lifecycle callbacks registered in onCreate: an activity is added when
     * created and removed when destroyed, so the list holds every activity not yet destroyed.
     */
    private final List<Activity> activityList = new ArrayList<Activity>();

    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else runs, so static helpers reached from here on can use
        // getInstance.
        instance = this;
        DefinitionAdv.setRoot(getPackageName());
        // Only creation and destruction are tracked; the other callbacks are left empty.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                activityList.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }
        });
    }

    public void initSystemParam() {
        DefinitionAdv.initTestParameter();
    }

    /**
     * Returns the shared PackageInfos. If none is set, it creates and registers a new one so later
     * calls get the same object.
     */
    public PackageInfos getPackageInfos() {
        PackageInfos infos = PackageInfos.getShareAdObject();
        if (infos == null) {
            infos = new PackageInfos();
            PackageInfos.SetShareADObject(infos);
        }
        return infos;
    }

    /**
     * Tests whether the asset exists by opening it and closing it at once. A missing file or any
     * other exception gives false.
     */
    public boolean isExistInAssets(String name) {
        try {
            getAssets().open(name).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads key from config.properties in the assets, decoded as UTF-8.
     */
    public static String getValueFromConfigAssets(String key) {
        return Configure.getValueFromAsset(getInstance(), "config.properties", key, "utf-8");
    }

    public static Bitmap getAssetImage(String path) {
        return TourDataTool.getImageFromAssetsFile(path);
    }

    /**
     * Writes only while DefinitionAdv reports debug status; saveLogAbsolute below writes
     * regardless.
     */
    public static void saveLog(String msg, String fileName) {
        if (DefinitionAdv.getDebugStatus()) {
            saveLogAbsolute(msg, fileName);
        }
    }

    public static void saveLogAbsolute(String msg, String fileName) {
        // Appends one CRLF-terminated line of time, tag and message to the named file in the log
        // directory. With logTag "Main " and msg "start" at 14:05:09, the line is "14:05:09 Main
        // start".
        writeText(DefinitionAdv.LOG_RECORD_FILE + File.separator + fileName, getTimeShort() + " " + logTag + msg + "\r\n", true);
    }

    public static void initLogAbsolute(String tag) {
        logTag = tag + " ";
    }

    public static void appendLogContext(String msg) {
        saveLog(msg, "logcontext.txt");
    }

    public static void saveGPSLog(String msg) {
        saveLog(msg, "gps.log");
    }

    public static void Loge(String tag, String msg) {
        Log.e(tag, msg);
        DefinitionAdv.Loge(tag, msg);
    }

    public static String getTimeShort() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Synchronized on the class, so lines from different threads never interleave in a file.
     * Missing parent folders are created first. Any exception, including one from a path with no
     * parent, returns false instead of propagating.
     */
    private static synchronized boolean writeText(String path, String text, boolean append) {
        try {
            new File(path).getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(path, append);
            out.write(text.getBytes("utf-8"));
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int checkNetworkStatus() {
        return checkNetworkStatus(getInstance());
    }

    /**
     * Returns 0 when there is no active or connected network, 1 when the active network is Wi-Fi,
     * and 2 for any other connected type.
     */
    public static int checkNetworkStatus(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public boolean checkNetWorkConnected() {
        return checkNetworkStatus(this) != 0;
    }

    public boolean isNetworkConnected() {
        return checkNetworkStatus(this) != 0;
    }

    /**
     * Unlike the two checks above, this also stores the code in networkStatus before reducing it
     * to connected or not.
     */
    public boolean getNetworkStatus() {
        networkStatus = checkNetworkStatus(this);
        return networkStatus != 0;
    }

    /**
     * True only when the item is non-null, has no local audio, the device is offline, and the TTS
     * service is not in TTS mode. A null item gives false.
     */
    public static boolean ThreeNetWorkCondition(ITourData td) {
        return td != null && !td.isAudioLocalExist() && checkNetworkStatus() == 0 && !getInstance().getTtsService().IsTTSMode();
    }

    public static synchronized ExecutorService getCachedThreadPool() {
        if (cachedThreadPool == null) {
            cachedThreadPool = Executors.newCachedThreadPool();
        }
        return cachedThreadPool;
    }

    public static synchronized ExecutorService getDataDownThreadPool() {
        if (dataDownThreadPool == null) {
            // Its size comes from DefinitionAdv.DOWNLOAD_THREAD_COUNTS, so extra download tasks
            // wait in the queue until a thread is free.
            dataDownThreadPool = Executors.newFixedThreadPool(DefinitionAdv.DOWNLOAD_THREAD_COUNTS);
        }
        return dataDownThreadPool;
    }

    /**
     * Single-thread executor, so marker tasks run one at a time in submission order. The label
     * pool below works the same way.
     */
    public static synchronized ExecutorService getCreateMarkerThreadPool() {
        if (createMarkerThreadPool == null) {
            createMarkerThreadPool = Executors.newSingleThreadExecutor();
        }
        return createMarkerThreadPool;
    }

    public static synchronized ExecutorService getCreateMarkerLabelThreadPool() {
        if (createMarkerLabelThreadPool == null) {
            createMarkerLabelThreadPool = Executors.newSingleThreadExecutor();
        }
        return createMarkerLabelThreadPool;
    }

    public synchronized Handler getPostHandler() {
        if (postHandler == null) {
            // Bound to the main looper, so runnables posted from any thread run on the UI thread.
            // The collection timer and updatePlayList rely on this.
            postHandler = new Handler(Looper.getMainLooper());
        }
        return postHandler;
    }

    public String getCachePath() {
        return getCacheDir().getAbsolutePath();
    }

    public String getStorageAudioTourPathString() {
        return DefinitionAdv.SD_PATH + DefinitionAdv.AUDIOTOUR_DIR;
    }

    public int getMonth() {
        // Calendar months are zero-based, so March gives 2 + 1 = 3.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getLabelSize() {
        // Converts 14 scaled pixels to pixels, truncated by the cast. A scaledDensity of 2.75
        // gives 38.5, returned as 38.
        return (int) (14 * getInstance().getResources().getDisplayMetrics().scaledDensity);
    }

    public static void scanfile(File file) {
        MediaScannerConnection.scanFile(getInstance(), new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Finds this app's own process among the running ones and reports background for any
     * importance other than foreground. A null list, or the process not being found, gives false.
     */
    public static boolean isBackground(Context context) {
        List<ActivityManager.RunningAppProcessInfo> list = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.processName.equals(context.getPackageName())) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public ITourData getMainTourData(String from) {
        saveLog("getMainTourData from " + from, "getMainTourData.log");
        int id, type;
        // App type 1 uses the configured main scene; any other type uses the last known location
        // object.
        if (GlobalParam.getCurrentAppType() == 1) {
            id = GlobalParam.getInstance().getAppMainSceneId();
            type = GlobalParam.getInstance().getAppMainSceneType();
        } else {
            id = TourDataTool.getLastKnownLocationId();
            type = TourDataTool.getLastKnownLocationObjectType();
        }
        // A negative id or type means nothing is set, so the logged lookup ends with null.
        if (id < 0 || type < 0) {
            return null;
        }
        return TourDataTool.getCompleteTourDataForId(id, type);
    }

    public ITourData getTourData(int type, int id) {
        return TourDataTool.getCompleteTourDataForId(id, type);
    }

    public ITourData getParentTourData(int id, int type) {
        ITourData td = TourDataTool.getCompleteTourDataForId(id, type);
        return td == null ? null : TourDataTool.getParentTourData(td);
    }

    public SceneObject getSceneObject(int id) {
        // Looks only in the cache, building the key from type 2 and the id. Returns null when the
        // entry is missing or is not a SceneObject.
        ITourData td = TourDataTool.getTourDataCacheForId(TourDataTool.getTourDataId(2, id));
        return td instanceof SceneObject ? (SceneObject) td : null;
    }

    public GeoCoordinate getDefaultCenter() {
        GlobalParam.getInstance().getAppMainSceneType();
        // If either stored center coordinate equals 999.0, no center is returned.
        if (GlobalParam.AppMainCenterLat == 999.0 || GlobalParam.AppMainCenterLng == 999.0) {
            return null;
        }
        return new GeoCoordinate(GlobalParam.AppMainCenterLat, GlobalParam.AppMainCenterLng);
    }

    public static ITourData getLastSelectTourData() {
        // Searched in allSpotCacheList only. A negative stored id or type gives null.
        int id = TourDataTool.getLastSelectedSpotId();
        int type = TourDataTool.getLastSelectedSpotType();
        if (id < 0 || type < 0) {
            return null;
        }
        return TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id, type);
    }

    public static boolean isRouteTour() {
        // True for app type 1 when the main scene type is 13.
        return GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 13;
    }

    public static boolean isSingleDownload() {
        return GlobalParam.getCurrentAppType() == 1;
    }

    public static void initSearchBank() {
        // Fills the bank only while it is empty. If no main item is found the bank stays empty,
        // and a later call tries again.
        if (GlobalParam.getInstance().searchBank.size() == 0) {
            ITourData main = getInstance().getMainTourData("initSearchBank");
            if (main != null) {
                GlobalParam.getInstance().searchBank.addAll(main.readSearchBank());
            }
        }
    }

    public void saveLastKnownLocationCityStatus(int status) {
        getSharedPreferences("last_location_id", MODE_PRIVATE).edit().putInt("last_location_status", status).apply();
    }

    public UserObject getUserObject() {
        String json = getSharedPreferences("userinfo", MODE_PRIVATE).getString("user", "");
        // An empty stored string, which is also the default when nothing was saved, means no user
        // and returns null.
        return json.equals("") ? null : new Gson().fromJson(json, UserObject.class);
    }

    public void saveUserObject(UserObject user) {
        getSharedPreferences("userinfo", MODE_PRIVATE).edit().putString("user", new Gson().toJson(user)).apply();
    }

    public void deleteUserData() {
        // clear() removes every key in the userinfo preferences, not only the user JSON. The
        // in-memory collect list is also dropped, so the next add starts a fresh one.
        getSharedPreferences("userinfo", MODE_PRIVATE).edit().clear().apply();
        collectList = null;
    }

    public boolean isLogin() {
        return getUserObject() != null;
    }

    public List<CollectReturnObject> getCollectList() {
        return collectList;
    }

    public void addCollectToCollectList(CollectReturnObject object) {
        if (collectList == null) {
            collectList = new ArrayList<CollectReturnObject>();
        }
        collectList.add(object);
    }

    public void removeCollectFromCollectList(int type, int id) {
        if (collectList == null) {
            return;
        }
        // Walks backwards so removing an entry does not shift the next unchecked one. Every match
        // is removed, so duplicates all go.
        for (int i = collectList.size() - 1; i >= 0; i--) {
            if (collectList.get(i).getObject_type_id() == type && collectList.get(i).getComplex_id() == id) {
                collectList.remove(i);
            }
        }
    }

    public String getAlipayUserId() {
        return getSharedPreferences("userinfo", MODE_PRIVATE).getString("alipay_user_id", "");
    }

    public void setAlipayUserId(String id) {
        getSharedPreferences("userinfo", MODE_PRIVATE).edit().putString("alipay_user_id", id).apply();
    }

    public String getAuthInfo(String url) {
        // Sends only the part of url from its first "tour/" onward, so ".../api/tour/auth?x=1"
        // requests "tour/auth?x=1". A url without "tour/" makes indexOf return -1 and substring
        // throw.
        IOStatusObject status = new ConnectServerObject().common(url.substring(url.indexOf("tour/")), false);
        // Only status 111 returns the raw body; every other status gives null.
        return status.getStatus() == 111 ? status.getRaw() : null;
    }

    public String getDeviceId_2() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getUniquePhoneID() {
        // Builds a name-based UUID from the Android ID, manufacturer and model joined together, so
        // the same device gives the same string on every call. The bytes use the platform default
        // charset.
        return UUID.nameUUIDFromBytes((getInstance().getDeviceId_2() + Build.MANUFACTURER + Build.MODEL).getBytes()).toString();
    }

    public String getUMengId() {
        return getDeviceId_2();
    }

    public static boolean checkOrderJson(String raw) {
        try {
            // True only when raw parses as a JSON array. An object such as {}, or any other parse
            // failure, gives false.
            new JSONArray(raw);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void checkAndSubmitWOQUGUO(int id, int type) {
        final SharedPreferences sp = getInstance().getSharedPreferences("woquguo", MODE_PRIVATE);
        // Marks are kept per type and id, so type 2 with id 15 uses key "2_15". An existing mark
        // or no network skips the submission.
        final String key = type + "_" + id;
        if (sp.getBoolean(key, false) || checkNetworkStatus() == 0) {
            return;
        }
        new SubmitWOQUGUOAsyncTask(id, type, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject status) {
                // The mark is written only after status 111. A failed or null result leaves the
                // key unset, so a later call submits again.
                if (status != null && status.getStatus() == 111) {
                    sp.edit().putBoolean(key, true).apply();
                }
            }
        }).execute();
    }

    public static String[] ReadGuestInfo() {
        String[] info = {"", ""};
        try {
            String[] lines = FileUtil.readTxt(DefinitionAdv.getUserInfoPath(), "utf-8").split("\n");
            // Takes at most the first two lines, trimmed; content "a\nb\nc" gives {"a", "b"}. A
            // missing file or read error leaves the remaining slots as empty strings.
            for (int i = 0; i < lines.length && i < 2; i++) {
                info[i] = lines[i].trim();
            }
        } catch (Exception e) {
        }
        return info;
    }

    public static void SaveGuestInfo(String[] info) {
        // Overwrites the file with the first two elements joined by a newline, the layout
        // ReadGuestInfo reads back. info must have at least two elements.
        writeText(DefinitionAdv.getUserInfoPath(), info[0] + "\n" + info[1], false);
    }

    public void loadMidImage(String md5, ImageView imageView, OnImageDownloadedReturn callback) {
        // Requests size code 2 with cache use allowed, and passes a final flag that is true only
        // while the device is offline.
        ImageDownloader.getInstance().download(md5, imageView, 2, callback, true, checkNetworkStatus(this) == 0);
    }

    public void loadMidImageUnlimted(String md5, ImageView imageView, OnImageDownloadedReturn callback) {
        loadMidImageUnlimted(md5, imageView, true, callback);
    }

    public void loadMidImageUnlimted(String md5, ImageView imageView, boolean canUseCache, OnImageDownloadedReturn callback) {
        ImageDownloader.getInstance().download(md5, imageView, 2, callback, canUseCache);
    }

    public void loadBigImage(String md5, ImageView imageView, OnImageDownloadedReturn callback) {
        ImageDownloader.getInstance().download(md5, imageView, 1, callback);
    }

    public void downloadHeadImage(int userId, ImageView imageView, OnImageDownloadedReturn callback) {
        // Head images are fetched by URL from the base server address plus the user id, with cache
        // use turned off.
        ImageDownloader.getInstance().downloadUseUrl(NetWorkTools.getBaseUrl() + "tour/head?user_id=" + userId, imageView, 2, callback, false);
    }

    public Drawable getRoundedDrawable(Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        // setCircular crops the bitmap drawable to a circle.
        drawable.setCircular(true);
        return drawable;
    }

    public static String getCurrentAuthorIcon() {
        return DefinitionAdv.SUMMERPALACE_AUTHOR_PATH + DefinitionAdv.SUMMERPALACE_AUTHOR_ICO;
    }

    public static void startMainTrueVoiceActivity(Context context, ITourData td, boolean needDownload) {
        Intent intent = new Intent(context, NewModuleAllCityActivity.class);
        intent.putExtra(NewModuleAllCityActivity.FLAG_NEED_DOWNLOAD_DATA_WHEN_IN, needDownload);
        // Tour type 1 opens the all-city screen with the id as a string extra. Any other non-null
        // item goes to the city screen instead, and null opens the all-city screen with no id.
        if (td != null && td.getTourType() == 1) {
            intent.putExtra("countryid", "" + td.getId());
        } else if (td != null) {
            startCityTrueVoiceActivity_ITourData(context, td, needDownload);
            return;
        }
        context.startActivity(intent);
    }

    public static void startSingleTrueVoiceActivity(Context context, ITourData td, boolean needDownload, boolean showTrueVoiceWindow) {
        Intent intent = new Intent(context, NewModuleSingleActivity.class);
        intent.putExtra("object", TourDataTool.getDownloadDataPackageObject(td));
        intent.putExtra("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", needDownload);
        intent.putExtra("FLAG_NEED_SHOW_TRUEVOICEWINDOW", showTrueVoiceWindow);
        context.startActivity(intent);
    }

    private static void startCityTrueVoiceActivity(Context context, DownloadDataPackageObject object, boolean needDownload, boolean complexOnly) {
        Intent intent = new Intent(context, NewModuleCityActivity.class);
        intent.putExtra("object", object);
        intent.putExtra(NewModuleCityActivity.FLAG_NEED_DOWNLOAD_DATA_WHEN_IN, needDownload);
        intent.putExtra("complexonly", complexOnly);
        context.startActivity(intent);
    }

    public static void startCityTrueVoiceActivity_ITourData(Context context, ITourData td, boolean needDownload) {
        DownloadDataPackageObject object = TourDataTool.getDownloadDataPackageObject(td);
        // Style 1 for tour type 0 and style 2 for every other type. The complex variant below
        // keeps the value set by getDownloadDataPackageObject.
        object.ActivityStyleType = td.getTourType() == 0 ? 1 : 2;
        startCityTrueVoiceActivity(context, object, needDownload, false);
    }

    public static void startCityTrueVoiceActivity_ITourData_complex(Context context, ITourData td, boolean needDownload) {
        startCityTrueVoiceActivity(context, TourDataTool.getDownloadDataPackageObject(td), needDownload, true);
    }

    public static void startCityTrueVoiceActivity_with_input(Context context, int style, int id, int type, String name, boolean needDownload) {
        DownloadDataPackageObject object = new DownloadDataPackageObject(name, id, type, 0, 0, 0);
        object.ActivityStyleType = style;
        startCityTrueVoiceActivity(context, object, needDownload, false);
    }

    public static void startCityTrueVoiceActivity_CityOrCountryVoiceJSONObject(Context context, CityOrCountryVoiceJSONObject voice, boolean needDownload) {
        DownloadDataPackageObject object = new DownloadDataPackageObject(voice.name, voice.complex_id, voice.object_type_id, 0, 0, 0);
        object.thumb_file_md5 = voice.thumb_md5;
        object.score = voice.score_value;
        startCityTrueVoiceActivity(context, object, needDownload, false);
    }

    public static void startSpotTrueVoiceActivity(Context context, List<Object> objects, int position) {
        Intent intent = new Intent(context, NewModuleSpotActivity.class);
        // Copied into an ArrayList because putExtra needs a Serializable, which the List interface
        // is not. The elements themselves must also be serializable when the intent is sent.
        intent.putExtra("objects", new ArrayList<Object>(objects));
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    public static void startDownloadProcess(Context context, ITourData td) {
        Intent intent = new Intent(context, DownloadActivity.class);
        // Sets the single-version flag whenever the app type is 1.
        intent.putExtra("isFromSingleVersion", GlobalParam.getCurrentAppType() == 1);
        intent.putExtra("object", TourDataTool.getDownloadDataPackageObject(td));
        context.startActivity(intent);
    }

    public static void gotoWebViewActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void setLastEnterClass(Class<?> cls) {
        lastEnterClass = cls;
    }

    public boolean isExistMainActivity() {
        for (Activity activity : activityList) {
            // An activity that is already finishing does not count, even though it stays in
            // activityList until it is destroyed.
            if (activity instanceof MainActivity && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    private void startNewTask(Intent intent) {
        // Uses the current activity while it is alive and otherwise falls back to the application
        // context. FLAG_ACTIVITY_NEW_TASK is added in both cases, which the platform requires when
        // starting from a non-activity context.
        Context context = currentActivity != null && !currentActivity.isFinishing() ? currentActivity : this;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startMainActivity() {
        // A recorded lastEnterClass wins; otherwise the configured replacement for MainActivity is
        // launched.
        startNewTask(new Intent(this, lastEnterClass != null ? lastEnterClass : ApplyConfigClass.getTrueClassWithConfig(MainActivity.class)));
    }

    public void startSpActivity() {
        // No splash is started when ConfigReader treats the last exit code as quitting custom
        // guide mode.
        if (ConfigReader.isQuitCustomGuideMode(OtherAppUtil.getLastExitCode()))
            return;
        startNewTask(new Intent(this, ApplyConfigClass.getTrueClassWithConfig(SplashActivity.class)));
    }

    public void quitApplication() {
        // Stops speech, both location sources and the floating window service before finishing any
        // activity.
        StopAllMediaPlay("quitApplication");
        stopGaoDeLocation();
        stopWifiLocation();
        stopFloatWindowService();
        // Iterates over a copy because onActivityDestroyed removes entries from activityList.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            activity.finish();
        }
    }

    public void restartApp() {
        // The launch intent is fetched before quitting, while the package lookup is unaffected by
        // finishing activities.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        quitApplication();
        if (intent != null) {
            // CLEAR_TASK together with the NEW_TASK flag added by startNewTask clears the old
            // task. Because quitApplication has just finished the tracked activities, startNewTask
            // uses the application context when the current activity was one of them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startNewTask(intent);
        }
    }

    public boolean checkPackInfo(String packageName) {
        try {
            // Returns true when the package manager finds the package, and false on
            // NameNotFoundException.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void startAppForPackName(String packageName) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startNewTask(intent);
        }
    }

    public static void sendBroadcastForSoftUpdate(String packageName) {
        // Sends action "SoftUpdateBroadcast" with the package name in the
        // SoftUpdateBroadcastPackageName extra.
        Intent intent = new Intent("SoftUpdateBroadcast");
        intent.putExtra("SoftUpdateBroadcastPackageName", packageName);
        getInstance().sendBroadcast(intent);
    }

    // GPS触发讲解：0 已开始边界讲解，1 尚无可判断，2 继续按景点列表判断

    private static int borderPlay(ITourData main) {
        if (main == null) {
            return 1;
        }
        GeoCoordinate loc = GlobalParam.getInstance().getLocationRough();
        ITourData region = main;
        List<ITourData> list = FenceTool.getPointPlayList();
        // Scans for a region that contains the rough location. A type 2 item found inside wins at
        // once and ends the scan. A type 0 item is taken only while no region has been picked, so
        // the first type 0 match stays. For [type 0 A inside, type 0 B inside, type 2 C inside]
        // the result is C; without C it is A.
        for (int i = 0; i < list.size(); i++) {
            ITourData td = list.get(i);
            if (td != null && td != main && (td.getTourType() == 2 || (td.getTourType() == 0 && region == main)) && inScene(td, loc)) {
                region = td;
                if (td.getTourType() == 2) {
                    break;
                }
            }
        }
        // Compared by identity, so only a change of region refreshes fence data; repeated fixes in
        // the same region do not.
        if (region != lastMain) {
            lastMain = region;
            FenceTool.startFenceDataRefresh("borderPlay");
        }
        // walk holds only for a type 2 region that contains the location. When nothing matched,
        // main itself is tested.
        boolean walk = region.getTourType() == 2 && inScene(region, loc);
        // GlobalParam accepting the region maps to 0, and a refusal maps to 2.
        return GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(region, walk) ? 0 : 2;
    }

    public static int autoCityPlayMode() {
        return borderPlay(getInstance().getMainTourData("autoCityPlayMode"));
    }

    public static int autoCountryPlayMode() {
        return borderPlay(getInstance().getMainTourData("autoCountryPlayMode"));
    }

    public static int autoScenePlayMode() {
        return borderPlay(getInstance().getMainTourData("autoScenePlayMode"));
    }

    public static int autoScenePlayMode_beacon() {
        ITourData main = getInstance().getMainTourData("autoScenePlayMode_beacon");
        if (main == null) {
            return 1;
        }
        // Skips all location checks: the main item is passed straight through with walk set to
        // true.
        return GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(main, true) ? 0 : 2;
    }

    public static int autoRoutePlayMode() {
        return borderPlay(getInstance().getMainTourData("autoRoutePlayMode"));
    }

    public static int autoWorldPlayMode() {
        // Starts from FenceTool's current main object instead of getMainTourData.
        return borderPlay(FenceTool.getCurrentMainObject());
    }

    public static void resetAutoPlayService() {
        GlobalParam.getInstance().resetAutoPlayService();
        // Clearing lastMain makes the next borderPlay call treat any region as new and refresh
        // fence data.
        lastMain = null;
    }

    public static void setCityModeRadiusNew() {
        GlobalParam.setAppAutoModePlayDist(GlobalParam.getAppDriveAutoPlayRadius());
    }

    private static boolean isPlayed(ITourData td) {
        // Looks the item up by parent id and name, so two items sharing both count as one for this
        // check.
        return GlobalParam.getInstance().getPointTag(td.getParentId(), td.getTourName()) != null;
    }

    private static PointTag toPointTag(ITourData td) {
        // Copies id, name, score and parent id into a new tag, and uses the tour name as the play
        // name too.
        PointTag tag = PointTag.createPointTag(td.getTourId(), td.getTourName(), true);
        tag.setTourScore(td.getTourScore());
        tag.setParentId(td.getParentId());
        tag.setPlayName(td.getTourName());
        return tag;
    }

    public ArrayList<PointTag> getPointPlayListNew(List<ITourData> list) {
        // Requires a rough location. lat and lng are captured once, so filtering and sorting use
        // the same point.
        GeoCoordinate loc = GlobalParam.getInstance().getLocationRough();
        final double lat = loc.getLatitude(), lng = loc.getLongitude();
        List<ITourData> hits = new ArrayList<ITourData>();
        for (int i = 0; i < list.size(); i++) {
            ITourData td = list.get(i);
            // Skips nulls, items already played, and items of other types: type 3 always
            // qualifies, and type 2 only outside walk mode.
            if (td == null || !(td.getTourType() == 3 || (td.getTourType() == 2 && !GlobalParam.isWalkMode())) || isPlayed(td)) {
                continue;
            }
            // The trigger distance is the larger of the item's own radius and
            // FloatWindowService.setplayRadio, plus the app play radius. Radii 50 and 30 with a
            // play radius of 20 accept distances up to 70.
            if (td.getToSelfDistance(lat, lng) <= Math.max(td.getTourRadius(), FloatWindowService.setplayRadio) + GlobalParam.getAppPlayRadius()) {
                hits.add(td);
            }
        }
        // Sorts nearest first. Distances are recomputed for every comparison from the same
        // captured coordinates.
        Collections.sort(hits, new Comparator<ITourData>() {
            @Override
            public int compare(ITourData a, ITourData b) {
                return a.getToSelfDistance(lat, lng) - b.getToSelfDistance(lat, lng);
            }
        });
        ArrayList<PointTag> tags = new ArrayList<PointTag>();
        for (int i = 0; i < hits.size(); i++) {
            tags.add(toPointTag(hits.get(i)));
        }
        return tags;
    }

    public ArrayList<PointTag> getPointPlayList_beacon(List<ITourData> list) {
        ArrayList<PointTag> tags = new ArrayList<PointTag>();
        // Unlike the distance-based list there is no distance test or sorting: every non-null item
        // not yet played is kept, in input order.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && !isPlayed(list.get(i))) {
                tags.add(toPointTag(list.get(i)));
            }
        }
        return tags;
    }

    public boolean updatePlayList(ArrayList<PointTag> list) {
        // Starts only the first tag that resolves to an item other than the current one, then
        // returns true at once. Later tags are ignored, and false means none qualified.
        for (int i = 0; i < list.size(); i++) {
            final ITourData td = TourDataTool.getCompleteTourDataForId(list.get(i).getTagId());
            if (td != null && td != currentPointTag) {
                // Playback starts on the main thread through the post handler, after this method
                // has already returned.
                getPostHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getTtsService().chooseStartPlay(td, 0f, 1);
                    }
                });
                return true;
            }
        }
        return false;
    }

    public void setCurrentPointTag(ITourData td, String from) {
        currentPointTag = td;
        // A null item only clears the current one. A non-null item is also recorded in GlobalParam
        // with the caller label.
        if (td != null) {
            GlobalParam.getInstance().addPointTagByTourData(td, 1, from);
        }
    }

    public void resetCurrentPointTag() {
        currentPointTag = null;
    }

    public TtsService getTtsService() {
        return TtsService.getInstance();
    }

    public static String getDefaultSpeaker() {
        return OtherAppUtil.getLangStr("speaker");
    }

    public static void CollectionPlaySound(List<VoiceUnit> list, int mode) {
        // Replaces any earlier list and starts from index 0. A pending timer from the previous
        // list is cancelled inside playCollectionUnit.
        collectionList = list;
        collectionIndex = 0;
        collectionMode = mode;
        collectionPaused = false;
        getInstance().mStopUiUpdate = false;
        playCollectionUnit();
    }

    private static boolean playCollectionUnit() {
        Handler handler = getInstance().getPostHandler();
        // Cancels any pending end-of-segment timer, so only the unit started here can end itself.
        handler.removeCallbacks(segmentEnd);
        while (collectionList != null && collectionIndex < collectionList.size()) {
            VoiceUnit unit = collectionList.get(collectionIndex);
            String path = unit.getPath();
            // A unit is playable if its path is an http or https URL or an existing local file.
            // Other units, including those with null paths, are skipped by advancing the index.
            if (path != null && (path.startsWith("http") || new File(path).isFile())) {
                RingPlayer.getShareRingPlayer().onlinePlay(path, unit.getStartTime(), "" + unit.getName(), collectionMode);
                segmentStart = SystemClock.uptimeMillis();
                // Playback starts at the unit's start time, and the timer runs for end minus
                // start, so a unit from 12000 to 45000 ends after 33000 ms. If the end is not
                // after the start, no timer is posted and the unit is left to finish or be
                // advanced some other way.
                segmentLeft = unit.getEndTime() - unit.getStartTime();
                if (segmentLeft > 0) {
                    handler.postDelayed(segmentEnd, segmentLeft);
                }
                return true;
            }
            collectionIndex++;
        }
        // Reached when no playable unit remains: the list is cleared and the play lock goes back
        // to state 0.
        collectionList = null;
        GlobalParam.playLock.setState(0, "CollectionPlaySound end");
        return false;
    }

    public static boolean canCollectionPlayNext() {
        // With 3 units, a next one exists at index 0 and 1 but not at 2. Whether that next unit is
        // playable is left to playCollectionUnit.
        return collectionList != null && collectionIndex + 1 < collectionList.size();
    }

    public static boolean CollectionPlayNext() {
        if (!canCollectionPlayNext()) {
            // Past the last unit the list is simply cleared, so CollectionIsPlaying turns false.
            collectionList = null;
            return false;
        }
        collectionIndex++;
        return playCollectionUnit();
    }

    public static boolean CollectionIsPlaying() {
        return collectionList != null;
    }

    public static void CollectionStopSound(String from) {
        // Cancels the timer and forgets the list. The player itself is not touched here;
        // ResetAllMediaPlay handles that with resetPlayback.
        getInstance().getPostHandler().removeCallbacks(segmentEnd);
        collectionList = null;
    }

    public static void CollectionPauseSound(String from) {
        getInstance().getPostHandler().removeCallbacks(segmentEnd);
        // Keeps only the unplayed remainder: 33000 ms left and a pause 10000 ms after the timer
        // started leaves 23000 ms.
        segmentLeft -= SystemClock.uptimeMillis() - segmentStart;
        collectionPaused = true;
    }

    public static boolean CollectionIsResumd(String from) {
        // True while a list is active and paused.
        return collectionList != null && collectionPaused;
    }

    public static boolean CollectionResumeSound(String from) {
        collectionPaused = false;
        RingPlayer.getShareRingPlayer().resumePlay();
        segmentStart = SystemClock.uptimeMillis();
        // The timer restarts with the stored remainder, and a remainder of zero or less posts
        // none. The method always returns true.
        if (segmentLeft > 0) {
            getInstance().getPostHandler().postDelayed(segmentEnd, segmentLeft);
        }
        return true;
    }

    public static void StopAllMediaPlay(String from) {
        saveLog("StopAllMediaPlay from " + from, "autoTourControl.log");
        // Logs the call, then tells only the TTS service to stop.
        getInstance().getTtsService().stopSpeak();
    }

    public static void ResetAllMediaPlay(String from) {
        // Clears collection state first, then resets the shared player and stops TTS speech.
        CollectionStopSound(from);
        RingPlayer.getShareRingPlayer().resetPlayback(from);
        getInstance().getTtsService().stopSpeak_TTS();
    }

    public static boolean isMediaPlaying() {
        int state = GlobalParam.playLock.getState();
        // Play-lock states 1 and 4 count as playing even when nothing is audible yet; otherwise
        // live playback decides.
        return state == 1 || state == 4 || isNowMediaPlaying();
    }

    public static boolean isNowMediaPlaying() {
        // True when the TTS status is 1 or the shared RingPlayer reports playing.
        return getInstance().getTtsService().getPlayStatus() == 1 || RingPlayer.getShareRingPlayer().isPlaying();
    }

    public static void setMediaPlayStatusOffline() {
        // Forces both the play lock and the TTS status back to 0.
        GlobalParam.playLock.setState(0, "setMediaPlayStatusOffline");
        getInstance().getTtsService().setPlayStatus(0, "setMediaPlayStatusOffline");
    }

    private Vibrator getVibrator() {
        return (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    public void startVibrato() {
        getVibrator().vibrate(300);
    }

    public void startNewVibrato() {
        // The pattern is no delay, 100 ms on, 100 ms off, 100 ms on, and repeat index -1 plays it
        // once.
        getVibrator().vibrate(new long[]{0, 100, 100, 100}, -1);
    }

    public void clearAllNotify() {
        // Cancels any vibration started by the two methods above.
        getVibrator().cancel();
    }

    public static boolean inScene(ITourData td, GeoCoordinate loc) {
        // Null-safe: a missing item or location gives false.
        return td != null && loc != null && td.inScene(loc);
    }

    public static boolean isWithinScene(ITourData td) {
        return inScene(td, GlobalParam.getInstance().getLocationRough());
    }

    public static ITourData getNearbySpotAllIncluded(double lat, double lng) {
        ITourData nearest = null;
        int best = Integer.MAX_VALUE;
        List<ITourData> list = TourDataTool.getAllITourData(getInstance().getMainTourData("getNearbySpotAllIncluded"));
        for (int i = 0; i < list.size(); i++) {
            ITourData td = list.get(i);
            int dist = td.getToSelfDistance(lat, lng);
            // Only type 3 items within their own radius count. The strictly nearest wins, so on a
            // tie the earlier item stays, and no match returns null.
            if (td.getTourType() == 3 && dist <= td.getTourRadius() && dist < best) {
                best = dist;
                nearest = td;
            }
        }
        return nearest;
    }

    public static void getAllGeoCoordinate(SparseArray<GeoCoordinate> list, ITourData td, float zoom) {
        // A SubObject is first replaced by its complete data so the type checks below can match.
        if (td instanceof SubObject) {
            td = TourDataTool.getCompleteTourDataForId(td.getTourId());
        }
        // Zoom is passed on only for city and route data. Items of any other type add nothing to
        // list.
        if (td instanceof CityObject) {
            ((CityObject) td).getAllGeoCoordinate(list, zoom);
        } else if (td instanceof RouteDataObject) {
            ((RouteDataObject) td).getAllGeoCoordinate(list, zoom);
        } else if (td instanceof SceneObject) {
            ((SceneObject) td).getAllGeoCoordinate(list);
        } else if (td instanceof CountryObject) {
            ((CountryObject) td).getAllGeoCoordinate(list);
        }
    }

    public static void getParentSpotList(SparseArray<GeoCoordinate> list, ITourData td, float zoom) {
        if (td != null) {
            getAllGeoCoordinate(list, TourDataTool.getParentTourData(td), zoom);
        }
    }

    public static double azimuthAngle(double lat1, double lng1, double lat2, double lng2) {
        // Scales the longitude difference by cos(lat1) so east-west and north-south steps are
        // comparable: at latitude 60, a 1-unit longitude step counts as 0.5. The two parts go to
        // LocalLocationService.getAngle as east, then north.
        return LocalLocationService.getAngle((lng2 - lng1) * Math.cos(Math.toRadians(lat1)), lat2 - lat1);
    }

    public static boolean getFullMap() {
        return fullMap;
    }

    public static void setFullMap(boolean full) {
        fullMap = full;
    }

    public static void startWifiLocation() {
        // The location object is created once and reused, while startLocation runs on every call.
        if (wifiLocation == null) {
            wifiLocation = new AmapWifiLocation(getInstance());
        }
        wifiLocation.startLocation();
    }

    public static void stopWifiLocation() {
        if (wifiLocation != null) {
            wifiLocation.stopLocation();
        }
    }

    public void startGaoDeLocation() {
        // Same create-once pattern as the Wi-Fi location, kept in the instance field genLocation.
        if (genLocation == null) {
            genLocation = new GenLocation(this);
        }
        genLocation.startLocation();
    }

    public void stopGaoDeLocation() {
        if (genLocation != null) {
            genLocation.stopLocation();
        }
    }

    public static void updateViewForGps(AMapLocation location) {
        if (location == null) {
            return;
        }
        GeoCoordinate p = LocalLocationService.autoConvertCoord(location.getLatitude(), location.getLongitude(),
                (int) location.getAccuracy(), true, "" + location.getLocationDetail());
        GlobalParam param = GlobalParam.getInstance();
        // Converted coordinates are stored in GlobalParam before changeEvent fires, so listeners
        // read the new fix. The same timer feeds both the last-fix and last-GPS times.
        param.setLastLat(p.getLatitude());
        param.setLastLng(p.getLongitude());
        param.setLastAccuracy(p.getAccuracy());
        param.setLastTimer(p.getTimer());
        param.setLastGpsTimer(p.getTimer());
        TracePointFilter.getInstance().locationPoints(p);
        param.changeEvent();
        FenceTool.startFenceDataRefresh("updateViewForGps");
    }

    public static void updateViewForWifi(AMapLocation location, boolean isRealFix, String from) {
        if (location == null) {
            return;
        }
        saveLog("updateViewForWifi from " + from, "locationset.log");
        // Only a real fix is kept as the last Wi-Fi location; the conversion and broadcast happen
        // either way.
        if (isRealFix) {
            AmapWifiLocation.LastWifiAmapLocation = location;
        }
        // Unlike the GPS path, this conversion is called with false, and the converted coordinates
        // overwrite the raw ones in the stored info.
        GeoCoordinate p = LocalLocationService.autoConvertCoord(location.getLatitude(), location.getLongitude(),
                (int) location.getAccuracy(), false, "" + location.getLocationDetail());
        AmapWifiInfo info = new AmapWifiInfo(location);
        info.setLat(p.getLatitude());
        info.setLng(p.getLongitude());
        GlobalParam.getInstance().setAmapWifiInfo(info, from);
        // Broadcasts "AmapWifiLocationAction" only after GlobalParam holds the new info.
        getInstance().sendBroadcast(new Intent("AmapWifiLocationAction"));
        FenceTool.startFenceDataRefresh("updateViewForWifi");
    }

    public void shiftToMyLocation(Activity activity) {
        ITourData main = getMainTourData("shiftToMyLocation");
        GeoCoordinate loc = GlobalParam.getInstance().getLastLocation();
        if (main == null || loc == null) {
            return;
        }
        // The offset is the last location minus the main position: a last latitude of 18.30 and a
        // main latitude of 18.25 give moveLat 0.05.
        moveLat = loc.getLatitude() - main.getTourLat();
        moveLng = loc.getLongitude() - main.getTourLng();
        // Only city, scene and route objects are told to reset. For other types the offsets are
        // stored without a reset call.
        if (main instanceof CityObject) {
            ((CityObject) main).resetMoveLatLng();
        } else if (main instanceof SceneObject) {
            ((SceneObject) main).resetMoveLatLng();
        } else if (main instanceof RouteDataObject) {
            ((RouteDataObject) main).resetMoveLatLng();
        }
    }

    public void startFloatWindowService() {
        startService(new Intent(this, FloatWindowService.class));
    }

    public void stopFloatWindowService() {
        stopService(new Intent(this, FloatWindowService.class));
    }

    public void startShakeListener() {
        SensorManager manager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registers at most once, and does nothing on devices without an accelerometer.
        if (shakeListener != null || sensor == null) {
            return;
        }
        shakeListener = new SensorEventListener() {
            // Time of the last accepted shake, used to ignore further shakes within 2000 ms.
            long lastShake = 0;

            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0], y = event.values[1], z = event.values[2];
                long now = System.currentTimeMillis();
                // Compares the squared magnitude with (2g)^2 to avoid a square root. At rest,
                // about 9.81 m/s² squares to about 96, so only accelerations above about 19.6 m/s²
                // (squared about 385) count.
                if (x * x + y * y + z * z > 2 * 2 * SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH && now - lastShake > 2000) {
                    lastShake = now;
                    // Each accepted shake toggles playback: playing media is paused, and otherwise
                    // speech is resumed.
                    if (isNowMediaPlaying()) {
                        getTtsService().pauseSpeak();
                    } else {
                        getTtsService().resumeSpeak();
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        manager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void startRecordingMode() {
        recordingMode = true;
        // Speech is paused only if something is playing; stopRecordingMode clears the flag without
        // resuming.
        if (isNowMediaPlaying()) {
            getTtsService().pauseSpeak();
        }
    }

    public void stopRecordingMode() {
        recordingMode = false;
    }
}
