/*
 * Serializable holder for one item's image URL, title, text, link and Md5, each starting as an
 * empty string. Title and text are stripped of red highlight markers and a few HTML entities: the
 * title when it is set, and the text each time it is read.
 */
package com.quarilia.sanyatourism.pulltorefresh;

import java.io.Serializable;

public class Abstractinformation implements Serializable {

    private static final long serialVersionUID = -7718548975062045356L;
    private String imageurl = "";
    private String title = "";
    private String context = "";
    private String intenturl = "";
    private String Md5 = "";

    public String getMd5() {
        return Md5;
    }

    public void setMd5(String md5) {
        this.Md5 = md5;
    }

    public String getImageurl() {

        return imageurl;
    }

    public void setImageurl(String imageurl) {

        this.imageurl = imageurl;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title must not be null. Markers and entities are deleted rather than converted, so
     * "<em><!--red_beg-->Sanya<!--red_end--></em> &mdash; Bay" is stored as "Sanya  Bay".
     */
    public void setTitle(String title) {
        this.title = title.replaceAll("<em><!--red_beg-->", "").replaceAll("<!--red_end--></em>", "")
                .replaceAll("&rdquo;", "").replaceAll("&middot;", "")
                .replaceAll("&ldquo;", "").replaceAll("&mdash;", "");
    }

    /**
     * The raw text is kept as it was set, and the cleaning runs again on every read.
     */
    public String getContext() {
        return context.replaceAll("<em><!--red_beg-->", "").replaceAll("<!--red_end--></em>", "")
                .replaceAll("&rdquo;", "").replaceAll("&middot;", "")
                .replaceAll("&ldquo;", "").replaceAll("&mdash;", "");
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getIntenturl() {
        return intenturl;
    }

    public void setIntenturl(String intenturl) {
        this.intenturl = intenturl;
    }
}
