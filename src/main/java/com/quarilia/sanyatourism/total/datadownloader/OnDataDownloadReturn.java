/*
 * Callback for download results: success takes no arguments, and failure passes a status code such
 * as STATUS_NODATA or STATUS_ERROR.
 */
package com.quarilia.sanyatourism.total.datadownloader;

public interface OnDataDownloadReturn {

    //没有数据，下载下来的空值
    public static final int STATUS_NODATA = 100;

    public static final int STATUS_ERROR = 200;


    public void OnDataDownloadSuccess();

    public void OnDataDownloadFailed(int statusCode);


}
