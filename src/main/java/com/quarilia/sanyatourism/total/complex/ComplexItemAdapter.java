/*
 * Turns a list of ComplexObject entries into RecyclerView rows that show a thumbnail, a title,
 * detail text and the name of a related tour spot, and reports taps back through a single
 * listener. onCreateViewHolder inflates each row and links the holder to this adapter. The holder
 * maps the id of the tapped view to one of the PRESS_ITEM codes and passes the adapter, the row
 * position and that code to the listener. onBindViewHolder sets the text directly and starts an
 * asynchronous thumbnail load, whose bitmap is applied on the UI thread of the Activity hosting
 * the RecyclerView. getItemCount caps the row count at six unless the adapter was built to show
 * every item.
 */
package com.quarilia.sanyatourism.total.complex;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ComplexObject;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.newmodule.view.IOSProgressView;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;

import java.util.List;

/**
 * 章节条目
 */
public class ComplexItemAdapter extends RecyclerView.Adapter<ComplexItemAdapter.ComplexItemAdapterViewHolder> {
    /**
     * Press codes are passed to the listener as pressType. They start at 1 because onClick uses 0
     * to mean a view it does not handle.
     */
    public static final int PRESS_ITEM_ALL = 1;      //按下全部
    public static final int PRESS_ITEM_PLAY = 2;     //按下播放按键
    public static final int PRESS_ITEM_ZAN = 3;      //按下点赞
    public static final int PRESS_ITEM_COMMENT = 4; //按下查看评论

    public static final int PRESS_ITEM_SOURCE_SPOT = 5;     //查看原景点

    /**
     * Kept only to reach its Context, which must be an Activity for loaded thumbnails to be drawn.
     */
    private RecyclerView recyclerView;

    private List<ComplexObject> complexObjectList;
    /**
     * When false, getItemCount shows at most the first six entries of the list.
     */
    private boolean isShowAllItem;

    /**
     * Returns the adapter's own list reference, not a copy, so the caller sees the same entries
     * that binding and counting read.
     */
    public List<ComplexObject> getComplexObjectList() {
        return complexObjectList;
    }
    /**
     * The single receiver for every row tap. While it is null, taps are ignored.
     */
    private OnComplexItemAdapterItemPressListener pressListener;

    public void setOnComplexItemAdapterItemPressListener(OnComplexItemAdapterItemPressListener pressListener) {
        this.pressListener = pressListener;
    }

    public OnComplexItemAdapterItemPressListener getOnComplexItemAdapterItemPressListener() {
        return pressListener;
    }

    /**
     * Receives the adapter, the holder's layout position and one of the PRESS_ITEM codes.
     */
    public interface OnComplexItemAdapterItemPressListener {
        void onComplexItemAdapterItemPress(ComplexItemAdapter complexItemAdapter, int position, int pressType);
    }

