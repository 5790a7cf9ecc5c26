package com.ixreno.ewrite.bean.localbean;

/**
 * A pen bound to the account, as the server lists it (Gson).
 */
public class BindPenList {
    private String encoding;
    private String title;
    private String address;

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
