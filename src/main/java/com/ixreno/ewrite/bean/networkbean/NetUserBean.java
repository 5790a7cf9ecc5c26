/*
 * Gson fills the four fields from the login answer's keys of the same names. Nothing here checks
 * them, so a missing token or phone stays null until the caller tests it.
 */
package com.ixreno.ewrite.bean.networkbean;

/**
 * The logged-in user as the login answer sends it (Gson).
 */
public class NetUserBean {
    private String phone;
    private String state;
    private String token;
    private String uname;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
