/*
 * A drop-down popup under an anchor view shows a grid of spot categories, each drawn as on or off
 * according to the "cheselected" shared preferences, where a missing key counts as on. Tapping a
 * cell passes the flipped state to GlobalParam.spotTypeSelected, sets the item's checked flag,
 * redraws the grid and tells the registered listener. The popup and its adapter share one list,
 * which setData refills in place. Icons are files under the main resource folder. getView draws
 * only what is already cached, and the scroll callbacks load icons for the visible rows, finding
 * each ImageView by its icon path used as a tag. show() swaps the anchor's background, and
 * dismissal restores the one captured at construction.
 */
package com.quarilia.sanyatourism.map.popupwindow;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarilia.sanyatourism.ForJson.Spotindex;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.service.GlobalParam;

import java.io.File;
import java.util.ArrayList;

public class POICategoriesPopupwindow extends PopupWindow{

    private Context context;
    /**
     * The adapter holds this same list object as listSpot, so it is only cleared and refilled
     * here, never reassigned.
     */
    private ArrayList<Spotindex> spotindexs;
    private View upView;
    private GridView gridView;
    private PhotoWallAdapter adapter;
    /**
     * The anchor's background from construction time; show() replaces it with btn_close and the
     * dismiss listener puts it back.
     */
    private Drawable oldDrawable;
    /**
     * May stay null; taps then still toggle categories but nobody is notified.
     */
    private OnSpotCategoriesChangedListener mCategoriesChangedListener;

    public interface OnSpotCategoriesChangedListener {
        void onSpotCategoriesChanged();
    }
    public void setOnSpotCategoriesChangedListener(OnSpotCategoriesChangedListener categoriesChangedListener) {
        mCategoriesChangedListener = categoriesChangedListener;
    }

