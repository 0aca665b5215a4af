package com.quarilia.sanyatourism.trace;

/**
 * 跟踪行为分类：0 图片，1 音频，2 笔记，3 视频
 */
public class TraceActionType {
	public final static  int TraceImage=0;
	public final static  int TraceAudio=1;
	public final static  int TraceNote=2;
	public final static  int TraceVideo=3;
}
