/*
 * Moves a marker along a route of GeoCoordinates, treating each coordinate with a non-null tag as
 * a spot where the motion pauses. startIndex is the point being shown, stopIndex the target, and
 * spotIndex the spot last reached. startLineAnimate or a jump method picks a target; autoAnimate
 * passes the coordinate at startIndex to the map layout; autoCompNextPoint moves startIndex toward
 * the target and calls autoAnimate again. While isStop is set, autoAnimate instead settles on the
 * target, reports ANIM_EVENT_STOP and sends a broadcast. Call init before a new route so counters,
 * the cached spot list and drawn map objects are reset.
 */
package com.quarilia.sanyatourism.map;

import android.content.Intent;
import android.util.Log;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.service.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

public class MapLineAnim {
    public final static int ANIM_EVENT_START = 1;
    public final static int ANIM_EVENT_STOP = 2;
    public final static int ANIM_EVENT_FINISH = 3;
    public final static int ANIM_EVENT_HIDE_CONTROL = 4;
    private IMapAction mapAction;
    /**
     * -1 means no spot has been reached yet; init restores this value.
     */
    private int spotIndex = -1;
    private int startIndex = 0;
    private int stopIndex = 0;
    private int stepNum = 1;
    private boolean isStop = false;
    /**
     * Held as Object because it may be an AMap or a Google Maps object; init checks for both types
     * before removing it.
     */
    private Object marker = null;
    private Object stopMarker = null;
    private Object markerCircle = null;
    private int speed = 200;// 移动速度
    private int ImageIndex = 0;
    private List<GeoCoordinate> dataSource = new ArrayList<GeoCoordinate>();
    AbstractMapLayout mapLayout;

    public int getSpotIndex() {
        return spotIndex;
    }

