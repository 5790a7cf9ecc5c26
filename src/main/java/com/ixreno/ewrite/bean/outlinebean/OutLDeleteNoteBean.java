package com.ixreno.ewrite.bean.outlinebean;

import org.litepal.crud.DataSupport;

/**
 * Queued offline: delete the notes whose ids deleteId holds.
 */
public class OutLDeleteNoteBean extends DataSupport {
    private String deleteId;

    public String getDeleteId() {
        return deleteId;
    }

    public void setDeleteId(String deleteId) {
        this.deleteId = deleteId;
    }
}
