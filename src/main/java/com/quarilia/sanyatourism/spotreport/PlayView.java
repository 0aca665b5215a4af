/*
 * Draws a pill-shaped audio player bar and reports taps on it to a listener. onDraw paints four
 * layers in order: the white background with a grey outline, the blue progress fill, the stop
 * button, and the spot name. isPlay stores a progress fraction and setNowSpotName stores the
 * label; both trigger a redraw. buttonWidth is shared by drawing, layout sizing and hit testing,
 * but only drawButton assigns it. So the background, progress and layout width use the value from
 * the previous frame, which is 0 before the first draw.
 */
package com.quarilia.sanyatourism.spotreport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quarilia.sanyatourism.happytour.utils.DensityUtil;

public class PlayView extends View {
    //进度条
    private Paint paint;
    //背景
    private Paint bgPaint;
    private Paint bgStrokePaint;
    //按钮
    private Paint buttonPaint;
    private Paint buttonUpPaint;
    //字体
    private Paint textPaint;
    //景点名称
    private String nowSpotName = "";
    private int buttonWidth;
    private int textSize = 14;
    private int strokeWidth = 2;
    private float percent;

    public PlayView(Context context) {
        super(context);
        init();
    }

    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setOnPressListener(OnPressListener mListener) {
        if (mListener != null) {
            this.mListener = mListener;
        }
    }

    private void init() {
        //进度条画笔属性
        paint = new Paint();
        //抗锯齿
        paint.setAntiAlias(true);
        //颜色
        paint.setColor(Color.parseColor("#2c92e0"));

        //背景画笔和背景轮廓画笔
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.parseColor("#ffffff"));
        bgStrokePaint = new Paint();
        bgStrokePaint.setAntiAlias(true);
        //轮廓宽度
        bgStrokePaint.setStrokeWidth(DensityUtil.dip2px(getContext(), strokeWidth / 2));
        bgStrokePaint.setStyle(Paint.Style.STROKE);
        bgStrokePaint.setColor(Color.parseColor("#c8c8c8"));

        //按钮背景画笔
        buttonPaint = new Paint();
        buttonPaint.setAntiAlias(true);
        buttonPaint.setColor(Color.parseColor("#249cd5"));

        //按钮图标画笔
        buttonUpPaint = new Paint();
        buttonUpPaint.setAntiAlias(true);
        buttonUpPaint.setColor(Color.parseColor("#ffffff"));

