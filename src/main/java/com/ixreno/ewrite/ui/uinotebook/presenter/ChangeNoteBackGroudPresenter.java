/*
 * Sends a note's new background to the note service with the user token, the backdrop id and the
 * note encoding, then reports success to a view. The first overload reports to the presenter's
 * attached view and echoes back the backdrop, encodings and position it was given. The second
 * reports to a view supplied by the caller, with empty strings for backdrop and encodings, and
 * ignores errors.
 */
package com.ixreno.ewrite.ui.uinotebook.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uinotebook.view.ChangeNoteBackGroudView;

public class ChangeNoteBackGroudPresenter extends BasePresenter<ChangeNoteBackGroudView> {


    /**
     * Only backdropid and noteEncoding go to the server; backdrop, bookEncoding and position are
     * passed back to the view unchanged.
     */
    public void changeNoteBackGroud(final String backdropid, final String backdrop, final String bookEncoding, final String noteEncoding, final int position) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .changeNoteBackGroud(EwriteApplication.getUserToken(), backdropid, noteEncoding),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        // An exception thrown by the view callback is printed and does not
                        // propagate into the observer.
                        try {
                            mView.changeNoteBackGourd(backdropid, backdrop, position, bookEncoding, noteEncoding);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onHandleError(int code, String message) {
                        // Errors go to BaseObserverForJson's default handling.
                        super.onHandleError(code, message);
                    }
                }
        );
    }

    /**
     * Reports to the outlineView passed in rather than mView, so it works without relying on the
     * attached view.
     */
    public void changeNoteBackGroud(final String backdropid, final String noteEncoding, ChangeNoteBackGroudView outlineView,final int position) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .changeNoteBackGroud(EwriteApplication.getUserToken(), backdropid, noteEncoding),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            outlineView.changeNoteBackGourd(backdropid, "", position, "", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Empty handler: failures of this overload produce no callback and no default
                    // handling.
                    @Override
                    protected void onHandleError(int code, String message) {
                    }
                }
        );
    }
}
