/*
 * Computes a BitmapFactory sample size from an image's decoded bounds. The private helper picks a
 * raw factor from a pixel budget and a minimum side length, and the public method rounds that
 * factor up. The options must already hold outWidth and outHeight.
 */
package com.quarilia.sanyatourism.pictureselector;

import android.graphics.BitmapFactory;

public class SampleSIzeUtil {

    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        // Factors up to 8 round up to a power of two, so 3 becomes 4 and 5 becomes 8. Larger
        // factors round up to a multiple of 8, so 10 becomes 16.
        if (initialSize <= 8)
            for (roundedSize = 1; roundedSize < initialSize; roundedSize <<= 1)
                ;
        else
            roundedSize = (initialSize + 7) / 8 * 8;
        return roundedSize;
    }

    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize;
        double w = options.outWidth;
        double h = options.outHeight;
        // A value of -1 disables a limit. For example, 4000x3000 with a 1,000,000-pixel budget
        // gives ceil(sqrt(12)) = 4.
        if (maxNumOfPixels == -1)
            initialSize = 1;
        else
            initialSize = (int) Math.ceil(Math.sqrt((w * h) / (double) maxNumOfPixels));
        int lowerBound;
        if (minSideLength == -1)
            {
            lowerBound = 128;
        } else
            lowerBound = (int) Math.min(Math.floor(w / (double) minSideLength), Math.floor(h / (double) minSideLength));
        if (lowerBound < initialSize)
            return initialSize;
        else if ((maxNumOfPixels == -1) && (minSideLength == -1))
            return 1;
        else if (minSideLength == -1)
            return initialSize;
        else
            return lowerBound;
    }
}
