/*
 * Creates a notebook on the server and parses the reply into a NetNoteBookBean for a view. Both
 * overloads call the same createNoteBook service method with the user token, then read the reply's
 * "message" field as the notebook JSON and pass the parsed bean to the view. The first overload
 * reports to the attached view and echoes back a note encoding; the second reports to a view
 * supplied by the caller with an empty encoding and ignores errors.
 */
package com.ixreno.ewrite.ui.uinotebook.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.bean.networkbean.NetNoteBookBean;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uinotebook.view.CreateNoteBookView;
import com.ixreno.ewrite.utils.JsonUtils;
import com.google.gson.Gson;

public class CreateNoteBookPresenter extends BasePresenter<CreateNoteBookView> {


    /**
     * The service receives name, create_model, bookEncoding, sync and notecount; noteEncoding is
     * never sent and is only handed back to createNoteBookSuccess.
     */
    public void ceateNoteBook(final String name, final String create_model, final String bookEncoding, final String noteEncoding, final String sync, final String notecount) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .createNoteBook(EwriteApplication.getUserToken(), name, create_model, bookEncoding,sync,notecount),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            Gson gson = new Gson();
                            // The notebook object is nested in the reply's "message" field, so
                            // that field is extracted before Gson parses it.
                            String data = JsonUtils.getFieldValue(json, "message");
                            NetNoteBookBean netNoteBookBean = gson.fromJson(data, NetNoteBookBean.class);
                            mView.createNoteBookSuccess(netNoteBookBean, noteEncoding);

                        } catch (Exception e) {
                            // A parse failure or an exception in the view callback is printed, and
                            // the view receives no callback.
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
     * The arguments fill the service's slots in order: name, create_model, switchX, bookEncoding,
     * unpload. In the first overload the same last three slots carry bookEncoding, sync and
     * notecount.
     */
    public void ceateNoteBook(final String name, final String create_model, final String switchX, final String bookEncoding, final String unpload, CreateNoteBookView outlineView) {
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .createNoteBook(EwriteApplication.getUserToken(), name, create_model, switchX,bookEncoding,unpload),
                new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            Gson gson = new Gson();
                            String data = JsonUtils.getFieldValue(json, "message");
                            NetNoteBookBean netNoteBookBean = gson.fromJson(data, NetNoteBookBean.class);
                            // Reports to the outlineView argument with an empty note encoding.
                            outlineView.createNoteBookSuccess(netNoteBookBean, "");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Empty handler: failures of this overload produce no callback.
                    @Override
                    protected void onHandleError(int code, String message) {
                    }
                }
        );
    }
}
