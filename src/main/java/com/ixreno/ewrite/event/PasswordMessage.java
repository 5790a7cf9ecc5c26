package com.ixreno.ewrite.event;

/**
 * The pen's answer to a password, rename or clear command: "successful" or "error".
 */
public class PasswordMessage {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
