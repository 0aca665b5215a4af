/*
 * One range-triggered announcement record, kept Serializable. Its identity is tagId alone.
 * createPointTag fills the id, name and speech status; parent and object type start at -1, and the
 * speech flags and prompt count start at false and 0.
 */
package com.quarilia.sanyatourism.rangeaudio;

import java.io.Serializable;

/**
 * 范围触发播报的一条记录：对象、所属、名称、分数、场内/场外是否已播、是否播报
 */
public class PointTag implements Serializable {
    private static final long serialVersionUID = 1L;

    private int tagId;
    private int parentId = -1;
    //1 景点，2 景区，3 城市
    private int objectType = -1;
    private String playName = "";
    private double tourScore = 0;
    private boolean inSceneSpeech = false;
    private boolean outSceneSpeech = false;
    private boolean speechStatus = false;
    //已经提示过的次数
    private int notificationNum = 0;

    /**
     * Factory method. All other fields keep their defaults: parentId -1, objectType -1, score 0.
     * Callers set them afterwards through the setters.
     */
    public static PointTag createPointTag(int tagId, String playName, boolean speechStatus) {
        PointTag tag = new PointTag();
        tag.tagId = tagId;
        tag.playName = playName;
        tag.speechStatus = speechStatus;
        return tag;
    }

    public boolean isEqualTo(PointTag other) {
        // Two tags with the same tagId match whatever their names or flags, and null gives false.
        // equals is not overridden, so Java collections still compare instances by identity.
        return other != null && tagId == other.tagId;
    }

    public void addNotification() {
        // Adds one to the prompt count; this class sets no upper bound.
        notificationNum++;
    }

    public int getTagId() {
        return tagId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public String getPlayName() {
        return playName;
    }

    public void setPlayName(String playName) {
        this.playName = playName;
    }

    public void setTourScore(double tourScore) {
        this.tourScore = tourScore;
    }

    public boolean getInSceneSpeech() {
        return inSceneSpeech;
    }

    public void setInSceneSpeech(boolean inSceneSpeech) {
        this.inSceneSpeech = inSceneSpeech;
    }

    public boolean getOutSceneSpeech() {
        return outSceneSpeech;
    }

    public void setOutSceneSpeech(boolean outSceneSpeech) {
        this.outSceneSpeech = outSceneSpeech;
    }

    public boolean getSpeechStatus() {
        return speechStatus;
    }

    public void setSpeechStatus(boolean speechStatus) {
        this.speechStatus = speechStatus;
    }
}
