/*
 * A paged two-column grid screen that lists scenes, cities or theme entries, chosen by the integer
 * "data" extra of the launching Intent. onCreate reads the extras, sets the toolbar title and asks
 * for page 0. The inner AsyncTask picks a server call by source and hands its IOStatusObject back
 * through a ServerConnectionReturn callback from onPostExecute, where the raw JSON is decoded and
 * appended to dataList, the list the adapter shows. Scrolling to the end requests the next page
 * via nowPage until a response decodes to nothing. In month mode a picked month clears the list
 * and restarts paging from page 0.
 */
package com.quarilia.sanyatourism.total;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.imagedownloader.ImageDownloaderClass;
import com.quarilia.sanyatourism.total.model.DecodeJSONObject;
import com.quarilia.sanyatourism.total.model.ModelCityObject;
import com.quarilia.sanyatourism.total.model.ModelSceneObject;
import com.quarilia.sanyatourism.total.model.ModelSpotObject;
import com.quarilia.sanyatourism.total.model.OnRecyclerOnClickListener;
import com.quarilia.sanyatourism.total.model.ThemePlayObject;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.total.util.MonthSelectActivity;
import com.quarilia.sanyatourism.total.widget.MyRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements OnRecyclerOnClickListener so the adapter reports taps back here, registered in
 * onCreate after the adapter is built.
 */
public class MoreActivity extends MyActivity implements OnRecyclerOnClickListener{

    private MyRecyclerView rv_main;
    private ProgressBar progressBar;
    private LinearLayout ll_load;
    /**
     * Zero-based index of the next page to request; the server call sends nowPage + 1, and it only
     * advances after a non-empty page for paged sources.
     */
    private int nowPage = 0;
    private Toolbar toolbar;
    /**
     * Holds one of the source constants below; -1 means the extra was absent, and onCreate then
     * closes the screen.
     */
    private int now_data_source = -1;
    /**
     * The same list instance is handed to MoreAdapter, so every change must be followed by a
     * matching notify call on moreAdapter.
     */
    private List<Object> dataList;
    private MoreAdapter moreAdapter;

    /**
     * Set from the Intent and used only for THEME_PLAY_OPEN, where it becomes the toolbar title
     * and customId selects the theme on the server.
     */
    private String customTitle = "";
    private int customId = -1;

    /**
     * Cleared by noMoreData when a page decodes empty, which stops further load-more requests;
     * reset only when a new month is picked.
     */
    private boolean isHaveMore = true;
    private TextView tv_no_network;

    /**
     * Values expected in the "data" extra; THEME_PLAY_OPEN is what this screen sends to itself
     * when a theme entry is tapped.
     */
    public static final int RECOMMEND = 1,MONTH_RECOMMEND = 2,THEME = 3,HOT_CITY = 4,LOCAL_CITY = 5,FOREIGN_CITY = 6,THEME_PLAY_OPEN = 7;

    private SimpleDateFormat simpleDateFormat;

    /**
     * Current month number, used in the MONTH_RECOMMEND title and request, and replaced by the
     * month picker result.
     */
    private int month;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        now_data_source = intent.getIntExtra("data",-1);
        customTitle = intent.getStringExtra("title");
        customId = intent.getIntExtra("id",-1);

        // Returning before setContentView means no views are looked up for a screen that is being
        // closed.
        if (now_data_source == -1){
            finish();
            return;
        }
        // Pattern "M" gives the month without padding, so March formats as "3", which is then
        // parsed into month.
        simpleDateFormat = new SimpleDateFormat("M", Locale.getDefault());
        month = DataLoad.getIntVal(simpleDateFormat.format(new Date()));
        setContentView(R.layout.activity_more);

