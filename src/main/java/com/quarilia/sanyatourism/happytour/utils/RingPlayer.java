/*
 * Plays one audio source at a time, a local path or a URL, through a single shared MediaPlayer,
 * and reports its progress and state to the rest of the app. Play, pause, resume and stop calls
 * each update three things: the play status kept in AudioPlayBase, the global GlobalParam.playLock
 * state, and the registered OnStateChangedListener objects. As used here, the status values are 0
 * when there is no player, 1 while playing, 2 after a pause and 3 after a stop. While playing, a
 * Timer polls the player every 200 ms and passes seconds and a percentage to onSpeakProgressEvent.
 * Online sources start only from the onPrepared callback, after any pending seek.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.tts.AudioPlayBase;
import com.quarilia.sanyatourism.tts.TtsService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * playback functionality for an audio Uri  only can one be played at the same time.
 *   RingPlayer 文件播放器  对Media 播放器进行控制
 *
 */
public class RingPlayer extends AudioPlayBase implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {
    /**
     * An error occurred while reading the audio file.
     */
    public static final int STORAGE_ACCESS_ERROR = 1;
    /**
     * An error occurred while playing the file
     */
    public static final int INTERNAL_ERROR = 2;
    /**
     * An error occurred while trying to record an in-call recording.
     */
    public static final int IN_CALL_RECORD_ERROR = 3;
    /**
     * A no-error/reset state
     */
    public static final int NO_ERROR = 0;

    /**
     * Static, so the title from the most recent startPlayback or onlinePlay call is shared by
     * every instance.
     */
    public static String strTitleName = "";

    // Member variables
    private static RingPlayer shareRingPlayer = null;
    /**
     * Set to the wall-clock time when playback starts, or to now minus the current position when
     * an existing player resumes, so now minus this value roughly equals the elapsed play time in
     * milliseconds.
     */
    private long mSampleStart = 0; // time at which latest record or play operation started
    /**
     * Bundle key under which saveState stores the sample file path.
     */
    private static final String SAMPLE_PATH_KEY = "sample_path";

    private File mSampleFile = null;

    private MediaPlayer mPlayer = null;


    /**
     * The last path or URL handed to a play method; startPlayback compares it case-insensitively
     * to choose between resuming and rebuilding, and stopPlayback compares it to the TTS error
     * audio path.
     */
    public  String currentPlayPath = "";


    /**
     * Static and shared by every instance; startTimer cancels any previous timer before making a
     * new one, so only one polling loop runs per instance.
     */
    private static Timer timer;

    TimerTask task = null;

    /**
     * Duplicates are rejected by addListenerSelf; event methods walk this list by index and skip
     * null entries.
     */
    private List<OnStateChangedListener> listenList = new ArrayList<OnStateChangedListener>();


    /**
     * Millisecond position that onPrepared seeks to before starting; only onlinePlay sets it above
     * zero, and the other start paths reset it to 0.
     */
    private int iSeekPlay = 0;




    /**
     * Runs on the Timer thread. Position and duration are cut to whole seconds, and the larger of
     * the player's duration and audio_duration is used. Example: 45,300 ms of 180,000 ms gives 45
     * and 180, so progress is 25; if the player reported 150 s but audio_duration is 180, then 180
     * is used.
     */
    private void timerOut() {
        if (mPlayer == null) {
            return;
        }

        int currentPos = 0;
        int duration = 0;
        int progress = 0;

        if (mPlayer != null) {
            currentPos = mPlayer.getCurrentPosition() / 1000;
            duration = mPlayer.getDuration() / 1000;

            if (audio_duration > duration )
            {
                duration = audio_duration;
            }

        }

        // Avoids dividing by zero, and also reports 0 while the position is still under one
        // second.
        if (currentPos == 0 || duration == 0 ){
            progress = 0;
        }else
        {
            // Integer division truncates, so 1 s of 180 s reports 0 percent and 179 s reports 99.
            progress = (currentPos*100)/ duration;
        }


        onSpeakProgressEvent(progress, currentPos,duration);

    }

