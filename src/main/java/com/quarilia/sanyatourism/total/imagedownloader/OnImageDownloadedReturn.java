/*
 * Callback that delivers a loaded bitmap with its target view and animation flag, or reports a
 * failure.
 */
package com.quarilia.sanyatourism.total.imagedownloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownloadedReturn {

    public void onSuccess(Bitmap bitmap, Object obj, ImageView imageView, boolean isNeedAnimate);

    public void onFailed();
}
