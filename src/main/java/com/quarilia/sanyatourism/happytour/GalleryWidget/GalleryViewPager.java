/*
 * Only the two-argument constructor is defined, which is the one layout inflation uses; all paging
 * behaviour comes from HackyViewPager.
 */
package com.quarilia.sanyatourism.happytour.GalleryWidget;

import android.content.Context;
import android.util.AttributeSet;

import com.quarilia.sanyatourism.total.widget.HackyViewPager;

/**
 * 图片浏览用的 ViewPager，图片放大后先拖动图片再翻页
 */
public class GalleryViewPager extends HackyViewPager {

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
