/*
 * Background task that creates an image file through NewImageUtil and returns success as a
 * Boolean.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.os.AsyncTask;

import com.quarilia.sanyatourism.image.NewImageUtil;

/**
 * function 异步生成图片文件
 * 
 */

class ImgProcessTask extends AsyncTask<Object, Object, Object> {

    @Override
    protected Object doInBackground(Object... params) {
        // Expects String, String, Integer in that order.
        if (!NewImageUtil.createImageFile((String) params[0], (String) params[1], (Integer) params[2])) {
            return false;
        } else
            return true;
    }

}
