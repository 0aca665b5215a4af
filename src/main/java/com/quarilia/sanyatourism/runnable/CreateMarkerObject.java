/*
 * Mutable record of one marker job, used as the table entry by both marker runnables; each reads
 * only some fields.
 */
package com.quarilia.sanyatourism.runnable;

public class CreateMarkerObject {

    public int id = 0;
    public String imagePath = "";
    public String savePath = "";

    // 汇点数量显示用
    public int spotNum = 0;

    public int markerType = 0;

    public int complex_num = 0;

    public String title = "";
    public boolean isAudio = false;
}
