/*
 * Shows a swipeable pager of spot entries, each page a large image, and plays a voice recording
 * for the current entry when the progress view is tapped. onCreate reads a list and start index
 * from the intent extras, drops ComplexObject entries whose media_type_id is not 3 while keeping
 * the index on the same entry, then wires the toolbar, pager and progress view. A tap toggles
 * playback: it plays a local audio file, or downloads it first and plays it from the download
 * callback. RingPlayer callbacks, received between onResume and onStop, update the progress view,
 * and a Handler polls play progress every 200 ms while the player state is 1.
 */
package com.quarilia.sanyatourism.newmodule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.quarilia.sanyatourism.BaseAppCompatActivity;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ComplexObject;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.RingPlayer;
import com.quarilia.sanyatourism.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.quarilia.sanyatourism.newmodule.view.IOSProgressView;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.model.DownloadDataPackageObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.trace.DateUtil;
import com.quarilia.sanyatourism.tts.AudioPlayUtil;
import com.quarilia.sanyatourism.tts.DownloadAsyncTask;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Acts as its own page-change listener and as a RingPlayer state listener, so pager swipes and
 * player events both drive the toolbar and progress view.
 */
public class NewModuleSpotActivity extends BaseAppCompatActivity implements ViewPager.OnPageChangeListener, RingPlayer.OnStateChangedListener {

