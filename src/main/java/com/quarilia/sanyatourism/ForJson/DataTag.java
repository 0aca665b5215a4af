/*
 * Holds one main-page icon entry (title, subtitle, two image names and an activity name) as a
 * serializable bean that Gson fills from JSON and other code reads through getters.
 */
package com.quarilia.sanyatourism.ForJson;

import java.io.Serializable;

/**
 * 主资源数据结构
 */
public class DataTag implements Serializable {
    private static final long serialVersionUID = -6106903420853069735L;
    
    /**
     * 图标文字
     */
    private String iconTxt;
    
    
    /**
     * 图标文字副标题
     */
    private String iconTxtSub;
    
    
    /**
     * 图标文件名称
     */
    private String imgName;
    
    /**
     * 图标文件sm
     *  iconsm
     */
    private String imgsm;
    /**
     * 点击事件需要打开的Activity名字
     */
    private String activity;
    /**
     * 初始化
     */
    public DataTag()
    {
    	// Every field starts as an empty string, not null, so a key missing from the JSON keeps ""
    	// and callers such as the activity check in JsonFDate can call string methods on it.
    	this.iconTxt = "";
    	this.iconTxtSub = "";
    	this.imgName = "";
    	this.imgsm ="";
    	this.activity = "";
    }
    /**
     * 图标文件sm
     *  Iconsm
     */
    public String getIconsm() {
		// Accessor names differ from field names (iconsm is stored in imgsm, iconname in imgName),
		// and Gson matches JSON keys to the field names, not to these accessors.
		return imgsm;
	}
    public void setIconsm(String iconsm) {
		this.imgsm = iconsm;
	}
    
    /**
     * 图标文件名字
     */
    public String getIconname() {
		return imgName;
	}
    public void setIconname(String iconname) {
		this.imgName = iconname;
	}	
    /**
     * 图标文件副标题
     */
    public String getTitleSub() {
		return iconTxtSub;
	}

	public void setTitleSub(String titleSub) {
		this.iconTxtSub = titleSub;
	}
    /**
     * 图标文件主标题
     */
    public String getTitle() {
        return iconTxt;
    }
    public void setTitle(String title) {
        this.iconTxt = title;
    }
    
    public String getActivity() {
        return activity;
    }
    public void setActivity(String c) {
        this.activity = c;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    
}
