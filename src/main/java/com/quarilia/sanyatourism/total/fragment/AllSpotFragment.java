/*
 * Lists tour spots from the route data in a RecyclerView, and each spot can be opened in a detail
 * screen or narrated. Each row shows a thumbnail, the distance from the rough location, a played
 * or playing label, and a play button that starts recorded audio or TTS. onCreateView fills and
 * sorts dataSource, and onViewCreated binds the adapter to that same list. Playback state lives in
 * the fields play_md5, iTourId_Play, play_status and nowPlayProgress. The play methods change
 * those fields and call notifyItemChanged on the matching row, which onBindViewHolder then redraws
 * from them. While a narration runs, a Handler polls progress every 200 ms until
 * resetCurrentPosition turns play_refresh off.
 */
package com.quarilia.sanyatourism.total.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.floatwindow.FenceTool;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;
import com.quarilia.sanyatourism.happytour.utils.RingPlayer;
import com.quarilia.sanyatourism.image.RoundedImageView;
import com.quarilia.sanyatourism.newmodule.view.IOSProgressView;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.total.DetailActivity;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.trace.DateUtil;
import com.quarilia.sanyatourism.tts.DownloadAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AllSpotFragment extends MyFragment {
    // RecyclerView variable
    private RecyclerView recyclerView;
    private SpotAdapter adapter;

    /**
     * The one list shared by the adapter, which receives this same reference, and the playback
     * lookups, so an index found here is also the adapter position passed to notifyItemChanged.
     */
    private List<ITourData> dataSource = new ArrayList<ITourData>();
    private RelativeLayout rl_height;
    private LinearLayout content;

    private int defalutHeight;
    private int itemHeight;
    private TextView no_spot;
    /**
     * Assigned in onViewCreated, before SpotAdapter is constructed there; the adapter constructor
     * reads resources through it and would fail if it were still null.
     */
    Context context;
    View.OnClickListener onclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bt_clear_tts_list) {
                GlobalParam.getInstance().clearPointTagList();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mMainView = inflater.inflate(R.layout.popupwindow_guiderspotlist,
                container, false);

        List<ITourData> listRouteData = FenceTool.readRouteLineData();
        // Cleared first so that creating the view again refills the list instead of appending
        // duplicates.
        dataSource.clear();
        for (int i = 0; i < listRouteData.size(); i++) {
            ITourData itdata = listRouteData.get(i);
            MyApp.saveLog(i + " itdata=" + itdata.getTourName() + " "
                    + itdata.getTourType(), "loadSpotList.log");
            // Only tour types 2 and 3 are listed; every other type in the route data is dropped.
            if (itdata.getTourType() == 2 || itdata.getTourType() == 3) {
                dataSource.add(itdata);
            }
        }

        GeoCoordinate geo = GlobalParam.getInstance().getLocationRough();
        // A coordinate within 0.01 degrees of zero counts as no fix. For example, 18.25/109.5
        // sorts the list, while a latitude of 0.0 keeps route order.
        if (Math.abs(geo.getLatitude()) > 0.01
                && Math.abs(geo.getLongitude()) > 0.01) {
            // Sorts by the getToSelfDistance value each item already carries; the distance
            // computed during binding plays no part in this order.
            Collections.sort(dataSource, new SortDistance());
        }
        Log.e("AllSpotFragment", " onCreateView dataSource.size()="
                + dataSource.size());
        return mMainView;
    }

    /**
     * Binds each ITourData to a row and reads the fragment's playback fields to draw that row's
     * play button.
     */
    class SpotAdapter extends RecyclerView.Adapter<SpotAdapter.MyViewHolder> {
        private List<ITourData> list;

        public SpotAdapter(List<ITourData> list) {
            this.list = list;
            // Decoded once per adapter and reused as the placeholder for every row while its
            // thumbnail loads.
            defaultpicture = BitmapFactory.decodeResource(context.getResources(), R.drawable.defaultpicture);
        }

        private Bitmap defaultpicture;

        // 创建ViewHolder， 类似listview里面的view
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.new_spot_item, parent, false);
            MyViewHolder myh = new MyViewHolder(view);

            return myh;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        // 数据与控件绑定
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            ITourData itData = list.get(position);

            if (itData == null) {
                return;
            }

            holder.tv_spot_tile.setText(itData.getTourName());

            final String strImageThumb = itData.getThumbName();
            final ImageView imageView = holder.iv_ico;
            // The tag holds the thumbnail name the view shows or is loading. Only a new or
            // recycled view with a different name gets the placeholder and a new load, so
            // rebinding the same row does not reload it.
            if (imageView.getTag() == null
                    || !imageView.getTag().equals(strImageThumb)) {
                holder.iv_ico.setImageBitmap(defaultpicture);
                imageView.setTag(strImageThumb);
                MyApp.getInstance().loadMidImageUnlimted(strImageThumb,
                        imageView, new OnImageDownloadedReturn() {
                            @Override
                            public void onSuccess(final Bitmap bmp, Object obj,
                                                  final ImageView view, boolean LocalCache) {

                                // The view may have been recycled to another row before the load
                                // finished. Comparing its tag with the captured name drops such
                                // stale bitmaps, and nothing is set once the fragment has no
                                // activity.
                                if (view.getTag() != null
                                        && view.getTag().equals(
                                        strImageThumb)) {
                                    if (getActivity() != null) {
                                        // The bitmap is applied through runOnUiThread so the view
                                        // is touched on the UI thread whichever thread delivers
                                        // the callback.
                                        getActivity().runOnUiThread(
                                                new Runnable() {
                                                    public void run() {
                                                        imageView
                                                                .setImageBitmap(bmp);
                                                    }
                                                });
                                    }
                                }
                            }

                            @Override
                            public void onFailed() {

                            }
                        });

            }

            GeoCoordinate geo = GlobalParam.getInstance().getLocationRough();
            // Without a usable fix, the distance text is not set for this bind.
            if (Math.abs(geo.getLatitude()) > 0.01
                    && Math.abs(geo.getLongitude()) > 0.01) {
                int iDistance = -1;
                float[] distance = new float[1];
                double locationLatitude = geo.getLatitude();
                double locationLongitude = geo.getLongitude();
                double devicelatitude = itData.getTourLat();
                double devicelongitude = itData.getTourLng();
                // distanceBetween writes the result in meters into distance[0], and the int cast
                // truncates it. For example, 1234.8 m becomes 1234 and is then formatted by
                // FormatDistanceNew after the localized prefix.
                Location.distanceBetween(locationLatitude, locationLongitude,
                        devicelatitude, devicelongitude, distance);
                iDistance = (int) distance[0];

                String strDistance = "";
                if (iDistance > -1) {
                    strDistance = OtherAppUtil.getLangStr("destance")
                            + OtherUtil.FormatDistanceNew(iDistance, "1");
                }
                Log.e("AllSpotFragment", " onBindViewHolder strTmp="
                        + strDistance);
                holder.spot_distance.setText(strDistance);
            }

            // A row with no point tag for its parent id and name hides the label but keeps its
            // space, because it is INVISIBLE rather than GONE.
            if (GlobalParam.getInstance().getPointTag(itData.getParentId(),
                    itData.getTourName()) == null) {
                holder.spot_played.setVisibility(View.INVISIBLE);
            } else {
                String strTextPlayed = OtherAppUtil
                        .getLangStr("txt_spot_played");
                // Shows "playing" instead of "played" only while media plays and the TTS service's
                // current tour has this row's tour id.
                if (MyApp.isMediaPlaying()
                        && MyApp.getInstance().getTtsService().getTourData() != null) {
                    int iPlayedTour = MyApp.getInstance().getTtsService()
                            .getTourData().getTourId();
                    if (itData.getTourId() == iPlayedTour) {
                        strTextPlayed = OtherAppUtil
                                .getLangStr("txt_spot_playing");
                    }
                }
                holder.spot_played.setText(strTextPlayed);

                holder.spot_played.setVisibility(View.VISIBLE);
            }

            String audio_file_md5 = itData.getAudioMd5();

            Log.e("AllSpotFragment", " name=" + itData.getThumbName()
                    + " onBindViewHolder audio_file_md5=" + audio_file_md5
                    + " " + play_md5);

            // Audio rows match by md5 and TTS rows by tour id. Progress is applied only in status
            // 2, while status 0 or 1 changes the icon alone.
            if ((play_md5 != null && play_md5.equals(audio_file_md5))
                    || itData.getTourId() == iTourId_Play) {
                if (play_status == 2) {
                    holder.playView.setProgress(nowPlayProgress, SEEK_BAR_MAX);
                }
                holder.playView.setStatus(play_status);
            } else {
                // Rows that do not match are forced back to zero and status 1, because recycled
                // holders may still show another row's playback state.
                holder.playView.setProgress(0, SEEK_BAR_MAX);
                holder.playView.setStatus(1);
            }
        }

        // ViewHolder 相当于listview中的getview
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_main;
            public LinearLayout ll_main2;
            public RoundedImageView iv_ico;
            public TextView tv_spot_tile;
            public TextView spot_distance;
            public TextView spot_played;
            public IOSProgressView playView;

            /**
             * Views are looked up once per holder. The click listeners read getLayoutPosition when
             * clicked rather than capturing a position, so they still point at the right item
             * after the holder is recycled.
             */
            public MyViewHolder(View itemView) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                ll_main2 = (LinearLayout) itemView.findViewById(R.id.ll_main2);
                iv_ico = (RoundedImageView) itemView.findViewById(R.id.iv_ico);
                tv_spot_tile = (TextView) itemView.findViewById(R.id.tv_spot_tile);
                spot_distance = (TextView) itemView.findViewById(R.id.spot_distance);
                spot_played = (TextView) itemView.findViewById(R.id.spot_played);
                // Default label text; onBindViewHolder replaces it for each row that has a point
                // tag.
                spot_played.setText(OtherAppUtil
                        .getLangStr("txt_spot_played"));
                playView = (IOSProgressView) itemView.findViewById(R.id.playView);

                ll_main.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int pos = MyViewHolder.this.getLayoutPosition();
                        ITourData itData = list.get(pos);
                        startSceneOrSpotPlaceShow(itData);

                    }
                });

                ll_main2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int pos = MyViewHolder.this.getLayoutPosition();
                        ITourData itData = list.get(pos);
                        startSceneOrSpotPlaceShow(itData);

                    }
                });

                playView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Turning play_refresh off first makes any progress tick already posted do
                        // nothing while the newly chosen item starts.
                        play_refresh = false;
                        int pos = MyViewHolder.this.getLayoutPosition();
                        Log.d("XXBB", "pos " + pos);
                        // Reads dataSource, which is the same list the adapter holds as list, so
                        // pos indexes the same item.
                        clickItem(pos, dataSource.get(pos));
                    }
                });
            }
        }

    }

    private class ViewHolder {
        TextView tvTitle;
        TextView tvDetail;
    }

    /**
     * Orders items by ascending getToSelfDistance. Ties return 0, and because Collections.sort is
     * stable, equal items keep their route order.
     */
    public class SortDistance implements Comparator<ITourData> {
        public int compare(ITourData firstData, ITourData secondData) {
            if (firstData.getToSelfDistance() < secondData.getToSelfDistance()) {
                return -1;
            } else if (firstData.getToSelfDistance() > secondData
                    .getToSelfDistance()) {
                return 1;
            } else {
                return 0;
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = view.getContext();
        rl_height = (RelativeLayout) view.findViewById(R.id.rl_height);
        content = (LinearLayout) view.findViewById(R.id.content);
        // The empty listener makes the panel clickable, so taps on it are consumed instead of
        // reaching views behind it.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Change animations are turned off just below so the frequent notifyItemChanged calls from
        // progress polling redraw rows in place rather than cross-fading them.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // 设置Item和item间的动画
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        no_spot = (TextView) view.findViewById(R.id.no_spot);
        Log.e("AllSpotFragment", " onCreateView 31");
        String keyStr = OtherAppUtil.getLangStr("no_spot");
        // The localized template takes the radius in km as its format argument.
        no_spot.setText(String.format(keyStr, DefinitionAdv.getRadiusKm()));
        Log.e("AllSpotFragment", " onCreateView 32");
        // Must come after context is assigned above, because the adapter constructor decodes its
        // placeholder through it.
        adapter = new SpotAdapter(dataSource);
        Log.e("AllSpotFragment", " onCreateView 33");
        recyclerView.setAdapter(adapter);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);//display gone

        Log.e("AllSpotFragment", " onCreateView2 dataSource.size()=" + dataSource.size());
    }

    private void startSceneOrSpotPlaceShow(ITourData tourData) {

        if (tourData == null) {
            return;
        }

        // DetailActivity receives the id, type and both names, with thumb_id always -1.
        Intent i = new Intent(getActivity(), DetailActivity.class);
        i.putExtra("id", tourData.getId());
        i.putExtra("type", tourData.getTourType());
        i.putExtra("thumb_id", -1);
        i.putExtra("name", tourData.getTourName());
        i.putExtra("name_en", tourData.getTourNameEn());
        startActivity(i);
    }

    /**
     * Scale of the play button progress; recorded audio progress is multiplied by 100 to fit it.
     */
    protected static int SEEK_BAR_MAX = 100;

    /**
     * Tour id of the item being narrated by TTS, or -1 when none. Only startTtsPlay sets it, and
     * resetCurrentPosition clears it.
     */
    private int iTourId_Play = -1;
    /**
     * Holds the time of the last progress poll, written by updatetimer.
     */
    long lastUserTouchTimer = 0;

    /**
     * Items flagged as audio play a recorded file, and all others are spoken by TTS.
     */
    public void clickItem(int where, ITourData obj) {
        if (obj == null) {
            return;
        }
        if (obj.isAudioFlag()) {
            startAudioPlay(obj);
        } else {
            startTtsPlay(obj);
        }
    }

    private boolean play_refresh = false;
    /**
     * play_refresh is checked when the runnable runs, not when it is posted, so a reset stops the
     * polling loop even with a tick still queued.
     */
    protected final Runnable mUpdateSeekBar = new Runnable() {
        public void run() {
            if (play_refresh) {
                updateSeekBar();
            }
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * every playback runnable is posted through it.
     */
    protected final Handler mHandler = new Handler();

    /**
     * The first poll comes 400 ms after start, and each later one 200 ms after the previous. The
     * row is marked as playing right away.
     */
    private void startSeekBarProgress() {
        play_refresh = true;
        mHandler.postDelayed(mUpdateSeekBar, 400);
        play_status = 2;
        updateSeekBarProgressOrStatus();
        Log.e("AllSpotFragment1111", "updateSeekBarProgressOrStatus() called");
    }

    /**
     * Finds the row of the current item, by md5 when one is set or else by TTS tour id, and
     * redraws it. If neither is set, pos stays -1 and nothing is redrawn.
     */
    private void updateSeekBarProgressOrStatus() {
        int pos = -1;
        if (play_md5 != null) {
            for (int i = 0; i < dataSource.size(); i++) {
                if (dataSource.get(i).getAudioMd5().equals(play_md5)) {
                    pos = i;
                    break;
                }
            }
        } else {
            if (iTourId_Play > -1) {
                for (int i = 0; i < dataSource.size(); i++) {
                    ITourData itdata = dataSource.get(i);
                    if (itdata != null && itdata.getTourId() == iTourId_Play) {
                        pos = i;
                        break;
                    }
                }
            }
        }
        if (pos > -1) {
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * Runs the same lookup as updateSeekBarProgressOrStatus but returns the index, so
     * resetCurrentPosition can find the row before it clears the keys.
     */
    private int getCurrentPosition() {
        int pos = -1;
        if (play_md5 != null) {
            for (int i = 0; i < dataSource.size(); i++) {
                if (dataSource.get(i).getAudioMd5().equals(play_md5)) {
                    pos = i;
                    break;
                }
            }
        } else {
            if (iTourId_Play > -1) {
                for (int i = 0; i < dataSource.size(); i++) {
                    ITourData itdata = dataSource.get(i);
                    if (itdata != null && itdata.getTourId() == iTourId_Play) {

                        pos = i;
                        break;
                    }
                }
            }
        }
        return pos;
    }

    private void updatetimer() {
        lastUserTouchTimer = DateUtil.getMillis();
    }

    /**
     * Following the status comments in this class, play_status is 0 while loading, 1 when not
     * playing and 2 while playing; nowPlayProgress runs from 0 to SEEK_BAR_MAX.
     */
    private String play_md5;
    private int play_status;
    private float nowPlayProgress;
    private ProgressBar progressBar;

    /**
     * Plays the recorded narration. A missing local file is downloaded first, and tapping the item
     * whose file is the current play path resets it instead of restarting it.
     */
    private void startAudioPlay(final ITourData obj) {
        final int iTourID = obj.getId();
        final int iTourType = obj.getTourType();
        final int audioType = NetWorkTools.Audio_Data_Type_Main;
        // 状态改为：第一次播放进入加载状态
        play_status = 0;
        // Redraws whichever row play_md5 or iTourId_Play still points to, which is the previous
        // item at this point, in the loading status.
        updateSeekBarProgressOrStatus();

        // The local file path is derived from the item's id and tour type, and it doubles as the
        // download target.
        String pathIt = TourDataTool.getLocalAudioPath(iTourID, iTourType);
        File file = new File(pathIt);
        if (!file.exists()) {
            // Resetting before play_md5 is assigned clears the previous item's row. The new md5
            // then makes later lookups find this row.
            resetCurrentPosition();
            play_md5 = obj.getAudioMd5();
            final String strPathFinal = pathIt;
            final String url = NetWorkTools
                    .getAudioUrl(play_md5, iTourID, iTourType, audioType);
            // A nonzero network status allows the download; otherwise the no-network branch below
            // runs.
            if (MyApp.checkNetworkStatus() != 0) {
                new DownloadAsyncTask(url, strPathFinal, null,
                        new ServerConnectionReturn() {
                            @Override
                            public void ServerConnectionReturn(
                                    final IOStatusObject ioStatusObject) {
                                Log.e("AllSpotFragment",
                                        "ServerConnectionReturn ServerConnectionReturn  called ioStatusObject.getStatus()="
                                                + ioStatusObject
                                                .getStatus());
                                MyApp.saveLog(
                                        "ServerConnectionReturn ServerConnectionReturn  called ioStatusObject.getStatus()="
                                                + ioStatusObject
                                                .getStatus(),
                                        "logtts.txt");
                                // This local strPathFinal shadows the outer one with the path the
                                // download task reports.
                                String strPathFinal = ioStatusObject.savePath;
                                // Status 111 is the only one handled as a finished download; any
                                // other status shows the server error and resets.
                                if (ioStatusObject.getStatus() == 111) {
                                    MyApp.saveLog("真人语音存在， 下载成功  strPathFinal="
                                            + strPathFinal, "logtts.txt");
                                    Log.e("AllSpotFragment",
                                            "真人语音存在， 下载成功  strPathFinal="
                                                    + strPathFinal);
                                    Log.e("AllSpotFragment",
                                            "真人语音存在，   "
                                                    + "currentPlayPath="
                                                    + RingPlayer.getShareRingPlayer().currentPlayPath);

                                    MyApp.StopAllMediaPlay("startAudioPlay1");
                                    // Playback starts only when the downloaded path differs,
                                    // ignoring case, from the player's current path.
                                    if (!RingPlayer.getShareRingPlayer().currentPlayPath
                                            .equalsIgnoreCase(strPathFinal)) {
                                        resetCurrentPosition();
                                        play_md5 = obj.getAudioMd5();
                                        final String strOkPath = ioStatusObject.savePath;

                                        // onlinePlay runs 200 ms after the stop call, and polling
                                        // starts inside the same runnable, so progress is read
                                        // only after play was requested.
                                        mHandler.postDelayed(new Runnable() {
                                            public void run() {
                                                RingPlayer
                                                        .getShareRingPlayer()
                                                        .onlinePlay(
                                                                strOkPath,
                                                                0,
                                                                DefinitionAdv.sScenicName, 0);
                                                startSeekBarProgress();
                                            }
                                        }, 200);
                                    }
                                } else {
                                    // The toast is skipped when the fragment is no longer attached
                                    // to an activity.
                                    if (getActivity() != null) {
                                        Toast.makeText(
                                                getActivity(),
                                                OtherAppUtil
                                                        .getLangStr("server_error"),
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    // Clearing the path means the next tap on this item counts as
                                    // a new play.
                                    RingPlayer.getShareRingPlayer().currentPlayPath = "";
                                    resetCurrentPosition();
                                    MyApp.saveLog(
                                            "真人语音没有下载成功  strPathFinal="
                                                    + strPathFinal,
                                            "logtts.txt");
                                }
                            }
                        }).execute();
            } else {
                Toast.makeText(getActivity(),
                        OtherAppUtil.getLangStr("no_network_play"),
                        Toast.LENGTH_SHORT).show();
                // Without a network, the row returns to idle at zero progress so it leaves the
                // loading status set above.
                play_status = 1;
                nowPlayProgress = 0;
                updateSeekBarProgressOrStatus();
            }
        } else {
            Log.d("XXBB", "audio path " + pathIt);
            final String strOkPath = pathIt;
            // All media is stopped before the path comparison below, and the comparison decides
            // whether this tap starts playback or only resets.
            MyApp.StopAllMediaPlay("startAudioPlay2");
            if (!RingPlayer.getShareRingPlayer().currentPlayPath
                    .equalsIgnoreCase(strOkPath)) {
                resetCurrentPosition();
                play_md5 = obj.getAudioMd5();
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        RingPlayer.getShareRingPlayer().onlinePlay(strOkPath,
                                0,
                                DefinitionAdv.sScenicName, 0);
                        startSeekBarProgress();
                    }
                }, 200);
            } else {
                // A tap on the item whose file is already the current path clears that path and
                // resets the row instead of starting again.
                RingPlayer.getShareRingPlayer().currentPlayPath = "";
                resetCurrentPosition();
            }
        }
    }

    /**
     * Speaks the item's TTS brief. A second tap on the item already being narrated, matched by
     * tour id, resets it instead of restarting it.
     */
    private void startTtsPlay(final ITourData tourtData) {
        if (tourtData == null) {
            MyApp.saveLogAbsolute("startTtsPlay  null",
                    "UncaughtExceptionHandler.txt");
            return;
        }

        // When ThreeNetWorkCondition returns true, the item is not spoken; the user sees the
        // no-network toast and the row is reset.
        if (MyApp.ThreeNetWorkCondition(tourtData)) {
            Toast.makeText(getActivity(),
                    OtherAppUtil.getLangStr("no_network_play"),
                    Toast.LENGTH_SHORT).show();
            resetCurrentPosition();
            return;
        }
        MyApp.StopAllMediaPlay("startTtsPlay");
        // iTourId_Play is set before the status is changed, so the redraw below finds this item's
        // row by tour id.
        if (iTourId_Play != tourtData.getTourId()) {
            resetCurrentPosition();
            final String strTTSText = tourtData.getTtsBrief();
            iTourId_Play = tourtData.getTourId();

            // 状态改为：第一次播放进入加载状态
            play_status = 0;
            updateSeekBarProgressOrStatus();

            // Speech starts 2500 ms after the stop call, and polling starts together with it.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    Log.e("AllSpotFragment1111",
                            "TTS text " + " strTTSText=" + strTTSText);
                    MyApp.getInstance().getTtsService()
                            .startSpeakDirect(strTTSText);
                    startSeekBarProgress();
                }
            }, 2500);
        } else {

            resetCurrentPosition();
        }
    }

    /**
     * Each poll takes progress from the ring player when its state is 1, or else from the TTS
     * service while media plays. If neither is playing, it resets, and because it posts nothing
     * further the loop ends.
     */
    protected void updateSeekBar() {
        updatetimer();
        Log.d("AllSpotFragment", "updateSeekBar called");

        if (RingPlayer.getShareRingPlayer().state() == 1) {

            // playProgress is scaled by 100 to fit SEEK_BAR_MAX; for example, 0.37 becomes 37.
            nowPlayProgress = RingPlayer.getShareRingPlayer().playProgress() * 100;
            // 状态：播放中
            play_status = 2;
            updateSeekBarProgressOrStatus();
            mHandler.postDelayed(mUpdateSeekBar, 200);
        } else if (MyApp.getInstance().isNowMediaPlaying()) {
            // The TTS percentage is used as it is, with no scaling.
            nowPlayProgress = (float) (MyApp.getInstance().getTtsService()
                    .getPercent());
            // 状态：播放中
            play_status = 2;
            updateSeekBarProgressOrStatus();

            mHandler.postDelayed(mUpdateSeekBar, 200);
        } else {
            // 只调用一次，再取消 播放状态改为：未播放
            resetCurrentPosition();
        }

        Log.e("AllSpotFragment", "updateSeekBar nowPlayProgress="
                + nowPlayProgress);
    }

    /**
     * Puts every piece of playback state back to idle and redraws the row that was playing, which
     * then shows status 1 at zero progress.
     */
    private void resetCurrentPosition() {
        // The position must be read first, because the lookup depends on play_md5 and
        // iTourId_Play, which are cleared below.
        int pos = getCurrentPosition();
        play_refresh = false;
        // 状态改为：未播放
        play_status = 1;
        play_md5 = null;
        iTourId_Play = -1;
        nowPlayProgress = 0;
        // With the player path empty, a later tap on the same audio file is treated as a new play.
        RingPlayer.getShareRingPlayer().currentPlayPath = "";

        if (pos > -1) {
            adapter.notifyItemChanged(pos);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApp.saveLog("AllSpotFragment onResume called", "logtts.txt");

    }
}
