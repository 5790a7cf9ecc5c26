package com.ixreno.ewrite.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixreno.ewrite.MainActivity;
import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.bean.networkbean.NetUserBean;
import com.ixreno.ewrite.bean.outlinebean.LabelBean;
import com.ixreno.ewrite.bean.outlinebean.OutLCreateFlagBean;
import com.ixreno.ewrite.bean.outlinebean.OutLDeleteFlagBean;
import com.ixreno.ewrite.bean.outlinebean.OutLRenameFlagBean;
import com.ixreno.ewrite.ui.uiflag.MyFlagActivity;
import com.ixreno.stubserver.Data;
import com.ixreno.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the screens queue offline (OutlineWorkManager) reaches the stand-in server when the app sees
 * the network come back: the CONNECTIVITY_ACTION broadcast that MainActivity's NetWorkChangeReceiver
 * receives. Each queued row and its counter are gone afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class OutlineWorkManagerTest {

    @Test
    public void flagsCreatedRenamedAndDeletedOfflineReachTheServer() throws Exception {
        final StubServer server = TestApp.server();
        final String phone = "13130000001";
        NetUserBean user = TestApp.logIn(phone, "q_flags", "secret13");
        ServiceFactory.getNoteService().createLabel(user.getToken(), "work").blockingFirst();
        ServiceFactory.getNoteService().createLabel(user.getToken(), "home").blockingFirst();
        TestApp.bindPenService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Opened online, the screen lists the server's flags; then the network goes.
        ActivityController<MyFlagActivity> screen = Robolectric.buildActivity(MyFlagActivity.class).setup();
        final MyFlagActivity flags = screen.get();
        assertTrue(TestApp.waitFor(() -> row(flags, "home") != null));
        TestApp.setOnline(false);

        flags.findViewById(R.id.tv_create_flag).performClick();
        answerDialog("travel");
        row(flags, "work").findViewById(R.id.tv_stick).performClick();
        answerDialog("job");
        row(flags, "home").findViewById(R.id.tv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pending());

        networkReturns();
        assertTrue(TestApp.waitFor(() -> pending() == 0));
        assertEquals(Arrays.asList("job", "travel"), names(server.flags(phone)));
        assertTrue(DataSupport.findAll(OutLCreateFlagBean.class).isEmpty());
        assertTrue(DataSupport.findAll(OutLRenameFlagBean.class).isEmpty());
        assertTrue(DataSupport.findAll(OutLDeleteFlagBean.class).isEmpty());
        screen.destroy();
        main.destroy();
    }

    /** The network comes back: connected wifi, as the system broadcasts it. */
    private static void networkReturns() {
        TestApp.setOnline(true);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, manager.getActiveNetworkInfo()));
    }

    /** Types the answer into the open text dialog and confirms it. */
    private static void answerDialog(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_dialog)).setText(text);
        dialog.findViewById(R.id.btn_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sum of the queue's counters (the LabelBean row). */
    private static int pending() {
        LabelBean l = DataSupport.findFirst(LabelBean.class);
        return l == null ? 0 : l.getCREATE_FLAG() + l.getRENAME_FLAG() + l.getDELETE_FLAG() + l.getCREATE_NOTEBOOK()
                + l.getRENAME_NOTEBOOK() + l.getDELETE_NOTEBOOK() + l.getCLOSE_NOTE_BOOK() + l.getCREATE_NOTE()
                + l.getDELETE_NOTE() + l.getMOVE_NOTE() + l.getCHOOSE_NOTE_FLAG() + l.getCHANGE_NOTE_BG();
    }

    /** The shown row of a list whose tv_content reads the text, or null. */
    private static View row(android.app.Activity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.lrv_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_content);
            if (content != null && text.equals(content.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private static List<String> names(List<Data.Flag> flags) {
        List<String> out = new ArrayList<>();
        for (Data.Flag f : flags) out.add(f.name);
        return out;
    }
}
