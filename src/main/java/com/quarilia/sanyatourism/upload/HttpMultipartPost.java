/*
 * An AsyncTask that sends every listed file in one multipart/form-data POST to the upload
 * endpoint, tagged with the app's package name. doInBackground builds the URL and calls the static
 * post. post writes each file as a part named "file" and returns the response body on HTTP 200, or
 * null otherwise. onPostExecute calls onFinishListener on the main thread only when a body came
 * back. HttpMultipartPostForTrace reuses post with its own URL.
 */
package com.quarilia.sanyatourism.upload;

import android.content.Context;
import android.os.AsyncTask;

import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

// 上传文件（用户反馈、纠错数据包），成功后通知 onFinishListener
public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
    /**
     * The fixed boundary must never occur inside any file's bytes, or the server would split the
     * parts in the wrong places.
     */
    private static final String BOUNDARY = "5yvTJf0kMx3oRq8WbZa1Ns2Lc7Pd";
    private Context context;
    private List<String> filePathList;
    public OnHttpMultipartPostFinishListener onFinishListener;

    public HttpMultipartPost(Context context, List<String> filePathList) {
        this.context = context;
        this.filePathList = filePathList;
    }

    @Override
    protected String doInBackground(String... params) {
        // The execute arguments are ignored; the URL depends only on the base URL and the package
        // name.
        return post(NetWorkTools.getBaseUrl() + "tour/upload?packname=" + context.getPackageName(), filePathList);
    }

    @Override
    protected void onPostExecute(String result) {
        // A failed upload, where result is null, reports nothing. The listener receives this task
        // rather than the response text and must be set before the task finishes.
        if (result != null && onFinishListener != null) {
            onFinishListener.onHttpMultipartPostFinished(this);
        }
    }

    // multipart/form-data 上传，返回服务器应答，失败返回 null
    static String post(String url, List<String> filePathList) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(ConnectServerObject.ConnectTimeout);
            conn.setReadTimeout(ConnectServerObject.ReadTimeout);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // The body is streamed straight to the connection and closed below, before the
            // response code is read.
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            byte[] buffer = new byte[4096];
            for (String path : filePathList) {
                File file = new File(path);
                // Each part is a delimiter line, its headers, a blank line, the raw bytes and a
                // CRLF. With two files the body holds two such parts and then the closing
                // delimiter. With an empty list it holds only the closing delimiter.
                out.writeBytes("--" + BOUNDARY + "\r\n");
                // writeBytes keeps only the low byte of each char, so the file name is URL-encoded
                // first. A non-ASCII name becomes %XX escapes and a space becomes +.
                out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + URLEncoder.encode(file.getName(), "UTF-8") + "\"\r\n");
                out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                FileInputStream in = new FileInputStream(file);
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                out.writeBytes("\r\n");
            }
            out.writeBytes("--" + BOUNDARY + "--\r\n");
            out.close();
            // Any status other than 200, including other 2xx codes, ends in null.
            if (conn.getResponseCode() == 200) {
                return ConnectServerObject.readInputStream(conn.getInputStream());
            }
        } catch (Exception e) {
            // Any failure, such as a missing file, a timeout or an I/O error, also returns null.
            // The connection is closed in every case.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    public interface OnHttpMultipartPostFinishListener {
        void onHttpMultipartPostFinished(HttpMultipartPost post);
    }
}
