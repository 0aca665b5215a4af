/*
 * Lets a user sign in with a mobile number and password: both lengths are checked locally, then
 * the mobile number, a hash of mobile plus password and the app id go to the server through an
 * inner AsyncTask. The reply comes back on the UI thread to an anonymous ServerConnectionReturn
 * that maps status codes to field errors, a Snackbar, or saving a UserObject through MyApp and
 * closing the screen. The register link starts RegisterActivity for a result and closes this
 * screen too when it returns RESULT_OK. Focus changes on either field clear both error messages.
 */
package com.quarilia.sanyatourism.total.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.cardview.widget.CardView;
import androidx.appcompat.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.happytour.utils.MD5Util;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.total.model.UserObject;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends MyActivity implements View.OnClickListener,View.OnFocusChangeListener{

    /**
     * Request code matched in onActivityResult to close login after a successful registration.
     */
    public static final int TO_REGISTER_ACTIVITY_CODE = 1234;

    private CardView cardView;
    private TextInputLayout til_mobile,til_pwd;
    private Button btn_login;
    /**
     * Built once in initView and shown and dismissed by each login task.
     */
    private ProgressDialog loginProgressDialog;
    private LinearLayout ll_register;
    private LinearLayout ll_forget_pwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        cardView = (CardView) findViewById(R.id.cardView);
        til_mobile = (TextInputLayout) findViewById(R.id.til_mobile);
        til_pwd = (TextInputLayout) findViewById(R.id.til_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        // Button and label texts are taken from getLangStr keys at runtime.
        btn_login.setText(OtherAppUtil.getLangStr("login"));
        ll_register = (LinearLayout) findViewById(R.id.ll_register);
        ll_register.setOnClickListener(this);
        // The mobile field is capped at min_mobile_lengh characters while useMobileLogin rejects
        // anything shorter, so an accepted trimmed number is exactly that long.
        til_mobile.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(RegisterActivity.min_mobile_lengh)});
        // The password cap equals max_pwd_length, the same upper bound that useMobileLogin checks.
        til_pwd.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(RegisterActivity.max_pwd_length)});
        til_mobile.getEditText().setOnFocusChangeListener(this);
        til_pwd.getEditText().setOnFocusChangeListener(this);
        loginProgressDialog = getProgressBar(OtherAppUtil.getLangStr("login_progress"));
        ll_forget_pwd = (LinearLayout) findViewById(R.id.ll_forget_pwd);
        ll_forget_pwd.setOnClickListener(this);
        ((TextView)findViewById(R.id.txt_login)).setText(OtherAppUtil.getLangStr("login"));
        ((EditText)findViewById(R.id.et_press_mobile)).setHint(OtherAppUtil.getLangStr("press_mobile"));
        ((EditText)findViewById(R.id.et_pwd)).setHint(OtherAppUtil.getLangStr("press_pwd"));
        ((TextView)findViewById(R.id.want_register)).setText(OtherAppUtil.getLangStr("want_register"));
        ((TextView)findViewById(R.id.forget_pwd)).setText(OtherAppUtil.getLangStr("forget_pwd"));
        ((TextView)findViewById(R.id.thrid_party_login)).setText(OtherAppUtil.getLangStr("thrid_party_login"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_login:
                useMobileLogin();
                break;
            case R.id.ll_register:
                toRegister();
                break;
            case R.id.ll_forget_pwd:
                forgetPWD();
                break;
        }
    }

    private void forgetPWD() {
        startActivity(new Intent(this,ForgetPwdActivity.class));
    }

    private void useMobileLogin() {
        // Both inputs are trimmed, so leading or trailing spaces count neither toward the length
        // checks nor toward the hash.
        String mobile = til_mobile.getEditText().getText().toString().trim();
        String pwd = til_pwd.getEditText().getText().toString().trim();
        if(mobile.length()<RegisterActivity.min_mobile_lengh){
            til_mobile.getEditText().requestFocus();
            til_mobile.setError(OtherAppUtil.getLangStr("press_valid_phone"));
            return;
        }
        // The password length must lie in [min_pwd_length, max_pwd_length]; failing either bound
        // focuses the password field and shows the same error.
        boolean pwd_limits[] = new boolean[2];
        pwd_limits[0] = pwd.length()>= RegisterActivity.min_pwd_length;
        pwd_limits[1] = pwd.length()<= RegisterActivity.max_pwd_length;
        boolean pwd_limit_all= pwd_limits[0] && pwd_limits[1];
        if(!pwd_limit_all){
            til_pwd.getEditText().requestFocus();
            til_pwd.setError(OtherAppUtil.getLangStr("press_vaild_pwd"));
            return;
        }
        // The password is hashed together with the mobile number, so one password gives different
        // values for different numbers; this hash, not the plain text, is sent and later stored in
        // the UserObject.
        String pw = MD5Util.getStringMd5(mobile + pwd);
        String device = OtherAppUtil.getAppId();
        // The task runs the request on a background thread; this callback is invoked on the UI
        // thread after the dialog is dismissed.
        new UseMobileLoginAsyncTask(mobile, pw, device, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject io) {
                // The outer 111 comes from the IOStatusObject; the JSON body carries its own
                // status code, which decides the outcome.
                if(io.getStatus()==111){
                    String raw = io.getRaw();
                    // Splitting by CRLF is for logging only; parsing below uses the whole raw
                    // string.
                    String[] raws = raw.split("\r\n");
                    for(String line:raws)
                        Log.e("test",line);
                    JSONObject jsonObject = null;
                    // Stays -1 if the body is not JSON or lacks an int status, which falls through
                    // to the generic failure Snackbar; jsonObject is only dereferenced in the 130
                    // branch, reached only after parsing succeeded.
                    int status = -1;
                    try {
                        jsonObject = new JSONObject(raw);
                        status = jsonObject.getInt("status");
                    } catch (JSONException e) {

                    }
                    if(status==130){
                        String user_name = null;
                        String user_address = null;
                        String user_email = null;
                        int country_code = -1;
                        String user_phone = null;
                        String head = null;
                        int user_int = -1;
                        // Fields are read in order; a missing key throws and leaves the remaining
                        // fields at their defaults, so the check below fails and login is reported
                        // as failed.
                        try{
                            user_name = change(jsonObject.getString("user_name"));
                            user_address = change(jsonObject.getString("user_address"));
                            user_email = change(jsonObject.getString("user_email"));
                            country_code = DataLoad.getIntVal(jsonObject.getString("country_code"));
                            user_phone = change(jsonObject.getString("user_phone"));
                            head = change(jsonObject.getString("head"));
                            user_int = DataLoad.getIntVal(jsonObject.getString("user_id"));
                        }catch (JSONException e){
                        }
                        // country_code and user_id must parse to something other than -1; the
                        // string checks catch only a field left unread by an earlier exception.
                        if(user_name!=null && user_address!=null &&user_email!=null &&country_code!=-1 &&user_phone!=null && head!= null && user_int!=-1){
                            UserObject userObject = new UserObject(user_name, user_address, user_email, country_code, user_phone, head, user_int,pw);
                            // The user is handed to MyApp for storage before the activity closes.
                            MyApp.getInstance().saveUserObject(userObject);
                            finish();
                        }else
                            Snackbar.make(cardView, OtherAppUtil.getLangStr("login_failed"), Snackbar.LENGTH_LONG).show();
                    }else if(status==131){
                        // Status 131 marks the password field as invalid.
                        til_pwd.getEditText().requestFocus();
                        til_pwd.setError(OtherAppUtil.getLangStr("press_vaild_pwd"));
                    }else if(status==111){
                        // Status 111 in the body marks the mobile number as not registered.
                        til_mobile.getEditText().requestFocus();
                        til_mobile.setError(OtherAppUtil.getLangStr("login_mobile_not_registered"));
                    }else
                        Snackbar.make(cardView, OtherAppUtil.getLangStr("login_failed"), Snackbar.LENGTH_LONG).show();
                }else{
                    // Outer failure: if the device reports a connection, login_failed is shown,
                    // otherwise server_error.
                    if(MyApp.getInstance().checkNetWorkConnected())
                        Snackbar.make(cardView, OtherAppUtil.getLangStr("login_failed"), Snackbar.LENGTH_LONG).show();
                    else
                        Snackbar.make(cardView, OtherAppUtil.getLangStr("server_error"), Snackbar.LENGTH_LONG).show();
                }
            }
        },loginProgressDialog).execute();
    }

    /**
     * Performs only the network call; all interpretation is left to the ServerConnectionReturn
     * passed in, and progress is shown through the given dialog.
     */
    public class UseMobileLoginAsyncTask extends AsyncTask<Void,Integer,Integer>{
        private String name, pw, device;
        private IOStatusObject ioStatusObject;
        private ServerConnectionReturn serverConnectionReturn;
        private ProgressDialog progressDialog;

        public UseMobileLoginAsyncTask(String name, String pw, String device, ServerConnectionReturn serverConnectionReturn, ProgressDialog progressDialog) {
            this.name = name;
            this.pw = pw;
            this.device = device;
            this.serverConnectionReturn = serverConnectionReturn;
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(!isCancelled())
                if(progressDialog!=null)
                    progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if(!isCancelled()){
                ConnectServerObject connectServerObject = new ConnectServerObject();
                // ioStatusObject stays null if the task is cancelled before this point.
                ioStatusObject = connectServerObject.useMobileLogin(name,pw,device);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if(!isCancelled()) {
                if(progressDialog!=null)
                    progressDialog.dismiss();
                // The dialog is dismissed before the callback, so any Snackbar or field error
                // appears after it is gone.
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }

    private void toRegister() {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this,RegisterActivity.class);
        // Shares the card and the login button with RegisterActivity under the transition names
        // cardView and button.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                Pair.create((View)cardView,"cardView"),
                Pair.create((View)btn_login,"button")
        );
        // Above API 19 the transition bundle is passed; otherwise the activity starts without it.
        if(Build.VERSION.SDK_INT>19)
            startActivityForResult(intent,TO_REGISTER_ACTIVITY_CODE,options.toBundle());
        else
            startActivityForResult(intent,TO_REGISTER_ACTIVITY_CODE);
    }

    /**
     * Removes every occurrence of the substring null, so a value that reads as the text null
     * becomes empty, and e.g. nullx becomes x.
     */
    private String change(String str){
        return str.replace("null","");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to the register request closes login; everything else goes to the
        // default handling.
        if(requestCode == TO_REGISTER_ACTIVITY_CODE && resultCode== RESULT_OK)
            finish();
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Any focus change on either field, gained or lost, clears both errors so earlier messages
        // do not remain.
        til_mobile.setError(null);
        til_pwd.setError(null);
    }

}
