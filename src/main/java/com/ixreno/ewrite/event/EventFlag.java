package com.ixreno.ewrite.event;

/**
 * The list position of a flag to delete.
 */
public class EventFlag {
    private final int position;

    public EventFlag(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
