/*
 * LitePal stores each queued rename as one row holding the flag's id and the name it should take.
 */
package com.ixreno.ewrite.bean.outlinebean;

import org.litepal.crud.DataSupport;

/**
 * Queued offline: rename the flag flagID to flagName.
 */
public class OutLRenameFlagBean extends DataSupport {
    private String flagID;
    private String flagName;

    public String getFlagID() {
        return flagID;
    }

    public void setFlagID(String flagID) {
        this.flagID = flagID;
    }

    public String getFlagName() {
        return flagName;
    }

    public void setFlagName(String flagName) {
        this.flagName = flagName;
    }
}
