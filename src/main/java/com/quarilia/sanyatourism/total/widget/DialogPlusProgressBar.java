/*
 * A themed dialog built from one inflated layout with optional parts that callers fill in or
 * reveal through setters: title, image, description, a text input with a clear button, a checkbox,
 * a close button, two action buttons and a progress bar. Every constructor runs init, which looks
 * up the views, routes their clicks and text changes to this object, and sizes the dialog to the
 * screen width less a fixed margin on each side. onClick routes clicks by view id: the close view
 * dismisses, the buttons call the registered listener, the input row raises the keyboard and the
 * clear view empties the input. afterTextChanged shows or hides the clear view, and shake plays a
 * scale-and-rotate animation on the whole window.
 */
package com.quarilia.sanyatourism.total.widget;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.BaseTools;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

/**
 * 进度条对话框
 * 
 */

public class DialogPlusProgressBar extends Dialog implements View.OnClickListener,TextWatcher {

    /**
     * Margin in dp on each side of the dialog. init converts it to pixels with the screen density.
     */
    private static final int leftRightMargin = 30;
    private RelativeLayout rl_main;
    private CloseView closeView;
    private LinearLayout ll_dialog_plus_title_bg,
            ll_dialog_plus_progressbar,
            ll_dialog_plus_input_bg,
            ll_dialog_plus_checkbox_bg;
    private TextView tv_dialog_plus_title,tv_desc,tv_progress;
    private CheckBox check;
    private ImageView iv_picture;
    private Button btn_negative;
    private Button btn_positive;
    /**
     * Receives button presses. While it is null, onClick ignores both buttons.
     */
    private DialogPlusListener listener;
    private EditText et_input;
    /**
     * Clear button inside the input row. It is INVISIBLE rather than GONE while the input is
     * empty, so the row keeps its layout when the button appears.
     */
    private CloseView close_view_clean_text;
    private ProgressBar pbar;

    public void setDialogPlusListener(DialogPlusListener listener){
        this.listener = listener;
    }

    public void setTitleText(String text){
        tv_dialog_plus_title.setText(text);
    }

    public TextView getTitleTextView(){
        return tv_dialog_plus_title;
    }

    public CheckBox getCheck(){
        return check;
    }

    public LinearLayout getTitleBgView(){
        return ll_dialog_plus_title_bg;
    }

    public ImageView getImageView() {
        return iv_picture;
    }

    public EditText getInput(){
        return et_input;
    }

    public interface DialogPlusListener {
        void onDialogPlusNegativeButtonPress(DialogPlusProgressBar dialog);
        void onDialogPlusPositiveButtonPress(DialogPlusProgressBar dialog);
    }

    public TextView getDescTextView() {
        return tv_desc;
    }

    public void setDesc(String text){
        tv_desc.setVisibility(View.VISIBLE);
        tv_desc.setText(text);
    }

    public void setPositiveButtonText(String text){
        btn_positive.setVisibility(View.VISIBLE);
        btn_positive.setText(text);
    }

    public void setNegativeButtonText(String text){
        btn_negative.setVisibility(View.VISIBLE);
        btn_negative.setText(text);
    }

    public Button getPositiveButton() {
        return btn_positive;
    }

    public Button getNegativeButton() {
        return btn_negative;
    }

    /**
     * All three constructors call init, so every view field is set before any setter can run.
     */
    public DialogPlusProgressBar(Context context) {
        super(context, R.style.DialogPlusStyle);
        init();
    }

    public DialogPlusProgressBar(Context context, int theme) {
        super(context, theme);
        init();
    }

