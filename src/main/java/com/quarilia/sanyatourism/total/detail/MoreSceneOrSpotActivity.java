/*
 * Lists the places that belong to one city, scene area or country in a two-column staggered grid,
 * and opens DetailActivity for a tapped entry. onCreate builds the toolbar and RecyclerView in
 * code, then initData reads the intent and fills iTourDatas from TourDataTool's spot cache, and
 * only after that is the adapter created with that list. The intent carries either id and type
 * (when isWorldVersion is true or absent) or tour_id alone, and a missing id or type finishes the
 * activity. The grid's item listener and onRecyclerOnClick put the same five extras into the
 * DetailActivity intent.
 */
package com.quarilia.sanyatourism.total.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.CityObject;
import com.quarilia.sanyatourism.data.CountryObject;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SceneObject;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.staggeredview.StaggeredGridAdapter;
import com.quarilia.sanyatourism.total.DetailActivity;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.total.model.OnRecyclerOnClickListener;

import java.util.List;

public class MoreSceneOrSpotActivity extends MyActivity implements OnRecyclerOnClickListener {
    private int now_id;
    private int now_type;
    private Toolbar toolbar;

    private List<ITourData> iTourDatas;

    private RecyclerView recyclerView;
    private StaggeredGridAdapter staggeredGridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);

        // Inflated with no parent, so the XML root's layout params are ignored and the toolbar
        // gets default LinearLayout params when added below.
        toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.view_toolbar, null);
        toolbar.setTitle(OtherAppUtil.getLangStr("more"));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreSceneOrSpotActivity.this.onBackPressed();
            }
        });
        linearLayout.addView(toolbar);

        recyclerView = new RecyclerView(this);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(llp);
        // Two vertical columns; items of different heights pack into whichever column is shorter
        // instead of lining up in rows.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setBackgroundColor(Color.parseColor("#eeeeee"));
        linearLayout.addView(recyclerView);

        setContentView(linearLayout);

        // Runs after the views exist because the tour_id branch sets the toolbar title, and before
        // the adapter is built because the adapter receives iTourDatas.
        initData();

        staggeredGridAdapter = new StaggeredGridAdapter(this, iTourDatas, recyclerView);
        recyclerView.setAdapter(staggeredGridAdapter);
        staggeredGridAdapter.setOnItemClickListener(new StaggeredGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ITourData object, int position) {

                // A null entry opens nothing.
                if (object == null) {
                    return;
                }

                int id = object.getId();
                int type = object.getTourType();
                String thumbName = object.getThumbName();
                String name = object.getTourName();
                String name_en = object.getTourNameEn();
                Intent intent = new Intent(MoreSceneOrSpotActivity.this, DetailActivity.class);
                // Same keys and values as onRecyclerOnClick: id, type, thumb_id, name and name_en.
                intent.putExtra("id", id);
                intent.putExtra("type", type);
                intent.putExtra("thumb_id", thumbName);
                intent.putExtra("name", name);
                intent.putExtra("name_en", name_en);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        ITourData tourData = null;
        Intent intent = getIntent();
        // The flag defaults to true, so an intent without it takes the id-and-type path.
        if (intent.getBooleanExtra("isWorldVersion", true)) {
            now_id = intent.getIntExtra("id", -1);
            now_type = intent.getIntExtra("type", -1);
            if (now_id == -1) {
                finish();
                return;
            }
            if (now_type == -1) {
                finish();
                return;
            }

            // The cache is searched only when startDataLoad returns true; otherwise tourData stays
            // null and no list is assigned.
            if (DataLoad.startDataLoad(now_id, now_type, 0)) {
                tourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, now_id, now_type);
            }
        } else {
            now_id = intent.getIntExtra("tour_id", -1);
            if (now_id == -1) {
                finish();
                return;
            }
            // Looks the entry up by id alone, without a type.
            tourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, now_id);
            toolbar.setTitle(OtherAppUtil.getLangStr("more"));
        }

        // 类型: 0 城市, 2 景区, 1 国家
        if (tourData != null) {
            // City and scene lists go through getUniArray; a country list is used as returned.
            // When tourData is null or its type is none of the three, iTourDatas keeps its
            // previous value.
            if (tourData.getTourType() == 0) {
                iTourDatas = TourDataTool.getUniArray(((CityObject) tourData).getAllITourData());
            } else if (tourData.getTourType() == 2) {
                iTourDatas = TourDataTool.getUniArray(((SceneObject) tourData).getAllITourData());
            } else if (tourData.getTourType() == 1) {
                iTourDatas = ((CountryObject) tourData).getAllITourData();
            }
        }
    }

    @Override
    public void onRecyclerOnClick(int pos, Object... args) {
        ITourData object = (ITourData) args[0];
        if (object == null) {
            return;
        }

        int id = object.getId();
        int type = object.getTourType();
        String thumbName = object.getThumbName();
        String name = object.getTourName();
        String name_en = object.getTourNameEn();
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("thumb_id", thumbName);
        intent.putExtra("name", name);
        intent.putExtra("name_en", name_en);
        startActivity(intent);
    }
}
