/*
 * Runs a payment screen that offers Google Play as its one payment method and starts a Google Play
 * purchase for a single product id as soon as the screen is created. The billing helper it uses is
 * the static MainActivity.mHelper. The purchase listener only writes log lines; the outcome is
 * worked out in onActivityResult. There the helper first consumes the result, and then its
 * purchase field is read. A non-negative day count sets the expiry, clears the activation code,
 * records the order, sends the activation action and closes the screen. Tapping the Google entry
 * in the list starts the same flow again.
 */
package com.quarilia.sanyatourism.pay;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yeecailib.googlepayment.util.IabHelper;
import com.yeecailib.googlepayment.util.IabResult;
import com.yeecailib.googlepayment.util.Purchase;
import com.quarilia.sanyatourism.BaseAppCompatActivity;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.GooglePlayUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.pay.object.Biz_content;
import com.quarilia.sanyatourism.pay.object.PaymentMethodObject;
import com.quarilia.sanyatourism.pay.util.PayUtil;
import com.quarilia.sanyatourism.pay.widget.MyLinearLayoutManager;
import com.quarilia.sanyatourism.pay.widget.PaymentMethodAdapter;
import com.quarilia.sanyatourism.pay.widget.ProductAdapter;
import com.quarilia.sanyatourism.total.MainActivity;
import com.quarilia.sanyatourism.total.widget.DialogPlus;
import com.quarilia.sanyatourism.tts.AudioPlayUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式选择界面
 */
