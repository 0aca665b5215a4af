/*
 * Shows the days of a route that the caller passes in under the "line" extra, one row per day with
 * a localized day label and the day's title. Tapping a row returns that row's position to the
 * caller as the activity result and closes the screen. The activity is its own adapter's click
 * listener: each view holder forwards taps to it through the adapter's listener. initData must run
 * before initView because the adapter is built from the list initData reads.
 */
package com.quarilia.sanyatourism.total.RouteLine;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.total.model.LineParamObject;
import com.quarilia.sanyatourism.total.model.OnRecyclerOnClickListener;

import java.io.Serializable;
import java.util.List;

public class ScheduleListActivity extends MyActivity implements OnRecyclerOnClickListener{
    private RecyclerView rv_main;
    private ScheduleAdapter scheduleAdapter;
    private List<LineParamObject> lineParamObjectList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    private void initView(){
        setContentView(R.layout.activity_schedulelist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(OtherAppUtil.getLangStr("menu_schedule"));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rv_main = (RecyclerView) findViewById(R.id.rv_main);
        rv_main.setHasFixedSize(true);
        rv_main.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // The adapter keeps this same list reference rather than its own copy, so it shows
        // whatever initData stored.
        scheduleAdapter = new ScheduleAdapter(lineParamObjectList);
        rv_main.setAdapter(scheduleAdapter);
        // Each holder captures the listener when it is created, so this must be set before any
        // rows are built; holders made earlier would keep a null listener and ignore taps.
        scheduleAdapter.setOnRecyclerOnClickListener(this);
    }

    private void initData(){
        Bundle bundle = getIntent().getExtras();
        if(bundle == null){
            finish();
            return;
        }
        Serializable serializable = bundle.getSerializable("line");
        if(serializable!=null){
            // The cast is unchecked: element types are only checked when rows read them as
            // LineParamObject.
            lineParamObjectList = (List<LineParamObject>) serializable;
        }else{
            finish();
        }

    }

    @Override
    public void onRecyclerOnClick(int pos, Object... objs) {
        Intent intent = new Intent();
        intent.putExtra("position", pos);
        setResult(RESULT_OK, intent);
        finish();
    }

    public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {

        /**
         * Read at holder creation in onCreateViewHolder, not at tap time.
         */
        public OnRecyclerOnClickListener listener;
        private List<LineParamObject> list;


        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener listener) {
            this.listener = listener;
        }

        public ScheduleAdapter(List<LineParamObject> list) {
            this.list = list;
        }

        @Override
        public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_schedule_view, null);
            return new ScheduleViewHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(final ScheduleViewHolder holder, int position) {
            ViewGroup.LayoutParams layoutParams = holder.ll_main.getLayoutParams();
            // Each row spans the screen less 16 dp on each side: if screenWidth() is 1080 and
            // dip2px(16.0F) is 48, the width is 1080 - 96 = 984.
            layoutParams.width = screenWidth() - (DensityUtil.dip2px(16.0F) * 2);
            holder.ll_main.setLayoutParams(layoutParams);
            LineParamObject lineParamObject = list.get(position);
            // Day numbers are 1-based, so position 0 shows the "title_day" text followed by 1.
            holder.tv_day_time.setText(OtherAppUtil.getLangStr("title_day") + (position+1));
            holder.tv_day_title.setText(lineParamObject.getDay_title());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Inner (non-static) class, so the click handler can read the adapter's list directly.
         */
        public class ScheduleViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout ll_main;
            public TextView tv_day_time;
            public TextView tv_day_title;

            public ScheduleViewHolder(View itemView, final OnRecyclerOnClickListener listener) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                ll_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the row is tapped, not when it was bound, so
                        // it matches the row's current place in the layout.
                        if (listener != null)
                            listener.onRecyclerOnClick(ScheduleViewHolder.this.getLayoutPosition(), list.get(ScheduleViewHolder.this.getLayoutPosition()));
                    }
                });
                tv_day_time = (TextView) itemView.findViewById(R.id.tv_day_time);
                tv_day_title = (TextView) itemView.findViewById(R.id.tv_day_title);

            }
        }
    }
}
