/*
 * Each page is a new UrlTouchImageView that starts loading its image as soon as it is created.
 */
package com.quarilia.sanyatourism.happytour.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;

import com.quarilia.sanyatourism.happytour.touch.UrlTouchImageView;

import java.util.List;

/**
 * 每页一张可缩放的图片，本地没有时下载
 */
public class UrlPagerAdapter extends BasePagerAdapter {

	public UrlPagerAdapter(Context context, List<ResourcesObject> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		UrlTouchImageView view = new UrlTouchImageView(mContext);
		view.setResources(mResources.get(position));
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The view is returned as the page key, which matches the identity check and the removal
		// in BasePagerAdapter.
		return view;
	}
}
