/*
 * Shows one footprint line as a zooming list of its actions (photos, audio, notes) under a header
 * with cover, author icon, title and a distance and time summary. onCreate looks the line up in
 * TraceCollection by md5 and type and copies its save folder to a temp backup. onResume then
 * builds the adapter, directly for local lines (type 0) or through readNetworkFootlineData for the
 * others. Row events arrive as WEB_INTERFACE_EVNET broadcasts, which set lastEventId and
 * lastEventType and post 1015 to handler; footLineEvent then opens editors or pickers whose
 * results return through onActivityResult. currentTraceLine and actionList are static and shared
 * with deleteItemOnly. On leaving, quit checks isModify and compares the save folder with the
 * backup; declining to save restores the backup, or deletes all data of a new line.
 */
package com.quarilia.sanyatourism;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;
import com.quarilia.sanyatourism.dialog.RecordAudioDialog;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.CameraUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.MD5Util;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;
import com.quarilia.sanyatourism.happytour.utils.RingPlayer;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.image.NewImageUtil;
import com.quarilia.sanyatourism.pictureselector.PictureSelectActivity;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.common.SystemShareUtil;
import com.quarilia.sanyatourism.total.util.MobclickAgentUtil;
import com.quarilia.sanyatourism.total.widget.DialogPlus;
import com.quarilia.sanyatourism.trace.DateUtil;
import com.quarilia.sanyatourism.trace.TraceAction;
import com.quarilia.sanyatourism.trace.TraceCollection;
import com.quarilia.sanyatourism.trace.TraceLine;
import com.quarilia.sanyatourism.trace.TraceLineActivity;
import com.quarilia.sanyatourism.trace.TracePoint;
import com.quarilia.sanyatourism.ui.AsyncLoadAnimView;
import com.quarilia.sanyatourism.ui.CustomFootLineAdapter;
import com.quarilia.sanyatourism.ui.PullToZoomListView;

import java.io.File;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements RingPlayer's listener so that a stop of online playback resets the audio icons of
 * visible rows. It registers in onResume and unregisters in onPause.
 */
public class ShowFootPrint_SdkMap extends BaseAppCompatActivity implements RingPlayer.OnStateChangedListener{

	ImageButton menu_back;
	LinearLayout ll_save;
	TextView tv_footline_info,txt_title;
	AsyncLoadAnimView mAsyncLoadAnimView;
	PullToZoomListView listView;
	
	ImageView cover_image,btn_modify_title,user_icon,ivUser_icon,btn_modify_cover;

	String TAG = "ShowFootPrint_SdkMap";
	AnimationDrawable animationDrawable;
	private AlertDialog dlgs;
	AlertDialog AlertDialog, gpsfalseDialog;
	Dialog infoDialog;
	Window localWindow;
	int spottype=11;
	CustomFootLineAdapter footLineAdapter = null;
	
	/**
	 * Index into actionList of the row named by the last 1015 broadcast, -1 until one arrives. It
	 * is also the insertion point for new notes, recordings and pictures, through getInsertIndex.
	 */
	int lastEventId = -1;
	/**
	 * Event code from the same broadcast, switched on in footLineEvent: 1103 edit note, 1105 play
	 * audio, 1106 rotate, 1108 add note, 1109 add pictures, 1110 record audio, 1111 and 1112 move
	 * up or down, 1113 refresh.
	 */
	int lastEventType = -1;
	/**
	 * Author icon bitmap, taken from the line in onCreate and set on user_icon; recycled in
	 * onDestroy.
	 */
	Bitmap autherBmp = null;

	
	
	/**
	 * modifyCover sets 0; the camera option and openAlbum set 1. The 10001 result reads it to pick
	 * the crop size, and the 10002 crop result reads it to choose between cover and icon.
	 */
	int singleImageType = 0; //0 for cover, 1 for user icon
	
	int lastEventId_all = -1;
	int selectpoi;

	EditText not_text;

	 /**
	  * Main-thread handler, and each case is dropped once the activity is finishing. 1014 and 1015
	  * are posted by the broadcast receiver, 1900 by asynLoadJsonObject after its background
	  * parse, and 1901 by ImageAddTask after it adds images. Cases 0 and 1 open the guide map and
	  * close this screen.
	  */
	 final Handler handler = new Handler() {
	    	@Override
	        public void handleMessage(Message msg) {
	    		if(isFinishing()){
	    			return;
	    		}
	    		switch (msg.what) {
				case 0:
					Intent intent = new Intent(ShowFootPrint_SdkMap.this, NewGuidMapActivity_SdkMapNew.class);
					startActivity(intent);
					finish();
					break;
					
				case 1:
					Intent intentre = new Intent(ShowFootPrint_SdkMap.this, NewGuidMapActivity_SdkMapNew.class);
					startActivity(intentre);
					finish();
					break;
					
				case 1014:
						readNetworkFootlineData();
					break;
					
				case 1015:
					footLineEvent();
					break;
					
				case 1900:
						initDataSource();
					break;
					
				case 1901:
						// Refreshes the adapter from the line's list once ImageAddTask has
						// inserted and saved the new image actions on its worker thread.
						footLineAdapter.resetData(currentTraceLine.actionList);
						footLineAdapter.notifyDataSetChanged();
						Log.e("ShowFootPrint_SdkMap", "footLineAdapter notifyDataSetChanged called2");
					break;
					
				default:
					break;
				}
	    	}
	    };
	    
	 boolean animalopen=false;
	ArrayList<Integer> currentFootIndexList = new ArrayList<Integer>();
	/**
	 * Written by changePointPlay with the chosen point id.
	 */
	int currentFootIndex = 0;
	
	/**
	 * Static, so deleteItemOnly can reach the open line without an activity instance. The value
	 * outlives the activity and is replaced by each onCreate, by asynLoadJsonObject and by
	 * quitFinally.
	 */
	private static TraceLine currentTraceLine = null;
	private static TraceLine orginalTraceLine = null;
	/**
	 * Set by initDataSource to currentTraceLine.actionList and null before that; footLineEvent
	 * ignores events while it is null.
	 */
	private static List<TraceAction> actionList = null;
	/**
	 * Filled by JXJson with full paths, inside the line folder, of each jpg or amr name in an
	 * upload list.
	 */
	private List<String> updataList = new ArrayList<String>();
	
	  boolean draweropen;

	String topname = null;

	String displaytext;
	TextView upingname;
	/**
	 * Message codes for handlerup: show the upload progress dialog, update its text, open the
	 * share sheet, report a share failure.
	 */
	public static final int BeginUpdate = 1001;
	public static final int UPDATATEXT = 1002;
	public static final int SHARE = 1003;
	public static final int SHAREFAL = 1053;

	/**
	 * Set only by the cancel button of the upload dialog.
	 */
	boolean sharebecancel;
	String shareurl;
	protected int loadHideAnimTimer = 3000;
	/**
	 * From the startpreview extra; when true, quitFinally opens TraceLineActivity for this line
	 * before finishing.
	 */
	private boolean bStartPreview = false;
	/**
	 * From the newtraceline extra. A new line starts out modified, and choosing not to save
	 * deletes all its data instead of restoring the backup.
	 */
	private boolean bNewTraceLine = false;

	/**
	 * 0 for a line stored locally; any other value is loaded from the network foot folder. Type 1
	 * also hides the title pencil and makes setCurrentTitle do nothing.
	 */
	private int type = 0; 
	/**
	 * Md5 key of the line, from the linename extra; it looks the line up in TraceCollection and
	 * names its network file.
	 */
	private String lineMd5 = ""; 
	String baseUrl = "";
	String shareTitle = "";
	
