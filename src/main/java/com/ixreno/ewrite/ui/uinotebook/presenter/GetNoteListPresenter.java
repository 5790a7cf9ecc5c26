/*
 * Lists the notes inside one notebook, given the notebook id, and passes the parsed NotesListBean
 * list to the attached view. Errors are left to the base observer.
 */
package com.ixreno.ewrite.ui.uinotebook.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.bean.networkbean.NotesListBean;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uinotebook.view.GetNoteListView;
import com.ixreno.ewrite.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GetNoteListPresenter extends BasePresenter<GetNoteListView> {

    public void getNoteList(String mNoteBookId) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .getNotesFromNoteBook(EwriteApplication.getUserToken(), mNoteBookId),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            // The element type comes from the TypeToken, and the cast only
                            // restores the static type. Parse or callback exceptions are caught
                            // and printed, leaving the view without a result.
                            mView.getNoteListSuccess((List<NotesListBean>) JsonUtils.parseJsonToList(JsonUtils.getFieldValue(json, "message"), new TypeToken<List<NotesListBean>>() {}.getType()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onHandleError(int code, String msg) {
                        // There is no special case: every failure uses the base handler.
                        super.onHandleError(code, msg);
                    }
                });


    }

}
