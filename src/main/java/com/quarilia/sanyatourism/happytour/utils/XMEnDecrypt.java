/*
 * Swaps the high and low four-bit halves of every byte, applied to whole files, byte arrays,
 * strings and input streams. Because the swap undoes itself, the encrypt and decrypt methods run
 * the same formula, and either one reverses the other. The two file-to-file methods copy through a
 * 4096-byte buffer, while the stream and path readers load the whole content into memory before
 * swapping.
 */
package com.quarilia.sanyatourism.happytour.utils;

import com.quarilia.sanyatourism.happytour.download.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class XMEnDecrypt {
	public static final String TAG = "XMEnDecrypt";

	public XMEnDecrypt() {

	}

	public static boolean XMEncryptFile(String strFileName, String strNewFileName) {
		File file = new File(strFileName);
		// A missing source or a directory returns false before any output file is touched.
		if (file.exists() == false || file.isFile() == false) {
			return false;
		}

		File newfile = new File(strNewFileName);
		if (newfile.exists() == true) {
			FileUtil.delFile(strNewFileName);
		}

		try {
			FileInputStream fis = new FileInputStream(file);
			FileOutputStream fos = new FileOutputStream(newfile);

			int nCount;
			byte[] buffer = new byte[4096];
			while ((nCount = fis.read(buffer)) != -1) {
				// Only the first nCount bytes of this buffer are written, so the unused tail of a
				// short final chunk never reaches the file.
				byte[] nbuffer = new byte[4096];

				// (b & 0xf0) >> 4 brings the high half down, & 0xf clears the bits added by sign
				// extension, and (b & 0x0f) << 4 lifts the low half up, so 0x3A becomes 0xA3.
				for (int i = 0; i < nCount; i++) {
					// encrypt
					nbuffer[i] = (byte) ((((buffer[i] & 0xf0) >> 4) & 0xf) | ((buffer[i] & 0x0f) << 4));
				}
				fos.write(nbuffer, 0, nCount);
			}

			fis.close();
			fos.close();

		} catch (Exception e) {
			// Any exception while opening, reading or writing makes the method report false.
			return false;
		}

		return true;
	}

	public static boolean XMDecryptFile(String strNewFileName, String strFileName) {
		File file = new File(strNewFileName);
		if (file.exists() == false || file.isFile() == false) {
			return false;
		}
		// Unlike XMEncryptFile, an existing target is not deleted first; FileOutputStream
		// truncates it on open.
		File newfile = new File(strFileName);

		try {
			FileInputStream fis = new FileInputStream(file);
			FileOutputStream fos = new FileOutputStream(newfile);

			int nCount;
			byte[] buffer = new byte[4096];
			while ((nCount = fis.read(buffer)) != -1) {
				byte[] nbuffer = new byte[4096];

				for (int i = 0; i < nCount; i++) {
					// decrypt
					nbuffer[i] = (byte) ((((buffer[i] & 0xf0) >> 4) & 0xf) | ((buffer[i] & 0x0f) << 4));
				}
				fos.write(nbuffer, 0, nCount);
			}

			fis.close();
			fos.close();

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public static byte[] XMEncryptString(byte[] byStr) {
		// An empty array gives null rather than an empty array.
		if (byStr.length <= 0) {
			return null;
		}

		try {
			byte[] nbStr = new byte[byStr.length];

			for (int i = 0; i < byStr.length; i++) {
				// encrypt
				nbStr[i] = (byte) ((((byStr[i] & 0xf0) >> 4) & 0xf) | ((byStr[i] & 0x0f) << 4));
			}
			return nbStr;
		} catch (Exception e) {
			return null;
		}
	}

	public static String XMDecryptString(String byStr) {
		if (byStr == null || byStr.length() == 0) {
			return "";
		}
		// The bytes come from the platform default charset and are turned back into a String with
		// that same charset.
		byte[] resdata = XMDecryptString(byStr.getBytes());
		String res = new String(resdata);
		return res;
	}

	public static byte[] XMDecryptString(byte[] byStr) {
		if (byStr.length <= 0) {
			return null;
		}
		try {
			byte[] nbStr = new byte[byStr.length];
			for (int i = 0; i < byStr.length; i++) {
				// decrypt
				nbStr[i] = (byte) ((((byStr[i] & 0xf0) >> 4) & 0xf) | ((byStr[i] & 0x0f) << 4));
			}
			return nbStr;
		} catch (Exception e) {
			return null;
		}
	}

	public static InputStream XMDecrypt(InputStream stream) {
		try {
			// The whole content is taken in one read sized by available(); if fewer bytes arrive,
			// the buffer is returned without the swap.
			int len = stream.available();
			byte[] data = new byte[len];
			int readed = stream.read(data, 0, len);
			ByteArrayInputStream bao = null;
			if (readed == len) {
				for (int i = 0; i < len; i++) {
					int mask = 0x0f, mask1 = 0xf0;
					data[i] = (byte)(((data[i] & mask1) >> 4) & mask | ((data[i] & mask) << 4));
				}
			}
			// The caller's stream is closed here, and the data is handed back as a new in-memory
			// stream.
			stream.close();
			bao = new ByteArrayInputStream(data, 0, len);
			return bao;
		}
		catch (Exception e) {
		}
		return null;
	}

	public static InputStream XMDecrypt(String path) {
		File file = new File(path);
		// A missing file gives null, and so does any exception during reading.
		if (!file.exists()) return null;
		try {
			FileInputStream fi = new FileInputStream(file);
			int len = fi.available();
			byte[] data = new byte[len];
			int readed = fi.read(data, 0, len);
			ByteArrayInputStream bao = null;
			if (readed == len) {
				for (int i = 0; i < len; i++) {
					int mask = 0x0f, mask1 = 0xf0;
					data[i] = (byte)(((data[i] & mask1) >> 4) & mask | ((data[i] & mask) << 4));
				}
			}
			fi.close();
			bao = new ByteArrayInputStream(data, 0, len);
			return bao;
		}
		catch (Exception e) {
		}
		return null;
	}

	public static String XMDecrypts(String path) {
		File file = new File(path);
		if (!file.exists()) return null;
		try {
			FileInputStream fi = new FileInputStream(file);
			int len = fi.available();
			byte[] data = new byte[len];
			int readed = fi.read(data, 0, len);
			if (readed == len) {
				for (int i = 0; i < len; i++) {
					int mask = 0x0f, mask1 = 0xf0;
					data[i] = (byte)(((data[i] & mask1) >> 4) & mask | ((data[i] & mask) << 4));
				}
			}
			fi.close();
			// The swapped bytes are decoded as UTF-8, whereas XMDecryptString(String) uses the
			// default charset.
			String ret = new String(data, 0, len, "utf-8");
			return ret;
		}
		catch (Exception e) {
		}
		return null;
	}
}
