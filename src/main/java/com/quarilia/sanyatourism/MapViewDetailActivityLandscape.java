/*
 * Shows one tour item, looked up from the intent's "id" and "type" extras, as a landscape screen
 * with a swipeable image pager and a bottom panel that holds the title and description text. The
 * outer scroll view moves that panel between a collapsed state (scrollY 0, only the title strip
 * showing) and a centered state (scrollY equal to getActivityCenterHeight()). onScrollChanged
 * records position and direction, onScrollStop snaps to one state, and setNowActivityStatus locks
 * or unlocks the inner text scroller and shows or hides the title arrow to match. Buttons close
 * the screen, start audio playback through playObject, or open the full picture viewer.
 */
package com.quarilia.sanyatourism;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.guidedevice.ApplyConfigClass;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.image.ImageTools;
import com.quarilia.sanyatourism.total.detail.ShowPictureActivity;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.widget.ProgressHUD;
import com.quarilia.sanyatourism.tts.AudioPlayUtil;
import com.quarilia.sanyatourism.verticalslideactivity.CommonUtil;
import com.quarilia.sanyatourism.verticalslideactivity.MyInnerScrollView;
import com.quarilia.sanyatourism.verticalslideactivity.MyLinearLayout;
import com.quarilia.sanyatourism.verticalslideactivity.MyScrollView;
import com.quarilia.sanyatourism.verticalslideactivity.MyScrollView.OnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 点的详情展示界面
 * 
 * 注意：setNowActivityStatus方法通过状态来控制底部的UI
 * initView()整体初始化UI
 */
public class MapViewDetailActivityLandscape extends BaseAppCompatActivity implements OnClickListener, OnPageChangeListener, OnScrollListener {
	/**
	 * Only GONE and Center are used; onScrollStop and the title click read this to decide which
	 * way a finished drag or a tap should snap the panel.
	 */
	private VerticalSlideActivityLandscapeStatus nowActivityStatus;//界面要显示的状态,VerticalSlideActivityLandscapeStatus

    private TextView tv_detail;
    private LinearLayout ll_back;
    private LinearLayout ll_play_voice;
    private LinearLayout ll_image;
    /**
     * Sign of the last scroll delta from onScrollChanged; onScrollStop uses it to tell a downward
     * drag from an upward one.
     */
    private MOVE_DIRECTIONS_ENUMS nowDirection;
    private MyLinearLayout bottomLayout;
    private MyScrollView scrollView;//底部的可上下滑的UI
    private MyInnerScrollView innerScrollView;
    private ViewPager viewPager;
    private PictureViewPageAdapter pictureViewPageAdapter;
    /**
     * True only while the ViewPager scroll state is idle (state 0); arrow taps are ignored while a
     * page change is animating.
     */
    private boolean isViewPagerIDIE;
    /**
     * Height in pixels of the strip left visible when the panel is collapsed; subtracted from the
     * activity height to place the panel's top edge.
     */
    private int notFullScreenTopMargin;
    private View view_arrow_left,view_arrow_right;
    private ITourData iTourData;

    private List<String> image_list;
    /**
     * Set by every onScrollChanged and cleared by onScrollStop, so a stop event with no movement
     * since the last stop does nothing.
     */
    private boolean isScrolled;
    /**
     * Last scrollY reported by the outer scroll view; compared with exactly 0, the center height
     * and the full height.
     */
    private int nowYPosition;
    private TextView tv_title;

    private ProgressHUD progressHUD;
    private LinearLayout ll_scroll_view_container;
    private FrameLayout fl_title;
    private ImageView iv_arrow;

    /**
     * Direction of the most recent outer-scroll step: UP for a growing scrollY, DOWN for a
     * shrinking one, ZERO for no change.
     */
    private enum MOVE_DIRECTIONS_ENUMS {
        MOVE_DIRECTIONS_ENUMS_UP,
        MOVE_DIRECTIONS_ENUMS_DOWN,
        MOVE_DIRECTIONS_ENUMS_ZERO
    }

    public enum VerticalSlideActivityLandscapeStatus {
        /**
         * 这个状态的时候需要给底部的UI设置，用户看到最底层就是个标题
         */
        GONE,
        /**
         * 占用中间界面的位置，是最常见的界面模式
         */
        Center
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this class as the last screen the user entered each time it returns to the
        // foreground.
        MyApp.getInstance().setLastEnterClass(MapViewDetailActivityLandscape.class);//主程序，最后的活动
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before initData fills the title, text and pager, so this order is
        // required.
        initView();
        initData();
    }

