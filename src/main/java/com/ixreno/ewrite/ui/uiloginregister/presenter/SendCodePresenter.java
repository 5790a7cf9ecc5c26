/*
 * Requests a verification code for a phone number and purpose type, and reports the outcome to a
 * JustReqView. It is the only presenter among these whose error path also calls the view.
 */
package com.ixreno.ewrite.ui.uiloginregister.presenter;

import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.https.ParamsBuilder;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.view.JustReqView;

import java.util.HashMap;

public class SendCodePresenter extends BasePresenter<JustReqView> {

    public void sendCode(String phone, String type){
        ParamsBuilder paramsBuilder = new ParamsBuilder();
        paramsBuilder.add("phone",phone);
        paramsBuilder.add("type",type);

        HashMap<String,Object> params =  new HashMap<>();
        params.put("phone",phone);
        params.put("type",type);
          // Only phone and type, passed directly, reach the service call.
          addApiSubscribeForJson(ServiceFactory.getUserService().sendCode(phone,type), new BaseObserverForJson() {
            @Override
            protected void onHandleSuccess(String result) {
                mView.requestSuccess();
            }

            @Override
            protected void onHandleError(int code, String msg) {
                super.onHandleError(code, msg);
                // Runs after the base handler, so whatever the base does with code and msg happens
                // before the view's requestError.
                mView.requestError();
            }
        });
    }
}
