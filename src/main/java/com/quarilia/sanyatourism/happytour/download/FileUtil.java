/*
 * Thin static helpers over java.io.File for folders, text files and copying, moving and deleting
 * files and folder trees. Text writes go through writeFile, which creates missing parent folders
 * and either truncates or appends. Text reads go through readLines, and readFileContext first
 * picks a charset with getFileEncodeType. Folder copy and delete recurse: copyFolder calls itself
 * and copyFile, and delFolder and delAllFile call each other. Most methods print IOExceptions and
 * return instead of throwing; readTxt alone passes them on.
 */
package com.quarilia.sanyatourism.happytour.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件与文件夹操作
 */
public class FileUtil {

    public static boolean fileExist(String path) {
        return new File(path).exists();
    }

    public static void createFolder(String path) {
        // mkdir makes only the last level, so nothing is created when the parent folder is
        // missing.
        new File(path).mkdir();
    }

    public static String createFolders(String path) {
        new File(path).mkdirs();
        // The path comes back unchanged whether or not mkdirs succeeded, so callers can chain on
        // it.
        return path;
    }

    public static void folderExistOrCreate(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    public static void createFile(String path, String content) {
        createFile(path, content, "utf-8");
    }

    public static void createFile(String path, String content, String encoding) {
        writeFile(path, content, encoding, false);
    }

    public static void AppendToFile(String path, String content, String encoding) {
        writeFile(path, content, encoding, true);
    }

    private static void writeFile(String path, String content, String encoding, boolean append) {
        File file = new File(path);
        // A bare file name has no parent, so folders are only created for paths that name one.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            // With append false the file is truncated. An unknown encoding name raises
            // UnsupportedEncodingException, an IOException, which is printed here like other write
            // failures.
            Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), encoding);
            writer.write(content);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readTxt(String path, String encoding) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String line : readLines(path, encoding)) {
            // Every line gets "\n", the last one included, and readLine has already stripped
            // "\r\n". For example, "a\r\nb" becomes "a\nb\n".
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    public static List<String> readTxtArray(String path, String encoding) {
        try {
            return readLines(path, encoding);
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure yields an empty list, the same result as an empty file.
            return new ArrayList<String>();
        }
    }

    private static List<String> readLines(String path, String encoding) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), encoding));
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }
        reader.close();
        return lines;
    }

    public static String readFileContext(File file) {
        try {
            String encoding = getFileEncodeType(file.getAbsolutePath());
            // getFileEncodeType returns "" when it cannot read the file, and that case falls back
            // to UTF-8.
            return readTxt(file.getAbsolutePath(), encoding.equals("") ? "UTF-8" : encoding);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 文本编码：有 BOM 或是合法的 UTF-8 返回 UTF-8，否则 GBK，读不了返回 ""
     */
    public static String getFileEncodeType(String path) {
        byte[] data;
        try {
            File file = new File(path);
            // The whole file is held in memory, and its length is cast to int.
            data = new byte[(int) file.length()];
            InputStream is = new FileInputStream(file);
            int off = 0, n;
            // Reads continue until the buffer is full or read returns no more bytes.
            while (off < data.length && (n = is.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            is.close();
        } catch (IOException e) {
            return "";
        }
        // The two UTF-16 byte-order marks are checked before the UTF-8 scan.
        if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) return "UTF-16LE";
        if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) return "UTF-16BE";
        int i = 0;
        while (i < data.length) {
            int b = data[i] & 0xff;
            // The lead byte sets how many continuation bytes must follow: 0 below 0x80, 1 from
            // 0xC0, 2 from 0xE0 and 3 from 0xF0. A byte from 0x80 to 0xBF cannot start a sequence,
            // so it gives -1. For example, 0xC3 followed by 0x28 fails the 10xxxxxx test, because
            // 0x28 & 0xC0 is 0, and the result is GBK.
            int follow = b < 0x80 ? 0 : b >= 0xf0 ? 3 : b >= 0xe0 ? 2 : b >= 0xc0 ? 1 : -1;
            // A sequence cut off by the end of the file counts as not UTF-8. For example, a 3-byte
            // file with lead byte 0xE4 at index 1 gives 1+2 >= 3, so the result is GBK.
            if (follow < 0 || i + follow >= data.length) return "GBK";
            for (int k = 1; k <= follow; k++) {
                if ((data[i + k] & 0xc0) != 0x80) return "GBK";
            }
            i += follow + 1;
        }
        // An empty file or pure ASCII also ends here as UTF-8.
        return "UTF-8";
    }

    public static void convFile(String srcPath, String srcEncoding, String destPath, String destEncoding) {
        try {
            // The whole text is read and then rewritten, so readTxt's line joining applies and the
            // result always ends in "\n".
            createFile(destPath, readTxt(srcPath, srcEncoding), destEncoding);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyFile(String srcPath, String destPath) {
        try {
            InputStream is = new FileInputStream(srcPath);
            OutputStream os = new FileOutputStream(destPath);
            // The copy uses an 8 KB buffer, and an existing destination is overwritten.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyFolder(String srcPath, String destPath) {
        // The destination is created before listing, so a missing or empty source still leaves an
        // empty destination folder.
        new File(destPath).mkdirs();
        File[] files = new File(srcPath).listFiles();
        if (files == null) return;
        for (File file : files) {
            String dest = destPath + File.separator + file.getName();
            if (file.isDirectory()) {
                copyFolder(file.getAbsolutePath(), dest);
            } else {
                copyFile(file.getAbsolutePath(), dest);
            }
        }
    }

    public static void moveFile(String srcPath, String destPath) {
        // If rename fails, the file is copied instead. The source is deleted only when the copy is
        // a file of the same length, so a failed copy keeps the source.
        if (!new File(srcPath).renameTo(new File(destPath))) {
            copyFile(srcPath, destPath);
            File dest = new File(destPath);
            if (dest.isFile() && dest.length() == new File(srcPath).length()) {
                delFile(srcPath);
            }
        }
    }

    public static void fileRename(String oldPath, String newPath) {
        new File(oldPath).renameTo(new File(newPath));
    }

    public static void delFile(String path) {
        // File.delete removes only empty folders; use delFolder for a tree.
        new File(path).delete();
    }

    /**
     * 删除文件夹里的所有文件和子文件夹，保留文件夹本身
     */
    public static void delAllFile(String path) {
        File[] files = new File(path).listFiles();
        // listFiles is null for a path that is not a readable folder, and then nothing is deleted.
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                delFolder(file.getAbsolutePath());
            } else {
                file.delete();
            }
        }
    }

    public static void delFolder(String path) {
        // The contents go first because a folder can only be deleted once it is empty.
        delAllFile(path);
        new File(path).delete();
    }
}
