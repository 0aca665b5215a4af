package com.quarilia.sanyatourism.happytour.utils;

/**
 * 可由模拟配置文件改写的参数
 */
public class DefinitionAdvPara {
    //围栏默认半径（公里）
    public static int defRadiusKm = 20;
    //最多景点数
    public static int maxSpotNum = 50;
}
