/*
 * Shows one tour package as a single-row list with its name, thumbnail and download state, and
 * lets the user download its package, enter the guide, or play audio for a row. onCreate reads the
 * package from the intent extras, registers this screen with the shared RingPlayer and a receiver
 * for DownloadService broadcasts, then builds the list at once when the package has data or first
 * asks the server for package details. Download progress arrives only as broadcasts: when
 * NEED_DOWNLOAD_DATA_WHEN_IN is set it is stored in the now_* fields and the matching row is
 * rebound; otherwise it is drawn on a mask overlay that initMask adds above the list. Playback
 * state lives in play_md5, play_status and nowPlayProgress, and each change is pushed to the row
 * whose md5 equals play_md5. The listener and the receiver registered in onCreate are both removed
 * in onDestroy.
 */
package com.quarilia.sanyatourism.newmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.BaseAppCompatActivity;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ComplexObject;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.AssetsUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;
import com.quarilia.sanyatourism.happytour.utils.RingPlayer;
import com.quarilia.sanyatourism.newmodule.view.IOSProgressView;
import com.quarilia.sanyatourism.newmodule.view.MaskView;
import com.quarilia.sanyatourism.newmodule.view.StrokeTextView;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.total.detail.CheckHaveDownloadPackageAsyncTask;
import com.quarilia.sanyatourism.total.download.DownloadService;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.model.DecodeJSONObject;
import com.quarilia.sanyatourism.total.model.DownloadDataPackageObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.total.util.EnterGuiderUtil;
import com.quarilia.sanyatourism.total.widget.DialogPlus;
import com.quarilia.sanyatourism.trace.DateUtil;
import com.quarilia.sanyatourism.tts.AudioPlayUtil;
import com.quarilia.sanyatourism.tts.DownloadAsyncTask;
import com.quarilia.sanyatourism.util.GuideManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as a RingPlayer state listener. Only onOnlinePlayStart and onOnlinePlayStop do any work,
 * and they drive the progress polling loop through play_refresh.
 */
public class NewModuleSingleActivity extends BaseAppCompatActivity implements RingPlayer.OnStateChangedListener  {
    /**
     * Rows behind the adapter, holding DownloadDataPackageObject or ComplexObject items. The
     * adapter keeps a reference to this same list rather than a copy, so rows added in
     * loadDataToList appear after notifyDataSetChanged.
     */
    private List<Object> listDataSource;
    /**
     * The package this screen shows, taken from extra "object". getDownloadPackage may replace it
     * with the server's copy, and later broadcasts, menu actions and stopDownload compare against
     * whichever object is current.
     */
    private DownloadDataPackageObject inDownloadDataPackageObject;
    //下载完成后是否打开真人语音界面
    private boolean FLAG_NEED_SHOW_TRUEVOICEWINDOW;
    /**
     * Read from extra FLAG_NEED_DOWNLOAD_DATA_WHEN_IN, default false. When true, download progress
     * is shown inside the list row through the now_* fields; when false, it is shown on the mask
     * overlay built by initMask.
     */
    private boolean NEED_DOWNLOAD_DATA_WHEN_IN;
    private boolean bComplexOnly = false;
    /**
     * Full tour data for the package's id and type. Used only to fill in a missing thumbnail md5
     * in loadDataToList.
     */
    private ITourData itData = null;

    /**
     * Set to true whenever this screen asks DownloadService to start; the receiver only logs it.
     */
    private boolean isNeedAddToDownloadService;
    /**
     * Null until loadDataToList runs. Rows only exist after that call, so the row searches in
     * updateSeekBarProgressOrStatus never reach this adapter before it is set.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /**
     * Created when the navigation item's animation ends; onResume hides its dialog when the user
     * comes back to this screen.
     */
    public EnterGuiderUtil enterGuiderUtil = null;
    /**
     * A single wait dialog that is created lazily and reused. It is shown while a download service
     * start is pending and hidden by the START_SERVICE broadcast.
     */
    DialogPlus dialogPlusWait = null;

