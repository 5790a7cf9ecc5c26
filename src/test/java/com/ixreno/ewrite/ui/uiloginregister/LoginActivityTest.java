/*
 * Walks the login screen through its checks in order: an unticked agreement, an empty name, a
 * wrong password, then a correct phone login and a second login by user name. A successful login
 * is expected to save the phone in shared preferences, store the server's token and user name in
 * the local user record, finish the screen and start MainActivity. loginAndWait checks the last
 * two and hands back the intent, so the main screen can be built from it. The second login shows a
 * fresh token replacing the stored one.
 */
package com.ixreno.ewrite.ui.uiloginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixreno.ewrite.MainActivity;
import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.bean.localbean.UserBean;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.SPUtils;
import com.ixreno.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void logsInByPhoneOrUserName() throws Exception {
        final StubServer server = TestApp.server();
        final String phone = "13900000201";
        server.addUser(phone, "login_bo", "secret123");

        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        TestApp.type(a, R.id.user_name, phone);
        TestApp.type(a, R.id.user_password, "secret123");
        a.findViewById(R.id.tv_to_login).performClick();
        // No wait is needed here: the refusal is a toast shown at once because the agreement box
        // is still unticked.
        assertEquals("请同意一笔记事用户协议和隐私政策", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.iv_agree_agument).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        // With the agreement now accepted, clearing the name reaches the next check, which again
        // toasts before any request.
        TestApp.type(a, R.id.user_name, "");
        a.findViewById(R.id.tv_to_login).performClick();
        assertEquals("请输入用户名或手机号", ShadowToast.getTextOfLatestToast());

        TestApp.type(a, R.id.user_name, phone);
        TestApp.type(a, R.id.user_password, "wrong123");
        a.findViewById(R.id.tv_to_login).performClick();
        assertTrue(TestApp.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // A refused password leaves the server user with no token, so the later token checks can
        // only pass after a real login.
        assertNull(server.user(phone).token);

        TestApp.type(a, R.id.user_password, "secret123");
        Intent main = loginAndWait(a);
        assertEquals(phone, SPUtils.get(RuntimeEnvironment.getApplication(), "userPhone", ""));
        // stored is kept so its token can be compared with the one the second login issues.
        UserBean stored = LitePalUtils.getInstance().findUserBean();
        assertEquals(server.user(phone).token, stored.getToken());
        assertEquals("login_bo", stored.getUname());

        // The main screen the login opens comes up on a phone with BLE, with the pen service bound.
        TestApp.bindPenService();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, main).setup();
        assertFalse(home.get().isFinishing());
        // Closed again, it stops answering the pen events of later tests.
        home.destroy();

        // By user name: the server's new token replaces the stored one.
        a = Robolectric.setupActivity(LoginActivity.class);
        a.findViewById(R.id.iv_agree_agument).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        TestApp.type(a, R.id.user_name, "login_bo");
        TestApp.type(a, R.id.user_password, "secret123");
        loginAndWait(a);
        assertEquals(server.user(phone).token, LitePalUtils.getInstance().findUserBean().getToken());
        // Each login is expected to make the server issue a different token, so an equal value
        // would mean the local record was not replaced.
        assertFalse(server.user(phone).token.equals(stored.getToken()));
    }

    /**
     * Clicks login, waits for the screen to finish, and checks that the next started activity is
     * MainActivity before returning its intent.
     */
    private static Intent loginAndWait(final LoginActivity a) throws Exception {
        a.findViewById(R.id.tv_to_login).performClick();
        assertTrue(TestApp.waitFor(a::isFinishing));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
