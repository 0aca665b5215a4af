// Stand-in for iFlytek MSC's SpeechSynthesizer: speaks silently, reporting begin, buffer and speak progress (10% steps, 200 ms a character) and completion on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
    private static final int MS_PER_CHAR = 200;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SynthesizerListener listener;
    private int length;
    private int step;
    private boolean speaking;
    private boolean paused;

    private final Runnable progress = new Runnable() {
        public void run() {
            step++;
            listener.onSpeakProgress(step * 10, (step - 1) * length / 10, step * length / 10);
            if (step < 10) {
                handler.postDelayed(this, length * MS_PER_CHAR / 10);
            } else {
                speaking = false;
                listener.onCompleted(null);
            }
        }
    };

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onInit(ErrorCode.SUCCESS);
            }
        });
        return new SpeechSynthesizer();
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        stopSpeaking();
        this.listener = listener;
        length = text.length();
        step = 0;
        speaking = true;
        handler.post(new Runnable() {
            public void run() {
                listener.onSpeakBegin();
                listener.onBufferProgress(100, 0, length, null);
                handler.postDelayed(progress, length * MS_PER_CHAR / 10);
            }
        });
        return ErrorCode.SUCCESS;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void pauseSpeaking() {
        if (speaking && !paused) {
            paused = true;
            handler.post(new Runnable() {
                public void run() {
                    handler.removeCallbacks(progress);
                    listener.onSpeakPaused();
                }
            });
        }
    }

    public void resumeSpeaking() {
        if (speaking && paused) {
            paused = false;
            handler.post(new Runnable() {
                public void run() {
                    listener.onSpeakResumed();
                    handler.postDelayed(progress, length * MS_PER_CHAR / 10);
                }
            });
        }
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
        speaking = false;
        paused = false;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
