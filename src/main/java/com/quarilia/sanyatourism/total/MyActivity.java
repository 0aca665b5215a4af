/*
 * Base screen for the app's activities, setting shared display and path settings once and offering
 * file and dialog helpers. onCreate registers a Home-key watcher when custom guide mode is on,
 * creates the metrics holder, and fills the static root name and screen size in DefinitionAdv only
 * while they are unset. Objects are stored in files and read back by Java serialization, and
 * single files can be removed. onDestroy unregisters the watcher and, in custom guide mode, calls
 * startSpActivity when no main activity remains.
 */
package com.quarilia.sanyatourism.total;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.HomeWatcherReceiver;
import com.quarilia.sanyatourism.guidedevice.BaseDeviceAppCompatActivity;
import com.quarilia.sanyatourism.guidedevice.ConfigReader;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MyActivity extends BaseDeviceAppCompatActivity {
    /**
     * Null until onCreate, so screenWidth and screenHeight only work after onCreate has run.
     */
    private DisplayMetrics metric;
    /**
     * Stays null unless custom guide mode registered it, which is what unregisterHomeKeyReceiver
     * checks.
     */
    private HomeWatcherReceiver mHomeKeyReceiver = null;

    /**
     * Refills metric from the default display on each call, so the result follows the current
     * rotation.
     */
    public int screenWidth() {
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    public int screenHeight() {
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ConfigReader.isCustomGuideMode()) {
            registerHomeKeyReceiver(this);
        }
        // Must exist before the screenWidth and screenHeight calls below.
        metric = new DisplayMetrics();
        // DefinitionAdv holds static state, so the root is set from the package name by the first
        // activity and later activities skip it.
        if (DefinitionAdv.strRootName.equals("")) {
            DefinitionAdv.setRoot(MyApp.getInstance().getPackageName());
        }
        // A stored width below 1 means no size has been recorded yet; for example, a width of 0
        // makes this record the current pixel size.
        if (DefinitionAdv.getScreenWidth() < 1) {
            DefinitionAdv.setScreen(screenWidth(), screenHeight());
        }
    }

    /**
     * Returns null when the file is missing, unreadable or holds an unknown class, because both
     * exceptions are swallowed; callers must cast the result.
     */
    public Object getObject(String dir, String filename) {
        File file = new File(dir + "/" + filename);
        Object object = null;
        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
            ObjectInputStream in = new ObjectInputStream(inputStream);
            object = in.readObject();
            in.close();
            inputStream.close();
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        }
        return object;
    }

    /**
     * mkdir creates only the last directory level; an existing file is overwritten, and any
     * IOException is swallowed, so a failed save is silent.
     */
    public static void saveObject(Object object, String dir, String filename) {
        File sdcardDir = new File(dir);
        if (!sdcardDir.exists()) {
            sdcardDir.mkdir();
        }
        File file = new File(sdcardDir.toString() + File.separator + filename);
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(file);
            ObjectOutputStream out = new ObjectOutputStream(outputStream);
            out.writeObject(object);
            out.flush();
            out.close();
            outputStream.close();
        } catch (IOException e) {
        }
    }

    /**
     * Removes only a regular file; a directory of that name is left alone, and the parent
     * directory is created if it is missing.
     */
    public void deleteFile(String dir, String filename) {
        File sdcardDir = new File(dir);
        if (!sdcardDir.exists()) {
            sdcardDir.mkdir();
        }
        File file = new File(sdcardDir.toString() + "/" + filename);
        if (file.exists()) {
            if (file.isFile())
                file.delete();
        }
    }

    @Override
    protected void onDestroy() {
        // In custom guide mode, closing this screen while no main activity exists leads to
        // startSpActivity.
        unregisterHomeKeyReceiver(this);
        if (ConfigReader.isCustomGuideMode()) {
            if (!MyApp.getInstance().isExistMainActivity()) {
                MyApp.getInstance().startSpActivity();
            }
        }
        System.gc();
        super.onDestroy();
    }


    /**
     * Returns the dialog unshown; the back key and outside touches cannot dismiss it, so the
     * caller must show and dismiss it.
     */
    public ProgressDialog getProgressBar(String message){
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }


    /**
     *  为当前activity 注册监听Home键 的广播，然后在 当前activity 的 生命周期
     *  onDestroy() 中解除广播
     * **/
    private void registerHomeKeyReceiver(Context context) {
        mHomeKeyReceiver = new HomeWatcherReceiver();
        // The system sends this broadcast when the Home key is pressed, among other cases.
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    /**
     * 解除home键的广播
     * **/
    private void unregisterHomeKeyReceiver(Context context) {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the null check covers screens outside custom guide mode.
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
        }
    }


}
