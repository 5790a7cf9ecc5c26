/*
 * Reports a deleted notebook back by its list position.
 */
package com.ixreno.ewrite.ui.uinotebook.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;

public interface DeleteNoteBookView extends BaseMvpView {

    void deleteNoteBookSuccess(int position);

}
