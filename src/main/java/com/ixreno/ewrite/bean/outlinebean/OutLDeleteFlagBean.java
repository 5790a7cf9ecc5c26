/*
 * Names the flag only by its name, while OutLRenameFlagBean keeps both an id and a name.
 */
package com.ixreno.ewrite.bean.outlinebean;

import org.litepal.crud.DataSupport;

/**
 * Queued offline: delete a flag.
 */
public class OutLDeleteFlagBean extends DataSupport {
    private String flagName;

    public String getFlagName() {
        return flagName;
    }

    public void setFlagName(String flagName) {
        this.flagName = flagName;
    }
}
