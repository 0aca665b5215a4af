/*
 * Zips the listed files into the archive at zipPath through ZipUtil_data.
 */
package com.quarilia.sanyatourism.total.util;

import com.quarilia.sanyatourism.happytour.utils.ZipUtil_data;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 把若干文件压缩成一个 zip（跳过不存在的文件），由 ZipUtil_data 完成
 */
public class ZipCompressor {
    private final String zipPath;

    public ZipCompressor(String zipPath) {
        this.zipPath = zipPath;
    }

    public void compressFileList(List<String> files) {
        List<String> present = new ArrayList<String>();
        for (String f : files) {
            // Missing paths and directories are dropped. If every path is dropped, zip is still
            // called with an empty array.
            if (new File(f).isFile()) {
                present.add(f);
            }
        }
        try {
            ZipUtil_data.zip(present.toArray(new String[0]), zipPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
