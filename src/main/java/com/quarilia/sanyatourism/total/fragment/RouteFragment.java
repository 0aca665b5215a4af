/*
 * Shows routes in a vertical list inside a fragment and opens route screens when rows are tapped.
 * When the app type is 1, route data comes from the main tour data. Otherwise it comes from a
 * shared index list held by the app. The fragment's routeObjects list is the same object the
 * adapter reads, so filling it and then calling notifyDataSetChanged is how new data reaches the
 * screen. Outside app type 1 the adapter puts a header row with local and foreign buttons at
 * position 0 and shifts every data row down by one. The adapter caches downloaded thumbnails by
 * file id and rebinds the visible rows when scrolling stops.
 */
package com.quarilia.sanyatourism.total.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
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
import com.quarilia.sanyatourism.NewGuidMapActivity_SdkMapNew;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SceneObject;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.RouteLine.RouteLineListActivity;
import com.quarilia.sanyatourism.total.RouteLine.RouteLineViewActivity;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.model.DecodeJSONObject;
import com.quarilia.sanyatourism.total.model.OnLocalForeignRoutePressListener;
import com.quarilia.sanyatourism.total.model.OnRecyclerOnClickListener;
import com.quarilia.sanyatourism.total.model.RouteObject;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.widget.MyRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RouteFragment extends MyFragment implements OnLocalForeignRoutePressListener, OnRecyclerOnClickListener {
    /**
     * Set true at the end of onCreateView and false in onDestroyView. loadData checks it before
     * notifying, because routeAdapter exists only once onCreateView has run.
     */
    private boolean isViewLoaded=false;
private MyRecyclerView rv_main;
    private RouteAdapter routeAdapter;
    /**
     * Handed to RouteAdapter by reference, so anything added here appears after a notify call.
     */
    private List<RouteObject> routeObjects=new ArrayList<>();

    /**
     * These three loading views are kept only in app type 1. On the other path onCreateView
     * detaches them and sets these fields to null.
     */
    private ProgressBar countryLoadingProgressBar;
    private TextView countryLoadingFailTextView;
    private Button countryLoadingFailRetryButton;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("zhouxi","onViewCreated called");
        // onViewCreated runs after onCreateView, so the adapter and the loading views already
        // exist when loadData runs.
        loadData();
    }

    /**
     * In app type 1 this fills the list only while it is empty. Otherwise each call replaces the
     * list's contents with the routes at index 7 of the app's index list.
     */
    private void loadData() {
        Log.d("zhouxi","23333:不知道在不在运行");
        if(GlobalParam.getCurrentAppType()==1){
            // Loading only into an empty list keeps repeated calls, such as the retry button or a
            // recreated view, from adding the same routes twice.
            if(routeObjects.size()==0){
                ITourData main = MyApp.getInstance().getMainTourData("RouteFrag loadData");
                if(main!=null) {
                    routeObjects.addAll(TourDataTool.readRouteFromITourData(main));
                    Log.d("readRouteFromITourData", "23333:routeObjects.size()" + routeObjects.size());
                    main.getTourType();
                    main.getTourType();
                    main.getTourType();
                }else{
                    MyApp.saveLogAbsolute("routefragment loadData main null","UncaughtExceptionHandler.txt");
                }

                // The guard matters if loadData runs before the adapter has been built.
                if(isViewLoaded){
                    routeAdapter.notifyDataSetChanged();
                }
                // The progress bar is hidden whether or not any routes were found.
                countryLoadingProgressBar.setVisibility(View.GONE);

            }
        }else {
            // If the index list is null, the route list is left as it was.
            List<Object> indexObjectList = MyApp.getInstance().indexObjectList;
            if (indexObjectList != null) {
                routeObjects.clear();
                // The index list needs at least eight entries. The cast is unchecked, so an
                // element of the wrong type only fails later, when it is read as a RouteObject.
                routeObjects.addAll((List<RouteObject>) indexObjectList.get(7));
                if(isViewLoaded) {
                    routeAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Fetches routes from the server for the main tour's id. onPreExecute shows the progress bar
     * and hides the failure views. doInBackground appends the decoded routes to routeObjects on
     * the background thread. onPostExecute then either refreshes the list or shows the retry
     * views.
     */
    class GetRouteLineAsyncTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            countryLoadingProgressBar.setVisibility(View.VISIBLE);
            countryLoadingFailRetryButton.setVisibility(View.GONE);
            countryLoadingFailTextView.setVisibility(View.GONE);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            ITourData main = MyApp.getInstance().getMainTourData("RouteFrag GetRouteLineAsyncTask");
            // With no main tour data this logs to a file and returns. onPostExecute then shows the
            // failure views if the list is still empty.
            if(main==null){
                MyApp.saveLogAbsolute("GetRouteLineAsyncTask main null","UncaughtExceptionHandler.txt");
                return null;
            }

            IOStatusObject ios = new ConnectServerObject().getRouteLineUsePID(main.getId());
            // Only status 111 is parsed. Any other status leaves the list unchanged.
            if (ios.getStatus() == 111) {
                String raw = ios.getRaw();
                try {
                    JSONArray jsonArray=new JSONArray(raw);
                    // A parse error is printed and swallowed, so it ends the same way as an empty
                    // reply.
                    routeObjects.addAll(DecodeJSONObject.decodeRouteObejct(jsonArray));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The task's result is always null. onPostExecute decides from the list size instead.
            return null;
        }

        @Override
        protected void onPostExecute(Integer aInteger) {
            super.onPostExecute(aInteger);
            countryLoadingProgressBar.setVisibility(View.GONE);
            // Success counts every route already in the list, including routes from earlier loads.
            if (routeObjects.size() > 0) {
                routeAdapter.notifyDataSetChanged();
            }else{
                countryLoadingFailRetryButton.setVisibility(View.VISIBLE);
                countryLoadingFailTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.layout_route, container, false);
        rv_main = (MyRecyclerView) inflate.findViewById(R.id.rv_main);
        rv_main.setBackgroundColor(Color.parseColor("#dfdfdf"));
        rv_main.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        ((SimpleItemAnimator) rv_main.getItemAnimator()).setSupportsChangeAnimations(false);
        // The constructor stores this exact list, not a copy, so loadData's changes reach the
        // adapter.
        routeAdapter = new RouteAdapter(routeObjects, rv_main);
        routeAdapter.setOnLocalForeignRoutePressListener(this);
        routeAdapter.setOnRecyclerOnClickListener(this);
        rv_main.setAdapter(routeAdapter);

        countryLoadingProgressBar = (ProgressBar) inflate.findViewById(R.id.countryLoadingProgressBar);
        countryLoadingFailTextView = (TextView) inflate.findViewById(R.id.countryLoadingFailTextView);
        countryLoadingFailTextView.setText(OtherAppUtil.getLangStr("no_network"));
        countryLoadingFailRetryButton = (Button) inflate.findViewById(R.id.countryLoadingFailRetryButton);
        countryLoadingFailRetryButton.setText(OtherAppUtil.getLangStr("retry"));

        countryLoadingFailTextView.setVisibility(View.GONE);
        countryLoadingFailRetryButton.setVisibility(View.GONE);
        // Retry is wired only in app type 1, where it runs loadData again against the main tour
        // data.
        if(GlobalParam.getCurrentAppType()==1){
            countryLoadingFailRetryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }else{
            ((ViewGroup)countryLoadingProgressBar.getParent()).removeView(countryLoadingProgressBar);
            // Outside app type 1 each loading view is detached from its parent and its field is
            // cleared. loadData's other branch never reads these fields.
            countryLoadingProgressBar=null;
            ((ViewGroup)countryLoadingFailTextView.getParent()).removeView(countryLoadingFailTextView);
            countryLoadingFailTextView=null;
            ((ViewGroup)countryLoadingFailRetryButton.getParent()).removeView(countryLoadingFailRetryButton);
            countryLoadingFailRetryButton=null;
        }
        // Set last, so loadData's notify guard passes only once the adapter exists.
        isViewLoaded=true;
        Log.d("zhouxi","onCreateView called");
        return inflate;
    }

    @Override
    public void onLocalRoutePress(View view) {
        // A local route press opens the route list with position 0.
        gotoRouteLine(0,view);
    }

    @Override
    public void onForeignRoutePress(View view) {
        // A foreign route press opens the route list with position 1.
        gotoRouteLine(1,view);
    }

    /**
     * position is the layout position of the tapped row. Outside app type 1, row 0 is the header,
     * so tapping row 3 reads routeObjects.get(2). In app type 1, pos becomes 4 and pos-1 gives
     * get(3), which is the row itself. views[0] and views[1] are view_press and iv_route, as
     * passed by RouteViewHolder.
     */
    @Override
    public void onRecyclerOnClick(int position, Object... views) {
        int pos=position;
        if(GlobalParam.getCurrentAppType()==1){
            pos=position+1;
        }
        gotoRouteLineView(getActivity(), routeObjects.get(pos-1), (View) views[0], (View) views[1]);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewLoaded=false;
    }

    /**
     * For route type 2 whose parent type is 2, this loads the parent scene and opens either that
     * scene's single route or its whole route list. For route type 2 with any other parent type,
     * or a scene that fails to load, nothing starts. Every other route type opens
     * RouteLineViewActivity with the route itself. The views are used only in the log line.
     */
    public static void gotoRouteLineView(Activity activity, RouteObject route, View... views) {
        Log.e("gotoRouteLineView", "" + route.getName() + "," + views.length);
        Log.e("RouteLineListActivity", "route.getRouteType()=" + route.getRouteType());
        Log.e("RouteLineListActivity", "route.getParentType()=" + route.getParentType());
        Log.e("RouteLineListActivity", "route.getParentId()=" + route.getParentId());
        if (route.getRouteType() == 2) {
            if (route.getParentType() == 2) {//路线类型2,父项为int必须为scene
                Intent intent = null;
                SceneObject scene = DataLoad.loadSceneObject(route.getParentId());
                if (scene != null) {
                    List<RouteObject> routelist = TourDataTool.readSceneRouteFromScene(scene);
                    // Exactly one route opens it directly. Zero routes, like two or more, goes to
                    // the list screen.
                    if (routelist.size() == 1) {
                        intent = new Intent(activity, RouteLineViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("route", routelist.get(0));
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    } else {
                        intent = new Intent(activity, RouteLineListActivity.class);
                        intent.putExtra("position", 0);
                        // The returned list is cast to Serializable for the extra, so it must be a
                        // serializable List type or a ClassCastException follows.
                        intent.putExtra("routelist", (Serializable) routelist);
                        activity.startActivity(intent);
                    }
                }
            }
        } else {
            Intent intent = new Intent(activity, RouteLineViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("route", route);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Starts RouteLineListActivity with only the position extra. Unlike gotoRouteLineView, no
     * route list is passed.
     */
    private void gotoRouteLine(int position, View view) {
        Log.e("zhouxi", "" + position);
        Intent intent = new Intent(getActivity(), RouteLineListActivity.class);
        intent.putExtra("position", position);
        getActivity().startActivity(intent);
    }

    /**
     * Items are either one header row plus data rows, or data rows only in app type 1. Thumbnails
     * load asynchronously and are applied only while the list is idle.
     */
    public class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * These codes come from getItemViewType and are checked in onCreateViewHolder. An empty
         * list gives type 0, but getItemCount is then 0, so no holder is ever requested for it.
         */
        private short TYPE_HEAD = 3;
        private short TYPE_DATA = 2;
        private OnLocalForeignRoutePressListener onLocalForeignRoutePressListener;
        private OnRecyclerOnClickListener onRecyclerOnClickListener;
        private List<RouteObject> list;
        /**
         * Holds the last RecyclerView scroll state, where 0 is idle. Image callbacks set bitmaps
         * directly only while it is 0.
         */
        private short scrollState = 0;//初始為静止
        /**
         * Thumbnails keyed by thumb file id. Created on the first data-row bind.
         */
        private ArrayMap<String, Bitmap> loadedMap;
        public RouteAdapter(List<RouteObject> list, RecyclerView rv_main) {
            this.list = list;
            Log.d("zhouxi","RouteAdapter list="+this.list.size());
            rv_main.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // The last range that was rebound, both starting at 0. Stopping on an unchanged
                // range skips the rebind.
                int oldFirst,oldLast;
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    scrollState = (short) newState;
                    if (scrollState == 0) {//静止,刷新可见的所有项的bitmap
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int first = layoutManager.findFirstVisibleItemPosition();
                        int last = layoutManager.findLastVisibleItemPosition();
                        // Example: the list stops with rows 0 to 3 visible. first is bumped past
                        // the header to 1, and rows 1 to 3 (count 3) are rebound so cached bitmaps
                        // fill in. The bumped value is what gets stored, so stopping at the top
                        // again compares 0 against 1 and rebinds once more.
                        if (oldFirst != first || oldLast != last) {
                            if (first == 0) {
                                first++;
                            }
                            notifyItemRangeChanged(first, last - first + 1);
                            oldFirst = first;
                            oldLast = last;
                        }
                    }
                }
            });
        }

        /**
         * Header row with two equal-weight panels, local on the left and foreign on the right.
         */
        public class HeadViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_top;
            public LinearLayout ll_guonei;
            public LinearLayout ll_guowai;

            public HeadViewHolder(View itemView, final OnLocalForeignRoutePressListener onLocalForeignRoutePressListener) {
                super(itemView);
                ll_top = (LinearLayout) itemView.findViewById(R.id.ll_top);
                ll_guonei = (LinearLayout) itemView.findViewById(R.id.ll_guonei);
                TextView local_route = (TextView) itemView.findViewById(R.id.local_route);
                local_route.setText(OtherAppUtil.getLangStr("local_route"));
                TextView foreign_route = (TextView) itemView.findViewById(R.id.foreign_route);
                foreign_route.setText(OtherAppUtil.getLangStr("foreign_route"));

                ll_guowai = (LinearLayout) itemView.findViewById(R.id.ll_guowai);
                ViewGroup.LayoutParams layoutParams = ll_top.getLayoutParams();
                layoutParams.width = screenWidth();

                // Height is a third of the width. Example: a width of 1080 gives a height of 360.
                layoutParams.height = (int) (screenWidth()/3f);

                ll_top.setLayoutParams(layoutParams);
                // The left panel has a full gap on its outer sides and half a gap on the right.
                // The right panel mirrors this. The two inner halves add up to one gap, so the
                // space between the panels equals the outer margins: with a 24px gap, 12 plus 12
                // gives 24.
                int gap = DensityUtil.dip2px(8);
                LinearLayout.LayoutParams layoutParams_guonei = (LinearLayout.LayoutParams) ll_guonei.getLayoutParams();
                layoutParams_guonei.weight = 1;
                layoutParams_guonei.topMargin = layoutParams_guonei.bottomMargin = layoutParams_guonei.leftMargin = gap;
                layoutParams_guonei.rightMargin = gap / 2;
                ll_guonei.setLayoutParams(layoutParams_guonei);

                LinearLayout.LayoutParams layoutParams_guowai = (LinearLayout.LayoutParams) ll_guowai.getLayoutParams();
                layoutParams_guowai.weight = 1;
                layoutParams_guowai.topMargin = layoutParams_guowai.bottomMargin = gap;
                layoutParams_guowai.leftMargin = gap / 2;

                layoutParams_guowai.rightMargin = gap / 1;

                ll_guowai.setLayoutParams(layoutParams_guowai);

                // The listener is captured when the holder is built. A null listener leaves both
                // panels without click handling.
                if (onLocalForeignRoutePressListener != null) {
                    ll_guonei.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onLocalForeignRoutePressListener.onLocalRoutePress(v);
                        }
                    });
                    ll_guowai.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onLocalForeignRoutePressListener.onForeignRoutePress(v);
                        }
                    });
                }
            }
        }

        /**
         * A route row showing the thumbnail, title, description and a guide link over a press
         * overlay.
         */
        public class RouteViewHolder extends RecyclerView.ViewHolder {
            public ImageView iv_route;
            public View view_press;
            public TextView tv_title;
            public TextView tv_detail;
            public TextView tv_enter_guide;
            public RelativeLayout rl_main;

            public RouteViewHolder(View itemView, final OnLocalForeignRoutePressListener onLocalForeignRoutePressListener, final OnRecyclerOnClickListener onRecyclerOnClickListener) {
                super(itemView);
                rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
                iv_route = (ImageView) itemView.findViewById(R.id.iv_route);
                view_press = itemView.findViewById(R.id.view_press);
                // Taps go to the view_press overlay. They report getLayoutPosition() with
                // view_press and iv_route, in the order onRecyclerOnClick reads them.
                if (onRecyclerOnClickListener != null) {
                    view_press.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("onRecyclerOnClickListener", "onRecyclerOnClickListener called");
                            onRecyclerOnClickListener.onRecyclerOnClick(getLayoutPosition(), view_press, iv_route);
                        }
                    });
                }
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
                tv_enter_guide = (TextView) itemView.findViewById(R.id.tv_enter_guide);
                tv_enter_guide.setText(OtherAppUtil.getLangStr("goto_guide"));
                tv_enter_guide.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                tv_enter_guide.getPaint().setAntiAlias(true);
                // When the main tour has type 2, it is cast to SceneObject and recorded as the
                // last selected spot. The guide map activity then opens with "routeid" set to the
                // raw layout position, without the header offset.
                tv_enter_guide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ITourData main = MyApp.getInstance().getMainTourData("RouteFrag RouteViewHolder");
                        if(main!=null){
                            if (main.getTourType() == 2) {
                                SceneObject sceneObject=(SceneObject) main;
                                TourDataTool.setLast_select_spot(sceneObject.getId(), sceneObject.getTourType(),"DetailActivity R.id.floatingActionButton");
                            }
                        }else{
                            MyApp.saveLogAbsolute("tv_enter_guide.setOnClickListener main null","UncaughtExceptionHandler.txt");
                        }
                        Intent intent = new Intent(getActivity(), NewGuidMapActivity_SdkMapNew.class);
                        Bundle bundle=new Bundle();
                        bundle.putInt("routeid",getLayoutPosition());
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                });


                // INVISIBLE keeps the link's space in the layout, but it is neither drawn nor
                // clickable.
                tv_enter_guide.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams layoutParams = rl_main.getLayoutParams();
                layoutParams.width = screenWidth();
                // The row is full width and 0.73 of the width tall. Example: a width of 1080 gives
                // a height of 788.
                layoutParams.height = (int) (screenWidth() * 0.73);
                rl_main.setLayoutParams(layoutParams);

            }
        }

        /**
         * An empty list gives type 0. In app type 1 every row is data. Otherwise only position 0
         * is the header.
         */
        @Override
        public int getItemViewType(int position) {
            int size = list != null ? list.size() : 0;
            if (size != 0) {
                if(GlobalParam.getCurrentAppType()==1){
                    return TYPE_DATA;
                }else{
                    return position == 0 ? TYPE_HEAD : TYPE_DATA;
                }
            } else {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEAD) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_route_head, parent, false);
                return new HeadViewHolder(view, onLocalForeignRoutePressListener);
            } else if (viewType == TYPE_DATA) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_route_adapter, parent, false);
                return new RouteViewHolder(view, onLocalForeignRoutePressListener, onRecyclerOnClickListener);
            } else {
                return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof RouteViewHolder) {
                final RouteViewHolder routeViewHolder = (RouteViewHolder) holder;
                int offset=0;
                if(GlobalParam.getCurrentAppType()==1){
                    offset=0;
                }else{
                    offset=1;
                }
                // The offset matches onRecyclerOnClick: with a header, position 1 maps to list
                // index 0.
                final RouteObject routeObject = list.get(position - offset);
                if (loadedMap == null) {
                    loadedMap = new ArrayMap<>();
                }
                Log.d("zhouxi","onBindViewHolder position ="+position);
                final String thumb_file_id = routeObject.getThumb_file_id();
                // The tag records which file this ImageView should show, so late callbacks for a
                // recycled row can be told apart.
                routeViewHolder.iv_route.setTag(thumb_file_id);
                // A cached bitmap is shown at once, or else the default placeholder. The load
                // below is requested in both cases.
                if (loadedMap.get(thumb_file_id) != null) {
                    routeViewHolder.iv_route.setImageBitmap(loadedMap.get(thumb_file_id));
                } else {
                    routeViewHolder.iv_route.setImageBitmap(ImageDownLoader.getDefault_bmp640_400());//暂时画灰在显示文字
                }
                MyApp.getInstance().loadMidImageUnlimted(thumb_file_id, routeViewHolder.iv_route, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(final Bitmap bmp, Object tag, ImageView imageView, boolean isMemCache) {
                        // The bitmap is cached only if this ImageView is still tagged with the
                        // same file id. Otherwise the row has already been rebound to another
                        // route.
                        if (routeViewHolder.iv_route.equals(imageView)) {
                            Object tag1 = routeViewHolder.iv_route.getTag();
                            if (tag1 != null && tag1.equals(thumb_file_id)) {
                                loadedMap.put(thumb_file_id, bmp);
                            }
                        }
                        // While scrolling, the bitmap is only cached. When scrolling stops, the
                        // listener's rebind picks it up from loadedMap. runOnUiThread is used
                        // because the callback's thread is set by the loader.
                        if (scrollState == 0 && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Object tag2 = routeViewHolder.iv_route.getTag();
                                    // The identity check also matches when both values are null.
                                    if (tag2 == thumb_file_id || (tag2 != null && tag2.equals(thumb_file_id))) {
                                        routeViewHolder.iv_route.setImageBitmap(bmp);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
                routeViewHolder.tv_title.setText(routeObject.getName());
                String tv_content = routeObject.getRoute_desc();
                routeViewHolder.tv_detail.setText(tv_content);
            }
        }

        /**
         * Outside app type 1 the count adds one for the header. An empty list shows nothing, not
         * even the header.
         */
        @Override
        public int getItemCount() {
            if (list != null && list.size() != 0) {
                if(GlobalParam.getCurrentAppType()==1){
                    return list.size();
                }else{
                    return list.size() + 1;
                }
            } else {
                return 0;
            }
        }

        /**
         * Holders capture both listeners in their constructors, so these must be set before rows
         * are created. The fragment sets them before calling setAdapter.
         */
        public void setOnLocalForeignRoutePressListener(OnLocalForeignRoutePressListener onLocalForeignRoutePressListener) {
            this.onLocalForeignRoutePressListener = onLocalForeignRoutePressListener;
        }

        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
            this.onRecyclerOnClickListener = onRecyclerOnClickListener;
        }


    }
}
