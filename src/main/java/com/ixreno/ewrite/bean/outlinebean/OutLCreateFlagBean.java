package com.ixreno.ewrite.bean.outlinebean;

import org.litepal.crud.DataSupport;

/**
 * Queued offline: create a flag with this name.
 */
public class OutLCreateFlagBean extends DataSupport {
    private String flagName;

    public String getFlagName() {
        return flagName;
    }

    public void setFlagName(String flagName) {
        this.flagName = flagName;
    }
}
