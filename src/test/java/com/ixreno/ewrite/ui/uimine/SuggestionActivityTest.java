/*
 * Checks that the feedback screen refuses to submit until a feedback type is chosen, then sends
 * the typed comment to the stub server, finishes and shows a success toast.
 */
package com.ixreno.ewrite.ui.uimine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.stubserver.Data;
import com.ixreno.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SuggestionActivityTest {

    @Test
    public void feedbackNeedsATypeThenReachesTheServer() throws Exception {
        final StubServer server = TestApp.server();
        TestApp.logIn("13912000301", "a2_sue", "secret03");
        final SuggestionActivity screen = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        TestApp.type(screen, R.id.et_suggestion, "笔迹偶尔断开");

        screen.findViewById(R.id.tv_commit).performClick();
        assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());

        // Choosing the rl_sug2 option is what the test expects to arrive on the server as type
        // "1".
        screen.findViewById(R.id.rl_sug2).performClick();
        screen.findViewById(R.id.tv_commit).performClick();
        assertTrue(TestApp.waitFor(screen::isFinishing));
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        List<Data.Feedback> mine = new ArrayList<>();
        // The stub server's feedback list can hold entries from other users, so only those from
        // this phone number are counted.
        for (Data.Feedback f : server.feedback()) if ("13912000301".equals(f.phone)) mine.add(f);
        assertEquals(1, mine.size());
        assertEquals("笔迹偶尔断开", mine.get(0).comment);
        assertEquals("1", mine.get(0).type);
    }
}
