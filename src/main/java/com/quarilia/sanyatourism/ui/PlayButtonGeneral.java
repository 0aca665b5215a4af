/*
 * A plain View that is built only from code and carries a public isChangeDrawable flag starting at
 * false.
 */
package com.quarilia.sanyatourism.ui;

import android.content.Context;
import android.view.View;

/**
 * 播放按钮
 */
public class PlayButtonGeneral extends View {

    public boolean isChangeDrawable = false;

    public PlayButtonGeneral(Context context) {
        super(context);
    }
}
