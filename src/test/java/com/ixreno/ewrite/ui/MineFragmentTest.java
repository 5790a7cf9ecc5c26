/*
 * Drives the main screen's "mine" tab under Robolectric against the stub server. It checks logout,
 * the name and banner header, the rows that start other screens, the sync switches and the pen
 * label. Each test logs a phone number of its own in, binds the pen service and builds
 * MainActivity on tab 1, through mine or by the same steps inline. It then reads the screens its
 * taps start from the shadow's queue of started intents. Every test destroys its controller at the
 * end.
 */
package com.ixreno.ewrite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.support.v4.app.FragmentTabHost;

import com.ixreno.ewrite.MainActivity;
import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.ui.uicommon.BannerPageActivity;
import com.ixreno.ewrite.ui.uiconnectpen.ConnectPen_DiaLog_Activity;
import com.ixreno.ewrite.ui.uiloginregister.LoginActivity;
import com.ixreno.ewrite.ui.uimine.AboutActivity;
import com.ixreno.ewrite.ui.uimine.RecycleBinActivity;
import com.ixreno.ewrite.ui.uimine.SyncCloudActivity;
import com.ixreno.ewrite.ui.uimine.TeachGuideActivity;
import com.ixreno.ewrite.utils.LeProxy;
import com.ixreno.ewrite.utils.SPUtils;
import com.ixreno.stubpen.StandInPen;
import com.ixreno.stubserver.Data;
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
        // Each test uses its own phone number, so server and local state that other tests leave
        // for other users does not collide.
        ActivityController<MainActivity> controller = mine("13912000101", "a2_mona");
        final MainActivity main = controller.get();
        // The server log is shared across tests, so the later check compares against this baseline
        // rather than an absolute count; e.g. 2 earlier logouts means 3 are expected after the
        // tap.
        int logouts = count(server, "GET /Webbak/Login/Logout -> 1");

        main.findViewById(R.id.iv_exit).performClick();

        // A one-element array lets the lambda below store the match, since a lambda can only
        // capture effectively final locals.
        final Intent[] login = new Intent[1];
        assertTrue(TestApp.waitFor(() -> {
            // Drains every queued start, not just the first, because other screens may have been
            // started before the tap; the last LoginActivity intent found is kept.
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && LoginActivity.class.getName().equals(i.getComponent().getClassName())) login[0] = i;
            }
            return login[0] != null;
        }));
        assertEquals(logouts + 1, count(server, "GET /Webbak/Login/Logout -> 1"));
        // The stored phone is removed by logout, so the default null comes back.
        assertNull(SPUtils.get(main, "userPhone", null));
        // Masking keeps only these two bits in the comparison: the login screen must start a new
        // task and clear the old one, while any other flags on the intent don't matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                login[0].getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        // Gone with its task, it leaves EventBus and the pen service to the next test.
        controller.destroy();
    }

    @Test
    public void showsTheNameAndTheServersBannersWhoseTapOpensThePage() throws Exception {
        StubServer server = TestApp.server();
        ActivityController<MainActivity> controller = mine("13900009201", "i9_mine");
        MainActivity main = controller.get();
        assertEquals("i9_mine", ((TextView) main.findViewById(R.id.tv_mine_topleft)).getText().toString());

        // The banner container's first child is the pager; the banners arrive from the server
        // asynchronously, hence the wait for an adapter and at least one child page.
        ViewPager pages = (ViewPager) ((ViewGroup) main.findViewById(R.id.iv_mine_bunner)).getChildAt(0);
        assertTrue(TestApp.waitFor(() -> pages.getAdapter() != null && pages.getChildCount() > 0));
        assertEquals(server.banners().size(), pages.getAdapter().getCount());
        // Tapping the first page must start a screen whose "bannerUrl" extra is the first server
        // banner's link; building BannerPageActivity from that same intent then checks its title
        // text and the URL its WebView loaded.
        pages.getChildAt(0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        Data.Picture first = server.banners().get(0);
        assertEquals(first.link, page.getStringExtra("bannerUrl"));
        BannerPageActivity shown = Robolectric.buildActivity(BannerPageActivity.class, page).setup().get();
        assertEquals(first.title, ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(first.link, shadowOf((WebView) shown.findViewById(R.id.teach_guide_webview)).getLastLoadedUrl());
        controller.destroy();
    }

    @Test
    public void theRowsOpenTheGuideTheConsultDialogTheBinAboutAndSyncSettingsWhoseSwitchesSave() throws Exception {
        ActivityController<MainActivity> controller = mine("13900009202", "i9_rows");
        MainActivity main = controller.get();
        main.findViewById(R.id.rl_tutorial).performClick();
        TeachGuideActivity guide = open(main, TeachGuideActivity.class);
        assertTrue(shadowOf((WebView) guide.findViewById(R.id.teach_guide_webview)).getLastLoadedUrl().endsWith("course.html"));
        main.findViewById(R.id.rl_pen_consult).performClick();
        // The consult dialog is closed through its own close control; the test only needs it to
        // have opened.
        open(main, ConnectPen_DiaLog_Activity.class).findViewById(R.id.widget_consult_close).performClick();
        main.findViewById(R.id.rl_recycle_bin).performClick();
        open(main, RecycleBinActivity.class);
        main.findViewById(R.id.rl_aboutme).performClick();
        assertNotNull(open(main, AboutActivity.class).findViewById(R.id.rl_logout));

        // Both settings start at "1" so the screen opens with the cloud box checked, and each tap
        // flips its value to "0", which the asserts read back through SPUtils.
        SPUtils.put(main, "sync_type", "1");
        SPUtils.put(main, "net_type", "1");
        main.findViewById(R.id.rl_upload_yunduan).performClick();
        SyncCloudActivity sync = open(main, SyncCloudActivity.class);
        CheckBox cloud = sync.findViewById(R.id.sync_cloud_checkbox);
        CheckBox wifiOnly = sync.findViewById(R.id.sync_net_checkbox);
        assertTrue(cloud.isChecked());
        cloud.performClick();
        wifiOnly.performClick();
        assertEquals("0", SPUtils.get(main, "sync_type", ""));
        assertEquals("0", SPUtils.get(main, "net_type", ""));
        controller.destroy();
    }

    @Test
    public void aConnectedPenWhoseNameIsNotKnownYetLeavesThePenLabelEmpty() throws Exception {
        TestApp.logIn("13900027001", "i27_mine", "secret01");
        TestApp.bindPenService();
        StandInPen pen = new StandInPen("00:11:22:33:27:01", null, "EWR000000002701").install();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(LeProxy.getInstance().connect(pen.getAddress(), true));
        // The connection completes asynchronously, so the test waits until exactly one device is
        // listed before switching tabs.
        assertTrue(TestApp.waitFor(() -> LeProxy.getInstance().getConnectedDevices().size() == 1));

        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        assertTrue(TestApp.waitFor(() -> main.findViewById(R.id.tv_mine2) != null));
        // The label holds the empty string rather than any leftover or placeholder name.
        assertEquals("", ((TextView) main.findViewById(R.id.tv_mine2)).getText().toString());
        controller.destroy();
    }

    /** Logs the user in, starts the main screen and turns to the "mine" tab. */
    private static ActivityController<MainActivity> mine(String phone, String name) throws Exception {
        TestApp.logIn(phone, name, "secret01");
        TestApp.bindPenService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        FragmentTabHost tabs = main.findViewById(R.id.tabhost);
        // The "mine" tab; Robolectric's TabHost shadow keeps the tabs without indicator views.
        tabs.setCurrentTab(1);
        // The exit control exists only once the mine fragment's view is built, so its presence
        // marks the tab as ready.
        TestApp.waitFor(() -> main.findViewById(R.id.iv_exit) != null);
        return controller;
    }

    /** Opens the screen the tap started, with the intent it was started with. */
    private static <T extends Activity> T open(MainActivity main, Class<T> screen) {
        // Intents queued before the match are consumed and dropped, so a second open for the same
        // tap finds nothing.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (screen.getName().equals(i.getComponent().getClassName())) return Robolectric.buildActivity(screen, i).setup().get();
        }
        // Reached when the queue empties without any start of the wanted screen.
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /**
     * Counts exact whole-line matches in the server log, e.g. "GET /Webbak/Login/Logout -> 1"
     * logged twice gives 2.
     */
    private static int count(StubServer server, String line) {
        int n = 0;
        for (String l : server.log()) if (l.equals(line)) n++;
        return n;
    }
}
