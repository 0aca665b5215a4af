/*
 * Computes, on the app's cached thread pool, a zoom level for one tour's bounding box and stores
 * it in MapZoomCache by tour id. run filters by tour type, by an existing cache entry and by how
 * near dzoom is to the tour's max zoom. It then passes the larger screen side and the matching box
 * extent to MapUtil.recompDataZoom.
 */
package com.quarilia.sanyatourism.runnable;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.map.MapUtil;
import com.quarilia.sanyatourism.service.MapZoomCache;

public class CheckTourDataMaxZoomRunnable implements Runnable {

    ITourData td;
    double xScreen, yScreen;
    double dzoom;

    public static void startTask(ITourData td, double dzoom2, double x, double y) {

        if (td == null)
            return;

        MyApp.getCachedThreadPool().execute(new CheckTourDataMaxZoomRunnable(td, dzoom2, x, y));
    }

    public CheckTourDataMaxZoomRunnable(ITourData td, double dzoom, double x, double y) {
        this.td = td;
        this.dzoom = dzoom;
        this.xScreen = x;
        this.yScreen = y;
    }

    @Override
    public void run() {

        if (td == null)
            return;

        int type = td.getTourType();

        // Only tour types 0, 1 and 2 get a zoom computed.
        if (type != 1 &&
                type != 0 &&
                type != 2)
            return;

        if (MapZoomCache.getInstance().getZoom(td.getTourId()) != -1)
            return;

        // With getMaxZoom() 18 the cutoff is 16, so dzoom 16.5 is logged and skipped while 16 goes
        // on.
        if (dzoom > this.td.getMaxZoom() - 2) {

            MyApp.saveLog(" CheckTourDataMaxZoomRunnable \u5c0f\u4e8e\u6700\u5927\u5c42\u7ea7\uff0c\u8df3\u8fc7 " + this.td.getTourName(), "acheck.log");
            return;
        }

        boolean pullHorizontal = false;

        // This overwrites the xScreen field with the larger screen side and measures the box along
        // Y instead; for example, 1080 by 1920 uses 1920.
        if (xScreen < yScreen) {
            xScreen = yScreen;
            pullHorizontal = true;
        }

        //获取该景点在屏幕中放大最小。瘦高景点是x宽度最小
        double datalenght =
                pullHorizontal ? MapUtil.getTourDataDistanceY(this.td.getMinLat(),
                        this.td.getMaxLat(), this.td.getMinLng(), this.td.getMaxLng())
                        : MapUtil.getTourDataDistanceX(this.td.getMinLat(),
                        this.td.getMaxLat(), this.td.getMinLng(), this.td.getMaxLng());

        //根据数据冗余规则计算出满足冗余规则的缩放级别
        float maxZoom = (float) MapUtil.recompDataZoom(this.xScreen, dzoom,
                datalenght);

        // A result of -1 is not cached, so a later task for the same tour computes it again.
        if (maxZoom != -1)
            MapZoomCache.getInstance().addZoom(this.td.getTourId(), maxZoom);
    }
}
