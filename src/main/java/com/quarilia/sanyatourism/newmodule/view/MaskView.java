/*
 * Covers the view from a progress position to its right edge with translucent black (alpha 150),
 * leaving the part left of progress over max uncovered. setProgress records the previous value and
 * then either redraws at once or has postDraw start a 300 ms animation. For the animation, a Timer
 * posts 30 ticks, one every 10 ms, through a weakly held handler that invalidates the view, and
 * onDraw places the left edge of the rectangle by reading the shared loopTime counter.
 */
package com.quarilia.sanyatourism.newmodule.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class MaskView extends View {
    private Paint paint, paintInner;
    private float max, progress, prevProgress;
    private long startTime;
    private Timer timer;
    private int loopTime;
    private boolean showAnim;
    private int duration = 300;
    /**
     * 300 / 10 gives 30 steps, and the timer period duration / loop comes to 10 ms.
     */
    private int loop = duration / 10;
    private WeakHandler handler;

    public MaskView(Context context) {
        super(context);
        init();
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    public void setProgress(float progress, float max, boolean showAnim) {
        // This takes the last target value, not the edge currently drawn mid-animation.
        prevProgress = this.progress;
        this.max = max;
        this.progress = progress;
        if (showAnim) {
            // An animation starts only when none is running; a call while loopTime is nonzero
            // jumps straight to the new value.
            if (loopTime != 0) {
                this.showAnim = false;
            } else {
                this.showAnim = true;
            }
        } else {
            this.showAnim = false;
        }
        postDraw();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setARGB(150, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);

        paintInner = new Paint();
        paintInner.setAntiAlias(true);
        paintInner.setARGB(200, 0, 0, 0);
        paintInner.setStyle(Paint.Style.FILL);

        handler = new WeakHandler(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            postDraw();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn while max is 0 or negative, which also avoids dividing by it.
        if (max > 0) {
            float tarX = (getRight() - getLeft()) * (progress / max);
            if (showAnim) {
                float prev = (getRight() - getLeft()) * (prevProgress / max);
                float deltaTar = tarX - prev;
                // loopTime is 0 before the first tick and after the timer resets it, and both
                // cases draw the end position. For width 500, previous 0.2 and new 0.6 of max:
                // prev is 100, the target 300, and at tick 15 the edge is 100 + 200 / 30 * 15 =
                // 200.
                int targetLoop = loopTime == 0 ? loop : loopTime;
                canvas.drawRect(prev + deltaTar / loop * targetLoop, 0, getWidth(), getHeight(), paint);
            } else {
                canvas.drawRect(tarX, 0, getWidth(), getHeight(), paint);
            }
        }
    }

    private void postDraw() {
        // The old timer is stopped and the counter reset so that a new animation interpolates from
        // its first step.
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loopTime = 0;
        if (showAnim) {
            timer = new Timer();
            startTime = System.currentTimeMillis();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The current step is posted before the increment; the counter lives on the
                    // timer thread.
                    handler.sendEmptyMessage(loopTime);
                    loopTime++;
                    // The animation stops after 30 ticks or 300 ms, whichever comes first;
                    // resetting loopTime to 0 makes later draws use the end position and lets the
                    // next animated setProgress start.
                    if (System.currentTimeMillis() - startTime >= duration || loopTime >= loop) {
                        timer.cancel();
                        timer = null;
                        startTime = 0;
                        loopTime = 0;
                    }
                }
            }, 0, duration / loop);
        } else {
            invalidate();
        }
    }

    static class WeakHandler extends Handler {
        WeakReference<MaskView> maskViewWeakReference;

        WeakHandler(MaskView maskView) {
            this.maskViewWeakReference = new WeakReference<MaskView>(maskView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message invalidates the view, whatever its code, as long as the view is still
            // reachable.
            if (maskViewWeakReference.get()!=null){
                maskViewWeakReference.get().invalidate();
            }
        }
    }
}