    /**
     * Unlike the public constructors, this one passes no theme, so DialogPlusStyle is not applied.
     */
    protected DialogPlusProgressBar(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * text must not be null because equals is called on it. BaseTools.showKeyBoard is called
     * whether the row is shown or hidden.
     */
    public void setEditTextVisible(boolean visibility,String text){
        if(et_input != null){
            // An empty string keeps the current input text instead of clearing it.
            if(!text.equals("")){
                et_input.setText(text);
            }
            if(visibility){
                ll_dialog_plus_input_bg.setVisibility(View.VISIBLE);
            }else {
                ll_dialog_plus_input_bg.setVisibility(View.GONE);
            }
            BaseTools.showKeyBoard(et_input,300);
        }
    }

    /**
     * Both setImage overloads make the image view visible before setting its content.
     */
    public void setImage(int resId){
        iv_picture.setVisibility(View.VISIBLE);
        getImageView().setImageResource(resId);
    }

    public void setImage(Bitmap bitmap){
        iv_picture.setVisibility(View.VISIBLE);
        getImageView().setImageBitmap(bitmap);
    }

    /**
     * Makes the checkbox row visible and replaces the localized default label set in init.
     */
    public void setCheckText(String text,boolean check){
        ll_dialog_plus_checkbox_bg.setVisibility(View.VISIBLE);
        this.check.setText(text);
        this.check.setChecked(check);
    }

    public void setClose(boolean b){
        if(b){
            closeView.setVisibility(View.VISIBLE);
        }else {
            closeView.setVisibility(View.GONE);
        }
    }

    /**
     * Passing false does nothing: it neither hides a visible progress row nor changes max.
     */
    public void setProgressBar(boolean b,int max){
        if (b){
            ll_dialog_plus_progressbar.setVisibility(View.VISIBLE);
            pbar.setMax(max);
        }
    }

    /**
     * ProgressBar clamps progress to the range 0 to max. With max 100, a value of 150 draws a full
     * bar while the label still shows s.
     */
    public void setProgressBarValue(String s, int progress){
        tv_progress.setText(s);
        pbar.setProgress(progress);
    }

    private void init() {

        // The layout is inflated with no parent and then becomes the whole dialog content, so its
        // root layout params come from setContentView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_plus_progressbar, null);
        setContentView(view);

        rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);

        closeView = (CloseView) view.findViewById(R.id.closeView);
        closeView.setOnClickListener(this);

        ll_dialog_plus_title_bg = (LinearLayout) view.findViewById(R.id.ll_dialog_plus_title_bg);
        tv_dialog_plus_title = (TextView) view.findViewById(R.id.tv_dialog_plus_title);

        iv_picture = (ImageView) view.findViewById(R.id.iv_picture);

        ll_dialog_plus_input_bg = (LinearLayout) view.findViewById(R.id.ll_dialog_plus_input_bg);
        ll_dialog_plus_input_bg.setOnClickListener(this);
        et_input = (EditText) view.findViewById(R.id.et_input);
        et_input.addTextChangedListener(this);

        ll_dialog_plus_checkbox_bg = (LinearLayout) view.findViewById(R.id.ll_dialog_plus_checkbox_bg);
        ll_dialog_plus_checkbox_bg.setOnClickListener(this);
        check = (CheckBox) view.findViewById(R.id.check);
        // Default checkbox label, looked up by key through OtherAppUtil.
        check.setText(OtherAppUtil.getLangStr("no_remind"));

        close_view_clean_text = (CloseView) view.findViewById(R.id.close_view_clean_text);
        close_view_clean_text.setOnClickListener(this);
        close_view_clean_text.setBackgroud_color(ContextCompat.getColor(getContext(),R.color.dialog_plus_clean_text_view_bg_color));
        close_view_clean_text.setX_color(ContextCompat.getColor(getContext(),R.color.dialog_plus_clean_text_view_x_color));
        // Starts hidden because the input is empty at this point.
        close_view_clean_text.setVisibility(View.INVISIBLE);

        tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        btn_negative = (Button) view.findViewById(R.id.btn_negative);
        btn_negative.setOnClickListener(this);

        btn_positive = (Button) view.findViewById(R.id.btn_positive);
        btn_positive.setOnClickListener(this);

        DisplayMetrics metric = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
        getWindow().setWindowAnimations(R.style.DialogPlusAnim);
        // The margin is rounded to whole pixels before it is doubled. At 1080 px width and density
        // 3: 30 × 3 + 0.5 = 90.5, cast to 90, doubled to 180, giving a width of 900 px.
        rl_main.getLayoutParams().width = metric.widthPixels - (int) (leftRightMargin * metric.density + 0.5f) * 2;
        rl_main.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        ll_dialog_plus_progressbar = (LinearLayout)view.findViewById(R.id.ll_dialog_plus_progressbar);
        pbar = (ProgressBar)view.findViewById(R.id.pbar);
        tv_progress = (TextView)view.findViewById(R.id.tv_progress);
    }
    @Override
    public void onClick(View v) {
        // Ids with no case, such as the checkbox row, are ignored.
        switch (v.getId()){
            case R.id.closeView:
                // Dismisses without telling the listener.
                dismiss();
                break;
            case R.id.btn_negative:
                // The buttons do not dismiss the dialog; the listener must call dismiss if needed.
                if(listener != null){
                    listener.onDialogPlusNegativeButtonPress(this);
                }
                break;
            case R.id.btn_positive:
                if(listener != null){
                    listener.onDialogPlusPositiveButtonPress(this);
                }
                break;
            case R.id.ll_dialog_plus_input_bg:
                // Asks for the soft keyboard on et_input and then gives it focus.
                showKeyBoard();
                et_input.requestFocus();
                break;
            case R.id.close_view_clean_text:
                // Clearing the text fires afterTextChanged, which hides the clear button again.
                et_input.setText(null);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any text of one or more characters shows the clear button; an empty field hides it.
        if(s.toString().length() > 0){
            close_view_clean_text.setVisibility(View.VISIBLE);
        }else {
            close_view_clean_text.setVisibility(View.INVISIBLE);
        }
    }

    private void showKeyBoard(){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made directly by the user.
        imm.showSoftInput(et_input,InputMethodManager.SHOW_IMPLICIT);
    }

    public void shake() {
        // Animating the decor view moves the whole dialog window. Each call builds and starts a
        // new animator.
        ObjectAnimator anim = tada(this.getWindow().getDecorView());
        anim.start();
    }
    private ObjectAnimator tada(View view) {
        return tada(view, 1f);
    }

    /**
     * Over the 600 ms run, the view shrinks to 0.9 scale by 10% of the time, holds there until
     * 20%, jumps to 1.1 from 30% to 90%, then returns to 1. Rotation swings between -3 and +3
     * degrees times shakeFactor at each tenth. With factor 1, from 30% on it alternates +3 and -3
     * every 60 ms and ends at 0.
     */
    private ObjectAnimator tada(View view, float shakeFactor) {
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.1f, .9f), Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f), Keyframe.ofFloat(.4f, 1.1f), Keyframe.ofFloat(.5f, 1.1f), Keyframe.ofFloat(.6f, 1.1f), Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f), Keyframe.ofFloat(.9f, 1.1f), Keyframe.ofFloat(1f, 1f));
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.1f, .9f), Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f), Keyframe.ofFloat(.4f, 1.1f), Keyframe.ofFloat(.5f, 1.1f), Keyframe.ofFloat(.6f, 1.1f), Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f), Keyframe.ofFloat(.9f, 1.1f), Keyframe.ofFloat(1f, 1f));
        PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(.1f, -3f * shakeFactor),
                Keyframe.ofFloat(.2f, -3f * shakeFactor), Keyframe.ofFloat(.3f, 3f * shakeFactor), Keyframe.ofFloat(.4f, -3f * shakeFactor),
                Keyframe.ofFloat(.5f, 3f * shakeFactor), Keyframe.ofFloat(.6f, -3f * shakeFactor), Keyframe.ofFloat(.7f, 3f * shakeFactor),
                Keyframe.ofFloat(.8f, -3f * shakeFactor), Keyframe.ofFloat(.9f, 3f * shakeFactor), Keyframe.ofFloat(1f, 0f));
        // The animator is returned unstarted; shake starts it.
        ObjectAnimator target = ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotate).setDuration(600);
        return target;
    }

}
