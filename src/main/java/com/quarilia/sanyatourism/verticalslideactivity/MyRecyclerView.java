/*
 * RecyclerView whose fling speed is divided by 1000 in both axes before the normal fling runs.
 */
package com.quarilia.sanyatourism.verticalslideactivity;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;

public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Integer division truncates toward zero; for example, 8000 becomes 8 and -999 becomes 0.
        return super.fling(velocityX / 1000, velocityY / 1000);
    }
}
