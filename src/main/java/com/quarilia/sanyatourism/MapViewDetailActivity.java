/*
 * Shows one tour item's name, description text and a horizontally paged image strip inside a panel
 * that slides vertically. onCreate sets the panel's top margin to the action bar height, wires the
 * click views and sizes the strip to the screen. It then calls setData, which reads id and type
 * from the intent, loads the item through TourDataTool and fills the views. Status changes
 * reported by the VerticalSlideActivity base rotate the arrow and lock or unlock the inner scroll
 * view, so the text scrolls only in FullScreen. The image adapter snaps the strip to a whole image
 * after each scroll that ends once a finger has lifted.
 */
package com.quarilia.sanyatourism;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.total.DetailActivity;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.verticalslideactivity.MyInnerScrollView;
import com.quarilia.sanyatourism.verticalslideactivity.VerticalSlideActivity;

import java.util.ArrayList;
import java.util.List;

public class MapViewDetailActivity extends VerticalSlideActivity implements VerticalSlideActivity.OnActivityStatusChangedListener {

    /**
     * Last status handled by onActivityStatusChanged; it starts null, so the first reported status
     * always counts as a change.
     */
    private VerticalSlideActivityStatus oldActivityStatus;
    private TextView title_text_view;
    private ImageView iv_arrow;
    private MyInnerScrollView innerScrollView;

    private View view_close;
    private View view_enter;

    private RecyclerView recyclerView;
    private List<String> recyclerViewDataSource;
    private ImageViewAdapter imageViewAdapter;
    private TextView tv_detail;
    private FrameLayout fl_press;

    /**
     * Filled from the launching intent; -1 means the extra was absent, and setData then leaves the
     * screen.
     */
    private int id=-1;
    private int type=-1;

    /**
     * Loaded tour item; it stays null when loading fails, and gotoDetailActivity then does
     * nothing.
     */
    private ITourData obj=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //顶部留出ActionBar的高度
        TypedArray actionbarSizeTypedArray = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // The action bar height is read from the theme, defaulting to 0 if the attribute is
        // missing, so the non-fullscreen panel starts below it. recycle returns the TypedArray to
        // its pool.
        int actionBarHeight = (int) actionbarSizeTypedArray.getDimension(0, 0);
        actionbarSizeTypedArray.recycle();
        setNotFullScreenTopMargin(actionBarHeight);

        //设置ActivityViewGroup的OnActivityStatusChangedListener
        setOnActivityStatusChangedListener(this);
        setContentView(R.layout.activity_map_view_detail);

        title_text_view = findViewById(R.id.title_text_view);

        view_close = findViewById(R.id.view_close);
        // view_close, view_enter and fl_press all route to onClick below.
        view_close.setOnClickListener(this);

        view_enter = findViewById(R.id.view_enter);
        view_enter.setOnClickListener(this);
        view_enter.setVisibility(View.GONE);//隐藏进入按钮

        iv_arrow = findViewById(R.id.iv_arrow);
        innerScrollView = findViewById(R.id.innerScrollView);
        // The text stays locked while the panel is at Center, so vertical drags move the panel
        // rather than the text; onActivityStatusChanged unlocks it in FullScreen.
        innerScrollView.setLock(true);//初始化完成后，默认锁定ScrollView，不让滑动

        recyclerView = findViewById(R.id.recyclerView);
        //计算recyclerView的size
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        recyclerView.getLayoutParams().width=widthPixels;
        // The strip is full width and half as tall: a 1080-pixel-wide screen gives 1080x540, which
        // the view holder copies to each image.
        recyclerView.getLayoutParams().height=(int) (widthPixels/2f);

        recyclerViewDataSource = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter constructor registers its touch and scroll listeners on this recyclerView.
        imageViewAdapter = new ImageViewAdapter(recyclerView);
        recyclerView.setAdapter(imageViewAdapter);
        recyclerView.setHasFixedSize(true);

        tv_detail = findViewById(R.id.tv_detail);

        fl_press = findViewById(R.id.fl_press);
        fl_press.setOnClickListener(this);

