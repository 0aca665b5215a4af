/*
 * Contract for an incremental footprint line, with shared width constants and the
 * points-per-polyline group limit.
 */
package com.quarilia.sanyatourism.map;

public interface IMapTraceLine {

    int LINE_WIDTH = 8;
    int Dotted_LINE_WIDTH = 10;
    int maxGroupPoints = 50;

    void init(Object _map);

    boolean addTracePoint(Object _point);

    void show();

    void hide();

    void clear();

    void draw();
}
