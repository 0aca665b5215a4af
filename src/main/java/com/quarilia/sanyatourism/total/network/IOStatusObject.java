/*
 * Mutable result of a server request: status code, raw response text, url, save path, a
 * download-failed flag and optional voice data. The strings start empty rather than null, and the
 * status starts at 0, which is none of the three codes listed below.
 */
package com.quarilia.sanyatourism.total.network;

import com.quarilia.sanyatourism.tts.VoiceDataReturn;

/**
 * 服务器请求的结果：状态（111 成功，222 连接异常，333 服务器返回错误）、返回内容、地址
 */
public class IOStatusObject {
	public String url = "";
	public String savePath = "";
	private int status = 0;
	private String raw = "";
	private boolean downloadFailed = false;
	private VoiceDataReturn voiceDataReturn = null;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRaw() {
		return raw;
	}

	public void setRaw(String raw) {
		this.raw = raw;
	}

	public void setDownloadFailed(boolean downloadFailed) {
		this.downloadFailed = downloadFailed;
	}

	public VoiceDataReturn getVoiceDataReturn() {
		return voiceDataReturn;
	}

	public void setVoiceDataReturn(VoiceDataReturn voiceDataReturn) {
		this.voiceDataReturn = voiceDataReturn;
	}
}
