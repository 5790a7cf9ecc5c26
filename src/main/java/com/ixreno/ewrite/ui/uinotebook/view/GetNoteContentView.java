/*
 * Callback giving the note content screen the fetched note bean after a successful load.
 */
package com.ixreno.ewrite.ui.uinotebook.view;

import com.ixreno.ewrite.base.mvp.BaseMvpView;
import com.ixreno.ewrite.bean.networkbean.NetNoteBean;

/*
 * 笔记正文内容页面信息
 */
public interface GetNoteContentView extends BaseMvpView {

    void getNoteContentSuccess(NetNoteBean noteBean);

}
