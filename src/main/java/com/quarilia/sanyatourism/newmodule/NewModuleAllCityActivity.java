/*
 * Shows a grid of cities that have voice content and opens a city screen when one is tapped. An
 * intent extra "countryid" of zero or more selects country mode, which lists that country's cities
 * from local tour data. Otherwise the continent tree is fetched asynchronously and flattened into
 * a single list of continent titles followed by their cities. One shared list backs both the
 * adapter and the grid's span lookup. Titles fill a whole row and cities fill one of four cells.
 * City thumbnails are loaded by their md5, cropped to a square and rounded, and a shared
 * placeholder bitmap stands in until each one arrives.
 */
package com.quarilia.sanyatourism.newmodule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarilia.sanyatourism.BaseAppCompatActivity;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.CountryObject;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.quarilia.sanyatourism.newmodule.objects.ContinentJSONObject;
import com.quarilia.sanyatourism.newmodule.util.BitmapSizeCalcUtil;
import com.quarilia.sanyatourism.newmodule.util.GetVoiceListAsyncTask;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.model.DownloadDataPackageObject;

import java.util.ArrayList;
import java.util.List;

public class NewModuleAllCityActivity extends BaseAppCompatActivity {

    /**
     * Sets the number of grid columns. It also divides the screen width to size each city cell, so
     * changing it changes both.
     */
    private static int spanCount = 4;
    public static final String FLAG_NEED_DOWNLOAD_DATA_WHEN_IN="FLAG_NEED_DOWNLOAD_DATA_WHEN_IN";
    /**
     * It is read from the intent, but in this class it is only logged.
     */
    private boolean NEED_DOWNLOAD_DATA_WHEN_IN;
    /**
     * Stays -1 unless a "countryid" extra is present; any negative value makes getData take the
     * full, all-countries path.
     */
    private int iCountryId=-1;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * The adapter keeps this same list reference, so adding to or clearing it here changes what
     * the grid shows once notifyDataSetChanged is called.
     */
    private List<Object> recyclerViewDataSource;
    private NewModuleCityListAdapter adapter;
    private List<ContinentJSONObject> dataList;
    /**
     * Placeholder bitmap decoded once by getDefaultBitmap and recycled in onDestroy;
     * roundedDefaultBitmap wraps it and is handed to every city cell that is still loading.
     */
    private Bitmap defaultBitmap;
    private RoundedBitmapDrawable roundedDefaultBitmap;
    private Button btn_retry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().getBooleanExtra(FLAG_NEED_DOWNLOAD_DATA_WHEN_IN,false)){
            NEED_DOWNLOAD_DATA_WHEN_IN=true;
        }

        Log.e("initITourData", "NewModuleMainActivity NEED_DOWNLOAD_DATA_WHEN_IN=" + NEED_DOWNLOAD_DATA_WHEN_IN);

        if(this.getIntent()!=null){
            Bundle bundle=getIntent().getExtras();
            if(bundle!=null){
                // A missing key gives "", which skips parsing and leaves iCountryId at -1.
                String str_countryid=bundle.getString("countryid","");
                if(!str_countryid.equals("")){
                    iCountryId= DataLoad.getIntVal(str_countryid);
                }
            }
        }

        setContentView(R.layout.activity_new_module_main);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(OtherAppUtil.getLangStr("new_module_city_list"));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        btn_retry=(Button)findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData(iCountryId);
            }
        });
        btn_retry.setText(OtherAppUtil.getLangStr("retry"));

        recyclerViewDataSource = new ArrayList<>();
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), spanCount);
        // Span sizes are read from the adapter's list, the same list the data loaders fill. For
        // example, a continent followed by five cities lays out as a full-width title row, then a
        // row of four cities, then one city alone.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object object = adapter.dataSource.get(position);
                if(object instanceof CityOrCountryVoiceJSONObject) {
                    return 1;
                } else if(object instanceof ContinentJSONObject) {
                    return NewModuleAllCityActivity.spanCount;
                }
                // Items of any other type get a span of 0.
                return 0;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        adapter = new NewModuleCityListAdapter(recyclerViewDataSource);
        recyclerView.setAdapter(adapter);

        getData(iCountryId);
    }

    /**
     * Used for the first load and by the retry button. Both indicators are hidden first, and only
     * the full path shows the progress bar again.
     */
    private void getData(int countryId){
        btn_retry.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        if(countryId>=0){
            getData_countryversion(countryId);
        }else{
            getData_all();
        }
    }

    //非Full版，仅显示所在国家的城市列表
    private void getData_countryversion(int countryId){
        // If the country is not found, nothing is added and no retry button is shown, so the grid
        // stays empty.
        CountryObject co=(CountryObject)TourDataTool.getCompleteTourDataForId(countryId, 1);
        if(co==null){
            return;
        }
        List<ITourData> allCityList=co.getAllITourData();
        Log.e("loadDataWhenCountryMode", "loadDataWhenCountryMode() allCityList="+allCityList.size());
        for(int i=0;i<allCityList.size();i++){
            ITourData itData=allCityList.get(i);
            Log.e("loadDataWhenCountryMode", "loadDataWhenCountryMode() itData="+itData.getTourName()+" "+itData.getTrueVoiceNum());

            // Only cities with at least one voice entry are listed.
            if(itData.getTrueVoiceNum()>0){
                CityOrCountryVoiceJSONObject dataObject =TourDataTool.getCityOrCountryVoiceJSONObject(itData);
                Log.e("loadDataWhenCountryMode", "loadDataWhenCountryMode() before added");
                recyclerViewDataSource.add(dataObject);
            }
        }
        adapter.notifyDataSetChanged();
    }

    //Full版，显示所有国家所有城市
    private void getData_all(){
        progressBar.setVisibility(View.VISIBLE);

        new GetVoiceListAsyncTask(new GetVoiceListAsyncTask.OnGetVoiceListInterface() {
            @Override
            public void onGetVoiceListSuccess(Object result) {
                // A null or non-list result still hides the progress bar and the retry button but
                // leaves the grid unchanged.
                if (result != null) {
                    if(result instanceof List){
                        dataList = (List<ContinentJSONObject>)result;

                        // Clearing first means a retry after a partial or earlier load does not
                        // duplicate items.
                        recyclerViewDataSource.clear();
                        for(int i = 0; i < dataList.size(); i++) {
                            ContinentJSONObject continentJSONObject = dataList.get(i);
                            recyclerViewDataSource.add(continentJSONObject);
                            // The second-level entries are not added themselves; only their own
                            // sub entries become city cells. For example, continent A holding B
                            // with cities C1 and C2 gives [A, C1, C2].
                            for(int j = 0; j < continentJSONObject.sub.size(); j++) {
                                CityOrCountryVoiceJSONObject c = continentJSONObject.sub.get(j);
                                if(c.sub != null) {
                                    for(int k = 0; k < c.sub.size(); k++) {
                                        CityOrCountryVoiceJSONObject subItem = c.sub.get(k);
                                        recyclerViewDataSource.add(subItem);
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                NewModuleAllCityActivity.this.progressBar.setVisibility(View.GONE);
                btn_retry.setVisibility(View.GONE);
            }

            @Override
            public void onGetVoiceListFailed() {
                // INVISIBLE hides the bar but keeps its layout space, unlike the GONE used on
                // success.
                NewModuleAllCityActivity.this.progressBar.setVisibility(View.INVISIBLE);
                btn_retry.setVisibility(View.VISIBLE);
            }
        }).execute();
    }

    /**
     * Renders the mixed list as two kinds of holders, chosen by each item's class:
     * ContinentJSONObject items become titles and CityOrCountryVoiceJSONObject items become
     * cities.
     */
    class NewModuleCityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public static final int VIEW_HOLDER_TYPE_TITLE = 1;
        public static final int VIEW_HOLDER_TYPE_CITY = 2;

        private List<Object> dataSource;

        public NewModuleCityListAdapter(List<Object> dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public int getItemViewType(int position) {
            Object dataObject = dataSource.get(position);
            if(dataObject instanceof ContinentJSONObject) {
                return VIEW_HOLDER_TYPE_TITLE;
            } else if(dataObject instanceof CityOrCountryVoiceJSONObject) {
                return VIEW_HOLDER_TYPE_CITY;
            }
            // Any other item type gets the base class's type, which matches neither constant, so
            // onCreateViewHolder returns null for it.
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == VIEW_HOLDER_TYPE_CITY) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_new_module_main_activity_city_view_holder, parent,
                        false);
                NewModuleMainActivityCityViewHolder holder = new NewModuleMainActivityCityViewHolder(view);
                return holder;
            } else if(viewType == VIEW_HOLDER_TYPE_TITLE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_new_module_main_activity_title_view_holder, parent,
                        false);
                NewModuleMainActivityTitleViewHolder holder = new NewModuleMainActivityTitleViewHolder(view);
                return holder;
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if(holder instanceof NewModuleMainActivityCityViewHolder) {
                final CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = (CityOrCountryVoiceJSONObject)dataSource.get(position);
                final NewModuleMainActivityCityViewHolder viewHolder = (NewModuleMainActivityCityViewHolder)holder;

                viewHolder.textView.setText(cityOrCountryVoiceJSONObject.name);

                // The image view's tag records which thumbnail md5 the cell shows or is loading.
                // If a reused holder already carries the same md5, the reload and the placeholder
                // reset are skipped.
                final String thumb_md5 = cityOrCountryVoiceJSONObject.thumb_md5;

                boolean needDownloadImage = true;
                if(viewHolder.imageView.getTag() != null) {
                    if(viewHolder.imageView.getTag().equals(thumb_md5)) {
                        needDownloadImage = false;
                    }
                }

                if(needDownloadImage) {
                    // The placeholder is sized from the layout params set in the city holder's
                    // constructor. After the first call the cached drawable is returned whatever
                    // size is asked for.
                    viewHolder.imageView.setImageDrawable(getDefaultBitmap(viewHolder.imageView.getLayoutParams().width,
                            viewHolder.imageView.getLayoutParams().height));


                    // The tag is set before the load starts, so the callback can tell whether this
                    // view has since been rebound to a different thumbnail.
                    viewHolder.imageView.setTag(thumb_md5);

                    MyApp.getInstance().loadMidImageUnlimted(
                            thumb_md5,
                            viewHolder.imageView, new OnImageDownloadedReturn() {
                                @Override
                                public void onSuccess(Bitmap bitmap, Object reference, ImageView imageView, boolean bFromCache) {
                                    // Results for a view whose tag now holds another md5 are
                                    // dropped, so a slow download cannot overwrite a newer
                                    // binding.
                                    if(imageView.getTag() != null && imageView.getTag().equals(thumb_md5)) {
                                        if(bitmap != null) {
                                            // make the image round
                                            Bitmap squareBitmap = cropBitmapToSquare(bitmap);
                                            final RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), squareBitmap);
                                            // The corner radius is half the width of the
                                            // downloaded bitmap, not of the cropped square.
                                            roundedBitmapDrawable.setCornerRadius(bitmap.getWidth() / 2);

                                            // runOnUiThread runs the update at once if already on
                                            // the UI thread and otherwise posts it there, so the
                                            // drawable is always set on the UI thread.
                                            NewModuleAllCityActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    viewHolder.imageView.setImageDrawable(roundedBitmapDrawable);
                                                }
                                            });
                                        }
                                    }
                                }
                                // On failure the placeholder stays in place and the md5 tag is
                                // kept, so binding the same item again will not retry the load.
                                @Override
                                public void onFailed() {

                                }
                            }
                    );
                }
            } else if(holder instanceof NewModuleMainActivityTitleViewHolder) {
                ContinentJSONObject continentJSONObject = (ContinentJSONObject)dataSource.get(position);
                NewModuleMainActivityTitleViewHolder viewHolder = (NewModuleMainActivityTitleViewHolder)holder;
                viewHolder.tv_title.setText(continentJSONObject.name);
            }
        }

        @Override
        public int getItemCount() {
            return dataSource==null?0:dataSource.size();
        }

        /**
         * Cells are sized in code rather than by the layout. With a screen 1080 px wide, each cell
         * is 1080 / 4 = 270 px; with 10 px of padding on each side of the LinearLayout, the image
         * becomes 250 x 250.
         */
        public class NewModuleMainActivityCityViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView textView;
            public LinearLayout linearLayout;

            public NewModuleMainActivityCityViewHolder(View itemView) {
                super(itemView);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                int itemWidth = displayMetrics.widthPixels / spanCount;

                linearLayout = (LinearLayout)itemView.findViewById(R.id.linearLayout);

                imageView = (ImageView)itemView.findViewById(R.id.imageView);

                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = itemWidth - linearLayout.getPaddingLeft() - linearLayout.getPaddingRight();
                layoutParams.height = layoutParams.width;

                textView = (TextView)itemView.findViewById(R.id.textView);

                // setTextAlignment exists only from API level 17, so older devices keep the
                // layout's own alignment.
                if(Build.VERSION.SDK_INT >= 17) {
                    textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                }

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time so it matches the item currently
                        // bound, not the one bound when the listener was created.
                        int position = getLayoutPosition();
                        CityOrCountryVoiceJSONObject dataObject = (CityOrCountryVoiceJSONObject)dataSource.get(position);
                        onItemPress(dataObject);
                    }
                });
            }
        }

        public class NewModuleMainActivityTitleViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_title;
            public NewModuleMainActivityTitleViewHolder(View itemView) {
                super(itemView);

                tv_title = (TextView)itemView.findViewById(R.id.tv_title);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Dropping the rounded wrapper along with recycling the bitmap means no cached drawable
        // keeps pointing at a recycled bitmap.
        if(defaultBitmap != null) {
            if(!defaultBitmap.isRecycled()) {
                roundedDefaultBitmap=null;
                defaultBitmap.recycle();
                defaultBitmap = null;
            }
        }

        System.gc();
        super.onDestroy();
    }

    /**
     * The first call decodes only the bounds of the placeholder resource. It then asks
     * computeSampleSize for a sample size using the smaller target side squared as the pixel
     * limit. For example, 250 x 260 gives 250, so the limit is 62500. It then decodes in RGB_565
     * and wraps the result in a rounded, anti-aliased drawable. Later calls return the cached
     * drawable.
     */
    private Drawable getDefaultBitmap(int targetWidth, int targetHeight) {
        if(defaultBitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.default_no_pictrue, options);
            int iSmallerThanWidthAndHeight = targetWidth < targetHeight ? targetWidth : targetHeight;
            options.inSampleSize = BitmapSizeCalcUtil.computeSampleSize(options, -1, iSmallerThanWidthAndHeight * iSmallerThanWidthAndHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_no_pictrue, options);
            if(defaultBitmap != null) {
                if (!defaultBitmap.isRecycled()) {
                    defaultBitmap.recycle();
                    defaultBitmap = null;
                }
            }
            defaultBitmap = bitmap;
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), defaultBitmap);
            roundedBitmapDrawable.setCornerRadius(defaultBitmap.getWidth() / 2);
            roundedBitmapDrawable.setAntiAlias(true);

            roundedDefaultBitmap=roundedBitmapDrawable;
            return roundedBitmapDrawable;
        }
        return roundedDefaultBitmap;
    }

    /**
     * Opens the city screen with a DownloadDataPackageObject built from the tapped city's id, type
     * and name, with ActivityStyleType 1 and the download-on-entry flag set to false.
     */
    private void onItemPress(CityOrCountryVoiceJSONObject dataObject) {
        Intent intent = new Intent(NewModuleAllCityActivity.this, NewModuleCityActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(FLAG_NEED_DOWNLOAD_DATA_WHEN_IN, false);
        DownloadDataPackageObject downloadDataPackageObject = new DownloadDataPackageObject();
        downloadDataPackageObject.id = dataObject.complex_id;
        downloadDataPackageObject.type = dataObject.object_type_id;
        downloadDataPackageObject.name = dataObject.name;
        downloadDataPackageObject.ActivityStyleType=1;
        bundle.putSerializable("object", downloadDataPackageObject);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Cuts a centered square whose side is the shorter edge. For 400 x 300, the first crop starts
     * at x = 200 - 150 = 50 and gives 300 x 300, and the second crop then starts at y = 0. For 300
     * x 400, the first step is skipped and the second crop starts at y = 200 - 150 = 50.
     */
    private Bitmap cropBitmapToSquare(Bitmap bitmap) {
        if(bitmap.getWidth() >= bitmap.getHeight()) {
            bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight()/2, 0, bitmap.getHeight(), bitmap.getHeight());
        }
        Bitmap squareBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth());
        return squareBitmap;
    }
}
