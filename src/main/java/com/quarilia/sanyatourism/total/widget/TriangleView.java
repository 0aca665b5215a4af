/*
 * Draws a filled triangle in the app's primary colour that points up when expanded and down when
 * collapsed. setExpand stores the state and asks for a redraw only when the state changes. onDraw
 * then rebuilds the triangle from the current view size on every pass.
 */
package com.quarilia.sanyatourism.total.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import androidx.core.content.ContextCompat;
import android.view.View;

import com.quarilia.sanyatourism.R;

/**
 * @Description 展开/收起的三角形
 */
public class TriangleView extends View {

    private boolean isExpand;
    private Paint paint;
    /**
     * One Path is kept and reset on each draw, so onDraw builds no new objects per frame.
     */
    private Path path = new Path();

    public TriangleView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.total_color_primary));
    }

    public void setExpand(boolean isExpand) {
        // Setting the same state again skips invalidate, so repeated calls cost no redraw.
        if (this.isExpand != isExpand) {
            this.isExpand = isExpand;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        path.reset();
        // The triangle spans the full width and the middle half of the height. For a 40-pixel-high
        // view the base sits at y 30 with the apex at y 10 when expanded, and the reverse when
        // collapsed.
        if (isExpand) {
            //向上
            path.moveTo(0, height * 3 / 4f);
            path.lineTo(width, height * 3 / 4f);
            path.lineTo(width / 2f, height / 4f);
        } else {
            //向下
            path.moveTo(0, height / 4f);
            path.lineTo(width, height / 4f);
            path.lineTo(width / 2f, height * 3 / 4f);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
