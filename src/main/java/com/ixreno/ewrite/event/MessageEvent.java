package com.ixreno.ewrite.event;

/**
 * A text message: the pen check result ("1", "0", "-1") or a move's target book id.
 */
public class MessageEvent {
    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
