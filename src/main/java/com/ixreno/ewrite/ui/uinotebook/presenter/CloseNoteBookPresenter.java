/*
 * Sends a notebook's switch value to the note service together with the user token, book id and
 * book encoding. On success it reports the list position and switch value to a view. The first
 * overload uses the attached view and default error handling; the second uses a view supplied by
 * the caller and ignores errors.
 */
package com.ixreno.ewrite.ui.uinotebook.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uinotebook.view.CloseNoteBookView;

public class CloseNoteBookPresenter extends BasePresenter<CloseNoteBookView> {


    /**
     * bookId, switchStr and bookEncoding go to the server; position is passed back only to the
     * view.
     */
    public void closeNoteBook(final String bookId, final String switchStr, final String bookEncoding,final int position) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .closeNoteBook(EwriteApplication.getUserToken(), bookId,switchStr,bookEncoding),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        // An exception thrown by the view callback is caught and printed, not
                        // rethrown.
                        try {
                            mView.closeNoteBookSuccess(position,switchStr);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onHandleError(int code, String message) {
                        super.onHandleError(code, message);
                    }
                }
        );
    }
    /**
     * Same request, but success goes to the outlineView argument instead of mView.
     */
    public void closeNoteBook(final String bookId, final String switchStr, final String bookEncoding,final int position,CloseNoteBookView outlineView ) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .closeNoteBook(EwriteApplication.getUserToken(), bookId,switchStr,bookEncoding),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            outlineView.closeNoteBookSuccess(position,switchStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Empty handler: this overload gives no error callback and skips default
                    // handling.
                    @Override
                    protected void onHandleError(int code, String message) {
                    }
                }
        );
    }
}
