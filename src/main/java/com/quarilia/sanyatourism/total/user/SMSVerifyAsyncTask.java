/*
 * Sends a phone number, zone, key and code to the server's SMS verify call on a background thread.
 * It then passes the resulting IOStatusObject to the callback on the main thread unless the task
 * was cancelled.
 */
package com.quarilia.sanyatourism.total.user;

import android.os.AsyncTask;

import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

/**
 * 短信验证的后台服务器连接方法
 */

public class SMSVerifyAsyncTask extends AsyncTask<Void, Integer, Integer> {


    private String phone;
    private String zone;
    private String key;
    private String code;

    private IOStatusObject ioStatusObject;

    private ServerConnectionReturn serverConnectionReturn;


    public SMSVerifyAsyncTask(String phone, String zone, String key, String code, ServerConnectionReturn serverConnectionReturn) {
        this.phone = phone;
        this.zone = zone;
        this.key = key;
        this.code = code;
        this.serverConnectionReturn = serverConnectionReturn;

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isCancelled()) {
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (!isCancelled()) {//没被注销

            // The answer is kept in ioStatusObject for onPostExecute; doInBackground always
            // returns null.
            ioStatusObject = new ConnectServerObject().smsVervify(phone, zone, key, code);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (!isCancelled()) {//没被注销
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
    }
}
