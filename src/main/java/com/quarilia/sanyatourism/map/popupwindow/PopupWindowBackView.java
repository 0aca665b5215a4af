/*
 * A full-size view painted black at alpha 170 of 255 serves as a dimming layer behind popups.
 * getPopupWindowBackView returns the first direct child of the anchor's root view that is such a
 * layer, or null, so callers reuse one layer instead of stacking several.
 */
package com.quarilia.sanyatourism.map.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PopupWindowBackView extends View {

    public PopupWindowBackView(Context context) {
        super(context);
        initView();
    }

    public PopupWindowBackView(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public PopupWindowBackView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PopupWindowBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Every constructor calls this, so the dim colour is the same whether the view comes from
        // code or from a layout.
        setBackgroundColor(Color.argb(170, 0, 0, 0));
    }

    public static PopupWindowBackView getPopupWindowBackView(View upView) {
        PopupWindowBackView pwb = null;
        ViewGroup parentView = (ViewGroup) upView.getRootView();
        // Only direct children of the root are searched, so a layer nested deeper is not found.
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View v = parentView.getChildAt(i);
            if (v instanceof PopupWindowBackView) {
                pwb = (PopupWindowBackView) v;
                break;
            }
        }
        return pwb;
    }
}
