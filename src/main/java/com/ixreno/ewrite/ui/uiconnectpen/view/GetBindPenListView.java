/*
 * Receives the bound pen list that GetBindPenListPresenter parses from the response's message
 * field.
 */
package com.ixreno.ewrite.ui.uiconnectpen.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;
import com.ixreno.ewrite.bean.localbean.BindPenList;

import java.util.List;

public interface GetBindPenListView extends BaseMvpView {
     void getBindPenList(List<BindPenList> mdata);
}
