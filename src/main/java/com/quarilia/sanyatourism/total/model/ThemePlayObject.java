/*
 * Serializable record for one theme-play item: its type, name, optional thumbnail md5, and the
 * number of spots related to the activity.
 */
package com.quarilia.sanyatourism.total.model;

import java.io.Serializable;

/**
 * 主题玩对象
 */
public class ThemePlayObject implements Serializable {

    private static final long serialVersionUID = 3124532780504604178L;

    /**
     * type-类型
     */
    public int type;
    /**
     * name-名字
     */
    public String name;
    /**
     * thumb_file_md5-图片md5，可能为空
     */
    public String thumb_file_md5;
    /**
     * num-与活动相关景点数目
     * */
    public int num;

}
