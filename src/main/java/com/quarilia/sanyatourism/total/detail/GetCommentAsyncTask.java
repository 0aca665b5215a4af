/*
 * Loads one page of comments off the main thread. doInBackground waits 500 ms, calls
 * ConnectServerObject.commentList with id, type and page, and keeps the IOStatusObject in io.
 * onPostExecute then passes io to the callback unless the task was cancelled. The Integer result
 * is always null, so the data travels only through io.
 */
package com.quarilia.sanyatourism.total.detail;

import android.os.AsyncTask;

import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

public class GetCommentAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private IOStatusObject io;
    private int id;
    private int type;
    private int page;
    ServerConnectionReturn serverConnectionReturn;

    public GetCommentAsyncTask(int id, int type, int page, ServerConnectionReturn serverConnectionReturn) {
        this.id = id;
        this.type = type;
        this.page = page;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.isCancelled()) {
            return;
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (this.isCancelled()) {
            return null;
        }
        try {
            // An interrupted wait is ignored and the request still runs.
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        io = new ConnectServerObject().commentList(id, type, page);
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (this.isCancelled()) {
            return;
        }
        // With a null callback the result is simply discarded.
        if (serverConnectionReturn != null) {
            serverConnectionReturn.ServerConnectionReturn(io);
        }
    }
}
