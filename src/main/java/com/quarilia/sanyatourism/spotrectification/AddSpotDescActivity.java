/*
 * Final step of adding a spot: it collects a free-text description plus a nickname and email, then
 * writes the new spot to disk. Submitting first stores the contact fields through MyApp, then
 * builds a CalibObject from DefinitionAdv.spNew and the description. Images in the temp folder are
 * copied into that object's folder, its onsite files are written, tour data is refreshed, and the
 * folder is copied to the upload path. The imm field is assigned by a delayed timer task in
 * onCreate, and both onClick and BackPressed rely on it.
 */
package com.quarilia.sanyatourism.spotrectification;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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
import com.quarilia.sanyatourism.data.CalibObject;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.ui.StatusBarTint;
import com.quarilia.sanyatourism.upload.HttpMultipartPost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddSpotDescActivity extends BaseFragmentActivity implements android.view.View.OnClickListener {
    
    /**
     * Message codes for the handler: HIDE_PROGRESS closes the activity, and SHOW_PROGRESS takes no
     * action.
     */
    public final static int SHOW_PROGRESS = 5886;
    public final static int HIDE_PROGRESS = 5887;

    private final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case SHOW_PROGRESS:
                    break;
                case HIDE_PROGRESS:
                    finish();
                    break;
            }
        }
    };
    
    private Button btn_submit;
    private String strOther;
    private EditText et_text;
    private EditText et_nickname;
    private EditText et_email;
    /**
     * Index 0 holds the nickname and index 1 the email; it is replaced by MyApp.ReadGuestInfo in
     * initView and refilled from the fields in saveGuestInfo.
     */
    private String[] strUserInfo = new String[2];// nickname,email
    /**
     * Taken from the "wifiupload" extra, defaulting to false; in this class it is only logged.
     */
    private boolean bWifiUpload = false;
    private InputMethodManager imm;
    private RelativeLayout rl_bg;
    HttpMultipartPost post;
    private List<String> listImg = new ArrayList<>();
    private List<String> listText = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.layout_add_desc);
        
        
        initView();
        
        
        // With no extras the flag keeps its false default.
        Bundle bundleExtra = getIntent().getExtras();
        if (bundleExtra != null) {
        	bWifiUpload = bundleExtra.getBoolean("wifiupload", false);
        }
    	Log.v("test","bWifiUpload = " + bWifiUpload);
        
        // The keyboard request runs once, 300 ms later, on the Timer's own thread, and this is
        // where imm is first assigned.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
            	imm = (InputMethodManager) et_text.getContext()
    			        .getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.showSoftInput(et_text, 0);
            }
        }, 300);
        DefinitionAdv.setSpNewParent();
    }

	@Override
    public void onClick(View v) {
        // Submit hides the keyboard and reads the description before anything is saved.
        if (v.getId() == btn_submit.getId()) {
        	imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
        	// Prefixing "" turns the Editable into a String, and trimming turns an all-whitespace
        	// entry into an empty description.
        	strOther = "" + et_text.getText();
        	strOther = strOther.trim();
        	
            // Must run before saveNewSpotInfo, which passes strUserInfo into the CalibObject
            // constructor.
            saveGuestInfo();
            saveNewSpotInfo();
        }else if (v.getId() == rl_bg.getId()){
			et_text.requestFocus();
        	imm.showSoftInput(et_text, InputMethodManager.SHOW_FORCED);
		}
    }
	
	private void initView(){
		
		TextView tvTitle = ((TextView)findViewById(R.id.txt_poi_add_desc));
		tvTitle.setText(OtherAppUtil.getLangStr("txt_poi_add_desc"));

        et_text = (EditText) findViewById(R.id.et_text);
        et_text.setHint(OtherAppUtil.getLangStr("txt_poi_desc"));
		
        
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_email = (EditText) findViewById(R.id.et_email);
        strUserInfo = MyApp.ReadGuestInfo();
        
        // A field is prefilled only when its stored value is not blank; both array slots are read,
        // so ReadGuestInfo is expected to return two non-null strings.
        if(!strUserInfo[0].trim().equals(""))
        {
        	et_nickname.setText(strUserInfo[0]);
        }
        if(!strUserInfo[1].trim().equals(""))
        {
        	et_email.setText(strUserInfo[1]);
        }
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        rl_bg.setOnClickListener(this);
        
        ((TextView) findViewById(R.id.tv_contact_title)).setText(OtherAppUtil.getLangStr("txt_contact_info"));
        et_nickname.setHint(OtherAppUtil.getLangStr("txt_nick_name"));
        et_email.setHint(OtherAppUtil.getLangStr("txt_email_or_qq"));
	}

    private void initActionBar()
    {
    	
        StatusBarTint.tintActivity(this);
        // initialize actionbar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_submit);

        TextView txtTitle = (TextView) actionBar.getCustomView().findViewById(R.id.txt_title);

        // Getting reference to the back ImageButton
        ImageButton imgMenuBack = (ImageButton) actionBar.getCustomView().findViewById(R.id.menu_back);
        imgMenuBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	BackPressed();
            }
        });
        
        btn_submit = (Button) actionBar.getCustomView().findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        btn_submit.setText(OtherAppUtil.getLangStr("txt_submit"));
        // The title marks this screen as step 4 of 4.
        txtTitle.setText(OtherAppUtil.getLangStr("txt_poi_add") + "(4/4)");
    }
    private void saveNewSpotInfo() {
    	SpotPlace spSavePath = DefinitionAdv.spNew;
        CalibObject spNew = new CalibObject(spSavePath, OtherAppUtil.getAppId(), strUserInfo[0], strUserInfo[1], strOther);
        // Copies the temp images into the new spot's folder and registers their names before the
        // raw files below are written.
        saveImages(spNew);
        
        spNew.saveOnsiteFile(DefinitionAdv.SUMMERPALACE_RAW_NOTE_FILE);
        spNew.saveOnsiteFile(DefinitionAdv.SUMMERPALACE_RAW_RANGE_FILE);
        spNew.saveOnsiteFile(DefinitionAdv.SUMMERPALACE_RAW_LOCATION_FILE);
        spNew.saveOnsiteFile(DefinitionAdv.SUMMERPALACE_RAW_IMAGE_FILE);
        
        // Tour data is refreshed only after all four raw files exist on disk.
        TourDataTool.refreshData(spSavePath);
        
        // The completed spot folder is duplicated under the upload path.
        spNew.copyFolderTo(DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH);
        
        // A duration of 0 equals Toast.LENGTH_SHORT.
        Toast.makeText(this, OtherAppUtil.getLangStr("txt_save_success"), 0).show();
        finish();
    }
    
    private void saveImages(CalibObject spNew){
    	// File names are appended directly to this path, so it has to end with a separator; for
    	// example, a path ending in "/" plus "a.jpg" gives ".../a.jpg".
    	String rootPathSpPhoto = spNew.getSaveOnsiteFolder();
    	File sdcardRoot = new File(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
	    File[] fList = sdcardRoot.listFiles();
	    Log.v("mingtest", "fList.length "+fList.length);
	    for (int i = 0; i < fList.length; i++) {
			File file = fList[i];
			// Subdirectories are skipped. Because addImg comes after copyFile, a failed copy is
			// logged and that image is never registered.
			if (file.isFile()) {
				try {
					FileUtil.copyFile(file.getAbsolutePath(), rootPathSpPhoto+file.getName());
					spNew.addImg(file.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	    spNew.saveOnsiteFile(DefinitionAdv.SUMMERPALACE_RAW_IMAGE_FILE);
    }
    private void saveGuestInfo()
    {
    	
    	// The contact values are stored untrimmed, unlike the description.
    	strUserInfo[0] = "" + et_nickname.getText();
    	strUserInfo[1] = "" + et_email.getText();
    	
        MyApp.SaveGuestInfo(strUserInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	/**
	 * Going back reopens the image step, AddSpotImageActivity, and closes this screen.
	 */
	private void BackPressed(){
		imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
    	startActivity(new Intent(this, AddSpotImageActivity.class));
        finish();
	}
    /**
     * The back key is routed to BackPressed; every key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	BackPressed();
                break;
        }//switch
        return false;
    }
}
