package com.ixreno.ewrite.ui.uinotebook.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;

public interface CloseNoteBookView extends BaseMvpView {

    /**
     * Called after a notebook is closed or opened, with its list position and the lock value sent.
     */
    void closeNoteBookSuccess(int position, String isLock);

}
