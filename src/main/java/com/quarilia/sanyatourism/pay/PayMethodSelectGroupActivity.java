/*
 * Lets the user pick one product from a server-supplied list, optionally apply a five-character
 * discount code, and pay for it through the payment SDK, then confirms the payment with the
 * server. onCreate either fetches the product list through getOrderInfo or builds a single entry
 * from an order string passed in the intent. A product tap records indexProduct, and a
 * payment-method tap copies that product's fields into the activity fields. It then runs
 * PayTask.payV2 on a worker thread and posts the result to mHandler. On a success status, mHandler
 * calls getOrderVerify, which on a 200 reply stores expiry and activation data and opens
 * PaySuccessActivity.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.quarilia.sanyatourism.BaseAppCompatActivity;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.pay.object.Biz_content;
import com.quarilia.sanyatourism.pay.object.PayResult;
import com.quarilia.sanyatourism.pay.object.PaymentMethodObject;
import com.quarilia.sanyatourism.pay.object.SerialNumberObject;
import com.quarilia.sanyatourism.pay.util.DataUtil;
import com.quarilia.sanyatourism.pay.widget.MyLinearLayoutManager;
import com.quarilia.sanyatourism.pay.widget.PaymentMethodAdapter;
import com.quarilia.sanyatourism.pay.widget.ProductAdapter;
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

public class PayMethodSelectGroupActivity extends BaseAppCompatActivity implements View.OnClickListener, PaymentMethodAdapter.PaymentMethodOnClickListener, ProductAdapter.ProductOnClickListener {

    String TAG = "PayMethodSelectGroupActivity";

    private RecyclerView rvpaymethod;
    private RecyclerView rvproduct;
    private PaymentMethodAdapter adapterPayment;
    private ProductAdapter adapterProduct;

    /**
     * Both come from the intent extras. activateonce becomes "yes" when extras exist but lack the
     * key, and stays empty when there are no extras at all.
     */
    String phone = "";
    String activateonce = "";

    /**
     * Filled by addDataSourcePayMethod before its adapter is built; onPaymentMethodItemOnClick
     * indexes into it by the tapped position.
     */
    private List<PaymentMethodObject> dataSourcePayMethod;
    /**
     * The list shown by ProductAdapter; getOrderInfo clears and refills this same object, so the
     * adapter only needs notifyDataSetChanged rather than a new list.
     */
    private List<Biz_content> dataSourceProduct = new ArrayList<>();
    /**
     * Appended to only on fetches made without a discount code, and handed to ProductAdapter
     * alongside the current list.
     */
    private List<Biz_content> dataSourceProduct_origial = new ArrayList<>();
    /**
     * Starts at 0, so paying without tapping a product uses the first entry; the range is checked
     * only at pay time.
     */
    private int indexProduct = 0;

    private EditText et_discount_code;
    private TextView tv_purchase_notes;
    private Button btn_apply;
    /**
     * Set once to the cached discount code before the fetch that uses it, so the next callback
     * sees it non-empty and does not start another fetch.
     */
    private String strDiscountCacheCode="";
    private LinearLayout ll_discount_code = null;
    /**
     * Updated only when a fetch returns status 200, so it holds the code whose prices are on
     * screen; the payment handler passes it on to getOrderVerify.
     */
    private String strDiscountCode = "";

    private DialogPlus submitProgressDialog;

    private String strGroupName = "";
    /**
     * strProductName and period are copied from the selected product when payment starts and read
     * later by mHandler and getOrderVerify, after the SDK returns.
     */
    private String strProductName = "";
    private int period = 0;

    /**
     * Highest price from the last fetch made without a code; it stays -1 until such a fetch
     * succeeds, and the discount amount is measured against it.
     */
    private double dPriceFull = -1;

    /**
     * Starts as the order string passed in the intent, then is overwritten with the selected
     * product's order string each time payment starts.
     */
    String strOrderString="";

    private static final int SDK_PAY_FLAG = 1;

    DialogPlus dialogPlus = null;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    Log.e("paymenttest", "resultInfo="+resultInfo);
                    Log.e("paymenttest", "resultStatus="+resultStatus);

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayMethodSelectGroupActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Log.e("getOrderInfo", "resultInfo="+resultInfo);
                        MyApp.saveLog("handleMessage resultInfo="+resultInfo,"getOrderInfo.log");
                        MyApp.saveLog("handleMessage strProductName="+strProductName,"getOrderInfo.log");
                        MyApp.saveLog("handleMessage strDiscountCode="+strDiscountCode,"getOrderInfo.log");
                        MyApp.saveLog("handleMessage activateonce="+activateonce,"getOrderInfo.log");
                        // The SDK's result string is sent on as the order string, together with
                        // the product name, activation flag and discount code saved when payment
                        // started.
                        getOrderVerify(resultInfo,phone,strProductName,activateonce,strDiscountCode);
                    } else {
                        Toast.makeText(PayMethodSelectGroupActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_method_group);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(OtherAppUtil.getLangStr("pay_method"));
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

        OtherAppUtil.getAppId(this);

        Bundle bReceive = this.getIntent().getExtras();
        if (bReceive != null) {
            phone = bReceive.getString("phone", "");
            strOrderString = bReceive.getString("strOrderString", "");
            // Without extras, phone stays empty and is looked up below.
            activateonce = bReceive.getString("activateonce", "yes");
        }
        if (phone.equals("")){
            phone = OtherAppUtil.getLocalPhone();
            // finish() only asks for the activity to close, so the rest of onCreate still runs and
            // still builds the views.
            if (phone.equals("")){
                finish();
            }
        }

        ll_discount_code = (LinearLayout) findViewById(R.id.ll_discount_code);
        btn_apply = (Button) findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(this);
        // Hidden until the code field holds exactly five characters.
        btn_apply.setVisibility(View.GONE);
        et_discount_code = (EditText) findViewById(R.id.et_discount_code);
        et_discount_code.setHint(OtherAppUtil.getLangStr("press_discount_code"));
        et_discount_code.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Reaching exactly five characters starts a fetch straight away, without a tap on
                // the apply button. The trimmed text is sent, so a code with surrounding spaces is
                // sent shorter than five.
                if (s.length() == 5) {
                    btn_apply.setVisibility(View.VISIBLE);
                    String strCode = et_discount_code.getText().toString().trim();
                    getOrderInfo(strCode,strGroupName);
                }else{
                    btn_apply.setVisibility(View.GONE);
                }
            }
        });

        rvpaymethod = (RecyclerView) findViewById(R.id.rvpaymethod);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(rvpaymethod.getContext(), LinearLayoutManager.VERTICAL, false);
        rvpaymethod.setLayoutManager(linearLayoutManager);

        rvpaymethod.setHasFixedSize(true);
        // The list must exist before the adapter is constructed, because the adapter is given this
        // list reference.
        addDataSourcePayMethod();
        adapterPayment = new PaymentMethodAdapter(dataSourcePayMethod);
        adapterPayment.setPaymentMethodOnClickListener(this);
        rvpaymethod.setAdapter(adapterPayment);

        rvproduct = (RecyclerView) findViewById(R.id.rvproduct);
        MyLinearLayoutManager linearLayoutManager1 = new MyLinearLayoutManager(rvproduct.getContext(), LinearLayoutManager.VERTICAL, false);
        rvproduct.setLayoutManager(linearLayoutManager1);

        rvproduct.setHasFixedSize(true);
        // Both product lists are shared with the adapter by reference.
        adapterProduct = new ProductAdapter(dataSourceProduct,dataSourceProduct_origial);
        adapterProduct.setProductOnClickListener(this);
        rvproduct.setAdapter(adapterProduct);

        // Product group sent to the server; if the localized value is null or blank, the package
        // name is used instead.
        strGroupName = OtherAppUtil.getLangStr("productgroup");
        if ((strGroupName==null) || (strGroupName.trim().equals(""))){
            strGroupName = MyApp.getInstance().getPackageName();
        }

        tv_purchase_notes = (TextView) findViewById(R.id.tv_purchase_notes);
        tv_purchase_notes.setOnClickListener(this);
        tv_purchase_notes.setText(OtherAppUtil.getLangStr("purchase_notes"));

        ((TextView)findViewById(R.id.discount_name)).setText(OtherAppUtil.getLangStr("discount_name"));

        // With no order string passed in, the product list comes from the server. Otherwise a
        // single product is built locally from the given string.
        if (strOrderString.equals("")){
            getOrderInfo("",strGroupName);
        }else{
            addDataSourceProduct(strOrderString);
        }
    }

    /**
     * Both the initial load (empty strCode) and discount lookups go through here; one progress
     * dialog is reused by this method and getOrderVerify.
     */
    private void getOrderInfo(String strCode,String groupName){
        if (submitProgressDialog == null){
            submitProgressDialog = new DialogPlus(this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        submitProgressDialog.setDesc(OtherAppUtil.getLangStr("txt_wait"));
        submitProgressDialog.setEditTextStatus(false, "");
        submitProgressDialog.setClose(true);

        final String storename = OtherAppUtil.getLangStr("umengstorename");
        final String packagename = MyApp.getInstance().getPackageName();
        final String token = OtherAppUtil.getVeryfyKey(this);
        AsyncTaskGetOrderInfoGroup asyncTaskGetOrderInfo = new AsyncTaskGetOrderInfoGroup(groupName, strCode, storename, phone, packagename, token, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatus) {
                String strDesc = "";

                // Only status 111 has its raw body parsed. Any other status is reported as a
                // server error when the network is connected, and as a network error when it is
                // not.
                if (ioStatus.getStatus() == 111) {
                    String strRaw = ioStatus.getRaw();
                    Log.e("test", strRaw);

                    int status = -1;
                    try {
                        // A body without the text "status" counts as success (200). A JSON body
                        // uses its numeric status. A parse failure leaves -1, which falls through
                        // to server_error.
                        if (strRaw.contains("status")) {
                            JSONObject jo = new JSONObject(strRaw);
                            status = jo.getInt("status");
                        } else {
                            status = 200;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "GetOrderCodeAsyncTask success status="+status);
                    if (status == 200) {
                        strDiscountCode = strCode;
                        Log.e("getOrderInfo", "getOrderInfo raw="+strRaw);
                        // Entries are separated by "|||" and fields by "||", for example
                        // "A||P1||30|||B||P2||90" gives two products, (A, P1, 30) and (B, P2, 90);
                        // an entry without exactly three fields is skipped.
                        String[] ss = strRaw.split("\\|\\|\\|");
                        Log.e("getOrderInfo", "PayMethodSelectGroupActivity="+ss.length);
                        dataSourceProduct.clear();
                        // highest price among the returned products
                        double dPrice = 0;
                        for (int i=0;i<ss.length;i++){
                            String strTmp = ss[i];
                            Log.e("getOrderInfo", "getOrderInfo strTmp="+strTmp);
                            String[] strSubArray = strTmp.split("\\|\\|");
                            Log.e("getOrderInfo", "getOrderInfo strSubArray.length="+strSubArray.length);
                            if (strSubArray.length==3){
                                Log.e("getOrderInfo", "getOrderInfo strSubArray[0]="+strSubArray[0]);
                                Log.e("getOrderInfo", "getOrderInfo strSubArray[1]="+strSubArray[1]);
                                Log.e("getOrderInfo", "getOrderInfo strSubArray[2]="+strSubArray[2]);
                                String strOrderString = strSubArray[0];
                                String strProductName = strSubArray[1];
                                int period = DataLoad.getIntVal(strSubArray[2].trim());
                                Log.e("getOrderInfo", i+" getOrderInfo strProductName="+strProductName);
                                Biz_content biz_content = getBizContent(strOrderString, strProductName,period);
                                dataSourceProduct.add(biz_content);
                                if (strCode.equals(""))
                                    dataSourceProduct_origial.add(biz_content);
                                // total_amount must hold a numeric string; a non-numeric value
                                // makes parseDouble throw NumberFormatException inside this
                                // callback.
                                double dPriceTmp = Double.parseDouble(biz_content.getTotal_amount());
                                if (dPrice<dPriceTmp)
                                    dPrice = dPriceTmp;
                            }
                        }
                        adapterProduct.notifyDataSetChanged();

                        // A fetch without a code records the top price as the full price. A fetch
                        // with a code reports dPriceFull minus its own top price; for example, 30
                        // and 25.5 give "4.5" followed by the money unit.
                        if (strCode.equals("")){
                            dPriceFull = dPrice;
                        } else {
                            double discountAmount = dPriceFull-dPrice;
                            String strMsg = OtherAppUtil.getLangStr("txt_discount_show_max");
                            // A single product gets the plain discount message; with several, the
                            // max variant is used, since only the top prices are compared.
                            if (dataSourceProduct.size()==1){
                                strMsg = OtherAppUtil.getLangStr("txt_discount_show");
                            }
                            strMsg = String.format(strMsg,formatDecimal(discountAmount, 2)+OtherAppUtil.getMoneyUnit());
                            strDesc = strMsg;
                        }

                    } else if (status == 5503) {
                        strDesc = OtherAppUtil.getLangStr("txt_wrong_discount_code");
                    } else {
                        strDesc = OtherAppUtil.getLangStr("server_error");
                    }
                } else {
                    if (MyApp.getInstance().checkNetWorkConnected()) {
                        strDesc = OtherAppUtil.getLangStr("server_error");
                    } else {
                        strDesc = OtherAppUtil.getLangStr("network_error");
                    }
                }

                // An empty description means a plain successful load, so the dialog closes.
                // Otherwise it stays open to show the discount amount or the error text.
                if (strDesc.equals("")) {
                    submitProgressDialog.dismiss();
                } else {
                    submitProgressDialog.setDesc(strDesc);
                }

                // Runs after every fetch, whatever the status. The first time a cached code
                // exists, one more fetch is made with it and the manual code entry is hidden.
                if (OtherAppUtil.getDiscountCodeCache().equals("") == false){
                    if (strDiscountCacheCode.equals("")) {
                        //优惠码不为空
                        strDiscountCacheCode = OtherAppUtil.getDiscountCodeCache();
                        getOrderInfo(strDiscountCacheCode,strGroupName);
                        ll_discount_code.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The dialog is shown before the task starts, so the callback always has an open dialog to
        // update or dismiss.
        submitProgressDialog.show();
        asyncTaskGetOrderInfo.execute();
    }

    private void getOrderVerify(String strOrderString, String sPhone, String strProductName, String strActivateonce, String strDiscountCode){
        // The unencoded string is kept as a fallback; UTF-8 is a charset every Java platform must
        // support, so the catch below does not run in practice.
        String strOrderStringEncoded = strOrderString;
        if (submitProgressDialog == null){
            submitProgressDialog = new DialogPlus(this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        submitProgressDialog.setDesc(OtherAppUtil.getLangStr("txt_wait"));
        submitProgressDialog.setEditTextStatus(false, "");
        submitProgressDialog.setClose(true);

        final String packagename = MyApp.getInstance().getPackageName();
        final String token = OtherAppUtil.getVeryfyKey(this);
        try {
            strOrderStringEncoded = URLEncoder.encode(strOrderString,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MyApp.saveLog("getOrderVerify productName="+strProductName,"getOrderInfo.log");
        // Sends the phone, product name, package name, URL-encoded payment result, token,
        // activation flag and discount code to the server.
        AsyncTaskGetOrderCode asyncTaskGetOrderInfo = new AsyncTaskGetOrderCode(sPhone,strProductName,packagename,strOrderStringEncoded
                ,token,strActivateonce,strDiscountCode,new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatus) {
                // Status handling matches getOrderInfo: a body without "status" counts as 200, and
                // a JSON parse failure leaves -1.
                if (ioStatus.getStatus()== 111) {
                    String strRaw = ioStatus.getRaw();
                    Log.e("test", strRaw);

                    int status = -1;
                    try {
                        if (strRaw.contains("status")) {
                            JSONObject jo = new JSONObject(strRaw);
                            status = jo.getInt("status");
                        } else {
                            status = 200;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "GetOrderCodeAsyncTask success status="+status);
                    if (status==200) {
                        Log.e(TAG, "GetOrderInfoAsyncTask success");
                        Log.e("getOrderInfo", "getOrderInfo raw="+strRaw);
                        submitProgressDialog.dismiss();
                        // Uses the period field copied from the product when payment started, not
                        // a parameter; for an order string passed in the intent, it is 99999.
                        OtherAppUtil.setExpireDateByDays(period);
                        List<SerialNumberObject> code = DataUtil.getCodes(strRaw);
                        for (int i=0;i<code.size();i++){
                            // Only codes marked isUsed are passed to setActivateCode.
                            if (code.get(i).isUsed)
                                OtherAppUtil.setActivateCode(code.get(i).serialNumber);
                        }
                        // 跳转购买成功页面
                        Intent intentSuccess = new Intent(PayMethodSelectGroupActivity.this, PaySuccessActivity.class);
                        intentSuccess.putExtra("code", strRaw);
                        startActivity(intentSuccess);
                        finish();
                        // Returning here skips the code below, so the order-keeping dialog appears
                        // only when verification does not succeed.
                        return;
                    } else if (status==501) {
                        Toast.makeText(PayMethodSelectGroupActivity.this, OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();
                    } else if (status==502) {
                        Toast.makeText(PayMethodSelectGroupActivity.this, OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();
                    } else if (status==503) {
                        Toast.makeText(PayMethodSelectGroupActivity.this, OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();
                    } else if (status==504) {
                        Toast.makeText(PayMethodSelectGroupActivity.this, OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();
                    } else{
                        Toast.makeText(PayMethodSelectGroupActivity.this, OtherAppUtil.getLangStr("register_failed"), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    if (MyApp.getInstance().checkNetWorkConnected()) {
                        Toast.makeText(PayMethodSelectGroupActivity.this, OtherAppUtil.getLangStr("server_error"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PayMethodSelectGroupActivity.this, OtherAppUtil.getLangStr("network_error"), Toast.LENGTH_SHORT).show();
                    }
                }
                submitProgressDialog.dismiss();

                // Every outcome other than 200 reaches this point and keeps the payment result
                // string and discount code through OtherAppUtil.
                OtherAppUtil.setOrderString(strOrderString);
                OtherAppUtil.setDiscountCode(strDiscountCode);
                String title = OtherAppUtil.getLangStr("txt_dialog_title");
                String desc = OtherAppUtil.getLangStr("no_network_keep_order");
                DialogPlusUtil.createSimpleDialog(getContext(),title,desc);
            }

            private Context getContext() {
                return null;
            }
        });
        submitProgressDialog.show();
        asyncTaskGetOrderInfo.execute();
    }

    /**
     * Decodes the URL-encoded order string and takes the text between "biz_content=" and the next
     * "&". It parses that text with Gson into a Biz_content, then attaches the raw order string,
     * product name and period.
     */
    private Biz_content getBizContent(String strOrderString,String strProductName,int period){
        Biz_content biz_content = new Biz_content();
        try {
            String strTmp = URLDecoder.decode(strOrderString, "UTF-8");
            MyApp.saveLog("strTmp="+strTmp, "getOrderInfo.log");
            // The decoded string must contain "biz_content=" followed later by "&". Without a
            // later "&", the substring end is -1 and throws StringIndexOutOfBoundsException, which
            // neither catch handles.
            strTmp = strTmp.substring(strTmp.indexOf("biz_content=")+12);
            strTmp = strTmp.substring(0,strTmp.indexOf("&"));
            MyApp.saveLog("final strBiz_content="+strTmp, "getOrderInfo.log");
            Gson gson = new Gson();

            try {
                // If Gson throws, biz_content keeps the empty object created above, so the fields
                // set below are still filled in.
                biz_content = gson.fromJson(strTmp, Biz_content.class);
                MyApp.saveLog("getTotal_amount="+biz_content.getTotal_amount(), "getOrderInfo.log");
                MyApp.saveLog("getBody="+biz_content.getBody(), "getOrderInfo.log");
            } catch (Exception e) {
                e.printStackTrace();
                MyApp.saveLog("e.toString()="+e.toString(), "getOrderInfo.log");

            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            MyApp.saveLog("e.toString()="+e.toString(), "getOrderInfo.log");

        }
        // The original, still-encoded string is stored, because this is what payV2 later receives
        // unchanged.
        biz_content.orderString = strOrderString;
        biz_content.period = period;
        biz_content.productName = strProductName;
        MyApp.saveLog("getBizContent strProductName="+strProductName, "getOrderInfo.log");
        MyApp.saveLog("getBizContent period="+period, "getOrderInfo.log");
        MyApp.saveLog("getBizContent strOrderString="+strOrderString, "getOrderInfo.log");
        return biz_content;
    }
    /**
     * Adds one payment entry; onPaymentMethodItemOnClick recognises it by comparing its name with
     * the same localized string.
     */
    private void addDataSourcePayMethod() {
        if (dataSourcePayMethod == null) {
            dataSourcePayMethod = new ArrayList<PaymentMethodObject>();
        }
        PaymentMethodObject pmo = new PaymentMethodObject();
        pmo.name = OtherAppUtil.getLangStr("payment_alipay");
        pmo.icon_resid = R.drawable.zfblogo;
        dataSourcePayMethod.add(pmo);
    }

    /**
     * Builds the only product from the given order string, using the package name as the product
     * name and a period of 99999. No full price is recorded here, so dPriceFull stays -1.
     */
    private void addDataSourceProduct(String strOrderString) {
        dataSourceProduct.clear();
        Biz_content biz_content = getBizContent(strOrderString,MyApp.getInstance().getPackageName(),99999);
        dataSourceProduct.add(biz_content);
    }

    @Override
    public void onClick(View v) {
        // Only the purchase-notes view is handled; it opens an info dialog that is created once
        // and reused.
        if (v.getId()==R.id.tv_purchase_notes){
            if (dialogPlus==null)
                dialogPlus = new DialogPlus(this);
            dialogPlus.setCanceledOnTouchOutside(false);
            dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_code_tips_title"));
            dialogPlus.setDesc(OtherAppUtil.getLangStr("txt_code_tips"));
            dialogPlus.setEditTextStatus(false, "");
            dialogPlus.setClose(true);
            dialogPlus.show();
        }
    }

    @Override
    public void onPaymentMethodItemOnClick(int position) {
        PaymentMethodObject pay = dataSourcePayMethod.get(position);
        Toast.makeText(this, pay.name, Toast.LENGTH_SHORT).show();
        if (pay.name.equals(OtherAppUtil.getLangStr("payment_alipay"))) {
            // If no products have loaded yet, any index fails this check, so only the toast is
            // shown and no payment starts.
            if ((indexProduct>=0) && (indexProduct<dataSourceProduct.size())){
                Biz_content biz_content = dataSourceProduct.get(indexProduct);
                // Copied into fields because mHandler and getOrderVerify read them after the SDK
                // call returns on another thread.
                strOrderString = biz_content.orderString;
                strProductName = biz_content.productName;
                period = biz_content.period;
            }else{
                return;
            }
            final String orderInfo = strOrderString;   // 订单信息
            MyApp.saveLog("onPaymentMethodItemOnClick strProductName="+strProductName, "getOrderInfo.log");
            MyApp.saveLog("onPaymentMethodItemOnClick period="+period, "getOrderInfo.log");
            MyApp.saveLog("onPaymentMethodItemOnClick strOrderString="+strOrderString, "getOrderInfo.log");

            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(PayMethodSelectGroupActivity.this);
                    // payV2 blocks until the payment finishes, which is why it runs on its own
                    // thread; its result map goes to mHandler for handling on the UI thread.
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
    public void onProductItemOnClick(int position) {
        // The position is stored without a range check; onPaymentMethodItemOnClick checks it
        // before use.
        indexProduct = position;
        Log.e("ProductViewHolder", "payment和  activity onProductItemOnClick() position="+position);
    }

    /**
     * Formats with the default locale's NumberFormat, limiting output to d fraction digits; for
     * example, 1234.567 with d=2 gives "1,234.57" in an English locale, and 4.5 gives "4.5".
     */
    private String formatDecimal(double value, int d) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.setMaximumFractionDigits(d);
        return df.format(value);
    }
}
