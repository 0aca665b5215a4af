/*
 * Downloads an app-info manifest for a package name on a background thread, caches the raw server
 * text in a file under the app cache directory, then parses it back as a JSON array and hands its
 * first object to the listener on the main thread. doInBackground runs the request, the file write
 * and readRaw in that order and stores the result in versionObject, which onPostExecute reads
 * afterwards. The static compare helpers decide whether one dotted version string is newer than
 * another by padding both to the same segment count and width.
 */
package com.quarilia.sanyatourism.total.network;

import android.os.AsyncTask;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownUpdateManifestAsyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * First element of the parsed manifest; stays null when the request, the file write or the
     * parsing fails, and then no callback is made.
     */
    private JSONObject versionObject;
    private String packageName;

    public OnDownUpdateManifest onDownUpdateManifest;

    public DownUpdateManifestAsyncTask(String packageName, OnDownUpdateManifest onDownUpdateManifest) {
        this.packageName = packageName;
        this.onDownUpdateManifest = onDownUpdateManifest;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if(!isCancelled()) {
            // The same cache file name is used on every run, so each successful download
            // overwrites the previous manifest.
            File file = new File(MyApp.getInstance().getCacheDir(), updateText);
            String url = String.format("tour/share/appinfo/%s.xml", packageName);
            Log.e("zhouxi", "114514:"+url);
            ConnectServerObject connectServerObject = new ConnectServerObject();
            IOStatusObject ioStatusObject = connectServerObject.common(url, false);
            // 111: server request succeeded
            if (ioStatusObject.getStatus() == 111) {
                String status = ioStatusObject.getRaw();
                try {
                    FileOutputStream outStream = new FileOutputStream(file);
                    byte[] buf = status.getBytes();
                    outStream.write(buf, 0, buf.length);
                    outStream.flush();
                    outStream.close();
                    Log.e("zhouxi", "useCache");
                    // The manifest is parsed from the file just written rather than from the
                    // string in memory; any failure is only printed, which leaves versionObject
                    // unset.
                    readRaw(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return null;
    }

    private boolean isOutOfDate(File file) {
        return (System.currentTimeMillis() - file.lastModified()) > 0;
    }

    private static final String updateText = "UPDATE_TEXT";

    private void readRaw(File file) {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            String raw = ConnectServerObject.readInputStream(fileInputStream);
            // An empty array makes getJSONObject(0) throw, and the generic catch absorbs it, so
            // versionObject stays null.
            JSONArray jsonArray = new JSONArray(raw);
            versionObject = jsonArray.getJSONObject(0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(!isCancelled()) {
            if (onDownUpdateManifest != null) {
                // Failures produce no callback at all; the listener hears only about a manifest
                // that parsed.
                if (versionObject != null)
                    onDownUpdateManifest.onSuccess(versionObject);
            }
        }
    }

    public interface OnDownUpdateManifest {
        void onSuccess(JSONObject object);
    }

    /**
     * Returns true only when ver1 is strictly greater than ver2, and expects both to have the same
     * segment count, since ver2Array is indexed by ver1's length. Each segment pair is left-padded
     * with zeros to equal width and the pairs are concatenated: "1.10.1" against "1.2.0" gives
     * 1101 against 1020, so the result is true. Equal versions give false, and a non-numeric
     * segment or a concatenation too long for a long makes parseLong throw NumberFormatException.
     */
    private static boolean addZeroAndCompare(String ver1, String ver2) {
        String[] ver1Array = ver1.split("\\.");
        String[] ver2Array = ver2.split("\\.");
        boolean isNewVer = false;
        StringBuffer ver1Buf = new StringBuffer();
        StringBuffer ver2Buf = new StringBuffer();

        for (int i = 0; i < ver1Array.length; i++) {
            String str1 = ver1Array[i];
            String str2 = ver2Array[i];
            int len1 = str1.length();
            int len2 = str2.length();

            if (len1 > len2) {
                str2 = addPrefixZero(str2, len1 - len2);
            } else if (len1 < len2) {
                str1 = addPrefixZero(str1, len2 - len1);
            }
            ver1Buf.append(str1);
            ver2Buf.append(str2);
        }
        long a = Long.parseLong(ver1Buf.toString());
        long b = Long.parseLong(ver2Buf.toString());
        if (a > b) {
            isNewVer = true;
        }
        return isNewVer;
    }

    private static String addPrefixZero(String ver, int num) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < num; i++) {
            sb.append("0");
        }
        sb.append(ver);
        return sb.toString();
    }

    /**
     * Rebuilds serverVer and appends ".0" until it has num2 + 1 segments, so fixPoint("1.2", 2)
     * returns "1.2.0".
     */
    private static String fixPoint(String serverVer, int num2) {
        String[] array2 = serverVer.split("\\.");
        int len2 = array2.length;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array2.length; i++) {
            if (i != 0) {
                sb.append(".");
            }
            sb.append(array2[i]);
        }
        for (int i = 0; i < num2 - (len2 - 1); i++) {
            sb.append(".0");
        }
        return sb.toString();

    }

    /**
     * 自动补位后的版本比较
     *
     * @param ver2 对比的版本
     */
    public static boolean compare(String ver1, String ver2) {
        // Returns true when ver2 is newer than ver1. The shorter string is padded with ".0"
        // segments to the other's count, and the arguments go to addZeroAndCompare in swapped
        // order. For compare("1.2", "1.10.1"), ver1 becomes "1.2.0" and the result is true.
        boolean isNewVer = false;
        String[] ver1Array = ver1.split("\\.");
        String[] ver2Array = ver2.split("\\.");
        int ver1Len = ver1Array.length;
        int ver2Len = ver2Array.length;
        if (ver1Len > ver2Len) {
            ver2 = fixPoint(ver2, ver1Len - 1);
        } else if (ver1Len < ver2Len) {
            ver1 = fixPoint(ver1, ver2Len - 1);
        }
        isNewVer = addZeroAndCompare(ver2, ver1);
        return isNewVer;
    }
}
