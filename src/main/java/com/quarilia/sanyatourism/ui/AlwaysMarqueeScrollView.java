/*
 * Marquee text view that reports itself as focused at all times and ignores focus changes, so its
 * text keeps scrolling even while another view holds focus.
 */
package com.quarilia.sanyatourism.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * 总是滚动的TextView
 *
 */
public class AlwaysMarqueeScrollView extends MarqueeTextView {
 
    public AlwaysMarqueeScrollView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
    }
 
    public AlwaysMarqueeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public AlwaysMarqueeScrollView(Context context) {
        super(context);
    }
 
    /**
     * TextView runs its marquee only for a focused or selected view, so always answering true
     * keeps it running.
     */
    @Override
    public boolean isFocused() {
        return true;
    } 
 
    // 忽略焦点变化，保持始终滚动
    @Override
    protected void onFocusChanged(boolean focused, int direction,Rect previouslyFocusedRect) {
    }
}
