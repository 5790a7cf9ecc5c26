package com.ixreno.ewrite.event;

/**
 * The state of reading notes kept in the pen's memory.
 */
public class GettingFlashData {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
