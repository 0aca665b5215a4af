/*
 * Downloads one file over HTTP on a background thread, resumes from the bytes already on disk and
 * reports through DOWNLOAD_ACTION broadcasts. Call download to set the url, folder and name, then
 * call startDownload. pauseThis clears the shared isStartDownload flag, and the read loop checks
 * that flag before each chunk.
 */
package com.quarilia.sanyatourism.total.download;

import android.content.Context;
import android.content.Intent;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 数据包下载（可断点续传），通过 DOWNLOAD_ACTION 广播通知 DownloadService:
 * action 1 进度 (all, now)，2 下载完毕 (name)，3 中断 (name)
 */
public class SharedDownloader {
	/**
	 * Built once when the class loads, so MyApp must already have an instance at that point.
	 */
	public static final String DOWNLOAD_ACTION = "SHARED_DOWNLOAD_ACTION" + getPackageName();
	public boolean isStartDownload = false;
	private Context context;
	private String url;
	private String path;
	private String name;

	public SharedDownloader(Context context) {
		this.context = context;
	}

	public static String getPackageName() {
		return MyApp.getInstance().getPackageName();
	}

	public void download(String url, String path, String name) {
		this.url = url;
		this.path = path;
		this.name = name;
	}

	public void startDownload() {
		isStartDownload = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A return of 0 means the server refused the request, and in that case no final
				// broadcast is sent.
				int action = runDownload();
				if (action > 0) {
					Intent intent = new Intent(DOWNLOAD_ACTION);
					intent.putExtra("action", action);
					intent.putExtra("name", name);
					context.sendBroadcast(intent);
				}
			}
		}).start();
	}

	public void pauseThis() {
		isStartDownload = false;
	}

	private int runDownload() {
		File file = new File(path, name);
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			long now = file.length();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(ConnectServerObject.ConnectTimeout);
			conn.setReadTimeout(ConnectServerObject.ReadTimeout);
			// Asks only for the missing tail. A 5000-byte partial file sends "bytes=5000-".
			if (now > 0) {
				conn.setRequestProperty("Range", "bytes=" + now + "-");
			}
			int code = conn.getResponseCode();
			// A 200 means the server sent the whole file, so counting restarts at 0 and the file
			// is overwritten instead of appended.
			if (code == 200) {
				now = 0;
			} else if (code != 206) {
				// 服务器拒绝：停在这里，不重试
				isStartDownload = false;
				return 0;
			}
			// With 5000 bytes on disk and a 15000-byte response, all is 20000.
			long all = now + conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file, now > 0);
			byte[] buffer = new byte[8192];
			long lastPercent = -1;
			int len;
			while (isStartDownload && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				now += len;
				// Broadcasts only when the whole percent changes. Of 20000 bytes, reaching 200
				// moves the percent from 0 to 1.
				if (all > 0 && now * 100 / all != lastPercent) {
					lastPercent = now * 100 / all;
					Intent intent = new Intent(DOWNLOAD_ACTION);
					intent.putExtra("action", 1);
					intent.putExtra("all", all);
					intent.putExtra("now", now);
					context.sendBroadcast(intent);
				}
			}
			out.close();
			in.close();
			// The flag is still set only when the stream ended without a pause, so this reports
			// completion. A pause or an exception falls through to action 3.
			if (isStartDownload) {
				isStartDownload = false;
				return 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		isStartDownload = false;
		return 3;
	}
}
