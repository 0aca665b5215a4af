/*
 * An AsyncTask that uploads the footprint files through HttpMultipartPost.post to the trace upload
 * endpoint, identifying the line by its md5 and the app's package name. It hands the raw response,
 * or null on any failure, to the listener on the main thread.
 */
package com.quarilia.sanyatourism.upload;

import android.content.Context;
import android.os.AsyncTask;

import com.quarilia.sanyatourism.service.NetWorkTools;

import java.util.List;

// 上传足迹（配置包和图片、录音），服务器应答 "ok" 后可分享 NetWorkTools.getTraceLineUrl(md5)
public class HttpMultipartPostForTrace extends AsyncTask<Void, Integer, String> {
    private Context context;
    private List<String> filePathList;
    private String traceLineMd5;
    private OnHttpMultipartPostForTraceListener listener;

    public HttpMultipartPostForTrace(Context context, List<String> filePathList, String traceLineMd5,
                                     OnHttpMultipartPostForTraceListener listener) {
        this.context = context;
        this.filePathList = filePathList;
        this.traceLineMd5 = traceLineMd5;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The md5 and the package name go into the query string without encoding.
        return HttpMultipartPost.post(NetWorkTools.getBaseUrl() + "tour/traceUpload?md5=" + traceLineMd5
                + "&packname=" + context.getPackageName(), filePathList);
    }

    @Override
    protected void onPostExecute(String result) {
        // Unlike HttpMultipartPost, the listener is called on failure too, with null. It is
        // required at construction and is never checked for null.
        listener.onFinish(result);
    }

    public interface OnHttpMultipartPostForTraceListener {
        void onFinish(String json);
    }
}
