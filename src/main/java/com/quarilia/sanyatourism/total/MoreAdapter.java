/*
 * A RecyclerView adapter that shows a mixed list of scene, city and theme objects as square tiles
 * with a thumbnail and a name. Each tile is sized from the screen when its holder is created. On
 * bind, the tile is reset, then the thumbnail key and name are chosen by the item's runtime type,
 * and the image load starts. The click listener is handed to each holder when it is created, so it
 * must be set before the RecyclerView creates its holders.
 */
package com.quarilia.sanyatourism.total;

import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.total.imagedownloader.ImageDownloaderClass;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.model.ModelCityObject;
import com.quarilia.sanyatourism.total.model.ModelSceneObject;
import com.quarilia.sanyatourism.total.model.OnRecyclerOnClickListener;
import com.quarilia.sanyatourism.total.model.ThemePlayObject;

import java.util.List;

public class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.MoreViewHolder>{
    /**
     * Elements may be ModelSceneObject, ModelCityObject, ThemePlayObject or other types; an item
     * of another type shows only the default bitmap and no text.
     */
    private List<Object> list;
    private int lastPosition = -1;
    private OnRecyclerOnClickListener onRecyclerOnClickListener;
    private MoreActivity moreActivity;
    public MoreAdapter(List<Object> list,MoreActivity activity) {
        this.list = list;
        this.moreActivity = activity;
    }

    @Override
    public MoreViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The tile side is half the shorter screen side, so two tiles fit across in either
        // orientation; for example, a 1080x1920 screen gives min 1080, halved to 540, which makes
        // a 540x540 tile.
        int width = moreActivity.screenWidth();
        int height = moreActivity.screenHeight();

        if (width > height) {
            width = height;
        }

        width = width / 2;

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_more_holder, viewGroup, false);
        v.setLayoutParams(new ViewGroup.LayoutParams(width,width));
        return new MoreViewHolder(v, onRecyclerOnClickListener);
    }

    @Override
    public void onBindViewHolder(final MoreViewHolder viewHolder, int i) {
        // Resets the image, tag and text first, because a recycled holder still shows the previous
        // item's content.
        viewHolder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
        viewHolder.imageView.setTag(null);
        viewHolder.textView.setText(null);
        String image = null,name = null;
        Object data =  list.get(i);
        if (data instanceof ModelSceneObject) {
            ModelSceneObject modelSceneObject = (ModelSceneObject) data;
            image = modelSceneObject.getThumb_file_md5();
            name = modelSceneObject.getName();
        } else if (data instanceof ModelCityObject) {
            ModelCityObject modelSceneObject = (ModelCityObject) data;
            image = modelSceneObject.getThumb_file_md5();
            name = modelSceneObject.getName();
        } else if (data instanceof ThemePlayObject) {
            ThemePlayObject modelSceneObject = (ThemePlayObject)data;
            image = modelSceneObject.thumb_file_md5;
            name = modelSceneObject.name;
        }
        if (image != null) {
            final String finalImageName = DefinitionAdv.getImageSavePath(image, ImageDownloaderClass.mid);
            // The tag records which image this holder expects. A load that finishes after the
            // holder was rebound to another row finds a different tag and is dropped.
            viewHolder.imageView.setTag(finalImageName);
            MyApp.getInstance().loadMidImageUnlimted(image, viewHolder.imageView, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(final Bitmap bmp, Object o, ImageView backImageView, boolean load) {
                    Object tag = backImageView.getTag();
                    if (finalImageName.equals(tag)) {
                        // Posting to the UI thread keeps the bitmap update on the main thread,
                        // since the view may only be touched there.
                        moreActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewHolder.imageView.setImageBitmap(bmp);
                            }
                        });
                    }
                }

                @Override
                public void onFailed() {

                }
            });
        }
        if (name != null) {
            viewHolder.textView.setText(name);
        }
    }

    @Override
    public void onViewRecycled(MoreViewHolder holder) {
        // Resets the image before the holder goes back to the pool. onBindViewHolder sets the
        // default bitmap again when the holder is reused.
        holder.imageView.setImageResource(0);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
        this.onRecyclerOnClickListener = onRecyclerOnClickListener;
    }

    public class MoreViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;
        private TextView textView;
        private View view;
        /**
         * The layout must contain views tagged "imageView" and "textView" and a view with id
         * R.id.view.
         */
        public MoreViewHolder(View itemView,final OnRecyclerOnClickListener onRecyclerOnClickListener) {
            super(itemView);
            imageView = (ImageView) itemView.findViewWithTag("imageView");
            textView = (TextView) itemView.findViewWithTag("textView");
            view = itemView.findViewById(R.id.view);
            if (onRecyclerOnClickListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition is read at click time, so the position and item match
                        // what is currently laid out. This inner class reads the adapter's own
                        // list.
                        onRecyclerOnClickListener.onRecyclerOnClick(getLayoutPosition(), list.get(getLayoutPosition()), imageView);
                    }
                });
            }
        }
    }
}
