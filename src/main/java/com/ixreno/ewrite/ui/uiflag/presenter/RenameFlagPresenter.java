/*
 * Renames a label on the server and reports the list position of the renamed item back to a view.
 * The new name is sent but not returned, and the view receives only the position, so the caller
 * must keep newName to update its display. One overload reports to the attached view, the other to
 * a view supplied by the caller that shows errors as a toast.
 */
package com.ixreno.ewrite.ui.uiflag.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uiflag.view.RenameFlagView;
import com.ixreno.ewrite.utils.ToastUtil;

public class RenameFlagPresenter extends BasePresenter<RenameFlagView> {
    public RenameFlagPresenter(){

    }

    public void rename(String id , String newName , final int position) {
        addApiSubscribeForJson(
                ServiceFactory.getNoteService().renameLabel(EwriteApplication.getUserToken(),id,newName)
                ,new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String obj) {
                        try {
                            // Any successful reply counts, and its body is not inspected.
                            mView.renameFlagSuccess(position);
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
     * Unlike the first overload, errors here skip the base observer and show the server message
     * directly as a short toast.
     */
    public void rename(String id, String newName, final int position, final RenameFlagView outlineView) {
        addApiSubscribeForJson(
                ServiceFactory.getNoteService().renameLabel(EwriteApplication.getUserToken(),id,newName)
                ,new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String obj) {
                        try {
                            outlineView.renameFlagSuccess(position);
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
