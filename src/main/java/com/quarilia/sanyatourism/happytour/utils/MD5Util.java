/*
 * Computes MD5 digests as 32-character lowercase hex strings from strings, byte arrays, input
 * streams and files. The string and stream methods both collect bytes and pass them to getMd5,
 * which hex-encodes each digest byte with zero padding. The two file methods digest the file
 * themselves and format the result through BigInteger with "%032x". Most failures are swallowed:
 * the file methods print the error and return null, and getMd5 returns whatever hex text it had
 * built.
 */
package com.quarilia.sanyatourism.happytour.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

/**
 * MD5校验码算法
 *
 */
public class MD5Util {

    /**
     * MD5校验
     *
     * @param string
     * @return String
     */
    public static String getStringMd5(String string) {
        // String.getBytes() uses the platform default charset, so the digest of non-ASCII text
        // depends on that charset.
        return getMd5(string.getBytes());
    }

    /**
     * 通过内存映射计算文件md5，失败时返回null
     *
     */
    public static String getMd5ByFile(File file) throws FileNotFoundException {
        String value = null;
        FileInputStream in = new FileInputStream(file);
        try {
            // Maps the whole file read-only in one region, sized by file.length() at the moment of
            // the call.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Signum 1 keeps the number non-negative, and "%032x" left-pads with zeros, so a
            // digest that starts with zero bytes still gives 32 characters.
            BigInteger bi = new BigInteger(1, md5.digest());
            value = String.format("%032x", bi);
        } catch (Exception e) {
            // A FileNotFoundException from the constructor is thrown before this try; any later
            // failure only prints here and leaves value null.
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 计算给定流的md5，如果不读，则传入null
     *
     */
    public static String getInputStreamMd5(InputStream in) {
        // The whole stream is buffered in memory before hashing; a read error ends the loop and
        // the bytes read so far are hashed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            final byte[] buffer = new byte[1024];
            for (; ; ) {
                final int n = in.read(buffer);
                if (n == -1) {
                    break;
                }
                baos.write(buffer, 0, n);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
        return getMd5(baos.toByteArray());
    }

    /**
     * md5 加密
     *
     * @param bytes
     * @return String
     */
    public static String getMd5(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            byte[] md5Byte = md5.digest();
            for (int i = 0; i < md5Byte.length; i++) {
                // Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255 and then
                // "ff".
                int v = md5Byte[i] & 0xFF;
                String hexString = Integer.toHexString(v);
                // Pads single-digit values, e.g. 0x0a gives "a" and is written as "0a", so each
                // byte yields exactly two characters.
                if (hexString.length() == 1) {
                    builder.append("0");
                }
                builder.append(hexString);
            }
        } catch (Exception e) {

        }
        return builder.toString();
    }

    /**
     * 获取文件md5值
     */
    public static String getFileMD5(File file) {
        // Directories and paths that do not exist return null without opening anything.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 1024-byte chunks, so memory use stays fixed whatever the file size.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }
}
