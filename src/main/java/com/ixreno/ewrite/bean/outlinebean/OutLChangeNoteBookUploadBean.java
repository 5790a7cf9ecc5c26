/*
 * LitePal row pairing a notebook id with an upload value, both kept as strings.
 */
package com.ixreno.ewrite.bean.outlinebean;

import org.litepal.crud.DataSupport;

/**
 * 修改笔记本是否传成功
 */
public class OutLChangeNoteBookUploadBean extends DataSupport {
    private String noteBookId;

    /**
     * A String, not a boolean, so callers compare text; null until setUpload runs.
     */
    private String upload;

    public String getNoteBookId() {
        return noteBookId;
    }

    public void setNoteBookId(String noteBookId) {
        this.noteBookId = noteBookId;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

}
