/*
 * A SeekBar that only displays progress: onTouchEvent returns false for every event, so touches
 * never move the thumb and are not consumed, leaving them for the views behind it.
 */
package com.quarilia.sanyatourism.total.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * CannotDragSeekBar 不可拖动的 SeekBar
 * 不处理任何触摸事件
 *
 */
public class CannotDragSeekBar extends SeekBar {

    public CannotDragSeekBar(Context context) {
        super(context);
    }

    public CannotDragSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CannotDragSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

}
