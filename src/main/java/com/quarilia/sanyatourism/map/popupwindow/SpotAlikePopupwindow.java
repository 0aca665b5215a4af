/*
 * A popup anchored below a pressed view shows a horizontally scrolling list of similar spots, with
 * a different title and description when that list is empty. The constructor saves the anchor's
 * background. show() replaces it with a close icon, and the dismiss listener puts the saved one
 * back. setExploreSpotPlaces refills the list the adapter reads, switches the texts between the
 * two states and scrolls back to the start. Tapping an item dismisses the popup and opens
 * DetailActivity for that spot.
 */
package com.quarilia.sanyatourism.map.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.DetailActivity;

import java.util.ArrayList;
import java.util.List;

public class SpotAlikePopupwindow extends PopupWindow {

    private Context context;
    private RecyclerView recyclerView;
    private LinearLayout ll_addspot;
    private View upView;
    private TextView tvTitle;
    private TextView tvDesc;
    private SpotExploreAdapter spotExploreAdapter;
    private List<SpotPlace> alikeSpotPlaces;
    private OnAddSpotPressListener onAddSpotPressListener;
    /**
     * Anchor background captured before show() changes it, so dismissing can restore the original
     * look.
     */
    private Drawable oldDrawable;
    /**
     * Description text from the inflated layout, kept so a non-empty list can bring it back after
     * the empty-state text replaced it.
     */
    private CharSequence oldDesc;

    public interface OnAddSpotPressListener{
        public void onAddSpotPress();
    }

    public void setOnAddSpotPressListener(OnAddSpotPressListener listener){
        onAddSpotPressListener = listener;
    }

    /**
     * Context and saved background both come from the anchor, so init() must run after both are
     * set.
     */
    public SpotAlikePopupwindow(View pressView){
        upView = pressView;
        context = pressView.getContext();
        oldDrawable = pressView.getBackground();
        init();
    }



    private void init(){
        alikeSpotPlaces = new ArrayList<>();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_spotalike,null);

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable with a non-null background lets a back press or outside touch dismiss
        // the popup, which runs the background restore.
        this.setFocusable(true);
        this.setBackgroundDrawable(upView.getContext().getResources().getDrawable(android.R.color.transparent));
        this.setAnimationStyle(R.style.right_popup_anim);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                upView.setBackgroundDrawable(oldDrawable);
            }
        });
        initView(view);
    }

    private void initView(View view){
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(OtherAppUtil.getLangStr("txt_spot_alike"));

        tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        oldDesc = tvDesc.getText();

        recyclerView = (RecyclerView)view.findViewById(R.id.rv_spots);
        LinearLayoutManager linearLayoutManager  = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets this same list instance, so updates must change it in place rather than
        // assign a new list.
        spotExploreAdapter = new SpotExploreAdapter(alikeSpotPlaces);
        recyclerView.setAdapter(spotExploreAdapter);
        spotExploreAdapter.setOnItemClickListener(new SpotExploreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Dismissing first restores the anchor background; pos indexes the shared list the
                // adapter displays.
                dismiss();
                SpotPlace spotPlace = alikeSpotPlaces.get(pos);
                Log.e("test",spotPlace.getTourName());
                Intent intent = new Intent();
                intent.setClass(context, DetailActivity.class);
                intent.putExtra("id",spotPlace.getId());
                intent.putExtra("type",spotPlace.getTourType());
                intent.putExtra("thumb_id",-1);
                intent.putExtra("name",spotPlace.getTourName());
                intent.putExtra("name_en",spotPlace.getTourNameEn());
                context.startActivity(intent);
            }
        });
    }

    public void setExploreSpotPlaces(List<SpotPlace> spotPlaces){
        // A null argument leaves the previous items and texts unchanged, while an empty list
        // switches to the empty state.
        if (spotPlaces == null){
            return;
        }
        alikeSpotPlaces.clear();
        alikeSpotPlaces.addAll(spotPlaces);
        spotExploreAdapter.notifyDataSetChanged();
        if (alikeSpotPlaces.size() == 0){
            recyclerView.setVisibility(View.GONE);
            tvTitle.setText(OtherAppUtil.getLangStr("txt_poi_add"));
            tvDesc.setText(OtherAppUtil.getLangStr("newselectguid"));
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tvTitle.setText(OtherAppUtil.getLangStr("txt_spot_alike"));
            tvDesc.setText(oldDesc);
        }
        // Without this, a refilled list could keep the scroll offset of the previous contents.
        reSet();
    }

    public void reSet(){
        recyclerView.scrollToPosition(0);
    }

    public void show(){
        // The negative y offset pulls the popup up by 6 dp converted to pixels, so it overlaps the
        // anchor's bottom edge.
        this.showAsDropDown(upView,0,-DensityUtil.dip2px(upView.getContext(),6));
        upView.setBackgroundResource(R.drawable.btn_close);
    }
}
