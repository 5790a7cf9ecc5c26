package com.ixreno.ewrite.ui.uinotebook.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;
import com.ixreno.ewrite.bean.networkbean.NetNoteBean;

public interface CreateNoteView extends BaseMvpView {

    /**
     * Receives the saved note bean plus its title, summary, flag ids and background url.
     */
    void createNoteSuccess(NetNoteBean noteBookBean, String action, String title, String summary, String flagIds, String backGourdUrl);

}
