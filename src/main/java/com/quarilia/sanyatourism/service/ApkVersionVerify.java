/*
 * Enqueues one download and returns at once; the system service writes the file, not this class.
 */
package com.quarilia.sanyatourism.service;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

// 用系统 DownloadManager 下载新版 apk 到 getExternalFilesDir("DownLoad")，返回下载 id
public class ApkVersionVerify {
    public static long downLoadApk(Context context, String title, String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        // The APK MIME type marks the finished file as an installable package, and the
        // notification stays visible after the download completes.
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, "DownLoad", fileName);
        return ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