    /**
     * Shared by both toolbar items. Each branch only starts the rotate animation; the real
     * download or navigation action runs in the animation's onAnimationEnd. Every click is
     * reported as handled, including clicks on any other item.
     */
    private MenuItem.OnMenuItemClickListener OnMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Log.e("onOptionsItemSelected", "onMenuItemClick called outside");
            if (item == menuItemDownload) {
                Log.e("onOptionsItemSelected", "case 1");
                showAnimate(item);
                return true;
            } else if (item == menuItemToNavigation) {
                Log.e("onOptionsItemSelected", "case 2");
                showAnimate(item);
                return true;
            }
            return true;
        }
    };

    private static final int spanCount = 3;

    private RecyclerView recyclerView;
    private Button btn_retry;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    /**
     * Both items are created with id 0 in onCreateOptionsMenu, so this field and
     * menuItemToNavigation are compared by reference to tell which one was tapped.
     */
    private MenuItem menuItemDownload;

    private MenuItem menuItemToNavigation;

    /**
     * Stamps the time of the latest progress tick. It is called on every updateSeekBar run, so
     * lastUserTouchTimer follows playback polling rather than touches.
     */
    private void updatetimer() {
        lastUserTouchTimer = DateUtil.getMillis();
    }

    /**
     * Plays the audio for a list row. It first resets any row marked as playing, then refuses when
     * the simulator and the guide UI are both active. Next it takes id, type and md5 from the row
     * object and plays the local file, or downloads it before playing. For a type-3 package with
     * complex_num above 0 and a non-zero cmd_id, it opens a new instance of this screen instead.
     */
    public void clickItem(int cmd_id, Object obj) {
        if (obj == null)
            return;
        // The previous row is set to stopped with zero progress while play_md5 still names it,
        // because updateSeekBarProgressOrStatus finds the row by play_md5. Only after that is
        // play_md5 cleared.
        if (play_md5 != null) {
            play_status = 1;
            nowPlayProgress = 0;
            updateSeekBarProgressOrStatus();
            play_md5 = null;
        }

        //顾问模式时候单个景点真人语音不播
        if (GuideManager.getInstance().getIsSimulator() && GuideManager.getInstance().getIsEnterGuideUI()) {
            AudioPlayUtil.createNoPlayOnSimulatorDialog(
                    (BaseAppCompatActivity) NewModuleSingleActivity.this
            );
            return;
        }

        String strPlayMd5 = null;
        // Defaults for an object that is neither row type: id and type stay 0 and strPlayMd5 stays
        // null. If no local file exists for (0, 0), the method returns at the 32-character md5
        // check below.
        int id = 0, type = 0, data_type = NetWorkTools.Audio_Data_Type_Main;
        boolean bComplexAudio = false;
        if (obj instanceof DownloadDataPackageObject) {
            DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) obj;
            id = downloadDataPackageObject.id;
            type = downloadDataPackageObject.type;
            strPlayMd5 = downloadDataPackageObject.audio_file_md5;
            data_type = NetWorkTools.Audio_Data_Type_Main;

            // A cmd_id of 0 skips this branch, so even such a package plays its own audio.
            // Playback stops before the new screen opens, and ActivityStyleType is set on the row
            // object itself before it is serialized into the intent.
            if ((cmd_id != 0) && (downloadDataPackageObject.getType() == 3) &&
                    (downloadDataPackageObject.complex_num > 0)) {

                RingPlayer.getShareRingPlayer().stopPlayback("NewModuleCity clickItem()");

                Intent intent = new Intent(NewModuleSingleActivity.this, NewModuleSingleActivity.class);
                Bundle bundle = new Bundle();
                downloadDataPackageObject.ActivityStyleType = 2;
                bundle.putSerializable("object", downloadDataPackageObject);
                intent.putExtras(bundle);
                startActivity(intent);

                return;
            }

        } else if (obj instanceof ComplexObject) {
            ComplexObject complexObject = (ComplexObject) obj;
            // Only a ComplexObject whose media_type_id is 3 goes on to play; any other value
            // returns before play_md5 or play_status change.
            if (complexObject.media_type_id != 3) {
                Log.d("devtag", "5522233:hao a ");
                return;
            }
            id = complexObject.id;
            type = complexObject.type;
            data_type = NetWorkTools.Audio_Data_Type_Complex;
            strPlayMd5 = complexObject.source;
            bComplexAudio = true;
        }
        // The row is marked as status 0 before playback starts, so the list can show it as loading
        // during a local start or a network fetch.
        play_md5 = strPlayMd5;
        play_status = 0;
        updateSeekBarProgressOrStatus();

        MyApp.StopAllMediaPlay("newmodulecity clickItem");

        String strAudioPath = TourDataTool.getLocalAudioPath(id, type);

        // Complex audio lives under DefinitionAdv.getAudioPath() plus its source md5, not under
        // the id/type path from TourDataTool.
        if (bComplexAudio) {
            strAudioPath = getLocalComplextAudioPath(play_md5);
        }
        if (new File(strAudioPath).exists()) {
            final String strPath = strAudioPath;
            {
                Log.d("XXBB" , "audio path " + strPath);

                RingPlayer.getShareRingPlayer().stopPlayback("NewModuleCity click");
                play_status = 1;
                updateSeekBarProgressOrStatus();


                // Toggle: playback has just been stopped, so when the player's currentPlayPath
                // already equals this file (case-insensitive), the path is cleared and playback
                // does not restart. Example: a second click on a row playing a.mp3 stops it and
                // leaves currentPlayPath as "".
                if (!(RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(strPath))) {
                    startAudioPlay(strPath);
                }else{
                    RingPlayer.getShareRingPlayer().currentPlayPath = "";
                }
            }
        } else {
            // A remote fetch needs an md5 of exactly 32 characters. Otherwise the method returns
            // with play_status still at 0, as set above.
            if (strPlayMd5 == null || strPlayMd5.length() != 32)
                return;
            String url = NetWorkTools.getAudioUrl(strPlayMd5, id, type, data_type);

            // A network status of 0 puts the row back to stopped with zero progress and shows
            // no_network_play. A duration of 0 is Toast.LENGTH_SHORT.
            if (MyApp.checkNetworkStatus() == 0) {
                Toast.makeText(this,
                        OtherAppUtil.getLangStr("no_network_play"), 0)
                        .show();
                play_status = 1;
                nowPlayProgress = 0;
                updateSeekBarProgressOrStatus();
            } else {
                // Downloads into strAudioPath, which is the complex path for ComplexObject rows.
                // The callback then plays ioStatusObject.savePath, not strAudioPath.
                DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(url, strAudioPath, null,
                        new ServerConnectionReturn() {
                            @Override
                            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                                MyApp.saveLog("ServerConnectionReturn ServerConnectionReturn  called ioStatusObject.getStatus()=" + ioStatusObject.getStatus(), "logtts.txt");
                                String savePath = ioStatusObject.savePath;
                                // Only status 111 reaches the play path. Any other status shows
                                // server_error, resets the row to stopped with zero progress, and
                                // clears currentPlayPath.
                                if (ioStatusObject.getStatus() == 111) {
                                    MyApp.saveLog("真人语音存在， 下载成功  strPathFinal=" + savePath, "logtts.txt");

                                    RingPlayer.getShareRingPlayer().stopPlayback("NewModuleCity downloadAsyncTask");
                                    play_status = 1;
                                    updateSeekBarProgressOrStatus();


                                    // There is no else here, unlike the local branch: if the
                                    // player's current path already equals savePath, nothing
                                    // starts.
                                    if (!(RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(savePath))) {
                                        startAudioPlay(savePath);
                                    }

                                } else {
                                    Toast.makeText(NewModuleSingleActivity.this,
                                            OtherAppUtil.getLangStr("server_error"), 0)
                                            .show();
                                    play_status = 1;
                                    nowPlayProgress = 0;
                                    updateSeekBarProgressOrStatus();
                                    RingPlayer.getShareRingPlayer().currentPlayPath = "";

                                    MyApp.saveLog("真人语音没有下载成功  strPathFinal=" + savePath, "logtts.txt");
                                }
                            }
                        });
                downloadAsyncTask.execute();
            }
        }

    }

    /**
     * Sets bPlayed and hands the path to AudioPlayUtil.audioPassChecked_without_tts. Its return
     * value is only logged, so this method cannot report failure to clickItem.
     */
    private void startAudioPlay(String strPath) {
        bPlayed = true;
        Log.e("audioPassChecked", "audioPassChecked iReturn=" + AudioPlayUtil.audioPassChecked_without_tts(
                this,
                strPath));
    }

    /**
     * Plain string concatenation with no separator added. For example, a base of "/x/audio/" and a
     * source of "abc" give "/x/audio/abc".
     */
    public String getLocalComplextAudioPath(String source) {
        return DefinitionAdv.getAudioPath() + source;
    }

    private boolean bPlayed = false;

    /**
     * Gate for the mUpdateSeekBar loop. It is true from onOnlinePlayStart until onOnlinePlayStop,
     * and a posted tick that runs after it turns false does nothing.
     */
    private boolean play_refresh = false;
    private float nowPlayProgress = 0; // 当前播放的进度
    private int play_status = 0; // 0--获取中，1--停止，2--播放中
    /**
     * The md5 of the row now loading or playing, matched against audio_file_md5 for packages and
     * source for complex items. Null means no row is tracked.
     */
    private String play_md5;

    /**
     * Progress is kept in percent, so progress views here are given a maximum of 100 and values
     * from 0 to 100.
     */
    protected static int SEEK_BAR_MAX = 100;

    /**
     * One tick of the polling loop. While the player's state() is 1, it converts playProgress() to
     * percent (0.37 becomes 37), marks the row as status 2, refreshes it and posts itself again in
     * 200 ms. Any other state ends the loop, because nothing posts the next tick.
     */
    protected void updateSeekBar() {
        updatetimer();
        Log.d("onlinePlayerror" , "updateSeekBar called");
        if (RingPlayer.getShareRingPlayer().state() == 1){
            Log.d("onlinePlayerror" , "updateSeekBar called 1");
            nowPlayProgress  = RingPlayer.getShareRingPlayer().playProgress() * 100;
            play_status = 2;
            updateSeekBarProgressOrStatus();

            mHandler.postDelayed(mUpdateSeekBar, 200);
        }

    }

    /**
     * Notifies only the first row whose md5 equals play_md5, then stops searching. With play_md5
     * null, or with no matching row, it does nothing.
     */
    private void updateSeekBarProgressOrStatus() {
        if (play_md5 != null) {
            for (int i = 0; i < listDataSource.size(); i++) {
                Object object = listDataSource.get(i);
                String strAudio_Md5Tmp = null;
                if (object instanceof DownloadDataPackageObject) {
                    strAudio_Md5Tmp = ((DownloadDataPackageObject) object).audio_file_md5;
                } else if (object instanceof ComplexObject) {
                    strAudio_Md5Tmp = ((ComplexObject) object).source;
                }
                if (play_md5.equals(strAudio_Md5Tmp)) {
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onStateChanged(int i) {

    }

    /**
     * Starts the polling loop with a first delay of 400 ms. Later ticks repost every 200 ms from
     * updateSeekBar.
     */
    @Override
    public void onOnlinePlayStart(String url) {
        play_refresh = true;
        mHandler.postDelayed(mUpdateSeekBar, 400);
        play_status = 2;
        updateSeekBarProgressOrStatus();

    }

    /**
     * The row is updated to stopped before play_md5 is cleared, because the update finds that row
     * through play_md5.
     */
    @Override
    public void onOnlinePlayStop() {
        play_refresh = false;
        play_status = 1;
        updateSeekBarProgressOrStatus();
        play_md5 = null;
    }

    @Override
    public void onError(int i) {

    }

    @Override
    public void onPauseEvent(String url, float progress) {

    }

    /**
     * Milliseconds from DateUtil.getMillis(), written by updatetimer on each progress tick.
     */
    long lastUserTouchTimer = 0;

    /**
     * Back finishes the screen through quitActivity. False is returned for every key, including
     * Back, so the event also goes on to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        //当用户按返回键的时候
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitActivity();//退出当前窗口
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The RingPlayer listener and the download receiver are registered before the extras are
        // checked. An early finish() still leads to onDestroy, which removes both.
        super.onCreate(savedInstanceState);
        MyApp.saveLog("NewModuleSingleActivity called" , "mingtest.log");
        RingPlayer.getShareRingPlayer().addListenerSelf(this);

        IntentFilter downloadIntentFilter = new IntentFilter();
        downloadIntentFilter.addAction(DownloadService.START_SERVICE_BROADCAST_ACTION);
        downloadIntentFilter.addAction(DownloadService.DOWNLOAD_ACTION_PROGRESS);
        downloadIntentFilter.addAction(DownloadService.DOWNLOAD_ACTION_SUCCESS);
        downloadIntentFilter.addAction(DownloadService.DOWNLOAD_ACTION_PAUSE);

        // Listens for four DownloadService actions: service started, progress, success and pause.
        // The matching unregister is in onDestroy.
        registerReceiver(downloadBroadcastReceiver, downloadIntentFilter);

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                NEED_DOWNLOAD_DATA_WHEN_IN = bundle.getBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", false);
                FLAG_NEED_SHOW_TRUEVOICEWINDOW = bundle.getBoolean("FLAG_NEED_SHOW_TRUEVOICEWINDOW", false);
                Serializable serializable = bundle.getSerializable("object");
                // The instanceof test also rejects null, so a missing extra or one of the wrong
                // type leaves the field null and the screen finishes below.
                if (serializable != null && serializable instanceof DownloadDataPackageObject) {
                    inDownloadDataPackageObject = (DownloadDataPackageObject) serializable;
                }
            }
        }

        if (inDownloadDataPackageObject == null) {
            finish();
            return;
        }

        // Looked up only once, here. loadDataToList uses it as the thumbnail fallback.
        itData = TourDataTool.getCompleteTourDataForId(inDownloadDataPackageObject.id,
                inDownloadDataPackageObject.type);

        Log.e("devtag", "NEED_DOWNLOAD_DATA_WHEN_IN =" + NEED_DOWNLOAD_DATA_WHEN_IN);

        Log.e("devtag", "startActivity NewModuleCityActivity onCreate called ");
        setContentView(R.layout.activity_new_module_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        final String strTitle = inDownloadDataPackageObject.getName();
        MyApp.saveLog("oncreate inDownloadDataPackageObject.getAllAudiosize() = " + inDownloadDataPackageObject.getAllaudiosize(), "newmodulecity.log");
        MyApp.saveLog("oncreate inDownloadDataPackageObject.datasize = " + inDownloadDataPackageObject.getDatasize(), "newmodulecity.log");
        toolbar.setTitle(strTitle);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material));
        setSupportActionBar(toolbar);
        //设置Toolbar上的返回按钮点击监听
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitActivity();
            }
        });


        listDataSource = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        btn_retry = (Button) findViewById(R.id.btn_retry);
        btn_retry.setVisibility(View.GONE);
        // Retry reruns getData, which hides this button and rebuilds the list from the current
        // package object.
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        btn_retry.setText(OtherAppUtil.getLangStr("retry"));

        // Package info already holds a data size above 0, so the list is built locally. A size of
        // 0 or less asks the server first, and the list stays empty until that request succeeds.
        if (inDownloadDataPackageObject.getDatasize() > 0) {// 取本地数据
            getData();
        } else {// 查询云端数据
            getDownloadPackage(inDownloadDataPackageObject.id, inDownloadDataPackageObject.type);
        }
    }


    /**
     * 查询云端数据
     */
    private void getDownloadPackage(int id, int type) {
        // Asks the server for package details by type and id. Only status 111 is parsed: the raw
        // text must be a JSON array that DecodeJSONObject turns into a package. A null result or a
        // JSONException leaves the list empty with no message, and the retry button stays hidden.
        CheckHaveDownloadPackageAsyncTask checkHaveDownloadPackageAsyncTask = new CheckHaveDownloadPackageAsyncTask(type,
                id, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    try {
                        JSONArray jsonArray = new JSONArray(raw);
                        DownloadDataPackageObject downloadDataPackageObject = DecodeJSONObject.getDownloadDataPackageObject(jsonArray);

                        MyApp.saveLog("jsonArray=" + jsonArray, "CheckHaveDownloadPackageAsyncTask.log");

                        //用网络请求获得的对象替换原对象
                        if (downloadDataPackageObject != null) {
                            MyApp.saveLog("getAudiosize=" + downloadDataPackageObject.getAudiosize(), "CheckHaveDownloadPackageAsyncTask.log");
                            MyApp.saveLog("getDatasize=" + downloadDataPackageObject.getDatasize(), "CheckHaveDownloadPackageAsyncTask.log");
                            // The server's object replaces the intent's object, so later
                            // broadcasts, the menu and stopDownload all use the server's id, type
                            // and sizes.
                            inDownloadDataPackageObject = downloadDataPackageObject;
                            getData();
                        }
                    } catch (JSONException e) {
                        Log.e("devtag", "没有下载的东西");

                    }
                }
            }
        });
        checkHaveDownloadPackageAsyncTask.execute();
    }

    /**
     * Hides the spinner and the retry button, then builds the list from whichever package object
     * is current.
     */
    private void getData() {
        progressBar.setVisibility(View.GONE);
        btn_retry.setVisibility(View.GONE);

        loadDataToList(inDownloadDataPackageObject);

    }

    //加载RecyclerView的数据
    private void loadDataToList(DownloadDataPackageObject downloadDataPackageObjectIn) {

        // A null or empty thumbnail md5 is filled with the thumbnail name from itData when itData
        // exists. This changes the package object itself, so the binder sees the filled value.
        if (downloadDataPackageObjectIn.thumb_file_md5 == null
                || downloadDataPackageObjectIn.thumb_file_md5.equals("")) {
            if (itData != null)
                downloadDataPackageObjectIn.thumb_file_md5 = itData.getThumbName();
        }

        // A new layout manager and adapter are set on each call. The adapter wraps listDataSource
        // itself.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        adapter = new NewModuleCityAdapter(listDataSource);
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        if (downloadDataPackageObjectIn != null) {
            listDataSource.add(downloadDataPackageObjectIn);
            Log.d("NewModuleCityActivity", "loadDataToList downloadDataPackageObjectIn.id=" + downloadDataPackageObjectIn.id);
            Log.d("NewModuleCityActivity", "loadDataToList downloadDataPackageObjectIn.type=" + downloadDataPackageObjectIn.type);
            Log.d("NewModuleCityActivity", "loadDataToList getAudiosize=" + downloadDataPackageObjectIn.getAudiosize());
            Log.d("NewModuleCityActivity", "loadCityDataToList listDataSource=" + listDataSource.size());
            // Posting to the UI thread lets showMenu and the refresh run there. showMenu needs a
            // non-empty list, which the add above provides.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMenu();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Uses one view type for every row. Only DownloadDataPackageObject rows are bound; a row of
     * any other type gets a holder with nothing bound to it.
     */
    class NewModuleCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<Object> dataSource;


        public NewModuleCityAdapter(List<Object> dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_new_module_city_view_holder, parent, false);
            NewModuleCityViewHolder viewHolder = new NewModuleCityViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding sets the name, then the thumbnail, then, only in NEED_DOWNLOAD_DATA_WHEN_IN
            // mode, the download state taken from DownloadService and the now_* fields.
            if (holder instanceof NewModuleCityViewHolder) {
                Object object = dataSource.get(position);
                if (object instanceof DownloadDataPackageObject) {
                    DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                    NewModuleCityViewHolder viewHolder = (NewModuleCityViewHolder) holder;
                    String strTmp = downloadDataPackageObject.getName();
                    Log.e("devtag", "NewModuleCityAdapter " + position + " strTmp=" + strTmp);
                    viewHolder.tv_name.setText(strTmp);

                    if (downloadDataPackageObject.thumb_file_md5 != null) {
                        String imagemd5 = downloadDataPackageObject.thumb_file_md5;
                        boolean needupdataimage = false;
                        // The image view's tag holds the md5 last requested for that view. A
                        // reload happens only when the tag is missing or different, and the old
                        // drawable is cleared first so a recycled row does not show a stale
                        // picture.
                        if (viewHolder.imageView.getTag() == null) {
                            needupdataimage = true;
                        } else if (!viewHolder.imageView.getTag().equals(imagemd5)) {
                            needupdataimage = true;
                        }
                        if (needupdataimage) {
                            viewHolder.imageView.setTag(imagemd5);
                            viewHolder.imageView.setImageDrawable(null);
                            MyApp.getInstance().loadMidImageUnlimted(imagemd5, viewHolder.imageView, new OnImageDownloadedReturn() {
                                @Override
                                public void onSuccess(final Bitmap bmp, Object msg, final ImageView imageView, boolean Loadfromcache) {
                                    // A late result is dropped when the view's tag now names
                                    // another md5, as happens after recycling. A kept bitmap fades
                                    // in from 0.5 to 1.0 alpha over 200 ms.
                                    if (imageView.getTag().equals(imagemd5)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                viewHolder.imageView.setImageBitmap(bmp);
                                                AlphaAnimation fadeIn = new AlphaAnimation(0.5f, 1.0f);
                                                fadeIn.setFillAfter(true);
                                                fadeIn.setDuration(200);
                                                viewHolder.imageView.startAnimation(fadeIn);
                                            }
                                        });
                                    }

                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                        }
                    }

                    if (NEED_DOWNLOAD_DATA_WHEN_IN) {
                        final String downloadMsgStr = getDownloadMsg(downloadDataPackageObject);

                        MyApp.saveLog("downloadDataPackageObject.id = " + downloadDataPackageObject.id, "newmodulecity.log");
                        MyApp.saveLog("downloadDataPackageObject.type = " + downloadDataPackageObject.type, "newmodulecity.log");
                        MyApp.saveLog("getDataType(downloadDataPackageObject.type) = " + getDataType(downloadDataPackageObject.type), "newmodulecity.log");
                        // Asks DownloadService for this item's status, using the download type
                        // from getDataType. A status of 0 shows progressView with a full mask and
                        // hides the need-download badge, progress strip, cancel button and type
                        // label. Any other status falls through to the now_* checks.
                        int dataDownloadStatus = DownloadService.isThisItemDownload(downloadDataPackageObject.id,
                                downloadDataPackageObject.type, getDataType(downloadDataPackageObject.type));

                        MyApp.saveLog("position = " +  position, "newmodulecity.log");
                        MyApp.saveLog("dataDownloadStatus = " + dataDownloadStatus, "newmodulecity.log");

                        if (dataDownloadStatus == 0) {
                            viewHolder.progressView.setVisibility(View.VISIBLE);
                            viewHolder.view_needDownload.setVisibility(View.GONE);
                            viewHolder.maskView.setProgress(SEEK_BAR_MAX, SEEK_BAR_MAX, false);
                            viewHolder.rl_tv_progress.setVisibility(View.GONE);
                            viewHolder.btn_x.setVisibility(View.GONE);
                            viewHolder.tv_count.setText(downloadMsgStr);
                            viewHolder.tv_download_type.setVisibility(View.GONE);
                        } else {
                            viewHolder.tv_count.setText(downloadMsgStr);

                            // This row is the item named in the latest progress or pause
                            // broadcast. PROGRESS shows the mask at now_progress with text and a
                            // cancel button; PAUSE resets the mask to full and hides the strip and
                            // the button. Any other row gets the need-download badge with no
                            // progress.
                            if(now_type == downloadDataPackageObject.type && now_id == downloadDataPackageObject.id){
                                if (now_message.equals(DownloadService.DOWNLOAD_ACTION_PROGRESS)) {

                                    viewHolder.maskView.setVisibility(View.VISIBLE);

                                    viewHolder.maskView.setProgress(now_progress, SEEK_BAR_MAX, true);

                                    viewHolder.rl_tv_progress.setVisibility(View.VISIBLE);

                                    // DownloadService.getProgress builds the text from the stored
                                    // byte counts and download type of the latest progress
                                    // broadcast.
                                    viewHolder.tv_progress.setText(DownloadService.getProgress(NewModuleSingleActivity.this, now_allLength, now_nowLength, now_downloadType));
                                    viewHolder.btn_x.setVisibility(View.VISIBLE);

                                    // For type 0 only, a second status query uses download type 1.
                                    // When it is non-zero, a label for now_downloadType 1 or 21 is
                                    // shown; any other value sets null text.
                                    if (downloadDataPackageObject.type == 0) {
                                        int dataDownloadStatus1 = DownloadService.isThisItemDownload(downloadDataPackageObject.id,
                                                downloadDataPackageObject.type,
                                                1);


                                        if (dataDownloadStatus1 == 0) {
                                            viewHolder.tv_download_type.setVisibility(View.GONE);
                                        } else {
                                            viewHolder.tv_download_type.setVisibility(View.VISIBLE);
                                            String str = null;
                                            if (now_downloadType == 1) {
                                                str = OtherAppUtil.getLangStr("download_data_now");
                                            } else if (now_downloadType == 21) {
                                                str = OtherAppUtil.getLangStr("download_audio_now");
                                            }
                                            viewHolder.tv_download_type.setText(str);
                                        }
                                    }
                                }
                                else if(now_message.equals(DownloadService.DOWNLOAD_ACTION_PAUSE)){
                                    viewHolder.tv_download_type.setVisibility(View.GONE);

                                    viewHolder.maskView.setProgress(SEEK_BAR_MAX, SEEK_BAR_MAX, false);

                                    viewHolder.rl_tv_progress.setVisibility(View.GONE);

                                    viewHolder.btn_x.setVisibility(View.GONE);
                                }

                            }
                            else{
                                viewHolder.maskView.setVisibility(View.GONE);
                                viewHolder.tv_download_type.setVisibility(View.GONE);
                                viewHolder.view_needDownload.setVisibility(View.VISIBLE);
                                viewHolder.progressView.setVisibility(View.GONE);
                                viewHolder.rl_tv_progress.setVisibility(View.GONE);
                                viewHolder.btn_x.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        // Outside NEED_DOWNLOAD_DATA_WHEN_IN mode, download state is shown on the
                        // overlay instead, so the row hides its own type label and progress strip.
                        viewHolder.tv_download_type.setVisibility(View.GONE);

                        viewHolder.rl_tv_progress.setVisibility(View.GONE);

                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return dataSource.size();
        }


        /**
         * Sizes each row to the full screen width and half as tall, and gives the image the same
         * size. For example, a 1080 px wide screen gives a 1080 × 540 row.
         */
        public class NewModuleCityViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public IOSProgressView progressView;
            public StrokeTextView tv_name;
            public StrokeTextView tv_count;
            public View view_needDownload;
            public Button button;
            public MaskView maskView;
            public TextView tv_download_type;
            public TextView tv_progress;
            public RelativeLayout rl_tv_progress;
            public Button btn_x;

            public NewModuleCityViewHolder(View view) {
                super(view);

                Context context = view.getContext();
                DisplayMetrics dm = new DisplayMetrics();
                // This is an inner class, so getWindowManager refers to the enclosing activity.
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                view.getLayoutParams().width = dm.widthPixels;
                view.getLayoutParams().height = (int) (dm.widthPixels / 2f);

                imageView = (ImageView) view.findViewById(R.id.imageView);

                imageView.getLayoutParams().width = view.getLayoutParams().width;
                imageView.getLayoutParams().height = view.getLayoutParams().height;

                progressView = (IOSProgressView) view.findViewById(R.id.progressView);

                view_needDownload = view.findViewById(R.id.view_needDownload);
                view_needDownload.setVisibility(View.GONE);

                progressView.setVisibility(View.GONE);

                tv_download_type = (TextView) view.findViewById(R.id.tv_download_type);
                tv_name = (StrokeTextView) view.findViewById(R.id.tv_name);
                tv_name.setStrokeColor(Color.BLACK);
                tv_name.setStrokeWidth(2);
                tv_count = (StrokeTextView) view.findViewById(R.id.tv_count);
                tv_count.setStrokeColor(Color.BLACK);
                tv_count.setStrokeWidth(2);

                maskView = (MaskView) view.findViewById(R.id.maskView);

                tv_progress = (TextView) view.findViewById(R.id.tv_progress);
                tv_progress.setText(OtherAppUtil.getLangStr("txt_contact_info"));
                rl_tv_progress = (RelativeLayout) view.findViewById(R.id.rl_tv_progress);

                btn_x = (Button) view.findViewById(R.id.btn_x);
                // Sends a delete broadcast for this row's item, then points now_* at this row with
                // PAUSE so updateAdaperWhenStyleA can find it. notifyItemChanged only schedules
                // the rebind, so the reset below takes place first and the row binds with now_id 0
                // and now_message null.
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getLayoutPosition();
                        Object object = dataSource.get(position);
                        if (object instanceof DownloadDataPackageObject) {
                            DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                            Log.e("NewModuleCityViewHolder", "btn_x called");
                            int id = downloadDataPackageObject.getId();
                            int type = downloadDataPackageObject.getType();
                            DownloadService.sendDeleteDownloadItemBroadcast(context, id, type);

                            now_id = id;
                            now_type = type;
                            now_message = DownloadService.DOWNLOAD_ACTION_PAUSE;
                            //更新对应条目的界面
                            updateAdaperWhenStyleA();
                            now_id = 0;
                            now_type = 0;
                            now_downloadType = 0;
                            now_progress = 0;
                            now_message = null;

                        }
                    }
                });

                // In download mode, a status of 0 opens a new instance of this screen with style
                // 2. Otherwise a download starts only when now_id and now_type are both 0; a
                // different tracked item gives the wait_for_next toast, and the same tracked item
                // does nothing. Outside download mode, a tap always opens the new screen.
                view.findViewById(R.id.view_press).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getLayoutPosition();
                        Object object = dataSource.get(position);
                        if (object instanceof DownloadDataPackageObject) {
                            DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                            if (NEED_DOWNLOAD_DATA_WHEN_IN) {

                                int downloadOk = DownloadService.isThisItemDownload(downloadDataPackageObject.id,
                                        downloadDataPackageObject.type, getDataType(downloadDataPackageObject.type));

                                Log.e("devtag", "NEED_DOWNLOAD_DATA_WHEN_IN  trie called " + downloadOk);
                                MyApp.saveLog("downloadOk=" + downloadOk, "NewModuleSingleActivity.log");
                                MyApp.saveLog("now_id=" + now_id, "NewModuleSingleActivity.log");
                                MyApp.saveLog("now_type=" + now_type, "NewModuleSingleActivity.log");
                                MyApp.saveLog("downloadDataPackageObject.id=" + downloadDataPackageObject.id, "NewModuleSingleActivity.log");
                                MyApp.saveLog("downloadDataPackageObject.type=" + downloadDataPackageObject.type, "NewModuleSingleActivity.log");

                                if (downloadOk == 0) {
                                    downloadDataPackageObject.ActivityStyleType = 2;
                                    Intent intent = new Intent(v.getContext(), NewModuleSingleActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("object", downloadDataPackageObject);
                                    intent.putExtras(bundle);
                                    v.getContext().startActivity(intent);
                                    Log.e("devtag", "startActivity NewModuleCityActivity called ");
                                } else {
                                    Log.e("devtag", " now_id = " + now_id);
                                    Log.e("devtag", " now_type = " + now_type);
                                    if(now_id == 0 && now_type == 0){
                                        startDownloadWhenStyleA(downloadDataPackageObject);
                                    } else if (now_id != downloadDataPackageObject.id || now_type != downloadDataPackageObject.type) {
                                        Toast.makeText(v.getContext(), OtherAppUtil.getLangStr("wait_for_next"), Toast.LENGTH_SHORT).show();
                                    }

                                }

                            } else {
                                downloadDataPackageObject.ActivityStyleType = 2;
                                Intent intent = new Intent(v.getContext(), NewModuleSingleActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("object", downloadDataPackageObject);
                                intent.putExtras(bundle);
                                v.getContext().startActivity(intent);
                            }
                        }
                    }
                });
                // An empty handler on the row stops taps from reaching anything else; only
                // view_press and btn_x react.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //空点击事件，拦截条目本身的点击
                    }
                });
            }

        }

        /**
         * Zero sizes become 1 before the object is queued. The object is kept in
         * needDownloadWhenStyleA, because it is sent to DownloadService only after the service
         * answers with its start broadcast. The wait dialog stays up until that broadcast arrives.
         */
        private void startDownloadWhenStyleA(DownloadDataPackageObject downloadDataPackageObject) {
            if (downloadDataPackageObject != null) {
                if (downloadDataPackageObject.getAudiosize() == 0) {
                    downloadDataPackageObject.setAudiosize(1);
                }
                if (downloadDataPackageObject.getDatasize() == 0) {
                    downloadDataPackageObject.setDatasize(1);
                }

                MyApp.saveLog("startDownloadWhenStyleA called object.type=" + downloadDataPackageObject.type, "NewModuleSingleActivity.log");
                downloadDataPackageObject.downloadType = getDataType(downloadDataPackageObject.type);

                needDownloadWhenStyleA = downloadDataPackageObject;
                DownloadService.startDownloadService(NewModuleSingleActivity.this);
                isNeedAddToDownloadService = true;
                createWaitDialog();
            }
        }
    }

    /**
     * Reuses one dialog. Touch outside and the close control are both off, so only hideWaitDialog
     * takes it away.
     */
    private void createWaitDialog() {
        if (dialogPlusWait == null) {
            dialogPlusWait = new DialogPlus(this);
        }
        dialogPlusWait.setCanceledOnTouchOutside(false);
        dialogPlusWait.setClose(false);
        dialogPlusWait.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        dialogPlusWait.setDesc(OtherAppUtil.getLangStr("txt_wait"));
        dialogPlusWait.show();
    }

    /**
     * The item waiting to be added once the service has started. The START_SERVICE broadcast sends
     * it once and then sets this field back to null.
     */
    private DownloadDataPackageObject needDownloadWhenStyleA;

    private void hideWaitDialog() {
        // Uses hide() rather than dismiss(), so the same dialog object can be shown again by
        // createWaitDialog.
        DialogPlus temp_dialogPlusWaitRemove = dialogPlusWait;
        if (temp_dialogPlusWaitRemove != null) {
            temp_dialogPlusWaitRemove.hide();
        }
    }


    /**
     * A checked box on confirm stores downloadok = true in the "ifremind" preferences (mode 0 is
     * MODE_PRIVATE). onAnimationEnd reads that value to skip this dialog later when the network
     * status is 1. Confirm starts the download and cancel only dismisses.
     */
    private void createDownloadWarningDialog() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        dialogPlus.setDesc(OtherAppUtil.getLangStr("txt_truevoice_download_warning"));
        dialogPlus.setCheckText(OtherAppUtil.getLangStr("no_remind_except_wifi"), false);
        dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("btn_confirm"));
        dialogPlus.setNegativeButtonText(OtherAppUtil.getLangStr("btn_cancel"));
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                if (dialogPlus.getCheck().isChecked()) {
                    SharedPreferences sp = MyApp.getInstance().getSharedPreferences("ifremind", 0);
                    SharedPreferences.Editor sEditor = sp.edit();
                    sEditor.putBoolean("downloadok", true);
                    sEditor.commit();
                }
                startDownload();
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });

        dialogPlus.show();
    }

    /**
     * OK closes the dialog and also finishes this screen. The close control is off, so OK is the
     * way out.
     */
    private void createDownloadSuccessDialog() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        dialogPlus.setClose(false);
        dialogPlus.setDesc(OtherAppUtil.getLangStr("finish_download"));
        dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("btn_ok"));
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
                finish();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });

        dialogPlus.show();
    }

    /**
     * Shown when the network status is 2. Confirm starts the download and the other button only
     * dismisses.
     */
    private void createDownloadNetworkDialog() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        dialogPlus.setDesc(OtherAppUtil.getLangStr("dialogwarn_message"));
        dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("txt_confirm_richman"));
        dialogPlus.setNegativeButtonText(OtherAppUtil.getLangStr("txt_cancel_wifionly"));
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                startDownload();
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });

        dialogPlus.show();
    }

    /**
     * Uses the same texts and actions as createDownloadNetworkDialog: confirm calls startDownload.
     */
    private void createDownloadingDialog() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        dialogPlus.setDesc(OtherAppUtil.getLangStr("dialogwarn_message"));
        dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("txt_confirm_richman"));
        dialogPlus.setNegativeButtonText(OtherAppUtil.getLangStr("txt_cancel_wifionly"));
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                startDownload();
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });

        dialogPlus.show();
    }

    /**
     * Both buttons only dismiss; no download starts.
     */
    private void createDownloadNoNetworkDialog() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        dialogPlus.setDesc(OtherAppUtil.getLangStr("txt_no_network_warning"));
        dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("btn_confirm"));
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });

        dialogPlus.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items use id 0 and order 0, so the click listener tells them apart by reference.
        // Both start hidden, and showMenu then decides whether navigation appears.
        menuItemDownload = menu.add(0, 0, 0, OtherAppUtil.getLangStr("menu_download")); // 创建菜单项
        menuItemDownload.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); // 设置是否显示菜单图标
        menuItemDownload.setIcon(R.drawable.menu_download); // 设置菜单项的图标
        menuItemDownload.setOnMenuItemClickListener(OnMenuItemClickListener);

        menuItemToNavigation = menu.add(0, 0, 0, OtherAppUtil.getLangStr("btn_guide")); // 创建菜单项
        menuItemToNavigation.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); // 设置是否显示菜单图标
        menuItemToNavigation.setIcon(R.drawable.menu_map); // 设置菜单项的图标
        menuItemToNavigation.setOnMenuItemClickListener(OnMenuItemClickListener);

        menuItemDownload.setVisible(false);
        menuItemToNavigation.setVisible(false);

        showMenu();

        return true;// 显示菜单

    }

    /**
     * Shows navigation only when the package has ActivityStyleType 2, its type is not 3, the list
     * has rows, the menu exists and the guide UI is not open. It is called both here and after the
     * list loads, because either can happen first. It never hides the item.
     */
    private void showMenu() {
        //样式为2且不是type 3、列表有数据且未进入导游界面时显示导航按钮
        if (inDownloadDataPackageObject != null
                && inDownloadDataPackageObject.ActivityStyleType == 2
                && inDownloadDataPackageObject.type!=3) {
            if (listDataSource != null && listDataSource.size() > 0) {
                if (menuItemToNavigation != null) {
                    if (!GuideManager.getInstance().getIsEnterGuideUI())
                        menuItemToNavigation.setVisible(true);
                }
            }
        }
    }

    /**
     * The item whose animation is running, and its action view from before the animation.
     * onAnimationEnd restores that view.
     */
    MenuItem menuItem = null;
    View actionview = null;

    /**
     * Swaps in an ImageView showing the item's icon as the action view and plays R.anim.rotate on
     * it. When the animation ends, the old action view is restored and the action runs: the
     * download item checks the network, and navigation starts EnterGuiderUtil for the package's id
     * and type.
     */
    private void showAnimate(MenuItem menuItem) {
        Log.e("onOptionsItemSelected", "case 1");
        hideAnimate();
        Log.e("onOptionsItemSelected", "case 2");
        this.menuItem = menuItem;
        Log.e("onOptionsItemSelected", "case 3");
        actionview = this.menuItem.getActionView();
        ImageView qrView = (ImageView) getLayoutInflater().inflate(R.layout.zzzzz, null);
        Log.e("onOptionsItemSelected", "case 4 item.getIcon().getIntrinsicWidth()=" + menuItem.getIcon().getIntrinsicWidth());
        Log.e("onOptionsItemSelected", "case 4 " + menuItem.getIcon().getIntrinsicHeight());
        qrView.setImageDrawable(menuItem.getIcon());
        Log.e("onOptionsItemSelected", "case 4 qrView.getWidth()=" + qrView.getWidth());
        Log.e("onOptionsItemSelected", "case 5");
        this.menuItem.setActionView(qrView);
        Log.e("onOptionsItemSelected", "case 6");
        Animation ra = AnimationUtils.loadAnimation(qrView.getContext(), R.anim.rotate);
        ra.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                NewModuleSingleActivity.this.menuItem.setActionView(actionview);
                if (NewModuleSingleActivity.this.menuItem == menuItemDownload) {
                    Log.e("onOptionsItemSelected", "case 1");
                    int networkStatus = MyApp.checkNetworkStatus();
                    // A network status of 1 starts at once if downloadok was saved, or shows the
                    // warning dialog otherwise. A status of 2 shows the network dialog, and any
                    // other value shows the no-network dialog.
                    if (networkStatus == 1) {
                        SharedPreferences sp = MyApp.getInstance().getSharedPreferences("ifremind", 0);
                        if (sp.getBoolean("downloadok", false) == true) {
                            startDownload();
                        } else {
                            createDownloadWarningDialog();
                        }
                    } else if (networkStatus == 2) {
                        createDownloadNetworkDialog();
                    } else {
                        createDownloadNoNetworkDialog();
                    }
                } else if (NewModuleSingleActivity.this.menuItem == menuItemToNavigation) {

                    int id = 0, type = 0;
                    id = inDownloadDataPackageObject.id;
                    type = inDownloadDataPackageObject.type;

                    enterGuiderUtil = new EnterGuiderUtil(NewModuleSingleActivity.this, id, type, 1);
                    enterGuiderUtil.startEnterGuider(false);
                }
            }
        });
        qrView.clearAnimation();
        qrView.setAnimation(ra);
        ra.start();
        Log.e("onOptionsItemSelected", "case 7");
        Log.e("onOptionsItemSelected", "case 10");
    }

    /**
     * Stops the animation of the previously tapped item and removes its action view, so a new tap
     * does not run on top of an earlier one.
     */
    private void hideAnimate() {
        if (menuItem != null) {
            View view = menuItem.getActionView();
            if (view != null) {
                view.clearAnimation();
                menuItem.setActionView(null);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (enterGuiderUtil != null) {
            enterGuiderUtil.hideDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d("XXBB", "XXBB  onDestroy...");
        // Removes the listener and the receiver that onCreate registered. Unregistering a receiver
        // that was never registered would throw, and onCreate always registers it before any early
        // finish.
        RingPlayer.getShareRingPlayer().removeListenerSelf(this);
        unregisterReceiver(downloadBroadcastReceiver);
        System.gc();
        super.onDestroy();

    }

    /**
     * Created during construction with no explicit Looper, so it posts to the thread that built
     * the activity, the main thread.
     */
    protected final Handler mHandler = new Handler();
    /**
     * Stops silently when play_refresh is false. Only updateSeekBar posts it again.
     */
    protected final Runnable mUpdateSeekBar = new Runnable() {
        public void run() {
            if (play_refresh == true) {
                updateSeekBar();
            }
        }
    };

    private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MyApp.saveLog("NewModuleSingleActivity  action = " + action, "NewModuleSingleActivity.log");
            // Hides the wait dialog, then sends the pending item from startDownloadWhenStyleA, if
            // any, as an add broadcast. The field is cleared so a later start broadcast does not
            // add it twice.
            if (action.equals(DownloadService.START_SERVICE_BROADCAST_ACTION)) {
                hideWaitDialog();
                Log.e("devtagdevtag" , "START_SERVICE_BROADCAST_ACTION called isNeedAddToDownloadService=" + isNeedAddToDownloadService);

                if(needDownloadWhenStyleA != null){
                    DownloadService.sendAddDownloadBoradcast(context, needDownloadWhenStyleA);
                    Log.e("devtagdevtag" , "23334:加入下载:" + needDownloadWhenStyleA.id + "," + needDownloadWhenStyleA.type);
                    needDownloadWhenStyleA = null;
                }
            } else if (action.equals(DownloadService.DOWNLOAD_ACTION_PROGRESS)) {
                // Missing extras default to -1, so they match no real id or type in the
                // comparisons below.
                int _id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);
                int downloadType = intent.getIntExtra("downloadType", -1);
                intent.getStringExtra("name");
                long allLength = intent.getLongExtra("allLength", -1);
                long nowLength = intent.getLongExtra("nowLength", -1);
                MyApp.saveLog("nowLength=" + nowLength + " " + allLength, "DOWNLOAD_ACTION_PROGRESS.log");
                MyApp.saveLog("id=" + _id + " type=" + type + " NEED_DOWNLOAD_DATA_WHEN_IN=" + NEED_DOWNLOAD_DATA_WHEN_IN + " downloadType=" + downloadType, "DOWNLOAD_ACTION_PROGRESS.log");

                float currentProgress = 0f;
                // Percent done in float math, so nowLength 2500000 of allLength 10000000 gives
                // 25.0. An allLength of 0 gives NaN or Infinity rather than an exception.
                currentProgress = ((float) nowLength / (float) allLength) * 100;
                now_allLength = allLength;
                now_nowLength = nowLength;

                if (NEED_DOWNLOAD_DATA_WHEN_IN == false) {
                    // In overlay mode, only a broadcast for this package's id, type and
                    // getDataType value moves the overlay; initMask creates or re-shows it first.
                    if (_id == inDownloadDataPackageObject.id && type == inDownloadDataPackageObject.type &&
                            downloadType == getDataType(inDownloadDataPackageObject.type)) {
                        initMask();
                        Log.d("devtag", "23333:更新进度" + currentProgress);
                        if (maskView != null) {
                            maskView.setProgress(currentProgress, SEEK_BAR_MAX, true);
                            tv_progress.setText(DownloadService.getProgress(NewModuleSingleActivity.this, allLength, nowLength, downloadType));
                        }
                    }
                }
                else{
                    // In row mode, every progress broadcast becomes the tracked item, whatever its
                    // id, and the matching row is rebound. prev_progress keeps the last value only
                    // while the same item continues.
                    if(now_id == _id && now_type == type){
                        prev_progress = now_progress;
                    }else{
                        prev_progress = 0f;
                    }
                    now_id = _id;
                    now_type = type;
                    now_downloadType = downloadType;
                    now_progress = currentProgress;
                    now_message = DownloadService.DOWNLOAD_ACTION_PROGRESS;
                    updateAdaperWhenStyleA();
                    MyApp.saveLog("nowLength=" + nowLength + " " + allLength, "DOWNLOAD_ACTION_PROGRESS.log");
                    Log.d("devtag", "23333:更新进度" + nowLength + "," + allLength + "," + currentProgress);
                }
            } else if (action.equals(DownloadService.DOWNLOAD_ACTION_SUCCESS)) {

                int _id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);
                int downloadType = intent.getIntExtra("downloadType", -1);
                MyApp.saveLog("_id=" + _id + " " + type + " " + downloadType, "DOWNLOAD_ACTION_SUCCESS.log");
                MyApp.saveLog("NEED_DOWNLOAD_DATA_WHEN_IN=" + NEED_DOWNLOAD_DATA_WHEN_IN, "DOWNLOAD_ACTION_SUCCESS.log");

                // Success is handled only when the app type is 1 and downloadType is 21. With
                // FLAG_NEED_SHOW_TRUEVOICEWINDOW set, scene types 0 and 2 open the city screen, 1
                // opens the main screen, and the activity finishes in all three cases. Without the
                // flag, the success dialog is shown.
                if (GlobalParam.getCurrentAppType() == 1) {
                    if (downloadType == 21) {
                        if (FLAG_NEED_SHOW_TRUEVOICEWINDOW == true) {

                            ITourData tData = MyApp.getInstance().getMainTourData("createSpotDetailDialog");
                            if (tData != null) {
                                int iType = GlobalParam.getInstance().getAppMainSceneType();
                                if ((iType == 0)
                                        || 2 == iType)
                                {

                                    MyApp.startCityTrueVoiceActivity_ITourData(NewModuleSingleActivity.this, tData,
                                            false);
                                } else if (iType == 1)
                                    MyApp.startMainTrueVoiceActivity(NewModuleSingleActivity.this, tData, false);
                            }
                            finish();
                        } else {
                            createDownloadSuccessDialog();
                        }
                    }
                }
            } else if (action.equals(DownloadService.DOWNLOAD_ACTION_PAUSE)) {
                int _id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);
                // In overlay mode, only a pause for this package stops the download and shows the
                // failure toast. In row mode, any paused item is deleted, its row is redrawn and
                // now_* is reset, so a new download can start from view_press.
                if (NEED_DOWNLOAD_DATA_WHEN_IN == false) {
                    if (_id == inDownloadDataPackageObject.id && type == inDownloadDataPackageObject.type) {
                        stopDownload();
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    DownloadService.sendDeleteDownloadItemBroadcast(
                            NewModuleSingleActivity.this, _id,
                            type);
                    now_id = _id;
                    now_type = type;
                    now_message = DownloadService.DOWNLOAD_ACTION_PAUSE;
                    updateAdaperWhenStyleA();
                    now_id = 0;
                    now_type = 0;
                    now_downloadType = 0;
                    now_progress = 0f;
                    now_message = null;
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * The tracked download in row mode, taken from the latest progress broadcast. An id and type
     * of 0 mean nothing is tracked, which view_press needs before it will start a download.
     */
    private float now_progress;
    private int now_id;
    private int now_type;
    private int now_downloadType;
    private String now_message;
    private long now_allLength;
    private long now_nowLength;
    private float prev_progress;

    /**
     * The overlay views, created on first use by initMask and reused after that.
     */
    private MaskView maskView;
    private TextView tv_progress;

    /**
     * Cache key for getDownloadMsg and getDownloadMsgOld. The two methods share it and
     * downloadMsg, so either can return text built by the other for an equal object.
     */
    private DownloadDataPackageObject lastDownloadDataPackageObject = null;
    private String downloadMsg = "";

    /**
     * Resets the overlay to 0% and starts the service. No item is stored in needDownloadWhenStyleA
     * here, so the START_SERVICE broadcast adds nothing for this path. Without a network it only
     * shows a toast.
     */
    private void startDownload() {
        if (MyApp.getInstance().getNetworkStatus()) {
            initMask();
            tv_progress.setText(DownloadService.getProgress(this, 0, 0, -1));
            maskView.setProgress(0, SEEK_BAR_MAX, false);
            DownloadService.startDownloadService(this);
            isNeedAddToDownloadService = true;
        } else {
            Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the overlay, then sends a delete for this package when the service has started and its
     * status is non-zero. It does the same for the tracked now_id item when one is set.
     */
    private void stopDownload() {
        if (maskView != null) {
            ((View) maskView.getParent()).setVisibility(View.GONE);
        }
        int i = DownloadService.isThisItemDownload(inDownloadDataPackageObject.id,
                inDownloadDataPackageObject.type, getDataType(inDownloadDataPackageObject.type));
        if (DownloadService.isServiceStart && i != 0) {
            DownloadService.sendDeleteDownloadItemBroadcast(this, inDownloadDataPackageObject.id,
                    inDownloadDataPackageObject.type);
            Log.d("devtag", "23333:停止下载:" + inDownloadDataPackageObject.id +
                    "," + inDownloadDataPackageObject.type);
        }
        if(now_id != 0 && DownloadService.isThisItemDownload(now_id,
                now_type, getDataType(now_type)) != 0 && DownloadService.isServiceStart) {
            DownloadService.sendDeleteDownloadItemBroadcast(this, now_id,
                    now_type);
            Log.d("devtag", "23333:停止下载:" + now_id + "," + now_type);
        }
    }

    /**
     * Returns the cached text when given an object equal to the last one and the cache is not
     * empty. Otherwise it totals the sizes by download type: with data 3 MB and audio 5 MB, type
     * 22 gives 8 MB and type 21 gives 5 MB.
     */
    private String getDownloadMsg(DownloadDataPackageObject downloadDataPackageObject) {
        if (downloadDataPackageObject != null && this.lastDownloadDataPackageObject != null
                && downloadDataPackageObject.equals(this.lastDownloadDataPackageObject)
                && !downloadMsg.equals("")) {
            return downloadMsg;
        }
        long totalSize = 0;

        long audiosize = downloadDataPackageObject.getAllaudiosize();
        long datasize = downloadDataPackageObject.getDatasize();
        MyApp.saveLog("getDownloadMsg audiosize = " + audiosize, "newmodulecity.log");
        MyApp.saveLog("getDownloadMsg datasize = " + datasize, "newmodulecity.log");
        int iDataType = getDataType(downloadDataPackageObject.type);
        MyApp.saveLog("getDownloadMsg iDataType = " + iDataType, "newmodulecity.log");

        if (iDataType == 22) {
            totalSize = datasize + audiosize;
        } else if (iDataType == 21) {
            totalSize = audiosize;
        } else if (iDataType == 1) {
            totalSize = datasize;
        }
        downloadMsg = OtherAppUtil.getLangStr("totaldatasize") + OtherUtil.FormatFileSize(totalSize, "0");
        lastDownloadDataPackageObject = downloadDataPackageObject;
        return downloadMsg;
    }

    /**
     * Builds separate labels for the data and audio parts, each with its formatted size, and joins
     * them for type 22. It uses the same cache as getDownloadMsg.
     */
    private String getDownloadMsgOld(DownloadDataPackageObject downloadDataPackageObject) {
        if (downloadDataPackageObject != null && this.lastDownloadDataPackageObject != null
                && downloadDataPackageObject.equals(this.lastDownloadDataPackageObject)
                && !downloadMsg.equals("")) {
            return downloadMsg;
        }
        int iDataType = getDataType(downloadDataPackageObject.type);
        String audioMsg = OtherAppUtil.getLangStr("audio_package") + "("
                + OtherUtil.FormatFileSize(downloadDataPackageObject.getAllaudiosize(), "0") + ")";
        String dataMsg = OtherAppUtil.getLangStr("data_package") + "("
                + OtherUtil.FormatFileSize(downloadDataPackageObject.getDatasize(), "0") + ")";
        if (iDataType == 22) {
            downloadMsg = dataMsg + ", " + audioMsg;
        } else if (iDataType == 21) {
            downloadMsg = audioMsg;
        } else if (iDataType == 1) {
            downloadMsg = dataMsg;
        }
        lastDownloadDataPackageObject = downloadDataPackageObject;
        return downloadMsg;
    }

    private int getDataType(int type) {
        //资源中自带数据包时只需下载语音包，否则语音包和数据包都要下载
        Log.d("devtag", "23333:停止下载: type" + type);
        // The result depends only on whether the bundled asset data.zip exists; the type argument
        // is only logged. With the asset present, every caller gets 21, and without it they get
        // 22.
        if (AssetsUtil.isAssetFileExist("data.zip")) {
            return 21;
        } else {
            return 22;
        }
    }


    /**
     * Rebinds the first row whose id and type equal now_id and now_type. With no match, or with an
     * empty list, it does nothing.
     */
    private void updateAdaperWhenStyleA() {
        if (adapter != null && adapter instanceof NewModuleCityAdapter) {
            if(listDataSource.size() > 0) {
                MyApp.saveLog("updateAdaperWhenStyleA called ", "DOWNLOAD_ACTION_SUCCESS.log");
                int pos = -1;
                for (int i = 0; i < listDataSource.size(); i++) {
                    Object object = listDataSource.get(i);
                    if (object instanceof DownloadDataPackageObject) {
                        DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                        MyApp.saveLog("updateAdaperWhenStyleA downloadDataPackageObject.id = " + downloadDataPackageObject.id + " " + now_id, "DOWNLOAD_ACTION_SUCCESS.log");
                        MyApp.saveLog("updateAdaperWhenStyleA downloadDataPackageObject.type = " + downloadDataPackageObject.type + " " + now_type, "DOWNLOAD_ACTION_SUCCESS.log");
                        if (downloadDataPackageObject.id == now_id &&
                                downloadDataPackageObject.type == now_type) {
                            pos = i;
                            break;
                        }
                    }
                }
                MyApp.saveLog("updateAdaperWhenStyleA pos = " + pos, "DOWNLOAD_ACTION_SUCCESS.log");
                if (pos > -1) {
                    adapter.notifyItemChanged(pos);
                }
            }
        }
    }

    /**
     * Used by both Back and the toolbar navigation icon; it only finishes the screen.
     */
    private void quitActivity() {
        finish();

    }

    /**
     * The first call inflates the overlay, adds it to the list's parent and wires its cancel
     * button to stopDownload. Later calls only make it visible again. setOnClickListener(null)
     * still makes the overlay clickable, so taps on it do not reach the list below.
     */
    private void initMask() {
        if (maskView == null) {
            ViewGroup viewGroup = (ViewGroup) recyclerView.getParent();
            View layout = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.view_mask_progress_view, null);
            layout.setOnClickListener(null);
            viewGroup.addView(layout);

            maskView = (MaskView) layout.findViewById(R.id.maskView);
            tv_progress = (TextView) layout.findViewById(R.id.tv_progress);
            tv_progress.setText(OtherAppUtil.getLangStr("txt_contact_info"));
            Button button_x = (Button) layout.findViewById(R.id.btn_x);
            button_x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopDownload();
                }
            });
        } else {
            View view = (View) maskView.getParent();
            view.setVisibility(View.VISIBLE);
        }

    }

}
