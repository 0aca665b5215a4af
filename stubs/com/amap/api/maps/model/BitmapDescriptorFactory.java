// Stand-in for the AMap SDK's BitmapDescriptorFactory: wraps a bitmap or names an asset image.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, null);
    }

    public static BitmapDescriptor fromAsset(String asset) {
        return new BitmapDescriptor(null, asset);
    }
}
