/*
 * Wraps the pen service's bind and unbind calls, each subscribed through addApiSubscribeForJson.
 * Both report success through the same requestSuccess callback, so the view cannot tell from that
 * callback which call finished. Errors go only to the base observer's handling, and the view is
 * not notified.
 */
package com.ixreno.ewrite.ui.uiconnectpen.presenter;

import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.view.JustReqView;

public class BindPenPresenter extends BasePresenter<JustReqView> {
    /**
     * Takes the token, id, name and address in the order the service's bindPen expects them.
     */
    public void bindPen(String usertoken,String penId,String penName,String penAdress) {
        addApiSubscribeForJson(ServiceFactory.getPenService().bindPen(usertoken,penId ,penName,penAdress), new BaseObserverForJson() {
            @Override
            protected void onHandleSuccess(String json) {
                mView.requestSuccess();
            }

            @Override
            protected void onHandleError(int code, String msg) {
                super.onHandleError(code, msg);
            }
        });
    }

    /**
     * The response body is ignored; success is signalled only through requestSuccess.
     */
    public void cancleBindPen(String usertoken,String penId) {
        addApiSubscribeForJson(ServiceFactory.getPenService().unbindPen(usertoken, penId), new BaseObserverForJson() {
            @Override
            protected void onHandleSuccess(String json) {
                mView.requestSuccess();
            }

            @Override
            protected void onHandleError(int code, String msg) {
                super.onHandleError(code, msg);
            }
        });
    }
}
