package com.quarilia.sanyatourism.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载
 *
 */

public class ImageDownLoader {

    /**
     * 默认缓存大小 5M.
     */
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5;

    /**
     * Shared by every lookup below; keys are either file paths (which double as the file to
     * decode) or the "R.drawable..." strings, which cannot clash with a path.
     */
    private MemoryLruCache mMemoryCache;

    private static ImageDownLoader instance = null;

    private String TAG = ImageDownLoader.class.getSimpleName();

    /**
     * 请求到Bitmap回调接口
     */
    public interface onImageLoaderListener {
        public void onImageLoader(Bitmap bitmap, String url);
    }

    /**
     * 获取对象实例
     *
     * @return
     */
    public static ImageDownLoader getInstance() {
        // Locking on the class object means concurrent first calls still create a single instance;
        // the constructor is public, though, so code elsewhere can build separate caches.
        synchronized (ImageDownLoader.class) {
            if (instance == null) {
                instance = new ImageDownLoader();
            }
            return instance;
        }

    }

    /*** 获取默认的图片Bitmap对象.* @return Bitmap对象   */
    public static Bitmap getDefaultBitmap() {
        String strKey = "R.drawable.default_no_pictrue";
        // The static helpers go through getInstance each time, so after clearCache they lazily
        // rebuild the resource entries in the new cache.
        Bitmap bitmap = getInstance().mMemoryCache.get(strKey);
        if (bitmap == null) {
            bitmap = readBitMap(MyApp.getInstance().getApplicationContext(),
                    R.drawable.default_no_pictrue);
            getInstance().mMemoryCache.put(strKey, bitmap);
        }
        return bitmap;
    }

    /*** 获取默认的图片Bitmap圆形对象.* @return Bitmap对象   */
    public static Bitmap getDefaultBitmapRound() {
        String strKey = "R.drawable.default_no_pictrue_Round";
        Bitmap bitmap = getInstance().mMemoryCache.get(strKey);
        if (bitmap == null) {
            // The round version is derived from the square default, so a first call here can
            // populate both cache entries.
            bitmap = getDefaultBitmap();
            if (bitmap != null) {
                bitmap = ImageUtil.toRoundBitmap(bitmap);
                getInstance().mMemoryCache.put(strKey, bitmap);
            }
        }
        return bitmap;
    }

    /*** 获取默认的图片Bitmap对象.* @return Bitmap对象   */
    public static Bitmap getDefault_bmp640_400() {
        String strKey = "R.drawable.pic_default_640_400";
        Bitmap bitmap = getInstance().mMemoryCache.get(strKey);
        if (bitmap == null) {
            bitmap = readBitMap(MyApp.getInstance().getApplicationContext(),
                    R.drawable.pic_default_640_400);
            if (bitmap != null) {
                getInstance().mMemoryCache.put(strKey, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * 读取系统图片
     *
     * @param context
     * @param resId
     * @return
     */
    private static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, halving memory for these
        // opaque placeholders.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    public ImageDownLoader() {

        // maxMemory is in bytes, so dividing by 1024 gives kilobytes and by 6 a sixth of the heap;
        // e.g. a 192 MB heap gives 196608 / 6 = 32768 KB.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024) / 6;

        // Use a sixth of the available memory, at least 5 MB, for this memory cache.
        final int cacheSize = memClass > 5 * 1024 ? memClass : 5 * 1024;
        Log.e(TAG, "存入对象的大小：" + cacheSize);
        // The size handed over is in kilobytes, floored at 5 * 1024 = 5120 KB when a sixth of the
        // heap is smaller.
        mMemoryCache = new MemoryLruCache(cacheSize);

    }

    /**
     * 清理缓存
     */
    public void clearCache() {
        if (mMemoryCache != null) {
            // After this the object's cache field is null, so any held reference must be replaced
            // by a new getInstance() result before further calls.
            mMemoryCache.evictAll();
            mMemoryCache = null;
            instance = null;
            System.gc();
        }
    }


    /**
     * 添加bitmap到缓存中
     *
     * @param key
     * @param bitmap
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {

        // An existing live entry wins: a second bitmap for the same key is ignored, as is a null
        // bitmap, so callers can pass decode results unchecked.
        if (getBitmapFromMemCache(key) == null) {
            if (bitmap != null) {
                synchronized (mMemoryCache) {
                    mMemoryCache.put(key, bitmap);
                }
            }
        }

    }

    /**
     * 添加bitmap到缓存中
     *
     * @param key
     * @param bitmap
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap, boolean bReload) {
        Log.e("ShowFootPrint_SdkMap", "addBitmapToMemoryCache  bReload " + bReload);
        // With bReload true the old entry is removed first, so the following check passes and the
        // new bitmap replaces it.
        if (bReload) {
            mMemoryCache.remove(key);
            Log.e("ShowFootPrint_SdkMap", "addBitmapToMemoryCache  removed ");
        }
        if (getBitmapFromMemCache(key) == null && bitmap != null) {
            synchronized (mMemoryCache) {
                Log.e("ShowFootPrint_SdkMap", "addBitmapToMemoryCache  ok " + key);
                mMemoryCache.put(key, bitmap);
            }
        } else {
            Log.e("ShowFootPrint_SdkMap", "addBitmapToMemoryCache  已存在  " + key);
        }


    }

    /**
     * 根据key从bitmap缓存中获取bitmap
     *
     * @param key
     * @return
     */
    public Bitmap getBitmapFromMemCache(String key) {

        // A missing key and a recycled bitmap both yield null, which is why callers can treat null
        // alone as a cache miss.
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                return bitmap;
            } else {
                synchronized (mMemoryCache) {
                    // A recycled bitmap is reported to the cache through entryRemoved under the
                    // cache lock before null is returned.
                    mMemoryCache.entryRemoved(true, key, bitmap, null);
                }
            }
        }

        return null;
    }

    /**
     * 根据key从bitmap缓存中获取bitmap
     *
     * @param key
     * @return
     */
    public Bitmap removeBitmapFromMemCache(String key) {

        // Behaves exactly like getBitmapFromMemCache: a live entry is returned and stays in the
        // cache.
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                return bitmap;
            } else {
                synchronized (mMemoryCache) {
                    mMemoryCache.entryRemoved(true, key, bitmap, null);
                }
            }
        }

