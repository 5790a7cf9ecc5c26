/*
 * LitePal model linking a note id to a background, with the background's id, title, size, format
 * and bjurl, all kept as strings. Only the constructors and plain getters and setters act on it.
 */
package com.ixreno.ewrite.bean.localbean;

import org.litepal.crud.DataSupport;

public class LocalNoteBackGroudBean extends DataSupport {
    private String noteId;
    private String bgId;
    private String title;
    private String size;
    private String format;
    private String bjurl;

    /**
     * Declaring the two-argument constructor removes Java's implicit no-argument one, so this one
     * is written out for code that needs an empty instance.
     */
    public LocalNoteBackGroudBean() {
    }

    /**
     * Sets only bgId and bjurl; noteId, title, size and format stay null until their setters run.
     */
    public LocalNoteBackGroudBean(String bgId, String bjurl) {
        this.bgId = bgId;
        this.bjurl = bjurl;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getBgId() {
        return bgId;
    }

    public void setBgId(String bgId) {
        this.bgId = bgId;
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
}
