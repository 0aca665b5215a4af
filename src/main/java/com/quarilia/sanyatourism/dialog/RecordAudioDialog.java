/*
 * Runs a bottom-anchored press-and-hold voice recorder. Pressing the restart button clears the
 * output file and starts a tick timer at once; a worker thread then sleeps one second and starts a
 * MediaRecorder writing to the path given to the constructor. On release the code stops the timer,
 * waits for the worker, and stops and releases the recorder. It then either reports a too-short
 * press and resets, or swaps in the play, save and discard buttons. The tick handler and the
 * playback runnable share record_mintag, the press length in milliseconds, to drive the time
 * label. Show and dismiss notify the listener, and show and the closing paths switch the app's
 * recording mode on and off.
 */
package com.quarilia.sanyatourism.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.GenUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;
import com.quarilia.sanyatourism.happytour.utils.RingPlayer;
import com.quarilia.sanyatourism.trace.DateUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordAudioDialog extends Dialog {

    private final String TAG = "RecordAudioDialog:";
    private String tempFName;

    /**
     * Tick length in milliseconds, set to 100 in the constructor; ticks times this unit gives
     * elapsed time.
     */
    private int iTimerUnit;
    private MediaRecorder mMediaRecorder;
    private String strFilePath;
    private OnRecordListener onRecordListener;
    private TextView re_time;
    private Button btn_restart, btn_play, ok_save, cancel_save;
    private Timer re_timer;
    private Thread thread;
    /**
     * Press length in milliseconds, rebuilt from the tick count on each handled tick; it is
     * checked against MIN_INTERVAL_TIME and is also shown as the total during playback.
     */
    private int record_mintag;
    private Activity context;
    /**
     * isruning becomes true only once record() has started the recorder; playing tracks the play
     * button toggle; record_appear is set by the play, save and cancel handlers.
     */
    private boolean isruning, playing, record_appear;
    /**
     * Bound to the thread that built the dialog; it reposts runnableUi every 100 ms while playback
     * is showing.
     */
    private Handler handler_timeprogress = new Handler();
    private File path;
    private static final int MIN_INTERVAL_TIME = 1000;// 最短录音时长 1s
    /**
     * Stamped by updatetimer when the dialog is closed through save or cancel.
     */
    private long lastUserTouchTimer = 0;
    /**
     * False from ACTION_DOWN until the matching ACTION_UP, so a second down during a press is
     * ignored and a stray up does nothing.
     */
    private boolean btn_restartclickable;
    public static final int TOOSHORT = 1099;

    /**
     * Receives the timer thread's tick count and applies it on the thread that built the dialog,
     * where views may be touched.
     */
    private Handler record_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Drops ticks that arrive after the activity has begun finishing.
            if (context.isFinishing()) return;

            int k = (int) msg.what;
            // Example: tick 15 gives 15 × 100 = 1500 ms, and the label is formatted from 1500 /
            // 1000 = 1 second by integer division.
            record_mintag = k * iTimerUnit;
            String str = OtherUtil.FormatDuration_re(k * iTimerUnit / 1000);
            re_time.setText(str);
        }
    };

    /**
     * Counts playback units of iTimerUnit ms, not seconds, and is compared with record_mintag /
     * iTimerUnit.
     */
    private int displayedSeconds;
    private Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            String last_time = OtherUtil.FormatDuration_re(record_mintag / 1000);
            // Advances one unit per run until it reaches the recorded count. Example:
            // record_mintag 2300 gives 23 units, and after 23 runs both sides are formatted from 2
            // seconds. It keeps reposting after that until resetTime or resetall removes it.
            if (displayedSeconds < record_mintag / iTimerUnit) {
                displayedSeconds++;
                String now_time = OtherUtil.FormatDuration_re(displayedSeconds * iTimerUnit / 1000);
                re_time.setText(now_time + "/" + last_time);
            }
            handler_timeprogress.postDelayed(runnableUi, 100);
        }
    };

    public interface OnRecordListener {
        void onRecordSave(String savepath);
        void onRecordDialogShow();
        void onRecordDialogDismiss();
        void onPressTooShort();
    }

    public void setOnRecordListener(OnRecordListener onLoginListener) {
        this.onRecordListener = onLoginListener;
    }

    /**
     * Creates the parent directories and deletes any file already at savePath, so an earlier
     * recording there is never offered for playback.
     */
    public RecordAudioDialog(Activity context, String savePath) {
        super(context, R.style.full_screen_dialog);

        this.context = context;
        tempFName = "recaudio_";
        iTimerUnit = 100;
        strFilePath = savePath;
        Log.e(TAG, TAG + strFilePath);
        path = new File(strFilePath);
        File parent = path.getParentFile();
        parent.mkdirs();
        if (path.exists()) {
            path.delete();
        }
        btn_restartclickable = true;
        this.setCanceledOnTouchOutside(true);
        // Cancelling by back or an outside touch leaves recording mode 2 seconds later.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 监听取消事件
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        MyApp.getInstance().stopRecordingMode();
                    }
                }, 2000);
            }
        });
        Window window = getWindow();
        LayoutInflater inflater = window.getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialogforrecord, null);
        // Wraps the layout in a full-size vertical LinearLayout with bottom gravity so the content
        // sits at the bottom of the screen.
        LinearLayout linearLayout = new LinearLayout(view.getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.BOTTOM);
        linearLayout.addView(view);
        window.setContentView(linearLayout);
        WindowManager.LayoutParams p = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        re_time = (TextView) window.findViewById(R.id.re_time);

        btn_restart = (Button) window.findViewById(R.id.restart);
        btn_restart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // 按下
                        if (btn_restartclickable) {
                            btn_restartclickable = false;
                            isruning = false;
                            record_mintag = 0;
                            if (path.exists()) {
                                path.delete();
                            }
                            re_time.setTextColor(getContext().getResources().getColor(R.color.red));
                            re_time.setTextSize(getContext().getResources().getDimension(R.dimen.sildersizelarge));

                            GenUtil.print(TAG,  "--->Recording started!");

                            // 延迟 1s 后在后台线程开始录音
                            thread = new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    record();
                                }
                            });
                            thread.start();
                            startTimer();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // 抬起
                        if (!btn_restartclickable) {
                            // Stops further ticks, so record_mintag keeps the last handled tick.
                            re_timer.cancel();

                            try {
                                // Blocks until the sleep ends and record() returns, so the
                                // recorder exists and isruning is settled before it is read below.
                                thread.join();
                            } catch (InterruptedException e) {
                            }

                            if (isruning && mMediaRecorder != null) {
                                try {
                                    // stop() can throw, for example after very little audio, so
                                    // release runs in finally either way.
                                    mMediaRecorder.stop();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                } finally {
                                    mMediaRecorder.release();
                                    mMediaRecorder = null;
                                }
                            }
                            MyApp.saveLog("record_mintag=" + record_mintag,"RecordAudioDialog.log");
                            // Three outcomes: under one second reports a too-short press and
                            // resets; a recorder that ran shows the review buttons; a recorder
                            // that failed to start just resets.
                            if (record_mintag < MIN_INTERVAL_TIME) {  // 小于一定时间时进行 提示
                                if (onRecordListener != null) {
                                    MyApp.saveLog("onPressTooShort called", "RecordAudioDialog.log");
                                    onRecordListener.onPressTooShort();
                                }
                                resetall();
                            }
                            else if (isruning) {
                                playbtn_nodisplay();
                            }
                            else{
                                resetall();
                            }
                            btn_restartclickable = true;
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own press handling
                // still runs.
                return false;
            }
        });
        btn_play = (Button) window.findViewById(R.id.btn_play);
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record_appear = true;
                String str = OtherUtil.FormatDuration_re(record_mintag / 1000);

                // A second tap stops playback and puts the label back to 00:00/total; a first tap
                // restarts the unit count and plays the saved file.
                if (playing == true) {
                    resetTime(str);
                    GenUtil.print("test","停止播放");
                    playing = false;
                    btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
                    RingPlayer.getShareRingPlayer().pausePlayback();
                } else { // 即将播放
                    displayedSeconds = 0;
                    playing = true;
                    btn_play.setBackgroundResource(R.drawable.xml_btn_re_stop);
                    RingPlayer.getShareRingPlayer().onlinePlay(strFilePath, 0,OtherAppUtil.getLangStr("btn_record") ,0);
                    handler_timeprogress.post(runnableUi);
                }
            }
        });

        ok_save = (Button) window.findViewById(R.id.ok_save);
        ok_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback before handing the path to the listener. cancel() then fires the
                // OnCancelListener and dismiss, so onRecordDialogDismiss also runs.
                resetall();
                recordsave();
                record_appear = false;
                cancel();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        MyApp.getInstance().stopRecordingMode();
                    }
                }, 2000);
                updatetimer();
            }
        });
        cancel_save = (Button) window.findViewById(R.id.cancel_save);
        cancel_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the take by returning to the record button; the dialog stays open, and
                // the file is removed on the next press.
                resetall();
                playbtn_display();
                MyApp.getInstance().stopRecordingMode();
            }
        });
        Button cancel = (Button) window.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record_appear = false;
                cancel();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        MyApp.getInstance().stopRecordingMode();
                    }
                }, 2000);
                updatetimer();
            }
        });
        TextView txtTitle = (TextView) this.findViewById(R.id.dialog_title);
        txtTitle.setText(OtherAppUtil.getLangStr("title_record"));
        TextView press_to_voice = (TextView) this.findViewById(R.id.press_to_voice);
        press_to_voice.setText(OtherAppUtil.getLangStr("press_to_voice"));
        // Starts in the idle state with a transparent 00:00 label.
        resetall();
    }

    /**
     * Runs on the worker thread, releasing any earlier recorder first. isruning is set only after
     * start() succeeds, and any failure releases the recorder and clears the flag, so the release
     * handler resets instead of offering playback.
     */
    public void record(){
        try {
            if(mMediaRecorder != null){
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mMediaRecorder.setOutputFile(path.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isruning = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            isruning = false;
        }
    }

    /**
     * A new Timer is created for each press, and its task's own counter starts at 0. It fires at
     * once and then every iTimerUnit ms, posting each count to record_handler.
     */
    public void startTimer() {
        re_timer = new Timer();
        re_timer.schedule(new TimerTask() {
            int k = 0;
            @Override
            public void run() {
                Message message = new Message();
                message.what = k;
                k++;
                record_handler.sendMessage(message);
            }
        }, 0, iTimerUnit);

    }
    /**
     * Stops playback and the progress runnable, then hides the label by making it transparent at
     * the normal size.
     */
    private void resetall(){
        playing =false;
        RingPlayer.getShareRingPlayer().pausePlayback();
        handler_timeprogress.removeCallbacks(runnableUi);
        String strResetTime = "00:00";
        re_time.setText(strResetTime);
        btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
        re_time.setTextColor(getContext().getResources().getColor(R.color.transparent));
        re_time.setTextSize(getContext().getResources().getDimension(R.dimen.sildersize));
    }
    /**
     * Shows 00:00 before the total and stops the progress runnable.
     */
    public void resetTime(String str) {
        String now = "00:00";
        re_time.setText(now + "/" + str);
        handler_timeprogress.removeCallbacks(runnableUi);
    }

        public void recordsave() {
            if (onRecordListener != null) {
                onRecordListener.onRecordSave(strFilePath);
            }

        }

    /**
     * 重命名文件
     *
     * @param path    原文件路径
     * @param newName 新文件路径
     */
    public void fileRename(String path, String newName) {
        File file = new File(path);
        File newFile = new File(newName);
        file.renameTo(newFile);
    }
    /**
     * Shows the play, save and discard buttons and hides the record button.
     */
    private void playbtn_nodisplay(){
        btn_restart.setVisibility(View.GONE);
        btn_play.setVisibility(View.VISIBLE);
        ok_save.setVisibility(View.VISIBLE);
        cancel_save.setVisibility(View.VISIBLE);
    }
    private void updatetimer(){
        lastUserTouchTimer = DateUtil.getMillis();
    }
    private void playbtn_display(){
        btn_restart.setVisibility(View.VISIBLE);
        btn_play.setVisibility(View.GONE);
        ok_save.setVisibility(View.GONE);
        cancel_save.setVisibility(View.GONE);
    }
    @Override
    public void show(){
        // Enters recording mode and notifies the listener before the window appears.
        MyApp.getInstance().startRecordingMode();
        if (onRecordListener != null) {
            onRecordListener.onRecordDialogShow();
        }
        super.show();
    }
    @Override
    public void dismiss() {
        // Notifies on every dismiss, including those that come through cancel().
        if (onRecordListener != null) {
            onRecordListener.onRecordDialogDismiss();
        }
        super.dismiss();
    }


}
