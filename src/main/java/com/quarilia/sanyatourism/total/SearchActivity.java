/*
 * Runs the search screen: a text field whose edits are debounced by a one-second Timer, a
 * RecyclerView that shows either saved search history (strings) or search results, and navigation
 * to a chosen result. Typing two or more characters schedules StartSearchTask, which posts to
 * PostHandler so that doSearch runs on the main thread; pressing Enter or tapping a history row
 * searches at once. doSearch either filters the in-memory GlobalParam search bank (app type 1) or
 * queries the server through SearchAsyncTask, and both paths end in sortArrayAndInitSearchResult,
 * which refills the dataList that SearchAdapter renders. Searching waits on bSearchBankready,
 * which is false only while SearchBaseAsyncTask builds the bank. The last five search terms are
 * saved to a cache file, and a chosen result either opens a detail screen or, when launched from
 * the map, is returned to the caller.
 */
package com.quarilia.sanyatourism.total;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.view.ViewCompat;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ComplexObject;
import com.quarilia.sanyatourism.data.DataDownTool;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.RouteDataObject;
import com.quarilia.sanyatourism.data.SubObject;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.runnable.DataDownloadRunnable;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.model.DecodeJSONObject;
import com.quarilia.sanyatourism.total.model.SearchResultObject;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * app 搜索
 */
public class SearchActivity extends MyActivity implements TextWatcher, View.OnKeyListener {


    private AppCompatAutoCompleteTextView aet_search;
    public RecyclerView rv_main;
    private ProgressDialog progressDialog;
    /**
     * The same list object is handed to SearchAdapter, so it holds either history strings or
     * SearchResultObject rows, never chosen per row by anything else; every change here must be
     * followed by searchAdapter.notifyDataSetChanged().
     */
    private List<Object> dataList;
    private SearchAdapter searchAdapter;
    private ProgressBar progressBar;
    private PostHandler postHandler;
    private TextView tv_no_result;
    /**
     * Read from the launching intent. It makes toPlace return the choice as an activity result
     * instead of opening a screen, and it enables the all-tour-data fallback when a search finds
     * nothing.
     */
    private boolean fromMap = false;

    /**
     * 上次输入的关键字
     **/
    private String lastInputString = "";
    private boolean isCitySearchOnly = false;
    private int city_type = 0;
    private MenuItem cleanMenuItem;

    /**
     * File name under the app cache path; saveHistorySearchList writes the list there with
     * saveObject and getHistorySearchList reads it back with getObject.
     */
    private String historySaveName = "searchHistory.obj";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
        // The extras are read before setContentView; each one falls back to false or 0 when the
        // caller did not set it.
        isCitySearchOnly = mIntent.getBooleanExtra("isCitySearchOnly", false);
        city_type = mIntent.getIntExtra("city_type", 0);
        fromMap = mIntent.getBooleanExtra("fromMap", false);
        Log.e("zhouxi", "fromMap:" + fromMap);
        setContentView(R.layout.activity_search);

