/*
 * LitePal stores each queued rename as one row pairing the notebook's id with its new title.
 */
package com.ixreno.ewrite.bean.outlinebean;

import org.litepal.crud.DataSupport;

/**
 * Queued offline: rename the notebook bookNoteId to title.
 */
public class OutLRenameNoteBookBean extends DataSupport {
    private String title;
    private String bookNoteId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBookNoteId() {
        return bookNoteId;
    }

    public void setBookNoteId(String bookNoteId) {
        this.bookNoteId = bookNoteId;
    }
}
