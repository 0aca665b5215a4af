/*
 * Wraps one named SharedPreferences file so callers can read int and string values with a fallback
 * default and write them back immediately.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil {

	SharedPreferences preferences = null;
	String strPrefName = "default";

	public SharedPrefUtil(Context context, String name) {
		this.strPrefName = name;
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
		preferences = context.getSharedPreferences(strPrefName, 0);
	}

	// ----------------- INT 类型
	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		// commit writes synchronously before returning, and its success result is ignored.
		editor.commit();
	}

	// ------------------- String 类型
	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void setString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
