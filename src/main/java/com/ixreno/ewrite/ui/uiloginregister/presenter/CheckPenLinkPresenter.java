/*
 * Asks the pen service whether a pen code is linked for a token and passes the server's state
 * string to the view. Errors fall to BaseObserverForJson's default handling.
 */
package com.ixreno.ewrite.ui.uiloginregister.presenter;

import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uiloginregister.view.CheckPenLinkView;
import com.ixreno.ewrite.utils.JsonUtils;

public class CheckPenLinkPresenter extends BasePresenter<CheckPenLinkView> {

    public void checkPenLink(String token,String penCode){

          addApiSubscribeForJson(ServiceFactory.getPenService().checkPenLink(token,penCode), new BaseObserverForJson() {
            @Override
            protected void onHandleSuccess(String result) {
                // Reads state from inside the message object, so a reply shaped
                // {"message":{"state":"s"}} yields "s", which reaches the view unparsed.
                String state=JsonUtils.getFieldValue(JsonUtils.getFieldValue(result,"message"),"state");
                mView.checkPenSuccess(state);
            }

            @Override
            protected void onHandleError(int code, String msg) {
                super.onHandleError(code, msg);
            }
        });
    }
}
