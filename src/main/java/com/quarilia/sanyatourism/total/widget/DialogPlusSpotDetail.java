/*
 * Dialog that shows a spot's name, description and cached thumbnail from an ITourData. The factory
 * finds the views in the private constructor, then calls init to fill them; init can be called
 * again later to refresh the content. The close button is the only view wired to onClick. That
 * handler passes closing to the listener if one is set and otherwise dismisses the dialog.
 */
package com.quarilia.sanyatourism.total.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.image.ImageDownLoader;

/**
 * @Description 景区详情弹窗
 */
public class DialogPlusSpotDetail extends Dialog implements View.OnClickListener {

    private ITourData tourData;
    private DialogPlusListener listener;
    private TextView tv_title, tv_desc;
    private ImageView iv_picture;

    /**
     * Building through this factory guarantees that init runs once after the views are found.
     */
    public static DialogPlusSpotDetail getDialogPlusSpotDetail(Context context, ITourData tourData) {
        DialogPlusSpotDetail dialog = new DialogPlusSpotDetail(context, tourData);
        dialog.init();
        return dialog;
    }

    private DialogPlusSpotDetail(Context context, ITourData tourData) {
        super(context, R.style.DialogPlusStyle);
        this.tourData = tourData;
        setContentView(R.layout.widget_dialog_spot_detail);
        // Makes the window fill the screen width and wrap its content height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_title = (TextView) findViewById(R.id.tv_spot_detail_title);
        tv_desc = (TextView) findViewById(R.id.tv_spot_detail_desc);
        iv_picture = (ImageView) findViewById(R.id.iv_spot_detail);
        findViewById(R.id.close_spot_detail).setOnClickListener(this);
    }

    public void setDialogPlusListener(DialogPlusListener listener) {
        this.listener = listener;
    }

    //刷新显示内容
    public void init() {
        tv_title.setText(tourData.getTourName());
        tv_desc.setText(tourData.getDesc());
        // When showCacheBitmap returns null, the image view is hidden so it leaves no empty space.
        Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(tourData.getThumbPath());
        iv_picture.setImageBitmap(bitmap);
        iv_picture.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // With a listener set, this handler does not dismiss the dialog; onDialogPlusBeforeExit
        // has to do that.
        if (listener != null) {
            listener.onDialogPlusBeforeExit(this);
        } else {
            dismiss();
        }
    }

    /**
     * This class only ever calls onDialogPlusBeforeExit; it never calls the two button callbacks.
     */
    public interface DialogPlusListener {
        void onDialogPlusPositiveButtonPress(DialogPlusSpotDetail mDialogPlus);

        void onDialogPlusNegativeButtonPress(DialogPlusSpotDetail mDialogPlus);

        //关闭前
        void onDialogPlusBeforeExit(DialogPlusSpotDetail mDialogPlus);
    }
}
