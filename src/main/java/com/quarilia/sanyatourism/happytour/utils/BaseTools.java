/*
 * Static helpers: a compass bearing between two coordinates, app version and device info, and
 * delayed display of the soft keyboard. directionAngle turns two latitude/longitude pairs into
 * signed east and north distances using Location.distanceBetween, then passes them to getAngle.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * App信息相关工具类
 */

public class BaseTools {
    /**
     * The east offset is the distance along latitude latB from lngA to lngB. The north offset is
     * the distance along longitude lngB from latA to latB. Each is negated when B lies west or
     * south of A. The result is truncated to whole degrees; a point B due east gives deltaY 0 and
     * therefore 90.
     */
    public static int directionAngle(double latA,double lngA,double latB,double lngB) {
        float[] aResults=new float[1];
        double deltaY=0;
        double deltaX=0;

        android.location.Location.distanceBetween(latB, lngA, latB, lngB, aResults);
        deltaX=aResults[0];

        if(lngB<lngA){
            deltaX=-deltaX;
        }

        android.location.Location.distanceBetween(latA, lngB, latB, lngB, aResults);
        deltaY=aResults[0];
        if(latB<latA){
            deltaY=-deltaY;
        }

        return (int)getAngle(deltaX,deltaY);
    }

    // Bearing in degrees (0 = north, clockwise) of an offset deltaX east / deltaY north
    public static double getAngle(double deltaX,double deltaY){
        if(deltaY==0){
            if(deltaX>=0)
                return 90;
            else
                return 270;
        }

        // atan of |dx/dy| gives the angle away from the north–south axis, and pi is taken as
        // 3.14159. The quadrant then fixes the bearing: (100,100) gives 45, (100,-100) gives 135,
        // (-100,-100) gives 225 and (-100,100) gives 315.
        double fAngle=Math.abs((Math.atan(Math.abs(deltaX/deltaY)))*180/3.14159);
        if(deltaX>=0&&deltaY>0){
            return fAngle;
        }else if(deltaX>=0&&deltaY<0){
            return 180-fAngle;
        }else if(deltaX<0&&deltaY<0){
            return 180+fAngle;
        }else if(deltaX<0&&deltaY>0){
            return 360-fAngle;
        }
        return 0;
    }

    /**
     * Unlike AppInfo.getAppVersion, a lookup failure is thrown to the caller.
     */
    public static String getAppVersion(Context pContext) throws Exception {
        PackageInfo info = pContext.getPackageManager().getPackageInfo(
                pContext.getPackageName(), 0);
        String version = info.versionName;
        return version;
    }

    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * After iDelay milliseconds, showSoftInput runs on the new Timer's background thread, not on
     * the UI thread. Each call creates its own Timer.
     */
    public static void showKeyBoard(final EditText etEditor,int iDelay) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) etEditor.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etEditor, 0);
            }
        }, iDelay);
    }
}
