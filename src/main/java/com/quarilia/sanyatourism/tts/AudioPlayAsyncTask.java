/*
 * Downloads the audio for one tour item and for every file in its voice queue on a background
 * thread, then hands an IOStatusObject to the caller's ServerConnectionReturn on the UI thread.
 * The constructor captures the item and its voice unit list from the VoiceDataReturn.
 * doInBackground reloads the full record by id and fetches its main audio, or its scene audio for
 * type 2. On failure it broadcasts audio_download_failed, then fetches each queued unit. download
 * writes the shared strDir and strName fields on every call and skips files that already exist.
 */
package com.quarilia.sanyatourism.tts;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SceneObject;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

import java.io.File;
import java.util.List;

/**
 * 播放单条语音队列
 *
 */
public class AudioPlayAsyncTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * Directory and file name of the path given to the latest download call; each call overwrites
     * both before passing them to DownloadFile.
     */
    private String strDir = "";
    private String strName = "";
    private String strUrl = "";
    private ServerConnectionReturn serverConnectionReturn;
    private IOStatusObject ioStatusObject = new IOStatusObject();

    public AudioPlayAsyncTask(VoiceDataReturn vdr,
                              ServerConnectionReturn serverConnection) {

        Log.e("AudioPlayAsyncTask", "AudioPlayAsyncTask called 1");
        MyApp.saveLog("AudioPlayAsyncTask called 1", "logtts.txt");
        serverConnectionReturn = serverConnection;
        ioStatusObject.setVoiceDataReturn(vdr);
        MyApp.saveLog("AudioPlayAsyncTask called 2", "logtts.txt");
        // Only the id of this item is used later; doInBackground reloads the complete record by
        // that id.
        itDataIn = vdr.getITourData();
        if (itDataIn != null) {
            Log.e("AudioPlayAsyncTask", "AudioPlayAsyncTask called"
                    + itDataIn.getTourName());
        }
        MyApp.saveLog("AudioPlayAsyncTask called 3",
                "logtts.txt");
        // Every unit in this list is downloaded at the end of doInBackground, so vdr must supply a
        // non-null list.
        mplayerList = vdr.getTrueVoiceAll();
    }

    ITourData itDataIn = null;
    List<VoiceUnit> mplayerList = null;

    protected Integer doInBackground(Void... arg0) {
        MyApp.saveLogAbsolute("AudioPlayAsyncTask  start...", "atask.log");
        if (isCancelled()) {

        } else {
            // Status starts at 111 and is replaced with 222 by any check below that ends the work
            // early; those early returns also skip the voice-unit downloads further down.
            ioStatusObject.setStatus(111);

            if(OtherAppUtil.isAudioPlayable()==false){
                ioStatusObject.setStatus(222);
                return null;
            }

            if (itDataIn == null) {
                ioStatusObject.setStatus(222);
                return null;
            } else {
                MyApp.saveLog("doInBackground called",
                        "logtts.txt");
                ITourData itData = TourDataTool
                        .getCompleteTourDataForId(itDataIn.getTourId());
                if (itData == null) {
                    MyApp.saveLog("itdata is null",
                            "logtts.txt");
                } else {
                    MyApp.saveLog(" itData.isAudioFlag()"
                            + itData.isAudioFlag(), "logtts.txt");
                }
                int iReturn;
                // Only records whose audio flag is set get a main download; a missing record or a
                // cleared flag yields status 222.
                if (itData != null
                        && itData.isAudioFlag()) {
                    String strFilePath = itData.getAudioPath_only();
                    strUrl = itData.getAudioUrl();

                    MyApp.saveLog("AudioPlayAsyncTask strUrl=" + strUrl,
                            "logtts.txt");
                    iReturn = download(strUrl, strFilePath);
                    Log.e("AudioPlayAsyncTask", "doInBackground iReturn="
                            + iReturn);
                    MyApp.saveLog("AudioPlayAsyncTask strUrl=" + strUrl,
                            "logtts.txt");
                    MyApp.saveLog("AudioPlayAsyncTask strFilePath="
                            + strFilePath, "logtts.txt");
                    // 景区类型改为下载景区语音
                    if (itData.getTourType() == 2) {
                        // For tour type 2 the cast requires the record to be a SceneObject; the
                        // scene download's result replaces the first one, so the failure check and
                        // the broadcast path below reflect only the scene audio.
                        SceneObject soItemIn = (SceneObject) itData;
                        String strUrlScene = soItemIn.getSceneAudioUrl();
                        strFilePath = soItemIn.getAudioPath_Scene_only();
                        iReturn = download(strUrlScene, strFilePath);
                    }
                    // Receivers of audio_download_failed get the local path that was attempted in
                    // the audiourl extra, not the remote URL.
                    if (iReturn == 222) {

                        ioStatusObject.setDownloadFailed(true);

                        Intent i = new Intent(
                                "audio_download_failed");
                        i.putExtra("audiourl", strFilePath);
                        MyApp.getInstance().sendBroadcast(i);

                    }
                    ioStatusObject.setStatus(iReturn);
                } else {
                    ioStatusObject.setStatus(222);
                }
                MyApp.saveLog("AudioPlayAsyncTask ioStatusObject.getStatus()="
                        + ioStatusObject.getStatus(), "logtts.txt");
            }
        }

        // Each queued unit with a non-empty URL is fetched even if the main download failed, and
        // also when the task was cancelled before starting; these results never change the
        // reported status, and getPathUrl must not return null.
        for (int i = 0; i < mplayerList.size(); i++) {
            VoiceUnit vu = mplayerList.get(i);
            String strFilePath = vu.getPath();
            String strUrl = vu.getPathUrl();
            if (!strUrl.equals("")) {
                download(strUrl, strFilePath);
            }
        }
        MyApp.saveLogAbsolute("AudioPlayAsyncTask  stop...", "atask.log");
        return null;
    }

    /**
     * Returns 111 when the file already exists, whatever its length, or when down2sd reports a
     * positive size, and 222 for a null or empty URL or a size of zero or less; for example
     * /sdcard/tour/a.mp3 is split into directory /sdcard/tour and name a.mp3.
     */
    private int download(String strUrl, String strSavePath) {
        if (strUrl != null) {
            if (strUrl.equals("")) {

            } else {
                File fSave = new File(strSavePath);
                strDir = fSave.getAbsolutePath().substring(0,
                        fSave.getAbsolutePath().lastIndexOf(File.separator));
                strName = fSave.getName();
                if (fSave.exists()) {
                    MyApp.saveLog("AudioPlayAsyncTask file.length()="
                            + fSave.length(), "logtts.txt");
                    return 111;
                } else {
                    DownloadFile df = new DownloadFile(strUrl);
                    int iSize = df.down2sd(strDir, strName);
                    MyApp.saveLog("AudioPlayAsyncTask iSize=" + iSize,
                            "logtts.txt");
                    if (iSize > 0) {
                        return 111;
                    }
                }
            }
        }

        // 下载失败
        return 222;

    }

    /**
     * Runs on the UI thread after doInBackground and passes the status object to the caller's
     * callback.
     */
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        Log.e("AudioPlayAsyncTask", "onPostExecute called ");
        serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
    }
}
