/*
 * Unpacks zip archives, from a file path or from the app's assets, into a target directory, and
 * packs a list of files into a flat zip. Entry names first pass through ripper, which can cut off
 * a leading path prefix. getRealFileName then maps each name under the base directory, creates its
 * parent folders and rejects any path that resolves outside it. The static fileList is shared
 * state: zip(folder, …) clears it and getAllFiles refills it by recursion.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.download.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 *
 *  功能：数据拷贝
 */
public class ZipUtil_data {
	private static final String TAG = "ZipUtil_data";
	/**
	 * 8192 + 192 = 8384 bytes per read during extraction; zip(String[], …) uses
	 * DefinitionAdv.BUFFER_SIZE instead.
	 */
	private static final int BUFFER = 8192 + 192;
	
	/**
	 * Exceptions, including a rejected entry path from getRealFileName, are caught and printed
	 * below, so extraction stops at the failing entry and the caller is not told.
	 */
	public static void unZipFile(String saveFilepath, String zipFileName , String dirFilter) throws Exception  {
		try {
			FileInputStream in = new FileInputStream(zipFileName);
			
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in) );
			
			ZipEntry entry; 
			while ((entry = zin.getNextEntry()) != null) {
				byte[] buffer = new byte[BUFFER];
				
				if (entry.isDirectory()) {					//检查此文件是否带有文件夹
					try {
						// Folder paths are built by string concatenation, so saveFilepath needs a
						// trailing separator for the folder to land inside it.
						FileUtil.createFolders(saveFilepath + ripper(entry.getName(), dirFilter));
						continue;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(getRealFileName(saveFilepath, ripper(entry.getName(), dirFilter))));
					int count = 0;
					// read returns -1 at the end of the current entry, not of the archive, so this
					// loop copies exactly one entry.
					while ((count = zin.read(buffer, 0, BUFFER)) != -1) {				//循环解压
						out.write(buffer, 0, count);
					}
					out.flush();
					out.close();
				}
			}
			zin.close();
			in.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	//从assets压缩文件中解压数据
	
