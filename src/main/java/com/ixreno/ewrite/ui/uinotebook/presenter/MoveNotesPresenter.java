/*
 * Moves the notes named by noteIds into the notebook bookid, through one of two service endpoints:
 * moveNote for moveNotes and moveNoteNew for moveNotesNew. Each endpoint has two forms. One
 * reports to the attached mView and leaves errors to the base observer. The other sends both
 * success and failure to a view passed in by the caller. On success every form passes back only
 * the target bookid, and the reply body is never read.
 */
package com.ixreno.ewrite.ui.uinotebook.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uinotebook.view.MoveNotesView;

public class MoveNotesPresenter extends BasePresenter<MoveNotesView> {

    public void moveNotes(final String noteIds, final String bookid) {
        // This form uses the moveNote endpoint. It differs from moveNotesNew only in which service
        // method builds the request.
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .moveNote(EwriteApplication.getUserToken(), noteIds, bookid),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            // The view gets the notebook the notes moved into.
                            mView.moveNotesSuccess(bookid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onHandleError(int code, String msg) {
                        // Failures here get the base observer's default handling.
                        super.onHandleError(code, msg);
                    }
                });
    }

    /**
     * The flow is the same as moveNotes, but the request goes to the moveNoteNew endpoint.
     */
    public void moveNotesNew(final String noteIds, final String bookid) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .moveNoteNew(EwriteApplication.getUserToken(), noteIds, bookid),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            // As in moveNotes, only the target bookid is handed to the view.
                            mView.moveNotesSuccess(bookid);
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

    /**
     * For callers holding their own view. mView is never touched, so the result does not depend on
     * which view the presenter is attached to.
     */
    public void moveNotes(final String noteIds, final String bookid, final MoveNotesView outlineView) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .moveNote(EwriteApplication.getUserToken(), noteIds, bookid),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            outlineView.moveNotesSuccess(bookid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onHandleError(int code, String msg) {
                        // Server errors bypass the base handler and go only to this view's
                        // showError.
                        outlineView.showError(msg);
                    }
                });
    }

    /**
     * This pairs the moveNoteNew endpoint with a caller-supplied view. Success and failure are
     * handled the same way as in the moveNotes form that takes a view.
     */
    public void moveNotesNew(final String noteIds, final String bookid, final MoveNotesView outlineView) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .moveNoteNew(EwriteApplication.getUserToken(), noteIds, bookid),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            outlineView.moveNotesSuccess(bookid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onHandleError(int code, String msg) {
                        // Errors from the newer endpoint also go only to outlineView.
                        outlineView.showError(msg);
                    }
                });
    }
}
