/*
 * LitePal row for a newly created notebook, with title, physics, bookcoding, an upload marker in
 * unpload, and bookId, all strings that start null and have plain getters and setters.
 */
package com.ixreno.ewrite.bean.outlinebean;

import org.litepal.crud.DataSupport;

public class OutLCreateNoteBookBean extends DataSupport {
    private String title;//标题
    private String physics;
    private String bookcoding;
    private String unpload;//是否上传，0未上传，1上传
    private String bookId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhysics() {
        return physics;
    }

    public void setPhysics(String physics) {
        this.physics = physics;
    }

    public String getBookcoding() {
        return bookcoding;
    }

    public void setBookcoding(String bookcoding) {
        this.bookcoding = bookcoding;
    }

    /**
     * The accessors keep the field's unpload spelling, so they are getUnpload and setUnpload.
     */
    public String getUnpload() {
        return unpload;
    }

    public void setUnpload(String unpload) {
        this.unpload = unpload;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
