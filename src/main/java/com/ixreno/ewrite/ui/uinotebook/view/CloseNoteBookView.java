package com.ixreno.ewrite.ui.uinotebook.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;

public interface CloseNoteBookView extends BaseMvpView {

    /**
     * Called after a notebook closes, with that notebook's id and name.
     */
    void closeNoteBookSuccess(int noteBookId, String noteBookName);

}
