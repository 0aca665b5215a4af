/*
 * Downloads an image from an arbitrary URL into a temporary file, checks that the file decodes as
 * an image, and only then moves it to the requested path. Admission works as in the id-based image
 * downloader: static currentTask and inDownTask maps are keyed by the MD5 of the URL and guarded
 * by class-level synchronization. deleteTask frees a slot and launches one parked task. Every
 * admitted run ends by broadcasting NewImageDownAction with the URL, whether or not the image was
 * saved.
 */
package com.quarilia.sanyatourism.runnable;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.utils.DebugTool;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NewImageDownloadRunnable implements Runnable {
    public static final String NewImageDownAction = "NewImageDownAction";
    public static final String NewImageDownActionUrl = "NewImageDownActionUrl";
    /**
     * Because addcurrentTask tests for more than this, currentTask can hold five entries before
     * new requests are parked.
     */
    public static final int maxDownTask = 4;

    /**
     * Running downloads, keyed by the MD5 of the URL; the same key also names the temp file.
     */
    private static HashMap<String, DownImageObject> currentTask = new HashMap<String, DownImageObject>();

    /**
     * Clears only the parked queue; running downloads are unaffected.
     */
    public static synchronized void clearInDownTask() {
        inDownTask.clear();
    }

    private static HashMap<String, DownImageObject> inDownTask = new HashMap<String, DownImageObject>();

    public static void startTask(String downUrl, String savePath) {
        MyApp.getCachedThreadPool().execute(new NewImageDownloadRunnable(downUrl, savePath));
    }

    private final String downUrl;
    private final String savePath;

    /**
     * Frees this URL's slot, then starts the first parked entry in HashMap iteration order, which
     * need not be the oldest. The restarted task is a new runnable that must pass admission again.
     */
    public static synchronized void deleteTask(String downUrl) {
        String rtDownMd5 = MD5Util.getStringMd5(downUrl);
        if (currentTask.containsKey(rtDownMd5)) {
            currentTask.remove(rtDownMd5);
        }
        if (inDownTask.size() < 1) {
            return;
        }
        if (inDownTask.size() > 0) {
            Iterator<Map.Entry<String, DownImageObject>> it = inDownTask.entrySet().iterator();
            String removeId = "";
            DownImageObject NextTask = null;
            if (it.hasNext()) {
                Map.Entry<String, DownImageObject> entry = it.next();
                removeId = entry.getKey();
                NextTask = entry.getValue();
            }

            inDownTask.remove(removeId);
            MyApp.getCachedThreadPool()
                    .execute(new NewImageDownloadRunnable(NextTask.downUrl, NextTask.savePath));
        }
    }

    /**
     * True means the caller may download now. A full table parks the request. A URL that is
     * already running is dropped, not parked, so its caller only hears of completion through the
     * running copy's broadcast.
     */
    public static synchronized boolean addcurrentTask(DownImageObject ItemVideo) {
        if (ItemVideo == null) {
            return false;
        }
        if (currentTask.size() > maxDownTask) {
            addinDownTask(ItemVideo);
            return false;
        }

        String rtDownMd5 = MD5Util.getStringMd5(ItemVideo.downUrl);
        if (currentTask.containsKey(rtDownMd5)) {
            return false;
        }
        currentTask.put(rtDownMd5, ItemVideo);
        return true;
    }

    /**
     * Parks at most one entry per URL key; repeated requests return false.
     */
    public static synchronized boolean addinDownTask(DownImageObject itemVideoDown) {
        if (itemVideoDown == null) {
            return false;
        }
        String rtDownMd5 = MD5Util.getStringMd5(itemVideoDown.downUrl);
        if (inDownTask.containsKey(rtDownMd5)) {
            return false;
        }
        inDownTask.put(rtDownMd5, itemVideoDown);

        return true;
    }


    public NewImageDownloadRunnable(String downUrl, String savePath) {
        this.downUrl = downUrl;

        this.savePath = savePath;
    }

    @Override
    public void run() {
        DownImageObject itemVideoDown = new DownImageObject();
        itemVideoDown.downUrl = downUrl;
        itemVideoDown.savePath = savePath;
        // A rejected run never entered currentTask, so it returns without calling deleteTask and
        // without a broadcast.
        if (!addcurrentTask(itemVideoDown)) {
            return;
        }


        // Two requests for the same URL would share this temp file name, but admission lets only
        // one of them run at a time.
        String tempName = MD5Util.getStringMd5(downUrl);
        String downFullName = DefinitionAdv.getImageTempPath() + tempName;
        File tempFile = new File(downFullName);
        boolean success = false;
        InputStream is = null;
        try {
            // Any leftover file from an earlier attempt with the same URL is removed before
            // writing.
            if (tempFile.exists()) {
                tempFile.delete();
            }

            URL url = new URL(downUrl);
            is = url.openConnection().getInputStream();// 根据URL爬数据

            // Copies the stream in 1 KB chunks until read returns -1 at end of stream.
            byte[] buf = new byte[1024];
            int len = -1;
            OutputStream os = new FileOutputStream(tempFile);
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.close();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure is written to the log file and leaves success false, so nothing is moved
            // to savePath.
            MyApp.saveLog(MyApp.getTimeShort() + "  图片下载错误：  " + e.getMessage(), "Logzzy1.txt");
            success = false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The slot is freed before the file is checked and renamed, so a parked download can start
        // while this one is still moving its file.
        deleteTask(downUrl);
        if (success) {
            Log.e("test", "@@@@检查图片下载是否成功  " + savePath);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile reads only the image header and fills
            // outWidth and outHeight without allocating pixels. If the file cannot be decoded,
            // both are set to -1.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(downFullName, opts);
            if ((opts.outWidth > 0 && opts.outHeight > 0)) {
                MyApp.saveLog(MyApp.getTimeShort() + "  图片下载成功复制到目录 ：  " + savePath, "Logzzy1.txt");
                // Only a file with positive width and height reaches savePath; otherwise it stays
                // under the temp path.
                tempFile.renameTo(new File(savePath));
            }
            DebugTool.getElapseTime("下载成功 downUrl=" + downUrl);
        }


        // Sent after every admitted run, whether it failed or not. The intent carries only the URL
        // and no success flag, so receivers have to look at savePath to learn whether the image
        // arrived.
        Intent inAdv = new Intent(NewImageDownAction);
        inAdv.putExtra(NewImageDownActionUrl, downUrl);
        MyApp.getInstance().sendBroadcast(inAdv);
    }
}
