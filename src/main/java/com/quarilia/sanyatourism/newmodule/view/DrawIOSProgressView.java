/*
 * Draws a circular control in one of three modes: a ring with a play triangle, a ring with a
 * progress arc around a filled square, or a spinning open arc. Setters and the layout, attach and
 * visibility callbacks all lead to prepare. It cancels any running Timer, starts a new one only in
 * indeterminate mode, and rebuilds the geometry through preDraw before invalidating. In
 * indeterminate mode the Timer thread advances a shared start angle and posts it to a handler. The
 * handler holds the view weakly and invalidates it on its own thread, so onDraw redraws the arc at
 * the new angle.
 */
package com.quarilia.sanyatourism.newmodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.quarilia.sanyatourism.MyApp;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class DrawIOSProgressView extends View {
    private Paint paint;
    private Path triangle;
    private Timer indeterminateTimer;
    private DisplayMetrics displayMetrics;
    /**
     * Mode values accepted by setStatus; the play-icon mode is the initial one.
     */
    public static final int TYPE_INDETERMINATE = 0;
    public static final int TYPE_SHOW_PLAY_ICON = 1;
    public static final int TYPE_SHOW_PROGRESS = 2;
    private RectF indeterminateOval;
    private RectF rectAngle;
    private RectF innerOval;
    /**
     * Written by the Timer thread and read in onDraw; moves 3 degrees per tick.
     */
    private int indeterminateStartAngle;
    private float nowProgress;
    private float maxProgress;
    private int status;
    private int color;
    /**
     * Timer period in milliseconds.
     */
    private int refresh_time_interval;
    private WeakHandler weakHandler;

    private float default_round_width(){
        // Pixel width divided by density and multiplied back by density leaves the width in pixels
        // divided by 27, capped at 1 px. A width of 20 gives about 0.74; any width of 27 or more
        // gives 1. Each call writes a log entry, and onDraw calls this on every frame.
        float widthDP = (getRight() - getLeft()) / displayMetrics.density;
        float result = (float) (displayMetrics.density * (widthDP / 27.0));
        MyApp.saveLog("default_round_width widthDP=" + result, "IOSProgressView.log");
        if (result > 1) {
            return 1;
        } else {
            return result;
        }
    }

    private float progress_round_width(){
        // Same calculation scaled by 2.5, so widths under 27 px get a thicker arc up to the 1 px
        // cap: a width of 10 gives about 0.93.
        float widthDP = (getRight() - getLeft()) / displayMetrics.density;
        float result = (float) (displayMetrics.density * (widthDP / 27.0) * 2.5);
        MyApp.saveLog("progress_round_width widthDP=" + result, "IOSProgressView.log");
        if (result > 1) {
            return 1;
        } else {
            return result;
        }
    }

    public DrawIOSProgressView(Context context) {
        super(context);
        initView();
    }

    public DrawIOSProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DrawIOSProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public DrawIOSProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Display metrics are read once here, so the density used by the width helpers is not
        // refreshed later.
        displayMetrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        status = TYPE_SHOW_PLAY_ICON;
        color = -1;
        refresh_time_interval = 10;
        weakHandler = new WeakHandler(this);
        paint = new Paint();
        // Before layout the width is 0, so this stroke is 0, which Paint draws as a hairline.
        // onDraw sets the stroke again on every frame.
        paint.setStrokeWidth(default_round_width());
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setColor(int color) {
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

    public int getStatus(){
        return status;
    }

    public void setProgress(float nowProgress, float maxProgress) {
        // The values are stored in any mode, but only progress mode redraws at once. Other modes
        // show the stored values after setStatus switches to progress mode.
        if (nowProgress != this.nowProgress || maxProgress != this.maxProgress) {
            this.nowProgress = nowProgress;
            this.maxProgress = maxProgress;
            if (status == TYPE_SHOW_PROGRESS) {
                prepare();
            }
        }
    }

    private void prepare() {
        // Cancelling first keeps at most one Timer per view, whichever mode prepare switches to.
        if(indeterminateTimer!=null){
            try{
                indeterminateTimer.cancel();
            }catch(Exception e){
            }
        }

        if (status == TYPE_INDETERMINATE) {
            indeterminateTimer=new Timer();
            // Uses zero delay and a 10 ms period. Each schedule uses a fresh task, whose
            // constructor resets the start angle to 0.
            indeterminateTimer.schedule(new RunProgressTimerTask(), 0, refresh_time_interval);
        }

        preDraw();
    }

    private void preDraw() {
        int width = getRight() - getLeft();
        int height = getBottom() - getTop();
        paint.setStrokeWidth(default_round_width());
        int len;
        if (width < height) {
            len = width;
        } else {
            len = height;
        }
        // len / 2 is integer division, then half the stroke is taken off so the stroke stays
        // inside the view. For a 100 by 100 view this gives stroke 1, radius 49.5 and ring bounds
        // 0.5 to 99.5.
        float min = len / 2 - paint.getStrokeWidth() / 2;
        // Centred on (width/2, width/2) on both axes.
        indeterminateOval = new RectF(width / 2.0f - min, width / 2.0f - min, width / 2.0f + min, width / 2.0f + min);

        // For a width of 100 this is 15.625.
        float rectAngleWidth = width / 6.4f;
        if (status == TYPE_SHOW_PROGRESS) {
            // Square with half-side rectAngleWidth, spanning 34.375 to 65.625 for a width of 100.
            rectAngle = new RectF(width / 2.0f - rectAngleWidth, width / 2.0f - rectAngleWidth, width / 2.0f + rectAngleWidth, width / 2.0f + rectAngleWidth);
            // With a 1 px stroke, subtracting the stroke and adding 1 cancel out, so the progress
            // arc sits on the outer ring's radius.
            float innerWidth = min - paint.getStrokeWidth() * 1.0f + 1.0f;
            innerOval = new RectF(width / 2.0f - innerWidth, width / 2.0f - innerWidth, width / 2.0f + innerWidth, width / 2.0f + innerWidth);
            paint.setStrokeWidth(default_round_width());
        } else {
            // Right-pointing triangle; for a width of 100 its points are (42.19, 34.38), (42.19,
            // 65.63) and (65.63, 50). It is also rebuilt in indeterminate mode, where onDraw does
            // not use it.
            triangle = new Path();
            triangle.moveTo(width / 2.0f - rectAngleWidth / 2.0f, width / 2.0f - rectAngleWidth);
            triangle.lineTo(width / 2.0f - rectAngleWidth / 2.0f, width / 2.0f + rectAngleWidth);
            triangle.lineTo(width / 2.0f + rectAngleWidth, width / 2.0f);
            triangle.close();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Reset on every frame because the previous frame may have left the paint filled,
        // zero-width and in the arc color.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(default_round_width());
        if (status != TYPE_INDETERMINATE) {
            canvas.drawArc(indeterminateOval, 0, 360, false, paint);
            if (status == TYPE_SHOW_PROGRESS) {
                paint.setStrokeWidth(progress_round_width());
                paint.setColor(-65536);
                // The sweep starts at the top (-90) and runs clockwise by the progress fraction:
                // 30 of 120 gives 90 degrees. Float division means a maxProgress of 0 yields an
                // infinite or NaN sweep rather than an exception.
                canvas.drawArc(innerOval, -90, nowProgress / maxProgress * 360, false, paint);
                paint.setStrokeWidth(default_round_width());
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(0);
                // The square is filled with the same fixed color as the progress arc, not with the
                // color field.
                canvas.drawRect(rectAngle, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(0);
                canvas.drawPath(triangle, paint);
            }
        } else {
            // A 324-degree arc leaves a 36-degree gap, which rotates as the Timer moves the start
            // angle.
            canvas.drawArc(indeterminateOval, indeterminateStartAngle, 324, false, paint);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The geometry depends on the view's bounds, so it is rebuilt only when they change.
        if (changed) {
            prepare();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the spinner that onDetachedFromWindow stopped.
        if (status == TYPE_INDETERMINATE) {
            prepare();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (indeterminateTimer != null) {
            indeterminateTimer.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == GONE || visibility == INVISIBLE) {
            if(indeterminateTimer!=null){
                try{
                    indeterminateTimer.cancel();
                }catch(Exception e){
                }
            }
        }else{
            // Becoming visible rebuilds the geometry and, in indeterminate mode, restarts the
            // Timer that hiding cancelled.
            prepare();
        }
    }

    /**
     * Holds the view only weakly, so queued messages do not keep a detached view alive. The
     * no-argument Handler constructor binds it to the looper of the thread that builds the view.
     */
    static class WeakHandler extends Handler {
        private WeakReference<DrawIOSProgressView> iosProgressViewWeakReference;

        public WeakHandler(DrawIOSProgressView iosProgressView) {
            iosProgressViewWeakReference = new WeakReference<>(iosProgressView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (iosProgressViewWeakReference.get() != null) {
                // what carries the start angle, which stays between 0 and 357, so every message
                // from the task passes this check.
                if (msg.what >= 0 && msg.what <= 360) {
                    iosProgressViewWeakReference.get().invalidate();
                }
            }
        }
    }

    private class RunProgressTimerTask extends java.util.TimerTask {
        protected RunProgressTimerTask() {
            // Each new task restarts the spin from 0 degrees.
            indeterminateStartAngle = 0;
        }

        public void run() {
            // Runs on the Timer thread. While the view is not visible it skips ticks and leaves
            // the angle unchanged.
            if (getVisibility() == View.VISIBLE) {
                indeterminateStartAngle += 3;
                // Steps of 3 from 0 land exactly on 360, so one turn takes 120 ticks, about 1.2
                // seconds at 10 ms.
                if (indeterminateStartAngle == 360) {
                    indeterminateStartAngle = 0;
                }
                // The message only triggers invalidate on the handler's thread; onDraw reads the
                // angle from the field, not from the message.
                weakHandler.sendEmptyMessage(indeterminateStartAngle);
            }
        }
    }
}
