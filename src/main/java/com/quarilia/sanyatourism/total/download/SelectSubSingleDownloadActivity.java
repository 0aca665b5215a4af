/*
 * Lets the user choose which parts of one downloadable package to queue: its offline data, its
 * audio, and the audio of each of its sub-items. onCreate builds the whole screen in code: a
 * toolbar holding the title and a select-all checkbox, a RecyclerView filled by DownloadAdapter,
 * and a bottom download bar. Choices live in the adapter's isSelectedMap under keys of the form
 * name + "_" + part type. Row clicks, the select-all checkbox and the bind code itself all read
 * and write this map, and DownloadService.isThisItemDownload decides which parts can still be
 * picked. Tapping the download bar turns the map into a list of packages with a downloadType,
 * sends that list to DownloadService, and finishes with RESULT_OK.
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
 * Acts as the row-click listener for its own adapter and as the listener for the select-all
 * checkbox, so both paths update the same selection state held in isSelectAll and the adapter map.
 */
public class SelectSubSingleDownloadActivity extends MyActivity implements OnRecyclerOnClickListener, CompoundButton.OnCheckedChangeListener {
    private String TAG = "SelectSubDownloadActivity";
    private RelativeLayout rl_download;
    private TextView tv_download_text;
    private DownloadAdapter downloadAdapter;

    private DownloadDataPackageObject downloadDataPackageObject;

    public static int GOTO_SelectSubDownloadActivity = 11222;
    /**
     * True while the select-all checkbox is treated as checked; the adapter's bind code also reads
     * it, and it forces every still-selectable checkbox to show as checked even when its key is
     * missing from the map.
     */
    private boolean isSelectAll;
    private AppCompatCheckBox checkBox;
    /**
     * Guard set around programmatic setChecked calls so that onCheckedChanged ignores them and
     * does not clear or refill the selection map.
     */
    private boolean isNoAction;
    /**
     * Pixel height of the 56dp download bar, used as the travel distance of the show and hide
     * slide animations so the bar moves exactly its own height.
     */
    private int rl_download_height = 0;
    /**
     * When either of these flags is true, a successful download click also opens DownloadActivity.
     */
    private boolean isFromWorldVersion;
    private boolean isFromSingleVersion;
    /**
     * Passed to needDownloadData and needDownloadAudio while binding, to decide whether a
     * still-selectable part starts pre-checked and locked.
     */
    private int defaultDownType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before any DownloadService status queries made below and by the adapter.
        DownloadService.startDownloadService(SelectSubSingleDownloadActivity.this);
        // Converted once here so both animations and the bar height stay in step.
        rl_download_height = DensityUtil.dip2px(56);
        Bundle bundle = getIntent().getExtras();
        // Expects the package under the "object" extra; anything that is not a
        // DownloadDataPackageObject leads to finish() in the else branches below.
        Serializable object = bundle.getSerializable("object");

