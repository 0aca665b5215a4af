/*
 * Receives broadcasts but acts on none, since the onReceive body is empty.
 */
package com.quarilia.sanyatourism.phonelisten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PhoneReceiver extends BroadcastReceiver{

	private String TAG = "PhoneReceiver";
	/**
	 * Returns at once for any context and intent, including null ones.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
	
	
}
