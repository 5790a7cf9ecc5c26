/*
 * Reports a successful note move with the target notebook id string.
 */
package com.ixreno.ewrite.ui.uinotebook.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;

/*
 *  笔记本是否移动
 */
public interface MoveNotesView extends BaseMvpView {

    void moveNotesSuccess(String moveNoteBookId);

}
