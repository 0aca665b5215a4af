/*
 * Shows a bottom-anchored popup listing tour routes as rows. Each row has a radio button marking
 * the chosen route and an optional preview button. Callers fill it through setData, setITourData
 * and setSelection, then call show, which places the window over the pressing view and shows a
 * no-route message when the list is empty. The inner adapter reads the shared routes list and the
 * lastSelection field. A row click reports its position to the registered listener and then moves
 * the selection, which rebinds the old and new rows. isShowDemo decides whether the preview button
 * can appear at all.
 */
package com.quarilia.sanyatourism.map.popupwindow;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.Route;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectSpotLinePopupWindowBCImage extends MyPopupWindow implements View.OnClickListener{

    private RecyclerView rv_line;
    private SpotLineAdapter spotLineAdapter;
    /**
     * Owned list that the adapter reads; setData copies into it, so later changes to the caller's
     * list are not seen here.
     */
    private List<Route> routes;
    private OnSpotRouteSelectedListener listener;
    /**
     * Index of the checked row; it starts at 0, so the first route shows as selected before any
     * setSelection call.
     */
    private int lastSelection = 0;
    private Context context;
    /**
     * Tour whose name is put in front of the empty-list message in show; null leaves the message
     * unprefixed.
     */
    private ITourData itDataLast = null;
    /**
     * When false, the preview button never becomes VISIBLE, even on the selected row.
     */
    private boolean isShowDemo = true;
    private TextView tv_no_traceline;
    private String TAG = this.getClass().getName();

    public void setShowDemo(boolean bS){
        isShowDemo = bS;
    }

    public SelectSpotLinePopupWindowBCImage(View pressView) {
        setPressView(pressView);
        context = pressView.getContext();
        routes = new ArrayList<>();
        init();
    }

    private void init(){
        View view = LayoutInflater.from(context).inflate(R.layout.layout_selectspotline_bc_image,null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(ContextCompat.getDrawable(context,android.R.color.transparent));
        setAnimationStyle(R.style.bottom_popup_anim);

        rv_line = (RecyclerView)view.findViewById(R.id.rv_line);
        ((SimpleItemAnimator) rv_line.getItemAnimator()).setSupportsChangeAnimations(false);
        rv_line.setLayoutManager(new LinearLayoutManager(rv_line.getContext()));
        spotLineAdapter = new SpotLineAdapter();
        rv_line.setAdapter(spotLineAdapter);

        ((LinearLayout) view.findViewById(R.id.ll_root)).setOnClickListener(this);

        TextView tv_title = (TextView)view.findViewById(R.id.title_text_view);
        tv_no_traceline = (TextView) view.findViewById(R.id.tv_no_traceline);
        tv_title.setText(OtherAppUtil.getLangStr("select_spot_line_popup_window_bcimage_title"));
        view.findViewById(R.id.view_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.view_close:
            case R.id.ll_root:
                dismiss();
                break;
        }
    }

    /**
     * Null is ignored and keeps the current rows, while an empty list clears them; lastSelection
     * is not reset here.
     */
    public void setData(List<Route> data){
        if (data != null){
            routes.clear();
            routes.addAll(data);
            spotLineAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebinds both the previously checked row and the new one, so only one radio button stays
     * checked.
     */
    public void setSelection(int position){
        int last = lastSelection;
        lastSelection = position;
        spotLineAdapter.notifyItemChanged(last);
        spotLineAdapter.notifyItemChanged(lastSelection);
    }

    public void setITourData(ITourData data){
        itDataLast = data;
    }

    public void setOnSpotRouteSelectedListener(OnSpotRouteSelectedListener listener){
        this.listener = listener;
    }

    public interface OnSpotRouteSelectedListener{
        public void onSpotRouteSelect(int position);
        public void onSpotRouteSelectAndPreview(int postion);
    }

    @Override
    public void show(){
        // 获取手动的高度
        Log.e(TAG,"show");
        // The y offset lifts the window from the view's bottom edge by half the view's height plus
        // the theme's action bar height. For example, a 100px view and a 56px bar give half 50 and
        // yoff -106.
        int half = (getPressView().getBottom()-getPressView().getTop())/2;
        //获取actionbar高度
        TypedArray actionbarSizeTypedArray = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // Falls back to 0 when the theme defines no action bar size.
        int h = (int) actionbarSizeTypedArray.getDimension(0, 0);
        actionbarSizeTypedArray.recycle();

        showAsDropDown(getPressView(),0,(-half-h));
        if (routes.size() == 0){
            String message = OtherAppUtil.getLangStr("txt_no_route");
            if(itDataLast != null){
                // Chinese text is joined straight onto the tour name, and other text is joined
                // with a space, as in name + " " + message.
                if(OtherUtil.isChinese2(message)){
                    message = itDataLast.getTourName() + message;
                }else{
                    message = itDataLast.getTourName() + " " + message;
                }
            }
            tv_no_traceline.setText(message);
            tv_no_traceline.setVisibility(View.VISIBLE);
        }else{
            tv_no_traceline.setVisibility(View.GONE);
        }
    }

    public class SpotLineAdapter extends RecyclerView.Adapter<SpotLineAdapter.ViewHolder>{

        @Override
        public SpotLineAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spotline_bc_image,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return routes.size();
        }

        @Override
        public void onBindViewHolder(SpotLineAdapter.ViewHolder holder, int position) {
            Route route = routes.get(position);
            String name = route.getName();
            int spotNum = route.getTourIdList().size();
            int timer = route.getTimer();

            // Routes with no spots hide the preview button and the description with GONE.
            // Otherwise the button starts INVISIBLE, so its space stays reserved until the row is
            // selected.
            if(spotNum == 0){
                holder.btn_preview.setVisibility(View.GONE);
                holder.tv_desc.setVisibility(View.GONE);
            }else{
                holder.btn_preview.setVisibility(View.INVISIBLE);
                holder.tv_desc.setVisibility(View.VISIBLE);
            }

            holder.tv_name.setText(name);

            String desc = OtherAppUtil.getLangStr("txt_label_duration_whole");
            // The localized template receives the duration first and the spot count second.
            desc = String.format(desc,timer,spotNum);
            holder.tv_desc.setText(desc);
            boolean isSelect = position == lastSelection;
            holder.rb_selected.setChecked(isSelect);

            // Preview appears only on the checked row, only when that row has spots and only when
            // isShowDemo is true.
            if(isSelect && spotNum > 0){
                if(isShowDemo){
                    holder.btn_preview.setVisibility(View.VISIBLE);
                }
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            public TextView tv_name;
            public TextView tv_desc;
            public Button btn_preview;
            public AppCompatRadioButton rb_selected;

            public ViewHolder(View itemView) {
                super(itemView);
                // Clicks on the row and on the radio button both go to onClick, where any id other
                // than btn_preview takes the default branch.
                itemView.setOnClickListener(this);
                rb_selected = (AppCompatRadioButton)itemView.findViewById(R.id.rb_selected);
                rb_selected.setOnClickListener(this);
                tv_name = (TextView)itemView.findViewById(R.id.tv_name);
                tv_desc = (TextView)itemView.findViewById(R.id.tv_desc);
                btn_preview = (Button) itemView.findViewById(R.id.btn_preview);
                btn_preview.setText(OtherAppUtil.getLangStr("txt_map_spotline_preview"));
                btn_preview.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    // Preview notifies the listener before moving the selection, and it closes the
                    // popup even when no listener is set.
                    case R.id.btn_preview:{
                        if (listener != null){
                            listener.onSpotRouteSelectAndPreview(getLayoutPosition());
                            setSelection(getLayoutPosition());
                        }
                        dismiss();
                        break;
                    }
                    // With no listener the click does nothing: the selection stays where it was
                    // and the popup stays open.
                    default:{
                        if (listener != null){
                            int position = getLayoutPosition();
                            listener.onSpotRouteSelect(position);
                            Log.v("lineming", "position=" + position);

                            setSelection(position);

                            // Only picking the first row closes the popup; other picks leave it
                            // open with the new row checked.
                            if(position == 0){
                                dismiss();
                            }
                        }
                        break;
                    }
                }
            }
        }

    }

}
