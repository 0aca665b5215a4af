/*
 * Lets the user report that a tour spot's stored location is wrong and submit a corrected
 * position, either the device's current rough location or one picked on a map screen. onCreate
 * resolves the spot from the shared cache and prefills contact fields. The radio group and map
 * result update lastLat, lastLng and bLocationReady. Submit saves the guest info and writes a
 * calibration file, which is copied to the upload folder. A receiver for "Upload_Broadcast" then
 * announces the modified spot when the upload-closed event arrives and closes the screen.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.BaseFragmentActivity;
import com.quarilia.sanyatourism.MoveToGetGps_SdkMap;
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

public class SpotLocationErrorActivity extends BaseFragmentActivity
		implements RadioGroup.OnCheckedChangeListener,View.OnClickListener {

	/**
	 * Slot 0 holds the nickname and slot 1 the email or QQ text, both for reading from and saving
	 * to MyApp.
	 */
	private String[] strUserInfo = new String[2];

	/**
	 * Coordinates that submit will write; they stay 0 until setCurrentPosition or a map result
	 * fills them.
	 */
	public double lastLng=0;
	public double lastLat=0;
	/**
	 * Submit is refused while this is false, which is the state between choosing the
	 * other-location option and getting a map result back.
	 */
	private boolean bLocationReady = true;
    private int spotId = -1;
	private String mSpotRawFolder = "";

	private RelativeLayout rl_set_true_location;
	private EditText et_nickname;
	private EditText et_email;
	private TextView tv_location,tv_getgps;
	private RadioGroup rg_select;
	private RadioButton r_use_now,r_use_other;

	public static final int ADDSPOTREMOVE = 1031;
	public static final int ADDSPOTREMOVE_RETURN = 1041;

	private ITourData td=null;
	/**
	 * -1000 marks "no spot chosen"; it is overwritten from the "itourid" extra and then from the
	 * resolved spot itself.
	 */
	private int itourId = -1000;

	HttpMultipartPost post;

		/**
		 * initActionBar runs before the views are used so btn_submit exists when clicks arrive,
		 * and initView runs before the extras so setCurrentPosition and the prefill have views and
		 * defaults to write to.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			initActionBar();
			setContentView(R.layout.layout_location_error);
			initView();
			initButtonReceiver();

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
            	itourId = extras.getInt("itourid");
				// The spot is looked up in the shared spot cache; if it is not found, td stays
				// null and the folder, position and prefill steps are all skipped.
				td =TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,itourId);
				if(td!=null) {
					itourId = td.getTourId();
					Log.v("mingming", "itourId = " + itourId);
					mSpotRawFolder = DefinitionAdv.getOnsitePath("" + td.getTourId());

					try {
						// A failure while creating the per-spot onsite folder is only printed, so
						// the screen still opens.
						if (!FileUtil.fileExist(mSpotRawFolder)) {
							FileUtil.createFolders(mSpotRawFolder);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					setCurrentPosition();

					// Blank stored values are skipped so the hint text shows instead of an empty
					// entry.
					strUserInfo = MyApp.ReadGuestInfo();
					if (!strUserInfo[0].trim().equals(""))
						et_nickname.setText(strUserInfo[0]);
					if (!strUserInfo[1].trim().equals(""))
						et_email.setText(strUserInfo[1]);
				}
            }
		}

	private void initView(){
		rg_select = (RadioGroup) findViewById(R.id.rg_select);
		r_use_now = (RadioButton) findViewById(R.id.r_use_now);
		r_use_other = (RadioButton) findViewById(R.id.r_use_other);
		r_use_other.setText(OtherAppUtil.getLangStr("txt_select_other_location"));
		rl_set_true_location = (RelativeLayout) findViewById(R.id.rl_set_true_location);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_email = (EditText) findViewById(R.id.et_email);

		rl_set_true_location.setOnClickListener(this);
		rl_set_true_location.setVisibility(View.GONE);
		// The listener is attached before r_use_now is checked, so the initial check runs through
		// onCheckedChanged and its current-position branch.
		rg_select.setOnCheckedChangeListener(this);
		r_use_now.setChecked(true);
		r_use_now.setText(OtherAppUtil.getLangStr("txt_select_now_location"));
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_location.setText(OtherAppUtil.getLangStr("txt_select_true_location"));
		tv_getgps = (TextView) findViewById(R.id.tv_getgps);
		tv_getgps.setText(OtherAppUtil.getLangStr("txt_getgps"));

		((TextView) findViewById(R.id.tv_selectloction)).setText(OtherAppUtil.getLangStr("txt_select_location"));
		((TextView) findViewById(R.id.tv_contact_title)).setText(OtherAppUtil.getLangStr("txt_contact_info"));
		et_nickname.setHint(OtherAppUtil.getLangStr("txt_nick_name"));
		et_email.setHint(OtherAppUtil.getLangStr("txt_email_or_qq"));

	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int i) {
		Log.e("test",""+i);
		// Choosing another location clears readiness and opens the map straight away; any other
		// choice restores readiness and reloads the rough GPS position.
		if (i == r_use_other.getId()){
			String strLocation = OtherAppUtil.getLangStr("txt_select_true_location");
			bLocationReady = false;
			tv_location.setText(strLocation);
			rl_set_true_location.setVisibility(View.VISIBLE);
			btnPosition();
		}else{
			bLocationReady = true;
			rl_set_true_location.setVisibility(View.GONE);
			setCurrentPosition();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId()==rl_set_true_location.getId()){
			btnPosition();
		}else if(view.getId()== btn_submit.getId()){
			// GlobalParam.tourDataUpdate is called, then the guest info is saved before the spot
			// info, because saveSpotInfo reads strUserInfo into the calibration record.
			if (bLocationReady) {
				GlobalParam.tourDataUpdate(10);
				saveGuestInfo();
				saveSpotInfo("", DefinitionAdv.SUMMERPALACE_RAW_LOCATION_FILE);
				Toast.makeText(SpotLocationErrorActivity.this,OtherAppUtil.getLangStr("txt_save_success"),Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SpotLocationErrorActivity.this, OtherAppUtil.getLangStr("txt_location_not_ready"), Toast.LENGTH_LONG).show();
			}
		}
	}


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
				onBackPressed();
			}
		});
		btn_submit = (Button) actionBar.getCustomView().findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_submit.setText(OtherAppUtil.getLangStr("txt_submit"));
		textView.setText(OtherAppUtil.getLangStr("txt_title_change_location"));


	}

	/**
	 * Takes the rough location held by the GlobalParam singleton, replacing any coordinates picked
	 * earlier on the map.
	 */
	private void setCurrentPosition(){
		GlobalParam gp = GlobalParam.getInstance();
		lastLat = gp.getLocationRough().getLatitude();
		lastLng = gp.getLocationRough().getLongitude();
	}

	/**
	 * Opens the map screen centred on the spot's stored coordinates, not on lastLat and lastLng.
	 * It uses the keys "lastlat" and "lasting", which onActivityResult reads back. td must be
	 * non-null here.
	 */
	public void btnPosition() {
		String strLocationInfo = OtherAppUtil.getLangStr("locationreciept");
		String  strNoGps =strLocationInfo.replace("$LAN",td.getTourLat()+"").replace("$LON",td.getTourLng()+"");
		Intent intent=new Intent(SpotLocationErrorActivity.this, MoveToGetGps_SdkMap.class);
		Bundle bundle=new Bundle();
		bundle.putDouble("lastlat", td.getTourLat());
		bundle.putDouble("lasting", td.getTourLng());
		Log.e("testmingming","lastLat ="+lastLat);
		Log.e("testmingming","lastLng ="+lastLng);
		intent.putExtras(bundle);
		startActivityForResult(intent, ADDSPOTREMOVE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
			case ADDSPOTREMOVE:
				// Only ADDSPOTREMOVE_RETURN is accepted; cancelling the map leaves bLocationReady
				// false, so submit keeps refusing.
				if (ADDSPOTREMOVE_RETURN==resultCode) {
					Bundle  extras = intent.getExtras();
					lastLat = extras.getDouble("lastlat");
					lastLng = extras.getDouble("lasting");
					String strLocation = OtherAppUtil.getLangStr("txt_select_true_location_success");
					tv_location.setText(strLocation);
					bLocationReady = true;
					// Coordinates are cut to nine characters for display only, for example
					// 18.2529871234 becomes 18.252987 and 109.51234567 becomes 109.51234. The full
					// doubles stay in lastLat and lastLng.
					String strLat = lastLat+"";
					if (strLat.length()>9)
						strLat = strLat.substring(0,9);
					String strLng = lastLng+"";
					if (strLng.length()>9)
						strLng = strLng.substring(0,9);
					tv_location.setText(strLocation+"\r\n"+strLat+","+strLng);
					bLocationReady=true;
					tv_getgps.setText(OtherAppUtil.getLangStr("txt_getgps_again"));
				}
				break;
			default:
				break;
		}
	}



	/**
	 * 保存纠错内容 修改文件
	 * @param fileName  校正的文件
	 */
	 private void saveSpotInfo(String note , String fileName)  {
		 // The record carries the spot, app id, nickname, email and note, with the chosen
		 // coordinates set just after.
		 CalibObject co = new CalibObject(td, OtherAppUtil.getAppId(), strUserInfo[0],strUserInfo[1],note);

		 co.setLat(lastLat);
		 co.setLng(lastLng);

		 // The onsite file is written first, then the cached spot data is refreshed, then the spot
		 // folder is copied to the upload path.
		 co.saveOnsiteFile(fileName);
		 TourDataTool.refreshData(td);

		 co.copyFolderTo(DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH);
		// Closes the screen right after queuing the copy.
		finish();
	}

    /**
     * Editable text is turned into a String by concatenation; the array is updated in place and
     * then persisted.
     */
    private void saveGuestInfo(){
        strUserInfo[0] = et_nickname.getText()+"";
        strUserInfo[1] = et_email.getText()+"";
        MyApp.SaveGuestInfo(strUserInfo);
    }

	public ButtonBroadcastReceiver bReceiver;

	/**
	 * Registered in onCreate and unregistered in onDestroy, which catches and prints any error
	 * from unregistering.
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
		if(bReceiver!=null){
			try {
				unregisterReceiver(bReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		super.onDestroy();
	}

	/**
	 * Inner class so it can show toasts and finish this activity; only the event type 259 does
	 * more than log.
	 */
	public class ButtonBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v("mingtest", "------  nReceive called");

			if (action.equals("Upload_Broadcast")) {
				// A broadcast without "Upload_Event_Type" reads as 0 and matches no case.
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
						String strTxtSuccess = OtherAppUtil.getLangStr("txt_submit_success");
						Toast.makeText(SpotLocationErrorActivity.this,strTxtSuccess,Toast.LENGTH_SHORT).show();
						// Spots of tour type 3 are cast to SpotPlace before their id is read; the
						// id, or -1, goes out as "MODIFY_SPOT_ID".
						Intent MfyIntent = new Intent("MODIFY_SPOT_EVENT");
						if(td.getTourType() == 3)
						{
							SpotPlace spot = (SpotPlace)td;
							if(spot==null)
								MfyIntent.putExtra("MODIFY_SPOT_ID", -1);
							else
								MfyIntent.putExtra("MODIFY_SPOT_ID", spot.getTourId());
						} else {
							if(td==null)
								MfyIntent.putExtra("MODIFY_SPOT_ID", -1);
							else
								MfyIntent.putExtra("MODIFY_SPOT_ID", td.getTourId());
						}
						// Sent through the application context so listeners outside this screen
						// learn which spot changed before it finishes.
						MyApp.getInstance().sendBroadcast(MfyIntent);
						finish();

						break;// 通知提示上传完成
				}
			}
		}
	}

}
