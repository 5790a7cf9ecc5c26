/*
 * Receives the note list that SearchNotesPresenter parses from a successful search.
 */
package com.ixreno.ewrite.ui.uicommon.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;
import com.ixreno.ewrite.bean.networkbean.NotesListBean;

import java.util.List;

public interface SearchNotesView extends BaseMvpView {
    void getSearchNotesList(List<NotesListBean> beans);
}
