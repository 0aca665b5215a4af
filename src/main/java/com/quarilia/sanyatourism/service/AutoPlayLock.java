/*
 * Holds the auto-play state under the object's lock, so all threads see a consistent value; each
 * change is logged with the old state, the new state and the reason.
 */
package com.quarilia.sanyatourism.service;

import com.quarilia.sanyatourism.MyApp;

/**
 * 自动播报的状态：0 空闲，1 播放中，2 暂停，3 停止，4 准备播放
 */
public class AutoPlayLock {
    private int state = 0;

    public synchronized int getState() {
        return state;
    }

    public synchronized void setState(int state, String reason) {
        MyApp.saveLog("AutoPlayLock " + this.state + " -> " + state + " " + reason, "AutoPlayLock.log");
        this.state = state;
    }
}
