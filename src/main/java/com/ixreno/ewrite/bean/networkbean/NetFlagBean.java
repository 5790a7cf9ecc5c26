/*
 * Gson maps each JSON key straight to the field of the same name. Every value, number and ctime
 * included, stays a string as sent, so a caller has to parse it before counting or sorting. A key
 * missing from the answer leaves its field null.
 */
package com.ixreno.ewrite.bean.networkbean;

/**
 * A flag as the server sends it (Gson); number counts its notes.
 */
public class NetFlagBean {
    private String id;
    private String name;
    private String number;
    private String ctime;
    private String uid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
}
