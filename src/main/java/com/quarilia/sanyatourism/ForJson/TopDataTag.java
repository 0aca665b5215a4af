/*
 * Serializable record holding one image file name, empty by default and read only through getImg.
 */
package com.quarilia.sanyatourism.ForJson;

import java.io.Serializable;

/**
 * 首页顶部资源数据结构
 */
public class TopDataTag implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 图片文件名称
     */
    private String img = "";

    public String getImg() {
        return img;
    }
}
