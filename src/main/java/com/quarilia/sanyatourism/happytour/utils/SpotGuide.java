/*
 * Plain holder for one entry of a spot guide file: name, file, note, thumbnail and author, each
 * set through its own setter. No getters are declared, so the class's own methods cannot read the
 * values back.
 */
package com.quarilia.sanyatourism.happytour.utils;

/**
 * 景点导览文件中的一条
 */
public class SpotGuide {
    private String name;
    private String file;
    private String note;
    private String thumb;
    private String author;

    public void setName(String name) {
        this.name = name;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
