/*
 * Lazily created singleton that forwards download requests to DataDownloadRunnable.startDownTask
 * with the caller's type and id plus a data-kind code: DataDownTool.data_type_all_zip for the
 * index, the literal 2 for the guide.
 */
package com.quarilia.sanyatourism.total.datadownloader;

import android.util.Log;

import com.quarilia.sanyatourism.data.DataDownTool;
import com.quarilia.sanyatourism.runnable.DataDownloadRunnable;

/*
异步下载网络数据
 */
public class DataDownloader {

    private static DataDownloader dataDownloader;


    private DataDownloader() {
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build separate
     * instances.
     */
    public static synchronized DataDownloader getInstance() {

        if (dataDownloader == null)
            dataDownloader = new DataDownloader();

        return dataDownloader;
    }




    public void downloadIndex(int type, int id) {

        DataDownloadRunnable.startDownTask
                (type, id, DataDownTool.data_type_all_zip);

    }



    public void downloadGuide(int type, int id) {
        Log.e("FenceTool", "startDownTask  downloadGuide ");

        DataDownloadRunnable.startDownTask
                (type, id, 2);

    }

}
