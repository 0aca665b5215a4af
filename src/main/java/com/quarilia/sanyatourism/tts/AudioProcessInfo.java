/*
 * Carries one progress update, the percent, the current position and the total length, to each
 * listener's onSpeakProgress.
 */
package com.quarilia.sanyatourism.tts;

public class AudioProcessInfo {

    public int process;//进度

    public int currentTime;//播放到的时间

    public int duration;//总长度

    public AudioProcessInfo(int process,int currentTime,int duration){
        this.process = process;
        this.currentTime = currentTime;
        this.duration = duration;
    }
}
