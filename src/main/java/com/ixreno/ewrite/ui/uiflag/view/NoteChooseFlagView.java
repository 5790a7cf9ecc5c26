/*
 * Callback that receives the label id string just applied to a note.
 */
package com.ixreno.ewrite.ui.uiflag.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;

public interface NoteChooseFlagView extends BaseMvpView {
    void chooseFlag(String idListNotFormaed);
}