        // Must run after the views and adapter exist, because it writes into title_text_view,
        // tv_detail and recyclerViewDataSource.
        setData();//设置传入的数据
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view == view_close) {//点击了关闭按钮
            this.closeThisActivity();
        } else if (view == view_enter) {//点击了进入按钮
            gotoDetailActivity();
        }else if(view==fl_press){
            upOrDown();
        }
    }

    /**
     * 跳转到详细信息页
     */
    public void gotoDetailActivity(){
        if(obj==null)return;
        // Passes the same id and type keys that setData reads, plus both names of the item.
        Intent intent=new Intent(this, DetailActivity.class);
        intent.putExtra("id",obj.getId());
        intent.putExtra("type",obj.getTourType());
        intent.putExtra("thumb_id",-1);
        intent.putExtra("name",obj.getTourName());
        intent.putExtra("name_en",obj.getTourNameEn());
        startActivity(intent);
    }

    //页面状态改变的监听器
    @Override
    public void onActivityStatusChanged(VerticalSlideActivityStatus toStatus) {
        // Repeated reports of the same status are ignored, so the arrow animates only on real
        // transitions.
        if (oldActivityStatus != toStatus) {
            oldActivityStatus = toStatus;
            // Center passes true and turns the arrow from 180 to 0 degrees; any other new status
            // turns it from 0 to 180.
            animRotateArrawDownOrUp(oldActivityStatus == VerticalSlideActivityStatus.Center);
            if (oldActivityStatus == VerticalSlideActivityStatus.FullScreen) {
                innerScrollView.setLock(false);
            } else if (oldActivityStatus == VerticalSlideActivityStatus.Center) {
                innerScrollView.setLock(true);
                //滚动回最顶端
                int deltaY = innerScrollView.getScrollY();
                if (deltaY != 0) {
                    innerScrollView.scrollTo(0, 0);
                }
            }
        }
    }


    private void animRotateArrawDownOrUp(boolean down) {
        float from;
        float to;
        if (down) {//down
            from = 180;
            to = 0;
        } else {
            from = 0;
            to = 180;
        }
        RotateAnimation rotateAnimation = new RotateAnimation(from, to, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // fillAfter keeps the arrow at its end angle after the 100 ms rotation, and fillBefore
        // applies the start angle at once.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setFillBefore(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(100);

        iv_arrow.startAnimation(rotateAnimation);
    }

    /**
     * 设置传入的数据
     */
    private void setData(){
        id=getIntent().getIntExtra("id",-1);
        type=getIntent().getIntExtra("type",-1);
        // Both extras are required; if either is missing, or the lookup returns null,
        // onBackPressed runs instead of filling the views.
        if(id!=-1&&type!=-1){
            ITourData tourObj=TourDataTool.getCompleteTourDataForId(id,type);
            if(tourObj!=null){
                obj=tourObj;
                title_text_view.setText(tourObj.getTourName());
                // Type 3 items are cast to SpotPlace and show their spot context; every other type
                // shows getDesc. Both are trimmed.
                String detail=type==3?((SpotPlace)tourObj).getSpotContext().trim():tourObj.getDesc().trim();
                tv_detail.setText(detail);
                // Appends to the list the adapter reads, then notifies the adapter so the strip
                // redraws.
                recyclerViewDataSource.addAll(tourObj.getImageList());
                imageViewAdapter.notifyDataSetChanged();
            }else{
                onBackPressed();
            }
        }else{
            onBackPressed();
        }
    }

    private class ImageViewAdapter extends RecyclerView.Adapter<ImageViewAdapter.ImageViewAdapterViewHolder> implements RecyclerView.OnItemTouchListener{

        /**
         * Set on ACTION_UP and cleared at the next idle state, so only a scroll that ends after a
         * finger lifts triggers snapping. The smoothScrollToPosition calls below end idle with the
         * flag false, so they don't snap again.
         */
        private boolean isHumanPress;//是否是人为触摸屏幕

        public ImageViewAdapter(RecyclerView recyclerView){
            recyclerView.addOnItemTouchListener(this);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){

                // These fields live on the listener object and keep their values between
                // callbacks.
                int firstVisibleItemPosition;
                int dx;
                int oldDx;
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if(getItemCount()>0) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            if (isHumanPress) {
                                isHumanPress = false;//消费掉人为触摸屏幕的事件
                                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                                View view = layoutManager.findViewByPosition(firstVisibleItemPosition);
                                // dx is the strip's scroll offset, assuming all items are equally
                                // wide. For example, item 2 with width 1080 and left -300 gives
                                // 2*1080+300 = 2460, so spec = 300, the part of that item scrolled
                                // past the left edge.
                                dx = (firstVisibleItemPosition) * view.getWidth() + Math.abs(view.getLeft());
                                int spec = dx - firstVisibleItemPosition * view.getWidth();

                                // oldDx holds the last onScrolled delta. A positive value picks a
                                // forward target of this item or the next; otherwise the target is
                                // this item or the previous one, never below index 0.
                                if (oldDx > 0) {
                                    if ((spec / view.getWidth()) <= 0.5) {
                                        recyclerView.smoothScrollToPosition(firstVisibleItemPosition + 1);
                                    } else {
                                        recyclerView.smoothScrollToPosition(firstVisibleItemPosition);
                                    }
                                } else {
                                    if ((spec / view.getWidth()) <= 0.5) {
                                        recyclerView.smoothScrollToPosition(firstVisibleItemPosition);
                                    } else {
                                        if (firstVisibleItemPosition != 0)
                                            recyclerView.smoothScrollToPosition(firstVisibleItemPosition - 1);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only the latest delta is kept, and the idle handler reads it as the scroll
                    // direction.
                    oldDx=dx;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if(e.getAction()==MotionEvent.ACTION_UP){
                isHumanPress=true;//标记为人为触摸屏幕
            }
            // Returning false never intercepts, so the list scrolls normally and this listener
            // only observes.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        @NonNull
        @Override
        public ImageViewAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view;
            // attachToRoot is false because RecyclerView attaches the item view itself.
            view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_image_view_map_view_detail_activity,viewGroup,false);
            return new ImageViewAdapterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ImageViewAdapterViewHolder holder, final int position) {
            final String imageUrl=recyclerViewDataSource.get(position);
            // Each position loads its URL through the app's image loader; the success callback
            // posts the bitmap to the UI thread before setting it.
            MyApp.getInstance().loadMidImageUnlimted(imageUrl, holder.imageView, true, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(final Bitmap bmp, Object tag, final ImageView imageView, boolean needCache) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Sets the bitmap on holder.imageView as captured at bind time;
                            // onFailed leaves the view unchanged.
                            holder.imageView.setImageBitmap(bmp);
                        }
                    });
                }

                @Override
                public void onFailed() {

                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows recyclerViewDataSource, so the strip is empty until setData fills
            // it, and the scroll handler skips its work at 0.
            return recyclerViewDataSource.size();
        }

        class ImageViewAdapterViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public ImageViewAdapterViewHolder(View itemView) {
                super(itemView);
                imageView=itemView.findViewById(R.id.imageView);
                // Each page copies the strip size set in onCreate, so one image fills the strip
                // and the snapping math can use view.getWidth as the page width.
                imageView.getLayoutParams().width=recyclerView.getLayoutParams().width;
                imageView.getLayoutParams().height=recyclerView.getLayoutParams().height;
            }
        }
    }
}
