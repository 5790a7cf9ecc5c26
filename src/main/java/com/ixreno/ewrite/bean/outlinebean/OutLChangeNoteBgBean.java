/*
 * LitePal row pairing a note's noteEncoding with a backdropid, both strings that start null, with
 * plain getters and setters.
 */
package com.ixreno.ewrite.bean.outlinebean;

import org.litepal.crud.DataSupport;

public class OutLChangeNoteBgBean extends DataSupport {
    private String noteEncoding;
    private String backdropid;

    public String getBackdropid() {
        return backdropid;
    }

    public void setBackdropid(String backdropid) {
        this.backdropid = backdropid;
    }

    public String getNoteEncoding() {
        return noteEncoding;
    }

    public void setNoteEncoding(String noteEncoding) {
        this.noteEncoding = noteEncoding;
    }
}
