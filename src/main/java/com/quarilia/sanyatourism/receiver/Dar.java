package com.quarilia.sanyatourism.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * 导览机模式的设备管理器
 */
public class Dar extends DeviceAdminReceiver {
}
