/*
 * Runs a payment-success screen that lists the codes parsed from the "code" intent extra under a
 * header row of localized column labels. Each row can share its code, and the start button closes
 * the screen. The codes come from DataUtil.getCodes, are sorted, and are appended after the
 * header. When no code is marked used, one hint is hidden and the other gets new-code text. For
 * app type 1, sharing uses the main tour data's id and type; otherwise it uses zero ids.
 */
package com.quarilia.sanyatourism.pay;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.BaseAppCompatActivity;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.pay.object.SerialNumberObject;
import com.quarilia.sanyatourism.pay.util.DataUtil;
import com.quarilia.sanyatourism.pay.widget.MyLinearLayoutManager;
import com.quarilia.sanyatourism.pay.widget.ShowSerialNumberAdapter;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.common.YeecaiShareUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaySuccessActivity extends BaseAppCompatActivity implements View.OnClickListener
        , ShowSerialNumberAdapter.ShowSerialNumberAdapterListener{

    private LinearLayout ll_recycler_view;

    private RecyclerView recyclerView;
    private ShowSerialNumberAdapter adapter;

    private Button btn_start_use;
    private List<SerialNumberObject> dataSource;

    private TextView tv_pay_success_hint1;
    private TextView tv_pay_success_hint2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);

        //标题头
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(OtherAppUtil.getLangStr("pay_success"));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        ll_recycler_view = (LinearLayout)findViewById(R.id.ll_recycler_view);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        MyLinearLayoutManager myLinearLayoutManager = new MyLinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(myLinearLayoutManager);
        // The list is created before the adapter and shared with it, so rows added later in
        // addDataSource appear after notifyDataSetChanged.
        dataSource = new ArrayList<>();
        adapter = new ShowSerialNumberAdapter(dataSource);
        adapter.setShowSerialNumberAdapterListener(this);
        recyclerView.setAdapter(adapter);


        btn_start_use = (Button)findViewById(R.id.btn_start_use);
        btn_start_use.setText(OtherAppUtil.getLangStr("start_use"));
        btn_start_use.setOnClickListener(this);


        // The list stays hidden until addDataSource has filled it and made it visible.
        ll_recycler_view.setVisibility(View.GONE);

        tv_pay_success_hint1 = (TextView)findViewById(R.id.tv_pay_success_hint1);
        tv_pay_success_hint1.setText(OtherAppUtil.getLangStr("pay_success_hint1"));
        tv_pay_success_hint2 = (TextView)findViewById(R.id.tv_pay_success_hint2);
        tv_pay_success_hint2.setText(OtherAppUtil.getLangStr("pay_success_hint2"));

        Bundle extras = getIntent().getExtras();
        String strCode = "";
        if (extras != null) {
            // Missing extras or a missing "code" key both leave strCode empty, and that empty
            // string is still passed to addDataSource.
            strCode = extras.getString("code", "");
        }
        Log.e("getOrderInfo", "PaySuccessActivity strCode="+strCode);
        addDataSource(strCode);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start_use:
                finish();
                break;
        }
    }


    private void addDataSource(String strCode) {
        List<SerialNumberObject> codes = DataUtil.getCodes(strCode);

        // The header row is a SerialNumberObject whose fields hold column labels. It takes index
        // 0, so the first sorted code sits at index 1 of dataSource.
        SerialNumberObject serialNumberObjectTitle = new SerialNumberObject();
        serialNumberObjectTitle.isUsed = true;
        serialNumberObjectTitle.serialNumber = OtherAppUtil.getLangStr("txt_activeate_code");
        serialNumberObjectTitle.strExpDate = OtherAppUtil.getLangStr("txt_activeate_validtime");
        serialNumberObjectTitle.strStatusLabel = OtherAppUtil.getLangStr("txt_activeate_status");
        dataSource.add(serialNumberObjectTitle);
        // This sorts codes in place by SerialNumberObject's natural ordering before they are
        // appended after the header.
        Collections.sort(codes);
        dataSource.addAll(codes);
        // With no codes, only the header row shows and the start button is disabled.
        if (codes.size()==0) {
            btn_start_use.setEnabled(false);
        }
        ll_recycler_view.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();

        // The header lives only in dataSource, so it never affects this loop. An empty codes list
        // leaves allUnused true, which still hides hint2 and switches hint1 to the new-code text.
        boolean allUnused = true;
        for (int i=0; i<codes.size(); i++) {
            if (codes.get(i).isUsed == true) {
                allUnused = false;
                break;
            }
        }
        if (allUnused) {
            tv_pay_success_hint2.setVisibility(View.GONE);
            tv_pay_success_hint1.setText(OtherAppUtil.getLangStr("pay_success_hint1_newcode"));
        }
    }

    @Override
    public void onShareButtonPress(int position) {
        Log.e("chenmo", ""+position);
        // The position counts the header row, so position 1 shares the first sorted code.
        share(this, dataSource.get(position).serialNumber);
    }

    private void share(Context context, String strCode) {

        // The share text starts from the app name given by YeecaiShareUtil.getShareAppName.
        String sharescript = YeecaiShareUtil.getShareAppName(context);
        if (GlobalParam.getCurrentAppType() == 1) {
            ITourData mainTourData = MyApp.getInstance().getMainTourData("MainActivity onDialogClicked");
            // For app type 1, sharing is skipped entirely when no main tour data is available.
            if (mainTourData == null) {
                return;
            }
            String title = "";
            String content = "";
            int jid = mainTourData.getId();
            int type = mainTourData.getTourType();
            title = YeecaiShareUtil.getShareOrigin(context, jid, type);
            content = YeecaiShareUtil.getShareURL(context, jid, type);
            boolean showCode = true;
            YeecaiShareUtil.shareAll_with_code(context, sharescript, title, content, "", strCode, showCode);
        } else {
            String title = "";
            String content = "";
            // Apps of any other type share the origin and URL built from id 0 and type 0.
            title = YeecaiShareUtil.getShareOrigin(context, 0, 0);
            content = YeecaiShareUtil.getShareURL(context, 0, 0);
            boolean showCode = true;
            YeecaiShareUtil.shareAll_with_code(context, sharescript, title, content, "", strCode, showCode);
        }


    }
}
