/*
 * Draws text with an outline by keeping a private second TextView whose paint uses STROKE style
 * and the stroke color. Its text, layout params, measure and layout all follow this view's. In
 * onDraw it is drawn onto the same canvas just before the normal filled text. init sets the
 * defaults: width 1 and color white. The setters change only that second view's paint or color and
 * then redraw.
 */
package com.quarilia.sanyatourism.newmodule.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 自定义 边框字体
 */
public class StrokeTextView extends TextView {
    /**
     * 用于绘制描边的 TextView
     */
    private TextView borderText = null;
    /**
     * Value passed to the outline paint's setStrokeWidth, so it is in pixels; init starts it at 1.
     */
    private int strokeWidth; // 描边宽度
    private int strokeColor; // 描边颜色

    public StrokeTextView(Context context) {
        super(context);
        // Each constructor creates borderText before calling init, because init reads and
        // configures its paint.
        borderText = new TextView(context);
        this.init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderText = new TextView(context, attrs);
        this.init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderText = new TextView(context, attrs, defStyleAttr);
        this.init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        borderText = new TextView(context, attrs, defStyleAttr, defStyleRes);
        this.init();
    }

    public void setStrokeColor(int color) {
        // The equality check skips an unneeded redraw when the same color is set again.
        if (strokeColor != color) {
            strokeColor = color;
            borderText.setTextColor(strokeColor);
            invalidate();
        }
    }

    public void setStrokeWidth(int width) {
        if (strokeWidth != width) {
            strokeWidth = width;
            TextPaint tp = borderText.getPaint();
            tp.setStrokeWidth(strokeWidth);
            invalidate();
        }
    }

    /**
     * Gravity is copied only here, so a later setGravity on this view does not reach the outline.
     */
    public void init() {
        strokeWidth = 1;
        strokeColor = Color.WHITE;
        TextPaint tp1 = borderText.getPaint();
        tp1.setStrokeWidth(strokeWidth);
        tp1.setStyle(Paint.Style.STROKE);
        borderText.setTextColor(strokeColor);
        borderText.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Giving the outline the same params makes both views measure to the same size.
        borderText.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence tt = borderText.getText();
        // Text is synced only during measure, so a setText on this view reaches the outline on the
        // next measure pass.
        if (tt == null || !tt.equals(this.getText())) {
            borderText.setText(this.getText());
            this.postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        borderText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderText.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first so the filled text lands on top of it.
        borderText.draw(canvas);
        super.onDraw(canvas);
    }
}
