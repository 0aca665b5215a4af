/*
 * Runs a phone-number sign-up screen where the user enters a mobile number, a verification code
 * and a password, which are checked locally before anything is sent to the server. The get-code
 * button first asks the server, through a background task, whether the number is already
 * registered, and every outcome of that reply closes the progress dialog opened for it.
 * Registration runs in RegisterAsyncTask, which calls ConnectServerObject off the main thread and
 * hands its IOStatusObject to a callback. That callback maps the JSON "status" to field errors or
 * a snackbar, or on 120 saves a UserObject and finishes with RESULT_OK. A Timer and a main-thread
 * Handler share the time counter and the isGetCodeButtonCanPress flag to drive a countdown on the
 * get-code button.
 */
package com.quarilia.sanyatourism.total.user;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import androidx.core.view.ViewCompat;
import androidx.cardview.widget.CardView;
import androidx.appcompat.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.SMSData;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.happytour.utils.MD5Util;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.total.model.UserObject;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于显示 注册界面
 * 的 activity
 * 用于处理 注册的逻辑
 * 用于获取注册获取网络错误，或者 短信发送错误和 成功的消息
 */
public class RegisterActivity extends MyActivity implements View.OnClickListener,View.OnFocusChangeListener{

    //提示状态信息  状态常量
    public static int isRegistered=110;
    /**
     * Together with isRegistered (110), compared with the "status" field of the phone-check reply
     * in getCode; doRegister tests the same 110 as a literal for an already registered number.
     */
    public static int notRegistered=111;
    //中国  区号
    public static int locateCode=86;
    //最小密码长度
    public static int min_pwd_length=6;
    //最大密码长度
    public static int max_pwd_length=15;
    //最小电话长度
    public static int min_mobile_lengh=11;
    //最小验证码长度
    public static int min_code_length =4;
    /**
     * Both dialogs are built once in initView: getCodeProgressDialog is shown by getCode and
     * closed in the callback, registerProgressDialog is handed to RegisterAsyncTask, which shows
     * and dismisses it itself.
     */
    private ProgressDialog getCodeProgressDialog;
    private ProgressDialog registerProgressDialog;
    //AppKey  和 APPSecret信息  来自 SMSData类
    public  static String appkey=SMSData.getSMSAppKey();
    /**
     * Both values are read from SMSData once, when the class is initialised; only appkey is passed
     * on, as the key argument of the register request.
     */
    public  static String appSecrect=SMSData.getSMSAppSecrect();


    private CardView cardView;
    private TextInputLayout til_mobile;
    private TextInputLayout til_code;
    private TextInputLayout til_pwd;

    private Button btn_getcode;
    private Button btn_register;
    //验证码 定时器 成员变量
    private Timer timer;
    /**
     * Seconds left in the get-code countdown; startTimer and stopTimer set it, the handler
     * decrements it, and setButtonNotPress prints it.
     */
    private int time;
    //控制 验证码是否可以发送
    private boolean isGetCodeButtonCanPress =true;
    //是否是第一次刷新
    private boolean isFirst =true;
    /**
     * A Handler made with the no-argument constructor binds to the looper of the thread that
     * creates it, here the main thread that constructs the activity, so timer ticks posted from
     * the Timer thread reach the button on the UI thread.
     */
    private Handler timerHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                // Countdown trace: startTimer sets 60, each tick takes it to 59, 58, … 1 while the
                // label shows that number; the tick that finds 1 cancels the timer, re-allows
                // pressing and restores the normal button text.
                if(time==1){
                    if(timer!=null) {
                        timer.cancel();
                    }
                    isGetCodeButtonCanPress=true;
                    setButtonNormal();
                }else{
                    time--;
                    setButtonNotPress();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSmsSdk();
        initView();
    }

