/*
 * Commands a host sends to a map view after init hands it an IMapAction: moving the view,
 * selecting spots, POIs and trace points, stopping audio or animation, feeding trace points,
 * refreshing marker icons and labels, and resetting the tour line.
 */
package com.quarilia.sanyatourism.map;

import com.quarilia.sanyatourism.trace.TracePoint;

public interface IMapLayout {

    void locationException();

    void changeSpotPoint(String spotSign);

    void changePoint(int spotId);

    void audioStop(int spotId);

    void audioStop();

    public void init(IMapAction action);

    void initLatlng(double lat, double lng, int zoom);

    void addTracePointObjectWithApp(TracePoint point);

    public void autoPlayChange(int status);

    void autoAnimateStop();

    public void clear();

    public void changeTracePoint(String traceSign);

    public void refreshMarkerLabel(int resource);
    public void refreshMarkerIcon(int resource);


    public void setMyAngle(float angle);

    public void startLineAnimateForApp();

    void getMapCenter();

    void getLastMapParam();

    void spotTypeChange();

    public void selectPoi(int id);


    public void resetTourLineForApp(boolean isStart);
}
