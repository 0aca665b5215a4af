/*
 * Feeds a list of Route objects to an AdapterView, showing each route's name in one TextView per
 * row and reusing inflated rows through a holder kept in the view's tag.
 */
package com.quarilia.sanyatourism;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarilia.sanyatourism.data.Route;

import java.util.List;

public class ItemAdapter extends BaseAdapter {

	private List<Route> items;
	private Context context;
	
	public ItemAdapter(Context c, List<Route> items){
		this.items = items;
		this.context = c;
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The row position itself serves as the id, so ids change if the list order changes.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A first-time row is inflated and its TextView cached in the tag, so recycled rows skip
		// the lookup.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.view_item, null);
			viewHolder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.tv_content.setText(items.get(position).getName());
		return convertView;
	}
	
	public class ViewHolder{
		public TextView tv_content;
	}
}
