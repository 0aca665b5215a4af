/*
 * An ImageView that clips its content to a rounded rectangle with an 8dp corner radius and can
 * show an image downloaded on demand. setUrl shows a cached local copy at once or a placeholder,
 * then downloads on the shared thread pool and posts the result back to the UI thread. The url
 * field records the latest request, so a late download from an earlier call cannot replace a newer
 * image. imageWidth and imageHeight override the measured size when they are positive.
 */
package com.quarilia.sanyatourism.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.DataDownTool;

/**
 * 圆角图片，可从网络加载
 *
 */
public class RoundedImageView extends ImageView {

    private int imageWidth, imageHeight;//0 时按布局大小
    private String url;
    private float radius;
    private Path path = new Path();
    private RectF rect = new RectF();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp is converted to pixels once, at construction.
        radius = 8 * getResources().getDisplayMetrics().density;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
        requestLayout();
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
        requestLayout();
    }

    /**
     * 本地有图片直接显示，否则先显示默认图，再下载到本地后显示
     */
    public void setUrl(final String downUrl, final String localPath, int defResId) {
        // The latest requested URL is saved before any async work so that stale callbacks can be
        // recognized later.
        url = downUrl;
        Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(localPath);
        if (bitmap != null) {
            setImageBitmap(bitmap);
            return;
        }
        setImageResource(defResId);
        MyApp.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // A failed download leaves the placeholder in place and is not retried.
                if (!DataDownTool.startDown(downUrl, localPath)) {
                    return;
                }
                final Bitmap bmp = ImageDownLoader.getInstance().showCacheBitmap(localPath);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread through post. The image is applied only if this
                        // call is still the newest request, for example after a list row has been
                        // rebound to another URL.
                        if (bmp != null && downUrl.equals(url)) {
                            setImageBitmap(bmp);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A positive fixed size replaces the measured size in pixels; 0 keeps what super measured.
        setMeasuredDimension(imageWidth > 0 ? imageWidth : getMeasuredWidth(),
                imageHeight > 0 ? imageHeight : getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // path and rect are reused fields, reset on each draw to avoid allocating in onDraw.
        // Clipping before super.onDraw is what rounds the image corners.
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
