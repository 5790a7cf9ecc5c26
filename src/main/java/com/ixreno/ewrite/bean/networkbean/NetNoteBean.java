/*
 * Carries a full note as Gson reads it, one string field per JSON key of the same name. It has
 * NotesListBean's keys except latesttime, plus backdrop, backdropid and shrink. Values are stored
 * unchecked, so any key the answer lacks is null here.
 */
package com.ixreno.ewrite.bean.networkbean;

/**
 * A note with its content as the server sends it (Gson); shrink holds the points JSON.
 */
public class NetNoteBean {
    private String id;
    private String title;
    /**
     * Page encoding, as in NotesListBean.
     */
    private String pagecode;
    private String pageid;
    /**
     * Id of the note's notebook, as in NotesListBean.
     */
    private String fileid;
    private String ctime;
    private String backdrop;
    private String backdropid;
    /**
     * Raw text. Turning it into points is left to the caller.
     */
    private String shrink;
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

    public String getBackdrop() {
        return backdrop;
    }

    public void setBackdrop(String backdrop) {
        this.backdrop = backdrop;
    }

    public String getBackdropid() {
        return backdropid;
    }

    public void setBackdropid(String backdropid) {
        this.backdropid = backdropid;
    }

    public String getShrink() {
        return shrink;
    }

    public void setShrink(String shrink) {
        this.shrink = shrink;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }
}
