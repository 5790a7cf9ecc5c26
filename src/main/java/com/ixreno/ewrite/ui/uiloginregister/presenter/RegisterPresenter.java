/*
 * Registers an account with phone, code, name and password, then maps the reply's message object
 * onto a UserBean and gives it to the view.
 */
package com.ixreno.ewrite.ui.uiloginregister.presenter;

import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.bean.localbean.UserBean;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uiloginregister.view.RegisterView;
import com.ixreno.ewrite.utils.JsonUtils;
import com.google.gson.Gson;

public class RegisterPresenter extends BasePresenter<RegisterView> {

    public void register(String phone, String code, String uname, String password){

          addApiSubscribeForJson(ServiceFactory.getUserService().userRegister(phone,code,uname,password), new BaseObserverForJson() {
            @Override
            protected void onHandleSuccess(String result) {
                // Unlike login, which maps to the network NetUserBean, registration maps the same
                // message field onto the local UserBean type.
                UserBean user =   new Gson().fromJson(JsonUtils.getFieldValue(result,"message"),UserBean.class);
                mView.registerSuccess(user);
            }

            @Override
            protected void onHandleError(int code, String msg) {
                // Passes errors straight to BaseObserverForJson, so the view has no
                // registration-specific failure method.
                super.onHandleError(code, msg);
            }
        });
    }
}
