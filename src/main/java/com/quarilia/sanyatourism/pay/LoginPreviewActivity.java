/*
 * Collects a phone number and, optionally, an SMS code, then sends the user on to payment screens.
 * onCreate wires two text fields, each with a clear button. The phone watcher reformats input into
 * groups of 3, 4 and 4 digits and enables the send-code button once nine digits are present. A
 * next-step click compares the typed number with the locally stored one: a match opens
 * PayMethodSelectGroupActivity, otherwise the new number is stored, and the screen closes either
 * way. The remaining methods run server requests as async tasks that report back through
 * ServerConnectionReturn; they share one progress dialog, and submitToVerifyCode leaves it open
 * for updateMyAccount's callback to dismiss.
 */
package com.quarilia.sanyatourism.pay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.BaseAppCompatActivity;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.SMSData;
import com.quarilia.sanyatourism.happytour.utils.MD5Util;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.pay.object.SerialNumberObject;
import com.quarilia.sanyatourism.pay.util.DataUtil;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.total.user.RegisterActivity;
import com.quarilia.sanyatourism.total.user.ResetPwAsyncTask;
import com.quarilia.sanyatourism.total.user.SMSVerifyAsyncTask;
import com.quarilia.sanyatourism.total.widget.CloseView;
import com.quarilia.sanyatourism.total.widget.DialogPlus;

import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the clear buttons and both action buttons, so every click lands
 * in onClick and is routed by view id; the send-code button has no case there and falls to
 * default.
 */
public class LoginPreviewActivity extends BaseAppCompatActivity implements View.OnClickListener{

    /**
     * Public static values; the requests in this class send RegisterActivity.locateCode and
     * RegisterActivity.appkey, not these fields.
     */
    public static int locateCode = 86;
    /**
     * Read from SMSData once, when the class is initialized.
     */
    public static String appkey = SMSData.getSMSAppKey();
    public static String appSecrect = SMSData.getSMSAppSecrect();

    private String TAG = "VerifyCodeLoginActivity";

    private EditText et_phone;
    private CloseView close_view_number;
    private EditText et_verify_code;
    private CloseView close_view_verify_code;
    private Button btn_send_verify_code;
    private Button btn_next_step;
    private TextView tv_warning;

    private DialogPlus submitProgressDialog;