	/**
	 * Handler for the upload and share flow, fed by sendMessage(int). BeginUpdate must run before
	 * UPDATATEXT, because that case writes into the upingname view the dialog creates.
	 */
	Handler handlerup = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(isFinishing()){
				return;
			}
			switch (msg.what) {
			case BeginUpdate:

				dlgs = new AlertDialog.Builder(ShowFootPrint_SdkMap.this).create();
				dlgs.setCanceledOnTouchOutside(false);
				dlgs.setCancelable(false);
				dlgs.show();
				localWindow =dlgs.getWindow();
				// Dims the screen behind the dialog at 0.8. The layout is set on the window after
				// show(), so AlertDialog's own content setup, which runs when it is first shown,
				// does not replace it.
				WindowManager.LayoutParams lp = dlgs.getWindow().getAttributes();
				lp.dimAmount=0.8f;
				localWindow.setAttributes(lp);
				localWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				localWindow.setContentView(R.layout.share_line_dialog);
				localWindow.findViewById(R.id.progress);
				upingname=(TextView) localWindow.findViewById(R.id.upingname);
				Button cancel = (Button) localWindow.findViewById(R.id.cancel);
				cancel.setText(OtherAppUtil.getLangStr("btn_cancel"));
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Records the cancel and closes the dialog; nothing here stops work that
						// is already running.
						sharebecancel = true;
						dlgs.cancel();

					}
				});
				break;
				 case UPDATATEXT:
					 upingname.setText(displaytext);
					 break;
					 
				 case SHARE:
					 GlobalParam.tourDataUpdate(8);
					 Log.e("showShare", "shareurl="+shareurl);
					 showShare(shareurl);
					 break;
					 
				 case SHAREFAL:
					 Toast.makeText(ShowFootPrint_SdkMap.this, OtherAppUtil.getLangStr("sharefail"), Toast.LENGTH_SHORT).show();
					 break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Forwards WEB_INTERFACE_EVNET broadcasts to handler so the work runs on the main thread. A
	 * missing WEBINFTERFACE_TYPE extra defaults to 1, which no case handles.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("WEB_INTERFACE_EVNET")) {

				int type = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);
				Log.e("ShowFootPrint_SdkMap", "mBroadcastReceiver type="+type);
				switch (type) {
				case 1014:
					Message msg = handler.obtainMessage();
					msg.what = 1014;
					handler.sendMessage(msg);
					break;


				case 1015:
					Log.e("ShowFootPrint_SdkMap", "添加足迹点");
					// Row index and event code go into fields before 1015 is posted, because
					// footLineEvent reads them from these fields and not from the message.
					lastEventId = intent.getIntExtra("FOOT_LINE_EVENT_ID", -1);
					lastEventType = intent.getIntExtra("FOOT_LINE_EVENT_TYPE", -1);
					
					Log.e("ShowFootPrint_SdkMap", "添加足迹点 lastEventId="+lastEventId);
					Log.e("ShowFootPrint_SdkMap", "添加足迹点 lastEventType="+lastEventType);
					Message msg1 = handler.obtainMessage();
					msg1.what = 1015;
					handler.sendMessage(msg1);
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * Opens FootMapActivity for the same line, passing type and md5 under the same keys this
	 * activity reads in onCreate.
	 */
	public void gotoMapActivity() {
		Intent intent = new Intent(this, FootMapActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("linename", lineMd5);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Sets up the toolbar, registers the receiver, reads the extras and backs up the line's
	 * folder. It then fills the zooming header with cover, icon, mileage and time, and title. The
	 * list adapter is built later, in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.new_showfoot);		 
		 
		 Toolbar toolbar =  (Toolbar) findViewById(R.id.toolbar);
			Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
		 // Tints the stock back arrow orange before it becomes the navigation icon.
		 upArrow.setColorFilter(getResources().getColor(R.color.color_orange), PorterDuff.Mode.SRC_ATOP);
		 toolbar.setNavigationIcon(upArrow);
	        setSupportActionBar(toolbar);
	 
		 registerBoradcastReceiver();
		 ll_save = (LinearLayout)toolbar.findViewById(R.id.ll_save);
		 ll_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Save skips the modification check and closes, keeping the files on disk as they
				// are.
				quitFinally();
				Log.e(TAG, "savebt called");
				
			}
		});
		 TextView btn_save=(TextView) findViewById(R.id.btn_save);
		 btn_save.setText(OtherAppUtil.getLangStr("btn_save") );
		 toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The navigation arrow acts like the back key: quit may ask whether to save
					// first.
					quit();
				}
			});
	        
	    	 Bundle bundle =  this.getIntent().getExtras();
			 if(bundle != null){
				 Log.e(TAG, "bundle != null ");
				 bStartPreview = bundle.getBoolean("startpreview", false);
				 
				 bNewTraceLine = bundle.getBoolean("newtraceline", false);
				 if(bNewTraceLine){
					 // A new line counts as modified from the start, so quit shows the save
					 // dialog.
					 isModify = true;
				 }
				 type = bundle.getInt("type");
				
				 lineMd5 = bundle.getString("linename");
				 MyApp.saveLog("lineMd5："+lineMd5,"trace.txt");
				 // Null when no line matches this md5 and type; the header then keeps its defaults
				 // and most later steps return early.
				 currentTraceLine = TraceCollection.getInstance().getTraceline(lineMd5,type);
				 Log.e("ShowFootPrint_SdkMap", "lineMd5："+lineMd5);
				 if(currentTraceLine != null){
				
					 topname = currentTraceLine.getLineTitle();
					 
					 // Takes the backup copy that restoreTraceLine puts back and quit compares
					 // against; it must be made before any edit touches the folder.
					 backupTraceLine(currentTraceLine);
				 }
			 }
			 
			 Log.e(TAG, "autherBmp is null 1");

	         if(currentTraceLine!=null){
	         		Log.e(TAG, "currentTraceLine is not null");
	                 autherBmp =currentTraceLine.getFrontIcon(this);
	         }
	        Log.e(TAG, "autherBmp is null 2");

	         if(autherBmp==null){
	                Log.e(TAG, "autherBmp is null ");
	         }
		 mAsyncLoadAnimView = (AsyncLoadAnimView)findViewById(R.id.animView);
	        listView = (PullToZoomListView) findViewById(R.id.listview);
	        cover_image =  listView.getHeaderView();
	        cover_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
                    Log.e(TAG, "cover_image clicked");
                    modifyCover();
				}
			});
	        // false is passed through to the image loader; only the crop result passes true.
	        resetCover(false);
	        
	        listView.loadUserAndTopLayout();
	        if(listView.userHeadLayout!=null){
	            user_icon = (ImageView) listView.userHeadLayout.findViewById(R.id.user_icon);
	            user_icon.setImageBitmap(autherBmp);
	            user_icon.setOnClickListener(onclicklistener);
	            
	            btn_modify_cover=(ImageView)listView.userHeadLayout.findViewById(R.id.btn_modify_cover);
	            btn_modify_cover.setOnClickListener(onclicklistener);
	            
	            tv_footline_info = (TextView) listView.userHeadLayout.findViewById(R.id.tv_footline_info);

	            if(currentTraceLine!=null){
	            	String tv_total_mileage = OtherAppUtil.getLangStr("tv_total_mileage");
	            	String mileage = OtherUtil.FormatDistance(currentTraceLine.getSumDist());
	            	String tv_total_time = OtherAppUtil.getLangStr("tv_total_time");
	            	// getSumTimer is in milliseconds and is divided by 1000 before formatting,
	            	// e.g. 5400000 becomes 5400 seconds.
	            	String time = OtherUtil.FormatDuration_foot((int) (currentTraceLine.getSumTimer()/1000));
                    String info = tv_total_mileage+mileage+ " "+tv_total_time+time; 
                    tv_footline_info.setText(info);;
	            }
	        }
	      
	        if(listView.topLayout != null){
	        	txt_title = (TextView)listView.topLayout.findViewById(R.id.txt_title);
	    		txt_title.setOnClickListener(onclicklistener);
	    		if(topname!=null){
	    			txt_title.setText(topname);
	    		}
	    		
	    		btn_modify_title= (ImageView)listView.topLayout.findViewById(R.id.btn_modify_title);
	    		btn_modify_title.setOnClickListener(onclicklistener);
	    		
	    		// Type 1 lines hide the pencil; the title text still opens the editor, but
	    		// setCurrentTitle ignores its result.
	    		if(type == 1){
						btn_modify_title.setVisibility(View.INVISIBLE);
					}
	        }
	        
	        initView();
	        GlobalParam.tourDataUpdate(7);
	        // Built once here and reused each time the author icon is tapped.
	        selectPictureAlertDialog = initSelectPictureDialog();
	}
	
	
	/**
	 * @category 备份一份当前对象文件
	 */
	private 	void backupTraceLine(TraceLine currentTraceLine) {
		// Copies the line's save folder into a temp folder named by its md5 under the foot temp
		// root, after emptying any earlier copy there. Each step has its own try, so a failure is
		// only logged. bBackupDone becomes true only when the copy returns without throwing.
		if(currentTraceLine == null){
			return;
		}
		
		String strTempRoot = DefinitionAdv.getFootTempfolder();
		String strTempFolder = strTempRoot + currentTraceLine.getTraceLineMd5() + File.separator;
		String strActualFolder = currentTraceLine.getSavePath();
		
		try{
			if(!FileUtil.fileExist(strTempRoot)){
				FileUtil.createFolder(strTempRoot);
			}
		}catch(Exception e){
			Log.e("ShowFootPrint_SdkMap", "error " + e.toString());
			e.printStackTrace();
		}
		
		try{
			if(FileUtil.fileExist(strTempFolder)){
				// Clears a copy left by an earlier session, so files removed since then do not
				// reappear in the backup.
				FileUtil.delAllFile(strTempFolder);
			}
		}catch(Exception e){
			Log.e("ShowFootPrint_SdkMap", "error " + e.toString());
			e.printStackTrace();
		}
		
		try{
			FileUtil.copyFolder(strActualFolder, strTempFolder);
			bBackupDone = true;
		}catch(Exception e){
			Log.e("ShowFootPrint_SdkMap", "error " + e.toString());
			e.printStackTrace();
		}
			
		
	}
	
	
	/**
	 * Keeps restoreTraceLine from wiping the real folder when no backup was made.
	 */
	private boolean bBackupDone = false;

	/**
	 * Puts the backup back by deleting the files in the save folder and copying the temp folder
	 * over it. Without a line or a finished backup it does nothing; copy failures are only
	 * printed.
	 */
	private void restoreTraceLine(){
		if(currentTraceLine == null || !bBackupDone){
			return;
		}
		String strTempFolder = DefinitionAdv.getFootTempfolder() + currentTraceLine.getTraceLineMd5() + File.separator;
		String strActualFolder = currentTraceLine.getSavePath();
		
		try{
			FileUtil.delAllFile(strActualFolder);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			FileUtil.copyFolder(strTempFolder,strActualFolder);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Two line folders count as equal when index.txt, point.txt and action.txt match; images and
	 * audio files are not compared. A missing folder gives false. A trailing separator is added
	 * where needed, e.g. a/b becomes a/b/ so the join gives a/b/index.txt.
	 */
	private boolean compareTraceFolder(String strFolderA,String strFolderB){
		
		
		if(!FileUtil.fileExist(strFolderB)){
			return false;
		}
		
		if(!FileUtil.fileExist(strFolderA)){
			return false;
		}
		if(!strFolderB.endsWith(File.separator)){
			strFolderB = strFolderB + File.separator;
		}
		
		if(!strFolderA.endsWith(File.separator)){
			strFolderA = strFolderA + File.separator;
		}
		
		if(!compareTextFiles(strFolderA + "index.txt",strFolderB + "index.txt")){
			return false;
		}
		
		if(!compareTextFiles(strFolderA + "point.txt",strFolderB+"point.txt")){
			return false;
		}
		
		if(!compareTextFiles(strFolderA + "action.txt",strFolderB + "action.txt")){
			return false;
		}
		
		return true;   
	}
	
	/**
	 * Files match when both are missing or both exist with identical text; if only one exists the
	 * result is false.
	 */
	private boolean compareTextFiles(String strFielA,String strFileB){
		
		
		boolean a = FileUtil.fileExist(strFielA);
		boolean b = FileUtil.fileExist(strFileB);
		if(a && (!b)){
			return false;
		}
		
		if(b && (!a)){
			return false;
		}
		if((!a) && (!b)){
			return true;
		}
		
		String strContextA = FileUtil.readFileContext(new File(strFielA));
		String strContextB = FileUtil.readFileContext(new File(strFileB));
		
		if(strContextA.equals(strContextB)){
			return true;
		}
		else{
			return false;
		}
		
		}
	
	/**
	 * Shows the line's cover in the zoom header. An empty cover path makes the line create its
	 * default cover first. If the loader returns no bitmap, the bundled cover2 image is shown
	 * instead. bforceUpdate is passed to the loader, and the crop result passes true.
	 */
	private void resetCover(boolean bforceUpdate){
		if(currentTraceLine == null){
			return;
		}
		Bitmap mCoverBitmap = null;
		String strFrontCover = currentTraceLine.getFrontCoverPath();
		
		if(strFrontCover.equals("")){
			currentTraceLine.createDefaultCover(this);
			strFrontCover = currentTraceLine.getFrontCoverPath();
		}
		if(!strFrontCover.equals("")){
			mCoverBitmap= 
					ImageDownLoader.getInstance().showCacheBitmap(strFrontCover, bforceUpdate,true);
		}
		if(mCoverBitmap != null){
			listView.getHeaderView().setImageBitmap(mCoverBitmap);
		}
		else{
			listView.getHeaderView().setImageResource(R.drawable.cover2);
		}
		listView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	
	/**
	 * Same flow for the author icon, except the bitmap comes from the line and the icon is left
	 * unchanged when none comes back. user_icon must already be bound, which onCreate does only
	 * when the header layout exists.
	 */
	private void resetIcon(boolean bforceUpdate){
		if(currentTraceLine == null){
			return;
		}
		Bitmap mCoverBitmap = null;
		String strFrontCover = currentTraceLine.getFrontIconPath();
		
		if(strFrontCover.equals("")){
			 currentTraceLine.createDefaultIcon(this);
			strFrontCover = currentTraceLine.getFrontIconPath();
		}
		if(!strFrontCover.equals("")){
			mCoverBitmap=currentTraceLine.getFrontIcon(this);
		}
		if(mCoverBitmap != null){
			user_icon.setImageBitmap(mCoverBitmap);
		}
		
	}
	
	/**
	 * Stamps the line's update time, then opens the system share sheet with the url and
	 * showdisplaypath, the first photo path that getallactionnamejson recorded.
	 */
	private void showShare(String url) {

		 getTraceLine().setLastUpdateTimer(DateUtil.getMillis());

		SystemShareUtil.showShare(this,url,
					getString(R.string.share_app)
					,showdisplaypath,OtherAppUtil.getLangStr("app_name"));
	}


	private void getallUploaddata(String jsondata){
		JXJson(jsondata);
	}
	/**
	 * 解析json
	 */
	String showdisplaypath="";
	/**
	 * Parses an array of flat objects. Each name value containing jpg or amr becomes a full path
	 * in the line folder and is appended to updataList. Exceptions are swallowed, so a parse error
	 * ends the loop and keeps whatever was already added.
	 */
	public void JXJson(String jsondata) {
		JsonReader reader = null;
		StringReader sr = null;
		String name = null;
		try {


			sr = new StringReader(jsondata);
			reader = new JsonReader(sr);
			reader.beginArray();
			while (reader.hasNext()) {
				reader.beginObject();
				while(reader.hasNext()) {
					name = reader.nextName();
					// nextString also accepts numbers, but it throws on objects, arrays, booleans
					// and nulls, which ends the parse at that point.
					String value = reader.nextString();
					if(name.equals("name")) {
						if(value.contains("jpg")) {
							updataList.add(DefinitionAdv.getTraceLineFolder(getTraceLine())+value);
						}else if(value.contains("amr")) {
							updataList.add(DefinitionAdv.getTraceLineFolder(getTraceLine())+value);
						}
					}
				}
				reader.endObject();
			}
			reader.endArray();
		} catch (Exception e) {

		}finally {
			try {
				if(reader !=null) {
					reader.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds the upload list as a JSON array string with one entry per action of every point. Each
	 * entry has the given id and a name of timestamp plus .jpg for type 0 or .amr for type 1; any
	 * other type leaves the name as the text null. The first photo path found is kept in
	 * showdisplaypath for sharing.
	 */
	private String getallactionnamejson(String id) {

		TraceLine currentFoot = getTraceLine();
		int actionNum = currentFoot.size();
		String footlinejson="";
		for(int count_point = 0; count_point < actionNum; count_point++){
			TracePoint tPoint = currentFoot.getTracePoint(count_point);
			int pointsize = tPoint.getsize();
			for(int pointsizee = 0; pointsizee < pointsize; pointsizee++){
				TraceAction tAction = tPoint.getTraceAction(pointsizee);;
				String footupdataname=null;
				if(tAction.getType() == 0){
						footupdataname= tAction.getTimeStamp()+".jpg";
						if(showdisplaypath.equals("")){
							showdisplaypath = DefinitionAdv.getTraceLineFolder(getTraceLine())
									+footupdataname;
						}

				}else if(tAction.getType() == 1){
					footupdataname= tAction.getTimeStamp()+".amr";

				}
				//[{"id":"1","name":"aa.jpg"},{"id":"1","name":"aa.amr"},{"id":"1","name":"bb.jpg"},{"id":"1","name":"bb.amr"}]
				footlinejson = footlinejson
						+ ",{\"id\":\"" + id+"\",\"name\":\""
						+ footupdataname
						+ "\"}";
			}

		}
		// Each entry was prefixed with a comma, and replaceFirst removes the leading one, giving
		// e.g. [{"id":"1","name":"aa.jpg"},{"id":"1","name":"aa.amr"}]. With no actions the result
		// is [].
		if(footlinejson.length()>1){
			footlinejson = footlinejson.replaceFirst(",", "");
		}
		footlinejson ="[" +footlinejson+ "]";
		return footlinejson;
	}

	/**
	 * Posts a bare what code to handlerup.
	 */
	private void sendMessage(int what) {
		Message msg = handlerup.obtainMessage();
		msg.what = what;
		handlerup.sendMessage(msg);

	}
	/**
	 * Flips the animalopen flag after calling banBtnStatus.
	 */
	private void btnPlayEvent(){
		banBtnStatus();
		if(animalopen){
			animalopen=false;
		}else{
			animalopen=true;
		}
	}

	private void Interpretationclose(){
		if(animationDrawable != null){
			animationDrawable.stop();	
		}
	}

	/**
	 * Full-screen dialog about the mobile network. Cancel only closes it; continue closes it and
	 * this screen and opens the guide map.
	 */
	private void forgprsremind(){
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate( R.layout.guidfootnotoopen, null);
		RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.dialog_view);
		infoDialog = new Dialog(this, R.style.loading_dialog);
		infoDialog.setContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		Window window = infoDialog.getWindow();

		window.setWindowAnimations(R.style.AnimationDialog);
		infoDialog.show();


		TextView contitle = (TextView) window.findViewById(R.id.contitle);
		contitle.setText(OtherAppUtil.getLangStr("yidongwangluo"));


		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				infoDialog.cancel();
			}
		});
		btn_cancel.setText(OtherAppUtil.getLangStr("btn_cancel"));
		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		btn_ok.setText(OtherAppUtil.getLangStr("goontakephoto"));
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				infoDialog.cancel();
				Intent intent = new Intent(ShowFootPrint_SdkMap.this, NewGuidMapActivity_SdkMapNew.class);
				startActivity(intent);
				finish();

			}
		});

	}

	/**
	 * Records the chosen point. After 400 ms on the main looper it pauses the shared player when
	 * that player is in mode 0 and state 1, so it tests the player's state at that moment and not
	 * at the tap.
	 */
	private void changePointPlay(int position, int positionId){
		currentFootIndex = positionId;
		
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				if(RingPlayer.getShareRingPlayer().getPlayMode() == 0){
					if(RingPlayer.getShareRingPlayer().state() == 1){
						RingPlayer.getShareRingPlayer().pausePlayback();
					}
				}
				
			}
		}, 400);
		
		banBtnStatus();
	}

	/**
	 * Recomputes the line distance for every type except 1.
	 */
	public void initView() {

		if(type != 1){
			if(currentTraceLine != null){
				currentTraceLine.resetLineDist();
			}
		}
	}
	
	 /**
	  * Builds the adapter from the current line and binds it to the list. A map row is added for
	  * every type except 0, and bHasMap tells the adapter whether the line has any points. It also
	  * sets the static actionList, which event handlers index by lastEventId, and hides the
	  * loading animation.
	  */
	 private void initDataSource(){
		 
		 Log.e("ShowFootPrint_SdkMap", "initDataSource called  ");
		
		 if(currentTraceLine == null){
			 return;
		 }
		 
		 boolean bAddMap = !(type == 0);
		 actionList = currentTraceLine.actionList;
		 Log.e("ShowFootPrint_SdkMap", "initDataSource called  actionList size = "+actionList.size());
		 boolean bHasMap = currentTraceLine.pointList.size() > 0 ;
		  footLineAdapter = new CustomFootLineAdapter(this, actionList,lineMd5,bAddMap,bHasMap);
			
			listView.setAdapter(footLineAdapter);
			footLineAdapter.setTopButtonPressListener(new CustomFootLineAdapter.TopButtonPressListener(){

				@Override
				public void onTopButtonPress() {
					// Scrolls to the top only when there are rows.
					if(actionList != null && actionList.size() > 0){
						listView.setSelection(0);
					}					
				}

				@Override
				public void gotoMap() {
					gotoMapActivity();					
				}
											
			});
			if(mAsyncLoadAnimView.getVisibility() == View.VISIBLE){
	        	mAsyncLoadAnimView.setVisibility(View.GONE);
	        	mAsyncLoadAnimView.stopAnim();
	        }
	        	
	}
	 /**
	  * If the file named by md5 in the network foot folder is missing, starts loading it and shows
	  * the animation; a 1014 broadcast runs this method again. If the file exists but the line has
	  * no points yet, it is parsed in the background. Otherwise the list is built at once.
	  */
	 public void readNetworkFootlineData(){
		
		 String strFileName = DefinitionAdv.getNetworkFootPath() + lineMd5;
		 if(!(new File(strFileName).exists())){
			 mAsyncLoadAnimView.setVisibility(View.VISIBLE);
				mAsyncLoadAnimView.startAnim();
			 
			 TraceCollection.startLoadTracePoints(lineMd5);
			 
		 }else{
			 // No points yet means the file must be parsed before the list can know whether to
			 // show a map.
			 if(currentTraceLine.pointList.size() < 1){
				 if(mAsyncLoadAnimView.getVisibility() == View.GONE){	        	
			        	mAsyncLoadAnimView.setVisibility(View.VISIBLE);
			        	mAsyncLoadAnimView.startAnim();
					}
				 
				 asynLoadJsonObject();
			 }else{
				 initDataSource();
			 }
		 }
		 
	 }
	 
	  /**
	   * Parses the network file on a worker thread, registers the result with TraceCollection and
	   * replaces currentTraceLine. It then posts 1900 so initDataSource runs on the main thread.
	   * If parsing gives null, the old line is kept and the list is built from it.
	   */
	  private void asynLoadJsonObject(){
		  new Thread(new Runnable() {		
				@Override
				public void run() {
					TraceLine traceline = TraceCollection.getNetworkTraceLine(DefinitionAdv.getNetworkFootPath() + lineMd5);
					
					if(traceline != null){
						TraceCollection.getInstance().addNetworkTraceLine(lineMd5, traceline);
						currentTraceLine = traceline;
					}
					
					Message msg = handler.obtainMessage();
					msg.what = 1900;
					handler.sendMessage(msg);
				}
			}).start();
	  }
	  
	 /**
	  * Registers as a player listener. The adapter is built on the first resume only; later
	  * resumes, e.g. after returning from the note editor, only refresh the rows.
	  */
	 @Override
	 protected void onResume() {
		 super.onResume();
		 MobclickAgentUtil.onResume(this);
		 RingPlayer.getShareRingPlayer().addListenerSelf(this);
		
		 banBtnStatus();
		 if(footLineAdapter == null){
			 
			 if(type == 0){
					if(currentTraceLine != null){
						initDataSource();
					}
					
				}else{
					readNetworkFootlineData();
				}
		 }else{  
			 footLineAdapter.notifyDataSetChanged();
		 }
		 
	 }
	 
	 /**
	  * Stops mode-0 playback on leave and removes the listener added in onResume, so player
	  * callbacks do not reach a paused screen.
	  */
	 @Override
	 protected void onPause() {
		 super.onPause();
		 MobclickAgentUtil.onPause(this);
		 if(RingPlayer.getShareRingPlayer().getPlayMode() == 0){
			 RingPlayer.getShareRingPlayer().stopPlayback("ShowFootPrint onPause()");
	     }
		 RingPlayer.getShareRingPlayer().removeListenerSelf(this);
	 }
	
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("WEB_INTERFACE_EVNET");
     	registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Errors from unregistering are printed, not thrown. The author bitmap is recycled and the
	 * field cleared before super runs.
	 */
	@Override
	protected void onDestroy() {
		if(mBroadcastReceiver != null){
			try {
				unregisterReceiver(mBroadcastReceiver);
			}catch (Exception e){
				e.printStackTrace();
			}

		}
		
		if(autherBmp != null){
		 autherBmp.recycle();
		 autherBmp = null;
		}
		
		super.onDestroy();
	}

	
	/**
	 * The line's JSON, or an empty Info array when no line is loaded.
	 */
	public String getCurrentFootLineJson(){
		String strJson = 	"{\"Info\":[]}";
		
		if(currentTraceLine != null){
			strJson = currentTraceLine.getFootLineJson();
		}
		
		return strJson;
	}
	
	/**
	 * Same fallback, using the line's second JSON form.
	 */
	public String getCurrentFootJson(){
		String strJson = 	"{\"Info\":[]}";
		
		if(currentTraceLine != null){
			strJson = currentTraceLine.getFootLineJson2();
		}
		
		return strJson;
	}

	
	/**
	 * Builds a script that defines ft.getTraceTitle, ft.getCurrentFoot, ft.getTitleIcon, a myMd5
	 * variable and window.Android.getTraceInfo, each returning its value inside single quotes.
	 * Only the title goes through escapeJsString; the JSON strings are inserted as returned.
	 * getTraceLine must not be null here.
	 */
	private String getOfflineJs(){
		
		String strJs = "var ft = {};" + System.getProperty("line.separator")
				+ "ft.getTraceTitle=function(){return '" + TraceLine.escapeJsString(getCurrentTitle()) + "'} ";
		strJs = strJs + System.getProperty("line.separator")
				+ "ft.getCurrentFoot=function(){return '" + getCurrentFootJson() + "'}";
		
		strJs = strJs + System.getProperty("line.separator")
				+ "ft.getTitleIcon=function(){return '" + MyApp.getInstance().getPackageName() + ".png'}";
		
		strJs = strJs + System.getProperty("line.separator")
				+ " var myMd5='" + getTraceLine().getTraceLineMd5() + "';"
				+System.getProperty("line.separator");
		
		strJs = strJs + "window.Android.getTraceInfo=function(){return '" +
				getCurrentFootLineJson()
				+ "';}" + System.getProperty("line.separator");
		
		return strJs;
	}
	
	private String getCurrentTitle(){
		if(currentTraceLine != null){
			return currentTraceLine.getLineTitle();
		}
		else{
			return "";
		}
	}
	
	/**
	 * Type 1 lines keep their title. Otherwise the new title is saved to the line's config with an
	 * update time of 0 and shown in the header.
	 */
	private void setCurrentTitle(String strTitle){
		if(type == 1){
			return;
		}
		
		
		if(currentTraceLine != null){
			currentTraceLine.setLineTitle(strTitle);
			currentTraceLine.setLastUpdateTimer(0);
			currentTraceLine.saveConfigData();
			txt_title.setText(strTitle);
		}
	}
	
	public  TraceLine getTraceLine(){
		return currentTraceLine;
	}
	
	 /**
	  * True once this session has edited the line; quit then asks to save without comparing
	  * folders.
	  */
	 private boolean isModify = false;
	 
    /**
     * Dispatches on the request code: 1999 edited note, 2008 new note, 2009 new title, 10000 added
     * pictures, 10001 single picked image, 10022 camera shot, 10002 finished crop. resultCode 0
     * (RESULT_CANCELED) returns with no change; 10001 is the exception and sets isModify before
     * that check.
     */
    @Override    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1999:
            	Log.e("ShowFootPrint_SdkMap", "NOTE_REQUESTONE returned resultCode=" + resultCode);
            	if(resultCode == 0){
            		return;
            	}
            	// Only resultCode 2000 applies the edit; other non-zero codes are ignored.
            	if(2000 == resultCode){

            	TraceAction action = (TraceAction) data.getSerializableExtra("action");
            	String strNote = action.getActionNote();

                    // lastEventId is the row that opened the editor. The bounds check stops an
                    // out-of-range index from throwing.
                    if (currentTraceLine != null && actionList != null
                            && lastEventId >= 0 && lastEventId < actionList.size()) {
                    	isModify = true;
                        actionList.get(lastEventId).setActionNote(strNote);;
                        currentTraceLine.setLastUpdateTimer(DateUtil.getMillis());
                        currentTraceLine.saveAllActionData();
                        										
						footLineAdapter.resetData(currentTraceLine.actionList);
                        footLineAdapter.notifyDataSetChanged();
                    }
                }
                
                break;
               case 2008:
            	   Log.e("ShowFootPrint_SdkMap", "NOTE_REQUESTONE_ADD returned resultCode="+resultCode);
                   if (resultCode == 0) {
                       return;
                   }
                   TraceAction actionAdd = (TraceAction) data.getSerializableExtra("action");
                   
                   	isModify = true;
                   	 Log.e("ShowFootPrint_SdkMap", "NOTE_REQUESTONE_ADD 插入一个note = "+actionAdd.getActionNote());
                   	  // An added note gets type 2 and the current time as its timestamp.
                   	  actionAdd.setType(2);
                   	  actionAdd.setTimeStamp(System.currentTimeMillis());
                   	// Inserted at the tapped row, pushing it down; an index at or past the end
                   	// appends. With 5 rows and lastEventId 2, the note becomes row 2.
                   	int index = getInsertIndex();
                   	 Log.e("ShowFootPrint_SdkMap", " currentTraceLine.actionList.size() "+currentTraceLine.actionList.size() +" index "+index);
					   if(index >= currentTraceLine.actionList.size()){
						   currentTraceLine.actionList.add(actionAdd);
					   }else{
						   currentTraceLine.actionList.add(index, actionAdd);
					   }
					   					   
					   currentTraceLine.saveAllActionData();					   					   
					   footLineAdapter.resetData(currentTraceLine.actionList);
					   footLineAdapter.notifyDataSetChanged();

                break;
            case 2009:
            	Log.e("ShowFootPrint_SdkMap", "NOTE_REQUESTONE_ADD_TITLE returned resultCode="+resultCode);
            	if(resultCode == 0){
            		return;
            	}
            	isModify = true;
            	TraceAction actionAddTitle = (TraceAction) data.getSerializableExtra("action");
            	String strNote = actionAddTitle.getActionNote();
            	// An empty result keeps the old title.
            	if(strNote.length() > 0){
            		setCurrentTitle(strNote);
            	}
            	break;
            case 10002:
            	Log.e("ShowFootPrint_SdkMap", "PICTURESELECT_CROPIMAGE returned resultCode="+resultCode);
                if (resultCode == 0) {
                	return;
                }
                	
                	// tmp_file was set when the crop was launched from 10001 or 10022; its
                	// existence means the crop wrote output. singleImageType then decides between
                	// cover and icon.
                	if(tmp_file.exists() && tmp_file.isFile()){
                		Log.e("ShowFootPrint_SdkMap", "tmp_file.exists()");
                		isModify = true;
							if(singleImageType == 0){
								currentTraceLine.setFrontCoverPathWithPath(tmp_file.getAbsolutePath());
								resetCover(true);
							}else if(singleImageType == 1){
								currentTraceLine.setFrontIconPathWithPath(tmp_file.getAbsolutePath(),this);		
								resetIcon(true);
							}
                	}
                
                break;
            case 10000:
            	Log.e("timetime", "4 ssss"+System.currentTimeMillis());
            	Log.e("ShowFootPrint_SdkMap", "PICTURESELECT returned resultCode="+resultCode);
            	if(resultCode == 0){   
            		return;
            	}
            	
            	Bundle bundle1 = data.getExtras();
            	@SuppressWarnings("unchecked")
				ArrayList<String> listResult1 = bundle1.getStringArrayList("list");        	
				isModify = true;
				// Copies and scales the pictures off the main thread; the task posts 1901 to
				// refresh the list when it is done.
				ImageAddTask imageAddTask1=new ImageAddTask();
				imageAddTask1.execute(listResult1,null,null);
            	
            	break;
            case 10001:
            	isModify = true;
            	Log.e("ShowFootPrint_SdkMap", "PICTURESELECT_ADDCOVER returned resultCode="+resultCode);
            	if(resultCode == 0){
            		return;
            	}
            	
            	Bundle bundle2 = data.getExtras();
            	@SuppressWarnings("unchecked")
				ArrayList<String> listResult2 = bundle2.getStringArrayList("list");
            	
            	Log.e("ShowFootPrint_SdkMap", "PICTURESELECT_ADDCOVER returned1");
                // Only the first picked file is used. It is cropped to 900x360 for a cover or
                // 200x200 for the icon into crop.jpg in the temp folder. The old crop.jpg is
                // deleted first, so a cancelled crop leaves no stale file for the 10002 check to
                // find.
                if (listResult2 != null && listResult2.size() >= 1) {
                   	String strFilePath = listResult2.get(0);
                	Log.e(TAG, "PICTURESELECT_ADDCOVER strFilePath = "+strFilePath);
                	Uri uri = Uri.fromFile(new File(strFilePath));
                	String strTempFolder = DefinitionAdv.SUMMERPALACE_TEMP_PATH;
            		if(!FileUtil.fileExist(strTempFolder)){
            			try {
							FileUtil.createFolders(strTempFolder);
						} catch (Exception e) {
							e.printStackTrace();
						}
            		}
            		String strTempFile = strTempFolder + "crop.jpg";
            		tmp_file = new File(strTempFile);
            		FileUtil.delFile(strTempFile);
            		if (uri != null) {
            			if(singleImageType == 0){
            				startPhotoZoom(uri, tmp_file,900,360,10002);
            			}
            			else if(singleImageType == 1){
            				startPhotoZoom(uri, tmp_file,200,200,10002);
            			}
                    
                }
                
                }
                
                break;
            case 10022:
            	if(resultCode == 0){
            		return;
            	}
            	isModify = true;
            	// The camera shot at CameraUtil's current path is cropped square into icon.jpg.
            	// The camera option sets singleImageType to 1, so the crop result updates the
            	// icon.
            	String strCameraImgPath = CameraUtil.getCurrentImgPath();
            	Uri cameraUri = Uri.fromFile(new File(strCameraImgPath));
            	String strIconFolder = DefinitionAdv.SUMMERPALACE_TEMP_PATH;
            	if(!FileUtil.fileExist(strIconFolder)){
            		try {
            			FileUtil.createFolders(strIconFolder);
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            	}
            	String strIconFile = strIconFolder + "icon.jpg";
            	tmp_file = new File(strIconFile);
            	FileUtil.delFile(strIconFile);
            	if (cameraUri != null) {
            		startPhotoZoom(cameraUri, tmp_file,200,200,10002);
            	}
            	break;
        }
    }
    
    /**
     * Starts the system crop activity. aspectX is fixed at 100 and aspectY scales to match, e.g.
     * 900x360 gives 100:40 and 200x200 gives 100:100. The result is written as JPEG to file and
     * returns under request code nResult.
     */
    public void startPhotoZoom(Uri uri,File file,int nWidth,int nHeight,int nResult) {
		 Intent intent = new Intent("com.android.camera.action.CROP");
         intent.setDataAndType(uri, "image/*");
         intent.putExtra("crop", "true");
         intent.putExtra("aspectX", 100);
         intent.putExtra("aspectY", (int)(nHeight * 100f / nWidth));
         intent.putExtra("outputX", nWidth);
         intent.putExtra("outputY", nHeight);
         intent.putExtra("scale", true);
         intent.putExtra("output", Uri.fromFile(file));
         intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
         startActivityForResult(intent, nResult);
	    
	}
    
    /**
     * New actions are inserted at the index of the row that raised the event.
     */
    public int getInsertIndex(){
    	return lastEventId;
    }
    
    private Dialog selectPictureAlertDialog;
    
    /**
     * Opens the single-picture picker over the line's own photos, titled for choosing a cover;
     * singleImageType 0 sends the crop to the cover. It is set after startActivityForResult, which
     * works because the result is only delivered later on the main thread.
     */
    private void modifyCover(){
    	Log.e(TAG, "btn_modify_cover called ");
		Intent intent = new Intent(ShowFootPrint_SdkMap.this,PictureSelectActivity.class);
		Bundle bundle = new Bundle();

		bundle.putBoolean("SINGLE_SELECT", true);
		bundle.putString("TITLE", OtherAppUtil.getLangStr("select_for_cover"));
		
		Map<String, List<String>> dataList = getPictureList();
		if(dataList.size() > 0){
			bundle.putSerializable("MAPENTRY",(Serializable) dataList);
		}
		
		intent.putExtras(bundle);
		
		
		startActivityForResult(intent,10001);
		singleImageType = 0;
		
    }
    /**
     * Opens the note editor filled with the current title; the result returns as 2009.
     */
    private void modifyTitle(){
    	Intent intent = new Intent(ShowFootPrint_SdkMap.this, NoteAddTraceAction.class);
		
		
		if(currentTraceLine != null){
			Bundle bundle = new Bundle();
			bundle.putString("editnote", currentTraceLine.getLineTitle());
			intent.putExtras(bundle);
		}
		
		startActivityForResult(intent,2009);
    }
    /**
     * Groups the image paths of all type-0 actions under one localized heading, in the map form
     * passed as MAPENTRY. The map holds that one key even when the list is empty, so modifyCover's
     * size check passes.
     */
    private Map<String,List<String>> getPictureList(){
    	Map<String,List<String>> contentList = new HashMap<String,List<String>>();
		List<String> pictureList = new ArrayList<String>();
		if (currentTraceLine != null) {
			List<TraceAction> actionList = currentTraceLine.actionList;
			String strMD5 = currentTraceLine.getTraceLineMd5();
			for(int i = 0;i < actionList.size();i++){
				TraceAction tempAction = actionList.get(i);
				Log.e(TAG, "i"+i+" action.getType()"+tempAction.getType());
				if(0 == 
						tempAction.getType()){
					String mPath = tempAction.getActionImagePath(strMD5);
					pictureList.add(mPath);					
				}
			}
		}
		String strContent = OtherAppUtil.getLangStr("storylistimg");
		Log.e(TAG, "list="+pictureList.size());
		contentList.put(strContent,pictureList);
		
		return contentList;
    }
    /**
     * 事件处理
     */
    private void footLineEvent(){
    	// Runs the action for the last broadcast event, and only once a row index, an event type
    	// and the action list are all set. isModify is reset to false before the dispatch; the
    	// cases that edit set it again, and the add cases set it when their results or recordings
    	// arrive.
    	if(lastEventId != -1 && lastEventType != -1 && actionList != null){
    		Log.e("ShowFootPrint_SdkMap", "lastEventId "+lastEventId +"  lastEventType "+lastEventType);
    		
    		if(lastEventId < 0)
    		{
    			return;
    		}
    		
    		isModify = false;
    		switch (lastEventType) {
			case 1108:
				Intent intent = new Intent(ShowFootPrint_SdkMap.this, NoteAddTraceAction.class);
				intent.putExtra("emptyok", true);
				startActivityForResult(intent,2008);
				
				break;
			case 1109:
				Intent intent1 = new Intent(ShowFootPrint_SdkMap.this,PictureSelectActivity.class);
				
				startActivityForResult(intent1,10000);
				break;
				
			case 1110:
				// Records into a fixed temp.amr. onRecordSave builds an audio action for this line
				// from the saved file, inserts it at the tapped row (or appends it when that index
				// is at or past the end), then saves and refreshes.
				String filename = DefinitionAdv.SUMMERPALACE_TEMP_PATH + "temp.amr";
				RecordAudioDialog recordAudioDialog=new RecordAudioDialog(this,filename);
				recordAudioDialog.setOnRecordListener(new RecordAudioDialog.OnRecordListener() {
					@Override
					public void onRecordSave(String filename) {
						Log.e(TAG,"onRecordSave called file "+filename);
						isModify = true;
						TraceAction action= TraceAction.getAudioAction(filename,currentTraceLine.getTraceLineMd5());
						if(action!=null &&currentTraceLine!=null){
							int index= getInsertIndex();
							if(index >= currentTraceLine.actionList.size()){
								currentTraceLine.actionList.add(action);
							}else{
								currentTraceLine.actionList.add(index,action);
							}
							currentTraceLine.saveAllActionData();
							footLineAdapter.resetData(currentTraceLine.actionList);
							footLineAdapter.notifyDataSetChanged();
						}
					}
					@Override
					public void onRecordDialogShow() {
						Log.e(TAG,"onRecordDialogShow called");
					}
					@Override
					public void onRecordDialogDismiss() {
						Log.e(TAG,"onRecordDialogDismiss called");
					}
					@Override
					public void onPressTooShort() {
						Log.e(TAG,"onPressTooShort called");
					}
				});
				recordAudioDialog.show();

			break;
			case 1103:
				isModify = true;
				itemModifyEvent();
				break;
			case 1105:
				itemAudioClick();
				break;
			case 1113:
				isModify = true;
				footLineAdapter.notifyDataSetChanged();
				break;
			case 1106:
				Log.e(TAG, "Item_Rotate start"+lastEventId);
				isModify = true;
				itemRotateEvent();
				Log.e(TAG, "Item_Rotate end"+lastEventId);
				
				break;
			case 1111:
				isModify = true;
				Log.e("test", "Item_exchange_prev "+lastEventId);
				// Moves the row up one place; itemExchangePosition ignores the move when the
				// target falls outside the list, e.g. row 0 moving to -1.
				itemExchangePosition(lastEventId,lastEventId-1);
				break;
				
			case 1112:
				isModify = true;
				 Log.e("test", "Item_exchange_next "+lastEventId);
				// Moves the row down one place; for the last row the target equals the size, so
				// nothing changes.
				itemExchangePosition(lastEventId,lastEventId + 1);
				break;
			default:
				break;
			}
    	}
    	
    }
    
    /**
     * Looks for the row's audio as timestamp.amr in the line folder, then falls back to the
     * action's own audio path. Tapping the file that is playing stops it and clears
     * currentPlayPath; any other existing file is passed to onlinePlay.
     */
    private void itemAudioClick() {
        if (actionList == null || currentTraceLine == null
                || lastEventId < 0 || lastEventId >= actionList.size()) {
            return;
        }
        String clickId = actionList.get(lastEventId).getTimeStamp()+"";
        String strAudio=DefinitionAdv.getTraceLineFolder(currentTraceLine)+clickId+".amr";
        Log.e("itemAudioClick","itemAudioClick strAudio="+strAudio+" clickId="+clickId);
        if(FileUtil.fileExist(strAudio)){
            Log.e("itemAudioClick","itemAudioClick strAudio exist");
        }else{
            Log.e("itemAudioClick","itemAudioClick strAudio not exist");
            strAudio=actionList.get(lastEventId).getActionAudioPath(currentTraceLine.getTraceLineMd5());
            Log.e("itemAudioClick","itemAudioClick again strAudio="+strAudio);
            if(FileUtil.fileExist(strAudio)){
                Log.e("itemAudioClick","itemAudioClick strAudio exist");
            }
        }

        if (new File(strAudio).exists()) {
            Log.e("test", "foot click :" + strAudio);
            Log.e("test", "currentPlayPath :" + RingPlayer.getShareRingPlayer().currentPlayPath);
            if (RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(strAudio)) {//如果正在播放
                Log.e("test", "点击停止");
                RingPlayer.getShareRingPlayer().stopPlayback("ShowFootPrint itemAudioClick()");

                RingPlayer.getShareRingPlayer().currentPlayPath = "";//设置当前播放路径为空
            } else {//如果没有播放
                Log.e("test", "点击播报");
                RingPlayer.getShareRingPlayer().onlinePlay(strAudio, 0, DefinitionAdv.sScenicName, 0);
            }
        }
    }
    
    /**
     * Both indexes must lie inside the action list, otherwise nothing happens; the line swaps the
     * two rows and the adapter is refreshed from its list.
     */
    public void itemExchangePosition(int index_oringnal,int index_target){
    	
    	if(currentTraceLine == null){
			return ;
		}
    	
    	int actionCount = currentTraceLine.actionList.size();
    	if(index_oringnal < 0 || index_oringnal >= actionCount
    			|| index_target < 0 || index_target >= actionCount){
    		return ;
    	}
    	
		currentTraceLine.exchangeActionListAll(index_oringnal,index_target);
		
		footLineAdapter.resetData(currentTraceLine.actionList);
		footLineAdapter.notifyDataSetChanged();
    }
    
	private File tmp_file;
	

	/**
	 * Only logs the size of the line's full action list.
	 */
	public void itemImageRotate(){
		
		Log.e(TAG, "ShowFootPrint_SdkMap itemImageRotate() called");
		if (currentTraceLine == null || actionList == null) {
			
			Log.v(TAG, "ShowFootPrint_SdkMap itemImageRotate tActionList is null ");

            return;
        }
			Log.v(TAG, "ShowFootPrint_SdkMap itemImageRotate tActionList called 1 ");
			
			List<TraceAction> tActionList = currentTraceLine.getAllAction();
			
			Log.v(TAG, "ShowFootPrint_SdkMap itemImageRotate tActionList size =  "+tActionList.size());
		
		
	}
	
	/**
	 * Static, working on the shared static line and list. Removes the action at iItemPosition from
	 * its trace point by timestamp; iItemPosition must be a valid index into actionList.
	 */
	public static void deleteItemOnly(int iItemPosition){
				
		if(currentTraceLine == null || actionList == null){
				return;
		}
		
		Log.e("deleteCell", "deleteItemOnly iItemPosition= "+iItemPosition + " "+actionList.size());
		TraceAction action = actionList.get(iItemPosition);
		currentTraceLine.getTracePointremoveAction(action.getTimeStamp());

		
		Log.e("deleteCell", "deleteItemOnly final actionlist size "+actionList.size());
			
	}
	
    /**
     * Rotates a photo row 90 degrees in place. A rotated copy goes to temp.jpg in the line folder,
     * the original is deleted and the copy renamed onto its name, then the cached bitmap is
     * reloaded with force so the list shows the new image. The file is tried as timestamp.jpg
     * first, then by the action's stored file name, which picked images use for their md5 names.
     */
    private void itemRotateEvent(){
    	Log.e("ShowFootPrint_SdkMap", "itemRotateEvent called ");
    	
    	if(currentTraceLine == null || actionList == null
    			|| lastEventId < 0 || lastEventId >= currentTraceLine.actionList.size()){
    		Log.e("ShowFootPrint_SdkMap", "not work ");
    			return;
    	}
    	Log.e("ShowFootPrint_SdkMap", "itemRotateEvent inside ");
    	
    	String tFolder = DefinitionAdv.getTraceLineFolder(getTraceLine());
    	TraceAction action = currentTraceLine.actionList.get(lastEventId);
    	Log.e("ShowFootPrint_SdkMap", "itemRotateEvent tFolder= "+tFolder );
    	Log.e("ShowFootPrint_SdkMap",  " "+action.getTimeStamp()+".jpg "+action.getType());
    	
	    if(action.getType() == 0){
	    	String strTmp = tFolder + "temp.jpg";
	    	String strTarget = tFolder + action.getTimeStamp() + ".jpg";
	    	if(!FileUtil.fileExist(strTarget)){
	    		strTarget = tFolder + action.getActionFileName();
	    	}
	    	Log.e("ShowFootPrint_SdkMap", "itemRotateEvent strTmp= "+strTmp);
	    	Log.e("ShowFootPrint_SdkMap", "itemRotateEvent strTarget= "+strTarget);
	    	if(NewImageUtil.RotateImage(strTarget, strTmp,90)){
	    		if(FileUtil.fileExist(strTmp)){
	    			FileUtil.delFile(strTarget);
	    			FileUtil.fileRename(strTmp,strTarget);
	    			Log.e("ShowFootPrint_SdkMap", "footLineAdapter.notifyDataSetChanged() called ");
	    			ImageDownLoader.getInstance().showCacheBitmap(strTarget, true, false);
	    			footLineAdapter.notifyDataSetChanged();
	    		}
	    	}
	    }
    }
    
    /**
     * Opens the note editor with the row's current note; the edit returns as 1999 and replaces
     * that note.
     */
    private void itemModifyEvent(){

		if(currentTraceLine == null || actionList == null
				|| lastEventId < 0 || lastEventId >= actionList.size()){
			return ;
		}
		Intent intent = new Intent(ShowFootPrint_SdkMap.this, NoteAddTraceAction.class);
		String strOldContext = "";
		
		if(currentTraceLine != null){
			strOldContext = actionList.get(lastEventId).getActionNote();
			
			intent.putExtra("editnote", strOldContext);
		}else{
			intent.putExtra("editnote", strOldContext);
		}
		
		intent.putExtra("emptyok", true);
		
		startActivityForResult(intent,1999);
		

    }
	
    /**
     * Hides the keyboard attached to not_text's window.
     */
    private void hideIMM() {
        Log.e("test", "hideIMM ... ");
        getWindow().setSoftInputMode(131072);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(not_text.getWindowToken(), 0);
    }

    /**
     * 增加图片
     *
     * @param listImagePath
     */
    private void insertImg(ArrayList<String> listImagePath) {
        // Main-thread form of ImageAddTask's work. Each existing source file is scaled with a max
        // side of 1200 into the line folder, named by the md5 of its source path, and becomes a
        // type-0 action. Actions go to consecutive positions from the tapped row, so two pictures
        // at row 3 land at rows 3 and 4 in picked order.
        Log.e("ShowFootPrint_SdkMap", "PICTURESELECT returned1");
        if(listImagePath == null || currentTraceLine == null){
        	return;
        }
        
        String strFolder = DefinitionAdv.getFootfolder( currentTraceLine.getTraceLineMd5())+File.separator;
        int recordNum = 0;

        int timeStampExtra = getInsertIndex();

        for(int i = 0;i < listImagePath.size();i ++){
        	Log.e("ShowFootPrint_SdkMap", "i="+i +listImagePath.get(i));
        	String strActionMd5 = MD5Util.getStringMd5(listImagePath.get(i));
        	String strTargetImage = strFolder + strActionMd5 + ".jpg";
        	if(FileUtil.fileExist(listImagePath.get(i))){
        		Bitmap mBitmap = NewImageUtil.
        				zoomImageToTargetByMaxSide(listImagePath.get(i), strTargetImage, 1200);
        		
        		if(mBitmap != null){
        			TraceAction action = new TraceAction();
        			action.setType(0);
        			
        			action.setTimeStamp(System.currentTimeMillis());
        			action.actionFileName = strActionMd5 + ".jpg";
					action.setImageWidth(mBitmap.getWidth());
					action.setImageHeight(mBitmap.getHeight());

					// recordNum counts only the images actually added, so a skipped file leaves no
					// gap in the positions.
					if((timeStampExtra+recordNum) >= currentTraceLine.actionList.size()){
        				currentTraceLine.actionList.add(action);
        			}
        			else{
        				currentTraceLine.actionList.add(timeStampExtra+recordNum,action);
        			}

					recordNum ++;
					
					// The bitmap is needed only for its size, so it is recycled once width and
					// height are stored.
					if(!mBitmap.isRecycled()){
						mBitmap.recycle();
						mBitmap = null;
					}
        		}
        		
        	}
        	
        }
        
		// Saves only when something was added, but the adapter is refreshed either way.
		if(recordNum > 0){
			currentTraceLine.saveAllActionData();
			
		}
		
			footLineAdapter.resetData(currentTraceLine.actionList);
			footLineAdapter.notifyDataSetChanged();

    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes through quit and super is not called, so the default finish does not run; quit
		// decides when to close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes at once when no line is loaded. Otherwise it asks to save if isModify is set, or if a
	 * backup exists and the three index files differ from it. With no backup folder it closes
	 * without asking.
	 */
	private void quit(){

		if(currentTraceLine == null){
			finish();
			return;
		}
		String strFolderTemp = DefinitionAdv.getFootTempfolder() + currentTraceLine.getTraceLineMd5()+File.separator;
		String strFolderSource = currentTraceLine.getSavePath();

		if(isModify){
			dialogSave();
			return;
		}
		else{
			if(FileUtil.fileExist(strFolderTemp)){
				if(!compareTraceFolder(strFolderSource,strFolderTemp)){
					dialogSave();
					Log.e(TAG, "dialog to save before quit");
				} else {
					quitFinally();
				}
			} else {
				quitFinally();
			}
		}

	}
	/**
	 * Save keeps the files and closes. Not saving deletes all data of a new line, or restores the
	 * backup of an existing line before closing.
	 */
	public void dialogSave(){
		DialogPlus dialogPlus = new DialogPlus(this);
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
		dialogPlus.setDesc(OtherAppUtil.getLangStr("txt_save_footline"));
		dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("txt_save_footline_yes"));
		dialogPlus.setNegativeButtonText(OtherAppUtil.getLangStr("txt_save_footline_no"));
		dialogPlus.setEditTextStatus(false,"");
		dialogPlus.setClose(false);
		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {

			public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
				quitFinally();
				dialogPlus.dismiss();
			}
			public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
				if(bNewTraceLine){
					currentTraceLine.removeTraceLineAllData();
					dialogPlus.dismiss();
					finish();
				} else {
					restoreTraceLine();
					quitFinally();
					dialogPlus.dismiss();
				}
			}
		});
		dialogPlus.show();
	}

	/**
	 * Re-reads the line from disk by md5, so TraceCollection holds what was saved or restored, and
	 * takes currentTraceLine back from it. With bStartPreview it opens TraceLineActivity as type 0
	 * for this md5 before finishing. currentTraceLine must be non-null on entry.
	 */
	private void quitFinally(){
		TraceCollection.getInstance().readTraceLineForMd5(currentTraceLine.getTraceLineMd5());
		currentTraceLine = TraceCollection.getInstance().getTraceline(lineMd5,type);
		if(bStartPreview){
			Intent intent = new Intent(this, TraceLineActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			bundle.putString("linename", currentTraceLine.getTraceLineMd5());
			intent.putExtras(bundle);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Dialog for changing the author icon: camera, album or cancel, and each choice dismisses it.
	 * The camera choice sets singleImageType to 1; the album choice goes through openAlbum and
	 * returns as 10001.
	 */
	private  android.app.Dialog initSelectPictureDialog() {
		final android.app.Dialog dialog = new android.app.Dialog(ShowFootPrint_SdkMap.this, R.style.total_material_design_alert_dialog);
		View view = getLayoutInflater().inflate(R.layout.view_dialog_take_picture, null);
		dialog.setContentView(view);

		TextView txt_camera_image = (TextView) view.findViewById(R.id.txt_camera_image);
		txt_camera_image.setText(OtherAppUtil.getLangStr("txt_camera_image"));
		TextView txt_local_image = (TextView) view.findViewById(R.id.txt_local_image);
		txt_local_image.setText(OtherAppUtil.getLangStr("txt_local_image"));
		TextView give_up = (TextView) view.findViewById(R.id.give_up);
		give_up.setText(OtherAppUtil.getLangStr("give_up"));

		LinearLayout ll_camera = (LinearLayout) view.findViewById(R.id.ll_camera);
		LinearLayout ll_album = (LinearLayout) view.findViewById(R.id.ll_album);
		LinearLayout ll_cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.ll_camera:
						CameraUtil.startCameraNative(ShowFootPrint_SdkMap.this);
						singleImageType = 1;
						break;
					case R.id.ll_album:
						openAlbum();
						break;
					case R.id.ll_cancel:

						break;
				}
				dialog.dismiss();
			}
		};

		ll_camera.setOnClickListener(onClickListener);
		ll_album.setOnClickListener(onClickListener);
		ll_cancel.setOnClickListener(onClickListener);

		return dialog;
	}
	
	/**
	 * Plain single picker with no preset lists, for the icon; its 10001 result is then cropped to
	 * 200x200.
	 */
	private void openAlbum(){
		Intent intent = new Intent(ShowFootPrint_SdkMap.this,PictureSelectActivity.class);
		
		Bundle bundle = new Bundle();
		
		bundle.putBoolean("SINGLE_SELECT", true);
		
		intent.putExtras(bundle);
		
		startActivityForResult(intent,10001);

		singleImageType = 1;
	}

	private void Interpretationopen() {
	}

	private void banBtnStatus() {
	}
	
	
	/**
	 * Shared click handler for the header views: the cover pencil opens the cover picker, the icon
	 * opens the picture dialog, and both title views open the title editor.
	 */
	private View.OnClickListener onclicklistener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.btn_modify_cover:
                    Log.e(TAG, "btn_modify_cover called ");
					modifyCover();
					break;
				case R.id.user_icon:
                    Log.e(TAG, "user_icon called ");
					selectPictureAlertDialog.show();
					break;
				case R.id.txt_title:
                    Log.e(TAG, "txt_title called ");
					modifyTitle();
					break;
				case R.id.btn_modify_title:
					modifyTitle();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Background form of insertImg: it scales, inserts and saves on a worker thread, then posts
	 * 1901 so the adapter refresh runs on the main thread. The result value is not used.
	 */
	class ImageAddTask extends AsyncTask<Object, Object, Object>{

				@Override
				protected Object doInBackground(Object... params) {
					ArrayList<String> listImagePath=(ArrayList<String>) params[0];
					if(listImagePath == null || currentTraceLine == null){
			        	return true;
			        }
					
			        String strFolder = DefinitionAdv.getFootfolder( currentTraceLine.getTraceLineMd5());
			        int recordNum = 0;

			        int timeStampExtra = getInsertIndex();

			        for(int i = 0;i < listImagePath.size();i ++){
			        	String strActionMd5 = MD5Util.getStringMd5(listImagePath.get(i));
			        	String strTargetImage = strFolder + strActionMd5 + ".jpg";
			        	if(FileUtil.fileExist(listImagePath.get(i))){
			        		Bitmap mBitmap = NewImageUtil.
			        				zoomImageToTargetByMaxSide(listImagePath.get(i), strTargetImage, 1200);
			        		
			        		if(mBitmap != null){
			        			TraceAction action = new TraceAction();
			        			action.setType(0);
			        			
			        			action.setTimeStamp(System.currentTimeMillis());
			        			action.actionFileName = strActionMd5 + ".jpg";
								action.setImageWidth(mBitmap.getWidth());
								action.setImageHeight(mBitmap.getHeight());

								// e.g. three pictures picked at row 2 of a 4-row list go to rows
								// 2, 3 and 4; once the position reaches the end of the list, they
								// are appended.
								if((timeStampExtra+recordNum) >= currentTraceLine.actionList.size()){
			        				currentTraceLine.actionList.add(action);
			        			}
			        			else{
			        				currentTraceLine.actionList.add(timeStampExtra+recordNum,action);
			        			}

								recordNum ++;
								
								if(!mBitmap.isRecycled()){
									mBitmap.recycle();
									mBitmap = null;
								}
			        		}
			        		
			        	}
			        	
			        }
			        Log.e("ShowFootPrint_SdkMap", "footLineAdapter notifyDataSetChanged called1"+" recordNum="+recordNum );
					if(recordNum > 0){
						currentTraceLine.saveAllActionData();
						
					}
					
			        Log.e("ShowFootPrint_SdkMap", "footLineAdapter notifyDataSetChanged called1");
					Message msg=handler.obtainMessage();
					msg.what=1901;
					handler.sendMessage(msg);
					return true;
				}
			}

	@Override
	public void onPauseEvent(String path, float rate) {

	}

	@Override
	public void onStateChanged(int state) {

	}

	@Override
	public void onOnlinePlayStart(String result) {

	}

	@Override
	public void onOnlinePlayStop() {
		// Playback end resets the audio icons of the rows on screen.
		audioStopPlay();
	}

	@Override
	public void onError(int error) {

	}


	public boolean isSnapsshot() {
		return false;
	}
	/**
	 * Walks only the list's attached child views and sets each img_audio found back to the play
	 * drawable.
	 */
	private void audioStopPlay(){
		listView.getFirstVisiblePosition();
		int count = listView.getChildCount();
		for(int i=0;i<count;i++){
			View contentView = listView.getChildAt(i);
			if (contentView != null) {
				ImageView imageView = (ImageView)contentView.findViewById(R.id.img_audio);
				if (imageView != null) {
					imageView.setImageResource(R.drawable.re_play);
				}
			}
		}
	}

}
