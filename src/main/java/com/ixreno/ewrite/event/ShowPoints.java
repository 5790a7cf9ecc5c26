package com.ixreno.ewrite.event;

/**
 * Tells that the pen holds notes not yet read.
 */
public class ShowPoints {
    private final String message;

    public ShowPoints(String message) {
        this.message = message;
    }
}
