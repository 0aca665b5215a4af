/*
 * Sends the phone number, package name and Alipay user id to
 * ConnectServerObject.getAlipayLoginUpdate on a background thread. The resulting IOStatusObject
 * goes to the ServerConnectionReturn callback on the UI thread. Each instance holds its request
 * values as fields and, as an AsyncTask, can run only once.
 */
package com.quarilia.sanyatourism.pay;

import android.os.AsyncTask;

import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

// 支付宝登录后更新订单，取得激活码
public class AsyncTaskAlipayOrderUpdate extends AsyncTask<Void, Integer, IOStatusObject> {
    private String strPhone;
    private String strPackageName;
    private String strAlipayUserId;
    private ServerConnectionReturn serverConnectionReturn;

    public AsyncTaskAlipayOrderUpdate(String strPhone, String strPackageName, String strAlipayUserId,
            ServerConnectionReturn serverConnectionReturn) {
        this.strPhone = strPhone;
        this.strPackageName = strPackageName;
        this.strAlipayUserId = strAlipayUserId;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected IOStatusObject doInBackground(Void... params) {
        return new ConnectServerObject().getAlipayLoginUpdate(strPhone, strPackageName, strAlipayUserId);
    }

    @Override
    protected void onPostExecute(IOStatusObject ioStatusObject) {
        // The result is forwarded unchanged; interpreting it is up to the callback.
        serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
    }
}
