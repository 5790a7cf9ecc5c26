/*
 * Drives the forgot-password screen end to end against the server object from TestApp. A user is
 * added with an old password, and the SMS code the server recorded for that phone is typed back
 * together with a new password; the screen must then toast success and start LoginActivity. Two
 * later logins through the login helper prove the change: the old password is refused and the
 * screen stays open, while the new one finishes the screen and stores the server's token locally.
 */
package com.ixreno.ewrite.ui.uiloginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPassWordActivityTest {

    @Test
    public void newPasswordReplacesTheOldOne() throws Exception {
        final StubServer server = TestApp.server();
        final String phone = "13900000301";
        server.addUser(phone, "forget_cy", "oldpass1");

        ForgetPassWordActivity f = Robolectric.setupActivity(ForgetPassWordActivity.class);
        final TextView getCode = f.findViewById(R.id.tv_getmessage);
        TestApp.type(f, R.id.phone_number, phone);
        getCode.performClick();
        // The button turns disabled once the send goes out, and the code is read from the server
        // only after it exists, so typing it cannot race the request.
        assertTrue(TestApp.waitFor(() -> !getCode.isEnabled() && server.lastCode(phone) != null));
        TestApp.type(f, R.id.phone_message, server.lastCode(phone));
        TestApp.type(f, R.id.et_new_password, "newpass2");
        f.findViewById(R.id.tv_next).performClick();
        assertTrue(TestApp.waitFor(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(f).getNextStartedActivity().getComponent().getClassName());

        // The old password, which worked before the reset, is now expected to be refused by the
        // server.
        LoginActivity old = login(phone, "oldpass1");
        assertTrue(TestApp.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(old.isFinishing());

        LoginActivity now = login(phone, "newpass2");
        assertTrue(TestApp.waitFor(now::isFinishing));
        assertNotNull(server.user(phone).token);
        // The token in the local user record must match the one the server issued on this login.
        assertEquals(server.user(phone).token, LitePalUtils.getInstance().findUserBean().getToken());
    }

    /**
     * Ticks the agreement box and confirms its dialog before typing, because without that the
     * login screen refuses with a toast and never calls the server.
     */
    private static LoginActivity login(String name, String password) {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        a.findViewById(R.id.iv_agree_agument).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        TestApp.type(a, R.id.user_name, name);
        TestApp.type(a, R.id.user_password, password);
        a.findViewById(R.id.tv_to_login).performClick();
        return a;
    }
}
