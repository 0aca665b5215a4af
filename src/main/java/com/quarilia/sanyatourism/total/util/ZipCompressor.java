package com.quarilia.sanyatourism.total.util;

import com.quarilia.sanyatourism.happytour.utils.ZipUtil_data;

import java.io.IOException;
import java.util.List;

/**
 * 把若干文件压缩成一个 zip，由 ZipUtil_data 完成
 */
public class ZipCompressor {
    private final String zipPath;

    public ZipCompressor(String zipPath) {
        this.zipPath = zipPath;
    }

    public void compressFileList(List<String> files) {
        try {
            ZipUtil_data.zip(files.toArray(new String[0]), zipPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
