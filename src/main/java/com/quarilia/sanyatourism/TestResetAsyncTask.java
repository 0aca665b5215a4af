/*
 * Runs a server testReset request off the main thread and hands the resulting status object to a
 * caller-supplied callback. The constructor stores the request values and the callback,
 * doInBackground keeps the reply in a field, and onPostExecute passes that field to the callback
 * unless the task was cancelled.
 */
package com.quarilia.sanyatourism;

import android.content.Context;
import android.os.AsyncTask;

import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

public class TestResetAsyncTask extends AsyncTask<Void, Integer, Integer> {

    // 定义Task的Context
    private Context context;
    /**
     * Written in doInBackground and read in onPostExecute; it stays null if cancellation came
     * before the request ran.
     */
    private IOStatusObject ioStatusObject;
    private String strVerifyKey;
    private String strPhone;
    private String strType;
    private ServerConnectionReturn serverConnectionReturn;

    public TestResetAsyncTask(Context context, String strVerifyKey, String strPhone, String strType
            ,ServerConnectionReturn serverConnectionReturn) {
        this.context = context;
        this.strVerifyKey=strVerifyKey;
        this.strPhone=strPhone;
        this.strType=strType;
        this.serverConnectionReturn=serverConnectionReturn;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isCancelled()) {
        }else {
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (!isCancelled()) {
            ConnectServerObject connectServerObject=new ConnectServerObject();
            ioStatusObject=connectServerObject.testReset(strVerifyKey,strPhone,strType);
        }
        // The Integer result is always null, so callers get the outcome only through
        // ioStatusObject.
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (isCancelled()) {
        }else {
            // Runs on the main thread, delivering the stored reply to the caller.
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
    }
}
