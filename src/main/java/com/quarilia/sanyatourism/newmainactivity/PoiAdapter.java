/*
 * Turns a list of integer maps into rows that each show an icon and a count. Each map is read as a
 * type (its key) and a count (its value). getView inflates the row once, caches a ViewHolder in
 * the row's tag and, on every bind, stores the row's map in the image view's tag. Clicking the
 * image reads that map back and sends its type to the Handler given to the constructor as an empty
 * message, so the owner of the Handler decides what a click does.
 */
package com.quarilia.sanyatourism.newmainactivity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarilia.sanyatourism.ForJson.SpotIndexForAllTypeSeriable;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.ImageUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class PoiAdapter extends BaseAdapter{
    /**
     * Each map is treated as one entry: getView and the click listener loop over every key and
     * keep the last, so a map with several entries shows only the final one in iteration order.
     */
    private List<Map<Integer, Integer>> pois;
    /**
     * The click listener sends the clicked row's type as the message's what value and nothing
     * else.
     */
    Handler handler = null;
    public PoiAdapter (List<Map<Integer, Integer>> pois,Handler handler){
        super();
        this.pois = pois;
        this.handler = handler;
    }
    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public Object getItem(int i) {
        return pois.get(i);
    }

    @Override


    public View getView(final int iPosition, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        final Map<Integer, Integer> poiMapF = pois.get(iPosition);
        Map<Integer, Integer> poiMap = pois.get(iPosition);

        int type = 0;
        int count = 0;

        if (view == null && poiMap != null) {
            //加载布局管理器
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.view_homepoi, null);

            //加载图片
            holder.imageView = (ImageView) view.findViewById(R.id.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.v("imageviewtest","i = "+iPosition);
                    int type = 0;
                    int count = 0;
                    // The map comes from the tag set during the latest bind, not from iPosition.
                    // iPosition stays the position the view was first created for, even after the
                    // list reuses the view for another row.
                    Map<Integer, Integer> clickedMap = (Map<Integer, Integer>) view.getTag();
                    for (Integer key : clickedMap.keySet()) {
                        type = key;
                        count = clickedMap.get(type);
                    }
                    handler.sendEmptyMessage(type);
                    Log.v("imageviewtest","type = "+type);
                    Log.v("imageviewtest","count = "+count);
                }
            });
            holder.textView = (TextView) view.findViewById(R.id.textView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Resetting the tag on every bind, including for reused views, is what keeps the click
        // listener in step with the row now shown.
        holder.imageView.setTag(poiMap);
        for (Integer key : poiMap.keySet()) {
             type = key;
             count = poiMap.get(type);
        }

        String sIconName = SpotIndexForAllTypeSeriable.getInstance().getSpotTypeHomeIcon(type);
        String sIconPath = DefinitionAdv.getResourcefolder() + "/home_poi_icon/" + sIconName;
        File file = new File(sIconPath);
        // If the icon file is missing or decoding returns null, the image view keeps whatever
        // bitmap it showed before.
        if(file.exists() && file.isFile()){
            Bitmap bmap = ImageUtil.getBitmapFromFile(sIconPath);
            if(bmap != null)
            holder.imageView.setImageBitmap(bmap);
        }
        // The count is turned into a String because setText(int) would treat the number as a
        // string resource id.
        holder.textView.setText(count + "");
        return view;
    }
    public class ViewHolder {
        public ImageView imageView;
        public TextView textView;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
