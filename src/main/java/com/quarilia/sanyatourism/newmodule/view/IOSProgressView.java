/*
 * Draws a circular indicator in one of three states: a spinning 324-degree arc, a grey ring around
 * a pie that fills clockwise from the top by progress over max, or a scaled play bitmap. Setters,
 * layout, attach and visibility changes all lead into prepare, which cancels any running timer,
 * starts a fresh one only for the spinning state, and recomputes the ovals in preDraw. The timer
 * advances the start angle on its own thread and posts to a handler that only calls invalidate, so
 * onDraw reads the shared angle, status and progress fields on the UI thread.
 */
package com.quarilia.sanyatourism.newmodule.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * iOS风格 圆形加载进度
 */
public class IOSProgressView extends View {
    /**
     * Resources are available here because the super constructor has already run; both bitmaps are
     * decoded once per instance, before initView, and setCanvas later stretches them over the
     * whole canvas.
     */
    Resources res = getResources();
    //播放状态的图片
    Bitmap bitmapPlay = BitmapFactory.decodeResource(res, R.drawable.progressplay);
    //进度状态的背景图片
    Bitmap bitmapNone = BitmapFactory.decodeResource(res, R.drawable.progressnone);
    /**
     * 播放，暂停状态，显示Icon
     */
    public static final int TYPE_SHOW_PLAY_ICON = 1;

    /**
     * 不确定的进度，一般进度会在不确定的情况下回调
     */
    public static final int TYPE_INDETERMINATE = 0;

    /**
     * 普通显示进度的圆
     */
    public static final int TYPE_SHOW_PROGRESS = 2;

    /**
     * 画圆所在的距形区域
     */
    private RectF rectAngle;

    /**
     * 画圆所在的距形区域
     */
    private RectF indeterminateOval;

    /**
     * 圆环内充区域
     */
    private RectF innerOval;

    /**
     * One paint serves every drawing path, so onDraw resets style, colour and stroke width before
     * each use: the progress branch leaves it grey and filled.
     */
    private Paint paint;

    /**
     * 当前进度 及 最大进度
     */
    private float nowProgress, maxProgress;

    /**
     * 定时刷新
     */
    private Timer indeterminateTimer;

    /**
     * 旋转开始角度
     */
    private int indeterminateStartAngle;

    /**
     * 颜色
     */
    private int color;

    /**
     * 当前状态
     */
    private int status;

    /**
     * 内环大小
     */
    double dDelta = 0.06;

    /**
     * Created on the thread that builds the view, so timer ticks end up on that thread's looper;
     * it holds the view only weakly.
     */
    private WeakHandler weakHandler;

    public IOSProgressView(Context context) {
        super(context);
        initView();
    }

    public IOSProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IOSProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IOSProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * 不确定进度刷新的时间间隔
     */
    private int refresh_time_interval;

    private DisplayMetrics displayMetrics;

    /**
     * 先发初始的大小
     */
    private float default_round_width() {
        // Dividing by density and multiplying back cancels out, so the result is the width in
        // pixels divided by 27, capped at 1: 20 px gives about 0.74, and 27 px or more gives 1.
        // Before layout the width is 0, so the stroke set in initView is 0 until preDraw runs.
        float widthDp = (getRight() - getLeft()) / displayMetrics.density;

        double width = (double) widthDp;
        float widthDpSet = (float) (displayMetrics.density * (width / 27));
        MyApp.saveLog("default_round_width widthDP=" + widthDpSet,"IOSProgressView.log");
        if (widthDpSet>1){
            widthDpSet = 1;
        }
        return widthDpSet;
    }

    /**
     * 动态计算 进度条圆环的大小
     */
    private float progress_round_width() {
        /**
         宽度比例，值为0到1之间的浮点数
         */
        return (float) ((double) indeterminateOval.width() * dDelta / 2) - 1;
    }

