/*
 * Feedback screen with two modes chosen by DefinitionAdv.getDebugStatus(). Regular users fill in
 * title, contact and content fields, and a background thread packs them into a JSON form field and
 * posts it to the userback endpoint. In debug mode the fields are hidden, and the button instead
 * zips the onsite data folder and uploads it with HttpMultipartPost. The worker thread reports
 * back only through sendMessage, and handler turns the codes sendend, senderror and sendfile into
 * toasts, a button reset or finish(). The send button is made unclickable while a send is running
 * and is re-enabled by the error path or by the upload finish callback.
 */
package com.quarilia.sanyatourism;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quarilia.sanyatourism.dialog.CustomAlertDialog;
import com.quarilia.sanyatourism.forshare.ShareClientNew;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.GenUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.service.ZipUtil;
import com.quarilia.sanyatourism.trace.DateUtil;
import com.quarilia.sanyatourism.upload.HttpMultipartPost;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class UserBackActivity extends BaseAppCompatActivity implements
        HttpMultipartPost.OnHttpMultipartPostFinishListener {

    /**
     * Temporary zip built from the onsite folder; uploadAllCalibData writes and uploads it and
     * onHttpMultipartPostFinished deletes it, so both depend on this one path.
     */
    String strUploadFilePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + "onsite.zip";

    private static String TAG = "UserBackActivity";
    private EditText ev_title;
    private EditText ev_connect;
    private EditText ev_context;
    private Button send;
    private CustomAlertDialog mInfoDialog;
    /**
     * Counts taps on the toolbar for the hidden location shortcut; it goes back to 0 each time the
     * shortcut fires.
     */
    int clickNum = 0;

    /**
     * Message codes for handler; sendByRegularUser passes the literal values 1001, 1003 and 1002,
     * which must stay equal to these constants.
     */
    public static final int sendend = 1001;
    public static final int sendfile = 1002;
    public static final int senderror = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_back);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // 标题的文字需在setSupportActionBar之前，不然会无效
        toolbar.setTitle(OtherAppUtil.getLangStr("userback"));
        // 返回键的icon
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // 连续点击标题栏超过10次时切换到当前位置
        toolbar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickNum = clickNum + 1;
                // Fires on the eleventh tap: taps 1 to 10 only raise the counter, tap 11 makes it
                // 11 > 10, resets it to 0 and calls shiftToMyLocation.
                if (clickNum > 10) {
                    clickNum = 0;
                    MyApp.getInstance().shiftToMyLocation(UserBackActivity.this);
                }
            }
        });
        ev_title = (EditText) findViewById(R.id.ev_title);
        ev_title.setHint(OtherAppUtil.getLangStr("edcontact_title"));
        ev_connect = (EditText) findViewById(R.id.ev_connect);
        ev_connect.setHint(OtherAppUtil.getLangStr("edcontact_information"));
        ev_context = (EditText) findViewById(R.id.ev_context);
        ev_context.setHint(OtherAppUtil.getLangStr("edcontact_context"));
        send = (Button) findViewById(R.id.send);
        send.setText(OtherAppUtil.getLangStr("send"));
        send.setOnClickListener(onclicklistener);
        // In debug mode the feedback fields are hidden and the button is relabeled, matching the
        // click listener, which then uploads calibration data instead of sending feedback.
        if (DefinitionAdv.getDebugStatus()){
            ev_title.setVisibility(View.GONE);
            ev_connect.setVisibility(View.GONE);
            ev_context.setVisibility(View.GONE);
            send.setText("发送所有矫正数据到服务器");
        }

    }

    private View.OnClickListener onclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.send) {
                if (DefinitionAdv.getDebugStatus()){
                    uploadAllCalibData();
                }else{
                    sendByRegularUser();
                }
            }

        }

    };

    /**
     * Closes any earlier dialog before a new one replaces mInfoDialog, so repeated empty sends
     * don't stack dialogs.
     */
    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }

    private void uploadAllCalibData(){
        // Disabled first so repeated taps can't start parallel zips and uploads; it is re-enabled
        // only in onHttpMultipartPostFinished.
        send.setClickable(false);
        send.setText("开始发送...");
        // A return of 0 from checkNetworkStatus is treated as no network, and in that case nothing
        // is zipped or uploaded.
        if (MyApp.checkNetworkStatus(MyApp.getInstance()) != 0) {
            try {
                // A zip failure is only printed; the upload below still starts with the same path.
                ZipUtil.zip(DefinitionAdv.SUMMERPALACE_ONSITE_PATH, strUploadFilePath);
            }catch(Exception e){
                e.printStackTrace();
            }
            List<String> folderToUploadArray = new ArrayList<String>();
            folderToUploadArray.add(strUploadFilePath);
            HttpMultipartPost uploadMissionsTask = new HttpMultipartPost(UserBackActivity.this,folderToUploadArray);
            // Registers this activity so that onHttpMultipartPostFinished can delete the zip and
            // restore the button when the task completes.
            uploadMissionsTask.onFinishListener = this;
            uploadMissionsTask.execute();

        }

    }

    private void sendByRegularUser(){
        // The empty-content dialog appears only when all three fields are empty; any one filled
        // field, such as the contact alone, goes on to send.
        if (ev_title.getText().toString().length() <= 0
                && ev_connect.getText().toString().length() <= 0
                && ev_context.getText().toString().length() <= 0) {
            dismissInfoDialog();
            mInfoDialog = new CustomAlertDialog(this);

            final String infoStr = OtherAppUtil.getLangStr("contentempty");
            Log.v("test", "t1 " + infoStr);
            mInfoDialog.setIcon(R.drawable.icon);
            mInfoDialog.setMessage(infoStr);
            mInfoDialog.setPositiveName(OtherAppUtil.getLangStr("btn_ok"));
            mInfoDialog.setNegativeButtonGone();
            mInfoDialog.setPositiveClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mInfoDialog.cancel();
                }
            });

            // Skips showing the dialog if the activity is already closing, so no dialog is
            // attached to a window that is going away.
            if (!isFinishing()) {
                mInfoDialog.show();
            }
        } else {
            if (MyApp.checkNetworkStatus(MyApp.getInstance()) != 0) {

                // The button is relabeled and disabled before the thread starts; only the
                // senderror branch in handler re-enables it, while success finishes the activity.
                send.setText(OtherAppUtil.getLangStr("sending"));
                send.setClickable(false);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String title, connect, context, model, version, time;
                        title = ev_title.getText().toString();
                        connect = ev_connect.getText().toString();
                        context = ev_context.getText().toString();
                        model = android.os.Build.MODEL;
                        try {
                            PackageInfo pInfo = getPackageManager()
                                    .getPackageInfo(getPackageName(), 0);
                            version = pInfo.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            version = "";
                        }

                        time = DateUtil.gettimetake();
                        GenUtil.print(TAG, time);
                        String json_str = "";
                        // Time, model and version are inserted between raw quotes, while the three
                        // user fields go through JSONObject.quote, which escapes any quotes or
                        // control characters the user typed.
                        json_str = "{" + "\"time\":" + "\"" + time + "\"" + ","
                                + "\"model\":" + "\"" + model + "\"" + ","
                                + "\"version\":" + "\"" + version + "\"" + ","
                                + "\"title\":" + JSONObject.quote(title) + ","
                                + "\"connect\":" + JSONObject.quote(connect) + ","
                                + "\"context\":" + JSONObject.quote(context) + "}";
                        // The query carries the DateUtil.gettime() value as id, plus the app
                        // package name.
                        String url = NetWorkTools.getBaseUrl()
                                + "tour/userback?id=" + DateUtil.gettime() + "&packname=" + MyApp.getInstance().getPackageName();
                        Log.e("mypackage", "setusrurl=" + url);
                        Log.e("mypackage", "json=" + json_str);
                        String param = "";
                        try {
                            // The whole JSON text is URL-encoded into a single form field named
                            // json; if encoding throws, param stays empty and an empty body is
                            // posted.
                            param = "json=" + URLEncoder.encode(json_str, "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        Log.e("mypackage", "param=" + param);
                        String responsedata = ShareClientNew.CallHttpPost(url, param);
                        // Success means a non-empty response containing the substring success
                        // anywhere; an empty response and any other response both map to the error
                        // code.
                        if (!responsedata.equals("")) {
                            if (responsedata.indexOf("success") != -1) {
                                sendMessage(1001);
                            } else {
                                sendMessage(1003);
                            }
                        } else {
                            sendMessage(1003);
                        }
                        GenUtil.print(TAG, "responsedata:" + responsedata);
                    }
                }).start();

            } else {
                // No network: only a toast is shown, and the button was never disabled on this
                // path, so the user can retry straight away.
                sendMessage(1002);
            }
        }
    }

    /**
     * Hands the code to handler, which is created with the activity on the main thread, so the
     * worker thread never touches views directly.
     */
    private void sendMessage(int i) {
        Message msg = handler.obtainMessage();
        msg.what = i;
        handler.sendMessage(msg);
    }

    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity began finishing are dropped, so no toast or
            // button update reaches a closing screen.
            if (UserBackActivity.this.isFinishing())
                return;
            switch (msg.what) {
                case sendend:
                    Toast.makeText(UserBackActivity.this,
                            OtherAppUtil.getLangStr("thanksforback"), Toast.LENGTH_SHORT).show();
                    // Success closes the screen, so the button is left disabled.
                    finish();
                    break;
                case senderror:
                    Toast.makeText(UserBackActivity.this,
                            OtherAppUtil.getLangStr("errorback"), Toast.LENGTH_SHORT).show();
                    send.setText(OtherAppUtil.getLangStr("send"));
                    send.setClickable(true);
                    break;
                case sendfile:
                    Toast.makeText(UserBackActivity.this,
                            OtherAppUtil.getLangStr("txt_network_status_info"),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Callback from the HttpMultipartPost task registered in uploadAllCalibData; it acts only in
     * debug mode, deleting the temporary zip and restoring the debug label and clickability.
     */
    @Override
    public void onHttpMultipartPostFinished(HttpMultipartPost source) {
        if (DefinitionAdv.getDebugStatus()){
            FileUtil.delFile(strUploadFilePath);
            send.setText("发送所有矫正数据到服务器");
            send.setClickable(true);
        }
    }

}
