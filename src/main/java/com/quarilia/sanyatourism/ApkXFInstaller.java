/*
 * Maps a slash-separated archive entry name to a File under a base directory, re-reading each
 * segment's ISO-8859-1 bytes as GB2312 so that Chinese names decode. Parent segments are chained
 * onto the base, and the last segment is joined to that parent. The result is checked by canonical
 * path against the base before the parent directories are created.
 */
package com.quarilia.sanyatourism;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ApkXFInstaller {
    public static final int XFOFFLINE       =   1;  //迅飞离线
    public static final int TRUEVOICE       =   2;
    public static final int XFONLINE        =   3;  //科大讯飞移动安全语音

    public static String PlayModeKey = "ChooseRadioButton";

    public static File getRealFileName(String baseDir, String absFileName) {
        String[] dirs = absFileName.split("/");
        File ret = new File(baseDir);
        String substr = null;
        // A name made only of slashes splits to an empty array, so the base directory itself is
        // returned.
        if (dirs.length > 0) {
            for (int i = 0; i < dirs.length - 1; i++) {
                substr = dirs[i];
                try {
                    // Reinterprets the raw bytes, for example a GB2312 name that was read as
                    // Latin-1, and keeps the segment unchanged if the charset is missing.
                    substr = new String(substr.getBytes("8859_1"), "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ret = new File(ret, substr);


            }
            File dir = ret;
            substr = dirs[dirs.length - 1];
            try {
                substr = new String(substr.getBytes("8859_1"), "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ret = new File(dir, substr);
            // Segments such as ".." could resolve outside the base, so such an entry throws before
            // any directory is made.
            if (!isInsideDir(new File(baseDir), ret))
                throw new IllegalArgumentException("Entry is outside of the target dir: " + absFileName);
            if (!dir.exists())
                dir.mkdirs();
            return ret;
        } else
            return ret;
    }

    private static boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator stops a sibling such as /data/appX from matching the base
            // /data/app; a canonicalization IOException counts as outside.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
