/*
 * Plain holder that pairs an int status code with the local File of a downloaded image.
 */
package com.quarilia.sanyatourism.total.imagedownloader;

import java.io.File;

/**
 * 图片下载结果：状态码和本地文件
 */
public class ImageDownloadStatus {
	private int status;
	private File file;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
