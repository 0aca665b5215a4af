/*
 * Logs a user in off the UI thread and reports the outcome through a callback. doInBackground asks
 * ConnectServerObject for a login with the four constructor values. When the transport status is
 * 111 it parses the raw body and builds a UserObject. onPostExecute then reads the status and
 * userObject fields to choose one of the three LoginInterface methods. setLoginInterface must be
 * called before the task finishes, or the result is dropped.
 */
package com.quarilia.sanyatourism.total.network;

import android.os.AsyncTask;
import android.util.Log;

import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.total.model.UserObject;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncTask extends AsyncTask<Void,Integer, Integer> {

    private int u_type;
    /**
     * pw is kept after the request and is also handed to the UserObject built on success.
     */
    private String name,pw,device;
    private UserObject userObject;
    /**
     * Holds the transport status first, then the JSON "status" once the body parses. onPostExecute
     * reports whichever value was written last.
     */
    private int status;
    private LoginInterface loginInterface;
    public void setLoginInterface(LoginInterface loginInterface) {
        this.loginInterface = loginInterface;
    }

    public LoginAsyncTask(int u_type, String name, String pw, String device) {
        this.u_type = u_type;
        this.name = name;
        this.pw = pw;
        this.device = device;
    }

    @Override
    protected Integer doInBackground(Void... Void) {

        if (!isCancelled()) {
            ConnectServerObject mConnectServerObject = new ConnectServerObject();
            // This call runs on the AsyncTask worker thread, so it may block without freezing the
            // UI.
            IOStatusObject ioStatusObject = mConnectServerObject.login(u_type,name,pw,device);
            status = ioStatusObject.getStatus();
            if(status == 111){
                String raw = ioStatusObject.getRaw();
                Log.e("LoginAsyncTask",status+","+raw);
                try {
                    JSONObject mJsonObject = new JSONObject(raw);
                    // The numeric status is overwritten here, so later branches see the server's
                    // JSON status instead of 111.
                    status = DataLoad.getIntVal(mJsonObject.getString("status"));
                    if(status == 130){
                        String user_name = change(mJsonObject.getString("user_name"));
                        String user_address = change(mJsonObject.getString("user_address"));
                        String user_email = change(mJsonObject.getString("user_email"));
                        int country_code = DataLoad.getIntVal(mJsonObject.getString("country_code"));

                        String user_phone = change(mJsonObject.getString("user_phone"));
                        String head =  change(mJsonObject.getString("head"));
                        int user_id = DataLoad.getIntVal(mJsonObject.getString("user_id"));
                        // userObject stays null unless every string is non-null and both ints
                        // differ from -1; a null userObject is what onPostExecute treats as
                        // failure.
                        if(user_name!=null&&user_address!=null&&user_email!=null&&country_code!=-1&&user_phone!=null&&head!=null&&user_id!=-1){
                            userObject = new UserObject(user_name,user_address,user_email,country_code,user_phone,head,user_id,pw);
                            userObject.setU_type(u_type);
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or malformed body leaves userObject null. The failure is then
                    // reported with whichever status was last stored.
                    e.printStackTrace();
                }
            }
        }
        // The Integer result is unused; results travel through the status and userObject fields
        // instead.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if(loginInterface!=null){
            if(userObject!=null)
                loginInterface.loginSuccess(userObject);
            else{
                // 222 and 333 go to netWorkError; every other status without a user goes to
                // loginFailed.
                if(status==222||status==333)
                    loginInterface.netWorkError(status);
                else
                    loginInterface.loginFailed(status);
            }
        }
    }
    /**
     * Strips each occurrence of "null", not just an exact match. For example, "null" becomes ""
     * and "nullabc" becomes "abc".
     */
    private String change(String str){
        return str.replace("null","");
    }
    public interface LoginInterface{
        void loginSuccess(UserObject userObject);
        void loginFailed(int status);
        void netWorkError(int status);
    }
}
