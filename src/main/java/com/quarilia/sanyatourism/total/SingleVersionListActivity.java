package com.quarilia.sanyatourism.total;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.XMEnDecrypt;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 专版下载推荐
 */

public class SingleVersionListActivity extends MyActivity {

    private RecyclerView recyclerView;

    /**
     * Rows in file order; the adapter reads it for counts, binding and clicks, so it must exist
     * before the adapter is set.
     */
    private List<ListObject> list;
    private MyGridAdapter myGridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_version_list);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Three cells per row, filled left to right.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 3));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        list = new ArrayList<>();
        myGridAdapter = new MyGridAdapter();
        recyclerView.setAdapter(myGridAdapter);

        TextView tv_title = (TextView) findViewById(R.id.destination_download_recommend);
        tv_title.setText(OtherAppUtil.getLangStr("destination_download_recommend"));

        // Runs after the adapter is attached, so its notify call has a view to refresh.
        initData();
    }

    private void initData() {

        InputStream inputStream = null;
        InputStream in = null;
        try {
            // The asset is read through XMEnDecrypt.XMDecrypt before the text is split into lines.
            inputStream = getAssets().open("apps.csv");
            in = XMEnDecrypt.XMDecrypt(inputStream);
            String string = ConnectServerObject.readInputStream(in);

            // split drops trailing empty strings, so a final newline adds no row.
            String[] lines = string.split("\n");
            for (int i = 0; i < lines.length; i++) {
                // Only the first two fields are used; trim also strips a carriage return, so
                // "Maps,com.example.maps\r" gives name "Maps" and package "com.example.maps". A
                // line with no comma throws at part[1] and is logged by the handler below.
                String[] part = lines[i].split(",");
                ListObject listObject = new ListObject();
                listObject.name = part[0].trim();
                listObject.packageName = part[1].trim();
                list.add(listObject);
            }
            myGridAdapter.notifyDataSetChanged();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed on every path, including when reading fails.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (in != null)
                    in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void toDownload(String packageName) {
        // If no installed app handles the market scheme, the exception is only logged and nothing
        // opens.
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            startActivity(in);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private class MyGridAdapter extends RecyclerView.Adapter<MyGridAdapter.MyGridViewHolder> {

        public class MyGridViewHolder extends RecyclerView.ViewHolder {

            public TextView textView;

            public MyGridViewHolder(View itemView) {
                super(itemView);
                // This id must equal the one set on the TextView in onCreateViewHolder, or the
                // lookup finds nothing.
                textView = (TextView) itemView.findViewById(1122867);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taken at click time, so a recycled holder always maps to the row it
                        // currently shows.
                        int position = getLayoutPosition();
                        ListObject listObject = list.get(position);
                        String packageName = listObject.packageName;
                        toDownload(packageName);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyGridViewHolder holder, int position) {
            ListObject listObject = list.get(position);
            holder.textView.setText(listObject.name);
        }

        @Override
        public MyGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LinearLayout inflate = new LinearLayout(parent.getContext());
            // Each cell is full column width and 48dp tall, converted to pixels by
            // DensityUtil.dip2px.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(48f));
            inflate.setLayoutParams(layoutParams);
            inflate.setGravity(Gravity.CENTER);

            TextView view = new TextView(parent.getContext());
            ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setTextColor(SingleVersionListActivity.this.getResources().getColor(R.color.color_orange));
            // The plain float overload takes the size in sp.
            view.setTextSize(16);
            view.setLayoutParams(viewParams);
            // setFlags replaces every paint flag with underline alone, which is why anti-aliasing
            // is turned back on next.
            view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            view.getPaint().setAntiAlias(true);
            view.setId(1122867);
            inflate.addView(view);
            return new MyGridViewHolder(inflate);
        }
    }

    private class ListObject {
        public String name;
        public String packageName;
    }
}