    private ViewPager viewPager;
    private NewModuleSpotAdapter adapter;
    /**
     * Filtered in place in onCreate before the adapter gets this same reference, so the pager only
     * ever sees the filtered entries.
     */
    private List<Object> objects;
    /**
     * Index of the page on screen; onPageSelected keeps it current and playVoice and
     * setToolbarTitle read it.
     */
    private int position;
    private Toolbar toolbar;
    private IOSProgressView progressView;
    /**
     * Scale for the progress view; updateSeekBar multiplies the player's progress by 100 to match
     * it.
     */
    protected static int SEEK_BAR_MAX = 100;
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.wakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, this.getClass()
                .getName() );
        MyApp.saveLog("NewModuleSpotActivity called", "mingtest.log");
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Only the container is checked, not its elements; entries of any other type stay
                // in the list but get no title, image or audio.
                Serializable serializable = bundle.getSerializable("objects");
                if (serializable != null && serializable instanceof List) {
                    objects = (List<Object>) serializable;
                }
                // Defaults to -1 when absent; the clamp below turns any out-of-range value into 0.
                position = bundle.getInt("position", -1);
            }
        }
        // Finishing before setContentView means an empty or missing list never inflates the
        // layout.
        if (objects == null || objects.size() == 0) {
            this.finish();
            return;
        }

        setContentView(R.layout.activity_new_module_spot);

        // Walking backwards lets remove(i) run without shifting entries not yet visited. Each
        // removal before the start index moves the index down one. Example: entries [A(type 1),
        // B(3), C(3)] with position 2: A is removed at i=0, and 0<2 gives position 1, still C.
        for (int i = objects.size() - 1; i >= 0; i--) {
            Object object = objects.get(i);
            if (object instanceof ComplexObject) {
                if (((ComplexObject)object).media_type_id != 3) {
                    objects.remove(i);
                    if (i < position) {
                        position--;
                    }
                }
            }
        }

        // Every entry may have been removed, so the list is checked again.
        if (objects.size() == 0) {
            this.finish();
            return;
        }
        // If the removed entry was the start entry itself, the index now points at its successor
        // or past the end, and past the end falls back to 0.
        if (position < 0 || position >= objects.size()) {
            position = 0;
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbarTitle(position);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        progressView = (IOSProgressView) findViewById(R.id.progressView);
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice();
            }
        });
        viewPager.addOnPageChangeListener(this);
        adapter = new NewModuleSpotAdapter(objects);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position, false);
    }

    /**
     * Runs on every page change. Each time it reapplies the title, colour, back icon, action bar
     * and back listener. The title is null for entries of other types.
     */
    private void setToolbarTitle(int position) {
        Object object = objects.get(position);
        String title = null;
        if (object instanceof DownloadDataPackageObject) {
            title = ((DownloadDataPackageObject)object).name;
        } else if (object instanceof ComplexObject) {
            title = ((ComplexObject)object).title;
        } else if (object instanceof CityOrCountryVoiceJSONObject) {
            title = ((CityOrCountryVoiceJSONObject)object).name;
        }
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Playback started here is stopped only in play mode 0; in other modes it continues after
        // the screen closes.
        if (RingPlayer.getShareRingPlayer().getPlayMode()==0) {
            RingPlayer.getShareRingPlayer().stopPlayback("NewModuleSpot onDestroy()");
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.e("SpotTrace", "233:onPageSelected:" + position);
        // The index must be updated before the title is set and before any later tap, since both
        // read it.
        this.position = position;
        setToolbarTitle(this.position);
        // Stops the previous page's audio and resets the progress view, so audio never runs for a
        // page that is not shown.
        stopVoice();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onStateChanged(int state) {
        Log.e("SpotTrace", "23333:hhh1");
    }
    @Override
    public void onOnlinePlayStart(String url) {
        Log.e("SpotTrace", "onStartOnlinePlay ");
        progressView.setStatus(2);
        // Starts the polling loop; updateSeekBar reposts itself only while the player reports
        // state 1.
        mHandler.postDelayed(mUpdateSeekBar, 200);
    }

    @Override
    public void onPauseEvent(String strPath, float flProgress) {
        Log.e("SpotTrace", "23333:hhh123");
    }

    @Override
    public void onOnlinePlayStop() {
        Log.e("SpotTrace", "onOnlinePlayStop ");
        Log.e("SpotTrace", "23333:hhh1234");
        // Status 1 is the same idle state stopVoice sets.
        progressView.setStatus(1);
    }

    @Override
    public void onError(int iErrorCode) {
        Log.e("SpotTrace", "23333:hhh1");
    }

    /**
     * Creates one page per entry and uses the inflated view itself as the page key.
     */
    class NewModuleSpotAdapter extends PagerAdapter {

        private List<Object> dataSource;

        public NewModuleSpotAdapter(List<Object> dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view as its key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Object obj = dataSource.get(position);
            String imageKey = getString(obj);
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = LayoutInflater.from(container.getContext()).inflate(R.layout.view_new_module_spot_adapter, container, false);
            container.addView(v);
            ImageView imageView = (ImageView)v.findViewById(R.id.imageView);
            Object obj = dataSource.get(position);
            String imageKey = getString(obj);
            // A null key means the entry type is not one of the three handled ones, and the page
            // keeps the layout's default image.
            if (imageKey != null) {

                // The tag lets the load callback compare image views by key before it sets the
                // bitmap.
                imageView.setTag(imageKey);
                MyApp.saveLog("NewModuleSpotActivity  imageKey="+imageKey, "mingtest.log");
                MyApp.getInstance().loadBigImage(imageKey, imageView, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(final Bitmap bmp, Object obj, final ImageView img, boolean isInnerAsset) {
                        // The bitmap is set only when the callback's view tag equals this page's
                        // key, and runOnUiThread keeps the view update on the UI thread whichever
                        // thread the callback uses.
                        if (img.getTag().equals(imageView.getTag())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
                                    alpha.setFillAfter(true);//动画结束后不回到初始位置
                                    alpha.setDuration(200);
                                    imageView.setImageBitmap(bmp);
                                }
                            });
                        }
                    }
                    @Override
                    public void onFailed() {
                    }
                });
            }
            Log.e("SpotTrace", "2333:instantiateItem:" + position);
            return v;
        }

        /**
         * Picks the image key field by entry type: thumb_file_md5, thumb or thumb_md5, and null
         * otherwise.
         */
        private String getString(Object obj) {
            String imageKey = null;
            if (obj instanceof DownloadDataPackageObject) {
                imageKey = ((DownloadDataPackageObject)obj).thumb_file_md5;
            } else if (obj instanceof ComplexObject) {
                imageKey = ((ComplexObject)obj).thumb;
            } else if (obj instanceof CityOrCountryVoiceJSONObject) {
                imageKey = ((CityOrCountryVoiceJSONObject)obj).thumb_md5;
            }
            return imageKey;
        }
    }

    /**
     * Besides stopping the shared player, it resets the ring to 0 of 100 with status 1.
     */
    private void stopVoice() {
        RingPlayer.getShareRingPlayer().stopPlayback("NewModuleSpot stopVoice()");
        progressView.setProgress(0, 100);
        progressView.setStatus(1);
    }

    private void playVoice() {

        // Read before stopVoice, which stops the player. A tap during playback therefore only
        // stops it, and a tap while idle starts audio for the current entry.
        boolean isPlaying = RingPlayer.getShareRingPlayer().isPlaying();
        stopVoice();

        if (isPlaying)
            return;
        Object object = objects.get(position);
        int id = 0;
        int type_id = 0;
        int audioDataType = 0;
        boolean isComplexObj = false;
        String adUrl = null;
        if (object instanceof ComplexObject) {
            Log.e("NewModuleSpotActivity", "ComplexObject");
            isComplexObj = true;
            ComplexObject obj = (ComplexObject) object;
            // Only media type 3 carries recorded voice, as the original inline comment notes;
            // other ComplexObject entries never play.
            if (obj.media_type_id != 3) {//真人语音
                return;
            }
            id = obj.id;
            type_id = obj.type;
            audioDataType = NetWorkTools.Audio_Data_Type_Complex;
            // adUrl holds the value that both locates the local file, for ComplexObject entries,
            // and identifies the download.
            adUrl = obj.source;
        } else if (object instanceof DownloadDataPackageObject) {
            Log.e("NewModuleSpotActivity", "DownloadDataPackageObject");
            DownloadDataPackageObject obj = (DownloadDataPackageObject) object;
            id = obj.id;
            type_id = obj.type;
            adUrl = obj.audio_file_md5;
            audioDataType = NetWorkTools.Audio_Data_Type_Main;
        } else if (object instanceof CityOrCountryVoiceJSONObject) {
            Log.e("NewModuleSpotActivity", "CityOrCountryVoiceJSONObject");
            CityOrCountryVoiceJSONObject obj = (CityOrCountryVoiceJSONObject) object;
            id = obj.complex_id;
            type_id = obj.object_type_id;
            adUrl = obj.thumb_md5;
            audioDataType = NetWorkTools.Audio_Data_Type_Main;//Complex obj调用的接口路径不一样
        } else {
            Log.e("NewModuleSpotActivity", "else");
            return;
        }

        // The local path normally comes from id and type, but ComplexObject entries use a path
        // derived from their source value.
        String strPathFinal = TourDataTool.getLocalAudioPath(id, type_id);
        if (isComplexObj) {
            strPathFinal = TourDataTool.getLocalComplextAudioPath(adUrl);
        }
        // The download branch runs only when no local file exists yet.
        if (!new File(strPathFinal).exists()) { //资源文件还没下载

            // Only values exactly 32 characters long, the length of a hex MD5 digest, are turned
            // into a download URL. Any other value makes the tap do nothing.
            if (adUrl == null || adUrl.length() != 32)
                return;

            String md5_human = adUrl;

            final String strMp3Url = NetWorkTools.getAudioUrl(md5_human, id, type_id, audioDataType);
            // Status 0 is treated as offline: a toast is shown and no download starts.
            if (MyApp.checkNetworkStatus() == 0) {
                Toast.makeText(NewModuleSpotActivity.this, OtherAppUtil.getLangStr("no_network_play"), Toast.LENGTH_SHORT).show();
                return;
            }

            //下载语音文件-strPathFinal,调用真人语音接口
            AsyncTask downAsyncTask = new DownloadAsyncTask(strMp3Url, strPathFinal, null, new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                    MyApp.saveLog("ServerConnectionReturn ServerConnectionReturn  called ioStatusObject.getStatus()="+ioStatusObject.getStatus(), "logtts.txt");
                    // Plays the path reported by the finished download rather than the one
                    // computed before it.
                    String strPathFinal = ioStatusObject.savePath;
                    // Only status 111 counts as a successful download; any other status shows a
                    // server error toast and clears the player's current path.
                    if (ioStatusObject.getStatus() == 111) {//下载到了真文件
                        MyApp.saveLog("真人语音存在， 下载成功  strPathFinal="+strPathFinal, "logtts.txt");
                        RingPlayer.getShareRingPlayer().stopPlayback("NewModuleSpot ServerConnectionReturn()");
                        play_status = 1;

                        // Playback starts only if the player's current path differs from the
                        // downloaded file (case-insensitive), so the same file is not restarted.
                        boolean isCurrentAudioPlay = RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(strPathFinal);
                        if (!isCurrentAudioPlay) {
                            startAudioPlay(strPathFinal);
                        }
                    } else {
                        Toast.makeText(NewModuleSpotActivity.this, OtherAppUtil.getLangStr("server_error"), Toast.LENGTH_SHORT).show();
                        play_status = 1;
                        nowPlayProgress = 0;
                        RingPlayer.getShareRingPlayer().currentPlayPath = "";
                        MyApp.saveLog("真人语音没有下载成功  strPathFinal="+strPathFinal, "logtts.txt");
                    }
                }
            });
            // Returns right after starting the download; playback then begins only from the
            // callback above.
            downAsyncTask.execute();
            return;
        }
		
        // Status 0 is set just before a file that is already local starts playing.
        progressView.setStatus(0);
        startAudioPlay(strPathFinal);
    }

    private void startAudioPlay(String strPathFinal) {

        // The return code is only logged and does not change the flow.
        int iReturn = AudioPlayUtil.audioPassChecked_without_tts(this, strPathFinal);
        Log.e("audioPassChecked", "audioPassChecked iReturn="+iReturn);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onResume, so player callbacks that touch the progress view reach this
        // activity only between onResume and onStop.
        RingPlayer.getShareRingPlayer().removeListenerSelf(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RingPlayer.getShareRingPlayer().addListenerSelf(this);
    }

    private float nowPlayProgress;
    private int play_status;
    long lastUserTouchTimer=0;
    private boolean play_refresh=false;

    /**
     * Each poll of updateSeekBar records the current time in milliseconds in lastUserTouchTimer.
     */
    private void updatetimer()
    {
        /**
         * 获取毫秒数
         */
        lastUserTouchTimer=(com.quarilia.sanyatourism.trace.DateUtil.getMillis());
    }

    // Handler to update UI timer, progress bar etc,.
    protected final Handler mHandler = new Handler();
    /**
     * One Runnable is reused, so each pass schedules the same object again after 200 ms.
     */
    protected final Runnable mUpdateSeekBar = new Runnable() {
        public void run() {
            updateSeekBar();
        }
    };

    /**
     * While the player state is 1, progress is fraction times 100; for example 0.25 becomes 25 of
     * 100. Any other state ends the loop, because nothing reposts the Runnable.
     */
    protected void updateSeekBar() {
        updatetimer();
        Log.e("SpotTrace", "updateSeekBar called RingPlayer.getShareRingPlayer().state()="+RingPlayer.getShareRingPlayer().state());
        if(RingPlayer.getShareRingPlayer().state() == 1){
            nowPlayProgress = RingPlayer.getShareRingPlayer().playProgress()*100;

            play_status = 2;
            Log.e("SpotTrace", "updateSeekBar  nowPlayProgress="+nowPlayProgress);
            progressView.setProgress(nowPlayProgress, SEEK_BAR_MAX);
            mHandler.postDelayed(mUpdateSeekBar, 200);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Launching another screen stops playback only in play mode 0, the same rule onDestroy
        // applies.
        if (RingPlayer.getShareRingPlayer().getPlayMode() == 0)  {
            RingPlayer.getShareRingPlayer().stopPlayback("NewModuleSpot startActivity");
        }
        super.startActivity(intent);
    }
}
