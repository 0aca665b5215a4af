/*
 * Base ViewPager adapter over a list of ResourcesObject that reports each page change once;
 * subclasses create the pages.
 */
package com.quarilia.sanyatourism.happytour.GalleryWidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 图片浏览的 PagerAdapter，翻页时通知当前位置
 */
public class BasePagerAdapter extends PagerAdapter {

	protected Context mContext;
	protected List<ResourcesObject> mResources;
	/**
	 * -1 is never a valid page, so the first primary page is always reported, including page 0.
	 */
	private int mCurrentPosition = -1;
	private OnItemChangeListener mOnItemChangeListener;

	public BasePagerAdapter(Context context, List<ResourcesObject> resources) {
		mContext = context;
		mResources = resources;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mOnItemChangeListener = listener;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// ViewPager calls setPrimaryItem repeatedly for the same page, so the listener fires only
		// when the position actually changes.
		if (mCurrentPosition == position) {
			return;
		}
		mCurrentPosition = position;
		if (mOnItemChangeListener != null) {
			mOnItemChangeListener.onItemChange(position);
		}
	}

	@Override
	public int getCount() {
		// Read live from the shared list; if the list changes, notifyDataSetChanged must be
		// called.
		return mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Subclasses must return the page view itself from instantiateItem. It is compared by
		// identity here and removed as a View in destroyItem.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public interface OnItemChangeListener {
		void onItemChange(int currentPosition);
	}
}
