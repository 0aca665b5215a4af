/*
 * Shows a detail screen for one ComplexObject received through intent extras. The screen has a
 * header image in a collapsing app bar, a one-row list with the object's title and full detail
 * text, a share button and an audio player view. onCreate runs initView before getData, because
 * getData schedules audio work through appbarLayout, which initView assigns. After a 200 ms delay,
 * showOrHidePlayView does one of two things: it shows the player menu for audio already playing
 * for this object, or it starts playback from a local file or after a download. AudioPlayBase's
 * last complex object is the shared state that lets the download callback check it still belongs
 * to this screen.
 */
package com.quarilia.sanyatourism.total.complex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.bcui.CustomAudioPlayView;
import com.quarilia.sanyatourism.data.ComplexObject;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.guidedevice.ApplyConfigClass;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.RingPlayer;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.total.common.YeecaiShareUtil;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.total.widget.ProgressHUD;
import com.quarilia.sanyatourism.tts.AudioPlayBase;
import com.quarilia.sanyatourism.tts.AudioPlayUtil;
import com.quarilia.sanyatourism.tts.DownloadAsyncTask;

import java.io.File;

public class ComplexDetailActivity extends MyActivity implements View.OnClickListener{
    /**
     * Extra keys shared by startComplexDetailActivity, which writes the bundle, and getData, which
     * reads it back.
     */
    private static final String COMPLEX_OBJECT_TAG = "COMPLEX_OBJECT";
    private static final String TYPE_TAG = "TYPE";
    private RecyclerView recyclerView;
    private RelativeLayout rl_img;
    private ImageView iv_top_img;
    private LinearLayout ll_share_info;
    private ProgressHUD progressHUD;
    private AppBarLayout appbarLayout;
    private CustomAudioPlayView mCustomAudioPlayView;
    /**
     * Set true when the user taps the player's close tab (code 4096). canShowView then hides the
     * player until showOrHidePlayView resets the flag on the next play attempt.
     */
    private boolean isAutoPlayClose;
    private ComplexObject complexObject;

    private ComplexDetailAdapter complexDetailAdapter;
    private CollapsingToolbarLayout collapsing_toolbar_layout;

    /**
     * Read from the TYPE extra. Bundle.getInt yields 0 when the key is absent.
     */
    private int init_type;

    /**
     * Launches the detail screen. It does nothing when context is null. A null complexObject still
     * launches, but the new screen finishes itself in getData.
     */
    public static void startComplexDetailActivity(Context context, ComplexObject complexObject, int type) {
        if(context == null) {
            return;
        }

        // The target class comes from ApplyConfigClass, so the launched activity may be a
        // configured class rather than this one.
        Class<?> cls = ApplyConfigClass.getTrueClassWithConfig(ComplexDetailActivity.class);
        Intent intent = new Intent(context, cls);

        Bundle b = new Bundle();
        b.putInt(TYPE_TAG, type);
        b.putSerializable(COMPLEX_OBJECT_TAG, complexObject);
        intent.putExtras(b);

        context.startActivity(intent);
    }

    /**
     * Any missing intent, extras or object calls finish(). Because finish() does not stop
     * execution, onCreate checks complexObject again afterwards.
     */
    private void getData(){
        Intent intent = getIntent();
        if(intent == null) {
            exitActivity();
            return;
        }

        Bundle b = intent.getExtras();
        if(null == b){
            exitActivity();
            return;
        }
        this.init_type = b.getInt(TYPE_TAG);
        this.complexObject = (ComplexObject) b.getSerializable(COMPLEX_OBJECT_TAG);
        if(this.complexObject == null){
            exitActivity();
            return;
        }

        // Depends on appbarLayout already being set by initView, which is why onCreate calls
        // initView first.
        postponePlayAudio();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complex_detail);

