/*
 * A splash-screen dialog that inflates a fixed permission-declaration layout and fills its texts
 * from OtherAppUtil.getLangStr lookups. It also builds one line with two tappable links to the
 * disclaimer and privacy URLs. The content and title setters are overridden to do nothing, so only
 * the layout set in init is shown. Callers attach cancel and confirm handlers; each handler runs
 * and then the dialog dismisses itself.
 */
package com.quarilia.sanyatourism.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

/**
 * splash 中使用
 */
public class CustomSplashDialog extends Dialog {
        
    private ViewGroup mCustomViewContainer;

    private ViewGroup mTitleContainer;
    private TextView mTitle;
    private TextView btn_cancel;
    private TextView btn_confirm;
    private TextView tv_title;
    private TextView main_purpose;
    private TextView no_say_no;
    private ViewGroup mOperationButtonContainer;
    private Button mNegativeButton;
    private Button mPositiveButton;
    private TextView mMessage;
    
    public CustomSplashDialog(Context context) {
        this(context, R.style.custom_dialog_style);
    }
    
    public CustomSplashDialog(Context context, int theme) {
        super(context, theme);
        // Window features must be requested before content is added, so this runs before init
        // calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }

    private void init() {
    	View view = View.inflate(getContext(), R.layout.dialog_permission_declare, null);
        // Goes to super because this class's own setContentView overloads are empty.
        super.setContentView(view);
        
        btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        btn_confirm = (TextView) view.findViewById(R.id.btn_confirm);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        main_purpose = (TextView) view.findViewById(R.id.main_purpose);
        no_say_no = (TextView) view.findViewById(R.id.no_say_no);

        // findViewById returns null when the layout lacks the id, so each text is set only if its
        // view exists.
        if (btn_cancel != null) {
            btn_cancel.setText(OtherAppUtil.getLangStr("splash_close"));
        }
        if (btn_confirm != null) {
        	btn_confirm.setText(OtherAppUtil.getLangStr("agree"));
        }
        
        if(tv_title != null) {
            tv_title.setText(OtherAppUtil.getLangStr("perm_title"));
        }
        if(main_purpose != null) {
            main_purpose.setText(OtherAppUtil.getLangStr("perm_main_purpose"));
        }
        if(no_say_no != null) {
            no_say_no.setText(OtherAppUtil.getLangStr("perm_declare_no_say_no"));
        }
        // Looked up through the dialog, which finds views in the content set just above.
        TextView doubleLinkView = (TextView)this.findViewById(R.id.double_link);

        String url1 = OtherAppUtil.getLangStr("txt_disclaimer_url");
        String url2 = OtherAppUtil.getLangStr("txt_privacy_url");

        // Builds line1 + <a href=url1>《line2》</a> + line4 + <a href=url2>《line3》</a>。, so line4
        // sits between the two links. The looked-up strings go into the HTML unescaped.
        String text_string = OtherAppUtil.getLangStr("splash_line1") +
                "<a href=\"" + url1 + "\">《"+OtherAppUtil.getLangStr("splash_line2")+"》</a>"
                + OtherAppUtil.getLangStr("splash_line4")
                + "<a href=\"" + url2 + "\">《"+OtherAppUtil.getLangStr("splash_line3")+"》</a>。";

        doubleLinkView.setText(Html.fromHtml(text_string)); //让TextView显示Html样式的文本
        doubleLinkView.setClickable(true);
        // Without LinkMovementMethod the anchor spans render but do not respond to taps.
        doubleLinkView.setMovementMethod(LinkMovementMethod.getInstance()); //设置焦点，有URL的部分才能点击

    }

    @Override
    public void setContentView(int layoutResID) {
          
    }

    @Override
    public void setContentView(View view) {
     
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
      
    }
    
    @Override
    public void setTitle(int resId) {
        // Resolves the resource and delegates to the CharSequence overload, which has no effect in
        // this class.
        setTitle(getContext().getString(resId));
    }
    
    @Override
    public void setTitle(CharSequence title) {
     
    }
    
    public void setIcon(int resId) {
      
    }

    public void setIcon(Drawable icon) {
    
    }
 
  
    /**
     * Wraps the listener so the dialog closes after it runs. Call this only after construction,
     * since btn_cancel is assigned in init.
     */
    public void setNegativeClickListener(View.OnClickListener listener) {
        btn_cancel.setOnClickListener(new OperationButtonClickListener(listener));
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        btn_confirm.setOnClickListener(new OperationButtonClickListener(listener));
    }

    @Override
    public void dismiss() {
     	// Skips dismissing while the owning Activity is finishing. A context that is not an
     	// Activity bypasses this check.
     	if (getContext() instanceof Activity) {
     		Activity sActivity = (Activity)getContext();
     		if(sActivity.isFinishing()){
     	        return;
     	    }
     	}
        // The isShowing guard makes repeated dismiss calls harmless.
        if (isShowing()) {
            super.dismiss();
        }
    }

    /**
     * An inner class so onClick can reach the enclosing dialog's dismiss.
     */
    class OperationButtonClickListener implements View.OnClickListener {
        
        private View.OnClickListener listener;

        public OperationButtonClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // A null listener is allowed; the click then only dismisses the dialog.
            if (listener != null) {
                listener.onClick(v);
            }
            // Runs after the callback, so the callback still sees the dialog showing.
            dismiss();
        }
    
    }
    
}
