/*
 * Shows a list of tour items as cards in a RecyclerView whose image heights follow each picture's
 * aspect ratio. Each bind first shows a shared default bitmap at a precomputed height. It then
 * asks MyApp to load the thumbnail, and when the result arrives it swaps in the bitmap and resizes
 * the image to the column width computed in the constructor. Clicks flow from MyViewHolder to the
 * listener set through setOnItemClickListener. That listener is captured when a holder is created,
 * so holders made before it is set keep a null listener.
 */
package com.quarilia.sanyatourism.staggeredview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SubObject;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.image.ImageTools;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;

import java.util.List;

public class StaggeredGridAdapter extends RecyclerView.Adapter<StaggeredGridAdapter.MyViewHolder> {

    /**
     * Kept as the caller's list; getItemCount, onBindViewHolder and click handling all read it
     * directly.
     */
    private List<ITourData> sceneList;
    private Bitmap defaultBitmap;
    /**
     * Default bitmap's height over width times DefinitionAdv.spotshowimgwidth, e.g. a 400x300
     * bitmap with 360 gives 270; stays 0 when there is no default bitmap.
     */
    private int defaultImageHeight;

    @Override
    public void onViewRecycled(MyViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public StaggeredGridAdapter(Context context, List<ITourData> sceneList,
                                RecyclerView recyclerView) {
        this.sceneList = sceneList;
        recyclerView.addOnScrollListener(new MyScrollListener());
        defaultBitmap = ImageDownLoader.getDefaultBitmap();
        this.context = context;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            DisplayMetrics outMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay()
                    .getMetrics(outMetrics);

            // Half the screen width less twice dp2Px(4), e.g. a 1080px screen with dp2Px(4) of 12
            // gives 540 - 24 = 516; when context is not an Activity this stays 0.
            width = outMetrics.widthPixels / 2 - (ImageTools.dp2Px(4) * 2);
        }
        // Guards against a missing default bitmap, which would otherwise fail on getHeight.
        if (defaultBitmap != null)
            defaultImageHeight = (int)(((float)defaultBitmap.getHeight()/defaultBitmap.getWidth()) * DefinitionAdv.spotshowimgwidth);
    }

    @Override
    public int getItemCount() {
        return sceneList.size();
    }

    private Context context;
    private int width;

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        ITourData sceneSpotDetail = sceneList.get(position);
        if (sceneSpotDetail != null) {
            // Recycled holders still carry the previous row's bitmap and height, so both are reset
            // before the asynchronous load starts.
            holder.imageView.setImageBitmap(defaultBitmap);
            holder.imageView.getLayoutParams().height = defaultImageHeight;
            String name = sceneSpotDetail.getTourName();
            holder.contentView.setText(name);
            String desc = sceneSpotDetail.getDesc();
            // Items of type SubObject show sub_desc in place of getDesc.
            if(sceneSpotDetail instanceof SubObject){
                SubObject imageTourNews = (SubObject)sceneSpotDetail;
                if(imageTourNews != null){
                    desc = ((SubObject) sceneSpotDetail).sub_desc;
                }
            }
            Log.e("StaggeredGridAdapter","desc:"+desc);
            holder.news_context.setText(desc);

            double score = sceneSpotDetail.getTourScore();
            // Score divided by 20 maps a 0 to 100 scale onto five stars, e.g. 85 gives 4.25; zero
            // or negative scores clear the rating.
            if (score > 0) {
                holder.ratingBar.setRating((float) (score / 20));
            } else if (score > 0) {
                holder.ratingBar.setRating((float) (score / 20));
            } else {
                holder.ratingBar.setRating(0);
            }

            final String picUrl = sceneSpotDetail.getThumbName();
            final ImageView imageView = holder.imageView;
            imageView.setTag(picUrl); //回调时据此判断，防止图片错位
            MyApp.getInstance().loadMidImageUnlimted(picUrl, imageView,
                    new OnImageDownloadedReturn() {
                        public void onFailed() {
                            // 图片加载失败 不做任何操作

                        }

                        public void onSuccess(final Bitmap bmp, Object object,
                                              final ImageView view, boolean isFromMem) {
                            if (bmp != null && view.getTag() != null && view.getTag().equals(picUrl)) {// 设置了tag才回调该接口才设置，禁止界面乱序
                                // The bitmap is applied on the UI thread through the Activity;
                                // with any other context the loaded image is not shown.
                                if (context instanceof Activity)
                                    ((Activity) context)
                                            .runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    imageView.setImageBitmap(bmp);
                                                    // Keeps the bitmap's aspect ratio at the column
                                                    // width, e.g. an 800x600 bitmap at width 516 gives
                                                    // 600 / 800 * 516 = 387.
                                                    int height =
                                                            (int) ((float)bmp
                                                            .getHeight() / bmp
                                                            .getWidth() * width);
                                                    imageView.getLayoutParams().height = height;
                                                }
                                            });
                            }
                        }
                    });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.infos_list, viewGroup, false);
        // The listener is read now, so setting a new one later affects only holders created
        // afterwards.
        MyViewHolder myViewHolder = new MyViewHolder(view, onItemClickListener);
        return myViewHolder;
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ITourData sceneSpotDetail, int position);
    }

    /**
     * Caches the card's child views once per inflated row; tv_count is looked up here but
     * onBindViewHolder does not set it.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        public ImageView imageView;
        public TextView news_context;
        public RatingBar ratingBar;
        public TextView contentView;
        public TextView tv_count;
        public OnItemClickListener listener;

        public MyViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            imageView = (ImageView) itemView.findViewById(R.id.news_pic);
            contentView = (TextView) itemView.findViewById(R.id.news_title);
            news_context = (TextView) itemView.findViewById(R.id.news_context);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Uses the holder's current layout position to fetch the item at click time, so
                // the callback gets the row as it is now laid out.
                listener.onItemClick(sceneList.get(getLayoutPosition()), getLayoutPosition());
            }
        }
    }

    /**
     * Registered on the RecyclerView in the constructor; both callbacks only defer to the base
     * class.
     */
    class MyScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    }
}
