/*
 * Shows a fixed list of four correction categories for one spot and opens the matching report
 * screen when one is tapped. onCreate gets the spot name from the intent's spotId for the
 * action-bar title, then initView fills the list from initSelectItem and stretches it to show
 * every row. onItemClick maps the tapped label back to a target activity by comparing it with the
 * same localized strings and forwards the spotId.
 */
package com.quarilia.sanyatourism.spotrectification;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarilia.sanyatourism.BaseFragmentActivity;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.ui.StatusBarTint;

import java.util.ArrayList;
import java.util.List;

public class SpotRectificationActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    private TextView title;
    private ListView lv_item;
    /**
     * Set only when the lookup returns a SpotPlace; otherwise it stays null and the title stays
     * empty.
     */
    SpotPlace sp;
    int spotId = -1;
    String strSpotName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            spotId = b.getInt("spotId");
            ITourData tour = TourDataTool.getTourDataForId(
                    TourDataTool.allSpotCacheList, spotId);
            if ((tour != null) && (tour instanceof SpotPlace)) {
                sp = (SpotPlace) tour;
                strSpotName = sp.getTourName();
            }
            // initActionBar sets the title from strSpotName, so it runs after the name is
            // resolved.
            initActionBar();
            setContentView(R.layout.layout_spotrectification);
            initView();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ListAdapter adapter = (ListAdapter) parent.getAdapter();
        Object obj = adapter.getItem(position);
        Intent i = new Intent();
        Bundle b = new Bundle();
        // The spot id is stored as a boxed Integer under "spotId", the same key this activity
        // reads in onCreate.
        b.putSerializable("spotId", spotId);
        i.putExtras(b);
        // Matching is by label text, so these keys must stay the same as the ones used in
        // initSelectItem; a label that matches none of them gets no target class.
        if (obj.equals(OtherAppUtil.getLangStr("txt_location_wrong"))) {
            Log.e("test", "1");
            i.setClass(SpotRectificationActivity.this, SpotLocationErrorActivity.class);
        } else if (obj.equals(OtherAppUtil.getLangStr("txt_range_scope_wrong"))) {
            Log.e("test", "2");
            i.setClass(SpotRectificationActivity.this, SpotRangeErrorActivity.class);
        } else if (obj.equals(OtherAppUtil.getLangStr("txt_picture_wrong"))) {
            i.setClass(SpotRectificationActivity.this, SpotImageErrorActivity.class);
        } else if (obj.equals(OtherAppUtil.getLangStr("txt_other_wrong"))) {
            Log.e("test", "4");
            i.setClass(SpotRectificationActivity.this, SpotOtherErrorActivity.class);
        }
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化Item数据
     */
    private List<String> initSelectItem() {
        // The order added here is the order the rows appear in the list.
        List<String> item = new ArrayList<String>();
        item.add(OtherAppUtil.getLangStr("txt_location_wrong"));
        item.add(OtherAppUtil.getLangStr("txt_range_scope_wrong"));
        item.add(OtherAppUtil.getLangStr("txt_picture_wrong"));
        item.add(OtherAppUtil.getLangStr("txt_other_wrong"));
        return item;
    }

    private void initView() {

        lv_item = (ListView) findViewById(R.id.lv_item);
        // initSelectItem构造数据,ArrayList<String>,每个String是当前条目ListView会显示的数据
        SpotRectificationItemAdapter adapter = new SpotRectificationItemAdapter(initSelectItem());
        lv_item.setAdapter(adapter);
        setListViewHeight(lv_item);
        lv_item.setOnItemClickListener(this);
    }

    /**
     * 根据所有子项的高度设置ListView的高度，使其完整显示
     *
     * @param listView
     */
    private void setListViewHeight(ListView listView) {

        if (listView == null) {
            return;
        }

        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        int totalHeight = 0;
        int adapterCount = listAdapter.getCount();
        // Each row is inflated fresh, with no recycled view, only so it can be measured.
        for (int i = 0; i < adapterCount; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 9); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();//统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Rows plus the gaps between them, e.g. four rows of 120 px with a 2 px divider give 480 +
        // 2 × 3 = 486 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * The back button only calls onBackPressed; unlike the rating screen, there is no keyboard to
     * hide here.
     */
    private void initActionBar() {
        StatusBarTint.tintActivity(this);
        ActionBar ab = getActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.actionbar_normal);
        title = (TextView) ab.getCustomView().findViewById(R.id.txt_title);
        title.setText(strSpotName);
        ImageButton back = (ImageButton) ab.getCustomView().findViewById(R.id.menu_back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
