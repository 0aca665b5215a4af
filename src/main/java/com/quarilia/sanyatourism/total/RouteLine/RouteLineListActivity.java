/*
 * Shows a scrollable list of route lines, each card showing a thumbnail, name and description, and
 * opens the route's detail screen when a card is tapped. The list is filled in one of two ways
 * chosen in initData: from a non-empty list passed in the intent under "routelist" (pageMode 1,
 * shown all at once), or page by page from the server through GetRouteLineAsyncTask (pageMode 0).
 * In network mode, onCreate asks for the first page, and each load-more event from the
 * RecyclerView asks for the page held in nowPage; the callback appends the results to the shared
 * routeObjects list that the adapter reads. Failures either show a toast or open a retry dialog,
 * depending on connectivity and whether any page has loaded yet.
 */
package com.quarilia.sanyatourism.total.RouteLine;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.app.ActivityOptionsCompat;
import androidx.collection.ArrayMap;
import androidx.core.util.Pair;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.model.DecodeJSONObject;
import com.quarilia.sanyatourism.total.model.RouteObject;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.total.widget.MyRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteLineListActivity extends MyActivity {
    /**
     * Read from the "position" extra; it is also sent to the server as the second argument of
     * getRouteLine, so it selects which set of routes is fetched.
     */
    private int place;//位置,第一个位置是国内，第二个是国外路线选择
    private MyRecyclerView rv;
    private RouteLineListAdapter routeLineListAdapter;
    private List<RouteObject> routeObjects;
    /**
     * Zero-based here, but the task sends nowPage + 1, so page 0 asks the server for page 1. It
     * only advances when a page comes back non-empty, so a retry or a later load-more asks for the
     * same page again.
     */
    private int nowPage = 0; //当前请求数据的页数
    /**
     * Controls the retry dialog: while true, its negative button closes the activity and the
     * dialog cannot be dismissed.
     */
    private boolean isFirstGetData = true;//判断是否是第一次加载数据
    private ProgressBar progressBar;
    private LinearLayout ll_load;
    private AlertDialog noNetworkAlertDialog;
    private List<RouteObject> routeObjectListEntered = null;// 进入到页面时是否有对象列表
    /*一次还是多次加载页面, 0是从网络请求一部分数据，1是从intent中获得一整页数据*/
    private int pageMode = 0;
    /**
     * Kept so onDestroy can cancel the latest request; each new request overwrites it.
     */
    private GetRouteLineAsyncTask getRouteLineAsyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData may call finish() on bad extras, so the check below stops initView from running
        // and stops a request from starting on a closing activity.
        initData();
        if (isFinishing()) {
            return;
        }
        initView();
        // A null list means no "routelist" extra was given, so data comes from the network;
        // otherwise the passed list is shown once and load-more does nothing.
        if (routeObjectListEntered == null) {
            Log.e("RouteLineListActivity", "getDataFromNetwork called nowPage = " + nowPage);
            getDataFromNetwork(nowPage);
        } else {
            Log.e("RouteLineListActivity", "routeObjectListEntered = " + routeObjectListEntered.size());
            initLocalData(routeObjectListEntered);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes onPostExecute skip the callback, so no views are touched after the
        // activity is destroyed.
        if (getRouteLineAsyncTask != null) {
            getRouteLineAsyncTask.cancel(true);
        }
        super.onDestroy();
    }


    /**
     * canCancel false is used before any data has loaded: the dialog then cannot be dismissed, and
     * its negative button ("return") finishes the activity. With canCancel true it is "cancel" and
     * only closes the dialog. Retry always asks again for the current nowPage.
     */
    private void showNoNetworkDialog(final boolean canCancel) {
        Log.e("zhouxi", "test:showNoNetworkDialog");
        // The dialog is built once and reused. Its message and buttons are reset on every call,
        // and the listener is replaced so it captures the current canCancel.
        if (noNetworkAlertDialog == null) {
            noNetworkAlertDialog = new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog)
                    .setMessage(OtherAppUtil.getLangStr("server_error"))
                    .create();
        }
        // The message depends on connectivity at the moment the dialog is shown: no network versus
        // no data.
        if (MyApp.checkNetworkStatus() == 0) {
            noNetworkAlertDialog.setMessage(OtherAppUtil.getLangStr("no_network"));
        } else {
            noNetworkAlertDialog.setMessage(OtherAppUtil.getLangStr("no_data"));
        }
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        getDataFromNetwork(nowPage);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        if (!canCancel) {
                            finish();
                        }
                        break;
                }
            }
        };
        if (canCancel) {
            noNetworkAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, OtherAppUtil.getLangStr("btn_cancel"), onClickListener);
        } else {
            noNetworkAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, OtherAppUtil.getLangStr("btn_return"), onClickListener);
        }
        noNetworkAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, OtherAppUtil.getLangStr("retry"), onClickListener);
        noNetworkAlertDialog.setCancelable(canCancel);
        noNetworkAlertDialog.setCanceledOnTouchOutside(canCancel);
        noNetworkAlertDialog.show();
    }

    /**
     * 获得从父界面传进来的信息
     */
    private void initData() {
        Intent intent = getIntent();
        // -1 is the default for a missing extra, so an activity started without "position" closes
        // at once.
        place = intent.getIntExtra("position", -1);
        if (place == -1) {
            finish();
            return;
        } else {
            Log.e("RouteLineListActivity", "place=" + place);
        }
        Serializable serializable = intent.getSerializableExtra("routelist");
        if (serializable != null) {
            // Any non-null "routelist" extra switches to pageMode 1. An empty list finishes the
            // activity, which also protects initView, because it reads element 0 for the title.
            routeObjectListEntered = (List<RouteObject>) serializable;
            pageMode = 1;
            if (routeObjectListEntered.size() == 0) {
                finish();
                return;
            }
        } else {
            Log.e("RouteLineListActivity", "serializable is null");
        }
    }

    private void initView() {
        setContentView(R.layout.activity_routelinelist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // In network mode the title depends on place (0 or 1); any other place leaves the toolbar
        // without a set title.
        if(pageMode == 0){
            if(place == 0){
                toolbar.setTitle(OtherAppUtil.getLangStr("local_route"));
            }else if(place == 1){
                toolbar.setTitle(OtherAppUtil.getLangStr("foreign_route"));
            }
        }else{
            toolbar.setTitle(String.format(OtherAppUtil.getLangStr("scene_route"),routeObjectListEntered.get(0).getRoute_line_address()));
        }
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rv = (MyRecyclerView) findViewById(R.id.rv);
        ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
        rv.setLayoutManager(new LinearLayoutManager(RouteLineListActivity.this, LinearLayoutManager.VERTICAL, false));
        routeObjects = new ArrayList<>();
        routeLineListAdapter = new RouteLineListAdapter(routeObjects, rv);
        rv.setAdapter(routeLineListAdapter);
        // Fires only in network mode; in intent mode every item is already shown.
        rv.setLoadMoreListener(new MyRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
                if(pageMode == 0){
                    getDataFromNetwork(nowPage);
                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ll_load = (LinearLayout) findViewById(R.id.ll_load);
        // The footer loader starts hidden; getDataFromNetwork shows it only for pages after the
        // first.
        ll_load.setVisibility(View.GONE);
        ((TextView)findViewById(R.id.txt_loading)).setText(OtherAppUtil.getLangStr("loading"));
    }

    public interface OnRouteLineListOnClickListener {
        void onRouteLineListOnClick(int position);
    }

    /**
     * Expects at least two views, because index 1 (the thumbnail) is read as the "img" shared
     * element. The route is passed to RouteLineViewActivity as a Serializable under "route".
     */
    private void gotoRouteLineView(RouteObject object,View... socpview){
        ActivityOptionsCompat aoc = ActivityOptionsCompat.makeSceneTransitionAnimation(this, Pair.create(socpview[1], "img"));
        Intent intent = new Intent(RouteLineListActivity.this, RouteLineViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("route",object);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void getDataFromNetwork(int page) {
        Log.e("RouteLineListActivity", "serializable is null page=" + page);
        // For the first request (page 0) only the progress bar from the layout shows; for later
        // pages the footer loader is shown instead. Both are hidden at the end of the callback.
        if (page > 0 ) {
            ll_load.setVisibility(View.VISIBLE);
        }
        // The callback runs from onPostExecute, so everything in it runs on the UI thread.
        getRouteLineAsyncTask = new GetRouteLineAsyncTask(page, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                // Status 111 is treated as a successful exchange. The raw body is parsed as a JSON
                // array of routes first; if that fails, it is read as an object with a "status"
                // field, and either way the user sees a "no data" toast.
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    try {
                        JSONArray jsonArray = new JSONArray(raw);
                        List<RouteObject> list = DecodeJSONObject.decodeRouteObejct(jsonArray);
                        // A non-empty page advances nowPage, tells the RecyclerView the load is
                        // finished, and marks that data has been loaded. An empty page leaves
                        // nowPage alone, and initNetData then shows the "no data" toast.
                        if (list.size() > 0) {
                            nowPage++;
                            rv.loadFinish(null);
                            isFirstGetData = false;
                            initNetData(list);
                            if (isFirstGetData) isFirstGetData = false;
                        } else {
                            initNetData(list);
                        }
                    } catch (JSONException e) {
                        try {
                            JSONObject jsonObject = new JSONObject(raw);
                            int status = jsonObject.getInt("status");
                            if (status == 100) {
                                Log.e("网络获取", "没数据");
                            }
                            Toast.makeText(RouteLineListActivity.this, OtherAppUtil.getLangStr("no_data"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toast.makeText(RouteLineListActivity.this, OtherAppUtil.getLangStr("no_data"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // With a network connection only a toast is shown. Without one, the dialog
                    // opens, and it is blocking only if no page has loaded yet.
                    if (MyApp.getInstance().isNetworkConnected()) {
                        Toast.makeText(RouteLineListActivity.this, OtherAppUtil.getLangStr("server_connect_error"), Toast.LENGTH_SHORT).show();
                    } else {
                        if (isFirstGetData) {
                            showNoNetworkDialog(false);
                        } else {
                            showNoNetworkDialog(true);
                        }
                    }
                }
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                ll_load.setVisibility(View.GONE);
            }
        }, place);

        getRouteLineAsyncTask.execute();
    }

    //初始化全部网络数据
    private void initNetData(List<RouteObject> list) {
        if (list.size() > 0) {
            /*如果是加载数据的话，就添加到旧数据中*/
            routeObjects.addAll(list);
            try{
                routeLineListAdapter.notifyDataSetChanged();
            }catch (Exception e){
            }

        } else {
            Toast.makeText(RouteLineListActivity.this, OtherAppUtil.getLangStr("no_data"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used only in intent mode. The list is copied into routeObjects in one step and both loaders
     * are hidden, since no request follows.
     */
    private void initLocalData(List<RouteObject> list) {
        progressBar.setVisibility(View.GONE);
        ll_load.setVisibility(View.VISIBLE);
        if (list.size() > 0) {
            /*如果是加载数据的话，就添加到旧数据中*/
            routeObjects.addAll(list);
            try{
                routeLineListAdapter.notifyDataSetChanged();
            }catch (Exception e){
            }
        } else {
            Toast.makeText(RouteLineListActivity.this, OtherAppUtil.getLangStr("no_data"), Toast.LENGTH_SHORT).show();
        }
        ll_load.setVisibility(View.GONE);
    }

    /**
     * Shares the activity's routeObjects list by reference, so the activity's addAll calls
     * followed by notifyDataSetChanged are what update the display.
     */
    public class RouteLineListAdapter extends RecyclerView.Adapter<RouteLineListAdapter.RouteLineListViewHolder> {
        private OnRouteLineListOnClickListener listener;
        private List<RouteObject> list;
        /**
         * Written by the scroll listener and read by image callbacks, so downloaded bitmaps are
         * only pushed into views while the list is at rest.
         */
        private short scrollState = RecyclerView.SCROLL_STATE_IDLE;
        /**
         * Cache of decoded thumbnails keyed by thumb file id, filled by download callbacks and
         * read on every bind. It is created lazily on the first bind.
         */
        private ArrayMap<String, Bitmap> loadedMap;

        public RouteLineListAdapter(List<RouteObject> list, RecyclerView recyclerView) {
            this.list = list;
            // 添加滑动监听然后设置滑动状态
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Last visible range that was refreshed, so stopping on the same range twice does
                // not rebind it again.
                int oldFirst, oldLast;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    scrollState = (short) newState;
                    // When scrolling stops, the visible rows are rebound so bitmaps that arrived
                    // during the scroll are shown from loadedMap. For example, first = 3 and last
                    // = 6 rebinds 4 items starting at position 3.
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        /*** 获取第一个可见的position和最后一个可见的position ***/
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int first = layoutManager.findFirstVisibleItemPosition();
                        int last = layoutManager.findLastVisibleItemPosition();
                        if (oldFirst != first || oldLast != last) {
                            /*** 需要刷新内容 ***/
                            oldFirst = first;
                            oldLast = last;
                            RouteLineListAdapter.this.notifyItemRangeChanged(first, last - first + 1);
                        }
                    }
                }
            });
        }

        @Override
        public RouteLineListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_route_adapter, parent, false);
            RouteLineListViewHolder routeLineListViewHolder = new RouteLineListViewHolder(view, listener);
            return routeLineListViewHolder;
        }

        @Override
        public void onBindViewHolder(final RouteLineListViewHolder holder, int position) {
            if (loadedMap == null) {
                loadedMap = new ArrayMap<>();
            }
            RouteObject routeObject = list.get(position);
            final String thumb_file_id = routeObject.getThumb_file_id();
            // Recycled holders can get a late callback for an older item. The tag records which
            // file id this view now shows, and the callback compares against it.
            holder.iv_route.setTag(thumb_file_id);
            // Shows a cached bitmap at once, or the default placeholder. The download below still
            // starts on every bind, cached or not.
            if (loadedMap.get(thumb_file_id) != null) {
                holder.iv_route.setImageBitmap(loadedMap.get(thumb_file_id));
            } else {
                holder.iv_route.setImageBitmap(ImageDownLoader.getDefault_bmp640_400());
            }
            MyApp.getInstance().loadMidImageUnlimted(thumb_file_id, holder.iv_route, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(final Bitmap bmp, Object url, final ImageView iv, boolean fromCache) {
                    // Caches the bitmap whenever the view still belongs to this id, but sets it
                    // only while the list is idle. During a scroll it stays in the cache until the
                    // idle-state refresh rebinds the row.
                    if (iv.getTag() != null && iv.getTag().equals(thumb_file_id)) {
                        loadedMap.put(thumb_file_id, bmp);
                        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            // Posted to the UI thread because the thread that runs this callback
                            // is not fixed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    holder.iv_route.setImageBitmap(bmp);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailed() {

                }
            });
            holder.tv_title.setText(routeObject.getName());
            holder.tv_detail.setText(routeObject.getRoute_desc());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public void setListener(OnRouteLineListOnClickListener listener) {
            this.listener = listener;
        }

        public class RouteLineListViewHolder extends RecyclerView.ViewHolder {
            public OnRouteLineListOnClickListener listener;
            public CardView cv_main;
            public RelativeLayout rl_main;
            public ImageView iv_route;
            public TextView tv_title;
            public TextView tv_detail;
            public View view_press;

            public RouteLineListViewHolder(View itemView, OnRouteLineListOnClickListener listener) {
                super(itemView);
                rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
                iv_route = (ImageView) itemView.findViewById(R.id.iv_route);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
                ((TextView) itemView.findViewById(R.id.tv_enter_guide)).setText(OtherAppUtil.getLangStr("goto_guide"));
                this.listener = listener;
                ViewGroup.LayoutParams layoutParams = rl_main.getLayoutParams();
                // Each card is as wide as the screen, and its height is 0.73 of that width. For
                // example, a width of 1080 gives (int) 788.4 = 788.
                layoutParams.width = screenWidth();
                layoutParams.height = (int) (screenWidth() * 0.73);
                rl_main.setLayoutParams(layoutParams);
                view_press = itemView.findViewById(R.id.view_press);
                view_press.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition is read at click time, so the route matches the row's
                        // current position rather than its position when the holder was created.
                        gotoRouteLineView(list.get(getLayoutPosition()),view_press,iv_route);
                    }
                });
            }
        }
    }

    /**
     * Holds the page index and place as fields. doInBackground stores the server result in
     * ioStatusObject, and onPostExecute hands it to the callback on the UI thread.
     */
    public class GetRouteLineAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private int nowPage;
        private ServerConnectionReturn serverConnectionReturn;
        private IOStatusObject ioStatusObject;
        private int position;

        public GetRouteLineAsyncTask(int page, ServerConnectionReturn serverConnectionReturn, int position) {
            this.nowPage = page;
            this.serverConnectionReturn = serverConnectionReturn;
            this.position = position;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {
                ConnectServerObject connectServerObject = new ConnectServerObject();
                // Converts the zero-based activity page to the server's page number by adding 1.
                ioStatusObject = connectServerObject.getRouteLine(nowPage + 1,position);
            }
            // The return value is unused; the result is passed on through the ioStatusObject
            // field.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Skips the callback once the task is cancelled, as onDestroy does.
            if (!isCancelled()) {
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }
}
