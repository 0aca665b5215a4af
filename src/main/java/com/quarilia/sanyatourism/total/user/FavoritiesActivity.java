/*
 * Shows the signed-in user's favorites in a two-column grid, filtered by a spinner, with an edit
 * mode for selecting and deleting several items at once. onCreate builds the views and dialogs,
 * then getData fetches the favorites in the background, and the callback copies them into
 * dataList. loadData filters dataList into sortedList, which is the very list the adapter renders.
 * In edit mode, selectedList records which adapter positions are checked, and confirming the
 * dialog runs DeleteCollectAsyncTask. Its callback removes only the items the server confirmed,
 * from both lists and from the app-wide collect list. Tapping an item opens DetailActivity for a
 * result, and an OK result carrying an id and type removes the matching item.
 */
package com.quarilia.sanyatourism.total.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.collection.ArrayMap;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.total.DetailActivity;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.total.imagedownloader.ImageDownloaderClass;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.model.CollectReturnObject;
import com.quarilia.sanyatourism.total.model.OnRecyclerOnClickListener;
import com.quarilia.sanyatourism.total.model.UserObject;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn2;
import com.quarilia.sanyatourism.total.widget.TintSpinner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritiesActivity extends MyActivity implements OnRecyclerOnClickListener {

    /**
     * Full result set from the server; only loadData copies it into sortedList.
     */
    private List<Object> dataList;
    /**
     * Filtered list the adapter holds by reference, so it is changed in place (clear, addAll,
     * remove) rather than replaced while the adapter shows it.
     */
    private List<Object> sortedList;
    /**
     * Created lazily by deleteFavorite, reused for each deletion and handed to the delete task as
     * is.
     */
    private List<Object> waitDeleteObjectList;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private LinearLayout ll_main, ll_no_content, ll_not_network;
    /**
     * Source of the type, phone and password sent with every server request; onCreate finishes the
     * activity when it is null.
     */
    private UserObject userObject;

    private Drawable modifyDrawable, normalDrawable, deleteDrawable, selectAllDrawable;
    private MenuItem menuItemEdit, menuItemDelete, menuItemSelectAll;
    /**
     * Decides the menu contents, the selection overlays, what back does and whether a tap selects
     * or opens details.
     */
    private boolean isModifyMode = false;
    private TintSpinner appCompatSpinner;
    private SpinnerAdapter spinnerAdapter;
    private RecyclerView recyclerView;
    private FavoritiesAdapter favoritiesAdapter;
    /**
     * Keys are positions in sortedList, not item identities; a missing key counts as unselected.
     * Cleared whenever edit mode closes.
     */
    private ArrayMap<Integer, Boolean> selectedList;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;
    /**
     * Saved in onCreateOptionsMenu so the long-press handler can pass it to onPrepareOptionsMenu.
     */
    private Menu menu;
    private boolean isDeleting = false;

    /**
     * Both toolbar icons route through onBackPressed, so the clear icon in edit mode closes edit
     * mode and the back arrow otherwise leaves the screen.
     */
    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    /**
     * One listener serves every menu item; edit() tells them apart by comparing against the saved
     * MenuItem fields. Returning true marks the click handled.
     */
    private MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            edit(item);
            return true;
        }
    };
    private int nowDeleteCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are built before the user check; without a signed-in user the activity finishes
        // without fetching, because getData reads credentials from userObject.
        initView();
        userObject = MyApp.getInstance().getUserObject();
        if (userObject == null) {
            finish();
            return;
        }
        getData();
    }

    private void initView() {
        setContentView(R.layout.activity_favorities);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.no_collect)).setText(OtherAppUtil.getLangStr("no_collect"));
        ((TextView) findViewById(R.id.server_error)).setText(OtherAppUtil.getLangStr("server_error"));


        // Two navigation icons (clear for edit mode, back arrow otherwise) and two menu icons used
        // only in edit mode.
        modifyDrawable = getResources().getDrawable(R.drawable.abc_ic_clear_material);
        normalDrawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        deleteDrawable = getResources().getDrawable(R.drawable.btn_total_download_delete);
        selectAllDrawable = getResources().getDrawable(R.drawable.btn_selectall);

        appCompatSpinner = (TintSpinner) findViewById(R.id.appCompatSpinner);
        // The order of these labels sets the filter codes 0, 1 and 2 that loadData receives as the
        // spinner position.
        List<String> list = new ArrayList<>();
        list.add(OtherAppUtil.getLangStr("all"));
        list.add(OtherAppUtil.getLangStr("city"));
        list.add(OtherAppUtil.getLangStr("scene"));
        spinnerAdapter = new ArrayAdapter<String>(FavoritiesActivity.this, R.layout.my_simple_list_item, list);
        appCompatSpinner.setAdapter(spinnerAdapter);
        appCompatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection rebuilds sortedList from dataList for the chosen filter.
                loadData(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.e("test", "onNothingSelected");
            }
        });
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        ll_main.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        ll_no_content = (LinearLayout) findViewById(R.id.ll_no_content);
        ll_no_content.setVisibility(View.GONE);

        ll_not_network = (LinearLayout) findViewById(R.id.ll_not_network);
        ll_not_network.setVisibility(View.GONE);

        // Created before the adapter, which keeps this same sortedList instance.
        dataList = new ArrayList<>();
        sortedList = new ArrayList<>();
        selectedList = new ArrayMap<>();


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Two columns; each cell is sized to half the screen width in the view holder.
        recyclerView.setLayoutManager(new GridLayoutManager(FavoritiesActivity.this, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        favoritiesAdapter = new FavoritiesAdapter(sortedList);
        recyclerView.setAdapter(favoritiesAdapter);
        // The activity itself receives item clicks through onRecyclerOnClick.
        favoritiesAdapter.setListener(this);

        // Sets up the toolbar in normal mode; its notifyDataSetChanged call is the first one and
        // so uses up isFirst.
        closeModifyMode();


        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the negative button is the "delete" action
                if (which == -2) {
                    deleteFavorite();
                }
                // Both buttons dismiss the dialog; only the negative one also deletes.
                dialog.dismiss();
            }
        };
        // Delete sits on the negative button and cancel on the positive one, which is why the
        // listener above checks for -2 (DialogInterface.BUTTON_NEGATIVE).
        alertDialog = new AlertDialog.Builder(FavoritiesActivity.this, R.style.total_material_design_alert_dialog)
                .setTitle(OtherAppUtil.getLangStr("hint"))
                .setMessage(OtherAppUtil.getLangStr("is_delete"))
                .setNegativeButton(OtherAppUtil.getLangStr("delete"), onClickListener)
                .setPositiveButton(OtherAppUtil.getLangStr("cancel"), onClickListener)
                .create();

        // Cannot be dismissed by touch or back; the delete task shows it before its work and
        // dismisses it in onPostExecute.
        progressDialog = new ProgressDialog(FavoritiesActivity.this, R.style.total_material_design_alert_dialog);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the references are dropped as the activity goes away.
        prepareGC();
        super.onDestroy();

    }

    /**
     * After this, a delete result that arrives late finds null lists or a null adapter and returns
     * early in its callback.
     */
    private void prepareGC() {
        dataList = null;
        sortedList = null;
        waitDeleteObjectList = null;
        userObject = null;
        selectedList = null;
        modifyDrawable = null;
        normalDrawable = null;
        deleteDrawable = null;
        selectAllDrawable = null;
        favoritiesAdapter = null;
        System.gc();
    }

    /**
     * The edit item toggles edit mode, while select-all and delete act only in edit mode. Delete
     * opens the confirmation only when at least one position is checked.
     */
    private void edit(MenuItem item) {
        Log.e("test", "edit");
        if (item.equals(menuItemEdit)) {
            if (!isModifyMode) {
                isModifyMode = true;
                openModifyMode();
            } else {
                isModifyMode = false;
                closeModifyMode();
            }

        } else if (item.equals(menuItemSelectAll)) {
            if (isModifyMode) {
                selectAll();
            }

        } else if (item.equals(menuItemDelete)) {
            if (isModifyMode) {
                if (getSelectedCount() > 0) {
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Counts entries whose value is true. For example, {0:true, 3:false, 5:true} gives 2.
     */
    private int getSelectedCount() {
        int i = 0;
        Set<Integer> set = selectedList.keySet();
        Iterator<Integer> iterator = set.iterator();
        while (iterator.hasNext()) {
            int j = iterator.next();
            if (selectedList.get(j)) {
                i++;
            }
        }
        return i;
    }

    /**
     * Works as a toggle. If not every visible item is selected, all are selected; otherwise all
     * are cleared. With 4 items and 2 selected, all 4 become true, and a second call sets all 4 to
     * false. The keys are rebuilt as 0 to size-1.
     */
    private void selectAll() {
        boolean add = false;
        if (getSelectedCount() != sortedList.size()) {
            add = true;
        }
        selectedList.clear();

        for (int i = 0; i < sortedList.size(); i++) {
            if (add) {
                selectedList.put(i, true);

            } else {
                selectedList.put(i, false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The spinner stays hidden while edit mode is on, so the filter, and with it the positions
     * selectedList keys on, cannot change until edit mode closes.
     */
    private void openModifyMode() {
        isModifyMode = true;
        toolbar.setTitle("");
        // Re-installs the toolbar as the action bar after its title and icon change.
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(modifyDrawable);
        toolbar.setNavigationOnClickListener(navigationClickListener);
        appCompatSpinner.setVisibility(View.GONE);

        notifyDataSetChanged();
    }

    /**
     * Shows the spinner again and drops all selections before redrawing the cells without
     * overlays.
     */
    private void closeModifyMode() {
        isModifyMode = false;
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(normalDrawable);
        toolbar.setNavigationOnClickListener(navigationClickListener);

        appCompatSpinner.setVisibility(View.VISIBLE);
        selectedList.clear();
        notifyDataSetChanged();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.e("test", "onPrepareOptionsMenu" + isModifyMode);
        menu.clear();
        if (isModifyMode) {
            menuItemDelete = menu.add(0, 0, 0, OtherAppUtil.getLangStr("delete"));
            menuItemDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItemDelete.setIcon(deleteDrawable);
            menuItemDelete.setOnMenuItemClickListener(onMenuItemClickListener);

            menuItemSelectAll = menu.add(0, 1, 0, OtherAppUtil.getLangStr("select_all"));
            menuItemSelectAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItemSelectAll.setIcon(selectAllDrawable);
            menuItemSelectAll.setOnMenuItemClickListener(onMenuItemClickListener);

        } else {
            menuItemEdit = menu.add(0, 0, 0, OtherAppUtil.getLangStr("edit"));
            menuItemEdit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItemEdit.setOnMenuItemClickListener(onMenuItemClickListener);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only leaves edit mode and is ignored while isDeleting is set; it
        // never closes the activity from edit mode.
        if (isModifyMode) {
            if (!isDeleting) {
                closeModifyMode();
            }

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Selected items are collected by position from sortedList before anything is removed, because
     * removals shift positions. The task then deletes them on the server, and the callback
     * receives only the confirmed ones. Example: sortedList [A,B,C] with {0:true, 2:true} gives a
     * wait list of [A,C]; if the server confirms only C, A stays in the grid.
     */
    private void deleteFavorite() {
        if (waitDeleteObjectList == null) {
            waitDeleteObjectList = new ArrayList<>();
        }
        waitDeleteObjectList.clear();
        for (int i : selectedList.keySet()) {
            if (selectedList.get(i)) {
                Object object = sortedList.get(i);
                waitDeleteObjectList.add(object);
            }
        }
        nowDeleteCount = waitDeleteObjectList.size();
        Log.e("zhouxi", nowDeleteCount + "<<<<<");
        new DeleteCollectAsyncTask(waitDeleteObjectList, progressDialog, userObject, new ServerConnectionReturn2() {
            @Override
            public void ServerConnectionReturn2(Object object) {
                // The lists and adapter are nulled in onDestroy; a result arriving after that is
                // dropped.
                if (dataList == null || sortedList == null || favoritiesAdapter == null) return;
                for (Object o : ((List<Object>) object)) {
                    // Looked up afresh on each pass because earlier removals shift indices. With
                    // [A,B,C], removing A moves C from 2 to 1.
                    int position = getPosition(o, sortedList);
                    if (position != -1) {
                        sortedList.remove(position);
                    }
                    // Looked up separately because under a filter an item's index in dataList can
                    // differ from its index in sortedList.
                    int position2 = getPosition(o, dataList);
                    if (position2 != -1) {
                        dataList.remove(position2);
                    }
                    if (o instanceof CollectReturnObject) {
                        CollectReturnObject collectReturnObject = (CollectReturnObject) o;
                        // Keeps the app-wide favorites record in step with the server.
                        MyApp.getInstance().removeCollectFromCollectList(collectReturnObject.getObject_type_id(), collectReturnObject.getComplex_id());
                    }
                    favoritiesAdapter.notifyItemRemoved(position);
                }
                // Closing edit mode also clears selectedList, whose position keys no longer match
                // the shortened list.
                closeModifyMode();
            }
        }).execute();
    }

    /**
     * Linear search by equals(), returning the first matching index, or -1 when the object is
     * absent.
     */
    private int getPosition(Object object, List<Object> list) {
        int position = -1;
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o.equals(object)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Deletes a list of favorites one request at a time on a background thread and reports back
     * only the items the server confirmed.
     */
    public class DeleteCollectAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private ProgressDialog progressDialog;
        private List<Object> objects;
        private ServerConnectionReturn2 serverConnectionReturn;
        private UserObject userObject;
        /**
         * Collects items whose removal the server confirmed; it is passed to the callback whole,
         * even when empty.
         */
        private List<Object> onSuccessList;

        /**
         * objects is the caller's list itself, not a copy, and is read later in doInBackground.
         */
        public DeleteCollectAsyncTask(List<Object> objects, ProgressDialog progressDialog, UserObject userObject, ServerConnectionReturn2 serverConnectionReturn) {
            this.objects = objects;
            this.progressDialog = progressDialog;
            this.serverConnectionReturn = serverConnectionReturn;
            this.userObject = userObject;
            onSuccessList = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before any request is sent.
            if ((!isCancelled()) && progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Items that are not CollectReturnObject keep -1 ids and are skipped. An item counts
            // as deleted only when the connection status is 111 and the JSON body's "status" is
            // 180. If parsing fails, status stays -1, so the item is not counted.
            if (!isCancelled()) {
                for (int i = 0; i < objects.size(); i++) {

                    int id = -1;
                    int o_type = -1;
                    Object object = objects.get(i);
                    if (object instanceof CollectReturnObject) {
                        CollectReturnObject collectReturnObject = (CollectReturnObject) object;
                        id = collectReturnObject.getComplex_id();
                        o_type = collectReturnObject.getObject_type_id();
                    }
                    if (id != -1 && o_type != -1) {

                        Log.e("zhouxi", "id:" + id + ",o_type:" + o_type);
                        ConnectServerObject connectServerObject = new ConnectServerObject();
                        // A blocking call made in sequence for each item, with the user's
                        // credentials.
                        IOStatusObject ioStatusObject = connectServerObject.removeCollect(id, o_type, userObject.getU_type(), userObject.getUser_phone(), userObject.getPw());
                        int status = -1;
                        if (ioStatusObject.getStatus() == 111) {
                            String s = ioStatusObject.getRaw();
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                status = jsonObject.getInt("status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (status == 180) {
                                onSuccessList.add(object);
                            }
                        }
                    }
                }
            }
            // The Integer result carries nothing; the outcome travels in onSuccessList.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()) {
                // The callback runs on the UI thread before the progress dialog is dismissed.
                serverConnectionReturn.ServerConnectionReturn2(onSuccessList);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * status is the spinner position: 0 copies everything, 1 keeps object type 0, and 2 keeps
     * object type 2. Items that are not CollectReturnObject appear only under 0, and any other
     * value leaves the list empty.
     */
    private void loadData(int status) {
        Log.e("test", "loadData" + status);
        sortedList.clear();
        if (status == 0) {
            sortedList.addAll(dataList);
        } else if (status == 1) {
            for (Object object : dataList) {
                if (object instanceof CollectReturnObject) {
                    CollectReturnObject collectReturnObject = (CollectReturnObject) object;
                    if (collectReturnObject.getObject_type_id() == 0) {
                        sortedList.add(collectReturnObject);
                    }
                }
            }
        } else if (status == 2) {
            for (Object object : dataList) {
                if (object instanceof CollectReturnObject) {
                    CollectReturnObject collectReturnObject = (CollectReturnObject) object;
                    if (collectReturnObject.getObject_type_id() == 2) {
                        sortedList.add(collectReturnObject);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Set to false by the first notifyDataSetChanged call, which comes from closeModifyMode during
     * initView, before any data is fetched.
     */
    private boolean isFirst = true;

    /**
     * Always refreshes the adapter. From the second call on, it also shows the empty panel when
     * sortedList is empty and hides it otherwise.
     */
    private void notifyDataSetChanged() {
        favoritiesAdapter.notifyDataSetChanged();
        if (!isFirst) {
            if (sortedList.size() == 0) {
                ll_no_content.setVisibility(View.VISIBLE);
            } else {
                ll_no_content.setVisibility(View.GONE);
            }
        } else {
            isFirst = false;
        }
    }

    private void getData() {
        // The fetch uses the same three credentials as the delete requests, and its outcome
        // arrives in getRouteLineCollectAsyncTaskFinish.
        int type = userObject.getU_type();
        String phone = userObject.getUser_phone();
        String pw = userObject.getPw();
        GetRouteLineCollectAsyncTask getRouteLineCollectAsyncTask = new GetRouteLineCollectAsyncTask(type, phone, pw, getRouteLineCollectAsyncTaskFinish, progressBar);
        getRouteLineCollectAsyncTask.setSelector(Integer.MAX_VALUE);
        getRouteLineCollectAsyncTask.execute();
    }

    /**
     * Selector 111 with a non-empty list fills dataList and reveals the main layout; an empty or
     * null list shows the no-data panel. Any other selector shows the no-network panel 150 ms
     * later. dataList is not copied into sortedList here; that happens only in loadData.
     */
    private GetRouteLineCollectAsyncTask.OnRouteLineCollectAsyncTaskFinish getRouteLineCollectAsyncTaskFinish = new GetRouteLineCollectAsyncTask.OnRouteLineCollectAsyncTaskFinish() {
        @Override
        public void onRouteLineCollectAsyncTaskFinish(int selector, Object object) {
            if (selector == 111) {
                if (object != null) {
                    Log.e("test", "获取到了");
                    List<Object> list = (List<Object>) object;
                    if (list.size() > 0) {
                        dataList.clear();
                        dataList.addAll(list);
                        ll_main.setVisibility(View.VISIBLE);
                    } else {
                        showNoDataView();
                    }
                } else {
                    Log.e("test", "列表为空");
                    showNoDataView();
                }
            } else {
                Log.e("test", "网有问题");
                // getHandler() returns null when the view is not attached to a window; in that
                // case the no-network panel is not shown.
                if (toolbar.getHandler() != null) {
                    toolbar.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNoNetworkView();
                        }
                    }, 150);
                }

            }
        }
    };

    /**
     * Hides the spinner, since there is nothing to filter, and hides the edit item if the menu has
     * already created it.
     */
    private void showNoDataView() {
        ll_main.setVisibility(View.VISIBLE);
        appCompatSpinner.setVisibility(View.GONE);
        toolbar.setTitle(OtherAppUtil.getLangStr("my_favorite"));
        if (menuItemEdit != null) menuItemEdit.setVisible(false);
        ll_no_content.setVisibility(View.VISIBLE);
    }

    /**
     * Same chrome changes as showNoDataView, but reveals the network-error panel instead.
     */
    private void showNoNetworkView() {
        ll_main.setVisibility(View.VISIBLE);
        appCompatSpinner.setVisibility(View.GONE);
        toolbar.setTitle(OtherAppUtil.getLangStr("my_favorite"));
        if (menuItemEdit != null) menuItemEdit.setVisible(false);
        ll_not_network.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRecyclerOnClick(int position, Object... objects) {
        if (isModifyMode) {
            Log.e("zhouxi", "让他选中或不选中");
            Boolean b = selectedList.get(position);
            boolean selected = false;
            if (b != null) {
                selected = b.booleanValue();
            }
            selectedList.put(position, !selected);
            favoritiesAdapter.notifyItemChanged(position);

        } else {
            Log.e("zhouxi", "点按");
            Intent intent = new Intent(FavoritiesActivity.this, DetailActivity.class);
            int id = -1;
            int o_type = -1;
            String name = null;
            int image_type = -1;
            String md5 = null;
            // When the object is not a CollectReturnObject, the extras are sent as -1 and null.
            if (objects[1] instanceof CollectReturnObject) {
                CollectReturnObject collectReturnObject = (CollectReturnObject) objects[1];
                Log.e("zhouxi5", collectReturnObject.toString());
                id = collectReturnObject.getComplex_id();
                o_type = collectReturnObject.getObject_type_id();
                name = collectReturnObject.getName();
                image_type = ImageDownloaderClass.mid;
                md5 = collectReturnObject.getThumb_file_md5();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            bundle.putInt("type", o_type);
            bundle.putString("name", name);
            bundle.putInt("image_type", image_type);
            bundle.putString("image", md5);
            intent.putExtras(bundle);
            // Request code 111 is matched in onActivityResult.
            startActivityForResult(intent, 111);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the detail screen, with both id and type present, removes an
        // item. This is skipped in edit mode, so selection keys never shift under the user.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            Log.e("zhouxi", "onActivityResult");
            if (data != null) {
                int id = data.getIntExtra("id", -1);
                int type = data.getIntExtra("type", -1);
                Log.e("id", id + "");
                Log.e("type", type + "");
                if (id != -1 && type != -1 && !isDeleting && !isModifyMode) {
                    int position = getItemPosition(id, type);
                    Log.e("zhouxi", position + "");
                    if (position != -1) {
                        // sortedList.remove(int) returns the removed object, which is then removed
                        // from dataList by equality through remove(Object).
                        dataList.remove(sortedList.remove(position));

                        // Removing the last visible item switches to the no-data view with a full
                        // refresh; otherwise only that cell animates out.
                        if (sortedList.size() == 0) {
                            showNoDataView();
                            favoritiesAdapter.notifyDataSetChanged();
                        } else {
                            favoritiesAdapter.notifyItemRemoved(position);
                        }
                    }
                }
            }
        }
    }

    /**
     * Searches only the visible, filtered list and needs both ids to match. For id 42 and type 2,
     * an item with complex id 42 and type 0 is skipped. Returns -1 when nothing matches.
     */
    private int getItemPosition(int id, int type) {
        for (int position = 0; position < sortedList.size(); position++) {
            Object object = sortedList.get(position);
            int complex_id = -1;
            int o_type = -1;
            if (object instanceof CollectReturnObject) {
                CollectReturnObject collectReturnObject = (CollectReturnObject) object;
                complex_id = collectReturnObject.getComplex_id();
                o_type = collectReturnObject.getObject_type_id();
            }
            if (complex_id != -1 && o_type != -1) {
                if (complex_id == id && o_type == type) {
                    return position;
                }
            }
        }
        return -1;
    }

    /**
     * Renders sortedList as square cells, shows a selection overlay in edit mode, and forwards
     * taps and long presses to the activity.
     */
    public class FavoritiesAdapter extends RecyclerView.Adapter<FavoritiesAdapter.FavoritiesViewHolder> {
        private List<Object> list;
        private OnRecyclerOnClickListener listener;
        private Drawable drawable;

        /**
         * Keeps the caller's list by reference. The placeholder drawable is built once and shared
         * as every cell's image background.
         */
        public FavoritiesAdapter(List<Object> list) {
            this.list = list;
            setHasStableIds(true);
            drawable = new BitmapDrawable(getResources(), ImageDownLoader.getDefaultBitmap());
        }

        @Override
        public FavoritiesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_favorite_adapter, parent, false);
            FavoritiesViewHolder viewHolder = new FavoritiesViewHolder(view, listener);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final FavoritiesViewHolder holder, final int position) {
            // The overlay is hidden first because holders are reused; it is shown again below only
            // for a selected position in edit mode.
            final Object object = list.get(position);
            holder.ll_selected.setVisibility(View.GONE);
            String image = null;
            String name = null;
            if (object instanceof CollectReturnObject) {
                CollectReturnObject collectReturnObject = (CollectReturnObject) object;
                image = collectReturnObject.getThumb_file_md5();
                name = collectReturnObject.getName();
            }
            if (image != null) {
                // The image view is tagged with the md5 so a late download for a recycled holder
                // can be recognised and ignored.
                holder.imageView.setTag(image);
                final String icon = image;
                MyApp.getInstance().loadMidImageUnlimted(image, holder.imageView, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(final Bitmap bmp, Object object, final ImageView imageView, boolean isLocal) {
                        // The bitmap is applied only if the view still carries this item's md5.
                        // runOnUiThread moves the update to the UI thread if the callback arrives
                        // elsewhere.
                        if (holder.imageView.getTag() != null && holder.imageView.getTag().equals(icon)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    holder.imageView.setImageBitmap(bmp);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed() {
                        Log.e("zhouxi", "onFailed");
                    }
                });
            }
            if (name != null) {
                holder.textView.setText(name);
            }
            // Reads the same position-keyed map that onRecyclerOnClick toggles, treating a missing
            // key as unselected.
            if (isModifyMode) {
                Boolean b = selectedList.get(position);
                boolean selected = false;
                if (b != null) {
                    selected = b.booleanValue();
                }
                if (selected) {
                    holder.ll_selected.setVisibility(View.VISIBLE);
                }
            } else {
                holder.ll_selected.setVisibility(View.GONE);
            }

            // The listener captures position and object at bind time; the object is sent second,
            // matching the objects[1] that onRecyclerOnClick reads.
            if (holder.listener != null) {
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.listener.onRecyclerOnClick(position, holder.imageView, object);
                    }
                });
            }
            // In normal mode a long press enters edit mode, rebuilds the saved menu, and then
            // forwards a click. Since edit mode is now on, that click selects this item. In edit
            // mode it returns false, leaving the event unconsumed.
            holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!isModifyMode) {
                        openModifyMode();
                        onPrepareOptionsMenu(menu);
                        if (holder.listener != null) {
                            holder.listener.onRecyclerOnClick(position, holder.imageView, object);
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public void setListener(OnRecyclerOnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public long getItemId(int position) {
            // The item id is the adapter position, as declared by setHasStableIds(true) in the
            // constructor.
            return position;
        }

        @Override
        public void onViewRecycled(FavoritiesViewHolder holder) {
            super.onViewRecycled(holder);
            // Clears the bitmap of a recycled cell so its old image is not shown; the shared
            // placeholder background remains behind it.
            holder.imageView.setImageBitmap(null);
            Log.e("zhouxi", "onViewRecycled");
        }

        /**
         * Caches the cell's views and the click listener given at creation, and sizes the cell to
         * a square.
         */
        public class FavoritiesViewHolder extends RecyclerView.ViewHolder {
            public View view;
            public OnRecyclerOnClickListener listener;
            public LinearLayout ll_selected;
            public LinearLayout ll_main;
            public ImageView imageView;
            public TextView textView;
            private Object tag;

            public FavoritiesViewHolder(View itemView, OnRecyclerOnClickListener listener) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                textView = (TextView) itemView.findViewById(R.id.textView);
                ll_selected = (LinearLayout) itemView.findViewById(R.id.ll_selected);
                this.listener = listener;
                view = itemView.findViewById(R.id.view);

                // Each cell is a square half the screen wide; for example, a width of 1080 gives
                // 540 by 540.
                imageView.setBackgroundDrawable(drawable);
                ViewGroup.LayoutParams layoutParams = ll_main.getLayoutParams();
                int width = screenWidth();
                layoutParams.width = width / 2;
                layoutParams.height = width / 2;
                ll_main.setLayoutParams(layoutParams);
            }

            public void setTag(Object tag) {
                this.tag = tag;
            }

            public Object getTag() {
                return tag;
            }
        }
    }
}
