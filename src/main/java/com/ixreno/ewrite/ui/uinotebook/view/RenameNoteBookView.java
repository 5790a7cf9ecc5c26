/*
 * Reports a successful notebook rename by the notebook's list position.
 */
package com.ixreno.ewrite.ui.uinotebook.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;

public interface RenameNoteBookView extends BaseMvpView {

    void renameNoteBookSuccess(int position);

}
