/*
 * Each field takes the JSON value under its own name. format and size stay strings and are not
 * checked here, and a key the answer lacks leaves its field null.
 */
package com.ixreno.ewrite.bean.networkbean;

/**
 * A note background as the server sends it (Gson); bjurl is the image address.
 */
public class NetNoteBackGroudBean {
    /**
     * The server's id of this background.
     */
    private String id;
    private String bjurl;
    private String format;
    private String title;
    private String size;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBjurl() {
        return bjurl;
    }

    public void setBjurl(String bjurl) {
        this.bjurl = bjurl;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
