/*
 * Renames a notebook on the server and, on success, gives a view the list position that changed.
 * The form that uses the attached view leaves errors to the base observer. The form with its own
 * view shows the server message as a short toast instead, so nothing here calls that view's
 * showError.
 */
package com.ixreno.ewrite.ui.uinotebook.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uinotebook.view.RenameNoteBookView;
import com.ixreno.ewrite.utils.ToastUtil;

public class RenameNoteBookPresenter extends BasePresenter<RenameNoteBookView> {

    public void renameNoteBook(String bookId, String title, int position) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .renameNoteBook(EwriteApplication.getUserToken(), bookId, title),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            // The view receives only the position, not the new title, so it must
                            // already have the title to refresh the item. Exceptions from the
                            // callback are caught and printed.
                            mView.renameNoteBookSuccess(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onHandleError(int code,String msg) {
                        // Failures take the base observer's default handling.
                        super.onHandleError(code, msg);
                    }
                });


    }

    public void renameNoteBook(String bookId, String title, int position, final RenameNoteBookView outlineView) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .renameNoteBook(EwriteApplication.getUserToken(), bookId, title),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            // The success result goes to the passed-in view rather than to mView.
                            outlineView.renameNoteBookSuccess(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onHandleError(int code,String msg) {
                        // Errors become a short toast of the raw server message, and the base
                        // handler is skipped.
                        ToastUtil.showShortToast(msg);
                    }
                });


    }
}
