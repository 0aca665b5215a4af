/*
 * Wraps an Android LruCache of bitmaps keyed by string, with capacity counted in kilobytes of
 * pixel data. Once the total size passes the limit, the least recently used images are dropped.
 */
package com.quarilia.sanyatourism.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，大小以 KB 计；put 返回放入的图片
 */
public class MemoryLruCache {
    private LruCache<String, Bitmap> cache;

    public MemoryLruCache(int maxSizeKb) {
        cache = new LruCache<String, Bitmap>(maxSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Integer division truncates, so a bitmap smaller than 1024 bytes counts as 0 KB.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public Bitmap put(String key, Bitmap bitmap) {
        // A null bitmap is not stored, because LruCache rejects null values. The argument is
        // returned either way, so callers can cache and use it in one expression.
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
        return bitmap;
    }

    public void remove(String key) {
        cache.remove(key);
    }

    public void evictAll() {
        cache.evictAll();
    }

    // 图片已回收时移出缓存
    public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        // This does not override the LruCache callback. It runs only when called directly and
        // simply drops the key.
        cache.remove(key);
    }
}
