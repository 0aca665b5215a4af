/*
 * A saved article: the article fields from Abstractinformation plus a read-only id and favourite
 * flag, which default to empty and false.
 */
package com.quarilia.sanyatourism.pulltorefresh;

/**
 * 收藏的文章：文章信息加编号和是否收藏，字段名与保存的 JSON 一致
 */
public class SaveDetailed extends Abstractinformation {

    private static final long serialVersionUID = 1L;
    private String Id = "";
    private boolean isFav = false;

    public String getId() {
        return Id;
    }

    public boolean isFav() {
        return isFav;
    }
}
