/*
 * LinearLayoutManager that reports it cannot scroll vertically, so vertical scrolling is left to
 * an enclosing view such as a ScrollView.
 */
package com.quarilia.sanyatourism.total.widget;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * @Description 放在 ScrollView 中的列表，全部展开，不自己滚动
 */
public class SyLinearLayoutManager extends LinearLayoutManager {

    public SyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
