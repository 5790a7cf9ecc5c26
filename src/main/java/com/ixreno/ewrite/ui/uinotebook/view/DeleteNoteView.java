package com.ixreno.ewrite.ui.uinotebook.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;

public interface DeleteNoteView extends BaseMvpView {

    /**
     * Receives the action and the ids of every note deleted in one call.
     */
    void deleteNoteSuccess(String action, int[] deleteIds);

}
