/*
 * Loads images for views on background threads, keyed either by an md5 and type or by a direct
 * URL, each of which maps to a local file path. The download and downloadUseUrl overloads build a
 * NewDownloadTask and send it to one of two lazily created fixed-size pools, depending on whether
 * the file already exists when the task is submitted. The task decodes the cached file if it may,
 * or else fetches the image to that path and then decodes it. It reports through the callback on
 * the pool thread. ImageDownloader is one shared instance, so both pools are shared by every
 * caller.
 */
package com.quarilia.sanyatourism.total.imagedownloader;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.quarilia.sanyatourism.data.DataDownTool;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.service.NetWorkTools;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownloader {
    private static ImageDownloader instance;

    /**
     * Creates the network pool on first use with a double-checked lock. The pool size is the
     * processor count minus one, with a floor of one: 4 processors give 3 threads, and 1 processor
     * gives 0, which is raised to 1.
     */
    public ExecutorService getExecutorService() {
        if (executorService == null)
        {
            synchronized (ExecutorService.class)
            {
                if (executorService == null)
                {
                    int core = Runtime.getRuntime().availableProcessors()-1;
                    if(core<1)
                    {
                        core = 1;
                    }
                    executorService = Executors.newFixedThreadPool(core);

                }
            }
        }
        return executorService;
    }
    // Separate pool for images already cached on disk, so they are not queued behind network downloads
    public ExecutorService getExecutorService2() {
        if (executorService2 == null)
        {
            synchronized (ExecutorService.class)
            {
                if (executorService2 == null)
                {
                    // availableProcessors never returns less than one, so this pool needs no
                    // floor.
                    int core = Runtime.getRuntime().availableProcessors();
                    executorService2 = Executors.newFixedThreadPool(core);

                }
            }
        }
        return executorService2;
    }

    /**
     * Holds one request. The constructor fixes the file path and the URL, and run fills in bitmap.
     */
    class NewDownloadTask implements Runnable{
        private int type;
        private String md5, url;
        private String imagePath = "";
        private boolean isOnlyUseLocalCache, canUseCache;
        private OnImageDownloadedReturn onImageDownloadedReturn;
        private Bitmap bitmap;
        private ImageView imageView;

        public NewDownloadTask(int type, String md5, boolean isOnlyUseLocalCache, boolean canUseCache, OnImageDownloadedReturn onImageDownloadedReturn, ImageView imageView) {
            this.type = type;
            this.md5 = md5;
            imagePath = DefinitionAdv.getImageSavePath(md5,type);
            // Appends the type and md5 as query parameters to the base image URL. For type 2 and
            // md5 "ab", this appends "type=2&md5=ab".
            url = NetWorkTools.getImageUrl() +"type="+type+"&md5="+md5;
            this.isOnlyUseLocalCache = isOnlyUseLocalCache;
            this.canUseCache = canUseCache;
            this.onImageDownloadedReturn = onImageDownloadedReturn;
            this.imageView = imageView;
        }

        public  NewDownloadTask(String url,boolean isOnlyUseLocalCache, boolean canUseCache, OnImageDownloadedReturn onImageDownloadedReturn, ImageView imageView) {
            // URL-based tasks carry type -1 and an empty md5. run uses only imagePath and url.
            type = -1;
            md5 = "";
            imagePath = DefinitionAdv.getUrlImageSavePath(url);
            this.url = url;
            this.isOnlyUseLocalCache = isOnlyUseLocalCache;
            this.canUseCache = canUseCache;
            this.onImageDownloadedReturn = onImageDownloadedReturn;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            File file = new File(imagePath);
            // The cache is tried first only when canUseCache is set. Otherwise, unless the task is
            // local-only, the image is fetched into imagePath and then read back from that file.
            if (canUseCache && file.exists()) {
                bitmap = ImageDownLoader.getInstance().showCacheBitmap(imagePath);
            } else if (!isOnlyUseLocalCache) {
                if (DataDownTool.startDown(url, imagePath)){
                    bitmap = ImageDownLoader.getInstance().showCacheBitmap(imagePath);
                }
            }
            // The callback runs on the pool thread, so an implementation that touches the
            // ImageView must switch to the UI thread itself. The last argument is always false
            // here.
            if (bitmap!=null) {
                final String imgPath = imagePath;
                if (onImageDownloadedReturn!=null) {
                    onImageDownloadedReturn.onSuccess(bitmap,imgPath,imageView,false);
                }
                return;
            }
            // onFailed fires only in local-only mode. A failed network attempt with
            // isOnlyUseLocalCache false returns without any callback.
            if (isOnlyUseLocalCache) {
                if (onImageDownloadedReturn!=null) {
                    onImageDownloadedReturn.onFailed();
                }
            }
        }
    }

    private ExecutorService executorService;
    private ExecutorService executorService2;

    public static ImageDownloader getInstance() {
        // The lock makes concurrent first calls create only one instance.
        synchronized (ImageDownLoader.class) {
            if (instance == null) {
                instance = new ImageDownloader();
            }
        }
        return instance;
    }

    public void download(String md5 , ImageView imageView, int type, OnImageDownloadedReturn onImageDownloadedReturn, boolean canUseCache, boolean isOnlyUseLocalCache) {
        String imagePath = DefinitionAdv.getImageSavePath(md5,type);
        Log.d("zhouxi","new xx download  md5="+md5+" type "+type+" imagePath="+imagePath);
        NewDownloadTask task = new NewDownloadTask(type,md5,isOnlyUseLocalCache,canUseCache,onImageDownloadedReturn,imageView);
        // The file check happens at submit time and only chooses the pool. run checks the file
        // again, together with canUseCache.
        if (new File(imagePath).exists()) {
            getExecutorService2().execute(task);
        } else {
            getExecutorService().execute(task);
        }
    }

    public void download(String md5, ImageView imageView, int type, OnImageDownloadedReturn onImageDownloadedReturn, boolean canUseCache) {
        // Defaults to allowing a network fetch.
        download(md5,imageView, type, onImageDownloadedReturn, canUseCache, false);
    }

    public void download(String md5, ImageView imageView, int type, OnImageDownloadedReturn onImageDownloadedReturn) {
        // Defaults to using the disk cache when the file exists.
        download(md5,imageView, type, onImageDownloadedReturn, true);
    }

    public void downloadUseUrl(String url, ImageView imageView, int type, OnImageDownloadedReturn onImageDownloadedReturn, boolean canUseCache) {
        // Defaults to allowing a network fetch. The type argument is not passed to the task, whose
        // path comes from the URL alone.
        downloadUseUrl(url,imageView,type,onImageDownloadedReturn,canUseCache, false);
    }

    public void downloadUseUrl(String url , ImageView imageView, int type, OnImageDownloadedReturn onImageDownloadedReturn, boolean canUseCache, boolean isOnlyUseLocalCache) {
        String imagePath  = DefinitionAdv.getUrlImageSavePath(url);
        NewDownloadTask task = new NewDownloadTask(url,isOnlyUseLocalCache,canUseCache,onImageDownloadedReturn,imageView);
        if (new File(imagePath).exists()) {
            getExecutorService2().execute(task);
        } else {
            getExecutorService().execute(task);
        }
        Log.d("GMap"," downloadUseUrl  url="+url+" image "+imagePath);
    }
    public void downloadUseUrl(String url, ImageView imageView, int type, OnImageDownloadedReturn onImageDownloadedReturn) {
        // Defaults to using the disk cache.
        downloadUseUrl(url,imageView,type, onImageDownloadedReturn, true);
    }

    public void clearDown() {
    }
}
