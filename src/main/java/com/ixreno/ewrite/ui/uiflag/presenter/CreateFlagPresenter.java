/*
 * Creates a label on the server for the current user's token and hands the created label back to a
 * view. Both overloads send the same request and parse the reply the same way: the "message" field
 * of the JSON reply is deserialized with Gson into a NetFlagBean. They differ only in who receives
 * the result: one reports to the presenter's attached view, the other to a view passed in by the
 * caller.
 */
package com.ixreno.ewrite.ui.uiflag.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.bean.networkbean.NetFlagBean;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uiflag.view.CreateFlagView;
import com.ixreno.ewrite.utils.JsonUtils;
import com.google.gson.Gson;

public class CreateFlagPresenter extends BasePresenter<CreateFlagView> {
    public CreateFlagPresenter(){

    }

    /**
     * Reports to mView, and on a failed request defers to the base observer's error handling.
     */
    public void createFlag(String name) {
        addApiSubscribeForJson(
                ServiceFactory.getNoteService().createLabel(EwriteApplication.getUserToken(),name)
                ,new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        // Any exception while reading or parsing the reply is caught and printed,
                        // so a malformed reply produces no callback at all.
                        try {
                            String data = JsonUtils.getFieldValue(json,"message");
                            Gson gson = new Gson();
                            NetFlagBean flag = gson.fromJson(data,NetFlagBean.class);
                            mView.createFlagSuccess(flag);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    protected void onHandleError(int code, String msg) {
                        super.onHandleError(code, msg);
                    }
                }
        );
    }

    /**
     * Use this when the result must go to a view other than the attached one. Its error callback
     * has an empty body, so the base error handling does not run here.
     */
    public void createFlag(String name, final CreateFlagView outlineView) {
        addApiSubscribeForJson(
                ServiceFactory.getNoteService().createLabel(EwriteApplication.getUserToken(),name)
                ,new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            String data = JsonUtils.getFieldValue(json,"message");
                            Gson gson = new Gson();
                            NetFlagBean flag = gson.fromJson(data,NetFlagBean.class);
                            outlineView.createFlagSuccess(flag);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    protected void onHandleError(int code, String msg) {
                    }
                }
        );
    }
}
