// Stand-in for the AMap SDK's BitmapDescriptor: holds the image of a marker or line texture.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final Bitmap bitmap;
    private final String asset;

    BitmapDescriptor(Bitmap bitmap, String asset) {
        this.bitmap = bitmap;
        this.asset = asset;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
