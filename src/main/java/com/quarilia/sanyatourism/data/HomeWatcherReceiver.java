/*
 * When the system closes its dialogs because the Home key or the recent-apps key was pressed, the
 * app brings its main screen back through MyApp.startMainActivity.
 */
package com.quarilia.sanyatourism.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quarilia.sanyatourism.MyApp;

/**
 * 导览机模式下按 Home 键或最近任务键时回到应用
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other close-dialog reasons, and any other action, are ignored.
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			String reason = intent.getStringExtra("reason");
			if ("homekey".equals(reason) || "recentapps".equals(reason)) {
				MyApp.getInstance().startMainActivity();
			}
		}
	}
}
