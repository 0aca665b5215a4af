/*
 * Keeps one RadioButton checked at a time even when the buttons sit inside nested child layouts.
 * After inflation it walks the whole child tree and gives every RadioButton the same shared
 * listener. When any button turns on, check(id) records the new id, turns the previous one off and
 * notifies the group listener. Only buttons that exist when inflation finishes are bound.
 */
package com.quarilia.sanyatourism;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组，RadioButton 可以放在任意层的子布局中
 */
public class MyRadioGroup extends LinearLayout {

    /**
     * Id of the current selection; View.NO_ID until the first check.
     */
    private int checkedId = View.NO_ID;
    private OnCheckedChangeListener onCheckedChangeListener;

    private CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning a button off also fires this listener, so only the "on" events are handled.
            if (isChecked) {
                check(buttonView.getId());
            }
        }
    };

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindRadioButtons(this);
    }

    private void bindRadioButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(childListener);
            } else if (child instanceof ViewGroup) {
                // Recurses through nested layouts, so buttons at any depth are bound.
                bindRadioButtons((ViewGroup) child);
            }
        }
    }

    public void check(int id) {
        // Re-checking the current id returns early, so the listener is not notified twice.
        if (id == checkedId) {
            return;
        }
        int lastId = checkedId;
        // The id is stored before the views are toggled. If setChecked triggers childListener
        // again, that call sees the same id and stops at the early return.
        checkedId = id;
        setCheckedStateForView(lastId, false);
        setCheckedStateForView(id, true);
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // Searches this group's descendants, so ids must be unique inside the group; an id with no
        // CompoundButton is ignored.
        View view = findViewById(viewId);
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        public void onCheckedChanged(MyRadioGroup group, int checkedId);
    }
}
