/*
 * PopupWindow that keeps an anchor view and shows itself as a drop-down below it; show does
 * nothing until setPressView receives a non-null view.
 */
package com.quarilia.sanyatourism.map.popupwindow;

import android.view.View;
import android.widget.PopupWindow;

public class MyPopupWindow extends PopupWindow {

    private View pressView;//popupwindow锚点view

    public void setPressView(View view) {

        if (view != null) {
            pressView = view;
        }
    }

    public View getPressView() {

        return pressView;
    }

    public void show() {

        if (pressView != null) {
            showAsDropDown(pressView);
        }
    }

}
