/*
 * Loads the notes tagged with one label and delivers them through the notebook module's
 * GetNoteListView, so any screen that implements that interface can show them. The "message" field
 * of the reply is parsed as a JSON array of NotesListBean.
 */
package com.ixreno.ewrite.ui.uiflag.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.bean.networkbean.NotesListBean;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uinotebook.view.GetNoteListView;
import com.ixreno.ewrite.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GetFlagNoteListPresenter extends BasePresenter<GetNoteListView> {
    public GetFlagNoteListPresenter(){

    }

    /**
     * flagId is sent as given, and nothing here checks it for null or emptiness.
     */
    public void getFlagNoteList(String flagId) {
        addApiSubscribeForJson(
                ServiceFactory.getNoteService().getNotesListFromLabel(EwriteApplication.getUserToken(),flagId)
                ,new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            String str = JsonUtils.getFieldValue(json,"message");
                            // The TypeToken carries the full List<NotesListBean> type into the
                            // parser, so the element type is known at runtime.
                            Type type = new TypeToken<List<NotesListBean>>(){}.getType();
                            List<NotesListBean> noteLists = (List<NotesListBean>) JsonUtils.parseJsonToList(str,type);
                            // Reached only when both field extraction and list parsing succeed;
                            // otherwise the error is printed and the view is not called.
                            mView.getNoteListSuccess(noteLists);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    protected void onHandleError(int code, String msg) {
                        super.onHandleError(code, msg);
                    }
                }
        );
    }
}
