/*
 * Fetches the pens bound to a user, passing an empty string as the service's second argument. On
 * success it reads the response's "message" field as JSON, parses it into a BindPenList list and
 * hands that list to the view. Errors go only to the base handling.
 */
package com.ixreno.ewrite.ui.uiconnectpen.presenter;

import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.bean.localbean.BindPenList;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uiconnectpen.view.GetBindPenListView;
import com.ixreno.ewrite.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GetBindPenListPresenter extends BasePresenter<GetBindPenListView> {
    public void getBindPenList(String usertoken) {
        addApiSubscribeForJson(ServiceFactory.getPenService().getBindPenList(usertoken, ""), new BaseObserverForJson() {
            @Override
            protected void onHandleSuccess(String json) {
                String message = JsonUtils.getFieldValue(json, "message");
                // The anonymous TypeToken subclass keeps the generic element type at runtime, so
                // Gson builds BindPenList objects rather than plain maps.
                List<BindPenList> penListList = JsonUtils.parseJsonToList(message, new TypeToken<List<BindPenList>>() {
                }.getType());
                mView.getBindPenList(penListList);
            }

            @Override
            protected void onHandleError(int code, String msg) {
                super.onHandleError(code, msg);
            }
        });
    }
}
