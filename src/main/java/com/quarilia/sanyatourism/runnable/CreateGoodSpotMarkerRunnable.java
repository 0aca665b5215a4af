/*
 * Turns a spot's source image into round, 100x100-based map marker icons on disk, and announces by
 * broadcast when they are written. startTask submits a runnable to the marker thread pool. run
 * then admits itself through the static currentTask table, draws the icons, sends
 * "Tour_Create_Spot_Market_Icon" with the id, and in finally calls deleteTask, which frees the
 * slot and launches a waiting task on the cached pool. The static tables are shared by all
 * instances and are changed only through synchronized static methods.
 */
package com.quarilia.sanyatourism.runnable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.utils.ImageUtil;

import java.io.File;

/**
 * 生成点类的标志 片区展示
 *
 */
public class CreateGoodSpotMarkerRunnable implements Runnable {
    /**
     * Ids of tasks that are drawing now; a second task with a running id is refused.
     */
    private static SparseArray<CreateMarkerObject> currentTask = new SparseArray<CreateMarkerObject>();
    /**
     * Waiting tasks keyed by id; SparseArray keeps keys sorted, so valueAt(0) in deleteTask picks
     * the smallest waiting id, not the oldest.
     */
    private static SparseArray<CreateMarkerObject> inDownTask = new SparseArray<CreateMarkerObject>();

    /**
     * addcurrentTask compares with <=, so up to three tasks run at once: sizes 0, 1 and 2 each
     * admit one more.
     */
    public static final int maxDownTask = 2;

    public static synchronized void clearInDownTask() {
        inDownTask.clear();
    }

    public static void startTask(int tourId, String imagePath, String savePath, int markerType,
                                 int complex_num) {
        MyApp.getCreateMarkerThreadPool().execute(
                new CreateGoodSpotMarkerRunnable(tourId, imagePath, savePath, markerType, complex_num));
    }

    public static synchronized void deleteTask(int id) {
        currentTask.remove(id);
        if (inDownTask.size() < 1)
            return;
        if (inDownTask.size() > 0) {
            // The waiting task is rebuilt from its stored fields and goes to the cached pool, not
            // the marker pool that startTask uses.
            CreateMarkerObject dcmo = inDownTask.valueAt(0);
            inDownTask.removeAt(0);
            MyApp.getCachedThreadPool().execute(
                    new CreateGoodSpotMarkerRunnable(dcmo.id, dcmo.imagePath, dcmo.savePath, dcmo
                            .markerType, dcmo.complex_num));
        }

    }

    public static synchronized boolean addcurrentTask(CreateMarkerObject dco) {
        if (dco == null)
            return false;
        // Example: with three ids running, size 3 > 2, so a fourth id is parked in inDownTask and
        // false is returned; a repeat of a running id also returns false and is neither run nor
        // queued.
        if (currentTask.size() <= maxDownTask) {
            if (currentTask.get(dco.id) == null) {
                currentTask.put(dco.id, dco);
                return true;
            }
        } else {
            addinDownTask(dco);
        }
        return false;
    }

    public static synchronized boolean addinDownTask(CreateMarkerObject dco) {
        if (dco == null)
            return false;
        if (inDownTask.get(dco.id) == null) {
            inDownTask.put(dco.id, dco);
            return true;
        }
        return false;
    }

    private final int tourId;
    private final String imagePath;
    private final String savePath;
    int markerType = 0;
    int complex_num = 0;

    public CreateGoodSpotMarkerRunnable(int tourId, String imagePath, String savePath, int markerType, int complex_num) {
        this.tourId = tourId;
        this.imagePath = imagePath;
        this.savePath = savePath;
        this.markerType = markerType;
        this.complex_num = complex_num;
    }

    @Override
    public void run() {
        // This local shadows the static inDownTask table; it only describes the current job.
        CreateMarkerObject inDownTask = new CreateMarkerObject();
        inDownTask.id = tourId;
        inDownTask.imagePath = imagePath;
        inDownTask.savePath = savePath;
        inDownTask.markerType = markerType;
        inDownTask.complex_num = complex_num;
        // A refused task returns without touching any file; if it was queued, a later deleteTask
        // starts a new runnable for it.
        if (!addcurrentTask(inDownTask))
            return;
        try {
            if (new File(imagePath).exists()) {
                //加载图片
                createMarkerImage(imagePath, savePath);
                Intent intent = new Intent("Tour_Create_Spot_Market_Icon");
                intent.putExtra("Tour_Create_Spot_Market_Icon_ID", tourId);
                MyApp.getInstance().sendBroadcast(intent);
            }
        } finally {
            // Running in finally frees the slot and advances the queue even when drawing throws.
            deleteTask(tourId);
        }
    }

