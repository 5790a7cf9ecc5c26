/*
 * Callback giving the register screen the UserBean built from the reply.
 */
package com.ixreno.ewrite.ui.uiloginregister.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;
import com.ixreno.ewrite.bean.localbean.UserBean;

public interface RegisterView extends BaseMvpView {

    void registerSuccess(UserBean userBean);
}
