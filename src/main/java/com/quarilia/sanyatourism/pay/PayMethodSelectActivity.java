/*
 * Shows the amount and goods name of one order and lets the user pay it through the Alipay SDK,
 * with an optional five-character discount code that fetches fresh order info. onCreate either
 * reads an order string passed in the Intent or asks the server for one through getOrderInfo;
 * getBizContent pulls the amount and body out of that string. Tapping the single payment row runs
 * PayTask.payV2 on a worker thread, and mHandler brings the result back to the UI thread, where a
 * "9000" result leads to getOrderVerify and then PaySuccessNewActivity. strOrderString,
 * dPriceFull, strDiscountCode and the shared progress dialog carry state between these steps.
 */
package com.quarilia.sanyatourism.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.quarilia.sanyatourism.BaseAppCompatActivity;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.pay.object.Biz_content;
import com.quarilia.sanyatourism.pay.object.PayResult;
import com.quarilia.sanyatourism.pay.object.PaymentMethodObject;
import com.quarilia.sanyatourism.pay.widget.MyLinearLayoutManager;
import com.quarilia.sanyatourism.pay.widget.PaymentMethodAdapter;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.total.widget.DialogPlus;
import com.quarilia.sanyatourism.total.widget.DialogPlusUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMethodSelectActivity extends BaseAppCompatActivity implements
        View.OnClickListener,
        PaymentMethodAdapter.PaymentMethodOnClickListener {

    String TAG="PayMethodSelectActivity";
    String phone="";
    /**
     * Stays "" when the Intent has no extras, and defaults to "yes" only when extras exist but
     * lack the key; it is passed through unchanged to getOrderVerify.
     */
    String activateonce="";
    private Button btn_apply;
    private EditText et_discount_code;
    /**
     * Set only after the server accepts a code, so the verify request carries the last accepted
     * code, not whatever is currently typed.
     */
    private String strDiscountCode="";

    private TextView tv_purchase_notes;  //购买须知

    private RecyclerView recyclerView;
    private PaymentMethodAdapter adapter;

    private List<PaymentMethodObject> dataSource;

    private DialogPlus submitProgressDialog;
    private TextView tv_amount; //订单金额
    private TextView tv_goods_name; //产品名称
    /**
     * -1 means "not known yet"; setAmountCount fills it on the first price shown, and
     * getOrderInfo("") overwrites it, so later discounted prices can be subtracted from it.
     */
    private double dPriceFull=-1; //原始的付款总金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_method);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(OtherAppUtil.getLangStr("pay_method"));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        OtherAppUtil.getAppId(this);

        //接受旧的页面传值
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            phone = extras.getString("phone", "");
            // Written before the field's own "" initializer matters: field initializers run before
            // onCreate, so this value survives and decides the branch below.
            strOrderString = extras.getString("strOrderString", "");
            activateonce = extras.getString("activateonce", "yes");
        }

        TextView tv2=findViewById(R.id.wait_for_payment_amount);
        tv2.setText(OtherAppUtil.getLangStr("wait_for_payment_amount"));
        TextView tv3=findViewById(R.id.txt_goods_name);
        tv3.setText(OtherAppUtil.getLangStr("goods_name"));

        TextView tv4 = findViewById(R.id.discount_name);
        tv4.setText(OtherAppUtil.getLangStr("discount_name"));
        btn_apply = findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(this);
        btn_apply.setVisibility(View.GONE);

        et_discount_code=findViewById(R.id.et_discount_code);
        et_discount_code.setHint(OtherAppUtil.getLangStr("press_discount_code"));
        // Entering exactly five characters sends a lookup at once; the apply button becomes
        // visible only after the server accepts the code, and any other length hides it again.
        et_discount_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length()==5) { //输入折扣码时
                    // The length test uses the raw text while the request uses the trimmed text,
                    // so a code with surrounding spaces is sent shorter than five characters.
                    String discount_code = et_discount_code.getText().toString().trim();
                    getOrderInfo(discount_code);  //传递新折扣码，查询新的订单信息
                }
                else { //其他时候或者删除
                    btn_apply.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        tv_amount = findViewById(R.id.tv_amount);
        tv_amount.setText(OtherAppUtil.getLangStr("goods_name"));

        tv_goods_name = findViewById(R.id.tv_goods_name);
        tv_goods_name.setText(OtherAppUtil.getLangStr("goods_name"));

        recyclerView=findViewById(R.id.recyclerView);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager (recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);
        addDataSource();
        adapter = new PaymentMethodAdapter(dataSource);
        adapter.setPaymentMethodOnClickListener(this);
        recyclerView.setAdapter(adapter);

        tv_purchase_notes = findViewById(R.id.tv_purchase_notes);
        tv_purchase_notes.setText(OtherAppUtil.getLangStr("purchase_notes"));
        tv_purchase_notes.setOnClickListener(this);

        // With a passed-in order string the amount and name are parsed locally and no request is
        // made; otherwise an undiscounted order is fetched.
        if(strOrderString.equals(""))  //如果是从旧页面切换过来的，不传递参数，如果新页面刷新，会传递订单数据
            getOrderInfo("");
        else {
            Biz_content biz_content = getBizContent(strOrderString);
            String strTotalAmount = biz_content.getTotal_amount();
            String strBody = biz_content.getBody();

            setAmountCount(Double.parseDouble(strTotalAmount));
            setGoodsName(strBody);
        }

    }

    /**
     * Expects an order string of &-joined parameters in which biz_content holds JSON. It
     * URL-decodes the whole string, skips the 12 characters of "biz_content=", and cuts at the
     * next "&". For example "a=1&biz_content={"body":"X","total_amount":"85.00"}&c=2" yields the
     * JSON between the two ampersands. Because the cut ends at "&", biz_content must not be the
     * last parameter. If Gson fails, the empty Biz_content created first is returned.
     */
    private Biz_content getBizContent(String strOrderString){
        Biz_content biz_content=new Biz_content();
        try {
            String strTmp= URLDecoder.decode(strOrderString, "UTF-8");
            MyApp.saveLog("strTmp="+strTmp,"getOrderInfo.log");

            String strBiz_content= strTmp.substring(strTmp.indexOf("biz_content=")+12);
            strBiz_content=strBiz_content.substring(0,strBiz_content.indexOf("&"));

            MyApp.saveLog("final strBiz_content="+strBiz_content,"getOrderInfo.log");

            Gson gson = new Gson();
            try {
                biz_content = gson.fromJson(strBiz_content, Biz_content.class);
                MyApp.saveLog("getTotal_amount="+biz_content.getTotal_amount(),"getOrderInfo.log");
                MyApp.saveLog("getBody="+biz_content.getBody(),"getOrderInfo.log");
            }
            catch (Exception e) {
                e.printStackTrace();
                MyApp.saveLog("e.toString()="+e.toString(),"getOrderInfo.log");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            MyApp.saveLog("e.toString()="+e.toString(),"getOrderInfo.log");
        }

        return biz_content;
    }

    /**
     * Holds the latest order string from the Intent or from the server; startPay hands it to
     * payV2, so each accepted discount changes what is paid.
     */
    String strOrderString="";

    /**
     * An empty strCode asks for the full-price order; a non-empty one asks for the discounted
     * order. The progress dialog is reused: it is dismissed when no message is left to show,
     * otherwise its text is replaced with the result message, so it stays open.
     */
    private void getOrderInfo(String strCode) {
        if (submitProgressDialog == null)
            submitProgressDialog = new DialogPlus(this);
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        submitProgressDialog.setDesc(OtherAppUtil.getLangStr("txt_wait"));
        submitProgressDialog.setEditTextStatus(false, "");
        submitProgressDialog.setClose(true);

        String strPkgName = MyApp.getInstance().getPackageName();
        AsyncTaskGetOrderInfo t = new AsyncTaskGetOrderInfo(strPkgName, strCode, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject iout) {
                int status = -1;
                String msg="";
                // 111 is the only status this callback treats as a completed request; anything
                // else is reported as a server or network error, depending on connectivity.
                if(iout.getStatus()== 111) {
                    String raw = iout.getRaw();
                    Log.e("test",raw);
                    try {
                        // A reply containing "status" is read as a JSON error object; any other
                        // reply is taken to be the order string itself. A JSONException leaves
                        // status at -1, which falls to the server_error message.
                        if(raw.contains("status")) {
                            JSONObject jRes = new JSONObject(raw);
                            status = jRes.getInt("status");
                        }
                        else
                            status=200;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.e(TAG, "GetOrderCodeAsyncTask success status=" + status);
                    if (status == 200) {
                        //保存新的折扣码
                        strDiscountCode=strCode;

                        Log.e("getOrderInfo", "getOrderInfo raw=" + raw);
                        strOrderString = raw;
                        //这里解析字符串，获取body和总金额
                        Biz_content biz_content = getBizContent(raw);
                        String strBody=biz_content.getBody();
                        double dPrice=Double.parseDouble(biz_content.getTotal_amount());

                        // Example: full price 100 and discounted price 85 give a shown discount of
                        // 15 through formatDecimal. Setting msg here keeps the dialog open to show
                        // that discount.
                        if(strCode.equals(""))
                            dPriceFull=dPrice;   //保存原始总价
                        else {
                            double dPricePresebtDiscount = dPriceFull - dPrice;
                            msg = String.format(OtherAppUtil.getLangStr("txt_discount_show"), formatDecimal(dPricePresebtDiscount,2));
                            btn_apply.setVisibility(View.VISIBLE);
                        }

                        setAmountCount(dPrice);
                        setGoodsName(strBody);
                    }
                    else if(status==5503)
                        msg=OtherAppUtil.getLangStr("txt_wrong_discount_code");
                    else
                        msg=OtherAppUtil.getLangStr("server_error");
                } else {
                    if (MyApp.getInstance().checkNetWorkConnected()) {
                        msg=OtherAppUtil.getLangStr("server_error");
                    } else {
                        msg=OtherAppUtil.getLangStr("network_error");
                    }
                }

                if(msg.equals(""))
                    submitProgressDialog.dismiss();
                else
                    submitProgressDialog.setDesc(msg);

            }
        });

        submitProgressDialog.show();
        t.execute();

    }

    /**
     * Sends the Alipay result string to the server with the verify key, package name, activation
     * flag and discount code. On status 200 it clears the saved verify key, opens
     * PaySuccessNewActivity with the raw reply as "code" and returns early. Every other outcome
     * shows a toast, then clears the key, stores the order string and discount code through
     * OtherAppUtil, and shows the no_network_keep_order dialog.
     */
    private void getOrderVerify(String strOrderString, String phone, final String activateonce, final String discount_code) {
        if (submitProgressDialog == null)
            submitProgressDialog = new DialogPlus(this);
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        submitProgressDialog.setDesc(OtherAppUtil.getLangStr("txt_wait"));
        submitProgressDialog.setEditTextStatus(false, "");
        submitProgressDialog.setClose(true);

        String strPkgName = MyApp.getInstance().getPackageName();
        String strVKey=OtherAppUtil.getVeryfyKey(this);
        String strEncode=strOrderString;
        try {
            // The SDK result is URL-encoded before sending; if encoding throws, the unencoded
            // string is sent instead.
            strEncode=URLEncoder.encode(strOrderString,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AsyncTaskGetOrderCode t = new AsyncTaskGetOrderCode(phone, strPkgName,strPkgName,strEncode,strVKey,activateonce,discount_code, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject iout) {
                int status = -1;
                if(iout.getStatus()== 111) {
                    String raw = iout.getRaw();
                    Log.e("test",raw);
                    try {
                        if(raw.contains("status")) {
                            JSONObject jRes = new JSONObject(raw);
                            status = jRes.getInt("status");
                        }
                        else
                            status=200;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.e(TAG, "GetOrderCodeAsyncTask success status=" + status);
                    if (status == 200) {
                        Log.e(TAG, "GetOrderInfoAsyncTask success");
                        Log.e("getOrderInfo", "getOrderInfo raw=" + raw);
                        submitProgressDialog.dismiss();
                        OtherAppUtil.setSavedVerifykey();  //清空保存的VerifyKey
                        Intent mIntent = new Intent(PayMethodSelectActivity.this, PaySuccessNewActivity.class);
                        mIntent.putExtra("code",raw);
                        startActivity(mIntent);
                        finish();
                        // This return skips the failure steps after the if chain, which would
                        // otherwise store the order and show the keep-order dialog after success.
                        return;
                    }
                    else if (status == 501) {
                        Toast.makeText(PayMethodSelectActivity.this, OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();
                    }
                    else if (status == 502) {
                        Toast.makeText(PayMethodSelectActivity.this, OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();
                    }
                    else if (status == 503) {
                        Toast.makeText(PayMethodSelectActivity.this, OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();
                    }
                    else if (status == 504) {
                        Toast.makeText(PayMethodSelectActivity.this, OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(PayMethodSelectActivity.this, OtherAppUtil.getLangStr("register_failed"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (MyApp.getInstance().checkNetWorkConnected()) {
                        Toast.makeText(PayMethodSelectActivity.this, OtherAppUtil.getLangStr("server_error"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PayMethodSelectActivity.this, OtherAppUtil.getLangStr("network_error"), Toast.LENGTH_SHORT).show();
                    }
                }
                submitProgressDialog.dismiss();
                OtherAppUtil.setSavedVerifykey();
                OtherAppUtil.setOrderString(strOrderString);
                OtherAppUtil.setDiscountCode(discount_code);

                String dialogContent=OtherAppUtil.getLangStr("no_network_keep_order");
                DialogPlusUtil.createSimpleDialog(getContext(),OtherAppUtil.getLangStr("txt_dialog_title"),dialogContent);
            }

            private Context getContext() {
                return null;
            }
        });
        submitProgressDialog.show();
        t.execute();
    }

    /**
     * Builds the only payment row, Alipay; startPay recognizes it by this same localized name, so
     * both must use the "payment_alipay" string.
     */
    private void addDataSource() {
        if (dataSource == null)
            dataSource = new ArrayList<>();

        PaymentMethodObject paymentMethodObject = new PaymentMethodObject();
        paymentMethodObject.name = OtherAppUtil.getLangStr("payment_alipay");
        paymentMethodObject.icon_resid = R.drawable.zfblogo;
        dataSource.add(paymentMethodObject);

    }

    /**
     * Prints the double directly, so 85 shows as "RMB 85.0". It sets dPriceFull only when it is
     * still -1, which covers the Intent path where getOrderInfo("") is never called.
     */
    private void setAmountCount (double dprice) {
        if(dPriceFull<0)
            dPriceFull=dprice;
        String strFinal="RMB "+dprice;
        tv_amount.setText(strFinal);
    }

    private void setGoodsName (String strName) {
        tv_goods_name.setText(strName);
    }

    /**
     * Created on the first tap and reused for later taps.
     */
    DialogPlus dialogPlus=null;

    @Override
    public void onClick(View view) {
        // Only the purchase-notes view has a branch here; clicks from other views do nothing.
        if (view.getId() == R.id.tv_purchase_notes) {
            if(dialogPlus==null)
                dialogPlus=new DialogPlus(this);
            dialogPlus.setCanceledOnTouchOutside(false);
            dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_code_tips_title"));
            dialogPlus.setDesc(OtherAppUtil.getLangStr("txt_code_tips"));
            dialogPlus.setEditTextStatus(false, "");
            dialogPlus.setClose(true);
            dialogPlus.show();
        }
    }

    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // Only SDK_PAY_FLAG messages are handled; msg.obj is the result map that payV2
            // returned.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult(); // 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    Log.e("paymenttest","resultInfo="+resultInfo);
                    Log.e("paymenttest","resultStatus="+resultStatus);

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(PayMethodSelectActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Log.e("getOrderInfo", "resultInfo=" + resultInfo);
                        // Reached only for "9000"; resultInfo becomes the order string sent for
                        // server verification together with the last accepted discount code.
                        getOrderVerify(resultInfo, phone, activateonce,strDiscountCode);
                    }
                    else {
                        Toast.makeText(PayMethodSelectActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Positions outside dataSource are ignored. Payment starts only when the row's name equals the
     * localized Alipay label.
     */
    private void startPay(int position) {
        if(position<0 || position>=dataSource.size())
            return;
        PaymentMethodObject paymentMethodObject = dataSource.get(position);
        Toast.makeText(this,paymentMethodObject.name,Toast.LENGTH_SHORT).show();
        if(paymentMethodObject.name.equals(OtherAppUtil.getLangStr("payment_alipay"))) {
            // Copied into a final local, so the pay thread uses the order string current at the
            // tap even if a later discount lookup replaces the field.
            final String orderInfo = strOrderString;   // 订单信息
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // payV2 blocks until the payment flow ends, which is why it runs on a new
                    // thread and returns its result through mHandler.
                    PayTask alipay = new PayTask(PayMethodSelectActivity.this);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Log.i("msp", result.toString());

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    @Override
    public void onPaymentMethodItemOnClick(int position) {
        startPay(position);
    }

    /**
     * Uses the default locale's format with at most digitCount decimals, so 15.456 with 2 gives
     * "15.46", and in an English locale 1234.5 gives "1,234.5".
     */
    private String formatDecimal(double number, int digitCount) {
        DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance();
        nf.setMaximumFractionDigits(digitCount);
        return nf.format(number);
    }

}