    /**
     * The anchor supplies the context, the drop-down position and the background that gets
     * swapped. The list must exist before init(), because the adapter built in initView copies its
     * reference.
     */
    public POICategoriesPopupwindow(View view) {
        upView = view;
        this.context=upView.getContext();
        oldDrawable = view.getBackground();
        spotindexs=new ArrayList<Spotindex>();
        init();
    }
    private void init(){
        View contentView= LayoutInflater.from(context).inflate(R.layout.layout_poicategories,null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A non-null background, here transparent, is what lets a focusable PopupWindow be closed
        // by outside touches and the back key on older platform versions.
        setBackgroundDrawable(upView.getContext().getResources().getDrawable(android.R.color.transparent));
        setAnimationStyle(R.style.right_popup_anim);
        // Runs however the popup closes, whether through hide(), an outside tap or the back key,
        // so the anchor always gets its old background back.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                POICategoriesPopupwindow.this.upView.setBackgroundDrawable(oldDrawable);
            }
        });
        initView(contentView);
    }
    private void initView(View view){
        gridView=(GridView) view.findViewById(R.id.gv_pois);
        adapter=new PhotoWallAdapter(context, gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The key is the category id as a string and the default is true. For example, id
                // 7 with no stored key reads as selected, so the first tap passes false.
                SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("cheselected",
                        Context.MODE_PRIVATE);
                boolean isSelected = sharedPreferences.getBoolean(spotindexs.get(position).getId()+"", true);
                if(isSelected){
                    GlobalParam.spotTypeSelected(spotindexs.get(position), false);
                    isSelected=false;
                }else {
                    GlobalParam.spotTypeSelected(spotindexs.get(position), true);
                    isSelected=true;
                }
                // This mirrors the new state on the item itself; getView decides the icon from the
                // preference, not from this flag.
                spotindexs.get(position).setChecked(isSelected);
                adapter.notifyDataSetChanged();
                if(mCategoriesChangedListener != null) {
                    mCategoriesChangedListener.onSpotCategoriesChanged();
                }
            }
        });
    }
    /**
     * A null argument leaves the current categories in place. Copying into the existing list keeps
     * the adapter's reference valid.
     */
    public void setData(ArrayList<Spotindex> spotindexs){
        if(spotindexs!=null){
            this.spotindexs.clear();
            this.spotindexs.addAll(spotindexs);
            this.adapter.notifyDataSetChanged();
        }
    }
    public void show(){
        // The negative 6 dp offset lifts the popup so it overlaps the anchor's bottom edge.
        showAsDropDown(upView, 0, -DensityUtil.dip2px(upView.getContext(), 6));
        upView.setBackgroundResource(R.drawable.btn_close);
    }
    public void hide(){
        dismiss();
    }
    /**
     * getView sets the label and any icon already in the cache. The scroll callbacks then fetch
     * icons for the visible range.
     */
    public class PhotoWallAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

        private final Context context;
        private final GridView mGridView;
        /**
         * This makes the first onScroll with items load the initial visible icons at once. Later
         * loads wait until scrolling goes idle.
         */
        private boolean isFirstEnter = true;
        private int mFirstVisibleItem;
        private int mVisibleItemCount;
        /**
         * The same object as the outer spotindexs, so setData changes are seen without passing
         * anything in.
         */
        ArrayList<Spotindex> listSpot;
        final ImageDownLoader mImageDownLoader;
        final String Pb_Marker = "pb";
        final String Tv_Marker = "tv";
        AnimationDrawable animationDrawable;

        public PhotoWallAdapter(Context context, GridView mGridView) {
            this.context = context;
            this.mGridView = mGridView;
            listSpot = spotindexs;
            mImageDownLoader = ImageDownLoader.getInstance();
            mGridView.setOnScrollListener(this);
        }

        @Override
        public int getCount() {
            return listSpot.size();
        }

        @Override
        public Object getItem(int position) {
            return listSpot.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                convertView=LayoutInflater.from(context).inflate(R.layout.type_web_select, parent, false);
                holder=new ViewHolder();
                holder.type_icon= (ImageView) convertView.findViewById(R.id.type_icon);
                holder.type_text= (TextView)convertView.findViewById(R.id.type_text);
                convertView.setTag(holder);
            }else {
                holder=(ViewHolder)convertView.getTag();
            }
            final  String path;
            Spotindex currentSpotindex = listSpot.get(position);
            SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("cheselected",
                    Context.MODE_PRIVATE);
            // This uses the same lookup as the click handler. Selected items get the
            // select-variant icon and the transparent text colour, and the rest get the plain icon
            // and the huise colour.
            boolean isSelected = sharedPreferences.getBoolean(currentSpotindex.getId()+"", true);
            if(isSelected){
                path=DefinitionAdv.getMainResourcefolder() + "/"+ currentSpotindex.getSpot_icon_web_select();
                holder.type_text.setTextColor(context.getResources().getColor(R.color.transparent));
            }else {
                path=DefinitionAdv.getMainResourcefolder() + "/"+currentSpotindex.getSpot_icon_web();
                holder.type_text.setTextColor(context.getResources().getColor(R.color.huise));
            }
            // The icon path doubles as the view tag so showImage can find this view again
            holder.type_icon.setTag(path);
            holder.type_text.setText(currentSpotindex.getName());
            // Clearing first stops a recycled cell from keeping the previous row's icon when this
            // row's file is missing or not cached.
            holder.type_icon.setImageBitmap(null);
            // The cache is asked only when the icon file exists on disk.
            boolean isexit= new File(path).exists()?true:false;
            if(isexit){
                Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(path);
                if(bitmap!=null){
                    holder.type_icon.setImageBitmap(bitmap);
                }
            }
            return convertView;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            // onScroll fires on first layout before any user scroll. The visibleItemCount check
            // skips calls made while the grid is still empty.
            if (isFirstEnter && visibleItemCount > 0) {
                showImage(mFirstVisibleItem, mVisibleItemCount);
                isFirstEnter = false;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // This uses the range recorded by the last onScroll, so icons load once scrolling has
            // stopped.
            if (scrollState == SCROLL_STATE_IDLE) {
                showImage(mFirstVisibleItem, mVisibleItemCount);
            }
        }
        /**
         * For each visible position it rebuilds the same path getView used, so findViewWithTag
         * finds that row's ImageView, or null if no cell carries the tag. For example, first 4 and
         * count 8 covers positions 4 to 11.
         */
        private void showImage(int firstVisibleItem, int visibleItemCount) {
            Bitmap bitmap = null;
            Spotindex currentSpotindex;
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                currentSpotindex = listSpot.get(i);
                String url ;
                SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("cheselected",
                        Context.MODE_PRIVATE);
                boolean isSelected = sharedPreferences.getBoolean(currentSpotindex.getId()+"", true);
                if(isSelected){
                    url=DefinitionAdv.getMainResourcefolder() + "/"+ currentSpotindex.getSpot_icon_web_select();
                }else {
                    url=DefinitionAdv.getMainResourcefolder() + "/"+currentSpotindex.getSpot_icon_web();
                }
                ImageView mImageView = (ImageView) mGridView.findViewWithTag(url);
                if (mImageView != null) {
                    mImageView.setImageBitmap(null);
                }
                // On a miss, a second showCacheBitmap call is made only if the file exists, and
                // its result is stored in the memory cache before being shown.
                bitmap = mImageDownLoader.showCacheBitmap(url);
                if (bitmap == null) {
                    boolean isexit=FileUtil.fileExist(url);
                    if(isexit){
                        bitmap = mImageDownLoader
                                .showCacheBitmap(url);
                    }
                    mImageDownLoader.addBitmapToMemoryCache(url, bitmap);
                    if (mImageView != null && bitmap != null) {
                        mImageView.setImageBitmap(bitmap);
                    }
                } else {
                    if (mImageView != null && bitmap != null) {
                        mImageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
        /**
         * Holds a cell's child views and is stored as its tag, so recycled cells skip
         * findViewById.
         */
        public final class ViewHolder {

            ImageView type_icon;
            TextView type_text;

        }
    }
}
