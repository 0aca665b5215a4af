/*
 * Fetches download info for one item off the main thread and reports it back on the UI thread.
 * doInBackground stores the IOStatusObject from ConnectServerObject.downloadInfo in a field and
 * returns null, so the status travels through the field, not through the Integer result.
 * onPostExecute then passes it to the ServerConnectionReturn callback if one was given and the
 * task was not cancelled.
 */
package com.quarilia.sanyatourism.total.detail;

import android.os.AsyncTask;

import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

public class CheckHaveDownloadPackageAsyncTask extends AsyncTask<Void,Integer,Integer>{

    private int type;
    private ServerConnectionReturn serverConnectionReturn;
    private int id;

    private IOStatusObject ioStatusObject;
    public CheckHaveDownloadPackageAsyncTask(int type,int id,ServerConnectionReturn serverConnectionReturn){
        this.type=type;
        this.id=id;
        this.serverConnectionReturn=serverConnectionReturn;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if(!isCancelled()){
            ConnectServerObject connectServerObject=new ConnectServerObject();
            // downloadInfo takes id before type, the reverse of the constructor's order.
            ioStatusObject=connectServerObject.downloadInfo(id,type);


        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);


        if(!isCancelled()){

            if(serverConnectionReturn!=null){
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }

        }

    }
}
