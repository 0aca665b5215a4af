/*
 * Collects a phone number typed twice, checks that the two entries match and hold 11 characters,
 * then sends it to a server check and moves to the next screen depending on the reply. Both text
 * watchers regroup their field's text as 3-4-4 with spaces and call setNextStep, which enables the
 * next-step button once both fields have text. verifyUserAcct strips the spaces, shows a progress
 * dialog and runs AsyncTaskVerifyUserAcct; its callback parses the reply, saves the number and
 * opens either payment selection or code management. A separate countdown, driven by delayed
 * Handler messages through countDownNext, relabels the send-code button once per second.
 */
package com.quarilia.sanyatourism.pay;

import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quarilia.sanyatourism.BaseAppCompatActivity;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.SMSData;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.pay.object.SerialNumberObject;
import com.quarilia.sanyatourism.pay.util.DataUtil;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.total.user.RegisterActivity;
import com.quarilia.sanyatourism.total.widget.CloseView;
import com.quarilia.sanyatourism.total.widget.DialogPlus;
import com.quarilia.sanyatourism.total.widget.DialogPlusUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByPhoneCompareActivity extends BaseAppCompatActivity implements View.OnClickListener  {
    public static int locateCode = 86; //86是中国  852是香港
    /**
     * These static fields are filled once, when the class is initialised, from SMSData.
     */
    public static String appkey = SMSData.getSMSAppKey();
    public static String appSecrect = SMSData.getSMSAppSecrect();
    private String TAG = "VerifyCodeLoginActivity";

    private EditText et_phone;
    private EditText et_phone_1;
    private CloseView close_view_number;
    private CloseView close_view_number_1;
    private Button btn_send_verify_code ;
    private Button btn_next_step ;
    private Timer timerCountDown = null;
    private InputMethodManager imm;

    private DialogPlus submitProgressDialog;
    /**
     * Each delayed message calls countDownNext, which queues the next message while iCount is
     * still zero or more, so the chain ticks once per second until the count drops below zero.
     */
    Handler handlerEnterCode = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countDownNext();
        }
    };
    /**
     * bStartCountDown blocks a second countdown while one is running; iCount holds the seconds
     * left and starts at iCountMax.
     */
    boolean bStartCountDown = false;
    int iCountMax = 60;
    int iCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_phone_compare);
        setupToolbar();
        MyApp.saveLog("location 1", "error.log");


        // Each close view clears its own field; it stays hidden until that field has text.
        close_view_number = (CloseView) findViewById(R.id.close_view_number);
        close_view_number.setX_color(Color.WHITE);
        close_view_number.setBackgroud_color(Color.parseColor("#c7c7c7"));
        close_view_number.setOnClickListener(this);
        close_view_number.setVisibility(View.INVISIBLE);

        close_view_number_1 = (CloseView) findViewById(R.id.close_view_number_1);
        close_view_number_1.setX_color(Color.WHITE);
        close_view_number_1.setBackgroud_color(Color.parseColor("#c7c7c7"));
        close_view_number_1.setOnClickListener(this);
        close_view_number_1.setVisibility(View.INVISIBLE);

        et_phone = (EditText)findViewById(R.id.et_phone);
        et_phone.setHint(OtherAppUtil.getLangStr("press_phone_number"));
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field only hides the clear button; any other text is regrouped below.
                if(s==null|| s.length()==0)
                {
                    close_view_number.setVisibility(View.INVISIBLE);
                }
                else
                {
                    close_view_number.setVisibility(View.VISIBLE);
                    // The loop keeps a space only at index 3 or 8 of the current text and drops
                    // every other space, then puts a space before the 4th and 9th kept character.
                    // Typing 13812345678 gives "138 1234 5678": after "138", the next digit makes
                    // the length 4, so a space is inserted at index 3.
                    StringBuilder str = new StringBuilder();
                    for (int i = 0; i < s.length(); i++) {
                        if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                            continue;
                        } else {
                            str.append(s.charAt(i));
                            if ((str.length()==4) || (str.length()==9)) {
                                if(str.charAt(str.length()-1)!=' ')
                                {
                                    str.insert(str.length()-1, ' ');
                                }
                            }
                        }
                    }
                    // setText below fires this watcher again, but the second pass rebuilds the
                    // same string, so this equality check ends the recursion.
                    if (!str.toString().equals(s.toString())) {
                        // The cursor starts just after the edited character. If the new text has a
                        // space at that spot, it skips past the space when inserting (before == 0)
                        // and steps back when deleting. Otherwise a one-character delete moves it
                        // back to start. Example: typing 1 after "138" gives start 3 and "138 1",
                        // so the cursor ends at 5, after the new digit.
                        int index = start + 1;
                        char beforeCharAtt = start < str.length() ? str.charAt(start) : '\0';
                        if (beforeCharAtt == ' ') {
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
                        et_phone.setText(str.toString());
                        // The cursor index is clamped to 0..length so that setSelection cannot go
                        // out of range.
                        et_phone.setSelection(Math.max(0, Math.min(index, str.length())));
                    }
                    // setNextStep reads both fields, so a change in either one can enable or
                    // disable the button.
                    setNextStep();
                    MyApp.saveLog("location 2", "error.log");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        et_phone_1 = (EditText)findViewById(R.id.et_phone_1);
        et_phone_1.setHint(OtherAppUtil.getLangStr("press_phone_number_again"));
        et_phone_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s==null|| s.length()==0)
                {
                    close_view_number_1.setVisibility(View.INVISIBLE);
                }
                else
                {
                    // Uses the same grouping and cursor rules as the first field, applied to the
                    // confirmation field and its own clear button.
                    close_view_number_1.setVisibility(View.VISIBLE);
                    StringBuilder str = new StringBuilder();
                    for (int i = 0; i < s.length(); i++) {
                        if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                            continue;
                        } else {
                            str.append(s.charAt(i));
                            if ((str.length()==4) || (str.length()==9)) {
                                if(str.charAt(str.length()-1)!=' ')
                                {
                                    str.insert(str.length()-1, ' ');
                                }
                            }
                        }
                    }
                    if (!str.toString().equals(s.toString())) {
                        int index = start + 1;
                        char beforeCharAtt = start < str.length() ? str.charAt(start) : '\0';
                        if (beforeCharAtt == ' ') {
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
                        et_phone_1.setText(str.toString());
                        et_phone_1.setSelection(Math.max(0, Math.min(index, str.length())));
                    }
                    setNextStep();
                    MyApp.saveLog("location 2", "error.log");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Disabled at start; setNextStep enables it once both fields have text.
        btn_next_step =(Button)findViewById(R.id.btn_next_step);
        btn_next_step.setOnClickListener(this);
        btn_next_step.setEnabled(false);
        btn_next_step.setText(OtherAppUtil.getLangStr("next_step"));

        MyApp.saveLog("location 7", "error.log");

        // getLocalPhone is compared with "" here and in the timer task, so it must not return
        // null. A prefilled number passes through the watcher and is shown grouped.
        String localPhone=OtherAppUtil.getLocalPhone();
        if(!localPhone.equals(""))
        {
            et_phone.setText(localPhone);
        }
        //没有本地号码时聚焦第一个输入框，否则聚焦确认输入框
        if(localPhone.equals(""))
        {
            et_phone.setFocusable(true);
            et_phone.requestFocus();
        }
        else
        {
            et_phone_1.setFocusable(true);
            et_phone_1.requestFocus();
        }

        // The keyboard is shown 300 ms later, from the Timer's own thread, so that the focus
        // requested above is in place first. It picks the same field that received focus.
        Timer timer = new Timer();
        //弹出软键盘的代码
        timer.schedule(new TimerTask() {
            public void run() {
                imm = (InputMethodManager) et_phone_1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(OtherAppUtil.getLocalPhone().equals(""))
                {
                    imm.showSoftInput(et_phone, 0);
                }
                else
                {
                    imm.showSoftInput(et_phone_1, 0);
                }
            }
        }, 300);
    }





    /**
     * Only checks that both fields are non-empty; whether they match and have the right length is
     * checked later in verifyUserAcct.
     */
    private void setNextStep() {

        String edit_text_phone = et_phone.getText().toString();
        String edit_text_phone_1 = et_phone_1.getText().toString();
        if(edit_text_phone.length()>0 && edit_text_phone_1.length()>0)
        {
            btn_next_step.setEnabled(true);
            Log.e(TAG, "btn_next_step.setEnabled(true)");
        }
        else
        {
            btn_next_step.setEnabled(false);
        }

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the activity comes back to the foreground, not only after onCreate.
        OtherAppUtil.SubMitOrderCache();
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id, so one listener serves the next-step button and both clear
        // buttons.
        switch (v.getId()) {
            case R.id.btn_next_step:
                verifyUserAcct();
                Log.e(TAG, "btn_next_step called");
                break;
            case R.id.btn_send_verify_code:
                Log.e(TAG, "btn_send_verify_code called bStartCountDown=" + bStartCountDown);
                // Presses during a running countdown are ignored.
                if (bStartCountDown) {
                    return;
                }
                int status = MyApp.checkNetworkStatus();
                // Only network status 1 or 2 lets the countdown start; any other value shows the
                // no-network dialog and stops here.
                if (status == 1 || status == 2) {

                } else {
                    DialogPlusUtil.createSimpleDialog(this, OtherAppUtil.getLangStr("txt_dialog_title"),OtherAppUtil.getLangStr("no_network"));
                    return;
                }


                btn_send_verify_code.setEnabled(false);
                Log.e(TAG, "2 btn_send_verify_code called bStartCountDown=" + bStartCountDown);
                String phone = et_phone.getText().toString();
                Log.e(TAG, "2 btn_send_verify_code called phone=" + phone);
                phone = phone.replaceAll(" ", "");
                Log.e(TAG, "3 btn_send_verify_code called phone=" + phone);
                // Arms the countdown: the first call shows "60s" and then counts down to "0s", and
                // the next tick after that restores the get-code label.
                iCount = iCountMax;
                bStartCountDown = true;
                countDownNext();


                break;
            case R.id.close_view_number:
                Log.e(TAG, "close_view_number called");
                // Clearing to null makes the watcher hide the clear button; setNextStep then
                // disables the next-step button, because the field is now empty.
                et_phone.setText(null);
                setNextStep();
                break;

            case R.id.close_view_number_1:
                Log.e(TAG, "close_view_number_1 called");
                et_phone_1.setText(null);
                setNextStep();
                break;
        }
    }

    /**
     * With iCount at or above zero, it shows the number of seconds, queues the next tick one
     * second later and decrements. Below zero it stops queuing, resets the flag and re-enables the
     * button.
     */
    private void countDownNext() {
        String shows = "";
        if (iCount < 0) {
            shows = OtherAppUtil.getLangStr("getcode");
            bStartCountDown = false;
            btn_send_verify_code.setEnabled(true);
            Log.e(TAG, "1 countDownNext called bStartCountDown=" + bStartCountDown);
        } else {
            shows = iCount + "s";
            Message msg = new Message();
            msg.what = 0;
            handlerEnterCode.sendMessageDelayed(msg, 1000);
            iCount--;
        }
        btn_send_verify_code.setText(shows);


    }
    /**
     * Counts every character that is not a space, so "138 1234 5678" gives 11.
     */
    private int getLength(String phoneNumberText) {
        int length =0;

        for (int i=0;i<phoneNumberText.length() ; i++)
        {
            if(phoneNumberText.charAt(i)==' ')
            {
            }
            else
            {
                length++;
            }
        }

        return length;
    }



    /**
     * Sets a localized title and makes the toolbar's navigation button close this activity.
     */
    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(OtherAppUtil.getLangStr("use_verify_code_login"));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Checks in this order: the two numbers must match, then they must be 11 long. The dialog is
     * shown and the request sent only if both checks pass.
     */
    private void verifyUserAcct() {
        // One dialog is created lazily and reused across presses, but it is set up again on each
        // call.
        if (submitProgressDialog == null) {
            submitProgressDialog = new DialogPlus(this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        submitProgressDialog.setDesc(OtherAppUtil.getLangStr("txt_wait"));
        submitProgressDialog.setEditTextStatus(false, "");
        submitProgressDialog.setClose(true);
        // Trimming and removing every space turns "138 1234 5678" into "13812345678", so the
        // length check counts 11 characters. It does not check that they are digits.
        final String phone = et_phone.getText().toString().trim().replaceAll(" ", "");
        String phone_1 = et_phone_1.getText().toString().trim().replaceAll(" ", "");
        if(!phone.equals(phone_1))
        {
            DialogPlusUtil.createSimpleDialog(this, OtherAppUtil.getLangStr("tv_infomation"),
                    OtherAppUtil.getLangStr("txt_phone_number_not_equal"));
            return;
        }


        if (phone.length() != 11) {
            DialogPlusUtil.createSimpleDialog(this, OtherAppUtil.getLangStr("tv_infomation"),
                    OtherAppUtil.getLangStr("txt_phone_number_11_digits"));
            return;
        }
        // The value from getPW for this number is passed to the task together with the number,
        // country code, app key and package name.
        String sm = OtherAppUtil.getPW(this, phone);
        String packageName = MyApp.getInstance().getPackageName();
        AsyncTaskVerifyUserAcct asyncTaskVerifyUserAcct = new AsyncTaskVerifyUserAcct(
                phone, "" + RegisterActivity.locateCode, RegisterActivity.appkey, "111111", packageName, sm,  new ServerConnectionReturn() {
            public void ServerConnectionReturn(IOStatusObject returnData) {
                int status = returnData.getStatus();
                // Only status 111 leads to parsing the raw reply. Any other status shows a server
                // error if the device is connected and a network error if not.
                if (status == 111) {
                    String regionInfoList = returnData.getRaw();

                    Log.e("test", regionInfoList);
                    int iStatus_1 = -1;
                    try {
                        MyApp.saveLog("1 getOrderInfo raw=" + regionInfoList, "getOrderInfo.txt");
                        // This is a substring test. A reply that contains "status" anywhere is
                        // parsed as JSON and its integer "status" is used; a reply without it
                        // counts as 200. If parsing throws, iStatus_1 stays at -1 and the code
                        // toast is shown.
                        if (regionInfoList.contains("status")) {
                            JSONObject js_status = new JSONObject(regionInfoList);
                            iStatus_1 = js_status.getInt("status");
                        } else {
                            iStatus_1 = 200;
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MyApp.saveLog("GetOrderInfoAsyncTask success status=" + iStatus_1, "getOrderInfo.txt");

                    if (iStatus_1 == 200) {
                        MyApp.saveLog("2 getOrderInfo raw=" + regionInfoList, "getOrderInfo.txt");
                        // On success it dismisses the dialog, saves the number, chooses the next
                        // screen and finishes. The return below then skips the shared dismiss at
                        // the end of the callback.
                        submitProgressDialog.dismiss();
                        //保存号码到本地
                        MyApp myApp = MyApp.getInstance();
                        SharedPreferences mySharedPrefs = myApp.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = mySharedPrefs.edit();
                        prefsEditor.putString("localphone", phone);
                        // commit writes the preference synchronously before the next screen
                        // starts.
                        prefsEditor.commit();

                        // 检查是否所有的码都已使用
                        boolean isAllCodeUsed = true;
                        // isAllCodeUsed starts true, so an empty list from getCodes also leads to
                        // payment selection. A single unused code sends the raw reply to
                        // AuthCodeManageActivity instead.
                        DataUtil dataUtil = new DataUtil();
                        List<SerialNumberObject> serialNumberObjectList = dataUtil.getCodes(regionInfoList);
                        for (int i = 0; i < serialNumberObjectList.size(); i++) {
                            if (!serialNumberObjectList.get(i).isUsed) {
                                isAllCodeUsed = false;
                                break;
                            }
                        }
                        MyApp.saveLog("2 getOrderInfo raw=" + regionInfoList, "getOrderInfo.txt");
                        if (isAllCodeUsed) {
                            Intent i = new Intent(LoginByPhoneCompareActivity.this, PayMethodSelectGroupActivity.class);
                            i.putExtra("phone", phone);
                            i.putExtra("strOrderString", "");
                            startActivity(i);
                        } else {
                            Intent i = new Intent(LoginByPhoneCompareActivity.this, AuthCodeManageActivity.class);
                            i.putExtra("codestring", regionInfoList);
                            startActivity(i);
                        }

                        finish();
                        return;
                    }


                    // Both branches show the same invalid-code message for 468 and for any other
                    // status that is not 200.
                    if (iStatus_1 == 468) {
                        Toast.makeText(LoginByPhoneCompareActivity.this, OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(LoginByPhoneCompareActivity.this, OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();
                    }

                } else if (MyApp.getInstance().checkNetWorkConnected()) {
                    Toast.makeText(LoginByPhoneCompareActivity.this, OtherAppUtil.getLangStr("server_error"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginByPhoneCompareActivity.this,  OtherAppUtil.getLangStr("network_error"), Toast.LENGTH_SHORT).show();
                }

                // Every path except success reaches this line, so the progress dialog closes after
                // each error message.
                submitProgressDialog.dismiss();
            }
        });
        // The dialog is shown before the task starts, so it is visible for the whole request.
        submitProgressDialog.show();
        asyncTaskVerifyUserAcct.execute(new Void[0]);
    }


}