    /**
     * 开启定时器  用于  控制验证码的发送时间问题
     */
    private void startTimer(){
        // Cancels any earlier timer first so only one schedule feeds message 1 to the handler.
        stopTimer();
        time=60;
        timer=new Timer();
        // Delay 0 and period 1000 give one tick at once and then one per second; the task runs on
        // the Timer's own thread, so it only posts message 1 and leaves view work to the handler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(1);
            }
        },0,1000);
    }
    /**
     * 关闭定时器 并设置为1  用于 停止 控制
     * 验证码的发送时间
     */
    private void stopTimer(){
        if(timer!=null) {
            try {
                timer.cancel();
            }catch (Exception e){

            }
        }
        // Setting time to 1 and posting message 1 sends the handler down its finishing branch, the
        // same path the countdown takes when it ends: cancel, set the flag true, restore the
        // button.
        time=1;
        timerHandler.sendEmptyMessage(1);
    }
    /**
     * 用于获取验证码的按钮显示 正常样式
     */
    private void setButtonNormal(){
        btn_getcode.setEnabled(true);
        // The first call, made from initView, shows the "getcode" text and clears the flag; every
        // later call, such as at the end of a countdown, shows "regetcode" instead.
        if(isFirst){
            btn_getcode.setText(OtherAppUtil.getLangStr("getcode"));
            isFirst=false;
        }else{
            btn_getcode.setText(OtherAppUtil.getLangStr("regetcode"));
        }
    }
    /**
     * 用于获取验证码的 按钮显示  的禁止按压样式
     *
     * 不可点击样式
     */
    private void setButtonNotPress(){
        btn_getcode.setEnabled(false);
        // For example time 42 gives the label "42s".
        btn_getcode.setText(String.format("%ds",time));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        // stopTimer has just posted message 1; removing it keeps the handler from touching
        // btn_getcode after the activity is destroyed.
        timerHandler.removeMessages(1);
    }


    /**
     * 初始化文本信息
     */
    private void initView() {
        setContentView(R.layout.activity_register);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        //添加返回键
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // The toolbar's back arrow behaves like the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 触发返回事件
                RegisterActivity.this.onBackPressed();
            }
        });
        cardView = (CardView) findViewById(R.id.cardView);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
        // 并将Title等设置为对应的文本信息 语言邦定
        btn_register.setText(OtherAppUtil.getLangStr("want_register"));
        TextView want_login = (TextView) findViewById(R.id.want_register);
        want_login.setText(OtherAppUtil.getLangStr("want_register"));
        //设置动画
        ViewCompat.setTransitionName(cardView, "cardView");
        // These names tag the card and button for shared-element transitions.
        ViewCompat.setTransitionName(btn_register, "button");
        //设置 电话控件  以及提示信息
        til_mobile=(TextInputLayout)findViewById(R.id.til_mobile);
        // The LengthFilter stops typing at 11 characters and the later checks reject fewer than 11
        // after trimming, so an accepted number is exactly 11 characters long.
        til_mobile.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(min_mobile_lengh)});
        til_mobile.getEditText().setHint(OtherAppUtil.getLangStr("press_mobile"));

        //设置 验证码控件 以及提示信息
        til_code=(TextInputLayout)findViewById(R.id.til_code);
        // Same pairing as the mobile field: at most 4 characters can be typed and fewer than 4 is
        // rejected, so a code must be exactly 4.
        til_code.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(min_code_length)});
        til_code.getEditText().setHint(OtherAppUtil.getLangStr("press_code"));

        //设置 密码 控件
        til_pwd=(TextInputLayout)findViewById(R.id.til_pwd);
        // 用于 提示 密码位于6位到  15位
        // 至于输入长度   则 放到 密码验证 逻辑中去
        // 并将Title等设置为对应的文本信息 语言邦定
        til_pwd.getEditText().setHint(OtherAppUtil.getLangStr("press_pwd"));

        btn_getcode=(Button)findViewById(R.id.btn_getcode);
        btn_getcode.setOnClickListener(this);

        //此处需要强制让电话 焦点 重新打开时刷新一下 红叉
        til_mobile.getEditText().setOnFocusChangeListener(this);
        // All three inputs share onFocusChange, so focus moving between any of them clears every
        // error.
        til_pwd.getEditText().setOnFocusChangeListener(this);
        til_code.getEditText().setOnFocusChangeListener(this);

        //设置获取验证码按钮为正常状态
        setButtonNormal();
        //设置 注册码等待 进度条对话框的内容
        registerProgressDialog=getProgressBar(OtherAppUtil.getLangStr("register_progress"));
        //设置 验证码 等待 进度条对话框的内容
        getCodeProgressDialog=getProgressBar(OtherAppUtil.getLangStr("get_code_ing"));

    }

    /**
     * 注册按钮 按压后执行的方法
     * 用于注册 前检测用户的 信息是否正确
     */
    private void doRegister() {
        //此处开始验证手机号
        String mobile = til_mobile.getEditText().getText().toString().trim();
        Log.e("test", mobile);
        String code = til_code.getEditText().getText().toString().trim();
        Log.e("test", code);
        String pw = til_pwd.getEditText().getText().toString().trim();
        //判断手机号
        if (mobile.length() < min_mobile_lengh) {
            // Focus is requested before setError because the focus change runs onFocusChange,
            // which clears all errors; setting the error afterwards keeps it visible. Checks run
            // in the order mobile, code, password and stop at the first failure.
            til_mobile.getEditText().requestFocus();
            til_mobile.setError(OtherAppUtil.getLangStr("press_valid_phone"));
            return;
        }
        //判断验证码
        if (code.length() < min_code_length) {
            til_code.getEditText().requestFocus();
            til_code.setError(OtherAppUtil.getLangStr("press_vaild_code"));
            return;
        }
        //判断密码
        boolean isPwOk = true;
        // The trimmed password must be 6 to 15 characters inclusive; 5 or 16 is rejected, and
        // since the field has no input filter this is the only length check.
        if (pw.length() < min_pwd_length)
            isPwOk = false;
        if (pw.length() > max_pwd_length)
            isPwOk = false;
        if (!isPwOk) {
            til_pwd.getEditText().requestFocus();
            til_pwd.setError(OtherAppUtil.getLangStr("press_vaild_pwd"));
            return;
        }
        // Hashes the mobile number followed by the password, e.g. "13800000000" and "abc123" give
        // the hash of "13800000000abc123"; this value is sent as pw and also stored in the saved
        // UserObject.
        final String handle_pw = MD5Util.getStringMd5(mobile + pw);
        String device = OtherAppUtil.getAppId();
        // locateCode becomes the zone string "86".
        String zone = "" + locateCode;
        // The callback runs on the main thread from onPostExecute, after the task has already
        // dismissed registerProgressDialog.
        RegisterAsyncTask registerAsyncTask = new RegisterAsyncTask(mobile, handle_pw, device, zone, appkey, code, registerProgressDialog, new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                    // A transport status of 111 is treated as a reply with a body to parse; any
                    // other status shows server_error when the device reports a connection and
                    // network_error otherwise.
                    if (ioStatusObject.getStatus()==111) {
                        String raw = ioStatusObject.getRaw();
                        Log.e("test", raw);
                        // Stays -1 when the body is not JSON or has no integer "status", which
                        // leads to the register_failed snackbar.
                        int errorStatus = -1;
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(raw);
                            errorStatus = jsonObject.getInt("status");
                            Log.e("test", jsonObject.toString());
                        } catch (JSONException e) {
                        }
                        Log.e("test", "errorStatus" + errorStatus);
                        if (errorStatus == 468) {
                            til_code.getEditText().requestFocus();
                            til_code.setError(OtherAppUtil.getLangStr("press_vaild_code"));
                        } else if (errorStatus == 110) {
                            til_mobile.getEditText().requestFocus();
                            til_mobile.setError(OtherAppUtil.getLangStr("phone_registered"));
                        } else if (errorStatus == 120) {
                            // Status 120 means success and carries the user's profile fields.
                            String user_name = null;
                            String user_address = null;
                            String user_email = null;
                            int user_country_code = -1;
                            String user_phone = null;
                            String head_url = null;
                            int user_id = -1;
                            try {
                                user_name = jsonObject.getString("user_name");
                                user_address = jsonObject.getString("user_address");
                                user_email = jsonObject.getString("user_email");
                                user_country_code = DataLoad.getIntVal(jsonObject.getString("country_code"));
                                user_phone = jsonObject.getString("user_phone");
                                head_url = jsonObject.getString("head");
                                user_id = DataLoad.getIntVal(jsonObject.getString("user_id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A missing key throws on its getString, leaving that field and the
                            // ones after it at null or -1, so nothing is saved and the screen
                            // stays open without a message.
                            if (user_name != null
                                    && user_address != null
                                    && user_email != null
                                    && user_country_code != -1
                                    && user_phone != null
                                    && head_url != null
                                    && user_id != -1) {
                                Log.e("test","save");
                                UserObject userObject = new UserObject(user_name, user_address, user_email, user_country_code, user_phone, head_url, user_id, handle_pw);
                                MyApp.getInstance().saveUserObject(userObject);
                                // The caller receives RESULT_OK only on this path, after the user
                                // has been saved through MyApp.
                                setResult(RESULT_OK);
                                finish();
                            }
                        }else{
                            Snackbar.make(cardView, OtherAppUtil.getLangStr("register_failed"), Snackbar.LENGTH_LONG).show();
                        }
                    }else{
                        //网络错误
                        if(MyApp.getInstance().checkNetWorkConnected()){
                            Snackbar.make(cardView, OtherAppUtil.getLangStr("server_error"), Snackbar.LENGTH_LONG).show();
                        }else{
                            Snackbar.make(cardView, OtherAppUtil.getLangStr("network_error"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
        });
        // execute runs onPreExecute on this thread, which shows the register dialog before the
        // request starts.
        registerAsyncTask.execute();
    }

    /**
     * 获取验证码状态 码 检测
     * 通过用户手机号码的判断  此处会与服务器进行交互
     * 看用户手机 是否已经被 注册过了
     * 如果被注册过  则提示 界面上的 用户输入手机有误的 text
     * 如果错误  则提示获取验证码失败的信息
     * 如果没有被注册  则真正的开始发送受注册码短信
     */
    public void getCode() {
        //此时要判断 输入的手机号 是否已经被注册过了
        final String mobile = til_mobile.getEditText().getText().toString().trim();
        // Unlike doRegister, this check sets the error without moving focus.
        if (mobile.length() < min_mobile_lengh) {
            til_mobile.setError(OtherAppUtil.getLangStr("press_valid_phone"));
            return;
        }
        String zone = "" + locateCode;
        //使用另一个方法进行检测是否已经注册过了
        CheckPhoneIsRegisteredAsyncTask checkPhoneIsRegisteredAsyncTask = new CheckPhoneIsRegisteredAsyncTask(zone, mobile, new ServerConnectionReturn() {
                    @Override
                    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                        // Same rule as in doRegister: 111 means a body to parse, anything else is
                        // a connection failure and the message depends on connectivity.
                        if (ioStatusObject.getStatus()==111) {
                            String raw = ioStatusObject.getRaw();
                            Log.e("test", raw);
                            // Stays -1 if the body cannot be parsed, which falls to the
                            // code_get_failed branch.
                            int status = -1;
                            try {
                                JSONObject jsonObject = new JSONObject(raw);
                                status = jsonObject.getInt("status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (status == notRegistered) {
                                // sendRegisterCode dismisses the dialog, so each branch of this
                                // callback closes getCodeProgressDialog.
                                sendRegisterCode("" + locateCode, mobile);
                            } else if (status == isRegistered) {
                                getCodeProgressDialog.dismiss();
                                til_mobile.setError(OtherAppUtil.getLangStr("phone_registered"));
                                til_mobile.getEditText().requestFocus();
                            } else {
                                getCodeProgressDialog.dismiss();
                                //其他错误
                                Snackbar.make(cardView, OtherAppUtil.getLangStr("code_get_failed"), Snackbar.LENGTH_LONG).show();
                            }
                        }else{
                            getCodeProgressDialog.dismiss();
                            if(MyApp.getInstance().checkNetWorkConnected()){
                                Snackbar.make(cardView, OtherAppUtil.getLangStr("code_get_failed"), Snackbar.LENGTH_LONG).show();
                            }else{
                                Snackbar.make(cardView, OtherAppUtil.getLangStr("network_error"), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }
                },
                isGetCodeButtonCanPress);
        //在异步线程处理前显示进度条对话框
        getCodeProgressDialog.show();
        // The dialog is shown before execute so it is up for the whole check; the callback is
        // responsible for closing it.
        checkPhoneIsRegisteredAsyncTask.execute();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Get-code requests are ignored while isGetCodeButtonCanPress is false; register
            // clicks always go through validation.
            case R.id.btn_getcode:
                //发送请求 看用户的 手机号 是否被用掉了
                if(isGetCodeButtonCanPress){
                    getCode();
                }
                break;
            case R.id.btn_register:
                doRegister();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gaining and losing focus, for any of the three inputs.
        til_code.setError(null);
        til_mobile.setError(null);
        til_pwd.setError(null);
    }

    private void initSmsSdk() {

    }

    /**
     * sendRegisterCode 用于  发送注册码信息到
     * phone
     * 上
     */
    private void sendRegisterCode(String zone, String phone) {
        // On the not-registered path this is the only place that closes the dialog opened in
        // getCode.
        getCodeProgressDialog.dismiss();
    }

    /**
     * 异步任务RegisterAsyncTask 用于处理 注册的逻辑
     * 将用户输入的  手机号、密码和验证码等信息发送到 服务器
     * 并将服务器的返回结果交给回调处理
     */
    public class RegisterAsyncTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * All request values are captured at construction on the main thread and read later on the
         * worker thread in doInBackground.
         */
        private String phone;
        private String pw;
        private String device;
        private String zone;
        private String key;
        private String code;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order,
         * which carries the result between threads.
         */
        private IOStatusObject ioStatusObject;
        private ProgressDialog progressDialog;
        private ServerConnectionReturn serverConnectionReturn;

        public RegisterAsyncTask(String phone, String pw, String device, String zone, String key, String code, ProgressDialog progressDialog, ServerConnectionReturn serverConnectionReturn) {
            this.phone = phone;
            this.pw = pw;
            this.device = device;
            this.zone = zone;
            this.key = key;
            this.code = code;
            this.progressDialog = progressDialog;
            this.serverConnectionReturn=serverConnectionReturn;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the thread that called execute, before any background work.
            if (!isCancelled()) {
                if (progressDialog != null)
                    progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if(!isCancelled()){
                // The blocking server call runs here, off the main thread.
                ioStatusObject = new ConnectServerObject().register(phone, zone, pw, device, key, code);
            }
            // The Integer result is never used; the outcome travels through the ioStatusObject
            // field.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if(!isCancelled()){
                // The dialog is closed before the callback so any snackbar or field error appears
                // with no dialog over it.
                if (progressDialog != null)
                    progressDialog.dismiss();
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }
}
