/*
 * Shows pending tour downloads as one list built from two in-memory lists: items still running
 * come first, then paused items. The host fills both lists through setDataSet. After that,
 * download-service events for progress, unzipping, completion, deletion and pausing arrive keyed
 * by tour id and tour type, and getDataPosition turns each key into an adapter position by
 * counting through progressList and then on into pauseList. Live progress is drawn for one row at
 * a time: the id, type, dataType, now and workType fields are shared with the adapter, which
 * compares them against each row it binds. Row button taps come back to the fragment, which sends
 * pause, resume or delete requests to DownloadService as broadcasts; a delete tap does not itself
 * change either list.
 */
package com.quarilia.sanyatourism.total.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;
import com.quarilia.sanyatourism.total.common.StringProcesser;
import com.quarilia.sanyatourism.total.fragment.MyFragment;
import com.quarilia.sanyatourism.total.model.DownloadDataPackageObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载中
 */
public class DownloadingFragment extends MyFragment {
    /**
     * Root container holding the recycler and the empty-state text; it is built once and the same
     * instance is returned by every onCreateView call.
     */
    private RelativeLayout relativeLayout;
    private RecyclerView recyclerView;

    /**
     * Created in onViewCreated; methods that call it without a null check assume the view has
     * already been created.
     */
    private DownloadingAdapter downloadingAdapter;

    /**
     * Empty-state message, made visible by refreshDataSet only when both lists are empty.
     */
    private TextView tv_no_item;

    /**
     * Set once the view tree exists; it stops onCreateView from rebuilding views and makes
     * setDataSet, updateItemData and unzip skip view work until then.
     */
    private boolean isViewCreated = false;
    /**
     * Tour id and tour type of the single row whose live progress is drawn; -1 matches no row.
     */
    private int id = -1, type = -1;
    /**
     * now is the byte count received so far for the tracked file; all is stored and reset, but the
     * adapter works out its own total from the item's lengths.
     */
    private long now = -1, all = -1;
    /**
     * dataType 1 means the data package and 21 the audio package (see getDownloadMsg); workType 0
     * means the row shows byte progress and 1 means it shows unzip text.
     */
    private int dataType = -1, workType = -1;
    /**
     * The adapter keeps references to these same two list objects, so they are only ever changed
     * in place with clear, add and remove; replacing them would leave the adapter drawing stale
     * lists.
     */
    private List<DownloadDataBaseObject> progressList = new ArrayList<>();
    private List<DownloadDataBaseObject> pauseList = new ArrayList<>();
    /**
     * Number of rows across both lists, the same count the adapter reports.
     */
    public int size() {
        return progressList.size() + pauseList.size();
    }

    /**
     * Opt-out box of the delete dialog built most recently; the dialog's click listener reads it
     * when deletion is confirmed.
     */
    private CheckBox checkBox;
    /**
     * Preferences named download_cancel_dialog, loaded again each time a delete is requested; the
     * key hide records the opt-out.
     */
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built only on the first call and reused after that. container supplies the
        // Context, so a null container would throw a NullPointerException here.
        if (!isViewCreated) {
            recyclerView = new RecyclerView(container.getContext());
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


            relativeLayout = new RelativeLayout(container.getContext());
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            tv_no_item = new TextView(container.getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_no_item.setLayoutParams(layoutParams);
            tv_no_item.setTextColor(container.getContext().getResources().getColor(R.color.color_editttext_selected));
            tv_no_item.setTextSize(20);
            // The empty-state text fills the not_item template with the waiting_download string.
            tv_no_item.setText(String.format(OtherAppUtil.getLangStr("not_item"),OtherAppUtil.getLangStr("waiting_download")));

            // The recycler is added first so the centred text is drawn above it.
            relativeLayout.addView(recyclerView);
            relativeLayout.addView(tv_no_item);

            isViewCreated = true;
        }
        return relativeLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Each new view gets a new adapter bound to the same two lists, so rows set earlier are
        // still shown.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        downloadingAdapter = new DownloadingAdapter(recyclerView.getContext(), progressList, pauseList);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(downloadingAdapter);
        // Shows either the rows or the empty text for whatever setDataSet stored before the view
        // existed.
        refreshDataSet();

    }

