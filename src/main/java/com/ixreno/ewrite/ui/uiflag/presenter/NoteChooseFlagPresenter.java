/*
 * Sets the labels of one note on the server and, on success, echoes the same label id string back
 * to a view. The id string is sent exactly as the caller built it, and no formatting happens here.
 * One overload reports to the attached view and uses the base error handling. The other reports to
 * a view supplied by the caller and forwards errors to its showError.
 */
package com.ixreno.ewrite.ui.uiflag.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uiflag.view.NoteChooseFlagView;

public class NoteChooseFlagPresenter extends BasePresenter<NoteChooseFlagView> {
    public NoteChooseFlagPresenter(){

    }

    public void noteChooseFlag(String noteId,final String idListNotFormated) {
        addApiSubscribeForJson(
                ServiceFactory.getNoteService().noteChooseFlag(EwriteApplication.getUserToken(),noteId,idListNotFormated)
                ,new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            // The reply body is ignored, so the view gets back the string it sent,
                            // not a value from the server.
                            mView.chooseFlag(idListNotFormated);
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
     * NoteChooseFlagView declares only chooseFlag, so the showError used below comes from
     * BaseMvpView.
     */
    public void noteChooseFlag(String noteId,final String idListNotFormated,final NoteChooseFlagView outlineView) {
        addApiSubscribeForJson(
                ServiceFactory.getNoteService().noteChooseFlag(EwriteApplication.getUserToken(),noteId,idListNotFormated)
                ,new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            outlineView.chooseFlag(idListNotFormated);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onHandleError(int code, String msg) {
                        // The server's error message goes straight to the supplied view rather
                        // than through the base observer.
                        outlineView.showError(msg);
                    }
                }
        );
    }
}
