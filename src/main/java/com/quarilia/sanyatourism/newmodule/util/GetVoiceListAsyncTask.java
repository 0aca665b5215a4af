/*
 * Fetches the voice list from the server on a background thread and parses the raw response as a
 * JSON array into continent objects. The outcome is reported on the UI thread through the
 * callback. doInBackground stores the decoded list and a failure flag in fields, which
 * onPostExecute reads afterwards. The Integer result is always null and goes unused.
 */
package com.quarilia.sanyatourism.newmodule.util;

import android.os.AsyncTask;

import com.quarilia.sanyatourism.newmodule.objects.ContinentJSONObject;
import com.quarilia.sanyatourism.total.model.DecodeJSONObject;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetVoiceListAsyncTask extends AsyncTask<Void,Integer,Integer> {
    /**
     * Set to true when the status check, JSON parsing or decoding fails; it is read only after
     * doInBackground has finished.
     */
    private boolean isFailed;
    private OnGetVoiceListInterface onGetVoiceListInterface;
    private List<ContinentJSONObject> list;
    
    public GetVoiceListAsyncTask(OnGetVoiceListInterface onGetVoiceListInterface) {
        this.onGetVoiceListInterface = onGetVoiceListInterface;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (!isCancelled()) {
            IOStatusObject oStatusObject = new ConnectServerObject().GetVoiceList();
            // Any status other than 111 counts as a failure.
            if (oStatusObject.getStatus() == 111) {
                String raw=oStatusObject.getRaw();

                try {
                    JSONArray jsonArray=new JSONArray(raw);
                    list= DecodeJSONObject.decodeContinentJSONObjects(jsonArray);
                    if(list==null){
                        isFailed =true;
                    }
                }catch(JSONException e){
                    isFailed =true;
                }

            }else{
                isFailed =true;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        if (!isCancelled()) {
            if (onGetVoiceListInterface != null) {
                if (isFailed) {
                    onGetVoiceListInterface.onGetVoiceListFailed();
                }else{
                    // The list is passed typed as Object, so receivers see no element type.
                    onGetVoiceListInterface.onGetVoiceListSuccess(list);
                }
            }
        }
    }

    public interface OnGetVoiceListInterface {
        void onGetVoiceListSuccess(Object list);

        void onGetVoiceListFailed();
    }
}
