/*
 * Holds one URL. down2sd joins folder and name into a target path and hands URL and path to
 * DataDownTool.startDown, which does the transfer.
 */
package com.quarilia.sanyatourism.tts;

import com.quarilia.sanyatourism.data.DataDownTool;

import java.io.File;

// 下载 mp3 到 SD 卡，返回文件大小，失败返回 -1
public class DownloadFile {
    private String strUrl;

    public DownloadFile(String strUrl) {
        this.strUrl = strUrl;
    }

    public int down2sd(String strDir, String strName) {
        File file = new File(strDir, strName);
        if (DataDownTool.startDown(strUrl, file.getPath())) {
            // File.length is cast to int, so a file of 2^31 bytes or more gives a wrapped, wrong
            // size.
            return (int) file.length();
        }
        return -1;
    }
}
