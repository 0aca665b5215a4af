/*
 * Plays a prompt tone, and optionally a background track, from the app's resource folder, using
 * one MediaPlayer at a time. startDiDongPlay builds the tone path and hands it to startPlay.
 * startPlay releases any previous player, builds a new one with this object as every callback, and
 * prepares it; onPrepared then starts playback at reduced volume. When a track completes,
 * onCompletion recognises the tone by comparing currentPlayUrl with the tone path. It then
 * notifies the listener and, depending on a stored preference, moves on to the background track or
 * stops.
 */
package com.quarilia.sanyatourism.tts;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;

import java.io.File;

public class TtsSound implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnBufferingUpdateListener, 
		MediaPlayer.OnPreparedListener {
	// 播放器
	private MediaPlayer mPlayer = null;
	// 播放文件路径
	private String currentPlayUrl = "";
	// 播放结束后的事件
	private OnTtsSoundChangedListener mChangeListener = null;
	final Handler handler = new Handler();
	/** 播放结束时间匿名接口定义 */
	public interface OnTtsSoundChangedListener {
		/** 播放信号声完成后的事件 */
		abstract void onTtsSoundPlayStop();
	}
	public TtsSound() {
		super();
	}
	/** 传入事件接口 */
	public TtsSound(OnTtsSoundChangedListener listener) {
		super();

		// 设置事件接口
		setTtsSoundChangedListener(listener);

	}

	public void setTtsSoundChangedListener(OnTtsSoundChangedListener listener) {
		mChangeListener = listener;
	}
	
	/**
	 * 开始播放提示音
	 */
	public void startTtsSound(){
		this.startDiDongPlay();
	}
	
	/**
	 * 停止播放
	 */
	public void stopTtsSound(){
		stopPlayback();
	}
	
	/**
	 * 暂停播放
	 */
	public void pauseTtsSound(){
		// With no player (never started, stopped, or failed during setup), pause and resume do
		// nothing.
		if(mPlayer!=null){
			this.mPlayer.pause();
		}
	}
	
	/**
	 * 重新播放
	 */
	public void restartTtsSound(){
		if(mPlayer!=null){
			this.mPlayer.start();
		}
	}
	
	/**
     * 启动播放文件。
     */
    public void startPlay(String url)
    {
        MyApp.saveLog("startPlay url " + url, "logtts.txt");
    	// The current player is released first, so only one MediaPlayer exists; a missing file
    	// therefore leaves nothing playing, and currentPlayUrl keeps the earlier path.
    	stopPlayback();
        if (!(new File(url)).exists())
        {
            return;
        }
        // 初始化播放器对象
        mPlayer = new MediaPlayer();
        // 初始化参数
        try{
            MyApp.saveLog("startPlay 1 ", "logtts.txt");
            currentPlayUrl = url;
            MyApp.saveLog("startPlay 2 ", "logtts.txt");
            // Data source, stream type and listeners must all be set while the player is still
            // idle, before prepare() is called.
            mPlayer.setDataSource(url);
            MyApp.saveLog("startPlay 3 ", "logtts.txt");
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            MyApp.saveLog("startPlay 4 ", "logtts.txt");
            mPlayer.setOnCompletionListener(this);
            MyApp.saveLog("startPlay 5 ", "logtts.txt");
            mPlayer.setOnErrorListener(this);
            MyApp.saveLog("startPlay 6 ", "logtts.txt");
            mPlayer.setOnBufferingUpdateListener(this);
            MyApp.saveLog("startPlay 7 ", "logtts.txt");
            mPlayer.setOnPreparedListener(this);
            MyApp.saveLog("startPlay 8 ", "logtts.txt");
            // 准备播放器，准备完成后在onPrepared中启动播放
            mPlayer.prepare();
            MyApp.saveLog("startPlay finished ", "logtts.txt");
        }
        catch (Exception e) {
        	e.printStackTrace();
        	MyApp.saveLog(MyApp.getTimeShort() + " 后台音频播报错误：" + e.getMessage(), "Didong.log");
            // After any setup or prepare failure the field is cleared, so later pause, resume and
            // stop calls behave as if there is no player.
            mPlayer = null;
        }
    }
    
    /** 启动叮咚提示声音 */
    public void startDiDongPlay()
    {
        MyApp.saveLog("-startDiDongPlay() xt ", "logtts.txt");
        String syspath = DefinitionAdv.getResourcefolder() + File.separator + "raw/didong.mp3";
        this.startPlay(syspath);
        startBridge();
    }
    
    /** 启动背景声音 */
    private void startBackgroundPlay()
    {
        String syspath = DefinitionAdv.getResourcefolder() + File.separator + "raw/background.mp3";
        this.startPlay(syspath);
    }
    
    /** 停止播放 */
    private void stopPlayback()
    {
    	if (mPlayer == null)
    		return;
    	
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
    }
    
    /**
     * 叮咚提示声音播放结束
     */
    private void diDongPlayFinish()
    {
        MyApp.saveLog("3 应该是叮咚播放播放结束" + this.currentPlayUrl, "logtts.txt");
        // 执行接口函数。这样做可以让主控制逻辑在播放声音后执行
        if (mChangeListener != null)
        {
        	// The listener runs before the background decision, while the finished tone player
        	// still exists.
        	mChangeListener.onTtsSoundPlayStop();
        }
        
        // Mode 0 is private; the flag defaults to false, so with no stored value the player is
        // stopped after the tone.
        SharedPreferences background_audio_status_share = MyApp.getInstance().getSharedPreferences(
				"ifremind", 0);
		Boolean background_audio_status = background_audio_status_share
				.getBoolean("BG_AUDIO_STATUS_TAG", false);
		if (background_audio_status) {
			// startPlay releases the finished tone player and plays the background track in a new
			// one.
			startBackgroundPlay();
		} else {
			stopPlayback();
		}
    }
	/** 播放完成 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// 先关闭唤醒
        this.stopBridge();
        MyApp.saveLog("2 应该是叮咚播放播放结束" + this.currentPlayUrl, "logtts.txt");
        TtsService ttsService = MyApp.getInstance().getTtsService();
        String syspath = DefinitionAdv.getResourcefolder() + File.separator + "raw/didong.mp3";
        // 如果是叮咚的播放结束
        if (this.currentPlayUrl.equalsIgnoreCase(syspath))
        {
            MyApp.saveLog("2-1 应该是叮咚播放播放结束" + this.currentPlayUrl, "logtts.txt");
            this.diDongPlayFinish();
        }
        // 如果语音服务处于播放状态且当前是背景声音，则重新开始背景声音
        else if (ttsService.getState() == 1 && this.currentPlayUrl.equalsIgnoreCase(DefinitionAdv.getResourcefolder() + File.separator + "raw/background.mp3")){
            // 循环播放背景声音
            if (this.mPlayer != null)
            {
                this.mPlayer.start();
            }
        }
		
	}
	/** 报错 */
	//如果播放器无法播放或出现断链，会触发此方法；
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion; no listener is notified and nothing is released here.
        return true;
	}
	/** 开始播放 */
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// Ignores callbacks from a player that startPlay has since replaced or released, so only
		// the current player is started.
		if (mp == null || mp != mPlayer)
		{
			return;
		}
		
	    // 设置播放声音大小
		mp.setVolume(0.30f, 0.30f);
		// 启动播放
		mp.start();
	}
	/** 播放缓冲 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
	}
	
	/** 开启唤醒 */
    private void startBridge()
    {
    }
    /** 关闭唤醒 */
    private void stopBridge()
    {
    }
	
}
