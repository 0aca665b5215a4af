/*
 * Shows the user's downloads on two pages, in progress first and finished second, built from
 * DownloadService's download list and kept current by broadcasts. initData splits the service's
 * records by isDownload, marks in-progress records that the service is not queuing as paused,
 * sorts the finished ones and hands both lists to the fragments. It runs on create, on every
 * resume, and when the sub-download screen returns without RESULT_OK. A receiver registered in
 * onCreate and unregistered in onDestroy forwards success, progress, pause, delete and unzip
 * events to the fragments. A long press on a finished item opens a confirm dialog whose delete
 * button removes that tour's files, database rows and list entry, then broadcasts a delete event.
 */
package com.quarilia.sanyatourism.total.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.total.fragment.MyFragment;
import com.quarilia.sanyatourism.total.model.DownloadDataPackageObject;
import com.quarilia.sanyatourism.total.model.OnRecyclerOnClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadActivity extends MyActivity {


    /**
     * Used as the logcat tag, and through Loge as the base of the log file name, giving
     * "DownloadActivity.txt".
     */
    private String TAG = "DownloadActivity";

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DownloadFragment downloadFragment;
    private DownloadingFragment downloadingFragment;
    /**
     * Holds records whose isDownload is true, sorted oldest download_time first;
     * downloadProgressList holds all the others. initData clears and refills both in place before
     * giving them to the fragments.
     */
    private List<DownloadDataBaseObject> downloadSuccessList;
    private List<DownloadDataBaseObject> downloadProgressList;
    /**
     * Built once in registerReceiver; onDestroy unregisters it only if it was created.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * 是否是单景点版启动
     */
    private boolean isFromSingleVersion = false;
    /**
     * The package passed in the "object" extra; it is read only when isFromSingleVersion is true,
     * to open SelectSubDownloadActivity.
     */
    private DownloadDataPackageObject downloadDataPackageObject;
    boolean stopResume = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The download list is read from DownloadService, so the service is started here unless
        // its static flag says it is already running.
        if (!DownloadService.isServiceStart) {
            DownloadService.startDownloadService(this);
        }

        // Extras are optional; without them the activity runs in the normal mode and the menu
        // action opens the main voice activity.
        if (getIntent().getExtras() != null) {
            isFromSingleVersion = getIntent().getExtras().getBoolean("isFromSingleVersion", false);
            downloadDataPackageObject = (DownloadDataPackageObject) getIntent().getExtras().getSerializable("object");
        }

        // The lists must exist before initData, which clears and fills them.
        downloadSuccessList = new ArrayList<>();
        downloadProgressList = new ArrayList<>();
        setContentView(R.layout.total_activity_download);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setTitle(OtherAppUtil.getLangStr("my_download"));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Page order matters: the downloading page is index 0 and the finished page is index 1,
        // which checkListSize relies on when it switches pages.
        List<MyFragment> list = new ArrayList<>();
        downloadFragment = new DownloadFragment();
        downloadFragment.setTitle(OtherAppUtil.getLangStr("download_ok"));
        // Only the finished page gets the long-press listener, so delete is offered for finished
        // downloads alone.
        downloadFragment.setOnRecyclerOnLongClickListener(onDownloadItemLongClickListener);
        downloadingFragment = new DownloadingFragment();
        downloadingFragment.setTitle(OtherAppUtil.getLangStr("downloading"));
        list.add(downloadingFragment);
        list.add(downloadFragment);
        DownloadFragmentPagerAdapter adapter = new DownloadFragmentPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        Loge(TAG, "onCreate called");
        initData();

        // Registered after initData, so incoming events update fragments that already hold their
        // lists.
        registerReceiver();
    }

    /**
     * Rebuilds both lists from the service's current records, so repeated calls give the same
     * split rather than adding duplicates.
     */
    private void initData() {
        downloadSuccessList.clear();
        downloadProgressList.clear();

        for (DownloadDataBaseObject object : DownloadService.getDownloadList()) {
            boolean b = object.isDownload();
            Loge(TAG, "query" + b + "," + object.tour_name + "," + object.isDownloadAudio + "," + object.isDownloadData);
            if (b) {
                downloadSuccessList.add(object);
                Loge(TAG, TAG + object.tour_name + "已经下载");
            } else {
                // p is -1 when the service has no queued or running job for this tour.
                int p = DownloadService.getWaitListPosition(object.tour_id, object.tour_type);

                // For example, a record left with data status 1 and audio status 0 while the
                // service is not working on it gets both statuses set to 2, so the page offers
                // resume instead of showing a stalled download.
                if (p == -1) {
                    //不在下载队列，置为暂停
                    if (object.dataDownloadStatus == 1 ||
                            object.audioDownloadStatus == 1) {
                        object.dataDownloadStatus = 2;
                        object.audioDownloadStatus = 2;
                    }
                }

                Loge(TAG, TAG + object.tour_name + "没下完或暂停" + p);
                downloadProgressList.add(object);
            }
        }
        Loge(TAG, TAG + downloadSuccessList.size() + "," + downloadProgressList.size());

        // Only the finished list is sorted; the in-progress list keeps the service's order.
        sortList(downloadSuccessList);
        downloadingFragment.setDataSet(downloadProgressList);
        downloadFragment.setDownloadListObject(downloadSuccessList);
        // Runs after both fragments have their data, since it reads their sizes.
        checkListSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so on first display initData runs twice; on later
        // resumes it picks up changes made while the activity was hidden.
        initData();
    }


    @Override
    public boolean onCreateOptionsMenu(final android.view.Menu menu) {

        final MenuItem myActionMenuItem = menu.add(OtherAppUtil.getLangStr("i_want_download"));
        myActionMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        View downloadView = LayoutInflater.from(this).inflate(R.layout.actionview_show_download, null);
        TextView textView = (TextView) downloadView.findViewById(R.id.tv_name);
        textView.setText(OtherAppUtil.getLangStr("i_want_download"));
        // App type 1 hides the label and removes the menu item, so no download action is shown.
        if (GlobalParam.getCurrentAppType() == 1) {
            textView.setVisibility(View.GONE);
            menu.removeItem(myActionMenuItem.getItemId());
        }
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In single-version mode with no package extra, a click does nothing.
                if (isFromSingleVersion) {
                    if (downloadDataPackageObject != null) {
                        Intent intent = new Intent(DownloadActivity.this, SelectSubDownloadActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("object", downloadDataPackageObject);
                        intent.putExtras(bundle);
                        // The request code is checked in onActivityResult to decide whether to
                        // close this screen.
                        startActivityForResult(intent, MapVoiceSelectActivity.GOTO_MapVoiceSelectActivity);
                    }
                } else {
                    MyApp.startMainTrueVoiceActivity(DownloadActivity.this,null,true);
                }
            }
        });
        myActionMenuItem.setActionView(downloadView);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK means the user picked something to download there, so this screen closes; any
        // other result reloads the lists in case statuses changed.
        if (requestCode == MapVoiceSelectActivity.GOTO_MapVoiceSelectActivity) {
            if (resultCode == RESULT_OK) {
                finish();
            } else {
                initData();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Switches to the finished page when nothing is in progress but something is finished: 0 in
     * progress and 3 finished moves to page 1, while 2 and 3 stays on the current page.
     */
    private void checkListSize() {
        int pros = downloadingFragment.size();
        int success = downloadFragment.getListObjectList().size();
        if (pros == 0 && success > 0) {
            viewPager.setCurrentItem(1, true);
        }
    }

    /**
     * Sorts ascending by download_time; Collections.sort is stable, so records with equal times
     * keep their service order.
     */
    private void sortList(List<DownloadDataBaseObject> list) {
        Collections.sort(list, new Comparator<DownloadDataBaseObject>() {
            @Override
            public int compare(DownloadDataBaseObject lhs, DownloadDataBaseObject rhs) {
                return (Long.valueOf(lhs.download_time).compareTo(Long.valueOf(rhs.download_time)));
            }
        });
    }

    @Override
    protected void onDestroy() {

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.DOWNLOAD_ACTION_SUCCESS);
        filter.addAction(DownloadService.DOWNLOAD_ACTION_PROGRESS);
        filter.addAction(DownloadService.DOWNLOAD_ACTION_PAUSE);
        filter.addAction(DownloadService.DOWNLOAD_ACTION_DELETE);
        filter.addAction(DownloadService.DOWNLOAD_ACTION_UNZIP);

        // Reuses an existing receiver if this method runs again, so only one instance is ever
        // registered.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if (action.equals(DownloadService.DOWNLOAD_ACTION_SUCCESS)) {
                        //下载成功
                        Log.e("zhouxi", "DOWNLOAD_SUCCESS");
                        // Missing extras default to -1, which matches no real tour.
                        int id = intent.getIntExtra("id", -1);
                        int tour_type = intent.getIntExtra("type", -1);
                        int downloadType = intent.getIntExtra("downloadType", -1);

                        if (downloadingFragment != null) {
                            // A non-null result is the record that has just finished; it is moved
                            // onto the finished page.
                            DownloadDataBaseObject object = downloadingFragment.updateDownloadSuccess(id, tour_type, downloadType);
                            if (object != null) {
                                if (downloadFragment != null) {
                                    downloadFragment.addNewItem(object);
                                }
                            }
                        }

                    } else if (action.equals(DownloadService.DOWNLOAD_ACTION_PROGRESS)) {
                        //更新数据
                        Log.e("zhouxi", "DOWNLOAD_PROGRESS");
                        int id = intent.getIntExtra("id", -1);
                        int tour_type = intent.getIntExtra("type", -1);
                        int downloadType = intent.getIntExtra("downloadType", -1);
                        String name = intent.getStringExtra("name");
                        // The total and current lengths default to -1 when the sender leaves them
                        // out.
                        long all = intent.getLongExtra("allLength", -1);
                        long now = intent.getLongExtra("nowLength", -1);

                        if (downloadingFragment != null) {
                            downloadingFragment.updateItemData(id, tour_type, downloadType, name, now, all);
                        }
                    } else if (action.equals(DownloadService.DOWNLOAD_ACTION_PAUSE)) {
                        Log.e("zhouxi", "DOWNLOAD_ACTION_PAUSE");
                        int id = intent.getIntExtra("id", -1);
                        int tour_type = intent.getIntExtra("type", -1);

                        if (downloadingFragment != null) {
                            downloadingFragment.updateDownloadPause(id, tour_type);
                        }
                    } else if (action.equals(DownloadService.DOWNLOAD_ACTION_DELETE)) {
                        Log.e("zhouxi", "DOWNLOAD_ACTION_DELETE");
                        int id = intent.getIntExtra("id", -1);
                        int tour_type = intent.getIntExtra("type", -1);

                        if (downloadingFragment != null) {
                            // This activity's own deleteData also sends this action, so the
                            // downloading page drops the same tour after a delete from the
                            // finished page.
                            downloadingFragment.updateDownloadFileDelete(id, tour_type);
                        }
                    } else if (action.equals(DownloadService.DOWNLOAD_ACTION_UNZIP)) {
                        Log.e("zhouxi", "DOWNLOAD_ACTION_UNZIP");
                        int id = intent.getIntExtra("id", -1);
                        int tour_type = intent.getIntExtra("type", -1);
                        int downloadType = intent.getIntExtra("downloadType", -1);

                        if (downloadingFragment != null) {
                            downloadingFragment.unzip(id, tour_type, downloadType);
                        }
                    }
                }
            };
        }

        registerReceiver(broadcastReceiver, filter);
    }


    private OnRecyclerOnClickListener onDownloadItemLongClickListener = new OnRecyclerOnClickListener() {
        @Override
        public void onRecyclerOnClick(final int position, Object... params) {
            // The fragment is expected to pass the clicked record as the first parameter.
            final DownloadDataBaseObject downloadDataBaseObject = (DownloadDataBaseObject) params[0];

            createDeleteDialog(position, downloadDataBaseObject).show();
        }
    };

    private AlertDialog createDeleteDialog(final int position, final DownloadDataBaseObject downloadDataBaseObject) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button roles are swapped against their labels: the positive button is
                // labelled cancel and only dismisses, while the negative button is labelled delete
                // and deletes.
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        deleteData(downloadDataBaseObject);
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        return new AlertDialog.Builder(this,R.style.total_material_design_alert_dialog)
                .setTitle(OtherAppUtil.getLangStr("hint"))
                .setMessage(OtherAppUtil.getLangStr("is_delete_data"))
                .setPositiveButton(OtherAppUtil.getLangStr("cancel"), onClickListener)
                .setNegativeButton(OtherAppUtil.getLangStr("delete"), onClickListener)
                .create();
    }

    /**
     * Files are removed first on a background task; only when that finishes are the matching
     * database rows deleted, the item removed from the finished page and a delete broadcast sent
     * to any listeners.
     */
    private void deleteData(final DownloadDataBaseObject downloadDataBaseObject) {
        new DeleteFilesAsyncTask(this, downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type, new DeleteFilesAsyncTask.OnDeleteFileFinish() {
            @Override
            public void onFinish() {
                SQLiteDatabase db = DownloadService.getSQLiteDatabase();

                Cursor cursor = db.rawQuery("SELECT " + "_id" + " FROM " + "download" + " WHERE (tour_id=" + downloadDataBaseObject.tour_id + " AND tour_type=" + downloadDataBaseObject.tour_type + ")", null);
                // All _id values are collected before any row is deleted, so the cursor walk never
                // runs over rows that are being removed.
                List<Integer> ids = new ArrayList<Integer>();
                while (cursor.moveToNext()) {
                    ids.add(cursor.getInt(0));
                }

                for (int i : ids) {
                    String sql = "DELETE FROM " + "download" + " WHERE _id=" + i;
                    db.execSQL(sql);
                }

                // Removes the entry by tour id and type rather than by the clicked position.
                downloadFragment.removeAData(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type);

                Intent intent = new Intent();
                intent.setAction(DownloadService.DOWNLOAD_ACTION_DELETE);
                intent.putExtra("id", downloadDataBaseObject.tour_id);
                intent.putExtra("type", downloadDataBaseObject.tour_type);
                sendBroadcast(intent);
            }
        }).execute();
    }

    /**
     * Writes each message both to a per-tag file through MyApp.saveLog and to logcat at verbose
     * level.
     */
    private void Loge(String tag, String log) {
        MyApp.saveLog(log, tag + ".txt");
        Log.v(tag, log);
    }
}
