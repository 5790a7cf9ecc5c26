/*
 * Groups the account and settings calls: feedback, logout, agreement text, recycle bin listing and
 * restore, and account deletion. Calls that return no useful payload report through the shared
 * JustReqView's requestSuccess. Calls that return text deliver it to a ReturnStringView passed in
 * with each call. Requests that need a token read EwriteApplication.getUserToken() at call time.
 */
package com.ixreno.ewrite.ui.uimine;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseObserverForJson;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.utils.JsonUtils;
import com.ixreno.ewrite.view.JustReqView;
import com.ixreno.ewrite.view.ReturnStringView;

public class CommenPresenter extends BasePresenter<JustReqView> {

    public void sendSuggestion(String content, String type) {
        // Sends the feedback with the current token; a successful reply carries no data.
        addApiSubscribeForJson(ServiceFactory.getCommenService().suggest(EwriteApplication.getUserToken(),content, type), new BaseObserverForJson() {
          @Override
          protected void onHandleSuccess(String result) {
              mView.requestSuccess();
          }

          @Override
          protected void onHandleError(int code, String msg) {
              super.onHandleError(code, msg);
          }
      });
    }

    public void loginOut() {
        addApiSubscribeForJson(ServiceFactory.getUserService().loginOut(), new BaseObserverForJson() {
            @Override
            protected void onHandleSuccess(String result) {
                // The catch prints any exception thrown by the view's requestSuccess instead of
                // letting it reach the observer.
                try {
                    mView.requestSuccess();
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

    public void userCompacts(ReturnStringView stringView) {
        // The result goes to the ReturnStringView argument rather than mView, so a screen whose
        // attached view is only a JustReqView can still receive the text.
        addApiSubscribeForJson(ServiceFactory.getCommenService().getCompacts(""), new BaseObserverForJson() {
            @Override
            protected void onHandleSuccess(String result) {
                try {
                    // Reads message.comment, so a reply {"message":{"comment":"t"}} gives "t"; any
                    // exception while reading or delivering it is caught and printed.
                    String compacts = JsonUtils.getFieldValue(JsonUtils.getFieldValue(result, "message"), "comment");
                    stringView.getString(compacts);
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

    public void getRecycleList(ReturnStringView stringView) {
        // The notes the server holds as deleted, as the JSON array in "message".
        addApiSubscribeForJson(ServiceFactory.getCommenService().getRecycleList(EwriteApplication.getUserToken(), ""), new BaseObserverForJson() {
            @Override
            protected void onHandleSuccess(String result) {
                // Hands over the array as raw JSON text and leaves parsing to the caller; with no
                // onHandleError override, failures get only the base handling.
                stringView.getString(JsonUtils.getFieldValue(result, "message"));
            }
        });
    }

    public void renew(String id, ReturnStringView stringView) {
        // Puts the deleted note back into its notebook.
        addApiSubscribeForJson(ServiceFactory.getCommenService().renew(id), new BaseObserverForJson() {
            @Override
            protected void onHandleSuccess(String result) {
                // Unlike the other calls, the text comes from the top-level info field, not from
                // message.
                stringView.getString(JsonUtils.getFieldValue(result, "info"));
            }
        });
    }

    public void delAccount() {
        // Sends the token with the fixed action value "del"; AboutActivity turns the resulting
        // requestSuccess into a fresh login screen.
        addApiSubscribeForJson(ServiceFactory.getUserService().delAccount(EwriteApplication.getUserToken(),"del"), new BaseObserverForJson() {
            @Override
            protected void onHandleSuccess(String result) {
              mView.requestSuccess();
            }

            @Override
            protected void onHandleError(int code, String msg) {
                super.onHandleError(code, msg);
            }
        });
    }
}
