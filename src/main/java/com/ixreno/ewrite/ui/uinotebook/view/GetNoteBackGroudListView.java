/*
 * Callback that hands the view the fetched list of note background beans.
 */
package com.ixreno.ewrite.ui.uinotebook.view;

import com.ixreno.ewrite.bean.networkbean.NetNoteBackGroudBean;

import java.util.List;

/*
 * 获取笔记背景列表
 */
public interface GetNoteBackGroudListView {

    void getNoteBackGroudList(List<NetNoteBackGroudBean> noteBackGroudList);

}
