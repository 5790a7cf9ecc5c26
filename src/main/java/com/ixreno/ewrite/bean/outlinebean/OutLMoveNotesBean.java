/*
 * LitePal row pairing a moveIdStr with a target bookId, both strings that start null.
 */
package com.ixreno.ewrite.bean.outlinebean;

import org.litepal.crud.DataSupport;

public class OutLMoveNotesBean extends DataSupport {
    /**
     * A single String; this class neither splits nor checks it.
     */
    private String moveIdStr;
    private String bookId;

    public String getMoveIdStr() {
        return moveIdStr;
    }

    public void setMoveIdStr(String moveIdStr) {
        this.moveIdStr = moveIdStr;
    }


    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
