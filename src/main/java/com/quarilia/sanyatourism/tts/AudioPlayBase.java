/*
 * Keeps the play state, the play mode and a list of listeners, and turns each stop into a delayed
 * finish. onSpeakStopEvent notifies the listeners and calls delayedPlay. delayedPlay waits 2000
 * ms, or 200 ms in walk mode, then releases playLock and broadcasts AUDIO_PLAY_FINISH_EVNET.
 * Starting a new clip or calling clearDelayedTask in between cancels that finish by changing
 * lastDelayedTimer. Static fields hold the last clicked spot and the last played object for the
 * whole app.
 */
package com.quarilia.sanyatourism.tts;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.ComplexObject;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.map.popupwindow.GuiderSpotListPopupWindowNewBCImage;
import com.quarilia.sanyatourism.service.GlobalParam;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayBase {


    /**
     * Token for the pending finish callback: delayedRef acts only when the value it captured still
     * equals this field, so any later write cancels it.
     */
    protected long lastDelayedTimer = 0;

    private List<NewTtsStateChangedListener> listenList = new ArrayList<NewTtsStateChangedListener>();

    /**
     * One of the four *_STATE constants, read and written only through the synchronized accessors.
     */
    private int mState = IDLE_STATE;

    final public static int IDLE_STATE = 0x00;

    final public static int PLAYING_STATE = 0x01;

    final public static int PLAYING_PAUSED_STATE = 0x02;

    //播放完毕
    final public static int PLAYING_STOP_STATE = 0x03;

    final public static int PLAY_MODE_MANUAL = 0x00;

    final public static int PLAY_MODE_AUTO = 0x01;

    final public static int PLAY_MODE_OTHER = 0x02;


    public interface NewTtsStateChangedListener {
        public void onSpeakStart(int playMode);

        public void onSpeakProgress(AudioProcessInfo processInfo);

        public void onSpeakPause();

        public void onSpeakResumed();

        public void onSpeakStop();

        public void onSpeakError();

    }

    protected int audio_duration = 0;

    /**
     * A new AudioProcessInfo is built for each listener, so listeners never share one instance.
     */
    public synchronized void onSpeakProgressEvent(int percent, int currentTime, int duration) {
        for (int i = 0; i < listenList.size(); ++i) {
            NewTtsStateChangedListener listener = listenList.get(i);
            if (null != listener) {
                listener.onSpeakProgress(new AudioProcessInfo(percent, currentTime, duration));
            }
        }
    }

    public synchronized void onSpeakStartEvent() {

        // Runs first so that any finish callback still pending from the previous clip is
        // cancelled; a new clip started inside the gap therefore sends no finish broadcast.
        clearDelayedTask();
        setPlayStatus(PLAYING_STATE,"onSpeakStartEvent");
        GlobalParam.playLock.setState(3,"AudioPlayBase onSpeakStartEvent()");

        for (int i = 0; i < listenList.size(); ++i) {
            NewTtsStateChangedListener listener = listenList.get(i);
            if (null != listener) {

                listener.onSpeakStart(playMode);

            }
        }
    }

    public synchronized void onSpeakStopEvent() {

        for (int i = 0; i < listenList.size(); ++i) {
            NewTtsStateChangedListener listener = listenList.get(i);
            if (null != listener) {
                listener.onSpeakStop();

            }
        }
        // Listeners hear about the stop before the delayed finish is scheduled.
        delayedPlay();

    }

    public void onSpeakPauseEvent() {

        for (int i = 0; i < listenList.size(); ++i) {
            NewTtsStateChangedListener listener = listenList.get(i);
            if (null != listener) {
                listener.onSpeakPause();

            }
        }

    }

    public synchronized void onSpeakErrorEvent() {

        for (int i = 0; i < listenList.size(); ++i) {
            NewTtsStateChangedListener listener = listenList.get(i);
            if (null != listener) {
                listener.onSpeakError();

            }
        }

    }

    public synchronized void onSpeakResumedEvent() {

        for (int i = 0; i < listenList.size(); ++i) {
            NewTtsStateChangedListener listener = listenList.get(i);
            if (null != listener) {
                listener.onSpeakResumed();

            }
        }

    }

    /**
     * Example: called at time 5000, it stores 5000 and posts a callback for 7000 (5200 in walk
     * mode); if onSpeakStartEvent runs at 5800 it stores 5800, so delayedRef(5000) finds no match
     * and does nothing.
     */
    public synchronized void delayedPlay() {

        setPlayStatus(PLAYING_STOP_STATE,"delayedPlay");
        GlobalParam.playLock.setState(4,"AudioPlayBase delayedPlay()");

        lastDelayedTimer = System.currentTimeMillis();
        final long timer = lastDelayedTimer;
        int delay = 2000;
        if(GlobalParam.isWalkMode()==true){
          delay = 200;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayedRef(timer);
            }
        }, delay);
    }

    /**
     * Created with the instance, so delayed callbacks run on the Looper of the thread that
     * constructed it, which must have one.
     */
    final Handler mHandler = new Handler();

    /**
     * 相邻播放之间的时间间隔
     * @param timer
     */
    public synchronized void delayedRef(long timer) {
        MyApp.saveLog(" delayedRef() called timer="+timer,"autoTourControl.log");
        MyApp.saveLog(" delayedRef() called lastDelayedTimer="+lastDelayedTimer,"autoTourControl.log");
        // A match means nothing started or cleared the token since this delay was posted; only
        // then is playLock set to 0 and the finish broadcast sent.
        if (lastDelayedTimer == timer) {

            setPlayStatus(PLAYING_STOP_STATE,"delayedRef");
            GlobalParam.playLock.setState(0,"AudioPlayBase clearDelayedTask()");
            MyApp.saveLog(" delayedRef() playLock 设置为0","autoTourControl.log");
            Intent i = new Intent("AUDIO_PLAY_FINISH_EVNET");
            MyApp.getInstance().sendBroadcast(i);

        }
    }

    /**
     * Writing the current time invalidates any callback posted earlier by delayedPlay, because its
     * captured token is older.
     */
    public void clearDelayedTask() {

        setLastDelayTimer(System.currentTimeMillis());
    }

    public void setLastDelayTimer(long timer) {
        MyApp.saveLog(" setLastDelayTimer() called timer="+timer,"autoTourControl.log");
        lastDelayedTimer = timer;
    }


    public synchronized void addListener(NewTtsStateChangedListener listener) {
        // Duplicates are detected with equals, so a listener added twice is notified once.
        if (!listenList.contains(listener)) {
            listenList.add(listener);
        }
    }

    public synchronized void removeListener(NewTtsStateChangedListener listener) {
        if (listenList.contains(listener)) {
            listenList.remove(listener);
        }
    }

    public void clearAllListener() {
        if (listenList != null) {
            listenList.clear();
        }
    }
    public void clearAllListenerNewModuleSpotViewHolderB() {
    }
    public void clearMyViewHolder() {
        if (listenList != null) {
            // Walks backwards so that removing an entry does not shift the next one past the loop
            // index.
            for(int i=listenList.size()-1;i>=0;i--) {

                if (listenList.get(i) instanceof GuiderSpotListPopupWindowNewBCImage.NearbySpotAdapter.MyViewHolder) {
                    listenList.remove(i);
                }
            }

        }
    }
    public void clearManualPlay() {

        // stopPlay does nothing in this class, so this has an effect only where stopPlay is
        // overridden.
        if (getPlayStatus() == PLAYING_STATE) {
            stopPlay();

        }

    }

    public synchronized int getPlayStatus() {
        return mState;
    }

    public synchronized void setPlayStatus(int status,String strFrom) {
        mState = status;

        Log.e("CheckLog", "source="+strFrom+"  status="+status);


    }

    public synchronized int getPlayMode() {
        return playMode;
    }

    public synchronized void setPlayMode(int playModeIn, String source) {
        this.playMode = playModeIn;

    }


    protected int playMode = PLAY_MODE_MANUAL; //播放模式

    //点击的景点
    private static ComplexObject lastComplexObject;

    public static synchronized ComplexObject getLastComplexObject() {

        return lastComplexObject;
    }

    public static synchronized void setLastComplexObject(ComplexObject lastComplexObjectIn) {

        lastComplexObject = lastComplexObjectIn;
        // Also records the same object as the last played one, which getLastPlayTourData then
        // resolves by tour id.
        setLastPlayObject(lastComplexObject);
    }

    //最后播放的物件
    private static Object lastPlayObject;

    /**
     * Returns the last played object itself when it is an ITourData, looks a ComplexObject up by
     * tour id in allSpotCacheList, and returns null for null or any other type.
     */
    public static ITourData getLastPlayTourData() {
        ITourData itd = null;

        Object o = getLastPlayObject();
        if (o != null) {
            if (o instanceof ITourData) {
                itd = (ITourData) o;
            } else if (o instanceof ComplexObject) {
                ComplexObject co = (ComplexObject) o;
                if (co != null) {
                    itd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,
                            co.getTourId());
                }

            }
        }
        return itd;
    }

    public static synchronized Object getLastPlayObject() {
        return lastPlayObject;
    }

    public static synchronized void setLastPlayObject(Object lastPlayObject) {
        AudioPlayBase.lastPlayObject = lastPlayObject;
    }

    public void stopPlay() {

    }


    public boolean isResumd() {
        return false;
    }

}
