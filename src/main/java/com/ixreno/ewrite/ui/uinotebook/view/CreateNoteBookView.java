package com.ixreno.ewrite.ui.uinotebook.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;
import com.ixreno.ewrite.bean.networkbean.NetNoteBookBean;

public interface CreateNoteBookView extends BaseMvpView {

    /**
     * Receives the created notebook bean together with the note encoding given to the request.
     */
    void createNoteBookSuccess(NetNoteBookBean netNoteBookBean, String noteEncoding);


}
