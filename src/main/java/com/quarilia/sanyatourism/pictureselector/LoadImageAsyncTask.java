/*
 * Decodes one image file in the background into a 200x200 thumbnail for a RecyclerView grid. The
 * decode is subsampled to about a third of the screen width squared, then center-cropped by
 * ThumbnailUtils. On the main thread the result is stored in the caller's map under its path, and
 * notifyDataSetChanged lets the adapter pick it up; position is used only in log output.
 */
package com.quarilia.sanyatourism.pictureselector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;

import java.util.Map;

public class LoadImageAsyncTask extends AsyncTask<Void,Void,Void> {
    private String path;
    private Bitmap bitmap;
    private int screenWidth;
    private Map<String,Bitmap> bitmapCacheMap;
    private int position;
    private RecyclerView.Adapter adapter;
    public LoadImageAsyncTask(String path,int position,int screenWidth,Map<String,Bitmap> bitmapCacheMap,RecyclerView.Adapter adapter){
        this.path = path;
        this.position = position;
        this.screenWidth = screenWidth;
        this.bitmapCacheMap = bitmapCacheMap;
        Log.e("LoadImageAsyncTask","position="+position);
        this.adapter = adapter;
    }
    @Override
    protected Void doInBackground(Void... params) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; // 设置成了true,不占用内存，只获取bitmap宽高
            BitmapFactory.decodeFile(path,options);
            // One grid cell is a third of the screen width, e.g. 1080 gives w = 360 and
            // maxNumOfPixels = 129,600.
            int w = screenWidth/3;
            int maxNumOfPixels = w*w;
            int sample = SampleSIzeUtil.computeSampleSize(options, -1, maxNumOfPixels);
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            try
            {
                // An OutOfMemoryError here leaves bitmap null.
                Bitmap bitMap = BitmapFactory.decodeFile(path,options);
                if(bitMap!=null){
                    // When extractThumbnail returns a new bitmap the larger decode is recycled; if
                    // it returned the same object, recycling it would destroy the result.
                    bitmap = ThumbnailUtils.extractThumbnail(bitMap, 200, 200);
                    if(bitmap!=bitMap){
                        bitMap.recycle();
                    }
                }
            }
            catch (OutOfMemoryError e)
            {
                //内存不足的
                e.printStackTrace();
            }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // On a failed decode nothing is cached and the adapter is not refreshed.
        if(bitmap!=null){
            bitmapCacheMap.put(path,bitmap);
            // Refreshes the whole adapter, not just this position.
            adapter.notifyDataSetChanged();
            Log.e("LoadImageAsyncTask","onPostExecute position="+position);
        }
    }
}
