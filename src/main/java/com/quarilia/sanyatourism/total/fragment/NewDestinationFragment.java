/*
 * Builds, entirely in code, a two-column destination browser: a left list of continents read from
 * the bundled continents.json asset and a right two-column grid of square destination cards.
 * Choosing a left entry goes through LeftAdapter and onLeftSelected into loadDataFromNet. That
 * method refills the shared dataSource list in one of two ways: for the first continent, from the
 * server through GetDestinationAsyncTask, one page at a time as the grid scrolls to its end; for
 * the others, synchronously from TourDataTool. When the app type is 1, the left column is hidden
 * and onViewCreated fills the grid once from the main tour data or the route data. RightAdapter
 * renders that same list, loads thumbnails asynchronously and, on a tap, opens DetailActivity with
 * the item's id, type, name and image.
 */
package com.quarilia.sanyatourism.total.fragment;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.CityObject;
import com.quarilia.sanyatourism.data.CountryObject;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SceneObject;
import com.quarilia.sanyatourism.data.SubObject;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.floatwindow.FenceTool;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.DetailActivity;
import com.quarilia.sanyatourism.total.imagedownloader.ImageDownloader;
import com.quarilia.sanyatourism.total.imagedownloader.ImageDownloaderClass;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.model.ContinentIndexObject;
import com.quarilia.sanyatourism.total.model.ContinentObject;
import com.quarilia.sanyatourism.total.model.DecodeJSONObject;
import com.quarilia.sanyatourism.total.model.ModelCityObject;
import com.quarilia.sanyatourism.total.model.OnRecyclerOnClickListener;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network loading and paging run only when GlobalParam reports app type 2. App type 1 uses local
 * data loaded in onViewCreated. Any other type builds the view but never fills the grid.
 */
public class NewDestinationFragment extends MyFragment {


    private RecyclerView leftRecyclerView;
    private RecyclerView rightRecyclerView;
    private RightAdapter rightAdapter;
    private LeftAdapter leftAdapter;
    /**
     * The same instance is handed to RightAdapter, which keeps the reference. The fragment
     * therefore changes it in place with clear/addAll and then notifies the adapter. Assigning a
     * new list here would leave the adapter rendering the old one.
     */
    private List<Object> dataSource;
    /**
     * The id of element 0 chooses the server-paged path throughout this class: the load branch,
     * the scroll listener, the image size and the detail image type. If the asset yields no
     * entries, every continents.get(0) call throws.
     */
    private List<ContinentIndexObject> continents;
    private TextView tv_no_network;
    /**
     * Width in pixels of the grid area; half of it becomes both the width and the height of each
     * card.
     */
    private int rightRecyclerViewWidth=0;
    /**
     * One fifth of the screen width, truncated. Each left row is this wide and three quarters as
     * tall.
     */
    private int leftWidth=0;
    private ProgressBar progressBar;
    /**
     * Zero-based count of server pages already appended. It is passed as the next page to request,
     * advanced after each non-empty server result, and reset to 0 whenever the selected continent
     * changes.
     */
    private int now_page=0;
    /**
     * Id of the selected continent. It starts at 0, so the first selection triggers a load only if
     * that continent's id differs from 0.
     */
    private int nowId=0;
    /**
     * Set at the start of every loadDataFromNet call and cleared once results are applied. While
     * it is true, left-column taps are ignored and scroll paging does not start another request.
     */
    private boolean isLoading = false;
    private String line_color = "#e1ded5";
    private boolean isViewLoaded=false;


