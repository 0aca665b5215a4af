/*
 * Shows one recorded trace line inside a GuideInfoFragment, in a frame built in code, and handles
 * the fragment's share and map callbacks. The line is picked by the "type" and "linename" intent
 * extras. Sharing first checks network status, then uploads the line's files with
 * HttpMultipartPostForTrace. An "ok" result in onFinish opens the share sheet with the line's URL.
 * Many methods share the currentTraceLine field; onResume reloads it from TraceCollection when
 * bResume is set and then resets the fragment, and a stored preference decides whether a
 * voice-recording warning appears for lines that contain audio actions.
 */
package com.quarilia.sanyatourism.trace;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.ShowFootPrint_SdkMap;
import com.quarilia.sanyatourism.dialog.CustomAlertDialog;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.total.common.SystemShareUtil;
import com.quarilia.sanyatourism.total.common.YeecaiShareUtil;
import com.quarilia.sanyatourism.total.detail.GuideInfoFragment;
import com.quarilia.sanyatourism.total.widget.DialogPlus;
import com.quarilia.sanyatourism.ui.ShareSelectionDialog;
import com.quarilia.sanyatourism.upload.HttpMultipartPostForTrace;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class TraceLineActivity extends MyActivity implements GuideInfoFragment.OnGuideInfoClickListener ,HttpMultipartPostForTrace.OnHttpMultipartPostForTraceListener, ShareSelectionDialog.OnDialogFinish {
    private String TAG="TraceLineActivity";

    /**
     * Line being shown. It stays null when no extras arrive or TraceCollection finds no match, so
     * startShare, onClick and the JSON getters check it before use.
     */
    TraceLine currentTraceLine = null;
    /**
     * Lookup keys from the intent, kept so onResume can fetch the same line again from
     * TraceCollection.
     */
    int typeInput=-1;
    String  lineMd5Input="";
    /**
     * View id given to the fragment container; createWebView looks up an existing fragment with
     * this same id, so the two uses must agree.
     */
    int resid=288572501;




    //====================
    public static final int BeginUpdate = 1001;
    public static final int UPDATATEXT = 1002;
    public static final int SHARE = 1003;
    public static final int SHAREFAL = 1053;
    TextView upingname;
    Window localWindow;


    private FrameLayout rootView;

    private GuideInfoFragment guideInfoFragment;
    /**
     * Absolute file paths gathered by JXJson, which appends on every call without clearing the
     * list first.
     */
    private List<String> updataList = new ArrayList<>();
    String displaytext = "";
    private CustomAlertDialog mInfoDialog;

    private ClipboardManager mClipboard = null;
    private android.app.AlertDialog dlgs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All setup runs only when extras are present; without them no content view is set and
        // guideInfoFragment stays null.
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
            Log.e(TAG,"bundle is not null");
            typeInput=bundle.getInt("type");
            lineMd5Input=bundle.getString("linename");
            // getTraceline may return null; only the logging below is guarded, and the layout and
            // fragment are still built with a null line.
            currentTraceLine = TraceCollection.getInstance().getTraceline(lineMd5Input,typeInput);

            if(null != currentTraceLine) {
                MyApp.saveLog("-------------  currentTraceLine typeInput=" + typeInput, "TraceCollection.log");
                Log.e("ShowFootPrint_SdkMap", "-------------  currentTraceLine typeInput=" + typeInput);
                Log.e("ShowFootPrint_SdkMap", "-------------  currentTraceLine lineMd5Input=" + lineMd5Input);
                Log.e("ShowFootPrint_SdkMap", "------------- 2222222222222222 currentTraceLine currentTraceLine.actionList.size()=" + currentTraceLine.actionList.size());

                for (int k = 0 ; k< currentTraceLine.actionList.size(); k++){
                    Log.e("ShowFootPrint_SdkMap", "currentTraceLine i=" + currentTraceLine.actionList.get(k).getActionNote());
                }
            }

            // The layout is a full-screen RelativeLayout holding a FrameLayout whose id is resid,
            // and that FrameLayout becomes the fragment container.
            RelativeLayout containerLyt = new RelativeLayout(this);
            containerLyt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            rootView = new FrameLayout(this);
            rootView.setId(resid);
            RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(fl);
            containerLyt.addView(rootView);

            setContentView(containerLyt);

            createWebView(resid,"oncreate");

            //如果设置了语音提醒，则创建一个对话框
            if (audioCount(currentTraceLine)>0&&getReminder()==true)
            createWarningDialog();

        }
    }
    /**
     * Returns 0 when currentTraceLine is null, otherwise counts the type-1 (voice) actions of the
     * given line; for example, actions of types 0, 1, 1 give 2.
     */
    public int audioCount(TraceLine traceLine) {
        if (currentTraceLine == null) {
            return 0;
        }
        int count = 0;
        ArrayList<TraceAction> actionList = traceLine.actionList;
        for (int i = 0; i < actionList.size(); i++) {
            TraceAction action = actionList.get(i);

            // 类型1为语音
            if (action.getType() == 1) {
                count++;
            }
        }
        return count;
    }
    /**
     * Reads the "amrwarning" flag from the "myinfo" preferences, defaulting to true so the warning
     * keeps showing until the user opts out.
     */
    public static boolean getReminder() {
        return MyApp.getInstance().getSharedPreferences("myinfo", MODE_PRIVATE).getBoolean("amrwarning", true);
    }
    public static void setReminder( boolean remind) {
        SharedPreferences.Editor mEditor = MyApp.getInstance().getSharedPreferences("myinfo", MODE_PRIVATE).edit();
        mEditor.putBoolean("amrwarning", remind);
        // commit writes synchronously, so the next getReminder call already sees the new value.
        mEditor.commit();
    }
    /**
     * The checkbox starts unchecked. Only confirming with it ticked turns the reminder off;
     * cancelling leaves the setting unchanged, and touches outside cannot dismiss the dialog.
     */
    private void createWarningDialog() {
        DialogPlus dialog = new DialogPlus(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText(OtherAppUtil.getLangStr("txt_dialog_title"));
        dialog.setDesc(OtherAppUtil.getLangStr("txt_amrwarning"));
        dialog.setCheckText(OtherAppUtil.getLangStr("authorinfo"),false);
        dialog.setPositiveButtonText(OtherAppUtil.getLangStr("btn_confirm"));
        dialog.setNegativeButtonText(OtherAppUtil.getLangStr("btn_cancel"));

        dialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                if (dialog.getCheck().isChecked()){
                    setReminder(false);
                }
                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Reuses a fragment already attached under resid, as after activity recreation, instead of
     * adding a second one. In both cases the fragment is re-initialised with this activity as its
     * click listener and with the current line.
     */
    private void createWebView(int resid,String strFrom) {

        MyApp.saveLog("createWebView strFrom=" + strFrom, "resetTraceLine.log");

             guideInfoFragment = (GuideInfoFragment) getSupportFragmentManager().findFragmentById(resid);
             boolean isNewFragment = guideInfoFragment == null;
             if (isNewFragment) {
                 guideInfoFragment = new GuideInfoFragment();
             }
             guideInfoFragment.init(true,this);
            guideInfoFragment.initTraceLine(currentTraceLine);

            // Only a newly created fragment is added, so the container never gets the same
            // fragment twice.
            if (isNewFragment) {
                getSupportFragmentManager().beginTransaction().add(resid,guideInfoFragment).commit();
            }

    }

    @Override
    public void onClick(int nflag) {
        if (nflag == 1) {
            startShare();
            MyApp.saveLog("\u5237\u65b0webview", "resetTraceLine.log");
        }
        else if (nflag == 2) {
            if (null == currentTraceLine) {
                return;
            }

            final Intent intent = new Intent(this, ShowFootPrint_SdkMap.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            bundle.putString("linename", currentTraceLine.getTraceLineMd5());
            intent.putExtras(bundle);
            bResume=true;
            startActivity(intent);

        }
    }
    public void startUpload() {
        // Needs a non-null currentTraceLine; both callers reach here only after startShare has
        // checked it. The upload reports back through onFinish because this activity is passed as
        // listener.
        List<String> strFiles = currentTraceLine.getUploadFileList();

        HttpMultipartPostForTrace harp = new HttpMultipartPostForTrace(this, strFiles, this.currentTraceLine.getTraceLineMd5(), this);
        harp.execute();
    }

    /**
     * Network status 1 uploads at once, unless the line has no actions, in which case a toast
     * appears instead. Status 2 asks for confirmation first through nowifiifwork, and any other
     * value only shows a network-status toast.
     */
    public void startShare() {
        if (null == currentTraceLine) {
            return;
        }
        Log.e("startShare", " startShare called ming");

        final String lineMd5 = currentTraceLine.getTraceLineMd5();
        long smallTimer = this.currentTraceLine.getMaxTimer();

        int nflag = MyApp.checkNetworkStatus();
        if (nflag == 1) {
            if(this.currentTraceLine.actionList.size() == 0) {
                Toast.makeText(this, OtherAppUtil.getLangStr("txt_msg_tripstoryempty"), Toast.LENGTH_LONG).show();
            } else {
                startUpload();
            }

        } else if (nflag == 2) {
            nowifiifwork(lineMd5, smallTimer);
        } else {
            Toast.makeText(this, OtherAppUtil.getLangStr("txt_network_status_info"), Toast.LENGTH_LONG).show();
        }
    }


    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }
    /**
     * The dialog cannot be dismissed by touching outside. Confirming starts the upload directly,
     * and either button closes the dialog.
     */
    private void nowifiifwork(final String lineMd5, final  long smallTimer) {
        String info = OtherAppUtil.getLangStr("nowifi_ifshare");
        DialogPlus dialog = new DialogPlus(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText(OtherAppUtil.getLangStr("title_wifi_disconnect"));
        dialog.setDesc(info);
        dialog.setPositiveButtonText(OtherAppUtil.getLangStr("txt_confirm_richman"));
        dialog.setNegativeButtonText(OtherAppUtil.getLangStr("btn_cancel"));
        dialog.setEditTextStatus(false,"");
        dialog.setClose(false);

        dialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {

                startUpload();

                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    private void nowifiifwork1(final String lineMd5, final  long smallTimer) {
        // Any earlier info dialog is dismissed before mInfoDialog is replaced, so two confirmation
        // dialogs never stack.
        dismissInfoDialog();
        mInfoDialog = new CustomAlertDialog(TraceLineActivity.this);
        String info = OtherAppUtil.getLangStr("nowifi_ifshare");

        mInfoDialog.setIcon(R.drawable.icon);

        mInfoDialog.setMessage(info);

        mInfoDialog.setPositiveName(OtherAppUtil.getLangStr("btn_ok"));
        mInfoDialog.setNegativeName(OtherAppUtil.getLangStr("text_dialog_cancle"));

        mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInfoDialog.dismiss();
                startUpload();


            }
        });

        mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInfoDialog.dismiss();
            }
        });
        // Showing is skipped while the activity is finishing, because a dialog attached to a
        // finishing activity's window can fail to display.
        if (!isFinishing()) {
            mInfoDialog.show();
        }
    }

    /**
     * Sets the line's last-update time to now, then hands the URL, title and cover image to the
     * system share. Clearing bResume makes the next onResume skip the reload when the share sheet
     * returns.
     */
    private void showShare(final String lineurl, final String strImagefile,  final String strAbs) {
        //分享的时候 更新线路的update时间,设置为当前时间
        currentTraceLine.setLastUpdateTimer(DateUtil.getMillis());
        SystemShareUtil.showShare(TraceLineActivity.this, lineurl, strAbs, strImagefile,OtherAppUtil.getLangStr("app_name"));
        bResume = false;
    }
    /**
     * Expects a JSON array of flat objects. For each "name" value containing "jpg" or "amr" it
     * appends the line folder plus that value, so [{"name":"123.jpg"}] adds folder + "123.jpg".
     * Any parse error stops reading silently and keeps the entries already added.
     */
    public void JXJson(String JsonData) {

        JsonReader reader = null;
        try {
            String e = JsonData;
            reader = new JsonReader(new StringReader(e));
            reader.beginArray();

            while (reader.hasNext()) {
                reader.beginObject();
                String name = null;
                while (reader.hasNext()) {
                    name = reader.nextName();
                    String value;
                    // Every field is read with nextString, so a nested object, array, boolean or
                    // null value throws and ends the parse.
                    value = reader.nextString();
                    if (name.equals("name")) {
                        if (value.contains("jpg")) {
                            updataList.add(DefinitionAdv.getTraceLineFolder(currentTraceLine) +value);


                        }
                        else if (value.contains("amr")) {
                            updataList.add(DefinitionAdv.getTraceLineFolder(currentTraceLine) +value);

                        }

                    }

                }
                reader.endObject();
            }
            reader.endArray();
        } catch (Exception parseException) {
            ;
        } finally {
            // Closing in finally releases the reader whether parsing finished or stopped early.
            if (reader != null) {
                try {
                    reader.close();

                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
            }
        }

    }
    private void getallUploaddata(String jsondata) {
        JXJson(jsondata);
    }
    private String getCurrentTitle() {
        if (null == currentTraceLine) {
            return "";
        } else {
            return currentTraceLine.getLineTitle();
        }

    }


    //获取当前轨迹json->由TracePoint组成
    public String getCurrentFootJson() {
        // Falls back to an empty Info array, so script callers still get valid JSON when no line
        // is loaded.
        if (null != currentTraceLine) {
            return currentTraceLine.getFootLineJson2();
        }
        return "{\"Info\":[]}";

    }
    //获取当前轨迹json->由TracePoint组成
    public String getCurrentFootLineJson() {
        if (null != currentTraceLine) {
            return currentTraceLine.getFootLineJson();
        }
        return "{\"Info\":[]}";

    }

    //获取当前页面的js
    //由getCurrentTitle和getCurrentFootJson等组成
    private String getOfflineJs() {
        String strFootJs = "var ft = {};" ;
                strFootJs += System.getProperty("line.separator") + "ft.getTraceTitle=function(){return '"+TraceLine.escapeJsString(getCurrentTitle())+"'} ";
                strFootJs += System.getProperty("line.separator") + "ft.getCurrentFoot=function(){return '"+getCurrentFootJson()+"'}";
                strFootJs += System.getProperty("line.separator") + "ft.getTitleIcon=function(){return '"+MyApp.getInstance().getPackageName()+".png'}";
                strFootJs += System.getProperty("line.separator") + " var myMd5='"+currentTraceLine.getTraceLineMd5()+"';" + System.getProperty("line.separator");
                strFootJs+="window.Android.getTraceInfo=function(){return '"+getCurrentFootLineJson()+"';}"+System.getProperty("line.separator");
        return strFootJs;

    }

    /**
     * Stays false for the first onResume, so initial creation does not reload the line; onResume
     * sets it true so later returns refresh the line, and showShare clears it so returning from
     * the share sheet skips one reload.
     */
    boolean bResume = false;
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("ShowFootPrint_SdkMap", "onResume called bResume " + bResume);
        if(bResume){
            // Fetched again with the saved keys so the fragment shows the line as TraceCollection
            // currently holds it.
            currentTraceLine = TraceCollection.getInstance().getTraceline(lineMd5Input,typeInput);
            guideInfoFragment.initTraceLine(currentTraceLine);
            guideInfoFragment.resetTraceLine();

        }

        bResume = true;
        Log.e(TAG, "onResume() called");

    }

    @Override
    public void onFinish(String json) {
        // Only a case-insensitive "ok" triggers sharing; null or any other result does nothing.
        // The localized txt_mystory_text pattern receives the app name and then the URL as format
        // arguments.
        if (json != null && json.equalsIgnoreCase("ok")) {
            String lineurl = NetWorkTools.getTraceLineUrl(currentTraceLine.getTraceLineMd5());
            String appName = OtherAppUtil.getLangStr("app_name");
            String linetextService = String.format(OtherAppUtil.getLangStr("txt_mystory_text"), appName, lineurl);
            YeecaiShareUtil.shareAll(TraceLineActivity.this, currentTraceLine.getLineTitle(), linetextService, lineurl, currentTraceLine.getFrontCoverPath());
        }
    }

    @Override
    public void onDialogClicked(boolean bPositive) {
        String lineurl = NetWorkTools.getTraceLineUrl(currentTraceLine.getTraceLineMd5());
        Log.e("startShare", " onFinish called ming bPositiveSelected=" + bPositive);
        if(bPositive){
            showShare(lineurl, currentTraceLine.getFrontCoverPath(),  currentTraceLine.getLineTitle());
        } else {
            if (mClipboard == null) {
                mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            }
            Log.e("shareapp", "share app called shareurl=" + lineurl);
            // Creates a new text clip to put on the clipboard
            ClipData clip = ClipData.newPlainText("urllink", lineurl);
            // Set the clipboard's primary clip.
            mClipboard.setPrimaryClip(clip);
            Toast.makeText(this, OtherAppUtil.getLangStr("txt_copy_url_msg"), Toast.LENGTH_SHORT).show();

        }



    }
    @Override
    public void onCancle() {

    }
}
