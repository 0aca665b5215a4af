/*
 * Lets a user report a wrong detection radius for one tourist spot and saves the correction
 * locally for upload. onCreate resolves the spot from the cached tour list by the "itourid" extra,
 * creates a folder for it and prefills the contact fields. The radio group sets iRange to a code,
 * and submit turns that code into a new radius. The new radius is applied to the in-memory spot,
 * and a calibration record is written and copied to the upload folder before the screen closes. A
 * broadcast receiver, registered for the activity's whole life, also closes the screen when an
 * upload-complete event arrives.
 */
package com.quarilia.sanyatourism.spotrectification;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.BaseFragmentActivity;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.CalibObject;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.ui.StatusBarTint;
import com.quarilia.sanyatourism.upload.HttpMultipartPost;

import java.io.File;

public class SpotRangeErrorActivity extends BaseFragmentActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Registered in onCreate and unregistered in onDestroy; it must stay a field so onDestroy can
     * reach the same instance.
     */
    public ButtonBroadcastReceiver bReceiver;
    private LinearLayout ll_input_range;
    private EditText et_scope;
    private Button btn_submit;
    private RadioButton rb_report_so_nearly, rb_not_see_spot, rb_input_scope;
    private RadioGroup rg_select;
    /**
     * Set only when the intent's id resolves to a SpotPlace in TourDataTool.allSpotCacheList.
     */
    public SpotPlace sp;
    /**
     * Choice code: -1 doubles the radius, -2 halves it, -3 means no valid input yet, and any
     * positive value is the new radius itself.
     */
    private int iRange;
    HttpMultipartPost post;
    /**
     * Index 0 holds the nickname and index 1 the email or QQ contact; CalibObject reads both slots
     * when a report is saved.
     */
    private String[] strUserInfo = new String[2];
    private EditText et_nickname;
    private EditText et_email;
    private int itourid = -1;
    private String mSpotRawFolder = "";  //景点根目录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.layout_range_error);
        initView();
        initButtonReceiver();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // getInt yields 0 when the key is absent, so the lookup below would then search for id
            // 0.
            itourid = b.getInt("itourid");
            ITourData tour = TourDataTool.getTourDataForId(
                    TourDataTool.allSpotCacheList, itourid);
            if ((tour != null) && (tour instanceof SpotPlace)) {
                sp = (SpotPlace) tour;
                mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + sp.getTourId() + File.separator; // 创建该景点的Raw文件夹
                try {
                    FileUtil.createFolders(mSpotRawFolder); // 创建文件夹
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only non-blank stored values are copied in, so empty saved info leaves the hints
                // visible.
                strUserInfo = MyApp.ReadGuestInfo();
                if (!strUserInfo[0].trim().equals(""))
                    et_nickname.setText(strUserInfo[0]);
                if (!strUserInfo[1].trim().equals(""))
                    et_email.setText(strUserInfo[1]);
                // initView already checked the first radio button, and its listener set -1; this
                // restates that default.
                iRange = -1;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btn_submit.getId()) {
            // Typed input is read only when the custom-range panel is shown. For example, "150"
            // gives 150, while "", "abc" or "0" all give -3.
            if (ll_input_range.getVisibility() == View.VISIBLE) {
                String range = ("" + et_scope.getText()).trim();
                if (range.isEmpty())
                    iRange = -3;
                else {
                    try {
                        iRange = Integer.valueOf(range);
                    } catch (NumberFormatException e) {
                        iRange = -3;
                    }
                    if (iRange <= 0) {
                        iRange = -3;
                    }
                }
            }

            double dRadius = sp.getTourRadius();
            // With a current radius of 100, code -1 gives 200, code -2 gives 50 and a typed 150
            // gives 150.
            switch (iRange) {
                // Invalid input only shows a warning; the radius is left as it was, nothing is
                // saved and the screen stays open.
                case -3: {
                    Toast.makeText(SpotRangeErrorActivity.this,
                            OtherAppUtil.getLangStr("txt_range_not_ready"),
                            Toast.LENGTH_LONG).show();
                }
                break;
                case -2:
                    Log.v("mingtest", "Upload_Nofity_Show");
                    dRadius = dRadius * 0.5;
                    break;
                case -1:
                    Log.v("mingtest", "Upload_Nofity_Show");
                    dRadius = dRadius * 2.0;
                    break;
                default:
                    dRadius = iRange;
                    break;
            }
            // saveGuestInfo must run before saveSpotInfo because the CalibObject is built from
            // strUserInfo.
            if (iRange != -3) {
                sp.setTourRadius(dRadius);
                GlobalParam.tourDataUpdate(10);
                saveGuestInfo();
                // The report stores the choice code (for example "-1" or "150"), not the computed
                // radius.
                saveSpotInfo(iRange + "", DefinitionAdv.SUMMERPALACE_RAW_RANGE_FILE);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Picking the custom option clears the field and sets -3, so a submit with no new input is
        // rejected.
        if (checkedId == rb_report_so_nearly.getId()) {
            ll_input_range.setVisibility(View.GONE);
            iRange = -1;
        } else if (checkedId == rb_not_see_spot.getId()) {
            ll_input_range.setVisibility(View.GONE);
            iRange = -2;
        } else if (checkedId == rb_input_scope.getId()) {
            ll_input_range.setVisibility(View.VISIBLE);
            et_scope.setText("");
            iRange = -3;
        }
        Log.e("test", "" + checkedId);
    }

    private void initView() {
        ll_input_range = (LinearLayout) findViewById(R.id.ll_input_range);
        rb_report_so_nearly = (RadioButton) findViewById(R.id.rb_report_so_nearly);
        rb_report_so_nearly.setText(OtherAppUtil.getLangStr("txt_report_distance_too_close"));
        rb_not_see_spot = (RadioButton) findViewById(R.id.rb_not_see_spot);
        rb_not_see_spot.setText(OtherAppUtil.getLangStr("txt_spot_not_see_in_report"));
        rb_input_scope = (RadioButton) findViewById(R.id.rb_input_scope);
        rb_input_scope.setText(OtherAppUtil.getLangStr("txt_input_report_scope"));
        rg_select = (RadioGroup) findViewById(R.id.rg_select);
        et_scope = (EditText) findViewById(R.id.et_scope);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_email = (EditText) findViewById(R.id.et_email);
        rg_select.setOnCheckedChangeListener(this);
        // The listener is attached first, so this call runs onCheckedChanged and sets iRange to
        // -1.
        rb_report_so_nearly.setChecked(true);

        TextView tv_title = (TextView) findViewById(R.id.tv_contact_title);
        tv_title.setText(OtherAppUtil.getLangStr("txt_contact_info"));
        et_nickname.setHint(OtherAppUtil.getLangStr("txt_nick_name"));
        et_email.setHint(OtherAppUtil.getLangStr("txt_email_or_qq"));
        TextView tv_select = (TextView) findViewById(R.id.txt_select_report_scope);
        tv_select.setText(OtherAppUtil.getLangStr("txt_select_report_scope"));
        TextView tv_mi = (TextView) findViewById(R.id.spot_dist_mi);
        tv_mi.setText(OtherAppUtil.getLangStr("spot_dist_mi"));
    }

    /**
     * Runs before setContentView and initView, so btn_submit exists before any click can reach
     * onClick.
     */
    private void initActionBar() {
        StatusBarTint.tintActivity(this);
        ActionBar ab = getActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.actionbar_submit);
        TextView title = (TextView) ab.getCustomView().findViewById(R.id.txt_title);
        ImageButton back = (ImageButton) ab.getCustomView().findViewById(R.id.menu_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn_submit = (Button) ab.getCustomView().findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        btn_submit.setText(OtherAppUtil.getLangStr("txt_submit"));
        title.setText(OtherAppUtil.getLangStr("txt_title_change_range"));
    }

    /**
     * Builds a calibration record from the spot, the app id, the contact info and the report text.
     * It then writes the record to the named file, refreshes the cached tour data and copies the
     * record folder into the upload path. Finally it shows a toast and closes the activity.
     */
    private void saveSpotInfo(String userInfo, String strFile) {
        CalibObject val = new CalibObject(sp,
                OtherAppUtil.getAppId(),
                strUserInfo[0],
                strUserInfo[1],
                userInfo);
        val.saveOnsiteFile(strFile);
        TourDataTool.refreshData(sp);
        val.copyFolderTo(DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH);
        Toast.makeText(SpotRangeErrorActivity.this, OtherAppUtil.getLangStr("txt_save_success"),
                Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Overwrites the values loaded in onCreate with the current field contents and persists them
     * through MyApp.
     */
    private void saveGuestInfo() {
        strUserInfo[0] = "" + et_nickname.getText();
        strUserInfo[1] = "" + et_email.getText();
        MyApp.SaveGuestInfo(strUserInfo);
    }

    /**
     * Listens only for the "Upload_Broadcast" action; the receiver is tied to this activity's
     * context.
     */
    public void initButtonReceiver() {
        bReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Upload_Broadcast");
        registerReceiver(bReceiver, intentFilter);
        Log.v("mingtest", "initButtonReceiver called");
    }

    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v("mingtest", "onReceive called");
            if (action.equals("Upload_Broadcast")) {
                // A missing extra reads as 0 and falls to the default branch, which does nothing.
                int iType = intent.getIntExtra("Upload_Event_Type", 0);
                switch (iType) { // 针对事件不同，做处理
                    // Events 257 and 258 only log.
                    case 257:
                        Log.v("mingtest", "Upload_Nofity_Show");
                        break;
                    case 258:
                        Log.v("mingtest", "Upload_Nofity_Update");
                        break;
                    // Only event 259 shows a success toast and closes the screen.
                    case 259: {
                        String strTip = OtherAppUtil.getLangStr("txt_submit_success");
                        Toast.makeText(SpotRangeErrorActivity.this, strTip,
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the exception is caught to let super.onDestroy still run.
        if (bReceiver != null) { // 如果存在注册的广播接收器，则解除注册
            try {
                unregisterReceiver(bReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