        //字体画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtil.sp2px(getContext(), textSize));
        textPaint.setColor(Color.parseColor("#000000"));
        textPaint.setTextAlign(Paint.Align.LEFT);
        invalidate();
    }

    /**
     * 点击准备播放的景点名称
     *
     * @param spotName
     */
    public void setNowSpotName(String spotName) {
        //景点名称
        this.nowSpotName = spotName;
        Log.e("test_name",nowSpotName);
        // Estimates the needed width by treating each character as one text-size square wide. For
        // example, at 14sp with a sp scale of 2, a 4-character name adds 28*4 = 112px. The padding
        // adds dip2px(8), or 16px at density 2. It needs layout params to already exist, so the
        // view must have been attached.
        int width = buttonWidth + DensityUtil.sp2px(getContext(), textSize) * nowSpotName.length() + DensityUtil.dip2px(getContext(), strokeWidth * 4);
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = width;
        setLayoutParams(params);
        invalidate();
    }

    /**
     * 更新播放进度
     *
     * @param pos
     * @param duration
     */
    public void isPlay(int pos, int duration) {
        Log.e("isPlay",pos+","+duration);
        // Multiplying by 1.0f forces float division, so 30 of 120 gives 0.25. A duration of 0
        // yields Infinity or NaN.
        percent = (pos * 1.0f / duration);
        Log.e("percent",""+percent);
        invalidate();
    }

    /**
     * 绘制进度
     *
     * @param canvas
     */
    private void drawSchedule(Canvas canvas) {
        //进度条宽度
        int proWidth = this.getMeasuredWidth() - DensityUtil.dip2px(getContext(), strokeWidth) - buttonWidth;
        //高度
        int proHeight = this.getMeasuredHeight() - DensityUtil.dip2px(getContext(), strokeWidth);
        // The fill starts at the button's right edge and covers the given fraction of the
        // remaining width. For example, with proWidth 200 and percent 0.25, it ends 50px past
        // buttonWidth.
        int right = (int) (proWidth * percent);
        RectF rectF = new RectF(buttonWidth, DensityUtil.dip2px(getContext(), strokeWidth), right + buttonWidth, proHeight);
        canvas.drawRoundRect(rectF, DensityUtil.dip2px(getContext(), strokeWidth), DensityUtil.dip2px(getContext(), strokeWidth), paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawing order matters: later layers paint over earlier ones, and drawButton must run
        // before drawText because drawText reads buttonWidth.
        super.onDraw(canvas);
        //总背景
        drawBg(canvas);
        //进度条
        drawSchedule(canvas);
        //按钮
        drawButton(canvas);
        //文字
        drawText(canvas);
    }

    private void drawButton(Canvas canvas) {
        int focusLeft = DensityUtil.dip2px(getContext(), strokeWidth);
        int focusTop = DensityUtil.dip2px(getContext(), strokeWidth);
        int focusRight = focusLeft + DensityUtil.dip2px(getContext(), strokeWidth) * 3;
        int focusBottom = this.getMeasuredHeight() - DensityUtil.dip2px(getContext(), strokeWidth);
        //这里我们做暂停播放按钮，左侧一个矩形
        RectF focusRect1 = new RectF(focusLeft, focusTop, focusRight, focusBottom);
        // With s = dip2px(2), the rounded rectangle spans s..4s. The square rectangle from 3s
        // onward overlaps it, so the button is rounded only on its left side.
        canvas.drawRoundRect(focusRect1, focusLeft, focusLeft, buttonPaint);
        RectF focusRect2 = new RectF(focusLeft + focusLeft * 2, focusTop, this.getMeasuredHeight() - focusLeft * 2 + focusLeft / 2, focusBottom);
        canvas.drawRect(focusRect2, buttonPaint);
        //按钮中间的方形图标
        //按钮区域宽度
        buttonWidth = focusBottom;
        //图标按按钮内部高度的六分之一划分
        int space = (buttonWidth - focusLeft) / 6;
        // The icon occupies the middle third of the button. For example, at density 2 with a
        // height of 80, s is 4, buttonWidth is 76 and space is 12, so the square spans 28..52 on
        // both axes.
        RectF focusRectNoPress = new RectF(space * 2 + focusLeft, space * 2 + focusLeft, focusLeft + space * 4, space * 4 + focusLeft);
        canvas.drawRect(focusRectNoPress.left, focusRectNoPress.top, focusRectNoPress.right, focusRectNoPress.bottom, buttonUpPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://点击
                Log.e("test", "按下");
                checkWhoTouch(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP://取消
                Log.e("test", "取消");
                break;
            default:
                break;
        }
        // Returning true for every action keeps the view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }
    private OnPressListener mListener;
    /**
     * onStopPress fires for taps inside the button area, and onProgressPress fires for taps
     * anywhere else on the bar.
     */
    public interface OnPressListener {
        void onStopPress();

        void onProgressPress(View view);
    }

    private void checkWhoTouch(float X, float Y) {
        if (mListener != null) {
            //按钮区域
            if (X <= buttonWidth && Y <= this.getMeasuredHeight()) {
                Log.e("test", "按钮点击");
                mListener.onStopPress();
            } else {
                Log.e("test", "其他地方点击");
                mListener.onProgressPress(this);
            }
        }
    }

    /**
     * 绘制背景
     *
     * @param canvas
     */
    private void drawBg(Canvas canvas) {
        int tLength = DensityUtil.sp2px(getContext(), textSize) * nowSpotName.length();
        Log.e("test", "textLength" + tLength);
        int width = tLength + buttonWidth + DensityUtil.dip2px(getContext(), strokeWidth * 4);
        // If the measured width cannot fit the name, the view requests a wider layout and redraws.
        // This frame still paints at the old width.
        if (this.getMeasuredWidth() < width) {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            params.width = width;
            setLayoutParams(params);
            invalidate();
        }
        RectF rectF = new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        // The fill corner radius is dip2px(4), which is slightly larger than the outline's radius.
        canvas.drawRoundRect(rectF, DensityUtil.dip2px(getContext(), strokeWidth + 2), DensityUtil.dip2px(getContext(), strokeWidth + 2), bgPaint);

        // A stroke straddles its path, so insetting by half the stroke width keeps the outline
        // inside the view bounds.
        int strokeDis = DensityUtil.dip2px(getContext(), strokeWidth) / 2;
        RectF rectStrokeF = new RectF(strokeDis, strokeDis, this.getMeasuredWidth() - strokeDis, this.getMeasuredHeight() - strokeDis);
        canvas.drawRoundRect(rectStrokeF, DensityUtil.dip2px(getContext(), strokeWidth), DensityUtil.dip2px(getContext(), strokeWidth), bgStrokePaint);
    }

    /**
     * 绘制文字
     *
     * @param canvas
     */
    private void drawText(Canvas canvas) {
        int x = buttonWidth + DensityUtil.dip2px(getContext(), strokeWidth) * 2;
        // Adding half the text size to the vertical center puts the baseline so the glyphs sit
        // roughly centered.
        int y = this.getMeasuredHeight() / 2 + DensityUtil.sp2px(getContext(), textSize) / 2;
        if (nowSpotName != null) {
            canvas.drawText(nowSpotName, x, y, textPaint);
        }
    }
}
