// Stand-in for Google Maps' BitmapDescriptor: the image of a marker; no rendering.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    BitmapDescriptor(Bitmap bitmap) {
    }
}
