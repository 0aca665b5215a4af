/*
 * Declares only the callback a share dialog reports through: share, copy link, or cancel.
 */
package com.quarilia.sanyatourism.ui;

/**
 * 分享方式选择
 */
public class ShareSelectionDialog {

    public interface OnDialogFinish {
        //true 分享，false 复制链接
        void onDialogClicked(boolean bPositiveSelected);

        void onCancle();
    }
}
