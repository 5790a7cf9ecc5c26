/*
 * Creates notes on the server and reports the result to a view. Two overloads chain two requests:
 * they upload a thumbnail file as a multipart part and, only after that upload succeeds, send the
 * create request carrying the thumbnail URL the upload returned. A third method skips the upload
 * and sends the create request with an empty thumbnail URL. Every success handler reads the
 * "message" field of the JSON reply into a NetNoteBean and hands it to a view. The overload that
 * takes a CreateNoteView reports to that view rather than to the presenter's attached mView.
 */
package com.ixreno.ewrite.ui.uinotebook.presenter;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserver;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.bean.networkbean.NetNoteBean;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uinotebook.view.CreateNoteView;
import com.ixreno.ewrite.utils.JsonUtils;
import com.google.gson.Gson;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CreateNotePresenter extends BasePresenter<CreateNoteView> {

    /**
     * 创建便签
     *
     * @param title        note_title
     * @param notebookid   笔记本id
     * @param notestxtfile 笔记创建时缩略图
     * @param backdropid   背景颜色id
     * @param backdrop     背景颜色entity
     */
    public void createNote(final String oriNoteSerialNo, final String noteSerialNo, final String title, final String notebookid, File notestxtfile, final String backdropid, final String points, final String type
            , final String backdrop) {
        //上传图片
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/multipart/form-data; charset=utf-8"), notestxtfile);
        // The thumbnail travels under the form field "thumburl" and keeps the file's own name as
        // its upload file name.
        MultipartBody.Part image = MultipartBody.Part.createFormData("thumburl", notestxtfile.getName(), requestFile);
        // The create request is built only inside the upload's success callback, so a failed
        // upload never reaches the create step. The string the upload returns becomes the thumburl
        // argument.
        addApiSubscribe(ServiceFactory.getNoteService().uploadImg(EwriteApplication.getUserToken(), image), new BaseObserver<String>() {
            @Override
            protected void onHandleSuccess(String thumburl) {
                // Argument order differs from this method's parameter order: oriNoteSerialNo is
                // sent after notebookid, and type fills the last slot.
                addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .createNote(EwriteApplication.getUserToken(), noteSerialNo, title, notebookid, oriNoteSerialNo, thumburl, backdropid, points, type), new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            // Any exception thrown while reading the field, mapping it with Gson
                            // or inside the view callback is caught and printed. In that case the
                            // view gets neither a success call nor an error call.
                            NetNoteBean netNoteBean = new Gson().fromJson(JsonUtils.getFieldValue(json, "message"), NetNoteBean.class);
                            // Besides the parsed note, the view gets back the caller's type,
                            // backdropid, backdrop and both serial numbers exactly as they were
                            // passed in.
                            mView.createNoteSuccess(netNoteBean, type, backdropid, backdrop, oriNoteSerialNo, noteSerialNo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onHandleError(int code, String msg) {
                        // Only the exact server message '此页面已存在' (page already exists) is shown
                        // directly through the view's showError. Every other failure falls to the
                        // base observer's default handling.
                        if ("此页面已存在".equals(msg)) {
                            mView.showError(msg);
                        } else {
                            super.onHandleError(code, msg);
                        }
                    }
                });
            }
        });

    }

    /**
     * 创建便签
     */
    public void createNote(final String noteencoding, final String title, final String bookencoding,
                           final String oriencoding, File thumb_file, final String backdropid,
                           final String points, final String yiraobackdrop, final CreateNoteView createNoteView) {
        //上传图片
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/multipart/form-data; charset=utf-8"), thumb_file);
        // This runs the same upload-then-create chain as the first overload. Every outcome goes to
        // the createNoteView argument rather than to mView.
        MultipartBody.Part image = MultipartBody.Part.createFormData("thumburl", thumb_file.getName(), requestFile);
        addApiSubscribe(ServiceFactory.getNoteService().uploadImg(EwriteApplication.getUserToken(), image), new BaseObserver<String>() {
            @Override
            protected void onHandleSuccess(String thumburl) {
                // noteencoding fills the serial-number slot and oriencoding the original-serial
                // slot. yiraobackdrop is sent in the last position, which the first overload fills
                // with type.
                addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .createNote(EwriteApplication.getUserToken(), noteencoding, title,
                                bookencoding, oriencoding, thumburl, backdropid, points, yiraobackdrop), new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            NetNoteBean netNoteBean = new Gson().fromJson(JsonUtils.getFieldValue(json, "message"), NetNoteBean.class);
                            // The view's last three arguments are empty strings here, and
                            // yiraobackdrop takes the place the first overload gives to type.
                            createNoteView.createNoteSuccess(netNoteBean, yiraobackdrop, backdropid, "", "", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onHandleError(int code, String msg) {
                        if ("此页面已存在".equals(msg)) {
                            // The duplicate-page message goes only to createNoteView. Other
                            // failures still use the base handler.
                            createNoteView.showError(msg);
                        } else {
                            super.onHandleError(code, msg);
                        }
                    }
                });
            }
        });

    }
    /**
     * 快速创建便签（不上传缩略图）
     *
     * @param title note_title
     */
    public void createNoteNoImg(final String notebookencoding, final String title, final String bookid, final String bookencoding, final String backdropid, final String points, final String yiraobackdrop) {
        // There is no upload step here: the create call goes out at once, with an empty string in
        // the thumbnail-URL position.
        addApiSubscribeForJson(ServiceFactory.getNoteService()
                        .createNote(EwriteApplication.getUserToken(), notebookencoding, title, bookid, bookencoding, "", backdropid, points, yiraobackdrop)
                , new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        try {
                            NetNoteBean netNoteBean = new Gson().fromJson(JsonUtils.getFieldValue(json, "message"), NetNoteBean.class);
                            // Results go to the attached mView, with the same empty trailing
                            // strings as the overload that takes its own view.
                            mView.createNoteSuccess(netNoteBean, yiraobackdrop, backdropid, "", "", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onHandleError(int code, String msg) {
                        // This method has no special case for the duplicate-page message. Every
                        // failure gets the base observer's default handling.
                        super.onHandleError(code, msg);
                    }
                });


    }
}
