/*
 * Shows a bottom popup that lists tour spots, loaded in the background and shown as
 * distance-sorted cards with thumbnail, distance, played state, rating and a play/pause icon.
 * show() makes the progress bar visible, anchors the popup under the press view and starts a
 * LoadAsyncTask. Its doInBackground runs initData(), which picks the scene or range loader and
 * leaves the result in pendingData. onPostExecute then copies that result into dataSource, the
 * list the adapter holds, and refreshes the view. Loads are throttled to one per 20 seconds, and
 * dismiss() cancels a running task.
 */
package com.quarilia.sanyatourism.map.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SceneObject;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.floatwindow.FenceTool;
import com.quarilia.sanyatourism.guidedevice.ConfigReader;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;
import com.quarilia.sanyatourism.image.RoundedImageView;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.tts.AudioPlayBase;
import com.quarilia.sanyatourism.tts.AudioProcessInfo;
import com.quarilia.sanyatourism.tts.TtsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GuiderSpotListPopupWindowNewBCImage extends MyPopupWindow implements View.OnClickListener {

    /**
     * Receives the spot the user chose from a row; it is read without a null check in the
     * resume-failed branches of the row click handler.
     */
    private GuideListener listener;

    private Activity activity;
    private Context context;
    private View view_close;
    private LinearLayout content;
    private RecyclerView recyclerView;
    private NearbySpotAdapter spotAdapter;
    private ProgressBar progressBar;
    private TextView no_spot;
    private List<ITourData> dataSource;// 主数据
    private List<ITourData> pendingData;// 后台加载结果，在主线程写入 dataSource
    /**
     * True while the adapter's list is being replaced; the layout manager below refuses vertical
     * scrolling while it is set.
     */
    private boolean isRefreshing;

    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

    public interface GuideListener {
        void onClickSPOT_LIST_REQUEST(ITourData iTourData);
    }

    /**
     * Task started by the latest show(); kept so dismiss() can cancel it.
     */
    LoadAsyncTask loadAsyncTask=null;
    /**
     * Time in milliseconds of the last finished load; initData() skips reloading until more than
     * 20000 ms have passed since then.
     */
    long lastLoadTimer=0;

    /**
     * Builds the whole view tree once; each later show() reuses these views and only reloads the
     * data.
     */
    public GuiderSpotListPopupWindowNewBCImage(Activity activity) {
        this.activity = activity;
        context = activity;
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_guiderspotlist_bcimage, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup is full width and 60% of the display height, e.g. 2000 px tall screen gives
        // Math.round(1200.0) = 1200 px.
        int hight = context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        setHeight(Math.round((float) hight * 0.6f));
        setFocusable(true);
        setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
        setAnimationStyle(R.style.bottom_popup_anim);

        content = (LinearLayout) view.findViewById(R.id.content);
        content.setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Blocking scrolling while isRefreshing is set keeps the list from scrolling while
        // dataSource is cleared and refilled.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {

                if (isRefreshing) {
                    return false;
                } else {
                    return true;
                }

            }
        };
        // Set while the adapter is attached and cleared again below.
        isRefreshing = true;
        recyclerView.setLayoutManager(linearLayoutManager);

        no_spot = view.findViewById(R.id.no_spot);
        // The empty-list message has the search radius in kilometres formatted into it, so it
        // matches the cutoff used by the range loader.
        no_spot.setText(String.format(OtherAppUtil.getLangStr("no_spot"), DefinitionAdv.getRadiusKm()));
        dataSource = new ArrayList<>();
        // Screen mode 1 selects the landscape adapter, which has its own row layout, a description
        // line and no rating bar; the title below switches on the same value.
        if (ConfigReader.getScreenMode() == 1) {
            // Both adapters hold this same dataSource instance, so onPostExecute must change it in
            // place and never reassign it.
            spotAdapter = new NearbySpotAdapterLandscape(dataSource);
        } else {
            spotAdapter = new NearbySpotAdapter(dataSource);
        }
        recyclerView.setAdapter(spotAdapter);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        isRefreshing = false;

        // 标题
        TextView title_text_view = view.findViewById(R.id.title_text_view);
        if (ConfigReader.getScreenMode() == 1) {
            title_text_view.setText(OtherAppUtil.getLangStr("spot_string"));
        } else {
            title_text_view.setText(OtherAppUtil.getLangStr("nearby_spots"));
        }
        // 关闭
        view_close = view.findViewById(R.id.view_close);
        view_close.setOnClickListener(this);
    }

    /**
     * Order matters: the progress bar is shown first, the popup is then positioned, and loading
     * starts last, so the spinner stays visible until onPostExecute hides it.
     */
    @Override
    public void show() {
        MyApp.saveLog("----------> passeded ", "blockedme.log");
        Log.e("LoadAsyncTask","show");
        init();
        showIt();
        loadAsyncTask = new LoadAsyncTask();
        loadAsyncTask.execute();

    }
    /**
     * The popup is closed first; the task is then cancelled with interruption so a late result is
     * not written into a hidden list.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        Log.e("LoadAsyncTask","dismiss");
        if (loadAsyncTask!=null&&(!loadAsyncTask.isCancelled())) {
            Log.e("LoadAsyncTask","loadAsyncTask  cancel");
            loadAsyncTask.cancel(true);
        }

    }
    private void showIt() {
        Log.e("LoadAsyncTask","showIt");
        //第一个参数指定在view下边，第二个参数为向x轴正方向偏移的位置，第三个参数为向y轴正方向偏移的位置。
        int mPressViewHeight = 0;
        // Pixel height of the anchor view, taken from its current layout bounds, so the anchor
        // must already be laid out.
        mPressViewHeight = this.getPressView().getBottom() - this.getPressView().getTop();
        int actionBarSize = 0;
        // Reads the theme's action bar height; the TypedArray is recycled straight after the
        // single read.
        TypedArray actionbarSizeTypedArray = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        actionBarSize = (int) actionbarSizeTypedArray.getDimension(0, 0);
        actionbarSizeTypedArray.recycle();

        // The popup is pulled upward by half the anchor height plus the action bar height, e.g.
        // anchor 120 px and action bar 168 px give a y offset of -(60) - 168 = -228.
        this.showAsDropDown(this.getPressView(), 0, -(mPressViewHeight / 2) - actionBarSize);
    }

    /**
     * 初始化
     */
    private void init() {
        // Reset on every show; onPostExecute hides it again.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Reference position shared with ITourDataSort; each loader sets it before sorting so the
     * comparator measures from the current location.
     */
    double mylat = 0;
    double mylng = 0;

    /**
     * 初始化数据
     */
    private void initData() {
        // Cleared first so that a skipped or aborted load leaves pendingData null, and
        // onPostExecute then keeps the current list instead of emptying it.
        pendingData = null;
        // Within 20 seconds of the last load no loader runs and the list shown before is reused.
        if (System.currentTimeMillis() - lastLoadTimer > 20000) {
            // App type 1 with main scene type 2 lists every point of the main scene; every other
            // combination lists fence spots near the user.
            if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 2) {
                initData_scene_version();
            } else {
                initData_range_version();
            }
        }
    }

    /**
     * Collects every tour item of the main scene object except reference points, and sorts them by
     * distance only when a usable rough location exists.
     */
    private void initData_scene_version() {
        List<ITourData> iTourDatas = new ArrayList<>();

        GeoCoordinate location = GlobalParam.getInstance().getLocationRough();
        // A coordinate within 0.01 degrees of zero on either axis is treated as no fix, e.g.
        // (0.005, 109.5) fails the check and leaves the list unsorted.
        boolean ldbe00 = false;
        if ((Math.abs(location.getLatitude()) > 0.01) && (Math.abs(location.getLongitude()) > 0.01)) {
            ldbe00 = true;
        }
        ITourData iTourData00 = MyApp.getInstance().getMainTourData("");
        if (iTourData00 == null) {
            MyApp.saveLogAbsolute("initData_scene_version main null", "UncaughtExceptionHandler.txt");
            return;
        }
        // The main tour data is cast to SceneObject, so this path requires the main data to be a
        // scene.
        iTourDatas.addAll(((SceneObject) iTourData00).getAllITourData());
        List<ITourData> dataSource = new ArrayList<>();

        if (iTourDatas.size() > 0) {
            mylat = location.getLatitude();
            mylng = location.getLongitude();
            for (int i = 0; i < iTourDatas.size(); i++) {
                // Names beginning with this prefix mark reference points, which are left out of
                // the list.
                if (iTourDatas.get(i).getTourName().startsWith("参考点")) {
                } else {
                    dataSource.add(iTourDatas.get(i));
                }
            }

            if (ldbe00) {
                Collections.sort(dataSource, new ITourDataSort());
            }

        }
        // Handed over for onPostExecute to copy on the main thread; the local list here shadows
        // the field of the same name.
        pendingData = dataSource;
    }

    /**
     * Builds the nearby list from the fence spots: valid coordinates only, inside the configured
     * radius, sorted nearest first and capped at 20 entries.
     */
    private void initData_range_version() {
        List<ITourData> iTourDatas = new ArrayList<>();
        GeoCoordinate location = GlobalParam.getInstance().getLastLocation();
        // Without a last location pendingData stays null, so the list already shown is kept.
        if (location == null) { // 没有定位数据
            return;
        }

        iTourDatas =  FenceTool.getFenceSpotList();

        MyApp.saveLog("GuiderSpotListPopupWindow GlobalParam.isWalkMode() " + GlobalParam.isWalkMode(), "GuiderSpotListPopupWindow.log");

        List<ITourData> dataSource = new ArrayList<>();

        if (iTourDatas != null && (iTourDatas.size() > 0)) {
            MyApp.saveLog("GuiderSpotListPopupWindow called iTourDatas iSize = " + iTourDatas.size(), "GuiderSpotListPopupWindow.log");
            mylat = location.getLatitude();
            mylng = location.getLongitude();
            for (int i = 0; i < iTourDatas.size(); i++) {
                ITourData poiItem = (ITourData) iTourDatas.get(i);
                double lat = poiItem.getTourLat();
                double lng = poiItem.getTourLng();
                // 0 and 999 on either axis count as unset coordinates, so such spots are skipped
                // before any distance check.
                if ((lat != 0D) && (lat != 999D) && (lng != 0D) && (lng != 999D)) {
                    // For tour type 3 items outside walk mode, those whose parent type is 2 are
                    // excluded.
                    if ((poiItem.getTourType() == 3)) {
                        SpotPlace spotPlace = (SpotPlace) poiItem;
                        if (!GlobalParam.isWalkMode()) {
                            if (poiItem.getParentType() == 2) {
                                continue;
                            }
                        }
                    }
                    // Radius is in kilometres and the distance is compared in metres, e.g. a 3 km
                    // radius keeps spots closer than 3000 m.
                    if (poiItem.getToSelfDistance(mylat, mylng) < (DefinitionAdv.getRadiusKm() * 1000)) {
                        dataSource.add(iTourDatas.get(i));
                    }
                }
            }

            // 进行排序
            Collections.sort(dataSource, new ITourDataSort());

            // limit size 20
            int removeIndex = dataSource.size();
            // Removes entries from the end of the sorted list, so the nearest 20 remain; e.g. 27
            // entries lose indices 26 down to 20.
            while (removeIndex > 20) {
                removeIndex--;
                dataSource.remove(removeIndex);
            }
            MyApp.saveLog("GuiderSpotListPopupWindow dataSource.size() " + dataSource.size(), "GuiderSpotListPopupWindow.log");
        } else {
            MyApp.saveLog("GuiderSpotListPopupWindow called iTourDatas  finally size=0 ", "GuiderSpotListPopupWindow.log");
        }
        pendingData = dataSource;
    }

    @Override
    public void onClick(View v) {
        // Taps on the content area are caught and ignored, so they do not reach anything behind
        // it; only the close view dismisses.
        switch (v.getId()) {
            case R.id.content: // 内容

                break;
            case R.id.view_close: // 关闭
                dismiss();
                break;

        }
    }

    /**
     * Redraws all rows so play and played states pick up changes made outside this popup.
     */
    public void listRefresh() {
        if (spotAdapter != null) {
            spotAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Orders items by ascending distance from mylat/mylng; e.g. a at 100 m and b at 250 m gives
     * 250 - 100 > 0, so -1 and a comes first.
     */
    class ITourDataSort implements Comparator<ITourData> {
        @Override
        public int compare(ITourData a, ITourData b) {
            // Two items both at distance 0 compare equal and the remaining steps are skipped.
            if ((a.getToSelfDistance(mylat, mylng) == 0) && (b.getToSelfDistance(mylat, mylng) == 0)) {
                return 0;
            }
            int result;
            float[] results1 = new float[1];
            results1[0] = a.getToSelfDistance(mylat, mylng);
            float[] results2 = new float[1];
            results2[0] = b.getToSelfDistance(mylat, mylng);
            if ((results2[0] - results1[0]) > 0) {
                result = -1;
            } else if ((results2[0] - results1[0]) < 0) {
                result = 1;
            } else {
                result = 0;
            }
            return result;
        }
    }

    /**
     * 附近景点列表 适配器
     */
    public class NearbySpotAdapter extends RecyclerView.Adapter<NearbySpotAdapter.MyViewHolder> {

        /**
         * The popup's dataSource itself, so changes made in onPostExecute show up after
         * notifyDataSetChanged.
         */
        private List<ITourData> list;
        /**
         * Placeholder decoded once per adapter and shown on every row until its thumbnail arrives.
         */
        private Bitmap defaultpicture;
        public NearbySpotAdapter(List<ITourData> list) {
            this.list = list;

            defaultpicture = BitmapFactory.decodeResource(activity.getResources(), R.drawable.defaultpicture);

        }

        public ITourData getITourData(int index) {
            return list.get(index);
        }

        @Override
        public NearbySpotAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_spot_map_item2_bc_image, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        /**
         * Fills one row: placeholder and async thumbnail, title, distance worked out from the
         * rough location, played or playing label and the star count.
         */
        @Override
        public void onBindViewHolder(final NearbySpotAdapter.MyViewHolder holder, final int position) {
            // Reset before the new load so a recycled row never keeps the previous spot's picture.
            holder.iv_ico.setImageBitmap(defaultpicture);
            final ITourData iTourData = getITourData(position);
            holder.setData(iTourData, position);
            holder.tv_spot_tile.setText(iTourData.getTourName());
            // 设置图片
            final String image = iTourData.getThumbName();
            // The tag records which image this view now expects; the callback checks it so a late
            // download for a recycled row is dropped.
            holder.iv_ico.setTag(image);
            MyApp.getInstance().loadMidImageUnlimted(image, holder.iv_ico, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bmp, Object mCondition, final ImageView imageView, boolean isSetTag) {
                    // The download may finish off the main thread, so the bitmap is posted to the
                    // UI thread, and only if the tag still names this image.
                    if (imageView.getTag()!=null&&imageView.getTag().equals(image)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bmp);

                            }
                        });
                    }

                }

                @Override
                public void onFailed() {

                }
            });

            /**
             * 自算距离
             */
            GeoCoordinate location = GlobalParam.getInstance().getLocationRough();
            // Uses the same near-zero test as the scene loader; without a fix the distance reads
            // as unknown.
            boolean ldbe00 = false;
            if ((Math.abs(location.getLatitude()) > 0.01) && (Math.abs(location.getLongitude()) > 0.01)) {
                ldbe00 = true;
            }
            String distance_string = OtherAppUtil.getLangStr("destance") + ":";
            if (ldbe00) {
                double s = location.getLatitude();
                double x = location.getLongitude();
                double a = iTourData.getTourLat();
                double b = iTourData.getTourLng();
                float[] results = new float[1];
                // Straight-line distance in metres, truncated to whole metres below, e.g. 1234.7
                // becomes 1234.
                Location.distanceBetween(s, x, a, b, results);
                int distance = (int) results[0];
                if (distance > -1) { // 已获得测到点数据才显示距离
                    String distanceUnit = OtherUtil.FormatDistanceNew(distance,
                            "1");
                    distance_string = distance_string + distanceUnit;
                } else {
                    distance_string = "";
                }
            } else {
                distance_string = distance_string + OtherAppUtil.getLangStr("unknown");
            }
            setDistance(holder, distance_string);

            // A point tag for this spot's parent id and name marks it as already played; without
            // one the label stays hidden but still takes its space.
            if (GlobalParam.getInstance().getPointTag(iTourData.getParentId(), iTourData.getTourName()) == null) {
                holder.spot_played.setVisibility(View.INVISIBLE);
            } else {
                // 已讲解
                String string = OtherAppUtil.getLangStr("txt_spot_played");
                // While media is playing and the speech service's current tour id equals this
                // row's, the label reads as playing instead of played.
                if (MyApp.isMediaPlaying()) {

                    ITourData iTourData2 = MyApp.getInstance().getTtsService().getTourData();
                    if (iTourData2 != null && iTourData2.getTourId() == iTourData.getTourId()) {
                        string = OtherAppUtil.getLangStr("txt_spot_playing");
                    }
                }

                holder.spot_played.setText(string);
                holder.spot_played.setVisibility(View.VISIBLE);
            }

            // 星星

            holder.rating_bar.setRating((float) (100));

            // Star count is the score divided by 20 and truncated, with 0.01 added first; e.g.
            // score 80 gives 80.01 / 20 = 4.0005, so 4 stars, and score 59.99 gives 60.0 / 20 = 3.
            int aa = (int) (((double) iTourData.getTourScore() + 0.01) / 20.0);
            holder.rating_bar.setNumStars(aa);

            MyApp.saveLog("iTourData=" + iTourData.getTourName() + " " + iTourData.getTourScore(), "ratebartest.log");

        }

        /**
         * Overridden by the landscape adapter, which wraps the same text in full-width
         * parentheses.
         */
        public void setDistance(NearbySpotAdapter.MyViewHolder holder, String string) {
            holder.spot_distance.setText(string);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }


        /**
         * Holds one row's views and keeps its play/pause icon in step with the speech service
         * through the state callbacks.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,AudioPlayBase.NewTtsStateChangedListener {

            public LinearLayout ll_main;  // 主界面
            public RoundedImageView iv_ico; // 图片
            public TextView tv_spot_tile;  // 标题
            public TextView spot_distance;//距离
            public TextView spot_played; // 已讲解
            public RatingBar rating_bar;   // 评分
            public ImageView main_image_compass;   // 播放
            /**
             * Item bound by setData; all play-state checks and callbacks in this holder compare
             * against it.
             */
            public ITourData itemBind=null;
            public int index=-1;


            public MyViewHolder(View itemView) {
                super(itemView);

                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                iv_ico = (RoundedImageView) itemView.findViewById(R.id.iv_ico);
                tv_spot_tile = (TextView) itemView.findViewById(R.id.tv_spot_tile);
                spot_distance = (TextView) itemView.findViewById(R.id.spot_distance);
                spot_played = (TextView) itemView.findViewById(R.id.spot_played);
                spot_played.setText(OtherAppUtil.getLangStr("txt_spot_played"));
                rating_bar = (RatingBar) itemView.findViewById(R.id.rating_bar);


                main_image_compass = (ImageView) itemView.findViewById(R.id.main_image_compass);
                ll_main.setOnClickListener(this);
            }

            /**
             * 点击事件
             */
            @Override
            public void onClick(View v) {
                // Toggles playback for this row: a row that is not playing resumes its own audio
                // or hands the spot to the listener, while a playing row is paused.
                if (v.equals(ll_main)) { // 主界面
                    // Reads the item from the adapter's list at the current layout position, which
                    // can differ from the index stored by setData.
                    int position = getLayoutPosition();
                    ITourData iTourData = list.get(position);
                    MyApp.saveLog("GuiderSpotList SPOT_LIST_REQUEST called iTourData.getId()=" + iTourData.getId(), "GuiderSpotList.log");
                    MyApp.saveLog("GuiderSpotList SPOT_LIST_REQUEST called iTourData.getTourType()=" + iTourData.getTourType(), "GuiderSpotList.log");

                    // This branch runs when the row's item is not playing, and nothing happens if
                    // no item is bound.
                    if (!TtsService.getObjectIsPlayStatus(itemBind)) {
                        TtsService ttsService = TtsService.getInstance();
                        ITourData tourData = ttsService.getTourData();
                        if (itemBind != null) { // 有播放对象
                            Object itemLastPlayTourData = AudioPlayBase.getLastPlayObject();

                            // When the current speech item is this row's item it is paused, then
                            // resumed; if resuming fails the listener is asked to play it.
                            if (tourData != null) {
                                if (itemBind.equals(tourData)) {
                                    TtsService.getInstance().pauseSpeak();

                                    setPauseStatus();
                                    boolean resumed = ttsService.resumeSpeak();
                                    if (!resumed) {
                                        listener.onClickSPOT_LIST_REQUEST(iTourData);
                                    }
                                } else {
                                    // A different spot was selected, so the popup closes before
                                    // the listener starts it.
                                    dismiss();
                                    if (listener != null) {
                                        listener.onClickSPOT_LIST_REQUEST(iTourData);
                                    }
                                }
                            } else if (itemLastPlayTourData != null) {
                                if (itemBind.equals(itemLastPlayTourData)) {
                                    TtsService.getInstance().pauseSpeak();

                                    setPauseStatus();
                                    boolean resumed = ttsService.resumeSpeak();
                                    if (!resumed) {
                                        listener.onClickSPOT_LIST_REQUEST(iTourData);
                                    }
                                } else {
                                    dismiss();
                                    if (listener != null) {
                                        listener.onClickSPOT_LIST_REQUEST(iTourData);
                                    }
                                }
                            } else {
                                dismiss();
                                if (listener != null) {
                                    listener.onClickSPOT_LIST_REQUEST(iTourData);
                                }
                            }
                        }
                    } else {

                        TtsService.getInstance().pauseSpeak();
                        setPlayStatus();

                    }
                }
            }

            /**
             * Starts, resumes or pauses this row's audio directly through the speech service
             * without closing the popup.
             */
            public void onPlayClick() {
                if (itemBind==null){
                    return;
                }
                // In a trial build, an item that is not already playing stops here when its audio
                // path is longer than one character and isPlayTrueVoice returns true for that
                // path.
                boolean isPlayStatus = TtsService.getObjectIsPlayStatus(itemBind);
                if (TtsService.getObjectIsPlay(itemBind) || isPlayStatus) {

                } else {
                    if (OtherAppUtil.isTrialApp()) {
                        String mp3path = "";
                        if (itemBind != null && itemBind.isAudioFlag()) {
                            mp3path = this.itemBind.getAudioPath();
                        }
                        if (mp3path.length() > 1) {
                            if (OtherAppUtil.isPlayTrueVoice(mp3path)) {
                                return;
                            }
                        }
                    }
                }

                TtsService ttsService = TtsService.getInstance();
                ITourData tourData = ttsService.getTourData();
                // When not playing, any other media is paused first; the item then resumes if it
                // is the current or last played object, and otherwise starts at position 0, 0.
                if (!isPlayStatus) {
                    if (MyApp.isNowMediaPlaying()) { // 当前正在播放
                        ttsService.pauseSpeak();
                    }

                    if (itemBind != null) { // 有播放对象

                        Object itemLastPlayTourData = AudioPlayBase.getLastPlayObject();

                        if (tourData != null) {
                            if (itemBind.equals(tourData)) {
                                boolean resumed = ttsService.resumeSpeak();
                                if (!resumed) {
                                    ttsService.chooseStartPlay(itemBind, 0, 0);
                                }
                            } else {
                                ttsService.chooseStartPlay(itemBind, 0, 0);
                            }
                        } else if (itemLastPlayTourData != null) {
                            if (itemBind.equals(itemLastPlayTourData)) {
                                boolean resumed = ttsService.resumeSpeak();
                                if (!resumed) {
                                    ttsService.chooseStartPlay(itemBind, 0, 0);
                                }
                            } else {
                                ttsService.chooseStartPlay(itemBind, 0, 0);
                            }
                        } else {
                            ttsService.chooseStartPlay(itemBind, 0, 0);
                        }

                    }

                }else {
                    ttsService.pauseSpeak();
                }


            }


            /**
             * Called on every bind so a recycled holder drops the previous spot and shows the icon
             * for the new one's play state.
             */
            public void setData(ITourData iTourData, int index_arg) {
                index=index_arg;
                itemBind = iTourData;
                if (TtsService.getObjectIsPlayStatus(itemBind)) {
                    setPauseStatus();
                } else {

                    setPlayStatus();
                }

            }

            /**
             * Progress events update the icon every time, showing pause while this item plays and
             * play otherwise.
             */
            @Override
            public void onSpeakProgress(AudioProcessInfo processInfo) {
                if (itemBind != null && TtsService.getObjectIsPlay(itemBind)) {
                    setPauseStatus();
                } else {
                    setPlayStatus();
                }
            }

            /**
             * The remaining callbacks change the icon only when the speech service reports this
             * row's item as the played object.
             */
            @Override
            public void onSpeakStop() {
                if (itemBind != null && TtsService.getObjectIsPlay(itemBind)) {
                    setPlayStatus();
                }
            }

            @Override
            public void onSpeakStart(int id) {
                if (itemBind != null && TtsService.getObjectIsPlay(itemBind)) {
                    setPauseStatus();
                }
            }

            @Override
            public void onSpeakPause() {
                if (itemBind != null && TtsService.getObjectIsPlay(itemBind)) {
                    setPlayStatus();
                }
            }

            @Override
            public void onSpeakResumed() {
                if (itemBind != null && TtsService.getObjectIsPlay(itemBind)) {
                    setPauseStatus();
                }
            }

            @Override
            public void onSpeakError() {
                if (itemBind != null && TtsService.getObjectIsPlay(itemBind)) {
                    setPlayStatus();
                }
            }

            /**
             * Posted to the view's queue so the icon can be changed from callbacks that may not
             * run on the UI thread.
             */
            public void setPlayStatus() {
                main_image_compass.post(new Runnable() {
                    @Override
                    public void run() {
                        main_image_compass.setImageResource(R.drawable.re_play_normal_bc_image);

                    }
                });
            }

            public void setPauseStatus() {
                main_image_compass.post(new Runnable() {
                    @Override
                    public void run() {
                        main_image_compass.setImageResource(R.drawable.re_pause_normal_bc_image);
                    }
                });
            }
        }
    }

    /**
     * Landscape rows use their own layout, show a description, hide the rating and put the
     * distance in parentheses.
     */
    public class NearbySpotAdapterLandscape extends NearbySpotAdapter {


        public NearbySpotAdapterLandscape(List<ITourData> list) {
            super(list);
        }

        @Override
        public NearbySpotAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_spot_map_item2_bc_image_landscape, parent, false);
            MyViewHolderLandscape myViewHolderLandscape = new MyViewHolderLandscape(view);
            return myViewHolderLandscape;
        }

        /**
         * The base bind runs first, then the description is filled in for holders created by this
         * adapter.
         */
        @Override
        public void onBindViewHolder(NearbySpotAdapter.MyViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            ITourData iTourData = getITourData(position);
            if (holder instanceof MyViewHolderLandscape) {
                ((MyViewHolderLandscape) holder).tv_desc.setText(iTourData.getDesc());
            }
        }

        @Override
        public void setDistance(NearbySpotAdapter.MyViewHolder holder, String string) {
            holder.spot_distance.setText("（" + string + "）");
        }

        public class MyViewHolderLandscape extends MyViewHolder {

            public TextView tv_desc; // 描述

            public MyViewHolderLandscape(View itemView) {
                super(itemView);
                // The rating bar is hidden here; the base bind still sets its value, which has no
                // visible effect.
                rating_bar.setVisibility(View.GONE);
                tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
            }
        }
    }


    /**
     * Only writes a log line; nothing in this class posts it.
     */
    protected final Runnable mResetBlock = new Runnable() {
        public void run() {
            MyApp.saveLog("----------> bLock reset to false ", "blockedme.log");


        }
    };

    /**
     * Runs initData() off the main thread and applies the result in onPostExecute, so the
     * adapter's list is only changed on the UI thread.
     */
    class LoadAsyncTask extends AsyncTask<Void, Void, Void> {
        private volatile boolean running = true;

        @Override
        protected Void doInBackground(Void... params) {
            Log.e("LoadAsyncTask","doInBackground");
            // A task cancelled before it starts skips loading, and pendingData keeps whatever it
            // held.
            if (!isCancelled()) {
                initData();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isCancelled()) {
                // Static count of finished loads across all instances, used only in the log line.
                cout++;
                Log.e("LoadAsyncTask","onPostExecute  cout="+cout);
                // Scrolling is blocked during the clear-and-refill of dataSource and allowed again
                // once the progress bar is hidden.
                isRefreshing = true;
                // A null pendingData means the load was skipped or aborted, so the rows already
                // shown remain.
                if (pendingData != null) {
                    dataSource.clear();
                    dataSource.addAll(pendingData);
                    pendingData = null;
                }
                spotAdapter.notifyDataSetChanged();
                // An empty list shows the no-spot message; a non-empty one hides it and makes the
                // list visible.
                if (dataSource.size() == 0) {
                    no_spot.setVisibility(View.VISIBLE);
                } else {
                    no_spot.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
                isRefreshing = false;
                // Marks this load for the 20-second throttle in initData(), including a load that
                // was skipped and changed nothing.
                lastLoadTimer = System.currentTimeMillis();
            }
        }
    }
    static int cout=0;
}
