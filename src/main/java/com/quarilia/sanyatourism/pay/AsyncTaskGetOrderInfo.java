/*
 * Fetches order information for a package and code from the server in doInBackground, through
 * ConnectServerObject.getOrderInfo. onPostExecute then passes the result, unchanged, to the
 * ServerConnectionReturn callback on the UI thread.
 */
package com.quarilia.sanyatourism.pay;

import android.os.AsyncTask;

import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

// 取得商品订单信息
public class AsyncTaskGetOrderInfo extends AsyncTask<Void, Integer, IOStatusObject> {
    private String strPackageName;
    private String strCode;
    private ServerConnectionReturn serverConnectionReturn;

    public AsyncTaskGetOrderInfo(String strPackageName, String strCode,
            ServerConnectionReturn serverConnectionReturn) {
        this.strPackageName = strPackageName;
        this.strCode = strCode;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected IOStatusObject doInBackground(Void... params) {
        return new ConnectServerObject().getOrderInfo(strPackageName, strCode);
    }

    @Override
    protected void onPostExecute(IOStatusObject ioStatusObject) {
        serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
    }
}
