/*
 * Callback delivering the fetched note list entries to the view after success.
 */
package com.ixreno.ewrite.ui.uinotebook.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;
import com.ixreno.ewrite.bean.networkbean.NotesListBean;

import java.util.List;

public interface GetNoteListView extends BaseMvpView {

    void getNoteListSuccess(List<NotesListBean> noteBeanList);

}
