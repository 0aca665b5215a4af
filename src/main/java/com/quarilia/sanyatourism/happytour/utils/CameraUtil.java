/*
 * Launches the system camera to capture a photo into a timestamped file, then post-processes that
 * file. StartCameraWithPermissionCheck either requests the CAMERA permission or calls
 * startCameraNative. startCameraNative builds the output file, stores its path in the static
 * strImgPath, and starts ACTION_IMAGE_CAPTURE with CAMERA_REQUEST_NATIVE. processImg and
 * processImgTask read that stored path, so they only work after startCameraNative has set it in
 * the same process.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.image.NewImageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraUtil {
    /**
     * Request codes. startCameraNative uses CAMERA_REQUEST_NATIVE, so the activity's result
     * handler must match that value.
     */
    public static final int CAMERA_REQUEST  = 1001;
    public static final int CAMERA_REQUEST_NATIVE  = 10022;

    public static final int CAMERA_REQUEST_LOCAL  = 10023;

    public static final int TAKE_PHOTO_REQUEST_CODE = 1;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    public static final int CAMERA_requestPermissions_code=256;

    /**
     * Shared static state: written by startCameraNative, read through getCurrentImgPath, and empty
     * until the first capture.
     */
    private static String strImgPath=""; //用于拍照后存放相片的位置

    /**
     * Returns true only when the permission was already granted and a launch was attempted, even
     * if startCameraNative itself returned false. When the pref "camerapermissionset" is still -1,
     * the method requests the permission with code 1 and stores 0. Later calls then skip the
     * request and just return false. context must be an Activity.
     */
    public static boolean StartCameraWithPermissionCheck(Context context,Handler handler){
        int iStatus;
        iStatus= ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        MyApp.saveLog("StartCameraWithPermissionCheck iStatus="+iStatus,"camera.log");
        if(iStatus!= PackageManager.PERMISSION_GRANTED){
            int iValue=OtherAppUtil.getSharedPrefInt("camerapermissionset",-1);
            MyApp.saveLog("StartCameraWithPermissionCheck iValue="+iValue,"camera.log");
            //iValue==0表示此前允许过，不再允许或被禁止
            if(iValue==-1){
                MyApp.saveLog("StartCameraWithPermissionCheck -1","camera.log");
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA},1);
                // The 0 is stored before the user answers, so the request dialog is shown from
                // here only while the pref is unset.
                OtherAppUtil.setSharedPrefInt("camerapermissionset",0);
            }else{
                MyApp.saveLog("StartCameraWithPermissionCheck 0","camera.log");
            }
            return false;
        }else{
            //已经有权限了
            startCameraNative(context);
            return true;
        }

    }

    //检查应用是否有某个权限
    static public boolean checkPermission1(Fragment fragment,Activity activity, String permission, String name,int MY_PERMISSIONS_REQUEST) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, MY_PERMISSIONS_REQUEST);
            }
            else {
                if (fragment==null) {
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, MY_PERMISSIONS_REQUEST);
                } else {
                    fragment.requestPermissions(new String[]{permission}, MY_PERMISSIONS_REQUEST);
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Returns false when no output folder can be found or made. From Android N on, the Uri comes
     * from FileProvider with authority "<package>.fileProvider", which must match a provider
     * declared in the manifest; earlier versions use a file Uri.
     */
    public static boolean startCameraNative( Context context ) {

        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File ImgFile=getOutputMediaFile(MEDIA_TYPE_IMAGE);
        Uri imageUri;

        if(ImgFile==null)
            return false;

        // The path is recorded before launch because the camera writes to the EXTRA_OUTPUT Uri and
        // returns no path, so the result handler reads it from here.
        strImgPath=ImgFile.getAbsolutePath();
        MyApp.saveLog("strImgPath = "+strImgPath,"camera.log");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", ImgFile);
        } else {
            imageUri = Uri.fromFile(ImgFile);
        }

        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        ((Activity)context).startActivityForResult(mIntent, CAMERA_REQUEST_NATIVE);//跳转到相机页面

        return true;
    }

    public static String getCurrentImgPath(){
        return strImgPath;
    }

    private static File getOutputMediaFile(int type){
        File mediaStorageDir=getOutputMediaFolder();
        File mediaFile;
        if(mediaStorageDir==null)
            return null;

        // The timestamp has one-second resolution, so two captures within the same second get the
        // same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Prefers an existing DCIM/Camera folder on external storage. Otherwise it uses the public
     * Pictures directory, creating it if needed, and returns null if creation fails. When the
     * external storage directory is null, it falls back to AUDIOTOUR_PATH_TEMP.
     */
    private static File getOutputMediaFolder() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File extralFile=Environment.getExternalStorageDirectory();
        File mediaStorageDir=null;
        if(extralFile!=null) {
            Log.d("camera.log", "Successfully created fileExternalStorage: " + extralFile.getAbsolutePath());
            String strTemp=extralFile.getAbsolutePath()+File.separator+"DCIM"+File.separator +"Camera";

            mediaStorageDir=new File(strTemp);
            if(mediaStorageDir.exists())
                return mediaStorageDir;

            try {
                mediaStorageDir =Environment.getExternalStoragePublicDirectory  (Environment.DIRECTORY_PICTURES);
                Log.d("camera.log", "Successfully created mediaStorageDir: " +mediaStorageDir.getAbsolutePath());
            }catch  (Exception  e){
                e.printStackTrace();
                Log.d("camera.log", "Error in Creating mediaStorageDir: " +mediaStorageDir.getAbsolutePath());
            }
            // This location works best if you want the created images to be shared
            // between applications and persist after your app has been uninstalled.

            // Create the storage directory if it does not exist
            if (! mediaStorageDir.exists()){
                if (! mediaStorageDir.mkdirs()){
                    Log.d("camera.log", "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
                    return null;
                }
            }

        }else{
            // This fallback folder is returned without checking that it exists or creating it.
            return new File(DefinitionAdv.AUDIOTOUR_PATH_TEMP);
        }

        return mediaStorageDir;
    }

    /**
     * Hands the captured image path, the output path and iSize to ImgProcessTask.execute.
     */
    public static void processImgTask(String strOutImgPath,int iSize){
        ImgProcessTask task=new ImgProcessTask();
        task.execute(getCurrentImgPath(),strOutImgPath,iSize);
    }

    /**
     * Synchronous counterpart: passes the captured path, the output path and iSize to
     * NewImageUtil.createImageFile and returns its result.
     */
    public static boolean processImg(String strOutImgPath,int iSize){
        return  NewImageUtil.createImageFile(getCurrentImgPath(),strOutImgPath,iSize);
    }
}
