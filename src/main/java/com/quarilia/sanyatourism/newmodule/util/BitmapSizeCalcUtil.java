/*
 * Computes a downsampling factor for a bitmap from the width and height already stored in opts.
 * The factor is bounded by a minimum side length and a maximum pixel count, and -1 disables either
 * limit.
 */
package com.quarilia.sanyatourism.newmodule.util;

import android.graphics.BitmapFactory;

public class BitmapSizeCalcUtil {

    public static int computeSampleSize(BitmapFactory.Options opts, int minSideLength, int maxNumOfPixels) {

        int initialSize = computeInitialSampleSize(opts, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        // Small factors round up to a power of two: 3 becomes 4, and 5 becomes 8.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // Larger factors round up to a multiple of 8: 13 becomes 16, and 17 becomes 24.
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    private static int computeInitialSampleSize(BitmapFactory.Options opts,

                                                int minSideLength, int maxNumOfPixels) {
        double w = opts.outWidth;
        double h = opts.outHeight;

        int lowerBound;
        if (maxNumOfPixels == -1) {
            lowerBound = 1;
        } else {
            // This is the smallest factor that keeps the pixel count within the budget; for
            // example, 4000x3000 with a budget of 1000000 gives ceil(sqrt(12)) = 4.
            lowerBound =  (int)Math.ceil(Math.sqrt( w * h / maxNumOfPixels ));
        }

        int upperBound;
        if (minSideLength == -1) {
            upperBound = 128;
        } else {
            upperBound = (int) Math.min(Math.floor( w / minSideLength ), Math.floor( h / minSideLength ));
        }

        // When the two limits conflict, the pixel budget wins over the minimum side length.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) &&
                (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1){
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
