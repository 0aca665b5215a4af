/*
 * Extracts zip archives, read either from a file path or from the app's assets, into a target
 * directory. Each entry name goes through isEntryPathValid to drop entries with ".." segments,
 * then through ripper to strip a leading prefix, and then through getRealFileName, which creates
 * the parent folders before the file is written. Progress is sent to an optional Handler as
 * Messages: what is a percentage and obj is that percentage formatted with a MessageFormat
 * pattern. zipCounter and zipCounters pre-scan an archive to get the total used for those
 * percentages. unZipFilesOnly and unZipFiles2 use checkFolderViersion to record directories whose
 * version file is not older than the app, and they only add missing files to those directories.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.service.GlobalParam;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil_data_custom {
    private static final String TAG = "ZipUtil_data";
    //定义缓冲区
    public static final int BUFFER = 1048;

    /**
     * Counts the entries of a zip file on disk by walking getNextEntry to the end. Any error is
     * printed and the count reached so far is returned, so an unreadable file yields 0.
     */
    public static int zipCounter(String paramZipPath) throws Exception {
        int iRetCounter = 0;
        try {
            //以压缩文件创建FileInputStream对象
            FileInputStream fis = new FileInputStream(paramZipPath);
            //以FileInputStream对象创建ZipInputStream对象
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                iRetCounter++;
            }
            zis.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iRetCounter;
    }

    public static int zipCounters(String strZipPath) throws Exception {
        // Counts the entries of a zip stored in assets. strZipPath is an asset-relative name, not
        // a filesystem path.
        MyApp.saveLog("ReleaseContentTask unzipping path=" + strZipPath, "ReleaseContentTask.log");
        int iRetCounter = 0;
        try {
            //以assets中的压缩文件创建InputStream对象
            InputStream fis = MyApp.getInstance().getAssets().open(strZipPath);
            // The skip result is only logged. reset must bring the stream back to its start, or
            // the ZipInputStream would find no entries and the count would be 0.
            Long lOutLong=fis.skip(1000000000000L);
            Log.v(TAG, "lOutLong = " + lOutLong);
            fis.reset();

            //以InputStream对象创建ZipInputStream对象
            BufferedInputStream bis = new BufferedInputStream(fis);
            ZipInputStream zis = new ZipInputStream(bis);
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                iRetCounter++;
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iRetCounter;
    }

    /**
     * Returns the top-level folder name of an asset zip, taken from its first entry only, or "" if
     * nothing could be read.
     */
    public static String zipRoot(String strZipPath) throws Exception {
        String strZipRoot = "";
        try {
            //以assets中的压缩文件创建InputStream对象
            InputStream fis = MyApp.getInstance().getAssets().open(strZipPath);
            Long lOutLong=fis.skip(1000000000000L);
            Log.v(TAG, "lOutLong = " + lOutLong);
            fis.reset();

            //以InputStream对象创建ZipInputStream对象
            BufferedInputStream bis = new BufferedInputStream(fis);
            ZipInputStream zis = new ZipInputStream(bis);
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry != null) {
                    Log.v("ReleaseContentTask", " entry.getName() = " + entry.getName());
                    strZipRoot = entry.getName();
                    // Keeps the text before the first separator: "content/img/a.png" gives
                    // "content".
                    strZipRoot = strZipRoot.substring(0, strZipRoot.indexOf(File.separator));
                }

                // Only the first entry is examined.
                break;
            }

            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("ReleaseContentTask", " strZipRoot = " + strZipRoot);
        return strZipRoot;
    }

    /**
     * Extracts a zip file on disk under paramSaveFilepath + DefinitionAdv.strRootName + "/", after
     * stripping paramCutStr with ripper. The entry total comes from a separate first pass through
     * zipCounter.
     */
    public static void unZipFile(String paramSaveFilepath, String paramZipPath, String paramCutStr, Handler paramHandle, String paramFormatStr) throws Exception {
        Log.i(TAG, "unZipFile saveFilepath = " + paramSaveFilepath);
        Log.i(TAG, "unZipFile zipFilepath = " + paramZipPath);
        Log.i(TAG, "unZipFile dirFilter = " + paramCutStr);

        int iCounter = 0;
        int iCounterAll = zipCounter(paramZipPath);
        Log.i(TAG, "unZipFile iCounterAll = " + iCounterAll);
        try {
            //以压缩文件创建FileInputStream对象
            FileInputStream fis = new FileInputStream(paramZipPath);
            //以FileInputStream对象创建ZipInputStream对象
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                // Computed before iCounter is incremented, so the first message is 0 and the last
                // is below 100. With 12 entries, the fourth entry reports 3*100/12 = 25.
                int iPct = ((int) ((((float) iCounter * 100)) / ((float) iCounterAll)));
                Log.i(TAG, "unZipFile iPct = " + iPct);

                if (paramHandle != null) {
                    Message tMessage = new Message();
                    tMessage.what = iPct;
                    String strMsg = MessageFormat.format(paramFormatStr, iPct);
                    Log.i(TAG, "unZipFile strMsg = " + strMsg);
                    tMessage.obj = strMsg;
                    paramHandle.sendMessage(tMessage);
                }

                // Counted before the validity check, so skipped entries still advance the progress
                // and it stays in step with iCounterAll.
                iCounter += 1;

                // Rejected entries are skipped without being read; the next getNextEntry moves
                // past their data.
                if (!isEntryPathValid(entry.getName())) {
                    Log.w(TAG, "unZipFile skip entry = " + entry.getName());
                    continue;
                }

                //从缓冲区读取数据
                byte data[] = new byte[BUFFER];
                if (entry.isDirectory()) {
                    try {
                        String strDir = paramSaveFilepath + DefinitionAdv.strRootName + "/" + ripper(entry.getName(), paramCutStr);
                        Log.i(TAG, "unZipFile dir = " + strDir);

                        FileUtil.createFolders(strDir);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    File tFile = getRealFileName(paramSaveFilepath, DefinitionAdv.strRootName + "/" + ripper(entry.getName(), paramCutStr));
                    Log.i(TAG, "unZipFile file = " + tFile.getAbsolutePath());

                    BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(tFile));
                    int count;
                    // read returns -1 at the end of the current entry, not of the whole archive.
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                }
            }

            zis.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like unZipFile, but reads an asset zip and maps progress onto [paramRangeStart,
     * paramRangeEnd). It returns silently when the asset is missing.
     */
    public static void unZipFiles(String paramSaveFilepath, String paramZipPath, String paramCutStr, Handler paramHandle, String paramFormatStr, int paramRangeStart, int paramRangeEnd) throws Exception {
        if (!(AssetsUtil.isAssetFileExist(paramZipPath))) {
            return;
        }

        int iCounter = 0;
        int iCounterAll = zipCounters(paramZipPath);
        try {
            //以assets中的压缩文件创建InputStream对象
            InputStream fis = MyApp.getInstance().getAssets().open(paramZipPath);
            //以InputStream对象创建ZipInputStream对象
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                // With range 20..60, 5 of 10 entries done gives 20 + (int)(40*5/10) = 40.
                int iPct = paramRangeStart + ((int) ((paramRangeEnd - paramRangeStart) * ((float) iCounter) / ((float) iCounterAll)));
                if (paramHandle != null) {
                    Message tMessage = new Message();
                    tMessage.what = iPct;
                    String strMsg = MessageFormat.format(paramFormatStr, iPct);
                    tMessage.obj = strMsg;
                    paramHandle.sendMessage(tMessage);
                }

                iCounter += 1;

                if (!isEntryPathValid(entry.getName())) {
                    continue;
                }

                //从缓冲区读取数据
                byte data[] = new byte[BUFFER];
                if (entry.isDirectory()) {
                    try {
                        FileUtil.createFolders(paramSaveFilepath + DefinitionAdv.strRootName + "/" + ripper(entry.getName(), paramCutStr));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(getRealFileName(paramSaveFilepath, DefinitionAdv.strRootName + "/" + ripper(entry.getName(), paramCutStr))));
                    int count;
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                }
            }

            zis.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 读取目录下名称含"t__"的文件中"__"之后的版本号，与应用主版本号比较
     *
     * @param str 目录路径
     * @return true: 应用主版本号大于目录中的版本号（目录不存在或无版本号文件时视为-1）
     * false：目录中的版本号不小于应用主版本号
     */
    public static boolean checkFolderViersion(String str) {

        File tDirUnCompress = null;
        int iDirVersionCode = -1;
        if (new File(str).exists()) {
            tDirUnCompress = new File(str);
            for (File f : tDirUnCompress.listFiles()) {
                if (!f.isDirectory()) {
                    if (f.getName().indexOf("t__") != -1) {
                        String[] strNames = f.getName().split("__");
                        if (strNames.length == 2) {
                            try {
                                iDirVersionCode = Integer.valueOf(strNames[1]);
                            } catch (Exception e) {
                            }
                            if (iDirVersionCode <= -1) {
                                iDirVersionCode = -1;
                            }
                        }
                    }
                }
            }
        }

        // A directory that doesn't exist, or has no valid version file, keeps -1, so any
        // non-negative app version returns true.
        return GlobalParam.getInstance().getAppMainVersionCode() > iDirVersionCode;
    }


    //解压assets中的zip；版本号不低于应用版本的目录中只写入尚不存在且名称不含"t_"的文件
    public static void unZipFilesOnly(String paramSaveFilepath, String paramZipPath, String paramCutStr) throws Exception {
        if (!(AssetsUtil.isAssetFileExist(paramZipPath))) {
            return;
        }
        MyApp.saveLog(" unZipFiles2 saveFilepath=" + paramSaveFilepath, "ReleaseContentTask.log");
        MyApp.saveLog(" unZipFiles2 zipFileName=" + paramZipPath, "ReleaseContentTask.log");

        // Holds directories whose existing content must not be overwritten. A directory is only
        // recorded when its directory entry is met, so files listed before their directory's entry
        // are written normally.
        List<String> mRetEmptyDirs = new ArrayList<String>();
        try {
            //以assets中的压缩文件创建InputStream对象
            InputStream fis = MyApp.getInstance().getAssets().open(paramZipPath);
            //以InputStream对象创建ZipInputStream对象
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {

                if (!isEntryPathValid(entry.getName())) {
                    continue;
                }

                if (entry.isDirectory()) {
                    //创建目录，并记录不需覆盖的目录
                    try {
                        String strDirOrg = paramSaveFilepath + ripper(entry.getName(), paramCutStr);
                        String strDir = FileUtil.createFolders(strDirOrg);
                        MyApp.saveLog("创建目录：" + strDir, "ReleaseContentTask.log");

                        // Checked after createFolders. A freshly created folder has no version
                        // file yet, so it returns true and is not recorded.
                        if (!checkFolderViersion(strDir)) {
                            mRetEmptyDirs.add(strDir);
                        }
                        File tFileDir = new File(strDir);
                        tFileDir.mkdirs();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    File tFile = new File(paramSaveFilepath + ripper(entry.getName(), paramCutStr));
                    String pParent = tFile.getParent() + "/";
                    MyApp.saveLog(" folderName=" + pParent, "ReleaseContentTask.log");

                    File file = new File(pParent);
                    file.mkdirs();

                    // Matching is by exact string: the parent path plus "/" must equal the value
                    // returned by createFolders.
                    if (!mRetEmptyDirs.contains(pParent)) {

                        //从缓冲区读取数据
                        byte data[] = new byte[BUFFER];
                        tFile = getRealFileName(paramSaveFilepath, ripper(entry.getName(), paramCutStr));
                        BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(tFile));
                        int count;
                        //使用FileOutputStream来写入文件
                        while ((count = zis.read(data, 0, BUFFER)) != -1) {
                            dest.write(data, 0, count);
                        }
                        dest.flush();
                        dest.close();
                    } else {

                        byte data[] = new byte[BUFFER];
                        File tFileCheck = getRealFileName(paramSaveFilepath, ripper(entry.getName(), paramCutStr));
                        // In a protected directory, only files that don't exist yet and whose name
                        // lacks "t_" are written. The "t_" check keeps the version file from being
                        // replaced. Skipped entries are left unread for getNextEntry to pass over.
                        if (!tFileCheck.exists() && !tFileCheck.getName().contains("t_")) {
                            BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(tFileCheck));
                            int count;
                            while ((count = zis.read(data, 0, BUFFER)) != -1) {
                                dest.write(data, 0, count);
                            }
                            dest.flush();
                            dest.close();
                        }
                    }

                }
            }

            zis.close();
            fis.close();

        } catch (Exception e) {
            // Unlike the other extract methods, the exception is rethrown after logging.
            MyApp.saveLog("data 解压错误：" + e.getMessage(), "ReleaseContentTask.log");
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 根据路径得到重建的文件
     */
    private static File getRealFileName(String baseDir, String absFileName) {
        Log.e("ReleaseContentTask", "getRealFileName " + baseDir + "　" + absFileName);
        String strRetPath = baseDir + absFileName;

        File ret = new File(strRetPath);
        String strParent = ret.getParent();
        try {
            FileUtil.createFolders(strParent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("ReleaseContentTask", "strRetPath " + strRetPath + "　" + strParent);
        return ret;
    }

    /**
     * Drops everything up to and including pstrCut plus the one character after it, normally the
     * separator. For example, ripper("data/img/a.png", "data") takes substring(0+4+1) and gives
     * "img/a.png". An empty pstrCut returns the name unchanged.
     */
    public static String ripper(String pstrOld, String pstrCut) {
        if (pstrCut.equals("")) {
            return pstrOld;
        } else {
            return pstrOld.substring(pstrOld.indexOf(pstrCut) + pstrCut.length() + 1);
        }
    }

    /**
     * Splits on both "/" and "\" and rejects null names or any segment exactly equal to "..".
     * "a/../b" is rejected, while "a..b/c" passes.
     */
    private static boolean isEntryPathValid(String pstrName) {
        if (pstrName == null) {
            return false;
        }
        for (String strPart : pstrName.split("[/\\\\]")) {
            if (strPart.equals("..")) {
                return false;
            }
        }
        return true;
    }


    //解压assets中的zip并报告进度；版本号不低于应用版本的目录中只写入尚不存在且名称不含"t_"的文件
    public static void unZipFiles2(String paramSaveFilepath, String paramZipPath, String paramCutStr, Handler paramHandle, String paramFormatStr, int paramRangeStart, int paramRangeEnd, int iTotal) throws Exception {
        if (!(AssetsUtil.isAssetFileExist(paramZipPath))) {
            return;
        }
        MyApp.saveLog(" unZipFiles2 saveFilepath=" + paramSaveFilepath, "ReleaseContentTask.log");
        MyApp.saveLog(" unZipFiles2 zipFileName=" + paramZipPath, "ReleaseContentTask.log");
        MyApp.saveLog(" unZipFiles2 iRangeStart=" + paramRangeStart, "ReleaseContentTask.log");
        MyApp.saveLog(" unZipFiles2 iRangeEnd=" + paramRangeEnd, "ReleaseContentTask.log");
        MyApp.saveLog(" unZipFiles2 iTotal=" + iTotal, "ReleaseContentTask.log");

        int iCounter = 0;
        int iPctPrev = 0;
        List<String> mRetEmptyDirs = new ArrayList<String>();
        try {
            // An initial 0% message is sent before the archive is opened, so the receiver shows a
            // start value even if opening fails.
            if (paramHandle != null) {
                Message tMessageInit = new Message();
                tMessageInit.what = 0;
                String strMsgInit = MessageFormat.format(paramFormatStr, 0);
                tMessageInit.obj = strMsgInit;
                paramHandle.sendMessage(tMessageInit);
            }


            //以assets中的压缩文件创建InputStream对象
            InputStream fis = MyApp.getInstance().getAssets().open(paramZipPath);
            //以InputStream对象创建ZipInputStream对象
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));

            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                // Counting happens only when a Handler is given, since iCounter is used for
                // nothing else.
                if (paramHandle != null) {
                    if (!entry.isDirectory()) {
                        iCounter += 1;
                    }


                    // The counter is incremented first, so the reports reach paramRangeEnd when
                    // iCounter equals iTotal. With range 0..100 and iTotal 200, the third file
                    // gives (int)(100*3/200) = 1. That value differs from the previous 0, so a
                    // message is sent.
                    int iPct = paramRangeStart + ((int) ((paramRangeEnd - paramRangeStart) * ((float) iCounter) / ((float) iTotal)));

                    if (iPct != iPctPrev) {
                        MyApp.saveLog(" unZipFiles2 iPct=" + iPct + " iCounter=" + iCounter, "ReleaseContentTask.log");

                        // obtainMessage draws from the Handler's message pool, whereas the other
                        // methods construct new Messages.
                        Message tMessage = paramHandle.obtainMessage();
                        tMessage.what = iPct;
                        String strMsg = MessageFormat.format(paramFormatStr, iPct);
                        tMessage.obj = strMsg;
                        paramHandle.sendMessage(tMessage);
                        iPctPrev = iPct;
                    }


                }

                if (!isEntryPathValid(entry.getName())) {
                    continue;
                }

                if (entry.isDirectory()) {
                    //创建目录，并记录不需覆盖的目录

                    try {
                        String strDirOrg = paramSaveFilepath + ripper(entry.getName(), paramCutStr);
                        String strDir = FileUtil.createFolders(strDirOrg);
                        // Same version rule as unZipFilesOnly, but no mkdirs call follows. The
                        // directory comes only from createFolders here, and the parent mkdirs
                        // below covers the files.
                        if (!checkFolderViersion(strDir)) {
                            mRetEmptyDirs.add(strDir);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // The trailing "/" makes this string comparable with the directory paths
                    // recorded in mRetEmptyDirs.
                    String pParent = new File(paramSaveFilepath + ripper(entry.getName(), paramCutStr)).getParent() + "/";

                    File file = new File(pParent);
                    file.mkdirs();

                    if (!mRetEmptyDirs.contains(pParent)) {
                        //从缓冲区读取数据
                        byte data[] = new byte[BUFFER];

                        File tFile = getRealFileName(paramSaveFilepath, ripper(entry.getName(), paramCutStr));

                        BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(tFile));
                        int count;
                        while ((count = zis.read(data, 0, BUFFER)) != -1) {
                            dest.write(data, 0, count);
                        }
                        dest.flush();
                        dest.close();
                    } else {
                        byte[] data = new byte[BUFFER];
                        File tFileCheck = getRealFileName(paramSaveFilepath, ripper(entry.getName(), paramCutStr));
                        //已存在的文件和名称含t_的文件不写入
                        if (!tFileCheck.exists() && !tFileCheck.getName().contains("t_")) {
                            BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(tFileCheck));
                            int count;
                            while ((count = zis.read(data, 0, BUFFER)) != -1) {
                                dest.write(data, 0, count);
                            }
                            dest.flush();
                            dest.close();
                        }

                    }
                }
            }

            MyApp.saveLog("跳出来了", "ReleaseContentTask.log");
            zis.close();
            fis.close();
        } catch (Exception e) {
            // Errors are logged and swallowed, so the caller cannot tell a partial extraction from
            // a complete one.
            MyApp.saveLog("data 解压错误：" + e.getMessage(), "ReleaseContentTask.log");
            e.printStackTrace();
        }
    }


}
