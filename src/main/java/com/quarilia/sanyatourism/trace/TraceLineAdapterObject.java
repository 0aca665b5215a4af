/*
 * Pairs one TraceLine with an integer row-type code so a single list can mix title, empty, local
 * and server rows, with both values set by the constructor or later through the setters.
 */
package com.quarilia.sanyatourism.trace;

/**
 *
 * 轨迹线adapter中数据单元
 */
public class TraceLineAdapterObject {

    //标题
    public static final int ADAPTER_TYPE_TITLE = 99;
    /**
     * The codes run from 99 to 103 and must stay distinct so a type check selects exactly one row
     * kind.
     */
    public static final int ADAPTER_TYPE_TITLE_2 = 100;
    //空对象
    public static final int ADAPTER_TYPE_EMPTY = 101;
    //本地行程单元数据
    public static final int ADAPTER_TYPE_LOCAL_DATA = 102;
    //服务器数据
    public static final int ADAPTER_TYPE_NETWORK_DATA = 103;

    //对象数据
    private TraceLine traceLine = null;
    //对象类型
    private int adapterType = 0;

    public TraceLineAdapterObject(TraceLine _traceLine, int _adapterType) {
        traceLine = _traceLine;
        adapterType = _adapterType;
    }

    /**
     * Leaves traceLine null and the type 0 until the setters run.
     */
    public TraceLineAdapterObject() {

    }

    public TraceLine getTraceLine() {
        return traceLine;
    }

    public void setTraceLine(TraceLine traceLine) {
        this.traceLine = traceLine;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }
}
