/*
 * A two-step password reset screen. Step one takes a phone number and an SMS code, and submit()
 * verifies them with SMSVerifyAsyncTask; status 467 switches to step two. Step two takes a new
 * password, and modify() sends its hash with ResetPwAsyncTask. getCode first checks through
 * CheckPhoneIsRegisteredAsyncTask that the phone is registered. The get-code button's countdown is
 * driven by a Timer whose ticks post message 1 to timerHandler, which updates the shared time
 * field on the main thread.
 */
package com.quarilia.sanyatourism.total.user;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.MD5Util;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends MyActivity implements View.OnClickListener, TextWatcher {

    private LinearLayout ll_one, ll_two;
    private EditText et_pwd, et_phone, et_code;
    private TextView tv_zone;
    private Button btn_finish, btn_getcode;

    /**
     * Watches only the password field. The finish button is enabled when the trimmed length falls
     * within RegisterActivity's minimum and maximum, both inclusive.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = et_pwd.getText().toString().trim();
            if (content.length() >= RegisterActivity.min_pwd_length && content.length() <= RegisterActivity.max_pwd_length)
                setFinishButtonCanPress();
            else
                setFinishButtonCannotPress();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSmsSdk();
        initView();
    }

    private void initSmsSdk() {
    }

    private void initView() {
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_forgetpwd);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        ll_one = (LinearLayout) findViewById(R.id.ll_one);
        ll_two = (LinearLayout) findViewById(R.id.ll_two);

        // 获取国家区号
        tv_zone = (TextView) findViewById(R.id.tv_zone);
        // Shows RegisterActivity.locateCode prefixed with "+"; the same code is sent with every
        // request on this screen.
        tv_zone.setText("+" + RegisterActivity.locateCode);
        // 获取电话号码行
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        // The cap equals the length afterTextChanged treats as complete, so the phone number can
        // never be longer than that.
        et_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(RegisterActivity.min_mobile_lengh)});
        et_phone.setHint(OtherAppUtil.getLangStr("press_mobile"));


        // 验证码
        et_code = (EditText) findViewById(R.id.et_code);
        et_code.setHint(OtherAppUtil.getLangStr("press_code"));
        // The code field is capped the same way, so codeFull means exactly min_code_length
        // characters.
        et_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(RegisterActivity.min_code_length)});
        et_code.setInputType(InputType.TYPE_CLASS_NUMBER);
        btn_getcode = (Button) findViewById(R.id.btn_getcode);
        btn_getcode.setOnClickListener(this);

        // 当这两个EditText发生变化的时候，判断按钮是否可用
        et_phone.addTextChangedListener(this);
        et_code.addTextChangedListener(this);

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        btn_submit.setText(OtherAppUtil.getLangStr("submit"));

        // btn_getcode和btn_submit的背景色初始化
        can_press_drawable = getResources().getDrawable(R.drawable.btn_forgetpwd_getcode_can_press);
        cannot_press_drawable = getResources().getDrawable(R.drawable.btn_forgetpwd_getcode_cannot_press);
        submit_can_press_drawable = getResources().getDrawable(R.drawable.btn_forgetpwd_submit_can_press);
        // time is -1 here, so the disabled get-code button shows the "getcode" label rather than a
        // countdown.
        setButtonNotPress();
        setSubmitButtonCannotPress();

        // One dialog serves both submit() and modify(). Each shows it before executing and
        // dismisses it in every callback branch.
        submitProgressDialog = getProgressBar(OtherAppUtil.getLangStr("submiting"));

        btn_finish = (Button) findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(this);
        btn_finish.setText(OtherAppUtil.getLangStr("finish"));

        et_pwd = (EditText) findViewById(R.id.et_pwd);
        // The password uses its own watcher, so password edits never change the step-one buttons.
        et_pwd.addTextChangedListener(textWatcher);
        et_pwd.setHint(OtherAppUtil.getLangStr("input_new_pwd"));


        setFinishButtonCannotPress();

        showStep1();
    }

    @Override
    public void onBackPressed() {
        // While step two is visible, back returns to step one instead of closing the screen; the
        // phone and code fields keep their text.
        if (ll_two.getVisibility() == View.VISIBLE) {
            showStep1();
            Log.e("test", "test");
        } else {
            super.onBackPressed();
        }
    }

    private void showStep1() {
        toolbar.setTitle(getTitle(1));
        setSupportActionBar(toolbar);
        // Routing the toolbar arrow through onBackPressed makes it behave exactly like the
        // hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ll_two.setVisibility(View.GONE);
        ll_one.setVisibility(View.VISIBLE);
    }

    private void showStep2() {
        toolbar.setTitle(getTitle(2));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ll_one.setVisibility(View.GONE);
        ll_two.setVisibility(View.VISIBLE);
    }

    private String getTitle(int step) {
        // For example, step 2 yields the localized "forget_pwd" text followed by "(2/2)".
        String format = OtherAppUtil.getLangStr("forget_pwd") + "(%d/2)";
        return String.format(format, step);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_getcode:
                // Taps on get-code are ignored while isGetCodeButtonCanPress is false.
                if (isGetCodeButtonCanPress)
                    getCode();
                break;
            case R.id.btn_submit:
                submit();
                break;
            case R.id.btn_finish:
                modify();
                break;
        }

    }

    private void modify() {
        String num = et_phone.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        // The hash covers the phone number plus the new password. For example, "13800000000" and
        // "abc123" are hashed together as "13800000000abc123".
        String md5 = MD5Util.getStringMd5(num + et_pwd.getText().toString().trim());
        Log.e("test", num);
        ResetPwAsyncTask resetPwAsyncTask = new ResetPwAsyncTask(num, RegisterActivity.locateCode + "", md5, code, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject returnIOStatusObject) {
                if (returnIOStatusObject.getStatus() == 111) {
                    String raw = returnIOStatusObject.getRaw();
                    // -1 is a default no reply status matches, so an unparsable body falls through
                    // to the server_error toast.
                    int status = -1;
                    try {
                        JSONObject jsonObject = new JSONObject(raw);
                        status = jsonObject.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (status == 150) {
                        Toast.makeText(ForgetPwdActivity.this, OtherAppUtil.getLangStr("reset_pwd_success"), Toast.LENGTH_SHORT).show();
                        // The screen finishes only on 150; a 151 or any other reply keeps step two
                        // open for a retry.
                        finish();
                    } else if (status == 151) {
                        Toast.makeText(ForgetPwdActivity.this, OtherAppUtil.getLangStr("reset_pwd_failed"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ForgetPwdActivity.this, OtherAppUtil.getLangStr("server_error"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // When the transport status is not 111, device connectivity decides between a
                    // server error and a network error.
                    if (MyApp.getInstance().checkNetWorkConnected())
                        Toast.makeText(ForgetPwdActivity.this, OtherAppUtil.getLangStr("server_error"), Toast.LENGTH_SHORT).show();
                    else {
                        Toast.makeText(ForgetPwdActivity.this, OtherAppUtil.getLangStr("network_error"), Toast.LENGTH_SHORT).show();
                    }
                }
                submitProgressDialog.dismiss();
            }
        });
        // The dialog is shown before execute so it is already visible when the callback dismisses
        // it.
        submitProgressDialog.show();
        resetPwAsyncTask.execute();
    }

    private void submit() {
        String num = et_phone.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        SMSVerifyAsyncTask smsVerifyAsyncTask = new SMSVerifyAsyncTask(num, RegisterActivity.locateCode + "", RegisterActivity.appkey, code, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject returnIOStatusObject) {
                if (returnIOStatusObject.getStatus() == 111) {
                    String raw = returnIOStatusObject.getRaw();
                    Log.e("test", raw);
                    int status = -1;
                    try {
                        JSONObject jsonObject = new JSONObject(raw);
                        status = jsonObject.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (status == 467) {
                        // stopTimer comes first so a pending countdown tick cannot redraw the
                        // button after setButtonNormal resets it.
                        stopTimer();
                        setButtonNormal();
                        showStep2();
                    } else if (status == 468) {
                        Toast.makeText(ForgetPwdActivity.this, OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ForgetPwdActivity.this, OtherAppUtil.getLangStr("register_failed"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (MyApp.getInstance().checkNetWorkConnected())
                        Toast.makeText(ForgetPwdActivity.this, OtherAppUtil.getLangStr("server_error"), Toast.LENGTH_SHORT).show();
                    else {
                        Toast.makeText(ForgetPwdActivity.this, OtherAppUtil.getLangStr("network_error"), Toast.LENGTH_SHORT).show();
                    }
                }
                submitProgressDialog.dismiss();
            }
        });
        submitProgressDialog.show();
        smsVerifyAsyncTask.execute();
    }

    public void getCode() {
        String num = et_phone.getText().toString().trim();
        // With the length filter in place, this passes only when the number has exactly
        // min_mobile_lengh characters.
        if (num.length() < RegisterActivity.min_mobile_lengh) {
            Toast.makeText(this, OtherAppUtil.getLangStr("press_valid_phone"), Toast.LENGTH_SHORT).show();
            return;
        }
        CheckPhoneIsRegisteredAsyncTask CheckPhoneIsRegisteredAsyncTask = new CheckPhoneIsRegisteredAsyncTask(
                RegisterActivity.locateCode + "", num, new ServerConnectionReturn() {

            @Override
            public void ServerConnectionReturn(IOStatusObject returnIOStatusObject) {
                if (returnIOStatusObject.getStatus() == 111) {
                    String raw = returnIOStatusObject.getRaw();
                    Log.e("test", raw);
                    int status = -1;
                    try {
                        JSONObject jsonObject = new JSONObject(raw);
                        status = jsonObject.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only a registered number moves on to sendRegisterCode; an unregistered one
                    // gets focus back on the phone field.
                    if (status == RegisterActivity.notRegistered) {
                        et_phone.requestFocus();
                        Toast.makeText(ForgetPwdActivity.this, OtherAppUtil.getLangStr("phone_not_regist"), Toast.LENGTH_SHORT).show();
                    } else if (status == RegisterActivity.isRegistered) {
                        sendRegisterCode(RegisterActivity.locateCode + "", num);
                    } else {
                        Toast.makeText(ForgetPwdActivity.this, OtherAppUtil.getLangStr("code_get_failed"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (MyApp.getInstance().checkNetWorkConnected())
                        Toast.makeText(ForgetPwdActivity.this, OtherAppUtil.getLangStr("code_get_failed"), Toast.LENGTH_SHORT).show();
                    else {
                        Toast.makeText(ForgetPwdActivity.this, OtherAppUtil.getLangStr("network_error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, isGetCodeButtonCanPress);
        CheckPhoneIsRegisteredAsyncTask.execute();
    }

    private void sendRegisterCode(String locatecode, String num) {
    }

    /**
     * Restarts the countdown from 60 with ticks at 0 ms and then every 1000 ms. The first tick
     * shows "59s", and the tick after "1s" returns the button to normal.
     */
    private void startTimer() {
        stopTimer();
        time = 60;
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the timer's thread, so the UI change is posted to
                // timerHandler, which was created on the main thread.
                timerHandler.sendEmptyMessage(1);
            }

        }, 0, 1000);
    }

    /**
     * Setting time to 1 and posting a tick makes the handler take its time == 1 branch and reset
     * the button. time then stays 1, not -1.
     */
    private void stopTimer() {
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
            }
        }
        // Because time is no longer -1 afterwards, afterTextChanged stops toggling the get-code
        // button.
        time = 1;
        timerHandler.sendEmptyMessage(1);
    }

    /**
     * The first call shows "getcode" and clears isFirst; every later call shows "regetcode".
     */
    private void setButtonNormal() {
        btn_getcode.setEnabled(true);
        btn_getcode.setBackgroundDrawable(can_press_drawable);
        if (isFirst) {
            btn_getcode.setText(OtherAppUtil.getLangStr("getcode"));
            isFirst = false;
        } else {
            btn_getcode.setText(OtherAppUtil.getLangStr("regetcode"));
        }
    }

    private void setButtonNotPress() {
        btn_getcode.setEnabled(false);
        btn_getcode.setBackgroundDrawable(cannot_press_drawable);
        // A positive time is shown as a countdown, for example 42 as "42s"; zero or -1 falls back
        // to the label.
        if (time > 0) {
            String format = "%ds";
            btn_getcode.setText(String.format(format, time));
        } else {
            if (isFirst) {
                btn_getcode.setText(OtherAppUtil.getLangStr("getcode"));
            } else {
                btn_getcode.setText(OtherAppUtil.getLangStr("regetcode"));
            }
        }
        Log.e("test", "倒计时" + time);
    }

    private void setSubmitButtonCanPress() {
        btn_submit.setEnabled(true);
        btn_submit.setBackgroundDrawable(submit_can_press_drawable);
    }

    private void setSubmitButtonCannotPress() {
        btn_submit.setEnabled(false);
        btn_submit.setBackgroundDrawable(cannot_press_drawable);
    }

    private void setFinishButtonCanPress() {
        btn_finish.setEnabled(true);
        btn_finish.setBackgroundDrawable(submit_can_press_drawable);
    }

    private void setFinishButtonCannotPress() {
        btn_finish.setEnabled(false);
        btn_finish.setBackgroundDrawable(cannot_press_drawable);
    }

    private boolean isInfoNotFullInput = true;
    private boolean isGetCodeButtonCanPress = true;
    private Timer timer;
    /**
     * -1 means no countdown has run yet, and afterTextChanged relies on that value. A running
     * countdown keeps it positive, and stopTimer leaves it at 1.
     */
    private int time = -1;
    private Drawable can_press_drawable, cannot_press_drawable, submit_can_press_drawable;
    private ProgressDialog submitProgressDialog;
    private Toolbar toolbar;
    private Button btn_submit;

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread during activity construction.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (time == 1) {
                    // only cancel here; stopTimer() would post this message again
                    if (timer != null) {
                        timer.cancel();
                    }
                    isGetCodeButtonCanPress = true;
                    setButtonNormal();
                    return;
                }
                // Decrementing before redrawing means a tick at time 60 displays "59s".
                time--;
                setButtonNotPress();
            }
        }
    };
    /**
     * Stays true until setButtonNormal first runs, and picks between the "getcode" and "regetcode"
     * labels.
     */
    private boolean isFirst = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops the timer thread from posting ticks after the activity
        // is gone.
        stopTimer();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.e("test", "" + time);
        // A field counts as full only at exactly its capped length, measured after trimming.
        boolean numFull = et_phone.getText().toString().trim().length() == RegisterActivity.min_mobile_lengh;
        boolean codeFull = et_code.getText().toString().trim().length() == RegisterActivity.min_code_length;
        // Before any countdown, the phone length toggles the get-code button. Submit is enabled
        // only when the code is full too, and is disabled whenever the phone is incomplete.
        if (time == -1) {
            if (numFull) {
                isInfoNotFullInput = false;
                setButtonNormal();
                if (codeFull)
                    setSubmitButtonCanPress();
            } else {
                isInfoNotFullInput = true;
                setButtonNotPress();
                setSubmitButtonCannotPress();
            }
        } else {
            // Once time has left -1, only the submit button reacts to edits, and both fields must
            // be full.
            if (numFull && codeFull) {
                setSubmitButtonCanPress();
            } else {
                setSubmitButtonCannotPress();
            }
        }
    }
}