    @Override
    public ComplexItemAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_complex_item_adapter, parent, false);
        ComplexItemAdapterViewHolder vh = new ComplexItemAdapterViewHolder(v);
        // The holder passes this adapter back to the listener, so the link is made as soon as the
        // holder exists.
        vh.nowAdapter = this;
        return vh;
    }


    /**
     * Inner, non-static class, so onClick reads the outer pressListener at tap time; a listener
     * set after binding still receives events.
     */
    class ComplexItemAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ComplexItemAdapter nowAdapter;


        public LinearLayout ll_complex_item_main_view;

        public IOSProgressView pv_play;
        public ImageView iv_picture;
        public TextView tv_title;
        public TextView tv_desc;

        public LinearLayout ll_zan;
        public ImageView iv_zan;
        public TextView tv_zan_count;

        public LinearLayout ll_comments;
        public ImageView iv_comments;
        public TextView tv_comment_count;

        public LinearLayout ll_source_spot;
        public ImageView iv_source_spot;
        public TextView tv_source_spot_name;

        public ComplexItemAdapterViewHolder(View itemView) {
            super(itemView);
            ll_complex_item_main_view = (LinearLayout) itemView.findViewById(R.id.ll_complex_item_main_view);
            pv_play = (IOSProgressView) itemView.findViewById(R.id.pv_play);
            iv_picture = (ImageView) itemView.findViewById(R.id.iv_picture);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);

            ll_zan = (LinearLayout) itemView.findViewById(R.id.ll_zan);
            iv_zan = (ImageView) itemView.findViewById(R.id.iv_zan);
            tv_zan_count = (TextView) itemView.findViewById(R.id.tv_zan_count);


            ll_comments = (LinearLayout) itemView.findViewById(R.id.ll_comments);
            iv_comments = (ImageView) itemView.findViewById(R.id.iv_comments);
            tv_comment_count = (TextView) itemView.findViewById(R.id.tv_comment_count);

            ll_source_spot = (LinearLayout) itemView.findViewById(R.id.ll_source_spot);
            iv_source_spot = (ImageView) itemView.findViewById(R.id.iv_source_spot);
            tv_source_spot_name = (TextView) itemView.findViewById(R.id.tv_source_spot_name);

            //添加ripple，如果可以。
            if (Build.VERSION.SDK_INT >= 21) {
                //ripple所需要设置的东西。
                TypedValue typedValue = new TypedValue();
                //从系统里面拿出来资源。
                Context context = ll_complex_item_main_view.getContext();
                Resources.Theme theme = context.getTheme();
                // Resolves the theme's selectableItemBackground attribute to a drawable resource
                // id. The true argument follows references, so resourceId holds a usable resource.
                theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                ll_complex_item_main_view.setBackgroundResource(typedValue.resourceId);

                // Gives each tappable section its own copy of the same touch feedback background.
                ll_zan.setBackgroundResource(typedValue.resourceId);
                ll_comments.setBackgroundResource(typedValue.resourceId);
                ll_source_spot.setBackgroundResource(typedValue.resourceId);
            }
            // The holder is the listener for every clickable section, and onClick tells them apart
            // by view id.
            ll_complex_item_main_view.setOnClickListener(this);
            pv_play.setVisibility(View.INVISIBLE);
            ll_zan.setOnClickListener(this);
            ll_comments.setOnClickListener(this);

            ll_source_spot.setOnClickListener(this);


        }


        @Override
        public void onClick(View v) {
            if (pressListener != null) {
                int pressType = 0;
                switch (v.getId()) {
                    case R.id.pv_play:
                        pressType = PRESS_ITEM_PLAY;
                        break;
                    case R.id.ll_complex_item_main_view:
                        pressType = PRESS_ITEM_ALL;
                        break;
                    case R.id.ll_zan:
                        pressType = PRESS_ITEM_ZAN;
                        break;
                    case R.id.ll_comments:
                        pressType = PRESS_ITEM_COMMENT;
                        break;
                    case R.id.ll_source_spot:
                        pressType = PRESS_ITEM_SOURCE_SPOT;
                        break;
                }
                // pressType stays 0 for any id the switch does not list, and then nothing is
                // reported.
                if (pressType > 0) {
                    // getLayoutPosition is the row's position as of the last layout pass, so it
                    // can differ from the adapter position while updates are pending.
                    int position = getLayoutPosition();
                    pressListener.onComplexItemAdapterItemPress(nowAdapter, position, pressType);
                }
            }
        }
    }


    public ComplexItemAdapter(RecyclerView recyclerView, List<ComplexObject> complexObjectList, boolean isShowAllItem) {
        this.recyclerView = recyclerView;
        this.complexObjectList = complexObjectList;
        this.isShowAllItem = isShowAllItem;
    }


    @Override
    public void onBindViewHolder(final ComplexItemAdapterViewHolder holder, int position) {
        ComplexObject complexObject = complexObjectList.get(position);
        //得到图片的名字
        final String midImagename = complexObject.thumb;


        // The tour name comes from a cache lookup by tour id. When the lookup returns null, the
        // source spot text is not set during this bind.
        ITourData iTourData = TourDataTool.getTourDataCacheForId(complexObject.getTourId());

        if (iTourData != null) {
            holder.tv_source_spot_name.setText(iTourData.getTourName());
        }

        if (midImagename != null) {
            // The thumb name is stored as the view's tag so the asynchronous callback can check
            // that the view still shows this item. For example, if the holder is rebound from
            // "a.jpg" to "b.jpg" before the first load finishes, the tag becomes "b.jpg" and the
            // late "a.jpg" bitmap is dropped.
            holder.iv_picture.setTag(midImagename);
            MyApp.getInstance().loadMidImageUnlimted(midImagename, holder.iv_picture, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bitmap, Object sign, ImageView imageView, boolean drawForMemory) {
                    // Compares the view's current tag with the name captured at bind time. A null
                    // tag also stops the drawing.
                    Object tagHolder = holder.iv_picture.getTag();
                    Object tagImageView = midImagename;
                    if (tagHolder != null && tagImageView != null) {
                        if (!tagHolder.equals(tagImageView)) {
                            //不相等
                            return;
                        }
                    } else {
                        return;
                    }

                    //相等,进行绘制。
                    if (bitmap == null) {
                        return;
                    }

                    final BitmapDrawable drawable = new BitmapDrawable(bitmap);

                    // The drawable is set through the Activity's runOnUiThread. If the
                    // RecyclerView's Context is not an Activity, the bitmap is never shown.
                    Context context = recyclerView.getContext();
                    Activity activity = null;
                    if (context instanceof Activity) {
                        activity = (Activity) context;
                    }
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.iv_picture.setImageDrawable(drawable);

                            }
                        });
                    }

                }

                // A failed load leaves the image view as it was.
                @Override
                public void onFailed() {

                }
            });
        }

        // Title and detail are set on every bind, so recycled rows never keep text from an earlier
        // item.
        holder.tv_title.setText(complexObject.title);
        holder.tv_desc.setText(complexObject.detail);

    }

    @Override
    public int getItemCount() {
        // Worked example: with 10 entries and isShowAllItem false, the count is capped at 6. With
        // 4 entries it stays 4. With isShowAllItem true, 10 entries give 10.
        int itemCount = complexObjectList.size();
        if (!isShowAllItem) {
            //如果大于指定数量的限制。
            if (complexObjectList.size() > 6) {
                itemCount = 6;
            }
        }
        return itemCount;
    }
}
