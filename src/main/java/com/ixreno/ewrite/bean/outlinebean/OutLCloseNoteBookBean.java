/*
 * LitePal row holding a book id, a switchStr and a bookcoding, all strings that start null.
 */
package com.ixreno.ewrite.bean.outlinebean;

import org.litepal.crud.DataSupport;

public class OutLCloseNoteBookBean extends DataSupport {
    private String bookId;
    private String switchStr;
    private String bookcoding;

    /**
     * getId and setId read and write bookId; the class has no field named id.
     */
    public String getId() {
        return bookId;
    }

    public void setId(String bookId) {
        this.bookId = bookId;
    }

    public String getSwitchStr() {
        return switchStr;
    }

    public void setSwitchStr(String switchStr) {
        this.switchStr = switchStr;
    }

    public String getBookcoding() {
        return bookcoding;
    }

    public void setBookcoding(String bookcoding) {
        this.bookcoding = bookcoding;
    }
}
