package com.ixreno.ewrite.ui.uinotebook.view;

/*
 * 修改笔记背景
 */
public interface ChangeNoteBackGroudView {

    /**
     * Receives the chosen background's id and value, the position sent with the request, and the
     * book and note encodings.
     */
    void changeNoteBackGourd(String backdropid, String backdrop, int position, String bookEncoding, String noteEncoding);
}
