/*
 * Calls ConnectServerObject.addBeen with an id and type on a background thread. The resulting
 * status goes to the optional callback back on the UI thread. Unlike the comment task, it shows no
 * progress indicator.
 */
package com.quarilia.sanyatourism.total.detail;

import android.os.AsyncTask;

import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

public class SubmitWOQUGUOAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private int id;
    private int type;

    private ServerConnectionReturn serverConnectionReturn;

    private IOStatusObject ioStatusObject;

    public SubmitWOQUGUOAsyncTask(int id, int type, ServerConnectionReturn serverConnectionReturn)
    {
        this.id = id;
        this.type = type;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected Integer doInBackground(Void... params) {

        if(!isCancelled())
        {
            // Runs only when the task is not yet cancelled; otherwise ioStatusObject stays null.
            ioStatusObject = new ConnectServerObject().addBeen(id, type);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        if(!isCancelled())
        {
            if(serverConnectionReturn != null)
            {
                // The field written in doInBackground is read here, after that method has
                // finished.
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }

    }
}
