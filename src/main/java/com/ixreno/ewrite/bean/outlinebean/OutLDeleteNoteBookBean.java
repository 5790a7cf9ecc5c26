/*
 * LitePal row holding only the id of a notebook, as a string.
 */
package com.ixreno.ewrite.bean.outlinebean;

import org.litepal.crud.DataSupport;

public class OutLDeleteNoteBookBean extends DataSupport {
    private String noteBookID;

    public String getNoteBookID() {
        return noteBookID;
    }

    public void setNoteBookID(String noteBookID) {
        this.noteBookID = noteBookID;
    }
}
