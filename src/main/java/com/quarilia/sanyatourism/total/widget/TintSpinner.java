/*
 * A Spinner made from layout XML that only passes context and attributes to AppCompatSpinner and
 * adds nothing of its own.
 */
package com.quarilia.sanyatourism.total.widget;

import android.content.Context;
import androidx.appcompat.widget.AppCompatSpinner;
import android.util.AttributeSet;

/**
 * @Description 着色的 Spinner
 */
public class TintSpinner extends AppCompatSpinner {

    public TintSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
