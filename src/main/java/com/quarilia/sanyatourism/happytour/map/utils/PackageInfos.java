/*
 * Keeps one shared package-info record in memory, loaded lazily on first request from a serialized
 * file in the app's files directory. SetShareADObject replaces the record in memory only;
 * SaveShareADObject must be called to write it back.
 */
package com.quarilia.sanyatourism.happytour.map.utils;

import com.quarilia.sanyatourism.MyApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 安装包信息：版本变了要重新释放资源；用户声明是否已弹过。保存在应用私有目录
 */
public class PackageInfos implements Serializable {
    /**
     * Stored files are Java-serialized, so changing fields or this value can stop old files from
     * loading.
     */
    private static final long serialVersionUID = 1L;
    private static final String FILE_NAME = "PackageInfos";
    private static PackageInfos shareAdObject = null;

    public boolean updateStatus = false;
    public String pkgVersion = "";
    public String appPackage = "";
    public boolean popDialog = false;

    public static PackageInfos getShareAdObject() {
        // A missing or unreadable file leaves the result null, and the file is tried again on the
        // next call.
        if (shareAdObject == null) {
            File file = new File(MyApp.getInstance().getFilesDir(), FILE_NAME);
            if (file.exists()) {
                try {
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                    shareAdObject = (PackageInfos) in.readObject();
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return shareAdObject;
    }

    public static void SetShareADObject(PackageInfos obj) {
        shareAdObject = obj;
    }

    public static void SaveShareADObject() {
        // Nothing is written while no record has been loaded or set.
        if (shareAdObject == null) return;
        try {
            ObjectOutputStream out = new ObjectOutputStream(
                    new FileOutputStream(new File(MyApp.getInstance().getFilesDir(), FILE_NAME)));
            out.writeObject(shareAdObject);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
