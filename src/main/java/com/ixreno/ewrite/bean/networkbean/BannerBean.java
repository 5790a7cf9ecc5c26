/*
 * Gson fills each field from the JSON key with the same name, since no field has @SerializedName.
 * Renaming a field therefore leaves it null after parsing.
 */
package com.ixreno.ewrite.bean.networkbean;

/**
 * A banner of the Mine page (Gson): image phurl, link phlink.
 */
public class BannerBean {
    private String phurl;
    private String phlink;
    private String title;

    public String getPhurl() {
        return phurl;
    }

    public void setPhurl(String phurl) {
        this.phurl = phurl;
    }

    public String getPhlink() {
        return phlink;
    }

    public void setPhlink(String phlink) {
        this.phlink = phlink;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
