/*
 * Plays the spoken guide for one tour object at a time, either as recorded audio or as iFlytek
 * speech synthesis of its text, and reports start, progress, pause and stop to listeners. Callers
 * pick a tour with chooseStartPlay or a variant, and startTrueVoicePlay then plays local audio
 * units, fetches audio with AudioPlayAsyncTask, or falls back to offline or online synthesis.
 * getSpeakText supplies the text, setParam the engine settings, and the SynthesizerListener drives
 * setPercent and the stop event. The current tour, synthesizer, timing fields and
 * GlobalParam.playLock are shared by every path, and each stop event clears the current tour.
 */
package com.quarilia.sanyatourism.tts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.quarilia.sanyatourism.ApkXFInstaller;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.PreferencesUtils;
import com.quarilia.sanyatourism.data.ComplexObject;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SceneObject;
import com.quarilia.sanyatourism.data.SubObject;
import com.quarilia.sanyatourism.data.TourDataBase;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.AudioUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;
import com.quarilia.sanyatourism.happytour.utils.RingPlayer;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.util.GuideManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语音播报服务，封装讯飞语音合成及真人音频播放
 */
public class TtsService extends AudioPlayBase implements TtsSound.OnTtsSoundChangedListener {
    /**
     * Created lazily in getInstance(); every caller shares this one service together with its tour
     * object, synthesizer and timers.
     */
    private static TtsService instance;
    /**
     * Starts true and is set to false only by speakPlayError, after a synthesis start has failed.
     */
    public static boolean ttsStatus = true;
    public static final String TTSErrorAction = "TTSErrorAction";
    public static final String TTSErrorQuitAction = "TTSErrorQuitAction";
    public static final String TrueVoicePlay = "TrueVoicePlay";
    /**
     * Set to true by mTtsInitListener when the SDK reports a non-success init code.
     */
    private boolean bInitReady = false;
    // 语音合成器
    private SpeechSynthesizer mSpeechSynthesizer = null;
    /**
     * Used as VOICE_NAME for cloud synthesis of text that OtherUtil.isChinese2 accepts, and as the
     * default voice that setParam sets in cloud mode; being static, a change affects every later
     * online start.
     */
    public static String voicer = "xiaoyu";// 默认发音人
    /**
     * Voice used for cloud synthesis when isChinese2 rejects the text.
     */
    public static String enVoicer = "henry";
    /**
     * Records which player the last start used: the offline synthesis path sets 1, recorded audio
     * sets 2 and online synthesis sets 3; IsTTSMode treats every value but 2 as synthesis.
     */
    private int currentPlayType = 3;
    // 引擎类型（在线还是离线）
    private static String mEngineType = SpeechConstant.TYPE_LOCAL;

    /**
     * The whole null test and setup run under the class lock, so only one instance is ever built.
     * The first call puts play status to 0, clears the tour, zeroes the start time, stamps the
     * last delay timer and clears progress counters; the synthesizer itself is created later, on
     * first use.
     */
    public static TtsService getInstance() {
        synchronized (TtsService.class) {
            if (instance == null) {
                instance = new TtsService();
                instance.setPlayStatus(0, "getInstance");
                instance.mTourData = null;
                instance.startPlayTimer = 0;
                instance.setLastDelayTimer(System.currentTimeMillis());
                instance.initPlayTimer();
                instance.changePlayMode();
            }
        }
        return instance;
    }

    /**
     * True once a synthesizer object exists; whether its initialization succeeded is reported
     * separately through mTtsInitListener.
     */
    public synchronized boolean speechIsInit() {
        return mSpeechSynthesizer != null;
    }

    /**
     * 初始化监听。
     */
    public InitListener mTtsInitListener = new InitListener() {
        // Called by the SDK with the result of createSynthesizer; a success code changes nothing,
        // a failure code is logged and sets bInitReady.
        public void onInit(int code) {
            MyApp.saveLog("mTtsInitListener 初始化：" + code + " bInitReady=" + bInitReady, "logtts.txt");
            if (code != ErrorCode.SUCCESS) {
                Log.e("test", "mTtsInitListener 初始化错误：" + code);
                bInitReady = true;
                MyApp.saveLog("mTtsInitListener 初始化：bInitReady =" + bInitReady, "logtts.txt");
            }
        }
    };

    private TtsService() {
    }

    /**
     * Every synthesizer access in this class goes through here, so the first caller triggers
     * init() and creation waits until speech is needed. It can still return null when creation
     * fails, which is why each caller checks before use; synchronized with reInit so two threads
     * cannot build two synthesizers.
     */
    public synchronized SpeechSynthesizer getSpeechSynthesizer() {
        MyApp.saveLog("getSpeechSynthesizer()  called", "logtts.txt");
        if (mSpeechSynthesizer == null)
        //只有用的时候才初始化
        {
            MyApp.saveLog("mSpeechSynthesizer is null and init called", "logtts.txt");
            init();
        }

        if (mSpeechSynthesizer != null) {
            MyApp.saveLog("finally mSpeechSynthesizer is not null ", "logtts.txt");
        } else {
            MyApp.saveLog("finally mSpeechSynthesizer is still null ", "logtts.txt");
        }

        return mSpeechSynthesizer;
    }

    private ITourData mTourData = null;

    /**
     * Drops the current reference so that init() always builds a fresh synthesizer with the
     * application context.
     */
    public synchronized void reInit() {
        MyApp.saveLog("reInit 重新初始化", "logtts.txt");
        mSpeechSynthesizer = null;
        init();
    }

    /**
     * Puts this service and the shared RingPlayer into status 0 and the global play lock into
     * state 0, so a restarted app begins idle.
     */
    public void appRestartConfig() {
        setPlayStatus(0, "appRestartConfig");//设置为停止播放状态
        RingPlayer.getShareRingPlayer().setPlayStatus(0, "appRestartConfig");
        MyApp.saveLog(MyApp.getTimeShort() + "  appRestartConfig  AutoPlayLock.IDLE_STATE" + GlobalParam.playLock.getState(), "Logzzy1.txt");
        GlobalParam.playLock.setState(0, "TTSService appRestartConfig()");
    }

    /**
     * Acts only when the state is 1, the value set when speaking starts; any other state leaves
     * playback alone.
     */
    public void changePlayMode() {
        //清除掉原来播放的条目
        if (getState() == 1) {
            stopSpeak();
        }
    }

    /**
     * Creates the synthesizer with the application context when none exists; a second call while
     * one exists only logs. Exceptions from createSynthesizer are not caught here, unlike in
     * init(Context).
     */
    public void init() {
        MyApp.saveLog("init() called", "logtts.txt");
        if (mSpeechSynthesizer == null)
        //只有用的时候才初始化
        {
            MyApp.saveLog("init() SpeechSynthesizer.createSynthesizer calledc", "logtts.txt");
            mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(MyApp.getInstance().getApplicationContext(), mTtsInitListener);

            if (mSpeechSynthesizer == null) {
                MyApp.saveLog("warning: after init, mSpeechSynthesizer is still null", "logtts.txt");
            }
        } else {
            MyApp.saveLog("init() mSpeechSynthesizer is not null", "logtts.txt");
        }
    }

