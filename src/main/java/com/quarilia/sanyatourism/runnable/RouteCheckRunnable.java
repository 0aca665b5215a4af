/*
 * Checks every id in a route's list and starts a data download for each id that has no complete
 * data yet. startTask runs the check on the shared cached pool. run first claims a slot in the
 * static currentTask map, keyed by getRouteMd5, or is parked in inDownTask. At most three route
 * checks run at once. When a check finishes, deleteTask frees its slot and restarts one parked
 * route, which must be admitted again.
 */
package com.quarilia.sanyatourism.runnable;

import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.DataDownTool;
import com.quarilia.sanyatourism.data.TourDataTool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 完整旅游路线数据线程操作类
 * 检查及下载相应路线的完整景点数据
 */
public class RouteCheckRunnable implements Runnable {

    /**
     * Holds this run's route. The same object is stored in currentTask or inDownTask, so a parked
     * route is restarted from these fields.
     */
    DataDownObject mDataDownObject = new DataDownObject();

    /**
     * Empties only the parked queue; running checks keep their slots.
     */
    public static synchronized void clearInDownTask() {
        inDownTask.clear();
    }

    private static HashMap<String, DataDownObject> currentTask = new HashMap<String, DataDownObject>();
    private static HashMap<String, DataDownObject> inDownTask = new HashMap<String, DataDownObject>();

    /**
     * A null name or list is rejected here, before any thread is used.
     */
    public static void startTask(int id, String name, List<Integer> tourdata) {
        if (name == null || tourdata == null) {
            return;
        }
        MyApp.getCachedThreadPool().execute(new RouteCheckRunnable(id, name, tourdata));
    }

    /**
     * Unlike the image downloaders, the argument is already the route key and is not hashed again.
     * After the slot is freed, the first parked entry in HashMap iteration order is restarted,
     * which is not necessarily the oldest.
     */
    public static synchronized void deleteTask(String downUrl) {
        String rtDownMd5 = downUrl;
        if (currentTask.containsKey(rtDownMd5)) {
            currentTask.remove(rtDownMd5);
        }
        if (inDownTask.size() < 1) {
            return;
        }
        if (inDownTask.size() > 0) {
            Iterator<Map.Entry<String, DataDownObject>> it = inDownTask.entrySet().iterator();
            String removeId = "";
            DataDownObject NextTask = null;
            if (it.hasNext()) {
                Map.Entry<String, DataDownObject> entry = it.next();
                removeId = entry.getKey();
                NextTask = entry.getValue();
            }

            inDownTask.remove(removeId);
            MyApp.getCachedThreadPool()
                    .execute(new RouteCheckRunnable(NextTask.id, NextTask.name, NextTask.list));
        }
    }

    public static synchronized boolean addcurrentTask(DataDownObject ItemVideo) {
        if (ItemVideo == null) {
            return false;
        }
        // Parks only when more than two routes are running, so three checks can run together: with
        // two running, 2 > 2 is false and a third is admitted.
        if (currentTask.size() > 2) {
            addinDownTask(ItemVideo);
            return false;
        }

        String rtDownMd5 = ItemVideo.getRouteMd5();
        // A route already running under the same key is dropped, not parked.
        if (currentTask.containsKey(rtDownMd5)) {
            return false;
        }
        currentTask.put(rtDownMd5, ItemVideo);
        return true;
    }

    public static synchronized boolean addinDownTask(DataDownObject itemVideoDown) {
        if (itemVideoDown == null) {
            return false;
        }
        String rtDownMd5 = itemVideoDown.getRouteMd5();
        if (inDownTask.containsKey(rtDownMd5)) {
            return false;
        }
        inDownTask.put(rtDownMd5, itemVideoDown);
        return true;
    }


    public RouteCheckRunnable(int id, String name, List<Integer> tourdata) {
        mDataDownObject.id = id;
        mDataDownObject.name = name;
        mDataDownObject.list = tourdata;
    }

    @Override
    public void run() {
        if (!addcurrentTask(mDataDownObject)) {
            return;
        }
        // The slot was already taken above, so it has to be freed before returning.
        if (mDataDownObject.list == null) {
            deleteTask(mDataDownObject.getRouteMd5());
            return;
        }
        final int size = mDataDownObject.list.size();
        for (int i = 0; i < size; i++) {

            int id = mDataDownObject.list.get(i);
            // Only ids with no complete data trigger a download; ids that already have it are
            // skipped.
            if (TourDataTool.getCompleteTourDataForId(id) == null) {
                // TourDataTool derives a type and a code from each list value. The derived code,
                // not the raw list value, is passed to DataDownloadRunnable.
                int type = TourDataTool.getType(id);
                int pcode = TourDataTool.getId(id);
                Log.e("HHEE", " RouteCheckRunnable 调用数据下载  id  " + pcode + " type " + type);
                DataDownloadRunnable.startDownTask(pcode, type, DataDownTool.data_type_all_zip);
            }
        }

        Log.e("HHEE", " RouteCheckRunnable 完成 " + mDataDownObject.name);
        // Frees the slot once a download has been requested for every id that was missing data.
        deleteTask(mDataDownObject.getRouteMd5());
    }
}
