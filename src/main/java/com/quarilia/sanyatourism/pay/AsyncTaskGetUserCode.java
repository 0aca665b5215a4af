/*
 * Asks the server for a user's activation codes on a background thread, passing phone, package
 * name and password to ConnectServerObject.getUserCode. onPostExecute forwards the returned
 * IOStatusObject to the ServerConnectionReturn callback on the UI thread.
 */
package com.quarilia.sanyatourism.pay;

import android.os.AsyncTask;

import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

// 取得用户的激活码
public class AsyncTaskGetUserCode extends AsyncTask<Void, Integer, IOStatusObject> {
    private String strPhone;
    private String strPackageName;
    private String strPw;
    private ServerConnectionReturn serverConnectionReturn;

    public AsyncTaskGetUserCode(String strPhone, String strPackageName, String strPw,
            ServerConnectionReturn serverConnectionReturn) {
        this.strPhone = strPhone;
        this.strPackageName = strPackageName;
        this.strPw = strPw;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected IOStatusObject doInBackground(Void... params) {
        return new ConnectServerObject().getUserCode(strPhone, strPackageName, strPw);
    }

    @Override
    protected void onPostExecute(IOStatusObject ioStatusObject) {
        serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
    }
}
