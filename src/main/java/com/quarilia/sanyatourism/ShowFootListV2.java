/*
 * Lists the user's trace lines and lets the user open, delete, share or create one. initDataList
 * copies the lines held by TraceCollection into localDataSource, and initAdapterDataOnly wraps
 * each one as a row in myAdapterList. initAdapterData then builds a fresh adapter over those rows.
 * Creating a line runs from the title dialog to PictureSelectActivity and back through
 * onActivityResult, which saves the images as a new line and opens ShowFootPrint_SdkMap. Sharing
 * uploads the line with HttpMultipartPostForTrace, and onFinish shares its URL once the upload
 * answers "ok". A "WEB_INTERFACE_EVNET" broadcast of type 1013 is sent through the handler to
 * rebuild the list.
 */
package com.quarilia.sanyatourism;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.MD5Util;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.image.NewImageUtil;
import com.quarilia.sanyatourism.pictureselector.PictureSelectActivity;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.total.common.SystemShareUtil;
import com.quarilia.sanyatourism.total.common.YeecaiShareUtil;
import com.quarilia.sanyatourism.total.widget.DialogPlus;
import com.quarilia.sanyatourism.trace.DateUtil;
import com.quarilia.sanyatourism.trace.DialogUtil;
import com.quarilia.sanyatourism.trace.TraceAction;
import com.quarilia.sanyatourism.trace.TraceCollection;
import com.quarilia.sanyatourism.trace.TraceLine;
import com.quarilia.sanyatourism.trace.TraceLineActivity;
import com.quarilia.sanyatourism.trace.TraceLineAdapterObject;
import com.quarilia.sanyatourism.ui.CustomFootListViewAdapter;
import com.quarilia.sanyatourism.ui.MyListView;
import com.quarilia.sanyatourism.ui.ShareSelectionDialog;
import com.quarilia.sanyatourism.upload.HttpMultipartPostForTrace;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowFootListV2 extends BaseAppCompatActivity implements CustomFootListViewAdapter.OnFootListClickListener,
		HttpMultipartPostForTrace.OnHttpMultipartPostForTraceListener,View.OnClickListener,
		ShareSelectionDialog.OnDialogFinish
{
	private String TAG="ShowFootListV2";
	private MyListView listview;
	private  CustomFootListViewAdapter adapter;
	/**
	 * Holds a snapshot of TraceCollection's lines. initDataList clears and refills it on every
	 * rebuild, so changes made only here are lost at the next refresh.
	 */
	private List<TraceLine> localDataSource=new ArrayList<TraceLine>();
	DialogPlus dialogPlus;
	ImageButton addfootline;
	/**
	 * Read from the ADDFOOTLINE extra. When true, onCreate opens the new-story dialog as soon as
	 * the list is built.
	 */
	boolean addFootLine=false;
	String ADDFOOTLINE="addfootline";
	/**
	 * Set by a share click in onClick(int,int) and read by startShare, onFinish, showShare and
	 * onDialogClicked. onDialogClicked dereferences it directly, so a share click must come first.
	 */
	TraceLine selectedTraceLine=null;
	/**
	 * Carries the title typed in the new-story dialog across the picture-picker round trip until
	 * onActivityResult names the new line with it.
	 */
	private String strStoryTitle="";
	private LinearLayout ll_add_footline;
	/**
	 * Rows handed to the adapter; list positions and adapter indexes both index into it. Type 102
	 * wraps a real line; type 101 is the empty-state row with a null line. Types 99, 100 and 101
	 * are ignored by the click handlers.
	 */
	List<TraceLineAdapterObject> myAdapterList=new ArrayList<TraceLineAdapterObject>();
	private ClipboardManager mClipboard=null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DefinitionAdv.forauthorandsecence();
		addFootLine=getIntent().getBooleanExtra(ADDFOOTLINE, false);
		setContentView(R.layout.showfootlistv2);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTV=(TextView)findViewById(R.id.myfootline);
		titleTV.setText(OtherAppUtil.getLangStr("myfootline"));
		TextView addTitleTV=(TextView)findViewById(R.id.addfootline);
		addTitleTV.setText(OtherAppUtil.getLangStr("addfootline"));
		ll_add_footline = (LinearLayout)findViewById(R.id.ll_add_footline);
		ll_add_footline.setOnClickListener(this);
		// Stays hidden until initAdapterDataOnly finds at least one line. With no lines, the
		// empty-state row's own add button (see initEmptyButton) takes over this role.
		ll_add_footline.setVisibility(View.INVISIBLE);
		registerBoradcastReceiver();
		// The width is the screen width minus the gap on both sides, and the height is the width
		// divided by dRatio. For example, a 1080 screen with a 24 gap gives 1032, and a dRatio of
		// 1.5 gives a height of 688.
		float viewGap = getResources().getDimension(R.dimen.gap_footstep_common);
		int imageWidth=(int)(DefinitionAdv.getScreenWidth() - (2 * (int)viewGap));
		int imageHeight = (int) (imageWidth / DefinitionAdv.dRatio);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageWidth,imageHeight);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		listview=(MyListView)findViewById(R.id.listview);
		listview.setScrollbarFadingEnabled(true);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows of placeholder types 101, 99 and 100 do nothing. Every other row opens
				// TraceLineActivity with the line's MD5 as "linename".
				TraceLineAdapterObject obj=myAdapterList.get(position);
				if(obj==null)
				{
					return;
				}
				int iAdapterType=obj.getAdapterType();
				if(iAdapterType==101 || iAdapterType==99 ||iAdapterType==100 )
				{
					return;
				}

				Intent intent=new Intent(ShowFootListV2.this,TraceLineActivity.class);
				Bundle bundle=new Bundle();
				// Type 102 rows pass type 0 and any other row passes type 1.
				if(obj.getAdapterType() ==102  )
				{
					bundle.putInt("type", 0);	
				}
				else
				{
					bundle.putInt("type", 1);	
				}
				
				bundle.putString("linename", obj.getTraceLine().getTraceLineMd5());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Must run after listview and ll_add_footline are assigned, because the rebuild sets the
		// adapter on listview and toggles ll_add_footline.
		init();
		GlobalParam.tourDataUpdate(6);
		if(addFootLine)
		{
			createNewStoryDialog();
		}
	}

	private void selectPicture() {
		Intent intent=new Intent(this,PictureSelectActivity.class);
		// The request code 10000 is matched in onActivityResult.
		startActivityForResult(intent,10000);
	}

	private void createNewStoryDialog() {
		DialogUtil.createNewStoryDialog(this, new DialogPlus.DialogPlusListener() {
			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
				// An empty title keeps the dialog open and shows a toast. A non-empty title is
				// stored, the picker is launched and the dialog is dismissed.
				strStoryTitle=dialogPlus.getInput().getText().toString();
				if(strStoryTitle.equals(""))
				{
					Toast.makeText(ShowFootListV2.this,  OtherAppUtil.getLangStr("txt_title_empty"), Toast.LENGTH_LONG).show();
				}else
				{
					selectPicture();
					dialogPlus.dismiss();
				}
			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
				dialogPlus.dismiss();
			}
		});
	}

	private void initEmptyButton() {
		// Returns if called before initAdapterData has made an adapter. layoutEmpty is the
		// adapter's empty-state view, and its add button is rebound on each adapter rebuild.
		if(adapter==null)
		{
			return;
		}
		addfootline = (ImageButton) adapter.layoutEmpty.findViewById(R.id.addfootline);
		addfootline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createNewStoryDialog();
			}
		});
	}

	private void init()
	{
		// readNetworkFootline always ends in initAdapterData, so the adapter exists by the time
		// onResume runs.
		initDataList();
		readNetworkFootline();
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only type 1013 is forwarded; the default of 1 and any other type are dropped. The
			// message goes through the handler, which rebuilds the list through initNetworkData.
			if (action.equals("WEB_INTERFACE_EVNET")) {
				int iType = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);
				
				if(iType ==1013)
				{
					Message message = handler.obtainMessage();
					message.what = iType;
					handler.sendMessage(message);
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered, so failures are caught and
		// only printed.
		if(mBroadcastReceiver != null)
		{
			try
			{
				unregisterReceiver(mBroadcastReceiver);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns before data is read. Any other result must carry a "list"
		// extra, since data is used without a null check.
		if(resultCode==RESULT_CANCELED)
		{
			return;
		}
		switch (requestCode)
		{
			case 10000:
				ArrayList<String> uploadfilelist = data.getExtras().getStringArrayList("list");
				// An empty selection creates no line and shows no progress dialog.
				if(uploadfilelist.size()<1)
				{
					return;
				}
				showProgressBar(OtherAppUtil.getLangStr("txt_progress_add_image"));
				TraceLine mTraceLine = DefinitionAdv.createTraceLineForToday(strStoryTitle,false);
				if ((uploadfilelist == null) || (mTraceLine == null)) {
					return ;
				}

				if (uploadfilelist.size() < 1) {
					return ;
				}

				// Each image goes into the line's folder, which is keyed by the line's MD5, under
				// the MD5 of its source path plus ".jpg". Picking the same path twice therefore
				// maps to the same destination file.
				String strSavePath = DefinitionAdv.getFootfolder(mTraceLine.getTraceLineMd5());
				mTraceLine.setFrontIconPathWithPath(MyApp.getCurrentAuthorIcon(),this);
				for (int i = 0; i < uploadfilelist.size(); i++) {
					String strFileNameMd5 = MD5Util.getStringMd5(uploadfilelist.get(i));
					String destPath = strSavePath + strFileNameMd5 + ".jpg";


					// Missing source files are skipped. The cover is only set when index 0
					// succeeds, so a failed first image leaves the line without a cover.
					if (!FileUtil.fileExist(uploadfilelist.get(i))) {
						continue;
					}
					// NewImageUtil is given the destination path and 1200. The returned bitmap
					// supplies the width and height stored on the action and is then recycled,
					// since only the saved file name is kept.
					Bitmap bitmap = NewImageUtil.zoomImageToTargetByMaxSide(uploadfilelist.get(i), destPath, 1200);
					if (bitmap != null) {
						if (i == 0) {
							mTraceLine.setFrontCoverPath(strFileNameMd5);
						}

						// Adds one type 0 action per saved image. Its file name matches the name
						// written at destPath.
						TraceAction mAction = new TraceAction();
						mAction.setType(0);
						mAction.setTimeStamp(System.currentTimeMillis());
						mAction.actionFileName = strFileNameMd5 + ".jpg";
						mAction.setImageWidth(bitmap.getWidth());
						mAction.setImageHeight(bitmap.getHeight());
						mTraceLine.actionList.add(mAction);
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}
				// The actions are persisted before ShowFootPrint_SdkMap opens, so that activity
				// can load the line by "linename".
				mTraceLine.saveAllActionData();
				Intent intent=new Intent(ShowFootListV2.this,ShowFootPrint_SdkMap.class);
				Bundle bundle=new Bundle();
				bundle.putBoolean("startpreview", true);
				bundle.putBoolean("newtraceline", true);
				bundle.putInt("type", 0);
				bundle.putString("linename", mTraceLine.getTraceLineMd5());
				intent.putExtras(bundle);
				startActivity(intent);
				hideProgressBar();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume called");
		// Rebuilds the rows from TraceCollection so that lines changed or deleted in other
		// activities show up on return.
		initDataList();
		adapter.notifyDataSetChanged();
	}

	private void initDataList()
	{
		localDataSource.clear();
		localDataSource.addAll(TraceCollection.getInstance().getAllTraceLine());
		initAdapterDataOnly();
	}


	private void initAdapterData()
	{
		initDataList();
		// Each rebuild replaces the adapter, so initEmptyButton must rebind the empty-state button
		// afterwards.
		adapter=new CustomFootListViewAdapter(this, myAdapterList, this);
		listview.setAdapter(adapter);
		initEmptyButton();
	}

	/**
	 * With three lines this yields three type 102 rows and shows the add bar. With none it yields
	 * a single type 101 row with a null line and hides the add bar.
	 */
	private void initAdapterDataOnly()
	{
		myAdapterList.clear();
		for(int i=0;i<localDataSource.size();i++)
		{
			TraceLine traceLine=localDataSource.get(i);
			TraceLineAdapterObject obj=new TraceLineAdapterObject(traceLine,102);
			myAdapterList.add(obj);
		}
		if(myAdapterList.size()>0) {
			ll_add_footline.setVisibility(View.VISIBLE);
		}else {
			ll_add_footline.setVisibility(View.INVISIBLE);
			TraceLineAdapterObject obj=new TraceLineAdapterObject(null,101);
			myAdapterList.add(0,obj);
		}
	}

	private void initNetworkData()
	{
		initAdapterData();
	}
	public  void readNetworkFootline()
	{
		File mFile = new File(DefinitionAdv.getNetworkFootPath());
		
		// reload when the cached file is missing or older than five hours
		boolean bGetNetworkFootline=true;
		// A cache file modified four hours ago is 14,400,000 ms old, below 18,000,000, so no
		// reload starts. A missing file always triggers a reload.
		if (mFile.exists()) 
		{
			long _iLastModified = mFile.lastModified();
			long _iNow = System.currentTimeMillis();
			if ((_iNow - _iLastModified) < 18000000L) 
			{
				bGetNetworkFootline=false;				
			}
		}
		else
		{
			bGetNetworkFootline=true;
		}
		if(bGetNetworkFootline)
		{
			// The load is started and the adapter is rebuilt at once from the current local data.
			// Both branches rebuild the adapter the same way.
			TraceCollection.startLoadTrace();
			initAdapterData();
		}
		else
		{
			initNetworkData();
		}
	}
	public void registerBoradcastReceiver() 
	{
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("WEB_INTERFACE_EVNET");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private void itemDeleteEvent (final TraceLine deleteLine,final int iIndex)
	{
		if(deleteLine==null)
		{
			return;
		}
		// The dialog is created once and reused. Its listener is replaced on each call, so it
		// always captures the most recent deleteLine.
		if (dialogPlus == null) {
			dialogPlus = new DialogPlus(ShowFootListV2.this);
		}
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_modify_title"));
		dialogPlus.setDesc(OtherAppUtil.getLangStr("suretodelete"));
		dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("btn_ok"));
		dialogPlus.setNegativeButtonText(OtherAppUtil.getLangStr("btn_cancel"));
		dialogPlus.setEditTextStatus(false, "");
		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
				MyApp.saveLog("Before iLineCount=" + TraceCollection.getInstance().getTraceInfoForDay().lineList.size(),"trace.log");
				String strCurrentStoryMd5 = GlobalParam.getCurrentStory();
				MyApp.saveLog(" strCurrentStoryMd5="+strCurrentStoryMd5,"trace.log");
				MyApp.saveLog(" deleteLine.getTraceLineMd5()="+deleteLine.getTraceLineMd5(),"trace.log");

				// If the deleted line is the current story, the global current story is cleared
				// before the line's data is removed.
				if (deleteLine.getTraceLineMd5().equals(strCurrentStoryMd5))
				{
					GlobalParam.clearCurrentStory();
				}
				deleteLine.removeTraceLineAllData();
				MyApp.saveLog("After iLineCount=" + TraceCollection.getInstance().getTraceInfoForDay().lineList.size(),"trace.log");
				// Rebuilds the rows and the adapter so the deleted line disappears; with no lines
				// left, the empty-state row appears.
				initDataList();
				initAdapterData();
				dialogPlus.dismiss();
			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
				dialogPlus.dismiss();
			}
		});
		dialogPlus.show();
	}
	@Override
	public void onClick(int index, int iType)
	{
		// Type 3 deletes after a bounds check. Type 1 shares, and it relies on the adapter passing
		// a valid index because it indexes myAdapterList without that check.
		if(iType==3) 
		{   
			if(index<0 || index>=myAdapterList.size())
			{
				return;
			}
			TraceLineAdapterObject obj=myAdapterList.get(index);
			TraceLine deleteLine=obj.getTraceLine();
			if(deleteLine==null)
			{
				return;
			}
			itemDeleteEvent(deleteLine,index);
		}
		else if (iType == 1)
		{
			TraceLineAdapterObject obj=myAdapterList.get(index);
			if(obj==null)
			{
				return;
			}
			int iAdapterType=obj.getAdapterType();
			if(iAdapterType==101 || iAdapterType==99 ||iAdapterType==100 )
			{
				return;
			}

			selectedTraceLine=obj.getTraceLine();
			startShare();
		}
	}
	private ProgressDialog progressDialog;
	private void showProgressBar(String message)
	{
		// Created once and reused. It cannot be cancelled by touch, and its Back key finishes the
		// whole activity instead.
		if(progressDialog == null)
		{
			Log.e("kestrel","progressDialog createing ");
			progressDialog = new ProgressDialog(this,R.style.total_material_design_alert_dialog);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
									 KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){
						ShowFootListV2.this.finish();
							return true;
					}

					return false;
				}
			});
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	private void hideProgressBar()
	{
		if(progressDialog != null)
		{
			// hide rather than dismiss keeps the dialog available for the next showProgressBar.
			progressDialog.hide();
		}
	}
	/**
	 * Message 1013 comes from the broadcast receiver and rebuilds the list. Message 10001 comes
	 * from ImageAddTask and hides the progress dialog. Messages that arrive while the activity is
	 * finishing are dropped so no views are touched.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {

				case 1013:
					initNetworkData();
					break;
				case 10001:

					hideProgressBar();
					break;
			}
		}
	};



	/**
	 * Builds a new line from picked images, like onActivityResult, but with an untitled line from
	 * the day's collection, no author icon and no "newtraceline" flag. It posts 10001 to the
	 * handler when it completes.
	 */
	class ImageAddTask extends AsyncTask<Object,Object,Object>
	{

		@Override
		protected Object doInBackground(Object[] params) {


			ArrayList<String> uploadfilelist=(ArrayList<String>)params[0];
			TraceLine mTraceLine=TraceCollection.getInstance().getTraceInfoForDay().createTraceLine(false);

			if( (uploadfilelist!=null) && (mTraceLine!=null))
			{
				if(uploadfilelist.size()<1)
				{
					// An empty list returns false without posting 10001.
					return false;
				}

				String strSavePath=DefinitionAdv.getFootfolder(mTraceLine.getTraceLineMd5());

				for(int i=0;i<uploadfilelist.size();i++)
				{
					String strFileNameMd5= MD5Util.getStringMd5(uploadfilelist.get(i));
					String destPath = strSavePath + strFileNameMd5 + ".jpg";


					if (!FileUtil.fileExist(uploadfilelist.get(i))) {
						continue;
					}
					Bitmap bitmap = NewImageUtil.zoomImageToTargetByMaxSide(uploadfilelist.get(i), destPath, 1200);
					if (bitmap != null) {
						if (i==0) {
							mTraceLine.setFrontCoverPath(strFileNameMd5);
						}

						TraceAction mAction=new TraceAction();
						mAction.setType(0);
						mAction.setTimeStamp(System.currentTimeMillis());
						mAction.actionFileName = strFileNameMd5+".jpg";
						mAction.setImageWidth(bitmap.getWidth());
						mAction.setImageHeight(bitmap.getHeight());
						mTraceLine.actionList.add(mAction);
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}
				mTraceLine.saveAllActionData();
				Intent intent=new Intent(ShowFootListV2.this,ShowFootPrint_SdkMap.class);
				Bundle bundle=new Bundle();
				bundle.putBoolean("startpreview", true);
				bundle.putInt("type", 0);
				bundle.putString("linename", mTraceLine.getTraceLineMd5());
				intent.putExtras(bundle);
				startActivity(intent);
			}
			Message message = new Message();
			message.what = 10001;
			handler.sendMessage(message);
			return true;

		}
	}

	@Override
	public void onFinish(String strResult)
	{
		Log.e(TAG, "onFinish  called result=" + strResult + "|");

		// Only an "ok" result, in any letter case, shares. The link text is txt_mystory_text
		// formatted with the app name and the line's URL.
		if (strResult != null && strResult.equalsIgnoreCase("ok")) {
			Log.e(TAG, "onFinish  called result: " + strResult);
			if (selectedTraceLine != null) {
				Log.e(TAG, "1 onFinish  called result: " + strResult);
				String baseUrl = NetWorkTools.getTraceLineUrl(selectedTraceLine.getTraceLineMd5());
				String appName = OtherAppUtil.getLangStr("app_name");
				String strText = String.format(OtherAppUtil.getLangStr("txt_mystory_text"), appName, baseUrl);
				Log.e(TAG, "1 onFinish  called strText: " + strText);
				YeecaiShareUtil.shareAll(this, selectedTraceLine.getLineTitle(), strText, baseUrl, selectedTraceLine.getFrontCoverPath());
			}
		} else {
			Log.e(TAG, "onFinish not match called result=" + strResult + "|");
		}
	}

	private void showShare(String baseUrl, String strIconPath, String title) {

		// Records the share time on the line before opening the system share sheet.
		selectedTraceLine.setLastUpdateTimer(DateUtil.getMillis());

		SystemShareUtil.showShare(this, baseUrl, title, strIconPath,OtherAppUtil.getLangStr("app_name"));
	}

	public  void startShare()
	{
		Log.e(TAG, "startShare() called");
		TraceLine traceLine = selectedTraceLine;
		if(traceLine==null)
		{
			return;
		}
		traceLine.getTraceLineMd5();
		traceLine.getMaxTimer();

		// Status 1 uploads at once if the line has actions. Status 2 asks for confirmation first
		// and skips the empty-line check. Any other status only shows a toast.
		int iLastConnectionType = MyApp.checkNetworkStatus();
		if(iLastConnectionType==1) {
			Log.e(TAG, "startShare() called 2");

			if(traceLine.actionList.size()==0) {
				Toast.makeText(this, OtherAppUtil.getLangStr("txt_msg_tripstoryempty"), Toast.LENGTH_LONG).show();
				return;
			}

			share(traceLine);
		}else if(iLastConnectionType==2)
		{
			nowifiifwork(traceLine);
		}
		else
		{
			Toast.makeText(this,OtherAppUtil.getLangStr("txt_network_status_info"),Toast.LENGTH_LONG).show();
		}
	}

	private
    void share(TraceLine mTraceLine)
	{

		// This activity is passed as the listener, so the upload result arrives in onFinish.
		List<String> actionFileList = mTraceLine.getUploadFileList();
		HttpMultipartPostForTrace task = new HttpMultipartPostForTrace(this, actionFileList,
				mTraceLine.getTraceLineMd5(), this);
		Log.e(TAG, "startShare() called 3");
		task.execute();
	}

	private void nowifiifwork(final TraceLine mTraceLine) {

		DialogPlus dialogPlus = new DialogPlus(this);
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(OtherAppUtil.getLangStr("title_wifi_disconnect"));
		dialogPlus.setDesc(OtherAppUtil.getLangStr("nowifi_ifshare"));
		dialogPlus.setPositiveButtonText(OtherAppUtil.getLangStr("txt_confirm_richman"));
		dialogPlus.setNegativeButtonText(OtherAppUtil.getLangStr("btn_cancel"));
		dialogPlus.setEditTextStatus(false, "");
		dialogPlus.setClose(false);
		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
				share(mTraceLine);
				dialogPlus.dismiss();
			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
				dialogPlus.dismiss();
			}
		});
		dialogPlus.show();
	}

	@Override
	public void onClick(View v) {
		createNewStoryDialog();
	}

	@Override
	public void onDialogClicked(boolean bPositiveSelected) {
		// The positive choice opens the system share sheet with the cover and title. The negative
		// choice copies the URL to the clipboard as plain text labelled "urllink".
		String baseUrl = NetWorkTools.getTraceLineUrl(selectedTraceLine.getTraceLineMd5());
		Log.e("startShare", " onFinish called wren bPositiveSelected="+bPositiveSelected);
		if(bPositiveSelected)
		{
			showShare(baseUrl, selectedTraceLine.getFrontCoverPath(), selectedTraceLine.getLineTitle());
		}else
		{
			if(mClipboard==null){
				mClipboard=(android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			}
			Log.e("shareapp", "share app called shareurl=" + baseUrl);
			ClipData clip = ClipData.newPlainText("urllink", baseUrl);
			mClipboard.setPrimaryClip(clip);
			Toast.makeText(this, OtherAppUtil.getLangStr("txt_copy_url_msg"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCancle() {

	}
}