    /**
     * Parses the continent index and creates both adapters before any view exists, so onCreateView
     * only has to attach them. Each array element must carry "name" and "id". On a read or parse
     * failure the exception is printed, and continents keeps only the entries parsed before the
     * failure.
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        continents = new ArrayList<>();
        try {
            AssetManager assetManager = MyApp.getInstance().getAssets();
            // The whole asset is read into one string before JSON parsing.
            String json = ConnectServerObject.readInputStream(assetManager.open("continents.json"));
            JSONArray jsonArray = new JSONArray(json);
            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length() ; i++) {
                jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                int id = jsonObject.getInt("id");
                ContinentIndexObject continentObject = new ContinentIndexObject(name,id);
                continents.add(continentObject);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e2){
            e2.printStackTrace();
        }


        // dataSource must exist before RightAdapter is constructed, because the adapter stores
        // this exact reference.
        dataSource = new ArrayList<>();

        leftAdapter = new LeftAdapter();
        // This listener must be registered before setNewData runs in onCreateView. setNewData
        // reports position 0 to it at once, and that report starts the first load.
        leftAdapter.setOnLeftSelectedListener(onLeftSelected);
        rightAdapter = new RightAdapter(dataSource);
        rightAdapter.setOnRecyclerOnClickListener(onClickListener);
    }

    /**
     * Builds a horizontal row with the left column and the grid column. Example with a 1080 px
     * screen: leftWidth = 216 and the grid width is 864, so each card is 432 px square. With app
     * type 1 the grid width is the full 1080, so each card is 540 px square.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState ) {
        int sw = screenWidth();

        leftWidth = (int) (sw /5f);

        // In app type 1 the left column is hidden further down, so the grid is given the whole
        // screen width.
        if(GlobalParam.getCurrentAppType()==1){
            rightRecyclerViewWidth = screenWidth();
        }
        else{
            rightRecyclerViewWidth = sw - leftWidth;
        }


        LinearLayout.LayoutParams layoutParams;
        LinearLayout linearLayout = new LinearLayout(container.getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // left column: list of continents
        RelativeLayout relativeLayout = new RelativeLayout(container.getContext());
        relativeLayout.setBackgroundColor(container.getContext().getResources().getColor(android.R.color.white));
        layoutParams = new LinearLayout.LayoutParams(leftWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);
        linearLayout.addView(relativeLayout);

        // 1 dp divider pinned to the right edge of the left column.
        View line = new View(container.getContext());
        line.setBackgroundColor(Color.parseColor(line_color));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(1), ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        line.setLayoutParams(params);
        relativeLayout.addView(line);

        leftRecyclerView = new RecyclerView(container.getContext());
        leftRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        layoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        leftRecyclerView.setLayoutParams(layoutParams);
        relativeLayout.addView(leftRecyclerView);

        // The column is still built and its adapter still attached, but it takes no space when
        // hidden. setNewData below still reports position 0, which loads nothing unless the app
        // type is 2.
        if(GlobalParam.getCurrentAppType()==1){
            relativeLayout.setVisibility(View.GONE);
        }

        // right column: destination grid
        relativeLayout = new RelativeLayout(container.getContext());
        // MATCH_PARENT inside the horizontal LinearLayout lets the grid column take whatever width
        // remains after the left column.
        layoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);
        linearLayout.addView(relativeLayout);


        rightRecyclerView = new RecyclerView(container.getContext());
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = DensityUtil.dip2px(2);
        lp2.topMargin = margin;
        lp2.leftMargin = margin;
        lp2.rightMargin = margin;
        rightRecyclerView.setLayoutParams(lp2);
        relativeLayout.addView(rightRecyclerView);

        // Centered spinner, shown only while a replacing load (isRight) is in progress.
        progressBar = new ProgressBar(container.getContext());
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(lp3);
        relativeLayout.addView(progressBar);
        progressBar.setVisibility(View.GONE);

        // Centered message for failed or empty results. loadDataFromNet switches its text between
        // the no_network and no_any_data strings.
        tv_no_network = new TextView(container.getContext());
        RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv_no_network.setLayoutParams(tvlp);
        tv_no_network.setText(OtherAppUtil.getLangStr("no_network"));
        relativeLayout.addView(tv_no_network);
        tv_no_network.setVisibility(View.GONE);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(container.getContext());
        leftRecyclerView.setLayoutManager(linearLayoutManager);
        // Two columns, which is why each card's side is half of rightRecyclerViewWidth.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(container.getContext(),2);
        rightRecyclerView.setLayoutManager(gridLayoutManager);

        // Must run before rows are created, because onCreateViewHolder sizes every row from
        // itemWidth and itemHeight (216 px wide gives 162 px tall).
        leftAdapter.setItemWidth(leftWidth);
        leftRecyclerView.setAdapter(leftAdapter);

        // Used as both the width and the height of each card, so cards are square.
        rightAdapter.setItemHeight(rightRecyclerViewWidth/2);
        rightRecyclerView.setAdapter(rightAdapter);
        rightRecyclerView.addOnScrollListener(onScrollListener);
        linearLayout.setBackgroundColor(Color.parseColor("#fbf7ec"));

        rightRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Triggers onSelected(0) synchronously. With app type 2 this starts the first load, so it
        // has to come after progressBar, tv_no_network and both adapters are in place; otherwise
        // the loading views would still be null.
        leftAdapter.setNewData(continents);


        Log.d("zhouxi","test:initNewDestinationView");

        isViewLoaded=true;

        return linearLayout;
    }

    /**
     * For app type 1 the grid is filled here from local data: scene type 13 reads route data, and
     * every other scene type reads the main tour data.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(GlobalParam.getCurrentAppType()==1){
            if(GlobalParam.getInstance().getAppMainSceneType()==13){
                reloadingWhenRouteAppMode();
            }
            else {
                reloadingWhenSingleMode();
            }
        }

    }


    /**
     * Runs only while dataSource is empty, so recreating the view does not append duplicates. The
     * main tour data is cast according to scene type. Type 1 takes the CountryObject's sub-objects
     * with tour type 0. Types 0 and 2 take every entry from the CityObject or SceneObject, passed
     * through TourDataTool.getUniArray. Any other scene type adds nothing.
     */
    private void reloadingWhenSingleMode() {
        Log.d("zhouxi","test:NewDestinationFragment_reloading______reloadingWhenCountryMode");
        if(dataSource!=null&&dataSource.size()==0){
            ITourData iTourData = MyApp.getInstance().getMainTourData("NewDestiFrag reloadingWhenSingleMode");
            // Without main tour data, the event is written to a log file and the grid stays empty.
            if(iTourData==null){
                MyApp.saveLogAbsolute("reloadingWhenSingleMode main null","UncaughtExceptionHandler.txt");
                return;
            }
            int sceneType = GlobalParam.getInstance().getAppMainSceneType();

            if(sceneType==1){
                Log.e("zhouxi","23333:ohohohoho");
                // The cast assumes scene type 1 always comes with a CountryObject as main data.
                List<SubObject> subObjectList = ((CountryObject)iTourData).subObjectList;
                for(int i=0;i<subObjectList.size();i++){
                    SubObject subObject = subObjectList.get(i);
                    if(subObject.getTourType()==0){
                        dataSource.add(subObject);
                    }
                }
            }
            else if(sceneType==0){
                CityObject cityObject = (CityObject) iTourData;
                List<ITourData> allData = cityObject.getAllITourData();
                List<ITourData> uniArray = TourDataTool.getUniArray(allData);
                dataSource.addAll(uniArray);
            }
            else if(sceneType==2){
                List<ITourData> allData = ((SceneObject)iTourData).getAllITourData();
                List<ITourData> uniArray = TourDataTool.getUniArray(allData);
                dataSource.addAll(uniArray);
            }
            // A full refresh, because the list went from empty to its complete contents in one
            // step.
            rightAdapter.notifyDataSetChanged();
        }
    }





