/*
 * Callback that receives the current user's labels, parsed from the server's reply, as one list.
 */
package com.ixreno.ewrite.ui.uiflag.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;
import com.ixreno.ewrite.bean.networkbean.NetFlagBean;

import java.util.List;

public interface GetFlagListView extends BaseMvpView {
    void getFlagList(List<NetFlagBean> flagList);
}
