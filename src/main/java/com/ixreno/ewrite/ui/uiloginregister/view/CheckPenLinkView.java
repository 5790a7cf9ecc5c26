/*
 * Callback the pen-link check uses to hand its server state to the screen.
 */
package com.ixreno.ewrite.ui.uiloginregister.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;

public interface CheckPenLinkView extends BaseMvpView {

    void checkPenSuccess(String state);
}
