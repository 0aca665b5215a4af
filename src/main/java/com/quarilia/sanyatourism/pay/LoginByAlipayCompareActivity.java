/*
 * Shows the user's purchase or trial state and lets them sign in with Alipay, then pulls their
 * orders from the server to unlock activation codes. A login tap starts authV2 on a worker thread,
 * which fetches an auth string and hands it to alipayAuthV2 on a second thread. There the Alipay
 * AuthTask runs, and its result reaches handlerEnterCode on the main thread. On success the
 * handler stores the Alipay user id in MyApp and calls alipayOrderUpdate, whose callback applies
 * returned codes and calls refreshUI. refreshUI also runs on every resume, setting button and
 * image state from the stored id, the trial flag and is_pay.
 */
package com.quarilia.sanyatourism.pay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.quarilia.sanyatourism.BaseAppCompatActivity;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.SMSData;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.pay.object.AuthResult;
import com.quarilia.sanyatourism.pay.object.SerialNumberObject;
import com.quarilia.sanyatourism.pay.util.DataUtil;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.total.user.RegisterActivity;
import com.quarilia.sanyatourism.total.widget.CloseView;
import com.quarilia.sanyatourism.total.widget.DialogPlus;
import com.quarilia.sanyatourism.total.widget.DialogPlusUtil;

