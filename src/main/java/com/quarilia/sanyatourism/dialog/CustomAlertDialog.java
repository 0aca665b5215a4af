/*
 * Builds a dialog from one inflated layout that holds a title bar, a message, an area for caller
 * content and up to two action buttons. The message and both buttons start hidden, and each setter
 * shows its own part as it fills it, so what appears depends only on which setters were called.
 * The overridden setContentView methods put caller views inside the content area instead of
 * replacing the frame. Both buttons route clicks through a wrapper that runs the caller's listener
 * and then dismisses. Dismiss does nothing when the owning activity is finishing or the dialog is
 * not showing.
 */
package com.quarilia.sanyatourism.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

/**
 * 自定义的通用弹出框
 */
public class CustomAlertDialog extends Dialog {
        
    private ViewGroup mCustomViewContainer;

    private ViewGroup mTitleContainer;
    private TextView mTitle;

    private TextView mMessage;

    private ViewGroup mOperationButtonContainer;
    private Button mNegativeButton;
    private Button mPositiveButton;
    
    public CustomAlertDialog(Context context) {
        this(context, R.style.custom_dialog_style);
    }
    
    public CustomAlertDialog(Context context, int theme) {
        super(context, theme);
        // Window features must be requested before any content is added, so this has to run before
        // init() calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.dialog_custom_alertdialog_two, null);
        // Calls the superclass method directly because this class overrides setContentView to add
        // into mCustomViewContainer, which is still null at this point.
        super.setContentView(view);
        
        ViewGroup dialogContainer = (ViewGroup)view.findViewById(R.id.dialog_main);
        mCustomViewContainer = (ViewGroup)view.findViewById(R.id.dialog_custom_view_container);

        mTitleContainer = (ViewGroup)view.findViewById(R.id.dialog_title_container);
        mTitle = (TextView)view.findViewById(R.id.dialog_title);
        // Default texts come from the language table, so an untouched dialog is still localized;
        // the setters below overwrite them.
        mTitle.setText(OtherAppUtil.getLangStr("txt_quit_title"));
        
        mMessage = (TextView)view.findViewById(R.id.dialog_message);
        mMessage.setText(OtherAppUtil.getLangStr("txt_download_message"));
        
        mOperationButtonContainer = (ViewGroup)view.findViewById(R.id.dialog_operation_button_container);
        
        mNegativeButton = (Button)view.findViewById(R.id.dialog_negative_button);
        mNegativeButton.setText(OtherAppUtil.getLangStr("text_dialog_cancle"));
        mPositiveButton = (Button)view.findViewById(R.id.dialog_positive_button);
        mPositiveButton.setText(OtherAppUtil.getLangStr("text_dialog_confirm"));
        
        // Hidden until setMessage or a button setter makes them visible again.
        mMessage.setVisibility(View.GONE);
        mOperationButtonContainer.setVisibility(View.GONE);
        mNegativeButton.setVisibility(View.GONE);
        mPositiveButton.setVisibility(View.GONE);
    }
    
    /**
     * Leaves the positive button as the only action and gives it a different background drawable.
     */
    public void setNegativeButtonGone() {
        mNegativeButton.setVisibility(View.GONE);
    	mPositiveButton.setBackgroundResource(R.drawable.rounded_corners_pop_right_left);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Appends rather than replaces, so calling any setContentView overload twice stacks both
        // views in the container.
        mCustomViewContainer.addView(View.inflate(getContext(), layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        mCustomViewContainer.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mCustomViewContainer.addView(view, params);
    }
    
    @Override
    public void setTitle(int resId) {
        // Resolves the string and delegates, so the title is shown in one place only.
        setTitle(getContext().getString(resId));
    }
    
    @Override
    public void setTitle(CharSequence title) {
        mTitleContainer.setVisibility(View.VISIBLE);
        mTitle.setText(title);
    }
    
    public void setIcon(int resId) {
        setIcon(getContext().getResources().getDrawable(resId));
    }

    public void setIcon(Drawable icon) {
        // Only reveals the title container.
        mTitleContainer.setVisibility(View.VISIBLE);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setMessage(CharSequence message) {
        mMessage.setVisibility(View.VISIBLE);
        mMessage.setText(message);
    } 

    public void setNegativeName(CharSequence btnName) {
        mOperationButtonContainer.setVisibility(View.VISIBLE);
        mNegativeButton.setVisibility(View.VISIBLE);
        // A null or empty name falls back to the localized cancel text rather than leaving a blank
        // button.
        mNegativeButton.setText(TextUtils.isEmpty(btnName) 
        		? OtherAppUtil.getLangStr("text_dialog_cancle")
                : btnName);
    }
    
    public void setNegativeName(int resId) {
        String btnName = null;
        // A resId of 0 is treated as "no resource" and passes null, which selects the default
        // text.
        if (resId != 0) {
        	btnName = getContext().getString(resId);
        }
        setNegativeName(btnName);
    }
    
    public void setNegativeClickListener(View.OnClickListener listener) {
        mOperationButtonContainer.setVisibility(View.VISIBLE);
        mNegativeButton.setVisibility(View.VISIBLE);
        // Wrapping means the button always dismisses after a click, even when listener is null.
        mNegativeButton.setOnClickListener(new OperationButtonClickListener(listener));
    }
    
    public void setPositiveName(CharSequence btnName) {
        mOperationButtonContainer.setVisibility(View.VISIBLE);
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setText(TextUtils.isEmpty(btnName) 
        		? OtherAppUtil.getLangStr("text_dialog_confirm")
                : btnName);
    }
    
    public void setPositiveName(int resId) {
        String btnName = null;
        if (resId != 0) {
        	btnName = getContext().getString(resId);
        }
        setPositiveName(btnName);
    }
    
    public void setPositiveClickListener(View.OnClickListener listener) {
        mOperationButtonContainer.setVisibility(View.VISIBLE);
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setOnClickListener(new OperationButtonClickListener(listener));
    }
    
    @Override
    public void dismiss() {
     	// Returns early for a finishing activity, leaving the dialog untouched.
     	if (getContext() instanceof Activity) {
     		Activity sActivity = (Activity)getContext();
     		if(sActivity.isFinishing()){
     	        return;
     	    }
     	}
        // Makes repeated dismiss calls no-ops once the dialog is hidden.
        if (isShowing()) {
            super.dismiss();
        }
    }

    class OperationButtonClickListener implements View.OnClickListener {
        
        private View.OnClickListener listener;
        
        public OperationButtonClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v);
            }
            // Runs after the caller's listener, so that listener still sees the dialog showing.
            dismiss();
        }
    
    }
    
}
