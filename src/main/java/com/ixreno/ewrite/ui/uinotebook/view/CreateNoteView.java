package com.ixreno.ewrite.ui.uinotebook.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;
import com.ixreno.ewrite.bean.networkbean.NetNoteBean;

public interface CreateNoteView extends BaseMvpView {

    /**
     * Receives the saved note bean plus the request's type, background id and value, and book and
     * note encodings.
     */
    void createNoteSuccess(NetNoteBean netNoteBean, String type, String backdropid, String backdrop, String bookEncoding, String noteEncoding);

}