    /**
     * Rebuilds both lists from the snapshot, sending each item to pauseList or progressList by
     * isPause. Example: A paused, B and C running gives progressList [B, C], pauseList [A], and
     * the rows appear as B, C, A. A null or empty snapshot is ignored, so the previous rows stay
     * on screen.
     */
    public void setDataSet(List<DownloadDataBaseObject> downloadDataBaseObjects) {
        if (downloadDataBaseObjects != null && downloadDataBaseObjects.size() > 0) {
            progressList.clear();
            pauseList.clear();
            for (int i = 0; i < downloadDataBaseObjects.size(); i++) {
                DownloadDataBaseObject downloadListObject = downloadDataBaseObjects.get(i);
                if (downloadListObject.isPause()){
                    pauseList.add(downloadListObject);
                }else{
                    progressList.add(downloadListObject);
                }
            }
            // Before the view exists only the lists are filled; onViewCreated displays them later.
            if (isViewCreated) {
                refreshDataSet();
            }
        }
    }

    /**
     * Chooses between the list and the empty text from the combined size. Each visibility is
     * checked before it is set, and the adapter is notified only when there are rows to draw.
     */
    private void refreshDataSet() {
        if (progressList.size() + pauseList.size() > 0) {
            if (recyclerView.getVisibility() != View.VISIBLE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (tv_no_item.getVisibility() != View.GONE) {
                tv_no_item.setVisibility(View.GONE);
            }
            if (downloadingAdapter != null) {
                downloadingAdapter.notifyDataSetChanged();
            }
        } else {
            if (recyclerView.getVisibility() != View.GONE) {
                recyclerView.setVisibility(View.GONE);
            }
            if (tv_no_item.getVisibility() != View.VISIBLE) {
                tv_no_item.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Puts the tracked-row fields back to -1, so onBindViewHolder matches no row and every bar
     * falls back to zero.
     */
    private void resetValue() {
        id = -1;
        now = -1;
        all = -1;
        type = -1;
        dataType = -1;
        workType = -1;
    }

    /**
     * Records progress for one file and rebinds only that row. Example: with now 512000 for a data
     * part whose dataDownloadLength is 2048000, the row shows 25%. Calls made before the view
     * exists are dropped.
     */
    public  void updateItemData(int id, int type, int dataType, String fileName, long now, long all) {
        if (isViewCreated) {
            this.id = id;
            this.type = type;
            this.dataType = dataType;
            this.now = now;
            this.all = all;
            // workType 0 makes the row show byte progress rather than unzip text.
            workType = 0;

            int index = getDataPosition(id, type);
            // Events for an item that is in neither list change the tracked fields but redraw
            // nothing.
            if (index != -1) {
                downloadingAdapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Tracks the row the same way but with workType 1, so its status line reads as unzipping. now
     * keeps the value from the last updateItemData call, so the bar stays at that percentage.
     */
    public void unzip(int id, int type, int dataType) {
        if (isViewCreated) {
            this.id = id;
            this.type = type;
            this.dataType = dataType;
            workType = 1;

            int index = getDataPosition(id, type);
            if (index != -1) {
                downloadingAdapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Converts a tour id and tour type into an adapter position. progressList is searched first; a
     * match in pauseList is offset by progressList.size(). Example: with three running items, a
     * match at pauseList index 1 gives 4. The loops do not break, so the last match wins, and -1
     * means the item was not found.
     */
    private int getDataPosition(int id, int type) {
        int index = -1;
        if (progressList != null) {
            for (int i = 0; i < progressList.size(); i++) {
                DownloadDataBaseObject downloadListObject = progressList.get(i);
                if (id == downloadListObject.tour_id && type == downloadListObject.tour_type) {
                    index = i;
                }
            }
        }
        if (index == -1 && pauseList != null) {
            for (int i = 0; i < pauseList.size(); i++) {
                DownloadDataBaseObject downloadListObject = pauseList.get(i);
                if (id == downloadListObject.tour_id && type == downloadListObject.tour_type) {
                    index = progressList.size() + i;
                }
            }
        }
        return index;
    }

    /**
     * isDownloadData 1 marks the item's data part finished and 21 marks its audio part finished,
     * by setting that status to 0. The method then removes from progressList any item whose
     * isDownload reports completion and returns the last item removed, or null. Paused items are
     * never examined, and the tracked row is cleared in every case.
     */
    public  DownloadDataBaseObject updateDownloadSuccess(int id, int type, int isDownloadData) {
        Log.e("zhouxi", "updateDownloadSuccess");
        DownloadDataBaseObject downloadedObject = null;
        if (progressList.size() > 0) {
            for (int i = 0; i < progressList.size(); i++) {
                DownloadDataBaseObject downloadListObject = progressList.get(i);
                if(downloadListObject.tour_id==id&&downloadListObject.tour_type==type){
                    if(isDownloadData==1){
                        downloadListObject.dataDownloadStatus= 0;
                    }else if(isDownloadData==21){
                        downloadListObject.audioDownloadStatus= 0;
                    }
                }
                // This completion check runs on every item in progressList, not only on the one
                // whose status was just changed.
                if (downloadListObject.isDownload()) {
                    //下完了
                    Log.e("zhouxi","下完了");
                    // Removing the item shifts later rows down by one, and the adapter is told the
                    // exact position removed.
                    progressList.remove(i);
                    downloadingAdapter.notifyItemRemoved(i);
                    // The full refresh is needed only to switch to the empty text; otherwise
                    // notifyItemRemoved is enough to animate the change.
                    if (progressList.size() == 0) {
                        refreshDataSet();
                    }
                    downloadedObject = downloadListObject;
                }
            }
        }
        // Clears the tracked row so no remaining row keeps showing a finished file's progress.
        resetValue();
        return downloadedObject;
    }

    /**
     * Removes the deleted item from whichever list holds it, using the combined position. Example:
     * with progressList size 2 and pauseList size 3, position 3 maps to pauseList index 1. A full
     * notify then brings the rows back in step with the lists.
     */
    public void updateDownloadFileDelete(int id, int type) {
        int index =getDataPosition(id, type) ;
        Log.e("zhouxi", "updateDownloadFileDelete" + index);
        downloadingAdapter.notifyItemRemoved(index);

        if (index != -1) {
            // Positions below progressList.size() belong to progressList.
            if (index <= (progressList.size() - 1) ) {
                progressList.remove(index);
            }else if(index>=(progressList.size() - 1) &&(index<=(progressList.size()+pauseList.size()-1))){
                int index1 = index - progressList.size();
                Log.e("zhouxi",index1+"pauseList");
                pauseList.remove(index1);
            }
        }

        // Redraws every row from both lists after the removal.
        downloadingAdapter.notifyDataSetChanged();

        if (progressList.size()+pauseList.size() == 0) {
            refreshDataSet();
        }
    }
    /**
     * Moves a running item to the end of pauseList and tells the adapter it moved to the last
     * position, then rebinds it with the paused look. Example: progress [A, B, C] and pause [D];
     * pausing B at index 1 gives progress [A, C], pause [D, B], and the row moves to position 3.
     * An item that is already paused is found at a position of at least progressList.size() and is
     * left alone.
     */
    public void updateDownloadPause(int id, int type){
        Log.e("zhouxi","updateDownloadPause");
        int index = getDataPosition(id, type);
        if (index >= 0 && index <= (progressList.size()-1)) {
            DownloadDataBaseObject downloadListObject = progressList.get(index);
            downloadListObject.setPause();
            progressList.remove(index);
            pauseList.add(downloadListObject);
            downloadingAdapter.notifyItemMoved(index,progressList.size()+pauseList.size()-1);
            downloadingAdapter.notifyItemChanged(progressList.size()+pauseList.size()-1);
        }
    }
    /**
     * When the user has opted out of confirmation earlier, the delete request goes out at once.
     * Otherwise a dialog asks first and offers a box to skip the question next time.
     */
    private void showDeleteAlertDialog(final DownloadDataBaseObject downloadListObject) {
        sharedPreferences =getContext().getSharedPreferences("download_cancel_dialog", Context.MODE_PRIVATE);
        final boolean hide = sharedPreferences.getBoolean("hide",false);

        if (hide){
            cancelANObject(downloadListObject);
        }else{
            final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Yes is set as the negative button and No as the positive one, so
                    // BUTTON_NEGATIVE is the confirm path; any other button only closes the
                    // dialog.
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            // The opt-out is saved only when the user confirms the deletion.
                            if (checkBox.isChecked()){
                                //点击了
                                sharedPreferences.edit().putBoolean("hide",true).apply();
                            }
                            cancelANObject(downloadListObject);
                            break;
                    }
                    dialog.dismiss();
                }
            };
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            checkBox = new CheckBox(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin= DensityUtil.dip2px(20);
            checkBox.setText(OtherAppUtil.getLangStr("dont_show_again"));
            checkBox.setLayoutParams(layoutParams);
            linearLayout.addView(checkBox);

            // getActivity must return an attached Activity for the builder to work.
            androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.total_material_design_alert_dialog)
                    .setTitle(OtherAppUtil.getLangStr("warning"))
                    .setMessage(String.format(OtherAppUtil.getLangStr("delete_alert_dialog_hint"), downloadListObject.tour_name))
                    .setView(linearLayout)
                    .setPositiveButton(OtherAppUtil.getLangStr("is_No"), onClickListener)
                    .setNegativeButton(OtherAppUtil.getLangStr("is_Yes"), onClickListener)
                    .create();
            if (!hide){
                alertDialog.show();
            }
        }

    }

    /**
     * Asks DownloadService, by broadcast, to delete the item; the row is removed only when
     * updateDownloadFileDelete is called. A null item sends nothing.
     */
    public void cancelANObject(DownloadDataBaseObject downloadListObject) {
        if (null != downloadListObject) {
            DownloadService.sendDeleteDownloadItemBroadcast(getContext(),
                    downloadListObject.tour_id, downloadListObject.tour_type);
        }
    }


    //判断网络并执行
    private void pause(DownloadDataBaseObject downloadDataBaseObject){
        // Acts as a toggle. A running item is sent a pause broadcast and flagged paused here but
        // stays in progressList, since updateDownloadPause is the method that moves items to
        // pauseList. A paused item goes through the resume path below.
        if (!downloadDataBaseObject.isPause()) {
            //如果没有暂停

            Loge("downloadDataBaseObject","query:已经暂停"+downloadDataBaseObject.isPause());
            DownloadService.sendPauseDownloadBroadcast(getContext(),
                    downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type);
            downloadDataBaseObject.setPause();
            Loge("downloadDataBaseObject","query:现在呢"+downloadDataBaseObject.isPause());
            downloadingAdapter.notifyDataSetChanged();
        } else {
            Loge("downloadDataBaseObject", "query:没有暂停" );
            DownloadDataPackageObject downloadDataPackageObject;
            // Builds the request the service needs to restart, from the item's name, id, type and
            // stored lengths.
            downloadDataPackageObject = new DownloadDataPackageObject(downloadDataBaseObject.tour_name,
                    downloadDataBaseObject.tour_id,
                    downloadDataBaseObject.tour_type,
                    downloadDataBaseObject.audioDownloadLength,
                    downloadDataBaseObject.audioDownloadLength,
                    downloadDataBaseObject.dataDownloadLength);
            // The part codes are added together: 21 for audio and 1 for data, so both parts give
            // 22.
            int downloadType = 0;

            boolean downloadAudioEnable = downloadDataBaseObject.isDownloadAudio;
            boolean downloadDataEnable = downloadDataBaseObject.isDownloadData;

            if (downloadAudioEnable) {
                downloadType += 21;
            }
            if (downloadDataEnable) {
                downloadType += 1;
            }

            downloadDataPackageObject.downloadType = downloadType;
            Loge("downloadDataBaseObject","pauseList.size()="+pauseList.size());
            Loge("downloadDataBaseObject","progressList.size()="+progressList.size());
            int pauseIndex=-1;

            //判断网络状态
            int flag = MyApp.checkNetworkStatus();
            // A status of 0 means there is no network: a toast is shown and the item stays paused,
            // in pauseList.
            if(flag==0){
                Toast.makeText(getContext(), OtherAppUtil.getLangStr("no_network"), Toast.LENGTH_SHORT).show();
            }else{
                // The item is marked as resumed before the lists change, so rebinding draws it
                // with the running look.
                downloadDataBaseObject.setRusume();
                for(int i=0;i<pauseList.size();i++){
                    DownloadDataBaseObject t = pauseList.get(i);
                    if(t.tour_id==downloadDataBaseObject.tour_id
                            &&t.tour_type==downloadDataBaseObject.tour_type){
                        pauseIndex=i;
                        pauseList.remove(i);
                    }
                }
                // The resumed item is appended to progressList, which places it just above all
                // paused rows.
                progressList.add(downloadDataBaseObject);
                int progressIndex=progressList.size()-1;
                Loge("downloadDataBaseObject","1 pauseList.size()="+pauseList.size());
                Loge("downloadDataBaseObject","1 progressList.size()="+progressList.size());
                if(pauseIndex!=-1) {
                    downloadingAdapter.notifyItemMoved(pauseIndex, progressIndex);
                }
                // The full notify redraws every row so the screen matches both lists after the
                // move.
                downloadingAdapter.notifyDataSetChanged();
                // The service is told to start only after the local lists have been updated.
                DownloadService.sendAddDownloadBoradcast(getContext(), downloadDataPackageObject);
                Loge("downloadDataBaseObject","DownloadService.sendAddDownloadBoradcast called");
                Log.e("zhouxi","query:p0");
            }
        }
    }

    /**
     * Adds a line to a log file named after filename plus .log, through MyApp.saveLog.
     */
    private void Loge(String filename,String s){
        MyApp.saveLog(s,filename+".log");
    }
    /**
     * Draws one row per item across the fragment's two lists, running items first. It reads the
     * fragment's tracked-row fields to draw live progress on the single matching row.
     */
    public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.DownloadingViewHolder> {
        private
        List<DownloadDataBaseObject> progress;
        private
        List<DownloadDataBaseObject> pause;
        private Drawable btn_total_downloading_continue;
        private Drawable btn_total_downloading_pause;
        private Context context;
        public DownloadingAdapter(Context context,
                                  List<DownloadDataBaseObject> progress,
                                  List<DownloadDataBaseObject> pause
        ) {
            this.context = context;
            this.progress = progress;
            this.pause = pause;
            // Stable ids let RecyclerView keep track of each item across the many
            // notifyDataSetChanged calls; getItemId supplies them.
            setHasStableIds(true);
            // Both button drawables are loaded once and shared by every row.
            btn_total_downloading_continue = context.getResources().getDrawable(R.drawable.btn_total_downloading_continue);
            btn_total_downloading_pause = context.getResources().getDrawable(R.drawable.btn_total_downloading_stop);
        }

        @Override
        public long getItemId(int position) {
            DownloadDataBaseObject downloadDataBaseObject = getDownloadDataBaseObject(position);
            // The id combines type and tour id. Example: type 2 and id 35 give 2000035. Items stay
            // distinct while tour_id is between 0 and 999999.
            return downloadDataBaseObject.tour_type * 1000000 + downloadDataBaseObject.tour_id;
        }

        /**
         * Maps a combined position to its list, using the same layout as getDataPosition. Example:
         * with two running and three paused items, position 4 returns pause.get(2). Positions
         * outside the range, including the -1 that getLayoutPosition can return, give null.
         */
        private DownloadDataBaseObject getDownloadDataBaseObject(int position){
            DownloadDataBaseObject downloadDataBaseObject = null;
            if (position<(progress.size()+pause.size())){
                if (position >= 0 && position <= (progress.size()-1)){
                    //progress
                    downloadDataBaseObject = progress.get(position);
                }else if (position >=progress.size() && position <=(progress.size()+pause.size()-1)){
                    //暂停列表
                    int i = position - progress.size();
                    downloadDataBaseObject = pause.get(i);
                }

            }
            return downloadDataBaseObject;
        }

        @Override
        public DownloadingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_downloading_fragment_item, parent, false);
            return new DownloadingViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(DownloadingViewHolder holder, int position) {
            // The progress is reset first because holders are reused from other rows and would
            // otherwise show an old value.
            holder.progressBar.setProgress(0);
            DownloadDataBaseObject downloadDataBaseObject = getDownloadDataBaseObject(position);
            if (downloadDataBaseObject != null) {
                int id = downloadDataBaseObject.tour_id;
                int type = downloadDataBaseObject.tour_type;
                // The title shows the sum of both part lengths, formatted by
                // StringProcesser.processByte, whether or not each part is enabled.
                long hadSize = (downloadDataBaseObject.audioDownloadLength + downloadDataBaseObject.dataDownloadLength);
                holder.tv_name.setText(downloadDataBaseObject.tour_name+"("+ StringProcesser.processByte(hadSize)+")");
                String typeString = "";
                // Type 0 gets the city label and 2 the scene label; any other type gets no label.
                if (type == 0) {
                    typeString = OtherAppUtil.getLangStr("city");
                } else if (type == 2) {
                    typeString = OtherAppUtil.getLangStr("scene");
                }
                String data = "";
                // allHadSize adds up only the enabled parts and serves as the denominator of the
                // paused percentage.
                long allHadSize = 0;
                if (downloadDataBaseObject.isDownloadAudio) {
                    data = typeString + OtherAppUtil.getLangStr("audio_data")+ ":" +  StringProcesser.processByte(downloadDataBaseObject.audioDownloadLength) + "\t";
                    allHadSize = downloadDataBaseObject.audioDownloadLength;
                }

                if (downloadDataBaseObject.isDownloadData) {
                    data += typeString + OtherAppUtil.getLangStr("offline_data") + ":" + StringProcesser.processByte(downloadDataBaseObject.dataDownloadLength);
                    allHadSize += downloadDataBaseObject.dataDownloadLength;
                }
                holder.tv_data.setText(data);
                // The detail text is filled in but kept hidden.
                holder.tv_data.setVisibility(View.GONE);
                holder.tv_download_status.setVisibility(View.VISIBLE);
                holder.tv_download_status.setVisibility(View.VISIBLE);
                //判断是否暂停 暂停添加已经下载多少了...
                if(downloadDataBaseObject.isPause()){
                    // A paused row hides its status text and bar, shows the continue icon, and
                    // reports how much of the download is cached on disk.
                    holder.tv_download_status.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.btn_pause.setBackgroundDrawable(btn_total_downloading_continue);
                    //加进度
                    long hadLength = 0;

                    long audioCachedSize = 0;
                    if (downloadDataBaseObject.isDownloadAudio) {
                        // getCachedFileSize takes the same part codes, 21 for audio and 1 for
                        // data.
                        audioCachedSize = DownloadService.getCachedFileSize(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type, 21);
                        hadLength += audioCachedSize;
                    }
                    long dataCachedSize =0;
                    // The data cache counts only while the data part is unfinished
                    // (updateDownloadSuccess sets its status to 0) and no audio cache was found.
                    if (downloadDataBaseObject.isDownloadData &&
                            downloadDataBaseObject.dataDownloadStatus != 0 && audioCachedSize == 0) {
                        dataCachedSize = DownloadService.getCachedFileSize(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type, 1);
                        hadLength += dataCachedSize;
                    }

                    if (hadLength > 0) {
                        int progress =0;
                        if (allHadSize>0){
                            // Example: 300 cached bytes out of 1200 gives 25%. When allHadSize is
                            // 0 the value stays at 0.
                            progress=(int)(hadLength*100/allHadSize);
                        }

                        holder.tv_cached_size.setVisibility(View.VISIBLE);
                        holder.tv_cached_size.setText(OtherAppUtil.getLangStr("txt_download_is_done") + progress+"%");
                    } else {
                        holder.tv_cached_size.setVisibility(View.GONE);
                    }
                }else{
                    // A running row that is not tracked shows the wait text and the pause icon.
                    holder.tv_cached_size.setVisibility(View.GONE);
                    //正常状态
                    holder.tv_download_status.setText(OtherAppUtil.getLangStr("wait"));
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.btn_pause.setBackgroundDrawable(btn_total_downloading_pause);
                }
                //如果是同一个
                if (id == DownloadingFragment.this.id && type == DownloadingFragment.this.type ) {
                    // Only the tracked row gets live progress; every other row keeps the text set
                    // above and a bar at zero.
                    boolean audioEnable = downloadDataBaseObject.isDownloadAudio;
                    boolean dataEnable = downloadDataBaseObject.isDownloadData;
                    long allSize = 0;
                    if (dataEnable) {
                        allSize += downloadDataBaseObject.dataDownloadLength;
                    }
                    if (audioEnable) {
                        allSize += downloadDataBaseObject.audioDownloadLength;
                    }
                    MyApp.saveLog("dataType = " + dataType + " isDownloadAudio="+audioEnable +" isDownloadData="+dataEnable+" now="+now +" all=" +allSize,"downloadDataBaseObject.log");
                    long size = 0;
                    int percent = 0;
                    holder.progressBar.setMax(100);
                    // The percentage compares now with the size of the part named by dataType,
                    // worked out in double. Example: now 1536000 and audioDownloadLength 6144000
                    // with dataType 21 give 25. Any other dataType leaves the size and percentage
                    // at 0.
                    if (dataType == 1) {
                        size = downloadDataBaseObject.dataDownloadLength;
                        if (size > 0) {
                            percent = (int) (now * 100d / (double) size);
                        }
                    }else if (dataType == 21){
                        size = downloadDataBaseObject.audioDownloadLength;
                        if (size > 0) {
                            percent = (int) (now * 100d / (double) size);
                        }
                    }
                    holder.progressBar.setProgress(percent);
                    String a = getDownloadMsg(dataType, now, size);
                    holder.tv_download_status.setText(a);
                    // During unzipping the byte text is replaced by the part label followed by the
                    // unzip_now text.
                    if (workType == 1) {
                        String b = "";
                        if (dataType == 21) {
                            b=OtherAppUtil.getLangStr("audio_data");
                        }else if (dataType == 1){
                            b=OtherAppUtil.getLangStr("offline_data");
                        }
                        holder.tv_download_status.setText( b+ OtherAppUtil.getLangStr("unzip_now"));
                    }
                } else {
                    // Rows that are not tracked keep the bar at zero.
                    holder.progressBar.setProgress(0);
                }
            }

        }

        @Override
        public int getItemCount() {
            // The same total as the fragment's size, so positions map one-to-one onto the two
            // lists.
            return progress.size() + pause.size();
        }

        public class DownloadingViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_main;
            public TextView tv_name;
            public TextView tv_data;
            public TextView tv_download_status;
            public Button btn_cancel;
            public ProgressBar progressBar;
            public Button btn_pause;
            public TextView tv_cached_size;

            public DownloadingViewHolder(View itemView) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_data = (TextView) itemView.findViewById(R.id.tv_data);
                tv_download_status = (TextView) itemView.findViewById(R.id.tv_download_status);
                btn_cancel = (Button) itemView.findViewById(R.id.btn_cancel);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                btn_pause = (Button) itemView.findViewById(R.id.btn_pause);
                tv_cached_size = (TextView) itemView.findViewById(R.id.tv_cached_size);
                // The position is read when the tap happens, so it reflects any moves since
                // binding, and the item is looked up again at that moment.
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getLayoutPosition();
                        DownloadDataBaseObject downloadDataBaseObject = getDownloadDataBaseObject(position);
                        showDeleteAlertDialog(downloadDataBaseObject);
                    }
                });
                btn_pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getLayoutPosition();
                        DownloadDataBaseObject downloadDataBaseObject = getDownloadDataBaseObject(position);
                        // The same button pauses a running item or resumes a paused one, depending
                        // on the item's current flag.
                        pause(downloadDataBaseObject);
                    }
                });
            }
        }

        /**
         * The label comes from dataType: 1 gives the data package text and 21 the audio package
         * text. It is followed by the received and total sizes from OtherUtil.FormatFileSize, with
         * one decimal for the received amount and none for the total. Any other dataType gives an
         * empty label before the space.
         */
        private String getDownloadMsg(int dataType, long now, long size) {
            String msg = "";
            if (dataType==1) {
                msg = OtherAppUtil.getLangStr("data_package");
            } else if (dataType==21) {
                msg = OtherAppUtil.getLangStr("audio_package");
            }
            return msg + " " + (OtherUtil.FormatFileSize(now, "0.0") + "/" + OtherUtil.FormatFileSize(size, "0"));
        }
    }

}
