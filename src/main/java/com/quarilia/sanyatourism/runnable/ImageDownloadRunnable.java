/*
 * Downloads images on a shared thread pool while limiting how many run at once. Each runnable
 * first registers itself in a static map of active downloads. If that map is already full, it is
 * parked in a static waiting map instead. When a download ends, its slot is freed and one waiting
 * entry is turned back into a new runnable. A finished download can notify an optional listener,
 * followed by an app-wide broadcast carrying the id and save path.
 */
package com.quarilia.sanyatourism.runnable;

import android.content.Intent;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.DataDownTool;
import com.quarilia.sanyatourism.happytour.utils.MD5Util;
import com.quarilia.sanyatourism.service.NetWorkTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ImageDownloadRunnable implements Runnable {
    public static final String ImageDownAction = "ImageDownAction";
    public static final String ImageDownActionId = "ImageDownActionId";
    public static final String ImageDownActionSavePath = "ImageDownActionSavePath";
    private final int tourId;
    private final String md5;
    public static final int maxDownTask = 4;

    /**
     * Active downloads, keyed by the MD5 of the object's URL. All access goes through synchronized
     * static methods, because runnables on different pool threads share this map.
     */
    private static HashMap<String, DownImageObject> currentTask = new HashMap<String, DownImageObject>();

    public static synchronized void clearInDownTask() {
        inDownTask.clear();
    }

    /**
     * Downloads waiting for a free slot, keyed the same way. clearInDownTask drops them all, and
     * each call to deleteTask restarts at most one of them.
     */
    private static HashMap<String, DownImageObject> inDownTask = new HashMap<String, DownImageObject>();

    public static void startTask(int tourId, String md5, String savePath) {
        // Uses type 3, the same value the field initializer gives when no type is passed.
        ImageDownloadRunnable.startTask(tourId, md5, savePath, 3);
    }

    public static void startTask(int tourId, String md5, String savePath, OnImageDownloadListener ItemVideo) {
        MyApp.getCachedThreadPool().execute(new ImageDownloadRunnable(tourId, md5, savePath, ItemVideo));
    }

    public static void startTask(int tourId, String md5, String savePath, int type) {
        MyApp.getCachedThreadPool().execute(new ImageDownloadRunnable(tourId, md5, savePath, type));
    }

    private final String downUrl;
    private final String savePath;
    /**
     * Field initializers run before constructor bodies, so the constructors without a type
     * argument build their URL with this value.
     */
    private int type = 3;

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
            // Takes the first entry in HashMap iteration order, which need not be the order in
            // which entries were queued.
            if (it.hasNext()) {
                Map.Entry<String, DownImageObject> entry = it.next();
                removeId = entry.getKey();
                NextTask = entry.getValue();
            }

            inDownTask.remove(removeId);
            ImageDownloadRunnable nextRunnable = new ImageDownloadRunnable(NextTask.id, NextTask.md5, NextTask.savePath, NextTask.type);
            // This constructor has no listener parameter, so the queued listener is copied over by
            // hand.
            nextRunnable.mOnImageDownloadListener = NextTask.listener;
            MyApp.getCachedThreadPool()
                    .execute(nextRunnable);
        }
    }

    public static synchronized boolean addcurrentTask(DownImageObject ItemVideo) {
        if (ItemVideo == null) {
            return false;
        }
        // The cap is checked before adding, so sizes 0 to 4 are accepted. At size 4 the check is
        // false and the map grows to 5; at size 5 new objects are queued.
        if (currentTask.size() > maxDownTask) {
            addinDownTask(ItemVideo);
            return false;
        }

        String rtDownMd5 = MD5Util.getStringMd5(ItemVideo.getUrl());
        // A URL that is already downloading is rejected and is not queued either.
        if (currentTask.containsKey(rtDownMd5)) {
            return false;
        }
        currentTask.put(rtDownMd5, ItemVideo);
        return true;
    }

    public static synchronized boolean addinDownTask(DownImageObject itemVideoDown) {
        if (itemVideoDown == null) {
            return false;
        }
        String rtDownMd5 = MD5Util.getStringMd5(itemVideoDown.getUrl());
        if (inDownTask.containsKey(rtDownMd5)) {
            return false;
        }
        inDownTask.put(rtDownMd5, itemVideoDown);

        return true;
    }

    public ImageDownloadRunnable(int id, String md5, String savePath) {
        tourId = id;
        this.md5 = md5;
        // The URL is the image base URL followed by "type=" and "md5=" query parameters, for
        // example type=3&md5=<md5>.
        this.downUrl = NetWorkTools.getImageUrl() + "type=" + this.type + "&" + "md5=" + md5;

        this.savePath = savePath;
    }

    public ImageDownloadRunnable(int id, String md5, String savePath, int type) {
        tourId = id;
        this.md5 = md5;
        this.type = type;
        this.downUrl = NetWorkTools.getImageUrl() + "type=" + this.type + "&" + "md5=" + md5;

        this.savePath = savePath;
    }

    private OnImageDownloadListener mOnImageDownloadListener = null;

    public ImageDownloadRunnable(int id, String md5, String savePath, OnImageDownloadListener onImageDownloadListener) {
        mOnImageDownloadListener = onImageDownloadListener;
        tourId = id;
        this.md5 = md5;
        this.downUrl = NetWorkTools.getImageUrl() + "type=" + this.type + "&" + "md5=" + md5;

        this.savePath = savePath;
    }

    public interface OnImageDownloadListener {
        void onDownloadFinish(int id, String md5, String savePath);
    }

    @Override
    public void run() {
        DownImageObject itemVideoDown = new DownImageObject();
        itemVideoDown.id = tourId;
        itemVideoDown.md5 = md5;
        itemVideoDown.type = type;
        itemVideoDown.savePath = savePath;
        itemVideoDown.listener = mOnImageDownloadListener;
        // A rejected runnable returns without calling deleteTask. A queued one only runs again
        // once some active download finishes.
        if (!addcurrentTask(itemVideoDown)) {
            return;
        }
        if (DataDownTool.startDown(downUrl, savePath)) {
            // The listener is called on the pool thread, before the broadcast is sent.
            if (mOnImageDownloadListener != null) {
                mOnImageDownloadListener.onDownloadFinish(tourId, md5, savePath);
            }
            Intent inAdv = new Intent(ImageDownAction);
            inAdv.putExtra(ImageDownActionId, tourId);
            inAdv.putExtra(ImageDownActionSavePath, savePath);
            MyApp.getInstance().sendBroadcast(inAdv);
        }
        // Runs whether or not the download succeeded. This frees the slot and starts one waiting
        // download, if any.
        deleteTask(downUrl);
    }
}
