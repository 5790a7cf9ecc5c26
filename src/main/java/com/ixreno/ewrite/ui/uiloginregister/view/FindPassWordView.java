/*
 * Callback telling the screen that the password reset went through.
 */
package com.ixreno.ewrite.ui.uiloginregister.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;

public interface FindPassWordView extends BaseMvpView {

    void findPassWordSuccess();
}
