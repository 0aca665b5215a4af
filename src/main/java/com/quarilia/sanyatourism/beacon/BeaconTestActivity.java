/*
 * Debug screen that lists getPrintInfo() for each beacon in FloatWindowService.mLeDevices. The
 * list is rebuilt every second while the activity is in the foreground: onResume starts the
 * refresh loop and onPause stops it.
 */
package com.quarilia.sanyatourism.beacon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.floatwindow.FloatWindowService;

public class BeaconTestActivity extends Activity {
	private ArrayAdapter<String> adapter;
	private Handler handler = new Handler();
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			// Clearing and re-adding rebuilds the list from scratch on each tick.
			adapter.clear();
			// Holds the shared list's monitor while reading; this only excludes writers that lock
			// the same object.
			synchronized (FloatWindowService.mLeDevices) {
				for (iBeaconClass.iBeacon ibeacon : FloatWindowService.mLeDevices) {
					adapter.add(ibeacon.getPrintInfo());
				}
			}
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beacon_test);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.bct_lv_beacon)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(refresh);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the pending refresh so the list stops updating while paused.
		handler.removeCallbacks(refresh);
	}
}
