/*
 * Callback handing the view the fetched list of flag beans for notes.
 */
package com.ixreno.ewrite.ui.uinotebook.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;
import com.ixreno.ewrite.bean.networkbean.NetFlagBean;

import java.util.List;

public interface GetNoteFlagView extends BaseMvpView {

    void getNoteFlag(List<NetFlagBean> netFlagBeanList);

}
