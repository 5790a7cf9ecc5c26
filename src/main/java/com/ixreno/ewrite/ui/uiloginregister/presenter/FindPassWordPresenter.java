/*
 * Resets a password by sending the phone, verification code and new password to the user service,
 * then tells the view once the server accepts it.
 */
package com.ixreno.ewrite.ui.uiloginregister.presenter;

import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uiloginregister.view.FindPassWordView;

public class FindPassWordPresenter extends BasePresenter<FindPassWordView> {

    public void findPwd(String phone,String code,String password){

          // The service takes the code first, then the password, then the phone, which differs
          // from this method's own parameter order.
          addApiSubscribeForJson(ServiceFactory.getUserService().findPassWord(code,password,phone), new BaseObserverForJson() {
            @Override
            protected void onHandleSuccess(String result) {
                  mView.findPassWordSuccess();
            }

            @Override
            protected void onHandleError(int code, String msg) {
                super.onHandleError(code, msg);
            }
        });
    }
}
