/*
 * Shows a list of mixed items as square cards in a RecyclerView, with every card built in code
 * rather than inflated from XML. The constructor measures the screen to size each square, sets
 * 12dp side margins on the RecyclerView and sets its height to one card side, or two when there
 * are two or more items. Each bind reads a title and an image key from a HotSpot, ITourData or
 * ComplexObject, shows the default bitmap, then loads the image asynchronously and drops results
 * meant for an earlier item. A click on a card passes its position, the whole list and its
 * ImageView to the registered listener. Call notifyDataSetChangedAndResizeView when the item count
 * changes so the height follows it.
 */
package com.quarilia.sanyatourism.total.detail;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ComplexObject;
import com.quarilia.sanyatourism.data.HotSpot;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.model.OnRecyclerOnClickListener;

import java.util.List;

public class SubSceneOrSpotAdapter extends RecyclerView.Adapter<SubSceneOrSpotAdapter.SubSceneOrSpotViewHolder> {

    /**
     * Held by reference, so changes to the caller's list show on the next notify; items of any
     * other type bind with no title and the default image.
     */
    private List<? extends Object> dataSource;

    private Activity activity;

    /**
     * Side of each square card in px; 0 until the constructor computes it, so it must run before
     * views are created.
     */
    private int itemWidthAndHeight = 0;
    private int screenWidth = 0;

    private DisplayMetrics displayMetrics;

    private RecyclerView recyclerView;

    public SubSceneOrSpotAdapter(Activity activity, List<? extends Object> dataSource, RecyclerView recyclerView)
    {

        this.dataSource = dataSource;
        this.activity = activity;

        this.recyclerView = recyclerView;

        displayMetrics = new DisplayMetrics();
        // Reads the display metrics once; dp2Px relies on this density for the adapter's whole
        // life.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        // Half the screen width minus 8dp, e.g. 1080px at density 3 gives 540 - 24 = 516px.
        itemWidthAndHeight = screenWidth / 2 - dp2Px( 8f);

        if(recyclerView != null) {
            // The cast needs the RecyclerView's parent to be a LinearLayout, otherwise it throws
            // ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.leftMargin = dp2Px(12);
            layoutParams.rightMargin = dp2Px(12);
            recyclerView.setLayoutParams(layoutParams);
        }

        // Ids come from getItemId, which returns the position, so an id follows the slot and not
        // the item.
        setHasStableIds(true);

        // Calls getItemCount, so dataSource must be non-null by now.
        resizeView();

    }

    /**
     * Resizes first so the new height is in place before the rebind; plain notifyDataSetChanged
     * would leave the old height.
     */
    public void notifyDataSetChangedAndResizeView()
    {
        resizeView();
        notifyDataSetChanged();
    }

    public int dp2Px(float dp) {
        float density = displayMetrics.density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 4dp at
        // density 2.625 is 10.5 + 0.5, which becomes 11.
        return (int) (dp * density + 0.5f);
    }

    public class SubSceneOrSpotViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public View view;

        public TextView textView;

