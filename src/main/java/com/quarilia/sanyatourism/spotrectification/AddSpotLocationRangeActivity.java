/*
 * Runs the second of four steps for adding a spot. The user either keeps the rough current
 * position or picks one on a map, then enters a report radius and moves on to the image step.
 * onCreate builds the action bar before the views, then the receiver, then restores position and
 * radius from the shared DefinitionAdv.spNew object that the steps fill in turn. lastLat/lastLng
 * carry the chosen point between the radio choice, the map result and the submit click, which
 * copies it and the radius into spNew. Back restarts the name/type step, and upload event type 259
 * closes the screen.
 */
package com.quarilia.sanyatourism.spotrectification;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.BaseFragmentActivity;
import com.quarilia.sanyatourism.MoveToGetGps_SdkMap;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.ui.StatusBarTint;

public class AddSpotLocationRangeActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private TextView tv_location, tv_getgps;
    private EditText et_scope;
    private RadioGroup rg_select;
    private RadioButton r_use_now, r_use_other;
    private RelativeLayout rl_set_true_location;
    private Button btn_submit;
    private String TAG = "AddSpotLocationRangeActivity";
    /**
     * Coordinates copied into spNew on submit. They come from the rough location, the stored spot
     * position or the map picker's result, and stay 0 until one of these runs.
     */
    public double lastLng = 0, lastLat = 0;

    /**
     * Request code for the map picker. Its result is read only when the picker answers with
     * ADDSPOTREMOVE_RETURN as the result code.
     */
    public static final int ADDSPOTREMOVE = 1031;
    public static final int ADDSPOTREMOVE_RETURN = 1041;
    public ButtonBroadcastReceiver bReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initActionBar assigns btn_submit, which onClick compares against.
        initActionBar();
        setContentView(R.layout.layout_add_location_range);
        initView();
        initButtonReceiver();
        // Must follow initView, because it checks a radio button and writes the location texts.
        setCurrentPosition();
        setCurrentRange();
    }

    private void initView() {

        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_getgps = (TextView) findViewById(R.id.tv_getgps);
        et_scope = (EditText) findViewById(R.id.et_scope);
        rg_select = (RadioGroup) findViewById(R.id.rg_select);
        r_use_now = (RadioButton) findViewById(R.id.r_use_now);
        r_use_now.setText(OtherAppUtil.getLangStr("txt_select_now_location"));
        r_use_other = (RadioButton) findViewById(R.id.r_use_other);
        r_use_other.setText(OtherAppUtil.getLangStr("txt_select_other_location"));
        rl_set_true_location = (RelativeLayout) findViewById(R.id.rl_set_true_location);
        rl_set_true_location.setOnClickListener(this);
        rl_set_true_location.setVisibility(View.GONE);
        rg_select.setOnCheckedChangeListener(this);
        // The listener is attached just above, so this call already fires onCheckedChanged. That
        // hides the map row and loads the rough location into lastLat/lastLng.
        r_use_now.setChecked(true);
        ((TextView) findViewById(R.id.txt_select_location)).setText(OtherAppUtil.getLangStr("txt_select_location"));
        ((TextView) findViewById(R.id.txt_input_report_scope)).setText(OtherAppUtil.getLangStr("txt_input_report_scope"));
        TextView tv = (TextView) findViewById(R.id.spot_dist_mi);
        tv.setText(OtherAppUtil.getLangStr("spot_dist_mi"));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.e("test", "" + checkedId);
        // Choosing the other-location option only shows the map row with its prompt texts, and
        // lastLat/lastLng keep their values until a map result arrives. Choosing the current
        // location overwrites them with the rough fix, which discards a picked point.
        if (checkedId == r_use_other.getId()) {
            String str = OtherAppUtil.getLangStr("txt_select_true_location");
            tv_location.setText(str);
            tv_getgps.setText(OtherAppUtil.getLangStr("txt_getgps"));
            rl_set_true_location.setVisibility(View.VISIBLE);
        } else {
            rl_set_true_location.setVisibility(View.GONE);
            GlobalParam gp = GlobalParam.getInstance();
            lastLat = gp.getLocationRough().getLatitude();
            lastLng = gp.getLocationRough().getLongitude();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == rl_set_true_location.getId()) {
            //设置位置的界面
            btnPosition();
        } else if (v.getId() == btn_submit.getId()) {
            // A blank or non-numeric radius falls back to 50. For example, "abc" gives 50 and "
            // 120 " gives 120.0.
            String str = et_scope.getText() + "";
            str = str.trim();
            double d = 50;
            if (!str.isEmpty()) {
                try {
                    d = Double.valueOf(str);
                } catch (NumberFormatException e) {
                    d = 50;
                }
            }
            // Radius and coordinates are written into spNew and setSpNewParent is called before
            // the image step starts. finish takes this step off the back stack.
            DefinitionAdv.spNew.setTourRadius(d);
            DefinitionAdv.spNew.latitude = lastLat;
            DefinitionAdv.spNew.longitude = lastLng;
            DefinitionAdv.setSpNewParent();
            Intent intent = new Intent(this, AddSpotImageActivity.class);
            startActivity(intent);

            finish();
        }
    }

    private void initActionBar() {

        //1.getActionBar() from extended Activity  ||  ((AppCompatActivity) mContext).getSupportActionBar(); from extended Fragment :
        //2.setDisplayOptions
        //3.setCustomView
        //4.edit customView default design
        //5.set Listeners

        StatusBarTint.tintActivity(this);

        ActionBar actionBar = getActionBar();//1
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);//2
        actionBar.setCustomView(R.layout.actionbar_nextbtn);//3

        ((TextView) actionBar.getCustomView().findViewById(R.id.txt_title)).setText(OtherAppUtil.getLangStr("txt_poi_add") + "(2/4)");
        ((ImageButton) actionBar.getCustomView().findViewById(R.id.menu_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {

                BackPressed();
            }
        });


        btn_submit = (Button) actionBar.getCustomView().findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        btn_submit.setText(OtherAppUtil.getLangStr("next"));
    }

    private void BackPressed() {

        // Back starts step 1 afresh instead of returning to an earlier instance, so that step
        // reloads its name from spNew.
        Intent intent = new Intent(this, AddSpotNameTypeActivity.class);
        startActivity(intent);

        finish();
    }

    private void setCurrentPosition() {
        //设置当前位置
        GlobalParam gp = GlobalParam.getInstance();
        Logv(TAG, "DefinitionAdv.spNew.getLat() = " + DefinitionAdv.spNew.getTourLat());
        Logv(TAG, "gp.getLastLat() = " + gp.getLastLat());
        Logv(TAG, "gp.getLastLng() = " + gp.getLastLng());
        Logv(TAG, "gp.getLocationRough().getLatitude()= " + gp.getLocationRough().getLatitude());
        Logv(TAG, "gp.getLocationRough().getLongitude() = " + gp.getLocationRough().getLongitude());
        // A stored latitude that is non-zero and below 998 counts as an existing position. check()
        // fires onCheckedChanged, which sets prompt texts, and setSelectLocation then replaces
        // them with the stored coordinates. Any other value uses the rough location.
        if (DefinitionAdv.spNew.getTourLat() != 0 && !(DefinitionAdv.spNew.getTourLat() >= 998)) {
            Logv(TAG, "getLat() != 0");
            rg_select.check(r_use_other.getId());
            lastLat = DefinitionAdv.spNew.getTourLat();
            lastLng = DefinitionAdv.spNew.getTourLng();

            setSelectLocation();

        } else {
            Logv(TAG, "getLat() == 0");
            lastLat = gp.getLocationRough().getLatitude();
            lastLng = gp.getLocationRough().getLongitude();
        }
    }

    private void setCurrentRange() {
        //设置当前POI的上报范围
        double currentRange = DefinitionAdv.spNew.getTourRadius();
        // A radius of 0 or less leaves the field empty, so submit falls back to 50. A stored value
        // shows in double form, for example "50.0".
        if (currentRange > 0) {
            et_scope.setText(currentRange + "");
        }
    }

    public void btnPosition() {
        // The current coordinates replace the $LAN and $LON placeholders in the localized message.
        Toast.makeText(AddSpotLocationRangeActivity.this, OtherAppUtil.getLangStr("locationreciept").replace("$LAN", lastLat + "").replace("$LON", lastLng + ""), Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(AddSpotLocationRangeActivity.this, MoveToGetGps_SdkMap.class);
        Bundle bundle = new Bundle();
        // The keys "lastlat" and "lasting" must match the ones read back in onActivityResult.
        bundle.putDouble("lastlat", lastLat);
        bundle.putDouble("lasting", lastLng);
        intent.putExtras(bundle);
        startActivityForResult(intent, ADDSPOTREMOVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is dereferenced only when both the request code and the result code match.
        if (requestCode == ADDSPOTREMOVE && ADDSPOTREMOVE_RETURN == resultCode) {
            Bundle bundle = data.getExtras();
            lastLat = bundle.getDouble("lastlat");
            lastLng = bundle.getDouble("lasting");
            setSelectLocation();
        }
    }

    private void setSelectLocation() {
        // The picked point goes into spNew at once, so it survives even if the user leaves without
        // submitting.
        DefinitionAdv.spNew.latitude = lastLat;
        DefinitionAdv.spNew.longitude = lastLng;
        //设置当前经纬度，点击获取 变为 重新获取
        String s_lat = lastLat + "";
        String s_lng = lastLng + "";
        // Both values are cut to 7 characters for display only. For example, 18.2527631 becomes
        // "18.2527" and 109.51183 becomes "109.511".
        if (s_lat.length() > 7) {
            s_lat = s_lat.substring(0, 7);
        }

        if (s_lng.length() > 7) {
            s_lng = s_lng.substring(0, 7);
        }

        String str = "GPS (" + s_lat + "," + s_lng + ")";
        tv_location.setText(str);

        str = OtherAppUtil.getLangStr("txt_getgps_again");
        tv_getgps.setText(str);
    }

    /**
     * 设置按钮的广播事件
     */
    public void initButtonReceiver() {
        bReceiver = new ButtonBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Upload_Broadcast");
        // Registered in onCreate and unregistered in onDestroy, where any exception from
        // unregistering is caught and printed.
        registerReceiver(bReceiver, filter);
        Log.v("mingtest", "initButtonReceiver called");
    }

    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v("mingtest", "onReceive called");
            if (action.equals("Upload_Broadcast")) {
                // A missing extra reads as 0 and matches no case. Only 259 acts: it shows a
                // success toast and finishes. 257 and 258 only log.
                switch (intent.getIntExtra("Upload_Event_Type", 0)) {
                    case 257:
                        Log.v("mingtest", "Upload_Nofity_Show");
                        break;
                    case 258:
                        Log.v("mingtest", "Upload_Nofity_Update");
                        break;
                    case 259:
                        Log.v("mingtest", "Upload_Nofity_Close sdd");
                        String str = OtherAppUtil.getLangStr("txt_submit_success");
                        Toast.makeText(AddSpotLocationRangeActivity.this, str, Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        if (bReceiver != null) {
            try {
                unregisterReceiver(bReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back restarts step 1. Every key returns false without calling the superclass handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 按下back键
                BackPressed();
                break;
        }
        return false;
    }

    private void Logv(String TAG, String msg) {
        // Writes to a file named after the tag plus ".log" through MyApp.saveLog, not to logcat.
        MyApp.saveLog(msg, TAG + ".log");
    }
}
