/*
 * Response envelope that Gson maps from the fields code, info and message, with a generic payload.
 * isSuccess treats code 1 as success and every other value as failure.
 */
package com.ixreno.ewrite.base;

import com.google.gson.annotations.SerializedName;

public class BaseEntity<E> {
    @SerializedName("code")
    private int code;
    @SerializedName("info")
    private String info;
    @SerializedName("message")
    private E message;

    public boolean isSuccess() {
        if (code == 1) {
            return true;
        } else {
            return false;
        }
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public E getMessage() {
        return message;
    }
}
