/*
 * Carries one image download's settings and builds its request URL from a shared base plus type
 * and md5.
 */
package com.quarilia.sanyatourism.runnable;

import com.quarilia.sanyatourism.service.NetWorkTools;

public class DownImageObject {
	public int id = 0;
	public int type = 0;
	public String md5 = "";
	public String savePath = "";
	public String downUrl = "";
	public ImageDownloadRunnable.OnImageDownloadListener listener = null;

	public DownImageObject() {

	}

	public String getUrl() {
		String url = NetWorkTools.getImageUrl();
		// Appended with no separator, so the base string's own ending decides how these parameters
		// join.
		url += "type=" + type + "&md5=" + md5;
		return url;
	}
}
