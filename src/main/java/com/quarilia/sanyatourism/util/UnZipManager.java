/*
 * Opens each named asset, adds up their available() byte counts into one total, and gives each
 * stream, with the output path and file name at the same index, a running offset and that total,
 * to an UnZipMainThread. Progress callbacks are sent on to the optional Handler as formatted
 * messages, and the other callbacks are only logged.
 */
package com.quarilia.sanyatourism.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 解压缩管理类
 */
public class UnZipManager {

    public static void unZipFileList(List<String> inList, List<String> outPathList, List<String> outFileList,
                                     Handler handler, String formatInfo) {
        List<Integer> integers = new ArrayList<>();
        List<String> longs = new ArrayList<>();
        List<InputStream> inputStreams = new ArrayList<>();
        // Sum of available() over every asset that opened; the same total is passed to each
        // UnZipMainThread as the shared batch size.
        int allupTonum = 0;
        String basePath = "file:///android_asset/";
        InputStream in = null;
        for (int i = 0; i < inList.size(); i++) {
            try {
                String zipitme = basePath + inList.get(i);
                in = MyApp.getInstance().getAssets().open(inList.get(i));
                allupTonum += in.available();
                int ii = (int) (in.available() * 1.5f);
                integers.add(ii);
                inputStreams.add(in);
            } catch (Exception e) {

            }
        }
        // Carried forward: each task starts from the offset field read back from the task built
        // before it.
        long offset = 0;
        for (int i = 0; i < inputStreams.size(); i++) {
            UnZipMainThread unZipMainThread = new UnZipMainThread(inputStreams.get(i), outPathList.get(i), outFileList.get
                    (i), offset,
                    allupTonum, new UnZipMainThread.ZipListener() {
                @Override
                public void zipSuccess() {
                    Log.e("UnZipManager", "zipSuccess ");
                }

                @Override
                public void zipStart() {
                    Log.e("UnZipManager", "zipStart ");
                }

                @Override
                public void zipProgress(int progress) {
                    if (handler != null) {
                        // Capped so this path never reports 100; for example, a progress of 100 is
                        // sent as 99.
                        if (progress >= 100) {
                            progress = 99;
                        }
                        Message message = handler.obtainMessage();
                        message.what = progress;
                        // formatInfo is a MessageFormat pattern whose {0} receives the progress;
                        // for example, "Unzipping {0}%" with 42 gives "Unzipping 42%".
                        message.obj = MessageFormat.format(formatInfo, progress);
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void zipFail() {
                    Log.e("UnZipManager", "zipFail ");
                }
            });
            offset = unZipMainThread.offset;
            Log.e("UnZipManager", "1111 " );
        }
    }

}
