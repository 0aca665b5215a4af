/*
 * Shows twelve month labels in a list and returns the tapped month to the calling activity.
 * onCreate runs initData first, then builds the toolbar and a RecyclerView whose MonthAdapter
 * shares the items list. Tapping a row calls setSelect with the row's 1-based month number, which
 * sets RESULT_OK with an int "month" extra and finishes. The toolbar back arrow goes through
 * onBackPressed without calling setResult, so the caller receives the default canceled result.
 */
package com.quarilia.sanyatourism.total.util;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class MonthSelectActivity extends MyActivity {

    /**
     * Month labels; index i holds the label for month i + 1, so index 0 is month 1.
     */
    private List<String> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the adapter is built below, because the adapter keeps this same list
        // reference and would otherwise receive null.
        initData();
        setContentView(R.layout.activity_schedulelist);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(OtherAppUtil.getLangStr("month"));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonthSelectActivity.this.onBackPressed();
            }
        });

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.rv_main);

        // The twelve entries never change after initData, so the fixed-size hint holds.
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(llm);

        MonthAdapter adapter = new MonthAdapter(items);
        mRecyclerView.setAdapter(adapter);

    }

    private void initData() {

        items = new ArrayList<>();

        for (int i = 0; i < 12; i++) {
            // The localized pattern receives the month number, so i = 0 gives month 1 and i = 11
            // gives month 12. String.format ignores the argument if the pattern has no format
            // specifier.
            items.add(String.format(OtherAppUtil.getLangStr("season_play"), i + 1));
        }

    }

    /**
     * Receives a month number from 1 to 12 from a row tap, despite the parameter name. Finishing
     * here hands the intent to the caller's result handler.
     */
    private void setSelect(int day) {

        Log.e("monthtest", day + "");

        Intent intent = new Intent();
        intent.putExtra("month", day);
        setResult(RESULT_OK, intent);
        finish();

    }


    /**
     * Binds each label to a row's title view; the row count always equals the list size.
     */
    public class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.MonthViewHolder> {

        private List<String> list;

        public MonthAdapter(List<String> list) {
            super();
            this.list = list;
        }

        @Override
        public MonthViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Passing the parent with attachToRoot false applies the parent's layout params but
            // lets RecyclerView attach the view itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_schedule_view, viewGroup, false);
            MonthViewHolder vh = new MonthViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(MonthViewHolder viewHolder, int i) {
            viewHolder.tv_day_title.setText(list.get(i));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * The click listener is set once per holder; the position is read when the click happens,
         * so a recycled holder reports its current row.
         */
        public class MonthViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout ll_main;
            public TextView tv_day_time;
            public TextView tv_day_title;

            public MonthViewHolder(View v) {
                super(v);
                ll_main = (LinearLayout) v.findViewById(R.id.ll_main);
                tv_day_time = (TextView) v.findViewById(R.id.tv_day_time);
                tv_day_title = (TextView) v.findViewById(R.id.tv_day_title);

                ll_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // getLayoutPosition is zero-based, so adding 1 maps row 0 to month 1 and
                        // row 11 to month 12.
                        MonthSelectActivity.this.setSelect(getLayoutPosition() + 1);

                    }
                });
            }
        }
    }

}
