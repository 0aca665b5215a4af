/*
 * Shows the activation codes passed in through the launching intent's "codestring" extra as a list
 * with a header row, lets each code be shared, and offers one button whose job depends on the
 * codes' state. onCreate wires the views and hands the extra to addDataSource, which parses and
 * sorts the codes into the shared dataSource list, then calls refreshAdapter to set the button's
 * label. Pressing the button either verifies the first unused code with the server through
 * activateByCode, or opens the payment method screen and closes this one. onClick chooses between
 * these two paths by reading back the label that refreshAdapter set.
 */
package com.quarilia.sanyatourism.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.total.widget.DialogPlus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's listener for per-row share presses and as the click listener for the
 * purchase button.
 */
public class AuthCodeManageActivity extends BaseAppCompatActivity implements ShowSerialNumberAdapter.ShowSerialNumberAdapterListener, View.OnClickListener
{
  private RecyclerView recyclerView;
  /**
   * When codes exist, index 0 holds the header row and the real codes follow. The list is handed
   * to the adapter once at creation, so changes go through refreshAdapter, which calls
   * notifyDataSetChanged.
   */
  private List<SerialNumberObject> dataSource;
  private ShowSerialNumberAdapter adapter;

  private LinearLayout ll_get_data,ll_not_get_data;
  private ImageView iv_picture, iv_face;
  private TextView tv_name;
  private Button re_purchase;
  private String TAG = "AuthCodeManageActivity";
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_auth_code_manage);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(OtherAppUtil.getLangStr("auth_code_manage"));
    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    toolbar.setNavigationOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        finish();
      }
    });

    ll_get_data = (LinearLayout) findViewById(R.id.ll_get_data);
    iv_picture = (ImageView) findViewById(R.id.iv_picture);
    tv_name = (TextView) findViewById(R.id.tv_name);
    recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    recyclerView.setHasFixedSize(true);
    MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(recyclerView.getContext(),
        LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);

    dataSource = new ArrayList<SerialNumberObject>();
    adapter = new ShowSerialNumberAdapter(dataSource);
    adapter.setShowSerialNumberAdapterListener(this);
    recyclerView.setAdapter(adapter);
    re_purchase = (Button) findViewById(R.id.re_purchase);
    re_purchase.setOnClickListener(this);
    re_purchase.setText(OtherAppUtil.getLangStr("re_purchase"));

    ((TextView)findViewById(R.id.noserver)).setText(OtherAppUtil.getLangStr("auth_code_manage_activity_cannot_connect_to_server"));
    ll_not_get_data = (LinearLayout) findViewById(R.id.ll_not_get_data) ;
    iv_face = (ImageView) findViewById(R.id.iv_face) ;
    iv_face.setImageResource(R.drawable.ic_cannot_connect_server);
    // Both panels start hidden, and addDataSource makes exactly one of them visible.
    ll_get_data.setVisibility(View.GONE) ;
    ll_not_get_data.setVisibility(View.GONE);

    // Stays empty when the intent has no extras or no "codestring" key.
    String codestring = "";
    Bundle extras = getIntent().getExtras();
    if(extras!=null)
    {
      codestring = extras.getString("codestring", "");
    }

    addDataSource(codestring);
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.re_purchase:
        String strOrderCode = OtherAppUtil.getLangStr("txt_order_code");
        // The label equals txt_order_code only when refreshAdapter found an unused code and the
        // app is a trial app. Any other label leads to the payment screen.
        if(re_purchase.getText().equals(strOrderCode))
        {
          // The header row is marked used, so this loop picks the first unused real code in sorted
          // order.
          for(int i=0;i<dataSource.size();i++)
          {
            SerialNumberObject o = dataSource.get(i);
            if(!o.isUsed)
            {
              strCodeSelected = o.serialNumber;
              break;
            }
          }
          activateByCode(strCodeSelected);
        }
        else
        {
          String phone = OtherAppUtil.getLocalPhone();

          Intent itn = new Intent(AuthCodeManageActivity.this, PayMethodSelectGroupActivity.class);
          itn.putExtra("phone", phone);
          itn.putExtra("strOrderString", "");
          itn.putExtra("activateonce", "no");
          startActivity(itn);
          // Closing here means Back from the payment screen does not return to this list.
          finish();
        }
        break;
    }
  }

  String strCodeSelected = "";
  /**
   * Created on the first activation attempt and reused on later presses.
   */
  DialogPlus dialogPlus = null;
  private void activateByCode(String code)
  {
    if(dialogPlus==null)
    {
      dialogPlus = new DialogPlus(AuthCodeManageActivity.this);
    }
    // The dialog is configured before the empty-code check, so an empty code returns without ever
    // showing it.
    dialogPlus.setCanceledOnTouchOutside(false);
    dialogPlus.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
    dialogPlus.setImageVisible(false);
    dialogPlus.setDesc(OtherAppUtil.getLangStr("txt_wait"));

    if(code == null || code.equals(""))
    {
      return ;
    }

    // The app's package name and verify key are sent to the server together with the code.
    final String appname = MyApp.getInstance().getPackageName();
    final String veryfyKey = OtherAppUtil.getVeryfyKey(AuthCodeManageActivity.this);
    AsyncTaskGetCodeVerify getOrderInfoAsyncTask = new AsyncTaskGetCodeVerify(code, appname, veryfyKey, new ServerConnectionReturn()
    {
      @Override
      public void ServerConnectionReturn(IOStatusObject ioStatusObject)
      {
        MyApp.saveLog("HttpRunServerApiAsyncTask return ioStatusObject.getStatus()=" + ioStatusObject.getStatus(), "HttpRunServerApiAsyncTask.txt");
        // Only status 111 leads to parsing the raw body. Any other status goes straight to the
        // error display below.
        if(ioStatusObject.getStatus()==111)
        {
          String raw = ioStatusObject.getRaw();
          Log.e("test", raw);
          // These sentinels stay in place if parsing fails early. Status -1 never matches 200, so
          // a body that cannot be parsed ends in the error display.
          int status=-1, daysLeft = -99999;
          String code = "";
          Log.e(TAG, "GetOrderInfoAsyncTask raw=" + raw);
          // getInt and getString throw on a missing key, so every field after the failing one
          // keeps its default.
          try
          {
            JSONObject heroObject = new JSONObject(raw);
            status = heroObject.getInt("status");
            daysLeft = heroObject.getInt("daysleft");
            code = heroObject.getString("code");
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }

          Log.e(TAG, "GetOrderInfoAsyncTask success status="+status);
          Log.e(TAG, "GetOrderInfoAsyncTask success daysLeft="+daysLeft);
          if(status==200)
          {
            Log.e(TAG, "GetOrderInfoAsyncTask success");
            Log.e("getOrderInfo", "getOrderInfo raw="+raw);

            // The expiry and the code are stored even when daysLeft is negative.
            OtherAppUtil.setExpireDateByDays(daysLeft);
            OtherAppUtil.setActivateCode(code);
            // Zero days left still counts as success. For example, daysLeft 0 shows
            // pay_success_hint1, while -3 shows the expired-code message.
            if(daysLeft>=0)
            {
              Toast.makeText(AuthCodeManageActivity.this, OtherAppUtil.getLangStr("pay_success_hint1"), Toast.LENGTH_SHORT).show();
            }
            else
            {
              Toast.makeText(AuthCodeManageActivity.this, OtherAppUtil.getLangStr("activate_failed_code_expired"), Toast.LENGTH_SHORT).show();
            }
            dialogPlus.dismiss();
            AuthCodeManageActivity.this.finish();
          }
        }
        // Error display: the dialog shakes and the description switches to txt_code_wroing in
        // opaque red (ARGB 0xFFFF0000).
        dialogPlus.shake();
        dialogPlus.setDesc(OtherAppUtil.getLangStr("txt_code_wroing"));
        dialogPlus.getDescTextView().setTextColor(0xFFFF0000);
      }
    });

    // The dialog is shown before the task starts, so the wait text appears while the request runs.
    dialogPlus.show();
    getOrderInfoAsyncTask.execute();
  }

  /**
   * Picks the button state from the list. If every row is used, including the always-used header,
   * the button offers re-purchase. If any row is unused, a trial app gets the order-code label and
   * any other app hides the button.
   */
  private void refreshAdapter()
  {
    adapter.notifyDataSetChanged();
    boolean bAllUsed = true;
    for(int i = 0; i<dataSource.size();i++)
    {
      boolean used = dataSource.get(i).isUsed;
      if(!used)
      {
        bAllUsed = false;
        break;
      }
    }
    if(bAllUsed)
    {
      re_purchase.setText(OtherAppUtil.getLangStr("re_purchase"));
      re_purchase.setVisibility(View.VISIBLE);
    }
    else
    {
      if(OtherAppUtil.isTrialApp(this))
      {
        re_purchase.setText(OtherAppUtil.getLangStr("txt_order_code"));
        re_purchase.setVisibility(View.VISIBLE);
      }
      else
      {
        re_purchase.setVisibility(View.GONE);
      }
    }
  }
  @Override
  public void onShareButtonPress(int index)
  {
    // index is a position in dataSource, which includes the header row at 0.
    share(AuthCodeManageActivity.this, dataSource.get(index).serialNumber);
  }

  private void addDataSource(String codestring)
  {
    List<SerialNumberObject> codes = DataUtil.getCodes(codestring);
    if (codes.size() > 0 )
    {
      // Header row shown above the code list
      SerialNumberObject title = new SerialNumberObject() ;
      // Marked used so that the unused-code searches in onClick and refreshAdapter skip it.
      title.isUsed = true;
      title.serialNumber = (OtherAppUtil.getLangStr("txt_activeate_code"));
      title.strExpDate = (OtherAppUtil.getLangStr("txt_activeate_validtime"));
      title.strStatusLabel = (OtherAppUtil.getLangStr("txt_activeate_status"));
      dataSource.add(title) ;
      // Sorting before appending keeps the header first. This relies on SerialNumberObject being
      // Comparable.
      Collections.sort(codes);
      dataSource.addAll(codes);
      ll_get_data.setVisibility(View.VISIBLE);
      ll_not_get_data.setVisibility(View.GONE);

      iv_picture.setImageResource(R.drawable.icon) ;
      tv_name.setText(OtherAppUtil.getLangStr("app_name")) ;
      // refreshAdapter runs only on this path, so with no codes the button keeps the re_purchase
      // label and visibility set in onCreate.
      refreshAdapter();
    }
    else
    {
      ll_get_data.setVisibility(View.GONE);
      ll_not_get_data.setVisibility(View.VISIBLE);
    }
  }

  private void share(Context context, String sn)
  {
    String appName = YeecaiShareUtil.getShareAppName(context);
    // App type 1 builds the share origin and URL from the main tour's id and type, and returns
    // silently when no main tour is available. Every other type uses id 0 and type 0.
    if(GlobalParam.getCurrentAppType() == 1)
    {
      ITourData oMainTourData = MyApp.getInstance().getMainTourData("MainActivity onDialogClicked");
      if(oMainTourData == null)
      {
        return;
      }
      int id = oMainTourData.getId();
      int type = oMainTourData.getTourType();
      YeecaiShareUtil.shareAll_with_code(context, appName, YeecaiShareUtil.getShareOrigin(context, id, type), YeecaiShareUtil.getShareURL(context, id, type), "", sn, true);
    }
    else
    {
      YeecaiShareUtil.shareAll_with_code(context, appName, YeecaiShareUtil.getShareOrigin(context, 0, 0), YeecaiShareUtil.getShareURL(context, 0, 0), "", sn, true);
    }
  }
}
