/*
 * Generates a group marker image for a spot count and marker type through ImageTools, then
 * broadcasts "Tour_Create_Group_Market_Icon" with the id under the spot-icon extra key. It uses
 * the same admission and waiting scheme as the spot-marker runnable, with its own static tables.
 * startTask goes straight to the cached pool.
 */
package com.quarilia.sanyatourism.runnable;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.image.ImageTools;

/**
 * 生成片区展示的汇点标注
 * <p/>
 */
public class CreateGroupMarkerRunnable implements Runnable {
    private static SparseArray<CreateMarkerObject> currentTask = new SparseArray<CreateMarkerObject>();
    private static SparseArray<CreateMarkerObject> inDownTask = new SparseArray<CreateMarkerObject>();

    /**
     * With the <= test in addcurrentTask, sizes 0 and 1 admit, so two tasks draw at once and a
     * third is queued.
     */
    public static final int maxDownTask = 1;

    public static synchronized void clearInDownTask() {
        inDownTask.clear();
    }

    public static void startTask(int tourId, String savePath, int num, int type) {
        MyApp.getCachedThreadPool().execute(
                new CreateGroupMarkerRunnable(tourId, savePath, num, type));
    }

    public static synchronized void deleteTask(int id) {
        currentTask.remove(id);
        if (inDownTask.size() < 1)
            return;
        if (inDownTask.size() > 0) {
            CreateMarkerObject dcmo = inDownTask.valueAt(0);
            inDownTask.removeAt(0);
            if (dcmo != null)
                MyApp
                        .getCachedThreadPool()
                        .execute(
                                new CreateGroupMarkerRunnable(dcmo.id, dcmo.savePath, dcmo
                                        .spotNum, dcmo.markerType));
        }

    }

    public static synchronized boolean addcurrentTask(CreateMarkerObject dco) {
        if (dco == null)
            return false;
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
    private final String savePath;
    private final int num;
    private final int type;

    /**
     * spotNum and markerType are copied into CreateMarkerObject.spotNum and markerType, which
     * deleteTask uses to rebuild a queued task.
     */
    public CreateGroupMarkerRunnable(int tourId, String savePath, int spotNum, int markerType) {
        this.tourId = tourId;
        this.savePath = savePath;
        this.num = spotNum;
        this.type = markerType;
    }

    @Override
    public void run() {
        CreateMarkerObject imo = new CreateMarkerObject();
        imo.id = tourId;
        imo.savePath = savePath;
        imo.spotNum = num;
        imo.markerType = type;
        // A refused task is either a repeat of a running id, which is dropped, or over the limit
        // and queued; both cases just log and return.
        if (!addcurrentTask(imo)) {
            Log.e("newTest4", "CreateMarkerObject \u4efb\u52a1\u7b49\u5f85\u4e2d..." + imo.id);
            return;
        }
        ImageTools.markerGroupImageProcess(num, type);
        // The slot is freed and the next waiting id is launched before the broadcast goes out.
        deleteTask(tourId);
        Intent intent = new Intent("Tour_Create_Group_Market_Icon");
        intent.putExtra("Tour_Create_Spot_Market_Icon_ID", tourId);
        MyApp.getInstance().sendBroadcast(intent);
    }
}
