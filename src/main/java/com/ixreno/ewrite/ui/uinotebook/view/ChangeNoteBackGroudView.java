package com.ixreno.ewrite.ui.uinotebook.view;

/*
 * 修改笔记背景
 */
public interface ChangeNoteBackGroudView {

    /**
     * Receives the note id, action and the chosen background's id, url and name.
     */
    void changeNoteBackGourd(String noteId, String action, int backGroudId, String backGourdUrl, String backGourdName);
}
