/*
 * Shows a text brief and a list of references on a screen built entirely in code. initData reads
 * the brief from the "data" extra and the references from the serializable "ref" extra. initView,
 * which runs after it in onCreate, lays out a toolbar above a ScrollView that holds the brief text
 * and, below it, a RecyclerView of references.
 */
package com.quarilia.sanyatourism.total.detail;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.RefObject;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.total.widget.SyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class CityBriefActivity extends MyActivity {

    private String brief;
    List<RefObject> refs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("HHEE","CityBriefActivity onCreate ... ");
        initData();
        initView();

    }

    /**
     * Calls finish when no "data" extra was passed; a missing "ref" extra becomes an empty list.
     */
    private void initData(){
        Intent intent=getIntent();
       brief= intent.getStringExtra("data");
       if(brief==null){
           finish();
       }
       try {
           // The cast is unchecked, so a wrong element type shows up only when elements are read;
           // exceptions thrown here are swallowed.
           refs = (List<RefObject>)intent.getExtras().getSerializable("ref");
           if(refs==null){
               refs=new ArrayList<>();
           }

       } catch (Exception e) {

       }
    }

    /**
     * The root is a vertical LinearLayout with the toolbar on top and the ScrollView filling the
     * rest.
     */
    private void initView(){
        LinearLayout linearLayout=new LinearLayout(CityBriefActivity.this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));


        Toolbar mToolBar = (Toolbar) LayoutInflater.from(CityBriefActivity.this).inflate(R.layout.view_toolbar, null);
        linearLayout.addView(mToolBar);
        mToolBar.setTitle(OtherAppUtil.getLangStr("city_abstract"));
        // This title replaces the one set just above, so only the brief-tab label is shown.
        mToolBar.setTitle(OtherAppUtil.getLangStr("tab_brief"));
        mToolBar.setNavigationIcon(getResources().getDrawable(
                R.drawable.abc_ic_ab_back_material));
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ScrollView scrollView=new ScrollView(CityBriefActivity.this);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout contentLayout=new LinearLayout(CityBriefActivity.this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // These are FrameLayout params because the parent is the ScrollView, which is a
        // FrameLayout subclass.
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        TextView tv=new TextView(CityBriefActivity.this);
        LinearLayout.LayoutParams tvParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // 16 dp converted to pixels, reused for the text margins and the reference block margins.
        int margin16= DensityUtil.dip2px( 16);
        tvParam.rightMargin=margin16;
        tvParam.leftMargin=margin16;
        tvParam.topMargin=margin16;
        tv.setLayoutParams(tvParam);
        tv.setTextSize(16);


        tv.setTextColor(getResources().getColor(R.color.color_editttext_selected));
        tv.setText(brief);
        contentLayout.addView(tv);

        // An empty reference list gets one default RefObject, so the reference section is still
        // built with a single entry.
        if(this.refs.size()==0){
            refs.add(new RefObject());
        }
        if(refs!=null&&refs.size()>0){


            final View view = LayoutInflater.from(CityBriefActivity.this).inflate(R.layout.layout_ref, null);
            TextView mTvTitle = (TextView) view.findViewById(R.id.tv_ref);
            mTvTitle.setText(OtherAppUtil.getLangStr("ref"));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = margin16;
            layoutParams.leftMargin = margin16;
            layoutParams.bottomMargin = margin16;
            view.setLayoutParams(layoutParams);


            RecyclerView rvRef = (RecyclerView) view.findViewById(R.id.rv_ref);
            RefAdapter refAdapter = new RefAdapter(refs);
            rvRef.setLayoutManager(new SyLinearLayoutManager(rvRef.getContext()));
            rvRef.setAdapter(refAdapter);

            // Nested scrolling is turned off on API 21 and up so the list does not take scroll
            // gestures and the outer ScrollView moves the whole page.
            if (Build.VERSION.SDK_INT >= 21) {
                rvRef.setNestedScrollingEnabled(false);
            }



            contentLayout.addView(view);


        }else {

            tvParam.bottomMargin=margin16;

        }






        // A ScrollView accepts only one direct child, so the text and references are wrapped in
        // contentLayout first.
        scrollView.addView(contentLayout);

        linearLayout.addView(scrollView);

        setContentView(linearLayout);
    }

}
