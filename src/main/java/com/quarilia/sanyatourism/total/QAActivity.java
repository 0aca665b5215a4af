/*
 * Shows a numbered list of common questions read from the QA.txt asset. onCreate attaches the
 * adapter first, parses the asset as a JSON array of objects with name and desc into list, then
 * notifies the adapter. The inner adapter reads that same list and shows each pair in a reused row
 * in a one-column GridView. A parse failure is only printed, and any entries read before it stay
 * in the list.
 */
package com.quarilia.sanyatourism.total;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常见问题
 */
public class QAActivity extends MyActivity {


    /**
     * Each entry is a {name, desc} pair, read by MyAdapter.
     */
    private ArrayList<String[]> list = new ArrayList<>();
    private MyAdapter myAdapter;
    GridView listView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_qa);
        Log.e("RouteMainFragment", "onCreateView1");
        listView = (GridView) findViewById(R.id.list);
        // The adapter is attached while list is still empty, so it has to be notified once parsing
        // finishes.
        myAdapter = new MyAdapter(this);
        listView.setAdapter(myAdapter);
        listView.setNumColumns(1);
        Log.e("RouteMainFragment", "onCreateView2");
        try {
            // Expects text like [{"name":"...","desc":"..."}]; getString throws on a missing key,
            // which lands in the generic catch.
            InputStream inputStream = MyApp.getInstance().getAssets().open("QA.txt");
            String string = ConnectServerObject.readInputStream(inputStream);
            JSONArray jsonArray = new JSONArray(string);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                String name = jo.getString("name");
                String desc = jo.getString("desc");
                Log.e("QAoutput", "name=" + name);
                Log.e("QAoutput", "desc=" + desc);
                String[] nameDesc = new String[2];
                nameDesc[0] = name;
                nameDesc[1] = desc;
                list.add(nameDesc);
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        Log.e("RouteMainFragment", "onCreateView2 list=" + list.size());
        // Makes the GridView read the new count and rows, since entries were added after the
        // adapter was attached.
        myAdapter.notifyDataSetChanged();
        myAdapter.notifyDataSetInvalidated();
    }

    private class MyAdapter extends BaseAdapter {


        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            if (list != null) {
                return list.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position gives null instead of throwing.
            return (list != null && position >= 0 && position < list.size()) ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = null;
            // A row is inflated only when no recycled view exists; its TextViews are kept in the
            // tag so a reused row skips findViewById.
            if(convertView == null) {
                holder=new ViewHolder();
                view=LayoutInflater.from(context).inflate(R.layout.view_qa_adapter,null);
                holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
                holder.tvDetail=(TextView) view.findViewById(R.id.tv_detail);
                view.setTag(holder);
            } else {
                holder=(ViewHolder) convertView.getTag();
                view=convertView;
            }
            Log.e("RouteMainFragment", "position=" + position);
            // Numbering starts at one, so position 0 shows "1. " followed by the name.
            int index = position + 1;
            if (position >= 0 && position < list.size()) {
                String[] titles = list.get(position);
                holder.tvTitle.setText(index + ". " + titles[0]);
                holder.tvDetail.setText(titles[1]);
                Log.e("RouteMainFragment", position+" onCreateView2 list.get(position)[0]="+titles[0]);
            }

            return view;
        }

    }

    /**
     * Caches a row's title and detail views for reuse.
     */
    private class ViewHolder {
        TextView tvTitle;
        TextView tvDetail;
    }
}