    /**
     * The number stored locally when the screen opened; onClick compares the typed number against
     * it to decide between opening the payment page and saving a new number.
     */
    private String strLocalPhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_preview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(OtherAppUtil.getLangStr("txt_phone_number_preview"));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar's up arrow just closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginPreviewActivity.this.finish();
            }
        });

        // Records in error.log that onCreate got this far; later markers follow the same pattern.
        MyApp.saveLog("location 1","error.log");

        // The clear button starts hidden and is shown by the phone watcher once the field has
        // text.
        close_view_number = (CloseView) findViewById(R.id.close_view_number);
        close_view_number.setX_color(Color.WHITE);
        close_view_number.setBackgroud_color(Color.parseColor("#c7c7c7"));
        close_view_number.setOnClickListener(this);
        close_view_number.setVisibility(View.INVISIBLE);

        et_phone = (EditText) findViewById(R.id.et_phone);
        // 编辑框添加监听
        et_phone.setHint(OtherAppUtil.getLangStr("press_phone_number"));

        // Keeps the phone field formatted as it is edited and drives both the clear button and the
        // send-code button.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text only hides the clear button; formatting and the send-button check run
                // only when there is text.
                if (s == null || s.length() == 0) {
                    close_view_number.setVisibility(View.INVISIBLE);
                } else {
                    close_view_number.setVisibility(View.VISIBLE);
                    // Rebuilds the text with spaces only where the 3-4-4 grouping wants them, for
                    // example "138 1234 5678".
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < s.length(); i++) {
                        // A space typed at any index other than 3 or 8 is dropped, so stray spaces
                        // never move the grouping.
                        if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                            // 空格时不统计，避免输入空格时跳动
                            continue;
                        } else {
                            sb.append(s.charAt(i));
                            // When the built text reaches 4 or 9 characters and its last one is
                            // not a space, a space goes in before that last character, so "1381"
                            // becomes "138 1".
                            if ((sb.length() == 4 || sb.length() == 9)
                                    && sb.charAt(sb.length() - 1) != ' ') {
                                sb.insert(sb.length() - 1, ' ');
                            }
                        }
                    }
                    if (!sb.toString().equals(s.toString())) {
                        // Cursor position after reformatting. Typing '1' after "138" gives
                        // start=3, before=0 and sb="138 1". Index starts at 4; sb[3] is the new
                        // space and before is 0, so index becomes 5, which places the cursor after
                        // the '1'. On a deletion (before=1) the index steps back instead.
                        int index = start + 1;
                        // 判断空格位置控制光标
                        if (start < sb.length() && sb.charAt(start) == ' ') {
                            if (before == 0) {
                                index++;
                            } else {
                                index--;
                            }
                        } else {
                            if (before == 1) {
                                index--;
                            }
                        }
                        // setText fires this watcher again, but the already formatted text
                        // rebuilds to itself, so the equals check above stops any further setText.
                        et_phone.setText(sb.toString());
                        // 控制光标到指定位置
                        et_phone.setSelection(Math.max(0, Math.min(index, sb.length())));
                    }


                    MyApp.saveLog("location 2","error.log");
                    // Spaces are not counted, so "138 1234 56" has 9 digits and enables the
                    // button, while "138 1234 5" has 8 and disables it.
                    if (getLength(s + "") >= 9) {
                        btn_send_verify_code.setEnabled(true);
                        Log.e(TAG, "btn_send_verify_code.setEnabled(true)");
                    } else {
                        btn_send_verify_code.setEnabled(false);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The phone watcher uses this field, so the prefill of the phone field at the end of
        // onCreate must stay after this lookup.
        btn_send_verify_code = (Button)findViewById(R.id.btn_send_verify_code);
        btn_send_verify_code.setOnClickListener(this);
        btn_send_verify_code.setEnabled(false);
        btn_send_verify_code.setText(OtherAppUtil.getLangStr("getcode"));
        Log.e(TAG, "btn_send_verify_code.setEnabled(false)");

        MyApp.saveLog("location 5","error.log");


        close_view_verify_code = (CloseView) findViewById(R.id.close_view_verify_code);
        close_view_verify_code.setX_color(Color.WHITE);
        close_view_verify_code.setBackgroud_color(Color.parseColor("#c7c7c7"));
        close_view_verify_code.setOnClickListener(this);
        close_view_verify_code.setVisibility(View.INVISIBLE);

        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        // 编辑框添加监听
        et_verify_code.setHint(OtherAppUtil.getLangStr("press_verify_code"));

        // Toggles only the clear button for the code field, and changes visibility only when it
        // differs from the wanted state.
        et_verify_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || s.length() == 0) {
                    if (close_view_verify_code.getVisibility() == View.VISIBLE) {
                        close_view_verify_code.setVisibility(View.INVISIBLE);
                    }

                } else {
                    if (close_view_verify_code.getVisibility() != View.VISIBLE) {
                        close_view_verify_code.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        MyApp.saveLog("location 6","error.log");

        btn_next_step = (Button)findViewById(R.id.btn_next_step);
        btn_next_step.setOnClickListener(this);
        // Unlike the send-code button, next step is enabled from the start.
        btn_next_step.setEnabled(true);
        btn_next_step.setText(OtherAppUtil.getLangStr("next_step"));

        MyApp.saveLog("location 7","error.log");

        tv_warning = (TextView) findViewById(R.id.tv_warning);
        tv_warning.setText(OtherAppUtil.getLangStr("use_verify_code_login_activity_hint1"));

        // 获取本地已输入的手机号
        strLocalPhone = OtherAppUtil.getLocalPhone();
        // setText runs the phone watcher, which formats the stored number and can enable the
        // send-code button. getLocalPhone must return a non-null string, since equals is called on
        // it.
        if (!strLocalPhone.equals("")) {
            et_phone.setText(strLocalPhone);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_step: {
                // Removes every space the watcher inserted, so "138 1234 5678" becomes
                // "13812345678".
                String phoneContents=et_phone.getText().toString().trim().replaceAll(" ","");

                // Opening the payment page with the number happens only when it matches the stored
                // one; a different number is just saved.
                if(strLocalPhone.equals(phoneContents.trim())){
                    Intent intent=new Intent(this , PayMethodSelectGroupActivity.class);
                    intent.putExtra("phone",phoneContents);
                    startActivity(intent);
                }else {
                    // 保存电话号码
                    OtherAppUtil.setLocalPhone(phoneContents);
                }
                Log.e(TAG, "btn_next_step called");
                // The screen closes in both branches, including after only saving a new number.
                finish();
                break;
            } case R.id.close_view_number: {
                Log.e(TAG, "close_view_number called");
                // A null text leaves the field empty and fires its watcher, which hides this clear
                // button again.
                et_phone.setText(null);
                break;
            } case R.id.close_view_verify_code: {
                et_verify_code.setText(null);
                break;
            } default:
                break;
        }
    }

    /**
     * 获取字符串中非空格字符的数量
     */
    private int getLength(String value) {
        // Counts characters other than ' '; for "138 1234" the result is 7, and for an empty
        // string it is 0.
        int valueLength = 0;
        for (int i = 0; i < value.length(); i++) {
            char temp = value.charAt(i);
            if (temp != ' ') {
                valueLength += 1;
            }

        }
        return valueLength;
    }

    /**
     * Created on the thread that builds the activity, so countDownNext runs on that thread and may
     * update the button; msg.what is not read.
     */
    Handler handlerEnterCode = new Handler() {
        public void handleMessage(Message msg) {
            countDownNext();
        }
    };
    boolean bStartCountDown = false;
    int iCountMax = 60;
    /**
     * Seconds left; countDownNext shows this value and then decrements it.
     */
    int iCount = 0;
    private Timer timerCountDown = null;
    /**
     * Each call either shows the remaining seconds and schedules the next call one second later,
     * or, once iCount drops below 0, restores the button text and re-enables it. Starting from
     * iCount=2 the button shows "2s", "1s", "0s" and then resets, which takes three delayed steps.
     */
    private void countDownNext() {
        String strText = "";
        if (iCount < 0) {
            strText = OtherAppUtil.getLangStr("getcode");
            bStartCountDown = false;

            btn_send_verify_code.setEnabled(true);
            Log.e(TAG, "1 countDownNext called bStartCountDown=" + bStartCountDown);
        } else {
            strText = iCount + "s";
            iCount--;

            // Each tick needs a new Message, because a message that is already queued cannot be
            // sent again.
            Message msg = new Message();
            msg.what = 0;
            handlerEnterCode.sendMessageDelayed(msg, 1000);
        }
        btn_send_verify_code.setText(strText);

    }

    // 开始验证用户
    private void verifyUserAcct() {
        // Creates the dialog on first use and reuses it afterwards; submitToVerifyCode shares the
        // same instance.
        if (submitProgressDialog == null) {
            submitProgressDialog = new DialogPlus(this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        submitProgressDialog.setDesc(OtherAppUtil.getLangStr("txt_wait"));
        submitProgressDialog.setEditTextStatus(false,"");
        submitProgressDialog.setClose(true);

        // The same space-free number is used both for the request and for the value saved later.
        String phoneContents=et_phone.getText().toString().trim().replaceAll(" ","");
        String verifyCode = et_verify_code.getText().toString().trim();
        // The password sent is the one OtherAppUtil returns for this phone number.
        String pw = OtherAppUtil.getPW(this, phoneContents);
        String packageName = MyApp.getInstance().getPackageName();
        AsyncTaskVerifyUserAcct verifyUserAcct = new AsyncTaskVerifyUserAcct(phoneContents, "" + RegisterActivity.locateCode,
                RegisterActivity.appkey, verifyCode, packageName, pw, new ServerConnectionReturn() {
                    @Override
                    public void ServerConnectionReturn(IOStatusObject s) {

                        int iStatus = s.getStatus();
                        // Only status 111 leads to reading the response body; any other status
                        // goes to the connectivity check at the bottom.
                        if (iStatus == 111) {
                            final String raw = s.getRaw();
                            Log.e("test", raw);

                            int status = -1;
                            try {
                                MyApp.saveLog("1 getOrderInfo raw=" + raw, "getOrderInfo.txt");
                                // A body without "status" is taken as status 200. A JSON failure
                                // leaves status at -1, which ends in the invalid-code toast.
                                if(raw.contains("status")){
                                    JSONObject jsonObj = new JSONObject(raw);
                                    status = jsonObj.getInt("status");
                                }else{
                                    status=200;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyApp.saveLog("GetOrderInfoAsyncTask success status=" + status, "getOrderInfo.txt");
                            if (status == 200) {
                                MyApp.saveLog("2 getOrderInfo raw=" + raw, "getOrderInfo.txt");

                                submitProgressDialog.dismiss();

                                // 保存电话号码
                                SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", MODE_PRIVATE); //私有数据
                                // commit writes synchronously, so the number is stored under
                                // "localphone" before the screen navigates away.
                                final SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
                                editor.putString("localphone", phoneContents);
                                editor.commit();//提交修改

                                DataUtil dataUtil = new DataUtil();
                                List<SerialNumberObject> codes = dataUtil.getCodes(raw);

                                // The order is all used unless some code is unused; an empty list
                                // leaves it true and leads to the payment page.
                                boolean bAllUsed = true;
                                for (int i = 0; i < codes.size(); i++) {
                                    SerialNumberObject codeObj = codes.get(i);
                                    if (codeObj.isUsed) {
                                        continue;
                                    } else {
                                        bAllUsed = false;
                                        break;
                                    }
                                }

                                MyApp.saveLog("2 getOrderInfo raw=" + raw, "getOrderInfo.txt");
                                if (bAllUsed) {
                                    // 跳到支付方式选择页
                                    Intent intent=new Intent(LoginPreviewActivity.this, PayMethodSelectGroupActivity.class);
                                    intent.putExtra("phone",phoneContents);
                                    intent.putExtra("strOrderString","");
                                    startActivity(intent);

                                } else {
                                    // 跳到授权码管理页面
                                    Intent intent = new Intent(LoginPreviewActivity.this, AuthCodeManageActivity.class);
                                    // The full raw response is passed on, not the parsed list.
                                    intent.putExtra("codestring", raw);
                                    startActivity(intent);
                                }

                                // finish and return skip the dismiss at the end of the callback,
                                // because the dialog was already dismissed above.
                                finish();
                                return;
                            } else if (status == 468) {
                                Toast.makeText(LoginPreviewActivity.this, OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(LoginPreviewActivity.this, OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A failed request shows a server error while the device is online,
                            // and a network error otherwise.
                            if(MyApp.getInstance().checkNetWorkConnected()){
                                Toast.makeText(LoginPreviewActivity.this, OtherAppUtil.getLangStr("server_error"), Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(LoginPreviewActivity.this, OtherAppUtil.getLangStr("network_error"), Toast.LENGTH_SHORT).show();
                            }
                        }

                        submitProgressDialog.dismiss();
                    }
                });
        // The dialog is shown before the task starts, so the callback can dismiss it in all its
        // branches.
        submitProgressDialog.show();
        verifyUserAcct.execute();
    }






    /**
     * Checks the entered SMS code with SMSVerifyAsyncTask and on success passes control to
     * updateMyAccount.
     */
    private void submitToVerifyCode() {
        if (submitProgressDialog == null) {
            submitProgressDialog = new DialogPlus(this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        submitProgressDialog.setDesc(OtherAppUtil.getLangStr("txt_wait"));
        submitProgressDialog.setEditTextStatus(false,"");
        submitProgressDialog.setClose(true);

        String phoneContents=et_phone.getText().toString().trim().replaceAll(" ","");
        String verifyCode = et_verify_code.getText().toString().trim();
        SMSVerifyAsyncTask verifyServerIO=new SMSVerifyAsyncTask(phoneContents, "" + RegisterActivity.locateCode,
                RegisterActivity.appkey, verifyCode, new ServerConnectionReturn() {
                    @Override
                    public void ServerConnectionReturn(IOStatusObject s) {

                        int iStatus = s.getStatus();
                        if (iStatus == 111) {
                            String raw = s.getRaw();
                            Log.e("test", raw);

                            int status = -1;
                            try {
                                // Unlike verifyUserAcct, a body without "status" fails parsing
                                // here and leaves status at -1, which leads to the register-failed
                                // toast.
                                JSONObject jsonObj = new JSONObject(raw);
                                status = jsonObj.getInt("status");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.e(TAG, "SMSVerifyAsyncTask success status=" + status);

                            // On 467 the return skips the dismiss below, so the dialog stays
                            // visible until updateMyAccount's callback closes it.
                            if (status == 467) {
                                Log.e(TAG, "SMSVerifyAsyncTask success");
                                updateMyAccount();
                                return;
                            } else if (status == 468) {
                                Toast.makeText(LoginPreviewActivity.this, OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(LoginPreviewActivity.this, OtherAppUtil.getLangStr("register_failed"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if(MyApp.getInstance().checkNetWorkConnected()){
                                Toast.makeText(LoginPreviewActivity.this, OtherAppUtil.getLangStr("server_error"), Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(LoginPreviewActivity.this, OtherAppUtil.getLangStr("network_error"), Toast.LENGTH_SHORT).show();
                            }
                        }

                        submitProgressDialog.dismiss();
                    }
                });
        submitProgressDialog.show();
        verifyServerIO.execute();
    }

    //注册后修改密码为MD5(手机号+appid)
    private void updateMyAccount(){
        String phoneContents=et_phone.getText().toString().trim().replaceAll(" ","");
        String verifyCode = et_verify_code.getText().toString().trim();
        // The new password is the MD5 of the space-free phone number followed by the app id, so
        // the same phone and app always give the same password.
        String newPW = MD5Util.getStringMd5(phoneContents + OtherAppUtil.getAppId(this));
        Log.e("test", phoneContents);

        // A final copy so that the anonymous callback can read the number.
        final String phone=phoneContents;
        ResetPwAsyncTask resetPwAsyncTask = new ResetPwAsyncTask(phoneContents, "" + RegisterActivity.locateCode, newPW,
                verifyCode, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject s) {
                int iStatus = s.getStatus();

                if (iStatus == 111) {
                    String raw = s.getRaw();
                    int status = -1;
                    try {
                        JSONObject jsonObj = new JSONObject(raw);
                        status = jsonObj.getInt("status");

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                    // Status 150 saves the number, shows the success toast, opens the payment page
                    // and closes this screen; 151 and other statuses only show a toast.
                    if (status == 150) {
                        // 保存电话号码
                        SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("myinfo", MODE_PRIVATE); //私有数据
                        final SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
                        editor.putString("localphone", phone);
                        editor.commit();//提交修改

                        Toast.makeText(LoginPreviewActivity.this, OtherAppUtil.getLangStr("reset_pwd_success"), Toast.LENGTH_SHORT).show();

                        // This intent carries no "phone" extra, unlike the other navigations to
                        // the payment page.
                        Intent intent=new Intent(LoginPreviewActivity.this , PayMethodSelectGroupActivity.class);
                        startActivity(intent);

                        finish();
                    } else if (status == 151) {
                        Toast.makeText(LoginPreviewActivity.this, OtherAppUtil.getLangStr("reset_pwd_failed"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginPreviewActivity.this, OtherAppUtil.getLangStr("server_error"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if(MyApp.getInstance().checkNetWorkConnected()){
                        Toast.makeText(LoginPreviewActivity.this, OtherAppUtil.getLangStr("server_error"), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(LoginPreviewActivity.this, OtherAppUtil.getLangStr("network_error"), Toast.LENGTH_SHORT).show();
                    }
                }

                // Closes the dialog that submitToVerifyCode opened; it depends on
                // submitProgressDialog having been created before this method runs.
                submitProgressDialog.dismiss();
            }
        });
        // No show() here, because the dialog is already visible from submitToVerifyCode.
        resetPwAsyncTask.execute();
    }

}
