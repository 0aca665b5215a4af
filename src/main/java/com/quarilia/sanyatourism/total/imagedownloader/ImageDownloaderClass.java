/*
 * Fetches images from the server by file id, by md5 or by a direct link, and caches each one on
 * storage in one of three size folders, returning an ImageDownloadStatus. Every public Download
 * method first makes sure the folders exist, then passes a cache key, the request url and the size
 * type to DownloadImage. DownloadImage returns the cached file when it is present; otherwise it
 * calls downloadImage and writes the bytes to disk. The instance flags isUseUrl and
 * isOnlyLoadLocal change how the key is formed and whether the network is used. Status 10001 comes
 * with a file; status 1000 comes without one.
 */
package com.quarilia.sanyatourism.total.imagedownloader;

import android.util.Log;

import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.MD5Util;
import com.quarilia.sanyatourism.service.NetWorkTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class ImageDownloaderClass
{
	/**
	 * Size type codes; they select the folder name and fill the type query parameter of the
	 * request url.
	 */
	public static int big = 1;
	public static int mid = 2;
	public static int small = 3;
	//sdcard根 + /文件夹
	public static String FileBasePath = DefinitionAdv.AUDIOTOUR_PATH;
	//大图文件夹
	public static String BigPicturePathName = "image";

	//中图文件夹
	public static String MidPicturePathName = "thumb";

	//小图文件夹
	public static String SMALLPicturePathName = "sm";

	/**
	 * When true, a non-null key is hashed with MD5Util before it is used as the file name. The
	 * Link methods pass the whole url as the key, so without this flag the url's slashes end up in
	 * the path.
	 */
	public boolean isUseUrl = false;
	/**
	 * When true, a missing cache file is never fetched and the result is status 1000.
	 */
	public boolean isOnlyLoadLocal = false;
	
	private int TIMEOUT = 5000;// 超时
	/**
	 * The ##...## placeholders are filled in by getTrueUrl.
	 */
	private String BaseUrl = NetWorkTools.getBaseUrl() + "tourUpload/image?file_id=##file_id##&type=##type##";
	private String BaseUrl2 = NetWorkTools.getBaseUrl() + "tourUpload/image?type=##type##&md5=##md5##";

	private String getTrueUrl(int file_id, int type) {
		return BaseUrl.replace("##file_id##", "" + file_id).replace("##type##", "" + type);
	}

	private String getTrueUrl(String md5, int type) {
		return BaseUrl2.replace("##md5##", md5).replace("##type##", "" + type);
	}

	/**
	 * Creates the base folder and the size subfolder, and puts an empty .nomedia file into a newly
	 * made subfolder. The name is appended straight to FileBasePath, so that path must end with a
	 * separator. An unknown type creates only the base folder.
	 */
	private void checkFileBasePathExist(int type) {
		File file = new File(FileBasePath);
		if (!file.exists()) {
			file.mkdir();
		}
		String name = null;
		if (type == big) {
			name = BigPicturePathName;
		} else if (type == mid) {
			name = MidPicturePathName;
		} else if (type == small) {
			name = SMALLPicturePathName;
		}
		if (name != null) {
			File file_1 = new File(FileBasePath.toString() + name);
			if (!file_1.exists()) {
				file_1.mkdir();
				File mediaFile = new File(file_1.toString() + "/.nomedia");
				if (!mediaFile.exists()) {
					try {
						mediaFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns null if the digest cannot be computed.
	 */
	private String bytesToMD5(byte[] datas) {
		String reValue = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(datas);
			reValue = bytesToHex(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reValue;
	}

	private String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];
			// Java bytes are signed, so -1 becomes 255 and prints as "ff". Values below 16 get a
			// leading zero so that each byte yields two characters; for example, 10 gives "0a".
			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				md5str.append("0");
			}
			md5str.append(Integer.toHexString(digital));
		}
		return md5str.toString();
	}

	/**
	 * 功能：大图下载
	 * 
	 * 参数：文件ID
	 * 
	 * 返回值：ImageDownloadStatus 成功通过getFile()获取本地文件
	 * 
	 */
	public ImageDownloadStatus DownloadBigPicture(int file_id) {
		checkFileBasePathExist(big);
		return DownloadImage(null, file_id, getTrueUrl(file_id, big), big);
	}

	public ImageDownloadStatus DownloadBigPicture(String md5) {
		checkFileBasePathExist(big);
		return DownloadImage(md5, -1, getTrueUrl(md5, big), big);
	}

	public ImageDownloadStatus DownloadBigPictureLink(String url) {
		checkFileBasePathExist(big);
		return DownloadImage(url, -1, url, big);
	}

	/**
	 * 功能：中图下载
	 * 
	 * 参数：文件ID
	 * 
	 * 返回值：ImageDownloadStatus 成功通过getFile()获取本地文件
	 * 
	 */
	public ImageDownloadStatus DownloadMidPicture(int file_id) {
		checkFileBasePathExist(mid);
		return DownloadImage(null, file_id, getTrueUrl(file_id, mid), mid);
	}

	public ImageDownloadStatus DownloadMidPicture(String md5) {
		checkFileBasePathExist(mid);
		return DownloadImage(md5, -1, getTrueUrl(md5, mid), mid);
	}

	public ImageDownloadStatus DownloadMidPictureLink(String url) {
		checkFileBasePathExist(mid);
		return DownloadImage(url, -1, url, mid);
	}

	/**
	 * 功能：小图下载
	 * 
	 * 参数：文件ID
	 * 
	 * 返回值：ImageDownloadStatus 成功通过getFile()获取本地文件
	 * 
	 */
	public ImageDownloadStatus DownloadSmallPicture(int file_id) {
		checkFileBasePathExist(small);
		return DownloadImage(null, file_id, getTrueUrl(file_id, small), small);
	}

	public ImageDownloadStatus DownloadSmallPicture(String md5) {
		checkFileBasePathExist(small);
		return DownloadImage(md5, -1, getTrueUrl(md5, small), small);
	}

	public ImageDownloadStatus DownloadSmallPictureLink(String url) {
		checkFileBasePathExist(small);
		return DownloadImage(url, -1, url, small);
	}

	/**
	 * Not forced, so an existing cache file is returned without any request.
	 */
	private ImageDownloadStatus DownloadImage(String md5, int file_id, String url, int type) {
		return DownloadImage(md5, file_id, url, type, false);
	}

	private ImageDownloadStatus DownloadImage(String md5, int file_id, String url, int type, boolean isEnforce) {
		ImageDownloadStatus result = new ImageDownloadStatus();

		String typeStr = null;
		if (type == big) {
			typeStr = BigPicturePathName;
		} else if (type == mid) {
			typeStr = MidPicturePathName;
		} else if (type == small) {
			typeStr = SMALLPicturePathName;
		}
		// Id-based calls use the id as the file name. For example, id 42 in the big size maps to
		// FileBasePath + "image/42".
		if (md5 != null) {
			if (isUseUrl) {
				md5 = MD5Util.getStringMd5(md5);
			}
		} else {
			md5 = file_id + "";
		}
		File tempFile = new File(FileBasePath.toString() + typeStr + "/" + md5);

		try {
			if (tempFile.exists() && tempFile.isFile()) {
				// A forced call downloads again and overwrites the file. If the body is empty, the
				// old file stays on disk but the result is 1000 with no file.
				if (isEnforce) {
					byte[] data = downloadImage(url);
					if (data != null && data.length > 0) {
						FileOutputStream fos = new FileOutputStream(tempFile);

						fos.write(data);
						fos.flush();
						fos.close();
						result.setStatus(10001);
						result.setFile(tempFile);
					} else {
						result.setStatus(1000);
					}
				} else {
					result.setStatus(10001);
					result.setFile(tempFile);
				}
			} else {
				// 判断是否是只读本地文件
				if (isOnlyLoadLocal) {

					result.setStatus(1000);
				} else {
					byte[] data = downloadImage(url);
					if (data != null && data.length > 0) {
						FileOutputStream fos = new FileOutputStream(tempFile);

						fos.write(data);
						fos.flush();
						fos.close();
						result.setStatus(10001);
						result.setFile(tempFile);
					} else {
						result.setStatus(1000);
					}
				}

			}
		} catch (IOException e) {
			// On a network or write failure, a file that is already on disk is still reported as
			// available.
			Log.e("ImageDownloaderClass.DownloadImage", "IOException");
			if (tempFile.exists() && tempFile.isFile()) {
				result.setStatus(10001);
				result.setFile(tempFile);
			} else {
				result.setStatus(1000);
			}
		}

		return result;
	}

	// 下载文件
	private byte[] downloadImage(String url) throws IOException {

		// Reads the whole body into memory in 4 KB chunks, with a 5 s connect and read timeout.
		// IOExceptions go to the catch in DownloadImage.
		URL URLLink = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) URLLink.openConnection();
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.connect();
		InputStream inStream = conn.getInputStream();
		byte[] buffer = new byte[4096];
		int lengths;
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

		while ((lengths = inStream.read(buffer)) != -1) {

			dataStream.write(buffer, 0, lengths);
			dataStream.flush();
		}
		dataStream.close();
		conn.disconnect();

		// 返回字节数组
		return dataStream.toByteArray();
	}

}
