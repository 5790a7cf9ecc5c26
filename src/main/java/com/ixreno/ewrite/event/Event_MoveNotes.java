package com.ixreno.ewrite.event;

/**
 * Asks the open notes screen to move the note it opened last; it carries nothing.
 */
public class Event_MoveNotes {
}
