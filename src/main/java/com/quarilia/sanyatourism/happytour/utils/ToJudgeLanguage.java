/*
 * Decides whether the device locale counts as Chinese and picks a custom typeface from the app
 * assets by a numeric code.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 *  判断使用语言。
 *
 */

public class ToJudgeLanguage {
	/* 若返回true，则说明手机系统使用的语言环境是中文 */
	public static boolean ToJudge(Context context){
		// Only the country code is checked, not the language, so any locale with country CN or TW
		// returns true.
		return  context.getResources().getConfiguration().locale.getCountry().equals("CN") || context.getResources().getConfiguration().locale.getCountry().equals("TW") ;
	}

	public static Typeface gettypeface(Context context, int typeface){
		Typeface tf = null;

		// Code 1 and any unknown code both leave tf null, which callers get back as null.
		switch(typeface){
		case 1:	tf = null;	break;
		case 2:	tf = Typeface.createFromAsset(context.getAssets(),"fonts/caviar dreams.ttf");	break;
		case 3:	tf = Typeface.createFromAsset(context.getAssets(),"fonts/mtcorsva.ttf");	break;
		}

		return tf;
	}
}
