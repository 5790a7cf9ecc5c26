/*
 * Logs a user in through the user service and uses Gson to turn the reply's message object into a
 * NetUserBean before handing it to the view.
 */
package com.ixreno.ewrite.ui.uiloginregister.presenter;

import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.bean.networkbean.NetUserBean;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uiloginregister.view.LoginView;
import com.ixreno.ewrite.utils.JsonUtils;
import com.google.gson.Gson;

public class LoginPresenter extends BasePresenter<LoginView> {

    public void Login(String type,String password,String account){

          addApiSubscribeForJson(ServiceFactory.getUserService().userLogin(type,password,account), new BaseObserverForJson() {
            @Override
            protected void onHandleSuccess(String result) {
                // The message field is read as a JSON string and mapped onto NetUserBean, with a
                // new Gson built for each reply.
                NetUserBean user =   new Gson().fromJson(JsonUtils.getFieldValue(result,"message"),NetUserBean.class);
                mView.loginSuccess(user);
            }

            @Override
            protected void onHandleError(int code, String msg) {
                // Only defers to BaseObserverForJson, so the view gets no login-specific failure
                // callback.
                super.onHandleError(code, msg);
            }
        });
    }
}
