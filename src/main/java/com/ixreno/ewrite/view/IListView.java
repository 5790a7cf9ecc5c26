/*
 * Callback contract for a paged list screen: refreshed, appended, empty, failed or exhausted
 * results.
 */
package com.ixreno.ewrite.view;

import java.util.List;

/***
 * 用于返回列表的View
 * @param <T> 指定返回实体类
 */
public interface IListView<T> {
    void refreshData(List<T> list);
    void upLoadData(List<T> list);
    void emptyData();
    void loadingError();
    void noMoreData();
}
