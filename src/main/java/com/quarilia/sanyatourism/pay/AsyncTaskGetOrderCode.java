/*
 * Submits an order to the server on a background thread. The constructor's seven strings, covering
 * phone, product, package, order string, verify key, activate-once flag and discount code, are
 * passed in the same order to ConnectServerObject.getOrderVerify. onPostExecute delivers the
 * returned IOStatusObject to the ServerConnectionReturn callback on the UI thread.
 */
package com.quarilia.sanyatourism.pay;

import android.os.AsyncTask;

import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

// 提交支付宝订单，取得激活码
public class AsyncTaskGetOrderCode extends AsyncTask<Void, Integer, IOStatusObject> {
    private String strPhone;
    private String strProductName;
    private String strPackageName;
    private String strOrder;
    private String strVerifyKey;
    private String strActivateOnce;
    private String strDiscountCode;
    private ServerConnectionReturn serverConnectionReturn;

    public AsyncTaskGetOrderCode(String strPhone, String strProductName, String strPackageName, String strOrder, String strVerifyKey, String strActivateOnce, String strDiscountCode,
            ServerConnectionReturn serverConnectionReturn) {
        this.strPhone = strPhone;
        this.strProductName = strProductName;
        this.strPackageName = strPackageName;
        this.strOrder = strOrder;
        this.strVerifyKey = strVerifyKey;
        this.strActivateOnce = strActivateOnce;
        this.strDiscountCode = strDiscountCode;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected IOStatusObject doInBackground(Void... params) {
        // The activate-once flag and discount code stay strings here and are forwarded without
        // parsing or checks.
        return new ConnectServerObject().getOrderVerify(strPhone, strProductName, strPackageName, strOrder, strVerifyKey, strActivateOnce, strDiscountCode);
    }

    @Override
    protected void onPostExecute(IOStatusObject ioStatusObject) {
        serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
    }
}
