/*
 * A drop-down popup lists routes with a radio button each and is shown over a dimming layer added
 * to the anchor's root view. show() reuses or creates a PopupWindowBackView before showing, and
 * every dismissal restores the anchor's background and removes that layer. setData copies routes
 * into the list the adapter holds and resizes the popup to at most three and a half rows. Row and
 * preview taps report the position to the listener, and when one is set they mark that row checked
 * through setSelection. The preview button shows only on the selected row, and only when its route
 * has tours and demo mode is on.
 */
package com.quarilia.sanyatourism.map.popupwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatRadioButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.Route;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectSpotLinePopupWindow extends PopupWindow {

    private Context context;
    private View upView;
    private Drawable oldDrawable;
    /**
     * The adapter keeps this same list object, so setData fills it in place rather than replacing
     * it.
     */
    private List<Route> routes;
    private ListView lv_line;
    private LinearLayout main;
    private SpotLineAdapter spotLineAdapter;
    /**
     * The position whose radio button is checked. Starting at 0 means the first row shows as
     * chosen before any selection.
     */
    private int lastSelection = 0;
    /**
     * When false, the preview button never becomes visible, even on the selected row with tours.
     */
    private boolean isShowDemo = true;
    private String TAG = getClass().getName();
    private OnSpotRouteSelectedListener listener;

    public void setShowDemo(boolean showDemo) {
        isShowDemo = showDemo;
    }

    public interface OnSpotRouteSelectedListener {
        void onSpotRouteSelect(int position);

        void onSpotRouteSelectAndPreview(int position);
    }

    public void setOnSpotRouteSelectedListener(OnSpotRouteSelectedListener listener) {
        this.listener = listener;
    }

    public SelectSpotLinePopupWindow(View view) {
        upView = view;
        this.context = upView.getContext();
        oldDrawable = view.getBackground();
        routes = new ArrayList<>();
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(upView.getContext()).inflate(R.layout.layout_selectspotline, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // This starting 180 dp height is replaced by setSize once data arrives.
        setHeight(DensityUtil.dip2px(upView.getContext(), 180));
        setFocusable(true);
        setBackgroundDrawable(upView.getContext().getResources().getDrawable(android.R.color.transparent));
        setAnimationStyle(R.style.right_popup_anim);
        // Every dismissal, including one from a tap on the background, restores the anchor and
        // removes the dim layer.
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                Log.e("test", "dismiss");
                SelectSpotLinePopupWindow.this.upView.setBackgroundDrawable(oldDrawable);
                hideBackView();
            }
        });
        main = (LinearLayout) contentView.findViewById(R.id.main);
        lv_line = (ListView) contentView.findViewById(R.id.lv_line);
        spotLineAdapter = new SpotLineAdapter(routes);
        lv_line.setAdapter(spotLineAdapter);
        LinearLayout ll_root = (LinearLayout) contentView.findViewById(R.id.ll_root);
        // ll_root fills the popup's content, so any tap that reaches it closes the popup.
        ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Passing null still makes main clickable, so taps inside the list panel are consumed
        // there and do not bubble up to ll_root's dismiss handler.
        main.setOnClickListener(null);
    }

    /**
     * The layer is removed, not just hidden, so the next show() finds none and adds a fresh one on
     * top.
     */
    public void hideBackView() {
        PopupWindowBackView pwb = PopupWindowBackView.getPopupWindowBackView(upView);
        if (pwb != null) {
            if (pwb.getVisibility() != View.GONE) {
                pwb.setVisibility(View.GONE);
            }
            ((ViewGroup) upView.getRootView()).removeView(pwb);
        }
    }

    /**
     * A null argument changes nothing. setSize must follow notifyDataSetChanged, because it
     * measures a row built from the new data.
     */
    public void setData(List<Route> routes) {
        if (routes != null) {
            this.routes.clear();
            this.routes.addAll(routes);
            spotLineAdapter.notifyDataSetChanged();
            setSize();
        }
    }

    // Shows at most three and a half rows; the popup height follows the list height
    private void setSize() {
        // The first row is measured with unspecified specs. For example, with 40 px rows, 5 routes
        // give 140 px and 2 routes give 80 px; 4 dp is then added. With no routes the list height
        // is left alone and the popup becomes 4 dp tall.
        int size = spotLineAdapter.getCount();
        int height = 0;
        if (size > 3) {
            View view = spotLineAdapter.getView(0, null, lv_line);
            view.measure(0, 0);
            height = (int) (view.getMeasuredHeight() * 3 + view.getMeasuredHeight() * 0.5);
            ViewGroup.LayoutParams layoutParams = lv_line
                    .getLayoutParams();
            layoutParams.height = height;
            lv_line.setLayoutParams(layoutParams);
        } else if (size <= 3 && size > 0) {
            View view = spotLineAdapter.getView(0, null, lv_line);
            view.measure(0, 0);
            height = size * view.getMeasuredHeight();
            ViewGroup.LayoutParams layoutParams = lv_line
                    .getLayoutParams();
            layoutParams.height = height;
            lv_line.setLayoutParams(layoutParams);
        }
        int h = height + DensityUtil.dip2px(upView.getContext(), 4);
        this.setHeight(h);
    }

    /**
     * This only redraws the radio buttons; it neither scrolls the list nor notifies the listener.
     */
    public void setSelection(int position) {
        lastSelection = position;
        spotLineAdapter.notifyDataSetChanged();
    }

    /**
     * The dim layer lives in the activity's view tree, below the popup's own window. It is brought
     * to the front there so it covers every sibling, and then the list is dropped down over it.
     */
    public void show() {
        Log.e(TAG, "show");
        PopupWindowBackView pwb = PopupWindowBackView.getPopupWindowBackView(upView);
        if (pwb != null) {
            pwb.bringToFront();
            if (pwb.getVisibility() != View.VISIBLE) {
                pwb.setVisibility(View.VISIBLE);
            }
        } else {
            // The new layer matches its parent in both directions, so it dims the whole root view.
            PopupWindowBackView pwb2 = new PopupWindowBackView(context);
            pwb2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup) upView.getRootView()).addView(pwb2);
            pwb2.bringToFront();
        }
        showAsDropDown(upView, 0, -DensityUtil.dip2px(upView.getContext(), 6));
    }

    public void hide() {

        dismiss();
    }

    public class SpotLineAdapter extends BaseAdapter {

        private List<Route> routes;

        public SpotLineAdapter(List<Route> routes) {
            this.routes = routes;
        }

        @Override
        public int getCount() {
            return routes.size();
        }

        @Override
        public Object getItem(int position) {
            return routes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spotline, null);
                holder.rb_selected = (AppCompatRadioButton) convertView.findViewById(R.id.rb_selected);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.btn_preview = (Button) convertView.findViewById(R.id.btn_preview);
                holder.btn_preview.setText(OtherAppUtil.getLangStr("txt_map_spotline_preview"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Listeners are rebound on every call because cells are recycled, so each click
            // captures the row's current position.
            holder.btn_preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSpotRouteSelectAndPreview(position);
                        setSelection(position);
                    }
                    hide();
                }
            });
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSpotRouteSelect(position);
                        Log.v("lineming", "position=" + position);
                        setSelection(position);
                        // Only picking the first route closes the popup. Other rows keep it open
                        // with the new radio state and possibly the preview button.
                        if (position == 0) {
                            hide();
                        }
                    }
                }
            };
            convertView.setOnClickListener(onClickListener);
            holder.rb_selected.setOnClickListener(onClickListener);

            Route route = routes.get(position);
            String name = route.getName();
            // A route with no tour ids hides both the preview button and the description with
            // GONE. Otherwise the button starts INVISIBLE, keeping its space, until the
            // selected-row check below.
            int size = route.getTourIdList().size();
            int time = route.getTimer();
            if (size == 0) {
                holder.btn_preview.setVisibility(View.GONE);
                holder.tv_desc.setVisibility(View.GONE);
            } else {
                holder.btn_preview.setVisibility(View.INVISIBLE);
                holder.tv_desc.setVisibility(View.VISIBLE);
            }
            holder.tv_name.setText(name);
            String format = OtherAppUtil.getLangStr("txt_label_duration_whole");
            // The format receives the timer first and the tour count second; for example, timer 90
            // with 5 tours fills the two placeholders in that order.
            String desc = String.format(format, time, size);
            holder.tv_desc.setText(desc);

            boolean isSelected = position == lastSelection ? true : false;
            holder.rb_selected.setChecked(isSelected);
            // The preview button turns visible only on the checked row, for a route with at least
            // one tour, and while demo mode is on.
            if (isSelected && size > 0 && isShowDemo) {
                holder.btn_preview.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Caches the row's views in the cell's tag so recycled rows skip findViewById.
         */
        public class ViewHolder {
            public AppCompatRadioButton rb_selected;
            public TextView tv_name;
            public TextView tv_desc;
            public Button btn_preview;
        }
    }
}
