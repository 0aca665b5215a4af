/*
 * Shows a list of strings as padded TextViews in an AdapterView and reuses recycled views; each
 * item's id is its position.
 */
package com.quarilia.sanyatourism.spotrectification;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarilia.sanyatourism.happytour.utils.DensityUtil;

import java.util.List;

public class SpotRectificationItemAdapter extends BaseAdapter {
    private List<String> items;

    public SpotRectificationItemAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is assumed to be a TextView made by this method. The 16 dp padding is set
        // only when a new view is created, because recycled views keep it.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(parent.getContext());
            int padding = DensityUtil.dip2px(16);
            textView.setPadding(padding, padding, padding, padding);
        }
        textView.setText(items.get(position));
        return textView;
    }
}
