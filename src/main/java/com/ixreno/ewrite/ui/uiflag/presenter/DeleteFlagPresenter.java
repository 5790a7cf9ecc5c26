/*
 * Deletes a label on the server by its id and tells a view which list position to remove. The
 * position is not sent to the server; it is captured and passed back unchanged on success, so the
 * caller's list must still match that index when the reply arrives. One overload reports to the
 * attached view, the other to a view supplied by the caller.
 */
package com.ixreno.ewrite.ui.uiflag.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uiflag.view.DeleteFlagView;
import com.ixreno.ewrite.utils.ToastUtil;

public class DeleteFlagPresenter extends BasePresenter<DeleteFlagView> {
    public DeleteFlagPresenter(){

    }

    public void deleteFlag(String id , final int position) {
        addApiSubscribeForJson(
                ServiceFactory.getNoteService().deleteLabel(EwriteApplication.getUserToken(),id)
                ,new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String obj) {
                        try {
                            // The reply body is not read, so any success response counts as a
                            // deletion.
                            mView.deleteFlagSuccess(position);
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
     * Errors here show the server's message as a short toast instead of going through the base
     * observer's handling.
     */
    public void deleteFlag(String id , final int position,final DeleteFlagView outlineView) {
        addApiSubscribeForJson(
                ServiceFactory.getNoteService().deleteLabel(EwriteApplication.getUserToken(),id)
                ,new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String obj) {
                        try {
                            outlineView.deleteFlagSuccess(position);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onHandleError(int code, String msg) {
                        ToastUtil.showShortToast(msg);
                    }
                }
        );
    }
}
