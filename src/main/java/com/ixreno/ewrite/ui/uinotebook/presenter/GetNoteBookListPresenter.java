/*
 * Loads the user's notebook list, sending an empty string as the second request argument, and
 * shows a progress indicator while the request runs. The indicator is switched on before the call
 * and switched off in both the success callback and the error callback, so whichever callback runs
 * hides it again.
 */
package com.ixreno.ewrite.ui.uinotebook.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.bean.networkbean.NetNoteBookBean;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uinotebook.view.GetNoteBookListView;
import com.ixreno.ewrite.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GetNoteBookListPresenter extends BasePresenter<GetNoteBookListView> {

    public void getNoteBookList() {
        // Returns before any request is made when no view is attached.
        if (mView == null) return;
        mView.showProgressUI(true);
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .getNoteBookList(EwriteApplication.getUserToken(), ""),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            // A parse failure is caught and printed, so the view gets no list. The
                            // progress call below still runs.
                            mView.getNoteBookListSuccess((List<NetNoteBookBean>) JsonUtils.parseJsonToList(JsonUtils.getFieldValue(json, "message"), new TypeToken<List<NetNoteBookBean>>() {}.getType()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This call sits outside the try, so progress is hidden even when reading
                        // the reply throws.
                        mView.showProgressUI(false);
                    }

                    @Override
                    protected void onHandleError(int code, String msg) {
                        super.onHandleError(code, msg);
                        // This runs after the base handler, which sees the error first.
                        mView.showProgressUI(false);
                    }
                });


    }

}
