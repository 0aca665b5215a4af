/*
 * A dialog built from one inflated layout with an optional title, picture, description lines,
 * input field with a clear button, checkbox, close button and two action buttons. Each constructor
 * runs init, which inflates the layout through the overridable inflateView, binds each view,
 * registers this class as click and text listener, and sizes the main layout to the screen width.
 * The setters then show and fill parts of the layout. Button presses go to DialogPlusListener,
 * while the close button dismisses the dialog directly, and shake plays a short scale-and-rotate
 * animation on the window.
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
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.BaseTools;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

/**
 * @Description 自定义弹窗
 *
 */

public class DialogPlus extends Dialog implements View.OnClickListener, TextWatcher {

    /**
     * Public so that subclasses can change its layout params after init; DialogPlusLandscape
     * resets its width this way.
     */
    public LinearLayout ll_main;// 主布局

    private CloseView closeView;//关闭

    private CloseView close_view_clean_text;//清空文本框
    private LinearLayout ll_dialog_plus_checkbox_bg; //勾选框
    private CheckBox check;//勾选
    private TextView tv_desc, tv_desc_add;//描述
    private Button btn_negative, btn_positive;
    private EditText et_input;
    /**
     * Null until setDialogPlusListener is called; while it is null, presses on the action buttons
     * do nothing.
     */
    private DialogPlusListener listener;
    /**
     * Set in init, and used by setDesc and setDesc_add to look up the description text color.
     */
    private Context context = null;

