package com.ixreno.ewrite.ui.uinotebook.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;

/**
 * 更换笔记本
 */
public interface ChangeNoteBookUploadView extends BaseMvpView {

    /**
     * Receives the upload flag that was sent and the list position it applies to.
     */
    void changeNoteBookUploadSuccess(String upload, int position);

}
