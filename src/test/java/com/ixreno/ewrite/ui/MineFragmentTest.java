package com.ixreno.ewrite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;

import com.ixreno.ewrite.MainActivity;
import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.ui.uiloginregister.LoginActivity;
import com.ixreno.ewrite.utils.SPUtils;
import com.ixreno.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void logOutTellsTheServerForgetsThePhoneAndOpensLogin() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13912000101", "a2_mona", "secret01");
        TestApp.bindPenService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        FragmentTabHost tabs = main.findViewById(R.id.tabhost);
        // The "mine" tab; Robolectric's TabHost shadow keeps the tabs without indicator views.
        tabs.setCurrentTab(1);
        TestApp.waitFor(() -> main.findViewById(R.id.iv_exit) != null);
        int logouts = count(server, "GET /Webbak/Login/Logout -> 1");

        main.findViewById(R.id.iv_exit).performClick();

        final Intent[] login = new Intent[1];
        assertTrue(TestApp.waitFor(() -> {
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && LoginActivity.class.getName().equals(i.getComponent().getClassName())) login[0] = i;
            }
            return login[0] != null;
        }));
        assertEquals(logouts + 1, count(server, "GET /Webbak/Login/Logout -> 1"));
        assertNull(SPUtils.get(main, "userPhone", null));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                login[0].getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        // Gone with its task, it leaves EventBus and the pen service to the next test.
        controller.destroy();
    }

    private static int count(StubServer server, String line) {
        int n = 0;
        for (String l : server.log()) if (l.equals(line)) n++;
        return n;
    }
}
