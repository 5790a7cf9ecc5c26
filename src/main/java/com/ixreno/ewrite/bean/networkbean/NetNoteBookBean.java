/*
 * Gson fills each field from the JSON key of the same name, except switchX. switch is a Java
 * keyword and cannot name a field, so @SerializedName ties switchX to the key "switch". All values
 * stay strings as sent.
 */
package com.ixreno.ewrite.bean.networkbean;

import com.google.gson.annotations.SerializedName;

/**
 * A notebook as the server sends it (Gson); switchX is the JSON key "switch" ("1" closed).
 */
public class NetNoteBookBean {
    private String id;
    private String bookcoding;
    private String title;
    /**
     * Without this annotation Gson would look for a key named switchX and leave the field null.
     */
    @SerializedName("switch")
    private String switchX;
    private String physics;
    /**
     * The field name must match the JSON key exactly; renaming it would leave it null.
     */
    private String unpload;
    private String count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookcoding() {
        return bookcoding;
    }

    public void setBookcoding(String bookcoding) {
        this.bookcoding = bookcoding;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSwitchX() {
        return switchX;
    }

    public void setSwitchX(String switchX) {
        this.switchX = switchX;
    }

    public String getPhysics() {
        return physics;
    }

    public void setPhysics(String physics) {
        this.physics = physics;
    }

    public String getUnpload() {
        return unpload;
    }

    public void setUnpload(String unpload) {
        this.unpload = unpload;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