        LinearLayout ll_iv_search_more = (LinearLayout) findViewById(R.id.ll_a);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Gives the search bar the transition name "a", so a shared-element transition started
        // with the same name can animate it into this screen.
        ViewCompat.setTransitionName(ll_iv_search_more, "a");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_no_result = (TextView) findViewById(R.id.tv_no_result);
        tv_no_result.setVisibility(View.GONE);
        tv_no_result.setText(OtherAppUtil.getLangStr("no_search_result"));
        progressBar.setVisibility(View.GONE);
        rv_main = (RecyclerView) findViewById(R.id.rv_main);
        aet_search = (AppCompatAutoCompleteTextView) findViewById(R.id.aet_search);
        aet_search.setHint(OtherAppUtil.getLangStr("search_hint"));
        // The hint stays at the generic "search_hint" set above unless one of these branches picks
        // a more specific text: app type 2 only with the city-only flag, and other app types by
        // main scene type (1 and 13 give the city hint, 0 the scene hint, 2 the spot hint).
        String tmpSearchHint = "";
        if (GlobalParam.getCurrentAppType() == 2) {
            if (isCitySearchOnly) {
                tmpSearchHint = OtherAppUtil.getLangStr("search_city_only_hint");
            }
        } else {
            int appmaintype = GlobalParam.getInstance().getAppMainSceneType();
            if (appmaintype == 1) {
                tmpSearchHint = OtherAppUtil.getLangStr("search_hint_city");
            } else if (appmaintype == 0) {
                tmpSearchHint = OtherAppUtil.getLangStr("search_hint_scene");
            } else if (appmaintype == 2) {
                tmpSearchHint = OtherAppUtil.getLangStr("search_hint_spot");
            }else if (appmaintype == 13) {
                tmpSearchHint = OtherAppUtil.getLangStr("search_hint_city");
            }
        }
        if (!tmpSearchHint.equals("")) {
            aet_search.setHint(tmpSearchHint);
        }
        rv_main.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        aet_search.addTextChangedListener(this);
        aet_search.setOnKeyListener(this);
        // dataList must exist before the adapter is built, because the adapter keeps this exact
        // reference rather than a copy.
        dataList = new ArrayList<>();
        searchAdapter = new SearchAdapter(dataList);
        rv_main.setAdapter(searchAdapter);

