package com.ixreno.ewrite.event;

/**
 * A move's target book id, kept apart from the pen check's results so that only a move changes
 * the open note's book.
 */
public class MoveToBookEvent extends MessageEvent {
    public MoveToBookEvent(String bookId) {
        super(bookId);
    }
}
