/*
 * Callback interface with one handler each for the domestic and foreign route buttons, each given
 * the pressed view.
 */
package com.quarilia.sanyatourism.total.model;

import android.view.View;

public interface OnLocalForeignRoutePressListener  {

	/**
	 * 国内请求按钮事件
	 */
	public void onLocalRoutePress(View view);
	/**
	 * 国外请求按钮事件
	 */
	public void onForeignRoutePress(View view);

	
	
}
