/*
 * Shows the About screen: a toolbar plus a fixed three-row list for the about page, the installed
 * version and the disclaimer. onCreate reads the installed versionName, attaches AboutAdapter and
 * starts DownUpdateManifestAsyncTask. That task's onSuccess callback stores the manifest in
 * versionObject and calls readJSON. When the manifest version compares newer, readJSON sets
 * haveNewVersion, builds alertDialog and refreshes row 1, so the adapter shows the update badge
 * and a tap on that row opens the dialog. Ten taps on the toolbar toggle the debug flag and show a
 * dialog of configuration values.
 */
package com.quarilia.sanyatourism.total;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ta.utdid2.android.utils.NetworkUtils;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.floatwindow.FenceTool;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.total.network.DownUpdateManifestAsyncTask;
import com.quarilia.sanyatourism.total.util.WebViewActivity;
import com.quarilia.sanyatourism.total.widget.DialogPlusUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends MyActivity {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private AboutAdapter adapter;
    private String nowVersionString;
    /**
     * Set only in readJSON. alertDialog is assigned in the same branch right after it, so the row
     * click can show the dialog whenever this is true.
     */
    private boolean haveNewVersion;
    private AlertDialog alertDialog;
    private String packageName;
    private static final String updateText="UPDATE_TEXT";
    /**
     * Counts toolbar taps toward the debug toggle; it is reset to 0 each time the toggle fires.
     */
    int clickNum = 0;
    /**
     * Manifest delivered by the update task's onSuccess callback; it stays null until then, and
     * readJSON does nothing while it is null.
     */
    JSONObject versionObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // With about = "About" and app_name = "Tour", the title reads About "Tour".
        toolbar.setTitle(String.format("%s \"%s\"", OtherAppUtil.getLangStr("about"), OtherAppUtil.getLangStr("app_name")));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps 1 to 9 only count; the tenth tap makes clickNum 10, passes the check,
                // toggles and resets, so another ten taps are needed to toggle back.
                clickNum ++;
                if(clickNum > 9){
                    clickNum = 0;
                    boolean isDebugging = DefinitionAdv.getDebugStatus();
                    DefinitionAdv.setDebugStatus(!isDebugging);
                    // The values below are read only to build the dialog text; nothing else in
                    // this listener uses them.
                    String trialmode = OtherAppUtil.getLangStr("trialmode");
                    String feifeiid = OtherAppUtil.getLangStr("feifeiid");
                    String smskey = OtherAppUtil.getLangStr("smskey");
                    String smskey_secret = OtherAppUtil.getLangStr("smskey_secret");
                    String umengstorename = OtherAppUtil.getLangStr("umengstorename");

                    String productgroup = OtherAppUtil.getLangStr("productgroup");
                    String urlbase = NetWorkTools.getBaseUrl();

                    // The mode number becomes a label: 1 gives BEACONGPSMIX, 0 gives BEACONONLY, 2
                    // gives GPSONLY, and any other value leaves the label empty.
                    int guideMode =  FenceTool.getGuiderMode();
                    String GuideMode = "";
                    if(guideMode==1){
                        GuideMode = "BEACONGPSMIX";
                    }
                    else if(guideMode==0){
                        GuideMode = "BEACONONLY";
                    }
                    else if(guideMode==2){
                        GuideMode = "GPSONLY";
                    }

                    String googlekey = OtherAppUtil.getLangStr("googlekey");
                    String anpingkey = OtherAppUtil.getLangStr("anpingkey");
                    String maxaudioplayerNumStr = OtherAppUtil.getLangStr("maxaudioplay");
                    String speaker = OtherAppUtil.getLangStr("speaker");
                    String appseq = OtherAppUtil.getLangStr("appseq");
                    // The first entry prints !isDebugging, which is the state just set, not the
                    // state before the tap.
                    String info = "debug="+(!isDebugging)+"\r\n"+
                            " trialmode="+trialmode+"\r\n"+
                            " feifeiid="+feifeiid+"\r\n"+
                            " smskey="+smskey+"\r\n"+
                            " smskey_secret="+smskey_secret+"\r\n"+
                            " productgroup="+productgroup+"\r\n"+
                            " urlbase="+urlbase+"\r\n"+
                            " GuideMode="+GuideMode+"\r\n"+
                            " googlekey="+googlekey+"\r\n"+
                            " anpingkey="+anpingkey+"\r\n"+
                            " maxaudioplay="+maxaudioplayerNumStr+"\r\n"+
                            " speaker="+speaker+"\r\n"+
                            " appseq="+appseq+"\r\n"+
                            " umengstorename="+umengstorename;

                    DialogPlusUtil.createSimpleDialog(AboutActivity.this, "初始化", info);
                }

            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        adapter = new AboutAdapter();
        PackageManager packageManager = getPackageManager();
        try {
            packageName = getPackageName();
            // If the lookup throws, nowVersionString is left unset and row 1 is bound with that
            // unset value.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            nowVersionString = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The adapter is attached before the manifest download starts, so the three rows render at
        // once; the badge on row 1 appears later through notifyItemChanged(1).
        recyclerView.setAdapter(adapter);
        downloadUpdateManifest();
    }

    private void gotoDisclaimerActivity() {
        MyApp.gotoWebViewActivity(this, OtherAppUtil.getLangStr("txt_disclaimer"), OtherAppUtil.getLangStr("txt_disclaimer_url"));
    }

    /**
     * Serves exactly three rows, identified only by position. Binding sets the text and badge, and
     * each holder's click listener branches on the same positions.
     */
    class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.AboutViewHolder> {

        @Override
        public void onBindViewHolder(AboutViewHolder holder, int position) {
            // Each position maps to one row: 0 is the about entry, 1 the current version and 2 the
            // disclaimer.
            if (position == 0) {
                holder.tv_title.setText(OtherAppUtil.getLangStr("txt_about"));
            } else if (position == 1) {
                holder.tv_title.setText(String.format("%s:%s", OtherAppUtil.getLangStr("current_version_code"), nowVersionString));
            }else if(position == 2){
                holder.tv_title.setText(OtherAppUtil.getLangStr("disclaimer"));
            }

            // The GONE branch is needed because holders are recycled; without it a badge set for
            // row 1 could stay on a holder reused for another row.
            if (haveNewVersion && position == 1) {
                holder.tv_update.setVisibility(View.VISIBLE);
            } else {
                holder.tv_update.setVisibility(View.GONE);
            }
        }

        @Override
        public AboutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_about, parent, false);
            AboutViewHolder aboutViewHolder = new AboutViewHolder(view);
            return aboutViewHolder;
        }

        @Override
        public int getItemCount() {
            // Must match the three position branches in onBindViewHolder and in the click
            // listener.
            return 3;
        }

        public class AboutViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout rl_main;
            public TextView tv_title;
            public TextView tv_update;

            public AboutViewHolder(View itemView) {
                super(itemView);
                rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_update = (TextView) itemView.findViewById(R.id.tv_update);
                tv_update.setText(OtherAppUtil.getLangStr("have_new_version"));
                rl_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The connectivity check runs before the position is read, so every row,
                        // including the about and disclaimer pages, shows the network toast while
                        // offline.
                        if (!NetworkUtils.isConnectInternet(AboutActivity.this)) {
                            Toast.makeText(AboutActivity.this, OtherAppUtil.getLangStr("txt_network_issue"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The position is read at click time, not captured when the holder is
                        // built, because a holder may be rebound to another row.
                        int position = getLayoutPosition();
                        if (position == 1) {
                            if (haveNewVersion) {
                                // Opens the update dialog that readJSON built when it set
                                // haveNewVersion.
                                alertDialog.show();
                            } else {
                                Toast.makeText(AboutActivity.this, OtherAppUtil.getLangStr("newest_version"), Toast.LENGTH_SHORT).show();
                            }
                        } else if(position == 0){
                            Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                            intent.putExtra("url", OtherAppUtil.getLangStr("about_us_url"));
                            startActivity(intent);
                        } else if(position == 2){
                            gotoDisclaimerActivity();
                        }
                    }
                });
            }
        }
    }

    private void downloadUpdateManifest(){
        // The task is given the package name; its callback hands over the parsed manifest for
        // readJSON to use.
        DownUpdateManifestAsyncTask downUpdateManifestAsyncTask = new DownUpdateManifestAsyncTask(packageName, new DownUpdateManifestAsyncTask.OnDownUpdateManifest() {
            @Override
            public void onSuccess(JSONObject versionNameString) {
                versionObject = versionNameString;
                readJSON();
            }
        });
        downUpdateManifestAsyncTask.execute();
    }
    private void readJSON(){
        if(versionObject!=null){
            try {
                // getString throws JSONException when a key is missing, so one missing key skips
                // the whole update check without a badge or toast.
                String newVersionString = versionObject.getString("version");
                String updateString = versionObject.getString("updatedesc");
                // The manifest encodes line breaks and commas as tokens; for example "Fix A#*#Fix
                // B&1C" becomes "Fix A", a line break, then "Fix B,C".
                updateString = updateString.replace("#*#", "\r\n");
                updateString = updateString.replace("&1", ",");

                // The update path runs only when compare returns true for the installed and
                // manifest versions; otherwise the up-to-date toast is shown.
                if (DownUpdateManifestAsyncTask.compare(nowVersionString, newVersionString)) {
                    haveNewVersion = true;
                    // Rebinds only row 1, which makes its badge visible now that haveNewVersion is
                    // true.
                    adapter.notifyItemChanged(1);
                    alertDialog = new AlertDialog.Builder(AboutActivity.this, R.style.total_material_design_alert_dialog).setTitle(OtherAppUtil.getLangStr("txt_dialog_title")).setMessage(updateString).setPositiveButton(OtherAppUtil.getLangStr("download_at_moment"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the store details page for this package. The catch covers
                            // devices where no app handles the market scheme, so the tap then does
                            // nothing.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packageName));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(OtherAppUtil.getLangStr("cancel"), null).create();
                }else{
                    Toast.makeText(AboutActivity.this, OtherAppUtil.getLangStr("newest_version"), Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