	public static void unZipFile_asset(String saveFilepath, String zipFileName , String dirFilter) throws Exception  {

		// Parameters are written to unzip.log before the asset is opened, so a failed open still
		// leaves them on record.
		MyApp.saveLog("unZipFile_asset saveFilepath " + saveFilepath ,"unzip.log");
		MyApp.saveLog("unZipFile_asset zipFileName " + zipFileName ,"unzip.log");
		MyApp.saveLog("unZipFile_asset dirFilter " + dirFilter ,"unzip.log");

		InputStream is=null;
		ZipInputStream zin=null;
		BufferedOutputStream out = null;

		try {
			is=MyApp.getInstance().getAssets().open(zipFileName);
			zin = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				byte[] buffer = new byte[BUFFER];
				MyApp.saveLog("unZipFile entry.getName() = "+ripper(entry.getName(), dirFilter)+" "+entry.getName() ,"unzip.log");


				if (entry.isDirectory()) {					//检查此文件是否带有文件夹
					try {
						FileUtil.createFolders(saveFilepath + ripper(entry.getName(), dirFilter));
						continue;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					 // out is held in the outer variable so the finally block can close a stream
					 // left open by a failed write.
					 out = new BufferedOutputStream(new FileOutputStream(getRealFileName(saveFilepath, ripper(entry.getName(), dirFilter))));
					int count = 0;
					while ((count = zin.read(buffer, 0, BUFFER)) != -1) {				//循环解压
						out.write(buffer, 0, count);
					}
					out.flush();
					out.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(out != null){
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(zin != null){
				try {
					zin.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(is != null){
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}



	}

	/**
	 * With baseDir "/data/x", "a/b.txt" gives /data/x/a/b.txt and creates /data/x/a. "../y"
	 * resolves to /data/y, which lacks the prefix "/data/x/", so it throws. The added separator
	 * keeps "/data/xy" from matching.
	 */
	private static File getRealFileName(String baseDir, String absFileName) {				//给定根目录，返回一个相对路径所对应的实际文件名
		File ret = new File(baseDir);
		if (!ret.exists()) {
			ret.mkdirs();
		}
		File ret1 = new File(ret, absFileName);
		try {
			if (!ret1.getCanonicalPath().startsWith(ret.getCanonicalPath() + File.separator)) {
				throw new IllegalArgumentException("Entry is outside the target directory: " + absFileName);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		File parent = ret1.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		return ret1;
	}
	
	private static String ripper(String strTmp, String strFilter) {
		//解压文件路径，如'app/gdase/resource/printer-mac-config.xml
		if (strFilter.equals("")) {	
			return strTmp;
		}

		Log.i(TAG,"unZipFile ripper 1 = strTmp "+strTmp);
		// With filter "gdase", "app/gdase/resource/printer-mac-config.xml" gives index 4 + 5 + 1 =
		// 10, which yields "resource/printer-mac-config.xml". The extra 1 drops the separator
		// after the filter.
		strTmp= strTmp.substring(strTmp.indexOf(strFilter) + strFilter.length() + 1);		//从'\Resource'开始，strTmp = resource/printer-mac-config.xml
		Log.i(TAG,"unZipFile rippe r2  = strTmp "+strTmp);
	    return strTmp;
	}
	
	
	
	
	
	
	
	/**
	 * Results build up across getAllFiles calls until zip(folder, …) clears the list.
	 */
	private static List<File> fileList = new ArrayList<File>();;

	/** 收集目录下的全部文件 */
	public static void zip(String folder,String zippedFile) {
		// The clear runs first, so files found by an earlier call do not stay in the list.
		fileList.clear();
		getAllFiles(folder);
	}
	
	/**
	 * 递归遍历出目录下面所有文件
	 * @param rootDir 要遍历的目录
	 */
	public static void getAllFiles(String rootDir) {
		File root = new File(rootDir);// 指定文件目录
		//获取下全部文件（夹）的名称
		File[] files = root.listFiles();
		//遍历文件（夹）
		for (int i = 0; i < files.length; i++) {
			//取文件（夹）对象
			File f = files[i];
			//如果是文件则添加到List里边
			if(f.isFile()){
				// Only regular files are added; anything else is descended into as a directory.
				fileList.add(f);
			}else{//如果是目录，则继续遍历
				getAllFiles(f.getAbsolutePath());
			}
		}
	}
	
	
	/**
	 * 压缩文件.
	 * 
	 * @param filePaths 文件路径的数组
	 * @param zipPath 压缩文件路径
	 * @throws IOException
	 */
	public static void zip(String[] filePaths,String zipPath) throws IOException {
		// Each file is stored under the name after its last "/", so folders are flattened. Two
		// inputs with the same name make putNextEntry throw a ZipException.
		FileInputStream inStream;
		BufferedInputStream bis;
		ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)));
		try {
			byte data[] = new byte[DefinitionAdv.BUFFER_SIZE];
			for (int i = 0; i < filePaths.length; i++) {
				inStream = new FileInputStream(filePaths[i]);
				bis = new BufferedInputStream(inStream, DefinitionAdv.BUFFER_SIZE);
				try {
					zipStream.putNextEntry(new ZipEntry(filePaths[i].substring(filePaths[i].lastIndexOf("/") + 1)));
					int count;
					while ((count = bis.read(data, 0, DefinitionAdv.BUFFER_SIZE)) != -1) {
						zipStream.write(data, 0, count);
					}
				} finally {
					// Each input is closed even if copying it fails.
					bis.close();
				}
			}
		} finally {
			// Closing the ZipOutputStream writes the archive's central directory, so the zip is
			// incomplete until this runs.
			zipStream.close();
		}
	} 
	
	
	
}
