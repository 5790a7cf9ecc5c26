/*
 * LitePal note record that is also Serializable. It holds ids and encodings for the note, page and
 * book, a points string, name and time texts, backdrop fields, upload and paste markers, a list of
 * flags and an image byte array. Every method is a plain getter or setter, so callers fill the
 * object and persist it through DataSupport. Only noteEncoding, isPasteNote and flagList start
 * non-null; all other references start null.
 */
package com.ixreno.ewrite.bean.localbean;

import java.io.Serializable;
import java.util.ArrayList;

import org.litepal.crud.DataSupport;

public class Notes extends DataSupport implements Serializable {
    /**
     * A long field named id is taken by LitePal as the table's generated key, not an ordinary
     * column.
     */
    private long id;
    private String noteId;
    private String pageid;
    private String bookid;
    /**
     * Starts as an empty string, so getNoteEncoding returns empty text rather than null until set,
     * unlike bookEncoding.
     */
    private String noteEncoding = "";
    private String bookEncoding;
    private String points;
    private String name;
    private String time;
    private String latesttime;
    private String backdropid;
    private String backdrop;
    private String isUpload;
    private String urlImg;
    /**
     * Kept as text, so callers compare it with the strings 0 and 1, not with ints.
     */
    private String isPasteNote = "0";//0不是粘贴页，1是
    /**
     * Starts as an empty list; getFlagList returns this same list, so a caller's changes alter
     * this note, and setFlagList can replace it with null.
     */
    private ArrayList<String> flagList = new ArrayList<>();
    /**
     * getImg and setImg pass the array itself without copying, so later writes to it show through
     * here.
     */
    private byte[] img;

    public String getPageid() {
        return pageid;
    }

    public void setPageid(String pageid) {
        this.pageid = pageid;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getBookEncoding() {
        return bookEncoding;
    }

    public void setBookEncoding(String bookEncoding) {
        this.bookEncoding = bookEncoding;
    }

    public ArrayList<String> getFlagList() {
        return flagList;
    }

    public void setFlagList(ArrayList<String> flagList) {
        this.flagList = flagList;
    }

    public String getNoteEncoding() {
        return noteEncoding;
    }

    public void setNoteEncoding(String noteEncoding) {
        this.noteEncoding = noteEncoding;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public byte[] getImg() {
        return img;
    }

    public void setImg(byte[] img) {
        this.img = img;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLatesttime() {
        return latesttime;
    }

    public void setLatesttime(String latesttime) {
        this.latesttime = latesttime;
    }

    public String getUrlImg() {
        return urlImg;
    }

    public void setUrlImg(String urlImg) {
        this.urlImg = urlImg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBackdropid() {
        return backdropid;
    }

    public void setBackdropid(String backdropid) {
        this.backdropid = backdropid;
    }

    public String getBackdrop() {
        return backdrop;
    }

    public void setBackdrop(String backdrop) {
        this.backdrop = backdrop;
    }

    public String getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(String isUpload) {
        this.isUpload = isUpload;
    }

    public String getIsPasteNote() {
        return isPasteNote;
    }

    public void setIsPasteNote(String isPasteNote) {
        this.isPasteNote = isPasteNote;
    }
}
