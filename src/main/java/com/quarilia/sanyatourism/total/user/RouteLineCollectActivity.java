/*
 * Shows the logged-in user's collected route lines in a RecyclerView, lets a row open its route
 * view, and lets a row's delete button remove that collection on the server and then locally.
 * onCreate checks the login, builds the views and starts a background fetch. The fetch's callback
 * either fills the list shared with the adapter or shows the empty or network-error panel. Deletes
 * go through RemoveCollectAsyncTask, whose isRemoving flag allows one delete request at a time.
 * The adapter caches downloaded thumbnails by file id and rebinds the visible rows when scrolling
 * stops on a new range.
 */
package com.quarilia.sanyatourism.total.user;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.total.fragment.RouteFragment;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.model.OnRecyclerOnClickListener;
import com.quarilia.sanyatourism.total.model.RouteObject;
import com.quarilia.sanyatourism.total.model.UserObject;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路线收藏
 */

public class RouteLineCollectActivity extends MyActivity implements OnRecyclerOnClickListener, OnDeletePressed {

    //标题栏
    private Toolbar toolbar;

    private RecyclerView recyclerView;

    private RouteLineCollectAdapter routeLineCollectAdapter;

    /**
     * Same list object the adapter holds; getData and removeCollect edit it in place and then
     * notify the adapter, so it must not be replaced after initView.
     */
    private List<RouteObject> list;

    //用户信息对象
    private UserObject userObject;

    //导览页面正在加载
    private ProgressBar progressBar;

    private LinearLayout ll_no_content;//没有收藏
    private LinearLayout ll_not_network;//网络错误


