/*
 * Callback for a finished label creation; it receives the label parsed from the server reply.
 */
package com.ixreno.ewrite.ui.uiflag.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;
import com.ixreno.ewrite.bean.networkbean.NetFlagBean;

public interface CreateFlagView extends BaseMvpView {
    void createFlagSuccess(NetFlagBean flag);
}
