/*
 * Fetches order information for a product group off the UI thread. Group, code, analytics user id,
 * phone, package name and verify key are passed in constructor order to
 * ConnectServerObject.getOrderInfoGroup. The returned status object is then handed to the
 * ServerConnectionReturn callback on the UI thread. Each instance runs one request.
 */
package com.quarilia.sanyatourism.pay;

import android.os.AsyncTask;

import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

// 取得商品组的订单信息
public class AsyncTaskGetOrderInfoGroup extends AsyncTask<Void, Integer, IOStatusObject> {
    private String strGroup;
    private String strCode;
    private String strUmengUserId;
    private String strPhone;
    private String strPackageName;
    private String strVerifyKey;
    private ServerConnectionReturn serverConnectionReturn;

    public AsyncTaskGetOrderInfoGroup(String strGroup, String strCode, String strUmengUserId, String strPhone, String strPackageName, String strVerifyKey,
            ServerConnectionReturn serverConnectionReturn) {
        this.strGroup = strGroup;
        this.strCode = strCode;
        this.strUmengUserId = strUmengUserId;
        this.strPhone = strPhone;
        this.strPackageName = strPackageName;
        this.strVerifyKey = strVerifyKey;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected IOStatusObject doInBackground(Void... params) {
        return new ConnectServerObject().getOrderInfoGroup(strGroup, strCode, strUmengUserId, strPhone, strPackageName, strVerifyKey);
    }

    @Override
    protected void onPostExecute(IOStatusObject ioStatusObject) {
        serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
    }
}
