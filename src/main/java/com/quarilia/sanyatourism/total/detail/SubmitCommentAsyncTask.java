/*
 * Sends a user comment to the server without blocking the UI thread. The constructor stores the
 * target ids, the credentials and the text. onPreExecute shows the optional progress bar.
 * doInBackground calls ConnectServerObject.comment and keeps the returned status in a field.
 * onPostExecute then hands that status to the optional callback and hides the bar.
 */
package com.quarilia.sanyatourism.total.detail;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

public class SubmitCommentAsyncTask extends AsyncTask<Void, Integer, Integer>{

    private int id;

    private int o_type;

    private int u_type;

    private String name;

    private String pw;

    private String comment;

    private IOStatusObject ioStatusObject;

    private ServerConnectionReturn serverConnectionReturn;

    private ProgressBar progressBar;

    public SubmitCommentAsyncTask(int id, int o_type, int u_type, String name, String pw, String comment, ServerConnectionReturn serverConnectionReturn, ProgressBar progressBar)
    {
        this.id = id;
        this.o_type = o_type;
        this.u_type = u_type;
        this.name = name;
        this.pw = pw;
        this.comment = comment;

        this.serverConnectionReturn = serverConnectionReturn;
        this.progressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(!isCancelled())
        {
            if(progressBar != null)
            {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected Integer doInBackground(Void... params) {

        if(!isCancelled())
        {
            // If cancellation is seen here, no request is made and ioStatusObject stays null.
            ioStatusObject = new ConnectServerObject().comment(id, o_type,u_type, name,pw,comment);
        }

        // The Integer result is always null and onPostExecute ignores it; the status travels
        // through the ioStatusObject field instead.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        if(!isCancelled())
        {
            if(serverConnectionReturn != null)
            {
                // Called before the bar is hidden; the status passed in can be null when no
                // request was made.
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }

            if(progressBar != null)
            {
                progressBar.setVisibility(View.GONE);
            }

        }

    }
}
