/*
 * Requests one note's details by id and delivers them to the view as a NetNoteBean, built with
 * Gson from the reply's "message" field. Errors get the base observer's default handling.
 */
package com.ixreno.ewrite.ui.uinotebook.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.bean.networkbean.NetNoteBean;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uinotebook.view.GetNoteContentView;
import com.ixreno.ewrite.utils.JsonUtils;
import com.google.gson.Gson;

public class GetNoteContentPresenter extends BasePresenter<GetNoteContentView> {

    public void getNoteContent(String noteid) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .getNoteDetail(EwriteApplication.getUserToken(), noteid),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            // Gson maps the message value onto NetNoteBean's fields. If mapping or
                            // the view callback throws, the exception is caught and printed, and
                            // the view receives no call.
                            NetNoteBean netNoteBean = new Gson().fromJson(JsonUtils.getFieldValue(json, "message"), NetNoteBean.class);
                            mView.getNoteContentSuccess(netNoteBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onHandleError(int code, String msg) {
                        // Detail failures get no special case: the base observer handles them all.
                        super.onHandleError(code, msg);
                    }
                });

    }
}
