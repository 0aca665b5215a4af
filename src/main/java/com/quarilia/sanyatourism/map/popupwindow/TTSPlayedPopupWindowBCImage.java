/*
 * Shows a popup, 60% of the screen tall, listing the names of played audio point tags taken from
 * the global list in GlobalParam. The list is reloaded at construction, on every show, and after
 * the clear button empties the global list. setPlayedPointTag switches between the list and an
 * empty-history message. Tapping a row dismisses the popup and passes the row index to the
 * listener, which can fetch the tag through getPlayedPointTag. Dismissal is handled here first,
 * flagging the pressing play button unless told not to, and is then forwarded to any listener set
 * through setOnDismissListener.
 */
package com.quarilia.sanyatourism.map.popupwindow;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.rangeaudio.PointTag;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.ui.PlayButtonGeneral;

import java.util.ArrayList;
import java.util.List;

public class TTSPlayedPopupWindowBCImage extends MyPopupWindow implements PopupWindow.OnDismissListener,View.OnClickListener {

    private RecyclerView rv_spots;
    private PlayedAdapter adapter;
    private List<PointTag> playedPointtag;
    private OnPlayedItemPressListener mListener;
    private Button bt_clear_tts_list;
    private Context context;
    private TextView ll_nospot;

    private PopupWindow.OnDismissListener selfOnDismissListener;
    /**
     * Set by the two-argument constructor; when true, onDismiss does not treat the press view as a
     * PlayButtonGeneral.
     */
    private boolean notPlayButton = false;

    /**
     * The press view must be a PlayButtonGeneral, because onDismiss casts it.
     */
    public TTSPlayedPopupWindowBCImage(View view){
        setPressView(view);
        context = getPressView().getContext();
        playedPointtag = new ArrayList<>();
        init();
    }

    public TTSPlayedPopupWindowBCImage(View view,boolean isNot){
        setPressView(view);
        context = getPressView().getContext();
        playedPointtag = new ArrayList<>();
        init();
        // Assigned after init, which does not read it.
        notPlayButton = isNot;
    }

    public void setOnPlayedItemPressListener(OnPlayedItemPressListener listener){
        mListener = listener;
    }

    public interface OnPlayedItemPressListener{
        public void onPlayedItemPress(int position);
    }

    private void init(){
        View view = LayoutInflater.from(context).inflate(R.layout.layout_ttsplayed_bc_image,null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        // For example, a 1920px-high display gives Math.round(1152.0) = 1152px.
        setHeight(Math.round(dm.heightPixels * 0.6f));
        setFocusable(true);

        setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
        setAnimationStyle(R.style.bottom_popup_anim);
        // super registers this class as the real dismiss listener. The overridden
        // setOnDismissListener below only stores the caller's listener, so both run.
        super.setOnDismissListener(this);
        initView(view);
        // Must follow initView, because setPlayedPointTag updates ll_nospot, rv_spots and
        // bt_clear_tts_list, which are null until initView assigns them.
        setPlayedPointTag(GlobalParam.getInstance().getPointTagList());
    }

    @Override
    public void onDismiss() {
        // Flags the play button to change its drawable; this step is skipped when the popup was
        // built with isNot true.
        if(!notPlayButton){
            ((PlayButtonGeneral)getPressView()).isChangeDrawable = true;
        }
        if(selfOnDismissListener != null){
            selfOnDismissListener.onDismiss();
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        selfOnDismissListener = listener;
    }

    private void initView(View view){
        rv_spots = (RecyclerView)view.findViewById(R.id.rv_spots);
        rv_spots.setLayoutManager(new LinearLayoutManager(rv_spots.getContext()));
        ll_nospot = (TextView)view.findViewById(R.id.ll_nospot);
        ll_nospot.setText(OtherAppUtil.getLangStr("no_play_history_title"));
        adapter = new PlayedAdapter();
        rv_spots.setAdapter(adapter);

        bt_clear_tts_list = (Button)view.findViewById(R.id.bt_clear_tts_list);
        bt_clear_tts_list.setText(OtherAppUtil.getLangStr("txt_clear_tts_history"));
        bt_clear_tts_list.setOnClickListener(this);

        TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        titleTextView.setText(OtherAppUtil.getLangStr("play_history_title"));
        view.findViewById(R.id.view_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_clear_tts_list:{
                // Clears the shared global history, not only this list, then reloads the now empty
                // copy so the empty-history message shows.
                GlobalParam.getInstance().clearPointTagList();
                setPlayedPointTag(GlobalParam.getInstance().getPointTagList());
                break;
            }
            case R.id.view_close:
                dismiss();
                break;
        }
    }

    public class PlayedAdapter extends RecyclerView.Adapter<PlayedAdapter.ViewHolder>{

        @Override
        public PlayedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_played_bc_image,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return playedPointtag.size();
        }

        @Override
        public void onBindViewHolder(final PlayedAdapter.ViewHolder holder, int position) {
            PointTag pointTag = playedPointtag.get(position);
            String name = pointTag.getPlayName();
            holder.tv_item.setText(name);
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tv_item;
            public ViewHolder(View itemView) {
                super(itemView);
                tv_item = (TextView)itemView.findViewById(R.id.tv_item);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Without a listener, row taps neither dismiss the popup nor report anything.
                if(mListener != null){
                    // Dismiss is requested before the callback runs, so the popup is closing by
                    // the time the listener acts.
                    TTSPlayedPopupWindowBCImage.this.dismiss();
                    mListener.onPlayedItemPress(getLayoutPosition());
                }
            }
        }
    }

    /**
     * Copies the given tags into the owned list. The adapter is notified only when the copy is
     * non-empty, since the list is hidden otherwise.
     */
    public void setPlayedPointTag(ArrayList<PointTag> pointTags){
        if (playedPointtag != null){
            playedPointtag.clear();
            playedPointtag.addAll(pointTags);
            Log.e("zhouxi","123321:数据有多少"+playedPointtag.size());
            if(playedPointtag.size() ==0){
                ll_nospot.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the list's layout space while the empty message shows, whereas
                // the clear button is removed with GONE.
                rv_spots.setVisibility(View.INVISIBLE);
                bt_clear_tts_list.setVisibility(View.GONE);
            }else{
                ll_nospot.setVisibility(View.GONE);
                bt_clear_tts_list.setVisibility(View.VISIBLE);
                rv_spots.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns null for any index outside the current list instead of throwing.
     */
    public PointTag getPlayedPointTag(int position) {
        if (position < 0 || position >= playedPointtag.size()) {
            return null;
        } else {
            return playedPointtag.get(position);
        }
    }

    @Override
    public void show() {
        // Reloads from the global list on every show, so plays made after construction appear.
        setPlayedPointTag(GlobalParam.getInstance().getPointTagList());
        // The window is lifted by half the press view's height plus the action bar height. For
        // example, an 80px view and a 56px bar give yoff -96.
        int half = (getPressView().getBottom()-getPressView().getTop())/2;
        //获取actionbar高度
        TypedArray actionbarSizeTypedArray = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int h = (int) actionbarSizeTypedArray.getDimension(0, 0);
        actionbarSizeTypedArray.recycle();

        showAsDropDown(getPressView(),0,(-half-h));
    }
}
