/*
 * Runs the app's splash screen: it plays a frame animation while waiting for a location fix, loads
 * the home-page data from a cache file or the server, queues a few of its images, then opens
 * MainActivity and finishes. onCreate starts the background tasks and location, and
 * LoadHomePageTask polls the location for about eight seconds. Either that task or the
 * "AmapWifiLocationAction" broadcast calls startLoadHomePage, with isLoadData keeping a second
 * call from starting another load. initIndexPagePictures fills downList. Each "NewImageDownAction"
 * broadcast removes one entry, and an empty list or a 4.5 second timer leads to gotoMainActivity.
 * When neither the cache nor the server gives data, an error view offers a retry and a grid of
 * already downloaded items.
 */
package com.quarilia.sanyatourism.total;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.map.utils.PackageInfos;
import com.quarilia.sanyatourism.happytour.utils.DebugTool;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.ZipUtil_data;
import com.quarilia.sanyatourism.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.quarilia.sanyatourism.runnable.DownImageObject;
import com.quarilia.sanyatourism.runnable.NewImageDownloadRunnable;
import com.quarilia.sanyatourism.service.AmapWifiInfo;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.download.DownloadDataBaseObject;
import com.quarilia.sanyatourism.total.download.DownloadService;
import com.quarilia.sanyatourism.total.fragment.DownloadAdapter;
import com.quarilia.sanyatourism.total.fragment.MainActivityDataReturn;
import com.quarilia.sanyatourism.total.model.ModelCityObject;
import com.quarilia.sanyatourism.total.model.ModelSceneObject;
import com.quarilia.sanyatourism.total.model.RecommendObject;
import com.quarilia.sanyatourism.total.model.RouteObject;
import com.quarilia.sanyatourism.total.model.ThemePlayObject;
import com.quarilia.sanyatourism.total.model.TopRecommendObject;
import com.quarilia.sanyatourism.total.model.UserObject;
import com.quarilia.sanyatourism.total.network.GetAllDataAsyncTask;
import com.quarilia.sanyatourism.total.network.LoginAsyncTask;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn2;
import com.quarilia.sanyatourism.trace.TraceCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorldVersionSplashActivity extends MyActivity {

    /**
     * File name, under the app cache path, of the serialized home-page list; loadCache reads it, a
     * good server response writes it, and the retry tap deletes it.
     */
    public static final String cacheName = "index_data";
    /**
     * Sent to MainActivity as an extra; true once data came from the server or the cache, false
     * when the server returned eight empty lists.
     */
    private boolean isGetNewData = false;
    /**
     * Set only when tryToLogin's login is rejected, then forwarded to MainActivity.
     */
    private boolean isNeedReLogin = false;
    private final Handler handler = new Handler();
    private LinearLayout ll_no_network;
    private boolean isViewAdded;
    /**
     * Handles the two actions added in registerBoradcastReceiver and ignores everything once the
     * activity is finishing.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (isFinishing()) {
                return;
            }
            String action = intent.getAction();
            DebugTool.getElapseTime("收到 广播。。。" + action);
            if (action.equals("AmapWifiLocationAction")) {
                DebugTool.getElapseTime("收到 定位成功广播。。。");
                Log.e("zzy", "收到 定位成功广播。。。");
                // A location broadcast can arrive after LoadHomePageTask has already called
                // startLoadHomePage; the flag keeps a second load from starting.
                if (!isLoadData) {
                    isLoadData = true;
                    startLoadHomePage();
                }
            } else if (action.equals("NewImageDownAction")) {
                String downUrl = intent.getStringExtra("NewImageDownActionUrl");
                DebugTool.getElapseTime("downUrl=" + downUrl);
                downImageFinish(downUrl);
            }

        }
    };
    /**
     * Lets the drained-download path open MainActivity only once, even if more completion
     * broadcasts arrive after the list is empty.
     */
    boolean isDownFinish = false;
    AnimationDrawable animationDrawable;
    private ImageView splashimg;
    /**
     * Never reset, so after the first back press every later back press quits.
     */
    private int backPressCount = 0;
    boolean isLoadData = false;
    /**
     * 2 × 1000 × 60 × 60 = 7,200,000 ms, two hours; a cache file older than this is fetched again
     * from the server.
     */
    long ExpiredTimer = 2 * 1000 * 60 * 60;
    /**
     * Pending image downloads with unique URLs, filled by addDownTask and drained by
     * downImageFinish.
     */
    public List<DownImageObject> downList = new ArrayList<DownImageObject>();
    private int smallGridWidthAndHeight;
    /**
     * Receives the md5 of every image object built in getImageDownObject, including ones
     * addDownTask drops as duplicates or already on disk.
     */
    private List<String> md5s = new ArrayList<String>();

    /**
     * Splits the width left after subtracting the side margin twice into three equal cells; for
     * example a 1080 px screen with a 30 px margin gives (1080 − 60) / 3 = 340 px.
     */
    private void measureGrid() {
        float padding = getResources().getDimension(R.dimen.card_left_right_margin);
        smallGridWidthAndHeight = (int) ((screenWidth() - padding * 2) / 3);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (MyApp.getInstance().getPackageInfos() != null) {
            PackageInfos.SaveShareADObject();
        }
        // Window.setStatusBarColor exists only from API 21, hence the version check and the NewApi
        // suppression.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor("#000000"));
        }
        // Sets smallGridWidthAndHeight before any path can reach the error view's download grid,
        // which sizes its cells from it.
        measureGrid();
        MyApp.getInstance().initSystemParam();
        new SceneReadTask().execute();
        new SpeakerLoadTask().execute();
        registerBoradcastReceiver();
        String startVal = DefinitionAdv.getDefaultLocationSimulatorPath();
        // App type 2 with a non-empty simulator path starts the float window service instead of
        // Wi‑Fi location; every other case starts Wi‑Fi location.
        if (GlobalParam.getCurrentAppType() == 2) {
            if (startVal.equals("")) {
                MyApp.startWifiLocation();
            }else {
                MyApp.getInstance().startFloatWindowService();
            }
        } else {
            MyApp.startWifiLocation();
        }
        DebugTool.getElapseTime("startWifiLocation called ");
        GlobalParam.getInstance().setScenicAreaRecordFoots(false);

        setContentView(R.layout.activity_worldversionsplash);
        splashimg = (ImageView) findViewById(R.id.splashimg);
        if (splashimg != null) {
            Log.e("XXBB", "splashimg not null ");
            splashimg.setVisibility(View.VISIBLE);

            // The cast below needs R.drawable.animation to be an animation-list, so getDrawable
            // returns an AnimationDrawable.
            splashimg.setImageResource(R.drawable.animation);
            splashimg.setScaleType(ImageView.ScaleType.FIT_XY);
            animationDrawable = (AnimationDrawable) splashimg.getDrawable();
            animationDrawable.start();
        } else {
            Log.e("XXBB", "splashimg is null ");
        }
        // Starts LoadHomePageTask, which waits for a location fix before it loads the home page.
        initData();
    }

    /**
     * Both actions go to mBroadcastReceiver, which onDestroy unregisters.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("NewImageDownAction");
        myIntentFilter.addAction("AmapWifiLocationAction");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Removes at most the first entry whose URL matches case-insensitively; an unknown URL changes
     * nothing but still reaches the empty check below.
     */
    private void downImageFinish(String url) {
        if (url == null) return;
        for (int i = 0; i < downList.size(); i++) {
            if (downList.get(i).downUrl.equalsIgnoreCase(url)) {
                downList.remove(i);
                break;
            }
        }

        Log.e("newTest3", "downImageFinish  www：" + downList.size());

        // With three pending images, the third broadcast empties the list and opens MainActivity;
        // later broadcasts find isDownFinish already true.
        if (downList.size() < 1 && !isDownFinish) {
            isDownFinish = true;
            gotoMainActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            // unregisterReceiver throws if the receiver is not registered, so the exception is
            // only printed.
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press only shows a toast and consumes the event; the second calls
        // quitApplication and then also passes the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressCount == 0) {
                backPressCount++;

                Toast.makeText(this, OtherAppUtil.getLangStr("app_exit_info"), Toast.LENGTH_SHORT).show();
                return true;
            }
            MyApp.getInstance().quitApplication();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reached from several paths: the image timer, the drained list, the login callbacks and the
     * no-image case. The isFinishing check turns every call after the first finish() into a no-op.
     */
    private void gotoMainActivity() {
        if (isFinishing()) {
            return;
        }
        gotoMainActivity_cont();
    }
    private void gotoMainActivity_cont() {
        Intent intent = new Intent(WorldVersionSplashActivity.this,
                MainActivity.class);
        intent.putExtra("isGetNewData", isGetNewData);
        intent.putExtra("isNeedReLogin", isNeedReLogin);
        startActivity(intent);
        // Replaces the default activity transition with R.anim.empty in both directions.
        overridePendingTransition(R.anim.empty, R.anim.empty);
        finish();
    }
    private void initData() {

        new LoadHomePageTask().execute();
    }

    /**
     * Tries the cache first when its file is younger than ExpiredTimer and loadCache accepts it;
     * otherwise asks the server. For example, a file written 90 minutes ago gives 5,400,000 <
     * 7,200,000, so the cache is tried, and if loadCache returns false the code falls through to
     * the network.
     */
    public void startLoadHomePage() {
        isLoadData = true;
        //首先从缓存读取首页模块
        String path = MyApp.getInstance().getCachePath() + File.separator + cacheName;
        File file = new File(path);
        if (file.exists()) {//存在,判断是否过期，如果过期重新载入网络数据
            long lastMod = file.lastModified();
            if (System.currentTimeMillis() - lastMod < ExpiredTimer) { //不过期使用本地数据
                if (loadCache()) return;
            }
        }
        // The result list holds eight data lists at indexes 0–7, an AmapWifiInfo at index 8, and
        // the scene list at index 9 that initIndexPagePictures reads.
        new GetAllDataAsyncTask(MyApp.getInstance().getMonth(), new ServerConnectionReturn2() {
            @Override
            public void ServerConnectionReturn2(Object obj) {
                MainActivityDataReturn madr = (MainActivityDataReturn) obj;
                Boolean isAllListLenth0 = false;
                double lat = 0;
                double lng = 0;
                if (madr.getStatus() == MainActivityDataReturn.STATUS_OK) {
                    List<Object> objectLists = madr.getLists();
                    File cacheF = new File(MyApp.getInstance().getCachePath());
                    cacheF.delete();
                    // The position comes only from index 8; without it lat and lng stay 0, and the
                    // result is then shown but not cached.
                    if (objectLists.size() >= 9) {
                        AmapWifiInfo amapWifiInfo = (AmapWifiInfo) objectLists.get(8);
                        if (amapWifiInfo != null) {
                            lat = amapWifiInfo.getLat();
                            lng = amapWifiInfo.getLng();
                        }
                    }

                    // Counts the empty lists among the first eight; if all eight are empty, the
                    // server gave no usable data.
                    int dataMorSceCount = 0;
                    for (int i = 0; i < 8; i++) {
                        List<Object> list = (List<Object>) objectLists.get(i);
                        if (list.size() == 0) dataMorSceCount++;
                    }
                    if (dataMorSceCount == 8) {
                        isAllListLenth0 = true;
                    }
                    // Caching needs both coordinates at least 0.01 away from zero and some data,
                    // for example lat 18.25 and lng 109.5 with one non-empty list. indexObjectList
                    // is read back from the saved file instead of being assigned objectLists,
                    // whose inner lists initIndexPagePictures later clears through getSomeList.
                    if (!(Math.abs(lat) < 0.01) && !(Math.abs(lng) < 0.01) && !isAllListLenth0) {
                        saveObject(objectLists, MyApp.getInstance().getCachePath(), cacheName);
                        MyApp.getInstance().indexObjectList = (List<Object>) getObject(MyApp.getInstance().getCachePath(), cacheName);
                        TourDataTool.initRecommendData(objectLists);
                    }
                    // Data with a zero position still counts as new data and still gets its
                    // pictures queued; only the all-empty case turns the flag off.
                    isGetNewData = true;
                    if (isAllListLenth0) isGetNewData = false;

                    if (!isAllListLenth0) {
                        initIndexPagePictures(objectLists);
                    }

                } else {
                    // On a server failure the cache is used whatever its age.
                    isGetNewData = loadCache();
                }
                if (!isGetNewData) {
                    loadNoNetWorkOrServerErrorView();
                }
            }

            ;
        }, null).execute();
    }

    /**
     * A positive checkNetworkStatus picks the server-error layout, otherwise the no-network
     * layout. Only the first call adds the view to rl_main; later calls reuse the one already in
     * the hierarchy through R.id.ll_no_network.
     */
    private void loadNoNetWorkOrServerErrorView() {
        View view;
        if (MyApp.checkNetworkStatus() > 0) {
            view = LayoutInflater.from(WorldVersionSplashActivity.this).inflate(R.layout.view_network_error2, null);
            TextView textView = (TextView) findViewById(R.id.tv_server_error);
            textView.setText(OtherAppUtil.getLangStr("server_error_text"));
            TextView textView2 = (TextView) findViewById(R.id.tv_download_Destination);
            textView2.setText(OtherAppUtil.getLangStr("txt_download_Destination"));
        } else {
            view = LayoutInflater.from(WorldVersionSplashActivity.this).inflate(R.layout.view_network_error, null);
            TextView textView = (TextView) findViewById(R.id.tv_no_network_text);
            textView.setText(OtherAppUtil.getLangStr("no_network_text"));
        }
        RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        if (!isViewAdded) {
            rl_main.addView(view);
            isViewAdded = true;
        } else {
            View vieww = findViewById(R.id.ll_no_network);
            view = vieww;
        }
        view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        ll_no_network = (LinearLayout) view.findViewById(R.id.ll_no_network);
        // The download button and the grid of downloaded items are set up only when a network is
        // present.
        if (MyApp.checkNetworkStatus() > 0) {
            Button downloadButton = (Button) view.findViewById(R.id.btn_download);
            downloadButton.setText(OtherAppUtil.getLangStr("download_another_app"));
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), SingleVersionListActivity.class);
                    startActivity(intent);
                }
            });

            //download_scene
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_download);
            // Three columns, matching the cell size from measureGrid.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(gridLayoutManager);
            List<DownloadDataBaseObject> downloadDataBaseObjectList = DownloadService.getDownloadList();
            List<DownloadDataBaseObject> downDownloadDataBaseObjectList = new ArrayList<>();
            for (int i = 0; i < downloadDataBaseObjectList.size(); i++) {
                DownloadDataBaseObject downloadDataBaseObject = downloadDataBaseObjectList.get(i);
                if (downloadDataBaseObject.isDownload()) {
                    downDownloadDataBaseObjectList.add(downloadDataBaseObject);
                }
            }
            // Only entries whose isDownload is true are shown.
            if (downDownloadDataBaseObjectList.size() > 0) {
                DownloadAdapter downloadAdapter = new DownloadAdapter(downDownloadDataBaseObjectList, this, smallGridWidthAndHeight, 50);
                recyclerView.setAdapter(downloadAdapter);
                // More than three items gives two rows of cell size plus the same 50 dp extra
                // passed to the adapter; the height never grows past two rows, so seven items
                // still get a two-row box.
                if (downDownloadDataBaseObjectList.size() > 3) {
                    recyclerView.getLayoutParams().height = (smallGridWidthAndHeight + DensityUtil.dip2px(50)) * 2;
                } else {
                    recyclerView.getLayoutParams().height = smallGridWidthAndHeight + DensityUtil.dip2px(50);
                }
            } else {
                // With nothing downloaded, the whole download section is hidden.
                RelativeLayout rl_download_scene = (RelativeLayout) findViewById(R.id.rl_download_scene);
                rl_download_scene.setVisibility(View.GONE);
            }
        }
        // With a network, the tap deletes the cache file so the next load must use the server,
        // clears isLoadData, restarts location and runs LoadHomePageTask again. Without one, the
        // view is hidden and shown again 500 ms later as visible feedback.
        ll_no_network.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyApp.checkNetworkStatus() > 0) {
                    //delete cache
                    String path = MyApp.getInstance().getCachePath() + File.separator + cacheName;
                    File file = new File(path);
                    if (file.exists()) file.delete();

                    ll_no_network.setVisibility(View.GONE);
                    MyApp.startWifiLocation();
                    isLoadData = false;

                    new LoadHomePageTask().execute();
                } else {
                    ll_no_network.setVisibility(View.GONE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ll_no_network.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
            }
        });
        ll_no_network.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when the file deserializes to more than two entries and the list at index
     * 1 is non-empty. isGetNewData is set to true as soon as the file reads, even when the method
     * then returns false, so callers reassign it or fall through to the network.
     */
    private boolean loadCache() {
        List<Object> cacheList = (List<Object>) getObject(MyApp.getInstance().getCachePath(), cacheName);
        if (cacheList != null) {
            isGetNewData = true;
            if (cacheList.size() > 2) {
                List<Object> recommendList = (List<Object>) cacheList.get(1);
                if (recommendList == null || recommendList.size() <= 0) { //缓存不够数
                    return false;
                } else {
                    // The file is read a second time instead of reusing cacheList, whose inner
                    // lists initIndexPagePictures clears.
                    MyApp.getInstance().indexObjectList = (List<Object>) getObject(MyApp.getInstance().getCachePath(), cacheName);

                    TourDataTool.initRecommendData(MyApp.getInstance().indexObjectList);
                    initIndexPagePictures(cacheList);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs at least ten entries, since index 9 is read. getSomeList trims lists 0, 1, 2, 3 and 9
     * and clears the originals. Images are then queued for 2 top items, 5 recommendations, 3
     * cities and 3 scenes; the theme list is trimmed but not queued. A null or empty list skips
     * images and goes to tryToLogin.
     */
    private void initIndexPagePictures(List<Object> objectLists) {
        if (objectLists != null && objectLists.size() > 0) {
            List<TopRecommendObject> topRecommendObjectList = (List<TopRecommendObject>) objectLists.get(0);
            List<RecommendObject> recommendObjectList = (List<RecommendObject>) objectLists.get(1);
            List<ModelCityObject> cityObjectList = (List<ModelCityObject>) objectLists.get(2);
            List<ThemePlayObject> themePlayObjectList = (List<ThemePlayObject>) objectLists.get(3);
            List<ModelSceneObject> modelSceneObjectList = (List<ModelSceneObject>) objectLists.get(9);
            topRecommendObjectList = (List<TopRecommendObject>) getSomeList(topRecommendObjectList, 2);
            recommendObjectList = (List<RecommendObject>) getSomeList(recommendObjectList, 5);
            cityObjectList = (List<ModelCityObject>) getSomeList(cityObjectList, 6);
            themePlayObjectList = (List<ThemePlayObject>) getSomeList(themePlayObjectList, 6);
            modelSceneObjectList = (List<ModelSceneObject>) getSomeList(modelSceneObjectList, 6);

            // Cleared first so URLs left from an earlier attempt are not counted again.
            downList.clear();
            Log.e("newTest3", "topRecommendObjectList\t");
            getImageDownObject(topRecommendObjectList, 2);
            Log.e("newTest3", "recommendObjectList\t");
            getImageDownObject(recommendObjectList, 5);
            Log.e("newTest3", "cityObjectList\t");
            getImageDownObject(cityObjectList, 3);
            getImageDownObject(modelSceneObjectList, 3);

            startDownImage();
        } else {
            tryToLogin();
        }

    }

    /**
     * With nothing to fetch, MainActivity opens at once. Otherwise the 4.5 s timer sets an upper
     * bound, and whichever comes first, the drained list or the timer, opens MainActivity; the
     * isFinishing check absorbs the other.
     */
    private void startDownImage() {
        if (downList.size() < 1) {
            Log.e("newTest3", "无图片下载异常");
            gotoMainActivity();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoMainActivity();
                }
            }, 4500);
            for (int i = 0; i < downList.size(); i++) {
                NewImageDownloadRunnable.startTask(downList.get(i).downUrl, downList.get(i).savePath);
            }
        }
    }

    // Returns at most n leading items and clears the source list.
    private List<? extends Object> getSomeList(List<? extends Object> objectList, int n) {
        // With 8 items and n = 6 the first six are copied; with 4 items and n = 6 all four are
        // copied; in both cases the source ends empty. The source must not be null.
        List<Object> someList = new ArrayList<Object>();
        if (n <= objectList.size()) {
            for (int i = 0; i < n; i++) {
                someList.add(objectList.get(i));
            }
        } else {
            someList.addAll(objectList);
        }
        objectList.clear();
        return someList;
    }

    /**
     * Appends an image name for top-recommend, scene, city and recommend objects, and skips null
     * names and other types.
     */
    private void getImageNameString(List<String> imageNames, List<? extends Object> objectList) {
        if (imageNames == null || objectList == null) return;
        for (int i = 0; i < objectList.size(); i++) {
            Object o = objectList.get(i);
            String name = null;
            if (o instanceof TopRecommendObject) {
                name = ((TopRecommendObject) o).image;
            } else if (o instanceof ModelSceneObject) {
                name = ((ModelSceneObject) o).getThumb_file_md5();
            } else if (o instanceof ModelCityObject) {
                name = ((ModelCityObject) o).getThumb_file_md5();
            } else if (o instanceof ThemePlayObject) {
                // no image name taken for this type
            } else if (o instanceof RouteObject) {
                // no image name taken for this type
            } else if (o instanceof RecommendObject) {
                name = ((RecommendObject) o).thumb_file_md5;
            }
            if (name != null) {
                imageNames.add(name);
            }
        }
    }

    /**
     * Drops a URL already queued (compared case-insensitively) and any image whose savePath
     * already exists, so only missing files are fetched.
     */
    private void addDownTask(DownImageObject downImageObject) {
        if (downImageObject == null) return;
        for (int i = 0; i < downList.size(); i++) {
            if (downList.get(i).downUrl.equalsIgnoreCase(downImageObject.downUrl)) {
                return;
            }
        }

        //checkfile exist
        String saveFile = downImageObject.savePath;
        boolean exist = new File(saveFile).exists();
        if (!exist) {
            downList.add(downImageObject);
        }
    }

    /**
     * Walks at most n items. Each recognized type is mapped from its md5 field through
     * GlobalParam.createDownImageObject, and a null result is skipped.
     */
    private void getImageDownObject(List<? extends Object> objectList, int n) {
        if (objectList == null) return;

        for (int i = 0; i < n && i < objectList.size(); i++) {
            DownImageObject downImageObject = new DownImageObject();
            Object o = objectList.get(i);
            if (o instanceof TopRecommendObject) {
                downImageObject = GlobalParam.createDownImageObject(((TopRecommendObject) o).image);
            } else if (o instanceof ModelSceneObject) {
                downImageObject = GlobalParam.createDownImageObject(((ModelSceneObject) o).getThumb_file_md5());
            } else if (o instanceof ModelCityObject) {
                downImageObject = GlobalParam.createDownImageObject(((ModelCityObject) o).getThumb_file_md5());
            } else if (o instanceof ThemePlayObject) {
                downImageObject = GlobalParam.createDownImageObject(((ThemePlayObject) o).thumb_file_md5);
            } else if (o instanceof RouteObject) {
                downImageObject = GlobalParam.createDownImageObject(((RouteObject) o).getThumb_file_md5());
            } else if (o instanceof RecommendObject) {
                downImageObject = GlobalParam.createDownImageObject(((RecommendObject) o).thumb_file_md5);
            } else if (o instanceof CityOrCountryVoiceJSONObject) {
                downImageObject = GlobalParam
                        .createDownImageObject(((CityOrCountryVoiceJSONObject) o)
                                .thumb_md5);
            }
            if (downImageObject != null) {
                md5s.add(downImageObject.md5);
                addDownTask(downImageObject);
            }
        }
    }

    /**
     * With a stored login, signs in again using the saved type, phone and password. Every outcome,
     * including a network error, ends at gotoMainActivity, and a rejection also sets
     * isNeedReLogin. Without a login it goes straight to MainActivity.
     */
    private void tryToLogin() {
        UserObject userObject;
        if (MyApp.getInstance().isLogin()) {
            userObject = MyApp.getInstance().getUserObject();
            int u_type = userObject.getU_type();
            String u_token = userObject.getUser_phone();
            String pw = userObject.getPw();
            LoginAsyncTask task = new LoginAsyncTask(u_type, u_token, pw, OtherAppUtil.getAppId());
            task.setLoginInterface(new LoginAsyncTask.LoginInterface() {
                @Override
                public void netWorkError(int errorCode) {
                    gotoMainActivity();
                }

                @Override
                public void loginSuccess(UserObject object) {
                    MyApp.getInstance().saveUserObject(object);
                    gotoMainActivity();
                }

                @Override
                public void loginFailed(int errorCode) {
                    isNeedReLogin = true;
                    gotoMainActivity();
                }
            });
            task.execute();
        } else {
            gotoMainActivity();
        }
    }

    /**
     * Runs its polling and startLoadHomePage in doInBackground, off the main thread.
     */
    class LoadHomePageTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... arg0) {
            MyApp.saveLogAbsolute("LoadHomePageTask start...", "atask.log");
            Boolean getLocationFailed = true;
            Date startTime = new Date();
            double latitude = 0;
            double longitude = 0;
            // wait up to about 8 seconds for a location fix
            while (getLocationFailed) {
                Date endTime = new Date();
                AmapWifiInfo amapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("LoadHomePageTask");
                latitude = amapWifiInfo.getLat();
                longitude = amapWifiInfo.getLng();
                // A coordinate within 0.01 of zero, inclusive, counts as no fix.
                if (Math.abs(latitude) <= 0.01 || Math.abs(longitude) <= 0.01) {
                    if (endTime.getTime() - startTime.getTime() > 8000) {
                        getLocationFailed = false;
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    getLocationFailed = false;
                }
            }
            // Skipped when the location broadcast has already started a load.
            if (!isLoadData) {
                startLoadHomePage();
            }
            MyApp.saveLogAbsolute("LoadHomePageTask stop...", "atask.log");
            return null;
        }

    }

    /**
     * Loads region and country data, and calls TraceCollection.getInstance so the instance is
     * created off the main thread.
     */
    class SceneReadTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... arg0) {
            MyApp.saveLogAbsolute("SceneReadTask start...", "atask.log");
            DataLoad.loadAllRegion();
            DataLoad.loadAllCountry();
            // 地址收集轨迹
            TraceCollection.getInstance();

            MyApp.saveLogAbsolute("SceneReadTask stop...", "atask.log");
            return null;
        }

    }

    /**
     * Skips unzipping when the xd, gsm and lr files all exist under the audio path; otherwise it
     * unpacks the embedded speaker asset into that path. That early return also skips the stop log
     * line.
     */
    class SpeakerLoadTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... arg0) {

            MyApp.saveLogAbsolute("SpeakerLoadTask start...", "atask.log");

            //加载声纹语音文件
            String embedPack = DefinitionAdv.DATA_EMBED_PACK_SPEAKER;
            String speakXdPath = DefinitionAdv.getAudioPath();
            String xd = speakXdPath + "xd";
            String gsm = speakXdPath + "gsm";
            String lr = speakXdPath + "lr";
            if (FileUtil.fileExist(xd) &&
                    FileUtil.fileExist(gsm) &&
                    FileUtil.fileExist(lr)) {
                return null;
            } else {
                // An unzip failure is only printed, so the task still returns normally.
                try {
                    ZipUtil_data.unZipFile_asset(speakXdPath, embedPack, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            MyApp.saveLogAbsolute("SpeakerLoadTask stop...", "atask.log");
            return null;
        }
    }
}