    public void setSpotIndex(int spotIndex) {
        this.spotIndex = spotIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getStopIndex() {
        return stopIndex;
    }

    public void setStopIndex(int stopIndex) {
        this.stopIndex = stopIndex;
    }

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    public Object getMarker() {
        return marker;
    }

    public void setMarker(Object marker) {
        this.marker = marker;
    }

    public Object getMarkerCircle() {
        return markerCircle;
    }

    public void setMarkerCircle(Object markerCircle) {
        this.markerCircle = markerCircle;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getImageIndex() {
        return ImageIndex;
    }

    public void setImageIndex(int imageIndex) {
        ImageIndex = imageIndex;
    }

    public MapLineAnim(IMapAction amapAction, AbstractMapLayout pmapLayout) {
        mapAction = amapAction;
        mapLayout = pmapLayout;
    }

    public void init(List<GeoCoordinate> datasource) {
        spotIndex = -1;
        startIndex = 0;
        stopIndex = 0;
        isStop = false;
        stepNum = 1;
        ImageIndex = 0;
        dataSource = datasource;
        spotIndexList.clear();

        // 标记可能来自高德或谷歌地图
        if (marker instanceof Marker) {
            ((Marker) marker).remove();
        } else if (marker instanceof com.google.android.gms.maps.model.Marker) {
            ((com.google.android.gms.maps.model.Marker) marker).remove();
        }
        marker = null;
        if (stopMarker instanceof Marker) {
            ((Marker) stopMarker).remove();
        } else if (stopMarker instanceof com.google.android.gms.maps.model.Marker) {
            ((com.google.android.gms.maps.model.Marker) stopMarker).remove();
        }
        stopMarker = null;
        if (markerCircle instanceof Circle) {
            ((Circle) markerCircle).remove();
        } else if (markerCircle instanceof com.google.android.gms.maps.model.Circle) {
            ((com.google.android.gms.maps.model.Circle) markerCircle).remove();
        }
        markerCircle = null;
    }

    /**
     * Cache of spot positions, filled lazily by getLinePointIndex and emptied by init.
     */
    ArrayList<Integer> spotIndexList = new ArrayList<>();

    /**
     * 获取路线点索引,即有标志点数据(tag不为空)的位置
     */
    public ArrayList<Integer> getLinePointIndex() {
        // The list is rebuilt only while it is empty, so a route with no tagged points is
        // rescanned on every call. The method returns the cached list itself, not a copy.
        if (spotIndexList.size() < 1) {
            ArrayList<Integer> indexlist = new ArrayList<Integer>();
            for (int i = 0, len = dataSource.size(); i < len; i++) {
                GeoCoordinate coord = dataSource.get(i);
                if (coord.getTag() != null) {
                    indexlist.add(i);
                }
            }
            spotIndexList.addAll(indexlist);
        }
        return spotIndexList;
    }

    //---------app按钮动作控制
    public void jumpToNextForApp() {
        isStop = true;
        ArrayList<Integer> indexlist = this.getLinePointIndex();
        int bStart = -1;
        int nextIndex = -1;
        for (int i = 0, len = indexlist.size(); i < len; i++) {
            int index = indexlist.get(i);
            // For spots at 0, 5 and 12 with stopIndex 5, bStart becomes 2 and the next target is
            // 12. If stopIndex is not a spot, bStart stays -1 and nothing moves.
            if (bStart == -1 && index == this.stopIndex) {
                bStart = i + 1;
                break;
            }
        }
        // The current target is the last spot, so there is nothing to jump to and isStop is left
        // true.
        if (bStart >= indexlist.size()) {
            return;
        }
        if (bStart != -1) {
            nextIndex = indexlist.get(bStart);
        }
        if (nextIndex != -1) {
            startIndex = stopIndex + 1;
            stopIndex = nextIndex;
            isStop = false;
            // startIndex is one past the old target, so the run starts moving forward toward
            // nextIndex.
            autoAnimate();
        }
    }

    public void jumpToLastForApp() {
        isStop = true;
        ArrayList<Integer> indexlist = getLinePointIndex();
        int bStart = -1;
        int nextIndex = -1;
        for (int i = 0, len = indexlist.size(); i < len; i++) {
            int index = indexlist.get(i);
            if (bStart == -1 && index == this.stopIndex) {
                // When stopIndex is the first spot, this yields -1, so the check below skips the
                // jump and the marker stays stopped.
                bStart = i - 1;
                break;
            }
        }
        if (bStart != -1) {
            nextIndex = indexlist.get(bStart);
        }

        if (nextIndex != -1) {
            // startIndex ends up above the new stopIndex, so autoCompNextPoint steps backward by
            // one index per call.
            startIndex = spotIndex = stopIndex - 1;
            stopIndex = nextIndex;
            isStop = false;
            autoAnimate();
        }
    }

    public void jumpFirstForApp() {
        isStop = true;
        // Both the target and the current point are index 0, so isTarget is true at once.
        spotIndex = stopIndex = 0;
        startIndex = 0;
        isStop = false;
        autoAnimate();
    }

    public void startForApp() {
        Log.e("test", "jumpFirstForApp");
        isStop = false;
        jumpFirstForApp();
    }

    /**
     * App 动画开始
     */
    public void startForApp2() {
        Log.e("test", "startLineAnimate");
        isStop = false;
        startLineAnimate();
    }

    /**
     * App 动画开始
     */
    public void startLineAnimate() {
        if (isStop) {
            return;
        }
        if (mapAction == null) {
            return;
        }
        if (dataSource.size() < 1) {
            return;
        }
        mapAction.footAnimEvent(ANIM_EVENT_START);

        // Steps off a spot that was already reached. With spots at 0, 5 and 12 and spotIndex equal
        // to stopIndex equal to 5, the scan starts at 6 and the new target is 12.
        if (spotIndex == stopIndex) {
            spotIndex++;
        }

        stopIndex = startIndex = spotIndex;
        // If no tagged point lies ahead, the loop ends with stopIndex on the last coordinate, so
        // the route's end acts as the final target.
        for (int index = spotIndex; index < dataSource.size(); index++) {
            stopIndex = index;
            GeoCoordinate it = dataSource.get(index);
            if (it.getTag() != null) {
                break;
            }
        }

        // spotIndex has stepped past the end, so the run is over; indices reset to 0 for a new
        // start.
        if (startIndex >= dataSource.size()) {
            mapAction.footAnimEvent(ANIM_EVENT_FINISH);
            spotIndex = stopIndex = startIndex = 0;
            return;
        }
        autoAnimate();
    }

    public void autoCompNextPoint() {

        //距离过长时按分段跳跃前进
        if (stopIndex - startIndex > 30) {
            float step = 0;
            step += (Math.abs(stopIndex - startIndex) / 20);
            int num = (int) (Math.abs(spotIndex - startIndex) / step) + 1;
            int index;
            if (startIndex < stopIndex) {
                num++;
                index = spotIndex + (int) (num * step);
                if (index >= stopIndex) {
                    index = stopIndex;
                }
            } else {
                num--;
                index = (int) (num * step);
                if (index <= stopIndex) {
                    index = stopIndex;
                }
            }
            startIndex = index;
            Log.e("test", "autoCompNextPoint step " + step + " stopIndex " + stopIndex + " num " + num + " index " + index);
        } else {
            // For short gaps the point moves one index per call toward stopIndex in either
            // direction.
            if (startIndex < stopIndex) {
                startIndex++;
            } else {
                startIndex--;
            }
        }
        setStartIndex(startIndex);
        autoAnimate();
    }


    public void autoAnimate() {
        if (isStop) {
            autoAnimateStop();
        } else {
            // The map layout draws this coordinate. getCoord returns null when startIndex is out
            // of range.
            mapLayout.mapLineAnimStart(getCoord(startIndex));
        }
    }

    public void autoAnimateStop() {
        // Marks the target as reached, so the next startLineAnimate moves on from it.
        spotIndex = stopIndex;
        mapLayout.mapLineChangePoint(getCoord(spotIndex));

        if (mapAction != null) {
            mapAction.footAnimEvent(ANIM_EVENT_STOP);
        }
        isStop = true;

        //----通知页面
        Intent intent = new Intent("WEB_INTERFACE_EVNET");
        // Tells listeners for this action that the animation has stopped.
        intent.putExtra("WEBINFTERFACE_TYPE", 1012);
        MyApp.getInstance().sendBroadcast(intent);
    }

    public GeoCoordinate getCoord() {
        return getCoord(startIndex);
    }

    public GeoCoordinate getCoord(int index) {
        // Returns null rather than throwing for out-of-range indexes, including the initial -1.
        if (index < 0 || index >= dataSource.size()) {
            return null;
        }
        return dataSource.get(index);
    }

    public boolean isTarget() {
        // True once the current point has reached the target index.
        return (startIndex == stopIndex);
    }
}