    public void setDialogPlusListener(DialogPlusListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the DialogPlusStyle theme. Every constructor runs init, so all view fields are bound
     * before any setter can be called.
     */
    public DialogPlus(Context context) {
        super(context, R.style.DialogPlusStyle);
        init(context);
    }

    public DialogPlus(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected DialogPlus(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    //设置title文字
    public void setTitleText(String str) {
        tv_dialog_plus_title.setText(str);
    }

    //获取title文字
    public TextView getTitleTextView() {
        return tv_dialog_plus_title;
    }

    //获取选项框
    public CheckBox getCheck() {
        return check;
    }

    /**
     * Given in dp; init converts it to pixels for each side.
     */
    private static final int leftRightMargin = 30; // 左右边距
    private LinearLayout ll_dialog_plus_title_bg;//标题栏
    private TextView tv_dialog_plus_title;//标题
    private ImageView iv_picture;//标题下图片
    private LinearLayout ll_dialog_plus_input_bg;//输入

    //获取title 父布局
    public LinearLayout getTitleBgView() {
        return ll_dialog_plus_title_bg;
    }

    //获取显示图片
    public ImageView getImageView() {
        return iv_picture;
    }

    //获取输入框
    public EditText getInput() {
        return et_input;
    }

    //获取描述文字
    public TextView getDescTextView() {
        return tv_desc;
    }

    //设置描 述文字
    public void setDesc(String str) {
        // This also hides tv_desc_add, so when both lines are wanted, call setDesc before
        // setDesc_add; the other order leaves the second line hidden.
        tv_desc.setTextColor(context.getResources().getColor(R.color.dialog_plus_desc_text_color));
        tv_desc.setVisibility(View.VISIBLE);
        tv_desc.setText(str);
        tv_desc.setHint("");
        tv_desc_add.setVisibility(View.GONE);
    }

    //获取描述 + 文本 文字
    public TextView getDesc_AddTextView() {
        return tv_desc_add;
    }

    //设置描述 + 文本 文字
    public void setDesc_add(String str) {
        tv_desc_add.setTextColor(context.getResources().getColor(R.color.dialog_plus_desc_text_color));
        tv_desc_add.setVisibility(View.VISIBLE);
        tv_desc_add.setText(str);
        tv_desc_add.setHint("");
    }

    //设置积极按钮文字
    public void setPositiveButtonText(String str) {
        // Setting the text also makes the button visible, so no separate setPositiveButton(true)
        // call is needed.
        btn_positive.setVisibility(View.VISIBLE);
        btn_positive.setText(str);
    }

    //设置消极按钮文字
    public void setNegativeButtonText(String str) {
        btn_negative.setVisibility(View.VISIBLE);
        btn_negative.setText(str);
    }

    //设置积极按钮显隐
    public void setPositiveButton(boolean mVisible) {
        if (mVisible) {
            btn_positive.setVisibility(View.VISIBLE);
        } else {
            btn_positive.setVisibility(View.GONE);
        }
    }

    //设置消极按钮显隐
    public void setNegativeButton(boolean mVisible) {
        if (mVisible) {
            btn_negative.setVisibility(View.VISIBLE);
        } else {
            btn_negative.setVisibility(View.GONE);
        }
    }

    //获取积极按钮
    public Button getPositiveButton() {
        return btn_positive;
    }

    //获取消极按钮
    public Button getNegativeButton() {
        return btn_negative;
    }

    //设置主动密码输入
    public void setEditTextPassword() {
        // Masks the typed characters through PasswordTransformationMethod.
        if (et_input != null) {
            et_input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et_input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    //设置主动输入
    public void setEditTextStatus2(boolean mNum, String mStr) {
        // Works like setEditTextStatus but does not raise the keyboard. mNum shows or hides the
        // whole input row, and mStr replaces the current text, which fires afterTextChanged and so
        // updates the clear button.
        if (et_input != null) {
            et_input.setText(mStr);
            if (mNum) {
                ll_dialog_plus_input_bg.setVisibility(View.VISIBLE);
            } else {
                ll_dialog_plus_input_bg.setVisibility(View.GONE);
            }
        }
    }

    //主动输入方式
    public void setEditTextStatus(boolean mNum, String mStr) {
        // Unlike setEditTextStatus2, this then passes the field and 300 to BaseTools.showKeyBoard,
        // whatever mNum is.
        if (et_input != null) {
            et_input.setText(mStr);
            if (mNum) {
                ll_dialog_plus_input_bg.setVisibility(View.VISIBLE);
            } else {
                ll_dialog_plus_input_bg.setVisibility(View.GONE);
            }

            //弹键盘
            BaseTools.showKeyBoard(et_input, 300);
        }
    }

    //灌入图片资源
    public void setImage(int mRes) {
        // Makes the picture visible before setting it; a later setImageVisible(false) hides it
        // again.
        iv_picture.setVisibility(View.VISIBLE);
        getImageView().setImageResource(mRes);
    }

    //灌入图片资源
    public void setImage(Bitmap mRes) {
        iv_picture.setVisibility(View.VISIBLE);
        getImageView().setImageBitmap(mRes);
    }

    //图片显隐
    public void setImageVisible(boolean mVisible) {
        if (mVisible) {
            iv_picture.setVisibility(View.VISIBLE);
        } else {
            iv_picture.setVisibility(View.GONE);
        }
    }

    //创建勾选框
    public void setCheckText(String mStr, boolean mState) {
        // Shows the checkbox row and replaces the default label that init takes from the no_remind
        // language string.
        ll_dialog_plus_checkbox_bg.setVisibility(View.VISIBLE);
        check.setText(mStr);
        check.setChecked(mState);
    }

    //勾选框显隐
    public void setCheckVisible(boolean mVisible) {
        if (mVisible) {
            ll_dialog_plus_checkbox_bg.setVisibility(View.VISIBLE);
        } else {
            ll_dialog_plus_checkbox_bg.setVisibility(View.GONE);
        }
    }

    //设置close 显隐
    public void setClose(boolean mVisible) {
        if (mVisible) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
        }
    }

    //父布局显隐
    public void showHead(boolean mVisible) {
        if (mVisible) {
            ll_dialog_plus_title_bg.setVisibility(View.VISIBLE);
        } else {
            ll_dialog_plus_title_bg.setVisibility(View.GONE);
        }
    }

    /**
     * init calls this to get the root view, so a subclass can supply another layout; that layout
     * must contain every id init looks up.
     */
    public View inflateView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_plus, null);
    }

    public void init(Context mContext) {
        // Runs from the constructors, before the dialog is shown.
        context = mContext;
        View view = inflateView();
        setContentView(view);
        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);

        closeView = (CloseView) view.findViewById(R.id.closeView);
        closeView.setOnClickListener(this);

        ll_dialog_plus_title_bg = (LinearLayout) view.findViewById(R.id.ll_dialog_plus_title_bg);
        tv_dialog_plus_title = (TextView) view.findViewById(R.id.tv_dialog_plus_title);
        iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
        ll_dialog_plus_input_bg = (LinearLayout) view.findViewById(R.id.ll_dialog_plus_input_bg);
        // Tapping anywhere on the input row focuses the field and raises the keyboard; see
        // onClick.
        ll_dialog_plus_input_bg.setOnClickListener(this);
        et_input = (EditText) view.findViewById(R.id.et_input);
        // Text changes control the clear button's visibility through afterTextChanged.
        et_input.addTextChangedListener(this);
        ll_dialog_plus_checkbox_bg = (LinearLayout) view.findViewById(R.id.ll_dialog_plus_checkbox_bg);
        ll_dialog_plus_checkbox_bg.setOnClickListener(this);
        check = (CheckBox) view.findViewById(R.id.check);
        check.setText(OtherAppUtil.getLangStr("no_remind"));
        close_view_clean_text = (CloseView) view.findViewById(R.id.close_view_clean_text);
        close_view_clean_text.setOnClickListener(this);
        close_view_clean_text.setBackgroud_color(ContextCompat.getColor(getContext(), R.color.dialog_plus_clean_text_view_bg_color));
        close_view_clean_text.setX_color(ContextCompat.getColor(getContext(), R.color.dialog_plus_clean_text_view_x_color));
        // INVISIBLE rather than GONE keeps the button's space, so the field does not shift when
        // the button appears.
        close_view_clean_text.setVisibility(View.INVISIBLE);
        tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        tv_desc_add = (TextView) view.findViewById(R.id.tv_desc_add);
        btn_negative = (Button) view.findViewById(R.id.btn_negative);
        btn_negative.setAllCaps(false);
        btn_negative.setOnClickListener(this);
        btn_positive = (Button) view.findViewById(R.id.btn_positive);
        btn_positive.setAllCaps(false);
        btn_positive.setOnClickListener(this);

        // The width is the screen width minus 30 dp on each side, each side rounded to whole
        // pixels. At 1080 px and density 3, 30 × 3 + 0.5 truncates to 90, giving 1080 − 180 = 900.
        // The height wraps the content.
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getWindow().setWindowAnimations(R.style.DialogPlusAnim);
        // 设置 Dialog 的宽度
        ll_main.getLayoutParams().width = dm.widthPixels - (int) (leftRightMargin * dm.density + 0.5f) * 2;//屏幕宽度 - 两边间距的像素
        // 设置 Dialog 的高度
        ll_main.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onClick(View v) {
        // The positive and negative buttons only notify the listener and leave dismissing to it;
        // only the close view dismisses the dialog here.
        switch (v.getId()) {
            case R.id.btn_positive:
                if (listener != null) {
                    listener.onDialogPlusPositiveButtonPress(DialogPlus.this);
                }
                break;
            case R.id.btn_negative:
                if (listener != null) {
                    listener.onDialogPlusNegativeButtonPress(DialogPlus.this);
                }
                break;
            case R.id.closeView:
                dismiss();
                break;
            case R.id.close_view_clean_text:
                // Clearing the text fires afterTextChanged, which hides this clear button again.
                et_input.setText(null);
                break;
            case R.id.ll_dialog_plus_input_bg:
                showKeyBoard();
                et_input.requestFocus();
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
        // Called after every edit, including setText calls from the setters and from the clear
        // button.
        if (s.toString().length() > 0) {
            close_view_clean_text.setVisibility(View.VISIBLE);
        } else {
            close_view_clean_text.setVisibility(View.INVISIBLE);
        }
    }

    private void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not coming explicitly from the user.
        imm.showSoftInput(et_input, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 震动
     */
    public void shake() {
        // Animates the window's decor view, so the whole dialog shakes; each call builds and
        // starts a new 600 ms animator.
        tada(getWindow().getDecorView()).start();
    }


    private ObjectAnimator tada(View view) {
        return tada(view, 1f);
    }

    /**
     * Keyframes fall every tenth of the 600 ms run, 60 ms apart. Scale dips to 0.9 for the first
     * fifth, holds at 1.1 until the last tenth, and returns to 1. Rotation swings between −3 and
     * +3 degrees times shakeFactor and ends at 0; a shakeFactor of 2 doubles the swing to ±6
     * degrees.
     */
    private ObjectAnimator tada(View view, float shakeFactor) {

        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );
        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -3f * shakeFactor),
                Keyframe.ofFloat(.2f, -3f * shakeFactor),
                Keyframe.ofFloat(.3f, 3f * shakeFactor),
                Keyframe.ofFloat(.4f, -3f * shakeFactor),
                Keyframe.ofFloat(.5f, 3f * shakeFactor),
                Keyframe.ofFloat(.6f, -3f * shakeFactor),
                Keyframe.ofFloat(.7f, 3f * shakeFactor),
                Keyframe.ofFloat(.8f, -3f * shakeFactor),
                Keyframe.ofFloat(.9f, 3f * shakeFactor),
                Keyframe.ofFloat(1f, 0f)
        );
        return ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotation)
                .setDuration(600);
    }

    /**
     * 设置接口
     */
    public interface DialogPlusListener {
        //正常按钮
        void onDialogPlusPositiveButtonPress(DialogPlus mDialogPlus);

        //取消按钮
        void onDialogPlusNegativeButtonPress(DialogPlus mDialogPlus);
    }

}
