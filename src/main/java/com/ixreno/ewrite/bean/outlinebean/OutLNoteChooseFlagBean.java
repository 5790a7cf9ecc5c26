/*
 * LitePal stores one row for each queued change of a note's flag set.
 */
package com.ixreno.ewrite.bean.outlinebean;

import org.litepal.crud.DataSupport;

/**
 * Queued offline: set the flags (ids, comma separated) of a note.
 */
public class OutLNoteChooseFlagBean extends DataSupport {
    private String noteId;
    /**
     * Ids joined by commas, e.g. "3,7" for two flags; a reader splits on the comma.
     */
    private String chooseFlagIdStr;

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getChooseFlagIdStr() {
        return chooseFlagIdStr;
    }

    public void setChooseFlagIdStr(String chooseFlagIdStr) {
        this.chooseFlagIdStr = chooseFlagIdStr;
    }
}
