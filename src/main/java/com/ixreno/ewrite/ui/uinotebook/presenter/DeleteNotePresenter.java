/*
 * Deletes one or more notes, named by the single noteIds string. On success it hands those same
 * ids and the caller's position array back to a view. One overload targets the attached mView and
 * leaves errors to the base observer. The other targets a passed-in view and sends errors to its
 * showError. The reply body is ignored in both.
 */
package com.ixreno.ewrite.ui.uinotebook.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uinotebook.view.DeleteNoteView;

public class DeleteNotePresenter extends BasePresenter<DeleteNoteView> {

    public void deleteNote(final String noteIds, final int[] position) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .deleteNote(EwriteApplication.getUserToken(), noteIds),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            // noteIds and position come back exactly as they were passed in. The
                            // presenter never checks that their counts match.
                            mView.deleteNoteSuccess(noteIds, position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onHandleError(int code, String msg) {
                        super.onHandleError(code, msg);
                    }
                });


    }

    public void deleteNote(final String noteIds, final int[] position, final DeleteNoteView outlineView) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .deleteNote(EwriteApplication.getUserToken(), noteIds),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            // Both success and error here go to outlineView, and mView is never
                            // touched.
                            outlineView.deleteNoteSuccess(noteIds, position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onHandleError(int code, String msg) {
                        // Server failures bypass the base handler and reach only this view's
                        // showError.
                        outlineView.showError(msg);
                    }
                });


    }
}
