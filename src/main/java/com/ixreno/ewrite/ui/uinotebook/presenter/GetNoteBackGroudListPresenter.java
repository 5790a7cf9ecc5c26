/*
 * Fetches the list of note backgrounds, sending an empty string as the second request argument. It
 * gives the view a list of NetNoteBackGroudBean parsed from the reply's "message" field. Errors
 * get the base observer's default handling.
 */
package com.ixreno.ewrite.ui.uinotebook.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.bean.networkbean.NetNoteBackGroudBean;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uinotebook.view.GetNoteBackGroudListView;
import com.ixreno.ewrite.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GetNoteBackGroudListPresenter extends BasePresenter<GetNoteBackGroudListView> {
    //获取背景列表
    public void getNoteBackGroudList() {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .getNoteBackGroudList(EwriteApplication.getUserToken(), ""),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            // The anonymous TypeToken subclass carries the generic
                            // List<NetNoteBackGroudBean> type at runtime, so the parser can build
                            // typed elements; the cast only restores the static type. Any
                            // exception during parsing or in the view callback is caught and
                            // printed, and the view then hears nothing.
                            mView.getNoteBackGroudList((List<NetNoteBackGroudBean>) JsonUtils.parseJsonToList(JsonUtils.getFieldValue(json, "message"), new TypeToken<List<NetNoteBackGroudBean>>() {
                            }.getType()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onHandleError(int code, String msg) {
                        // There is no special case here: every failure takes the base observer's
                        // default path.
                        super.onHandleError(code, msg);
                    }
                });
    }

}