    /**
     * Set true in RemoveCollectAsyncTask.onPreExecute and false after its callback has run;
     * onDeletePressed ignores presses while it is true.
     */
    private boolean isRemoving = false;//是否正在删除

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check finishes the activity when nobody is logged in and leaves userObject null.
        check();
        // finish() does not stop onCreate, so this return is what skips building the views and
        // calling getData with a null userObject.
        if (userObject == null) {
            return;
        }
        initView();
        getData();
    }


    /**
     * 检测用户是否登录
     */
    private void check() {
        if (!MyApp.getInstance().isLogin()) {
            finish();
        } else {
            userObject = MyApp.getInstance().getUserObject();
        }
    }


    /**
     * 初始化view
     */
    private void initView() {


        setContentView(R.layout.activity_routelinecollect);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(OtherAppUtil.getLangStr("my_line"));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.no_collect)).setText(OtherAppUtil.getLangStr("no_collect"));
        ((TextView) findViewById(R.id.server_error)).setText(OtherAppUtil.getLangStr("server_error"));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Created before the adapter because the adapter keeps this reference rather than its own
        // list.
        list = new ArrayList<RouteObject>();

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        routeLineCollectAdapter = new RouteLineCollectAdapter(list, recyclerView);

        recyclerView.setAdapter(routeLineCollectAdapter);
        // Both listeners must be set before any view holder is created, because the holder reads
        // them only in its constructor; no layout has run yet at this point.
        routeLineCollectAdapter.setOnRecyclerOnClickListener(this);
        routeLineCollectAdapter.setOnDeletePressed(this);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        ll_no_content = (LinearLayout) findViewById(R.id.ll_no_content);
        ll_not_network = (LinearLayout) findViewById(R.id.ll_not_network);

        // Both panels stay hidden until getData's callback decides which one, if any, to show.
        ll_no_content.setVisibility(View.GONE);
        ll_not_network.setVisibility(View.GONE);

    }


    /**
     * 获取数据
     */
    private void getData() {

        // Fetches the collected routes with the user's type, phone and password; the progress bar
        // is handed to the task.
        GetRouteLineCollectAsyncTask getRouteLineCollectAsyncTask = new GetRouteLineCollectAsyncTask(userObject.getU_type(), userObject.getUser_phone(), userObject.getPw(), new GetRouteLineCollectAsyncTask.OnRouteLineCollectAsyncTaskFinish() {
            @Override
            public void onRouteLineCollectAsyncTaskFinish(int result_code, Object result) {
                // 111 is the success code; a non-null result is a List<RouteObject> whose items
                // replace the current list contents.
                if (result_code == 111) {
                    if (result != null) {


                        List<RouteObject> list_back = (List<RouteObject>) result;

                        list.clear();
                        list.addAll(list_back);
                        routeLineCollectAdapter.notifyDataSetChanged();


                    } else {
                        // Only a null result shows the no-content panel; a non-null empty list
                        // leaves the list empty with the panel hidden.
                        Log.e("test", "列表为空");
                        ll_no_content.setVisibility(View.VISIBLE);
                    }
                } else {

                    // Any code other than 111 shows the network-error panel and leaves the list as
                    // it was.
                    Log.e("test", "网有问题");
                    ll_not_network.setVisibility(View.VISIBLE);


                }
            }
        }, progressBar);

        // Selector 7 is the same value removeCollect passes to removeCollectFromCollectList.
        getRouteLineCollectAsyncTask.setSelector(7);

        getRouteLineCollectAsyncTask.execute();
    }


    @Override
    public void onRecyclerOnClick(int postion, Object... objects) {
        // objects[0] and objects[1] are the row layout and the route image, in the order the view
        // holder's click passes them.
        RouteFragment.gotoRouteLineView(this, list.get(postion), (View) objects[0], (View) objects[1]);

    }

    @Override
    public void onDeletePressed(int postion) {
        // A press while a removal is pending is dropped, not queued.
        if (!isRemoving) {
            // The position is the row's layout position at the moment of the press, and the id is
            // read from the list at that index.
            removeCollect(postion, list.get(postion).getId());
        }
    }


    /**
     * 移除收藏
     *
     * @param postition
     * @param complex_id
     */
    private void removeCollect(final int postition, int complex_id) {


        RemoveCollectAsyncTask removeCollectAsyncTask = new RemoveCollectAsyncTask(complex_id, userObject.getU_type(), userObject.getUser_phone(), userObject.getPw(), new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                // 111 means the request completed; whether the server removed the item is decided
                // by the status field of the JSON text in raw.
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    // Stays -1 when raw cannot be parsed or has no integer status, so that case
                    // falls through to deleteFailed.
                    int status = -1;
                    try {
                        JSONObject jsonObject = new JSONObject(raw);

                        status = jsonObject.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 180 means removed on the server; for example, for position 2 it drops the
                    // app-level entry, then index 2 of the list, then animates row 2 out.
                    if (status == 180) {
                        //删除本地
                        MyApp.getInstance().removeCollectFromCollectList(7, complex_id);
                        // The data is removed before notifyItemRemoved, so the adapter's count
                        // already matches when the removal is announced.
                        list.remove(postition);//先删除数据
                        routeLineCollectAdapter.notifyItemRemoved(postition);

                        deleteLocalObject(complex_id);
                        // When the last item is gone, the no-content panel is shown 200 ms later
                        // through its view's handler rather than at once.
                        if(list.size()==0){
                            ll_no_content.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ll_no_content.setVisibility(View.VISIBLE);
                                }
                            },200);
                        }
                    } else {
                        // Failure paths leave the list untouched and only show a short snackbar.
                        deleteFailed();
                    }
                } else {
                    deleteFailed();
                }
            }
        });
        removeCollectAsyncTask.execute();
    }


    /**
     * Logs the id of the removed collection.
     */
    private void deleteLocalObject(int complex_id) {//把本地的相关内容删除
        Log.e("deleteLocalObject",""+complex_id);
    }


    /**
     * Inner class so it can set the activity's isRemoving; the server answer travels in the
     * ioStatusObject field, and the Integer result is always null.
     */
    public class RemoveCollectAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private IOStatusObject ioStatusObject;
        private int complex_id;
        private ServerConnectionReturn serverConnectionReturn;
        private int u_type;
        private String name;
        private String pw;

        public RemoveCollectAsyncTask(int complex_id, int u_type, String name, String pw, ServerConnectionReturn serverConnectionReturn) {
            this.complex_id = complex_id;
            this.serverConnectionReturn = serverConnectionReturn;
            this.u_type = u_type;
            this.name = name;
            this.pw = pw;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread inside execute(), so the flag is already set
            // before a second delete press can be handled.
            if (!isCancelled()) {
                isRemoving = true;
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {

            if (!isCancelled()) {
                // The network call runs here, off the main thread.
                ioStatusObject = new ConnectServerObject().removeCollectRouteLine(complex_id, u_type, name, pw);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()) {
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
            // Cleared only after the callback, so a new delete can start only once this one's list
            // edit is finished.
            isRemoving = false;
        }
    }


    private void deleteFailed() {
        Snackbar.make(recyclerView, OtherAppUtil.getLangStr("delete_failed"), Snackbar.LENGTH_SHORT).show();
    }


    public class RouteLineCollectAdapter extends RecyclerView.Adapter<RouteLineCollectAdapter.RouteLineCollectViewHolder> {


        private List<RouteObject> list;
        private OnRecyclerOnClickListener onRecyclerOnClickListener;


        /**
         * Latest scroll state from onScrollStateChanged; 0 is RecyclerView.SCROLL_STATE_IDLE, and
         * downloaded bitmaps are applied to a row only while this is 0.
         */
        private short isScolling = 0;

        public RouteLineCollectAdapter(List<RouteObject> list, RecyclerView recyclerView) {
            this.list = list;


            // oldfirst and oldLast hold the visible range from the last stop; both start at 0.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {//滑动停留就加载图片
                int oldfirst;
                int oldLast;

                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {


                }

                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {


                    isScolling = (short) newState;

                    if (isScolling == 0) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
                        int temp_first = linearLayoutManager.findFirstVisibleItemPosition();
                        int temp_end = linearLayoutManager.findLastVisibleItemPosition();

                        // Only a change in the visible range triggers a rebind, so a stop on an
                        // already shown range does nothing. For example, a stop on rows 3 to 6
                        // after a stop on rows 0 to 2 calls notifyItemRangeChanged(3, 4). A first
                        // stop showing only row 0 matches the initial values and rebinds nothing.
                        if ((oldfirst != temp_first) || (oldLast != temp_end)) {//滚动停止了,重新进行交换

                            oldfirst = temp_first;
                            oldLast = temp_end;
                            // Rebinding lets onBindViewHolder show bitmaps that were cached while
                            // scrolling.
                            notifyItemRangeChanged(temp_first, temp_end - temp_first + 1);
                        }


                    }


                }
            });

        }


        @Override
        public RouteLineCollectViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_route_adapter, parent, false);

            RouteLineCollectViewHolder rhv = new RouteLineCollectViewHolder(v);
            return rhv;
        }

        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
            this.onRecyclerOnClickListener = onRecyclerOnClickListener;
        }

        public void setOnDeletePressed(OnDeletePressed onDeletePressed) {
            this.onDeletePressed = onDeletePressed;
        }

        private OnDeletePressed onDeletePressed;//删除监听器

        /**
         * Keyed by thumbnail file id; created lazily on the first bind and never cleared, so it
         * keeps one bitmap per distinct thumbnail loaded.
         */
        private ArrayMap<String, Bitmap> loadedMap;//存放已经加载完的图片

        @Override
        public void onBindViewHolder(final RouteLineCollectViewHolder holder, int position) {
            if (loadedMap == null) {
                loadedMap = new ArrayMap<>();
            }

            RouteObject routeObject = list.get(position);
            final String thumb_file_id = routeObject.getThumb_file_id();
            // The tag records which thumbnail the possibly recycled ImageView now stands for; the
            // download callback compares against it.
            holder.iv_route.setTag(thumb_file_id);
            if (loadedMap.get(thumb_file_id) != null) {//图片已经加载了 直接显示
                holder.iv_route.setImageBitmap(loadedMap.get(thumb_file_id));
            } else {//图片还没有加载,先要显示默认的
                holder.iv_route.setImageBitmap(ImageDownLoader.getDefault_bmp640_400());
            }
            // A download is requested on every bind, even when the bitmap is already cached.
            MyApp.getInstance().loadMidImageUnlimted(thumb_file_id, holder.iv_route, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bmp, Object obj, ImageView imageView, boolean calculate) {

                    // A view rebound to another route carries a different tag, so a late bitmap
                    // for the old id is dropped.
                    if (imageView.getTag() != null) {
                        if (imageView.getTag().equals(thumb_file_id)) {

                            // Cached even while scrolling; in that case it is not shown now, but
                            // the scroll listener's rebind shows it from the cache.
                            loadedMap.put(thumb_file_id, bmp);

                            if (isScolling == 0) {//停止滑动
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        holder.iv_route.setImageBitmap(bmp);
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onFailed() {

                }
            });


            holder.tv_title.setText(routeObject.getName());
            // Joins the localized day label, the day count, the day unit, a tab, the location
            // label and the address.
            holder.tv_detail.setText(OtherAppUtil.getLangStr("day_num") + routeObject.getRoute_line_day() + OtherAppUtil.getLangStr("day") + "\t" + OtherAppUtil.getLangStr("route_location") + routeObject.getRoute_line_address());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class RouteLineCollectViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout rl_main;
            public ImageView iv_route;

            public TextView tv_title;


            public TextView tv_detail;


            public RouteLineCollectViewHolder(View itemView) {
                super(itemView);
                rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
                iv_route = (ImageView) itemView.findViewById(R.id.iv_route);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);


                ((TextView) itemView.findViewById(R.id.tv_enter_guide)).setText(OtherAppUtil.getLangStr("goto_guide"));


                // Checked once here; a holder built before the setter was called gets no click
                // handling.
                if (onRecyclerOnClickListener != null) {
                    rl_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getLayoutPosition reflects removals made since the row was bound;
                            // both views are passed as the extra arguments.
                            onRecyclerOnClickListener.onRecyclerOnClick(getLayoutPosition(), rl_main, iv_route);
                        }
                    });
                }


                // Delete button built in code: a 48 dp square aligned to the row's bottom-right
                // corner, raised by a 4 dp bottom margin.
                Button btn_del = new Button(rl_main.getContext());

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(48), DensityUtil.dip2px(48));

                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.bottomMargin = DensityUtil.dip2px(4);
                btn_del.setBackgroundResource(R.drawable.ic_route_delete);
                btn_del.setLayoutParams(layoutParams);
                rl_main.addView(btn_del);


                if (onDeletePressed != null) {
                    btn_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDeletePressed.onDeletePressed(getLayoutPosition());
                        }
                    });
                }


                // Row width is screenWidth() and height is 0.73 of it; for example, 1080 gives 788
                // after truncation to int.
                ViewGroup.LayoutParams mainparams = rl_main.getLayoutParams();
                mainparams.width = screenWidth();
                mainparams.height = (int) (screenWidth() * 0.73);


                rl_main.setLayoutParams(mainparams);


            }


        }


    }

}
