/*
 * Shows a list of collapsible guide sections. Each row has a tappable title bar with a triangle
 * indicator, and below it a body of styled text. No rows appear until notifiDataSourceChanged
 * receives a GuideInfoObject. That call builds one SpannableStringBuilder per guide entry from its
 * Sub items, resets the expand-state map and refreshes the whole list. onBindViewHolder reads the
 * prebuilt text and the map by position to decide what to show, and a title tap flips visibility
 * and writes the new state back into the map so a recycled row shows it again.
 */
package com.quarilia.sanyatourism.total.detail;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.total.model.GuideInfoObject;
import com.quarilia.sanyatourism.total.model.GuideObject;
import com.quarilia.sanyatourism.total.model.Sub;
import com.quarilia.sanyatourism.total.widget.TriangleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InfoContentViewAdapter extends RecyclerView.Adapter<InfoContentViewAdapter.ContentViewViewHolder> {
    private String TAG = "InfoContent";
    private GuideInfoObject guideInfoObject;
    /**
     * Expand state keyed by adapter position, filled by resetItems and by title taps; a position
     * with no key is treated as expanded in onBindViewHolder.
     */
    private Map<Integer, Boolean> isExpandMap = new ArrayMap<>();
    /**
     * One styled body per guide entry, in the same order as getGuide(); onBindViewHolder indexes
     * it by position, so it must be rebuilt whenever the guide list changes.
     */
    private List<SpannableStringBuilder> spannableStrings = new ArrayList<>();

    /**
     * Set from outside; when false, each title tap also calls notifyItemChanged so the row is
     * rebound from the map, and when true only the views are changed directly.
     */
    public boolean isShowToolBar;
    /**
     * Converts dp to pixels with the app's display density, adding 0.5 before truncating so the
     * result rounds to nearest, e.g. 44dp at density 2.625 gives 115.5 + 0.5 = 116.
     */
    private int dp2Px(float size) {
        float scale = MyApp.getInstance().getResources().getDisplayMetrics().density;
        return (int) (size * scale + 0.5f);
    }


    /**
     * Ignores null and the very same instance (reference comparison), so passing the same object
     * again, even after changing its contents, does not refresh; both caches are cleared first so
     * no text or state from the previous object can be read at a shifted position.
     */
    public void notifiDataSourceChanged(GuideInfoObject guideInfoObject) {
        Log.e(TAG, "notifiDataSourceChanged");
        GuideInfoObject temp = this.guideInfoObject;
        if (guideInfoObject != null && temp != guideInfoObject) {
            spannableStrings.clear();
            isExpandMap.clear();
            this.guideInfoObject = guideInfoObject;
            // The field must be assigned before this call because createSubAdapters reads
            // this.guideInfoObject rather than the parameter.
            createSubAdapters();//创建好每一个子内容
            resetItems(this.guideInfoObject);//恢复所有的展开状态
            // A full refresh is used because the row count and every row's text may differ from
            // the previous object.
            this.notifyDataSetChanged();
            Log.e(TAG, "触发刷新");
        }
    }

    /**
     * For three guide entries the map ends as {1: false, 2: false}; index 0 gets no key and so
     * binds as expanded through the default in onBindViewHolder.
     */
    private void resetItems(GuideInfoObject guideInfoObject) {
        int size = guideInfoObject.getGuide().size();
        if (size > 0) {
            //默认全部折叠闭合 , 但是第一个是打开的
            for (int index = 0; index < size; index++) {
                if (index == 0) {
                    continue;
                }
                isExpandMap.put(index, false);
            }
        }
    }

    /**
     * For each Sub it appends a bullet and the title in the primary colour, a blank line, then the
     * description in the other colour and another blank line; a guide entry with no Sub items
     * still adds an empty builder so the list stays aligned with getGuide().
     */
    private void createSubAdapters() {
        List<GuideObject> guide = guideInfoObject.getGuide();
        for (int index = 0; index < guide.size(); index++) {
            GuideObject guideObject = guide.get(index);

            List<Sub> sub = guideObject.getSub();
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            for (Sub item : sub) {
                SpannableString title = new SpannableString("•" + item.getTitle());
                title.setSpan(new ForegroundColorSpan(MyApp.getInstance().getApplicationContext().getResources().getColor(R.color.total_color_primary)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.append(title);
                // Two CRLF pairs leave one empty line between title and description and between
                // consecutive Sub items.
                ssb.append("\r\n\r\n");
                SpannableString desc = new SpannableString(item.getDesc());
                desc.setSpan(new ForegroundColorSpan(MyApp.getInstance().getApplicationContext().getResources().getColor(R.color.color_editttext_selected)), 0, desc.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.append(desc);
                ssb.append("\r\n\r\n");
            }
            spannableStrings.add(ssb);
        }
    }

    @Override
    public int getItemCount() {
        // Before the first notifiDataSourceChanged call the field is null, so the list shows no
        // rows.
        if (guideInfoObject == null) {
            return 0;
        }
        return guideInfoObject.getGuide().size();
    }

    @Override
    public void onBindViewHolder(final ContentViewViewHolder holder, final int position) {
        List<GuideObject> guide = guideInfoObject.getGuide();
        final GuideObject guideObject = guide.get(position);
        holder.tv_name.setText(guideObject.getName());
        holder.tv_content.setText(null);

        holder.tv_content.setText(spannableStrings.get(position));
        final RelativeLayout rv_title = holder.rv_title;
        final TextView textView = holder.tv_content;//内容
        final TriangleView view_triangle = holder.view_triangle;
        // 没有记录的条目(第一个)默认展开
        boolean expand = true;
        // A missing key leaves expand at its default of true.
        Boolean value = isExpandMap.get(position);
        if (value != null) {
            expand = value;
        }
        if (!expand) {
            //收起
            textView.setVisibility(View.GONE);
            view_triangle.setExpand(false);
        } else {
            //展开
            textView.setVisibility(View.VISIBLE);
            view_triangle.setExpand(true);
        }
        // A fresh listener is set on every bind and captures this bind's position and views; it
        // decides the direction from the content view's current visibility, not from the map.
        rv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textView.getVisibility() == View.VISIBLE) {
                    textView.setVisibility(View.GONE);
                    view_triangle.setExpand(false);
                    isExpandMap.put(position, false);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    view_triangle.setExpand(true);
                    isExpandMap.put(position, true);
                }
                // Rebinding re-reads the map, so the row's visibility and triangle come out the
                // same as those just set.
                if (!isShowToolBar) {
                    notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * Builds each row in code: a vertical container holding a 44dp title bar (name on the left,
     * 1dp bottom line, 16dp triangle on the right) and a content text with 16dp margins on all
     * sides. The tags set here are the keys ContentViewViewHolder searches for, so both must
     * change together.
     */
    @Override
    public ContentViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // 新建item布局,组装起来
        // 最外层容器
        LinearLayout linearLayout = new LinearLayout(parent.getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);
        // 标题容器  (这个容器里面有 标题，小图标按钮)
        RelativeLayout rv_title = new RelativeLayout(parent.getContext());
        LinearLayout.LayoutParams rv_titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(44));
        rv_title.setLayoutParams(rv_titleLayoutParams);
        rv_title.setBackgroundColor(parent.getResources().getColor(R.color.authorifbg));
        rv_title.setTag("rv_title");
        // 标题文字
        TextView tv_name = new TextView(parent.getContext());
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT); //RelativeLayout布局
        titleLayoutParams.leftMargin = dp2Px(16);
        tv_name.setLayoutParams(titleLayoutParams);
        tv_name.setTag("tv_name");
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the pixel value from getDimension is used as-is
        // instead of being scaled a second time.
        tv_name.setTextSize(0,  parent.getResources().getDimension(R.dimen.text_size_mid));
        tv_name.setTextColor(parent.getContext().getResources().getColor(R.color.color_editttext_selected));
        rv_title.addView(tv_name);
        // 标题底部描边
        View bottomLineView = new View(parent.getContext());
        RelativeLayout.LayoutParams lineCardViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(1));
        lineCardViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); //RelativeLayout布局
        bottomLineView.setLayoutParams(lineCardViewLayoutParams);//设置底部描边的宽高
        bottomLineView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.listviewSelectbg));//底部描边的颜色
        rv_title.addView(bottomLineView);
        //小图标按钮
        TriangleView triangleView = new TriangleView(parent.getContext());
        RelativeLayout.LayoutParams moreLayoutParams = new RelativeLayout.LayoutParams(dp2Px(16), dp2Px(16));
        moreLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); //RelativeLayout布局
        moreLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        moreLayoutParams.rightMargin = dp2Px(16);
        triangleView.setLayoutParams(moreLayoutParams);
        rv_title.addView(triangleView);
        triangleView.setTag("view_triangle");

        // 内容
        TextView tv_content = new TextView(parent.getContext());
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The auto-link mask plus LinkMovementMethod turns web addresses, phone numbers and e-mail
        // addresses in the descriptions into tappable links when the text is set in
        // onBindViewHolder.
        tv_content.setAutoLinkMask(Linkify.ALL);//识别所有连接
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        int padding = dp2Px(16);
        contentParams.leftMargin = padding;
        contentParams.rightMargin = padding;
        contentParams.topMargin = padding;
        contentParams.bottomMargin = padding;
        tv_content.setLayoutParams(contentParams);
        tv_content.setTag("tv_content");
        tv_content.setTextSize(0,  parent.getResources().getDimension(R.dimen.text_size_small));

        linearLayout.addView(rv_title);
        linearLayout.addView(tv_content);
        return new ContentViewViewHolder(linearLayout);
    }

    /**
     * Looks up the row's views by the tag strings assigned in onCreateViewHolder; a tag that does
     * not match leaves the field null.
     */
    public class ContentViewViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rv_title;
        public TriangleView view_triangle;
        public TextView tv_content;
        public TextView tv_name;

        public ContentViewViewHolder(View itemView) {
            super(itemView);
            this.rv_title = (RelativeLayout) itemView.findViewWithTag("rv_title");
            this.tv_name = (TextView) itemView.findViewWithTag("tv_name");
            this.view_triangle = (TriangleView) itemView.findViewWithTag("view_triangle");
            this.tv_content = (TextView) itemView.findViewWithTag("tv_content");
        }
    }
}
