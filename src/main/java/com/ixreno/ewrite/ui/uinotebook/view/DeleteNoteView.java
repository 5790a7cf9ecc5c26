package com.ixreno.ewrite.ui.uinotebook.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;

public interface DeleteNoteView extends BaseMvpView {

    /**
     * Receives the note ids sent in one call and the list positions of those notes.
     */
    void deleteNoteSuccess(String noteIds, int[] positions);

}
