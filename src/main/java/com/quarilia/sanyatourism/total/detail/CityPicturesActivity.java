/*
 * Shows a spot's images in a two-column grid of cards and opens ShowPictureActivity at the tapped
 * position. onCreate runs initData, which resolves the "type" and "id" extras through TourDataTool
 * to the spot's image URL list. It then runs initView, which builds the toolbar and RecyclerView,
 * and finally prepareRecyclerView, which attaches the adapter. Each cell loads its image through
 * MyApp and guards against recycled views by comparing the view tag with the URL. createLabel
 * separately writes label files for a spot and its related data into folders grouped by score.
 */
package com.quarilia.sanyatourism.total.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.TextLabelUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CityPicturesActivity extends MyActivity {

    private List<String> imgList;
    private CityPicturesAdapter cityPicturesAdapter;
    private RecyclerView recyclerView;
    private int id;

    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("GMap","CityPicturesActivity onCreate...");
        initData();
        initView();
        prepareRecyclerView();

    }

    private void initData(){
        Intent intent=getIntent();
        // A missing "id" or "type" extra defaults to -1, and either case calls finish.
        id=intent.getIntExtra("id",-1);
        type=intent.getIntExtra("type",-1);
        if(id==-1||type<0){
            finish();
            return;
        }
        // The type and id pair is first turned into the id that TourDataTool uses to look up
        // complete data.
        int currentId = TourDataTool.getTourDataId(type, id);
        ITourData iTourData = TourDataTool.getCompleteTourDataForId(currentId);
        if(iTourData!=null){
            imgList=iTourData.getImageList();
        }



        // Calls finish when there is no data or no image list for the spot.
        if(imgList==null){
            finish();
        }





    }

    private void initView() {

        LinearLayout llRoot=new LinearLayout(this);
        llRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        llRoot.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.view_toolbar, null);
        llRoot.addView(toolbar);

        toolbar.setTitle(OtherAppUtil.getLangStr("city_pic"));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = new RecyclerView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(layoutParams);
        // Two columns; the adapter sizes each cell to half the screen width.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setHasFixedSize(true);
        llRoot.addView(recyclerView);

        setContentView(llRoot);
    }

    private void prepareRecyclerView() {
        cityPicturesAdapter = new CityPicturesAdapter(imgList);
        recyclerView.setAdapter(cityPicturesAdapter);
    }

    /**
     * Passes the tapped position and the whole URL list; the Serializable cast throws
     * ClassCastException if the list's runtime class is not Serializable.
     */
    private void press(int position) {
        Intent intent = new Intent(this, ShowPictureActivity.class);
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("list", (Serializable)(imgList));
        intent.putExtras(args);
        startActivity(intent);
    }


    /*
    创建label
     */
    private void createLabel(int spotId,int spotType){
    //文件夹
        String labelPath= DefinitionAdv.AUDIOTOUR_PATH+"label"+File.separator+spotId+"-"+spotType+File.separator;
        // Any previous label folder for this spot is removed and recreated so old labels do not
        // mix with new ones; file errors are only printed.
        if(FileUtil.fileExist(labelPath)){
            try {
                FileUtil.delFolder(labelPath);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        try {
            FileUtil.createFolders(labelPath);
        }catch (Exception e){
            e.printStackTrace();
        }
        MyApp.saveLog("id="+spotId,"test.log");

        // Empty when the spot cannot be found, in which case no labels are written.
        List<ITourData>  spots=getAllITourData(spotId,spotType);

        for(int i=0;i<spots.size();++i){
            ITourData iTourData= spots.get(i);

            String labelName=iTourData.getId()+"_"+iTourData.getTourType();
            // Rounds the score to the nearest ten and keeps the tens digit: 47 gives (47+5)/10.00
            // = 5.2, cast to 5, while 44 gives 4.9, cast to 4.
            int score=(int)((iTourData.getTourScore()+5)/10.00);
            // Entries whose tour type is not 3 always land in folder 10, whatever their score.
            if(iTourData.getTourType()!=3){
                score=10;
            }
            // Each bucket is a subfolder named by the score, and each label file inside is named
            // id_type.
            String labelNumstr=score+File.separator;
            String labelFolder=labelPath+labelNumstr;
            try {
                FileUtil.folderExistOrCreate(labelFolder);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(iTourData !=null){
                MyApp.saveLog("i="+i+" "+ iTourData.getTourName(),"test.log");
                TextLabelUtil.createLabel(labelFolder+labelName, iTourData.getTourName(), false);
            }

        }
    }

    /**
     * Looks the spot up by id and type and expands it through TourDataTool.getAllITourData;
     * returns an empty list if the lookup fails.
     */
    private List<ITourData> getAllITourData(int sportId,int type){
        List<ITourData>  result=new ArrayList<>();
        ITourData guideSpot = TourDataTool.getCompleteTourDataForId(sportId, type);
        if (guideSpot != null) {

            return TourDataTool.getAllITourData(guideSpot);
        }
        return result;
    }


    /**
     * Adapter over image URLs, where each cell is a CardView holding a center-cropped image under
     * a clickable overlay.
     */
    public class CityPicturesAdapter extends RecyclerView.Adapter<CityPicturesAdapter.CityPicturesViewHolder> {

        private int viewWidth, viewHeight, margin;

        private List<String> imgs;

        public CityPicturesAdapter(List<String> imgs) {
            this.imgs = imgs;
            // The stable ids are the positions themselves, as getItemId returns.
            setHasStableIds(true);
            margin = DensityUtil.dip2px( 4);

            // Each cell has a margin on both sides, so subtracting two margins makes two cells
            // fill the width exactly. With a 1080 px screen and a 12 px margin, width is 540 - 24
            // = 516 and the 4:3 height is (int)(516 * 0.75) = 387.
            int width = screenWidth() / 2 - margin * 2;
            viewWidth = width;
            viewHeight = (int) (width * 3.0 / 4.0);
        }

        @Override
        public int getItemCount() {
            return imgs.size();
        }

        @Override
        public void onBindViewHolder(CityPicturesViewHolder holder, int position) {

            final ImageView imageView = holder.imageView;
            // The placeholder goes in first so a recycled cell never shows the previous item's
            // picture while loading.
            imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());

            final String img = imgs.get(position);
            // The URL tag marks which image this view is waiting for.
            imageView.setTag(img);

            MyApp.getInstance().loadMidImage(img, imageView, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(final Bitmap bmp, Object objUrl, final ImageView view, boolean beshared) {
                    // The holder may have been rebound to another URL before the load finished.
                    // Only a matching tag lets the bitmap through, and it is then set on the main
                    // thread via runOnUiThread.
                    if (imageView.equals(view) && view.getTag() != null && view.getTag().equals(img)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bmp);
                            }
                        });
                    }
                }

                // On failure the placeholder stays.
                @Override
                public void onFailed() {

                }
            });
        }

        @Override
        public CityPicturesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            CardView cardView = new CardView(parent.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewWidth, viewHeight);
            layoutParams.bottomMargin = layoutParams.topMargin = layoutParams.leftMargin = layoutParams.rightMargin = margin;
            cardView.setLayoutParams(layoutParams);
            // Elevation and radius are in pixels, not dp.
            cardView.setCardElevation(4);
            cardView.setRadius(2);

            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The tags let the view holder find the children with findViewWithTag; binding later
            // replaces the image's tag with its URL, after the holder has already found it.
            imageView.setTag("iv");
            cardView.addView(imageView);

            View view = new View(parent.getContext());
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setTag("view");
            view.setClickable(true);
            try {
                // Resolves the theme's selectableItemBackground for touch feedback on the overlay;
                // if that fails, the overlay has no background but still takes clicks.
                TypedValue typedValue = new TypedValue();
                getTheme().resolveAttribute(android.R.attr.selectableItemBackground , typedValue, true);
                view.setBackgroundResource(typedValue.resourceId);
            } catch (Exception e) {

            }
            cardView.addView(view);

            return new CityPicturesViewHolder(cardView);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class CityPicturesViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private View view;

            public CityPicturesViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewWithTag("iv");
                view = itemView.findViewWithTag("view");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition gives the cell's current position, which press uses as
                        // the index into imgList.
                        press(getLayoutPosition());
                    }
                });
            }
        }

    }
}
