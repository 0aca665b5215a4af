/*
 * Sends a password reset request off the main thread, passing phone, zone, new password and code
 * to ConnectServerObject.resetPw, keeps the returned status in a field, then hands that status to
 * the callback on the UI thread unless the task was cancelled.
 */
package com.quarilia.sanyatourism.total.user;

import android.os.AsyncTask;

import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

/**
 * 修改 用户密码的 异步任务
 */
public class ResetPwAsyncTask extends AsyncTask<Void,Integer,Integer>{

    private String phone;
    private String zone;
    private String pw;
    private String code;
    private ServerConnectionReturn serverConnectionReturn;
    /**
     * Written in doInBackground and read in onPostExecute; stays null if cancellation came before
     * the request.
     */
    private IOStatusObject ioStatusObject;

    public ResetPwAsyncTask(String phone, String zone, String pw, String code, ServerConnectionReturn serverConnectionReturn) {
        this.phone = phone;
        this.zone = zone;
        this.pw = pw;
        this.code=code;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if(!isCancelled()){
            ioStatusObject=new ConnectServerObject().resetPw(phone,zone,pw,code);
        }
        // The status travels through the field, so the result is always null.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if(!isCancelled()){
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
    }
}
