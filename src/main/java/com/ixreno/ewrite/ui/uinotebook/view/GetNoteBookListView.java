/*
 * Callback delivering the fetched notebooks as a list of beans once loading succeeds.
 */
package com.ixreno.ewrite.ui.uinotebook.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;
import com.ixreno.ewrite.bean.networkbean.NetNoteBookBean;

import java.util.List;

public interface GetNoteBookListView extends BaseMvpView {

    void getNoteBookListSuccess(List<NetNoteBookBean> netNoteBookBeanList);

}
