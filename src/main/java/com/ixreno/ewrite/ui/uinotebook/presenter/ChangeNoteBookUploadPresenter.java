/*
 * Sends a notebook's new upload flag to the note service with the user token and the book id. On
 * success it reports the flag and list position to a view. One overload uses the attached view and
 * default error handling; the other uses a view supplied by the caller and ignores errors.
 */
package com.ixreno.ewrite.ui.uinotebook.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uinotebook.view.ChangeNoteBookUploadView;

public class ChangeNoteBookUploadPresenter extends BasePresenter<ChangeNoteBookUploadView> {

    /**
     * The position is not sent to the server; it is echoed back so the view knows which item to
     * update.
     */
    public void changeNoteBookUpload(final String bookId, final String upload, final int position) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .changeNoteBookUpload(EwriteApplication.getUserToken(), bookId, upload),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        // An exception thrown by the view callback is caught and printed.
                        try {
                            mView.changeNoteBookUploadSuccess(upload, position);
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
     * Same request, but the result goes to the outlineView argument instead of mView.
     */
    public void changeNoteBookUpload(final String bookId, final String upload, final int position,ChangeNoteBookUploadView outlineView) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .changeNoteBookUpload(EwriteApplication.getUserToken(), bookId, upload),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            outlineView.changeNoteBookUploadSuccess(upload, position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Empty handler: failures of this overload are dropped silently.
                    @Override
                    protected void onHandleError(int code, String message) {
                    }
                }
        );
    }
}
