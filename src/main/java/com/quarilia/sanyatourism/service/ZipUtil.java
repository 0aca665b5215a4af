/*
 * Packs a file or directory tree into a zip archive and extracts an archive stream into a
 * directory. zip opens one ZipOutputStream and passes each top-level item to the recursive
 * zipFileOrDirectory, which builds entry names from relative paths. unzip reads the entries in
 * order, checks each target path with isInsideDirectory, and writes the files, using the shared
 * PackageInfos object to decide whether existing files are replaced.
 */
package com.quarilia.sanyatourism.service;

import com.quarilia.sanyatourism.happytour.map.utils.PackageInfos;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Size of the read buffer used by unzip; zipFileOrDirectory allocates its own 4096-byte
     * buffer.
     */
    public static final int BUFFER = 1048;

    /**
     * 将文件或文件夹压缩到指定的zip文件
     *
     * @throws IOException
     */
    public static void zip(String sourcePath, String destinationPath) throws IOException {
        ZipOutputStream zos = null;
        try {
            File zipFile = new File(destinationPath);
            File sourceFile = new File(sourcePath);
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            // A single file becomes one entry named after itself. For a directory, its children
            // are added with an empty parent, so the directory's own name is not part of entry
            // paths; src/a/b.txt is stored as a/b.txt.
            if (sourceFile.isFile()) {
                zipFileOrDirectory(zos, sourceFile, "");
            } else {
                File[] entries = sourceFile.listFiles();
                System.out.println("entries:" + entries.length);
                for (int i = 0; i < entries.length; i++) {
                    zipFileOrDirectory(zos, entries[i], "");
                }
            }
        } catch (IOException ioe) {
            // IO errors are printed here rather than passed to the caller.
            ioe.printStackTrace();
        } finally {
            System.out.println("youmeiyzhi");
            // zos stays null if the output file could not be opened, so close is only attempted on
            // a stream that exists; closing also finishes the archive.
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 压缩文件和文件夹
     *
     * @param zos
     * @param file
     * @param parent：压缩文件或文件夹的上级目录
     * @throws IOException
     */
    private static void zipFileOrDirectory(ZipOutputStream zos, File file, String parent)
            throws IOException {
        FileInputStream fis = null;
        try {
            // Directories add no entry of their own. Each child recurses with the parent prefix
            // extended by this name and a slash, so empty directories produce no entries.
            if (file.isDirectory()) {
                File[] childs = file.listFiles();
                for (int i = 0; i < childs.length; i++) {
                    zipFileOrDirectory(zos, childs[i], parent + file.getName() + "/");
                }
            } else {
                byte[] buffer = new byte[1024 * 4];
                fis = new FileInputStream(file);
                // The entry name is the parent prefix plus the file name, so parent "a/" and file
                // "b.txt" give "a/b.txt". The entry must be opened before its data is written and
                // closed afterwards.
                zos.putNextEntry(new ZipEntry(parent + file.getName()));

                int length;
                while ((length = fis.read(buffer)) != -1) {
                    zos.write(buffer, 0, length);
                }
                zos.closeEntry();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // Closing in finally releases the file handle even when a read fails.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 由于解压缩是按目录结构来的，所以不需要递归
     *
     * @param inputStream        待解压文件
     * @param outputDirectoryPath 解压路径
     */
    public static void unzip(InputStream inputStream, String outputDirectoryPath) {

        // 创建目录
        (new File(outputDirectoryPath)).mkdirs();
        // 缓冲器
        byte[] buffer = new byte[BUFFER];

        //试探一下，如果是更新的话，需要删除无用的文件
        PackageInfos packageInfos = PackageInfos.getShareAdObject();

        try {
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry;

            // 循环对压缩包里的每一个文件进行解压
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // 对于文件夹
                if (zipEntry.isDirectory()) {
                    String name = zipEntry.getName();
                    // Directory entry names end in a slash, which is dropped here, so "a/b/"
                    // resolves to "a/b" under the output directory.
                    name = name.substring(0, name.length() - 1);
                    File outputDirectory = new File(outputDirectoryPath + File.separator + name);
                    // Entries whose canonical path resolves outside the output directory, such as
                    // "../x", are skipped.
                    if (!isInsideDirectory(outputDirectoryPath, outputDirectory)) {
                        continue;
                    }
                    outputDirectory.mkdirs();
                } // 对于文件
                else {
                    File outputFile = new File(outputDirectoryPath + File.separator + zipEntry.getName());
                    if (!isInsideDirectory(outputDirectoryPath, outputFile)) {
                        continue;
                    }

                    //更新的话，需要删除老的
                    if (packageInfos != null && packageInfos.updateStatus) {
                        try {

                            if (outputFile.exists()) {
                                outputFile.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!outputFile.exists()) {//如果已经存在，无须解压缩了
                        // Parent directories are created here because a file entry can come before
                        // its directory entry, or have none.
                        File parentDirectory = outputFile.getParentFile();
                        if (parentDirectory != null) {
                            parentDirectory.mkdirs();
                        }
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                                new FileOutputStream(outputFile.getPath()));
                        int readLen;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so this loop copies exactly one file.
                        while ((readLen = zipInputStream.read(buffer, 0, BUFFER)) != -1) {
                            bufferedOutputStream.write(buffer, 0, readLen);
                        }
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                    }
                }
            }
            zipInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are rethrown unchecked, and any files already written remain on disk.
            throw new RuntimeException(e);
        }
    }

    private static boolean isInsideDirectory(String directoryPath, File file) throws IOException {
        // Both paths are made canonical, so ".." segments are resolved before comparing. The
        // separator on the prefix stops a sibling such as "out2" from matching the base "out".
        String base = new File(directoryPath + File.separator).getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }
}
