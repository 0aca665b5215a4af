/*
 * Lets the user pick a product and pay for it with Alipay, then confirms the payment with the
 * server and stores the resulting activation data. onCreate either fetches the product orders from
 * the server through getOrderInfo or wraps an order string passed in the Intent as a single
 * product. A successful fetch may start startPay(0) automatically. startPay runs the blocking SDK
 * call on a worker thread and returns its result map to mHandler. On a success status, mHandler
 * calls getOrderVerify, which opens LoginByAlipayCompareActivity, or saves the order locally when
 * the server can't be reached. The undiscounted query has to finish first, because it sets
 * dPriceFull, which later discount-code queries subtract from.
 */
package com.quarilia.sanyatourism.pay;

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

public class PayMethodActivity extends BaseAppCompatActivity implements View.OnClickListener, PaymentMethodAdapter.PaymentMethodOnClickListener,
        ProductAdapter.ProductOnClickListener{

    /**
     * Log tag used by the status lines in both server callbacks.
     */
    String TAG = "PayMethodSelectGroupActivity";
    /**
     * The what value the pay thread puts on its Message; handleMessage ignores any other value.
     */
    private static final int SDK_PAY_FLAG = 1;

    private TextView tv_purchase_notes;
    /**
     * Created on the first tap on the purchase notes and reused for later taps.
     */
    DialogPlus dialogPlus = null;

    private RecyclerView rvpaymethod, rvproduct;
    private PaymentMethodAdapter adapterPayment;
    private ProductAdapter adapterProduct;
    /**
     * Shared by getOrderInfo and getOrderVerify: it is created once and reconfigured on every
     * call. Each callback either dismisses it or leaves it open with a result or error text.
     */
    private DialogPlus submitProgressDialog;
    String phone ="";
    /**
     * Defaults to "yes" only when an extras bundle exists without this key; with no extras at all
     * it stays "".
     */
    String activateonce = "";

    /**
     * Filled by addDataSourcePayMethod before the adapter is built. It holds a single Alipay
     * entry, which is what startPay(0) selects.
     */
    private List<PaymentMethodObject> dataSourcePayMethod;

    /**
     * The list the product adapter displays; each successful query clears it and refills it in
     * place, so the adapter keeps the same instance.
     */
    private List<Biz_content> dataSourceProduct = new ArrayList<>();
    /**
     * Only queries made with an empty discount code add to this list, so it holds the undiscounted
     * products next to the displayed ones.
     */
    private List<Biz_content> dataSourceProduct_origial = new ArrayList<>();

    /**
     * Set by product taps and read by startPay; 0 selects the first product. An index outside the
     * list makes startPay do nothing.
     */
    private int indexProduct = 0;

    /**
     * Empty until the cached discount code has been queried once. It makes the cached query run
     * only once, and it decides which query may start the automatic payment.
     */
    private String strDiscountCacheCode = "";
    private EditText et_discount_code;
    private Button btn_apply;
    private LinearLayout ll_discount_code = null;
    /**
     * Code of the last successful product query, "" for an undiscounted one; it is sent to the
     * server when the payment is verified.
     */
    private String strDiscountCode = "";

    private String strGroupName = "";

    /**
     * strProductName and period are copied from the chosen Biz_content in startPay, so the handler
     * and getOrderVerify use the product that was actually paid for.
     */
    private String strProductName = "";
    private int period = 0;

    /**
     * -1 until an undiscounted query succeeds, then the highest total_amount among those products.
     * Example: full maximum 30.00, discounted maximum 24.50, shown discount "5.5" plus the money
     * unit.
     */
    private double dPriceFull = -1;

    /**
     * Starts as the Intent extra; startPay overwrites it with the chosen product's order string.
     */
    String strOrderString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_method_group);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(OtherAppUtil.getLangStr("pay_method"));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        OtherAppUtil.getAppId(PayMethodActivity.this);

        // Missing keys fall back to the defaults given, so later string comparisons never see null
        // from these three fields.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            phone = extras.getString("phone", "");
            strOrderString = extras.getString("strOrderString", "");
            activateonce = extras.getString("activateonce", "yes");
        }

        ll_discount_code = (LinearLayout) findViewById(R.id.ll_discount_code);

        btn_apply = (Button) findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(this);
        btn_apply.setVisibility(View.GONE);

        et_discount_code = (EditText) findViewById(R.id.et_discount_code);
        et_discount_code.setHint(OtherAppUtil.getLangStr("press_discount_code"));

        // Fires a discount query whenever the text length becomes exactly 5, whether by typing the
        // fifth character or deleting the sixth; any other length only hides the apply button.
        et_discount_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 5) {
                    btn_apply.setVisibility(View.VISIBLE);
                    String code = et_discount_code.getText().toString().trim();
                    PayMethodActivity.this.getOrderInfo(code, strGroupName);
                } else {
                    btn_apply.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The payment-method list must be filled before the adapter is built from it.
        rvpaymethod = (RecyclerView) findViewById(R.id.rvpaymethod);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(rvpaymethod.getContext(),
                LinearLayoutManager.VERTICAL, false);
        rvpaymethod.setLayoutManager(layoutManager);
        rvpaymethod.setHasFixedSize(true);
        addDataSourcePayMethod();
        adapterPayment = new PaymentMethodAdapter(dataSourcePayMethod);
        adapterPayment.setPaymentMethodOnClickListener(this);
        rvpaymethod.setAdapter(adapterPayment);

        rvproduct = (RecyclerView) findViewById(R.id.rvproduct);
        MyLinearLayoutManager layoutManagerproduct = new MyLinearLayoutManager(rvproduct.getContext(),
                LinearLayoutManager.VERTICAL, false);
        rvproduct.setLayoutManager(layoutManagerproduct);
        rvproduct.setHasFixedSize(true);
        // The adapter receives both product lists by reference; getOrderInfo mutates them and then
        // calls notifyDataSetChanged.
        adapterProduct = new ProductAdapter(dataSourceProduct, dataSourceProduct_origial);
        adapterProduct.setProductOnClickListener(this);
        rvproduct.setAdapter(adapterProduct);

        // Falls back to the package name when the language string is null or blank.
        strGroupName = OtherAppUtil.getLangStr("productgroup");
        if (strGroupName == null || strGroupName.trim().equals("")) {
            strGroupName = MyApp.getInstance().getPackageName();
        }

        tv_purchase_notes = (TextView) findViewById(R.id.tv_purchase_notes);
        tv_purchase_notes.setOnClickListener(this);
        tv_purchase_notes.setText(OtherAppUtil.getLangStr("purchase_notes"));

        TextView textView_discount_name = (TextView) findViewById(R.id.discount_name);
        textView_discount_name.setText(OtherAppUtil.getLangStr("discount_name"));

        // Without an order string, the product list is fetched from the server. With one, it
        // becomes the only product, with no server query and no automatic payment.
        if (strOrderString.equals("")) {
            getOrderInfo("", strGroupName);
        } else {
            addDataSourceProduct(strOrderString);
        }
    }
    /**
     * Shows the progress dialog and starts an async query with the group, discount code, store
     * name, phone, package name and verify key. The callback parses the product list, works out
     * the discount text, and may schedule payment or a follow-up query.
     */
    private void getOrderInfo(final String strCode, final String groupName) {

        if (submitProgressDialog == null) {
            submitProgressDialog = new DialogPlus(PayMethodActivity.this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        submitProgressDialog.setDesc(OtherAppUtil.getLangStr("txt_wait"));
        submitProgressDialog.setEditTextStatus(false, "");
        submitProgressDialog.setClose(true);

        String strWebsite = OtherAppUtil.getLangStr("umengstorename");

        String secondName = MyApp.getInstance().getPackageName();

        String veryfykey = OtherAppUtil.getVeryfyKey(PayMethodActivity.this);

        AsyncTaskGetOrderInfoGroup task = new AsyncTaskGetOrderInfoGroup(groupName, strCode, strWebsite, phone, secondName, veryfykey, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject result) {
                String strProcessResult = "";
                // Only transport status 111 leads to parsing the body. Any other status shows
                // server_error when the device reports connectivity, and network_error otherwise.
                if (result.getStatus() == 111) {
                    String str = result.getRaw();
                    Log.e("test", str);
                    int status = -1;
                    try {
                        // A body containing "status" is read as a JSON status object. Any other
                        // body is taken as the product list (status 200). If the JSON can't be
                        // parsed, status stays -1 and the server_error text is shown.
                        if (str.contains("status")) {
                            JSONObject jsonObject = new JSONObject(str);
                            status = jsonObject.getInt("status");
                        } else {
                            status = 200;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "GetOrderCodeAsyncTask success status=" + status);

                    if (status == 200) {

                        strDiscountCode = strCode;

                        Log.e("getOrderInfo", "getOrderInfo raw=" + str);
                        // products are separated by "|||", each one holds order, product name and period separated by "||"
                        String[] strArray = str.split("\\|\\|\\|");
                        Log.e("getOrderInfo", "PayMethodSelectGroupActivity=" + strArray.length);
                        dataSourceProduct.clear();
                        double tmp_dPriceFull = 0;
                        for (int i = 0; i < strArray.length; i++) {
                            String strTmp = strArray[i];
                            Log.e("getOrderInfo", "getOrderInfo strTmp=" + strTmp);

                            String[] strSubArray = strTmp.split("\\|\\|");
                            Log.e("getOrderInfo", "getOrderInfo strSubArray.length=" + strSubArray.length);

                            // Entries that don't split into exactly three parts, e.g.
                            // "order||name", are skipped without notice.
                            if (strSubArray.length == 3) {
                                Log.e("getOrderInfo", "getOrderInfo strSubArray[0]=" + strSubArray[0]);
                                Log.e("getOrderInfo", "getOrderInfo strSubArray[1]=" + strSubArray[1]);
                                Log.e("getOrderInfo", "getOrderInfo strSubArray[2]=" + strSubArray[2]);
                                String strOrder = strSubArray[0];
                                String strProductName = strSubArray[1];
                                int productperiod = DataLoad.getIntVal(strSubArray[2].trim());

                                Log.e("getOrderInfo", i + " getOrderInfo strProductName=" + strProductName);
                                Biz_content biz_content = getBizContent(strOrder, strProductName, productperiod);
                                dataSourceProduct.add(biz_content);
                                // Only undiscounted queries feed the original list the adapter
                                // uses for comparison.
                                if (strCode.equals("")) {
                                    dataSourceProduct_origial.add(biz_content);
                                }

                                // Keeps the highest price seen. Example: prices 10.00, 25.00 and
                                // 18.00 leave tmp_dPriceFull at 25.0.
                                double dPrice = Double.parseDouble(biz_content.getTotal_amount());
                                if (tmp_dPriceFull < dPrice) {
                                    tmp_dPriceFull = dPrice;
                                }
                            }
                        }
                        adapterProduct.notifyDataSetChanged();

                        // An undiscounted query sets the full price. A discounted one shows how
                        // much it saves against it, using the single-product message when exactly
                        // one product came back.
                        if (strCode.equals("")) {
                            dPriceFull = tmp_dPriceFull;
                        } else {
                            double dPriceDiscount = (dPriceFull - tmp_dPriceFull);
                            String strMessage = OtherAppUtil.getLangStr("txt_discount_show_max");
                            if (dataSourceProduct.size() == 1) {
                                strMessage = OtherAppUtil.getLangStr("txt_discount_show");
                            }

                            strProcessResult = String.format(strMessage, (formatDecimal(dPriceDiscount, 2) + OtherAppUtil.getMoneyUnit()));
                        }

                        // 随后还有缓存优惠码的查询时，只由那次查询开始支付
                        if (OtherAppUtil.getDiscountCodeCache().equals("") || !strDiscountCacheCode.equals("")) {
                            // Posted to the main thread one second later; it pays with the first
                            // payment method and whatever product indexProduct selects then. With
                            // no cached code, every successful query triggers this, including ones
                            // started by typing a code.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startPay(0);
                                }
                            }, 1000);
                        }
                    } else if (status == 5503) {
                        strProcessResult = OtherAppUtil.getLangStr("txt_wrong_discount_code");
                    } else {
                        strProcessResult = OtherAppUtil.getLangStr("server_error");
                    }
                } else {
                    if (MyApp.getInstance().checkNetWorkConnected()) {
                        strProcessResult = OtherAppUtil.getLangStr("server_error");
                    } else {
                        strProcessResult = OtherAppUtil.getLangStr("network_error");
                    }
                }

                // An empty result means an undiscounted success, so the dialog closes. Errors and
                // discount messages keep it open with that text.
                if (strProcessResult.equals("")) {
                    submitProgressDialog.dismiss();
                } else {
                    submitProgressDialog.setDesc(strProcessResult);
                }

                // Runs after the first query completes, whether or not it succeeded. Setting
                // strDiscountCacheCode before the call keeps the second callback from repeating
                // this, and lets that callback start the payment.
                if (!OtherAppUtil.getDiscountCodeCache().equals("") && strDiscountCacheCode.equals("")) {
                    strDiscountCacheCode = OtherAppUtil.getDiscountCodeCache();
                    PayMethodActivity.this.getOrderInfo(strDiscountCacheCode, strGroupName);
                    ll_discount_code.setVisibility(View.GONE);
                }
            }
        });
        // The dialog is shown before the task starts, so the callback always has an open dialog to
        // dismiss or update.
        submitProgressDialog.show();
        task.execute();
    }

    /**
     * Sends the SDK's result text (URL-encoded) to the server together with phone, product name,
     * activateonce and discount code. The final success or failure decides whether the user moves
     * on or the order is kept locally.
     */
    private void getOrderVerify(final String strOrderString, String phone, String productName, String activateonce, final String discountCode) {
        if (submitProgressDialog == null) {
            submitProgressDialog = new DialogPlus(PayMethodActivity.this);
        }
        submitProgressDialog.setCanceledOnTouchOutside(false);
        submitProgressDialog.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        submitProgressDialog.setDesc(OtherAppUtil.getLangStr("txt_wait"));
        submitProgressDialog.setEditTextStatus(false, "");
        submitProgressDialog.setClose(true);

        String secondName = MyApp.getInstance().getPackageName();

        String veryfykey = OtherAppUtil.getVeryfyKey(PayMethodActivity.this);

        String strOrder = strOrderString;
        try {
            strOrder = URLEncoder.encode(strOrderString, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Appends to the getOrderInfo.log file, like every saveLog call in this class.
        MyApp.saveLog("getOrderVerify productName=" + productName, "getOrderInfo.log");

        AsyncTaskGetOrderCode getOrderVerifyAsyncTask = new AsyncTaskGetOrderCode(phone, productName, secondName, strOrder, veryfykey, activateonce, discountCode, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject result) {
                if (result.getStatus() == 111) {
                    String str = result.getRaw();
                    Log.e("test", str);
                    int status = -1;
                    try {
                        if (str.contains("status")) {
                            JSONObject jsonObject = new JSONObject(str);
                            status = jsonObject.getInt("status");
                        } else {
                            status = 200;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "GetOrderCodeAsyncTask success status=" + status);

                    // On success, the expiry is extended by the paid product's period. Activation
                    // codes marked as used are stored, and the user is sent to
                    // LoginByAlipayCompareActivity. The return skips the local saving below.
                    if (status == 200) {
                        Log.e(TAG, "GetOrderInfoAsyncTask success");

                        Log.e("getOrderInfo", "getOrderInfo raw=" + str);

                        submitProgressDialog.dismiss();
                        OtherAppUtil.setExpireDateByDays(period);

                        DataUtil dataUtil = new DataUtil();
                        List<SerialNumberObject> listSerialNumberObject = dataUtil.getCodes(str);
                        for (int i = 0; i < listSerialNumberObject.size(); i++) {
                            if (listSerialNumberObject.get(i).isUsed) {
                                OtherAppUtil.setActivateCode(listSerialNumberObject.get(i).serialNumber);
                            }
                        }

                        Intent intent = new Intent(PayMethodActivity.this, LoginByAlipayCompareActivity.class);
                        intent.putExtra("phone", OtherAppUtil.getLocalPhone());
                        intent.putExtra("is_pay", true);
                        startActivity(intent);
                        PayMethodActivity.this.finish();
                        return;
                    } else {
                        // Statuses 501 to 504 all show the same code prompt, any other status
                        // shows register_failed, and the return skips the local saving below.
                        if (status == 501) {
                            Toast.makeText(PayMethodActivity.this, OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();
                        } else if (status == 502) {
                            Toast.makeText(PayMethodActivity.this, OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();
                        } else if (status == 503) {
                            Toast.makeText(PayMethodActivity.this, OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();
                        } else if (status == 504) {
                            Toast.makeText(PayMethodActivity.this, OtherAppUtil.getLangStr("press_vaild_code"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PayMethodActivity.this, OtherAppUtil.getLangStr("register_failed"), Toast.LENGTH_SHORT).show();
                        }
                        submitProgressDialog.dismiss();
                        return;
                    }
                } else {
                    if (MyApp.getInstance().checkNetWorkConnected()) {
                        Toast.makeText(PayMethodActivity.this, OtherAppUtil.getLangStr("server_error"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PayMethodActivity.this, OtherAppUtil.getLangStr("network_error"), Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached only when the transport status isn't 111. strOrderString here is the
                // parameter, i.e. the SDK result text, not the field. It is stored along with the
                // discount code, and a dialog shows the no_network_keep_order message.
                submitProgressDialog.dismiss();
                OtherAppUtil.setExpireDateByDays(1000);
                OtherAppUtil.setOrderString(strOrderString);
                OtherAppUtil.setDiscountCode(discountCode);

                String strTitle = OtherAppUtil.getLangStr("txt_dialog_title");
                String strMessage = OtherAppUtil.getLangStr("no_network_keep_order");
                DialogPlusUtil.createSimpleDialog(getContext(), strTitle, strMessage);
            }
            // Inside the anonymous callback, this refers to the callback, so the activity is
            // returned explicitly for the dialog.
            private Context getContext() {
                return PayMethodActivity.this;
            }
        });
        submitProgressDialog.show();
        getOrderVerifyAsyncTask.execute();
    }

    /**
     * URL-decodes the order string, takes the text after "biz_content=" (12 characters) up to the
     * next "&", and parses that JSON with Gson. Example: "a=1&biz_content={...}&c=2" yields
     * "{...}". If Gson throws, the empty Biz_content is kept. The undecoded string is stored,
     * because it is what payV2 receives.
     */
    private Biz_content getBizContent(String strOrderString, String productName, int productperiod) {
        Biz_content biz_content = new Biz_content();
        try {
            String strTmp = URLDecoder.decode(strOrderString, "UTF-8");
            MyApp.saveLog("strTmp=" + strTmp, "getOrderInfo.log");
            int index = strTmp.indexOf("biz_content=");
            String strBiz_content = strTmp.substring(index + 12);
            index = strBiz_content.indexOf("&");
            strBiz_content = strBiz_content.substring(0, index);
            MyApp.saveLog("final strBiz_content=" + strBiz_content, "getOrderInfo.log");
            Gson gson = new Gson();
            try {
                biz_content = gson.fromJson(strBiz_content, Biz_content.class);

                MyApp.saveLog("getTotal_amount=" + biz_content.getTotal_amount(), "getOrderInfo.log");
                MyApp.saveLog("getBody=" + biz_content.getBody(), "getOrderInfo.log");
            } catch (Exception e) {
                e.printStackTrace();
                MyApp.saveLog("e.toString()=" + e.toString(), "getOrderInfo.log");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            MyApp.saveLog("e.toString()=" + e.toString(), "getOrderInfo.log");
        }

        biz_content.orderString = strOrderString;
        biz_content.period = productperiod;
        biz_content.productName = productName;
        MyApp.saveLog("getBizContent strProductName=" + productName, "getOrderInfo.log");
        MyApp.saveLog("getBizContent period=" + productperiod, "getOrderInfo.log");
        MyApp.saveLog("getBizContent strOrderString=" + strOrderString, "getOrderInfo.log");
        return biz_content;
    }

    /**
     * startPay identifies this entry by comparing its name with the same language string, so the
     * two must stay in sync.
     */
    private void addDataSourcePayMethod() {
        if (dataSourcePayMethod == null) {
            dataSourcePayMethod = new ArrayList<>();
        }

        PaymentMethodObject apy1 = new PaymentMethodObject();
        apy1.name = OtherAppUtil.getLangStr("payment_alipay");
        apy1.icon_resid = R.drawable.zfblogo;
        dataSourcePayMethod.add(apy1);

    }

    /**
     * Used when an order string arrives in the Intent. The package name serves as product name and
     * the period is fixed at 99999.
     */
    private void addDataSourceProduct(String strOrderString) {
        dataSourceProduct.clear();
        Biz_content biz_content = getBizContent(strOrderString, MyApp.getInstance().getPackageName(), 99999);
        dataSourceProduct.add(biz_content);
    }

    /**
     * Only the purchase-notes view has a case here; clicks from any other view fall through the
     * switch unhandled.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_purchase_notes:
                if (dialogPlus == null) {
                    dialogPlus = new DialogPlus(this);
                }
                dialogPlus.setCanceledOnTouchOutside(false);
                dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_code_tips_title"));
                dialogPlus.setDesc(OtherAppUtil.getLangStr("txt_code_tips"));
                dialogPlus.setEditTextStatus(false, "");
                dialogPlus.setClose(true);
                dialogPlus.show();
                break;
        }
    }

    /**
     * Created during construction on the main thread, so both the pay result messages and the
     * delayed startPay run there. The unchecked cast relies on only the pay thread sending
     * SDK_PAY_FLAG, with its result Map.
     */
    final private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                Log.e("paymenttest", "resultInfo=" + resultInfo);
                Log.e("paymenttest", "resultStatus=" + resultStatus);
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(PayMethodActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                    Log.e("getOrderInfo", "resultInfo=" + resultInfo);

                    MyApp.saveLog("handleMessage resultInfo=" + resultInfo, "getOrderInfo.log");
                    MyApp.saveLog("handleMessage strProductName=" + strProductName, "getOrderInfo.log");
                    MyApp.saveLog("handleMessage strDiscountCode=" + strDiscountCode, "getOrderInfo.log");
                    MyApp.saveLog("handleMessage activateonce=" + activateonce, "getOrderInfo.log");

                    // Uses the product name and discount code captured when payment started,
                    // together with the SDK's result text.
                    PayMethodActivity.this.getOrderVerify(resultInfo, phone, strProductName, activateonce, strDiscountCode);
                } else {
                    Toast.makeText(PayMethodActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Shows the method name as a toast and acts only when the position is valid and the method is
     * the Alipay entry. It copies the selected product's fields into the activity, then runs the
     * SDK call on a new thread.
     */
    private void startPay(final int position) {
        if (position >= 0 && position < dataSourcePayMethod.size()) {
            PaymentMethodObject pmo = dataSourcePayMethod.get(position);
            Toast.makeText(this, pmo.name, Toast.LENGTH_SHORT).show();

            if (pmo.name.equals(OtherAppUtil.getLangStr("payment_alipay"))) {

                // An out-of-range product index silently does nothing after the toast.
                if (indexProduct < 0 || indexProduct >= dataSourceProduct.size()) {
                } else {
                    Biz_content biz_content = dataSourceProduct.get(indexProduct);
                    strOrderString = biz_content.orderString;
                    strProductName = biz_content.productName;
                    period = biz_content.period;

                    final String orderInfo = strOrderString;

                    MyApp.saveLog("onPaymentMethodItemOnClick strProductName=" + strProductName, "getOrderInfo.log");
                    MyApp.saveLog("onPaymentMethodItemOnClick period=" + period, "getOrderInfo.log");
                    MyApp.saveLog("onPaymentMethodItemOnClick strOrderString=" + strOrderString, "getOrderInfo.log");

                    // the Alipay SDK call blocks, so it runs off the UI thread and reports back through mHandler
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PayMethodActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Log.i("msp", result.toString());

                            // The result map travels to mHandler as msg.obj, tagged with
                            // SDK_PAY_FLAG.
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
        }
    }

    @Override
    public void onPaymentMethodItemOnClick(int position) {
        startPay(position);
    }

    @Override
    public void onProductItemOnClick(int position) {
        indexProduct = position;
        Log.e("ProductViewHolder", "payment和  activity onProductItemOnClick() position=" + position);
    }


    /**
     * Uses the default locale's NumberFormat with at most num fraction digits. Example: 5.456
     * gives "5.46" and 5.0 gives "5"; in a US locale, grouping turns 1234.5 into "1,234.5".
     */
    private String formatDecimal(double dInput, int num) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.setMaximumFractionDigits(num);
        return df.format(dInput);
    }
}
