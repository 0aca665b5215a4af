/*
 * Helpers for image files on disk. Decoding goes through decodeFile, which picks a subsample rate
 * from the header dimensions so large photos are not decoded at full size. The rotate, zoom and
 * crop methods then transform the bitmap and write it as JPEG through saveJpeg. readPictureDegree
 * turns EXIF orientation into a rotation angle, and the author-avatar methods load one fixed file
 * and round it through ImageUtil.
 */
package com.quarilia.sanyatourism.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片文件处理：读尺寸和旋转角度、旋转、缩放、裁剪、作者头像
 */
public class NewImageUtil {
    /**
     * Long-side bound used when decoding images for the cache.
     */
    private static final int CACHE_MAX_SIDE = 1200;

    public static int[] readImgSize(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // With inJustDecodeBounds set, no pixels are decoded and only the dimensions are filled
        // in.
        return new int[]{opts.outWidth, opts.outHeight};
    }

    public static int readPictureDegree(String path) {
        try {
            // Only the plain 90, 180 and 270 rotations are mapped. Mirrored or missing
            // orientations and any read failure give 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 按采样率解码，使长边不超过 maxSide 的两倍
    private static Bitmap decodeFile(String path, int maxSide) {
        int[] size = readImgSize(path);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Integer division: a 4000x3000 image with maxSide 1200 gives 4000/1200 = 3. The decoder
        // uses the nearest lower power of two, 2, so the long side becomes 2000, which is within
        // twice maxSide. Images no larger than maxSide get 1.
        opts.inSampleSize = Math.max(1, Math.max(size[0], size[1]) / maxSide);
        return BitmapFactory.decodeFile(path, opts);
    }

    private static boolean saveJpeg(Bitmap bitmap, String path) {
        try {
            // Missing parent directories are created first. The image is written as JPEG at
            // quality 90.
            new File(path).getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean RotateImage(String srcPath, String dstPath, int degree) {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The source is decoded at full size. A rotating matrix in createBitmap swaps width and
        // height for 90 and 270 degrees.
        return saveJpeg(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), dstPath);
    }

    public static Bitmap ScaleCacheBitmapForPath(String path) {
        // The image is only subsampled, not scaled, so its long side can be up to about twice
        // 1200.
        return decodeFile(path, CACHE_MAX_SIDE);
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return ImageUtil.zoomImg(bitmap, width, height);
    }

    // 长边缩到 maxSide 以内，存为 jpg，返回缩放后的图片
    public static Bitmap zoomImageToTargetByMaxSide(String srcPath, String dstPath, int maxSide) {
        Bitmap bitmap = decodeFile(srcPath, maxSide);
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > maxSide) {
            // Scales proportionally so the long side is exactly maxSide: 2000x1500 with maxSide
            // 1200 becomes 1200x900. Multiplying before dividing keeps integer precision.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSide / side, bitmap.getHeight() * maxSide / side, true);
        }
        // Returns null when writing fails, even if decoding succeeded.
        return saveJpeg(bitmap, dstPath) ? bitmap : null;
    }

    public static boolean createImageFile(String srcPath, String dstPath, int maxSide) {
        return zoomImageToTargetByMaxSide(srcPath, dstPath, maxSide) != null;
    }

    public static void cropBitmapFile(String srcPath, String dstPath, int width, int height, boolean isEnlarge) {
        // Decodes with the larger target side as the sampling bound, lets ImageUtil.cutBitmap crop
        // to width x height, and writes the result as JPEG. The caller gets no success flag.
        saveJpeg(ImageUtil.cutBitmap(decodeFile(srcPath, Math.max(width, height)), width, height, isEnlarge), dstPath);
    }

    private static Bitmap getAuthorBitmap() {
        return ImageUtil.getBitmapFromFile(DefinitionAdv.SUMMERPALACE_AUTHOR_PATH + DefinitionAdv.SUMMERPALACE_AUTHOR_ICO);
    }

    // 圆形作者头像，带白边
    public static Bitmap makeAuthorPic(Context context) {
        // Both avatar methods return null when the file cannot be loaded. This one passes the
        // context and 2f to ImageUtil.toRoundBitmap, while makeAuthorPicNoBound uses its
        // one-argument form.
        Bitmap bitmap = getAuthorBitmap();
        return bitmap == null ? null : ImageUtil.toRoundBitmap(bitmap, context, 2f);
    }

    public static Bitmap makeAuthorPicNoBound(Context context) {
        Bitmap bitmap = getAuthorBitmap();
        return bitmap == null ? null : ImageUtil.toRoundBitmap(bitmap);
    }
}
