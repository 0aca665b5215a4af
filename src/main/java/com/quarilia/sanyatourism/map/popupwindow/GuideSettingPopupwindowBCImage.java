/*
 * Settings popup for the guide screen that ties switches and radio groups to stored preferences.
 * The constructor inflates the layout, hides sections that don't apply, sets every label from
 * OtherAppUtil.getLangStr and preselects both radio groups from saved values. It sets bChecked
 * only afterwards, so later map-mode changes relaunch the guide. Each show variant refreshes the
 * switches through initData once the window is up. Every change is written back at once through
 * GlobalParam, OtherAppUtil or SharedPreferences, and dismiss also calls an optional hide
 * listener.
 */
package com.quarilia.sanyatourism.map.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.appcompat.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.ForJson.Spotindex;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.MyRadioGroup;
import com.quarilia.sanyatourism.NewGuidMapActivity_SdkMapNew;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.bcui.BcImageActivity;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.guidedevice.ApplyConfigClass;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.spotrectification.AddSpotNameTypeActivity;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * The two onCheckedChanged overloads are told apart by parameter type: MyRadioGroup for the
 * map-mode and audio groups, CompoundButton for the switches.
 */
public class GuideSettingPopupwindowBCImage extends MyPopupWindow implements MyRadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Stays false while the constructor preselects radio buttons, so those callbacks only save
     * values.
     */
    private boolean bChecked = false;

    private TextView tv_add_newspot;

    private SwitchCompat slideSwitch_common;
    private SwitchCompat slideSwitch_periphery;
    private SwitchCompat slideSwitch_auto_play;
    private SwitchCompat slideSwitch_spot_noreport;
    private SwitchCompat slideSwitch_bg_audio;
    private SwitchCompat slideSwitch_click_play;

    private RelativeLayout rl_slideSwitch_common;
    private RelativeLayout rl_slideSwitch_periphery;
    private RelativeLayout rl_slideSwitch_auto_play;
    private RelativeLayout rl_slideSwitch_spot_noreport;
    private RelativeLayout rl_slideSwitch_bg_audio;
    private RelativeLayout rl_slideSwitch_click_play;

    private Activity activity = null;
    private Context context;

    /**
     * Takes an Activity rather than a plain Context because map-mode changes start another
     * activity and finish this one.
     */
    public GuideSettingPopupwindowBCImage(Activity a) {
        activity = a;
        context = activity;

        // Inflated without a parent, so the root's layout params are dropped and the width and
        // height set below decide the size.
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_guidesetting_bcimage, null);
        setContentView(view);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT); //设置消息窗口的尺寸
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true); //设置消息窗口可点击
        setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));  //设置消息窗属性
        setAnimationStyle(R.style.right_popup_anim_setting_popup_bc_image); //设置消息窗口动画效果

        //是否显示普通景点
        rl_slideSwitch_common = (RelativeLayout) view.findViewById(R.id.rl_slideSwitch_common);
        rl_slideSwitch_common.setOnClickListener(this);
        slideSwitch_common = (SwitchCompat) view.findViewById(R.id.slideSwitch_common);
        slideSwitch_common.setOnCheckedChangeListener(this);

        //是否显示周边景点
        rl_slideSwitch_periphery = (RelativeLayout) view.findViewById(R.id.rl_slideSwitch_periphery);
        rl_slideSwitch_periphery.setOnClickListener(this);
        slideSwitch_periphery = (SwitchCompat) view.findViewById(R.id.slideSwitch_periphery);
        slideSwitch_periphery.setOnCheckedChangeListener(this);

        int[] mCounts;
        ITourData main;
        // mCounts is read at index 1 for periphery spots and index 2 for common spots; a zero
        // count hides the matching switch row.
        main = MyApp.getInstance().getMainTourData("autoCityPlayMode");
        if (main!=null){
            mCounts = GlobalParam.getAllSpotTypeCount(main);
            //是否显示普通景点
            if (mCounts[2] == 0) {
                rl_slideSwitch_common.setVisibility(View.GONE);
            }

            //是否显示周边景点
            if (mCounts[1] == 0) {
                rl_slideSwitch_periphery.setVisibility(View.GONE);
            }
            // With neither kind present, the whole map-settings card is hidden as well, not just
            // its two rows.
            if (mCounts[1] == 0 && mCounts[2] == 0) {
                CardView mapset_cardview = ((CardView) view.findViewById(R.id.mapset_cardview));
                mapset_cardview.setVisibility(View.GONE);
            }
        }else{
            // When no tour data is loaded, both rows stay visible and the miss is only logged to a
            // file.
            MyApp.saveLogAbsolute("GuideSettingPopupwindowBC main null", "UncaughtExceptionHandler.txt");
        }





        //景点景区内自动播放景点开关
        rl_slideSwitch_auto_play = (RelativeLayout) view.findViewById(R.id.rl_slideSwitch_auto_play);
        rl_slideSwitch_auto_play.setOnClickListener(this);
        slideSwitch_auto_play = (SwitchCompat) view.findViewById(R.id.slideSwitch_auto_play);
        slideSwitch_auto_play.setOnCheckedChangeListener(this);
        //到达景点不播报开关
        rl_slideSwitch_spot_noreport = (RelativeLayout) view.findViewById(R.id.rl_slideSwitch_spot_noreport);
        rl_slideSwitch_spot_noreport.setOnClickListener(this);
        // This switch gets no change listener, so toggling it stores nothing; initData also hides
        // its row on every show.
        slideSwitch_spot_noreport = (SwitchCompat) view.findViewById(R.id.slideSwitch_spot_noreport);

        rl_slideSwitch_bg_audio = (RelativeLayout) view.findViewById(R.id.rl_slideSwitch_bg_audio);
        rl_slideSwitch_bg_audio.setOnClickListener(this);
        slideSwitch_bg_audio = (SwitchCompat) view.findViewById(R.id.slideSwitch_bg_audio);
        slideSwitch_bg_audio.setOnCheckedChangeListener(this);

        rl_slideSwitch_click_play = (RelativeLayout) view.findViewById(R.id.rl_slideSwitch_click_play);
        rl_slideSwitch_click_play.setOnClickListener(this);
        slideSwitch_click_play = (SwitchCompat) view.findViewById(R.id.slideSwitch_click_play);
        slideSwitch_click_play.setOnCheckedChangeListener(this);


        // Giving the content panel a listener makes it clickable, and its onClick case does
        // nothing, so taps inside the panel stop there.
        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.content);
        linearLayout.setOnClickListener(this);


        TextView addNewSpotText = (TextView) view.findViewById(R.id.tv_add_newspot);
        addNewSpotText.setText(OtherAppUtil.getLangStr("add_sure"));
        addNewSpotText.setOnClickListener(this);
        addNewSpotText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        ((TextView)view.findViewById(R.id.txt_map_mode)).setText(OtherAppUtil.getLangStr("txt_map_mode"));
        ((TextView)view.findViewById(R.id.txt_spot_select)).setText(OtherAppUtil.getLangStr("txt_spot_select"));

        ((TextView)view.findViewById(R.id.txt_play_setting)).setText(OtherAppUtil.getLangStr("txt_play_setting"));
        ((TextView)view.findViewById(R.id.txt_scene_auto_play)).setText(OtherAppUtil.getLangStr("txt_scene_auto_play"));
        ((TextView)view.findViewById(R.id.txt_arrived_spot_not_report)).setText(OtherAppUtil.getLangStr("txt_arrived_spot_not_report"));
        ((TextView)view.findViewById(R.id.tv_background_sound)).setText(OtherAppUtil.getLangStr("tv_background_sound"));
        ((TextView)view.findViewById(R.id.tv_click_play)).setText(OtherAppUtil.getLangStr("tv_click_play"));

        ((TextView)view.findViewById(R.id.txt_map_setting)).setText(OtherAppUtil.getLangStr("txt_map_setting"));
        ((TextView)view.findViewById(R.id.txt_common_title)).setText(OtherAppUtil.getLangStr("txt_common_title"));
        ((TextView)view.findViewById(R.id.txt_common_note)).setText(OtherAppUtil.getLangStr("txt_common_note"));
        ((TextView)view.findViewById(R.id.txt_periphery_title)).setText(OtherAppUtil.getLangStr("txt_periphery_title"));
        ((TextView)view.findViewById(R.id.txt_periphery_note)).setText(OtherAppUtil.getLangStr("txt_periphery_note"));

        ((TextView)view.findViewById(R.id.newselectguid_title)).setText(OtherAppUtil.getLangStr("newselectguid_title"));
        ((TextView)view.findViewById(R.id.newselectguid)).setText(OtherAppUtil.getLangStr("newselectguid"));

        rb_map = (AppCompatRadioButton) view.findViewById(R.id.rb_map);
        rb_imagemap = (AppCompatRadioButton) view.findViewById(R.id.rb_imagemap);

        int dbColor = ContextCompat.getColor(context, R.color.setlinecolor);
        rb_map.setClickable(true);
        rb_map.setTextColor(dbColor);
        rb_imagemap.setClickable(true);
        rb_imagemap.setTextColor(dbColor);

        myMapModeGroup = (MyRadioGroup) view.findViewById(R.id.myMapModeGroup);
        myMapModeGroup.setOnCheckedChangeListener(this);
        // A map_mode config value of "0" or an empty one hides the map-mode card and its divider
        // and leaves the group unchecked. Any other value preselects the saved mode, where 1 means
        // image map and anything else means regular map.
        String value = MyApp.getValueFromConfigAssets("map_mode");
        if(value.equals("0") || value.equals("")){
            CardView map_mode = ((CardView) view.findViewById(R.id.mapmode_cardview));
            map_mode.setVisibility(View.GONE);
            view.findViewById(R.id.mapmode_line).setVisibility(View.GONE);
        }else{
            int map_mode = OtherAppUtil.getMapMode();
            // check fires onCheckedChanged, which saves the same mode again; bChecked is still
            // false, so nothing is started.
            if (map_mode == 1) {
                myMapModeGroup.check(R.id.rb_imagemap);
            } else {
                myMapModeGroup.check(R.id.rb_map);
            }
        }

        rb_trueaudio = (AppCompatRadioButton) view.findViewById(R.id.rb_trueaudio);
        rb_allaudio = (AppCompatRadioButton) view.findViewById(R.id.rb_allaudio);

        rb_trueaudio.setClickable(true);
        rb_trueaudio.setTextColor(dbColor);
        rb_allaudio.setClickable(true);
        rb_allaudio.setTextColor(dbColor);

        myAudioGroup = (MyRadioGroup) view.findViewById(R.id.myAudioGroup);
        myAudioGroup.setOnCheckedChangeListener(this);
        // The stored value is trimmed and lowercased, so "N" or " n " selects rb_trueaudio and
        // anything else selects rb_allaudio. The callback from check then passes "n" or "y" to
        // setAutoPlayAllSpot; for example, a stored "N" leads to setAutoPlayAllSpot("n").
        String myAutoPlay = OtherAppUtil.getAutoPlayAllSpot();
        if (myAutoPlay.trim().toLowerCase(Locale.getDefault()).equals("n")) {
            myAudioGroup.check(R.id.rb_trueaudio);
        } else {
            myAudioGroup.check(R.id.rb_allaudio);
        }
        // Must stay after both check calls; set earlier, constructing the popup would itself start
        // the map activity and finish the host.
        bChecked = true;

        // Language version 1 hides the spot-selection card and its divider.
        if(OtherAppUtil.getLanguageVersion() == 1){
            CardView spot_selection_cardview = ((CardView) view.findViewById(R.id.spot_selection_cardview));
            spot_selection_cardview.setVisibility(View.GONE);
            view.findViewById(R.id.spot_selection_line).setVisibility(View.GONE);
        }
        title_text_view = (TextView) view.findViewById(R.id.title_text_view) ;
        title_text_view.setText(OtherAppUtil.getLangStr("txt_guide_setting"));
        View close = view.findViewById(R.id.view_close);
        close.setOnClickListener(this);


        rb_imagemap.setText(OtherAppUtil.getLangStr("txt_map_mode_imagemap"));
        rb_map.setText(OtherAppUtil.getLangStr("txt_map_mode_regularmap"));

        rb_allaudio.setText(OtherAppUtil.getLangStr("txt_spot_all_audio"));
        rb_trueaudio.setText(OtherAppUtil.getLangStr("txt_spot_truevoice_audio"));

        rb_imagemap.setText(OtherAppUtil.getLangStr("txt_map_mode_imagemap"));
        rb_imagemap.setText(OtherAppUtil.getLangStr("txt_map_mode_imagemap"));
    }


    File tmpFile;
    public static boolean CHOSSEDOWN = false;
    public static boolean hasDownTm;


    /**
     * Chooses the guide screen from the mode just saved. Mode 1 opens the image-map activity; any
     * other mode first stores the last known location as the last selected spot and then opens the
     * SDK map activity. Both target classes go through ApplyConfigClass.getTrueClassWithConfig
     * before the intent is built.
     */
    private void gotoMapGuide(){
        if (OtherAppUtil.getMapMode() == 1) {
            Intent guideMapActivity = new Intent(activity, ApplyConfigClass.getTrueClassWithConfig(BcImageActivity.class));
            activity.startActivity(guideMapActivity);
        } else {
            TourDataTool.setLast_select_spot(TourDataTool.getLastKnownLocationId(), TourDataTool.getLastKnownLocationObjectType(), "MainActivity gotoMapGuide");
            Intent guideMapActivity = new Intent(activity, ApplyConfigClass.getTrueClassWithConfig(NewGuidMapActivity_SdkMapNew.class));
            activity.startActivity(guideMapActivity);
        }
    }

    @Override
    public void onCheckedChanged(MyRadioGroup checkedGroup, int checkedId) {
        // Audio choices only store "y" or "n". Map-mode choices store the mode and, once bChecked
        // is true, open the matching guide and finish the host activity, so back does not return
        // to the previous mode.
        switch (checkedId) {
            case R.id.rb_allaudio:
                OtherAppUtil.setAutoPlayAllSpot("y");
                break;
            case R.id.rb_trueaudio:
                OtherAppUtil.setAutoPlayAllSpot("n");
                break;
            case R.id.rb_imagemap:
                // Saved before gotoMapGuide, which reads the mode back to pick the target
                // activity; reversing the order would open the old mode's screen.
                OtherAppUtil.setMapMode(1);
                //bChecked 控制是否重启，构造时调用check也会触发
                if (bChecked) {      //type 1 images map
                    gotoMapGuide();
                    activity.finish();

                }
                break;
            case R.id.rb_map:
                OtherAppUtil.setMapMode(0);
                if (bChecked) {
                    gotoMapGuide();
                    activity.finish();

                }
                break;

        }
    }

    private AppCompatRadioButton rb_allaudio, rb_trueaudio;
    private MyRadioGroup myAudioGroup;
    private AppCompatRadioButton rb_map, rb_imagemap;
    private MyRadioGroup myMapModeGroup;


    /**
     * Reloads switch states from storage on every show, so changes made elsewhere while the popup
     * was hidden appear. A setChecked that flips a switch fires onCheckedChanged, which writes the
     * same value back.
     */
    private void initData() {
        boolean showCommodSpot = GlobalParam.getShowCommodSpot();
        slideSwitch_common.setChecked(showCommodSpot);
        boolean showPeripherySpot = GlobalParam.getShowPeripherySpot();
        slideSwitch_periphery.setChecked(showPeripherySpot);


        boolean autoPlay = GlobalParam.getAppAutoPlay();
        slideSwitch_auto_play.setChecked(autoPlay);


        // Background audio lives in the "ifremind" preferences file rather than GlobalParam and
        // defaults to false when never written; onCheckedChanged writes the same file and key.
        SharedPreferences getBG_AUDIO_STATUS = context.getSharedPreferences("ifremind", Context.MODE_PRIVATE);
        boolean bg_audio = getBG_AUDIO_STATUS.getBoolean("BG_AUDIO_STATUS_TAG", false);
        Log.e("test", "bg_audio " + bg_audio);
        slideSwitch_bg_audio.setChecked(bg_audio);

        rl_slideSwitch_spot_noreport.setVisibility(View.GONE);

    }

    /**
     * Every show variant calls super first and then initData, so the switches are refreshed after
     * the window is already on screen.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);

        initData();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);

        initData();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);

        initData();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);

        initData();
    }

    /**
     * Needs an anchor set through setPressView, since its height is read here. The y offset of
     * minus the anchor's height moves the window up so its top meets the anchor's top: for a 120
     * px anchor, yoff is -120. Going through the three-argument showAsDropDown keeps initData
     * running.
     */
    @Override
    public void show() {
        showAsDropDown(getPressView(), 0, -getPressView().getHeight());
    }


    @Override
    public void onClick(View v) {
        // Tapping a row flips its switch, and the flip is persisted through onCheckedChanged; the
        // content case does nothing.
        switch (v.getId()) {
            case R.id.view_close:
                dismiss();
                break;
            case R.id.rl_slideSwitch_common:
                slideSwitch_common.setChecked(!slideSwitch_common.isChecked());
                break;
            case R.id.rl_slideSwitch_periphery:
                slideSwitch_periphery.setChecked(!slideSwitch_periphery.isChecked());
                break;
            case R.id.tv_add_newspot:
                addNewSpot();
                break;
            case R.id.content:
                break;
            case R.id.rl_slideSwitch_auto_play:
                slideSwitch_auto_play.setChecked(!slideSwitch_auto_play.isChecked());
                break;
            case R.id.rl_slideSwitch_spot_noreport:
                slideSwitch_spot_noreport.setChecked(!slideSwitch_spot_noreport.isChecked());
                break;
            case R.id.rl_slideSwitch_bg_audio:
                slideSwitch_bg_audio.setChecked(!slideSwitch_bg_audio.isChecked());
                break;
            case R.id.rl_slideSwitch_click_play:
                slideSwitch_click_play.setChecked(!slideSwitch_click_play.isChecked());
                break;
        }
    }

    /**
     * Adding a spot needs at least a rough location; any non-null coordinate counts.
     */
    private boolean isLocation(){
        GeoCoordinate locaP = GlobalParam.getInstance().getLocationRough();
        return locaP != null;
    }

    /**
     * Starts a new spot record and, when the displayed spot index list isn't empty, sets its
     * tour_data_type to the first entry's id. It then clears the temporary folder and opens the
     * name-and-type screen. Without a location, only a centered toast is shown.
     */
    private void addNewSpot(){
        if(isLocation()){
            DefinitionAdv.createSpNew(null);

            List<Spotindex> displaySpotindex = GlobalParam.getDisplaySpotindex();
            if (displaySpotindex.size() > 0) {
                DefinitionAdv.spNew.tour_data_type = displaySpotindex.get(0).getId();
            }
            // A failure to clear the temporary folder is only printed, and the add-spot screen
            // still opens.
            try {
                FileUtil.delAllFile(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
            } catch (Exception e) {
                e.printStackTrace();
            }


            Intent intent = new Intent(activity, AddSpotNameTypeActivity.class);
            activity.startActivity(intent);

        }else{
            locationErrorTip();
        }
    }

    private void locationErrorTip(){
        String errTip = OtherAppUtil.getLangStr("text_gps_error");
        Toast toast = Toast.makeText(activity, errTip, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Persists each switch the moment it flips, whether from the switch, its row or initData;
        // the click-play switch has no case here, so its state is not stored.
        Log.e("test", "isChecked = " + isChecked);
        switch (buttonView.getId()) {
            case R.id.slideSwitch_common:
                GlobalParam.setShowCommodSpot(isChecked);
                break;
            case R.id.slideSwitch_periphery:
                GlobalParam.setShowPeripherySpot(isChecked);
                break;
            case R.id.slideSwitch_auto_play:
                GlobalParam.setAppAutoPlay(isChecked, true, "GuideSettingPopupwindow");
                break;
            case R.id.slideSwitch_bg_audio:
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so initData sees the new value on the next show.
                SharedPreferences getStatus1 = context.getSharedPreferences("ifremind", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = getStatus1.edit();
                ed.putBoolean("BG_AUDIO_STATUS_TAG", isChecked);
                ed.apply();
                break;
        }
    }

    public interface OnCheckedChangeListener {

        public void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    /**
     * Optional callback run after every call to dismiss, including the close button's.
     */
    private OnDismissListener onHideListener;

    public void setOnHideListener(OnDismissListener onHideListener) {
        this.onHideListener = onHideListener;
    }

    @Override
    public void dismiss() {
        // super.dismiss runs first, so the window is already gone when the listener is told.
        super.dismiss();

        if (onHideListener != null) {
            onHideListener.onDismiss();
        }
    }

    private TextView title_text_view;



}
