/*
 * Asks the server, off the UI thread, whether a newer build exists for the given package and
 * version. The raw IOStatusObject then goes to a ServerConnectionReturn callback on the UI thread,
 * which does any parsing of the reply.
 */
package com.quarilia.sanyatourism.service;

import android.content.Context;
import android.os.AsyncTask;

import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

// 检查新版本，应答 JSON: status, needupdate, forceupdateflag, url, desc
public class AsyncTaskApkVersionVerify extends AsyncTask<Void, Integer, Integer> {
    /**
     * Set in doInBackground and read in onPostExecute; the task's own Integer result is always
     * null, so the reply travels in this field.
     */
    private IOStatusObject ioStatusObject;
    private String strPackageName;
    private String strVersionCode;
    private ServerConnectionReturn serverConnectionReturn;

    public AsyncTaskApkVersionVerify(Context context, String strPackageName, String strVersionCode,
                                     ServerConnectionReturn serverConnectionReturn) {
        this.strPackageName = strPackageName;
        this.strVersionCode = strVersionCode;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (!isCancelled()) {
            // The query is built with String.format from the two strings exactly as they were
            // passed in.
            ioStatusObject = new ConnectServerObject().common(
                    String.format("tour/apkVersionVerify?packname=%s&version=%s", strPackageName, strVersionCode), false);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Once the task is cancelled, the callback is not invoked.
        if (!isCancelled()) {
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
    }
}