    private void initView() {
        // The metrics are read once and reused for every stroke calculation; status starts at 1
        // (play icon) and the spinner ticks every 10 ms.
        displayMetrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        status = 1;
        color = Color.WHITE;
        refresh_time_interval = 10;
        weakHandler = new WeakHandler(this);
        paint = new Paint();
        paint.setStrokeWidth(default_round_width());
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setColor(int color) {
        // Calling prepare only on a real change keeps repeated calls from restarting the spinner
        // at angle 0.
        if (this.color != color) {
            this.color = color;
            paint.setColor(this.color);
            prepare();
        }
    }

    public void setStatus(int status) {
        if (this.status != status) {
            this.status = status;
            prepare();
        }
    }

    public int getStatus() {
        return status;
    }


    public void setProgress(float nowProgress, float maxProgress) {
        if (nowProgress != this.nowProgress || maxProgress != this.maxProgress) {
            this.nowProgress = nowProgress;
            this.maxProgress = maxProgress;
            // Outside the progress state the values are only stored; they are drawn once setStatus
            // switches to it and calls prepare.
            if (status==TYPE_SHOW_PROGRESS){
                prepare();
            }
        }
    }

    /**
     * Cancelling first keeps at most one timer per view, and each new task resets the start angle
     * to 0, so the spinner restarts at the three o'clock position.
     */
    private void prepare() {
        if (indeterminateTimer != null) {
            try {
                indeterminateTimer.cancel();
            } catch (Exception e) {
            }
        }
        if (status == TYPE_INDETERMINATE) {
            // The task runs on the timer's background thread with no initial delay, then every
            // refresh_time_interval ms.
            indeterminateTimer = new Timer();
            indeterminateTimer.schedule(new RunProgressTimerTask(), 0, refresh_time_interval);
        }
        preDraw();
    }

    private void preDraw() {
        int mWidth = getRight() - getLeft(), mHeight = getBottom() - getTop();

        paint.setStrokeWidth(default_round_width());

        // Integer division halves the shorter side, then half the stroke and one pixel are removed
        // so the ring fits. For a 200 by 300 view with stroke 1, that is 100 - 0.5 - 1 = 98.5, so
        // the oval spans 1.5 to 198.5.
        float radius = ((mWidth < mHeight ? mWidth : mHeight) / 2) - paint.getStrokeWidth() / 2 - 1;
        float startPosition = (mWidth / 2.0F) - radius;
        float stopPosition = (mWidth / 2.0F) + radius;

        // Both axes are centred on half the width, so the oval is a square placed from the
        // top-left corner.
        indeterminateOval = new RectF(startPosition, startPosition, stopPosition, stopPosition);
        if (status == TYPE_SHOW_PROGRESS) {
            // The pie radius is 94 percent of the ring radius (dDelta 0.06), so 98.5 becomes about
            // 92.6, which leaves room inside the ring's stroke.
            float dRadius = (float) ((double) radius * (1 - dDelta));
            startPosition = (mWidth / 2.0F) - dRadius;
            stopPosition = (mWidth / 2.0F) + dRadius;
            innerOval = new RectF(startPosition, startPosition, stopPosition, stopPosition);
            paint.setStrokeWidth(default_round_width());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if (status == TYPE_INDETERMINATE) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            // The stroke is 3 percent of the oval width minus one pixel: 197 px wide gives about
            // 4.9.
            paint.setStrokeWidth(progress_round_width());
            // A 324-degree sweep leaves a 36-degree gap, which rotates as the timer advances the
            // start angle.
            canvas.drawArc(indeterminateOval, indeterminateStartAngle, 324, false, paint);
        } else if (status == TYPE_SHOW_PROGRESS) {
            setCanvas(bitmapNone, canvas);
            int COLOR = Color.parseColor("#bebebe");
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(COLOR);
            paint.setStrokeWidth(progress_round_width());
            canvas.drawArc(indeterminateOval, 0F, 360, false, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLOR);
            // The pie starts at -90, the top, and sweeps clockwise by the fraction, so half of max
            // gives 180 degrees.
            canvas.drawArc(innerOval, -90, 360 * (nowProgress / maxProgress), true, paint);
        } else {
            // Status 1, and any value other than 0 or 2, shows the play bitmap.
            setCanvas(bitmapPlay, canvas);
        }
    }

    private class RunProgressTimerTask extends TimerTask {
        protected RunProgressTimerTask() {
            // A new task always starts the rotation from 0.
            indeterminateStartAngle = 0;
        }

        @Override
        public void run() {
            // This runs on the timer thread; while the view is hidden the angle stays frozen, but
            // the timer keeps running.
            if (IOSProgressView.this.getVisibility() == View.VISIBLE) {
                // Steps of 3 from 0 land exactly on 360, so the equality test wraps it; at 10 ms
                // per tick, one turn takes 120 ticks, about 1.2 s.
                indeterminateStartAngle = indeterminateStartAngle + 3;
                if (indeterminateStartAngle == 360) {
                    indeterminateStartAngle = 0;
                }
                // The angle travels only as the message code for the range check; onDraw reads the
                // field itself.
                weakHandler.sendEmptyMessage(indeterminateStartAngle);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            prepare();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This restarts the spinner whose timer onDetachedFromWindow cancelled; the other states
        // need no timer.
        if (status == TYPE_INDETERMINATE) {
            prepare();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the timer thread would keep posting invalidations after the view left the
        // window.
        if (indeterminateTimer != null) {
            try {
                indeterminateTimer.cancel();
            } catch (Exception e) {
            }
        }
        super.onDetachedFromWindow();
    }

    static class WeakHandler extends Handler {
        private WeakReference<IOSProgressView> iosProgressViewWeakReference;

        public WeakHandler(IOSProgressView iosProgressView) {
            this.iosProgressViewWeakReference = new WeakReference<IOSProgressView>(iosProgressView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (iosProgressViewWeakReference.get() != null) {
                // Codes outside 0 to 360 are ignored; every tick from the task falls inside that
                // range.
                if (msg.what >= 0 && msg.what <= 360) {
                    iosProgressViewWeakReference.get().invalidate();
                }
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding stops the timer; becoming visible goes through prepare, which recomputes the
        // ovals and restarts the spinner at 0.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            if (indeterminateTimer != null) {
                try {
                    indeterminateTimer.cancel();
                } catch (Exception e) {
                }
            }
        } else {
            prepare();
        }
    }

    private void setCanvas(Bitmap bitmap, Canvas canvas) {
        if (bitmap == null) {
            MyApp.saveLog("bitmap is null","IOSProgressView.log");
        } else {
            MyApp.saveLog("bitmap is  not null","IOSProgressView.log");
            // The whole bitmap is stretched to the whole canvas without keeping its aspect ratio,
            // and the shared paint's alpha applies.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            //创建一个原始大小的区域
            Rect src = new Rect(0, 0, width, height);
            //创建一个你想要得到的区域
            Rect dst = new Rect(0, 0, canvasWidth, canvasHeight);
            //Bitmap 要画的图片
            //src  原始图片大小
            //dst  按照dst 缩放图片
            //paint 画笔
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
    }
}
