/*
 * LitePal row holding the data for creating a note: its name and encoding, the book's id and
 * encoding, thumbnail bytes, a backdrop id, a points string, a type and a noteId. Every method is
 * a plain getter or setter. All fields start null until set.
 */
package com.ixreno.ewrite.bean.outlinebean;

import org.litepal.crud.DataSupport;

public class OutLCreateNoteBean extends DataSupport {
    private String noteName;
    private String note_encoding;
    private String bookId;
    private String book_encoding;
    /**
     * Field names here use underscores, e.g. note_encoding, where the Notes class uses
     * noteEncoding, so copying between the two is done by hand.
     */
    public String getNote_encoding() {
        return note_encoding;
    }

    public void setNote_encoding(String note_encoding) {
        this.note_encoding = note_encoding;
    }

    public String getNoteName() {
        return noteName;
    }

    public void setNoteName(String noteName) {
        this.noteName = noteName;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBook_encoding() {
        return book_encoding;
    }

    public void setBook_encoding(String book_encoding) {
        this.book_encoding = book_encoding;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller's writes change this bean.
     */
    public byte[] getThumburl() {
        return thumburl;
    }

    public void setThumburl(byte[] thumburl) {
        this.thumburl = thumburl;
    }

    public String getBackdropid() {
        return backdropid;
    }

    public void setBackdropid(String backdropid) {
        this.backdropid = backdropid;
    }


    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    /**
     * Declared after the methods that use them, which Java allows. thumburl holds raw bytes, not
     * link text.
     */
    private byte[] thumburl;
    private String backdropid;
    private String points;
    private String type;
    private String noteId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }
}