    /**
     * 根据图片路径和保存路径生成点类标注
     *
     * @param sourcePath 图片路径
     * @param savePath   保存路径
     */
    private void createMarkerImage(String sourcePath, String savePath) {

        MyApp.saveLog("createMarkerImage called  sourcePath= " + sourcePath,
                "createMarkerImage.log");
        if (!new File(sourcePath).exists()) {
            //图片路径不存在时
            return;
        }

        Bitmap sourceBitmap = null;
        try {
            sourceBitmap = BitmapFactory.decodeFile(sourcePath);
        } catch (Exception e) {
            e.printStackTrace();
            System.gc();
        }

        if (sourceBitmap != null) {
            Bitmap heatmap = null;

            // Images that are not exactly 100 by 100 are scaled to that size; the original is
            // recycled only if zoomImg returned a different bitmap, so an image handed back
            // unchanged is not freed while in use.
            if (sourceBitmap.getWidth() != 100 || sourceBitmap.getHeight() != 100) {
                heatmap = ImageUtil.zoomImg(sourceBitmap, 100, 100);
                if (sourceBitmap != null && heatmap != sourceBitmap && !sourceBitmap.isRecycled()) {
                    sourceBitmap.recycle();
                }

                sourceBitmap = heatmap;
            }
            Bitmap inheatmap = ImageUtil.toRoundBitmap(sourceBitmap);

            MyApp.saveLog("1 createMarkerImage called  markerType= " + markerType,
                    "createMarkerImage.log");
            // Type 0 writes a normal marker at savePath plus a selected set starting at
            // savePath+"_s" with img/40.png; every other type writes a single selected-style
            // marker at savePath.
            if (markerType == 0) {
                File file = new File(savePath);
                // Existing files are kept, so each path is drawn only until its file exists.
                if (!file.exists()) {
                    Bitmap defaultBitmap = ImageUtil
                            .getImageForAssets("img/spot_good");
                    if (defaultBitmap != null)
                        //组合生成标注
                        ImageUtil
                                .createGoodSpotImage(defaultBitmap, inheatmap, savePath, complex_num, false, "");
                }

                String strSelectPath = savePath + "_s";

                file = new File(strSelectPath);

                if (!file.exists()) {
                    Bitmap selectBitmap = ImageUtil
                            .getImageForAssets("img/spot_good_select");
                    MyApp.saveLog("createMarkerImage savePath= " + savePath,
                            "createMarkerImage.log");
                    if (selectBitmap != null) {
                        //组合生成标注
                        String imgPlay = "img/40.png";
                        ImageUtil.createGoodSpotImage(selectBitmap, inheatmap, strSelectPath,
                                complex_num, true, imgPlay);

                        Bitmap selectBitmap1 = null;
                        // Example: savePath "/m/7" gives "/m/7_s_0" to "/m/7_s_3" with overlays
                        // img/600.png to img/603.png; they are made only in the pass that creates
                        // "/m/7_s", and each pass loads a fresh base asset.
                        for (int i = 0; i < 4; i++) {
                            selectBitmap1 = ImageUtil
                                    .getImageForAssets("img/spot_good_select");

                            String strSelectPathTmp = strSelectPath + "_" + i;
                            imgPlay = "img/60" + i + ".png";

                            MyApp.saveLog("createMarkerImage strSelectPathTmp= "
                                    + strSelectPathTmp, "createMarkerImage.log");
                            MyApp.saveLog("createMarkerImage strImgPlay= " + imgPlay,
                                    "createMarkerImage.log");

                            ImageUtil.createGoodSpotImage(selectBitmap1, inheatmap,
                                    strSelectPathTmp, complex_num, true, imgPlay);
                        }
                    }
                }
            } else {
                File file = new File(savePath);
                if (!file.exists()) {
                    Bitmap selectBitmap = ImageUtil
                            .getImageForAssets("img/spot_good_select");
                    MyApp.saveLog("1 createMarkerImage savePath= " + savePath,
                            "createMarkerImage.log");
                    if (selectBitmap != null) {
                        //组合生成标注
                        ImageUtil.createGoodSpotImage(selectBitmap, inheatmap, savePath,
                                complex_num, true, "img/40.png");
                    }
                }
            }

            // Both working bitmaps are recycled after every file is written; sourceBitmap is now
            // either the decoded image or its 100x100 copy.
            if (inheatmap != null && !inheatmap.isRecycled()) {
                inheatmap.recycle();
                inheatmap = null;
            }

            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        }
    }
}
