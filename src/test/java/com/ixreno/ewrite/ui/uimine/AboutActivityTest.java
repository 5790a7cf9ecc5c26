/*
 * Logs a user in through TestApp, then deletes the account from the about screen by confirming its
 * dialog. The test polls until the user is gone from the server and the screen has started
 * LoginActivity in a cleared new task. That intent then builds the login screen, where the same
 * phone and password are refused and no further activity starts.
 */
package com.ixreno.ewrite.ui.uimine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.ui.uiloginregister.LoginActivity;
import com.ixreno.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void deletingTheAccountDropsTheUserAndOpensLogin() throws Exception {
        final StubServer server = TestApp.server();
        TestApp.logIn("13912000201", "a2_dora", "secret02");
        final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        about.findViewById(R.id.rl_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();

        // Deletion completes asynchronously, so the test polls separately for the user to vanish
        // and for an activity start to be recorded.
        assertTrue(TestApp.waitFor(() -> server.user("13912000201") == null));
        // peek leaves the intent in place, so the following getNextStartedActivity can still take
        // it.
        assertTrue(TestApp.waitFor(() -> shadowOf(about).peekNextStartedActivity() != null));
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Exactly these two flags are expected, so the login screen replaces the whole task
        // instead of stacking on top of it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());

        // The deleted user tries to log in again on the login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        login.findViewById(R.id.iv_agree_agument).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        TestApp.type(login, R.id.user_name, "13912000201");
        TestApp.type(login, R.id.user_password, "secret02");
        login.findViewById(R.id.tv_to_login).performClick();
        assertTrue(TestApp.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // null shows that the refused login opened no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
