package com.ixreno.ewrite.bean.localbean;

import org.litepal.crud.DataSupport;

/**
 * LitePal row of a flag (columns flagId, name). number counts its notes. isOpen is public because
 * adapters read and write it directly; getIsOpen/setOpen reach the same field.
 */
public class FlagBean extends DataSupport {
    private String flagId;
    private String name;
    private String number;
    private String ctime;
    private String uid;
    public boolean isOpen;

    public String getFlagId() {
        return flagId;
    }

    public void setFlagId(String flagId) {
        this.flagId = flagId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }
}