    /**
     * setContentView is called after the field setup but before any findViewById, which would
     * otherwise return null.
     */
    private void initView() {
        nowDirection = MOVE_DIRECTIONS_ENUMS.MOVE_DIRECTIONS_ENUMS_ZERO;

        // 130 dp converted to pixels, e.g. 260 px at density 2.
        notFullScreenTopMargin = ImageTools.dp2Px(130);//底层标题的大小
        progressHUD = new ProgressHUD(this);
        setContentView(R.layout.activity_map_view_detail_landscape);
        
        final TextView labText=(TextView) findViewById(R.id.txt_image);
        labText.setText(OtherAppUtil.getLangStr("txt_image"));
        
        final TextView labSpeak=(TextView) findViewById(R.id.txt_speak);
        labSpeak.setText(OtherAppUtil.getLangStr("txt_speak"));
        
        final TextView labClose=(TextView) findViewById(R.id.txt_close);
        labClose.setText(OtherAppUtil.getLangStr("txt_close"));
        
        this.ll_back = (LinearLayout) findViewById(R.id.ll_back);
        this.ll_back.setOnClickListener(this);
        this.ll_play_voice = (LinearLayout) findViewById(R.id.ll_play_voice);
        this.ll_play_voice.setOnClickListener(this);
        this.ll_image = (LinearLayout) findViewById(R.id.ll_image);
        this.ll_image.setOnClickListener(this);
        // On Lollipop and later the three buttons get the theme's selectable-item background,
        // giving touch feedback; older versions keep the layout's background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            ll_back.setBackgroundResource(typedValue.resourceId);
            ll_play_voice.setBackgroundResource(typedValue.resourceId);
            ll_image.setBackgroundResource(typedValue.resourceId);
        }

        this.view_arrow_left = findViewById(R.id.view_arrow_left);
        this.view_arrow_left.setOnClickListener(this);
        // Both arrows start hidden; showAndHideNowPage controls them once images are known.
        this.view_arrow_left.setVisibility(View.GONE);

        this.view_arrow_right = findViewById(R.id.view_arrow_right);
        this.view_arrow_right.setOnClickListener(this);
        this.view_arrow_right.setVisibility(View.GONE);

        this.viewPager = (ViewPager) findViewById(R.id.viewPager);
        this.viewPager.addOnPageChangeListener(this);
        this.bottomLayout = (MyLinearLayout) findViewById(R.id.bottomLayout);
        this.scrollView = (MyScrollView) findViewById(R.id.scrollView);
        this.scrollView.setOnScrollListener(this);
        this.ll_scroll_view_container = (LinearLayout) findViewById(R.id.ll_scroll_view_container);
        // Positions the panel below the screen: with an activity height of 1020 px and a 260 px
        // strip, topMargin is 760, so at scrollY 0 only the 260 px title strip shows.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.ll_scroll_view_container.getLayoutParams();
        layoutParams.topMargin = getActivityHeight() - notFullScreenTopMargin;
        // Panel height is the center height plus one more status bar height, e.g. 570 + 60 = 630
        // px, tall enough to fill the screen from the centered position.
        layoutParams.height = getActivityCenterHeight() + CommonUtil.getStatusBarHeight(this);

        //设置 隐藏状态
        setNowActivityStatus(VerticalSlideActivityLandscapeStatus.GONE);

        this.fl_title = (FrameLayout) findViewById(R.id.fl_title);
        this.fl_title.setOnClickListener(this);
        this.tv_title = (TextView) findViewById(R.id.tv_title);
        this.iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        this.iv_arrow.setVisibility(View.GONE);
        this.innerScrollView = (MyInnerScrollView) findViewById(R.id.innerScrollView);
        // Locked so the description cannot scroll on its own while the panel is collapsed;
        // unlocked only in the Center state.
        this.innerScrollView.setLock(true);
        this.tv_detail = (TextView) findViewById(R.id.tv_detail);
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                exit();
                break;
            case R.id.view_arrow_left:
                // true means step back one page, false forward one.
                leftOrRightPicture(true);
                break;
            case R.id.view_arrow_right:
                leftOrRightPicture(false);
                break;

