/*
 * Plain mutable data holder; all three fields start null.
 */
package com.quarilia.sanyatourism.happytour.GalleryWidget;

/**
 * 相册中的一张图：小图、大图的本地路径和下载地址
 */
public class ResourcesObject {
	public String smallLocalPath;
	public String largeLocalPath;
	public String downUrl;
}