   /**
    * Same emptiness guard as the single mode. Only route entries whose tour type is 0 are shown.
    */
   private void reloadingWhenRouteAppMode() {
        Log.d("zhouxi","test:NewDestinationFragment_reloading______reloadingWhenCountryMode");
        if(dataSource!=null&&dataSource.size()==0){
            List<ITourData> iTourData =  FenceTool.readRouteLineData();
            for(int i=0;i<iTourData.size();i++){
                ITourData sceneObject = iTourData.get(i);
                if(sceneObject.getTourType()==0){
                    dataSource.add(sceneObject);
                }
            }
            rightAdapter.notifyDataSetChanged();
        }
    }


    /**
     * page is zero-based. isRight true means "replace the grid", used on a selection change, with
     * the grid hidden and the spinner shown during the load. isRight false means "append", used by
     * scroll paging. The first continent's data comes asynchronously from the server; the others
     * come synchronously from TourDataTool.
     */
    private void loadDataFromNet( int page, int destination_id, final boolean isRight){
        Log.d("zhouxi","loadDataFromNet:"+page+","+destination_id+","+isRight);
        Log.d("zhouxi","23333:这条代码只在总版出现");
        // Set before either branch, so the scroll listener cannot fire a second request while this
        // one is pending.
        isLoading = true;
        if(isRight){
            if(rightRecyclerView!=null){
                rightRecyclerView.setVisibility(View.GONE);
            }
            if(progressBar!=null){
                progressBar.setVisibility(View.VISIBLE);
            }
        }


        Log.d("zhouxi",destination_id+","+isRight);

        // the first entry is loaded page by page from the server, the others come from local data
        if(destination_id == continents.get(0).getId()){
            // The callback runs from onPostExecute on the main thread, so it can touch views
            // directly.
            new GetDestinationAsyncTask(page, destination_id, new ServerConnectionReturn2() {
                @Override
                public void ServerConnectionReturn2(Object obj) {
                    MyApp.saveLog("ServerConnectionReturn2 start","Destination.log");
                    // null means the task produced no list: a non-111 status, a missing body, or a
                    // body that parses as neither a JSON array nor a JSON object.
                    if(obj==null){
                        MyApp.saveLog("ServerConnectionReturn2 没有取到数据","Destination.log");
                        Log.d("loadDataFromNet", "没有取到数据");
                        // A failed first page drops items left over from the previous selection,
                        // so they are not shown under the new one.
                        if(dataSource.size()>0&&page==0) {
                            dataSource.clear();
                            rightAdapter.notifyDataSetChanged();
                        }
                        // The message appears only while no page has loaded yet. If
                        // checkNetworkStatus is above 0 the connection exists and the text says
                        // there is no data; otherwise it says there is no network.
                        if(tv_no_network!=null&&now_page==0){

                            if(MyApp.checkNetworkStatus()>0){
                                tv_no_network.setText(OtherAppUtil.getLangStr("no_any_data"));
                            }
                            else{
                                tv_no_network.setText(OtherAppUtil.getLangStr("no_network"));
                            }

                            tv_no_network.setVisibility(View.VISIBLE);
                        }

                    }
                    else{
                        if(tv_no_network!=null){
                            tv_no_network.setVisibility(View.GONE);
                        }
                        MyApp.saveLog("ServerConnectionReturn2  取到数据","Destination.log");
                        Log.d("loadDataFromNet", "取到数据");
                        List<Object> data = (List<Object>) obj;

                        // old_size is captured before any clear so that an append can insert at
                        // the old end. Example: 20 items already shown plus 10 returned gives
                        // notifyItemRangeInserted(20, 10).
                        int old_size = dataSource.size();
                        int add_size = data.size();
                        if(isRight){
                            dataSource.clear();
                        }

                        dataSource.addAll(data);

                        // The check is on the combined list, not the returned page. Example: page
                        // 0 succeeds, now_page becomes 1, and the next scroll to the end requests
                        // loadDataFromNet(1, ...), which the task sends as server page 2.
                        if(dataSource.size()>0){
                            now_page++;
                            if(isRight){

                                // A replace changes every position, so the whole grid is refreshed
                                // and scrolled back to the top for the new continent.
                                rightAdapter.notifyDataSetChanged();
                                if(rightRecyclerView!=null){
                                    rightRecyclerView.scrollToPosition(0);
                                }
                            }
                            else{
                                rightAdapter.notifyItemRangeInserted(old_size,add_size);
                            }
                        }
                        else{
                            tv_no_network.setText(OtherAppUtil.getLangStr("no_any_data"));
                            tv_no_network.setVisibility(View.VISIBLE);
                        }

                    }

                    // The grid is made visible again whether the load succeeded or failed, undoing
                    // the hide done for replacing loads.
                    if(rightRecyclerView!=null&&rightRecyclerView.getVisibility()!=View.VISIBLE){
                        rightRecyclerView.setVisibility(View.VISIBLE);
                    }

                    if(page!=0){
                        isLoading = false;
                    }

                    if (progressBar != null) {
                        if (progressBar.getVisibility() != View.GONE) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    // Cleared on every outcome, so left taps and scroll paging resume even after a
                    // failure.
                    isLoading = false;
                }
            }).execute();
        }
        else {


            // The local path is synchronous and does not advance now_page; the scroll listener
            // never pages for these ids.
            List<ITourData> data = TourDataTool.getCountryForType(destination_id);
            if(tv_no_network!=null){
                tv_no_network.setVisibility(View.GONE);
            }
            Log.d("loadDataFromNet", "取到数据");
            int old_size = dataSource.size();
            int add_size = data.size();
            if(isRight){
                dataSource.clear();
            }

            dataSource.addAll(data);

            // An empty result for a replace leaves the grid empty and shows the no_any_data text.
            if(dataSource.size()>0){

                if(isRight){

                    rightAdapter.notifyDataSetChanged();
                    if(rightRecyclerView!=null){
                        rightRecyclerView.scrollToPosition(0);
                    }
                }
                else{
                    // Append mode here reports a range change starting at the old size rather than
                    // an insertion.
                    rightAdapter.notifyItemRangeChanged(old_size,add_size);
                }
            }
            else{
                tv_no_network.setText(OtherAppUtil.getLangStr("no_any_data"));
                tv_no_network.setVisibility(View.VISIBLE);
            }

            if(rightRecyclerView!=null&&rightRecyclerView.getVisibility()!=View.VISIBLE){
                rightRecyclerView.setVisibility(View.VISIBLE);
            }



            if (progressBar != null) {
                if (progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            isLoading = false;
        }
    }

    // loads the next page once the last item of the grid becomes visible
    private RecyclerView.OnScrollListener onScrollListener  = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Fires on every scroll step. "Last visible position + 1 equals the list size" means
            // the last card is on screen. Example: with 20 items and position 19 visible, the next
            // page is requested. isLoading stops the repeated calls from stacking up requests.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager && (((GridLayoutManager) layoutManager).findLastVisibleItemPosition() + 1) == dataSource.size()) {
                if(!isLoading){
                    // Only the first continent is paged from the server; local lists are complete
                    // after one load.
                    if(nowId!=continents.get(0).getId()){
                        return;
                    }
                    if(GlobalParam.getCurrentAppType()==2){
                        loadDataFromNet(now_page,nowId,false);
                    }

                }
            }
        }
    };

