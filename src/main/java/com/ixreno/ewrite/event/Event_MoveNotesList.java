package com.ixreno.ewrite.event;

import com.ixreno.ewrite.bean.localbean.Notes;

import java.util.List;

/**
 * The notes chosen for a move, posted sticky for the move screen.
 */
public class Event_MoveNotesList {
    private final List<Notes> notesList;

    public Event_MoveNotesList(List<Notes> notesList) {
        this.notesList = notesList;
    }

    public List<Notes> getNotesList() {
        return notesList;
    }
}
