/*
 * Drives server answers through BasePresenter.addApiSubscribeForJson into a BaseObserverForJson
 * whose onHandleSuccess only records the JSON it is handed, so each test can tell an answer that
 * was handed on from one the base observer kept back. A success answer reaches handedOn; an answer
 * the feedback call refuses shows a toast instead; an answer to a token that is no longer current
 * opens LoginActivity in a new task and disconnects the connected pen; a failed connection shows
 * one of two network toasts, chosen by whether the device has an active network. Replies come back
 * on other threads, so each check runs the main looper through TestApp.waitFor.
 */
package com.ixreno.ewrite.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.ui.uiloginregister.LoginActivity;
import com.ixreno.ewrite.utils.JsonUtils;
import com.ixreno.ewrite.utils.LeProxy;
import com.ixreno.stubpen.StandInPen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

/** Server answers reach BaseObserverForJson as Retrofit delivers them through BasePresenter. */
@RunWith(RobolectricTestRunner.class)
public class BaseObserverForJsonTest {
    /**
     * Every JSON passed to onHandleSuccess, in arrival order; JUnit makes a new test instance per
     * test, so each test starts with it empty and uses its size to prove what was handed on.
     */
    private final List<String> handedOn = new ArrayList<>();

    private void call(Observable<ResponseBody> request) {
        // The subscription is made in the anonymous presenter's instance initializer, so the
        // request goes out as soon as call runs and its answer arrives later, when the main looper
        // is run.
        new BasePresenter<Object>() {
            {
                addApiSubscribeForJson(request, new BaseObserverForJson() {
                    @Override
                    protected void onHandleSuccess(String json) {
                        handedOn.add(json);
                    }
                });
            }
        };
    }

    @Test
    public void successHandsTheJsonOnAnotherCodeShowsInfo() throws Exception {
        // The token is needed by the feedback call below.
        String token = TestApp.logIn("13912000401", "a2_ida", "secret04").getToken();

        call(ServiceFactory.getCommenService().getCompacts(""));
        assertTrue(TestApp.waitFor(() -> handedOn.size() == 1));
        assertTrue(JsonUtils.isSuccess(handedOn.get(0)));
        // Nested message.comment field: a non-empty text proves the body handed on is the server's
        // whole answer.
        assertFalse(JsonUtils.getFieldValue(JsonUtils.getFieldValue(handedOn.get(0), "message"), "comment").isEmpty());

        call(ServiceFactory.getCommenService().suggest(token, "", "0"));
        // Empty feedback content: the toast shows and handedOn stays at the one earlier answer.
        assertTrue(TestApp.waitFor(() -> "请输入反馈内容".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, handedOn.size());
    }

    @Test
    public void staleTokenDisconnectsThePenAndOpensLogin() throws Exception {
        String old = TestApp.logIn("13912000402", "a2_ivy", "secret05").getToken();
        // A second login for the same phone, straight through the service, leaves old as the
        // earlier token, which the check below relies on being refused.
        ServiceFactory.getUserService().userLogin("phone", "secret05", "13912000402").blockingFirst(); // elsewhere
        StandInPen pen = new StandInPen("00:11:22:AA:BB:42", "EWR0402", "EWR000000000402").install();
        TestApp.bindLeProxy();
        Application app = RuntimeEnvironment.getApplication();
        LeProxy.getInstance().connect(pen.getAddress(), true);
        assertTrue(TestApp.waitFor(() -> LeProxy.getInstance().isConnected(pen.getAddress())));
        // The pen is connected and selected so that the disconnect expected below has a pen to act
        // on.
        EwriteApplication.getInstance().setmSelectedAddress(pen.getAddress());

        call(ServiceFactory.getPenService().checkPenLink(old, pen.getSerial()));
        // peek waits without taking the intent; getNextStartedActivity then takes it.
        assertTrue(TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("你的账号在其他设备上登录，如需继续使用请重新登录", ShadowToast.getTextOfLatestToast());
        // The disconnect may complete after LoginActivity is started, so it gets a wait of its
        // own.
        assertTrue(TestApp.waitFor(() -> !LeProxy.getInstance().isConnected(pen.getAddress())));
        assertTrue(handedOn.isEmpty());
    }

    @Test
    public void transportErrorShowsTheNetworkText() throws Exception {
        // Binding an ephemeral port and closing it at once leaves a port with nothing listening,
        // so each request to it fails at connect time.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        System.setProperty("ewrite.server.url", "http://127.0.0.1:" + closed.getLocalPort());
        try {
            call(ServiceFactory.getUserService().loginOut());
            assertTrue(TestApp.waitFor(() -> "网络不佳".equals(ShadowToast.getTextOfLatestToast())));

            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the same failure shows the other text.
            shadowOf(cm).setActiveNetworkInfo(null);
            call(ServiceFactory.getUserService().loginOut());
            assertTrue(TestApp.waitFor(() -> "请检查您的网络".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            TestApp.server();
        }
        assertTrue(handedOn.isEmpty());
    }
}
