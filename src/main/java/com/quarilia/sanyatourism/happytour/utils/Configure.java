/*
 * Looks up one key in a key=value text asset. getValueFromAsset opens the asset, reads all of it
 * through readFile in the given encoding, and scans it line by line for the first line whose key
 * matches.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.content.ContextWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets 中 key=value 格式的配置文件
 */
public class Configure {

    public static String getValueFromAsset(ContextWrapper context, String fileName, String key, String encoding) {
        try {
            InputStream is = context.getAssets().open(fileName);
            // Splitting on an optional carriage return lets files with either Windows or Unix line
            // endings parse the same way.
            String[] lines = readFile(is, encoding).split("\r?\n");
            for (String line : lines) {
                int pos = line.indexOf('=');
                // pos > 0 skips lines without '=' and lines that start with it. Key and value are
                // both trimmed, so the line " a = b " matches key "a" and returns "b".
                if (pos > 0 && line.substring(0, pos).trim().equals(key)) {
                    return line.substring(pos + 1).trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty result covers both a missing key and an unreadable asset, so callers cannot
        // tell these cases apart.
        return "";
    }

    public static String readFile(InputStream is, String encoding) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        // readFile closes the stream the caller passed in once it reaches end of data.
        is.close();
        return bos.toString(encoding);
    }
}
