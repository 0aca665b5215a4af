/*
 * Holds one playback item as plain fields with getters and setters. getName takes the last segment
 * of path, and getDuration subtracts startTime from endTime in whatever unit callers store.
 */
package com.quarilia.sanyatourism.tts;

import java.io.File;

/**
 * 播放队列中的一段讲解：音频路径或要朗读的文字、下载地址、类型和起止时间
 */
public class VoiceUnit {
	private String path = "";
	private String pathUrl = "";
	//0 真人语音，1 详细说明
	private int type = -1;
	private int startTime = 0;
	private int endTime = 0;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathUrl() {
		return pathUrl;
	}

	public void setPathUrl(String pathUrl) {
		this.pathUrl = pathUrl;
	}

	/**
	 * An empty path gives an empty name.
	 */
	public String getName() {
		return new File(path).getName();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	/**
	 * For start 1500 and end 4000 this gives 2500; it goes negative if end is set below start.
	 */
	public int getDuration() {
		return endTime - startTime;
	}
}
