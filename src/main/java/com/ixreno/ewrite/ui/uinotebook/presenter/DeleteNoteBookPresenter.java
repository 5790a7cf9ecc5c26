/*
 * Deletes a notebook by id through the note service and, once the server accepts, tells a view
 * which list position to drop. The first form reports to the presenter's attached view and leaves
 * failures to the base observer's default handling. The second form sends both success and failure
 * to the view passed in, calling its showError with the server message. The JSON reply body is
 * never read; reaching onHandleSuccess is itself the success signal.
 */
package com.ixreno.ewrite.ui.uinotebook.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uinotebook.view.DeleteNoteBookView;

public class DeleteNoteBookPresenter extends BasePresenter<DeleteNoteBookView> {

    public void deleteNoteBook(String bookId, int position) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .deleteNoteBook(EwriteApplication.getUserToken(), bookId),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            // The position is passed through unchanged, so it has to be the index
                            // the view itself uses for this notebook.
                            mView.deleteNoteBookSuccess(position);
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

    public void deleteNoteBook(String bookId, int position, final DeleteNoteBookView outlineView) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .deleteNoteBook(EwriteApplication.getUserToken(), bookId),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            // Reports to the passed-in view, so this form does not depend on which
                            // view the presenter is attached to.
                            outlineView.deleteNoteBookSuccess(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onHandleError(int code, String msg) {
                        // Failures skip the base handler entirely, so only this view's showError
                        // reacts to them.
                        outlineView.showError(msg);
                    }
                });


    }
}
