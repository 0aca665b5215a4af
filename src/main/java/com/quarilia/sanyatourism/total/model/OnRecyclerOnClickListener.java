package com.quarilia.sanyatourism.total.model;

/**
 *当RecyclerView的item发生点击事件时调用
 */
public interface OnRecyclerOnClickListener {
	/**
	 * 当RecyclerView的item发生点击事件时调用
	 */
	public void onRecyclerOnClick(int requestCode, Object... object);

}