        // Non-cancelable dialog that onKey and the history-row click show when a search is asked
        // for before the bank is ready; only the SearchBaseAsyncTask callback hides it.
        progressDialog = new ProgressDialog(this, R.style.material_design_alert_dialog);
        progressDialog.setMessage(OtherAppUtil.getLangStr("search_init"));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The list opens with the saved history. The handler and the timer are created right
        // after, before any text can be typed.
        showSearchHistory();
        postHandler = new PostHandler(this);
        timer = new Timer();
        // Only app type 1 searches locally, so only it needs the in-memory search bank. Route apps
        // (scene type 13) build it synchronously from route data, and the others load it in the
        // background when it is still empty.
        if (GlobalParam.getCurrentAppType() == 1) {
            if (GlobalParam.getInstance().getAppMainSceneType() == 13) {
                initSearchBank_routeApp();
            } else {
                if (GlobalParam.getInstance().searchBank.size() == 0) {
                    // Clearing the flag makes afterTextChanged, onKey and history taps hold back
                    // searches until the background load finishes.
                    bSearchBankready = false;
                    new SearchBaseAsyncTask(progressBar, new ServerConnectionReturn() {
                        @Override
                        public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                            Log.e("SearchResultObject", "searchBaseAsyncTask finished");

                            // The flag is set before searchstarted so that text typed during
                            // loading is searched now. searchstarted is needed because
                            // afterTextChanged ignored those edits while the flag was false.
                            bSearchBankready = true;
                            searchstarted();
                            progressDialog.hide();
                        }
                    }).execute();
                }
            }

        }
    }

    /**
     * Starts true, so app types that do not build a bank, or a bank that is already filled, never
     * block searching.
     */
    private boolean bSearchBankready = true;

    /**
     * 结束延时搜索
     */
    public void stopDelaySearch() {
        // A TimerTask cannot be scheduled again after it is cancelled or has run, so the pending
        // task is cancelled and replaced with a fresh one that startDelaySearch can schedule.
        // Cancelling a task that already ran is harmless.
        if (timer == null) {
            timer = new Timer();
        }
        mStartSearchTask.cancel();
        mStartSearchTask = new StartSearchTask();
    }

    /**
     * 开始延时搜索
     */

    public void startDelaySearch() {
        stopDelaySearch();
        // Every keystroke of two or more characters restarts this one-second wait. Typing "s",
        // "sa", "san" quickly therefore leads to one search, one second after the last key.
        timer.schedule(mStartSearchTask, 1000);
    }

    /**
     * Always holds the task that will be scheduled next; stopDelaySearch swaps it for a new
     * instance each time.
     */
    StartSearchTask mStartSearchTask = new StartSearchTask();

    /**
     * 延时搜索
     */

    class StartSearchTask extends TimerTask {

        @Override
        public void run() {
            // run() executes on the Timer's background thread, so it only posts a message and lets
            // PostHandler call doSearch on the main thread, where views may be touched.
            postHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // An icon-only action with an empty title that clears the search field.
        cleanMenuItem = menu.add("");
        cleanMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        cleanMenuItem.setIcon(R.drawable.btn_search_cancel);
        cleanMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (aet_search != null) {
                    // Clearing the text fires afterTextChanged with an empty string. That neither
                    // schedules nor cancels a search, and it brings back history only if the list
                    // is already empty.
                    aet_search.setText(null);
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        try {
            // Cancelling the Timer discards any pending StartSearchTask, so no search message is
            // posted after destruction. The empty catch keeps teardown going even if cleanup
            // throws.
            timer.cancel();
            postHandler = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the "no result" text. The trimmed text is stored so that onKey and
        // searchstarted can act on it later.
        tv_no_result.setVisibility(View.GONE);
        String tempStr = s.toString().trim();
        lastInputString = tempStr;
        if (bSearchBankready) {
            if (tempStr.length() > 0) {
                // With a trimmed length of 2 or more ("ab"), a search is scheduled for one second
                // later; a single character ("a") cancels any pending search. An empty field
                // leaves the timer untouched.
                if (tempStr.length() >= 2) {
                    startDelaySearch();
                } else {
                    stopDelaySearch();
                }
            }
            // History is shown again only when nothing is listed, so results already on screen
            // stay while the user edits.
            if (dataList.size() == 0) {
                showSearchHistory();
            }
        }
    }

    private void searchstarted() {
        // Replays the afterTextChanged decision on the stored text once the bank becomes ready; an
        // empty field shows history instead.
        if (bSearchBankready) {
            if (lastInputString.length() > 0) {
                if (lastInputString.length() >= 2) {
                    startDelaySearch();
                } else {
                    stopDelaySearch();
                }

            } else {
                showSearchHistory();


            }

        }
    }

    private Timer timer;

    /**
     * 搜索的异步执行任务
     */
    public class SearchAsyncTask extends AsyncTask<Void, Integer, Integer> {

        private String text;
        private ProgressBar progressBar;
        private IOStatusObject ioStatusObject;
        private ServerConnectionReturn serverConnectionReturn;
        /**
         * -1 means no limit was given: doInBackground then calls the single-argument search
         * overload, otherwise the one that takes a limit.
         */
        private int limit = -1;

        public SearchAsyncTask(String text, int limit, ProgressBar progressBar, ServerConnectionReturn serverConnectionReturn) {
            this.text = text;
            this.progressBar = progressBar;
            this.serverConnectionReturn = serverConnectionReturn;
            this.limit = limit;
        }

        public SearchAsyncTask(String text, ProgressBar progressBar, ServerConnectionReturn serverConnectionReturn) {
            this.text = text;
            this.progressBar = progressBar;
            this.serverConnectionReturn = serverConnectionReturn;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isCancelled()) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if (!isCancelled()) {
                // The network call runs on the background thread and is stored in a field for
                // onPostExecute; the Integer result is always null and unused.
                if (limit == -1) {
                    ioStatusObject = new ConnectServerObject().search(text);
                } else {
                    ioStatusObject = new ConnectServerObject().search(text, limit);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Runs on the main thread, after the progress bar is hidden, so the callback may
                // update views; a cancelled task never calls back.
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }


    public class SearchBaseAsyncTask extends AsyncTask<Void, Integer, Integer> {

        private ProgressBar progressBar;
        private IOStatusObject ioStatusObject;
        private ServerConnectionReturn serverConnectionReturn;

        public SearchBaseAsyncTask(ProgressBar progressBar, ServerConnectionReturn serverConnectionReturn) {
            this.progressBar = progressBar;
            this.serverConnectionReturn = serverConnectionReturn;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isCancelled();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if (!isCancelled()) {
                // Fills GlobalParam's search bank off the main thread. The ioStatusObject passed
                // to the callback below is never assigned in this class and is null, so callers
                // must not read it.
                MyApp.initSearchBank();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()) {
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }

    /**
     * 显示搜索历史
     */
    private void showSearchHistory() {

        // Always clears the shared list first. When no history is saved (a null or empty list) the
        // list is left empty.
        List<String> listStr = getHistorySearchList();
        dataList.clear();
        if (listStr != null) {
            if (listStr.size() > 0) {
                Log.e("showSearchHistory", "显示搜索记录");
                dataList.addAll(listStr);
            }
        }
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Reacts only to the key-down of Enter in the search field. Returning true consumes the
        // key; false lets other handling continue.
        if (v.getId() == aet_search.getId() && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (bSearchBankready) {
                // An empty field shows a toast instead of searching.
                if (lastInputString.length() < 1) {
                    Toast.makeText(SearchActivity.this, OtherAppUtil.getLangStr("search_empty"), Toast.LENGTH_SHORT).show();
                    return false;
                }
                Log.e("doSearchcall", "searchText=" + aet_search.getText().toString().trim());
                // Any pending delayed search is cancelled so that the same text is not searched
                // twice.
                stopDelaySearch();
                doSearch();
                return true;
            } else {
                progressDialog.show();
                return false;
            }
        }
        return false;
    }

    public void doSearch() {
        // Reads the field directly rather than lastInputString. Whitespace-only input is ignored,
        // and any other input is saved to history before the list is cleared for results.
        String searchText = aet_search.getText().toString().trim();
        if (searchText.length() > 0) {
            saveHistory(searchText);
            dataList.clear();
            searchAdapter.notifyDataSetChanged();
            // App type 1 searches the in-memory bank synchronously. Other types query the server,
            // and the results arrive in the callback on the main thread.
            if (GlobalParam.getCurrentAppType() == 1) {
                List<SearchResultObject> alounly = new ArrayList<>();
                alounly = searchLocal(searchText);
                sortArrayAndInitSearchResult(alounly, searchText);
            } else {
                new SearchAsyncTask(searchText, progressBar, new ServerConnectionReturn() {
                    @Override
                    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                        int status = ioStatusObject.getStatus();
                        List<SearchResultObject> searchResultObjects = new ArrayList<>();
                        // The raw payload is parsed as a JSON array only when the status equals
                        // 111. Any other status, or a JSON parse error, leaves the list empty, and
                        // the no-result handling follows.
                        if (status == 111) {
                            String data = ioStatusObject.getRaw();
                            try {
                                JSONArray jsonArray = new JSONArray(data);
                                Log.e("zhouxi4", jsonArray.toString());
                                List<SearchResultObject> rlist = DecodeJSONObject.decodeSearchResultObjects(jsonArray);
                                if (rlist.size() > 0) {
                                    searchResultObjects.addAll(rlist);
                                }
                                rlist.clear();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Called even on failure, so the no-result message is shown for an empty
                        // list.
                        sortArrayAndInitSearchResult(searchResultObjects, searchText);
                    }
                }).execute();
            }
        }
    }

    private List<SearchResultObject> searchLocal(String searchText) {
        // Matching is a case-insensitive substring test: "SAN" lowercases to "san" and matches a
        // key string such as "Sanya Bay". Bank entries whose key string is null are skipped.
        searchText = searchText.toLowerCase();
        List<SearchResultObject> searchResultObjects = new ArrayList<>();
        // Makes sure the bank is filled before it is scanned.
        MyApp.initSearchBank();
        int locnum = GlobalParam.getInstance().searchBank.size();
        for (int is = 0; is < locnum; is++) {
            SearchResultObject sob = GlobalParam.getInstance().searchBank.get(is);
            String keystr = sob.getKeyString();
            if (keystr != null) {
                keystr = keystr.toLowerCase();
                if (keystr.contains(searchText))
                    searchResultObjects.add(sob);
            }
        }
        Log.e("SearchResultObject", "searchLocal searchResultObjects=");
        Log.e("SearchResultObject", "searchLocal searchResultObjects=" + searchResultObjects.size());

        return searchResultObjects;
    }

    private void initSearchBank_routeApp() {
        // Builds the bank only once, while it is empty, so repeated calls do not add duplicates.
        // If the main tour data is null, the event is logged and the bank stays empty.
        if (GlobalParam.getInstance().searchBank.size() == 0) {
            List<SearchResultObject> searchResultObjects = new ArrayList<>();
            ITourData idata = MyApp.getInstance().getMainTourData("SearchActivity initSearchBank_routeApp");
            if (idata == null) {
                MyApp.saveLogAbsolute("initSearchBank_routeApp main null", "UncaughtExceptionHandler.txt");
                return;
            }
            // The main tour data is cast to RouteDataObject here, so this path is only valid for
            // route apps.
            List<ITourData> cData = ((RouteDataObject) idata).getAllITourData();
            for (int i = 0; i < cData.size(); i++) {
                ITourData cao = cData.get(i);
                // SubObject entries are replaced by the full record for their id and type before
                // inspection, and a lookup that returns null skips the entry.
                if (cao instanceof SubObject) {
                    cao = TourDataTool.getCompleteTourDataForId(cao.getId(), cao.getTourType());
                }
                if (cao != null) {
                    // A type 3 entry with a complex count above zero adds the whole list from the
                    // full record's readSearchBank. Every other entry adds at most one
                    // SearchResultObject.
                    if (cao.getTourType() == 3) {
                        if (cao.getComplexNum() > 0) {
                            ITourData complexTPC = TourDataTool.getCompleteTourDataForId(cao.getId(), cao.getTourType());
                            if (complexTPC != null) {
                                searchResultObjects.addAll(complexTPC.readSearchBank());
                            }
                        } else {
                            SearchResultObject sstob = TourDataTool.getSearchResultObject(cao);
                            if (sstob != null) {
                                searchResultObjects.add(sstob);
                            }
                        }
                    } else {
                        SearchResultObject sstob = TourDataTool.getSearchResultObject(cao);
                        if (sstob != null) {
                            searchResultObjects.add(sstob);
                        }
                    }
                }
            }
            // Appended in one step after the loop, so the global bank is either untouched or
            // extended with everything collected.
            GlobalParam.getInstance().searchBank.addAll(searchResultObjects);
        }
    }

    /**
     * 过滤调试对象并初始化搜索结果
     */
    private void sortArrayAndInitSearchResult(List<SearchResultObject> searchResultObjects, String searchText) {
        if (searchResultObjects.size() > 0) {
            // Walks backward so that remove(i) shifts only items already visited. Going forward
            // would skip the item after each removal.
            for (int i = searchResultObjects.size() - 1; i >= 0; i -= 1) {
                SearchResultObject searchResultObject = searchResultObjects.get(i);
                MyApp.saveLog("---> " + searchResultObject.getId() + " " + searchResultObject.getName(), "filterme.log");

                // Objects flagged by DefinitionAdv.isDebugObject are dropped. If every result is
                // dropped, the list ends empty without the no-result text, because the branch was
                // chosen before filtering.
                if (DefinitionAdv.isDebugObject(searchResultObject.getId(), 0)) {
                    MyApp.saveLog("---> removed " + searchResultObject.getId() + " " + searchResultObject.getName(), "filterme.log");
                    searchResultObjects.remove(i);
                }
            }
            dataList.clear();
            dataList.addAll(searchResultObjects);
        } else {
            // From the map, an empty result falls back to TourDataTool's search over all tour data
            // before the no-result text is shown.
            if (fromMap) {
                Log.e("zhouxi", searchText + ":abc");
                List<SearchResultObject> list = TourDataTool.searchResultObjectByAllTourData(searchText);
                if (list.size() > 0) {
                    dataList.clear();
                    dataList.addAll(list);
                } else {
                    tv_no_result.setText(OtherAppUtil.getLangStr("no_search_result"));
                    tv_no_result.setVisibility(View.VISIBLE);
                }
            } else {
                // Outside the map, the message depends on connectivity: the network status text
                // when offline, otherwise the plain no-result text.
                if (MyApp.getInstance().isNetworkConnected()) {
                    tv_no_result.setText(OtherAppUtil.getLangStr("no_search_result"));
                } else {
                    tv_no_result.setText(OtherAppUtil.getLangStr("txt_network_status_info"));
                }
                tv_no_result.setVisibility(View.VISIBLE);
            }
        }
        searchAdapter.notifyDataSetChanged();
    }

    public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

        private List<Object> list;
        private Drawable drawable_scenic;
        private Drawable drawable_city;
        private Drawable drawable_attractions;
        private Drawable drawable_extension;

        public SearchAdapter(List<Object> list) {
            // Keeps the activity's dataList itself, so the activity's clear and add calls change
            // what this adapter shows. The four type icons are loaded once here instead of on each
            // bind.
            this.list = list;
            drawable_attractions = getResources().getDrawable(R.drawable.ic_search_attractions);
            drawable_city = getResources().getDrawable(R.drawable.ic_search_city);
            drawable_scenic = getResources().getDrawable(R.drawable.ic_search_scenic);
            drawable_extension = getResources().getDrawable(R.drawable.ic_search_extension);
        }

        @Override
        public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_search_item, null);
            return new SearchViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SearchViewHolder holder, int position) {
            // Rows are recycled, so every section is hidden first and then only the one that
            // matches this item is shown. Otherwise a reused row could keep a previous row's
            // layout.
            holder.rl_top.setVisibility(View.GONE);
            holder.rl_search.setVisibility(View.GONE);
            holder.rl_clean_history.setVisibility(View.GONE);
            holder.rl_history_or_hot.setVisibility(View.GONE);
            Object obj = list.get(position);
            boolean isFirst = position == 0;
            boolean isLast = position == list.size() - 1;
            // A String is a history entry. Tapping it fills the field, moves the cursor to the end
            // and searches at once, or shows the wait dialog while the bank is loading.
            if (obj instanceof String) {
                //历史记录或热门
                String name = (String) list.get(position);
                holder.rl_search.setVisibility(View.GONE);
                holder.rl_history_or_hot.setVisibility(View.VISIBLE);
                holder.tv_history_or_hot_name.setText(name);

                holder.rl_history_or_hot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aet_search.setText(name);
                        aet_search.setSelection(name.length());
                        // lastInputString is set by hand as well, because setText triggers
                        // afterTextChanged; that would schedule a delayed search, which
                        // stopDelaySearch then cancels.
                        lastInputString = name;
                        if (bSearchBankready) {
                            stopDelaySearch();
                            doSearch();
                        } else {
                            progressDialog.show();
                        }
                    }
                });

                if (isFirst) {
                    holder.tv_top.setText(OtherAppUtil.getLangStr("search_history"));
                }
                // Only the last history row shows the clear-history action, which deletes the
                // saved file and reloads the now-empty list.
                if (isLast) {
                    holder.rl_clean_history.setVisibility(View.VISIBLE);
                    holder.rl_clean_history.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cleanHistory();
                        }
                    });
                }
            } else if (obj instanceof SearchResultObject) {
                //搜索结果
                final SearchResultObject searchResultObject = (SearchResultObject) obj;
                holder.tv_search_name.setText(searchResultObject.getName());
                String parentname = searchResultObject.getParentDesc();
                // Category words are removed from the parent description so that only the parent's
                // name remains under the result.
                parentname = parentname.replace("国家", "");
                parentname = parentname.replace("城市", "");
                parentname = parentname.replace("景区", "");
                parentname = parentname.replace("景点", "");
                parentname = parentname.replace("线路", "");
                holder.tv_search_parent_name.setText(parentname);
                holder.rl_search.setVisibility(View.VISIBLE);
                holder.rl_history_or_hot.setVisibility(View.GONE);
                // Types 0 and 1 share the city icon, 2 uses the scenic icon, 3 the attractions
                // icon, and any other value the extension icon.
                switch (searchResultObject.getType()) {
                    case 0:
                    case 1:
                        holder.iv_type.setImageDrawable(drawable_city);
                        break;
                    case 2:
                        holder.iv_type.setImageDrawable(drawable_scenic);
                        break;
                    case 3:
                        holder.iv_type.setImageDrawable(drawable_attractions);
                        break;
                    default:
                        holder.iv_type.setImageDrawable(drawable_extension);
                        break;
                }
                if (isFirst) {
                    holder.tv_top.setText(OtherAppUtil.getLangStr("search_result"));
                }
                if (isLast) {
                    holder.rl_clean_history.setVisibility(View.GONE);
                }
                holder.rl_search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toPlace(searchResultObject);
                    }
                });
            }
            // Binding any row hides the no-result text, so it never shows together with list
            // items.
            if (tv_no_result != null) {
                if (tv_no_result.getVisibility()==View.VISIBLE) {
                    tv_no_result.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class SearchViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout rl_top, rl_clean_history;
            public TextView tv_top;
            public RelativeLayout rl_search;
            public ImageView iv_type;
            public TextView tv_search_name;
            public TextView tv_search_parent_name;

            public RelativeLayout rl_history_or_hot;
            public TextView tv_history_or_hot_name;

            public SearchViewHolder(View itemv) {
                super(itemv);
                rl_top = (RelativeLayout) itemv.findViewById(R.id.rl_top);
                tv_top = (TextView) itemv.findViewById(R.id.tv_top);

                rl_search = (RelativeLayout) itemv.findViewById(R.id.rl_search);
                iv_type = (ImageView) itemv.findViewById(R.id.iv_type);
                tv_search_name = (TextView) itemv.findViewById(R.id.tv_search_name);
                tv_search_parent_name = (TextView) itemv.findViewById(R.id.tv_search_parent_name);

                rl_history_or_hot = (RelativeLayout) itemv.findViewById(R.id.rl_history_or_hot);
                tv_history_or_hot_name = (TextView) itemv.findViewById(R.id.tv_history_or_hot_name);

                rl_clean_history = (RelativeLayout) itemv.findViewById(R.id.rl_clean_history);
                TextView txt_clean_history = (TextView) itemv.findViewById(R.id.txt_clean_history);
                txt_clean_history.setText(OtherAppUtil.getLangStr("clean_history"));
            }
        }
    }

    /**
     * 跳转到详情
     */
    private void toPlace(SearchResultObject searchResultObject) {
        int id = searchResultObject.getId();
        int type = searchResultObject.getType();
        MyApp.saveLog("id=" + id, "searchResultObject.log");
        MyApp.saveLog("type=" + type, "searchResultObject.log");
        String name = searchResultObject.getName();
        if (fromMap) {
            ComplexObject tmpcomp = null;
            // A negative type refers to a child item: its parent's id and type, plus its complex
            // object, are sent back instead.
            if (type < 0) {
                id = searchResultObject.getParent_id();
                type = searchResultObject.getParent_type();
                tmpcomp = searchResultObject.getComplex();
            }
            // When the data cannot be loaded locally, a full zip download is started and the
            // result is sent back 500 ms later through the handler. Otherwise it is sent back at
            // once.
            if (!DataLoad.startDataLoad(id, type, 0)) {
                Log.e("FenceTool", "startDownTask  toPlace ");
                DataDownloadRunnable.startDownTask(id, type, DataDownTool.data_type_all_zip);

                MyApp.saveLog("1id=" + id, "searchResultObject.log");
                MyApp.saveLog("1type=" + type, "searchResultObject.log");
                final int id1 = id;
                final int type1 = type;
                final ComplexObject comp = tmpcomp;
                postHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CallBackGuid(id1, type1, comp);
                    }
                }, 500);
            } else {
                CallBackGuid(id, type, tmpcomp);
            }
        } else {
            // Types 0 to 3 open DetailActivity with only id, type and name; name_en and thumb_id
            // are passed as empty strings.
            if (type == 0 || type == 3 || type == 2
                    || type == 1) {
                Intent intent = new Intent(this, DetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                bundle.putInt("type", type);
                bundle.putString("name", name);
                bundle.putString("name_en", "");
                bundle.putString("thumb_id", "");
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                // Any other type opens the spot activity with a one-item list holding the complex
                // object, starting at index 0. Nothing happens if the complex object is null.
                if (searchResultObject.getComplex() != null) {
                    List<Object> datas = new ArrayList<Object>();
                    datas.add(searchResultObject.getComplex());
                    MyApp.startSpotTrueVoiceActivity(this, datas, 0);
                }
            }
        }
    }

    /**
     * 获取历史搜索记录
     **/
    private List<String> getHistorySearchList() {
        // The result is cast without checking and is null when nothing is saved; each caller
        // treats null as "no history".
        return (List<String>) getObject(MyApp.getInstance().getCachePath(), historySaveName);
    }

    /**
     * 保存历史搜索记录
     **/
    private void saveHistorySearchList(List<String> slist) {
        saveObject(slist, MyApp.getInstance().getCachePath(), historySaveName);
    }

    /**
     * 保存搜索记录
     */
    private void saveHistory(String text) {
        Log.e("saveHistory", text);
        List<String> listStr = getHistorySearchList();
        if (listStr == null) {
            listStr = new ArrayList<>();
        }
        // Removes an earlier copy of the same term so it can move to the front instead of
        // appearing twice.
        if (listStr.size() > 0) {
            for (int i = 0; i < listStr.size(); i++) {
                if (text.equals(listStr.get(i))) {
                    listStr.remove(i);
                }
            }
        }
        // Newest first. Example: [b,c,d,e,f] plus "c" gives [c,b,d,e,f]; plus "g" gives
        // [g,c,b,d,e,f], which the cap below cuts to [g,c,b,d,e].
        listStr.add(0, text);
        // Keeps only the five newest entries by copying the first five and replacing the list
        // contents.
        if (listStr.size() > 5) {
            List<String> listStr_temp = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                listStr_temp.add(listStr.get(i));
            }
            listStr.clear();
            listStr.addAll(listStr_temp);
            listStr_temp.clear();
        }
        saveHistorySearchList(listStr);
    }

    /**
     * 清除搜索历史
     */
    private void cleanHistory() {
        // Deleting the file makes getHistorySearchList return null, so showSearchHistory leaves
        // the list empty.
        deleteFile(MyApp.getInstance().getCachePath(), historySaveName);
        showSearchHistory();
    }

    private void CallBackGuid(int id, int type, ComplexObject comp) {
        MyApp.saveLog("CallBackGuid called=" + id + " " + type, "searchResultObject.log");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putInt("type", type);
        // The complex object is only attached for child items from toPlace; receivers must treat
        // "compobject" as optional.
        if (comp != null) {
            bundle.putSerializable("compobject", comp);
        }
        intent.putExtras(bundle);
        // Result code 722 carries the chosen id and type back to the launching activity, and
        // finish() closes the search screen.
        setResult(722, intent);
        finish();
    }


    class PostHandler extends Handler {
        /**
         * Holds the activity only weakly and checks it before each search. Every message, whatever
         * its what value, leads to doSearch.
         */
        private WeakReference<SearchActivity> weakReference;

        public PostHandler(SearchActivity activity) {
            weakReference = new WeakReference<SearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Skips the search once the activity has been collected.
            if (weakReference.get() != null) {
                super.handleMessage(msg);
                doSearch();
            }
        }
    }
}
