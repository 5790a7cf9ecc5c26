/*
 * Fetches all labels for the current user and passes them to the attached view as one list. The
 * reply's "message" field holds a JSON array, which is parsed into NetFlagBean objects through a
 * Gson TypeToken.
 */
package com.ixreno.ewrite.ui.uiflag.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.bean.networkbean.NetFlagBean;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uiflag.view.GetFlagListView;
import com.ixreno.ewrite.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GetFlagListPresenter extends BasePresenter<GetFlagListView> {
    public GetFlagListPresenter(){

    }

    public void getFlagList() {
        addApiSubscribeForJson(
                ServiceFactory.getNoteService().getNoteLabelNum(EwriteApplication.getUserToken(),"")
                ,new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String obj) {
                        try {
                            String json = JsonUtils.getFieldValue(obj,"message");
                            // The anonymous TypeToken subclass keeps the generic element type at
                            // runtime, which a plain List.class would lose.
                            Type type = new TypeToken<List<NetFlagBean>>(){}.getType();
                            // If field extraction or parsing throws, the exception is printed and
                            // the view receives nothing.
                            List<NetFlagBean> flagList =(List<NetFlagBean>) JsonUtils.parseJsonToList(json, type);
                            mView.getFlagList(flagList);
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
}
