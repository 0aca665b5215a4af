/*
 * Reads an id, type and title from the launching intent, builds a full-screen layout in code
 * around one frame container, and hosts a GuideInfoFragment there. After recreation, the fragment
 * already held by the fragment manager is reused and set up again instead of a new one being
 * added.
 */
package com.quarilia.sanyatourism.total.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quarilia.sanyatourism.total.MyActivity;

public class CityInfoActivity extends MyActivity {

    private FrameLayout rootView;
    private GuideInfoFragment guideInfoFragment;
    private int id;
    private int type;
    private String strTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        // Missing id or type extras both fall back to -1.
        id=intent.getIntExtra("id",-1);
        type=intent.getIntExtra("type",-1);
        strTitle=intent.getStringExtra("title");
        // A missing title becomes an empty string, so the fragment never receives null.
        if(strTitle==null){
            strTitle="";
        }

        RelativeLayout relativeLayout=new RelativeLayout(this);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        rootView=new FrameLayout(this);
        // The fixed id lets findFragmentById locate a fragment restored into this same container
        // after recreation.
        rootView.setId(288572501);
        RelativeLayout.LayoutParams relativeLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(relativeLayoutParams);

        relativeLayout.addView(rootView);
        setContentView(relativeLayout);

        guideInfoFragment = (GuideInfoFragment) getSupportFragmentManager().findFragmentById(rootView.getId());
        boolean isNewFragment = guideInfoFragment == null;
        if (isNewFragment) {
            guideInfoFragment = new GuideInfoFragment();
        }
        // These calls run for reused fragments too, so a restored fragment gets the current intent
        // values.
        guideInfoFragment.init(true,null);
        guideInfoFragment.setIdAndType(id,type,strTitle);
        // Only a new fragment is added, so a restored one is not attached a second time.
        if (isNewFragment) {
            getSupportFragmentManager().beginTransaction().add(rootView.getId(),  guideInfoFragment
            ).commit();
        }

    }



}
