package com.quarilia.sanyatourism.guidedevice;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 导览设备界面的基类
 */
public class BaseDeviceAppCompatActivity extends AppCompatActivity {
}
