/*
 * Checks with the server, off the main thread, whether a phone number is registered, and hands the
 * resulting status object to a callback. The constructor stores the locale code, phone and
 * callback. doInBackground fills the ioStatusObject field, and onPostExecute passes that field to
 * the callback on the main thread.
 */
package com.quarilia.sanyatourism.total.user;

import android.os.AsyncTask;

import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

public class CheckPhoneIsRegisteredAsyncTask extends AsyncTask<Void, Integer, Integer> {
    private String locateCode, phone;
    private ServerConnectionReturn serverConnectionReturn;
    private IOStatusObject ioStatusObject;
    private boolean isGetCodeButtonCanPress;

    public CheckPhoneIsRegisteredAsyncTask(String locateCode, String phone,
                                           ServerConnectionReturn serverConnectionReturn, boolean isGetCodeButtonCanPress) {
        this.locateCode = locateCode;
        this.phone = phone;
        this.serverConnectionReturn = serverConnectionReturn;
        this.isGetCodeButtonCanPress = isGetCodeButtonCanPress;
    }

    @Override
    protected Integer doInBackground(Void... objects) {
        // If the task is already cancelled, no request is sent and ioStatusObject stays null.
        if (!isCancelled()) {
            ConnectServerObject connectServerObject = new ConnectServerObject();
            // The result goes into the field because doInBackground always returns null.
            ioStatusObject = connectServerObject.verifyPhone(locateCode, phone);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isGetCodeButtonCanPress = false;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (!isCancelled()) {
            // Gets the status saved by doInBackground, or null if no request ran.
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
        isGetCodeButtonCanPress = true;
    }
}
