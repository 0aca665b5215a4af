/*
 * Downloads one audio file from a URL to a local path on a background thread and reports the
 * outcome through a callback. doInBackground checks the inputs, calls download, then confirms the
 * file exists. It records status, URL and path in an IOStatusObject that onPostExecute later
 * passes to the ServerConnectionReturn. Status 111 means the file is present and 222 means
 * failure.
 */
package com.quarilia.sanyatourism.tts;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

import java.io.File;

/**
 *
 *  下载单个语音
 */
public class DownloadAsyncTask extends AsyncTask<Void, Integer, Integer> {

	private ProgressBar progressBar;
	private String strDir = "";
	private String strName = "";
	private String strUrlIn="";
	private String strSavePathIn="";

	/**
	 * The callback must be non-null, because onPostExecute calls it without a check on any run
	 * that is not cancelled.
	 */
	public DownloadAsyncTask(String strUrl, String strSavePath,
			ProgressBar pb, ServerConnectionReturn serverConnection) {
		
		MyApp.saveLog("downloadAsyncTask strUrl="+strUrl, "logtts.txt");
		MyApp.saveLog("downloadAsyncTask strSavePath="+strSavePath, "logtts.txt");
		serverConnectionReturn = serverConnection;
		progressBar = pb;

		strSavePathIn=strSavePath;
		strUrlIn=strUrl;
		
	}
	private ServerConnectionReturn serverConnectionReturn;
	private IOStatusObject ioStatusObject = new IOStatusObject();
	ITourData  itDataIn=null;
	

	protected Integer doInBackground(Void... arg0) {
		if (isCancelled()) {

		} else {
				MyApp.saveLog("doInBackground called", "logtts.txt");
			
				if(strUrlIn.equals("")||strSavePathIn.equals("")){
					ioStatusObject.setStatus(222);
				}else{
					int	iReturn = download(strUrlIn,strSavePathIn);
					MyApp.saveLog("downloadAsyncTask strUrlIn="+strUrlIn, "logtts.txt");
					// A missing file at the save path overrides a 111 from download, so the status
					// reflects what is actually on disk.
					if(FileUtil.fileExist(strSavePathIn)==false){
						iReturn=222;
					}

					ioStatusObject.setStatus(iReturn);
					ioStatusObject.url=strUrlIn;
					ioStatusObject.savePath=strSavePathIn;
				}
				
				MyApp.saveLog("downloadAsyncTask ioStatusObject.getStatus()="+ioStatusObject.getStatus(), "logtts.txt");
			

		}

		// The outcome is passed only through ioStatusObject, not through this return value.
		return null;
	}

	private int download(String strUrl, String strSavePath) {
		if (strUrl == null || strUrl.equals("")) {
			return 222;
		}

		File fSave = new File(strSavePath);
		// Splits the path because down2sd takes the directory and name separately, e.g.
		// /sdcard/tts/a.mp3 becomes /sdcard/tts and a.mp3.
		strDir = fSave.getAbsolutePath().substring(0,
				fSave.getAbsolutePath().lastIndexOf(File.separator));
		strName = fSave.getName();
		// An existing file counts as success with no network access.
		if (fSave.exists()) {
			
			return 111;
		} else {
			// The value is ignored; the call only makes the progress bar visible on the UI thread.
			publishProgress(0);
			DownloadFile df = new DownloadFile(strUrl);
			int iSize = df.down2sd(strDir,strName);
			MyApp.saveLog("AudioPlayAsyncTask iSize="+iSize, "logtts.txt");
			if (iSize > 0) {
				return 111;
			} else {
				return 222;
			}
		}
	}

	protected void onProgressUpdate(Integer... values) {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// A cancelled task skips the callback and leaves the progress bar as it was.
		if (isCancelled()) {

		} else {
			Log.e("AudioPlayAsyncTask", "onPostExecute called ");
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
		}
	}
}
