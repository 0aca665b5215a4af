/*
 * Binds a list of spot places to rows that show the spot name, its parent scene name and a
 * thumbnail. Scene names come from the app-wide tour data, looked up by each spot's parent type
 * and id. The thumbnail is read from a local file when one exists at the spot's icon path.
 * Otherwise it is requested from a download URL when the thumb name qualifies, or else replaced by
 * a default picture. Row clicks go to the listener that was held when the row's holder was
 * created.
 */
package com.quarilia.sanyatourism.map.popupwindow;

import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.image.RoundedImageView;

import java.io.File;
import java.util.List;

public class SpotExploreAdapter extends RecyclerView.Adapter<SpotExploreAdapter.ViewHolder> {

    /**
     * The caller's list is kept as given, not copied, so changes to it need a notify call before
     * they appear.
     */
    private List<SpotPlace> exploreSpotPlaces;
    final ImageDownLoader mImageDownLoader;
    private OnItemClickListener listener;

    public SpotExploreAdapter(List<SpotPlace> spotPlaces){
        exploreSpotPlaces = spotPlaces;
        mImageDownLoader = ImageDownLoader.getInstance();
    }

    @Override
    public int getItemCount() {
        return exploreSpotPlaces.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        SpotPlace spotPlace = exploreSpotPlaces.get(position);
        int sceneId = spotPlace.getParentId();
        int sceneType = spotPlace.getParentType();
        ITourData sceneData = MyApp.getInstance().getTourData(sceneType,sceneId);
        // When no scene data is found, neither text view is set for this row.
        if(sceneData != null){
            viewHolder.tv_name.setText(spotPlace.getTourName());
            viewHolder.tv_scene_name.setText(sceneData.getTourName());
        }

        String spotPath = spotPlace.getSpotIconPath();
        File file = new File(spotPath);
        if(file.exists()) {
            try {
                Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(spotPath);
                if (bitmap != null) {
                    viewHolder.iv_spot.setImageBitmap(bitmap);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                try {
                    Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(spotPath);
                    if (bitmap != null) {
                        viewHolder.iv_spot.setImageBitmap(bitmap);
                    }
                } catch (OutOfMemoryError e1) {
                    System.gc();
                }
            }
        }else {
            // Only thumb names of exactly 32 characters are turned into a download URL, and the
            // loader also receives spotPath and the default picture.
            if(spotPlace.getThumbName().length() == 32){
                viewHolder.iv_spot.setUrl(DefinitionAdv.getImageDownloadUrl(spotPlace.getThumbName(), 2),
                        spotPath, R.drawable.defaultpicture);
            }else{
                viewHolder.iv_spot.setImageResource(R.drawable.defaultpicture);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_explore_spot,null);
        return new ViewHolder(view,listener);
    }

    /**
     * Each holder copies the listener when it is created, so this must be called before the list
     * creates its rows; holders created earlier keep the old value.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public RoundedImageView iv_spot;
        public TextView tv_name;
        public TextView tv_scene_name;
        private OnItemClickListener mListener;

        public ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            iv_spot = (RoundedImageView)itemView.findViewById(R.id.iv_spot);
            tv_name = (TextView)itemView.findViewById(R.id.tv_name);
            tv_scene_name = (TextView)itemView.findViewById(R.id.tv_scene_name);
            mListener = listener;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener != null){
                        // Passes the clicked row view together with the row's position at click
                        // time.
                        mListener.onItemClick(itemView,getPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener{
        public void onItemClick(View itemView, int pos);
    }
}
