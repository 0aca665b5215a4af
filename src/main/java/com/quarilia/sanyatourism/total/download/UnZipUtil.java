/*
 * Extracts a zip archive into the app's audio tour storage directory, rewriting entry names into
 * target paths, then deletes the archive. unZipAudioFiles builds each path, asks isInsideDir
 * whether its canonical form stays under the destination, creates parent folders and copies the
 * bytes. The tour ID is only logged.
 */
package com.quarilia.sanyatourism.total.download;

import android.util.Log;

import com.quarilia.sanyatourism.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipUtil {
    //解压缩音频包到指定目录

    /**
     *
     * @param fileSrc 压缩文件
     * @param iTourID 音频 ID
     *
     */
    public static boolean  unZipAudioFiles(File fileSrc, int iTourID) {
        boolean result = true;

        Log.e("zhouxi",""+fileSrc.toString());

        Log.e("zhouxi",""+iTourID);

        //解压
        //保存的位置
        File fileDest = new File(MyApp.getInstance().getStorageAudioTourPathString());
        //判断是否存在创建文件夹
        if (!fileDest.exists())
            fileDest.mkdir();

        //进行解压
        try {
            ZipFile zf = new ZipFile(fileSrc);
            for (Enumeration entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry zipEntry = ((ZipEntry) entries.nextElement());
                String szName = zipEntry.getName();
                InputStream in = zf.getInputStream(zipEntry);


                // Maps entry names to paths, for example "data/audio/a.mp3" becomes dest +
                // "/audio/a.mp3", and "dataaudio*a.mp3" becomes dest + "/audio/a.mp3", since each
                // asterisk turns into a slash.
                String lastFIle = (fileDest.toString() + "/" + szName).replace(fileDest.toString() + "/data", fileDest.toString()).replace(fileDest.toString() + "audio", fileDest.toString() + "/audio").replaceAll("\\*", "/");
                // Entries whose resolved path leaves the destination are closed and skipped.
                if (!isInsideDir(fileDest, new File(lastFIle))) {
                    in.close();
                    continue;
                }
                String strPath = lastFIle.substring(0, lastFIle.lastIndexOf('/'));
                File fileTemp = new File(strPath);
                if (!fileTemp.exists())
                    fileTemp.mkdirs();
                File file = new File(lastFIle);

                // Only entries that are not already an existing directory are written.
                if (!file.isDirectory()) {
                    OutputStream out = new FileOutputStream(lastFIle);
                    byte[] by = new byte[4096];
                    int c;
                    while ((c = in.read(by)) > 0) {
                        out.write(by, 0, c);
                    }
                    in.close();
                    out.close();

                    String strReload = lastFIle.replace(fileDest.toString(), "");
                }
            }
            //文件删除
            fileSrc.delete();
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException ends extraction with false; files already written stay and the
            // archive is kept.
            result = false;
        }
        return result;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator stops "/a/bc" counting as inside "/a/b".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }
}