    private OnLeftSelected onLeftSelected = new OnLeftSelected() {
        // A new load starts only when the selected id changes, so tapping the already selected row
        // does nothing. A change restarts paging at page 0 in replace mode.
        @Override
        public void onSelected(int position) {

            Log.d("左边选中",""+position);
            int old_id = nowId;
            // position comes from the left adapter and indexes continents directly, because
            // setNewData copied this list in the same order.
            nowId = continents.get(position).getId();
            if(old_id!=nowId){
                now_page=0;
                if(GlobalParam.getCurrentAppType()==2){
                    loadDataFromNet(now_page,nowId,true);
                }

            }
        }
    };

    // opens the detail page of the clicked item
    private OnRecyclerOnClickListener onClickListener = new OnRecyclerOnClickListener() {
        @Override
        public void onRecyclerOnClick(int position, Object... objects) {
            // objects[0] is the tapped item and objects[1] is the touch view, as passed by
            // RightAdapterViewHolder.
            if(objects[0]==null){
                return;
            }
            View view = (View) objects[1];
            // Matches the image size the grid used for the same item, so the detail screen is told
            // which cached size exists: mid for the first continent, small otherwise.
            int imageType = nowId==continents.get(0).getId() ? ImageDownloaderClass.mid : ImageDownloaderClass.small;

            int id;
            // Defaults to 1, which is the type for a ContinentObject. A ModelCityObject uses 0,
            // and ITourData supplies its own type.
            int type = 1;
            String name = null;
            String thumb_file_md5;

            if(objects[0] instanceof ModelCityObject){
                ModelCityObject modelCityObject = (ModelCityObject) objects[0];
                id = modelCityObject.getCity_id();
                name = modelCityObject.getName();
                thumb_file_md5 = modelCityObject.getThumb_file_md5();
                type = 0;
            }
            else if(objects[0] instanceof ContinentObject){
                ContinentObject continentObject = (ContinentObject) objects[0];
                id = continentObject.getId();
                name = continentObject.getName();
                thumb_file_md5 = continentObject.getThumb_file_md5();
            }
            else if(objects[0] instanceof ITourData){
                ITourData iTourData = (ITourData) objects[0];
                id = iTourData.getId();
                type = iTourData.getTourType();
                name = iTourData.getTourName();
                thumb_file_md5 = iTourData.getThumbName();
            }
            else {
                // Unrecognised item classes get -1 for id and type, which the check below treats
                // as "do not open".
                thumb_file_md5 = null;
                id = -1;
                type = -1;
            }

            // The detail screen opens only when the item has an id, a type and a non-null name.
            // thumb_file_md5 may still be null.
            if(id!=-1&&type!=-1&&name!=null){
                Intent intent = new Intent(view.getContext(), DetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                bundle.putInt("type", type);
                bundle.putString("name", name);
                bundle.putString("image", thumb_file_md5);
                bundle.putInt("image_type", imageType);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };


    /**
     * Left column of continent names. It keeps its own copy of the names and tracks which row is
     * highlighted.
     */
    public class LeftAdapter extends RecyclerView.Adapter<LeftAdapter.LeftAdapterViewHolder>{

        private int itemWidth;
        private int itemHeight;
        private OnLeftSelected onLeftSelected;
        /**
         * Starts at 0 and is reset to 0 on every setNewData, so the first continent is selected by
         * default.
         */
        private int nowSelectPosition = 0;

        private List<ContinentIndexObject> nameList = new ArrayList<>();

        public void setOnLeftSelectedListener(OnLeftSelected  onLeftSelected){
            this.onLeftSelected = onLeftSelected;
        }


        public LeftAdapter() {
            setHasStableIds(true);
        }
        /**
         * Null or empty input is ignored and keeps the current rows. Otherwise the rows are
         * replaced, the selection goes back to 0, and that selection is reported straight away,
         * which is what starts the first load.
         */
        public void setNewData(List<ContinentIndexObject> data){
            if(data!=null&&data.size()>0){
                if(nameList==null){
                    nameList = new ArrayList<>();
                }

                nameList.clear();
                nameList.addAll(data);
                nowSelectPosition = 0;
                notifyDataSetChanged();
                if(onLeftSelected!=null){
                    onLeftSelected.onSelected(nowSelectPosition);
                }


            }
        }



        /**
         * Height is three quarters of the width, truncated. Example: 216 gives 162. Rows created
         * before this call would keep a size of 0.
         */
        public void setItemWidth(int width){
            itemWidth = width;
            itemHeight = (int) (width/4f*3f);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return nameList.size();
        }

        /**
         * The selected row gets the primary colour and the arrow; every other row is reset to dark
         * text with no arrow, because holders are reused.
         */
        @Override
        public void onBindViewHolder(LeftAdapterViewHolder holder, int position) {
            String name = nameList.get(position).getName();
            if(name!=null){
                holder.textView.setText(name);
            }

            if(position == nowSelectPosition){
                holder.textView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.total_color_primary));
                holder.triangle.setVisibility(View.VISIBLE);
            }
            else{
                holder.textView.setTextColor(Color.parseColor("#161616"));
                holder.triangle.setVisibility(View.GONE);
            }

        }

        /**
         * The holder finds the name and the arrow by the tags "textView" and "tri", so these tags
         * must stay in step with LeftAdapterViewHolder.
         */
        @Override
        public LeftAdapterViewHolder onCreateViewHolder(ViewGroup view, int type) {

            RelativeLayout relativeLayout = new RelativeLayout(view.getContext());
            relativeLayout.setBackgroundColor(view.getContext().getResources().getColor(android.R.color.white));
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(itemWidth,itemHeight));

            TextView mName = new TextView(view.getContext());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mName.setLayoutParams(params);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mName.setTag("textView");
            mName.setTextColor(Color.parseColor("#161616"));
            // Long names wrap after about six ems instead of widening past the narrow column.
            mName.setMaxEms(6);
            mName.setTextSize(TypedValue.COMPLEX_UNIT_PX,view.getContext().getResources().getDimension(R.dimen.text_size_small));

            View line = new View(view.getContext());
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(DensityUtil.dip2px(1), ViewGroup.LayoutParams.MATCH_PARENT);
            lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            line.setLayoutParams(lps);
            relativeLayout.addView(line);
            line.setBackgroundColor(Color.parseColor(line_color));
            
            // arrow marking the selected item
            View imageView = new View(view.getContext());
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(20), DensityUtil.dip2px(20));
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            imageView.setLayoutParams(rlp);
            imageView.setBackgroundResource(R.drawable.home_ic_arrow);
            imageView.setTag("tri");
            relativeLayout.addView(imageView);
            // Added after the arrow so the name is drawn above it when they overlap.
            relativeLayout.addView(mName);




            return new LeftAdapterViewHolder(relativeLayout,onLeftSelected);
        }