import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByAlipayCompareActivity  extends BaseAppCompatActivity implements
        View.OnClickListener{
    /**
     * Message tag used both for real auth results and for the null-result message authV2 posts
     * when no auth string could be fetched; handlerEnterCode acts only on this value.
     */
    private static final int SDK_AUTH_FLAG = 2;
    private String                          TAG = "VerifyCodeLoginActivity";
    private EditText                        et_phone,et_phone_1;
    private CloseView                       close_view_number,close_view_number_1;
    private CloseView                       close_view_verify_code;
    private InputMethodManager              imm;
    private Button                          btn_send_verify_code;
    private Button                          btn_back;
    private Button                          btn_login;
    private Timer                           timerCountDown	= null;
    /**
     * Static SMS settings read from SMSData when the class loads; verifyUserAcct passes
     * RegisterActivity's fields of the same names instead of these.
     */
    public static int locateCode = 86;
    public static String appkey =SMSData.getSMSAppKey();
    public static String appSecrect =SMSData.getSMSAppSecrect();
    private DialogPlus		submitProgressDialog;
    private TextView txt_info;
    private ImageView img_top;
    private Button btn_next_step;
    /**
     * Set from the "is_pay" intent extra (default false); it picks the toolbar title, shows the
     * back button, and stops failure paths from switching the top image to the unpaid picture.
     */
    private boolean is_pay=false;

    // Handler
    Handler handlerEnterCode = new Handler()
    {

        // Runs on the main thread, so the toasts and the follow-up network call here are safe to
        // start even though the auth work happened on background threads.
        public void handleMessage(Message msg)
        {
            if (msg.what == SDK_AUTH_FLAG) {
                // A null obj comes from authV2 when MyApp.getAuthInfo returned null, so it is
                // reported as a login error without building an AuthResult.
                if (msg.obj == null) {
                    Toast.makeText(getApplicationContext(), OtherAppUtil.getLangStr("txt_title_login_error"), Toast.LENGTH_LONG).show();
                    return;
                }
                // The cast holds because alipayAuthV2 always stores the Map returned by
                // AuthTask.authV2 in obj.
                @SuppressWarnings("unchecked")
                AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                String resultStatus = authResult.getResultStatus();
                // 判断resultStatus 为“9000”且result_code
                // 为“200”则代表授权成功
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    // The id must be stored before alipayOrderUpdate, which reads it back from
                    // MyApp to send with the order query.
                    MyApp.getInstance().setAlipayUserId(authResult.getAlipayOpenId());
                    //支付宝登录成功，此刻需要读取订单情况，以判断激活码的情况
                    alipayOrderUpdate();
                    Toast.makeText(getApplicationContext(), OtherAppUtil.getLangStr("txt_title_login_ok"), Toast.LENGTH_LONG).show();
                } else {
                    // Clearing to an empty string makes refreshUI re-enable the login button,
                    // since a length of 0 is below the 31-character threshold.
                    MyApp.getInstance().setAlipayUserId("");
                    Toast.makeText(getApplicationContext(), OtherAppUtil.getLangStr("txt_title_login_error"), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * ProgressShow displays the dialog only while this is true, and ProgressHide resets it to
     * false.
     */
    boolean bShowProgress = false;
    boolean bStartCountDown = false;
    /**
     * Countdown length in seconds for the verification-code button; iCount holds the seconds still
     * to show.
     */
    int iCountMax = 60;
    int iCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_alipay_compare);

        // Extras are read before the toolbar is built because is_pay decides the title text.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            is_pay = extras.getBoolean("is_pay",false);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        MyApp.saveLog("location 1","error.log");
        String title = OtherAppUtil.getLangStr("use_verify_code_login");
        if (is_pay)
            title = OtherAppUtil.getLangStr("pay_success");
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        img_top = (ImageView) findViewById(R.id.img_top);

        txt_info  = (TextView) findViewById(R.id.txt_info);
        txt_info.setText( OtherAppUtil.getLangStr("demo_info_text") );

        btn_back=(Button)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        // Buttons start enabled here; onResume's refreshUI then sets their real enabled and
        // visibility state.
        btn_back.setEnabled(true);
        btn_back.setText(OtherAppUtil.getLangStr("start_use"));

        btn_login =(Button)findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        btn_login.setEnabled(true);
        btn_login.setText(OtherAppUtil.getLangStr("txt_title_login_buy"));

        MyApp.saveLog("location 7","error.log");

        btn_next_step = (Button)findViewById(R.id.btn_next_step);
        btn_next_step.setOnClickListener(this);
        btn_next_step.setEnabled(true);
        btn_next_step.setText(OtherAppUtil.getLangStr("next_step"));

    }
    /**
     * Enables the next-step button only when both phone fields hold at least one character, e.g.
     * "" and "5" leaves it disabled.
     */
    private void setNextStep(){
        String phone_number  = et_phone.getText().toString();
        String phone_number_1 = et_phone_1.getText().toString();
        if (phone_number.length() >0 && phone_number_1.length()>0) {
            btn_next_step.setEnabled(true);
            Log.e(TAG, "btn_next_step.setEnabled(true)");
        }else{
            btn_next_step.setEnabled(false);
        }
    }
    /**
     * Derives UI state from shared app state, so it can be rerun after any change, as
     * alipayOrderUpdate does.
     */
    private void refreshUI(){
        MyApp.getInstance().getAlipayUserId();
        //当支付宝登录后，判断激活码的情况
        if (MyApp.getInstance().getAlipayUserId().length()>=31){
            btn_login.setEnabled(false);
        }else{
            btn_login.setEnabled(true);
        }
        // Trial builds show the unpaid image and offer the next-step button to pay; other builds
        // show the paid image and hide it.
        if (OtherAppUtil.isTrialApp()) {
            img_top.setImageResource(R.drawable.no_pay);
            btn_next_step.setVisibility(View.VISIBLE);
            btn_next_step.setEnabled(true);
        } else {
            img_top.setImageResource(R.drawable.pay_success2);
            btn_next_step.setVisibility(View.GONE);
            btn_next_step.setEnabled(false);
        }
        //支付后过来
        if (is_pay){
            btn_back.setVisibility(View.VISIBLE);
            btn_back.setEnabled(true);
        }else{
            btn_back.setVisibility(View.GONE);
            btn_back.setEnabled(false);
        }
    }
    /**
     * Refreshing here covers returning from the payment or Alipay screens, which may have changed
     * the stored id or trial state.
     */
    protected void onResume(){
        super.onResume();
        refreshUI();
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_login: {
                authV2();
                break;
            }
            case R.id.btn_next_step:
                // finish only schedules closing, so gotoPay still runs and the payment screen
                // opens as this one closes.
                finish();
                gotoPay();
                break;
            case R.id.btn_send_verify_code:
            {
                Log.e(TAG, "btn_send_verify_code called bStartCountDown="+bStartCountDown);
                // The flag blocks a second request while a countdown is running; countDownNext
                // clears it when the count goes below zero.
                if (bStartCountDown ==false) {

                    //检测网络有效性
                    int iNetworkStatus = MyApp.checkNetworkStatus();
                    // Only network status values 1 and 2 let the request go ahead; any other value
                    // shows the no-network dialog and leaves the button untouched.
                    if (iNetworkStatus != 1 && iNetworkStatus != 2) {
                        DialogPlusUtil.createSimpleDialog(this,
                                OtherAppUtil.getLangStr("txt_dialog_title"),
                                OtherAppUtil.getLangStr("no_network"));
                        break;
                    }
                    // Disabled before the countdown starts so repeated taps cannot start
                    // overlapping countdowns.
                    btn_send_verify_code.setEnabled(false);
                    Log.e(TAG, "2 btn_send_verify_code called bStartCountDown="+bStartCountDown);
                    String phone_number = et_phone.getText().toString();
                    Log.e(TAG, "2 btn_send_verify_code called phone="+phone_number);

                    // Spaces are stripped so a formatted number such as "12 34" becomes "1234";
                    // the result is only logged here.
                    phone_number = phone_number.replaceAll(" ","");
                    Log.e(TAG, "3 btn_send_verify_code called phone="+phone_number);

                    iCount = iCountMax;//60s大约可以接收到短信

                    bStartCountDown = true;
                    countDownNext();
                }
                break;
            }
            case R.id.close_view_number:
            {
                Log.e(TAG, "close_view_number called");
                // Clearing a field re-evaluates the next-step button, which then becomes disabled
                // because one field is empty.
                et_phone.setText(null);
                setNextStep();
                break;
            }
            case R.id.close_view_number_1:
            {
                Log.e(TAG, "close_view_number_1 called");
                et_phone_1.setText(null);
                setNextStep();
                break;
            }
            default:
                break;
        }
    }

    private void gotoPay(){
        Intent intent = new Intent(this,PayMethodActivity.class);
        // The payment screen receives the locally stored phone, not anything typed on this screen.
        intent.putExtra("phone", OtherAppUtil.getLocalPhone());
        startActivity(intent);
    }
    /**
     * Counts non-space characters, e.g. "12 34" gives 4 and "" gives 0; a null string throws.
     */
    private int getLength(String s){
        int length = 0;
        for (int i = 0; i < s.length(); i++){
            if (s.charAt(i) != ' ') {
                length++;
            }
        }
        return length;
    }
    /**
     * AuthTask.authV2 blocks until the Alipay flow returns, so it runs on its own thread and
     * passes its Map back through handlerEnterCode.
     */
    private void alipayAuthV2(final String strOrderString) {
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(LoginByAlipayCompareActivity.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(strOrderString, true);
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                handlerEnterCode.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }
    /**
     * First step of login: the auth info string must come from the server before Alipay can be
     * called, and that network call also must stay off the main thread.
     */
    public void authV2() {
        Runnable getInfoRunnable = new Runnable() {
            @Override
            public void run() {
                //获取授权信息
                String strURL = "http://www.tourapp.example/tour/getAuthInfo";
                String result =  MyApp.getInstance().getAuthInfo(strURL);
                // A non-null string chains straight into alipayAuthV2, which starts a second
                // worker thread; null is reported through the same message tag with a null
                // payload.
                if (result != null) {

                    alipayAuthV2(result);

                } else {
                    Message msg = new Message();
                    msg.what = SDK_AUTH_FLAG;
                    msg.obj = null;
                    handlerEnterCode.sendMessage(msg);
                }

            }
        };
        // 必须异步调用
        Thread getInfoThrad = new Thread(getInfoRunnable);
        getInfoThrad.start();
    }

    // progress
    private void ProgressShow() {
        if (bShowProgress) {
            if (submitProgressDialog == null)
                submitProgressDialog = new DialogPlus(LoginByAlipayCompareActivity.this);
            submitProgressDialog.setCanceledOnTouchOutside(false);
            submitProgressDialog.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
            submitProgressDialog.setDesc(OtherAppUtil.getLangStr("txt_wait"));
            submitProgressDialog.setEditTextStatus(false, "");
            submitProgressDialog.setClose(true);
            submitProgressDialog.show();
        }
    }

    private void ProgressHide() {
        if (submitProgressDialog != null) {
            bShowProgress = false;
            submitProgressDialog.hide();
        }
    }
    /**
     * Called from the handler after a successful Alipay login; the phone, package name and freshly
     * stored Alipay id are sent so the server can return orders and codes.
     */
    private void alipayOrderUpdate(){
        ProgressShow();
        String target_id = MyApp.getInstance().getPackageName();
        String phone = OtherAppUtil.getLocalPhone();
        String alipay_user_id = MyApp.getInstance().getAlipayUserId();
        AsyncTaskAlipayOrderUpdate appUpdateAlipayAsyncTask = new AsyncTaskAlipayOrderUpdate(phone, target_id, alipay_user_id,
                new ServerConnectionReturn() {

                    @Override
                    public void ServerConnectionReturn(IOStatusObject iostatus) {
                        // Status 111 is the only value that leads to parsing the raw response;
                        // every other status goes to the error branch below.
                        if (iostatus.getStatus() == 111) {
                            String result_string = iostatus.getRaw();
                            Log.e("test", result_string);
                            JSONObject json_data = null;
                            int orderlist_status = -1;
                            ProgressHide();
                            try {
                                // A body without the text "status" is taken as success (200); a
                                // body with it is parsed as JSON, and a parse failure leaves -1,
                                // which takes the unpaid-image branch.
                                if (result_string.contains("status")) {
                                    json_data = new JSONObject(result_string); // 要解析的JSON文件
                                    orderlist_status = json_data.getInt("status");
                                } else
                                    orderlist_status = 200;
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            if (orderlist_status == 200) {
                                // Codes are applied only in trial builds; a 200 response in other
                                // builds changes nothing here.
                                if (OtherAppUtil.isTrialApp()) {
                                    List<SerialNumberObject> lt = DataUtil.getCodes(result_string);
                                    // With at least one returned code the app is switched to paid:
                                    // the image changes, the expiry is pushed 99999 days out, and
                                    // each code marked used is passed to setActivateCode.
                                    if(lt.size()>0){
                                        img_top.setImageResource(R.drawable.pay_success2);
                                        OtherAppUtil.setExpireDateByDays(99999);
                                        for(int i=0;i<lt.size();i++){
                                            SerialNumberObject alc=lt.get(i);
                                            if(alc.isUsed)
                                                OtherAppUtil.setActivateCode(alc.serialNumber);
                                        }
                                        // Reapplies button and image state now that the stored
                                        // trial state and Alipay id may have changed.
                                        refreshUI();
                                        Toast.makeText(getApplicationContext(), OtherAppUtil.getLangStr("txt_alipay_login_ok"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                if (is_pay == false) {
                                    img_top.setImageResource(R.drawable.no_pay);
                                }
                            }
                            ProgressHide();
                        } else {
                            ProgressHide();
                            if (is_pay == false) {
                                img_top.setImageResource(R.drawable.no_pay);
                            }
                            // The message depends on connectivity: connected means the server
                            // failed, otherwise the network is blamed.
                            if (MyApp.getInstance().checkNetWorkConnected())
                                Toast.makeText(LoginByAlipayCompareActivity.this,
                                        OtherAppUtil.getLangStr("server_error"), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(LoginByAlipayCompareActivity.this,
                                        OtherAppUtil.getLangStr("network_error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // 必须异步执行
        appUpdateAlipayAsyncTask.execute();
    }
    //验证码倒计时
    private void countDownNext()
    {
        String strText;
        // Once the count drops below zero the label goes back to the get-code text and the button
        // becomes usable again; e.g. from 60 the labels run "60s" down to "0s", then iCount
        // becomes -1 and the next call restores the label.
        if( iCount < 0 ){
            strText = OtherAppUtil.getLangStr("getcode");
            bStartCountDown = false;
            btn_send_verify_code.setEnabled(true);
            Log.e(TAG, "1 countDownNext called bStartCountDown="+bStartCountDown);
        } else {
            if( iCount != 0 ){
                strText=iCount+"s";
            } else {
                strText=iCount+"s";
            }
            iCount--;

            // Schedules the next tick one second later through handlerEnterCode with what set to
            // 0.
            Message msg = new Message();
            msg.what = 0;
            handlerEnterCode.sendMessageDelayed(msg, 1000);
        }

        btn_send_verify_code.setText(strText);
    }

    /**
     * The dialog is configured first but shown only at the end, so the validation failures below
     * return without it ever appearing.
     */
    private void verifyUserAcct(){
        if (submitProgressDialog == null)
            submitProgressDialog = new DialogPlus(LoginByAlipayCompareActivity.this);
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        submitProgressDialog.setDesc(OtherAppUtil.getLangStr("txt_wait"));
        submitProgressDialog.setEditTextStatus(false, "");
        submitProgressDialog.setClose(true);
        // Both entries are trimmed and stripped of spaces before comparing, e.g. " 123 45 "
        // becomes "12345".
        final String phone = et_phone.getText().toString().trim().replaceAll(" ","");
        String phone_1 = et_phone_1.getText().toString().trim().replaceAll(" ","");
        if (!phone.equals(phone_1)){
            DialogPlusUtil.createSimpleDialog(LoginByAlipayCompareActivity.this,
                    OtherAppUtil.getLangStr("tv_infomation"),
                    OtherAppUtil.getLangStr("txt_phone_number_not_equal"));
            return;
        }
        // After normalisation the number must be exactly 11 characters; a matching pair of
        // 10-character numbers is still rejected.
        if (phone.length() != 11){
            DialogPlusUtil.createSimpleDialog(LoginByAlipayCompareActivity.this,
                    OtherAppUtil.getLangStr("tv_infomation"),
                    OtherAppUtil.getLangStr("txt_phone_number_11_digits"));
            return;
        }
        String strGID= OtherAppUtil.getPW(LoginByAlipayCompareActivity.this,phone);
        final String target_id = MyApp.getInstance().getPackageName();
        // Sends the phone, RegisterActivity's country code and app key, the fixed code "111111",
        // the package name and the value from getPW to the server.
        AsyncTaskVerifyUserAcct scAsyncTask = new AsyncTaskVerifyUserAcct(phone, "" + RegisterActivity.locateCode,
                RegisterActivity.appkey, "111111", target_id,
                strGID, new ServerConnectionReturn() {

            @Override
            public void ServerConnectionReturn(IOStatusObject iostatus) {
                if (iostatus.getStatus() == 111) {

                    String result_string = iostatus.getRaw();

                    Log.e("test", result_string);
                    JSONObject json_data = null;
                    int orderlist_status = -1;
                    try {
                        MyApp.saveLog("1 getOrderInfo raw=" + result_string,"getOrderInfo.txt");
                        // The same rule as in alipayOrderUpdate applies: no "status" text means
                        // 200, and a JSON parse failure leaves -1, which shows the invalid-code
                        // toast.
                        if (result_string.contains("status")) {
                            json_data = new JSONObject(result_string); // 要解析的JSON文件
                            orderlist_status = json_data.getInt("status");
                        } else
                            orderlist_status = 200;
                    } catch (JSONException e1) {
                        e1.printStackTrace();

                    }
                    MyApp.saveLog("GetOrderInfoAsyncTask success status=" + orderlist_status,"getOrderInfo.txt");
                    if (orderlist_status == 200) {
                        MyApp.saveLog("2 getOrderInfo raw=" + result_string,"getOrderInfo.txt");
                        submitProgressDialog.dismiss();

                        // 保存手机号码！
                        SharedPreferences settings = MyApp.getInstance().getSharedPreferences("myinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("localphone", phone);
                        editor.commit();
                        //判断是否还有未使用的激活码
                        List<SerialNumberObject> lt = DataUtil.getCodes(result_string);
                        // Stays true when every returned code is used or the list is empty, which
                        // sends the user to buy; any unused code opens code management with the
                        // raw response.
                        boolean noActive = true;
                        for(int i=0;i<lt.size();i++){
                            if(lt.get(i).isUsed)
                                continue;
                            else{
                                noActive = false;
                                break;
                            }
                        }
                        MyApp.saveLog("2 getOrderInfo raw=" + result_string,"getOrderInfo.txt");
                        if(noActive){
                            Intent groupIntent = new Intent(LoginByAlipayCompareActivity.this, PayMethodSelectGroupActivity.class);
                            groupIntent.putExtra("phone", phone);
                            groupIntent.putExtra("strOrderString", "");
                            startActivity(groupIntent);
                        }else{
                            Intent intent = new Intent(LoginByAlipayCompareActivity.this, AuthCodeManageActivity.class);
                            intent.putExtra("codestring", result_string);
                            startActivity(intent);
                        }
                        // Returning here skips the final dismiss, which is not needed because the
                        // dialog was already dismissed above.
                        LoginByAlipayCompareActivity.this.finish();
                        return;
                    } else if (orderlist_status == 468) {
                        Toast.makeText(LoginByAlipayCompareActivity.this,
                                OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginByAlipayCompareActivity.this,
                                OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (MyApp.getInstance().checkNetWorkConnected())
                        Toast.makeText(LoginByAlipayCompareActivity.this,
                                OtherAppUtil.getLangStr("server_error"), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(LoginByAlipayCompareActivity.this,
                                OtherAppUtil.getLangStr("network_error"), Toast.LENGTH_SHORT).show();
                }
                // Reached on every path except success, so the dialog never stays open after a
                // failed check.
                submitProgressDialog.dismiss();
            }
        });
        // Shown only after both validations passed, just before the request starts.
        submitProgressDialog.show();
        scAsyncTask.execute();
    }
}