    /**
     * Cancels the previous timer and task first, so calling this several times during one start
     * still leaves only the newest polling loop running.
     */
    public void startTimer() {


        if ( timer != null )
        {
            try {
                timer.cancel();
                timer =null;
            }
            catch (Exception e)
            {
                Log.e("lvyou",e.getMessage());
            }

        }

        if ( task != null )
        {
            try
            {
                task.cancel();
            }
            catch (Exception e)
            {
                Log.e("lvyou",e.getMessage());
            }

        }

        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                timerOut();
            }
        };
        // The first tick comes after 10 ms, then one every 200 ms until stopTimer or the next
        // startTimer.
        timer.schedule(task, 10, 200);
    }

    private void stopTimer() {

        if ( timer != null )
        {
            try {
                timer.cancel();
                timer =null;
            }
            catch (Exception e)
            {
                Log.e("lvyou",e.getMessage());
            }

        }

        if ( task != null ) {
            try {
                task.cancel();
                task =null;

            } catch (Exception e) {
                Log.e("lvyou", e.getMessage());
            }
        }


    }

    /**
     * Creates the instance lazily while holding the class lock, so concurrent first calls get the
     * same object.
     */
    public static RingPlayer getShareRingPlayer(){
        synchronized(RingPlayer.class){
            if(shareRingPlayer == null){
                shareRingPlayer = new RingPlayer();
            }
        }

        return shareRingPlayer;
    }


    /**
     * Returns true only while no sample file is held.
     */
    public boolean syncStateWithService(){
        return (mSampleFile == null);
    }

    /**
     * Writes nothing when mSampleFile is null, so callers must treat the key as optional.
     */
    public void saveState(Bundle recorderState) {
        if (mSampleFile != null) {
            recorderState.putString(SAMPLE_PATH_KEY, mSampleFile.getAbsolutePath());
        }
    }

    public synchronized void addListenerSelf(OnStateChangedListener listener){
        if(!listenList.contains(listener)){
            listenList.add(listener);
        }
    }

    public synchronized void removeListenerSelf(OnStateChangedListener listener){
        if(listenList.contains(listener)){
            listenList.remove(listener);
        }
    }

    /** * Gets the current playback state. * * @return The current
     * state */
    public synchronized int state() {
        // A live player that is playing always reports 1, whatever the stored status; otherwise
        // the stored status is returned, such as 2 after pausePlayback.
        if (mPlayer == null)
            return 0;
        if (mPlayer.isPlaying())
            return 1;
        else
            return getPlayStatus();
    }



    public synchronized boolean isPlaying(){

        if (mPlayer == null)
            return false;

        if(mPlayer.isPlaying()){
            return true;
        }else{
            return false;
        }
    }

    /** * Returns the amount of time complete in a recording/playback. Default
     * * value is 0. * * @return The amount of time (in seconds) complete for
     * * the current operation */

    public int progress() {
        // Reports a position only when the stored status is 1 or 2; after a stop (3) it returns 0
        // even if a player still exists.
        if ((getPlayStatus() == 1) || (getPlayStatus() == 2)) {
            if (mPlayer != null)
                return mPlayer.getCurrentPosition() / 1000;
            else
                return 0;
        } else {
            return 0;
        }
    }

    /**
     * Falls back to "00:00", unlike the "0:00" used by the other formatting methods.
     */
    public String progressformation()
    {
        String strplaytime = "00:00";

        if ((getPlayStatus() == 1) || (getPlayStatus() == 2)) {
            if (mPlayer != null)
            {
                return AudioUtil.getDurationFormat(mPlayer.getCurrentPosition()/1000);
            }
            else
            {
                return strplaytime;
            }

        } else {
            return strplaytime;
        }

    }

    /**
     * Logs on every call, then returns whole seconds, for example 185,900 ms becomes 185.
     */
    public int Duration() {
        MyApp.saveLog("RingPlayer Duration() called","logttslogtts.txt");
        if (mPlayer != null) {
            MyApp.saveLog("RingPlayer mPlayer.getDuration() =" + mPlayer.getDuration(),"logttslogtts.txt");
            return mPlayer.getDuration() / 1000;
        } else {
            MyApp.saveLog("RingPlayer Duration() is 0" ,"logttslogtts.txt");
            return 0;
        }
    }

    /**
     * Builds "elapsed/total", with each part formatted from whole seconds by
     * AudioUtil.getDurationFormat.
     */
    public String getPlayProgress() {
        String playdur = "0:00";

        if ((getPlayStatus() == 1) || (getPlayStatus() == 2)) {
            if (mPlayer != null)
                playdur = AudioUtil.getDurationFormat((mPlayer.getCurrentPosition() / 1000))
                        + "/" + AudioUtil.getDurationFormat(mPlayer.getDuration() / 1000);
            else
                playdur = "0:00";
        } else {
            playdur = "0:00";
        }
        return playdur;
    }

    public String getNowPlayProgress() {
        String playdur = "0:00";

        if ((getPlayStatus() == 1) || (getPlayStatus() == 2)) {
            if (mPlayer != null)
                playdur = AudioUtil.getDurationFormat((mPlayer.getCurrentPosition() / 1000));
            else
                playdur = "0:00";
        } else {
            playdur = "0:00";
        }
        return playdur;
    }

    /**
     * Remaining time is computed in milliseconds and then truncated, so 180,000 minus 45,300 gives
     * 134 seconds.
     */
    public String getNowPlayProgressLeft() {
        String playdur = "0:00";

        if ((getPlayStatus() == 1) || (getPlayStatus() == 2)) {
            if (mPlayer != null)
                playdur = AudioUtil.getDurationFormat((mPlayer.getDuration() - mPlayer.getCurrentPosition()) / 1000);
            else
                playdur = "0:00";
        } else {
            playdur = "0:00";
        }
        return playdur;
    }

    public String getAllPlayProgress() {
        String playdur = "0:00";


        if ((getPlayStatus() == 1) || (getPlayStatus() == 2)) {
            if (mPlayer != null)
                playdur = AudioUtil.getDurationFormat(mPlayer.getDuration()/ 1000);
            else
                playdur = "0:00";
        } else {
            playdur = "0:00";
        }
        return playdur;
    }

    /**
     * The cast to float keeps a fraction between 0 and 1; integer division would give 0 until the
     * end.
     */
    public float playProgress() {
        if (mPlayer != null) {
            return (((float)mPlayer.getCurrentPosition()) / mPlayer.getDuration());
        } else {
            return 0.0f;
        }
    }

    public File sampleFile() {
        return mSampleFile;
    }


    public boolean getSampleStatus() {
        if (mSampleFile == null) {
            return false;
        }
        return mSampleFile.exists();

    }


    /**
     * Same as the four-argument form with play mode 0.
     */
    public synchronized void startPlayback(String path,String titlename, float base) {
        startPlayback(path,titlename, base, 0);
    }

    /**
     * Restarts the existing player from where it stopped, with no seek, and does nothing when
     * there is no player.
     */
    public synchronized void continuePlayback()
    {
        MyApp.saveLog("continuePlayback called","playwindow.txt");
        if (mPlayer != null)
        {

            MyApp.saveLog("continuePlayback called 1","playwindow.txt");
            mPlayer.start();
            setState(1,"continuePlayback()");
            startTimer();
        }

    }

    /*创建一个MediaPlayer对象以播放语音*/

    public MediaPlayer createMediaPlayer(String path, float base)
    {
        // Prepares synchronously and then starts playback itself. The base argument is a fraction
        // of the duration, so 0.5 on 200,000 ms seeks to 100,000 ms. On failure it tells the
        // listeners through setError and returns null.
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setOnCompletionListener(this);
            mp.setOnErrorListener(this);
            mp.setOnBufferingUpdateListener(this);
            mp.setOnPreparedListener(this);
            mp.prepare();
            if (base > 0.0) {
                mp.seekTo((int) (base * mp.getDuration()));
            }

            // Refreshed before start so timerOut compares against the duration reported for this
            // path.
            audio_duration = 0;
            audio_duration = TourDataTool.getTrueVoiceDuration(path);
            // Cleared so a later onPrepared does not apply a seek left over from an earlier
            // onlinePlay.
            iSeekPlay = 0;
            mp.start();
            mSampleStart = System.currentTimeMillis();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            setError(INTERNAL_ERROR);
            mp = null;
        } catch (IOException e) {
            e.printStackTrace();
            setError(STORAGE_ACCESS_ERROR);
            mp = null;
        }

        return  mp;

    }


    /**
     * If the path matches the current one (ignoring case), an existing player resumes from its own
     * position and base is ignored. A different path pauses and releases the old player before
     * building a new one. If the player cannot be built, the method returns before the timer and
     * the start event.
     */
    public synchronized void startPlayback(String path,String titlename, float base, int strFrom)
    {

        TtsService.getInstance().clearManualPlay();// 清除手动播放标志


        setPlayMode(strFrom,"startPlayback");
        strTitleName = titlename;

        if (currentPlayPath.equalsIgnoreCase(path))
        {
            if (mPlayer != null)
            {
                // Backdates the start time by the position already played, so elapsed-time
                // arithmetic stays correct after a resume.
                mSampleStart = System.currentTimeMillis() - mPlayer.getCurrentPosition();
                mPlayer.start();
                setState(1,"startPlayback");
            }
            else
            {
                mPlayer = createMediaPlayer(path,base);
            }
        }
        else {
            // Updated before the player is built, so it holds the new path even if
            // createMediaPlayer fails.
            currentPlayPath =path;
            if (mPlayer != null)
            {
                // pausePlayback runs its full side effects here (pause event, playLock 2,
                // delayedPlay) before the old player is released.
                pausePlayback();
                clearPlayer();

                mPlayer = createMediaPlayer(path,base);
                mSampleStart = System.currentTimeMillis() ;
                setState(1,"startPlayback1");
            }
            else
            {
                mPlayer = createMediaPlayer(path,base);
            }

        }
        if (mPlayer == null) {
            return;
        }
        startTimer();
        onStartPlayEvent();
    }


    /**
     * Always replays currentPlayPath in mode 1. When paused (state 2), the existing player seeks
     * to the fraction base and resumes; in any other state the player is rebuilt and starts at
     * base.
     */
    public synchronized void startPlayback( float base) {
        setPlayMode(1,"startPlayback");

        if (state() == 2) {
            if (mPlayer != null) {

                // Uses the position from before the seek below, so this start time reflects where
                // playback was, not where it jumps to.
                mSampleStart = System.currentTimeMillis()
                        - mPlayer.getCurrentPosition();
                mPlayer.seekTo((int) (base * mPlayer.getDuration()));
                mPlayer.start();
                setState(1,"startPlayback2");
            } else {
                mPlayer = createMediaPlayer(currentPlayPath,base);

            }

        } else {

            pausePlayback();
            clearPlayer();
            mPlayer = createMediaPlayer(currentPlayPath,base);
            mSampleStart = System.currentTimeMillis();
            setState(1,"startPlayback3");

        }

        if (mPlayer == null) {
            return;
        }
        iSeekPlay = 0;
        onStartPlayEvent();

    }


    /**
     * iSeekPosition is in milliseconds and is applied in onPrepared, which is also where playback
     * starts. Any exception during setup reports STORAGE_ACCESS_ERROR, clears mPlayer and skips
     * the timer and the start event.
     */
    public synchronized void onlinePlay(String url, final int iSeekPosition, String titlename,int nMode) {
        Log.e("test", "onlinePlay url "+url);

        strTitleName = titlename;

        setPlayMode(nMode,"onlinePlay");
        pausePlayback();
        clearPlayer();

        currentPlayPath = url;

        mPlayer = new MediaPlayer();


        try {

            // Looked up from the URL before the data source is set, so timerOut has it from the
            // first tick.
            audio_duration = 0;
            audio_duration = TourDataTool.getTrueVoiceDuration(url);



            mPlayer.setDataSource(url);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnBufferingUpdateListener(this);
            mPlayer.setOnPreparedListener(this);
            iSeekPlay =iSeekPosition;
            mPlayer.prepare();

        } catch (Exception e) {

            e.printStackTrace();
            setError(STORAGE_ACCESS_ERROR);
            Log.e("onlinePlayerror","STORAGE_ACCESS_ERROR"+":"+e.toString());
            MyApp.saveLogAbsolute("onlinePlay"+"  error=" + e.toString(), "a_9_8.txt");
            mPlayer = null;
            return;
        }

        startTimer();
        onStartPlayEvent();
    }

    /**
     * playLock is set to 1 for any prepared player, but seeking and starting happen only for the
     * current mPlayer, so a callback from a replaced player does not start it.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        GlobalParam.playLock.setState(1,"RingPlayer onPrepared()");

        if (null != mp && mp == mPlayer) {
            // Only positive offsets seek; 0 plays from the beginning.
            if ( iSeekPlay > 0 )
            {
                mp.seekTo(iSeekPlay);
            }
            //开始本地震动
            MyApp.getInstance().startNewVibrato();
            //播放
            mp.start();
            mSampleStart = System.currentTimeMillis();
            setState(1,"onPrepared");
        }

    }

    /**
     * True whenever a player object exists, whether it is playing or paused.
     */
    @Override
    public boolean isResumd() {
        if (mPlayer == null)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    /**
     * Releases the player, stops the timer and sets playLock to 0, but leaves the stored status
     * and the listeners untouched.
     */
    @Override
    public void clearManualPlay() {
        if (mPlayer != null)
        {
            if (mPlayer.isPlaying())
            {
                mPlayer.pause();
            }
            mPlayer.release();
            mPlayer = null;
        }
        stopTimer();
        GlobalParam.playLock.setState(0,"tts clearManualPlay()");
    }

    /**
     * With a player, cancels the pending delayed task, signals resume and marks status and
     * playLock as 1 before restarting. Without one, it records 2 in both instead.
     */
    public void resumePlay() {
        if (mPlayer != null)
        {
            //取消资源申请
            clearDelayedTask();
            onSpeakResumedEvent();
            setPlayStatus(1,"RingPlayer resumePlay");
            GlobalParam.playLock.setState(1,"RingPlayer resumePlay()");
            mPlayer.start();
            startTimer();
        }else
        {
            setPlayStatus(2,"RingPlayer resumePlay");
            GlobalParam.playLock.setState(2,"RingPlayer resumePlay()");
        }


    }


    /**
     * With no player it only records status 0, with no events. Otherwise it stops the timer, marks
     * status 2, fires the pause event, clears notifications, stops UI updates, sets playLock to 2
     * and calls delayedPlay.
     */
    public synchronized void pausePlayback() {
        if (mPlayer == null) {
            setState(0,"pausePlayback1");
            return;
        }
        stopTimer();
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        setState(2,"pausePlayback2");
        onPauseEvent();


        //取消震动
        MyApp.getInstance().clearAllNotify();
        //关闭界面更新
        MyApp.getInstance().mStopUiUpdate = true;
        //释放播放资源
        GlobalParam.playLock.setState(2,"RingPlayer pausePlayback()");
        delayedPlay();
    }

    /**
     * Releases the player and drops the reference; when there is no player it sets status 0
     * instead. The timer is left running.
     */
    private void clearPlayer() {
        if (mPlayer == null) {
            setState(0,"clearPlayer");
            return;
        }

        mPlayer.release();

        mPlayer = null;
    }

    /**
     * Releases the player and marks status 3. playLock is set to 3 only when
     * MyApp.canCollectionPlayNext() is false. If the app has just finished the TTS error audio, it
     * restarts the app. onStopEvent then stops the timer and tells the listeners.
     */
    public synchronized void stopPlayback(String strFrom) {

        MyApp.saveLog("RingPlayer stopPlayback  strFrom="+ strFrom, "autoTourControl.log");



        clearPlayer();
        setState(3,"stopPlayback1");
        //取消震动
        MyApp.getInstance().clearAllNotify();
        //关闭界面更新
        MyApp.getInstance().mStopUiUpdate = true;
        //强制释放

        if (!MyApp.canCollectionPlayNext())
        {
            GlobalParam.playLock.setState(3,"RingPlayer stopPlayback()");
        }


        if ( currentPlayPath.equalsIgnoreCase(DefinitionAdv.getTtsErrorAudioPath()))
        {
            MyApp.getInstance().restartApp();
        }

        onStopEvent();
    }


    /**
     * Repeats stopPlayback's release, status and lock steps, but skips the error-audio restart and
     * onStopEvent, so the listeners are not told and the timer keeps running.
     */
    public synchronized void resetPlayback(String strFrom) {

        MyApp.saveLog("RingPlayer resetPlayback  strFrom="+ strFrom, "autoTourControl.log");
        clearPlayer();
        setState(3,"stopPlayback1");
        //取消震动
        MyApp.getInstance().clearAllNotify();
        //关闭界面更新
        MyApp.getInstance().mStopUiUpdate = true;
        //强制释放

        if (!MyApp.canCollectionPlayNext())
        {
            GlobalParam.playLock.setState(3,"RingPlayer stopPlayback()");
        }

    }
    /**
     * Logs the caller, then runs stopPlayback.
     */
    public void stop(String strFrom)
    {
        MyApp.saveLog("RingPlayer stop  strFrom="+ strFrom, "autoTourControl.log");
        stopPlayback("ringplayer stop()");

    }

    /**
     * stop already runs onStopEvent, so the listeners receive onOnlinePlayStop twice before the
     * error. Returning true marks the error as handled, so MediaPlayer does not also call
     * onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("onlinePlayerror","onError called ");
        this.stop("onError");
        onStopEvent();
        setError(STORAGE_ACCESS_ERROR);
        return true;
    }

    /**
     * Records the last TTS play time and sets playLock to 1. It then gives each listener
     * currentPlayPath, restarts the polling timer and fires the base start event.
     */
    public synchronized void  onStartPlayEvent()
    {
        //设置上次TTS播放时间
        GlobalParam.lastTtsPlayTimer = System.currentTimeMillis();

        //设置播放状态
        GlobalParam.playLock.setState(1,"RingPlayer onStartPlayEvent()");


        for (int i=0;i<listenList.size();i++)
        {
            if (listenList.get(i)!=null)
            {
                listenList.get(i).onOnlinePlayStart(currentPlayPath);
            }


        }
        startTimer();
        onSpeakStartEvent();

    }

    public synchronized void onPauseEvent()
    {

        onSpeakPauseEvent();
    }

    /**
     * Stops polling before notifying, so no progress event follows the stop.
     */
    public synchronized void onStopEvent()
    {
        stopTimer();

        for (int i=0;i<listenList.size();i++)
        {
            if (listenList.get(i)!=null)
            {
                listenList.get(i).onOnlinePlayStop();
            }
        }


        onSpeakStopEvent();
    }

    /**
     * Stops and releases first; the result of MyApp.CollectionPlayNext() only decides which log
     * line is written.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        stop("onCompletion");


        if (MyApp.CollectionPlayNext()) {
            MyApp.saveLog("RingPlayer stopPlayback() MyApp.CollectionPlayNext()","autoTourControl.log");

        }
        else
        {
            MyApp.saveLog(MyApp.getTimeShort()+ "  delayedPlay：", "2015-10-19.log");
        }



    }

    /**
     * An unchanged state returns early after logging, so setPlayStatus only sees real transitions.
     */
    public void setState(int state,String strFrom){

        MyApp.saveLog("Ringplayer setState  strFrom="+ strFrom, "autoTourControl.log");
        MyApp.saveLog("Ringplayer setState  state="+ state +" mState="+ getPlayStatus(), "autoTourControl.log");

        if (state == getPlayStatus()){
            return;
        }
        setPlayStatus(state,"ringplay setState..");

    }

    /**
     * Not synchronized, unlike the other methods that walk listenList.
     */
    public void setError(int error){
        for (int i=0;i<listenList.size();i++)
        {
            if (listenList.get(i)!=null)
            {
                listenList.get(i).onError(error);
            }

        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {

    }


    // Interface definitions
    /** * Interface used to allow the user of RingPlayer to be notified of * state
     * changed events. */
    public interface OnStateChangedListener {
        public void onStateChanged(int state);
        /**
         * Receives currentPlayPath, which may be a local path or a URL.
         */
        public void onOnlinePlayStart(String strFileName);
        /**
         * Called from onStopEvent.
         */
        public void onOnlinePlayStop();
        public void onPauseEvent(String path, float pause);
        /**
         * Within this class, only INTERNAL_ERROR and STORAGE_ACCESS_ERROR are sent.
         */
        public void onError(int error);
    }


}
