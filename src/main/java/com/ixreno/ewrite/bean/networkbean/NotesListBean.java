/*
 * One summary entry of a note list, as Gson reads it: each string field takes the JSON value under
 * its own name. It holds no note content; NetNoteBean carries the same keys except latesttime,
 * plus the content fields. ctime and latesttime stay strings as sent, so ordering by time needs
 * the caller to parse them first.
 */
package com.ixreno.ewrite.bean.networkbean;

/**
 * A note of a list as the server sends it (Gson); pagecode is the page encoding, fileid the notebook id.
 */
public class NotesListBean {
    private String id;
    private String title;
    private String pagecode;
    private String pageid;
    private String fileid;
    private String ctime;
    private String latesttime;
    /**
     * An address string only; nothing here loads it.
     */
    private String thumburl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPagecode() {
        return pagecode;
    }

    public void setPagecode(String pagecode) {
        this.pagecode = pagecode;
    }

    public String getPageid() {
        return pageid;
    }

    public void setPageid(String pageid) {
        this.pageid = pageid;
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getLatesttime() {
        return latesttime;
    }

    public void setLatesttime(String latesttime) {
        this.latesttime = latesttime;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }
}
