/*
 * Registers a new phone user through the register screen, checking each guard before the server
 * accepts it. The SMS button is pressed first with a short number and then with a valid one. sends
 * counts the send requests in the server's log, so the test can show that only the valid number
 * reached the server. Later clicks on next are refused for the unticked agreement and then for a
 * wrong code. Only the code the server recorded creates the user and starts LoginActivity.
 */
package com.ixreno.ewrite.ui.uiloginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void registersWithTheSmsCode() throws Exception {
        final StubServer server = TestApp.server();
        final String phone = "13900000101";
        final RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
        final TextView getCode = a.findViewById(R.id.tv_getmessage);

        // A number one digit short sends nothing; the right one gets a code and starts the countdown.
        final int sends = sends(server);
        // Ten digits: the screen is expected to reject this without sending a request.
        TestApp.type(a, R.id.phone_number, "1390000010");
        getCode.performClick();
        TestApp.type(a, R.id.phone_number, phone);
        getCode.performClick();
        assertTrue(TestApp.waitFor(() -> getCode.getText().toString().endsWith("秒后可重发")));
        final String code = server.lastCode(phone);
        assertNotNull(code);
        assertFalse(getCode.isEnabled());
        assertEquals("发送验证码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(sends + 1, sends(server));

        // Picks whichever of two fixed codes differs from the real one, so the wrong-code path is
        // always hit; if the server sent 123456, the test types 654321.
        TestApp.type(a, R.id.phone_code, code.equals("123456") ? "654321" : "123456");
        TestApp.type(a, R.id.user_name, "reg_amy");
        TestApp.type(a, R.id.user_password, "secret123");
        a.findViewById(R.id.tv_next).performClick();
        assertEquals("请同意一笔记事用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        // Backing out of the agreement dialog leaves the box unticked, so nothing is sent.
        a.findViewById(R.id.iv_agree_agument).performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        // Cleared so the next assertion cannot pass on the toast left over from the earlier click.
        ShadowToast.reset();
        a.findViewById(R.id.tv_next).performClick();
        assertEquals("请同意一笔记事用户协议和隐私政策", ShadowToast.getTextOfLatestToast());

        // Tick the agreement and confirm its dialog; a wrong code is refused with the server's text.
        a.findViewById(R.id.iv_agree_agument).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        a.findViewById(R.id.tv_next).performClick();
        assertTrue(TestApp.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        // The refused code must not have created a server user.
        assertNull(server.user(phone));

        TestApp.type(a, R.id.phone_code, code);
        a.findViewById(R.id.tv_next).performClick();
        assertTrue(TestApp.waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("reg_amy", server.user(phone).uname);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Counts the log lines that start with the send endpoint path; with no sends it returns 0.
     */
    private static int sends(StubServer server) {
        int n = 0;
        for (String line : server.log()) {
            if (line.startsWith("POST /Webbak/login/send")) n++;
        }
        return n;
    }
}
