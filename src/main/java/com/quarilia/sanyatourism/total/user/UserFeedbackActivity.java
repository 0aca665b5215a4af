/*
 * Collects a feedback message plus a nickname and contact, stores the contact details through
 * MyApp, and uploads the message. The upload is a small JSON file sent with HttpMultipartPost, but
 * only when the network status allows it. Upload progress comes back as "Upload_Broadcast" intents
 * to the inner receiver, which is registered in onCreate and unregistered in onDestroy. When the
 * receiver gets the close event, it shows a success toast, broadcasts "ADD_SPOT_EVENT" through the
 * application, and finishes.
 */
package com.quarilia.sanyatourism.total.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.BaseAppCompatActivity;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.FileHandler;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.upload.HttpMultipartPost;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UserFeedbackActivity extends BaseAppCompatActivity implements
		View.OnClickListener {
	public static final int SHOW_PROGRESS = 0x16FE;
	public static final int HIDE_PROGRESS = 0x16FF;
	/**
	 * A HIDE_PROGRESS message closes the activity. SHOW_PROGRESS and any other code are ignored.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				break;
			case HIDE_PROGRESS:
				finish();
				break;
			default:
				break;
			}
		}
	};
	private MenuItem menu_submit;
	private InputMethodManager imm;
	private RelativeLayout rl_bg;
	private EditText et_text, et_nickname, et_email;
	public ButtonBroadcastReceiver bReceiver;
	private Toolbar toolbar;

	private String strOther;
	/**
	 * Index 0 holds the nickname and index 1 holds the contact. initView replaces the array with
	 * the stored values, and saveGuestInfo refills it from the fields before the JSON is built.
	 */
	private String[] strUserInfo = new String[2];
	private boolean bWifiUpload = false;

	/**
	 * Stays empty until onCreate sets it. It is checked for existence when the upload-close event
	 * arrives.
	 */
	private String mSpotRawFolder = "";

	private List<String> listImg = new ArrayList<String>();
	private List<String> listText = new ArrayList<String>();
	HttpMultipartPost post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must run first because the keyboard timer task below reads et_text.
		initView();
		Bundle b = getIntent().getExtras();
		if (b != null) {
			bWifiUpload = b.getBoolean("wifiupload", false);
		}
		Log.v("test", "bWifiUpload = " + bWifiUpload);
		initButtonReceiver();
		// Gives 0 to 999999. For example, rand 4821 produces the onsite path followed by "b4821"
		// and a separator.
		int rand = (int) (Math.random() * 1000000);
		mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + "b" + rand + File.separator + "";
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 延时300ms弹出软键盘
		Timer timer = new Timer();
		// The task runs on the Timer's own thread about 300 ms after scheduling.
		timer.schedule(new TimerTask() {
			public void run() {
				imm = (InputMethodManager) et_text.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_text, 0);
			}

		}, 300);

	}

	/**
	 * 初始化UI布局
	 */
	private void initView() {
		setContentView(R.layout.layout_user_feedback);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(OtherAppUtil.getLangStr("userback"));
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BackPressed();
			}
		});

		TextView txt_menu_desc = (TextView) findViewById(R.id.txt_feedback_desc);
		txt_menu_desc.setText(OtherAppUtil.getLangStr("txt_feedback_desc"));

		et_text = (EditText) findViewById(R.id.et_text);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_email = (EditText) findViewById(R.id.et_email);
		strUserInfo = MyApp.ReadGuestInfo();
		// ReadGuestInfo must return at least two non-null entries. A blank value leaves the field
		// empty so its hint shows.
		if (!strUserInfo[0].trim().equals("")) {
			et_nickname.setText(strUserInfo[0]);
		}
		if (!strUserInfo[1].trim().equals("")) {
			et_email.setText(strUserInfo[1]);
		}
		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		rl_bg.setOnClickListener(this);

		// 个人信息
		TextView tv_contact_title = (TextView) findViewById(R.id.tv_contact_title);
		tv_contact_title.setText(OtherAppUtil.getLangStr("txt_contact_info"));
		et_nickname.setHint(OtherAppUtil.getLangStr("txt_nick_name"));
		et_email.setHint(OtherAppUtil.getLangStr("txt_email_or_qq"));

	}

	/**
	 * 创建右上角菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The submit item is added in code rather than inflated from a menu resource, and it
		// always sits in the toolbar.
		menu_submit = menu.add(OtherAppUtil.getLangStr("txt_submit"));
		menu_submit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_submit
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						submit();
						return true;
					}
				});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 上传选中数据
	 */
	private void submit() {
		// 隐藏输入键盘
		imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);

		// Appending "" turns the Editable into a String.
		strOther = et_text.getText() + "";
		strOther = strOther.trim();
		// The contact details are saved before the empty check, so they persist even when the
		// message is rejected.
		saveGuestInfo();
		if (strOther.isEmpty()) {
			Toast toast = Toast.makeText(UserFeedbackActivity.this,
					OtherAppUtil.getLangStr("txt_other_not_ready"),
					Toast.LENGTH_LONG);
			toast.show();
		} else {
			// The activity closes only when an upload was started. On a network failure it stays
			// open with the typed text intact.
			if (saveNewSpotInfo(strOther)) {
				Toast toast = Toast.makeText(UserFeedbackActivity.this,
						OtherAppUtil.getLangStr("txt_feedback_success"),
						Toast.LENGTH_SHORT);
				toast.show();
				finish();
			}
		}
	}

	/**
	 * 检测页面点击事件
	 */
	@Override
	public void onClick(View v) {
		// A tap anywhere on the background returns focus to the message field and forces the
		// keyboard open.
		if (v.getId() == rl_bg.getId()) {
			et_text.requestFocus();
			imm.showSoftInput(et_text, InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * 提交后处理数据
	 * 
	 * @param othernote
	 * @return
	 */
	private boolean saveNewSpotInfo(String othernote) {
		// JSONObject.quote adds the surrounding quotes and escapes special characters. For
		// example, a"b becomes "a\"b", so user text cannot break the hand-built JSON.
		String strPhoneID = OtherAppUtil.getAppId(); // 获取手机ID
		String strjson = "{" + "\"authorname\":" + JSONObject.quote(strUserInfo[0]) + ","
				+ "\"authorcontact\":" + JSONObject.quote(strUserInfo[1]) + ","
				+ "\"othernote\":" + JSONObject.quote(othernote) + "," + "\"mobileid\":"
				+ JSONObject.quote(strPhoneID) + "}";// 投诉情况，添加投诉人信息

		Log.e("", strjson);
		// The same tmp.txt path is used on every submit, so each submit overwrites the previous
		// file.
		String path = DefinitionAdv.SUMMERPALACE_TEMP_PATH + "tmp.txt";
		FileHandler.saveFile(path, strjson, "UTF-8");
		// Only statuses 1 and 2 count as usable. Any other value shows the network toast and
		// returns false.
		int status = MyApp.checkNetworkStatus();
		if (status == 1 || status == 2) {
			List<String> filePaths = new ArrayList<String>();
			filePaths.add(path);
			// The post runs asynchronously, so returning true means the upload started, not that
			// it finished.
			new HttpMultipartPost(UserFeedbackActivity.this, filePaths)
					.execute(new String[0]);
			return true;
		} else {
			Toast toast = Toast.makeText(UserFeedbackActivity.this,
					OtherAppUtil.getLangStr("txt_network_issue"),
					Toast.LENGTH_LONG);
			toast.show();
		}
		return false;
	}

	/**
	 * 保存个人信息
	 */
	private void saveGuestInfo() {
		strUserInfo[0] = et_nickname.getText() + "";
		strUserInfo[1] = et_email.getText() + "";
		MyApp.SaveGuestInfo(strUserInfo);
	}

	/**
	 * Creates mSpotRawFolder, writes strjson into fName inside it, and returns the full path. A
	 * folder-creation exception is only printed, and the write is still attempted.
	 */
	private String saveFileInfo(String fName, String strjson) {

		try {
			FileUtil.createFolders(mSpotRawFolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String strpath = mSpotRawFolder + fName;
		FileHandler.saveFile(strpath, strjson, "UTF-8");
		return strpath;
	}

	/**
	 * Only intents with the action "Upload_Broadcast" reach the receiver.
	 */
	public void initButtonReceiver() {
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("Upload_Broadcast");
		registerReceiver(bReceiver, filter);
		Log.v("uploadtest", "initButtonReceiver called");

	}

	public class ButtonBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v("uploadtest", "onReceive called");
			if (action.equals("Upload_Broadcast")) {
				String strLang = "";

				// A missing extra yields 0, which falls through to the default branch and is
				// ignored.
				int eventType = intent.getIntExtra("Upload_Event_Type", 0);
				switch (eventType) {
				case 0x101: // UPLOAD_NOTIFY_SHOW
					Log.v("uploadtest", "Upload_Nofity_Show");
					break;
				case 0x102: // UPLOAD_NOTIFY_UPDATE
					Log.v("uploadtest", "Upload_Nofity_Update");
					break;
				case 0x103: // UPLOAD_NOTIFY_CLOSE
					Log.v("uploadtest", "Upload_Nofity_Close sdd");
					strLang = OtherAppUtil.getLangStr("txt_submit_success");
					Toast toast = Toast.makeText(UserFeedbackActivity.this,
							strLang, Toast.LENGTH_SHORT);
					toast.show();

					// 透過Broadcast 通知MyApp显示新上传信息
					Intent mBintent = new Intent("ADD_SPOT_EVENT");
					// ADD_SPOT_NAME is attached only if the folder exists. Its value is the folder
					// name, such as "b4821".
					File f = new File(mSpotRawFolder);
					if (f.exists()) {

						mBintent.putExtra("ADD_SPOT_NAME", f.getName());
					}
					// Sent through the application instance rather than this activity's context.
					MyApp.getInstance().sendBroadcast(mBintent);
					finish();
					break;
				default:
					break;
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		// The try keeps an unregister failure from skipping super.onDestroy.
		if (bReceiver != null)
			try {
				unregisterReceiver(bReceiver);
			} catch (Exception e) {

				e.printStackTrace();
			}
		super.onDestroy();

	}

	/**
	 * Hides the keyboard before closing, for both the toolbar arrow and the back key.
	 */
	private void BackPressed() {
		// 隐藏输入键盘
		imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			BackPressed();
			break;
		default:
			break;
		}
		// Returns false for every key, so no key event is reported as consumed, including back
		// after BackPressed has run.
		return false;
	}
}