public class PayMethodSelectGroupForGoogleActivity extends BaseAppCompatActivity implements View.OnClickListener, PaymentMethodAdapter.PaymentMethodOnClickListener
        , ProductAdapter.ProductOnClickListener{
    String TAG = "PayMethodSelectGroupActivity";
    String phone = "";
    String activateonce = "";
    private List<PaymentMethodObject> dataSourcePayMethod;
    private List<Biz_content> dataSourceProduct = new ArrayList<>();
    private PaymentMethodAdapter adapterPayment;
    private ProductAdapter adapterProduct;


    private RecyclerView rvpaymethod;

    private RecyclerView rvproduct;
    private int indexProduct = 0;

    private Button btn_apply;

    private LinearLayout ll_discount_code;
    private EditText et_discount_code;
    private String strDiscountCode = "";

    private String strGroupName = "";

    private String strProductName = "";
    private int period = 0;
    private double dPriceFull = -1;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    private static final int SDK_PAY_FLAG = 1;

    String strOrderString = "";
    private TextView tv_purchase_notes;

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
            public void onClick(View view) {
                //返回上级界面
                finish();
            }
        });

        btn_apply = (Button) findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(this);

        ll_discount_code = (LinearLayout) findViewById(R.id.ll_discount_code);
        // The discount code row starts hidden, and its text watcher does nothing, so
        // strDiscountCode keeps its empty initial value.
        ll_discount_code.setVisibility(View.GONE);

        et_discount_code = (EditText)findViewById(R.id.et_discount_code);
        et_discount_code.setHint(OtherAppUtil.getLangStr("press_discount_code"));
        et_discount_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        rvpaymethod = (RecyclerView) findViewById(R.id.rvpaymethod);
        //设置layoutManager
        MyLinearLayoutManager myLinearLayoutManager = new MyLinearLayoutManager(rvpaymethod.getContext(), LinearLayoutManager.VERTICAL, false);
        rvpaymethod.setLayoutManager(myLinearLayoutManager);
        //设置adapter
        rvpaymethod.setHasFixedSize(true);
        // This must run before the adapter is built: the adapter receives dataSourcePayMethod,
        // which is still null until addDataSourcePayMethod creates it.
        addDataSourcePayMethod();
        adapterPayment = new PaymentMethodAdapter(dataSourcePayMethod);
        adapterPayment.setPaymentMethodOnClickListener((PaymentMethodAdapter.PaymentMethodOnClickListener) this);
        rvpaymethod.setAdapter(adapterPayment);


        rvproduct = (RecyclerView) findViewById(R.id.rvproduct);
        //设置layoutManager
        MyLinearLayoutManager gridLayoutManager =
                new MyLinearLayoutManager(rvproduct.getContext(), LinearLayoutManager.VERTICAL, false);

        rvproduct.setLayoutManager(gridLayoutManager);
        //设置adapter
        rvproduct.setHasFixedSize(true);
        // The product adapter is bound to dataSourceProduct, which starts as an empty list, so the
        // product list opens with no rows.
        adapterProduct = new ProductAdapter(dataSourceProduct);
        adapterProduct.setProductOnClickListener(this);
        rvproduct.setAdapter(adapterProduct);

        strGroupName = OtherAppUtil.getLangStr("productgroup");
        //没有产品组名时用包名代替
        if (strGroupName == null || strGroupName.trim().equals("")) {
            strGroupName = MyApp.getInstance().getPackageName();
        }

        // The purchase-notes view is wired to onClick but hidden straight away, so its dialog only
        // opens if the view is made visible.
        tv_purchase_notes = (TextView)findViewById(R.id.tv_purchase_notes);
        tv_purchase_notes.setOnClickListener(this);
        tv_purchase_notes.setText(OtherAppUtil.getLangStr("purchase_notes"));
        tv_purchase_notes.setVisibility(View.GONE);
        TextView discount_name = (TextView)findViewById(R.id.discount_name);
        discount_name.setText(OtherAppUtil.getLangStr("discount_name"));

        // The purchase starts right away in onCreate, before the user taps anything, using the one
        // SKU returned by GooglePlayUtil.getSingleSku.
        String strProductId = GooglePlayUtil.getSingleSku();
        launchPurchaseFlow(strProductId);

    }


    private void launchPurchaseFlow(String strProductId) {
        MyApp.saveLog("1 strProductId: " + strProductId, "googlepayment.txt");
        MyApp.saveLog("2 strProductId: " + strProductId, "googlepayment.txt");
        // Needs MainActivity.mHelper to exist already. RC_REQUEST is the request code the helper
        // later matches in onActivityResult, when the purchase screen returns.
        MainActivity.mHelper.launchPurchaseFlow(PayMethodSelectGroupForGoogleActivity.this,
                strProductId, RC_REQUEST,
                mPurchaseFinishedListener, "");
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // This only logs the result and the purchase. Expiry, order and activation are handled in
        // onActivityResult, not in this callback.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            MyApp.saveLog("Purchase successfully finished: " + result
                    + ", purchase: " + purchase, "googlepayment.txt");
            MyApp.saveLog("Start to regist into aliyun database", "googlepayment.txt");
        }
    };

    /**
     * 返回参数
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        MyApp.saveLog("onActivityResult("+requestCode + ","+ resultCode + ","+ data, "googlepayment.txt");
        // Pass on the activity result to the helper for handling
        if (MainActivity.mHelper == null) return;
        // The helper returns false when it does not recognise the request code, and the result
        // then goes to the base activity.
        if (!MainActivity.mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            MyApp.saveLog(" mHelper.handleActivityResult is not true  ", "googlepayment.txt");
            super.onActivityResult(requestCode, resultCode, data);

        } else {
            MyApp.saveLog(" mHelper.handleActivityResult is true  ", "googlepayment.txt");
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
        // This check runs whether or not the helper handled the result, and reads whatever
        // purchase the helper currently holds.
        if (MainActivity.mHelper.purchase != null) {
            MainActivity.mHelper.purchase.getSku();
            // GooglePlayUtil.getDaysLeft is called with null as its first argument and the
            // helper's purchase as its second.
            int iDaysLeft = GooglePlayUtil.getDaysLeft(null, MainActivity.mHelper.purchase);
            MyApp.saveLog("iDaysLeft = " + iDaysLeft, "googlepayment.txt");
            // Zero counts as activated. For example, 0 days left sets the expiry by 0 days and
            // finishes the screen, while -1 only logs that the machine is not activated and the
            // screen stays open.
            if(iDaysLeft>=0) {
                OtherAppUtil.setExpireDateByDays(iDaysLeft);
                OtherAppUtil.setActivateCode("");
                PayUtil.addGoogleOrder(PayMethodSelectGroupForGoogleActivity.this);
                MyApp.saveLog("机器已经激活", "googlepayment.txt");
                AudioPlayUtil.sendActivateAction();
                MyApp.saveLog("Consumption successful. Provisioning.", "googlepayment.txt");
                // Closing here returns the user to the previous screen only after expiry, code,
                // order and activation action are all done.
                finish();
            }else{
                MyApp.saveLog("机器未激活", "googlepayment.txt");
            }
        } else {
            MyApp.saveLog(" purchase is null ", "googlepayment.txt");
        }
    }

    //填充
    private void addDataSourcePayMethod() {
        // The list is created on first use, and each call appends one more Google entry. Calling
        // this twice would show the Google method twice.
        if (dataSourcePayMethod == null) {
            dataSourcePayMethod = new ArrayList();
        }

        PaymentMethodObject paymentMethodObject = new PaymentMethodObject();
        paymentMethodObject.name = OtherAppUtil.getLangStr("payment_google");
        paymentMethodObject.icon_resid = R.drawable.gwlogo;
        dataSourcePayMethod.add(paymentMethodObject);

    }

    DialogPlus dialogPlus = null;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_purchase_notes:
                // One dialog is created and then reused; its title, text and flags are set again
                // before every show.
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

    //点击了某一个支付方式
    @Override
    public void onPaymentMethodItemOnClick(int position) {

        // The position indexes dataSourcePayMethod, which holds a single entry here, so the only
        // valid value is 0.
        PaymentMethodObject pmo = dataSourcePayMethod.get(position);
        Toast.makeText(this, pmo.name, Toast.LENGTH_SHORT).show();
        // The entry is found by its localized display name, compared with the same language key
        // used to build it in addDataSourcePayMethod.
        if (pmo.name.equals(OtherAppUtil.getLangStr("payment_google"))) {
            String strProductId = GooglePlayUtil.getSingleSku();
            launchPurchaseFlow(strProductId);
        }

    }


    //点击了某一个产品
    @Override
    public void onProductItemOnClick(int position) {
        // This only records the chosen index; nothing else in this class reads indexProduct.
        indexProduct = position;
        Log.e("ProductViewHolder", "payment和  activity onProductItemOnClick() position="+position);
    }


    /**
     * Formats with the default locale's number format, capped at the given number of fraction
     * digits. For example, formatDecimal(1234.5678, 2) gives "1,234.57" in a US locale, using
     * grouping and the format's default half-even rounding.
     */
    private String formatDecimal(double num, int number) {
        DecimalFormat df = (DecimalFormat) NumberFormat
                .getInstance();
        df.setMaximumFractionDigits(number);

        String string = df.format(num);
        return string;
    }
}
