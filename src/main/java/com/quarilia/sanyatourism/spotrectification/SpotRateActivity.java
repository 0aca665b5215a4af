/*
 * Collects a star rating, a free-text comment and guest contact details for one spot, writes them
 * to a rate file in that spot's folder and uploads the file when the network check allows it.
 * onCreate finds the spot from the intent's spotId, registers a receiver for upload broadcasts,
 * then builds the action bar and views and prefills saved guest details. The submit button in the
 * action bar leads to onClick, which saves the guest info and then calls saveRateInfo. The
 * activity closes right after saving when offline, or later when the receiver gets upload event
 * type 259; onDestroy unregisters the receiver.
 */
package com.quarilia.sanyatourism.spotrectification;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.appcompat.widget.AppCompatRatingBar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.BaseFragmentActivity;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.FileHandler;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.ui.StatusBarTint;
import com.quarilia.sanyatourism.upload.HttpMultipartPost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpotRateActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Button btn_submit;
    private RelativeLayout rl_bg;
    /**
     * Spot looked up in onCreate; its tour id names the storage folder and its tour type picks the
     * action-bar title.
     */
    ITourData td;
    private String strOther;
    private EditText et_text;
    private TextView tv_textlimit;
    private EditText et_nickname;
    private EditText et_email;
    private AppCompatRatingBar ratingBar;
    /**
     * Registered in initButtonReceiver and unregistered in onDestroy, so the activity only reacts
     * to upload events while it exists.
     */
    public ButtonBroadcastReceiver bReceiver;
    private String[] strUserInfo = new String[2]; // guest的昵称和联系方式
    private int spotId = -1; // 当前景点的编号
    private InputMethodManager imm;
    /**
     * Built in onCreate as SUMMERPALACE_ONSITE_PATH plus the tour id plus a separator;
     * saveRateInfo appends the rate file name to it.
     */
    private String mSpotRawFolder = "";  //景点根目录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras nothing is set up, not even the layout.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            spotId = b.getInt("spotId");
            td = TourDataTool.getTourDataForId(
                    TourDataTool.allSpotCacheList, spotId);

            mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + td.getTourId() + File.separator;
            // initActionBar reads td, so it must run after the lookup above; initView must follow
            // setContentView because its findViewById calls need the inflated layout.
            initButtonReceiver();
            initActionBar();
            setContentView(R.layout.layout_spot_rate);
            initView();
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Indexes 0 and 1 are trimmed, so the returned array must hold two non-null strings;
            // blank entries leave the fields empty so their hints show.
            strUserInfo = MyApp.ReadGuestInfo();
            if (!strUserInfo[0].trim().equals(""))
                et_nickname.setText(strUserInfo[0]);
            if (!strUserInfo[1].trim().equals(""))
                et_email.setText(strUserInfo[1]);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btn_submit.getId()) {
            float rating = ratingBar.getRating();
            // Concatenating with "" turns the Editable into a String before trimming.
            strOther = ("" + et_text.getText()).trim();
            // A rating of zero means no star was chosen; the user gets a toast and nothing is
            // saved or sent.
            if (rating == 0x0) {
                Toast.makeText(SpotRateActivity.this,
                        OtherAppUtil.getLangStr("txt_rate_not_ready"),
                        Toast.LENGTH_LONG).show();
            } else {
                imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
                // Fields are joined with "|||", e.g. rating 3.5, comment "nice", nickname "nick",
                // contact "mail" gives "3.5|||nice|||nick|||mail"; the nickname and contact are
                // not trimmed.
                String strKey = rating + "|||"
                        + strOther + "|||"
                        + et_nickname.getText() + "|||"
                        + et_email.getText();
                // Guest details are stored first, so they are kept even if saving or uploading the
                // rating later goes wrong.
                saveGuestInfo();
                saveRateInfo(strKey);
            }
        } else if (v.getId() == rl_bg.getId()) {
            et_text.requestFocus();
            // Flag 2 is InputMethodManager.SHOW_FORCED, so tapping the background opens the
            // keyboard on the comment field.
            imm.showSoftInput(et_text, 2);
        }
    }

    private void initView() {
        tv_textlimit = (TextView) findViewById(R.id.tv_textlimit);
        tv_textlimit.setText(OtherAppUtil.getLangStr("txt_text_limit"));
        et_text = (EditText) findViewById(R.id.et_text);
        et_text.setHint(OtherAppUtil.getLangStr("txt_rate_hint"));
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_email = (EditText) findViewById(R.id.et_email);
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        rl_bg.setOnClickListener(this);
        ratingBar = (AppCompatRatingBar) findViewById(R.id.ratingBar);

        TextView tv_title = (TextView) findViewById(R.id.tv_contact_title);
        tv_title.setText(OtherAppUtil.getLangStr("txt_contact_info"));
        et_nickname.setHint(OtherAppUtil.getLangStr("txt_nick_name"));
        et_email.setHint(OtherAppUtil.getLangStr("txt_email_or_qq"));
    }

    private void initActionBar() {
        StatusBarTint.tintActivity(this);
        ActionBar ab = getActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.actionbar_submit);
        TextView title = (TextView) ab.getCustomView().findViewById(R.id.txt_title);
        ImageButton back = (ImageButton) ab.getCustomView().findViewById(R.id.menu_back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
                onBackPressed();
            }
        });
        btn_submit = (Button) ab.getCustomView().findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        btn_submit.setText(OtherAppUtil.getLangStr("txt_submit"));
        // A tour type of 2 selects the scenic-area title string; every other type uses the generic
        // comment title.
        if (td.getTourType() == 2) {
            title.setText(OtherAppUtil.getLangStr("txt_make_comment_scenic"));
        } else {
            title.setText(OtherAppUtil.getLangStr("txt_make_comment"));
        }
    }

    private void saveRateInfo(String userInfo) {
        // A failure to create the folder is only logged; the save below is still attempted.
        try {
            FileUtil.createFolders(mSpotRawFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String strUserRateFilePath = mSpotRawFolder
                + DefinitionAdv.SUMMERPALACE_USER_RATE_FILE;

        FileHandler.saveFile(strUserRateFilePath, userInfo, "UTF-8"); // 保存评价文件
        int nNetState = MyApp.checkNetworkStatus();
        // Only network states 1 and 2 trigger the upload; the activity then stays open until the
        // receiver finishes it.
        if ((nNetState == 1 || nNetState == 2)) {
            List<String> files = new ArrayList<String>();
            files.add(strUserRateFilePath);
            // The uploader gets this activity as context and a one-element list holding the rate
            // file path.
            HttpMultipartPost post = new HttpMultipartPost(SpotRateActivity.this, files);
            post.execute();
        } else {

            //没有网络时，直接关闭当前Activity
            finish();
        }
    }

    /**
     * Copies the current field text, blank or not, into strUserInfo and persists it for prefilling
     * next time.
     */
    private void saveGuestInfo() {
        strUserInfo[0] = "" + et_nickname.getText();
        strUserInfo[1] = "" + et_email.getText();
        MyApp.SaveGuestInfo(strUserInfo);
    }

    /**
     * Listens only for the "Upload_Broadcast" action; the matching unregister is in onDestroy.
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
                // A missing extra yields 0, which falls to the default branch and is ignored.
                int iType = intent.getIntExtra("Upload_Event_Type", 0);
                switch (iType) { // 针对事件不同，做处理
                    // Event type 259 shows the thanks toast and closes the screen; every other
                    // type is ignored.
                    case 259: {
                        String strTip = OtherAppUtil.getLangStr("thanksforback");
                        Toast.makeText(SpotRateActivity.this, strTip,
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
        super.onDestroy();
        if (bReceiver != null) { // 如果存在注册的广播接收器，则解除注册
            // unregisterReceiver throws if the receiver is not registered; that is caught and
            // logged so onDestroy still completes.
            try {
                unregisterReceiver(bReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