            case R.id.ll_play_voice:
                if (this.iTourData != null) {
                    // Guarded because iTourData stays null if initData exited early.
                    playObject(this.iTourData);
                }
                break;
            case R.id.ll_image:
                // Always opens the viewer at the first image, whatever page the pager shows.
                gotoPhotoView(0, this.image_list);
                break;
            case R.id.fl_title:
                // A title tap only acts in the Center state and collapses the panel; in GONE it
                // does nothing, and opening happens by dragging up.
                if (this.nowActivityStatus == VerticalSlideActivityLandscapeStatus.Center) {
                    //点击后重置
                    this.innerScrollView.setLock(true);
                    if (this.innerScrollView.getScrollY() != 0) {
                        this.innerScrollView.scrollTo(0, 0);
                    }


                    // The outer layout is locked before the smooth scroll back to 0;
                    // onScrollChanged unlocks it again when scrollY lands exactly on 0.
                    this.bottomLayout.setLock(true);
                    scrollView.smoothScrollTo(0, 0);
                    setNowActivityStatus(VerticalSlideActivityLandscapeStatus.GONE);
                }
                break;
        }
    }



    /**
     * 数据初始化
     */
    private void initData() {
        progressHUD.show();

        // -1 is the default when an extra is missing; both id and type must be present or the
        // screen closes.
        int id = this.getIntent().getIntExtra("id", -1);
        int type = this.getIntent().getIntExtra("type", -1);
        if (id == -1 || type == -1) {
            exit();
            return;
        }
        // The lookup may return null for an unknown id/type pair, which also closes the screen.
        iTourData = TourDataTool.getCompleteTourDataForId(id, type);
        if (this.iTourData == null) {
            exit();
            return;
        }
        progressHUD.dismiss();
        image_list = new ArrayList<String>();
        // Copied into a list owned by this activity; the pager adapter and the picture viewer both
        // receive this same list.
        this.image_list.addAll(this.iTourData.getImageList());
        // With no images the pager keeps no adapter and isViewPagerIDIE stays false, so arrow taps
        // do nothing.
        if (image_list.size() > 0) {
            pictureViewPageAdapter = new PictureViewPageAdapter(image_list, this);
            viewPager.setAdapter(pictureViewPageAdapter);
            showAndHideNowPage(0, image_list.size());
            this.isViewPagerIDIE = true;
        }
        tv_title.setText(this.iTourData.getTourName());
        String detail = "";
        // Type 3 items are cast to SpotPlace and show their spot context; every other type shows
        // the generic description, trimmed in both cases.
        if (type == 3) {
            SpotPlace place = (SpotPlace) this.iTourData;
            detail = place.getSpotContext().trim();
        } else {
            detail = iTourData.getDesc().trim();
        }
        tv_detail.setText(detail);

    }

    /**
     * 关闭
     */
    private void exit() {
        // The progress HUD is shown at the start of initData, so an early exit from there must
        // dismiss it before finishing.
        if (this.progressHUD.isShowing()) {
            this.progressHUD.dismiss();
        }
        MapViewDetailActivityLandscape.this.finish();
        return;
    }

    //用于显示和隐藏左右两个按钮，最后两个按钮总是隐藏
    private void showAndHideNowPage(int form, int total) {
        // form is the selected index and total the image count; for example form 0 of 3 marks the
        // first page, so left is hidden and right shown, and form 2 of 3 marks the last page, the
        // reverse.
        if (total == 1) {
            if (this.view_arrow_left.getVisibility() == View.VISIBLE) {
                this.view_arrow_left.setVisibility(View.GONE);
            }
            if (this.view_arrow_right.getVisibility() == View.VISIBLE) {
                this.view_arrow_right.setVisibility(View.GONE);
            }
        } else {
            // total - form == 1 holds exactly when form is the last index.
            boolean isLast = total - form == 1;
            if (isLast) {
                if (this.view_arrow_right.getVisibility() == View.VISIBLE) {
                    this.view_arrow_right.setVisibility(View.GONE);
                }
                if (this.view_arrow_left.getVisibility() != View.VISIBLE) {
                    this.view_arrow_left.setVisibility(View.VISIBLE);
                }
            }
            boolean isFirst = form == 0;
            if (isFirst) {
                if (this.view_arrow_left.getVisibility() == View.VISIBLE) {
                    this.view_arrow_left.setVisibility(View.GONE);
                }
                if (this.view_arrow_right.getVisibility() != View.VISIBLE) {
                    this.view_arrow_right.setVisibility(View.VISIBLE);
                }
            }
            if (!isLast && !isFirst) {
                if (this.view_arrow_left.getVisibility() != View.VISIBLE) {
                    this.view_arrow_left.setVisibility(View.VISIBLE);
                }
                if (this.view_arrow_right.getVisibility() != View.VISIBLE) {
                    this.view_arrow_right.setVisibility(View.VISIBLE);
                }
            }
        }
        this.view_arrow_right.setVisibility(View.GONE);
        this.view_arrow_left.setVisibility(View.GONE);
    }

    /**
     * 当左右两个按钮点击的时候的切换图片操作
     *
     * @param b true表示点击了左 false表示点击了右
     */
    private void leftOrRightPicture(boolean b) {
        // Without the idle check, a second tap during the page animation would compute the next
        // index from a page that is still moving.
        if (isViewPagerIDIE) {
            int nowPostion = this.viewPager.getCurrentItem();
            if (b) {//左
                nowPostion -= 1;
            } else {//右
                nowPostion += 1;
            }
            // The index is not bounds-checked here; stepping left from 0 or right from the last
            // page is left to ViewPager's own handling of out-of-range items.
            this.viewPager.setCurrentItem(nowPostion, true);
        }
    }


    @Override
    public void onPageSelected(int position) {
        // Called after every page change, including arrow-driven and swipe-driven ones, to refresh
        // the arrow visibility.
        showAndHideNowPage(position, image_list.size());
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        // 0 is ViewPager's idle state; dragging and settling both mark the pager as busy.
        if (state == 0) {
            this.isViewPagerIDIE = true;
        } else {
            this.isViewPagerIDIE = false;
        }
    }


    /**
     * Each page is a FrameLayout holding a center-cropped ImageView and a centered loading
     * spinner; the FrameLayout itself is the page key returned to the ViewPager.
     */
    class PictureViewPageAdapter extends PagerAdapter {
        private List<String> innerImageList;
        private Activity aty;

        public PictureViewPageAdapter(List<String> list, Activity aty) {
            innerImageList = list;
            this.aty = aty;
        }

        /**
         * The frame is added to the container here and removed in destroyItem, so each page view
         * is owned by the pager only while it is instantiated.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            FrameLayout frameLayout = new FrameLayout(container.getContext());
            //容器的大小
            LayoutParams params1 = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(params1);
            container.addView(frameLayout);


            final ImageView view = new ImageView(container.getContext());
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            view.setClickable(true);
            view.setScaleType(ScaleType.CENTER_CROP);
            // Only the double tap acts and opens the viewer at this page's position; the
            // single-tap override passes straight to the default.
            SimpleOnGestureListener listener = new SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    //只有双击手势触发才跳转到大图
                    gotoPhotoView(position, innerImageList);
                    return super.onDoubleTap(e);
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return super.onSingleTapUp(e);
                }
            };

            final GestureDetector gestureDetector = new GestureDetector(
                    container.getContext(),
                    listener);
            // Every touch is fed to the detector so it can recognize the double tap; its return
            // value decides whether the image consumes the event.
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View touchedView, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            frameLayout.addView(view);

            //加载菊花
            final ProgressBar ajProgressBar = new ProgressBar(container.getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ImageTools.dp2Px(56),
                    ImageTools.dp2Px(56));

            ajProgressBar.setLayoutParams(layoutParams);
            ajProgressBar.setIndeterminate(true);
            // Gravity is set on the same params object after setLayoutParams, which still takes
            // effect because layout happens later.
            layoutParams.gravity = Gravity.CENTER;
            frameLayout.addView(ajProgressBar);


            String uri = innerImageList.get(position);
            // The URI stored as a tag lets the load callback check that the view still wants this
            // image.
            view.setTag(uri);
            ajProgressBar.setVisibility(View.VISIBLE);
            MyApp.getInstance().loadMidImage(uri, view, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(final Bitmap bmp, Object tag, final ImageView imageView, boolean isBmpNull) {
                    try {
                        // The bitmap is only applied when the callback's tag contains this view's
                        // tag, so a late result for another URI does not overwrite the page.
                        if (imageView.getTag() == null) return;
                        String loadTag = tag.toString();
                        if (!loadTag.contains(imageView.getTag().toString())) {
                            return;
                        }
                        if (aty != null) {
                            // The callback may arrive off the main thread, so the bitmap and the
                            // spinner change are posted to the UI thread.
                            aty.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bmp);
                                    ajProgressBar.setVisibility(View.GONE);
                                }
                            });
                        }

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailed() {
                }
            });
            return frameLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the FrameLayout returned by instantiateItem, so removing it detaches the
            // whole page.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return innerImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }

    }


    private void gotoPhotoView(int position, List<String> imageList) {
        // The target activity class is resolved through ApplyConfigClass from ShowPictureActivity
        // rather than used directly.
        Intent i = new Intent(this, ApplyConfigClass.getTrueClassWithConfig(ShowPictureActivity.class));
        int index = position;
        Bundle bundle = new Bundle();
        bundle.putInt("position", index);
        // The list is passed as Serializable together with the start index under the keys
        // "position" and "list".
        bundle.putSerializable("list", (Serializable) imageList);
        i.putExtras(bundle);
        startActivity(i);
    }


    private int getActivityCenterHeight() {
        // Half the activity height plus the status bar, e.g. 1020 / 2.0 = 510, + 60 = 570 px; this
        // is the scrollY of the centered state.
        return (int) (getActivityHeight() / 2.0) + CommonUtil.getStatusBarHeight(this);
    }

    private int getActivityHeight() {
        // Screen height without the navigation bar, minus the status bar, e.g. 1080 - 60 = 1020
        // px.
        return CommonUtil.getActivityHeightWithoutNavigationBar(this) - CommonUtil.getStatusBarHeight(this);
    }


    /*底部可上下滑动的滑动事件*/
    @Override
    public void onScrollChanged(int scrollX, int nowScrollY, int oldl, int oldt) {
        //监听滚动事件
        //在滚动的时候获得方向,滚动停止后根据方向来调节状态
        isScrolled = true;
        //本次的Y坐标
        this.nowYPosition = nowScrollY;
        // oldt is the previous scrollY, so a positive dy means the content moved up, i.e. the
        // panel is being pulled open.
        int dy = nowScrollY - oldt;
        if (dy > 0) {
            //向上
            this.nowDirection = MOVE_DIRECTIONS_ENUMS.MOVE_DIRECTIONS_ENUMS_UP;
        } else if (dy < 0) {
            this.nowDirection = MOVE_DIRECTIONS_ENUMS.MOVE_DIRECTIONS_ENUMS_DOWN;
        } else if (dy == 0) {
            this.nowDirection = MOVE_DIRECTIONS_ENUMS.MOVE_DIRECTIONS_ENUMS_ZERO;
        }

        // Only exact landing on 0, the center height or the full height unlocks the outer layout;
        // intermediate positions keep whatever lock state was set.
        if (nowYPosition == getActivityCenterHeight() ||
                nowYPosition == getActivityHeight() || nowYPosition == 0) {
            if (this.bottomLayout.isLock()) {
                this.bottomLayout.setLock(false);
            }
            Log.e("test", "need unlock:" + nowScrollY);

            // Reaching the full height unlocks but leaves the status unchanged; only center and 0
            // set a new status.
            if (this.nowYPosition == getActivityCenterHeight()) {
                //在中间
                setNowActivityStatus(VerticalSlideActivityLandscapeStatus.Center);
            } else if (this.nowYPosition == 0) {
                setNowActivityStatus(VerticalSlideActivityLandscapeStatus.GONE);
            }

        }

    }


    /**
     * 设置当前状态，并据此锁定或解锁内部滚动、显示或隐藏箭头
     */
    private void setNowActivityStatus(VerticalSlideActivityLandscapeStatus status) {
        // Center unlocks the inner description scroller and shows the arrow; GONE locks it,
        // scrolls it back to the top and hides the arrow.
        this.nowActivityStatus = status;
        if (this.innerScrollView!= null) {
            if (this.nowActivityStatus == VerticalSlideActivityLandscapeStatus.Center) {
                this.innerScrollView.setLock(false);
            } else if (this.nowActivityStatus == VerticalSlideActivityLandscapeStatus.GONE) {
                this.innerScrollView.setLock(true);
                if (this.innerScrollView.getScrollY() != 0) {
                    this.innerScrollView.scrollTo(0, 0);
                }
            }
        }
        if (this.iv_arrow!= null) {
            if (this.nowActivityStatus == VerticalSlideActivityLandscapeStatus.Center) {
                this.iv_arrow.setVisibility(View.VISIBLE);
            } else if (this.nowActivityStatus == VerticalSlideActivityLandscapeStatus.GONE) {
                this.iv_arrow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScrollStop() {
        //停止了滑动
        if (isScrolled) {
            // Snapping is decided from the status set by the last exact landing, the last position
            // and the last direction.
            int dif = this.nowYPosition - getActivityHeight();
            int distance = this.nowYPosition;
            this.getActivityCenterHeight();

            if (this.nowActivityStatus == VerticalSlideActivityLandscapeStatus.Center) {
                // From Center, only a stop strictly below the center height while moving down
                // collapses the panel; stopping above center or moving up leaves it where it is.
                if (this.nowYPosition - this.getActivityCenterHeight() <= 0) {
                    //下滑
                    if ((this.nowYPosition - this.getActivityCenterHeight()) < 0
                            && this.nowDirection == MOVE_DIRECTIONS_ENUMS.MOVE_DIRECTIONS_ENUMS_DOWN) {
                        this.bottomLayout.setLock(true);
                        scrollView.smoothScrollTo(0, 0);
                        this.setNowActivityStatus(VerticalSlideActivityLandscapeStatus.GONE);
                    }
                }

            } else if (this.nowActivityStatus == VerticalSlideActivityLandscapeStatus.GONE) {
                // From GONE, any upward drag that stops opens the panel to the center, regardless
                // of how far it moved.
                if (this.nowDirection == MOVE_DIRECTIONS_ENUMS.MOVE_DIRECTIONS_ENUMS_UP) {
                    gotoCenterScreen();
                }
            }

            isScrolled = false;
        }
    }

    private void gotoCenterScreen() {
        // The status is set right away, before the smooth scroll finishes; onScrollChanged sets
        // Center again when scrollY reaches the center height.
        this.scrollView.smoothScrollTo(0, getActivityCenterHeight());
        this.setNowActivityStatus(VerticalSlideActivityLandscapeStatus.Center);
    }

    //点击播放
    public void playObject(ITourData iTourData) {
        if (iTourData == null) {
            return;
        }
        // When the item reports sub-entries but has no list loaded, a lookup by tour id is made
        // before playing.
        if (iTourData.getComplexNum() > 0 && iTourData.getComplexList() == null) {
            TourDataTool.getCompleteTourDataForId(iTourData.getTourId());
        }
        if (iTourData instanceof SpotPlace) {// 分情况
            MyApp.saveLog("markerClick() in SpotPlace ", "markerClick.log");
            int placeType = -1;
            SpotPlace spotPlace = (SpotPlace) iTourData;
            placeType = spotPlace.getTourDataType();
            // A spot plays when its type is below 100 or its score is at least 100; for example
            // type 120 with score 50 plays nothing.
            if ((placeType < 100) || (spotPlace.getTourScore() >= 100)) {// 所有非跳转场点直接播放
                // Any running media is paused first so the new narration does not overlap it.
                if(MyApp.getInstance().isNowMediaPlaying()){
                    MyApp.getInstance().getTtsService().pauseSpeak();
                }
                AudioPlayUtil.audioPassChecked_with_tts(MapViewDetailActivityLandscape.this, iTourData, 0, 0);
            }
        } else {// 其他非跳转场点直接播放
            MyApp.saveLog("markerClick() in others ", "markerClick.log");
            if(MyApp.getInstance().isNowMediaPlaying()){
                MyApp.getInstance().getTtsService().pauseSpeak();
            }
            // Non-spot items always play, with the same pause of any running media beforehand.
            AudioPlayUtil.audioPassChecked_with_tts(MapViewDetailActivityLandscape.this, iTourData, 0, 0);
        }
    }
}
