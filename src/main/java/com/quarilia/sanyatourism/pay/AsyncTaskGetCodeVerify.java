/*
 * Checks an activation code off the UI thread. The code, package name and verify key stored by the
 * constructor go to ConnectServerObject.getCodeVerify in that order. The returned status object
 * reaches the ServerConnectionReturn callback in onPostExecute, on the UI thread.
 */
package com.quarilia.sanyatourism.pay;

import android.os.AsyncTask;

import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

// 验证激活码
public class AsyncTaskGetCodeVerify extends AsyncTask<Void, Integer, IOStatusObject> {
    private String strCode;
    private String strPackageName;
    private String strVerifyKey;
    private ServerConnectionReturn serverConnectionReturn;

    public AsyncTaskGetCodeVerify(String strCode, String strPackageName, String strVerifyKey,
            ServerConnectionReturn serverConnectionReturn) {
        this.strCode = strCode;
        this.strPackageName = strPackageName;
        this.strVerifyKey = strVerifyKey;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected IOStatusObject doInBackground(Void... params) {
        return new ConnectServerObject().getCodeVerify(strCode, strPackageName, strVerifyKey);
    }

    @Override
    protected void onPostExecute(IOStatusObject ioStatusObject) {
        serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
    }
}
