/*
 * Runs the activation check against the server off the UI thread. The constructor stores the key,
 * package name, period and cached MD5 list, doInBackground passes them to
 * ConnectServerObject.activateVerify, and onPostExecute hands the result to the
 * ServerConnectionReturn callback on the UI thread. The Context parameter is accepted but not
 * stored.
 */
package com.quarilia.sanyatourism.pay;

import android.content.Context;
import android.os.AsyncTask;

import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

// 向服务器验证激活状态
public class AsyncTaskActivateVerify extends AsyncTask<Void, Integer, IOStatusObject> {
    private String strVerifyKey;
    private String strPackageName;
    private String strPeriod;
    private String strCachedMd5s;
    private ServerConnectionReturn serverConnectionReturn;

    public AsyncTaskActivateVerify(Context context, String strVerifyKey, String strPackageName, String strPeriod, String strCachedMd5s,
            ServerConnectionReturn serverConnectionReturn) {
        this.strVerifyKey = strVerifyKey;
        this.strPackageName = strPackageName;
        this.strPeriod = strPeriod;
        this.strCachedMd5s = strCachedMd5s;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected IOStatusObject doInBackground(Void... params) {
        // The argument order differs from the constructor's: the package name comes before the
        // verify key.
        return new ConnectServerObject().activateVerify(strPackageName, strVerifyKey, strPeriod, strCachedMd5s);
    }

    @Override
    protected void onPostExecute(IOStatusObject ioStatusObject) {
        // The callback receives whatever activateVerify returned; no status check happens here.
        serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
    }
}
