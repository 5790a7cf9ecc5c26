/*
 * Asks the common service for banners of the given type using the current user token. On success,
 * it parses the response's "message" field as a JSON list of BannerBean and passes it to the
 * attached BannerView.
 */
package com.ixreno.ewrite.ui.uicommon.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.bean.networkbean.BannerBean;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uicommon.view.BannerView;
import com.ixreno.ewrite.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class BannerPresenter extends BasePresenter<BannerView> {

    public void getBannerList(final String type){
        addApiSubscribeForJson(ServiceFactory.getCommenService().getBanner(EwriteApplication.getUserToken(),type),new BaseObserverForJson(){
            @Override
            protected void onHandleSuccess(String json) {
                // No error override is given, so on failure the view is not called and only the
                // base observer's handling runs.
                mView.getBannerList((List<BannerBean>)JsonUtils.parseJsonToList(
                        JsonUtils.getFieldValue(json, "message"),new TypeToken<List<BannerBean>>(){}.getType()));
            }
        });
    }
}
