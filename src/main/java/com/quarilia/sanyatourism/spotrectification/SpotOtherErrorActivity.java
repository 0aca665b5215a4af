/*
 * Lets a user edit a tourist spot's free-text note and contact details and save them to an onsite
 * file for upload. onCreate finds the spot from the "itourid" extra in the cached spot list. It
 * loads or builds a CalibObject from the spot's raw note file, then sets up the action bar,
 * layout, views and upload broadcast receiver, and fills in the fields. Submitting writes the
 * note, copies it to the upload path and closes the screen. An upload broadcast with event code
 * 259 also closes it, and onDestroy unregisters the receiver.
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
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.ui.StatusBarTint;
import com.quarilia.sanyatourism.upload.HttpMultipartPost;

public class SpotOtherErrorActivity extends BaseFragmentActivity
		implements View.OnClickListener {

	/**
	 * Index 0 holds the nickname and index 1 the email or QQ contact; onCreate replaces the array
	 * with MyApp.ReadGuestInfo and saveGuestInfo writes into it.
	 */
	private String[] strUserInfo = new String[2];

	private InputMethodManager imm;
	private String strTitle = "";
	private String mSpotRawFolder = "";

	private RelativeLayout rl_bg;
	private EditText et_nickname;
	private EditText et_email;

	private String strOther;
	private CalibObject calibObject = null;

	private EditText et_text;

    private ITourData td = null;
    /**
     * Stays -1000 when the intent carries no extras.
     */
    private int itourId = -1000;

	HttpMultipartPost post;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				itourId = extras.getInt("itourid");
				// If no cached spot matches, nothing below runs, so no layout is set and imm,
				// et_text and btn_submit stay null.
				td =TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,itourId);
				if(td!=null) {
					itourId = td.getTourId();
					Log.v("mingming", "itourId = " + itourId);

					strTitle = td.getTourName();
					mSpotRawFolder = DefinitionAdv.getOnsitePath("" + itourId);

					try {
						FileUtil.createFolders(mSpotRawFolder);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String fileName = mSpotRawFolder + DefinitionAdv.SUMMERPALACE_RAW_NOTE_FILE;
					if (FileUtil.fileExist(fileName)) {
						calibObject = new CalibObject(fileName);
					}
					// A missing file, or one whose tour id reads -1, gives way to a fresh object
					// built from the spot with four empty strings.
					if (calibObject == null || calibObject.getTourid()==-1) {
						calibObject = new CalibObject(td, "", "", "", "");
					}
					// An empty note falls back to the spot description, so the editor opens with
					// the current description as its starting text.
					if (calibObject.getOthernote().equals("")) {
						calibObject.setOthernote(td.getDesc());
					}
					if (calibObject == null)
						return;

					// initActionBar must come before any click, since onClick compares against
					// btn_submit, which it assigns; initView must come before the setText calls
					// below that use its fields.
					initActionBar();
					setContentView(R.layout.layout_other_error);
					initView();
					initButtonReceiver();

					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Non-blank saved guest values override the author name and contact loaded
					// from the note file.
					strUserInfo = MyApp.ReadGuestInfo();
					if (!strUserInfo[0].trim().equals("")) {
						calibObject.setAuthorname(strUserInfo[0].trim());
					}
					if (!strUserInfo[1].trim().equals("")) {
						calibObject.setAuthorContact(strUserInfo[1].trim());
					}
					et_text.setText(calibObject.getOthernote());
					et_nickname.setText(calibObject.getAuthorname());
					et_email.setText(calibObject.getAuthorContact());

					et_text.setHint(OtherAppUtil.getLangStr("txt_other_hint"));
					((TextView) findViewById(R.id.txt_text_limit)).setText(OtherAppUtil.getLangStr("txt_text_limit"));
				}
			}
		}

	@Override
	public void onClick(View view) {
		if (view.getId() == btn_submit.getId()) {
			imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
			// Appending "" turns the Editable into a String before trimming.
			strOther = et_text.getText() + "";
			strOther = strOther.trim();
			if (strOther.isEmpty()) {
				Toast.makeText(this, OtherAppUtil.getLangStr("txt_other_not_ready"), Toast.LENGTH_LONG).show();
			} else {
				// An unchanged text, compared case-insensitively with the trimmed description,
				// only shows a toast and nothing is saved; for example "Old text " against "old
				// text" counts as unchanged.
				if(strOther.equalsIgnoreCase(td.getDesc().trim())){
					Toast.makeText(this, "内容没有修改", Toast.LENGTH_LONG).show();
				}else{
					// Guest info is stored first so the author fields are already set on
					// calibObject when saveSpotInfo writes the file.
					saveGuestInfo();
					saveSpotInfo(strOther, DefinitionAdv.SUMMERPALACE_RAW_NOTE_FILE);
					TourDataTool.refreshData(td);
				}
			}
		}else if(view.getId() == rl_bg.getId()){
			// A tap on the background focuses the note field and forces the soft keyboard open.
			et_text.requestFocus();
			imm.showSoftInput(et_text,InputMethodManager.SHOW_FORCED);
		}
	}

	private void initView(){
		et_text = (EditText) findViewById(R.id.et_text);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_email = (EditText) findViewById(R.id.et_email);
		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);

		rl_bg.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_contact_title)).setText(OtherAppUtil.getLangStr("txt_contact_info"));
		et_nickname.setHint(OtherAppUtil.getLangStr("txt_nick_name"));
		et_email.setHint(OtherAppUtil.getLangStr("txt_email_or_qq"));

	}

	/**
	 * Assigned in initActionBar from the custom action bar view, not from the content layout.
	 */
	private Button btn_submit;
	private void initActionBar(){
		StatusBarTint.tintActivity(this);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_submit);
		TextView textView= (TextView) actionBar.getCustomView().findViewById(R.id.txt_title);
		ImageButton btn = (ImageButton) actionBar.getCustomView().findViewById(R.id.menu_back);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
				onBackPressed();
			}
		});
		btn_submit = (Button) actionBar.getCustomView().findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_submit.setText(OtherAppUtil.getLangStr("txt_submit"));
		// With no spot name, the title falls back to the localized add-note title.
		if (strTitle.equals(""))
			textView.setText(OtherAppUtil.getLangStr("txt_title_add_other"));
		else
			textView.setText(strTitle);
	}

	/**
	 * Sets the note, writes it into the onsite file, copies the spot folder to the upload data
	 * path, refreshes the cached spot, then shows a toast and closes the screen.
	 */
	private void saveSpotInfo(String othernote, String fileName) {
		calibObject.setOthernote(othernote);
		calibObject.saveOnsiteFile(fileName);
		calibObject.copyFolderTo(DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH);
		TourDataTool.refreshData(td);
		Toast.makeText(this, OtherAppUtil.getLangStr("txt_save_success"), Toast.LENGTH_SHORT).show();
		finish();
	}

    private void saveGuestInfo(){
        strUserInfo[0] = et_nickname.getText()+"";
        strUserInfo[1] = et_email.getText()+"";
        MyApp.SaveGuestInfo(strUserInfo);
        calibObject.setAuthorname(strUserInfo[0].trim());
        calibObject.setAuthorContact(strUserInfo[1].trim());
    }

	public ButtonBroadcastReceiver bReceiver;

	/**
	 * Listens only for the "Upload_Broadcast" action; the matching unregister happens in
	 * onDestroy.
	 */
	public void initButtonReceiver() {
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("Upload_Broadcast");
		registerReceiver(bReceiver, filter);
		Log.v("mingtest", "initButtonReceiver called");
	}

	@Override
	protected void onDestroy() {
		// bReceiver is null when onCreate returned early; the try keeps an unregister failure from
		// stopping super.onDestroy.
		if(bReceiver!=null){
			try {
				unregisterReceiver(bReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		super.onDestroy();
	}

	public class ButtonBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v("mingtest", "onReceive called");

			if (action.equals("Upload_Broadcast")) {
				// A missing event type reads as 0, which matches no case, so the broadcast is
				// ignored.
				int typeCode = intent.getIntExtra("Upload_Event_Type", 0);

				switch (typeCode) {
					case 257: // upload notification shown
						Log.v("mingtest", "Upload_Nofity_Show");
						break;
					case 258: // upload notification updated
						Log.v("mingtest", "Upload_Nofity_Update");
						break;

					case 259: // upload notification closed
						Log.v("mingtest", "Upload_Nofity_Close sdd");
						// Only this event shows the localized success message and finishes the
						// activity.
						String strTxtSuccess = OtherAppUtil.getLangStr("txt_submit_success");
						Toast.makeText(SpotOtherErrorActivity.this,strTxtSuccess,Toast.LENGTH_SHORT).show();
						finish();
						break;// 通知提示上传完成
				}
			}
		}
	}


}
