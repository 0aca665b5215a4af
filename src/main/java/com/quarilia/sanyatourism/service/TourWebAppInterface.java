/*
 * Starts or stops playback of a footprint recording through the shared RingPlayer.
 */
package com.quarilia.sanyatourism.service;

import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.RingPlayer;
import com.quarilia.sanyatourism.trace.TraceLine;

// 足迹页面的录音播放
public class TourWebAppInterface {

    // 播放（bPlay 为 false 时停止）足迹中时间戳为 timeStamp 的录音
    public static void footAudioPlay(String timeStamp, TraceLine traceLine, boolean bPlay) {
        if (bPlay) {
            // The path is the trace line's folder plus the timestamp and ".amr"; traceLine is read
            // only when playing.
            String path = DefinitionAdv.getTraceLineFolder(traceLine) + timeStamp + ".amr";
            RingPlayer.getShareRingPlayer().onlinePlay(path, 0, traceLine.getLineTitle(), 0);
        } else {
            RingPlayer.getShareRingPlayer().stopPlayback("footAudioPlay");
        }
    }
}