        public SubSceneOrSpotViewHolder(View view) {
            super(view);

            // Children are found by the tag strings set in onCreateViewHolder; the two sets of
            // strings must match.
            imageView = (ImageView) view.findViewWithTag("imageView");

            textView = (TextView) view.findViewWithTag("textView");

            // This overlay is added last and covers the whole card, so it takes every tap and
            // shows the ripple.
            this.view = view.findViewWithTag("view");

            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (onRecyclerOnClickListener != null) {
                        // The listener gets the whole list and indexes it with the position
                        // itself; the ImageView is the view that carries the "img" transition
                        // name.
                        onRecyclerOnClickListener.onRecyclerOnClick(getLayoutPosition(), dataSource, imageView);
                    }

                }
            });

        }
    }

    private OnRecyclerOnClickListener onRecyclerOnClickListener;

    public void SetOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
        this.onRecyclerOnClickListener = onRecyclerOnClickListener;
    }

    private void resizeView()
    {
        if(recyclerView != null)
        {
            int itemNumber = getItemCount();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();

            // Zero or one item gives a height of one card side; any larger count gives twice that.
            if(itemNumber < 2)
            {
                layoutParams.height = itemWidthAndHeight;
            }
            else
            {
                layoutParams.height = itemWidthAndHeight * 2;
            }

            recyclerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @Override
    public void onBindViewHolder(SubSceneOrSpotViewHolder holder, int position) {

        // The default image goes in first so a recycled holder doesn't show the previous item's
        // picture while the new one loads.
        holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());

        String title = null;
        String image = null;
        Object object = dataSource.get(position);

        if(object instanceof  HotSpot)
        {
            HotSpot hotSpot = (HotSpot) object;
            title = hotSpot.name;
            image = hotSpot.thumb_image_file_md5;

            // Falls back to the file id, made into a string, when the md5 is missing or empty.
            if(image == null || image.isEmpty())
            {
                image = hotSpot.thumb_image_file_id + "";
            }
            Log.d("imgload", "load_image_md5:" + image);
        }

        else if( object instanceof ITourData)
        {
            ITourData iTourData = (ITourData) object;
            image = iTourData.getThumbName();
            title = iTourData.getTourName();
        }

        else if( object instanceof  ComplexObject)
        {
            ComplexObject complexObject = (ComplexObject) object;
            image = complexObject.thumb;
            title = complexObject.title;
        }

        if(title != null)
        {
            holder.textView.setText(title);
        }
        else
        {
            // Cleared explicitly so a recycled view keeps no old title.
            holder.textView.setText(null);
        }

        if(image != null)
        {
            Log.d("imgload", "loadImage:" + image);
            final ImageView imageView = holder.imageView;
            // The tag marks which image this view expects; onSuccess compares against it to
            // discard late results for a previous binding.
            imageView.setTag(image);

            final String finalImageName = image;
            MyApp.getInstance().loadMidImageUnlimted(image, imageView, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(final Bitmap bmp, Object o, final ImageView voidedImageView, boolean b) {
                    // skip if the view has been recycled for another item meanwhile
                    if (!imageView.equals(voidedImageView) || holder.imageView.getTag() == null || !holder.imageView.getTag().equals(finalImageName)) {
                        return;
                    }
                    // Sets the bitmap on the UI thread, whichever thread delivers the callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bmp);
                        }
                    });

                }

                @Override
                public void onFailed() {

                    // A failed load leaves the default bitmap showing.
                    holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());

                }

            });
        }
        else
        {
            // With no image key there is nothing to load, so the placeholder stays.
            holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
        }

    }

    @Override
    public SubSceneOrSpotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Outer square of itemWidthAndHeight; holds a CardView inset by 4dp, a RelativeLayout
        // inside it, and the image, a 24dp bottom title bar and the click overlay stacked in that
        // order.
        LinearLayout linearLayout = new LinearLayout(parent.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(itemWidthAndHeight, itemWidthAndHeight));
        linearLayout.setGravity(Gravity.CENTER);

        CardView cardView = new CardView(parent.getContext());
        LinearLayout.LayoutParams cardViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cardViewLayoutParams.bottomMargin = cardViewLayoutParams.topMargin = cardViewLayoutParams.rightMargin = cardViewLayoutParams.leftMargin = dp2Px( 4f);
        cardView.setLayoutParams(cardViewLayoutParams);
        cardView.setCardElevation(0f);
        cardView.setRadius(dp2Px( 2f));

        RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.setTag("main");

        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag("imageView");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The transition name is only available from Lollipop on; it lets the listener run a
            // shared-element transition from this image.
            imageView.setTransitionName("img");
        }

        relativeLayout.addView(imageView);

        RelativeLayout shapeLayout = new RelativeLayout(parent.getContext());
        shapeLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_card_item_spot_name_shape_height));
        RelativeLayout.LayoutParams shapeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px( 24f));
        // Pins the translucent title bar to the bottom edge over the image.
        shapeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        shapeLayout.setLayoutParams(shapeLayoutParams);

        relativeLayout.addView(shapeLayout);


        TextView textView = new TextView(parent.getContext());
        RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textViewLayoutParams.leftMargin = dp2Px(8);
        textView.setLayoutParams(textViewLayoutParams);
        textView.setTag("textView");
        // getDimension already returns px, so the unit is COMPLEX_UNIT_PX to avoid scaling it
        // twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.card_item_spot_name_shape_name_text_size));
        textView.setTextColor(activity.getResources().getColor(android.R.color.white));

        shapeLayout.addView(textView);

        View view = new View(parent.getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int[] attrs = new int[]{ android.R.attr.selectableItemBackground };
        // Resolves the theme's selectableItemBackground drawable; the TypedArray is recycled as
        // soon as the drawable has been read.
        TypedArray typedArray = activity.getTheme().obtainStyledAttributes(attrs);
        Drawable backgroundDrawable = typedArray.getDrawable(0);
        typedArray.recycle();

        view.setBackgroundDrawable(backgroundDrawable);
        view.setTag("view");

        // Added last so it draws above the image and title bar and gets the touches.
        relativeLayout.addView(view);

        cardView.addView(relativeLayout);

        linearLayout.addView(cardView);

        return new SubSceneOrSpotViewHolder(linearLayout);
    }

    @Override
    public long getItemId(int position) {
        // Position as id, matching setHasStableIds(true) in the constructor.
        return position;
    }
}
