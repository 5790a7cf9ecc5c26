/*
 * Asks the pen service, using the current user token, whether a pen id may be used. The view gets
 * checkPenUsable on success, or cannotUse on any error.
 */
package com.ixreno.ewrite.ui.uiconnectpen.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uiconnectpen.view.CheckPenUsableView;

public class CheckPenUsablePresenter extends BasePresenter<CheckPenUsableView> {
    public void checkPenUsable(String penId) {
        addApiSubscribeForJson(ServiceFactory.getPenService().checkPenUsable(EwriteApplication.getUserToken(), penId), new BaseObserverForJson() {
            @Override
            protected void onHandleSuccess(String json) {
                mView.checkPenUsable();
            }

            @Override
            protected void onHandleError(int code, String msg) {
                // The base handling runs first, so the view is only told after it.
                super.onHandleError(code, msg);
                mView.cannotUse();
            }
        });
    }
}
