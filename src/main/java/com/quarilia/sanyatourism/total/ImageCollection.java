/*
 * Plain holder for an image URL, its description and a count, kept as public mutable fields that
 * the constructor overwrites.
 */
package com.quarilia.sanyatourism.total;

/**
 * 图片集合模型
 */
class ImageCollection {
    /**
     * 图片合集
     */
    public ImageCollection(String url, String desc, int count) {
        this.url = url;
        this.desc = desc;
        this.count = count;
    }

    public String url = "";
    public String desc = "";
    public int count = 0;
}
