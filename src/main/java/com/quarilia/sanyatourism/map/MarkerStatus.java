/*
 * Three consecutive int codes, 16 to 18, for marker display states.
 */
package com.quarilia.sanyatourism.map;

public class MarkerStatus {

    //三种状态：正常，选中隐藏，隐藏
    public static final int Normal_Status = 16;

    public static final int Select_Hide_Status = 17;

    public static final int Hide_Status = 18;

}
