/*
 * An expandable button column built on LinearLayout. The main ImageView is added in the
 * constructor, and addImageView adds hidden child buttons identified by integer codes. mainClick
 * toggles isShow, shows or hides every child together and reports 1000 or 1001 to the listener. A
 * child click collapses the group first, then reports that child's code. setSpace sizes every
 * child. setAlignParent changes both the RelativeLayout rule and where new children are inserted.
 */
package com.quarilia.sanyatourism.bcui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的弹出按钮：点击主按钮展开/收起一排按钮
 * 按钮用编号表示（编号对应的图片见 CODE_IMAGES），不在表中的编号直接当作图片资源 id
 * 点击主按钮展开时回调 1000，收起时回调 1001，点击子按钮回调其编号
 */
public class CustomPopView extends LinearLayout {
	/**
	 * Child codes must differ from these two values, or the listener cannot tell a child click
	 * from an expand or collapse.
	 */
	private static final int TAB_SHOW = 1000;
	private static final int TAB_HIDE = 1001;

	/**
	 * Pairs of {code, drawable}; several codes share the same image.
	 */
	private static final int[][] CODE_IMAGES = {
			{1, R.drawable.re_pause}, {4, R.drawable.re_play},
			{5, R.drawable.autotour}, {6, R.drawable.anim_guide_audioplay},
			{10, R.drawable.ic_search_attractions}, {40, R.drawable.ic_search_attractions},
			{11, R.drawable.circle_start}, {26, R.drawable.circle_end},
			{14, R.drawable.setting_orange}, {16, R.drawable.menu_route_con_day},
			{18, R.drawable.audiolist}, {20, R.drawable.guide_more},
			{22, R.drawable.guide_location_1}, {24, R.drawable.guide_location_1},
			{41, R.drawable.guide_location_1}, {42, R.drawable.guide_location_1},
			{28, R.drawable.youji}, {39, R.drawable.youji}, {34, R.drawable.youji},
			{30, R.drawable.xml_btn_re_stop}, {32, R.drawable.xml_btn_re_play},
			{36, R.drawable.additem}, {38, R.drawable.menu_map}};

	private ImageView mainView;
	private int mainViewId;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private int space;
	private int alignParent = RelativeLayout.ALIGN_PARENT_RIGHT;
	private boolean isShow = false;
	private MyApp.OnTabClickListener onTabClickListener = null;

	public CustomPopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		mainView = new ImageView(context);
		mainView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mainClick();
			}
		});
		addView(mainView);
	}

	/**
	 * Linear scan that takes the first match, so 11 gives circle_start. A code missing from the
	 * table, such as a raw R.drawable value, is returned as it is and used as the resource id.
	 */
	private static int getImageRes(int code) {
		for (int[] codeImage : CODE_IMAGES) {
			if (codeImage[0] == code) {
				return codeImage[1];
			}
		}
		return code;
	}

	public void setOnTabClickListener(MyApp.OnTabClickListener listener) {
		onTabClickListener = listener;
	}

	//按钮的间距（按钮大小）
	public void setSpace(int space) {
		this.space = space;
		// Includes mainView, since it is a child too; buttons added later are sized in
		// addImageView.
		for (int i = 0; i < getChildCount(); i++) {
			setButtonSize(getChildAt(i));
		}
	}

	private void setButtonSize(View view) {
		// The cast works only after the view has been added to this LinearLayout, which is why
		// addImageView calls addView before setButtonSize.
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		params.width = space;
		params.height = space;
		// Padding is 1/22 of the size on each side, e.g. a space of 110 gives 5 px.
		view.setPadding(space / 22, space / 22, space / 22, space / 22);
		view.setLayoutParams(params);
	}

	public void setHorizontal(boolean horizontal) {
		setOrientation(horizontal ? HORIZONTAL : VERTICAL);
	}

	//靠父布局的哪一边（RelativeLayout 的规则），靠左时横向按钮向右展开
	public void setAlignParent(int alignParent) {
		this.alignParent = alignParent;
		((RelativeLayout.LayoutParams) getLayoutParams()).addRule(alignParent);
		setGravity((alignParent == RelativeLayout.ALIGN_PARENT_LEFT ? Gravity.LEFT : Gravity.RIGHT) | Gravity.BOTTOM);
	}

	public void setMainViewId(int id) {
		mainViewId = id;
		changeMainImage(id);
	}

	public void changeMainImage(int id) {
		mainView.setImageResource(getImageRes(id));
	}

	public void addImageView(final int id) {
		ImageView imageView = new ImageView(getContext());
		// The tag stores the code that findImageView matches against.
		imageView.setTag(id);
		imageView.setImageResource(getImageRes(id));
		imageView.setVisibility(GONE);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collapsing first means the listener receives 1001 before the child's code.
				hasHide();
				if (onTabClickListener != null) {
					onTabClickListener.onTabClick(id);
				}
			}
		});
		// With horizontal layout and left alignment, new buttons are appended so the row grows to
		// the right of the main button. Otherwise each new button goes to index 0, so the earliest
		// added stays next to the main button.
		if (getOrientation() == HORIZONTAL && alignParent == RelativeLayout.ALIGN_PARENT_LEFT) {
			addView(imageView);
		} else {
			addView(imageView, 0);
		}
		setButtonSize(imageView);
		imageViews.add(imageView);
	}

	private ImageView findImageView(int id) {
		for (ImageView imageView : imageViews) {
			// Unboxes the Integer tag set in addImageView.
			if ((Integer) imageView.getTag() == id) {
				return imageView;
			}
		}
		return null;
	}

	public void changeImage(int id, int imageId) {
		ImageView imageView = findImageView(id);
		if (imageView != null) {
			imageView.setImageResource(getImageRes(imageId));
		}
	}

	public void hideImage(int id) {
		ImageView imageView = findImageView(id);
		if (imageView != null) {
			// This lasts only until the next expand, because mainClick and resetImageView set
			// every child visible.
			imageView.setVisibility(GONE);
		}
	}

	//展开时重新显示全部按钮
	public void resetImageView() {
		// Re-applies visibility from isShow, undoing any hideImage while expanded.
		setImagesVisibility(isShow ? VISIBLE : GONE);
	}

	private void setImagesVisibility(int visibility) {
		for (ImageView imageView : imageViews) {
			imageView.setVisibility(visibility);
		}
	}

	public boolean isShow() {
		return isShow;
	}

	public void mainClick() {
		if (isShow) {
			hasHide();
			return;
		}
		isShow = true;
		setImagesVisibility(VISIBLE);
		if (onTabClickListener != null) {
			onTabClickListener.onTabClick(TAB_SHOW);
		}
	}

	//收起
	public void hasHide() {
		// The guard stops repeated collapses from sending 1001 more than once.
		if (!isShow) {
			return;
		}
		isShow = false;
		setImagesVisibility(GONE);
		if (onTabClickListener != null) {
			onTabClickListener.onTabClick(TAB_HIDE);
		}
	}

	//定位中按钮逐帧变化
	public void startLocationAnim(int img) {
		mainView.setImageResource(getImageRes(img));
	}

	public void stopLocationAnim() {
		// Restores the image from setMainViewId; changeMainImage does not update mainViewId, so
		// its image is lost here.
		mainView.setImageResource(getImageRes(mainViewId));
	}
}
