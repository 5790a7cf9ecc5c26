package com.ixreno.ewrite.event;

/**
 * The pen's new name after a rename.
 */
public class EventRename {
    private String newName;

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }
}
