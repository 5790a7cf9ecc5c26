/*
 * Runs a note search through the note service. On success, it delivers the NotesListBean list
 * parsed from the response's "message" field to the attached SearchNotesView; on error, it shows
 * the server's message as a short toast.
 */
package com.ixreno.ewrite.ui.uicommon.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.bean.networkbean.NotesListBean;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uicommon.view.SearchNotesView;
import com.ixreno.ewrite.utils.JsonUtils;
import com.ixreno.ewrite.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SearchNotesPresenter extends BasePresenter<SearchNotesView> {


    /**
     * Searches the user's notes by keyword and notebook id, sending the current user token with the
     * request.
     */
    public void getSearchNotesList(String key,String bookId) {
        addApiSubscribeForJson(
                ServiceFactory.getNoteService().getSearchNotesList(EwriteApplication.getUserToken(),key,bookId),
                new BaseObserverForJson() {

                    @Override
                    protected void onHandleError(int code, String msg) {
                        // The base observer's error handling runs first, then the message is
                        // toasted; the view receives no call on failure.
                        super.onHandleError(code, msg);
                        ToastUtil.showShortToast(msg);
                    }

                    @Override
                    protected void onHandleSuccess(String json) {
                        // The anonymous TypeToken subclass carries List<NotesListBean> as a
                        // runtime Type, so the parsed elements come back as NotesListBean.
                        mView.getSearchNotesList((List<NotesListBean>)JsonUtils.parseJsonToList(
                                JsonUtils.getFieldValue(json, "message"),new TypeToken<List<NotesListBean>>(){}.getType()));
                    }
                }
        );
    }
}
