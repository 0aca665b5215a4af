/*
 * Builds a small menu of up to three rows for one ITourData entry. There is an info row when the
 * guide count is positive, a photo row when the image list is non-empty, and a route row that is
 * always present. Each row's Item.id chooses its icon and text in onBindViewHolder and which
 * OnInfoClick callback a tap fires. The constructor builds the rows, fixes the RecyclerView's
 * height to one 48dp row, disables nested scrolling and attaches itself as the adapter.
 */
package com.quarilia.sanyatourism.total.detail;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

import java.util.ArrayList;
import java.util.List;

public class ITourDataInfoAdapter extends RecyclerView.Adapter<ITourDataInfoAdapter.ITourDataInfoViewHolder> {

    private OnInfoClick oninfoClick;
    private List<Item> items;
    private ITourData iTourData;
    private RecyclerView recyclerView;
    private int tourType;
    private int itemHeight;

    public interface OnInfoClick {
        void info();

        void image();

        void navi(View stepNaviView);
    }

    public ITourDataInfoAdapter(ITourData iTourData, RecyclerView recyclerView, OnInfoClick oninfoClick1) {
        this.oninfoClick = oninfoClick1;
        items = new ArrayList<Item>();
        this.iTourData = iTourData;
        this.recyclerView = recyclerView;
        tourType = iTourData.getTourType();

        // A guide count of zero or less omits the info row.
        if (!(iTourData.getGuideNum() <= 0)) {
            Item item0 = new Item();
            item0.id = 0;
            items.add(item0);
        }

        List<String> images = iTourData.getImageList();

        if (images != null && images.size() > 0) {
            Item item1 = new Item();
            item1.id = 1;
            items.add(item1);
        }

        Item item2 = new Item();
        item2.id = 2;
        items.add(item2);

        // Since the route row is always added, items is never empty, and the RecyclerView height
        // is always set to this 48dp row height.
        itemHeight = DensityUtil.dip2px(48);

        if (recyclerView != null) {
            if (items.size() > 0) {
                recyclerView.getLayoutParams().height = itemHeight;
            }
            recyclerView.setNestedScrollingEnabled(false);
            // Attached only after items is complete, so the first layout sees every row.
            recyclerView.setAdapter(this);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ITourDataInfoAdapter.ITourDataInfoViewHolder holder, int position) {
        Item item = items.get(position);
        if (item != null) {
            if (item.id == 0) {
                holder.img.setImageResource(R.drawable.ic_con_info);
                holder.text.setText(OtherAppUtil.getLangStr("city_info"));
            } else if (item.id == 1) {
                holder.img.setImageResource(R.drawable.ic_con_photo);
                holder.text.setText(OtherAppUtil.getLangStr("city_pic"));
            } else if (item.id == 2) {
                holder.img.setImageResource(R.drawable.bt_contents_nav2);
                holder.text.setText(OtherAppUtil.getLangStr("zenmequ"));
            }
        }
    }

    @Override
    public ITourDataInfoAdapter.ITourDataInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_info_adapter, parent, false);
        ITourDataInfoAdapter.ITourDataInfoViewHolder viewHolder = new ITourDataInfoAdapter.ITourDataInfoViewHolder(view);
        return viewHolder;
    }

    public class ITourDataInfoViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public ImageView img;
        public LinearLayout ll_press;

        public ITourDataInfoViewHolder(View itemView) {
            super(itemView);
            ll_press = (LinearLayout) itemView.findViewById(R.id.ll_press);
            text = (TextView) itemView.findViewById(R.id.text);
            // Placeholder text; onBindViewHolder replaces it for each row.
            text.setText(OtherAppUtil.getLangStr("city_info"));
            img = (ImageView) itemView.findViewById(R.id.img);

            ll_press.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition maps the tapped row back to its Item. For the route row,
                    // the tapped ll_press view is passed to navi.
                    Item item = items.get(getLayoutPosition());
                    if (item.id == 0) {
                        oninfoClick.info();
                    } else if (item.id == 1) {
                        oninfoClick.image();
                    } else if (item.id == 2) {
                        oninfoClick.navi(v);
                    }

                }
            });

        }
    }

    /**
     * Row tag: 0 info, 1 photos, 2 route.
     */
    public class Item {
        public int id;
    }

}