        //toolbar设置
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come after the toolbar lookup and after month is set, since the MONTH_RECOMMEND
        // title formats month into its text.
        setTitle();
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreActivity.this.onBackPressed();
            }
        });

        //主要内容设置
        rv_main = (MyRecyclerView) findViewById(R.id.rv_main);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        rv_main.setLayoutManager(gridLayoutManager);
        rv_main.setHasFixedSize(true);
        dataList = new ArrayList<>();
        moreAdapter = new MoreAdapter(dataList,this);
        rv_main.setAdapter(moreAdapter);
        moreAdapter.setOnRecyclerOnClickListener(this);
        rv_main.setLoadMoreListener(new MyRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
                // THEME is fetched in one unpaged request, so scrolling never asks for more; other
                // sources stop once isHaveMore is false.
                if (now_data_source != THEME && isHaveMore) {
                    getNetworkData(nowPage);
                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ll_load = (LinearLayout) findViewById(R.id.ll_load);
        tv_no_network = (TextView) findViewById(R.id.tv_no_network);
        tv_no_network.setText(OtherAppUtil.getLangStr("server_error"));

        // Both the error text and the footer loader stay hidden until a request reaches the state
        // that needs them.
        tv_no_network.setVisibility(View.GONE);
        ll_load.setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tv_loading)).setText(OtherAppUtil.getLangStr("loading"));
        // Page 0 relies on the progress bar; the footer loader is shown only for later pages in
        // onPreExecute.
        getNetworkData(nowPage); //开始获取数据
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // One menu item serves every source: search for local and foreign city lists, month
        // picking for MONTH_RECOMMEND, and hidden for the rest.
        MenuItem search_item = menu.add(0,0,0, OtherAppUtil.getLangStr("search"));
        search_item.setIcon(getResources().getDrawable(R.drawable.abc_ic_search_api_material));
        search_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        search_item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                toSearch();
                return true;
            }
        });
        if (now_data_source == LOCAL_CITY || now_data_source == FOREIGN_CITY) {
            search_item.setVisible(true);
        } else if (now_data_source == MONTH_RECOMMEND) {
            search_item.setTitle(OtherAppUtil.getLangStr("month"));
            search_item.setIcon(getResources().getDrawable(R.drawable.menu_route_con_day));
            // Replaces the search listener set just above, so in month mode the item opens the
            // month picker instead.
            search_item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    toSelectMonth();
                    return true;
                }
            });
            search_item.setVisible(true);
        } else {
            search_item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens the search screen limited to cities, with city_type 0 passed whichever city list is
     * showing.
     */
    private void toSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("isCitySearchOnly",true);
        intent.putExtra("city_type",0);
        startActivity(intent);
    }

    /**
     * 设置标题
     */
    private void setTitle(){
        String title = null;
        // Any value outside the listed constants leaves title null.
        switch (now_data_source){
            case RECOMMEND: title = OtherAppUtil.getLangStr("recommend_to_you"); break;
            case MONTH_RECOMMEND: title = String.format(OtherAppUtil.getLangStr("season_play"), month); break;
            case THEME: title = OtherAppUtil.getLangStr("theme_trip"); break;
            case HOT_CITY: title = OtherAppUtil.getLangStr("hot_city"); break;
            case LOCAL_CITY: title = OtherAppUtil.getLangStr("local_city"); break;
            case FOREIGN_CITY: title = OtherAppUtil.getLangStr("foreign_city"); break;
            case THEME_PLAY_OPEN: title = customTitle; break;
        }
        toolbar.setTitle(title);
    }

    /**
     * 获取数据，网络操作异步
     * @param page 请求的页数
     */
    private void getNetworkData(int page){
        // The callback runs from onPostExecute on the main thread, so it can touch views and
        // dataList directly; page is captured from this call.
        new GetRecommendScenesWithPageAsyncTask(page, now_data_source, customId, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject s) {
                int progresResult = s.getStatus();
                boolean isEnd = false;
                // Only status 111 leads to decoding; any other status goes straight to the
                // empty-state check below.
                if (progresResult == 111) {
                    String raw = s.getRaw();
                    if (now_data_source == RECOMMEND) {
                        List<ModelSceneObject> list = new ArrayList<>();
                        try {
                            // A parse failure is only logged and leaves list empty, so it is
                            // handled like the end of the data.
                            list.addAll(DecodeJSONObject.decodeSceneObject(new JSONArray(raw)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (list.size() > 0) {
                            // Inserting at the old size, for example 20 existing items and 10 new
                            // ones, gives notifyItemRangeInserted(20, 10), so only the new cells
                            // are bound.
                            int start = dataList.size();
                            dataList.addAll(list);
                            progressBar.setVisibility(View.GONE);
                            moreAdapter.notifyItemRangeInserted(start, list.size());
                            nowPage ++;
                        } else {
                            noMoreData();
                        }
                    } else if (now_data_source == MONTH_RECOMMEND || now_data_source == HOT_CITY || now_data_source == LOCAL_CITY
                            || now_data_source == FOREIGN_CITY || now_data_source == THEME_PLAY_OPEN) {
                        List<ModelCityObject> list = new ArrayList<>();
                        try {
                            list.addAll(DecodeJSONObject.decodeCityObject(new JSONArray(raw)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (list.size() > 0) {
                            int start = dataList.size();
                            dataList.addAll(list);
                            progressBar.setVisibility(View.GONE);
                            moreAdapter.notifyItemRangeInserted(start, list.size());
                            nowPage ++;
                        } else {
                            noMoreData();
                        }
                    } else if (now_data_source == THEME) {
                        List<ThemePlayObject> list = new ArrayList<>();;
                        try {
                            list.addAll(DecodeJSONObject.decodeThemePlayObejct(new JSONArray(raw)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Unlike the paged sources, nowPage is not advanced here because themes
                        // arrive in a single request.
                        if (list.size() > 0) {
                            int start = dataList.size();
                            dataList.addAll(list);
                            progressBar.setVisibility(View.GONE);
                            moreAdapter.notifyItemRangeInserted(start, list.size());
                        } else {
                            noMoreData();
                        }
                    }
                }
                // The empty state is shown only when the first page leaves the list empty, whether
                // from a failed request, bad JSON or an empty response.
                if (page == 0 && dataList.size() == 0) {
                    isEnd = true;
                } else {
                    isEnd = false;
                }
                if (tv_no_network.getVisibility() == View.VISIBLE) {
                    tv_no_network.setVisibility(View.GONE);
                }
                if (isEnd) {
                    tv_no_network.setVisibility(View.VISIBLE);
                    // With a connection present the text changes to the server connection message;
                    // offline, the server_error text set in onCreate stays.
                    if (MyApp.getInstance().isNetworkConnected()) {
                        tv_no_network.setText(OtherAppUtil.getLangStr("server_connect_error"));
                    }
                    progressBar.setVisibility(View.GONE);
                }
                // Tells the recycler view that loading has ended on every outcome, success or not,
                // and hides the footer loader.
                rv_main.loadFinish(null);
                ll_load.setVisibility(View.GONE);
            }
        }).execute();
    }

    /**
     * On page 0 no toast is shown, since an empty first page is covered by the empty-state text
     * instead.
     */
    private void noMoreData(){
        isHaveMore = false;
        if (nowPage > 0) {
            Toast.makeText(MoreActivity.this, OtherAppUtil.getLangStr("no_more"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRecyclerOnClick(int position, Object... o) {
        Object data = o[0];
        if (data != null) {
            String name = null,image = null;
            int id = -1,type = -1,image_type = ImageDownloaderClass.mid;
            if (data instanceof ModelCityObject || data instanceof ModelSpotObject || data instanceof ModelSceneObject) {
                if (data instanceof ModelCityObject) {
                    ModelCityObject modelCityObject = (ModelCityObject) data;
                    id = modelCityObject.getCity_id();
                    type = 0;
                    name = modelCityObject.getName();
                    image = modelCityObject.getThumb_file_md5();
                } else if (data instanceof ModelSpotObject) {
                    ModelSpotObject modelSpotObject = (ModelSpotObject) data;
                    id = modelSpotObject.getComplex_id();
                    type = 3;
                    name = modelSpotObject.getName();
                    image = modelSpotObject.getThumb_file_md5();
                } else {
                    ModelSceneObject modelSceneObject = (ModelSceneObject) data;
                    id = modelSceneObject.getScene_id();
                    type = 2;
                    name = modelSceneObject.getName();
                    image = modelSceneObject.getThumb_file_md5();
                }
                Intent intent = new Intent(this, DetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id",id);
                bundle.putInt("type",type);
                bundle.putString("name", name);
                bundle.putString("image",image);
                bundle.putInt("image_type",image_type);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Log.e("zhouxi","其他对象");
                // A theme entry opens a fresh MoreActivity in THEME_PLAY_OPEN mode, passing the
                // theme name as title and its type field as the id.
                if (data instanceof  ThemePlayObject) {
                    ThemePlayObject themePlayObject = (ThemePlayObject)data;
                    Log.e("zhouxi",themePlayObject.name);
                    Intent intent = new Intent(this,MoreActivity.class);
                    intent.putExtra("data",THEME_PLAY_OPEN);
                    intent.putExtra("title",themePlayObject.name);
                    intent.putExtra("id",themePlayObject.type);
                    startActivity(intent);
                }
            }
        }
    }

    private void toSelectMonth() {
        Intent intent = new Intent(this, MonthSelectActivity.class);
        // The picked month comes back through onActivityResult under this request code.
        startActivityForResult(intent, GO_TO_SELECT_MONTH);
    }

    /**
     * Request code used to recognise the month picker result.
     */
    public static final int GO_TO_SELECT_MONTH = 1111;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only month mode reacts, and a cancelled picker or a missing month extra leaves the
        // current list untouched.
        if (now_data_source == MONTH_RECOMMEND) {
            if (requestCode == GO_TO_SELECT_MONTH && resultCode == RESULT_OK) {
                //重新获取
                int selectMonth = data.getIntExtra("month",-1);
                if (selectMonth != -1) {
                    month = selectMonth;
                    // Paging restarts from page 0 and isHaveMore is reset, so load-more works
                    // again for the new month.
                    isHaveMore = true;
                    nowPage = 0;
                    toolbar.setTitle(String.format(OtherAppUtil.getLangStr("season_play"), month));
                    // The support action bar and back-arrow listener are set again after changing
                    // the title.
                    setSupportActionBar(toolbar);
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MoreActivity.this.onBackPressed();
                        }
                    });
                    // Clearing and notifying before the fetch removes the old month's cells at
                    // once, and the progress bar covers the wait.
                    dataList.clear();
                    moreAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.VISIBLE);
                    getNetworkData(nowPage);
                }
            }
        }
    }

    /**
     * 从服务器获取更多推荐数据
     */
    public class GetRecommendScenesWithPageAsyncTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Written in doInBackground and read in onPostExecute; it stays null when type matches no
         * source.
         */
        private IOStatusObject s;
        private int page;
        private ServerConnectionReturn serverConnectionReturn;
        private int type;
        private int customId;

        /**
         * Page, source and id are fixed at creation, while month is read from the outer field when
         * the task runs.
         */
        public GetRecommendScenesWithPageAsyncTask(int page,int type,int customId, ServerConnectionReturn serverConnectionReturn) {
            this.page = page;
            this.type = type;
            this.serverConnectionReturn = serverConnectionReturn;
            this.customId = customId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isCancelled()) {
                // Page 0 is covered by the full-screen progress bar, so the footer loader appears
                // only for later pages.
                if (page != 0) {
                    ll_load.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {
                if (type == RECOMMEND) {
                    // The server counts pages from 1, hence page + 1 here and in the other paged
                    // calls.
                    s = (new ConnectServerObject().getIndexRecommendScenesWithPage(page + 1));
                } else if (type == MONTH_RECOMMEND) {
                    s = (new ConnectServerObject().getRecommendMonthCitys(page + 1, month));

                } else if (type == THEME) {
                    // Themes are fetched without a page number, matching the single load in
                    // onCreate.
                    s = (new ConnectServerObject().getIndexRecommendThemes());
                } else if (type == HOT_CITY) {
                    s = (new ConnectServerObject().getCity(2,page+1)); //请求类型：1为国外，0为国内，2为热门
                } else if (type == LOCAL_CITY) {
                    s = (new ConnectServerObject().getCity(0,page+1));
                } else if (type == FOREIGN_CITY) {
                    s = (new ConnectServerObject().getCity(1,page+1));
                } else if (type == THEME_PLAY_OPEN) {
                    Log.e("zhouxi", customTitle + "," + customId);
                    // Uses customId from the Intent, with page + 1 to page through cities for that
                    // theme.
                    s = (new ConnectServerObject().getRecommendCityUseThemeID(customId,page+1));
                }
            }
            // The return value is unused; the result travels to the callback through s.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // A cancelled task skips the callback, so the screen is left as it was.
            if (!isCancelled()){
                serverConnectionReturn.ServerConnectionReturn(s);
            }
        }

    }
}
