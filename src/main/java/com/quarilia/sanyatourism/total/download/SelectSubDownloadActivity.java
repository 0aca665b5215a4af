/*
 * Lets the user pick which parts of a download package to queue: the package's own data and audio,
 * and the audio of each of its sub-items. onCreate reads the package and its defaults from the
 * intent. It drops sub-items with no audio size or with audio status 0, moves the current sub-item
 * to the front, builds the screen in code and hands the package to DownloadAdapter. The adapter
 * and the activity share one selection map keyed by item name plus "_1" or "_21". Row clicks
 * toggle keys in that map and report back through onRecyclerOnClick, while the toolbar checkbox
 * fills or empties it through onCheckedChanged. The bottom bar turns the map into downloadType
 * values, sends the chosen objects to DownloadService and closes the screen.
 */
package com.quarilia.sanyatourism.total.download;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.collection.ArrayMap;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.AssetsUtil;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.total.common.StringProcesser;
import com.quarilia.sanyatourism.total.model.DownloadDataPackageObject;
import com.quarilia.sanyatourism.total.model.OnRecyclerOnClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the row-click callback of its adapter and as the change listener of the toolbar
 * select-all checkbox, so the selection logic lives in those two methods and in the adapter's
 * binding.
 */
public class SelectSubDownloadActivity extends MyActivity implements OnRecyclerOnClickListener, CompoundButton.OnCheckedChangeListener {

    private AppCompatCheckBox checkBox;
    private DownloadAdapter downloadAdapter;
    public static int GOTO_SelectSubDownloadActivity = 11222;
    private String TAG = "SelectSubDownloadActivity";
    /**
     * Mirrors whether the select-all checkbox is checked. The adapter also reads it, so every
     * selectable row draws as checked while it is true, even before that row's key is in the map.
     */
    private boolean isSelectAll;
    /**
     * Set to true around programmatic setChecked calls so that onCheckedChanged leaves the
     * selection map alone. It must be set back to false right after each such call.
     */
    private boolean isNoAction;
    /**
     * Read from the intent. When this flag or isFromSingleVersion is true, the download click
     * opens DownloadActivity before finishing.
     */
    private boolean isFromWorldVersion;
    private boolean isFromSingleVersion;

    private DownloadDataPackageObject downloadDataPackageObject;
    private RelativeLayout rl_download;
    private TextView tv_download_text;
    /**
     * Height of the bottom download bar, 56dp converted to pixels in onCreate. It is also the
     * distance the slide animations travel.
     */
    private int rl_download_height = 0;
    private AnimationSet showDownloadButtonAnimation;
    private AnimationSet hideDownloadButtonAnimation;
    /**
     * Default download kind from the intent, or -1 when absent. needDownloadData and
     * needDownloadAudio test it to decide which rows start pre-checked.
     */
    private int defaultDownType;
    /**
     * Id and type of the current item from the intent, each -1 when absent. The matching sub-item
     * is moved to the top, and its audio is pre-checked when defaultDownType allows.
     */
    private int now_id;
    private int now_type;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service is started before any of the DownloadService status lookups below.
        DownloadService.startDownloadService(SelectSubDownloadActivity.this);

        rl_download_height = DensityUtil.dip2px(56);
        //得到子项目信息
        Intent intent = getIntent();
        // Only a DownloadDataPackageObject extra is accepted. A missing object, or one of another
        // type, ends the screen before any view is built.
        Serializable object = intent.getExtras().getSerializable("object");
        if (object == null) {
            finish();
            return;
        }
        if (object instanceof DownloadDataPackageObject) {
            downloadDataPackageObject = (DownloadDataPackageObject) object;
        } else {
            finish();
            return;
        }
        // Each of these extras falls back to -1 or false when it is absent.
        defaultDownType = intent.getExtras().getInt("defaultDownType", -1);
        now_id = intent.getExtras().getInt("id", -1);
        now_type = intent.getExtras().getInt("type", -1);
        isFromSingleVersion = intent.getExtras().getBoolean("isFromSingleVersion", false);
        isFromWorldVersion = intent.getExtras().getBoolean("isFromWorldVersion", false);

        // The intent values and each sub name, before and after filtering, are appended to the
        // activity's log file.
        MyApp.saveLog("现在:now_id=" + now_id + ",now_type=" + now_type + ",默认下载的类型:" + defaultDownType, "SelectSubDownloadActivity.log");
        MyApp.saveLog("现在:isFromWorldVersion=" + isFromWorldVersion + ",isFromSingleVersion=" + isFromSingleVersion
                + ",默认下载的类型:" + defaultDownType, "SelectSubDownloadActivity.log");
        MyApp.saveLog("现在:downloadDataPackageObject.getId()=" + downloadDataPackageObject.getId() + ",downloadDataPackageObject.getType()=" + downloadDataPackageObject.getType()  + ",默认下载的类型:" + defaultDownType, "SelectSubDownloadActivity.log");

