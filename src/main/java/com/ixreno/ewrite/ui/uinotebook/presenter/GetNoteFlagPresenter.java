/*
 * Fetches the marked pages of a note identified by its serial number and hands the view a list of
 * NetFlagBean, parsed from the reply's "message" field. Errors take the base observer's default
 * path.
 */
package com.ixreno.ewrite.ui.uinotebook.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.bean.networkbean.NetFlagBean;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uinotebook.view.GetNoteFlagView;
import com.ixreno.ewrite.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 获取markNote
 */
public class GetNoteFlagPresenter extends BasePresenter<GetNoteFlagView> {
    /**
     * 获取note中mark的page
     */
    public void getNoteFlag(String mNoteSerialNumber) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .getNoteLabel(EwriteApplication.getUserToken(), mNoteSerialNumber),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            // The TypeToken subclass keeps the List<NetFlagBean> element type at
                            // runtime for the parser. Any exception here is caught and printed,
                            // and the view is not told about it.
                            mView.getNoteFlag((List<NetFlagBean>) JsonUtils.parseJsonToList(JsonUtils.getFieldValue(json, "message"), new TypeToken<List<NetFlagBean>>() {}.getType()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    protected void onHandleError(int code, String msg) {
                        // Every failure gets the base observer's default handling.
                        super.onHandleError(code, msg);
                    }
                });

    }
}
