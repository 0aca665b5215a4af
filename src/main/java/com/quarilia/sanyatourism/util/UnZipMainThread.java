/*
 * Unpacks a zip stream into a save folder and reports start, percentage progress, success or
 * failure through a ZipListener. The constructor stores its arguments and runs the extraction at
 * once, on the calling thread. Each entry name is cut down by ripper, checked to stay inside the
 * save folder, then created as a folder or written as a file. Folders for which
 * checkFolderViersion returns false are kept in a list; files under those folders are written only
 * when missing and when their name lacks "t_". Bytes read are added to the start value, and the
 * final total is kept in offset.
 */
package com.quarilia.sanyatourism.util;

import android.util.Log;

import com.quarilia.sanyatourism.ApkXFInstaller;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.ZipUtil_data_custom;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnZipMainThread {
    InputStream zipFileInputStream;
    String saveFilepath;
    ZipListener listener;
    String dirFilter;
    int allSize = 0;
    long start = 0;
    public long offset = 0;
    int lastProgress=0;
    /**
     * start is a byte count already done, which progress adds to; a positive allSize replaces the
     * stream's available() count as the total.
     */
    public UnZipMainThread(InputStream zipFileInputStream, String saveFilepath, String dirFilter, long start , int allSize, ZipListener listener){
        this.zipFileInputStream = zipFileInputStream;
        this.saveFilepath = saveFilepath;
        this.listener = listener;
        this.dirFilter = dirFilter;
        this.allSize = allSize;
        this.start = start;
        ZipInputStreamUnzip();
    }

    /**
     * Drops everything up to and including dirFilter and the character after it, e.g.
     * "a/data/x.png" with "data" gives index 2 + 4 + 1 = 7, so "x.png"; an empty filter returns
     * the name unchanged.
     */
    public static String ripper(String fullPath,String dirFilter){
        if(dirFilter.equals("")){
            return fullPath;
        }else{
            return fullPath.substring(fullPath.indexOf(dirFilter)+dirFilter.length()+1);
        }
    }
    public void ZipInputStreamUnzip() {
        try {
            listener.zipStart();

            long sumLength = start;
            // available() only estimates the bytes readable without blocking. If the total ends up
            // as zero, the progress division throws and the outer catch calls zipFail.
            long ziplength = zipFileInputStream.available();
            if (allSize > 0) ziplength = allSize;
            Log.e("UnZipManager","sumLength= " + sumLength + " ziplength= " + ziplength);
            int BUFFER = 8192;
            // 以ZipInputStream包装压缩文件流
            ZipInputStream zis = new ZipInputStream(zipFileInputStream);
            ZipEntry entry;
            ArrayList<String> list = new ArrayList<>();
            // Entries come in stream order, so the list only holds folders whose entries came
            // before the current file.
            while ((entry = zis.getNextEntry()) != null) {// 遍历压缩文件中的对象

                // 如果是目录
                if (entry.isDirectory()) {
                    // 创建一个空目录
                    try {
                        // Failures here, including a path outside the folder, are printed and
                        // skipped, so one bad folder entry does not stop the extraction.
                        checkInsideSaveFolder(ripper(entry.getName(),dirFilter));
                        String path = FileUtil.createFolders(saveFilepath+ripper(entry.getName(),dirFilter));
                        if(!ZipUtil_data_custom.checkFolderViersion(path)) {
                            list.add(path);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // For file entries a path outside the folder throws to the outer catch, which
                    // ends the extraction with zipFail.
                    checkInsideSaveFolder(ripper(entry.getName(),dirFilter));
                    String path = new File(saveFilepath+ripper(entry.getName(),dirFilter)).getParent()+"/";
                    File name = new File(path);
                    name.mkdirs();
                    // The parent path is compared as a string with the paths returned by
                    // createFolders; with no match the file is written even if it already exists.
                    if(!list.contains(path)) {
                        byte[] buffer = new byte[BUFFER];
                        File file = ApkXFInstaller.getRealFileName(saveFilepath,
                                ripper(entry.getName(),dirFilter));
                        FileOutputStream fos = new FileOutputStream(file);
                        BufferedOutputStream dest = new BufferedOutputStream(fos,
                                BUFFER);
                        int count;
                        while ((count = zis.read(buffer, 0, BUFFER)) != -1) {
                            sumLength += count;
                            // E.g. start 0, total 1000 and 250 bytes read give 250*100/1000 = 25
                            // percent.
                            int progress = (int) (sumLength*100/ziplength);

                            updateProgress(progress,listener);
                            dest.write(buffer, 0, count);
                        }

                        dest.flush();
                        dest.close();
                    }else{
                        byte[] buffer = new byte[BUFFER];

                        File file = ApkXFInstaller.getRealFileName(saveFilepath,
                                ripper(entry.getName(),dirFilter));
                        // 已存在的文件和名称含"t_"的文件不覆盖
                        if (!file.exists()){
                            if(!file.getName().contains("t_")) {
                                FileOutputStream fos = new FileOutputStream(file);
                                BufferedOutputStream dest = new BufferedOutputStream(fos,
                                        BUFFER);
                                int count;
                                while ((count = zis.read(buffer, 0, BUFFER)) != -1) {
                                    sumLength += count;
                                    int progress = (int) (sumLength*100/ziplength);
                                    updateProgress(progress,listener);
                                    dest.write(buffer, 0, count);
                                }

                                dest.flush();
                                dest.close();
                            }
                        }
                    }
                }
            }
            this.offset = sumLength;
            // zipSuccess is sent before the streams close, so a failing close also triggers
            // zipFail after it.
            listener.zipSuccess();
            zis.close();
            zipFileInputStream.close();
        }catch (Exception e){
            listener.zipFail();
        }
    }
    /**
     * Canonical paths resolve ".." and links, so a name like "../x" lands outside base and is
     * refused.
     */
    private void checkInsideSaveFolder(String entryPath) throws IOException {
        String base = new File(saveFilepath).getCanonicalPath();
        String target = new File(saveFilepath + entryPath).getCanonicalPath();
        String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.equals(base) && !target.startsWith(basePrefix)) {
            throw new IOException("Zip entry is outside of the target dir: " + entryPath);
        }
    }

    private void updateProgress(int progress,ZipListener listener) {
        // lastProgress only rises and is never reset, so each percent is sent once per instance.
        if (progress > lastProgress) {
            lastProgress = progress;
            listener.zipProgress(progress);
        }
    }

    public interface ZipListener {
        void zipStart();

        void zipProgress(int progress);

        void zipSuccess();

        void zipFail();
    }

    /**
     * Adds the uncompressed sizes from the archive's entry list; an entry with an unknown size
     * reports -1. On an IOException the sum counted so far is returned.
     */
    public static long getZipTrueSize(String filepath) {
        long size = 0;
        try {
            Enumeration entries;
            ZipFile zip = new ZipFile(filepath);
            entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                size = size + entry.getSize();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }
}
