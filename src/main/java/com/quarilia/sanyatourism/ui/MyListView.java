/*
 * A ListView that adds nothing; it only passes context and XML attributes to ListView.
 */
package com.quarilia.sanyatourism.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 足迹列表
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
