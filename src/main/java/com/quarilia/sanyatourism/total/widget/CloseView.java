/*
 * Draws a round close button in three layers: a faint shadow disc, a slightly smaller background
 * disc on top, and an X made of two crossing lines. init sets the default colors and one
 * anti-aliased fill Paint, which onDraw reuses by recoloring it for each layer. The two setters
 * let a caller recolor the background and the X. The drawing fits the shorter of width and height
 * and is anchored at the view's top-left corner.
 */
package com.quarilia.sanyatourism.total.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * @Description 自定义关闭按钮
 *
 */

public class CloseView extends View {

    private static final String DEFAULT_BACKGROUND_COLOR = "#FFFFFF";
    private static final String DEFAULT_X_COLOR = "#72400b";
    private static final String SHADOW_COLOR = "#20000000";
    private int background_color;
    private int x_color;
    private int shadow_color;
    private Paint paint;


    public void setBackgroud_color(int background_color) {
        // Comparing first avoids a needless redraw when the same color is set again.
        if (background_color != this.background_color) {
            this.background_color = background_color;
            invalidate();
        }
    }

    public void setX_color(int x_color) {
        if (x_color != this.x_color) {
            this.x_color = x_color;
            invalidate();
        }
    }

    public CloseView(Context context) {
        super(context);
        init();
    }

    public CloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CloseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        background_color = Color.parseColor(DEFAULT_BACKGROUND_COLOR);
        shadow_color = Color.parseColor(SHADOW_COLOR);
        x_color = Color.parseColor(DEFAULT_X_COLOR);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getLeft();
        int right = getRight();
        int top = getTop();
        int bottom = getBottom();
        // Right minus left equals the view's own width, and the canvas uses local coordinates
        // starting at the view's top-left.
        int witdh = right - left;
        int height = bottom - top;
        // Using the shorter side keeps the circle whole in a non-square view; for example, 80 wide
        // by 70 high gives size 70, so the centre and radius are both 35.
        int size = witdh < height ? witdh : height;
        float point = (float) size / (float) 2;
        paint.setColor(shadow_color);
        canvas.drawCircle(point, point, point, paint);
        paint.setColor(background_color);
        // The inner disc's radius is 95% of the outer one, so a ring of shadow 5% wide shows
        // around it; a radius of 35 gives 33.25.
        canvas.drawCircle(point, point, (point / 1000) * 950, paint);
        paint.setColor(x_color);
        // Stroke width uses integer division, so size 70 gives 5, and any size under 14 gives 0.
        paint.setStrokeWidth(size / 14);
        // The X spans the middle third of the square on both axes; size 70 puts the line ends at
        // about 23.3 and 46.7.
        float line_sx = (float) size / (float) 3;
        float line_xs = line_sx * 2;
        canvas.drawLine(line_sx, line_sx, line_xs, line_xs, paint);
        canvas.drawLine(line_xs, line_sx, line_sx, line_xs, paint);
    }

}
