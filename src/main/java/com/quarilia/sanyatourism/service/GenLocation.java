/*
 * Wraps an AmapGpsLocation created from the given Context and forwards start, stop and clear calls
 * to it. startLocation also writes a line to locationset.log through MyApp.saveLog before it
 * delegates.
 */
package com.quarilia.sanyatourism.service;

import android.content.Context;

import com.quarilia.sanyatourism.MyApp;

public class GenLocation {
    AmapGpsLocation mLocation;

    public  static  boolean isFirstLocation = false;

    public GenLocation(Context context) {
        mLocation = new AmapGpsLocation(context, 3000, 10, false);
    }

    public void startLocation(){
        MyApp.saveLog("GenLocation startLocation called","locationset.log");
        if (mLocation!=null){
            mLocation.startLocation();
        }
    }

    public void stopLocation(){
        if(mLocation != null){
            mLocation.stopLocation();
        }
    }

    public void clear(){
        mLocation.clear();;
    }

}