        return null;
    }

    /**
     * 保存图片成文件
     *
     * @param path
     * @param bitmap
     * @throws IOException
     */
    public void savaBitmap(String path, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return;
        }
        // The folder is everything before the last '/', e.g. "/sdcard/a/b.png" gives "/sdcard/a";
        // a path with no '/' makes substring throw.
        String strFolder = path.substring(0, path.toString().lastIndexOf("/"));
        try {
            // Folder-creation failures are only printed; a missing folder then surfaces as an
            // IOException from createNewFile.
            FileUtil.createFolders(strFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = new File(path);
        // An existing file is never overwritten; the call silently keeps the old contents.
        if (!file.exists()) {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 80 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.flush();
            fos.close();

        }
    }

    /***
     * 获取从缓存中图片.
     *
     * @param path the path 需要缓存的图片链接
     * @return 缓存在本地
     */
    public Bitmap showCacheBitmap(String path) {
        Bitmap bitmapbuf = getBitmapFromMemCache(path);
        if (bitmapbuf == null || bitmapbuf.isRecycled()) {
            // 如果bitmap缓存不存在，则解码文件
            if (new File(path).exists() && new File(path).isFile()) {// 判断图片是否存在
                bitmapbuf = NewImageUtil.ScaleCacheBitmapForPath(path);

                if (bitmapbuf != null) {
                    addBitmapToMemoryCache(path, bitmapbuf);
                }
                return bitmapbuf;
            } else {
                return null;
            }
        } else {
            return bitmapbuf;
        }
    }

    public Bitmap showCacheBitmap(String path, boolean force, boolean Direct) {
        // Direct is checked before force: it decodes the file at full size with no scaling and
        // replaces any cached entry; decodeFile returns null for a missing or undecodable file,
        // leaving the cache untouched.
        if (Direct) {
            Bitmap bitmapbuf = BitmapFactory.decodeFile(path);
            if (bitmapbuf != null)
                addBitmapToMemoryCache(path, bitmapbuf, true);
            return bitmapbuf;
        }
        Bitmap bitmapbuf = getBitmapFromMemCache(path);
        // force re-decodes even on a cache hit, and the reload flag makes the fresh bitmap replace
        // the cached one.
        if (bitmapbuf == null || bitmapbuf.isRecycled() || force) {
            // 如果bitmap缓存不存在，则解码文件
            if (new File(path).exists() && new File(path).isFile()) {// 判断图片是否存在
                bitmapbuf = NewImageUtil.ScaleCacheBitmapForPath(path);
                if (bitmapbuf != null)
                    addBitmapToMemoryCache(path, bitmapbuf, true);
                return bitmapbuf;
            } else {
                return null;
            }
        } else {
            return bitmapbuf;
        }
    }

    /***
     * 从缓存中获取大图.
     *
     * @param path the path 需要缓存的图片链接
     * @return 缓存在本地
     */
    public Bitmap showCacheFromBigBitmap(String path, int screenwidth) {
        Bitmap bitmapbuf = getBitmapFromMemCache(path);
        if (bitmapbuf == null || bitmapbuf.isRecycled()) {// 如果bitmap缓存不存在，则解码文件
            if (new File(path).exists() && new File(path).isFile()) {// 判断图片是否存在

                bitmapbuf = ImageUtil.getBitmapFromLargeWidth(path, screenwidth);
                // A recycled decode result triggers one more decode with the width raised by one;
                // a null result is returned as is and not cached.
                if (bitmapbuf != null && bitmapbuf.isRecycled()) {
                    bitmapbuf = ImageUtil.getBitmapFromLargeWidth(path, screenwidth + 1);
                }
                if (bitmapbuf != null) {
                    addBitmapToMemoryCache(path, bitmapbuf);
                }
                return bitmapbuf;
            } else {
                return null;
            }
        } else {
            return bitmapbuf;
        }
    }
    /***
     * 从缓存中获取大图.
     * @param path the path 需要缓存的图片链接
     * @return 缓存在本地
     */
    public Bitmap showCacheFromBigBitmap(String path, int screenwidth,int screenheight) {
        Bitmap bitmapbuf = getBitmapFromMemCache(path);
        if (bitmapbuf == null || bitmapbuf.isRecycled()) {// 如果bitmap缓存不存在，则解码文件
            if (new File(path).exists() && new File(path).isFile()) {// 判断图片是否存在

                bitmapbuf = ImageUtil.getBitmapFromLargeFile(path, screenwidth,screenheight);
                // Same retry as the width-only variant, increasing only the width and keeping the
                // height.
                if (bitmapbuf != null && bitmapbuf.isRecycled()) {
                    bitmapbuf = ImageUtil.getBitmapFromLargeFile(path, screenwidth + 1,screenheight);
                }
                if (bitmapbuf != null) {
                    addBitmapToMemoryCache(path, bitmapbuf);
                }
                return bitmapbuf;
            } else {
                return null;
            }
        } else {
            return bitmapbuf;
        }
    }


    /***
     * 从缓存中获取大图.
     * @param path the path 需要缓存的图片链接
     * @return 缓存在本地
     */
    public Bitmap showCacheFromforcameraBitmap(String path, int screenwidth,int screenheight) {
        Bitmap bitmapbuf = getBitmapFromMemCache(path);
        if (bitmapbuf == null || bitmapbuf.isRecycled()) {// 如果bitmap缓存不存在，则解码文件
            if (new File(path).exists() && new File(path).isFile()) {// 判断图片是否存在
                // No null check is needed before caching because addBitmapToMemoryCache ignores a
                // null bitmap; the null is still returned to the caller.
                bitmapbuf = ImageUtil.getBitmapFromLargeHeight(path, screenwidth,screenheight);
                addBitmapToMemoryCache(path, bitmapbuf);
                return bitmapbuf;
            } else {
                return null;
            }
        } else {
            return bitmapbuf;
        }
    }


    public Bitmap showCacheForFullBitmap(String path, int width, int height) {
        Bitmap bitmapbuf = getBitmapFromMemCache(path);
        if (bitmapbuf == null || bitmapbuf.isRecycled()) {// 如果bitmap缓存不存在，则解码文件
            if (new File(path).exists() && new File(path).isFile()) {// 判断图片是否存在
                // Decodes against both target dimensions via getBitmapFromLargeFile, the same
                // routine as the two-dimension showCacheFromBigBitmap but without its
                // recycled-result retry.
                bitmapbuf = ImageUtil.getBitmapFromLargeFile(path, width, height);
                addBitmapToMemoryCache(path, bitmapbuf);
                return bitmapbuf;
            } else {
                return null;
            }
        } else {
            return bitmapbuf;
        }
    }

    /***
     * 获取网络图片
     *
     * @param path
     * @return
     */
    public Bitmap getBitmapFormUrl(String path) {
        // Performs blocking network I/O, so it must run off the Android main thread; the result is
        // never put into the cache.
        Bitmap mBitmap = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Connect and read each time out after 10 seconds; a timeout, a bad URL or an
            // undecodable body all end in a null return.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            // 设置可用输入流
            conn.setDoInput(true);
            conn.setDoOutput(false);
            mBitmap = BitmapFactory.decodeStream(conn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // The connection is always disconnected in finally, whether decoding succeeded or
                // threw.
                conn.disconnect();
            }
        }
        return mBitmap;
    }

    /**
     * 获取缓存图片
     *
     * @param path the path
     * @return cache bitmap
     */
    public Bitmap getMapCacheBitmap(String path) {


        Bitmap bitmapbuf = getBitmapFromMemCache(path);
        if (bitmapbuf == null || bitmapbuf.isRecycled()) {

            if (new File(path).exists() && new File(path).isFile()) {

                // Map images are scaled by ImageTools.makeScaledBitmap rather than the
                // NewImageUtil or ImageUtil routines, then cached under the same path key.
                bitmapbuf = ImageTools.makeScaledBitmap(path);
                if (bitmapbuf != null)
                    addBitmapToMemoryCache(path, bitmapbuf);
                return bitmapbuf;
            } else {

                return null;

            }
        } else {

            return bitmapbuf;
        }


    }

}
