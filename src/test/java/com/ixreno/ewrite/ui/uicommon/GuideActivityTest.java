/*
 * Starts the app as the home screen does and checks the guide it lands on: its four pages and the
 * agreement dialog over them. It also checks the dialog's link to the server's agreement text, and
 * what agreeing, disagreeing, a volume key and the last page's go control each do. launch resolves
 * the MAIN and LAUNCHER activity from the manifest rather than naming GuideActivity, so the first
 * test also proves which activity starts first.
 */
package com.ixreno.ewrite.ui.uicommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.ui.uiloginregister.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: the launcher opens the guide, its agreement dialog, and the way on to login. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /** Starts the activity the manifest declares for MAIN + LAUNCHER, as the home screen does. */
    private Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolving through the package manager fails the assert when no activity of this package
        // declares that filter.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no launcher activity", info);
        // The intent is aimed at the resolved class and handed to the built activity, as the
        // launcher's intent would be.
        intent.setClassName(app, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        // Idles the main looper so work the activity posted while starting has run before the test
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherOpensGuide_lastPageGoesToLogin() throws Exception {
        Activity guide = launch();
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        // Four pages, so index 3 is the last.
        assertEquals(4, pager.getAdapter().getCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.title);
        assertTrue(text.getText().toString().contains("《一笔记事用户协议和隐私政策》"));

        // Not on the last page: "go" does nothing.
        pager.setCurrentItem(1, false);
        // Index 1 is not the last page, so the tap starts nothing and the guide stays open.
        guide.findViewById(R.id.v_goto_main).performClick();
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse(guide.isFinishing());

        pager.setCurrentItem(3, false);
        // On the last page the same tap starts LoginActivity and finishes the guide.
        guide.findViewById(R.id.v_goto_main).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void agreementLinkShowsServerText_agreeCloses() throws Exception {
        // A nanosecond timestamp makes the text unique to this run, so a value another test left
        // on the stub server cannot match.
        String html = "<p>guide-test agreement " + System.nanoTime() + "</p>";
        TestApp.server().setAgreement(html);
        Activity guide = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.title);
        Spanned spanned = (Spanned) text.getText();
        // The dialog text carries exactly one clickable span, covering just the bracketed
        // agreement title.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("《一笔记事用户协议和隐私政策》", spanned.subSequence(
                spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        // Calling the span's onClick stands in for a tap on the link.
        links[0].onClick(text);

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(UserCompactsActivity.class.getName(), next.getComponent().getClassName());
        Activity compacts = Robolectric.buildActivity(UserCompactsActivity.class, next).setup().get();
        final WebView web = compacts.findViewById(R.id.web_compacts);
        // The compacts screen gets the text from the server and loads it into its WebView as data
        // with a base URL; the wait covers that load finishing.
        assertTrue(TestApp.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);

        TextView agree = dialog.findViewById(R.id.btn_exit);
        assertEquals("同意", agree.getText().toString());
        // Agreeing closes the dialog but keeps the guide open.
        agree.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(guide.isFinishing());
    }

    @Test
    public void aVolumeKeyKeepsTheGuide_disagreeLeavesIt() throws Exception {
        Activity guide = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A volume key, unlike back, leaves the guide running.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(guide.isFinishing());

        TextView disagree = dialog.findViewById(R.id.btn_cancel);
        assertEquals("不同意", disagree.getText().toString());
        // Disagreeing closes the dialog and finishes the guide without starting another screen.
        disagree.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
    }
}
