/*
 * Reports one play event for the audio identified by strMd5 through AudioPlayUtil on a background
 * thread, then passes the outcome to the caller's callback on the UI thread.
 */
package com.quarilia.sanyatourism.tts;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

/**
 *
 *         播放语音 ，通知服务器
 */
public class AudioPlayEventAsyncTask extends
        AsyncTask<Void, Integer, Integer> {
    private ServerConnectionReturn serverConnectionReturn;
    private IOStatusObject ioStatusObject = new IOStatusObject();
    private String strMd5 = "";
    private Context context = null;

    /**
     * strFrom is only written to the log.
     */
    public AudioPlayEventAsyncTask(Context con, String strMd5In, String strFrom,
                                   ServerConnectionReturn serverConnection) {

        serverConnectionReturn = serverConnection;
        MyApp.saveLog("AudioPlayEventAsyncTask strFrom =" + strFrom,
                "logtts.txt");
        strMd5 = strMd5In;
        context = con;
    }

    protected Integer doInBackground(Void... arg0) {
        // A task cancelled before it runs skips the update; AsyncTask then calls onCancelled
        // instead of onPostExecute, so the callback is not reached.
        if (isCancelled()) {

        } else {

            AudioPlayUtil autil = new AudioPlayUtil();
            boolean b = autil.updateAudioPlayEvent(context, strMd5,
                    "AudioPlayEventAsyncTask");

            // Status is 111 when updateAudioPlayEvent returns true and 333 otherwise.
            if (b) {
                ioStatusObject.setStatus(111);
            } else {

                ioStatusObject.setStatus(333);
            }

        }

        return null;
    }

    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        Log.e("AudioPlayAsyncTask", "onPostExecute called ");
        serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
    }
}
