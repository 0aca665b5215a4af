/*
 * Verifies a user account off the UI thread. Phone, zone, key, code, package name and password go
 * in constructor order to ConnectServerObject.verifyUserAcct. The returned IOStatusObject is
 * delivered to the ServerConnectionReturn callback in onPostExecute, on the UI thread, without
 * being checked here.
 */
package com.quarilia.sanyatourism.pay;

import android.os.AsyncTask;

import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

// 用手机号和验证码登录，取得激活码
public class AsyncTaskVerifyUserAcct extends AsyncTask<Void, Integer, IOStatusObject> {
    private String strPhone;
    private String strZone;
    private String strKey;
    private String strCode;
    private String strPackageName;
    private String strPw;
    private ServerConnectionReturn serverConnectionReturn;

    public AsyncTaskVerifyUserAcct(String strPhone, String strZone, String strKey, String strCode, String strPackageName, String strPw,
            ServerConnectionReturn serverConnectionReturn) {
        this.strPhone = strPhone;
        this.strZone = strZone;
        this.strKey = strKey;
        this.strCode = strCode;
        this.strPackageName = strPackageName;
        this.strPw = strPw;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected IOStatusObject doInBackground(Void... params) {
        return new ConnectServerObject().verifyUserAcct(strPhone, strZone, strKey, strCode, strPackageName, strPw);
    }

    @Override
    protected void onPostExecute(IOStatusObject ioStatusObject) {
        serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
    }
}
