/*
 * Reports Bluetooth availability and opens the system prompt to turn Bluetooth on.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

public class BlueToothUtil {

    /**
     * 1 蓝牙已开，0 未开，-1 设备没有蓝牙
     */
    public static int blueToothStatus() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return -1;
        return adapter.isEnabled() ? 1 : 0;
    }

    public static void enableBlueTooth(Activity activity) {
        // Starts the request without waiting for the user's answer or its result.
        activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }
}