        // Sub-items are filtered and reordered here, and the result replaces the package's sub
        // list. The adapter, the select-all count and the download click therefore all see only
        // the filtered list.
        List<DownloadDataPackageObject> downloadDataPackageSubObjectsTmp = downloadDataPackageObject.getSub();
        if(downloadDataPackageSubObjectsTmp != null && downloadDataPackageSubObjectsTmp.size()>0 ){
            for (int i=0;i<downloadDataPackageSubObjectsTmp.size();i++){
                MyApp.saveLog("downloadDataPackageSubObjectsTmp "+i+" "+downloadDataPackageSubObjectsTmp.get(i).getName(),
                        "SelectSubDownloadActivity.log");
            }
            List<DownloadDataPackageObject> downloadDataPackageSubObjects = new ArrayList<>();
            for (int i=0;i<downloadDataPackageSubObjectsTmp.size();i++) {
                DownloadDataPackageObject tmpObject = downloadDataPackageSubObjectsTmp.get(i);
                // Status 0 from isThisItemDownload for kind 21 is the value the adapter labels as
                // done. Such sub-items are dropped, and so are sub-items with audiosize 0.
                // Example: of three subs, one done and one with size 0, the list keeps one entry.
                boolean isAudioDownloaded = DownloadService.isThisItemDownload(tmpObject.getId(), tmpObject.getType(), 21) == 0 ? true : false;
                if (tmpObject.getAudiosize() > 0 && !isAudioDownloaded){
                    downloadDataPackageSubObjects.add(tmpObject);
                }
            }
            for (int i=0;i<downloadDataPackageSubObjects.size();i++){
                MyApp.saveLog("downloadDataPackageSubObjects "+i+" "+downloadDataPackageSubObjects.get(i).getName(),
                        "SelectSubDownloadActivity.log");
            }
            //把当前选中的子项目移到第一位
            if (now_id != -1 && now_type != -1 && now_type != 0) {
                // Starting from the list's emptiness keeps get(0) from running on an empty list.
                boolean isfind = !downloadDataPackageSubObjects.isEmpty();
                int i = 0;
                // Walks the indexes until the match is found or the end is reached. With entries
                // a,b,c,d and the match at index 2, c is removed and reinserted at 0, giving
                // c,a,b,d, and the walk stops.
                while (isfind) {
                    DownloadDataPackageObject subobject = downloadDataPackageSubObjects.get(i);
                    if (subobject.getId() == now_id && subobject.getType() == now_type) {
                        downloadDataPackageSubObjects.remove(i);
                        downloadDataPackageSubObjects.add(0, subobject);
                        isfind = false;
                    }
                    i++;
                    // When i reaches the size, the walk ends without a match. The
                    // remove-and-reinsert above leaves the size unchanged, so this bound stays
                    // valid.
                    if (i == downloadDataPackageSubObjects.size()) {
                        isfind = false;
                    }
                }
            }
            downloadDataPackageObject.setSub(downloadDataPackageSubObjects);
        }
        // The whole screen is built in code: a vertical root holds the inflated toolbar and a
        // content column with the list above the download bar.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        //添加toolbar
        Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.view_toolbar, null);
        linearLayout.addView(toolbar);

        //往Toolbar添加一个自定义布局
        RelativeLayout relativeLayout = new RelativeLayout(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, DensityUtil.dip2px(56));

        relativeLayout.setLayoutParams(lp);
        //往自定义布局上添加文字
        final TextView textView = new TextView(this);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(-2, -2);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        textView.setTextColor(ContextCompat.getColor(this, R.color.color_orange));
        textView.setTextSize(20);
        textView.setLayoutParams(lp2);
        relativeLayout.addView(textView);

        //往自定义布局上添加CheckBox
        checkBox = new AppCompatCheckBox(this);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(-2, -2);
        lp3.addRule(RelativeLayout.CENTER_VERTICAL);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp3.rightMargin = DensityUtil.dip2px(16);
        checkBox.setLayoutParams(lp3);
        relativeLayout.addView(checkBox);
        // onCheckedChanged runs on every state change of this box, whether from the user or from
        // code, unless isNoAction is set or the listener is removed.
        checkBox.setOnCheckedChangeListener(this);

        //往Toolbar添加自定义布局
        toolbar.addView(relativeLayout);

        //内容布局
        LinearLayout linearLayoutMain = new LinearLayout(this);
        LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(-1, -1);
        linearLayoutMain.setOrientation(LinearLayout.VERTICAL);
        linearLayoutMain.setLayoutParams(lpl);
        linearLayout.addView(linearLayoutMain);

        //下载列表布局
        RecyclerView recyclerView = new RecyclerView(this);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-1, -1);
        // Weight 1 lets the list take all the height left after the 56dp download bar below it.
        lp1.weight = 1;
        recyclerView.setLayoutParams(lp1);
        linearLayoutMain.addView(recyclerView);

        //关闭item变化动画
        final SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // With change animations off, notifyItemChanged after a row click redraws that row's
        // checkbox at once instead of cross-fading between two holders.
        animator.setSupportsChangeAnimations(false);

        //自定义下载触发布局
        rl_download = new RelativeLayout(this);
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(-1, DensityUtil.dip2px(56));
        rl_download.setLayoutParams(lp4);
        rl_download.setOnClickListener(onDownloadClickListener);
        linearLayoutMain.addView(rl_download);
        // A 1dp line along the top edge separates the bar from the list.
        View viewline = new View(this);
        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(-1, DensityUtil.dip2px(1));
        lp6.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        viewline.setLayoutParams(lp6);
        viewline.setBackgroundColor(ContextCompat.getColor(this,R.color.item_color_default));
        rl_download.addView(viewline);
        rl_download.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
        // The theme's selectable-item background replaces the white fill to give press feedback.
        // If reading the attribute throws, the white background set above stays.
        try {
            int[] attrs = new int[]{android.R.attr.selectableItemBackground};
            TypedArray a = getTheme().obtainStyledAttributes(attrs);
            Drawable bg = a.getDrawable(0);
            a.recycle();
            rl_download.setBackgroundDrawable(bg);
        } catch (Exception e) {
        }

        //文字描述布局
        tv_download_text = new TextView(this);
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(-2, -2);
        lp5.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv_download_text.setLayoutParams(lp5);
        tv_download_text.setTextSize(18);

        rl_download.addView(tv_download_text);
        tv_download_text.setText(OtherAppUtil.getLangStr("txt_download"));
        tv_download_text.setTextColor(ContextCompat.getColor(this,R.color.total_color_primary));
        setContentView(linearLayout);

        String name = downloadDataPackageObject.getName();
        // The name goes both to the toolbar title and to the custom orange text view.
        toolbar.setTitle(name);
        textView.setText(name);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(toolbar);
        // The back arrow behaves like the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps a reference to the same package object, whose sub list was replaced
        // above.
        downloadAdapter = new DownloadAdapter(downloadDataPackageObject);
        downloadAdapter.setOnRecyclerOnClickListener(this);
        recyclerView.setAdapter(downloadAdapter);

        // animation

        showDownloadButtonAnimation = new AnimationSet(true);
        TranslateAnimation trasAnimation = new TranslateAnimation(0.0F, 0.0F, rl_download_height, 0.0F);
        trasAnimation.setDuration(200);
        trasAnimation.setInterpolator(new LinearInterpolator());
        showDownloadButtonAnimation.addAnimation(trasAnimation);
        showDownloadButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                rl_download.setVisibility(View.VISIBLE);
                rl_download.clearAnimation();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        // The reverse slide moves the bar down by its own height over 200 ms and sets it GONE at
        // the end.
        hideDownloadButtonAnimation = new AnimationSet(true);
        TranslateAnimation trasAnimation10 = new TranslateAnimation(0.0F, 0.0F, 0.0F, rl_download_height);
        trasAnimation10.setDuration(200);
        trasAnimation10.setInterpolator(new LinearInterpolator());
        hideDownloadButtonAnimation.addAnimation(trasAnimation10);
        hideDownloadButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                rl_download.setVisibility(View.GONE);
                rl_download.clearAnimation();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        // Same downward slide with zero duration, so running it would hide the bar at once through
        // its end listener.
        TranslateAnimation trasAnimation11 = new TranslateAnimation(0.0F, 0.0F, 0.0F, rl_download_height);
        trasAnimation11.setDuration(0);
        trasAnimation11.setInterpolator(new LinearInterpolator());
        trasAnimation11.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                rl_download.setVisibility(View.GONE);
                rl_download.clearAnimation();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        // Hides the bar from the start when every audio part that hideDownloadButtonCheck looks at
        // is already done.
        if (hideDownloadButtonCheck(downloadDataPackageObject)) {
            rl_download.setVisibility(View.GONE);
        }
		// With an empty sub list there is nothing to select beyond the package itself. The
		// listener is removed before setChecked(true) so the call doesn't run onCheckedChanged and
		// fill the map. The box is then disabled so it stays that way.
		if(downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() ==0){
				checkBox.setOnCheckedChangeListener(null);
		        checkBox.setEnabled(false);
				checkBox.setChecked(true);
		}
        // For a package without subs, the bar is also hidden when every part with a size is done.
        // n counts parts with a size above 0, and i counts those with status 0. Audio done plus
        // data size 0 gives n=1 and i=1, which hides the bar. Both sizes 0 gives n=0 and i=0,
        // which hides it too.
        if (downloadDataPackageObject != null && downloadDataPackageObject.getSub().size() == 0) {
            int n = 0;
            int i = 0;
            if (downloadDataPackageObject.getAudiosize() > 0) {
                n++;
                i = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21) == 0 ? 1 : 0;
            }
            if (downloadDataPackageObject.getDatasize() > 0) {
                n++;
                i += DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1) == 0 ? 1 : 0;
            }
            if (n == i) {
                rl_download.setVisibility(View.GONE);
            }
            Log.e("tracer", "255232232:" + n + "," + i);
        }
    }

    @Override
    public void onRecyclerOnClick(int position, Object... objects) {
        Log.e(TAG, TAG + "isSelectAll:" + isSelectAll + "position:" + position);
        // Any click while everything is selected drops select-all. The box is unchecked under
        // isNoAction so onCheckedChanged skips cleanAll, and the other selections survive.
        if (isSelectAll) {
            isNoAction = true;
            checkBox.setChecked(false);
            isNoAction = false;
            isSelectAll = false;
            ArrayMap<String, Integer> isSelectedMap = downloadAdapter.getIsSelectedMap();
            // If the row was drawn checked only because of isSelectAll, the click added its key,
            // and this removal takes it back out. The row then ends up unchecked.
            if (objects[0] != null) {
                isSelectedMap.remove(objects[0]);
            }
        } else {
            //统计可勾选的项目数，与已勾选数相同时勾上全选
            int i = 0;
            if (downloadDataPackageObject != null) {
                if (downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() > 0) {
                    for (int j = 0; j < downloadDataPackageObject.getSub().size(); j++) {
                        DownloadDataPackageObject downloadDataPackageObjectS = downloadDataPackageObject.getSub().get(j);
                        int isDownloadingOrWaitDownload1 = DownloadService.isThisItemDownload(downloadDataPackageObjectS.getId(), downloadDataPackageObjectS.getType(), 21);
                        if (isDownloadingOrWaitDownload1 == -1) {
                            i++;
                        }
                    }
                }
                // In the single version the package adds one, for audio, only when the zip check
                // reports just the data zip. Both zips present, or any other result, adds nothing,
                // matching onCheckedChanged.
                if (isSingleVersion()) {
                    int isExistZip = AssetsUtil.isExistZip();
                    if (isExistZip == AssetsUtil.DATA_ZIP_EXIST + AssetsUtil.AUDIO_ZIP_EXIST) {
                    } else if (isExistZip == AssetsUtil.DATA_ZIP_EXIST) {
                        i++;
                    }
                } else {
                    // Otherwise each package part counts only if its size is above 0 and its
                    // status is -1.
                    if (downloadDataPackageObject.getAudiosize() > 0) {
                        int isDownloadingOrWaitDownload2 = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21);
                        if (isDownloadingOrWaitDownload2 == -1) {
                            i++;
                        }
                    }
                    if (downloadDataPackageObject.getDatasize() > 0) {
                        int isDownloadingOrWaitDownload3 = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1);
                        if (isDownloadingOrWaitDownload3 == -1) {
                            i++;
                        }
                    }
                }
            }
            // Example: two selectable subs plus package audio and data with status -1 give i=4, so
            // the box checks itself when the fourth key lands in the map. Keys that the adapter
            // added as defaults count toward the map size too.
            if (i == downloadAdapter.getIsSelectedMap().size()) {
                isNoAction = true;
                isSelectAll = true;
                checkBox.setChecked(true);
                isNoAction = false;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (!isNoAction) {
            if (b) {
                isSelectAll = true;
                // Clearing first means the map holds exactly the keys added below, plus any
                // defaults that the following rebind puts back.
                downloadAdapter.getIsSelectedMap().clear();
                if (downloadDataPackageObject != null) {
                    // In the single version only an audio key can be added, and only when the zip
                    // check reports just the data zip, the same test as the count in
                    // onRecyclerOnClick.
                    if (isSingleVersion()) {
                        int isExistZip = AssetsUtil.isExistZip();
                        if (isExistZip == AssetsUtil.AUDIO_ZIP_EXIST + AssetsUtil.DATA_ZIP_EXIST) {
                        } else if (isExistZip == AssetsUtil.DATA_ZIP_EXIST) {
                            downloadAdapter.getIsSelectedMap().put(downloadDataPackageObject.getName() + "_21", 21);
                        }
                    } else {
                        // Outside the single version, each package part whose status is -1 gets
                        // its key, built the same way the rows build it.
                        if (DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1) == -1) {
                            downloadAdapter.getIsSelectedMap().put(downloadDataPackageObject.getName() + "_1", 1);
                        }
                        if (DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21) == -1) {
                            downloadAdapter.getIsSelectedMap().put(downloadDataPackageObject.getName() + "_21", 21);
                        }
                    }
                    if (downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() > 0) {
                        // Each sub-item whose audio status is -1 gets its _21 key.
                        for (DownloadDataPackageObject downloadDataPackageObjectS : downloadDataPackageObject.getSub()) {
                            int isDownloadingOrWaitDownload1 = DownloadService.isThisItemDownload(downloadDataPackageObjectS.getId(), downloadDataPackageObjectS.getType(), 21);
                            if (isDownloadingOrWaitDownload1 == -1) {
                                downloadAdapter.getIsSelectedMap().put(downloadDataPackageObjectS.getName() + "_21", 21);
                            }
                        }
                    }
                }
                // Rebinding redraws every checkbox from the map and from isSelectAll.
                downloadAdapter.notifyDataSetChanged();
            } else {
                isSelectAll = false;
                // cleanAll empties the map and rebinds. Rows that are pre-checked by defaults put
                // their keys back during that rebind.
                downloadAdapter.cleanAll();
            }
            isNoAction = false;
        }
        Log.e(TAG, "isChecked:" + b + ",isSelectAll" + isSelectAll);
    }

    /**
     * True when GlobalParam reports app type 1. In that mode the package row's data always shows
     * as done, and its audio is judged by AssetsUtil.isExistZip as well as by the service status.
     */
    private boolean isSingleVersion(){
        return GlobalParam.getCurrentAppType() == 1;
    }

    /**
     * Returns true, meaning hide the bar, when the package is null or no audio part is left to
     * fetch. That holds when every sub with audio above 0 has status 0 and the package's own audio
     * is size 0 or status 0. Data is not looked at here; onCreate checks it separately for
     * packages without subs. Example: one sub with undone audio makes the result false, whatever
     * the package's audio.
     */
    private boolean hideDownloadButtonCheck(DownloadDataPackageObject packageObject) {
        if (packageObject == null)
            return true;
        boolean hideDownloadButton = false;
        boolean isAllSubomitemDownload = true;
        int audioDownload = 0;
		List<DownloadDataPackageObject> downloadDataPackageSubObjectsTmp = packageObject.getSub();
        if(downloadDataPackageSubObjectsTmp != null && downloadDataPackageSubObjectsTmp.size()>0 ){
            for (int i=0;i<downloadDataPackageSubObjectsTmp.size();i++) {
                DownloadDataPackageObject tmpObject = downloadDataPackageSubObjectsTmp.get(i);
                // audioDownload is 1 for status 0 and 0 otherwise. It is reused for each sub and
                // then for the package.
                audioDownload = DownloadService.isThisItemDownload(tmpObject.getId(),tmpObject.getType(), 21) == 0 ? 1:0;
                if (tmpObject.getAudiosize() > 0 && audioDownload == 0){
                    MyApp.saveLog("hideDownloadButton ="+false, "hideDownloadButtonCheck.log");
                    isAllSubomitemDownload = false;
                }
            }
        }
        audioDownload = DownloadService.isThisItemDownload(packageObject.getId(), packageObject.getType(), 21) == 0 ? 1:0;
        MyApp.saveLog("downloadDataPackageObject.audiosize ="+packageObject.getAudiosize(), "hideDownloadButtonCheck.log");
        if(packageObject.getAudiosize() > 0 && audioDownload == 0){
            MyApp.saveLog("hideDownloadButton ="+false, "hideDownloadButtonCheck.log");
        } else {
            hideDownloadButton = isAllSubomitemDownload;
        }
        MyApp.saveLog("hideDownloadButton ="+hideDownloadButton, "hideDownloadButtonCheck.log");
        return hideDownloadButton;
    }

    /**
     * Shows the package and its subs as titled sections and owns the selection map. With subs,
     * position 0 is a title, 1 is the package, 2 is a second title, and sub i sits at position
     * i+3. Without subs only the title and the package row exist.
     */
    public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_DATA = 2;
        private static final int TYPE_TITLE = 1;
        private OnRecyclerOnClickListener onClickListener = null;
        /**
         * Key is item name + "_" + kind (1 or 21), and the value is the kind. Because the key uses
         * the name, two items with the same name share one entry.
         */
        private ArrayMap<String, Integer> isSelectedMap;
        private DownloadDataPackageObject downloadDataPackageObject;

        public ArrayMap<String, Integer> getIsSelectedMap() {
            return isSelectedMap;
        }

        public DownloadAdapter(DownloadDataPackageObject downloadDataPackageObject) {
            this.downloadDataPackageObject = downloadDataPackageObject;
            isSelectedMap = new ArrayMap<>();
        }

        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public int getItemViewType(int position) {
            if (downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() > 0) {
                if (position == 0)
                    return TYPE_TITLE;
                else if (position == 2) {
                    return TYPE_TITLE;
                } else {
                    return TYPE_DATA;
                }
            } else {
                if (position == 0) {
                    return TYPE_TITLE;
                } else {
                    return TYPE_DATA;
                }
            }
        }

        @Override
        public int getItemCount() {
            if (downloadDataPackageObject != null) {
                if (downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() > 0) {
                    return downloadDataPackageObject.getSub().size() + 1 + 1 + 1;
                } else {
                    return 2;
                }
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TitleViewHolder) {
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                // Position 0 heads the package row, with a scene label when its type is 2 and a
                // city label otherwise. The only other title position is 2, which heads the
                // sub-items.
                if (position == 0) {
                    String title = OtherAppUtil.getLangStr("download_city_data");
                    if (downloadDataPackageObject != null) {
                        if (downloadDataPackageObject.getType() == 2) {
                            title = OtherAppUtil.getLangStr("download_scene_data");
                        }
                    }
                    titleViewHolder.tv_title.setText(title);
                } else {
                    titleViewHolder.tv_title.setText(OtherAppUtil.getLangStr("download_spot_audio"));
                }
            } else if (holder instanceof DataViewHolder) {
                DataViewHolder dataViewHolder = (DataViewHolder) holder;
                DownloadDataPackageObject downloadDataPackageObjectTmp = null;
                // Position 1 is the package. Any other data position maps to sub index position-3,
                // so position 5 maps to sub 2.
                if (position == 1) {
                    downloadDataPackageObjectTmp = downloadDataPackageObject;
                } else {
                    int arg1 = position - 3;
                    MyApp.saveLog("arg1-offset="+arg1, "SelectSubDownloadActivity.log");
                    downloadDataPackageObjectTmp = downloadDataPackageObject.getSub().get(arg1);
                    if(downloadDataPackageObjectTmp != null){
                        MyApp.saveLog("downloadDataPackageObjectTmp="+downloadDataPackageObjectTmp.getName(), "SelectSubDownloadActivity.log");
                    }else{
                        MyApp.saveLog("downloadDataPackageObjectTmp is null", "SelectSubDownloadActivity.log");
                    }
                }

                if (downloadDataPackageObjectTmp != null) {
                    dataViewHolder.tv_data_name.setText(downloadDataPackageObjectTmp.getName());
                    MyApp.saveLog("arg1="+position+",getName="+downloadDataPackageObjectTmp.getName(), "SelectSubDownloadActivity.log");
                    // The package row uses its data and audio areas as click targets. Type 0 can
                    // show both parts; type 2 shows audio only. Sub rows below show audio only and
                    // use the whole row as the target.
                    if(position==1) {
                        if (downloadDataPackageObjectTmp.getType() == 0) {

                            dataViewHolder.ll_main.setOnClickListener(null);
                            dataViewHolder.ll_main.setClickable(false);

                            //查看这项数据是否已经下载
                            if (downloadDataPackageObjectTmp.getDatasize() > 0) {
                                dataViewHolder.rl_data.setVisibility(View.VISIBLE);
                                //单馆版下载（内置在安装包内）
                                if (isSingleVersion()) {
                                    dataViewHolder.tv_data_download.setVisibility(View.VISIBLE);
                                    dataViewHolder.checkBoxData.setVisibility(View.GONE);
                                    dataViewHolder.rl_data.setOnClickListener(null);
                                    dataViewHolder.tv_data_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                                } else {
                                    int isDownloadingOrWaitDownload = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 1);
                                    // Status -1 is the only state that offers a checkbox. The
                                    // other values pick a label.
                                    if (isDownloadingOrWaitDownload == -1) {
                                        dataViewHolder.tv_data_download.setVisibility(View.GONE);
                                        dataViewHolder.checkBoxData.setVisibility(View.VISIBLE);
                                        //默认下载类型包含数据时默认勾选数据
                                        if (needDownloadData(defaultDownType)) {
                                            dataViewHolder.checkBoxData.setChecked(true);
                                            dataViewHolder.rl_data.setOnClickListener(null);
                                            isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_1", 1);
                                        } else {
                                            dataViewHolder.checkBoxData.setChecked(false);
                                            dataViewHolder.rl_data.setOnClickListener(new OnItemClickListener(dataViewHolder, 1));
                                            // Otherwise the box is drawn from the map, or drawn
                                            // checked for every row while isSelectAll is true.
                                            if (isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_1") == null && !isSelectAll) {
                                                dataViewHolder.checkBoxData.setChecked(false);
                                            } else {
                                                dataViewHolder.checkBoxData.setChecked(true);
                                            }
                                        }
                                    } else {
                                        dataViewHolder.tv_data_download.setVisibility(View.VISIBLE);
                                        dataViewHolder.checkBoxData.setVisibility(View.GONE);
                                        dataViewHolder.rl_data.setOnClickListener(null);
                                        // Status 2 reads as waiting and 0 as done. Status 1 reads
                                        // as downloading now only when getWaitListPosition returns
                                        // 0; otherwise it reads as waiting.
                                        if (isDownloadingOrWaitDownload == 2) {
                                            dataViewHolder.tv_data_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                                        } else if (isDownloadingOrWaitDownload == 0) {
                                            dataViewHolder.tv_data_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                                        } else if (isDownloadingOrWaitDownload == 1) {
                                            if (DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType()) == 0) {
                                                dataViewHolder.tv_data_download.setText(OtherAppUtil.getLangStr("download_now"));
                                            } else {
                                                dataViewHolder.tv_data_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                                            }
                                        }
                                    }
                                }
                                dataViewHolder.tv_data.setText(OtherAppUtil.getLangStr("offline_data") + ":" + StringProcesser.processByte(downloadDataPackageObjectTmp.getDatasize()));
                            } else {
                                dataViewHolder.rl_data.setVisibility(View.GONE);
                            }

                            //查看这项数据是否已经下载
                            if (downloadDataPackageObjectTmp.getAudiosize() > 0) {
                                //显示音频数据的布局
                                dataViewHolder.rl_audio.setVisibility(View.VISIBLE);

                                //关于音频下载
                                //单馆版下载（内置在安装包内）
                                if (isSingleVersion()) {
                                    // The audio counts as done when the zip check reports the
                                    // audio zip, alone or with the data zip, or when the service
                                    // status is 0.
                                    int isExistZip = AssetsUtil.isExistZip();
                                    boolean isAudio = false;
                                    if (isExistZip == AssetsUtil.AUDIO_ZIP_EXIST) {
                                        isAudio = true;
                                    } else if (isExistZip == AssetsUtil.AUDIO_ZIP_EXIST + AssetsUtil.DATA_ZIP_EXIST) {
                                        isAudio = true;
                                    }

                                    int isDownloadingOrWaitDownload = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);
                                    if (isDownloadingOrWaitDownload == 0) {
                                        isAudio = true;
                                    }

                                    if (isAudio) {
                                        dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                        dataViewHolder.checkBoxAudio.setVisibility(View.GONE);
                                        dataViewHolder.rl_audio.setOnClickListener(null);
                                        dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                                    } else if (isDownloadingOrWaitDownload == -1) {
                                        dataViewHolder.tv_audio_download.setVisibility(View.GONE);
                                        dataViewHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                                        //当前项目且默认下载类型包含语音时默认勾选语音
                                        if (now_id == downloadDataPackageObjectTmp.getId() && now_type == downloadDataPackageObjectTmp.getType()) {
                                            if (needDownloadAudio(defaultDownType)) {
                                                dataViewHolder.checkBoxAudio.setChecked(true);
                                                isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_21", 21);
                                                dataViewHolder.rl_audio.setOnClickListener(null);
                                            } else {
                                                dataViewHolder.checkBoxAudio.setChecked(false);
                                                dataViewHolder.rl_audio.setOnClickListener(new OnItemClickListener(dataViewHolder, 21));
                                                if (isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21") == null && !isSelectAll) {
                                                    dataViewHolder.checkBoxAudio.setChecked(false);
                                                } else {
                                                    dataViewHolder.checkBoxAudio.setChecked(true);
                                                }
                                            }
                                        } else {
                                            dataViewHolder.checkBoxAudio.setChecked(false);
                                            dataViewHolder.rl_audio.setOnClickListener(new OnItemClickListener(dataViewHolder, 21));
                                            if (isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21") == null && !isSelectAll) {
                                                dataViewHolder.checkBoxAudio.setChecked(false);
                                            } else {
                                                dataViewHolder.checkBoxAudio.setChecked(true);
                                            }
                                        }
                                    } else {
                                        // Status 1 or 2 leaves the audio part as a label only. The
                                        // whole row is made unclickable here as well.
                                        dataViewHolder.ll_main.setOnClickListener(null);
                                        dataViewHolder.ll_main.setClickable(false);
                                        dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                        dataViewHolder.checkBoxAudio.setVisibility(View.GONE);
                                        if (isDownloadingOrWaitDownload == 1) {
                                            if (DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType()) == 0) {
                                                dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_now"));
                                            } else {
                                                dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                                            }
                                        } else if (isDownloadingOrWaitDownload == 2) {
                                            dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                                        } else if (isDownloadingOrWaitDownload == 0) {
                                            dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                                        }
                                    }
                                } else {
                                    // Outside the single version the audio part follows the same
                                    // rules through bindAudioDownload.
                                    bindAudioDownload(dataViewHolder, downloadDataPackageObjectTmp);
                                }
                                dataViewHolder.tv_audio.setText(OtherAppUtil.getLangStr("audio_data") + ":" + StringProcesser.processByte(downloadDataPackageObjectTmp.getAudiosize()));
                            } else {
                                //隐藏音频数据的布局
                                dataViewHolder.rl_audio.setVisibility(View.GONE);
                            }
                        } else if (downloadDataPackageObjectTmp.getType() == 2) {
                            // A type 2 package has no data part. Its audio part follows the same
                            // rules as for type 0.
                            dataViewHolder.rl_data.setVisibility(View.GONE);
                            if (downloadDataPackageObjectTmp.getAudiosize() > 0) {
                                if (isSingleVersion()) {
                                    int isExistZip = AssetsUtil.isExistZip();
                                    boolean isAudio = false;
                                    if (isExistZip == AssetsUtil.AUDIO_ZIP_EXIST) {
                                        isAudio = true;
                                    } else if (isExistZip == AssetsUtil.AUDIO_ZIP_EXIST + AssetsUtil.DATA_ZIP_EXIST) {
                                        isAudio = true;
                                    }

                                    int isDownloadingOrWaitDownload = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);
                                    if (isDownloadingOrWaitDownload == 0) {
                                        isAudio = true;
                                    }

                                    if (isAudio) {
                                        dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                        dataViewHolder.checkBoxAudio.setVisibility(View.GONE);
                                        dataViewHolder.rl_audio.setOnClickListener(null);
                                        dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                                    } else if (isDownloadingOrWaitDownload == -1) {
                                        dataViewHolder.tv_audio_download.setVisibility(View.GONE);
                                        dataViewHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                                        if (now_id == downloadDataPackageObjectTmp.getId() && now_type == downloadDataPackageObjectTmp.getType()) {
                                            if (needDownloadAudio(defaultDownType)) {
                                                dataViewHolder.checkBoxAudio.setChecked(true);
                                                isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_21", 21);
                                                dataViewHolder.rl_audio.setOnClickListener(null);
                                                // Returning here keeps the general lines below from
                                                // unchecking the default-selected box and giving it
                                                // a listener. Nothing else in this bind is left to
                                                // run after them.
                                                return;
                                            }
                                        }
                                        dataViewHolder.checkBoxAudio.setChecked(false);
                                        dataViewHolder.rl_audio.setOnClickListener(new OnItemClickListener(dataViewHolder, 21));
                                        if (isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21") == null && !isSelectAll) {
                                            dataViewHolder.checkBoxAudio.setChecked(false);
                                        } else {
                                            dataViewHolder.checkBoxAudio.setChecked(true);
                                        }
                                    } else {
                                        // For any other status the text is first set to done, then
                                        // replaced by the status-specific label.
                                        dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                        dataViewHolder.checkBoxAudio.setVisibility(View.GONE);
                                        dataViewHolder.rl_audio.setOnClickListener(null);
                                        dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                                        if (isDownloadingOrWaitDownload == 0) {
                                            dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                                        } else if (isDownloadingOrWaitDownload == 2) {
                                            dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                                        } else if (isDownloadingOrWaitDownload == 1) {
                                            if (DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType()) == 0) {
                                                dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_now"));
                                            } else {
                                                dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                                            }
                                        }
                                    }
                                } else {
                                    bindAudioDownload(dataViewHolder, downloadDataPackageObjectTmp);
                                }
                            } else {
                                //隐藏音频数据的布局
                                dataViewHolder.rl_audio.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        // Sub rows have only an audio part, and the whole row toggles the _21 key.
                        int isDownloadingOrWaitDownload = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);
                        dataViewHolder.rl_data.setVisibility(View.GONE);
                        dataViewHolder.rl_audio.setVisibility(View.VISIBLE);
                        if (isDownloadingOrWaitDownload == -1) {
                            dataViewHolder.tv_audio_download.setVisibility(View.GONE);
                            dataViewHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                            // Holders are recycled, so a row made unclickable for another status
                            // in an earlier bind is made clickable again here.
                            dataViewHolder.ll_main.setClickable(true);
                            if (now_id == downloadDataPackageObjectTmp.getId() && now_type == downloadDataPackageObjectTmp.getType()) {
                                if (needDownloadAudio(defaultDownType)) {
                                    dataViewHolder.checkBoxAudio.setChecked(true);
                                    isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_21", 21);
                                    // A default-selected sub is keyed again on every bind and gets
                                    // no listener, so it stays selected.
                                    dataViewHolder.ll_main.setOnClickListener(null);
                                }else{
                                    if (isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21") == null && !isSelectAll) {
                                        dataViewHolder.checkBoxAudio.setChecked(false);
                                    } else {
                                        dataViewHolder.checkBoxAudio.setChecked(true);
                                    }
                                    dataViewHolder.ll_main.setOnClickListener(new OnItemClickListener(dataViewHolder, 21));
                                }
                            } else {
                                if (isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21") == null && !isSelectAll) {
                                    dataViewHolder.checkBoxAudio.setChecked(false);
                                } else {
                                    dataViewHolder.checkBoxAudio.setChecked(true);
                                }
                                dataViewHolder.ll_main.setOnClickListener(new OnItemClickListener(dataViewHolder, 21));
                            }
                        } else {
                            // Rows whose audio is queued, downloading or done lose their listener,
                            // so a recycled holder cannot toggle them.
                            dataViewHolder.ll_main.setOnClickListener(null);
                            dataViewHolder.ll_main.setClickable(false);
                            dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                            dataViewHolder.checkBoxAudio.setVisibility(View.GONE);
                            if (isDownloadingOrWaitDownload == 1) {
                                if (DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType()) == 0) {
                                    dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_now"));
                                } else {
                                    dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                                }
                            } else if (isDownloadingOrWaitDownload == 2) {
                                dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                            } else if (isDownloadingOrWaitDownload == 0) {
                                dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                            }
                        }
                        dataViewHolder.tv_audio.setText(OtherAppUtil.getLangStr("audio_data") + ":" + StringProcesser.processByte(downloadDataPackageObjectTmp.getAudiosize()));
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_title, parent, false);
                return new TitleViewHolder(view);
            } else if (viewType == TYPE_DATA) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_data, parent, false);
                return new DataViewHolder(view);
            }
            return null;
        }

        // 非单馆版时音频一栏的勾选与下载状态
        private void bindAudioDownload(DataViewHolder dataViewHolder, DownloadDataPackageObject downloadDataPackageObjectTmp) {
            // Same rules as the single-version audio branch but without the zip check. Status -1
            // offers the checkbox; any other status shows a label chosen by status.
            int isDownloadingOrWaitDownload = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);
            if (isDownloadingOrWaitDownload == -1) {
                dataViewHolder.tv_audio_download.setVisibility(View.GONE);
                dataViewHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                //当前项目且默认下载类型包含语音时默认勾选语音
                if (now_id == downloadDataPackageObjectTmp.getId() && now_type == downloadDataPackageObjectTmp.getType()) {
                    if (needDownloadAudio(defaultDownType)) {
                        dataViewHolder.checkBoxAudio.setChecked(true);
                        isSelectedMap.put(downloadDataPackageObjectTmp.getName() + "_21", 21);
                        dataViewHolder.rl_audio.setOnClickListener(null);
                    } else {
                        dataViewHolder.checkBoxAudio.setChecked(false);
                        dataViewHolder.rl_audio.setOnClickListener(new OnItemClickListener(dataViewHolder, 21));
                        if (isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21") == null && !isSelectAll) {
                            dataViewHolder.checkBoxAudio.setChecked(false);
                        } else {
                            dataViewHolder.checkBoxAudio.setChecked(true);
                        }
                    }
                } else {
                    dataViewHolder.checkBoxAudio.setChecked(false);
                    dataViewHolder.rl_audio.setOnClickListener(new OnItemClickListener(dataViewHolder, 21));
                    if (isSelectedMap.get(downloadDataPackageObjectTmp.getName() + "_21") == null && !isSelectAll) {
                        dataViewHolder.checkBoxAudio.setChecked(false);
                    } else {
                        dataViewHolder.checkBoxAudio.setChecked(true);
                    }
                }
            } else {
                dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                dataViewHolder.checkBoxAudio.setVisibility(View.GONE);
                dataViewHolder.rl_audio.setOnClickListener(null);
                // The done text is set first and then replaced for statuses 2 and 1. A status
                // outside -1 to 2 leaves it showing done.
                dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                if (isDownloadingOrWaitDownload == 0) {
                    dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                } else if (isDownloadingOrWaitDownload == 2) {
                    dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                } else if (isDownloadingOrWaitDownload == 1) {
                    if (DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType()) == 0) {
                        dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_now"));
                    } else {
                        dataViewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                    }
                }
            }
        }

        /**
         * Empties the selection and rebinds all rows so their checkboxes redraw. Default-selected
         * rows add their keys back as they bind.
         */
        public void cleanAll() {
            isSelectedMap.clear();
            notifyDataSetChanged();
        }

        /**
         * Holds one data row: the name, a data part (rl_data with its size text, checkbox and
         * status label) and an audio part laid out the same way.
         */
        public class DataViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_main;
            public TextView tv_data_name;
            public RelativeLayout rl_data;
            public TextView tv_data;
            public CheckBox checkBoxData;
            public TextView tv_data_download;
            public RelativeLayout rl_audio;
            public TextView tv_audio;
            public CheckBox checkBoxAudio;
            public TextView tv_audio_download;

            public DataViewHolder(View v) {
                super(v);
                ll_main = (LinearLayout)v.findViewById(R.id.ll_main);
                tv_data_name = (TextView) v.findViewById(R.id.tv_data_name);
                rl_data = (RelativeLayout) v.findViewById(R.id.rl_data);
                tv_data = (TextView) v.findViewById(R.id.tv_data);
                checkBoxData = (CheckBox) v.findViewById(R.id.checkBoxdata);
                tv_data_download = (TextView) v.findViewById(R.id.tv_data_download);
                // The status labels start with the done text, and onBindViewHolder replaces it for
                // each status.
                tv_data_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));

                rl_audio = (RelativeLayout) v.findViewById(R.id.rl_audio);
                tv_audio = (TextView) v.findViewById(R.id.tv_audio);
                checkBoxAudio = (CheckBox) v.findViewById(R.id.checkBoxaudio);
                tv_audio_download = (TextView) v.findViewById(R.id.tv_audio_download);
                tv_audio_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));

            }
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_title;

            public TitleViewHolder(View v) {
                super(v);
                tv_title = (TextView) v.findViewById(R.id.tv_title);
                // Placeholder text. onBindViewHolder sets the title for both title positions, 0
                // and 2.
                tv_title.setText(OtherAppUtil.getLangStr("download_city_audio"));
            }
        }

        /**
         * Click handler for a row's data or audio part. downloadType is the kind it toggles, 1 or
         * 21.
         */
        class OnItemClickListener implements View.OnClickListener {
            private RecyclerView.ViewHolder viewHolder;
            private int downloadType;

            public OnItemClickListener(RecyclerView.ViewHolder viewHolder, int downloadType) {
                this.viewHolder = viewHolder;
                this.downloadType = downloadType;
            }

            @Override
            public void onClick(View v) {
                String key = null;
                //判断是否是子项目
                int layoutPosition = viewHolder.getLayoutPosition();
                DownloadDataPackageObject downloadDataPackageObjectTmp =  null;
                if(layoutPosition == 1){
                    downloadDataPackageObjectTmp =  downloadDataPackageObject;
                }else{
                    downloadDataPackageObjectTmp =  downloadDataPackageObject.getSub().get(layoutPosition-3);
                }

                if (downloadDataPackageObjectTmp != null) {
                    // Toggles the key: a sub named X clicked on its audio gives key X_21, added
                    // when absent and removed when present. The row is then rebound so its
                    // checkbox shows the new state.
                    key = downloadDataPackageObjectTmp.getName() + "_" + downloadType;
                    if (isSelectedMap.get(key) == null) {
                        isSelectedMap.put(key, downloadType);
                    } else {
                        isSelectedMap.remove(key);
                    }
                    notifyItemChanged(layoutPosition);
                }
                // The activity is told after the map has changed, so onRecyclerOnClick compares
                // its count against the updated map. The key stays null when no object was found.
                if (onClickListener != null) {
                    onClickListener.onRecyclerOnClick(layoutPosition, key);
                }

            }
        }

    }

    //是否需要下载语音
    private boolean needDownloadAudio(int defaultDownType){
        // 22 is the combined kind, so both 21 and 22 include audio and pre-check the current
        // item's audio.
        return defaultDownType == 21 || defaultDownType == 22;
    }
    //是否需要下载数据
    private boolean needDownloadData(int defaultDownType){
        // Kinds 1 and 22 include data. With either, the package's data part is pre-checked
        // whenever its status is -1.
        return defaultDownType == 1 || defaultDownType == 22;
    }

    /**
     * Turns the selection map into download requests. When the map is empty it only shows a toast.
     */
    private View.OnClickListener onDownloadClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (downloadAdapter.getIsSelectedMap().size() > 0) {
                List<DownloadDataPackageObject> downloadDataPackageObjects = new ArrayList<>();
                String name = downloadDataPackageObject.getName();
                // The package's kind comes from its own keys: both keys give 22, only _21 gives
                // 21, and only _1 gives 1. With neither, the package is left out.
                boolean isAudio = downloadAdapter.getIsSelectedMap().containsKey(name+"_21");
                boolean isData = downloadAdapter.getIsSelectedMap().containsKey(name+"_1");
                if(isAudio || isData){
                    if(isAudio && isData){
                        downloadDataPackageObject.downloadType = 22;
                    }else if(isAudio){
                        downloadDataPackageObject.downloadType = 21;
                    }else if(isData){
                        downloadDataPackageObject.downloadType = 1;
                    }
                    downloadDataPackageObjects.add(downloadDataPackageObject);
                }

                List<DownloadDataPackageObject> downloadDataPackageObjectSubs = downloadDataPackageObject.getSub();
                if(downloadDataPackageObjectSubs != null && downloadDataPackageObjectSubs.size()>0) {
                    for (int i = 0; i < downloadDataPackageObjectSubs.size(); i++) {
                        DownloadDataPackageObject tmpDownloadDataPackageObject = downloadDataPackageObjectSubs.get(i);
                        // Sub-items are matched by their original name, so this lookup has to run
                        // before the name is rewritten below.
                        if (downloadAdapter.getIsSelectedMap().containsKey(tmpDownloadDataPackageObject.getName() + "_21")) {
                            tmpDownloadDataPackageObject.downloadType = 21;
                            // The chosen sub gets kind 21, and its name becomes "<package>-<sub>"
                            // on the object itself, so package A with sub B becomes A-B.
                            tmpDownloadDataPackageObject.name = name + "-" + tmpDownloadDataPackageObject.name;
                            downloadDataPackageObjects.add(tmpDownloadDataPackageObject);
                        }
                    }
                }

                // All chosen items go out in one broadcast: the package first when it was chosen,
                // then the subs in list order.
                DownloadService.sendAddDownloadBoradcast(SelectSubDownloadActivity.this, downloadDataPackageObjects);
                setResult(RESULT_OK);
                // Callers that set either flag get DownloadActivity opened with the package and
                // the single-version flag. Other callers only receive RESULT_OK.
                if (isFromSingleVersion || isFromWorldVersion) {
                    Intent intent = new Intent(v.getContext(), DownloadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromSingleVersion", isFromSingleVersion);
                    bundle.putSerializable("object", downloadDataPackageObject);
                    intent.putExtras(bundle);
                    v.getContext().startActivity(intent);
                }
                finish();
            } else {
                Toast.makeText(SelectSubDownloadActivity.this, "至少勾选一个项目", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    };
}
