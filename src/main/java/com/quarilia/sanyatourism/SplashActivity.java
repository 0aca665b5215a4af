/*
 * Runs the startup screen. It records package and screen details, plays a frame animation, and
 * then either unpacks the bundled archives onto storage or goes straight to loading scene data
 * before opening the main screen. onCreate gathers the settings, and onResume checks an
 * installed-marker file. If the marker is missing, or InitPkgInfo sees a version change, an
 * AsyncTask unpacks the assets and loadMainData posts message 101 to updateProgressHandler. Either
 * path reaches InitScene, whose SceneReadTask posts message 1 to handlerSceneLoading, which calls
 * startTour to launch the main activity and finish. Progress shows in a static
 * DialogPlusProgressBar that the static helpers share.
 */
package com.quarilia.sanyatourism;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.guidedevice.ApplyConfigClass;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.map.utils.PackageInfos;
import com.quarilia.sanyatourism.happytour.utils.AssetsUtil;
import com.quarilia.sanyatourism.happytour.utils.DebugTool;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.ZipUtil_data_custom;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.MainActivity;
import com.quarilia.sanyatourism.total.widget.DialogPlusProgressBar;
import com.quarilia.sanyatourism.trace.TraceCollection;
import com.quarilia.sanyatourism.util.UnZipManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

	/**
	 * Read once in onCreate from GlobalParam; onResume only does its work when this is 1.
	 */
	private int currentAppType;
	/**
	 * Guards gotoMainActivity so the main activity is started at most once, even if startTour runs
	 * twice.
	 */
	private boolean isCallMainActivity;

	/**
	 * Plain loading dialog built in onCreate with the localized "title_loading" text; it is only
	 * dismissed here (continue_setup, init_setup_cont), never shown in this class.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Receives progress and completion messages from the unzip routines and loadMainData; the
	 * activity is held through a WeakReference so pending messages do not keep a finished activity
	 * alive.
	 */
	private static class UpdateProgressHandler extends Handler{

		WeakReference<SplashActivity> mActivity;

		UpdateProgressHandler(SplashActivity activity){
			mActivity = new WeakReference<>(activity);
		}
		/**
		 * Every message first ensures the progress dialog exists, then uses msg.obj as the label
		 * text and msg.what as the bar value. So 101 serves both as a value past the bar's maximum
		 * of 100 and as the "release finished" signal.
		 */
		@Override
		public void handleMessage(final Message msg) {
			SplashActivity localSplashActivity=mActivity.get();
			if(localSplashActivity.isFinishing()){
				return;
			}
			localSplashActivity.showProgressDialogReleaseResource();
			int key = msg.what;
			SplashActivity.setProgressDialog((String)msg.obj,key);
			switch (key) {
				// 101: resource release finished
				case 101:
					// Continues into scene loading only after the archives are unpacked and the
					// main tour data was requested.
					localSplashActivity.init_setup_cont();
					SplashActivity.hideProgressDialog();
					DebugTool.getElapseTime("hideProgressDialog() release is done");
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Created during field initialization on the main thread, so messages sent from AsyncTask
	 * background threads are handled on the UI thread.
	 */
	private final UpdateProgressHandler updateProgressHandler = new UpdateProgressHandler(this);

	AnimationDrawable animationDrawable;
	
	/**
	 * Static, so one dialog instance is shared by the static setProgressDialog and
	 * hideProgressDialog; it is created lazily and never reset to null here.
	 */
	public static DialogPlusProgressBar dialogPlusProgressBar;
	
	Button canceldown;
    private ImageView splashimg;
    
    /**
     * Set once scene data is read; afterwards, scene-name updates (message 2) are ignored.
     */
    boolean bDataInitialization = false;
    /**
     * Handler for the scene-loading stage: message 1 comes from SceneReadTask and message 2 from
     * the broadcast receiver. It ignores everything once the activity is finishing.
     */
    public Handler handlerSceneLoading = new Handler() {

		public void handleMessage(Message currentMsg) {
			super.handleMessage(currentMsg);
			if (isFinishing()) {
				return;
			}


			switch (currentMsg.what) {
				// 1: scene data read, 2: name of the data being loaded changed
				case 1:
					bDataInitialization = true;
					startTour();
					break;
				case 2:
					if (!bDataInitialization) {
						setShowText(loadSceneName);
					}
					break;
			}
		}
	};


	private void setShowText(String loadSceneName) {
	}

	/**
	 * Makes InitScene one-shot, since both continue_setup and init_setup_cont route through
	 * checkSceneData.
	 */
	boolean iInitScene=false;
	/**
	 * Requests the main tour data synchronously, then starts SceneReadTask, whose completion
	 * drives startTour through handlerSceneLoading.
	 */
	private void InitScene(){
		if(!iInitScene) {
			DebugTool.getElapseTime("before getMainTourData");
			MyApp.getInstance().getMainTourData("SceneReadTask");
			DebugTool.getElapseTime("after getMainTourData");
			new SceneReadTask().execute(new Object[1]);
			
			
		}
		iInitScene=true;
	}

    /**
     * The 100 ms delay lets the current message finish before the main activity starts and this
     * one finishes.
     */
    public void startTour(){
    	DebugTool.getElapseTime("calling startTour");
		updateProgressHandler.postDelayed(new Runnable() {
    		public void run() {
				gotoMainActivity();
				finish();
    		}
    	},100);
    }
    
    private void gotoMainActivity()
    {
		if(isCallMainActivity==false)
		{
	    	 // The concrete class to launch comes from ApplyConfigClass, given MainActivity as the
	    	 // base.
	    	 Class<?> tobeLoaded = ApplyConfigClass.getTrueClassWithConfig(MainActivity.class);
	    	 startActivity(new Intent(this,tobeLoaded));
	         
	         isCallMainActivity = true;
		}
    }
	Window localWindow;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.start_splash);

		// Persists the shared package-info object only when the application already holds one.
		if(MyApp.getInstance().getPackageInfos()!=null) PackageInfos.SaveShareADObject();
		DefinitionAdv.setCurrentGuideControl(getPackageName());
		MyApp.getInstance().initSystemParam();


		currentAppType=GlobalParam.getCurrentAppType();
		
		// Registered here and unregistered in onDestroy; it feeds scene names into
		// handlerSceneLoading.
		registerBoradcastReceiver();
    	
		// 初始化屏幕分辩率
		Display display = this.getWindowManager().getDefaultDisplay();  
		DisplayMetrics  dm = new DisplayMetrics();  
		display.getMetrics(dm);  
		DefinitionAdv.setScreen(dm.widthPixels, dm.heightPixels);  
        
		// Must run before onResume, because continue_setup reads pkgObj.updateStatus set here.
		InitPkgInfo();


		splashimg =(ImageView)findViewById(R.id.splashimg);
			
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(OtherAppUtil.getLangStr("title_loading"));


	}

	String tag = "SplashActivity";

	 boolean  bResumeCalled = false;
	/**
	 * bResumeCalled limits the install check to the first resume, so returning to the activity
	 * does not start a second unpack or timer.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		MyApp.saveLogAbsolute("onResume called","ModeSelectActivity.log");
		if(currentAppType ==1&&!bResumeCalled)
		{
			bResumeCalled = true;
			// The marker file is written by the release tasks after unpacking; its presence means
			// the content was unpacked before.
			Boolean bInstalled=  FileUtil.fileExist(DefinitionAdv.INSTALLED_FILE);

			splashimg.setVisibility(View.VISIBLE);
			startSplashAnimation();
			DefinitionAdv.WriteLog(tag, "startSplashAnimation called");

			if (bInstalled) {
				DebugTool.getElapseTime("onResume Handler().postDelayed called");
				DefinitionAdv.WriteLog(tag, "bInstalled");
				// Waits 2000 ms so the splash animation plays before setup continues on the marker
				// path.
				updateProgressHandler.postDelayed(new Runnable() {
					public void run() {
						continue_setup();
					}
				}, 2000);
				bWaitInitTaskOn = true;
			} else {
				DefinitionAdv.WriteLog(tag, "startUnzip");
				MyApp.saveLog("--------------> ReleaseContentTask called from resume ","ReleaseContentTask.log");

				startUnzip();
			}
		}
	}
	/**
	 * The cast assumes R.drawable.animation is an animation-list drawable; anything else throws
	 * ClassCastException.
	 */
	public void startSplashAnimation()
	{
		splashimg.setImageResource(R.drawable.animation);
		splashimg.setScaleType(ImageView.ScaleType.FIT_XY);
		animationDrawable =(AnimationDrawable) splashimg.getDrawable();
		animationDrawable.start();
	}
	PackageInfos pkgObj;
	/**
	 * Runs on the marker path. If InitPkgInfo flagged an update, it deletes the marker and unpacks
	 * again. If the marker still exists after the delete attempt, neither branch runs and setup
	 * stops here. With no update it goes straight to scene loading.
	 */
	private void continue_setup() {
		if(pkgObj!=null&&pkgObj.updateStatus==true){
			String installedFile = DefinitionAdv.INSTALLED_FILE;
			FileUtil.delFile(installedFile);

			if(!FileUtil.fileExist(installedFile))
			{
				progressDialog.dismiss();
				startUnzip();
			}
		}else{
			checkSceneData();
		}
	}

	/**
	 * Compares the stored version name with the installed one to set updateStatus. If no object is
	 * stored, this counts as a first run (updateStatus true). For example, stored "1.0" and
	 * installed "1.1" gives true, while equal names (case-insensitive) give false. The result is
	 * saved back to shared storage.
	 */
	private void InitPkgInfo() {
    	try{
        	DefinitionAdv.filesDirPath=DefinitionAdv.SUMMERPALACE_PATH;
        	pkgObj = PackageInfos.getShareAdObject();
    		String pkgVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        	if(pkgObj==null){
        		pkgObj = new PackageInfos();
        		pkgObj.updateStatus = true;
        		pkgObj.pkgVersion = pkgVersion;
           		PackageInfos.SetShareADObject(pkgObj);
        	}else{
        		if(!pkgObj.pkgVersion.equalsIgnoreCase(pkgVersion)){
        			pkgObj.updateStatus = true;
        			pkgObj.pkgVersion = pkgVersion;
        		}else{
        			pkgObj.updateStatus = false;
        		}
        	}
        	pkgObj.appPackage = getPackageName();
			PackageInfos.SaveShareADObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void checkSceneData() {
    		  InitScene();
	}
	/**
	 * Reached from message 101 once unpacking and data loading are done; it closes the plain
	 * dialog and moves to scene reading.
	 */
	public void init_setup_cont()
	{
		progressDialog.dismiss();
		checkSceneData();
		
	}
	private void showProgressDialogReleaseResource() {

		createProgressDialog();
	}
	/**
	 * Picks between two unpack tasks. The small simple pack is used only when network status is 1
	 * or 2 and that asset exists; otherwise the full embedded audio, speaker and data packs are
	 * released.
	 */
	public void startUnzip()
	{
		DebugTool.getElapseTime("startUnzip()");
		try {
			FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int iStatus = MyApp.checkNetworkStatus();
		boolean bNetwork=(iStatus==1||iStatus==2);
		boolean bSimpleEmbed = AssetsUtil.isAssetFileExist(DefinitionAdv.DATA_SIMPLE_EMBED_PACK);
		if(bNetwork&&bSimpleEmbed)
		{
			MyApp.saveLog("--------------> ReleaseContentTask called from startUnzip() ","ReleaseContentTask.log");

			new ReleaseContentTaskSimple().execute(new Object[4]);
		}
		else
		{
			MyApp.saveLog("--------------> ReleaseContentTask called from startUnzip() ","ReleaseContentTask.log");

			new NewReleaseContentTask().execute(new Object[4]);
		}
	}

	/**
	 * Both branches end by posting 101 to updateProgressHandler. For app type 1, the complete tour
	 * data for the main scene id and type loads through a listener, and failure also posts 101, so
	 * startup continues either way.
	 */
	public void loadMainData()
	{
		if(GlobalParam.getCurrentAppType()==1)
		{
			int iAppMainSceneID = GlobalParam.getInstance().getAppMainSceneId();
			int iAppMainSceneType = GlobalParam.getInstance().getAppMainSceneType();
			TourDataTool.loadCompleteTourDataForId(iAppMainSceneID, iAppMainSceneType,new TourDataTool.onTourDataLoadListener() {
				
				@Override
				public void Success(ITourData data) {
					DefinitionAdv.WriteLog(tag, "ReleaseContentTask "+" getMainTourData "+" ");
					Message message = new Message();
					message.what = 101;
					updateProgressHandler.sendMessage(message);
				}
				
				@Override
				public void Failure() {
					Message message = new Message();
					message.what = 101;
					updateProgressHandler.sendMessage(message);
				}
			});
		}
		else
		{
			MyApp.getInstance().getMainTourData("unzip");
			DefinitionAdv.WriteLog(tag, "ReleaseContentTask "+" getMainTourData "+" ");
			Message message = new Message();
			message.what = 101;
			updateProgressHandler.sendMessage(message);
		}
	}
	/**
	 * Unpacks the speaker, audio and data packs in sequence, giving each a slice of a 0–100
	 * progress range in proportion to its entry count. Afterwards it writes the marker, requests
	 * the main tour data and posts 101.
	 */
	class ReleaseContentTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
        	DefinitionAdv.WriteLog(tag, "ReleaseContentTask");

        	String unzipPattern=OtherAppUtil.getLangStr("progress_message_pattern");

			MyApp.saveLog("ReleaseContentTask started ","ReleaseContentTask.log");
        	int iCounterAllAudio = 0;
        	int iCounterAllSpeaker = 0;
        	int iCounterAllData = 0;
        	int iStart_Speaker = 0;
        	int iEnd_Speaker ;
        	int iStart_Audio ;
        	int iEnd_Audio ;
        	int iStart_Data ;
        	int iEnd_Data ;
        	
        	//============================================================================
        	//				Audio包，如果有的话
        	//============================================================================

        	//是否有Audio包(语音讲解的音频文件包)
        	String strAudioFile =  DefinitionAdv.DATA_EMBED_PACK_AUDIO;
        	if(MyApp.getInstance().isExistInAssets(strAudioFile))
        	{
        		// Acts only as a fallback: if zipCounters throws, this configured number stays as
        		// the audio entry count.
        		iCounterAllAudio = GlobalParam.getInstance().getAppMainAudioFileNumCode();
        		try {
        			iCounterAllAudio = ZipUtil_data_custom.zipCounters(strAudioFile);
        			DefinitionAdv.WriteLog(tag, "ReleaseContentTask "+" zipCounters "+"strAudioFile");
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
			}
			MyApp.saveLog("ReleaseContentTask started "+"iCounterAllAudio="+iCounterAllAudio,"ReleaseContentTask.log");
        	//============================================================================
        	//				Speaker包，如果有的话
        	//============================================================================
	    	String strSpeakerFile =  DefinitionAdv.DATA_EMBED_PACK_SPEAKER;
	    	if(MyApp.getInstance().isExistInAssets(strSpeakerFile))
	    	{
	    		iCounterAllSpeaker = 0;
				try {
					iCounterAllSpeaker = ZipUtil_data_custom.zipCounters(strSpeakerFile);
					DefinitionAdv.WriteLog(tag, "ReleaseContentTask "+" zipCounters "+"strSpeakerFile");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			MyApp.saveLog("ReleaseContentTask started "+"iCounterAllSpeaker="+iCounterAllSpeaker,"ReleaseContentTask.log");
        	//============================================================================
        	//				data包，如果有的话
        	//============================================================================
	    	String strDataFile =  DefinitionAdv.DATA_EMBED_PACK;
	    	if(MyApp.getInstance().isExistInAssets(strDataFile))
	    	{
	    		iCounterAllData = 0;
				try {
					iCounterAllData = ZipUtil_data_custom.zipCounters(strDataFile);
					DefinitionAdv.WriteLog(tag, "ReleaseContentTask "+" zipCounters "+"strDataFile");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	        
	        // Each slice is computed only when its own count is above zero, so iCountAll is then
	        // at least 1 and the divisions cannot divide by zero.
	        int iCountAll = iCounterAllAudio + iCounterAllSpeaker + iCounterAllData;

        	// progress ranges: speaker, then audio, then data
        	if(iCounterAllSpeaker > 0){
        		iEnd_Speaker = iCounterAllSpeaker *100/iCountAll;
        	}else{
        		iEnd_Speaker = 0;
        	}
        	iStart_Audio = iEnd_Speaker;
        	if(iCounterAllAudio > 0){
        		iEnd_Audio= iStart_Audio + iCounterAllAudio*100/iCountAll;
        	}else{
        		iEnd_Audio = iStart_Audio;
        	}
        	iStart_Data = iEnd_Audio;
        	if(iCounterAllData > 0){
            	iEnd_Data = iStart_Data + iCounterAllData*100/iCountAll;
        	}else{
        		iEnd_Data = iStart_Data;
        	}
        	
        	MyApp.saveLog(" iStart_Speaker="+iStart_Speaker+" iEnd_Speaker="+iEnd_Speaker,"ReleaseContentTask.log");
        	MyApp.saveLog(" iStart_Audio="+iStart_Audio+" iEnd_Audio="+iEnd_Audio,"ReleaseContentTask.log");
        	MyApp.saveLog(" iStart_Data="+iStart_Data+" iEnd_Data="+iEnd_Data,"ReleaseContentTask.log");
        	//====================================================================
        	//                 speaker处理
        	//====================================================================
			MyApp.saveLog(" 处理 speaker start","ReleaseContentTask.log");
        	if(iCounterAllSpeaker>0){
	        	String  strZipFileFullName = DefinitionAdv.DATA_EMBED_PACK_SPEAKER;
	        	String  strUnzipOnSdcardPath = DefinitionAdv.getAudioPath();
	        	String charsetName = "";
				try {
					ZipUtil_data_custom.unZipFiles2(strUnzipOnSdcardPath, strZipFileFullName,charsetName, updateProgressHandler,unzipPattern, iStart_Speaker,iEnd_Speaker,iCounterAllSpeaker);
					DefinitionAdv.WriteLog(tag, "ReleaseContentTask "+" unZipFiles2  "+strZipFileFullName);
					DebugTool.getElapseTime("doInBackground end");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Play mode 2 is stored once a speaker or audio pack was released.
				PreferencesUtils.putInt(getApplicationContext(), ApkXFInstaller.PlayModeKey, 2);
        	}
	        //====================================================================
        	//                 Audio处理
        	//====================================================================
			MyApp.saveLog(" 处理 audio.zip start"+" iCounterAllAudio="+iCounterAllAudio,"ReleaseContentTask.log");
        	if(iCounterAllAudio>0){
	        	String  strZipFileFullName =  DefinitionAdv.DATA_EMBED_PACK_AUDIO;
	        	String  strUnzipOnSdcardPath = DefinitionAdv.AUDIOTOUR_PATH;
	        	String charsetName = "";
				try {
					ZipUtil_data_custom.unZipFiles2(strUnzipOnSdcardPath, strZipFileFullName,charsetName, updateProgressHandler,unzipPattern, iStart_Audio,iEnd_Audio,iCounterAllAudio);
					DefinitionAdv.WriteLog(tag, "ReleaseContentTask "+" unZipFiles2  "+strZipFileFullName);
					DebugTool.getElapseTime("doInBackground end");
				} catch (Exception e) {
					e.printStackTrace();
				}
				PreferencesUtils.putInt(getApplicationContext(), ApkXFInstaller.PlayModeKey, 2);
        	}
        //==========================================================================
      	//                 默认数据处理
      	//==========================================================================
		Log.e("ReleaseContentTask"," 处理  data.zip start");
        	if(iCounterAllData>0){
        		String zipFile =  DefinitionAdv.DATA_EMBED_PACK;
        		String  strUnzipOnSdcardPath = DefinitionAdv.SUMMERPALACE_PATH;
	          	String charsetName = "data";
				try {
					ZipUtil_data_custom.unZipFiles2(strUnzipOnSdcardPath, zipFile,charsetName, updateProgressHandler,unzipPattern, iStart_Data,iEnd_Data,iCounterAllData);
					DefinitionAdv.WriteLog(tag, "ReleaseContentTask "+" unZipFiles2  "+zipFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}

			Log.e("ReleaseContentTask"," 处理  data.zip end");
        	try {
        		String installedFile = DefinitionAdv.INSTALLED_FILE;
        		// The marker is created even if an unpack above threw, because those exceptions
        		// are only printed.
        		FileUtil.createFile(installedFile,"installation done");
			} catch (Exception e) {
				e.printStackTrace();
			}

			MyApp.getInstance().getMainTourData("unzip");
			DefinitionAdv.WriteLog(tag, "ReleaseContentTask "+" getMainTourData "+" ");
			Message message = new Message();
			message.what = 101;
			updateProgressHandler.sendMessage(message);
        	return true;
        }
        
    }

	/**
	 * Unpacks only the simple pack into SUMMERPALACE_PATH without progress reporting and writes no
	 * marker, so the next launch runs startUnzip again. loadMainData then posts 101 to continue.
	 */
	class ReleaseContentTaskSimple extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			DefinitionAdv.WriteLog(tag, "ReleaseContentTaskSimple");
			Log.e("ReleaseContentTask"," 处理  DATA_SIMPLE_EMBED_PACK.zip start");

			String zipFile =  DefinitionAdv.DATA_SIMPLE_EMBED_PACK;
			String  strUnzipOnSdcardPath = DefinitionAdv.SUMMERPALACE_PATH;
			try {
				ZipUtil_data_custom.unZipFilesOnly(strUnzipOnSdcardPath, zipFile, "");
				DefinitionAdv.WriteLog(tag, "ReleaseContentTaskSimple "+" unZipFilesOnly");

			} catch (Exception e) {
				e.printStackTrace();
			}
			loadMainData();

			return true;
		}

	}

	/**
	 * Builds three parallel lists, where one index describes one archive: its asset name, output
	 * folder and charset argument. The order is audio, speaker, then data, and UnZipManager
	 * unpacks them with progress sent to updateProgressHandler.
	 */
	class NewReleaseContentTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			DefinitionAdv.WriteLog(tag, "ReleaseContentTask");
			String unzipPattern=OtherAppUtil.getLangStr("progress_message_pattern");
			List<String> listZipFilePathFullName = new ArrayList<String>();
			List<String> listUnzipOutFolderPath= new ArrayList<String>();
			List<String> listUnzipCharsetName = new ArrayList<String>();
			MyApp.saveLog("ReleaseContentTask started ","ReleaseContentTask.log");
			//============================================================================
			//				Audio包，如果有的话
			//============================================================================

			//是否有Audio包(语音讲解的音频文件包)
			String strAudioFile =  DefinitionAdv.DATA_EMBED_PACK_AUDIO;
			if(MyApp.getInstance().isExistInAssets(strAudioFile))
			{		listZipFilePathFullName.add(strAudioFile);
				listUnzipOutFolderPath.add(DefinitionAdv.AUDIOTOUR_PATH);
				listUnzipCharsetName.add("");
				// Play mode 2 is stored as soon as an audio pack is found, before unpacking.
				PreferencesUtils.putInt(getApplicationContext(), ApkXFInstaller.PlayModeKey, 2);
			}
			int iCounterAllAudio =  0;
			MyApp.saveLog("ReleaseContentTask started "+"iCounterAllAudio="+iCounterAllAudio,"ReleaseContentTask.log");
			//============================================================================
			//				Speaker包，如果有的话
			//============================================================================
			String strSpeakerFile =  DefinitionAdv.DATA_EMBED_PACK_SPEAKER;
			if(MyApp.getInstance().isExistInAssets(strSpeakerFile))
			{
				listZipFilePathFullName.add(strSpeakerFile);
				listUnzipOutFolderPath.add(DefinitionAdv.getAudioPath());
				listUnzipCharsetName.add("");
			}
			//============================================================================
			//				data包，如果有的话
			//============================================================================
			String strDataFile =  DefinitionAdv.DATA_EMBED_PACK;
			if(MyApp.getInstance().isExistInAssets(strDataFile))
			{
				listZipFilePathFullName.add(strDataFile);
				listUnzipOutFolderPath.add(DefinitionAdv.getDataFolder());
				// Only the data pack gets "data" as its charset argument; the other packs pass an
				// empty string, matching ReleaseContentTask.
				listUnzipCharsetName.add("data");
			}
			UnZipManager.unZipFileList(listZipFilePathFullName,listUnzipOutFolderPath,listUnzipCharsetName, updateProgressHandler,unzipPattern);
			DefinitionAdv.WriteLog(tag, "NewReleaseContentTask "+" unZip");
			try {
				String installedFile = DefinitionAdv.INSTALLED_FILE;
				FileUtil.createFile(installedFile,"installation done");
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadMainData();
			return true;
		}
   		}

	boolean	bWaitInitTaskOn = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mBroadcastReceiver!=null)
		{
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so the failure is caught and printed.
			try {
				unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Obtains the TraceCollection instance on a background thread, then sends message 1 so
	 * handlerSceneLoading calls startTour on the UI thread.
	 */
	class SceneReadTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			TraceCollection.getInstance();


			DebugTool.getElapseTime("after TraceCollection.getInstance()");
			handlerSceneLoading.sendEmptyMessage(1);
			return null;
    	}


	}

    public void registerBoradcastReceiver()
    {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(DataLoad.DataLoadAction);
		// Only DataLoadAction is handled in onReceive; broadcasts with this second action arrive
		// but fall through.
		myIntentFilter.addAction("location_ready_action");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
        
    }
    private String loadSceneName="";
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
  		
  		@Override
  		public void onReceive(Context context, Intent intent) {
  			String action = intent.getAction();
			if(action.equals(DataLoad.DataLoadAction))
  			{
				String	SceneName = intent.getStringExtra("DataLoadName");
  				// An empty scene name is ignored; a non-empty one is stored and signalled to
  				// handlerSceneLoading as message 2.
  				if(SceneName.length()>0){
  					loadSceneName=SceneName;
		    		handlerSceneLoading.sendEmptyMessage(2);
  				}
  			}
  		}
  	};
    String assentmaindir="mainresourse";
    /**
     * Walks exactly two levels. Each direct subdirectory of strFile goes to processSpot, and the
     * text-file paths from all of them are concatenated. A path that is not a directory gives an
     * empty list.
     */
    private List<String> processOnsite(String strFile)
    {
    	List<String> listStr = new ArrayList<String>();
    	File fMain = new File(strFile);
		if(fMain.isDirectory())
		{
			File[] files = fMain.listFiles();
			for (int i = 0; i < files.length; i++) {
				File fTmp = files[i];
				if(fTmp.isDirectory())
				{
					List<String> listSpot = processSpot(fTmp.getAbsolutePath());
					listStr.addAll(listSpot);
				}
			}
		}
    	return listStr;
    }
    List<String> all_text =new ArrayList<>();
    private List<String> processSpot(String strFile)
    {
    	List<String> listStr = new ArrayList<String>();
    	File fSpot = new File(strFile);
    	if(fSpot.isDirectory())
    	{
    		File[] files = fSpot.listFiles();
			for (int i = 0; i < files.length; i++) {
				
				File fTmp = files[i];
				if(fTmp.isFile())
				{
					Log.v("test", "fTmp = "+fTmp.getAbsolutePath());
					String strName = fTmp.getName();
					// Matches any name containing ".txt" anywhere and skips OTHERINFO.TXT
					// regardless of case; subdirectories are not searched.
					if(strName.contains(".txt")&&!strName.toUpperCase().equals("OTHERINFO.TXT"))
					{
						listStr.add(fTmp.getAbsolutePath());
					}
				}
			}
    	}
    	return listStr;
    }
	/**
	 * Creates the shared dialog only once; later calls, including one per handler message, leave
	 * the existing dialog untouched. It has a 0–100 bar, no close control, and ignores outside
	 * touches.
	 */
	public void  createProgressDialog () {

		if(dialogPlusProgressBar==null){
			dialogPlusProgressBar = new DialogPlusProgressBar(this);
			dialogPlusProgressBar.setCanceledOnTouchOutside(false);

			dialogPlusProgressBar.setTitleText(OtherAppUtil.getLangStr("Initialing_title"));
			dialogPlusProgressBar.setProgressBar(true, 100);
			dialogPlusProgressBar.setProgressBarValue("", 0);
			dialogPlusProgressBar.setEditTextVisible(false, "");
			dialogPlusProgressBar.setClose(false);
			dialogPlusProgressBar.show();
		}

	}
	/**
	 * Does nothing until createProgressDialog has run, so early progress messages are dropped
	 * safely.
	 */
	public static void setProgressDialog(String msg,int progress){

				if(dialogPlusProgressBar!=null){

					dialogPlusProgressBar.setProgressBarValue(msg, progress);

				}


	}

	/**
	 * Only hides the dialog; the static instance is kept, so createProgressDialog will not build a
	 * new one.
	 */
	public static void hideProgressDialog(){
		if(dialogPlusProgressBar!=null){
			dialogPlusProgressBar.hide();
		}
	}

}
