package com.ixreno.ewrite.bean.localbean;

import org.litepal.crud.DataSupport;

/**
 * LitePal row for a pen the user has written with; isBreakOut is "1" once the user disconnected it by hand.
 */
public class PenHistory extends DataSupport {
    private String name;
    private String penId;
    private String address;
    private String isBreakOut;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPenId() {
        return penId;
    }

    public void setPenId(String penId) {
        this.penId = penId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIsBreakOut() {
        return isBreakOut;
    }

    public void setIsBreakOut(String isBreakOut) {
        this.isBreakOut = isBreakOut;
    }
}
