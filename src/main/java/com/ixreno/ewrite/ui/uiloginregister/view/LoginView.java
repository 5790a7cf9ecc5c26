/*
 * Callback giving the login screen the user mapped from the server reply.
 */
package com.ixreno.ewrite.ui.uiloginregister.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;
import com.ixreno.ewrite.bean.networkbean.NetUserBean;

public interface LoginView extends BaseMvpView {

    void loginSuccess(NetUserBean user);
}