        /**
         * Rebinds both the old and the new row so that only one highlight remains. A negative
         * position is ignored; getLayoutPosition returns -1 when the holder has no position.
         */
        public void setSelected(int position){
            if(position>=0){
                int oldposition = nowSelectPosition;
                nowSelectPosition = position;
                notifyItemChanged(oldposition);
                notifyItemChanged(nowSelectPosition);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class LeftAdapterViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;
            private View triangle;
            public LeftAdapterViewHolder(View itemView, final OnLeftSelected onLeftSelected){
                super(itemView);
                textView = itemView.findViewWithTag("textView");
                triangle = itemView.findViewWithTag("tri");
                // The click handler is attached only if a listener exists when the row is created.
                // onCreate registers the listener before any row can be built.
                if(onLeftSelected!=null){
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // While a load is running, taps change neither the highlight nor the
                            // selection, so the grid cannot be replaced in the middle of a
                            // request.
                            if(isLoading){
                                return;
                            }

                            int position = getLayoutPosition();
                            // The highlight moves first; then the fragment is notified and may
                            // start a load.
                            setSelected(position);
                            onLeftSelected.onSelected(position);

                        }
                    });
                }


            }

        }

    }



    /**
     * Grid of destination cards over the fragment's shared dataSource. Each item may be a
     * ContinentObject, a ModelCityObject or an ITourData; anything else is shown without image or
     * text changes.
     */
    public class RightAdapter extends RecyclerView.Adapter<RightAdapter.RightAdapterViewHolder>{

        private List<Object> list;
        private RecyclerView recyclerView;
        /**
         * Used as both dimensions of each card. It stays 0 until setItemHeight is called in
         * onCreateView.
         */
        private int itemHeight = 0;
        private OnRecyclerOnClickListener onClickListener;

        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener){
            onClickListener = onRecyclerOnClickListener;
        }

        public RightAdapter(List<Object> l) {
            list = l;
            setHasStableIds(true);
        }


        public void setItemHeight(int h){
            itemHeight = h;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Clears the bitmap so a reused card does not briefly show the previous item's picture.
         */
        @Override
        public void onViewRecycled(RightAdapterViewHolder holder) {
            holder.imageView.setImageResource(0);
            super.onViewRecycled(holder);
        }

        /**
         * Shows the default bitmap first, then derives id, type, title, subtitle and thumbnail
         * from the item's class. A ContinentObject gets type 1 with its English country name, a
         * ModelCityObject gets type 0 with no subtitle, and an ITourData supplies its own type and
         * English name. If the item is null or unrecognised, the method returns before the texts
         * are set.
         */
        @Override
        public void onBindViewHolder(final RightAdapterViewHolder holder, final int arg1) {
            MyApp.saveLog("onBindViewHolder arg1="+arg1, "Destination.log");

            Log.d("ImgRefresh","arg1 "+arg1);

            ImageView imageView = holder.imageView;
            imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());

            Object d = list.get(arg1);

            if(d==null){
                return;
            }

            String thumb_file_md5 = null;
            String title = null;
            String infoText = null;
            int typeId = -1;
            int id = -1;

            if(d instanceof ContinentObject){
                ContinentObject continentObject = (ContinentObject) d;
                id = continentObject.getId();
                typeId = 1;
                title = continentObject.getName();
                infoText = continentObject.getCountry_name_en();
                thumb_file_md5 = continentObject.getThumb_file_md5();

            }
            else if(d instanceof ModelCityObject) {
                ModelCityObject modelCityObject = (ModelCityObject) d;
                id = modelCityObject.getCity_id();
                typeId = 0;
                title = modelCityObject.getName();
                thumb_file_md5 = modelCityObject.getThumb_file_md5();
            }
            else if(d instanceof ITourData){
                ITourData iTourData = (ITourData) d;
                id = iTourData.getId();
                typeId = iTourData.getTourType();
                title = iTourData.getTourName();
                thumb_file_md5 = iTourData.getThumbName();
                infoText = iTourData.getTourNameEn();

            }


            // These paths for both sizes serve as the tag keys that the download callbacks compare
            // against.
            final String smallU = DefinitionAdv.getImageSavePath(thumb_file_md5,ImageDownloaderClass.small);
            final String midU = DefinitionAdv.getImageSavePath(thumb_file_md5,ImageDownloaderClass.mid);

            if(id==-1||typeId==-1){
                return;
            }

            // Server-loaded cards for the first continent use the mid size; local ones use the
            // small size.
            int imageType = ImageDownloaderClass.small;
            if(nowId== continents.get(0).getId()){
                imageType =  ImageDownloaderClass.mid;
            }
            else {
                imageType =  ImageDownloaderClass.small;
            }

            // the tag guards against setting the bitmap on a view that was recycled meanwhile
            if(imageType==ImageDownloaderClass.mid){
                holder.imageView.setTag(midU);


                // The mid path also requires a non-null perimeter value before the bitmap is
                // accepted.
                MyApp.getInstance().loadMidImageUnlimted(thumb_file_md5, holder.imageView,  new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(final Bitmap bitmap, Object perimeter, final ImageView bindImageview, boolean isLimited) {

                        if(bindImageview==null||bindImageview.getTag()==null||perimeter==null){
                            return;
                        }
                        // If the holder was rebound to another item meanwhile, its tag is now a
                        // different path and this late bitmap is dropped.
                        if(!bindImageview.getTag().toString().equalsIgnoreCase(midU)){
                            return;
                        }

                        if(bitmap==null||bitmap.isRecycled()){
                            return;
                        }

                        // After the fragment is detached there is no activity to post to, so the
                        // bitmap is discarded.
                        if(getActivity()==null){
                            return;
                        }


                        // Posted through runOnUiThread so the view is changed on the main thread,
                        // whichever thread delivers the callback.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindImageview.setImageBitmap(bitmap);
                            }
                        });

                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }
            else {
                // The small size follows the same tag check as the mid branch above.
                holder.imageView.setTag(smallU);

                ImageDownloader.getInstance().download(thumb_file_md5, holder.imageView, imageType,new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(final Bitmap bitmap, Object perimeter, final ImageView bindImageview, boolean isLimited) {

                        if(bindImageview==null||bindImageview.getTag()==null){
                            return;
                        }
                        if(!bindImageview.getTag().toString().equalsIgnoreCase(smallU)){
                            return;
                        }

                        if(bitmap==null||bitmap.isRecycled()){
                            return;
                        }

                        if(getActivity()==null){
                            return;
                        }


                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                bindImageview.setImageBitmap(bitmap);
                            }
                        });

                    }

                    @Override
                    public void onFailed() {
                    }
                },true,false);
            }
            // The texts are set after the downloads are started; the subtitle is null for city
            // items, which clears it.
            holder.name.setText(title);
            holder.infoTextView.setText(infoText);


        }



        /**
         * Each card is an itemHeight square containing a card with 2 dp margins. Inside it are a
         * center-cropped image with id image_view, a translucent overlay, a bottom block with the
         * name and subtitle, and a full-size touch layer on top. The holder finds these views by
         * the id and by the tags "name", "info" and "topView".
         */
        @Override
        public RightAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


            LinearLayout linearLayout = new LinearLayout(viewGroup.getContext());
            // With itemHeight 432 in a 2-column grid of 864 px, two cards fill each row exactly.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(itemHeight,itemHeight);
            Log.d("zhouxi","dataSource"+itemHeight);
            linearLayout.setLayoutParams(layoutParams);

            CardView cardView = new CardView(viewGroup.getContext());
            LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            cp.gravity = Gravity.CENTER;
            int margin = DensityUtil.dip2px(2);
            cp.topMargin = margin;
            cp.bottomMargin = margin;
            cp.leftMargin = margin;
            cp.rightMargin = margin;
            cardView.setLayoutParams(cp);
            cardView.setCardElevation(0f);
            linearLayout.addView(cardView);

            RelativeLayout relativeLayout = new RelativeLayout(viewGroup.getContext());
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            relativeLayout.setBackgroundColor(viewGroup.getContext().getResources().getColor(android.R.color.white));
            cardView.addView(relativeLayout);



            ImageView mImageView = new ImageView(viewGroup.getContext());
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mImageView.setLayoutParams(rlp);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setId(R.id.image_view);
            relativeLayout.addView(mImageView);

            // dark overlay so the white text stays readable
            View view1 = new View(viewGroup.getContext());
            view1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view1.setBackgroundColor(Color.parseColor("#22000000"));

            relativeLayout.addView(view1);



            final LinearLayout linearLayout1 = new LinearLayout(viewGroup.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.leftMargin = DensityUtil.dip2px(8);
            params.bottomMargin = DensityUtil.dip2px(8);
            params.rightMargin = DensityUtil.dip2px(8);
            linearLayout1.setLayoutParams(params);
            linearLayout1.setOrientation(LinearLayout.VERTICAL);
            relativeLayout.addView(linearLayout1);






            TextView mName = new TextView(viewGroup.getContext());
            mName.setSingleLine();
            mName.setTag("name");
            mName.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewGroup.getContext().getResources().getDimension(R.dimen.text_size_small));
            mName.setTextColor(mName.getContext().getResources().getColor(android.R.color.white));
            mName.getPaint().setFakeBoldText(true);
            mName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout1.addView(mName);

            TextView infoText = new TextView(viewGroup.getContext());
            infoText.setTag("info");
            // The subtitle is 1 dp smaller than the name.
            infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewGroup.getContext().getResources().getDimension(R.dimen.text_size_small)-DensityUtil.dip2px(1));
            infoText.getPaint().setFakeBoldText(true);
            infoText.setTextColor(Color.parseColor("#bcb7b4"));
            infoText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            infoText.setSingleLine();
            linearLayout1.addView(infoText);




            // Added last so it covers the whole card and receives every tap. Its transition name
            // "img" is set only from API 21 on, where that call exists.
            View touchView = new View(viewGroup.getContext());
            if(Build.VERSION.SDK_INT>=21){
                touchView.setTransitionName("img");
            }
            touchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Uses the theme's selectableItemBackground so taps show the standard press feedback.
            // Any failure is swallowed, leaving the layer without a background.
            try {
                //声明属性数组
                int[] attrs = {android.R.attr.selectableItemBackground};
                //获得属性数组对应的值
                TypedArray ta = getActivity().getTheme().obtainStyledAttributes(attrs);
                //获取自定义背景色
                Drawable drawable = ta.getDrawable(0);
                ta.recycle();
                //控件设置背景色
                touchView.setBackgroundDrawable(drawable);
            }
            catch (Exception e){}

            relativeLayout.addView(touchView);
            touchView.setTag("topView");



            return new RightAdapterViewHolder(linearLayout, onClickListener);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class RightAdapterViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public TextView infoTextView;
            public ImageView imageView;
            public View topView;

            /**
             * The click handler is attached only when a listener was set before the card was
             * created; the fragment sets it in onCreate.
             */
            public RightAdapterViewHolder(View iv, final OnRecyclerOnClickListener onRecyclerOnClickListener){
                super(iv);

                imageView = iv.findViewById(R.id.image_view);

                name = iv.findViewWithTag("name");
                infoTextView = iv.findViewWithTag("info");
                topView = iv.findViewWithTag("topView");

                if(onRecyclerOnClickListener!=null){
                    topView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Refreshes the tapped card, then passes the position, the item at
                            // that position and the touch view, in that order, as the click
                            // listener expects.
                            notifyItemChanged(getLayoutPosition());
                            onRecyclerOnClickListener.onRecyclerOnClick(getLayoutPosition(),list.get(getLayoutPosition()),topView);

                        }
                    });
                }




            }
        }
    }





    /**
     * Reports the position of the chosen left row; implemented by onLeftSelected.
     */
    public interface OnLeftSelected{
        void onSelected(int position);
    }


    /**
     * Fetches one page of destinations off the main thread. continentObjects stays null unless a
     * response body was parsed, and onPostExecute hands it to the callback on the main thread.
     */
    public class GetDestinationAsyncTask extends AsyncTask<Void,Integer, Integer> {
        private List<Object> continentObjects;
        private int request_id;
        private int requestPage;
        private IOStatusObject ioStatusObject;
        private ServerConnectionReturn2 serverConnectionReturn;
        public GetDestinationAsyncTask(int requestPage,int request_id,ServerConnectionReturn2 serverConnectionReturn){
            this.request_id = request_id;
            this.requestPage = requestPage;
            this.serverConnectionReturn = serverConnectionReturn;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // A task cancelled before it starts makes no request, and the callback then receives
            // null.
            if(isCancelled()){
                return null;
            }

            // the server counts pages from 1
            ioStatusObject = new ConnectServerObject().destination(request_id, requestPage+1);

            // Only status 111 with a non-null body is parsed. Any other status leaves
            // continentObjects null, which the callback treats as "no data".
            if(ioStatusObject.getStatus()==111){
                if(ioStatusObject.getRaw()!=null){
                    String raw = ioStatusObject.getRaw();

                    try {
                        // Waits 200 ms before parsing. An interrupt is only printed, and parsing
                        // continues.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }



                    try {
                        JSONArray response = new JSONArray(raw);
                        // The list is created only after the body parses as an array, so an
                        // unparsable body keeps it null.
                        continentObjects = new ArrayList<>();

                        // Results for the first continent are decoded as city objects. Any other
                        // id is read field by field into ContinentObject, with the numeric fields
                        // converted from strings through DataLoad.getIntVal.
                        if(request_id== continents.get(0).getId()){
                            List<ModelCityObject> cityObjects = DecodeJSONObject.decodeCityObject(response);

                            // A null decode result leaves an empty, non-null list, which the
                            // callback shows as "no data" rather than as a failure.
                            if(cityObjects!=null) {
                                continentObjects.addAll(cityObjects);
                                cityObjects.clear();
                            }
                        }else {
                            for(int i=0;i<response.length();i++){
                                JSONObject jsonObject2 = response.getJSONObject(i);
                                Log.d("zhouxi","test:"+jsonObject2.toString());
                                String name = jsonObject2.getString("name");
                                String country_name_en = jsonObject2.getString("country_name_en");
                                // getString throws when a field is missing, which ends the loop
                                // and falls into the catch below.
                                int id = DataLoad.getIntVal(jsonObject2.getString("id"));
                                int score = DataLoad.getIntVal(jsonObject2.getString("score"));
                                int collect_num = DataLoad.getIntVal(jsonObject2.getString("collect_num"));
                                int thumb_file_id = DataLoad.getIntVal(jsonObject2.getString("thumb_file_id"));
                                String thumb_file_md5 = jsonObject2.getString("thumb_file_md5");
                                ContinentObject continentObject = new ContinentObject(name,country_name_en,id,score,collect_num,thumb_file_id,thumb_file_md5);
                                continentObjects.add(continentObject);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // a JSON object instead of an array means an empty result
                        try {
                            // If the body is a valid array but one element fails, this parse also
                            // fails, and continentObjects keeps the items already parsed. If the
                            // body is a JSON object, the list is replaced by an empty one.
                            new JSONObject(raw);
                            continentObjects = new ArrayList<>();
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }

                    }
                }

            }



            // The result travels through the continentObjects field, not through the return value.
            return null;
        }
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Called even when the task produced nothing, so the fragment always clears isLoading
            // and hides the spinner.
            if(serverConnectionReturn!=null){
                serverConnectionReturn.ServerConnectionReturn2(continentObjects);
            }
        }
    }


}