        initView();
        getData();
        // The screen is already finishing when the object is missing. Returning here keeps
        // initData from dereferencing null.
        if (complexObject == null) {
            return;
        }
        initData();
    }
    private void initView(){
        appbarLayout = (AppBarLayout) findViewById(R.id.appbarLayout);
        ViewGroup.LayoutParams layoutParamsCollapsing_tool_bar = appbarLayout.getLayoutParams();
        // The app bar height is 60% of screen width, for example 1080 px gives 648 px. rl_img gets
        // the same height so the image container fills the bar.
        int appBarHeight = (int)((float)screenWidth() * 0.6);
        layoutParamsCollapsing_tool_bar.height = appBarHeight;
        appbarLayout.setLayoutParams(layoutParamsCollapsing_tool_bar);

        collapsing_toolbar_layout = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar_layout);
        // A transparent expanded title keeps the title hidden over the image; it appears in white
        // only once the toolbar collapses.
        collapsing_toolbar_layout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsing_toolbar_layout.setCollapsedTitleTextColor(getResources().getColor(android.R.color.white));
        rl_img = (RelativeLayout)findViewById(R.id.rl_img);
        ViewGroup.LayoutParams linearLayoutParams = rl_img.getLayoutParams();
        linearLayoutParams.height = appBarHeight;
        rl_img.setLayoutParams(linearLayoutParams);
        iv_top_img = (ImageView)findViewById(R.id.iv_topimg);
        iv_top_img.setBackgroundColor(getResources().getColor(android.R.color.white));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });

        recyclerView = (RecyclerView)findViewById(R.id.rv_main);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // The adapter is attached before complexObject is loaded. Its bind method skips a null
        // object, and initData refreshes it later.
        complexDetailAdapter = new ComplexDetailAdapter();
        recyclerView.setAdapter(complexDetailAdapter);

        TextView txt_share = (TextView) findViewById(R.id.txt_share);
        txt_share.setText(OtherAppUtil.getLangStr("txt_share"));
        //隐藏一些按钮
        findViewById(R.id.ll_download).setVisibility(View.GONE);
        findViewById(R.id.ll_guide_info).setVisibility(View.GONE);
        findViewById(R.id.ll_comment_info).setVisibility(View.GONE);
        //分享
        ll_share_info = (LinearLayout)findViewById(R.id.ll_share_info);
        ll_share_info.setOnClickListener(this);

        ((ImageView)findViewById(R.id.iv_play_audio_bottom)).setOnClickListener(this);

        // initAudioPlayView repeats this lookup, so both assignments yield the same view.
        mCustomAudioPlayView = (CustomAudioPlayView) findViewById(R.id.audioPlayView);
        initAudioPlayView();
    }

    private void initData() {
        // The image callback is wrapped in runOnUiThread before touching the ImageView. On failure
        // nothing is set, and the white background from initView stays visible.
        MyApp.getInstance().loadMidImageUnlimted(complexObject.thumb, iv_top_img, true, new OnImageDownloadedReturn() {
            @Override
            public void onSuccess(final Bitmap bmp, Object tag, ImageView imageView, boolean isLocalImage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv_top_img.setImageBitmap(bmp);
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
        getSupportActionBar().setTitle(complexObject.title);
        progressHUD = new ProgressHUD(this);

        // Rebinds the single row now that complexObject is available, so the title and detail
        // appear.
        complexDetailAdapter.notifyDataSetChanged();
    }

    private void exitActivity(){
        finish();
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    /**
     * Always reports exactly one item. That row shows the object's title and complete detail text.
     */
    class ComplexDetailAdapter extends RecyclerView.Adapter<ComplexDetailAdapter.ComplexDetailAdapterViewHolder>{

        public ComplexDetailAdapter() {

        }

        @Override
        public ComplexDetailAdapterViewHolder onCreateViewHolder(ViewGroup parentViewGroup, int i) {
            Context context = parentViewGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.view_complex_detail_activity, parentViewGroup, false);
            ComplexDetailAdapterViewHolder viewHolder = new ComplexDetailAdapterViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ComplexDetailAdapterViewHolder complexDetailAdapterViewHolder, int i) {
            if (complexObject != null) {
                complexDetailAdapterViewHolder.tv_name.setText(complexObject.title);
                complexDetailAdapterViewHolder.tv_introduction.setText(complexObject.detail);
                // Clearing ellipsize and setting MAX_VALUE lines lets the detail text show in
                // full, whatever limits the row layout sets.
                complexDetailAdapterViewHolder.tv_introduction.setEllipsize(null);
                complexDetailAdapterViewHolder.tv_introduction.setMaxLines(Integer.MAX_VALUE);
            }
        }
        @Override
        public int getItemCount() {
            return 1;
        }

        public class ComplexDetailAdapterViewHolder extends RecyclerView.ViewHolder{

            public TextView tv_name;
            public TextView tv_introduction;

            public ComplexDetailAdapterViewHolder(View itemView) {
                super(itemView);
                tv_name = (TextView)itemView.findViewById(R.id.tv_name);
                tv_introduction = (TextView)itemView.findViewById(R.id.tv_introduction);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.ll_share_info:
                shareApps();
                break;
            case R.id.iv_play_audio_bottom:
                postponePlayAudio();
                break;
        }
    }

    /**
     * When the app type is 1, the share text and URL use the id and tour type of the main tour
     * data, and nothing is shared if that data is null. Any other app type uses 0 for both.
     * Neither path uses complexObject.
     */
    private void shareApps(){
        String strAppName = YeecaiShareUtil.getShareAppName(ComplexDetailActivity.this);
        if(GlobalParam.getCurrentAppType() == 1) {
            // The string argument is passed through unchanged to getMainTourData.
            ITourData mTourDataToLoad = MyApp.getInstance().getMainTourData("MainActivity onDialogClicked");
            if (mTourDataToLoad == null) {
                return;
            }
            int id = mTourDataToLoad.getId();
            int type = mTourDataToLoad.getTourType();
            String strText = YeecaiShareUtil.getShareOrigin(ComplexDetailActivity.this, id, type);

            YeecaiShareUtil.shareAll(ComplexDetailActivity.this, strAppName, strText, YeecaiShareUtil.getShareURL(ComplexDetailActivity.this, id, type), "");
        } else {
            String strText = YeecaiShareUtil.getShareOrigin(ComplexDetailActivity.this, 0, 0);
            YeecaiShareUtil.shareAll(ComplexDetailActivity.this, strAppName, strText, YeecaiShareUtil.getShareURL(ComplexDetailActivity.this, 0, 0), "");
        }
    }

    private void initAudioPlayView(){
        mCustomAudioPlayView = (CustomAudioPlayView) this.findViewById(R.id.audioPlayView);
        mCustomAudioPlayView.setShowFloatPlayStatus(false);
        // Only code 4096 is handled. Other tab codes are ignored.
        mCustomAudioPlayView.setOnTabClickListener(new MyApp.OnTabClickListener() {
            @Override
            public void onTabClick(int what) {
                switch (what) {
                    case 4096:
                        Log.e("BcImageActivity", "点击关闭");
                        ComplexDetailActivity.this.isAutoPlayClose = true;
                        break;
                }
            }
        });

        mCustomAudioPlayView.setCustomAudioPlayViewListener(new CustomAudioPlayView.CustomAudioPlayViewListener() {
            @Override
            public boolean canShowView() {
                Object lastObject = AudioPlayBase.getLastPlayObject();
                // Hides the player whenever the last played object is a different one, so this
                // screen never shows controls for another object's audio.
                if(lastObject != null && !complexObject.equals(lastObject)){
                    return false;
                }

                return !isAutoPlayClose;
            }

            @Override
            public boolean canShowComplex() {
                // Always false, so the view never shows its complex variant here.
                return false;
            }
        });
    }
    /**
     * Does nothing when the object has no audio URL. If media is playing and the last play object
     * equals this object, only the menu is shown. In every other case, including audio playing for
     * another object, clickPlay starts this object's audio.
     */
    private void showOrHidePlayView(){
        isAutoPlayClose = false;
        if(complexObject == null) {
            return;
        }
        //判断本集是否有音频
        if(complexObject.getComplexAudioUrl() == null)
            return;

        if(MyApp.isNowMediaPlaying()) {
            boolean isCurrentSceneAudioPlaying = false;
            Object lastObject = AudioPlayBase.getLastPlayObject();
            // The instanceof check also filters out non-ComplexObject play objects, so those count
            // as not playing this scene.
            if(lastObject != null && lastObject instanceof ComplexObject){
                ComplexObject lastSceneObject = (ComplexObject)lastObject;
                if (lastSceneObject.equals(complexObject)) {
                    isCurrentSceneAudioPlaying = true;
                }
            }

            if (isCurrentSceneAudioPlaying) {
                showAudioMenu();
            } else {
                clickPlay();
            }
        } else {
            clickPlay();
        }
    }
    private void showAudioMenu(){
        // Posted to the view's queue, so it runs on the UI thread after pending layout. It also
        // re-records this object as the last complex object, which keeps the canShowView and
        // download checks consistent.
        mCustomAudioPlayView.post(new Runnable() {
            @Override
            public void run() {
                AudioPlayBase.setLastComplexObject(complexObject);
                mCustomAudioPlayView.showMenu();
            }
        });
    }
    /**
     * An existing local file is played directly unless isPlayTrueVoice reports true for its path.
     * In that case an end-of-play dialog is shown instead and nothing starts. A missing file is
     * downloaded to the same path first.
     */
    private void clickPlay() {
        if(complexObject == null)
            return;

        String strAudioUrl = complexObject.getComplexAudioUrl();
        if(strAudioUrl == null)
            return;
        String strAudioPath = complexObject.getComplexAudioPath();
        File file = new File(strAudioPath);
        if (file.exists()) {
            if (OtherAppUtil.isPlayTrueVoice(strAudioPath)) {
                AudioPlayUtil.createAudioPlayEndDialog_without_tts_continue(ComplexDetailActivity.this);
                return;
            } else {
                configPlay();
                // Playback goes through the shared RingPlayer singleton, labelled with the
                // object's title. The playback event is then reported and the menu shown.
                RingPlayer.getShareRingPlayer().startPlayback(strAudioPath, complexObject.title, 0.0f, 0);
                AudioPlayUtil audioPlayUtil = new AudioPlayUtil();
                audioPlayUtil.checkAndReportAudioEvent(strAudioPath);
                showAudioMenu();
            }
        } else {
            // configPlay runs before the download so the last complex object is already this one
            // when the callback compares against it.
            configPlay();
            audioDownloadPlay(strAudioUrl, strAudioPath);
        }
    }
    /**
     * Shows a long toast, then downloads the audio asynchronously. Only status 111 leads to
     * playback, and only if the last complex object still equals this object and its audio path
     * matches the saved path, ignoring case. If another object was played in the meantime, the
     * finished download is silently left unplayed. Any other status shows a server error toast.
     */
    private void audioDownloadPlay(String strAudioUrl, String strAudioPath){
        Toast.makeText(this, OtherAppUtil.getLangStr("txt_audio_start"), Toast.LENGTH_LONG).show();
        DownloadAsyncTask da = new DownloadAsyncTask(strAudioUrl, strAudioPath, null, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject status) {
                String strPath = status.savePath;
                if (status.getStatus() == 111) {
                    ComplexObject lastObject = AudioPlayBase.getLastComplexObject();
                    // No recorded object means playback was never configured or was cleared, so
                    // the download result is dropped.
                    if (lastObject == null)
                        return;
                    if (lastObject.equals(complexObject) && lastObject.getComplexAudioPath().equalsIgnoreCase(strPath)) {
                        RingPlayer.getShareRingPlayer().startPlayback(strPath, lastObject.title, 0.0f, 0);
                        AudioPlayUtil audioPlayUtil = new AudioPlayUtil();
                        audioPlayUtil.checkAndReportAudioEvent(strPath);
                        showAudioMenu();
                    }
                } else {
                    Toast.makeText(ComplexDetailActivity.this, OtherAppUtil.getLangStr("server_error"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        da.execute();
    }
    private void configPlay(){
        // When the TTS service reports play status 1, it is paused so speech does not overlap the
        // audio about to start.
        if(MyApp.getInstance().getTtsService().getPlayStatus() == 1) {
            MyApp.getInstance().getTtsService().pauseSpeak();
        }

        // Records this object as the current audio owner. canShowView, the download callback and
        // showOrHidePlayView all read this.
        AudioPlayBase.setLastComplexObject(complexObject);
    }

    /**
     * Delays the play decision by 200 ms through appbarLayout's message queue. This runs once from
     * getData at creation and again each time the bottom play icon is tapped.
     */
    private void postponePlayAudio(){
        appbarLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                showOrHidePlayView();
            }
        }, 200L);
    }
}