    /**
     * Variant for callers holding their own context: a null context or an existing synthesizer
     * skips creation, and any SDK exception is logged to MyApp instead of propagating, leaving the
     * field null so the next getSpeechSynthesizer() tries again through init().
     */
    public void init(Context context) {
        MyApp.saveLog("init(context) called", "logtts.txt");
        if (mSpeechSynthesizer == null && context != null) {
            //只有用的时候才初始化
            try {
                MyApp.saveLog("init(context) SpeechSynthesizer.createSynthesizer calledc", "logtts.txt");

                mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);

                if (mSpeechSynthesizer == null) {
                    MyApp.saveLog("1 warning: after init, mSpeechSynthesizer is still null", "logtts.txt");
                }
            } catch (Exception e) {
                e.printStackTrace();
                MyApp.appendLogContext("TTS初始化错误：" + e.getMessage());
            }
            if (mSpeechSynthesizer == null) {
                MyApp.saveLog("2 warning: after init, mSpeechSynthesizer is still null", "logtts.txt");
            }
        } else {
            MyApp.saveLog("init(context) mSpeechSynthesizer is not null", "logtts.txt");
        }
    }

    /**
     * Stops and destroys the synthesizer and clears the field; the next getSpeechSynthesizer()
     * call creates a new one. Does nothing when none exists.
     */
    public void SpeechDestroy() {
        if (null != mSpeechSynthesizer) {
            //退出时释放连接
            mSpeechSynthesizer.stopSpeaking();
            mSpeechSynthesizer.destroy();
            mSpeechSynthesizer = null;
        }
    }

    /**
     * 获取当前播放导览词对应的景点名称
     * 如果播报对象为子对象的话，则要获取景点ID对应的景点
     * 如果播报对象不为子对象的话，则播报的景点为所播报的对象
     *
     * @return TourData （查询到对应的景点）
     */
    public ITourData getTourData() {
        // Null whenever nothing is selected, for example after any stop event has run.
        if (mTourData == null) {
            MyApp.saveLog("getTourData getTourData() mTourData is null", "logtts.txt");
            return null;
        }
        // A sub-object is swapped for the complete record with the same tour id on every call;
        // that lookup may itself return null.
        if (mTourData instanceof SubObject) {
            MyApp.saveLog("getTourData mTourData instanceof SubObject called", "logtts.txt");

            ITourData td = TourDataTool.getCompleteTourDataForId(mTourData.getTourId());
            return td;
        }

        return mTourData;
    }

    /**
     * 设置显示景点导览词来源的对象
     *
     * @param tData mTourData
     */
    public void setTourData(ITourData tData) {
        MyApp.saveLog("setTourData called", "logtts.txt");

        if (tData != null) {
            // Sub-objects are replaced by their complete tour record; if the lookup finds none,
            // mTourData keeps its previous value instead of becoming null.
            if (tData instanceof SubObject) {
                ITourData td = TourDataTool.getCompleteTourDataForId(tData.getTourId());

                if (td != null) {
                    mTourData = td;
                }
            } else {
                MyApp.saveLog("setTourData mTourData being set it=" + tData.getTourName(), "logtts.txt");
                mTourData = tData;
            }
        } else {
            // A null argument clears the selection.
            mTourData = tData;
        }

        // Whatever mTourData now holds is recorded as the last play object, which getObjectIsPlay
        // and getObjectIsPlayStatus compare against.
        setLastPlayObject(mTourData);
    }

    /**
     * 如果景点id在缓存中，则尝试播放
     * 1.先找到对应的tourData
     * 2.开始播放
     *
     * @param tourId
     * @param percentage
     */
    public void chooseStartPlay(int tourId, float percentage, int playModeIn) {
        // Only tours already in allSpotCacheList can be started by id; an unknown id does nothing
        // at all.
        ITourData mTData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tourId);
        if (mTData != null) {
            chooseStartPlay(mTData, percentage, playModeIn);
        }
    }

    /**
     * Last text handed to synthesis; startSpeakEvent and onTtsSoundPlayStop speak it again through
     * startSpeakDirect.
     */
    private String playText = "";

    /**
     * Local-engine synthesis of a tour: the voice name is blanked, the lock set to 4, the play
     * type to 1, then setParam and startSpeak build and speak the text. A null tour or a
     * synthesizer that cannot be created returns with no state change.
     */
    public void startXFofflinePlay(ITourData td) {
        if (td == null) {
            return;
        }

        if (getSpeechSynthesizer() == null) {
            MyApp.saveLog("startXFofflinePlay  getSpeechSynthesizer() = null", "logtts.txt");
            return;
        }

        getSpeechSynthesizer().setParameter(SpeechConstant.VOICE_NAME, "");
        GlobalParam.playLock.setState(4, "TTSService startXFofflinePlay()");
        // 设置合成
        mEngineType = SpeechConstant.TYPE_LOCAL;
        setCurrentPlayType(1);
        //设置参数
        setParam();
        //设置完了之后再利用
        startSpeak(td);
    }


    /**
     * Cloud synthesis of a tour, possible only while MyApp reports a network; without one the lock
     * is released to 0 and a stop event fires so listeners see playback end.
     */
    public void startXFonlinePlay(ITourData td) {
        MyApp.saveLog("startXFonlinePlay 开始", "logtts.txt");
        if (MyApp.getInstance().getNetworkStatus() == true) {
            GlobalParam.playLock.setState(4, "TTSService startXFonlinePlay()");
            // 设置合成
            mEngineType = SpeechConstant.TYPE_CLOUD;
            setCurrentPlayType(3);
            //设置参数
            MyApp.saveLog("startXFonlinePlay 开始 1", "logtts.txt");

            // setParam clears all parameters and sets voicer, so the language-specific voice below
            // must be chosen after it.
            setParam();

            // Read here only to choose the voice; startSpeak calls getSpeakText again for the text
            // actually spoken.
            String strTextBody = getSpeakText(td);
            MyApp.saveLog("startXFonlinePlay td.getTourName()=" + td.getTourName(), "logtts.txt");
            MyApp.saveLog("startXFonlinePlay strTextBody=" + strTextBody, "logtts.txt");

            if (getSpeechSynthesizer() == null) {
                MyApp.saveLog("startXFonlinePlay  getSpeechSynthesizer() = null", "logtts.txt");
                return;
            }

            // Blank text keeps the voicer default from setParam; otherwise text judged Chinese
            // gets voicer and any other text gets enVoicer.
            if (!strTextBody.trim().equals("")) {
                //根據不同的語種設置發音人
                if (OtherUtil.isChinese2(strTextBody)) {
                    getSpeechSynthesizer().setParameter(SpeechConstant.VOICE_NAME, voicer);
                    MyApp.saveLog("TTS startSpeak 发音人设为 " + voicer, "logtts.txt");

                } else {
                    getSpeechSynthesizer().setParameter(SpeechConstant.VOICE_NAME, enVoicer);
                    MyApp.saveLog("TTS startSpeak 发音人设为 " + enVoicer, "logtts.txt");

                }
            }
            //设置完了之后再利用

            startSpeak(td);
        } else {
            MyApp.saveLog("startXFonlinePlay 开始 2", "logtts.txt");

            GlobalParam.playLock.setState(0, "TTSService startXFonlinePlay 2()");

            // This stop event also clears mTourData.
            onSpeakStopEventSelf("startXFonlinePlay");
        }
    }

    /**
     * Main start path for a tour object. Preference order is: continue the audio RingPlayer
     * already holds, play local recorded units, fetch audio asynchronously, and finally synthesize
     * the tour text. TourGuider builds the voice data used by every branch.
     */
    public void startTrueVoicePlay(ITourData animationTour, float percentage) {
        RingPlayer ringPlayer = RingPlayer.getShareRingPlayer();

        String strPlayPath = ringPlayer.currentPlayPath;

        String strAudioPath = animationTour != null ? animationTour.getAudioPath() : null;

        // A negative percentage means continue: if RingPlayer's current path equals this tour's
        // local audio path, playback simply resumes; a different path or a percentage of 0 or more
        // restarts from scratch.
        if (percentage < 0) {
            if (strPlayPath.equals(strAudioPath)) {
                MyApp.saveLog("----> startTrueVoicePlay strPlayPath=" + ringPlayer.currentPlayPath, "playwindow.txt");
                MyApp.saveLog("startTrueVoicePlay strAudioPath=" + animationTour.getAudioPath(), "playwindow.txt");
                MyApp.saveLog("startTrueVoicePlay called td.getAudioUrl()=" + animationTour.getAudioUrl(), "playwindow.txt");

                ringPlayer.continuePlayback();
                return;
            }
        }

        MyApp.saveLog("startTrueVoicePlay called", "playwindow.txt");

        // Reached only after the resume test, which for a null tour compares the play path with
        // null and so never matches.
        if (animationTour == null) {
            return;
        }

        MyApp.saveLog("startTrueVoicePlay called td.getAudioPath()=" + animationTour.getAudioPath(), "logtts.txt");
        MyApp.saveLog("startTrueVoicePlay called td.getAudioUrl()=" + animationTour.getAudioUrl(), "logtts.txt");


        // setTourData may keep the previous tour for an unresolved sub-object, so the checks below
        // use mTourData rather than the argument.
        setTourData(animationTour);

        //是否适合自动播放
        boolean bAutoPlay = true;

        {
            // bAutoPlay, passed to TourGuider.getSpotSpeak, starts true and is turned off for a
            // scene (type 2) in walk mode, for a scene when the app type is 1 and the main tour is
            // a scene too, for a city (0) or country (1), and whenever the play mode is 0.
            if (mTourData.getTourType() == 2 && GlobalParam.isWalkMode()) {
                bAutoPlay = false;
            }

            ITourData CurrentTourData = MyApp.getInstance().getMainTourData("startTrueVoicePlay");

            if (CurrentTourData != null) {
                if (GlobalParam.getCurrentAppType() == 1 && CurrentTourData.getTourType() == 2
                        && mTourData.getTourType() == 2) {
                    bAutoPlay = false;
                }
            }

            if (mTourData.getTourType() == 0) {
                //城市不播
                bAutoPlay = false;
            }

            if (mTourData.getTourType() == 1) {
                //国家不播
                bAutoPlay = false;
            }
        }

        MyApp.saveLog("startTrueVoicePlay getSpotSpeak called getPlayMode()=" + getPlayMode() + " bAutoPlay=" + bAutoPlay, "logtts.txt");

        //手动模式
        if (getPlayMode() == 0) {
            bAutoPlay = false;
        }

        MyApp.saveLog("startTrueVoicePlay getSpotSpeak called ", "logtts.txt");

        String strLang = MyApp.getDefaultSpeaker();

        // Voice data is built from the default speaker language before the guide-UI check, so
        // every branch below shares it.
        final VoiceDataReturn vDataReturn = TourGuider.getSpotSpeak(mTourData, bAutoPlay, strLang);

        // In play mode 1 playback is refused unless the guide UI is active, and all media is
        // stopped instead; the async callback repeats this check because the UI may be left while
        // audio is fetched.
        if (getPlayMode() == 1 && !GuideManager.getInstance().getIsEnterGuideUI()) {
            MyApp.saveLog("这个不能播放 ，跳过去一次， 主要是防止进入导游马上又退回的情况", "ServerConnectionReturn.log");
            MyApp.StopAllMediaPlay("ServerConnectionReturn");
            return;
        }

        Log.e("AudioPlayAsyncTask", "ServerConnectionReturn ServerConnectionReturn  called");

        {
            // mTourData can be null here if a stop event ran since setTourData; the media status
            // is then set offline and nothing plays.
            ITourData iData = mTourData;
            if (iData == null) {
                MyApp.setMediaPlayStatusOffline();
                return;
            }

            Log.e("AudioPlayAsyncTask", "audioPlayAsyncTask ServerConnectionReturn  called" + iData.getTourName());

            //震动
            MyApp.getInstance().startVibrato();

            boolean bAudioExist = iData.isAudioLocalExist();
            Log.e("isAudioLocalExist", "isAudioLocalExist bAudioExist=" + bAudioExist);

            MyApp.saveLogAbsolute("startTrueVoicePlay ", "autoTourControl.log");

            MyApp.getInstance().setCurrentPointTag(mTourData, "startTrueVoicePlay");

            // Local audio plus a playable audio setting lets the recorded units play at once;
            // otherwise the fetch or synthesis branches below are taken.
            if (bAudioExist == true && OtherAppUtil.isAudioPlayable()) {
                //自定义同步音频
                List<VoiceUnit> mplayerList = vDataReturn.getTrueVoiceAll();

                MyApp.saveLog("onClick percentage=" + percentage, "logttslogtts.txt");
                MyApp.saveLog("onClick RingPlayer.getShareRingPlayer().currentPlayPath=" + RingPlayer.getShareRingPlayer().currentPlayPath, "logttslogtts.txt");
                MyApp.saveLog("onClick mplayerList.get(0).getPath()=" + mplayerList.get(0).getPath(), "logttslogtts.txt");

                for (int i = 0; i < mplayerList.size(); i++) {
                    MyApp.saveLog(i + " onClick getPathUrl=" + mplayerList.get(i).getPathUrl() + " " + mplayerList.get(i).getName() + " "
                                    + mplayerList.get(i).getStartTime() + " " + mplayerList.get(i).getEndTime() + " " + mplayerList.get(i).getDuration(),
                            "logttslogtts.txt");
                }

                // Only a single-unit list can start partway. Example: a duration of 200000 from
                // OtherUtil.getDuration and a percentage of 30 give a start time of 200000 * 30 /
                // 100 = 60000, in the same unit getDuration returns. Multi-unit lists keep their
                // own stored times.
                if (mplayerList.size() == 1) {
                    if (percentage > 0) {
                        int iDuration = OtherUtil.getDuration(mplayerList.get(0).getPath());
                        int iStartTime = (int) (iDuration * percentage / 100.0f);

                        MyApp.saveLog("onClick iDuration=" + iDuration, "logttslogtts.txt");
                        MyApp.saveLog("onClick iStartTime=" + iStartTime, "logttslogtts.txt");

                        mplayerList.get(0).setStartTime(iStartTime);
                    }
                }

                MyApp.saveLog("onClick 语音转写 mplayerList.size=" + mplayerList.size(), "logtts.txt");

                // Lock 4 and play type 2 are set before the collection starts, so IsTTSMode
                // reports recorded audio while it plays.
                GlobalParam.playLock.setState(4, "TTSService startTrueVoicePlay()");

                setCurrentPlayType(2);

                MyApp.CollectionPlaySound(mplayerList, playMode);
            } else {
                // Audio is playable but not stored locally: AudioPlayAsyncTask runs with the voice
                // data, and its callback repeats the guide-UI check and the same local-audio or
                // synthesis choice on the data it returns.
                if (OtherAppUtil.isAudioPlayable()) {
                    {
                        new AudioPlayAsyncTask(vDataReturn, new ServerConnectionReturn() {
                            @Override
                            public void ServerConnectionReturn(IOStatusObject obj) {
                                if (getPlayMode() == 1 && !GuideManager.getInstance().getIsEnterGuideUI()) {
                                    MyApp.saveLog("这个不能播放 ，跳过去一次， 主要是防止进入导游马上又退回的情况", "ServerConnectionReturn.log");
                                    MyApp.StopAllMediaPlay("ServerConnectionReturn");
                                    return;
                                }

                                Log.e("AudioPlayAsyncTask", "ServerConnectionReturn ServerConnectionReturn  called");

                                // The callback works on the tour held by the returned voice data,
                                // not on mTourData, which may have changed while the task ran.
                                VoiceDataReturn vDataReturn = obj.getVoiceDataReturn();

                                ITourData iData = vDataReturn.getITourData();
                                if (iData == null) {
                                    MyApp.setMediaPlayStatusOffline();
                                    return;
                                }

                                Log.e("AudioPlayAsyncTask", "audioPlayAsyncTask ServerConnectionReturn  called" + iData.getTourName());

                                //震动
                                MyApp.getInstance().startVibrato();

                                boolean bAudioExist = iData.isAudioLocalExist();

                                Log.e("isAudioLocalExist", "isAudioLocalExist bAudioExist=" + bAudioExist);

                                // If the task left playable local audio, it is played as a unit
                                // collection exactly as in the direct branch above.
                                if (bAudioExist == true && OtherAppUtil.isAudioPlayable()) {
                                    //自定义同步音频
                                    List<VoiceUnit> mplayerList = vDataReturn.getTrueVoiceAll();

                                    MyApp.saveLog("onClick percentage=" + percentage, "logttslogtts.txt");
                                    MyApp.saveLog("onClick RingPlayer.getShareRingPlayer().currentPlayPath=" + RingPlayer.getShareRingPlayer().currentPlayPath, "logttslogtts.txt");
                                    MyApp.saveLog("onClick mplayerList.get(0).getPath()=" + mplayerList.get(0).getPath(), "logttslogtts.txt");

                                    for (int i = 0; i < mplayerList.size(); i++) {
                                        MyApp.saveLog(i + " onClick getPathUrl=" + mplayerList.get(i).getPathUrl() + " " + mplayerList.get(i).getName() + " "
                                                        + mplayerList.get(i).getStartTime() + " " + mplayerList.get(i).getEndTime() + " " + mplayerList.get(i).getDuration(),
                                                "logttslogtts.txt");
                                    }

                                    if (mplayerList.size() == 1) {
                                        if (percentage > 0) {
                                            int iDuration = OtherUtil.getDuration(mplayerList.get(0).getPath());
                                            int iStartTime = (int) (iDuration * percentage / 100.0f);

                                            MyApp.saveLog("onClick iDuration=" + iDuration, "logttslogtts.txt");
                                            MyApp.saveLog("onClick iStartTime=" + iStartTime, "logttslogtts.txt");

                                            mplayerList.get(0).setStartTime(iStartTime);
                                        }
                                    }

                                    MyApp.saveLog("onClick 语音转写 mplayerList.size=" + mplayerList.size(), "logtts.txt");

                                    GlobalParam.playLock.setState(4, "TTSService startTrueVoicePlay()");

                                    setCurrentPlayType(2);

                                    MyApp.CollectionPlaySound(mplayerList, playMode);
                                } else {
                                    //语音合成情况
                                    Log.e("AudioPlayAsyncTask", "audioPlayAsyncTask ServerConnectionReturn  text mode");
                                    MyApp.saveLog("audioPlayAsyncTask ServerConnectionReturn  text mode", "logtts.txt");

                                    // Synthesis fallback: empty text leaves nothing to speak, so
                                    // the media status goes offline.
                                    String tmpText = vDataReturn.getTextBody();
                                    MyApp.saveLog("audioPlayAsyncTask ServerConnectionReturn  text tmpText=" + tmpText, "logtts.txt");

                                    if (tmpText.equals("")) {
                                        MyApp.setMediaPlayStatusOffline();
                                        return;
                                    }

                                    //根據不同的語種選擇離線或在線合成
                                    boolean isChinese = OtherUtil.isChinese2(tmpText);

                                    String strLanguage2 = getOffLineTTSLanguageName();

                                    // With the iFlytek service installed, the offline engine is
                                    // used when the text matches the selected offline accent:
                                    // Chinese text with accent mandarin, or non-Chinese text with
                                    // any other accent, including the empty string returned when
                                    // none is selected. A mismatch, or no installed service, uses
                                    // the online engine.
                                    if (SpeechUtility.getUtility() != null && SpeechUtility.getUtility().checkServiceInstalled() == true) {
                                        MyApp.saveLog("-------------> 检查到迅飞已安装", "logtts.txt");

                                        if (isChinese && strLanguage2.equalsIgnoreCase("mandarin")
                                                || (!isChinese && !strLanguage2.equalsIgnoreCase("mandarin"))
                                                ) {
                                            startXFofflinePlay(iData);
                                        } else {
                                            startXFonlinePlay(iData);
                                        }
                                    } else {
                                        MyApp.saveLog("============> 检查到迅飞没有安装", "logtts.txt");

                                        startXFonlinePlay(iData);
                                    }
                                }
                            }
                        }).execute();
                    }
                } else {
                    //语音合成情况
                    Log.e("AudioPlayAsyncTask", "audioPlayAsyncTask ServerConnectionReturn  text mode");
                    // Audio playback is disabled, so synthesis is chosen at once by the same
                    // language rule, using the voice data built before the guide-UI check.
                    MyApp.saveLog("audioPlayAsyncTask ServerConnectionReturn  text mode", "logtts.txt");

                    String tmpText = vDataReturn.getTextBody();
                    MyApp.saveLog("audioPlayAsyncTask ServerConnectionReturn  text tmpText=" + tmpText, "logtts.txt");

                    if (tmpText.equals("")) {
                        MyApp.setMediaPlayStatusOffline();
                        return;
                    }

                    //根據不同的語種選擇離線或在線合成
                    boolean isChinese = OtherUtil.isChinese2(tmpText);

                    String strLanguage2 = getOffLineTTSLanguageName();

                    if (SpeechUtility.getUtility() != null && SpeechUtility.getUtility().checkServiceInstalled() == true) {
                        MyApp.saveLog("-------------> 检查到迅飞已安装", "logtts.txt");
                        if (isChinese && strLanguage2.equalsIgnoreCase("mandarin")
                                || (!isChinese && !strLanguage2.equalsIgnoreCase("mandarin"))
                                ) {
                            startXFofflinePlay(iData);
                        } else {
                            startXFonlinePlay(iData);
                        }
                    } else {
                        MyApp.saveLog("============> 检查到迅飞没有安装", "logtts.txt");

                        startXFonlinePlay(iData);
                    }
                }

            }
        }
    }

    /**
     * Speaks arbitrary text for a tour. Mode 1 is refused when app auto-play is off. The text is
     * spoken if a network exists or the iFlytek service is installed; otherwise the lock is
     * released and nothing plays. The tour is set only for this call and cleared at the end, which
     * also records null as the last play object.
     */
    public void startTrueVoicePlayByText(ITourData td, String strText, int playModeIn) {
        if (autoModeMatch(playModeIn) == false) {
            return;
        }

        setTourData(td);

        MyApp.saveLog("startTrueVoicePlayByText strText=" + strText, "autoWorldPlayMode.log");

        // Mode 0 is forced whatever playModeIn was; playModeIn only served the auto-mode check
        // above.
        setPlayMode(0, "startTrueVoicePlayByText");//手动播放

        if (MyApp.getInstance().getNetworkStatus() == true) {
            callSpeak(strText);
        } else {
            if (SpeechUtility.getUtility() != null && SpeechUtility.getUtility().checkServiceInstalled() == true) {
                callSpeak(strText);
            } else {
                MyApp.saveLog(MyApp.getTimeShort() + " startTrueVoicePlayByText 设置为0", "2015-10-19.log");

                GlobalParam.playLock.setState(0, "TTSService startTrueVoicePlayByText()");

                MyApp.saveLog(MyApp.getTimeShort() + "  讯飞在线播报，但没有网络，不会播报  AutoPlayLock.IDLE_STATE" + GlobalParam.playLock.getState(), "Logzzy1.txt");
            }
        }

        setTourData(null);
    }

    /**
     * setTtsPara chooses offline or online parameters for the text, then startSpeak(String) resets
     * other media, vibrates and starts. The local engine type preset here stays in force when
     * setOnlinePlay finds no network and changes nothing.
     */
    private void callSpeak(String strText) {
        GlobalParam.playLock.setState(4, "TTSService callSpeak()");

        // 设置合成
        mEngineType = SpeechConstant.TYPE_LOCAL;

        setTtsPara(strText);

        //设置完了之后再利用
        startSpeak(strText);
    }

    /**
     * Same as callSpeak but goes straight to startSpeakDirect, skipping the media reset,
     * empty-text check, vibration and timer reset done by startSpeak(String).
     */
    private void callSpeakNoDingDong(String strText) {
        GlobalParam.playLock.setState(4, "TTSService callSpeak()");

        // 设置合成
        mEngineType = SpeechConstant.TYPE_LOCAL;

        setTtsPara(strText);

        //设置完了之后再利用
        startSpeakDirect(strText);
    }


    /**
     * 不管当前是否在播放
     * 不管什么播放状态
     * 直接播放完全新的导览词
     *
     * @param TData
     * @param percentage float 起始播放百分比
     */
    public void chooseStartPlay(ITourData TData, float percentage, int playModeIn) {
        // Media is reset before the auto-mode check, so even a refused auto request stops other
        // playback.
        MyApp.ResetAllMediaPlay("chooseStartPlay");

        if (autoModeMatch(playModeIn) == false) {
            return;
        }

        // The audio event is reported unless the app is both in simulator mode and inside the
        // guide UI.
        if (!GuideManager.getInstance().getIsSimulator() || !GuideManager.getInstance().getIsEnterGuideUI()) {
            AudioPlayUtil audioPlayUtil = new AudioPlayUtil();
            audioPlayUtil.checkAndReportAudioEvent(TData);
        }

        MyApp.saveLog("chooseStartPlay playModeIn 1 =" + playModeIn, "Logsort.txt");

        removeDelayedTask();

        //暂停当前的播放
        if (MyApp.isMediaPlaying()) {
            // Pausing rather than stopping also runs pauseSpeak's delayedPlay step.
            pauseSpeak();
        }

        MyApp.saveLog("after StopAllMediaPlay", "Logsort.txt");

        setTourData(TData);

        // A null or unresolved tour ends here with the lock at 0 and a stop event instead of
        // reaching startTrueVoicePlay.
        if (mTourData == null) {
            Log.e("playwindow", "chooseStartPlay mTourData is null");

            GlobalParam.playLock.setState(0, "TTSService chooseStartPlay()");

            //如果没有播的，设置为停止状态
            onSpeakStopEventSelf("chooseStartPlay");

            return;
        }

        MyApp.saveLog("chooseStartPlay mTourData is not null", "Logsort.txt");

        setPlayMode(playModeIn, "chooseStartPlay");

        // The lock is set to 4 before handing off; the paths startTrueVoicePlay calls set it again
        // as they start.
        GlobalParam.playLock.setState(4, "TTSService chooseStartPlay1()");

        //开始播放
        startTrueVoicePlay(mTourData, percentage);
    }

    /**
     * 设置播报表示层对象，即设置本对象数据，但不开始播报
     *
     * @param objSet 需要设置的对象
     */
    public void chooseStartPlayInit(ITourData objSet, int playModeIn) {
        // Prepares a tour as current without starting any sound; a null tour returns before
        // anything is paused or changed.
        if (objSet == null) {
            return;
        }

        {
            //子景点对象需要根据id找一下完整的景点

            ITourData findObj = null;

            // If the lookup fails the sub-object itself goes to setTourData, which tries the same
            // lookup again and then keeps the previous tour.
            if (objSet instanceof SubObject) {
                findObj = TourDataTool.getCompleteTourDataForId(objSet.getTourId());
            }

            if (findObj != null) {
                objSet = findObj;
            }
        }

        // Delayed tasks are cleared first; pauseSpeak below calls delayedPlay again.
        removeDelayedTask();

        //暂停当前的播放
        if (getPlayStatus() == 1) {
            pauseSpeak();
        }

        //语音合成停止一下
        stopSpeak_TTS();

        setTourData(objSet);

        if (mTourData == null) {
            GlobalParam.playLock.setState(0, "TTSService chooseStartPlayInit()");

            //如果没有播的，设置为停止状态
            onSpeakStopEventSelf("chooseStartPlayInit");

            return;
        }

        setPlayMode(playModeIn, "chooseStartPlayInit");

        GlobalParam.playLock.setState(4, "TTSService chooseStartPlayInit1()");

        // Type 2 marks recorded audio as the expected player, so IsTTSMode returns false until a
        // synthesis path changes it.
        setCurrentPlayType(2);
    }

    /**
     * Streams a tour's audioUrl through RingPlayer from offset 0. A null tour or a null URL
     * releases the lock and fires a stop event; an empty URL is not checked and is passed on.
     */
    public void StartOnlinePlay(ITourData TData, float percentage, int playModeIn) {
        removeDelayedTask();

        if (getPlayStatus() == 1) {
            pauseSpeak();
        }

        if (TData == null) {
            GlobalParam.playLock.setState(0, "TTSService StartOnlinePlay()");

            //如果没有播的，设置为停止状态
            onSpeakStopEventSelf("StartOnlinePlay");

            return;
        }

        setTourData(TData);

        {
            String audioUrl = TData.getAudioUrl();

            if (audioUrl == null) {
                GlobalParam.playLock.setState(0, "TTSService StartOnlinePlay1()");

                //如果没有播的，设置为停止状态
                onSpeakStopEventSelf("StartOnlinePlay1");

                return;
            }

            setPlayMode(playModeIn, "StartOnlinePlay");

            GlobalParam.playLock.setState(4, "TTSService StartOnlinePlay2()");

            int offset = 0;
            // The title comes from mTourData, just set from TData; for a sub-object it is the
            // complete record when the lookup succeeded.
            RingPlayer.getShareRingPlayer().onlinePlay(audioUrl, offset, mTourData.getTourName(), playModeIn);
        }
    }

    /**
     * When the stored PlayModeKey preference is 2, progress comes from RingPlayer; for any other
     * value the synthesis percent from setPercent is returned.
     */
    public float playProgress() {
        if (PreferencesUtils.getInt(MyApp.getInstance().getApplicationContext(), ApkXFInstaller.PlayModeKey) == 2) {
            return RingPlayer.getShareRingPlayer().playProgress();
        } else {
            return percent;
        }
    }

    /**
     * Stops every player that may be active: a unit collection first, then either synthesis, which
     * also fires the stop event and clears mTourData, or, when synthesis is not speaking, the
     * RingPlayer.
     */
    public void stopSpeak() {
        if (MyApp.CollectionIsPlaying()) {
            MyApp.CollectionStopSound("TtsService stopSpeak");
        }

        if (getSpeechSynthesizer() != null && getSpeechSynthesizer().isSpeaking()) {
            getSpeechSynthesizer().stopSpeaking();

            onSpeakStopEventSelf("stopSpeak");

        } else if (RingPlayer.getShareRingPlayer().isResumd()) {
            RingPlayer.getShareRingPlayer().stopPlayback("TTSService stopSpeak()");
        }
    }

    /**
     * Stops synthesis only, without stop events and without touching mTourData or the other
     * players.
     */
    public void stopSpeak_TTS() {
        if (getSpeechSynthesizer() != null && getSpeechSynthesizer().isSpeaking()) {
            getSpeechSynthesizer().stopSpeaking();
        }
    }

    /**
     * True if synthesis is speaking; otherwise whatever RingPlayer reports.
     */
    public boolean isResumd() {
        if (getSpeechSynthesizer() != null && getSpeechSynthesizer().isSpeaking()) {
            return true;
        }
        return RingPlayer.getShareRingPlayer().isResumd();
    }

    /**
     * Pauses each of the three players that is active; only a synthesis pause fires
     * onSpeakPauseEventSelf. delayedPlay runs afterwards in every case.
     */
    public void pauseSpeak() {
        MyApp.saveLog(MyApp.getTimeShort() + " 暂停播放：", "2015-10-19.log");

        if (MyApp.CollectionIsPlaying()) {
            MyApp.CollectionPauseSound("TtsService pauseSpeak");
        }

        RingPlayer ringPlayer = RingPlayer.getShareRingPlayer();
        if (ringPlayer.isResumd()) {
            ringPlayer.pausePlayback();
        }

        if (getSpeechSynthesizer() != null && getSpeechSynthesizer().isSpeaking()) {
            getSpeechSynthesizer().pauseSpeaking();
            onSpeakPauseEventSelf();
        }

        delayedPlay();
    }

    /**
     * Status 1 and lock 1 are set first, then the first player found is resumed in the order
     * collection, RingPlayer, synthesis. If none can resume, both go back to 0 and false is
     * returned; for a collection the result of CollectionResumeSound is returned.
     */
    public boolean resumeSpeak() {
        clearDelayedTask();

        boolean ret = true;

        setPlayStatus(1, "resumeSpeak");

        {
            GlobalParam.playLock.setState(1, "resumeSpeak()");
        }

        RingPlayer ringPlayer = RingPlayer.getShareRingPlayer();

        if (MyApp.CollectionIsResumd("tts resumeSpeak")) {

            ret = MyApp.CollectionResumeSound("tts resumeSpeak");

        } else if (ringPlayer.isResumd()) {
            ringPlayer.resumePlay();
        } else if (getSpeechSynthesizer() != null && getSpeechSynthesizer().isSpeaking()) {
            getSpeechSynthesizer().resumeSpeaking();
            onSpeakResumedEvent();
        } else {
            setPlayStatus(0, "resumeSpeak");
            GlobalParam.playLock.setState(0, "resumeSpeak error");
            ret = false;
        }

        return ret;
    }

    /**
     * Restarts at a given percentage. Tours flagged with audio start RingPlayer there; otherwise
     * synthesis resumes after the start time is rebased, or, when it is not speaking, the tour
     * restarts from 0 in mode 0. The start event fires first in both cases.
     */
    public void resumeSpeak(float percent) {
        onSpeakStartEvent();

        if (mTourData != null && mTourData.isAudioFlag() && OtherAppUtil.isAudioPlayable()) {
            {
                RingPlayer.getShareRingPlayer().startPlayback(percent);
            }
        } else {
            // Rebasing on the seconds already played keeps setPercent's elapsed time continuous
            // across the pause.
            resetStartTime();

            if (getSpeechSynthesizer() != null) {
                Boolean isAudiostatus = MyApp.getInstance().
                        getSharedPreferences("ifremind", Context.MODE_PRIVATE).
                        getBoolean("BG_AUDIO_STATUS_TAG", false);

                if (getSpeechSynthesizer().isSpeaking()) {
                    getSpeechSynthesizer().resumeSpeaking();
                } else {
                    // With mTourData null, chooseStartPlay ends in a stop event and nothing is
                    // spoken.
                    chooseStartPlay(mTourData, 0.0f, 0);
                }
            }
        }
    }

    //////以下语音合成器调用成分//////////


    /**
     * 开始实际播放
     */
    public void startSpeak(String strText) {
        // Other media is reset and the speak head cleared before the text is checked, so even
        // empty text stops other playback. Non-empty text is stored in playText, timers are
        // cleared and startSpeakEvent speaks it.
        Log.e("test", "-----> startSpeak " + strText);

        MyApp.ResetAllMediaPlay("startSpeak");

        DefinitionAdv.setSpeakHead("");

        playText = strText;

        MyApp.appendLogContext("startSpeak " + playText);

        if (playText.length() < 1) {
            MyApp.appendLogContext("startSpeak tts 文本为空返回  ");
            return;
        }

        MyApp.getInstance().startNewVibrato();

        initPlayTimer();
        startSpeakEvent();
    }

    /**
     * 开始实际播放
     */
    public void startSpeak(ITourData td) {
        // Text under 10 characters after trimming counts as nothing to say: a brief of "  Hi  "
        // trims to 2 characters, so the lock is released and a stop event fires instead of
        // speaking.
        DefinitionAdv.setSpeakHead("");

        MyApp.saveLogAbsolute("startSpeak started", "autoTourControl.log");

        playText = getSpeakText(td);

        MyApp.saveLog("-----> finally 开始播报  playText= " + playText, "logtts.txt");

        if (playText.trim().length() < 10) {
            GlobalParam.playLock.setState(0, "TTSService startSpeak()");

            onSpeakStopEventSelf("startSpeak");
            return;
        }

        initPlayTimer();
        startSpeakEvent();
    }


    /**
     * 获取当前的广播文本
     *
     * @param iTData
     * @return 播报文本
     */
    public static String getSpeakText(ITourData iTData) {
        // Manual mode (0) speaks the tour's TTS brief as is. Otherwise a scene in walk mode uses
        // the scene's own TTS text, a city or country uses the brief, and any other tour gets
        // TourGuider's direction, a space and CRLF, then the brief. A null tour yields an empty
        // string.
        String strTextBody = "";

        if (iTData != null) {
            String tempText = iTData.getTtsBrief();

            MyApp.saveLog("-----> startSpeak " + iTData.getTourName() + " " + tempText, "logtts.txt");

            if (getInstance().getPlayMode() == 0) {
                MyApp.saveLog("-----> playMode == TtsServcie.PLAY_MODE_MANUAL called ", "logtts.txt");

                strTextBody = tempText;
            } else {
                MyApp.saveLog(" else called " + " iTData.getTourType()=" + iTData.getTourType() + " GlobalParam.isWalkMode()=" + GlobalParam.isWalkMode(), "logtts.txt");

                // The cast relies on type 2 objects being SceneObject instances.
                if (iTData.getTourType() == 2 && GlobalParam.isWalkMode()) {
                    MyApp.saveLog("iTData.getTourType() == ObjectTypeIdList.Scene && GlobalParam.isWalkMode() called ", "logtts.txt");
                    strTextBody = ((SceneObject) iTData).getScene_tts();
                } else if (iTData.getTourType() == 0) {
                    MyApp.saveLog("iTData.getTourType() == ObjectTypeIdList.City called ", "logtts.txt");
                    strTextBody = tempText;
                } else if (iTData.getTourType() == 1) {
                    MyApp.saveLog("iTData.getTourType() == ObjectTypeIdList.COUNTRY called ", "logtts.txt");
                    strTextBody = tempText;
                } else {
                    boolean isAutoPlay = GlobalParam.getAppAutoPlay();

                    boolean bGuideLine = OtherAppUtil.isDirectionNeeded(isAutoPlay, iTData);

                    // The direction is written in the language detected from the brief;
                    // OtherAppUtil decides from the auto-play flag and tour whether guidance is
                    // needed.
                    String strLangType = OtherUtil.getLangType(tempText);

                    String strDir = TourGuider.getDirection(iTData, isAutoPlay, strLangType, bGuideLine);

                    strTextBody = strDir + " \r\n" + tempText;
                }
            }
        } else {
            strTextBody = "";
        }

        boolean isAutoPlay = GlobalParam.getAppAutoPlay();

        // The ad words are added only to non-empty text when recorded audio is not playable and
        // auto-play is on. The counter test comes last and uses post-increment, so it advances
        // only when the earlier conditions hold and passes while the value read is at most 2; from
        // 0 that is three times.
        if (strTextBody != null && strTextBody.trim().length() > 0 &&
                OtherAppUtil.isAudioPlayable() == false && isAutoPlay && MyApp.iTTSads++ <= 2) {
            //前几次播报追加广告语
            Context context = MyApp.getInstance().getApplicationContext();
            strTextBody += OtherAppUtil.getLangStr("tts_ad_words");
        }


        return strTextBody;
    }

    // 百分比
    int percent = 0;

    //语音播放错误，弹出提示
    static int errorNum = 0;//错误播放次数

    /**
     * Handles a failed synthesis start: notifications are cleared, UI updates stopped, a stop
     * event fired, TTSErrorQuitAction broadcast, errorNum reset and ttsStatus set to false.
     */
    public void speakPlayError() {
        //打断解说，停止进度条前进
        MyApp.getInstance().clearAllNotify();
        MyApp.getInstance().mStopUiUpdate = true;

        onSpeakStopEventSelf("speakPlayError");

        if (MyApp.getInstance().getApplicationContext() == null) {
            MyApp.appendLogContext("MyApp.getInstance().getApplicationContext() is null ");
        }

        MyApp.appendLogContext("sendBroadcast called " + errorNum);

        if(mTourData != null)
        {
            GlobalParam.getInstance().removeForId(mTourData.getTourId());
        }

        Intent intent = new Intent(TTSErrorQuitAction);
        MyApp.getInstance().sendBroadcast(intent);

        errorNum = 0;

        //播放错误提示音，没有提示音文件则重启应用
        String audioPath = DefinitionAdv.getTtsErrorAudioPath();
        File file = new File(audioPath);
        // The error tone plays through RingPlayer only when its file exists; without it the app is
        // restarted.
        if(file.exists())
        {
            RingPlayer.getShareRingPlayer().onlinePlay(audioPath,0,"",0);
        }
        else
        {
            MyApp.getInstance().restartApp();
        }


        ttsStatus = false;
    }

    /**
     * Speaks the stored playText, so callers must set it first, as both startSpeak overloads do.
     */
    public void startSpeakEvent() {
        startSpeakDirect(playText);
    }

    /**
     * Wall-clock milliseconds treated as the moment speaking began; setPercent measures elapsed
     * time from it, and resetStartTime shifts it back by the seconds already played.
     */
    long startPlayTimer = 0;

    /**
     * Core synthesis start. Delayed tasks are cleared, the lock set to 4 and every player stopped
     * before startSpeaking; stopSpeak fires a stop event, clearing mTourData, only if synthesis
     * was already speaking. A synthesizer that cannot be created returns with the lock still at 4.
     */
    public void startSpeakDirect(String strNewText) {
        clearDelayedTask();

        GlobalParam.playLock.setState(4, "TTSService startSpeakNoDingDong()");

        stopSpeak();

        int code = -1;
        percent = 0;

        if (getSpeechSynthesizer() == null) {
            MyApp.saveLog("startSpeakDirect  getSpeechSynthesizer() = null", "logtts.txt");
            return;
        }

        // mTtsListener receives the begin, progress and completion callbacks for this utterance.
        code = getSpeechSynthesizer().startSpeaking(strNewText, mTtsListener);

        MyApp.saveLog("TTS startSpeak:" + playText + " code " + code, "logtts.txt");

        // Code 0 marks status 1 at once; any other code goes to speakPlayError.
        if (code == 0) {
            setPlayStatus(1, "startSpeakDirect");
        } else {
            speakPlayError();

            MyApp.appendLogContext("TTS speakPlayError  code " + code);
        }
    }

    public int getPercent() {
        return percent;
    }

    /**
     * Example: with currentPlayTimer at 40 the start time becomes now minus 40000 ms, so the next
     * setPercent sees 40 seconds already elapsed; with 0 it is simply now.
     */
    public void resetStartTime() {
        if (currentPlayTimer > 0) {
            startPlayTimer = System.currentTimeMillis() - currentPlayTimer * 1000;
        } else {
            startPlayTimer = System.currentTimeMillis();
        }
    }

    public void setStartTime(long startTime) {
        this.startPlayTimer = startTime;
    }

    /**
     * Clears the duration estimate, elapsed seconds, refresh counter and percent; runs on every
     * new synthesis start and again in onSpeakBegin.
     */
    private void initPlayTimer() {
        playSumTimer = 0;        //播放全部时间长度
        currentPlayTimer = 0;    //当前已经播放的时间长度
        analysisNum = 0;        //全长换算频次
        percent = 0;
    }

    /**
     * Estimated total speaking time in seconds, derived from elapsed time and percent in
     * setPercent.
     */
    public int playSumTimer = 0;        //播放全部时间长度
    /**
     * Seconds since startPlayTimer, updated on each progress callback.
     */
    public int currentPlayTimer = 0;    //当前已经播放的时间长度
    /**
     * Counts how often setPercent has refreshed playSumTimer; compared against the percent modulo
     * 20.
     */
    public int analysisNum = 0;        //全长换算频次

    public int getPlaySumTimer() {
        return playSumTimer;
    }

    public int getCurrentPlayTimer() {
        return currentPlayTimer;
    }

    /**
     * Formatted by AudioUtil; "00:00" when the estimate is not above the elapsed time, for example
     * before any progress.
     */
    public String getDisplayPlayTimerLeft() {
        String strValue = "00:00";//剩余时间

        int leftVale = playSumTimer - currentPlayTimer;//剩余时间

        if (leftVale > 0) {
            strValue = AudioUtil.getDurationFormat(leftVale);
        }

        return strValue;
    }

    /**
     * "00:00" until at least one whole second has been measured.
     */
    public String getDisplayPlayTimer() {
        String strValue = "00:00";

        if (currentPlayTimer > 0)
        {
            strValue = AudioUtil.getDurationFormat(currentPlayTimer);
        }

        return strValue;
    }

    public String getDisplaySumPlayTimer() {
        String strValue = "00:00";

        if (playSumTimer > 0)
        {
            strValue = AudioUtil.getDurationFormat(playSumTimer);
        }

        return strValue;
    }

    /**
     * Progress values below 1 are ignored, so percent and the timers keep their last values.
     */
    public void setPercent(int percentIn) {
        if (percentIn < 1) {
            return;
        }

        percent = percentIn;
        onSpeakProgressEventSelf(percentIn);

        long passTimer = System.currentTimeMillis() - startPlayTimer;

        //根据已播放时长和百分比估算总时长
        if (percent > 0) {
            // Total seconds = elapsed ms / percent * 0.1. Example: 30000 ms at 25 percent gives
            // 30000 / 25 = 1200, times 0.1 = 120 seconds. The first positive percent always sets
            // it.
            int iSum = ((int) (passTimer / percent * 0.1f));
            if (playSumTimer < 1) {
                playSumTimer = iSum;
            }

            int iTmpSpanVal = 20;

            // Example: at 25 percent, 25 % 20 = 5 exceeds 0, so the total is refreshed and
            // analysisNum becomes 1; at 41 percent, 1 does not exceed 1, so it is kept.
            if (percentIn % iTmpSpanVal > analysisNum) {
                {
                    playSumTimer = iSum;
                }

                analysisNum++;
            }

            currentPlayTimer = (int) (passTimer / 1000);
        }

        // Listeners of this class already got the raw percent above; the base-class event gets
        // percent, elapsed seconds and total seconds.
        onSpeakProgressEvent(this.percent, currentPlayTimer, playSumTimer);
    }
    //////以下播放状态处理//////////

    public void onSpeakProgressEventSelf(int percentIn) {
        // Null entries are skipped; listeners are called in the order they were added.
        for (int i = 0; i < listenList.size(); i++) {
            if (listenList.get(i) != null) {
                listenList.get(i).onSpeakProgress(percentIn);
            }
        }
    }

    /**
     * Status 2 and lock 2 are set before listeners and the base-class pause event run.
     */
    public synchronized void onSpeakPauseEventSelf() {
        setPlayStatus(2, "onSpeakPauseEventSelf");
        GlobalParam.playLock.setState(2, "TTSService onSpeakPauseEventSelf()");

        for (int i = 0; i < listenList.size(); i++) {
            if (listenList.get(i) != null) {
                listenList.get(i).onSpeakPause();
            }
        }

        onSpeakPauseEvent();
    }

    private void removeDelayedTask() {
        clearDelayedTask();
    }

    /**
     * Sets status 3, clears the current tour, then tells listeners and the base class. Every stop
     * path goes through here, so getTourData returns null afterwards until a tour is set again.
     */
    public synchronized void onSpeakStopEventSelf(String from) {
        setPlayStatus(3, "onSpeakStopEventSelf");

        if (mTourData != null) {
            synchronized (mTourData) {
                mTourData = null;
            }
        }

        for (int i = 0; i < listenList.size(); i++) {
            if (listenList.get(i) != null) {
                listenList.get(i).onSpeakStop();
                MyApp.saveLog(" listenList：onSpeakStop called i" + i, "tttstoptest.log");
            }
        }

        onSpeakStopEvent();
    }

    /**
     * Fired from the synthesizer's onSpeakBegin: status 1 and lock 1 are set before listeners and
     * the base-class start event run.
     */
    public synchronized void onSpeakStartEventSelf() {
        setPlayStatus(1, "onSpeakStartEventSelf");
        GlobalParam.playLock.setState(1, "TTSService onSpeakStartEvent()");

        for (int i = 0; i < listenList.size(); i++) {
            if (listenList.get(i) != null) {
                listenList.get(i).onSpeakStart();

                MyApp.saveLog(" onSpeakStart called i" + i, "tttstoptest.log");
            }
        }

        onSpeakStartEvent();
    }


    /**
     * Callbacks delivered to subscribers registered with addListenerSelf.
     */
    public interface OnTtsStateChangedListener {
        public void onSpeakPause();

        public void onSpeakResumed();

        public void onSpeakStart();

        public void onSpeakProgress(int percent);

        public void onSpeakStop();
    }

    private List<OnTtsStateChangedListener> listenList = new ArrayList<OnTtsStateChangedListener>();

    /**
     * Adding the same listener twice has no effect; changes are synchronized with the pause, stop
     * and start event methods that walk the list.
     */
    public synchronized void addListenerSelf(OnTtsStateChangedListener listen) {
        if (listenList.contains(listen) == false) {
            listenList.add(listen);
        }
    }

    public synchronized void removeListenerSelf(OnTtsStateChangedListener listen) {
        if (listenList.contains(listen) == true) {
            listenList.remove(listen);
        }
    }

    /**
     * 合成回调监听。
     */
    public SynthesizerListener mTtsListener = new SynthesizerListener() {
        // The start time is stamped when audio actually begins, so time spent preparing synthesis
        // is not counted in the progress estimates.
        @Override
        public void onSpeakBegin() {
            setStartTime(System.currentTimeMillis());
            initPlayTimer();
            onSpeakStartEventSelf();
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
        }

        // Only play progress is used; buffering and SDK pause and resume callbacks are ignored,
        // since pauseSpeak and resumeSpeak fire those events themselves.
        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            setPercent(percent);
        }

        // Runs on normal end and on error; both clear notifications, stop UI updates and fire the
        // stop event, but only an error also puts the lock to 0.
        @Override
        public void onCompleted(SpeechError error)
        {
            MyApp.getInstance().clearAllNotify();
            MyApp.getInstance().mStopUiUpdate = true;

            if (error == null)
            {
                MyApp.saveLog(MyApp.getTimeShort() + " onCompleted ", "2015-10-19.log");

                onSpeakStopEventSelf("onCompleted");
            }
            else
            {
                MyApp.saveLog(MyApp.getTimeShort() + " onCompleted error " + error.getErrorCode(), "2015-10-19.log");

                GlobalParam.playLock.setState(0, "TTSService onCompleted error");

                onSpeakStopEventSelf("onCompleted error");
            }
        }

        // For event type 21001 the current synthesizer reference is dropped and init() creates a
        // new one.
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            if (21001 == eventType)
            {
                mSpeechSynthesizer = null;
                //重新初始化
                init();
            }
        }
    };

    /**
     * Same value as getPlayStatus, read under this object's lock.
     */
    public synchronized int getState() {
        return getPlayStatus();
    }

    /**
     * Returns false only for empty text. The offline engine is chosen when the iFlytek service is
     * installed and the text matches the selected accent; every other case goes to setOnlinePlay.
     * Example: English text with accent mandarin is a mismatch, so online parameters are set.
     */
    private boolean setTtsPara(String strText) {
        MyApp.saveLog("audioPlayAsyncTask ServerConnectionReturn  text strText=" + strText, "logtts.txt");

        if (strText.equals("")) {
            return false;
        }

        boolean isChinese = OtherUtil.isChinese2(strText);

        String strLanguage2 = getOffLineTTSLanguageName();

        MyApp.saveLog("setTtsPara ------------->  strLanguage=" + strLanguage2, "logtts.txt");
        MyApp.saveLog("setTtsPara ------------->  isChinese=" + isChinese, "logtts.txt");

        if (SpeechUtility.getUtility() != null && SpeechUtility.getUtility().checkServiceInstalled() == true) {
            MyApp.saveLog("setTtsPara -------------> 检查到迅飞已安装 strLanguage=" + strLanguage2, "logtts.txt");

            if ((isChinese && strLanguage2.equalsIgnoreCase("mandarin")) ||    //中文播中文
                    ((!isChinese && !strLanguage2.equalsIgnoreCase("mandarin")))
                    ) {
                setOfflinePlay();
                return true;
            }
        } else {
            MyApp.saveLog("============> 检查到迅飞没有安装", "logtts.txt");
        }


        setOnlinePlay(strText);
        return true;
    }

    /**
     * Same parameter steps as startXFofflinePlay without speaking: blank voice, lock 4, local
     * engine, play type 1, then setParam.
     */
    private void setOfflinePlay() {
        MyApp.saveLog("setOfflinePlay() called", "logtts.txt");

        if (getSpeechSynthesizer() == null) {
            MyApp.saveLog("setOfflinePlay  getSpeechSynthesizer() = null", "logtts.txt");
            return;
        }

        getSpeechSynthesizer().setParameter(SpeechConstant.VOICE_NAME, "");

        GlobalParam.playLock.setState(4, "TTSService setOfflinePlay()");
        // 设置合成
        mEngineType = SpeechConstant.TYPE_LOCAL;
        setCurrentPlayType(1);
        //设置参数
        setParam();
    }


    /**
     * Without a network nothing is set, and the previous engine type and play type remain.
     */
    private void setOnlinePlay(String strText) {
        MyApp.saveLog("setOnlinePlay() called", "logtts.txt");

        if (MyApp.getInstance().getNetworkStatus() == true) {
            if (getSpeechSynthesizer() == null) {
                MyApp.saveLog("setOnlinePlay  getSpeechSynthesizer() = null", "logtts.txt");
                return;
            }

            // 设置合成
            mEngineType = SpeechConstant.TYPE_CLOUD;
            setCurrentPlayType(3);
            //设置参数
            setParam();

            if (!strText.trim().equals("")) {
                //根據不同的語種設置發音人
                if (OtherUtil.isChinese2(strText)) {
                    getSpeechSynthesizer().setParameter(SpeechConstant.VOICE_NAME, voicer);
                    MyApp.saveLog("TTS startSpeak 发音人设为 " + voicer, "logtts.txt");
                } else {
                    getSpeechSynthesizer().setParameter(SpeechConstant.VOICE_NAME, enVoicer);
                    MyApp.saveLog("TTS startSpeak 发音人设为 " + enVoicer, "logtts.txt");
                }
            }

        }
    }

    /**
     * 参数设置
     */
    public void setParam() {
        // Applies mEngineType to the synthesizer. All parameters are cleared first, so anything
        // set before this call, such as VOICE_NAME, is lost and callers set the voice afterwards.
        MyApp.saveLog("----------------------> setParam() called", "logtts.txt");

        if (getSpeechSynthesizer() == null) {
            MyApp.saveLog("setParam  getSpeechSynthesizer() = null", "logtts.txt");
            return;
        }

        // 清空参数
        getSpeechSynthesizer().setParameter(SpeechConstant.PARAMS, null);

        // A local request with SpeechUtility reporting the service not installed stores
        // PlayModeKey as 3 and switches to the cloud engine; when SpeechUtility is null the local
        // request is kept.
        if (mEngineType == SpeechConstant.TYPE_LOCAL) {

            if (SpeechUtility.getUtility() != null && SpeechUtility.getUtility().checkServiceInstalled() == false) {
                PreferencesUtils.putInt(ApkXFInstaller.PlayModeKey, 3);
                mEngineType = SpeechConstant.TYPE_CLOUD;
            }
        }

        // Cloud mode: speed, pitch and volume are each set to 50 and the stream type to 3, with
        // voicer as the default voice.
        if (mEngineType.equals(SpeechConstant.TYPE_CLOUD)) {
            // 设置合成
            getSpeechSynthesizer().setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);

            //设置发音人
            getSpeechSynthesizer().setParameter(SpeechConstant.VOICE_NAME, voicer);

            //设置合成语速
            getSpeechSynthesizer().setParameter(SpeechConstant.SPEED, "50");
            //设置合成音调
            getSpeechSynthesizer().setParameter(SpeechConstant.PITCH, "50");
            //设置合成音量
            getSpeechSynthesizer().setParameter(SpeechConstant.VOLUME, "50");
            //设置播放器音频流类型
            getSpeechSynthesizer().setParameter(SpeechConstant.STREAM_TYPE, "3");

            MyApp.saveLog("SpeechConstant.TYPE_CLOUD 初始化了", "logtts.txt");

        } else {
            MyApp.saveLog("SpeechConstant.TYPE_LOCAL 初始化了", "logtts.txt");

            // 设置引擎
            getSpeechSynthesizer().setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL);
            // 设置本地合成发音人为空
            getSpeechSynthesizer().setParameter(SpeechConstant.VOICE_NAME, "");

        }
    }

    /**
     * When the TtsSound clip finishes, the stored playText is spoken.
     */
    @Override
    public void onTtsSoundPlayStop() {
        startSpeakEvent();
    }

    /**
     * Pauses rather than stops synthesis, releases the lock to 0 and clears the tour directly,
     * without the stop event or listener calls.
     */
    @Override
    public void clearManualPlay() {
        if (getSpeechSynthesizer() != null && getSpeechSynthesizer().isSpeaking()) {
            getSpeechSynthesizer().pauseSpeaking();
        }

        GlobalParam.playLock.setState(0, "tts clearManualPlay()");

        mTourData = null;
    }

    public int getCurrentPlayType() {
        return currentPlayType;
    }

    public void setCurrentPlayType(int currentPlayType) {
        this.currentPlayType = currentPlayType;
    }


    /**
     * Reads the play type through MyApp's TtsService rather than this object; any type but 2
     * counts as synthesis.
     */
    public boolean IsTTSMode() {
        if (MyApp.getInstance().getTtsService().getCurrentPlayType() != 2) {
            return true;//TTS合成语音
        } else {
            return false;
        }
    }

    /**
     * Returns the accent of the first offline TTS resource marked selected, read from
     * SpeechUtility's TTS parameter as JSON with ret, then result.tts as an array of entries
     * holding selected and accent. A null SpeechUtility, non-zero ret or no selected entry gives
     * an empty string.
     */
    public static String getOffLineTTSLanguageName() {

        if (SpeechUtility.getUtility() == null) return "";

        String offlineResource = SpeechUtility.getUtility().getParameter(SpeechConstant.TTS);
        Log.e("yuji", "checkLocalResourceTTS resource=" + offlineResource);

        JSONObject resource = null;
        try {
            resource = new JSONObject(offlineResource);

            // 识别项
            int ret = resource.getInt("ret");

            // Example: entries with selected "0" and then "1" return the accent of the second.
            if (ret == 0) {
                // 相应项的值
                JSONArray asrArray = resource.getJSONObject("result").optJSONArray("tts");
                if (asrArray != null) {
                    Log.e("yuji", "checkLocalResourceTTS resource=  asrArray.length() " + asrArray.length());

                    for (int icnt = 0; icnt < asrArray.length(); icnt++) {
                        String select = (String) asrArray.getJSONObject(icnt).get("selected");

                        Log.e("yuji", "checkLocalResourceTTS resource= " + icnt + " select=" + select);

                        String language = (String) asrArray.getJSONObject(icnt).get("accent");

                        if (select.equals("1")) {
                            return language;
                        }
                    }
                } else {
                    // The ENG_ASR engine settings page is opened when the tts array is missing and
                    // on any parse or cast error below; the method then returns an empty string.
                    SpeechUtility.getUtility().openEngineSettings(SpeechConstant.ENG_ASR);
                }
            }
        } catch (Exception e) {
            SpeechUtility.getUtility().openEngineSettings(SpeechConstant.ENG_ASR);
        }

        return "";
    }

    /**
     * 检查播放模式和自动播报标记是否吻合
     *
     * @param playModeIn 播放模式
     * @return 不吻合时返回false
     */
    public static boolean autoModeMatch(int playModeIn) {
        // Only play mode 1 depends on the app auto-play flag; every other mode, 0 included,
        // matches.
        if (playModeIn == 1) {
            boolean isAutoPlay = GlobalParam.getAppAutoPlay();

            MyApp.saveLog("检查是否  playmode 和 自动播报 标记吻合  isAutoPlay=" + isAutoPlay + " playModeIn=" + playModeIn, "autoTourControl.log");

            if (isAutoPlay == false) {
                MyApp.saveLog("标记不吻合 退出  chooseStartPlay" + isAutoPlay + " playModeIn=" + playModeIn, "autoTourControl.log");
                return false;
            }
        }

        return true;
    }

    /**
     * True only while media is playing and tData equals the current tour.
     */
    public boolean getTourDataPlayStatus(TourDataBase tData) {
        if (tData != null && MyApp.isNowMediaPlaying()) {
            if (mTourData != null && mTourData.equals(tData)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps TourDataBase and ComplexObject instances; any other type yields null and so never
     * counts as playing.
     */
    public static Object getUseObject(Object obj) {
        if (obj instanceof TourDataBase || obj instanceof ComplexObject) {
            return obj;
        }

        return null;
    }

    /**
     * Compares against the last play object recorded by setTourData, whether or not any media is
     * playing now.
     */
    public static boolean getObjectIsPlay(Object obj) {
        if (obj != null) {
            Object useObj = getUseObject(obj);

            if (useObj != null) {
                Object lastObj = AudioPlayBase.getLastPlayObject();

                if (lastObj != null && lastObj.equals(useObj)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same comparison as getObjectIsPlay, but also requires MyApp.isNowMediaPlaying().
     */
    public static boolean getObjectIsPlayStatus(Object obj) {
        if (obj != null && MyApp.isNowMediaPlaying()) {
            Object useObj = getUseObject(obj);

            if (useObj != null) {
                Object lastObj = AudioPlayBase.getLastPlayObject();

                if (lastObj != null && lastObj.equals(useObj)) {
                    return true;
                }
            }
        }

        return false;
    }
}
