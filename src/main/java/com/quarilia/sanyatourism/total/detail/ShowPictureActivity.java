/*
 * Shows a full-screen gallery of image strings passed in the launching intent, starting at a given
 * index, on a black background. onCreate reads the extras first and returns early if that step
 * called finish(), then builds the views, and only then attaches the pager adapter, because
 * initView creates the pager and the counter it needs. Each page is a PictureFragment made by the
 * inner adapter, and page changes update nowPosition and the bottom-right counter. This activity
 * is the click listener handed to every fragment, so those clicks toggle the toolbar, and back
 * restores a hidden toolbar before leaving.
 */
package com.quarilia.sanyatourism.total.detail;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.total.fragment.PictureFragment;
import com.quarilia.sanyatourism.total.widget.HackyViewPager;

import java.util.List;

public class ShowPictureActivity extends MyActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private HackyViewPager viewPager;
    private TextView textView;
    /**
     * Zero-based index of the shown page, shared by the counter text and the pager; seeded from
     * the "position" extra.
     */
    private int nowPosition = 0;
    private List<String> imgList;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
        if (isFinishing()) return;
        initView();
        initViewPager();
    }

    private void getData() {
        Bundle bundle = getIntent().getExtras();
        nowPosition = bundle.getInt("position", 0);
        title = bundle.getString("title", null);
        // A missing "list" extra ends the activity here, and onCreate's isFinishing check keeps
        // the view code from dereferencing the null list.
        imgList = (List<String>) bundle.getSerializable("list");
        if (imgList == null || nowPosition > imgList.size()) {
            finish();
        }
    }

    private void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setBackgroundColor(getResources().getColor(android.R.color.black));

        toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.view_toolbar, null);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        toolbar.setLayoutParams(layoutParams2);

        viewPager = new HackyViewPager(this);
        RelativeLayout.LayoutParams vpl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(vpl);
        // FragmentStatePagerAdapter adds its fragments to the container by view id, so the pager
        // needs an id before setAdapter runs.
        viewPager.setId(4096);
        // The pager is added before the toolbar so the toolbar draws above the image and overlays
        // its top edge.
        relativeLayout.addView(viewPager);
        relativeLayout.addView(toolbar);

        textView = new TextView(this);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams3.rightMargin = DensityUtil.dip2px(16);
        layoutParams3.bottomMargin = DensityUtil.dip2px(16);
        textView.setLayoutParams(layoutParams3);
        textView.setTextColor(getResources().getColor(android.R.color.white));
        textView.setTextSize(14f);
        relativeLayout.addView(textView);

        setContentView(relativeLayout);

        if (title != null) {
            toolbar.setTitle(title);
        } else {
            // With no "title" extra, the toolbar falls back to the localized string looked up
            // under "city_pic".
            toolbar.setTitle(OtherAppUtil.getLangStr("city_pic"));
        }
        // The title is set before the toolbar becomes the action bar, and the up arrow is enabled
        // on the action bar it now backs.
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the up arrow follows the same
                // show-toolbar-then-leave rule as the back key.
                ShowPictureActivity.this.onBackPressed();
            }
        });

        updateCurrentNUM();
    }

    private void updateCurrentNUM() {
        // Converts the zero-based index to one-based, e.g. nowPosition 0 with five images gives
        // "1/5".
        String str = String.format("%d/%d", nowPosition + 1, imgList.size());
        textView.setText(str);
    }

    private void initViewPager() {
        ImagePageAdapter imagePageAdapter = new ImagePageAdapter(getSupportFragmentManager(), imgList);
        viewPager.setAdapter(imagePageAdapter);
        // Set after the adapter so the starting page exists; the listener is added afterwards and
        // only reacts to later changes.
        viewPager.setCurrentItem(nowPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                nowPosition = position;
                updateCurrentNUM();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Toggles the toolbar between visible and gone on each call, giving an immersive view of
        // the picture.
        if (toolbar != null) {
            if (toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the toolbar is hidden, the first back press only shows it again; a second press
        // leaves the activity through the superclass.
        if (toolbar != null) {
            if (toolbar.getVisibility() == View.VISIBLE) {
                super.onBackPressed();
            } else {
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    public class ImagePageAdapter extends FragmentStatePagerAdapter {
        private List<String> imgs;

        public ImagePageAdapter(FragmentManager fm, List<String> imgList) {
            super(fm);
            this.imgs = imgList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the base class removes the fragment, its large bitmap is recycled to free
            // pixel memory once the page leaves the pager's kept range; the field is then nulled
            // so a later pass does not touch the recycled bitmap.
            super.destroyItem(container, position, object);

            if (object instanceof PictureFragment) {
                PictureFragment pf = (PictureFragment) object;

                if (pf.bigBitmap != null) {
                    if (!pf.bigBitmap.isRecycled()) {
                        pf.bigBitmap.recycle();
                        pf.bigBitmap = null;
                    }
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built per position from that image string, and the activity is
            // attached as its click listener so taps reach onClick.
            PictureFragment fragment = new PictureFragment(imgs.get(position));
            fragment.setOnClickListener(ShowPictureActivity.this);
            return fragment;
        }

        @Override
        public int getCount() {
            return imgs.size();
        }
    }
}