        if (object != null && object instanceof DownloadDataPackageObject) {
            downloadDataPackageObject = (DownloadDataPackageObject) object;
            if (downloadDataPackageObject != null) {

                // Records the received package's type and id in SelectSubDownloadActivity.log
                // through MyApp.saveLog.
                MyApp.saveLog("现在:downloadDataPackageObject.type=" + downloadDataPackageObject.getType() + ",downloadDataPackageObject.id=" + downloadDataPackageObject.getId(), "SelectSubDownloadActivity.log");
                // The whole layout is created in code rather than inflated, with ll_main as the
                // vertical root passed to setContentView later.
                LinearLayout ll_main = new LinearLayout(SelectSubSingleDownloadActivity.this);
                ll_main.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ll_main.setOrientation(LinearLayout.VERTICAL);

                //Toolbar
                Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.view_toolbar, null);
                ll_main.addView(toolbar);

                //标题栏
                RelativeLayout rl_title = new RelativeLayout(SelectSubSingleDownloadActivity.this);
                rl_title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(56)));
                TextView tv_title = new TextView(SelectSubSingleDownloadActivity.this);
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
                tv_title.setTextColor(ContextCompat.getColor(SelectSubSingleDownloadActivity.this, R.color.color_orange));
                tv_title.setTextSize(20);
                tv_title.setLayoutParams(titleParams);

                rl_title.addView(tv_title);
                //Checkbox
                checkBox = new AppCompatCheckBox(SelectSubSingleDownloadActivity.this);
                RelativeLayout.LayoutParams checkboxParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                checkboxParams.addRule(RelativeLayout.CENTER_VERTICAL);
                checkboxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                checkboxParams.rightMargin = DensityUtil.dip2px(16);
                checkBox.setLayoutParams(checkboxParams);

                rl_title.addView(checkBox);
                checkBox.setOnCheckedChangeListener(this);

                // The title row sits inside the toolbar, so the checkbox stays in the toolbar next
                // to the name set further down.
                toolbar.addView(rl_title);


                //列表
                LinearLayout ll_list = new LinearLayout(SelectSubSingleDownloadActivity.this);
                LinearLayout.LayoutParams ll_list_Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ll_list.setOrientation(LinearLayout.VERTICAL);
                ll_list.setLayoutParams(ll_list_Params);
                ll_main.addView(ll_list);

                //RecyclerView
                RecyclerView rv = new RecyclerView(SelectSubSingleDownloadActivity.this);
                LinearLayout.LayoutParams rv_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // With weight 1 the list takes the height left after the 56dp bar below it, so the
                // bar stays pinned at the bottom.
                rv_params.weight = 1;
                rv.setLayoutParams(rv_params);
                ll_list.addView(rv);
                ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);

                //Button
                rl_download = new RelativeLayout(SelectSubSingleDownloadActivity.this);
                LinearLayout.LayoutParams ll_download_Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(56));
                rl_download.setLayoutParams(ll_download_Params);
                rl_download.setOnClickListener(onDownloadClickListener);
                ll_list.addView(rl_download);
                View divider = new View(SelectSubSingleDownloadActivity.this);
                RelativeLayout.LayoutParams params_divider = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(1));
                params_divider.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                divider.setLayoutParams(params_divider);
                divider.setBackgroundColor(ContextCompat.getColor(SelectSubSingleDownloadActivity.this, R.color.item_color_default));
                rl_download.addView(divider);
                rl_download.setBackgroundColor(ContextCompat.getColor(SelectSubSingleDownloadActivity.this, android.R.color.white));
                // Tries to swap the white background for the theme's selectableItemBackground to
                // get touch feedback; if the lookup throws, the white background set above stays.
                try {
                    int[] attrs = {android.R.attr.selectableItemBackground};
                    TypedArray a = getTheme().obtainStyledAttributes(attrs);
                    Drawable mSelectableItemBackground = a.getDrawable(0);
                    a.recycle();
                    // setBackgroundDrawable replaces the white background set just above;
                    // TypedArray.recycle runs first because the drawable was already read out.
                    rl_download.setBackgroundDrawable(mSelectableItemBackground);
                } catch (Exception ex) {

                }

                tv_download_text = new TextView(SelectSubSingleDownloadActivity.this);
                RelativeLayout.LayoutParams params_download = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params_download.addRule(RelativeLayout.CENTER_IN_PARENT);
                tv_download_text.setLayoutParams(params_download);
                tv_download_text.setTextSize(18F);
                rl_download.addView(tv_download_text);
                tv_download_text.setText(OtherAppUtil.getLangStr("txt_download"));
                tv_download_text.setTextColor(ContextCompat.getColor(SelectSubSingleDownloadActivity.this, R.color.total_color_primary));

                setContentView(ll_main);
                // The package name is shown both as the toolbar title and in the custom title text
                // view.
                String title = downloadDataPackageObject.getName();
                toolbar.setTitle(title);
                tv_title.setText(title);

                toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
                setSupportActionBar(toolbar);

                // The back arrow behaves like the system back button.
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                //RecyclerView
                rv.setLayoutManager(new LinearLayoutManager(SelectSubSingleDownloadActivity.this));

                // The adapter holds the same package object as the activity, so rows and the click
                // handler read one shared tree.
                downloadAdapter = new DownloadAdapter(downloadDataPackageObject);

                downloadAdapter.setOnRecyclerOnClickListener(this);
                rv.setAdapter(downloadAdapter);

                // Slide-in: moves the bar from rl_download_height pixels below its place to its
                // place in 200ms; on end it is made VISIBLE and the animation is cleared so no
                // transform lingers.
                showDownloadButtonAnimation = new AnimationSet(true);
                TranslateAnimation translateAnimation_show = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, rl_download_height, Animation.ABSOLUTE, 0f);
                translateAnimation_show.setDuration(200);
                translateAnimation_show.setInterpolator(new LinearInterpolator());
                showDownloadButtonAnimation.addAnimation(translateAnimation_show);
                showDownloadButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_download.setVisibility(View.VISIBLE);
                        rl_download.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


                // Slide-out: moves the bar from its place down by rl_download_height in 200ms,
                // then makes it GONE through the shared listener.
                hideDownloadButtonAnimation = new AnimationSet(true);
                TranslateAnimation translateAnimation_hide = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, rl_download_height);
                translateAnimation_hide.setDuration(200);
                translateAnimation_hide.setInterpolator(new LinearInterpolator());
                hideDownloadButtonAnimation.addAnimation(translateAnimation_hide);
                Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_download.setVisibility(View.GONE);
                        rl_download.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                };
                hideDownloadButtonAnimation.setAnimationListener(animationListener);
                // Zero-length variant of the slide-out with the same listener, giving the same
                // GONE end state without visible motion.
                TranslateAnimation translateAnimation_hide_noAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, rl_download_height);
                translateAnimation_hide_noAnimation.setDuration(0L);
                translateAnimation_hide_noAnimation.setInterpolator(new LinearInterpolator());
                translateAnimation_hide_noAnimation.setAnimationListener(animationListener);


                // Hides the bar at start when hideDownloadButtonCheck finds nothing left to
                // download.
                if (hideDownloadButtonCheck(downloadDataPackageObject)) {
                    rl_download.setVisibility(View.GONE);
                }
                // With no sub-items there is nothing for select-all to cover, so the checkbox is
                // locked checked. Its listener is detached first so this setChecked(true) does not
                // reach onCheckedChanged and fill the map.
                if (downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() == 0) {
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setEnabled(false);
                    checkBox.setChecked(true);
                }

                // Without sub items: hide the button when every available part is already downloaded
                if (downloadDataPackageObject != null && downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() == 0) {
                    // num counts parts that have a size above zero; isThisitem counts how many of
                    // those report status 0, which the adapter shows with the txt_download_is_done
                    // text.
                    int num = 0;
                    int isThisitem = 0;
                    if (downloadDataPackageObject.getAudiosize() > 0) {
                        num++;
                        isThisitem = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21);
                        // Turns the status into a done flag: 0 becomes 1, any other status becomes
                        // 0. Example: audio status 0 and data status -1 give num 2 and isThisitem
                        // 1, so the bar stays visible.
                        isThisitem = isThisitem == 0 ? 1 : 0;
                    }
                    if (downloadDataPackageObject.getDatasize() > 0) {
                        num++;
                        int isThisitem1 = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1);
                        isThisitem1 = isThisitem1 == 0 ? 1 : 0;
                        isThisitem += isThisitem1;
                    }
                    // If neither size is above zero, both counters stay 0 and the bar is hidden
                    // too.
                    if (num == isThisitem) {
                        rl_download.setVisibility(View.GONE);
                    }
                    Log.e("tracer", "255232232:" + num + "," + isThisitem);

                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Compared with each row's id and type while binding; a match, together with
     * needDownloadAudio(defaultDownType), pre-checks that row's audio and adds its key.
     */
    private int now_id;
    private int now_type;

    @Override
    public void onRecyclerOnClick(int position, Object... arg1) {
        Log.e(TAG, TAG + "isSelectAll:" + isSelectAll + "position:" + position);
        //全选状态下，点击item取消全选
        if (isSelectAll) {
            isNoAction = true;
            checkBox.setChecked(false);
            isNoAction = false;
            isSelectAll = false;
            ArrayMap<String, Integer> isSelectedMap = downloadAdapter.getIsSelectedMap();
            if (arg1[0] != null) {
                isSelectedMap.remove(arg1[0]);
            }
        } else {
            // Otherwise, count how many parts can still be selected, so select-all can be turned
            // back on when the user has picked every one by hand.
            int count = 0;
            if (downloadDataPackageObject != null) {

                if (downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() > 0)
                    for (int i = 0; i < downloadDataPackageObject.getSub().size(); i++) {
                        DownloadDataPackageObject downloadDataPackageObjectTmp = downloadDataPackageObject.getSub().get(i);
                        int isAudio = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);

                        // Status -1 is the case in which the adapter shows a checkbox, so only
                        // those sub audios count as selectable.
                        if (isAudio == -1)
                            count++;
                    }
                // In the single variant the main package's state comes from AssetsUtil.isExistZip:
                // when the result is not the sum of both zip flags but equals the data flag alone,
                // the main audio counts as selectable.
                if (isSingleVersion()) {
                    int dataAudioExist = AssetsUtil.isExistZip();
                    if (dataAudioExist != AssetsUtil.DATA_ZIP_EXIST + AssetsUtil.AUDIO_ZIP_EXIST) {
                        if (dataAudioExist == AssetsUtil.DATA_ZIP_EXIST)
                            count++;
                    }
                } else {
                    // In other variants the main package adds one for each of its audio and data
                    // parts that has a size and status -1.
                    if (downloadDataPackageObject.getAudiosize() > 0) {
                        int isAudio = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21);
                        if (isAudio == -1)
                            count++;
                    }
                    if (downloadDataPackageObject.getDatasize() > 0) {
                        int isData = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1);
                        if (isData == -1)
                            count++;
                    }
                }
            }


            ArrayMap<String, Integer> isSelectedMap = downloadAdapter.getIsSelectedMap();

            // Example: three sub audios plus main audio and data, all at -1, give count 5; when
            // the fifth key lands in the map, its size is 5 and the checkbox is checked silently
            // under the isNoAction guard.
            if (count == isSelectedMap.size()) {
                isNoAction = true;
                isSelectAll = true;
                checkBox.setChecked(true);
                isNoAction = false;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isNoAction) {
            if (isChecked) {
                isSelectAll = true;
                // Cleared first so the rebuilt map holds exactly the parts whose status allows
                // selection now, with no leftover keys.
                downloadAdapter.getIsSelectedMap().clear();
                if (downloadDataPackageObject != null) {
                    if (isSingleVersion()) {
                        // Single variant: only the main audio is added, and only when isExistZip
                        // reports the data zip alone; the main data part is not added here.
                        int dataAudioExist = AssetsUtil.isExistZip();
                        if (dataAudioExist != AssetsUtil.AUDIO_ZIP_EXIST + AssetsUtil.DATA_ZIP_EXIST) {
                            if (dataAudioExist == AssetsUtil.DATA_ZIP_EXIST)
                                downloadAdapter.getIsSelectedMap().put(downloadDataPackageObject.getName() + "_21", 21);
                        }
                    } else {
                        // Other variants: main data and main audio are each added when their
                        // status is -1, with keys name_1 and name_21.
                        int isData = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1);
                        if (isData == -1) {
                            downloadAdapter.getIsSelectedMap().put(downloadDataPackageObject.getName() + "_1", 1);
                        }
                        int isAudio = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21);

                        if (isAudio == -1) {
                            downloadAdapter.getIsSelectedMap().put(downloadDataPackageObject.getName() + "_21", 21);
                        }
                    }
                    // Each sub-item adds only its audio key, since sub rows offer audio alone.
                    if (downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() > 0)
                        for (int i = 0; i < downloadDataPackageObject.getSub().size(); i++) {
                            DownloadDataPackageObject d = downloadDataPackageObject.getSub().get(i);
                            int isAudio = DownloadService.isThisItemDownload(d.getId(), d.getType(), 21);

                            if (isAudio == -1) {
                                downloadAdapter.getIsSelectedMap().put(d.getName() + "_21", 21);
                            }
                        }


                }

                // Rebinds every row so the checkboxes follow the rebuilt map.
                downloadAdapter.notifyDataSetChanged();
            } else {
                isSelectAll = false;
                // cleanAll empties the map and rebinds all rows, so every checkbox shows
                // unchecked.
                downloadAdapter.cleanAll();
            }
            isNoAction = false;

        }
        Log.e(TAG, "isChecked:" + isChecked + ",isSelectAll" + isSelectAll);
    }

    private boolean isSingleVersion() {
        // Treats app type 1 from GlobalParam as the single variant; that variant reads part state
        // from AssetsUtil.isExistZip in several branches.
        return GlobalParam.getCurrentAppType() == 1;
    }

    /**
     * Returns true when no part is left to queue. A null package counts as nothing to download. It
     * starts at true and turns false for any sub audio, main audio or (outside the single variant)
     * main data that has a size above zero and a status other than 0.
     */
    private boolean hideDownloadButtonCheck(DownloadDataPackageObject downloadDataPackageObject) {
        if (downloadDataPackageObject == null) return true;
        List<DownloadDataPackageObject> sub = downloadDataPackageObject.getSub();
        boolean hideDownloadButton = true;
        if (sub != null && sub.size() > 0)
            for (int i1 = 0; i1 < sub.size(); i1++) {
                DownloadDataPackageObject subItem = sub.get(i1);
                // Status is read for every sub-item, but only sub-items with an audio size above
                // zero can keep the button visible.
                boolean isSub_AudioDown = DownloadService.isThisItemDownload(subItem.getId(), subItem.getType(), 21) == 0;
                if (subItem.getAudiosize() > 0) {
                    if (!isSub_AudioDown) {
                        MyApp.saveLog("hideDownloadButton =" + false, "hideDownloadButtonCheck.log");
                        hideDownloadButton = false;
                    }
                }
            }

        boolean isAudioDown = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 21) == 0;
        boolean isDataDown = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1) == 0;
        // Main data is ignored in the single variant, matching the adapter, which marks data as
        // done there.
        if (!isSingleVersion() && downloadDataPackageObject.getDatasize() > 0 && !isDataDown) {
            hideDownloadButton = false;
        }

        MyApp.saveLog("downloadDataPackageObject.audiosize =" + downloadDataPackageObject.getAudiosize(), "hideDownloadButtonCheck.log");
        if (downloadDataPackageObject.getAudiosize() > 0) {
            if (!isAudioDown) {
                MyApp.saveLog("hideDownloadButton =" + false, "hideDownloadButtonCheck.log");
                hideDownloadButton = false;
            }
        }
        MyApp.saveLog("hideDownloadButton =" + hideDownloadButton, "hideDownloadButtonCheck.log");

        return hideDownloadButton;
    }

    /**
     * Per the part codes used in OnItemClickListener, 1 and 22 both include the data part.
     */
    private boolean needDownloadData(int type) {
        return (type == 1 || type == 22);
    }

    /**
     * 21 and 22 both include the audio part.
     */
    private boolean needDownloadAudio(int type) {
        return (type == 21 || type == 22);
    }

    /**
     * Download bar click: builds the list to queue from the selection map, sends it to
     * DownloadService, optionally opens DownloadActivity, and finishes. An empty map only shows a
     * short toast asking the user to pick at least one item.
     */
    private View.OnClickListener onDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int size = downloadAdapter.getIsSelectedMap().size();
            if (size > 0) {
                List<DownloadDataPackageObject> selectDownloadPacks = new ArrayList<>();
                String selectName = downloadDataPackageObject.getName();
                // The main package's key is its own name plus the part code, the same format the
                // adapter uses.
                boolean is_AudioDownload = (downloadAdapter.getIsSelectedMap().containsKey(selectName + "_" + 21));
                boolean is_DataDownload = (downloadAdapter.getIsSelectedMap().containsKey(selectName + "_" + 1));
                // The main package goes into the list once, with downloadType 22 when both of its
                // keys are selected, 21 for audio only, or 1 for data only.
                if (is_AudioDownload || is_DataDownload) {
                    if (is_AudioDownload && is_DataDownload) {
                        downloadDataPackageObject.downloadType = 22;
                    } else if (is_AudioDownload) {
                        downloadDataPackageObject.downloadType = 21;
                    } else if (is_DataDownload){
                        downloadDataPackageObject.downloadType = 1;
                    }
                    selectDownloadPacks.add(downloadDataPackageObject);
                }
                // Sub-items are queued for audio only (downloadType 21) and only when their audio
                // key is in the map.
                if (downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() > 0)
                    for (int i = 0; i < downloadDataPackageObject.getSub().size(); i++) {
                        DownloadDataPackageObject d = downloadDataPackageObject.getSub().get(i);
                        if (downloadAdapter.getIsSelectedMap().containsKey(d.getName() + "_" + 21)) {
                            d.downloadType = 21;
                            // The name is changed on the object held in the sub list itself.
                            // Example: parent "City" and sub "Pier" become "City-Pier". Keys built
                            // from this sub's name afterwards no longer match its stored key.
                            d.name = selectName + "-" + d.name;
                            selectDownloadPacks.add(d);
                        }
                    }
                // The main package and the chosen sub-items are sent together in one list.
                DownloadService.sendAddDownloadBoradcast(SelectSubSingleDownloadActivity.this, selectDownloadPacks);
                // Set before finish() so the caller receives RESULT_OK.
                setResult(RESULT_OK);
                if (isFromSingleVersion || isFromWorldVersion) {
                    Intent intent = new Intent(v.getContext(), DownloadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromSingleVersion", isFromSingleVersion);
                    // Passes on the main package, carrying the downloadType chosen above.
                    bundle.putSerializable("object", downloadDataPackageObject);
                    intent.putExtras(bundle);
                    v.getContext().startActivity(intent);
                }
                finish();
            } else {
                Toast.makeText(SelectSubSingleDownloadActivity.this, "至少勾选一个项目", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private AnimationSet showDownloadButtonAnimation;
    private AnimationSet hideDownloadButtonAnimation;

    /**
     * Row layout with sub-items: 0 title, 1 main package, 2 audio title, then one row per sub-item
     * from position 3. Without sub-items there are two rows: the title and the main package.
     * isSelectedMap maps "name_code" keys to the part code (1 or 21).
     */
    public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_TITLE = 1;
        private static final int TYPE_DATA = 2;
        private ArrayMap<String, Integer> isSelectedMap;
        private DownloadDataPackageObject downloadDataPackageObject;

        public ArrayMap<String, Integer> getIsSelectedMap() {
            return isSelectedMap;
        }


        private OnRecyclerOnClickListener onClickListener = null;

        public DownloadAdapter(DownloadDataPackageObject downloadDataPackageObject) {
            this.downloadDataPackageObject = downloadDataPackageObject;
            isSelectedMap = new ArrayMap<>();
        }


        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public int getItemViewType(int position) {
            // With sub-items, positions 0 and 2 are titles and all others are data rows; without
            // them, only position 0 is a title.
            if (downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() > 0) {
                if (position == 0) {
                    return TYPE_TITLE;
                } else {
                    if (position == 2) {
                        return TYPE_TITLE;
                    } else {
                        return TYPE_DATA;
                    }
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
                    // Sub-items plus the first title, the main row and the audio title. Example: 4
                    // sub-items give 7 rows, positions 3 to 6 mapping to sub indexes 0 to 3.
                    return downloadDataPackageObject.getSub().size() + 1 + 1 + 1;
                } else {
                    // A package with an empty or null sub list still shows its title row and its
                    // main row.
                    return 2;
                }
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TitleViewHolder) {
                TitleViewHolder viewHolder = (TitleViewHolder) holder;
                // Position 0 uses download_city_data, or download_scene_data when the package type
                // is 2; the other title row (position 2) uses download_spot_audio.
                if (position == 0) {
                    String title = OtherAppUtil.getLangStr("download_city_data");
                    if (downloadDataPackageObject != null) {
                        if (downloadDataPackageObject.getType() == 2) {
                            title = OtherAppUtil.getLangStr("download_scene_data");
                        }
                    }
                    viewHolder.tv_title.setText(title);
                } else {
                    viewHolder.tv_title.setText(OtherAppUtil.getLangStr("download_spot_audio"));
                }
            } else if (holder instanceof DataViewHolder) {
                DataViewHolder viewHolder = (DataViewHolder) holder;
                DownloadDataPackageObject downloadDataPackageObjectTmp;
                // Position 1 is always the main package; any other data row is the sub-item at
                // position - 3. The sub branch is only reached when sub-items exist, because
                // without them position 1 is the only data row.
                if (position == 1) {
                    downloadDataPackageObjectTmp = downloadDataPackageObject;
                } else {
                    int offset = position - 3;
                    MyApp.saveLog("arg1-offset=" + offset, "SelectSubDownloadActivity.log");
                    downloadDataPackageObjectTmp = downloadDataPackageObject.getSub().get(offset);
                    if (downloadDataPackageObjectTmp != null) {
                        MyApp.saveLog("downloadDataPackageObjectTmp=" + downloadDataPackageObjectTmp.getName(), "SelectSubDownloadActivity.log");
                    } else {
                        MyApp.saveLog("downloadDataPackageObjectTmp is null", "SelectSubDownloadActivity.log");
                    }
                }

                if (downloadDataPackageObjectTmp != null) {
                    viewHolder.tv_data_name.setText(downloadDataPackageObjectTmp.getName());
                    MyApp.saveLog("arg1=" + position + ",getName=" + downloadDataPackageObjectTmp.getName(), "SelectSubDownloadActivity.log");
                    // The main row has two layouts: type 0 shows data and audio parts, and type 2
                    // shows audio only. Any other type for the main row only gets its name set.
                    if (position == 1) {
                        if (downloadDataPackageObjectTmp.getType() == 0) {
                            // The whole row is made unclickable here because the data and audio
                            // parts carry their own click listeners on rl_data and rl_audio.
                            viewHolder.ll_main.setOnClickListener(null);
                            viewHolder.ll_main.setClickable(false);
                                if (downloadDataPackageObjectTmp.getDatasize() > 0) {
                                    viewHolder.rl_data.setVisibility(View.VISIBLE);
                                // In the single variant the data part is always shown as done,
                                // with no checkbox and no click.
                                if(isSingleVersion()) {
                                    viewHolder.tv_data_download.setVisibility(View.VISIBLE);
                                    viewHolder.checkBoxData.setVisibility(View.GONE);
                                    viewHolder.rl_data.setOnClickListener(null);
                                    viewHolder.tv_data_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));

                                }else{
                                    int isThisItemDownload = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 1);
                                    // Status -1 shows a checkbox; any other status shows a text
                                    // label instead.
                                    if (isThisItemDownload == -1) {
                                        viewHolder.tv_data_download.setVisibility(View.GONE);
                                        viewHolder.checkBoxData.setVisibility(View.VISIBLE);

                                        // When the default download type includes data, the
                                        // checkbox is pre-checked, the key is added and the row's
                                        // click is removed, so the user cannot uncheck it.
                                        if (needDownloadData(defaultDownType)) {
                                            viewHolder.checkBoxData.setChecked(true);
                                            viewHolder.rl_data.setOnClickListener(null);
                                            downloadAdapter.getIsSelectedMap().put(downloadDataPackageObjectTmp.getName() + "_" + 1, 1);

                                        } else {
                                            viewHolder.checkBoxData.setChecked(false);
                                            viewHolder.rl_data.setOnClickListener(new OnItemClickListener(viewHolder, 1));
                                            Integer aBoolean = downloadAdapter.getIsSelectedMap().get(downloadDataPackageObjectTmp.getName() + "_" + 1);
                                            // Otherwise the checkbox follows the map, except that
                                            // select-all forces it checked.
                                            if (aBoolean == null && !isSelectAll) {
                                               viewHolder.checkBoxData.setChecked(false);
                                            } else {
                                                viewHolder.checkBoxData.setChecked(true);
                                            }
                                        }

                                    } else {
                                        viewHolder.tv_data_download.setVisibility(View.VISIBLE);
                                        viewHolder.checkBoxData.setVisibility(View.GONE);
                                        viewHolder.rl_data.setOnClickListener(null);
                                        // Status 2 shows download_wait_text and 0 shows
                                        // txt_download_is_done. For 1 the position in
                                        // DownloadService's wait list decides: index 0 shows
                                        // download_now, any other index shows download_wait_text.
                                        if (isThisItemDownload == 2) {
                                            viewHolder.tv_data_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                                        } else if (isThisItemDownload == 0) {
                                            viewHolder.tv_data_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                                        } else if (isThisItemDownload == 1) {

                                            int index = DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType());
                                            if (index == 0) {
                                                viewHolder.tv_data_download.setText(OtherAppUtil.getLangStr("download_now"));
                                            } else {
                                                viewHolder.tv_data_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                                            }

                                        }
                                    }
                                }
                                // The size label is the offline_data text followed by the byte
                                // count formatted by StringProcesser.processByte.
                                viewHolder.tv_data.setText(OtherAppUtil.getLangStr("offline_data") + ":" + StringProcesser.processByte(downloadDataPackageObjectTmp.getDatasize()));
                            } else {
                                viewHolder.rl_data.setVisibility(View.GONE);
                            }

                            if (downloadDataPackageObjectTmp.getAudiosize() > 0) {
                                viewHolder.rl_audio.setVisibility(View.VISIBLE);
                                // Single variant: audio counts as done when isExistZip reports the
                                // audio zip, alone or with the data zip, or when the service
                                // status is 0.
                                if (isSingleVersion()) {
                                    int dataAudioExist = AssetsUtil.isExistZip();
                                    boolean isAudioDown = false;
                                    if (dataAudioExist == AssetsUtil.AUDIO_ZIP_EXIST || dataAudioExist == AssetsUtil.AUDIO_ZIP_EXIST + AssetsUtil.DATA_ZIP_EXIST) {
                                        isAudioDown = true;
                                    }
                                    int isThisItemDownload = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);
                                    if (isThisItemDownload == 0)
                                        isAudioDown = true;
                                    if (isAudioDown) {
                                        viewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                        viewHolder.checkBoxAudio.setVisibility(View.GONE);
                                        viewHolder.rl_audio.setOnClickListener(null);
                                        viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                                    } else {
                                        // Not done and status -1: the same pre-check or map-driven
                                        // checkbox logic as the data part, using code 21.
                                        if (isThisItemDownload == -1) {
                                            viewHolder.tv_audio_download.setVisibility(View.GONE);
                                            viewHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                                            if (now_id == downloadDataPackageObjectTmp.getId() && now_type == downloadDataPackageObjectTmp.getType()
                                                    && needDownloadAudio(defaultDownType)) {
                                                viewHolder.checkBoxAudio.setChecked(true);
                                                downloadAdapter.getIsSelectedMap().put(downloadDataPackageObjectTmp.getName() + "_" + 21, 21);
                                                viewHolder.rl_audio.setOnClickListener(null);

                                            } else {
                                                viewHolder.checkBoxAudio.setChecked(false);
                                                viewHolder.rl_audio.setOnClickListener(new OnItemClickListener(viewHolder, 21));
                                                Integer aBoolean = downloadAdapter.getIsSelectedMap().get(downloadDataPackageObjectTmp.getName() + "_" + 21);
                                                if (aBoolean == null && !isSelectAll) {
                                                    viewHolder.checkBoxAudio.setChecked(false);
                                                } else {
                                                    viewHolder.checkBoxAudio.setChecked(true);
                                                }
                                            }
                                        } else {
                                            // Any other status shows a label. The whole row's
                                            // click is also cleared here, although rl_audio keeps
                                            // whatever listener it had from an earlier bind.
                                            viewHolder.ll_main.setOnClickListener(null);
                                            viewHolder.ll_main.setClickable(false);
                                            viewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                            viewHolder.checkBoxAudio.setVisibility(View.GONE);

                                            if (isThisItemDownload == 1) {

                                                int index = DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType());
                                                if (index == 0) {
                                                    viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_now"));
                                                } else {
                                                    viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                                                }

                                            } else if (isThisItemDownload == 2) {
                                                viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                                            } else if (isThisItemDownload == 0) {
                                                viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                                            }

                                        }
                                    }
                                } else {
                                    // Other variants take audio state only from the service
                                    // status, with the same label mapping as the data part.
                                    int isThisItemDownload = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);
                                    if (isThisItemDownload == -1) {
                                        viewHolder.tv_audio_download.setVisibility(View.GONE);
                                        viewHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                                        if (now_id == downloadDataPackageObjectTmp.getId() && now_type == downloadDataPackageObjectTmp.getType()
                                                && needDownloadAudio(defaultDownType)) {
                                            viewHolder.checkBoxAudio.setChecked(true);
                                            downloadAdapter.getIsSelectedMap().put(downloadDataPackageObjectTmp.getName() + "_" + 21, 21);
                                            viewHolder.rl_audio.setOnClickListener(null);

                                        } else {
                                            viewHolder.checkBoxAudio.setChecked(false);
                                            viewHolder.rl_audio.setOnClickListener(new OnItemClickListener(viewHolder, 21));
                                            Integer aBoolean = downloadAdapter.getIsSelectedMap().get(downloadDataPackageObjectTmp.getName() + "_" + 21);
                                            if (aBoolean == null && !isSelectAll) {
                                                viewHolder.checkBoxAudio.setChecked(false);
                                            } else {
                                                viewHolder.checkBoxAudio.setChecked(true);
                                            }
                                        }

                                    } else {
                                        viewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                        viewHolder.checkBoxAudio.setVisibility(View.GONE);
                                        viewHolder.rl_audio.setOnClickListener(null);
                                        // Done text is set first as the fallback; the branches
                                        // below override it for statuses 0, 2 and 1, and any other
                                        // status keeps it.
                                        viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                                        if (isThisItemDownload == 0) {
                                            viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                                        } else if (isThisItemDownload == 2) {
                                            viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                                        } else if (isThisItemDownload == 1) {

                                            int index = DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType());
                                            if (index == 0) {
                                                viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_now"));
                                            } else {
                                                viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                                            }

                                        }
                                    }
                                }

                                // The audio label is the audio_data text followed by the formatted
                                // audio size.
                                viewHolder.tv_audio.setText(OtherAppUtil.getLangStr("audio_data") + ":" + StringProcesser.processByte(downloadDataPackageObjectTmp.getAudiosize()));
                            } else {
                                viewHolder.rl_audio.setVisibility(View.GONE);
                            }
                        } else if (downloadDataPackageObjectTmp.getType() == 2) {
                            viewHolder.rl_data.setVisibility(View.GONE);
                            if (downloadDataPackageObjectTmp.getAudiosize() > 0) {
                                viewHolder.tv_audio.setText(OtherAppUtil.getLangStr("audio_data") + ":" + StringProcesser.processByte(downloadDataPackageObjectTmp.getAudiosize()));
                                    int dataAudioExist = AssetsUtil.isExistZip();
                                    boolean isAudioDown = false;
                                    // Unlike the type 0 branch, the zip check sits in the same
                                    // condition as isSingleVersion, so other variants rely on the
                                    // service status alone.
                                    if (isSingleVersion() && (dataAudioExist == AssetsUtil.AUDIO_ZIP_EXIST || dataAudioExist == AssetsUtil.AUDIO_ZIP_EXIST + AssetsUtil.DATA_ZIP_EXIST)) {
                                        isAudioDown = true;
                                    }
                                    int isThisItemDownload = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);
                                    if (isThisItemDownload == 0)
                                        isAudioDown = true;
                                    if (isAudioDown) {
                                        viewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                        viewHolder.checkBoxAudio.setVisibility(View.GONE);
                                        viewHolder.rl_audio.setOnClickListener(null);
                                        viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                                    } else {
                                        if (isThisItemDownload == -1) {
                                            viewHolder.tv_audio_download.setVisibility(View.GONE);
                                            viewHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                                            // When pre-checked, the method returns straight away:
                                            // the size text was set earlier, and nothing later
                                            // would change this row.
                                            if (now_id == downloadDataPackageObjectTmp.getId() && now_type == downloadDataPackageObjectTmp.getType()) {
                                                if (needDownloadAudio(defaultDownType)) {
                                                    viewHolder.checkBoxAudio.setChecked(true);
                                                    downloadAdapter.getIsSelectedMap().put(downloadDataPackageObjectTmp.getName() + "_" + 21, 21);
                                                    viewHolder.rl_audio.setOnClickListener(null);
                                                    return;
                                                }
                                            }


                                            viewHolder.checkBoxAudio.setChecked(false);
                                            viewHolder.rl_audio.setOnClickListener(new OnItemClickListener(viewHolder, 21));
                                            Integer aBoolean = downloadAdapter.getIsSelectedMap().get(downloadDataPackageObjectTmp.getName() + "_" + 21);
                                            if (aBoolean == null && !isSelectAll) {
                                                viewHolder.checkBoxAudio.setChecked(false);
                                            } else {
                                                viewHolder.checkBoxAudio.setChecked(true);
                                            }

                                        } else {
                                            viewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                            viewHolder.checkBoxAudio.setVisibility(View.GONE);
                                            viewHolder.rl_audio.setOnClickListener(null);
                                            viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                                            if (isThisItemDownload == 0) {
                                                viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                                            } else if (isThisItemDownload == 2) {
                                                viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                                            } else if (isThisItemDownload == 1) {
                                                int index = DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType());
                                                if (index == 0) {
                                                    viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_now"));
                                                } else {
                                                    viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                                                }

                                            }

                                        }
                                    }
                            } else {
                                viewHolder.rl_audio.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Sub-item rows show audio only, and the whole row (ll_main) toggles the
                        // audio key instead of rl_audio.
                        int isThisItemDownload = DownloadService.isThisItemDownload(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType(), 21);
                        viewHolder.rl_data.setVisibility(View.GONE);
                        if (isThisItemDownload == -1) {
                            viewHolder.tv_audio_download.setVisibility(View.GONE);
                            viewHolder.checkBoxAudio.setVisibility(View.VISIBLE);
                            // The main row and sub rows share one view type, so a recycled holder
                            // may arrive with ll_main made unclickable by an earlier bind; it is
                            // turned back on here.
                            viewHolder.ll_main.setClickable(true);
                            if (now_id == downloadDataPackageObjectTmp.getId() && now_type == downloadDataPackageObjectTmp.getType()
                                    && needDownloadAudio(defaultDownType)) {
                                viewHolder.checkBoxAudio.setChecked(true);
                                downloadAdapter.getIsSelectedMap().put(downloadDataPackageObjectTmp.getName() + "_" + 21, 21);
                                viewHolder.ll_main.setOnClickListener(null);
                            } else {
                                Integer aBoolean = downloadAdapter.getIsSelectedMap().get(downloadDataPackageObjectTmp.getName() + "_" + 21);
                                if (aBoolean == null && !isSelectAll) {
                                    viewHolder.checkBoxAudio.setChecked(false);
                                } else {
                                    viewHolder.checkBoxAudio.setChecked(true);
                                }
                                // The row click toggles the key name_21 through
                                // OnItemClickListener, which then calls the activity's
                                // onRecyclerOnClick.
                                viewHolder.ll_main.setOnClickListener(new OnItemClickListener(viewHolder, 21));
                            }

                        } else {
                            // Sub-items that are queued, waiting or done cannot be clicked; their
                            // label follows the same status mapping as the main row.
                            viewHolder.ll_main.setOnClickListener(null);
                            viewHolder.ll_main.setClickable(false);
                            viewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                            viewHolder.checkBoxAudio.setVisibility(View.GONE);
                            if (isThisItemDownload == 1) {

                                int index = DownloadService.getWaitListPosition(downloadDataPackageObjectTmp.getId(), downloadDataPackageObjectTmp.getType());
                                if (index == 0) {
                                    viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_now"));
                                } else {
                                    viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                                }

                            } else if (isThisItemDownload == 2) {
                                viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("download_wait_text"));
                            } else if (isThisItemDownload == 0) {
                                viewHolder.tv_audio_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                            }
                        }
                        viewHolder.tv_audio.setText(OtherAppUtil.getLangStr("audio_data") + ":" + StringProcesser.processByte(downloadDataPackageObjectTmp.getAudiosize()));
                    }
                }
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType only returns TYPE_TITLE or TYPE_DATA, so the null return below is
            // not reached with the counts shown.
            if (viewType == TYPE_TITLE) {
                // Inflated with the parent but not attached, so the layout params from the row XML
                // are applied.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_title, parent, false);
                return new TitleViewHolder(view);
            } else if (viewType == TYPE_DATA) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_data, parent, false);
                return new DataViewHolder(view);

            }
            return null;
        }

        public void cleanAll() {
            // Empties the selection and rebinds every row. Rows whose defaults pre-check a part
            // add that key back during rebinding.
            isSelectedMap.clear();
            notifyDataSetChanged();
        }

        /**
         * Click handler for one selectable part; type is the part code stored in the key and as
         * the map value.
         */
        class OnItemClickListener implements View.OnClickListener {
            private RecyclerView.ViewHolder viewHolder;
            private int type;

            public OnItemClickListener(RecyclerView.ViewHolder holder, int type) {
                viewHolder = holder;
                this.type = type;//1=data,21=audio,22=audio+data
            }

            @Override
            public void onClick(View v) {
                String key = null;
                // The position is read at click time rather than captured at bind time, so a
                // recycled holder still maps to the row it shows now. Example: a click on position
                // 4 resolves to sub index 1.
                int layoutPosition = viewHolder.getLayoutPosition();
                DownloadDataPackageObject downloadDataPackageObjectTmp;
                if (layoutPosition == 1) {
                    downloadDataPackageObjectTmp = downloadDataPackageObject;
                } else {
                    downloadDataPackageObjectTmp = downloadDataPackageObject.getSub().get(layoutPosition - 3);
                }
                if (downloadDataPackageObjectTmp != null) {
                    key = downloadDataPackageObjectTmp.getName() + "_" + type;
                    Integer aBoolean = isSelectedMap.get(key);
                    // Toggles the key: absent means select, present means deselect.
                    if (aBoolean == null) {
                        isSelectedMap.put(key, type);
                    } else {
                        isSelectedMap.remove(key);
                    }

                    // Rebinds only this row so its checkbox reflects the toggled key.
                    notifyItemChanged(layoutPosition);
                }
                // Reports the click with the toggled key (null if no package was resolved) so the
                // activity can sync the select-all checkbox.
                if (onClickListener != null) {
                    onClickListener.onRecyclerOnClick(layoutPosition, key);
                }
            }
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {

            public TextView tv_title;

            public TitleViewHolder(View itemView) {
                super(itemView);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                // Placeholder text; onBindViewHolder always replaces it for both title positions.
                tv_title.setText(OtherAppUtil.getLangStr("download_city_audio"));
            }
        }

        /**
         * Holds both part sections of one data row: rl_data and rl_audio each have a size label, a
         * checkbox and a status label, and only one of checkbox or label is visible at a time.
         */
        public class DataViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_data_name;
            public RelativeLayout rl_data;
            public TextView tv_data;
            public CheckBox checkBoxData;
            public TextView tv_data_download;
            public RelativeLayout rl_audio;
            public TextView tv_audio;
            public CheckBox checkBoxAudio;
            public TextView tv_audio_download;
            public LinearLayout ll_main;

            public DataViewHolder(View itemView) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                tv_data_name = (TextView) itemView.findViewById(R.id.tv_data_name);
                rl_data = (RelativeLayout) itemView.findViewById(R.id.rl_data);
                tv_data = (TextView) itemView.findViewById(R.id.tv_data);
                checkBoxData = (CheckBox) itemView.findViewById(R.id.checkBoxdata);
                tv_data_download = (TextView) itemView.findViewById(R.id.tv_data_download);
                // Default status text; binding replaces it or shows the checkbox instead,
                // depending on the part's status.
                tv_data_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
                rl_audio = (RelativeLayout) itemView.findViewById(R.id.rl_audio);
                tv_audio = (TextView) itemView.findViewById(R.id.tv_audio);
                checkBoxAudio = (CheckBox) itemView.findViewById(R.id.checkBoxaudio);
                tv_audio_download = (TextView) itemView.findViewById(R.id.tv_audio_download);
                tv_audio_download.setText(OtherAppUtil.getLangStr("txt_download_is_done"));
            }
        }
    }


}
