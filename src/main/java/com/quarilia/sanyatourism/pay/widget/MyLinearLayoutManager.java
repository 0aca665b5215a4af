/*
 * A LinearLayoutManager that only forwards its constructor arguments and adds no behaviour of its
 * own.
 */
package com.quarilia.sanyatourism.pay.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class MyLinearLayoutManager extends LinearLayoutManager {
    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
